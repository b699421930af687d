/*
 * Reads per-book bookmark, comment and marker counts from the table named by the inherited name
 * field, building one ReadInfoRow per cursor row. This class leaves that field for its caller to
 * set.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/** Reads the rows of a per-book count table (READ_INFO_PERSONAL_STATE_TBL); its caller names the table. */
public final class ReadInfoDao extends DatabaseHelper {

    public ReadInfoDao(SQLiteDatabase database, int type) {
        super(database);
    }

    /** The rows matching whereClause (with its ? bound to args), as ReadInfoRow; orderBy is appended as given. */
    public ArrayList queryRows(String whereClause, String[] args, String orderBy) {
        // whereClause and orderBy are pasted directly after the table name, so each must begin
        // with a space or be empty, e.g. " WHERE USER_ID=?" and " ORDER BY BOOK_ID". Only the
        // values in args are bound.
        String sql = "SELECT USER_ID, BOOK_ID, BOOKMARK_COUNT, COMMENT_COUNT, MARKER_COUNT, EXTENSION01, EXTENSION02, EXTENSION03, EXTENSION04, EXTENSION05 FROM "
                + name + whereClause + orderBy;
        ArrayList list = new ArrayList();
        Cursor cursor = database.rawQuery(sql, args);
        // The cursor is closed in finally, even when reading a column throws. An empty result
        // returns an empty list.
        try {
            while (cursor.moveToNext()) {
                ReadInfoRow row = new ReadInfoRow();
                row.userId = getStringOrDefault(cursor, cursor.getColumnIndex("USER_ID"));
                row.bookId = getStringOrDefault(cursor, cursor.getColumnIndex("BOOK_ID"));
                // Columns are looked up by name, so their order in the SELECT list does not affect
                // the reads below.
                row.bookmarkCount = getIntOrDefault(cursor, cursor.getColumnIndex("BOOKMARK_COUNT"));
                row.commentCount = getIntOrDefault(cursor, cursor.getColumnIndex("COMMENT_COUNT"));
                row.markerCount = getIntOrDefault(cursor, cursor.getColumnIndex("MARKER_COUNT"));
                row.extension1 = getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION01"));
                row.extension2 = getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION02"));
                row.extension3 = getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION03"));
                row.extension4 = getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION04"));
                row.extension5 = getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION05"));
                list.add(row);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
