/*
 * Shows ReadingInfoItem entries as MyNoteReadingInfoView rows inflated from h_my_note_detail_row.
 * A convert view is reused only when it already has that type. Any other view is replaced by a
 * freshly inflated and initialized one, and setItem then fills the row for the requested position.
 */
package jp.co.seldevex.eps.ebook_app.android.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.list.item.ReadingInfoItem;
import jp.co.seldevex.eps.ebook_app.android.view.MyNoteReadingInfoView;

public class MyNoteDetailAdapter extends ArrayAdapter<ReadingInfoItem>
{
	public MyNoteDetailAdapter(Context context, List<ReadingInfoItem> objects)
	{
		super(context, 0, objects);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{
		MyNoteReadingInfoView myNoteReadingInfoView;
		if( view == null ) {
			myNoteReadingInfoView = (MyNoteReadingInfoView)LayoutInflater.from(getContext()).inflate(R.layout.h_my_note_detail_row, null);
			myNoteReadingInfoView.initialize();
		}
		else if( view instanceof MyNoteReadingInfoView ) {
			myNoteReadingInfoView = (MyNoteReadingInfoView)view;
		}
		else {
			myNoteReadingInfoView = (MyNoteReadingInfoView)LayoutInflater.from(getContext()).inflate(R.layout.h_my_note_detail_row, null);
			myNoteReadingInfoView.initialize();
		}
		// This is also called for reused rows, so setItem has to replace every value the previous
		// item set.
		myNoteReadingInfoView.setItem(getItem(position));

		return myNoteReadingInfoView;
	}
}
