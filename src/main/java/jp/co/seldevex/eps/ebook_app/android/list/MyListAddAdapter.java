/*
 * Builds rows for a list of MyListItem entries, each shown as a MyListAddView inflated from
 * h_mylist_add_row. A recycled view is reused only when it already is a MyListAddView; any other
 * view is replaced by a fresh one that is initialized once before setItem fills it.
 */
package jp.co.seldevex.eps.ebook_app.android.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.list.item.MyListItem;
import jp.co.seldevex.eps.ebook_app.android.view.MyListAddView;

public class MyListAddAdapter extends ArrayAdapter<MyListItem>
{
	public MyListAddAdapter(Context context, List<MyListItem> objects)
	{
		super(context, 0, objects);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{
		MyListAddView myListAddView;
		if( view == null ) {
			myListAddView = (MyListAddView)LayoutInflater.from(getContext()).inflate(R.layout.h_mylist_add_row, null);
			myListAddView.initialize();
		}
		else if( view instanceof MyListAddView ) {
			myListAddView = (MyListAddView)view;
		}
		else {
			myListAddView = (MyListAddView)LayoutInflater.from(getContext()).inflate(R.layout.h_mylist_add_row, null);
			myListAddView.initialize();
		}

		// This runs for reused and new views alike, so setItem must overwrite everything the
		// previous item left in the row.
		myListAddView.setItem(getItem(position));

		return myListAddView;
	}
}
