/*
 * Orders bookmarks with the oldest update first. Nulls sort last. Bookmarks with a negative
 * position come after positioned ones and are ordered among themselves by ascending
 * percentPosition.
 */
package jp.co.dalvozo.mcbook;

import java.util.Comparator;

import jp.co.dalvozo.mcbook.preferences.Bookmark;

public final class BookmarkDateAscComparator
    implements Comparator
{

    public BookmarkDateAscComparator()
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
        // Two unpositioned bookmarks compare by percent difference. For example, 30 against 70
        // gives -40, so the 30 one sorts first.
        if(bookmark.position < 0 && otherBookmark.position < 0)
            return bookmark.percentPosition - otherBookmark.percentPosition;
        if(bookmark.position < 0)
            return 1;
        if(otherBookmark.position < 0)
            return -1;
        else
            return Bookmark.copyDate(bookmark.updateDate).compareTo(Bookmark.copyDate(otherBookmark.updateDate));
    }
}
