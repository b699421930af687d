package unnamed;

import android.content.ContentValues;
import android.content.Context;

import java.util.Date;

import jp.co.dalvozo.mcbook.preferences.Bookmark;

/**
 * The last reading position of a content: the row of type 0 in the viewer's "bookmarks" table
 * (its bookmarks proper are the rows of type 1, written by mcbook.BookmarkStore).
 */
public final class BookmarkDao {

    /**
     * Writes the bookmark as the content's last-position row, replacing the row there is. The
     * update date is now; a bookmark without a registration date is registered now.
     */
    public static void updateBookmark(Context context, String contentId, String subContentId, Bookmark bookmark) {
        Date now = new Date();
        Date registration = bookmark.registrationDate != null ? bookmark.registrationDate : now;
        ContentValues values = new ContentValues();
        values.put("_content_id", contentId);
        values.put("_sub_content_id", subContentId);
        values.put("type", 0);
        values.put("_position", bookmark.position);
        values.put("_label", bookmark.label);
        values.put("_color", bookmark.color);
        values.put("_update_date", now.getTime());
        values.put("_registration_date", registration.getTime());
        values.put("_viewer_version", bookmark.viewerVersion);
        BookmarkDatabase.getInstance(context);
        if (BookmarkDatabase.database.update("bookmarks", values, "_content_id = ? AND _sub_content_id = ? AND type = ?",
                new String[]{String.valueOf(contentId), String.valueOf(subContentId), "0"}) == 0) {
            BookmarkDatabase.database.insert("bookmarks", null, values);
        }
        bookmark.updateDate = Bookmark.copyDate(now);
        bookmark.registrationDate = Bookmark.copyDate(registration);
    }
}
