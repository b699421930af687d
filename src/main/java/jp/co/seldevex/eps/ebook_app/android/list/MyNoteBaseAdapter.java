/*
 * Base ArrayAdapter of LibraryItem for the note lists. It holds one ThumbnailPaths built from the
 * context and adds a lookup of an item by book id.
 */
package jp.co.seldevex.eps.ebook_app.android.list;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;

import unnamed.StringUtils;
import unnamed.ThumbnailPaths;

public class MyNoteBaseAdapter extends ArrayAdapter<LibraryItem>
{
	private ThumbnailPaths _thumbnail;

	public MyNoteBaseAdapter(Context context, List<LibraryItem> objects)
	{
		super(context, 0, objects);
		_thumbnail = new ThumbnailPaths(context);
	}


	public LibraryItem getItem(String bookId)
	{
		// Scans in order and returns the first item whose book id matches by
		// StringUtils.equalsIgnoreCaseNonBlank. A null entry ends the scan with null, and so does
		// finding no match.
		for (int i = 0; i < getCount(); ++i) {
			LibraryItem item = getItem(i);
			if (item == null) {
				return null;
			}

			if (StringUtils.equalsIgnoreCaseNonBlank(item.getBook().getBookId(), bookId)) {
				return item;
			}
		}

		return null;
	}

	public ThumbnailPaths getThumbnailRootPath() {
		return _thumbnail;
	}
}
