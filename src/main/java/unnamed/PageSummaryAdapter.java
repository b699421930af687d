package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.co.seldevex.dnpiv.view.PageSummaryView;
import jp.co.seldevex.eps.ebook_app.android.R;

/**
 * Cells of the page summary grid: each page's thumbnail with its bookmark and comment icons and a
 * frame on the current page (null items are empty cells). Thumbnails are read one at a time by
 * the thumbnail loader and kept in the thumbnail cache.
 */
public final class PageSummaryAdapter extends Clearable {

    /** Thumbnails by page offset, limited to a number of bytes. */
    public static final class ThumbnailCache extends LruCache<String, Bitmap> {
        public ThumbnailCache(int maxBytes) {
            super(Math.max(1, maxBytes));
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    }

    /** Puts a loaded thumbnail (obj: the offset) on the cells still showing its page. */
    public static final class LoadHandler extends Handler {
        public final PageSummaryAdapter adapter;

        public LoadHandler(PageSummaryAdapter adapter) {
            super(Looper.getMainLooper());
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Reads thumbnails one at a time. */
    public final class ThumbnailLoader {
        public final ExecutorService executor = Executors.newSingleThreadExecutor();

        public Future<?> load(final String offset, final Size size) {
            return executor.submit(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = readThumbnail(offset, size);
                    if (bitmap != null && thumbnailCache != null) {
                        thumbnailCache.put(offset, bitmap);
                        loadHandler.sendMessage(loadHandler.obtainMessage(0, offset));
                    }
                }
            });
        }
    }

    public int columnWidth = 0;
    public ThumbnailCache thumbnailCache = null;
    public Future<?> currentTask = null;
    public LoadHandler loadHandler = null;
    public ThumbnailLoader thumbnailLoader = null;

    public PageSummaryAdapter(Context context, int resource, ArrayList<CommentItem> items) {
        super(context, items, "");
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        PageSummaryView cell;
        if (view instanceof PageSummaryView) {
            cell = (PageSummaryView) view;
        } else {
            cell = (PageSummaryView) this.inflater.inflate(R.layout.v_dnpiv_page_summary_row, parent, false);
            cell.bindViews(columnWidth);
        }
        CommentItem item = getItem(position);
        cell.setItem(item);
        if (item != null) {
            Bitmap cached = thumbnailCache == null ? null : thumbnailCache.get(item.offset);
            if (cached != null) {
                cell.setImage(cached);
            } else if (thumbnailLoader != null) {
                currentTask = thumbnailLoader.load(item.offset, new Size(columnWidth, (int) (columnWidth * 1.44)));
            }
        }
        return cell;
    }
}
