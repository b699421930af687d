/*
 * Reads and writes bookmark rows in the BOOKMARK_TBL SQLite table through the database handle
 * passed to DatabaseHelper. queryBookmarks builds a SELECT, runs it, and hands the cursor to
 * readBookmarks, which turns each row into a TextItem. insertBookmark and deleteBookmark compile a
 * parameterized statement, bind values by position and execute it. The SELECT, the INSERT and
 * readBookmarks all use the same sixteen columns. Write failures are reported to ErrorLogger and
 * swallowed, while read failures reach the caller.
 */
package unnamed;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public final class BookmarkTable extends DatabaseHelper {

    /**
     * Every statement below splices this.name into its SQL text as the table name.
     */
    public BookmarkTable(SQLiteDatabase sQLiteDatabase) {
        super(sQLiteDatabase);
        this.name = "BOOKMARK_TBL";
    }

    /**
     * Looks columns up by name, so the SELECT's column order does not matter. It reads getCount()
     * rows, taking each from the row the cursor stands on and then advancing. It never repositions
     * the cursor itself, so the position left after ErrorLogger.newRowList decides where reading
     * begins.
     */
    public final ArrayList<TextItem> readBookmarks(Cursor cursor) {
        ArrayList<TextItem> newRowList = ErrorLogger.newRowList(cursor);
        for (int i = 0; i < cursor.getCount(); i++) {
            TextItem textItem = new TextItem();
            int columnIndex = cursor.getColumnIndex("INPUT_DATE");
            textItem.inputDate = DatabaseHelper.getStringOrDefault(cursor, columnIndex);
            int columnIndex2 = cursor.getColumnIndex("USER_ID");
            textItem.userId = DatabaseHelper.getStringOrDefault(cursor, columnIndex2);
            int columnIndex3 = cursor.getColumnIndex("BOOK_ID");
            textItem.bookId = DatabaseHelper.getStringOrDefault(cursor, columnIndex3);
            int columnIndex4 = cursor.getColumnIndex("OFFSET");
            // The OFFSET column is stored in the item's text field, and insertBookmark binds text
            // back to OFFSET, so a round trip keeps the value in the same column.
            textItem.text = DatabaseHelper.getStringOrDefault(cursor, columnIndex4);
            int columnIndex5 = cursor.getColumnIndex("PERCENT_POS");
            textItem.percentPos = DatabaseHelper.getStringOrDefault(cursor, columnIndex5);
            int columnIndex6 = cursor.getColumnIndex("COLOR");
            // COLOR is read as an int into position, and insertBookmark binds position back to
            // COLOR.
            textItem.position = DatabaseHelper.getIntOrDefault(cursor, columnIndex6);
            int columnIndex7 = cursor.getColumnIndex("DELETE_FLAG");
            textItem.deleteFlag = DatabaseHelper.getIntOrDefault(cursor, columnIndex7);
            int columnIndex8 = cursor.getColumnIndex("CONTENT_TYPE");
            textItem.contentType = DatabaseHelper.getStringOrDefault(cursor, columnIndex8);
            int columnIndex9 = cursor.getColumnIndex("DEVICE_TYPE");
            textItem.deviceType = DatabaseHelper.getStringOrDefault(cursor, columnIndex9);
            int columnIndex10 = cursor.getColumnIndex("UPDATE_DATE");
            textItem.updateDate = DatabaseHelper.getStringOrDefault(cursor, columnIndex10);
            int columnIndex11 = cursor.getColumnIndex("SYNC_DATE");
            textItem.syncDate = DatabaseHelper.getStringOrDefault(cursor, columnIndex11);
            int columnIndex12 = cursor.getColumnIndex("EXTENSION01");
            textItem.extension01 = DatabaseHelper.getStringOrDefault(cursor, columnIndex12);
            int columnIndex13 = cursor.getColumnIndex("EXTENSION02");
            textItem.extension02 = DatabaseHelper.getStringOrDefault(cursor, columnIndex13);
            int columnIndex14 = cursor.getColumnIndex("EXTENSION03");
            textItem.extension03 = DatabaseHelper.getStringOrDefault(cursor, columnIndex14);
            int columnIndex15 = cursor.getColumnIndex("EXTENSION04");
            textItem.extension04 = DatabaseHelper.getStringOrDefault(cursor, columnIndex15);
            int columnIndex16 = cursor.getColumnIndex("EXTENSION05");
            textItem.extension05 = DatabaseHelper.getStringOrDefault(cursor, columnIndex16);
            newRowList.add(textItem);
            cursor.moveToNext();
        }
        return newRowList;
    }

    /**
     * Deletes every row for this user and book pair. A SQLException and any other throwable are
     * reported with different codes and not rethrown, so the caller cannot tell whether any row
     * was removed.
     */
    public final void deleteBookmark(String userId, String bookId) {
        String sql = SqlBuilder.appendAll(new StringBuilder("DELETE FROM "), this.name, " WHERE USER_ID=? AND BOOK_ID=? ");
        SQLiteStatement sQLiteStatement = null;
        try {
            try {
                sQLiteStatement = this.database.compileStatement(sql);
                DatabaseHelper.bindStringOrEmpty(sQLiteStatement, 1, userId);
                DatabaseHelper.bindStringOrEmpty(sQLiteStatement, 2, bookId);
                sQLiteStatement.execute();
            } finally {
                if (sQLiteStatement != null) {
                    sQLiteStatement.close();
                }
            }
        } catch (SQLException e) {
            ErrorLogger.report(e, -1876622079);
        } catch (Throwable e) {
            ErrorLogger.report(e, -1876622078);
        }
    }

    /**
     * Unlike the write methods, this catches nothing: errors from rawQuery or from reading
     * propagate to the caller, while the finally block still closes the cursor.
     */
    public final ArrayList<TextItem> queryBookmarks(String whereClause, String[] selectionArgs, String orderClause) {
        StringBuilder sb = new StringBuilder("SELECT INPUT_DATE, USER_ID, BOOK_ID, OFFSET, PERCENT_POS, COLOR, DELETE_FLAG, CONTENT_TYPE, DEVICE_TYPE, UPDATE_DATE, SYNC_DATE, EXTENSION01, EXTENSION02, EXTENSION03, EXTENSION04, EXTENSION05 FROM ");
        // whereClause and orderClause go into the SQL text as given, separated by spaces, and only
        // selectionArgs fills ? placeholders. For example: "WHERE USER_ID=?", "ORDER BY INPUT_DATE", {"u1"}.
        SqlBuilder.appendParts(sb, this.name, " ", whereClause, " ");
        String sql = sb.append(orderClause).toString();
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery(sql, selectionArgs);
            // readBookmarks copies every value into TextItems before the cursor is closed, so the
            // returned list does not depend on the cursor.
            return readBookmarks(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Binds the sixteen values at placeholder indexes 1 to 16 in the order of the column list. If
     * a column is added or moved, the list and these indexes must change together. Errors are
     * reported and swallowed as in deleteBookmark.
     */
    public final void insertBookmark(TextItem textItem) {
        String sql = SqlBuilder.appendAll(new StringBuilder("INSERT INTO "), this.name,
                "(INPUT_DATE, USER_ID, BOOK_ID, OFFSET, PERCENT_POS, COLOR, DELETE_FLAG, CONTENT_TYPE, DEVICE_TYPE, UPDATE_DATE, SYNC_DATE, EXTENSION01, EXTENSION02, EXTENSION03, EXTENSION04, EXTENSION05)VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        SQLiteStatement sQLiteStatement = null;
        try {
            try {
                sQLiteStatement = this.database.compileStatement(sql);
                DatabaseHelper.bindStringOrEmpty(sQLiteStatement, 1, textItem.inputDate);
                DatabaseHelper.bindStringOrEmpty(sQLiteStatement, 2, textItem.userId);
                DatabaseHelper.bindStringOrEmpty(sQLiteStatement, 3, textItem.bookId);
                DatabaseHelper.bindStringOrEmpty(sQLiteStatement, 4, textItem.text);
                DatabaseHelper.bindStringOrEmpty(sQLiteStatement, 5, textItem.percentPos);
                // position and deleteFlag are the only values bound as longs; every other value
                // goes through bindStringOrEmpty.
                sQLiteStatement.bindLong(6, textItem.position);
                sQLiteStatement.bindLong(7, textItem.deleteFlag);
                DatabaseHelper.bindStringOrEmpty(sQLiteStatement, 8, textItem.contentType);
                DatabaseHelper.bindStringOrEmpty(sQLiteStatement, 9, textItem.deviceType);
                DatabaseHelper.bindStringOrEmpty(sQLiteStatement, 10, textItem.updateDate);
                DatabaseHelper.bindStringOrEmpty(sQLiteStatement, 11, textItem.syncDate);
                DatabaseHelper.bindStringOrEmpty(sQLiteStatement, 12, textItem.extension01);
                DatabaseHelper.bindStringOrEmpty(sQLiteStatement, 13, textItem.extension02);
                DatabaseHelper.bindStringOrEmpty(sQLiteStatement, 14, textItem.extension03);
                DatabaseHelper.bindStringOrEmpty(sQLiteStatement, 15, textItem.extension04);
                DatabaseHelper.bindStringOrEmpty(sQLiteStatement, 16, textItem.extension05);
                sQLiteStatement.execute();
            } finally {
                if (sQLiteStatement != null) {
                    sQLiteStatement.close();
                }
            }
        } catch (SQLException e) {
            ErrorLogger.report(e, -1876622591);
        } catch (Throwable e) {
            ErrorLogger.report(e, -1876622590);
        }
    }
}
