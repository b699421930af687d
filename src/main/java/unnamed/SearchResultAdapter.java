/*
 * Fills one search-hit row of the list from a CommentItem. The row's thumbnail goes through the
 * base class's bindThumbnail, and the page number, title and hit text are set on three text views.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.R;

/**
 * The search screen's hits: the page's thumbnail, its page number and title, and the text found.
 */
public final class SearchResultAdapter extends Clearable {
    public SearchResultAdapter(Context context, ArrayList<CommentItem> items, String blankColor) {
        super(context, items, blankColor);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as it is, so every view in it is set again below.
        if (view == null) {
            view = inflater.inflate(R.layout.v_dnpiv_list_search_row, parent, false);
        }
        CommentItem item = getItem(position);
        ImageView thumbnail = view.findViewById(R.id.v_dnpiv_list_search_row_thumbnail);
        ProgressBar progress = view.findViewById(R.id.v_dnpiv_list_search_row_progress);
        // The thumbnail size comes from the table-of-contents row dimensions, which are read anew
        // for each row.
        bindThumbnail(thumbnail, progress, item, new Size(
                getContext().getResources().getDimensionPixelSize(R.dimen.v_dnpiv_list_toc_row_thumbnail_width),
                getContext().getResources().getDimensionPixelSize(R.dimen.v_dnpiv_list_toc_row_thumbnail_height)));
        String pageNumber = item.pageNumber;
        // A page number is wrapped in the v_dnpiv_page string only when showPageNumber is set and
        // the number is not blank. Otherwise the raw value, blank or not, is shown.
        if (showPageNumber && !StringUtils.isBlank(pageNumber)) {
            pageNumber = getContext().getString(R.string.v_dnpiv_page, pageNumber);
        }
        ((TextView) view.findViewById(R.id.v_dnpiv_list_search_row_page_text)).setText(pageNumber);
        ((TextView) view.findViewById(R.id.v_dnpiv_list_search_row_title_text)).setText(item.title);
        ((TextView) view.findViewById(R.id.v_dnpiv_list_search_row_hit_text)).setText(item.text);
        return view;
    }
}
