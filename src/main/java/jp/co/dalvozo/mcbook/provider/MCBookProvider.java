/*
 * Exposes five SQLite tables through Android's ContentProvider interface. Each call matches its
 * Uri against the static uriMatcher, maps the resulting code to a table name with tableName, and
 * runs the operation on the static BookmarkDatabase.database. onCreate stores
 * BookmarkDatabase.getInstance in helper, but no other method reads that field. A Uri that matches
 * no pattern yields 0 or null instead of an exception. Of the four data methods, only query
 * narrows a "/#" Uri to its row id; delete, insert and update use the table name alone.
 */
package jp.co.dalvozo.mcbook.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import unnamed.BookmarkDatabase;

/**
 * Content provider over five tables, each reachable as "<table>" and as "<table>/#" with a numeric
 * row id. Writes and reads go through BookmarkDatabase.database,
 * not through the helper field.
 */
public class MCBookProvider extends ContentProvider {
    /**
     * Incoming URIs must carry exactly this authority, or uriMatcher returns NO_MATCH and the call
     * does nothing.
     */
    private static final String AUTHORITY = "jp.co.dalvozo.mcbook.provider";
    private static final String COMMON_SETTING_TABLE_NAME  = "common_settings";
    private static final String CONTENT_SETTING_TABLE_NAME = "content_settings";
    private static final String BOOK_TABLE_NAME = "contents";
    private static final String BOOKMARK_TABLE_NAME = "bookmarks";
    private static final String MARKER_TABLE_NAME = "markers";
    /**
     * Codes run consecutively from 1 in pairs: the whole-table code and, one above it, the
     * single-row code (MARKER_TABLE is 9, MARKER_TABLE_ID is 10). None of them equals
     * UriMatcher.NO_MATCH (-1).
     */
    private static final int BOOK_TABLE = 1;
    private static final int BOOK_TABLE_ID = BOOK_TABLE + 1;
    private static final int COMMON_SETTING_TABLE = BOOK_TABLE_ID + 1;
    private static final int COMMON_SETTING_TABLE_ID = COMMON_SETTING_TABLE + 1;
    private static final int CONTENT_SETTING_TABLE = COMMON_SETTING_TABLE_ID + 1;
    private static final int CONTENT_SETTING_TABLE_ID = CONTENT_SETTING_TABLE + 1;
    private static final int BOOKMARK_TABLE = CONTENT_SETTING_TABLE_ID + 1;
    private static final int BOOKMARK_TABLE_ID = BOOKMARK_TABLE + 1;
    private static final int MARKER_TABLE = BOOKMARK_TABLE_ID + 1;
	private static final int MARKER_TABLE_ID = MARKER_TABLE + 1;

    public static final UriMatcher uriMatcher;
    
    static {
    	// Anything not registered below matches NO_MATCH. The "#" wildcard accepts only digits, so
    	// "bookmarks/12" matches BOOKMARK_TABLE_ID while "bookmarks/abc" matches nothing.
    	uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    	uriMatcher.addURI(AUTHORITY, BOOK_TABLE_NAME, BOOK_TABLE);
    	uriMatcher.addURI(AUTHORITY, BOOK_TABLE_NAME + "/#", BOOK_TABLE_ID);
    	uriMatcher.addURI(AUTHORITY, COMMON_SETTING_TABLE_NAME, COMMON_SETTING_TABLE);
    	uriMatcher.addURI(AUTHORITY, COMMON_SETTING_TABLE_NAME + "/#", COMMON_SETTING_TABLE_ID);
    	uriMatcher.addURI(AUTHORITY, CONTENT_SETTING_TABLE_NAME, CONTENT_SETTING_TABLE);
    	uriMatcher.addURI(AUTHORITY, CONTENT_SETTING_TABLE_NAME + "/#", CONTENT_SETTING_TABLE_ID);
    	uriMatcher.addURI(AUTHORITY, BOOKMARK_TABLE_NAME, BOOKMARK_TABLE);
    	uriMatcher.addURI(AUTHORITY, BOOKMARK_TABLE_NAME + "/#", BOOKMARK_TABLE_ID);
    	uriMatcher.addURI(AUTHORITY, MARKER_TABLE_NAME, MARKER_TABLE);
    	uriMatcher.addURI(AUTHORITY, MARKER_TABLE_NAME + "/#", MARKER_TABLE_ID);
    }

