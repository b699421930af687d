/*
 * Line-style note list: each LibraryItem is shown in a MyNoteLineView. The view is reused when the
 * convert view has that type, and otherwise it is inflated from h_my_note_line_row and
 * initialized.
 */
package jp.co.seldevex.eps.ebook_app.android.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;
import jp.co.seldevex.eps.ebook_app.android.view.MyNoteLineView;

public class MyNoteLineAdapter extends MyNoteBaseAdapter
{
	public MyNoteLineAdapter(Context context, List<LibraryItem> objects)
	{
		super(context, objects);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{
		MyNoteLineView myNoteLineView;
		if (view == null) {
			myNoteLineView = (MyNoteLineView)LayoutInflater.from(getContext()).inflate(R.layout.h_my_note_line_row, null);
			myNoteLineView.initialize();
		}
		else if (view instanceof MyNoteLineView) {
			myNoteLineView = (MyNoteLineView) view;
		}
		else {
			myNoteLineView = (MyNoteLineView)LayoutInflater.from(getContext()).inflate(R.layout.h_my_note_line_row, null);
			myNoteLineView.initialize();
		}
		// The shared ThumbnailPaths from the base adapter is passed with each item, so every row
		// uses the same instance.
		myNoteLineView.setItem(getItem(position), getThumbnailRootPath());

		return myNoteLineView;
	}

}
