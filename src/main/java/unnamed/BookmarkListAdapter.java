package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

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
        CommentItem item = getItem(position);
        return markRow(view, item, CommonUtils.getBookmarkIcon(item.pageCount, 2), item.title);
    }
}
