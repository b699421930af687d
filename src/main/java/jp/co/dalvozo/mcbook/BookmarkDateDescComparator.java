/*
 * Orders bookmarks with the newest update first. Nulls sort last, and bookmarks with a negative
 * position come after positioned ones in ascending percentPosition order. Only the date step is
 * reversed relative to the ascending comparator.
 */
package jp.co.dalvozo.mcbook;

import java.util.Comparator;

import jp.co.dalvozo.mcbook.preferences.Bookmark;

public final class BookmarkDateDescComparator
    implements Comparator
{

    public BookmarkDateDescComparator()
    {
    }

    @Override
    public final int compare(Object lhs, Object rhs)
    {
        Bookmark bookmark = (Bookmark)lhs;
        Bookmark otherBookmark = (Bookmark)rhs;
        if(bookmark == null && otherBookmark == null)
            return 0;
        if(bookmark == null)
            return 1;
        if(otherBookmark == null)
            return -1;
        if(bookmark.position < 0 && otherBookmark.position < 0)
            return bookmark.percentPosition - otherBookmark.percentPosition;
        if(bookmark.position < 0)
            return 1;
        if(otherBookmark.position < 0)
            return -1;
        else
            return Bookmark.copyDate(otherBookmark.updateDate).compareTo(Bookmark.copyDate(bookmark.updateDate));
    }
}
