/*
 * Wraps a MyListInfo so the my-list sync can store it. save stamps the user's id on the row, then
 * inserts it when that user has no list with its INPUT_DATE. Otherwise it rewrites the stored
 * row's name, sort, delete flag and dates in place.
 */
package unnamed;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** A MYLIST_TBL row as the my-list sync reads and writes it. */
public final class ListRow {
    public final MyListInfo info;

    public ListRow() {
        this(new MyListInfo());
    }

    public ListRow(MyListInfo info) {
        this.info = info;
    }

    /** Writes the row of the user: updates the stored list of that id, or adds it when there is none. */
    public static void save(SQLiteDatabase db, AppSettings user, ListRow row) {
        MyListInfo info = row.info;
        // This overwrites the passed row's own user id, so the caller's object changes too and
        // both the insert and the UPDATE are tied to this user.
        info.userId = user.userId;
        TableAccessor table = new TableAccessor(db, 2);
        // A list is identified by INPUT_DATE together with USER_ID, the same pair the UPDATE's
        // WHERE clause uses.
        if (table.findMyList(info.inputDate, user.userId) == null) {
            table.insertMyList(info);
            return;
        }
        SQLiteStatement statement = null;
        try {
            try {
                statement = db.compileStatement("UPDATE MYLIST_TBL SET LIST_NAME=?, SORT=?, DELETE_FLAG=?, UPDATE_DATE=?, SYNC_DATE=? WHERE INPUT_DATE=? AND USER_ID=? ");
                DatabaseHelper.bindStringOrEmpty(statement, 1, info.listName);
                statement.bindLong(2, info.sort);
                statement.bindLong(3, info.deleteFlag);
                DatabaseHelper.bindStringOrEmpty(statement, 4, info.updateDate);
                DatabaseHelper.bindStringOrEmpty(statement, 5, info.syncDate);
                DatabaseHelper.bindStringOrEmpty(statement, 6, info.inputDate);
                DatabaseHelper.bindStringOrEmpty(statement, 7, info.userId);
                statement.execute();
            } finally {
                // The statement is closed even when binding or execution throws.
                if (statement != null) {
                    statement.close();
                }
            }
        } catch (SQLException e) {
            // SQL errors are logged with this code and not rethrown, so save returns normally
            // either way.
            ErrorLogger.log(e, -1876818943);
        }
    }
}
