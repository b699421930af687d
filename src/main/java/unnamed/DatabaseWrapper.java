package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * The shelf database as the upgrade from the old schema uses it: the tables it drops and the
 * search strings it rebuilds.
 */
public final class DatabaseWrapper {
    public final SQLiteDatabase database;

    public DatabaseWrapper(SQLiteDatabase database) {
        this.database = database;
    }

    /** Drops a table of the old schema; a table that is not there fails the upgrade. */
    public void dropTable(String tableName) {
        database.execSQL("DROP TABLE " + tableName);
    }

    /** One book's fields that its search string is built from. */
    public static final class SearchEntry {
        public String userId;
        public String bookId;
        public String bookTitle;
        public String bookTitleKana;
        public String publisher;
        public String authorName;
        public String authorNameKana;
    }
}
