package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import viewerutil.ViewerUtils;

/**
 * Rows of the comment tab: the page's thumbnail with the comment's colour icon, its page number
 * and the comment's text.
 */
public final class CommentListAdapter extends Clearable {

    public CommentListAdapter(FragmentActivity activity, ArrayList<CommentItem> items, String blankColor) {
        super(activity, items, blankColor);
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        CommentItem item = getItem(position);
        return markRow(view, item, ViewerUtils.getCommentIcon(item.pageCount, 2), item.isbn);
    }
}
