package jp.co.dalvozo.mcbook;

import java.util.Comparator;

import jp.co.dalvozo.mcbook.preferences.Bookmark;

/**
 * Orders bookmarks by position. Nulls go last, and negative positions go after valid ones, ordered
 * among themselves by percentPosition.
 */
public final class BookmarkOrderComparator
    implements Comparator
{

    public BookmarkOrderComparator()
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
        return bookmark1.position >= 0 ? bookmark.position - bookmark1.position : -1;
    }
}
