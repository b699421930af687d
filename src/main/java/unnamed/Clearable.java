package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.seldevex.dnpiv.view.EllipsizingTextView;
import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.typesetting.bridgedifference.DifViewerManager;
import jp.co.seldevex.typesetting.bridgedifference.IDifViewer;
import jp.co.seldevex.typesetting.bridgedifference.common.api.ByteArrayEx;
import jp.co.seldevex.typesetting.bridgedifference.common.api.IntEx;

/**
 * Base of the viewer's lists of pages (table of contents, bookmarks, search results): rows of
 * CommentItem with the page's thumbnail, which the engine gives and a cache keeps.
 */
public class Clearable extends ArrayAdapter<CommentItem> {
    /** Thumbnails by page offset, limited to a number of bytes. */
    public static final class MemoryCache extends LruCache<String, Bitmap> {
        public MemoryCache(int maxBytes) {
            super(Math.max(1, maxBytes));
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    }

    /** One loader thread for the thumbnails, so pages are read from the engine one at a time. */
    static final ExecutorService loader = Executors.newSingleThreadExecutor();

    public final LayoutInflater inflater;
    /** Colour ("#RRGGBB") shown for a page that has no thumbnail; blank for none. */
    public final String blankColor;
    /** The page number is shown as "N page" rather than as it is. */
    public boolean showPageNumber = true;
    public MemoryCache cache = null;
    public final Handler uiHandler = new Handler(Looper.getMainLooper());

    public Clearable(Context context, ArrayList<CommentItem> items, String blankColor) {
        super(context, 0, items);
        this.inflater = LayoutInflater.from(context);
        this.blankColor = blankColor;
    }

    /**
     * Shows the thumbnail of item's page in imageView, from the cache or, with the progress bar
     * shown meanwhile, from the engine scaled down to size.
     */
    /**
     * A row of the bookmark or comment tab, in the table of contents' row layout: the page's
     * thumbnail with the mark's colour icon, its page number and the text of the mark.
     */
    public final View markRow(View view, CommentItem item, int icon, String text) {
        TocListAdapter.ViewHolder holder;
        if (view == null) {
            view = this.inflater.inflate(R.layout.v_dnpiv_list_toc_row, (ViewGroup) null);
            holder = new TocListAdapter.ViewHolder();
            holder.thumbnail = (ImageView) view.findViewById(R.id.v_dnpiv_list_toc_row_thumbnail);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.v_dnpiv_list_toc_row_progress);
            holder.pageText = (TextView) view.findViewById(R.id.v_dnpiv_list_toc_row_page_text);
            holder.titleText = (EllipsizingTextView) view.findViewById(R.id.v_dnpiv_list_toc_row_title_text);
            holder.titleText.setMaxLines(3);
            view.setTag(holder);
        } else {
            holder = (TocListAdapter.ViewHolder) view.getTag();
        }
        bindThumbnail(holder.thumbnail, holder.progressBar, item,
                new Size(getContext().getResources().getDimensionPixelSize(R.dimen.v_dnpiv_list_toc_row_thumbnail_width),
                        getContext().getResources().getDimensionPixelSize(R.dimen.v_dnpiv_list_toc_row_thumbnail_height)));
        holder.thumbnail.setBackgroundResource(icon);
        String pageNumber = item.pageNumber;
        if (this.showPageNumber && !StringUtils.isBlank(pageNumber)) {
            pageNumber = getContext().getResources().getString(R.string.v_dnpiv_page, pageNumber);
        }
        holder.pageText.setText(pageNumber);
        holder.titleText.setText(StringUtils.isBlank(text) ? "" : text);
        return view;
    }

    public final void bindThumbnail(final ImageView imageView, final ProgressBar progressBar, final CommentItem item, final Size size) {
        final String offset = item.offset;
        imageView.setTag(offset);
        Bitmap cached = cache != null && offset != null ? cache.get(offset) : null;
        if (cached != null) {
            imageView.setImageBitmap(cached);
            progressBar.setVisibility(View.GONE);
            return;
        }
        imageView.setImageDrawable(null);
        progressBar.setVisibility(View.VISIBLE);
        loader.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = readThumbnail(offset, size);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The row may show another page by now.
                        String tag = (String) imageView.getTag();
                        if (!(StringUtils.isBlank(offset) && StringUtils.isBlank(tag))
                                && !StringUtils.equalsIgnoreCaseNonBlank(offset, tag)) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        if (bitmap != null) {
                            if (cache != null) {
                                cache.put(offset, bitmap);
                            }
                            imageView.setImageBitmap(bitmap);
                        } else if (!StringUtils.isBlank(blankColor)) {
                            try {
                                imageView.setImageDrawable(new ColorDrawable(Color.parseColor(blankColor)));
                            } catch (IllegalArgumentException e) {
                                imageView.setImageDrawable(null);
                            }
                        }
                    }
                });
            }
        });
    }

    /** The page's thumbnail from the engine, sampled down to about size; null when there is none. */
    static Bitmap readThumbnail(String offset, Size size) {
        if (StringUtils.isBlank(offset)) {
            return null;
        }
        try {
            IDifViewer viewer = DifViewerManager.getV2Instance();
            ByteArrayEx data = new ByteArrayEx();
            IntEx length = new IntEx();
            // the first call only reports the thumbnail's size
            if (viewer.getThumbnail(offset, null, length) != 0 || length.get() <= 0) {
                return null;
            }
            data.createByteArray(length.get());
            if (viewer.getThumbnail(offset, data, length) != 0) {
                return null;
            }
            byte[] bytes = data.get();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            int sample = 1;
            while (size.width > 0 && size.height > 0
                    && options.outWidth / (sample * 2) >= size.width && options.outHeight / (sample * 2) >= size.height) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (RuntimeException | OutOfMemoryError e) {
            return null;
        }
    }
}
