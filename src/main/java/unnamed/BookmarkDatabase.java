/*
 * Keeps one helper and its writable database in static fields, set only by getInstance, so
 * getInstance must run before anything uses database, addColumn included. onCreate builds all five
 * tables at version 1, and onUpgrade does nothing, so later columns come only from addColumn's
 * ALTER TABLE statements.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The MCBook viewer's database (contents, common_settings, content_settings, bookmarks, markers),
 * opened once per process; MCBookProvider shares it with the shelf's process. The settings
 * tables add the columns they miss through addColumn.
 */
public final class BookmarkDatabase extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "mcbook.db";
    public static final int DATABASE_VERSION = 1;

    /**
     * INSTANCE and database are assigned together under getInstance's lock; until then both are
     * null.
     */
    public static BookmarkDatabase INSTANCE;
    public static SQLiteDatabase database;

    /** A column a settings table needs: name, SQL type and default value (null for none). */
    public static final class ColumnDefinition {
        public final String name;
        public final String type;
        public final String defaultValue;

        public ColumnDefinition(String name, String type, String defaultValue) {
            this.name = name;
            this.type = type;
            this.defaultValue = defaultValue;
        }
    }

    private BookmarkDatabase(Context context) {
        // The application context keeps the helper, held in a static field, from holding on to an
        // activity.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that two threads calling for the first time open a single helper.
     */
    public static synchronized BookmarkDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new BookmarkDatabase(context);
            // Opening the writable database here runs onCreate on a fresh install, so the tables
            // exist before any caller uses database.
            database = INSTANCE.getWritableDatabase();
        }
        return INSTANCE;
    }

    /** Adds a column with its default to a table. */
    public static void addColumn(String table, String name, String type, String defaultValue) {
        // SQLite rejects ADD COLUMN for a name the table already has and execSQL throws, so
        // callers must add only a column the table lacks.
        String sql = "ALTER TABLE " + table + " ADD COLUMN " + name + " " + type;
        if (defaultValue != null) {
            // The default is quoted as an SQL string literal, so a defaultValue of "0" gives
            // DEFAULT '0'.
            sql += " DEFAULT " + android.database.DatabaseUtils.sqlEscapeString(defaultValue);
        }
        database.execSQL(sql);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE contents (_id INTEGER PRIMARY KEY AUTOINCREMENT, _content_id TEXT, _revision TEXT,"
                + " _title TEXT, _title_ruby TEXT, _author1 TEXT, _author1_ruby TEXT, _author2 TEXT, _author2_ruby TEXT,"
                + " _publisher TEXT, _publisher_ruby TEXT, _keyword TEXT, _target TEXT, _genre TEXT, _cover INTEGER,"
                + " _thumbnail INTEGER, _update_date INTEGER, _registration_date INTEGER)");
        db.execSQL("CREATE TABLE common_settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, _content_id TEXT,"
                + " _brightness INTEGER, _sensor INTEGER, _orientation INTEGER, _vertical_tap_area BLOB, _horizontal_tap_area BLOB)");
        db.execSQL("CREATE TABLE content_settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, _content_id TEXT,"
                + " _font_size INTEGER, _kanji_font INTEGER, _kana_font INTEGER, _direction INTEGER, _column INTEGER,"
                + " _line_feed INTEGER, _char_feed INTEGER, _ruby INTEGER, _background INTEGER, _text_color INTEGER,"
                + " _negative_color INTEGER, _page_effect INTEGER, _search_engine INTEGER)");
        // The type column separates each content's last-position row (type 0) from its bookmarks
        // proper (type 1), which share this table.
        db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, _content_id TEXT, _sub_content_id TEXT,"
                + " _position INTEGER, _label TEXT, _color INTEGER, _comment TEXT, _registration_date INTEGER,"
                + " _update_date INTEGER, type INTEGER, _viewer_version INTEGER)");
        db.execSQL("CREATE TABLE markers (_id INTEGER PRIMARY KEY AUTOINCREMENT, _content_id TEXT, _sub_content_id TEXT,"
                + " _start_position INTEGER, _end_position INTEGER, _text TEXT, _color INTEGER, _comment TEXT,"
                + " _nickname TEXT, _share_flag INTEGER, _viewer_version TEXT, _registration_date INTEGER,"
                + " _update_date INTEGER)");
    }

    /**
     * DATABASE_VERSION stays 1, so this is never called; schema changes go through addColumn.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
