package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A settings table of the MCBook database (BookmarkDatabase): one row per content id ("" holds the
 * defaults). Subclasses name the table, map their settings object to and from a row, and add the
 * columns that an older table lacks.
 */
public abstract class BaseWrapper {

    /** the number the subclass gives its table */
    public final int kind;

    /** the database whose table has been given its missing columns */
    private SQLiteDatabase checkedDatabase;

    public BaseWrapper(int kind) {
        this.kind = kind;
    }

    public abstract String getTableName();

    public abstract ContentValues toContentValues(Object obj, String contentId);

    public abstract void fromCursor(Cursor cursor, Object obj);

    /** Adds the columns of the table that cursor lacks; true when it added one. */
    public abstract boolean addMissingColumns(Context context, Cursor cursor);

    /** Reads the row of contentId into obj; false when there is none. */
    public boolean load(Context context, String contentId, Object obj) {
        addColumns(context);
        Cursor cursor = query(contentId);
        try {
            if (!cursor.moveToFirst()) {
                return false;
            }
            fromCursor(cursor, obj);
            return true;
        } finally {
            cursor.close();
        }
    }

    /** Writes obj as the row of contentId: updates it, or inserts it when there is none. */
    public void save(Context context, String contentId, Object obj) {
        addColumns(context);
        ContentValues values = toContentValues(obj, contentId);
        if (BookmarkDatabase.database.update(getTableName(), values, "_content_id = ?", new String[]{contentId}) == 0) {
            BookmarkDatabase.database.insert(getTableName(), null, values);
        }
    }

    /** Removes the row of contentId. */
    public void delete(Context context, String contentId) {
        BookmarkDatabase.getInstance(context);
        BookmarkDatabase.database.delete(getTableName(), "_content_id = ?", new String[]{contentId});
    }

    /**
     * Adds the columns the table lacks, once for each database opened. The columns are read with a
     * statement of their own, before any query of rows: a query prepared before ALTER TABLE keeps
     * the old column names.
     */
    private void addColumns(Context context) {
        BookmarkDatabase.getInstance(context);
        if (checkedDatabase == BookmarkDatabase.database) {
            return;
        }
        Cursor cursor = BookmarkDatabase.database.rawQuery("SELECT * FROM " + getTableName() + " LIMIT 0", null);
        try {
            addMissingColumns(context, cursor);
        } finally {
            cursor.close();
        }
        checkedDatabase = BookmarkDatabase.database;
    }

    private Cursor query(String contentId) {
        return BookmarkDatabase.database.query(getTableName(), null, "_content_id = ?", new String[]{contentId}, null, null, null);
    }
}
