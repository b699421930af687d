package jp.co.dalvozo.mcbook;

import java.util.Comparator;

import jp.co.dalvozo.mcbook.preferences.Bookmark;

/**
 * Oldest update date first. Nulls go last, and negative positions go after the rest, ordered among
 * themselves by percentPosition.
 */
public final class BookmarkDateAscComparator
    implements Comparator
{

    public BookmarkDateAscComparator()
    {
    }

    @Override
    public final int compare(Object obj, Object obj1)
    {
        Bookmark bookmark = (Bookmark)obj;
        Bookmark bookmark1 = (Bookmark)obj1;
        if(bookmark == null && bookmark1 == null)
            return 0;
        if(bookmark == null)
            return 1;
        if(bookmark1 == null)
            return -1;
        if(bookmark.position < 0 && bookmark1.position < 0)
            return bookmark.percentPosition - bookmark1.percentPosition;
        if(bookmark.position < 0)
            return 1;
        if(bookmark1.position < 0)
            return -1;
        else
            return Bookmark.copyDate(bookmark.updateDate).compareTo(Bookmark.copyDate(bookmark1.updateDate));
    }
}
