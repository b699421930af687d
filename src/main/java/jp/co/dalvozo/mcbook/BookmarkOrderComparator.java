/*
 * Orders bookmarks by reading position. Nulls go last, then bookmarks with a negative position,
 * which are ranked by ascending percentPosition.
 */
package jp.co.dalvozo.mcbook;

import java.util.Comparator;

import jp.co.dalvozo.mcbook.preferences.Bookmark;

public final class BookmarkOrderComparator
    implements Comparator
{

    public BookmarkOrderComparator()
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
        // When both are positioned, this subtracts positions. For example, 120 against 45 gives
        // 75, so the 45 bookmark sorts first.
        return otherBookmark.position >= 0 ? bookmark.position - otherBookmark.position : -1;
    }
}
