/*
 * Shows MyListItem entries as MyListSummaryView rows and passes the current editing flag to each
 * row on every getView. SortIdComparator orders items by their info.sort value for sorting the
 * backing list.
 */
package jp.co.seldevex.eps.ebook_app.android.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.list.item.MyListItem;
import jp.co.seldevex.eps.ebook_app.android.view.MyListSummaryView;

public class MyListSummaryAdapter extends ArrayAdapter<MyListItem>
{
	private boolean _isEditing = false;			// お気に入りデータの編集中ならtrue

	/**
	 * The listener is passed to a row only when the row is first inflated. setListener must
	 * therefore be called before rows are created, and recycled rows keep the listener they were
	 * given.
	 */
	private MyListSummaryView.OnMyListSummaryViewListener _listener = null;

	public MyListSummaryAdapter(Context context, List<MyListItem> objects)
	{
		super(context, 0, objects);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{
		MyListSummaryView myListSummaryView;
		if( view == null ) {
			myListSummaryView = (MyListSummaryView)LayoutInflater.from(getContext()).inflate(R.layout.h_mylist_summary_row, null);
			myListSummaryView.initialize(_listener);
		}
		else if( view instanceof MyListSummaryView ) {
			myListSummaryView = (MyListSummaryView)view;
		}
		else {
			myListSummaryView = (MyListSummaryView)LayoutInflater.from(getContext()).inflate(R.layout.h_mylist_summary_row, null);
			myListSummaryView.initialize(_listener);
		}
		// The editing flag is applied on each getView, so a change made through setEditingFlag
		// shows once the rows are redrawn.
		myListSummaryView.setItem(getItem(position), _isEditing);

		return myListSummaryView;
	}

	public void setEditingFlag(boolean flag) {
		_isEditing = flag;
	}

	public void setListener(MyListSummaryView.OnMyListSummaryViewListener listener) {
		_listener = listener;
	}

	public static class SortIdComparator implements Comparator<MyListItem>, Serializable
	{
		private static final long serialVersionUID = -617528665017373553L;

		@Override
		public int compare(MyListItem o1, MyListItem o2)
		{
			int a = o1.getMyList().info.sort;
			int b = o2.getMyList().info.sort;

			// Sorts ascending by sort: for 3 and 7 the result is -1. Comparing instead of
			// subtracting keeps the sign right even for values that are far apart.
			if( a == b ) return 0;
			if( a > b )  return 1;

			return -1;
		}
	}
}