    public BookmarkDatabase helper;

    /**
     * Returns null for any code not listed. Every caller checks for NO_MATCH first, so a null name
     * does not reach the database from here.
     */
    public static String tableName(int code) {
        switch (code) {
        case BOOK_TABLE:
        case BOOK_TABLE_ID:
            return BOOK_TABLE_NAME;
        case COMMON_SETTING_TABLE:
        case COMMON_SETTING_TABLE_ID:
            return COMMON_SETTING_TABLE_NAME;
        case CONTENT_SETTING_TABLE:
        case CONTENT_SETTING_TABLE_ID:
            return CONTENT_SETTING_TABLE_NAME;
        case BOOKMARK_TABLE:
        case BOOKMARK_TABLE_ID:
        	return BOOKMARK_TABLE_NAME;
        case MARKER_TABLE:
        case MARKER_TABLE_ID:
        	return MARKER_TABLE_NAME;
        }

        return null;
    }

    @Override
    public final int delete(Uri uri, String where, String[] selectionArgs) {
        int code = uriMatcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            return 0;
        }

        // Returns the number of deleted rows. The caller's where clause and arguments are passed
        // through unchanged.
        return BookmarkDatabase.database.delete(tableName(code), where, selectionArgs);
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues value) {
        int code = uriMatcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            return null;
        }

        // SQLiteDatabase.insert returns -1 on failure, so the id > 0 test turns failures into a
        // null result.
        long id = BookmarkDatabase.database.insert(tableName(code), null, value);
        if (id > 0) {
            // For example, an insert on "markers" that gets row id 7 returns "markers/7".
            return ContentUris.withAppendedId(uri, id);
        } else {
            return null;
        }
    }

    @Override
    public final boolean onCreate() {
    	// Returns false when getInstance yields null, which tells the platform that the provider
    	// failed to start.
    	helper = BookmarkDatabase.getInstance(getContext());
        if (helper != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final Cursor query(Uri uri, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        int code = uriMatcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            return null;
        }

        // The query is built per call so that setDistinct and appendWhere never carry over between
        // requests.
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();

        /*
         * A "distinct" query parameter makes the query return distinct rows only.
         */

        switch (code) {
        case BOOK_TABLE:
        case COMMON_SETTING_TABLE:
        case CONTENT_SETTING_TABLE:
        case BOOKMARK_TABLE:
        case MARKER_TABLE:
            sqlBuilder.setTables(tableName(code));
            // Only the parameter's presence is tested, so any value, even "distinct=0", turns on
            // DISTINCT.
            if (uri.getQueryParameter("distinct") != null) {
                sqlBuilder.setDistinct(true);
            }
            break;
        case BOOK_TABLE_ID:
        case COMMON_SETTING_TABLE_ID:
        case CONTENT_SETTING_TABLE_ID:
        case BOOKMARK_TABLE_ID:
        case MARKER_TABLE_ID:
            sqlBuilder.setTables(tableName(code));
            if (uri.getQueryParameter("distinct") != null) {
                sqlBuilder.setDistinct(true);
            }
            // Segment 1 is the row id that the "#" pattern guarantees to be numeric.
            // SQLiteQueryBuilder ANDs this clause with the caller's selection.
            sqlBuilder.appendWhere("_id = " + uri.getPathSegments().get(1));
            break;
        }

		// No GROUP BY or HAVING is applied. The cursor reads from the shared static database, not
		// from helper.
		return sqlBuilder.query(BookmarkDatabase.database, columns, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public final int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
        int code = uriMatcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            return 0;
        }

        // Returns the number of rows changed, using only the caller's where clause.
        return BookmarkDatabase.database.update(tableName(code), values, where, selectionArgs);
    }
}
