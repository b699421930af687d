/*
 * Grid-style note list: each LibraryItem goes into a MyNoteThumbnailView sized by the column width
 * given at construction. The item is not set in getView but in a one-shot pre-draw listener, so
 * the row's data is filled just before the row is drawn.
 */
package jp.co.seldevex.eps.ebook_app.android.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.List;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;
import jp.co.seldevex.eps.ebook_app.android.view.MyNoteThumbnailView;

public class MyNoteThumbnailAdapter extends MyNoteBaseAdapter
{
	/**
	 * The width is applied only when a row is first inflated, so recycled rows keep the width they
	 * were initialized with.
	 */
	private int _columnWidth;

	public MyNoteThumbnailAdapter(Context context, List<LibraryItem> objects, int columnWidth)
	{
		super(context, objects);
		_columnWidth = columnWidth;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{
		MyNoteThumbnailView myNoteThumbnailView;
		if( view == null ) {
			myNoteThumbnailView = (MyNoteThumbnailView)LayoutInflater.from(getContext()).inflate(R.layout.h_my_note_thumbnail_row, null);
			myNoteThumbnailView.initialize(_columnWidth);
		}
		else if( view instanceof MyNoteThumbnailView ) {
			myNoteThumbnailView = (MyNoteThumbnailView)view;
		}
		else {
			myNoteThumbnailView = (MyNoteThumbnailView)LayoutInflater.from(getContext()).inflate(R.layout.h_my_note_thumbnail_row, null);
			myNoteThumbnailView.initialize(_columnWidth);
		}
		final MyNoteThumbnailView thumbnailView = myNoteThumbnailView;

		// 描画前にデータを入れないように遅延させる
		myNoteThumbnailView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// Removing the listener first makes it run once, and returning true lets
						// the draw go ahead.
						thumbnailView.getViewTreeObserver().removeOnPreDrawListener(this);
						// The list may have shrunk between getView and the draw, so an
						// out-of-range position is skipped instead of calling getItem.
						if( position < getCount() ) {
							thumbnailView.setItem(getItem(position), getThumbnailRootPath());
						}
						return true;
					}
				});

		return myNoteThumbnailView;
	}

}
