package unnamed;

import android.content.Context;

import jp.co.dalvozo.mcbook.preferences.Bookmark;

/**
 * Keeps the MCBook viewer's own bookmarks table from holding a bookmark twice: before a bookmark
 * is written to the bookshelf store, the row the viewer once kept for it goes.
 */
public final class BookmarkSync {

    private BookmarkSync() {
    }

    /**
     * Deletes the bookmark row (type 1) of contentId and subContentId that was registered at the
     * bookmark's registration time. A bookmark not registered yet has none.
     */
    public static void deleteExistBookmark(Context context, String contentId, String subContentId, Bookmark bookmark) {
        if (bookmark.registrationDate == null) {
            return;
        }
        long registrationTime = bookmark.registrationDate.getTime();
        BookmarkDatabase.getInstance(context);
        BookmarkDatabase.database.delete("bookmarks", "_content_id = ? AND _sub_content_id = ? AND type = ? AND _registration_date = ?",
                new String[]{String.valueOf(contentId), String.valueOf(subContentId), "1", String.valueOf(registrationTime)});
    }
}
