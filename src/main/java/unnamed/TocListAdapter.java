/*
 * Builds each row of a list of CommentItem entries: a thumbnail with its progress bar, a page
 * label and a title of up to three lines. Row views are reused through a holder kept in the view's
 * tag. Items, context, inflater, showPageNumber and bindThumbnail come from the Clearable
 * superclass, and the constructor passes its arguments straight to it.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import jp.co.seldevex.dnpiv.view.EllipsizingTextView;
import jp.co.seldevex.eps.ebook_app.android.R;

public final class TocListAdapter extends Clearable {
    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is given; the holder is stored as the tag
        // so a recycled row skips the findViewById lookups.
        if (view == null) {
            view = this.inflater.inflate(R.layout.v_dnpiv_list_toc_row, (ViewGroup) null);
            viewHolder = new ViewHolder();
            viewHolder.thumbnail = (ImageView) view.findViewById(R.id.v_dnpiv_list_toc_row_thumbnail);
            viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.v_dnpiv_list_toc_row_progress);
            viewHolder.pageText = (TextView) view.findViewById(R.id.v_dnpiv_list_toc_row_page_text);
            viewHolder.titleText = (EllipsizingTextView) view.findViewById(R.id.v_dnpiv_list_toc_row_title_text);
            viewHolder.titleText.setMaxLines(3);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        CommentItem item = getItem(i);
        // bindThumbnail gets a Size built from the row's thumbnail width and height dimension
        // resources.
        bindThumbnail(viewHolder.thumbnail, viewHolder.progressBar, item, new Size(getContext().getResources().getDimensionPixelSize(R.dimen.v_dnpiv_list_toc_row_thumbnail_width), getContext().getResources().getDimensionPixelSize(R.dimen.v_dnpiv_list_toc_row_thumbnail_height)));
        int alpha = 255;
        // Items with linkType 2 get a dark gray background and image alpha 64 of 255, about a
        // quarter opaque. The else branch and the default of 255 reset both values, since a
        // recycled row keeps the previous item's settings.
        if (item.linkType == 2) {
            viewHolder.thumbnail.setBackgroundColor(Color.DKGRAY);
            alpha = 64;
        } else {
            viewHolder.thumbnail.setBackgroundColor(Color.TRANSPARENT);
        }
        viewHolder.thumbnail.setImageAlpha(alpha);
        String pageNumber = item.pageNumber;
        // The page number is formatted through the v_dnpiv_page string only when showPageNumber is
        // set and the number is non-blank; otherwise the raw value is shown.
        if (this.showPageNumber && !StringUtils.isBlank(pageNumber)) {
            pageNumber = getContext().getResources().getString(R.string.v_dnpiv_page, pageNumber);
        }
        viewHolder.pageText.setText(pageNumber);
        String title = item.title;
        if (StringUtils.isBlank(title)) {
            title = "";
        }
        viewHolder.titleText.setText(title);
        int color = ContextCompat.getColor(getContext(), R.color.v_dnpiv_list_view_item_text_color);
        int color2 = ContextCompat.getColor(getContext(), R.color.v_dnpiv_list_view_item_text_color_title);
        int color3 = ContextCompat.getColor(getContext(), R.color.v_dnpiv_list_view_item_text_color_highlight);
        // A highlighted item uses the highlight color for both page and title text; otherwise the
        // two keep their separate colors. Colors are set on every bind because recycled rows keep
        // old ones.
        if (item.highlighted) {
            color = color3;
        }
        if (item.highlighted) {
            color2 = color3;
        }
        viewHolder.pageText.setTextColor(color);
        viewHolder.titleText.setTextColor(color2);
        return view;
    }

    public TocListAdapter(FragmentActivity fragmentActivity, ArrayList arrayList, String str) {
        super(fragmentActivity, arrayList, str);
    }

    public static final class ViewHolder {
        public TextView pageText;
        public ProgressBar progressBar;
        public ImageView thumbnail;
        public EllipsizingTextView titleText;
    }
}
