/*
 * Persists a Highlighter as one row of a markers table through BookmarkDatabase's static database.
 * Each row is identified by content id, sub-content id and registration time.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.Date;

import jp.co.dalvozo.mcbook.preferences.Highlighter;

public final class MarkerStore {
    public static final int NONE;

    static {
        NONE = 0;
        Uri.parse("content://jp.co.dalvozo.mcbook.provider/".concat("markers"));
    }

    /**
     * Writes the highlighter as a row in the "markers" table. It also stamps highlighter.updateDate, and
     * highlighter.registrationDate when it is not yet set, so a new marker's two times are the same millisecond.
     */
    public static void save(Context context, String contentId, String subContentId, Highlighter highlighter) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_content_id", contentId);
        contentValues.put("_sub_content_id", subContentId);
        // Positions, color, share flag and viewer version are stored as integers, and the text
        // fields pass through Highlighter.copyString.
        contentValues.put("_start_position", Integer.valueOf(highlighter.startPosition));
        contentValues.put("_end_position", Integer.valueOf(highlighter.endPosition));
        contentValues.put("_color", Integer.valueOf(highlighter.color));
        contentValues.put("_text", Highlighter.copyString(highlighter.text));
        contentValues.put("_comment", Highlighter.copyString(highlighter.comment));
        contentValues.put("_nickname", Highlighter.copyString(highlighter.nickName));
        contentValues.put("_share_flag", Integer.valueOf(highlighter.shareFlag));
        Date date = new Date();
        highlighter.updateDate = Highlighter.copyDate(date);
        long updateTime = date.getTime();
        contentValues.put("_update_date", Long.valueOf(updateTime));
        // An existing registrationDate is kept, so a later save of the same marker matches its row
        // again, because rows are matched on this time.
        if (highlighter.registrationDate == null) {
            highlighter.registrationDate = Highlighter.copyDate(date);
        }
        long registrationTime = highlighter.registrationDate.getTime();
        contentValues.put("_registration_date", Long.valueOf(registrationTime));
        contentValues.put("_viewer_version", Integer.valueOf(highlighter.viewerVersion));
        // The returned instance is not used, and the call comes before every use of the static
        // BookmarkDatabase.database. The ids are bound as arguments through String.valueOf, while
        // the registration time is written into the clause with %d, so the match is on that exact
        // millisecond.
        BookmarkDatabase.getInstance(context);
        // Update the marker registered at its registration time, insert it when none matched
        if (BookmarkDatabase.database.update("markers", contentValues, String.format("%s = ? AND %s = ? AND %s = %d", "_content_id", "_sub_content_id", "_registration_date", Long.valueOf(registrationTime)), new String[]{String.valueOf(contentId), String.valueOf(subContentId)}) == 0) {
            BookmarkDatabase.database.insert("markers", null, contentValues);
        }
    }
}
