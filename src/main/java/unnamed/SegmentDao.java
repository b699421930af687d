/*
 * Reads, adds and removes rows of the table that links a segment number, a user and a book.
 * findSegment reads one row through a cursor. The writes all go through execute, which compiles
 * the SQL, binds its values in order and runs it. SQLite failures come out as DataAccessException,
 * with one code for reads and another for writes.
 */
package unnamed;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * BOOK_RECOMMEND_REL_TBL: which recommendation segment a book of a user is in.
 */
public final class SegmentDao extends DatabaseHelper {

    public SegmentDao(SQLiteDatabase database) {
        super(database);
        name = "BOOK_RECOMMEND_REL_TBL";
    }

    /** The row of the segment, user and book, or null. */
    public SegmentRecord findSegment(String type, String userId, String contentId) throws DataAccessException {
        String sql = "SELECT SEGMENT_NUM, USER_ID, BOOK_ID, FREE_SORT FROM " + name + " WHERE SEGMENT_NUM=? AND USER_ID=? AND BOOK_ID=?";
        Cursor cursor = null;
        try {
            // A null userId or contentId is looked up as "", so it matches rows stored with an
            // empty id.
            cursor = database.rawQuery(sql, new String[] {type, userId == null ? "" : userId, contentId == null ? "" : contentId});
            // With no match the result is null. With several matches, only the first is read.
            if (!cursor.moveToFirst()) {
                return null;
            }
            SegmentRecord record = new SegmentRecord();
            record.type = getIntOrDefault(cursor, cursor.getColumnIndex("SEGMENT_NUM"));
            record.userId = getStringOrDefault(cursor, cursor.getColumnIndex("USER_ID"));
            record.contentId = getStringOrDefault(cursor, cursor.getColumnIndex("BOOK_ID"));
            record.freeSort = getIntOrDefault(cursor, cursor.getColumnIndex("FREE_SORT"));
            return record;
        } catch (SQLException e) {
            throw new DataAccessException(e, -1875508479);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void insertSegment(SegmentRecord record) throws DataAccessException {
        // The two numbers are bound as text, in the same order as the column list.
        execute("INSERT INTO " + name + "(SEGMENT_NUM, USER_ID, BOOK_ID, FREE_SORT) VALUES(?, ?, ?, ?)",
                String.valueOf(record.type), record.userId, record.contentId, String.valueOf(record.freeSort));
    }

    public void deleteSegment(String type, String userId, String contentId) throws DataAccessException {
        execute("DELETE FROM " + name + " WHERE SEGMENT_NUM=? AND USER_ID=? AND BOOK_ID=?", type, userId, contentId);
    }

    public void deleteByUser(String userId) throws DataAccessException {
        // Removes every segment row of the user, whatever the segment or book.
        execute("DELETE FROM " + name + " WHERE USER_ID=?", userId);
    }

    private void execute(String sql, String... values) throws DataAccessException {
        SQLiteStatement statement = null;
        try {
            statement = database.compileStatement(sql);
            for (int i = 0; i < values.length; i++) {
                // Parameters are numbered from 1, so values[0] goes to the first ?.
                bindStringOrEmpty(statement, i + 1, values[i]);
            }
            statement.execute();
        } catch (SQLException e) {
            throw new DataAccessException(e, -1875639039);
        } finally {
            // The statement is closed even when binding or running it fails.
            if (statement != null) {
                statement.close();
            }
        }
    }
}
