package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import jp.co.seldevex.dnpiv.view.EllipsizingTextView;
import jp.co.seldevex.eps.ebook_app.android.R;
import viewercommon.CommonUtils;

/**
 * Rows of the bookmark tab: the page's thumbnail with the bookmark's colour icon, its page number
 * and the title of its page.
 */
public final class BookmarkListAdapter extends Clearable {

    public BookmarkListAdapter(FragmentActivity activity, ArrayList<CommentItem> items, String blankColor) {
        super(activity, items, blankColor);
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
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
        CommentItem item = getItem(position);
        bindThumbnail(holder.thumbnail, holder.progressBar, item,
                new Size(getContext().getResources().getDimensionPixelSize(R.dimen.v_dnpiv_list_toc_row_thumbnail_width),
                        getContext().getResources().getDimensionPixelSize(R.dimen.v_dnpiv_list_toc_row_thumbnail_height)));
        holder.thumbnail.setBackgroundResource(CommonUtils.getBookmarkIcon(item.pageCount, 2));
        String pageNumber = item.pageNumber;
        if (this.showPageNumber && !StringUtils.isBlank(pageNumber)) {
            pageNumber = getContext().getResources().getString(R.string.v_dnpiv_page, pageNumber);
        }
        holder.pageText.setText(pageNumber);
        holder.titleText.setText(StringUtils.isBlank(item.title) ? "" : item.title);
        return view;
    }
}
