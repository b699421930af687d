/*
 * Base for helpers around an SQLite database, with static utilities that read cursor columns and
 * bind statement strings while turning missing values into defaults.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public abstract class DatabaseHelper {
    public final SQLiteDatabase database;
    public String name;

    public DatabaseHelper(SQLiteDatabase database) {
        this.name = "";
        this.database = database;
    }

    public static int getIntOrDefault(Cursor cursor, int columnIndex) {
        // A negative index, as getColumnIndex gives for a missing column, yields -1 instead of a
        // cursor read.
        return columnIndex < 0 ? -1 : cursor.getInt(columnIndex);
    }

    public static String getStringOrDefault(Cursor cursor, int columnIndex) {
        // A missing column yields an empty string.
        return columnIndex < 0 ? "" : cursor.getString(columnIndex);
    }

    public static void bindStringOrEmpty(SQLiteStatement statement, int index, String value) {
        // Null is bound as an empty string, so the column never receives SQL NULL through this
        // method.
        if (value == null) {
            statement.bindString(index, "");
        } else {
            statement.bindString(index, value);
        }
    }
}
