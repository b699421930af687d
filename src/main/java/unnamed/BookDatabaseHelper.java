/*
 * Creates, upgrades and checks the SQLite schema of a local book library: content info, authors,
 * my-lists, reading positions, bookmarks, markers, sync state, errors, recommendations, series
 * updates, continuation contents and notifications. A synchronized accessor builds one shared
 * helper at schema version 17, and the platform's open helper then calls onCreate for a new
 * database file or onUpgrade for an older one. onCreate runs createTables inside one transaction.
 * onUpgrade picks a fixed run of the static migration steps by old version, and each step adds
 * columns or creates tables and reports its own SQL failures. verifyTables can later probe each
 * table it names with a count query, and the upgradeStatus field records which of the two longest
 * migration runs completed.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * SQLiteOpenHelper subclass whose DDL lives in static helpers taking the database as a parameter,
 * so onCreate and each upgrade case in onUpgrade call the same statements rather than keeping
 * their own copies.
 */
public final class BookDatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Filled lazily by getInstance and reused afterwards; it is public and non-final, so any code
     * that assigns it directly bypasses the synchronized creation in getInstance.
     */
    public static BookDatabaseHelper instance;
    /**
     * Set to UpgradeType.NOT by getInstance before the database is first opened. onUpgrade
     * overwrites it only when an upgrade case finishes without an exception: UPGRADE1 for old
     * versions 1 and 2, UPGRADE2 for old version 3, and NOT for old versions 4 to 16.
     */
    public UpgradeType upgradeStatus;

    /**
     * Upgrade step run for old versions 1 to 10, creating the recommendation relation and segment
     * tables. If the relation table cannot be created, the segment table is not attempted at all;
     * a failure on the segment table is only reported. Neither failure escapes, so the upgrade
     * case that calls this goes on to its next step.
     */
    public static void createRecommendTables(SQLiteDatabase database)
    {
        // @formatter:off
        try {
            // Rows are keyed by segment, user and book, so one book can appear once per segment
            // for each user; SEGMENT_NUM becomes 1 when an insert leaves it out, and FREE_SORT
            // becomes 0.
            database.execSQL(
                "CREATE TABLE BOOK_RECOMMEND_REL_TBL(" +
                "SEGMENT_NUM INTEGER DEFAULT 1 NOT NULL," +
                "USER_ID TEXT NOT NULL," +
                "BOOK_ID TEXT NOT NULL," +
                "FREE_SORT INTEGER DEFAULT 0," +
                "EXTENSION01 TEXT," +
                "EXTENSION02 TEXT," +
                "EXTENSION03 TEXT," +
                "EXTENSION04 TEXT," +
                "EXTENSION05 TEXT," +
                "PRIMARY KEY (SEGMENT_NUM, USER_ID, BOOK_ID))");
        }
        catch (SQLException e) {
            // Returning here also skips RECOMMEND_SEGMENT_TBL, for example when the relation table
            // already exists and CREATE TABLE fails because the statement has no IF NOT EXISTS.
            SharedHelpers.reportErrorCode(-1875574527);
            return;
        }
        catch (Throwable t) {
            // Any other throwable is reported under the neighbouring code and also ends the method
            // instead of reaching the catch in onUpgrade.
            SharedHelpers.reportErrorCode(-1875574526);
            return;
        }
        try {
            // One row per segment number, and SEGMENT_NUM is the column this table shares with
            // BOOK_RECOMMEND_REL_TBL; its default is 1 here too.
            database.execSQL(
                "CREATE TABLE RECOMMEND_SEGMENT_TBL(" +
                "SEGMENT_NUM INTEGER DEFAULT 1 NOT NULL," +
                "SEGMENT_NAME TEXT," +
                "EXTENSION01 TEXT," +
                "EXTENSION02 TEXT," +
                "EXTENSION03 TEXT," +
                "EXTENSION04 TEXT," +
                "EXTENSION05 TEXT," +
                "PRIMARY KEY (SEGMENT_NUM))");
        }
        catch (SQLException e) {
            // This is the last statement, so reporting without returning ends the method just as a
            // return would.
            SharedHelpers.reportErrorCode(-1875640063);
        }
        catch (Throwable t) {
            SharedHelpers.reportErrorCode(-1875640062);
        }
        // @formatter:on
    }

    /**
     * Builds the whole current schema on a new database, called from onCreate inside its
     * transaction. Steps run in a fixed order, and every failure is reported and ends the method,
     * so each table after the failing one is never created. The later steps include index helpers
     * for the content, author and reading-state tables, which can only succeed once their tables
     * exist. Failures go to two reporters: ErrorLogger receives the exception and a code,
     * SharedHelpers only a code.
     */
    public static void createTables(SQLiteDatabase database)
    {
        // The content table's name comes from TableAccessor with index 0. migrateBookContent
        // renames the old table to this same name, and createNotificationTable builds the
        // series-user index through the same accessor, so all three places must agree on it.
        TableAccessor contentInfoTable = new TableAccessor(database, 0);
        // Current content-info columns, keyed by user and book. This list already declares
        // SAVE_PATH, TEMP_SAVE_PATH, CHANGE_BOOK_ID, CONTENT_UPDATE_FLAG, MARKER_LIMIT_SIZE,
        // IMPORT_FLAG, PURCHASE_FLAG and PRODUCT_ID, which the upgrade helpers add one ALTER at a
        // time to older databases.
        String sql = "CREATE TABLE " + contentInfoTable.name + '(' + "USER_ID TEXT NOT NULL," + "BOOK_ID TEXT NOT NULL," + "HIDDEN_CLOUD_FLAG INTEGER DEFAULT 0," + "DELETE_RIGHT_TO_USE_FLAG INTEGER DEFAULT 0," + "CHANGE_BOOK_ID TEXT," + "BOOK_TITLE TEXT," + "BOOK_TITLE_KANA TEXT," + "SERIES_ID TEXT," + "INDEX_OF_SERIES INTEGER DEFAULT 0," +
                        "SERIES_NAME TEXT," + "SERIES_NAME_KANA TEXT," + "DISPLAY_AUTHOR_NAME TEXT," + "PUBLISHER TEXT," + "PURCHASE_URL TEXT," + "PH2_CATEGORY TEXT," + "BRAND TEXT," + "ISBN TEXT," + "CONTENT_UPDATE_FLAG INTEGER DEFAULT 0," + "CONTENT_MODIFIED_DATE TEXT," + "PURCHASE_DATE TEXT," + "DOWNLOAD_DATE TEXT," + "DOWNLOAD_LIMIT_DATE TEXT," +
                        "BROWSE_LIMIT_DATE TEXT," + "DEVICE_ID TEXT," + "DEVICE_TYPE TEXT," + "CATEGORY TEXT," + "FORMAT TEXT," + "MARKER_LIMIT_SIZE INTEGER " + "DEFAULT 100 NOT NULL," + "VIEWER_TITLE TEXT," + "DATA_SET_SIZE INTEGER DEFAULT 0 NOT NULL," + "PERIODICAL_FLAG INTEGER DEFAULT 0 NOT NULL," + "PERIODICAL_ID TEXT," + "THUMBNAIL_URL TEXT," + "FREE_SHEET " +
                        "INTEGER DEFAULT 0 NOT NULL," + "STATE INTEGER DEFAULT 0 NOT NULL," + "SEARCH_STRING TEXT," + "SAVE_FLAG INTEGER DEFAULT 0 NOT NULL," + "SAVE_PATH TEXT," + "TEMP_SAVE_PATH TEXT," +
                        " LAST_READ_DATE TEXT," +
                        "LAST_PICKUP_DATE TEXT," + "DOWNLOAD_PROGRESS INTEGER DEFAULT 0 NOT NULL," + "IMPORT_FLAG INTEGER DEFAULT 0 NOT NULL," + "PURCHASE_FLAG INTEGER DEFAULT 1 NOT NULL," +
                        "PRODUCT_ID TEXT," +
                        "EXTENSION01 TEXT," + "EXTENSION02 TEXT," + "EXTENSION03 TEXT," + "EXTENSION04 TEXT," + "EXTENSION05 TEXT, " + "PRIMARY KEY (USER_ID, BOOK_ID))";
        try {
            database.execSQL(sql);
        }
        catch (SQLException e) {
            // Returning here leaves every later table uncreated, including the author and my-list
            // tables, so on a new database a later verifyTables call returns false.
            ErrorLogger.logError(e, -1876950783);
            return;
        }
        catch (Throwable e) {
            ErrorLogger.logError(e, -1876950782);
            return;
        }

        // Indexes are built only once the CREATE above has succeeded, because both failure
        // branches return before reaching this point.
        contentInfoTable.createIndexes();
        // On the upgrade path the same series-user index is built by createNotificationTable
        // instead, which runs after the content table has been renamed.
        contentInfoTable.createSeriesUserIndex();
        // AuthorInfoTable creates the author table and its index itself; nothing here checks their
        // outcome before moving on to MYLIST_TBL.
        AuthorInfoTable authorInfoTable = new AuthorInfoTable(database);
        authorInfoTable.createTable();
        authorInfoTable.createIndex();
        try {
            // My-lists are keyed by INPUT_DATE alone, so two lists with the same INPUT_DATE text
            // collide on the primary key whatever their USER_ID; SORT and DELETE_FLAG become 0
            // when not given.
            database.execSQL("CREATE TABLE MYLIST_TBL(" + "INPUT_DATE TEXT NOT NULL," + "USER_ID TEXT," + "LIST_NAME TEXT," + "SORT INTEGER DEFAULT 0 " + "NOT NULL," + "DELETE_FLAG INTEGER DEFAULT 0 NOT NULL," + "UPDATE_DATE TEXT," + "SYNC_DATE TEXT," + "EXTENSION01 TEXT," + "EXTENSION02 TEXT," + "EXTENSION03 TEXT," + "EXTENSION04 TEXT," + "EXTENSION05 TEXT," +
                    "PRIMARY KEY (INPUT_DATE))");
        }
        catch (SQLException e) {
            ErrorLogger.logError(e, -1876819711);
            return;
        }
        catch (Throwable e) {
            ErrorLogger.logError(e, -1876819710);
            return;
        }

        try {
            // Each row ties a list's INPUT_DATE to a user and a book; the three-column key lets
            // the same book sit in several lists and the same list hold several books.
            database.execSQL("CREATE TABLE BOOK_MYLIST_REL_TBL(" + "INPUT_DATE TEXT NOT NULL," + "USER_ID TEXT NOT NULL," + "BOOK_ID TEXT NOT NULL," + "DELETE_FLAG INTEGER DEFAULT 0 NOT NULL," + "CONTENT_INPUT_DATE TEXT," + "SYNC_DATE TEXT," + "EXTENSION01 TEXT," + "EXTENSION02 TEXT," + "EXTENSION03 TEXT," + "EXTENSION04 TEXT," + "EXTENSION05 TEXT," +
                    "PRIMARY KEY (INPUT_DATE, USER_ID, BOOK_ID))");
        }
        catch (SQLException e) {
            ErrorLogger.logError(e, -1876754175);
            return;
        }
        catch (Throwable e) {
            ErrorLogger.logError(e, -1876754174);
            return;
        }

        try {
            // Keyed by user and book, so the table holds at most one read position for each pair;
            // FINISHED_READING_FLAG and DELETE_FLAG start at 0.
            database.execSQL("CREATE TABLE BOOK_READ_TBL(" + "USER_ID TEXT NOT NULL," + "BOOK_ID TEXT NOT NULL," + "INPUT_DATE TEXT NOT NULL," + "OFFSET TEXT," + "PERCENT_POS TEXT," + "DELETE_FLAG INTEGER DEFAULT 0 NOT NULL," + "CONTENT_TYPE TEXT," + "DEVICE_TYPE TEXT," + "UPDATE_DATE TEXT," + "SYNC_DATE TEXT," + "FINISHED_READING_FLAG INTEGER DEFAULT 0 NOT NULL," + "EXTENSION01 TEXT," + "EXTENSION02 TEXT," +
                    "EXTENSION03 TEXT," + "EXTENSION04 TEXT," + "EXTENSION05 TEXT," + "PRIMARY KEY (USER_ID, BOOK_ID))");
        }
        catch (SQLException e) {
            ErrorLogger.logError(e, -1876688639);
            return;
        }
        catch (Throwable e) {
            ErrorLogger.logError(e, -1876688638);
            return;
        }

        try {
            // Bookmarks are keyed by INPUT_DATE only, unlike BOOK_READ_TBL, so one book can have
            // many bookmarks as long as their INPUT_DATE values differ.
            database.execSQL("CREATE TABLE BOOKMARK_TBL(" + "INPUT_DATE TEXT NOT NULL," + "USER_ID TEXT NOT NULL," + "BOOK_ID TEXT NOT NULL," + "OFFSET TEXT," + "PERCENT_POS TEXT," + "COLOR INTEGER DEFAULT 0 NOT NULL," + "DELETE_FLAG INTEGER DEFAULT 0 NOT NULL," + "CONTENT_TYPE TEXT," + "DEVICE_TYPE TEXT," + "UPDATE_DATE TEXT," + "SYNC_DATE TEXT," + "EXTENSION01 TEXT," + "EXTENSION02 TEXT," + "EXTENSION03 TEXT," + "EXTENSION04 TEXT," + "EXTENSION05 TEXT," +
                    "PRIMARY KEY (INPUT_DATE))");
        }
        catch (SQLException e) {
            ErrorLogger.logError(e, -1876623103);
            return;
        }
        catch (Throwable e) {
            ErrorLogger.logError(e, -1876623102);
            return;
        }

        try {
            // Markers store a range through START_POS and END_POS plus colour, marker text and
            // comment; like bookmarks they are keyed by INPUT_DATE, and SHARE_FLAG and DELETE_FLAG
            // start at 0.
            database.execSQL("CREATE TABLE MARK_TBL(" + "INPUT_DATE TEXT NOT NULL," + "USER_ID TEXT NOT NULL," + "BOOK_ID TEXT NOT NULL," + "PERCENT_POS TEXT," + "START_POS TEXT," + "END_POS TEXT," + "COLOR INTEGER," + "MARKER TEXT," + "COMMENT TEXT," + "NICK_NAME TEXT," + "SHARE_FLAG INTEGER DEFAULT 0 NOT NULL," + "DELETE_FLAG INTEGER DEFAULT 0 NOT NULL," + "CONTENT_TYPE TEXT," + "DEVICE_TYPE TEXT," + "UPDATE_DATE TEXT," + "SYNC_DATE TEXT," +
                    "EXTENSION01 TEXT," + "EXTENSION02 TEXT," + "EXTENSION03 TEXT," + "EXTENSION04 TEXT," + "EXTENSION05 TEXT," + "PRIMARY KEY (INPUT_DATE))");
        }
        catch (SQLException e) {
            ErrorLogger.logError(e, -1876557567);
            return;
        }
        catch (Throwable e) {
            ErrorLogger.logError(e, -1876557566);
            return;
        }

        try {
            // Holds one SYNC_DATE for each user and book pair.
            database.execSQL("CREATE TABLE READ_INFO_SYNC_STATE_TBL(" + "USER_ID TEXT NOT NULL," + "BOOK_ID TEXT NOT NULL," + "SYNC_DATE TEXT," + "EXTENSION01 TEXT," + "EXTENSION02 TEXT," + "EXTENSION03 TEXT," + "EXTENSION04 TEXT," + "EXTENSION05 TEXT," + "PRIMARY KEY (USER_ID, BOOK_ID))");
        }
        catch (SQLException e) {
            ErrorLogger.logError(e, -1876492031);
            return;
        }
        catch (Throwable e) {
            ErrorLogger.logError(e, -1876492030);
            return;
        }

        try {
            // One resume record per user and book; the three counters are NOT NULL with default 0,
            // so an insert that names none of them still succeeds with zeros.
            database.execSQL("CREATE TABLE RESUME_TBL(" + "USER_ID TEXT NOT NULL," + "BOOK_ID TEXT NOT NULL," + "DEVICE_ID TEXT," + "CONTENT_MODIFIED_DATE TEXT," + "CONTENT_DATA_NO INTEGER DEFAULT 0 " + "NOT NULL," + "CONTENT_SAVE_BYTE INTEGER DEFAULT 0 NOT NULL," + "TOTAL_SAVE_BYTE INTEGER DEFAULT 0 NOT NULL," + "EXTENSION01 TEXT," + "EXTENSION02 TEXT," + "EXTENSION03 TEXT," + "EXTENSION04 TEXT," +
                    "EXTENSION05 TEXT," + "PRIMARY KEY (USER_ID, BOOK_ID))");
        }
        catch (SQLException e) {
            ErrorLogger.logError(e, -1876426495);
            return;
        }
        catch (Throwable e) {
            ErrorLogger.logError(e, -1876426494);
            return;
        }

        try {
            // Keyed by ERROR_DATE text alone, so two error rows carrying an identical date string
            // collide on the primary key.
            database.execSQL("CREATE TABLE ERROR_TBL(" + "ERROR_DATE TEXT NOT NULL," + "ERROR_CODE TEXT," + "USER_ID TEXT," + "DEVICE_ID TEXT," + "APP_VERSION TEXT," + "MODEL TEXT," + "OS_VERSION TEXT," + "BOOK_ID TEXT," + "APP_ID TEXT," + "EXTENSION01 TEXT," + "EXTENSION02 TEXT," + "EXTENSION03 TEXT," + "EXTENSION04 TEXT," + "EXTENSION05 TEXT," +
                    "PRIMARY KEY (ERROR_DATE))");
        }
        catch (SQLException e) {
            ErrorLogger.logError(e, -1876360959);
            return;
        }
        catch (Throwable e) {
            ErrorLogger.logError(e, -1876360958);
            return;
        }

        try {
            // One row per user. BOOKLIST_DOWNLOAD_REQUEST_PAGE defaults to 1 here, the same
            // default migrateBookContent gives when it adds the column, so new and upgraded
            // databases start from the same page value.
            database.execSQL("CREATE TABLE USER_STATE_TBL(" + "USER_ID TEXT NOT NULL," + "DISPLAY_LAST_SYNC_DATE TEXT," + "MY_LIST_SYNC_DATE TEXT," + "BROWSE_LIMIT_CHECKED_DATE TEXT," + "BOOKS_SYNC_START_DATE TEXT," + "BOOKS_SYNC_FINISH_DATE TEXT," + "BOOKLIST_DOWNLOAD_REQUEST_PAGE INTEGER DEFAULT 1," + "READING_INFO_LIST_SYNC_DATE TEXT," + "EXTENSION01 TEXT," + "EXTENSION02 TEXT," + "EXTENSION03 TEXT," +
                    "EXTENSION04 TEXT," + "EXTENSION05 TEXT," + "PRIMARY KEY (USER_ID))");
        }
        catch (SQLException e) {
            ErrorLogger.logError(e, -1875902207);
            return;
        }
        catch (Throwable e) {
            ErrorLogger.logError(e, -1875902206);
            return;
        }

        try {
            // Per user and book counts of bookmarks, comments and markers, each defaulting to 0;
            // the same statement is used by createReadInfoPersonalStateTable on upgrades.
            database.execSQL("CREATE TABLE READ_INFO_PERSONAL_STATE_TBL(" + "USER_ID TEXT NOT NULL," + "BOOK_ID TEXT NOT NULL," + "BOOKMARK_COUNT INTEGER DEFAULT 0," + "COMMENT_COUNT INTEGER DEFAULT 0," + "MARKER_COUNT INTEGER DEFAULT 0," + "EXTENSION01 TEXT," + "EXTENSION02 TEXT," + "EXTENSION03 TEXT," + "EXTENSION04 TEXT," + "EXTENSION05 TEXT," + "PRIMARY KEY (USER_ID, BOOK_ID))");
        }
        catch (SQLException e) {
            ErrorLogger.logError(e, -1875705599);
            return;
        }
        catch (Throwable e) {
            ErrorLogger.logError(e, -1875705598);
            return;
        }

        try {
            // Same statement and codes as createRecommendTables, but here a failure also ends
            // createTables, skipping RECOMMEND_SEGMENT_TBL, SERIES_UPDATEINFO_TBL, the
            // reading-state table and NOTIFICATION_TBL.
            database.execSQL("CREATE TABLE BOOK_RECOMMEND_REL_TBL(" + "SEGMENT_NUM INTEGER DEFAULT 1 NOT NULL," + "USER_ID TEXT NOT NULL," + "BOOK_ID TEXT NOT NULL," + "FREE_SORT INTEGER DEFAULT 0," + "EXTENSION01 TEXT," + "EXTENSION02 TEXT," + "EXTENSION03 TEXT," + "EXTENSION04 TEXT," + "EXTENSION05 TEXT," + "PRIMARY KEY (SEGMENT_NUM, USER_ID, BOOK_ID))");
        }
        catch (SQLException e) {
            SharedHelpers.reportErrorCode(-1875574527);
            return;
        }
        catch (Throwable e) {
            SharedHelpers.reportErrorCode(-1875574526);
            return;
        }

        try {
            database.execSQL("CREATE TABLE RECOMMEND_SEGMENT_TBL(" + "SEGMENT_NUM INTEGER DEFAULT 1 NOT NULL," + "SEGMENT_NAME TEXT," + "EXTENSION01 TEXT," + "EXTENSION02 TEXT," + "EXTENSION03 TEXT," + "EXTENSION04 TEXT," + "EXTENSION05 TEXT," + "PRIMARY KEY (SEGMENT_NUM))");
        }
        catch (SQLException e) {
            SharedHelpers.reportErrorCode(-1875640063);
            return;
        }
        catch (Throwable e) {
            SharedHelpers.reportErrorCode(-1875640062);
            return;
        }

        try {
            // Same statement as createSeriesUpdateInfoTable; it already includes
            // UNACQUIRED_NEW_BOOK_DATA_FLAG, which is the column
            // addUnacquiredFlagAndContinuationTable looks for before deciding whether to add it.
            database.execSQL("CREATE TABLE SERIES_UPDATEINFO_TBL(" + "USER_ID TEXT NOT NULL," + "SERIES_ID TEXT NOT NULL," + "HAS_MULTI_CONTENTS INTEGER DEFAULT 0 " + "NOT NULL," + "MAX_INDEX_OF_SERIES INTEGER DEFAULT 0 NOT NULL," + "SERIES_NEW_ARRIVALS_MARK_FLAG INTEGER DEFAULT 0 NOT NULL," + "UNACQUIRED_NEW_BOOK_DATA_FLAG INTEGER DEFAULT 1 NOT NULL," + "EXTENSION01 TEXT," + "EXTENSION02 TEXT," + "EXTENSION03 TEXT," +
                    "EXTENSION04 TEXT," + "EXTENSION05 TEXT," + "PRIMARY KEY (USER_ID, SERIES_ID))");
        }
        catch (SQLException e) {
            SharedHelpers.reportErrorCode(-1875443455);
            return;
        }
        catch (Throwable e) {
            SharedHelpers.reportErrorCode(-1875443454);
            return;
        }

        // The table name comes from ReadingStateTable with index 1. Its column list and key are
        // identical to the CONTINUATION_CONTENTS_TBL statement in
        // addUnacquiredFlagAndContinuationTable.
        ReadingStateTable readingStateTable = new ReadingStateTable(database, 1);
        // Keyed by user and series, so at most one row, and therefore one BOOK_ID, is kept for
        // each series of a user.
        sql = "CREATE TABLE " + readingStateTable.name + '(' + "USER_ID TEXT NOT NULL," + "SERIES_ID TEXT NOT NULL," + "BOOK_ID TEXT NOT NULL," + "BOOK_TITLE TEXT NOT NULL," + "INDEX_OF_SERIES INTEGER DEFAULT 0 NOT NULL," + "DISPLAY_AUTHOR_NAME TEXT NOT NULL," + "PURCHASE_URL TEXT," + "PH2_CATEGORY TEXT," + "THUMBNAIL_URL TEXT," + "NEW_ARRIVAL_FLAG INTEGER DEFAULT 0 NOT NULL," +
                "SALES_START_DATE TEXT DEFAULT \'\' NOT NULL, SHOW_CONTENTS_FLAG INTEGER DEFAULT 0 NOT NULL, " + "EXTENSION01 TEXT," + "EXTENSION02 TEXT," + "EXTENSION03 TEXT," + "EXTENSION04 TEXT," + "EXTENSION05 TEXT," + "PRIMARY KEY (USER_ID, SERIES_ID))";
        try {
            database.execSQL(sql);
        }
        catch (SQLException e) {
            SharedHelpers.reportErrorCode(-1875377919);
            return;
        }
        catch (Throwable e) {
            SharedHelpers.reportErrorCode(-1875377918);
            return;
        }

        // The index is built only after the CREATE succeeded; both failure branches above return
        // first.
        readingStateTable.createIndex();
        try {
            // One row per user and push id; UNREAD_FLAG gets 1 and SEGMENT_NUM gets 0 when an
            // insert leaves them out.
            database.execSQL("CREATE TABLE NOTIFICATION_TBL(" + "USER_ID TEXT NOT NULL," + "PUSH_ID TEXT NOT NULL," + "DELIVERY_DATE TEXT," + "SEGMENT TEXT," + "SEGMENT_NUM INTEGER DEFAULT 0 NOT NULL," + "IMAGE_URL TEXT," + "TITLE TEXT," + "BODY TEXT," + "DISPLAY_URL TEXT," + "UNREAD_FLAG INTEGER DEFAULT 1 NOT NULL," + "EXTENSION01 TEXT," + "EXTENSION02 TEXT," + "EXTENSION03 TEXT," +
                    "EXTENSION04 TEXT," + "EXTENSION05 TEXT," + "PRIMARY KEY (USER_ID, PUSH_ID))");
        }
        catch (SQLException e) {
            SharedHelpers.reportErrorCode(-1869414143);
            return;
        }
        catch (Throwable e) {
            SharedHelpers.reportErrorCode(-1869414142);
            return;
        }
    }

    /**
     * Lazily creates the shared helper for a fixed database name at schema version 17 and returns
     * it; synchronized so concurrent first calls build only one instance. Only the context from
     * the first call is used, and later contexts are ignored. No database is opened here; the
     * platform's open helper runs onCreate or onUpgrade when a database is first requested from
     * it.
     */
    public static synchronized BookDatabaseHelper getInstance(Context context)
    {
        if (BookDatabaseHelper.instance == null) {
            // Version 17 lies above 16, the highest old version onUpgrade handles, so every listed
            // upgrade case can be reached from a stored version of 1 to 16.
            BookDatabaseHelper helper = new BookDatabaseHelper(context, "hontoDb", null, 17);
            // Set before any database is opened, so whatever onUpgrade stores during the first
            // open is what callers read afterwards.
            helper.upgradeStatus = UpgradeType.NOT;
            BookDatabaseHelper.instance = helper;
        }

        return BookDatabaseHelper.instance;
    }

    // Queries every table once; any table that cannot be queried makes the result false.
    public static boolean verifyTables(SQLiteDatabase db)
    {
        // Only the first probe sets valid to true; every later probe can only clear it, so a
        // single unqueryable table makes the result false while the remaining probes still run.
        boolean valid;
        Cursor cursor;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM BOOK_CONTENTINFO_TBL", null);
            valid = true;
        }
        catch (SQLException e) {
            cursor = null;
            valid = false;
        }
        // The count itself is never read; only whether the query could be run matters, and the
        // cursor is closed at once to release it.
        if (cursor != null) {
            cursor.close();
        }

        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM AUTHORINFO_TBL", null);
        }
        catch (SQLException e) {
            // Setting cursor to null keeps the check below from closing the previous probe's
            // cursor a second time.
            cursor = null;
            valid = false;
        }
        if (cursor != null) {
            cursor.close();
        }

        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM MYLIST_TBL", null);
        }
        catch (SQLException e) {
            cursor = null;
            valid = false;
        }
        if (cursor != null) {
            cursor.close();
        }

        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM BOOK_MYLIST_REL_TBL", null);
        }
        catch (SQLException e) {
            cursor = null;
            valid = false;
        }
        if (cursor != null) {
            cursor.close();
        }

        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM BOOK_READ_TBL", null);
        }
        catch (SQLException e) {
            cursor = null;
            valid = false;
        }
        if (cursor != null) {
            cursor.close();
        }

        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM BOOKMARK_TBL", null);
        }
        catch (SQLException e) {
            cursor = null;
            valid = false;
        }
        if (cursor != null) {
            cursor.close();
        }

        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM MARK_TBL", null);
        }
        catch (SQLException e) {
            cursor = null;
            valid = false;
        }
        if (cursor != null) {
            cursor.close();
        }

        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM READ_INFO_SYNC_STATE_TBL", null);
        }
        catch (SQLException e) {
            cursor = null;
            valid = false;
        }
        if (cursor != null) {
            cursor.close();
        }

        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM RESUME_TBL", null);
        }
        catch (SQLException e) {
            cursor = null;
            valid = false;
        }
        if (cursor != null) {
            cursor.close();
        }

        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM ERROR_TBL", null);
        }
        catch (SQLException e) {
            cursor = null;
            valid = false;
        }
        if (cursor != null) {
            cursor.close();
        }

        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM USER_STATE_TBL", null);
        }
        catch (SQLException e) {
            cursor = null;
            valid = false;
        }
        if (cursor != null) {
            cursor.close();
        }

        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM READ_INFO_PERSONAL_STATE_TBL", null);
        }
        catch (SQLException e) {
            cursor = null;
            valid = false;
        }
        if (cursor != null) {
            cursor.close();
        }

        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM BOOK_RECOMMEND_REL_TBL", null);
        }
        catch (SQLException e) {
            cursor = null;
            valid = false;
        }
        if (cursor != null) {
            cursor.close();
        }

        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM RECOMMEND_SEGMENT_TBL", null);
        }
        catch (SQLException e) {
            cursor = null;
            valid = false;
        }
        if (cursor != null) {
            cursor.close();
        }

        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM SERIES_UPDATEINFO_TBL", null);
        }
        catch (SQLException e) {
            cursor = null;
            valid = false;
        }
        if (cursor != null) {
            cursor.close();
        }

        try {
            // CONTINUATION_CONTENTS_TBL is named literally only in
            // addUnacquiredFlagAndContinuationTable; on a new install this probe depends on the
            // name ReadingStateTable supplied to createTables.
            cursor = db.rawQuery("SELECT COUNT(*) FROM CONTINUATION_CONTENTS_TBL", null);
        }
        catch (SQLException e) {
            cursor = null;
            valid = false;
        }
        if (cursor != null) {
            cursor.close();
        }

        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM NOTIFICATION_TBL", null);
        }
        catch (SQLException e) {
            // The last probe returns false directly instead of clearing valid; the outcome is the
            // same as clearing it and falling through.
            return false;
        }
        if (cursor != null) {
            cursor.close();
        }

        // Example: if only MARK_TBL is missing, its probe clears valid, the other probes still
        // run, and false is returned.
        return valid;
    }

    /**
     * Upgrade step for old versions 1 and 2. It creates the author table, adds columns to the
     * older BOOK_CONTENT_TBL, renames that table to the content-info name and rebuilds its
     * indexes, then adds user-state and error-table columns. Each stage logs an SQLException and
     * returns, so one failing stage skips every later stage; other throwables propagate to
     * onUpgrade, which then never marks its transaction successful.
     */
    public static void migrateBookContent(SQLiteDatabase database)
    {
        // @formatter:off
        AuthorInfoTable authorInfoTable = new AuthorInfoTable(database);
        authorInfoTable.createTable();
        authorInfoTable.createIndex();
        // All these ALTERs share one try, so the first failure, for example a column that already
        // exists, stops the remaining additions and also the rename below.
        ArrayList<String> statements = new ArrayList<>();
        statements.add("ALTER TABLE BOOK_CONTENT_TBL ADD HIDDEN_CLOUD_FLAG INTEGER DEFAULT 0 ");
        statements.add("ALTER TABLE BOOK_CONTENT_TBL ADD DELETE_RIGHT_TO_USE_FLAG INTEGER DEFAULT 0 ");
        statements.add("ALTER TABLE BOOK_CONTENT_TBL ADD BOOK_TITLE TEXT ");
        statements.add("ALTER TABLE BOOK_CONTENT_TBL ADD BOOK_TITLE_KANA TEXT ");
        statements.add("ALTER TABLE BOOK_CONTENT_TBL ADD SERIES_ID TEXT ");
        statements.add("ALTER TABLE BOOK_CONTENT_TBL ADD INDEX_OF_SERIES INTEGER ");
        statements.add("ALTER TABLE BOOK_CONTENT_TBL ADD SERIES_NAME TEXT ");
        statements.add("ALTER TABLE BOOK_CONTENT_TBL ADD SERIES_NAME_KANA TEXT ");
        statements.add("ALTER TABLE BOOK_CONTENT_TBL ADD DISPLAY_AUTHOR_NAME TEXT ");
        statements.add("ALTER TABLE BOOK_CONTENT_TBL ADD PUBLISHER TEXT ");
        statements.add("ALTER TABLE BOOK_CONTENT_TBL ADD PURCHASE_URL TEXT ");
        statements.add("ALTER TABLE BOOK_CONTENT_TBL ADD PH2_CATEGORY TEXT ");
        statements.add("ALTER TABLE BOOK_CONTENT_TBL ADD BRAND TEXT ");
        statements.add("ALTER TABLE BOOK_CONTENT_TBL ADD ISBN TEXT ");
        statements.add("ALTER TABLE BOOK_CONTENT_TBL ADD SEARCH_STRING TEXT ");
        statements.add("ALTER TABLE BOOK_CONTENT_TBL ADD LAST_PICKUP_DATE TEXT ");
        statements.add("ALTER TABLE BOOK_CONTENT_TBL ADD PERCENT_POS TEXT ");
        statements.add("ALTER TABLE BOOK_CONTENT_TBL ADD DOWNLOAD_PROGRESS INTEGER DEFAULT 0 ");
        try {
            for (String statement : statements) {
                database.execSQL(statement);
            }
        }
        catch (SQLException e) {
            ErrorLogger.logError(e, -1875770111);
            return;
        }

        TableAccessor contentInfoTable = new TableAccessor(database, 0);
        // The rename follows the ALTERs because they address the old name BOOK_CONTENT_TBL; later
        // helpers such as addSavePaths address the table as BOOK_CONTENTINFO_TBL.
        String sql = "ALTER TABLE BOOK_CONTENT_TBL RENAME TO ".concat(contentInfoTable.name);
        try {
            database.execSQL(sql);
        }
        catch (SQLException e) {
            ErrorLogger.logError(e, -1875770879);
            return;
        }

        // Only createIndexes runs here; the series-user index on this table comes from
        // createNotificationTable later in the same upgrade case.
        contentInfoTable.createIndexes();
        // The user-state columns follow the same single-try rule: if DISPLAY_LAST_SYNC_DATE
        // already exists, none of the four after it is added and the ERROR_TBL step is skipped.
        ArrayList<String> userStateStatements = new ArrayList<>();
        userStateStatements.add("ALTER TABLE USER_STATE_TBL ADD DISPLAY_LAST_SYNC_DATE TEXT ");
        userStateStatements.add("ALTER TABLE USER_STATE_TBL ADD BROWSE_LIMIT_CHECKED_DATE TEXT ");
        userStateStatements.add("ALTER TABLE USER_STATE_TBL ADD BOOKS_SYNC_START_DATE TEXT ");
        userStateStatements.add("ALTER TABLE USER_STATE_TBL ADD BOOKS_SYNC_FINISH_DATE TEXT ");
        userStateStatements.add("ALTER TABLE USER_STATE_TBL ADD BOOKLIST_DOWNLOAD_REQUEST_PAGE INTEGER DEFAULT 1 ");
        try {
            for (String statement : userStateStatements) {
                database.execSQL(statement);
            }
        }
        catch (SQLException e) {
            ErrorLogger.logError(e, -1875770623);
            return;
        }

        try {
            // Last stage, so an SQLException is logged without a return.
            database.execSQL("ALTER TABLE ERROR_TBL ADD APP_ID TEXT ");
        }
        catch (SQLException e) {
            ErrorLogger.logError(e, -1875770367);
        }
    }

    /**
     * Upgrade step for old versions 1 to 11, creating the series update table in its current form
     * so the column check in addUnacquiredFlagAndContinuationTable, which runs next, finds the
     * flag already present. If the table already exists, CREATE fails and is only reported,
     * leaving the older column set for that check to inspect.
     */
    public static void createSeriesUpdateInfoTable(SQLiteDatabase db)
    {
        try {
            db.execSQL("CREATE TABLE SERIES_UPDATEINFO_TBL(" + "USER_ID TEXT NOT NULL," + "SERIES_ID TEXT NOT NULL," + "HAS_MULTI_CONTENTS INTEGER DEFAULT 0 " + "NOT NULL," + "MAX_INDEX_OF_SERIES INTEGER DEFAULT 0 NOT NULL," + "SERIES_NEW_ARRIVALS_MARK_FLAG INTEGER DEFAULT 0 NOT NULL," + "UNACQUIRED_NEW_BOOK_DATA_FLAG INTEGER DEFAULT 1 NOT NULL," + "EXTENSION01 TEXT," + "EXTENSION02 TEXT," + "EXTENSION03 TEXT," + "EXTENSION04 TEXT," + "EXTENSION05 TEXT," +
                    "PRIMARY KEY (USER_ID, SERIES_ID))");
        }
        catch (SQLException e) {
            SharedHelpers.reportErrorCode(-1875443455);
            return;
        }
        catch (Throwable e) {
            SharedHelpers.reportErrorCode(-1875443454);
        }
    }

    /**
     * Upgrade step for old versions 1 to 12. It makes sure SERIES_UPDATEINFO_TBL has
     * UNACQUIRED_NEW_BOOK_DATA_FLAG, then creates CONTINUATION_CONTENTS_TBL. Unlike the other
     * helpers, a failure of the column check is wrapped in DataAccessException and thrown, which
     * in onUpgrade skips setTransactionSuccessful and the upgradeStatus assignment.
     */
    public static void addUnacquiredFlagAndContinuationTable(SQLiteDatabase database)
            throws DataAccessException
    {
        // Bind arguments: the exact table name for NAME and a pattern with % on both sides for
        // LIKE, so the match runs against that table's stored CREATE text.
        ArrayList<String> args = Preconditions2.listOf("SERIES_UPDATEINFO_TBL", "%UNACQUIRED_NEW_BOOK_DATA_FLAG%");
        Cursor cursor = null;
        boolean hasColumn;
        try {
            // sqlite_master keeps each table's CREATE statement in its sql column, and SQLite
            // updates that text after ALTER TABLE ADD, so the LIKE finds the column whether it
            // came from CREATE TABLE or an earlier ALTER.
            cursor = database.rawQuery("SELECT COUNT(*) AS COUNT FROM SQLITE_MASTER WHERE NAME=? AND SQL LIKE ? ",
                                       args.toArray(new String[args.size()]));
            // COUNT(*) always yields exactly one row, so moveToFirst lands on it. A missing COUNT
            // column maps to -1 and counts as absent; a count of 1 skips the ALTER, and 0 runs it.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex("COUNT");
            int count = columnIndex < 0 ? -1 : cursor.getInt(columnIndex);
            hasColumn = count > 0;
        }
        catch (SQLException e) {
            DataAccessException error = new DataAccessException(e, -1875442431);
            if (cursor != null) {
                cursor.close();
            }
            throw error;
        }
        catch (Throwable e) {
            DataAccessException error = new DataAccessException(e, -1875442430);
            if (cursor != null) {
                cursor.close();
            }
            throw error;
        }
        // Reached only on success; both catch blocks close the cursor themselves before throwing.
        cursor.close();

        if (!hasColumn) {
            ArrayList<String> statements = new ArrayList<>();
            statements.add("ALTER TABLE SERIES_UPDATEINFO_TBL ADD UNACQUIRED_NEW_BOOK_DATA_FLAG INTEGER DEFAULT 1 NOT NULL ");
            try {
                for (String statement : statements) {
                    database.execSQL(statement);
                }
            }
            catch (SQLException e) {
                // Example: if SERIES_UPDATEINFO_TBL does not exist at all, the count is 0, the
                // ALTER fails, and returning here also skips creating CONTINUATION_CONTENTS_TBL.
                ErrorLogger.logError(e, -1875767039);
                return;
            }
        }

        try {
            // Created with NEW_ARRIVAL_FLAG, SALES_START_DATE and SHOW_CONTENTS_FLAG already
            // present, so when addNewArrivalFlag and addSalesStartDateAndShowContents run later in
            // the same upgrade case their ALTERs fail on duplicate columns and are only logged.
            database.execSQL("CREATE TABLE CONTINUATION_CONTENTS_TBL(USER_ID TEXT NOT NULL,SERIES_ID TEXT NOT NULL,BOOK_ID TEXT NOT NULL,BOOK_TITLE TEXT NOT NULL,INDEX_OF_SERIES INTEGER DEFAULT 0 NOT NULL,DISPLAY_AUTHOR_NAME TEXT NOT NULL,PURCHASE_URL TEXT,PH2_CATEGORY TEXT,THUMBNAIL_URL TEXT,NEW_ARRIVAL_FLAG INTEGER DEFAULT 0 NOT NULL,SALES_START_DATE TEXT DEFAULT \'\' NOT NULL, SHOW_CONTENTS_FLAG INTEGER DEFAULT 0 NOT NULL, EXTENSION01 TEXT,EXTENSION02 TEXT,EXTENSION03 TEXT,EXTENSION04 TEXT,EXTENSION05 TEXT,PRIMARY KEY (USER_ID, SERIES_ID))");
        }
        catch (SQLException e) {
            // Failures here are reported only, so the calling upgrade case continues with
            // createNotificationTable.
            SharedHelpers.reportErrorCode(-1875377919);
        }
        catch (Throwable e) {
            SharedHelpers.reportErrorCode(-1875377918);
        }
    }

    /**
     * Upgrade step for old versions 1 to 13. It creates NOTIFICATION_TBL and then builds the
     * reading-state index and the content table's series-user index; a failed CREATE returns
     * before either index is built.
     */
    public static void createNotificationTable(SQLiteDatabase database)
    {
        try {
            database.execSQL("CREATE TABLE NOTIFICATION_TBL(USER_ID TEXT NOT NULL,PUSH_ID TEXT NOT NULL,DELIVERY_DATE TEXT,SEGMENT TEXT,SEGMENT_NUM INTEGER DEFAULT 0 NOT NULL,IMAGE_URL TEXT,TITLE TEXT,BODY TEXT,DISPLAY_URL TEXT,UNREAD_FLAG INTEGER DEFAULT 1 NOT NULL,EXTENSION01 TEXT,EXTENSION02 TEXT,EXTENSION03 TEXT,EXTENSION04 TEXT,EXTENSION05 TEXT,PRIMARY KEY (USER_ID, PUSH_ID))");
        }
        catch (SQLException e) {
            SharedHelpers.reportErrorCode(-1869414143);
            return;
        }
        catch (Throwable e) {
            SharedHelpers.reportErrorCode(-1869414142);
            return;
        }

        // Same accessor indices as in createTables, 1 for the reading-state table and 0 for the
        // content table, so upgraded and new databases get these two indexes from the same code.
        new ReadingStateTable(database, 1).createIndex();
        new TableAccessor(database, 0).createSeriesUserIndex();
    }

    /**
     * Upgrade step for old versions 1 to 14. SQLite accepts a NOT NULL column in ALTER TABLE ADD
     * only together with a non-null default, and that default, 0, is what existing rows receive.
     */
    public static void addNewArrivalFlag(SQLiteDatabase database)
    {
        ArrayList<String> statements = new ArrayList<>();
        statements.add("ALTER TABLE CONTINUATION_CONTENTS_TBL ADD NEW_ARRIVAL_FLAG INTEGER DEFAULT 0 NOT NULL ");
        try {
            for (String statement : statements) {
                database.execSQL(statement);
            }
        }
        catch (SQLException e) {
            ErrorLogger.logError(e, -1875766783);
        }
    }

    /**
     * Upgrade step for old versions 1 to 15; both ALTERs share one try, so if SALES_START_DATE
     * already exists, SHOW_CONTENTS_FLAG is not attempted either.
     */
    public static void addSalesStartDateAndShowContents(SQLiteDatabase database)
    {
        ArrayList<String> statements = Preconditions2.listOf("ALTER TABLE CONTINUATION_CONTENTS_TBL ADD SALES_START_DATE TEXT DEFAULT \'\' NOT NULL ", "ALTER TABLE CONTINUATION_CONTENTS_TBL ADD SHOW_CONTENTS_FLAG INTEGER DEFAULT 0 NOT NULL ");
        try {
            for (String statement : statements) {
                database.execSQL(statement);
            }
        }
        catch (SQLException e) {
            ErrorLogger.logError(e, -1875766527);
        }
    }

    /**
     * Every upgrade case from 1 to 16 ends with this step before marking its transaction
     * successful.
     */
    public static void addProductId(SQLiteDatabase database)
    {
        ArrayList<String> statements = new ArrayList<>();
        statements.add("ALTER TABLE BOOK_CONTENTINFO_TBL ADD PRODUCT_ID TEXT ");
        try {
            for (String statement : statements) {
                database.execSQL(statement);
            }
        }
        catch (SQLException e) {
            // The same code is also logged by migrateBookContent's first stage and by the other
            // column-adding helpers, so the code alone does not identify which ALTER failed.
            ErrorLogger.logError(e, -1875770111);
        }
    }

    /**
     * Upgrade step for old versions 1 to 3; both ALTERs share one try, so a failing SAVE_PATH also
     * skips TEMP_SAVE_PATH.
     */
    public static void addSavePaths(SQLiteDatabase database)
    {
        ArrayList<String> statements = Preconditions2.listOf("ALTER TABLE BOOK_CONTENTINFO_TBL ADD SAVE_PATH TEXT ", "ALTER TABLE BOOK_CONTENTINFO_TBL ADD TEMP_SAVE_PATH TEXT ");
        try {
            for (String statement : statements) {
                database.execSQL(statement);
            }
        }
        catch (SQLException e) {
            ErrorLogger.logError(e, -1875770111);
        }
    }

    /**
     * Upgrade step for old versions 1 to 4. Example: if CHANGE_BOOK_ID already exists, its ALTER
     * fails and the two flag columns are never added; existing rows get MARKER_LIMIT_SIZE 100 and
     * CONTENT_UPDATE_FLAG 0.
     */
    public static void addChangeBookIdAndFlags(SQLiteDatabase database)
    {
        ArrayList<String> statements = new ArrayList<>();
        statements.add("ALTER TABLE BOOK_CONTENTINFO_TBL ADD CHANGE_BOOK_ID TEXT ");
        statements.add("ALTER TABLE BOOK_CONTENTINFO_TBL ADD CONTENT_UPDATE_FLAG INTEGER DEFAULT 0 NOT NULL ");
        statements.add("ALTER TABLE BOOK_CONTENTINFO_TBL ADD MARKER_LIMIT_SIZE INTEGER DEFAULT 100 NOT NULL ");
        try {
            for (String statement : statements) {
                database.execSQL(statement);
            }
        }
        catch (SQLException e) {
            ErrorLogger.logError(e, -1875770111);
        }
    }

    /**
     * Upgrade step for old versions 1 to 5; RECOMMEND_SORT is added only here, as the content
     * table built by createTables does not declare it.
     */
    public static void addRecommendSortAndImportFlag(SQLiteDatabase database)
    {
        ArrayList<String> statements = Preconditions2.listOf("ALTER TABLE BOOK_CONTENTINFO_TBL ADD RECOMMEND_SORT INTEGER DEFAULT 0 NOT NULL ", "ALTER TABLE BOOK_CONTENTINFO_TBL ADD IMPORT_FLAG INTEGER DEFAULT 0 NOT NULL ");
        try {
            for (String statement : statements) {
                database.execSQL(statement);
            }
        }
        catch (SQLException e) {
            ErrorLogger.logError(e, -1875770111);
        }
    }

    /**
     * Upgrade step for old versions 1 to 6; existing read rows get FINISHED_READING_FLAG 0 from
     * the default.
     */
    public static void addFinishedReadingFlag(SQLiteDatabase database)
    {
        ArrayList<String> statements = new ArrayList<>();
        statements.add("ALTER TABLE BOOK_READ_TBL ADD FINISHED_READING_FLAG INTEGER DEFAULT 0 NOT NULL ");
        try {
            for (String statement : statements) {
                database.execSQL(statement);
            }
        }
        catch (SQLException e) {
            ErrorLogger.logError(e, -1875770111);
        }
    }

    /**
     * Upgrade step for old versions 1 to 7; existing content rows get PURCHASE_FLAG 1 from the
     * default, matching the default declared in createTables.
     */
    public static void addPurchaseFlag(SQLiteDatabase database)
    {
        ArrayList<String> statements = new ArrayList<>();
        statements.add("ALTER TABLE BOOK_CONTENTINFO_TBL ADD PURCHASE_FLAG INTEGER DEFAULT 1 NOT NULL ");
        try {
            for (String statement : statements) {
                database.execSQL(statement);
            }
        }
        catch (SQLException e) {
            ErrorLogger.logError(e, -1875770111);
        }
    }

    /**
     * Upgrade step for old versions 1 to 8; a single statement, so an SQLException is only logged.
     */
    public static void addReadingInfoListSyncDate(SQLiteDatabase database)
    {
        try {
            database.execSQL("ALTER TABLE USER_STATE_TBL ADD READING_INFO_LIST_SYNC_DATE TEXT ");
        }
        catch (SQLException e) {
            ErrorLogger.logError(e, -1875770111);
        }
    }

    /**
     * Upgrade step for old versions 1 to 9; it catches every throwable, so nothing from it can
     * reach onUpgrade's catch.
     */
    public static void createReadInfoPersonalStateTable(SQLiteDatabase database)
    {
        try {
            database.execSQL("CREATE TABLE READ_INFO_PERSONAL_STATE_TBL(USER_ID TEXT NOT NULL,BOOK_ID TEXT NOT NULL,BOOKMARK_COUNT INTEGER DEFAULT 0,COMMENT_COUNT INTEGER DEFAULT 0,MARKER_COUNT INTEGER DEFAULT 0,EXTENSION01 TEXT,EXTENSION02 TEXT,EXTENSION03 TEXT,EXTENSION04 TEXT,EXTENSION05 TEXT,PRIMARY KEY (USER_ID, BOOK_ID))");
        }
        catch (SQLException e) {
            ErrorLogger.logError(e, -1875705599);
        }
        catch (Throwable e) {
            ErrorLogger.logError(e, -1875705598);
        }
    }

    /**
     * createTables logs its own SQL failures and returns normally, so setTransactionSuccessful is
     * reached even when only part of the schema was built; only an exception escaping createTables
     * skips it, and endTransaction then leaves the changes uncommitted.
     */
    @Override
    public final void onCreate(SQLiteDatabase db)
    {
        db.beginTransaction();
        try {
            BookDatabaseHelper.createTables(db);
            db.setTransactionSuccessful();
        }
        catch (Throwable e) {
        }

        // Placed outside the try so the transaction is ended on both the success and the exception
        // path.
        db.endTransaction();
    }

    /**
     * Each case runs the steps that lead from its old version to 17, marks the transaction
     * successful and sets upgradeStatus. Every case breaks in both its try and its catch, so no
     * case falls through into the next. An exception from a step skips the success mark and the
     * status assignment, and the upgrade's changes are not committed.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        database.beginTransaction();
        // Never changed below, so every case from 4 onward stores UpgradeType.NOT.
        UpgradeType status = UpgradeType.NOT;
        // Each case is the case above it minus that case's first step. Example: old version 12
        // runs addUnacquiredFlagAndContinuationTable, createNotificationTable, addNewArrivalFlag,
        // addSalesStartDateAndShowContents and addProductId, five steps.
        switch(oldVersion) {
            case 1:
            case 2: {
                try {
                    BookDatabaseHelper.migrateBookContent(database);
                    BookDatabaseHelper.addSavePaths(database);
                    BookDatabaseHelper.addChangeBookIdAndFlags(database);
                    BookDatabaseHelper.addRecommendSortAndImportFlag(database);
                    BookDatabaseHelper.addFinishedReadingFlag(database);
                    BookDatabaseHelper.addPurchaseFlag(database);
                    BookDatabaseHelper.addReadingInfoListSyncDate(database);
                    BookDatabaseHelper.createReadInfoPersonalStateTable(database);
                    BookDatabaseHelper.createRecommendTables(database);
                    BookDatabaseHelper.createSeriesUpdateInfoTable(database);
                    BookDatabaseHelper.addUnacquiredFlagAndContinuationTable(database);
                    BookDatabaseHelper.createNotificationTable(database);
                    BookDatabaseHelper.addNewArrivalFlag(database);
                    BookDatabaseHelper.addSalesStartDateAndShowContents(database);
                    BookDatabaseHelper.addProductId(database);
                    database.setTransactionSuccessful();
                    // Assigned after the success mark, so an exception earlier in the chain leaves
                    // the field at the value getInstance gave it.
                    this.upgradeStatus = UpgradeType.UPGRADE1;
                    break;
                }
                catch (Throwable ex) {
                    // The exception is swallowed here; leaving the transaction unmarked is the
                    // only thing that keeps the partial upgrade from being committed.
                    break;
                }
            }
            case 3: {
                try {
                    BookDatabaseHelper.addSavePaths(database);
                    BookDatabaseHelper.addChangeBookIdAndFlags(database);
                    BookDatabaseHelper.addRecommendSortAndImportFlag(database);
                    BookDatabaseHelper.addFinishedReadingFlag(database);
                    BookDatabaseHelper.addPurchaseFlag(database);
                    BookDatabaseHelper.addReadingInfoListSyncDate(database);
                    BookDatabaseHelper.createReadInfoPersonalStateTable(database);
                    BookDatabaseHelper.createRecommendTables(database);
                    BookDatabaseHelper.createSeriesUpdateInfoTable(database);
                    BookDatabaseHelper.addUnacquiredFlagAndContinuationTable(database);
                    BookDatabaseHelper.createNotificationTable(database);
                    BookDatabaseHelper.addNewArrivalFlag(database);
                    BookDatabaseHelper.addSalesStartDateAndShowContents(database);
                    BookDatabaseHelper.addProductId(database);
                    database.setTransactionSuccessful();
                    // Only old version 3 stores UPGRADE2; its chain differs from case 1 and 2 only
                    // by not running migrateBookContent.
                    this.upgradeStatus = UpgradeType.UPGRADE2;
                    break;
                }
                catch (Throwable ex) {
                    break;
                }
            }
            case 4: {
                try {
                    BookDatabaseHelper.addChangeBookIdAndFlags(database);
                    BookDatabaseHelper.addRecommendSortAndImportFlag(database);
                    BookDatabaseHelper.addFinishedReadingFlag(database);
                    BookDatabaseHelper.addPurchaseFlag(database);
                    BookDatabaseHelper.addReadingInfoListSyncDate(database);
                    BookDatabaseHelper.createReadInfoPersonalStateTable(database);
                    BookDatabaseHelper.createRecommendTables(database);
                    BookDatabaseHelper.createSeriesUpdateInfoTable(database);
                    BookDatabaseHelper.addUnacquiredFlagAndContinuationTable(database);
                    BookDatabaseHelper.createNotificationTable(database);
                    BookDatabaseHelper.addNewArrivalFlag(database);
                    BookDatabaseHelper.addSalesStartDateAndShowContents(database);
                    BookDatabaseHelper.addProductId(database);
                    database.setTransactionSuccessful();
                    this.upgradeStatus = status;
                    break;
                }
                catch (Throwable ex) {
                    break;
                }
            }
            case 5: {
                try {
                    BookDatabaseHelper.addRecommendSortAndImportFlag(database);
                    BookDatabaseHelper.addFinishedReadingFlag(database);
                    BookDatabaseHelper.addPurchaseFlag(database);
                    BookDatabaseHelper.addReadingInfoListSyncDate(database);
                    BookDatabaseHelper.createReadInfoPersonalStateTable(database);
                    BookDatabaseHelper.createRecommendTables(database);
                    BookDatabaseHelper.createSeriesUpdateInfoTable(database);
                    BookDatabaseHelper.addUnacquiredFlagAndContinuationTable(database);
                    BookDatabaseHelper.createNotificationTable(database);
                    BookDatabaseHelper.addNewArrivalFlag(database);
                    BookDatabaseHelper.addSalesStartDateAndShowContents(database);
                    BookDatabaseHelper.addProductId(database);
                    database.setTransactionSuccessful();
                    this.upgradeStatus = status;
                    break;
                }
                catch (Throwable ex) {
                    break;
                }
            }
            case 6: {
                try {
                    BookDatabaseHelper.addFinishedReadingFlag(database);
                    BookDatabaseHelper.addPurchaseFlag(database);
                    BookDatabaseHelper.addReadingInfoListSyncDate(database);
                    BookDatabaseHelper.createReadInfoPersonalStateTable(database);
                    BookDatabaseHelper.createRecommendTables(database);
                    BookDatabaseHelper.createSeriesUpdateInfoTable(database);
                    BookDatabaseHelper.addUnacquiredFlagAndContinuationTable(database);
                    BookDatabaseHelper.createNotificationTable(database);
                    BookDatabaseHelper.addNewArrivalFlag(database);
                    BookDatabaseHelper.addSalesStartDateAndShowContents(database);
                    BookDatabaseHelper.addProductId(database);
                    database.setTransactionSuccessful();
                    this.upgradeStatus = status;
                    break;
                }
                catch (Throwable ex) {
                    break;
                }
            }
            case 7: {
                try {
                    BookDatabaseHelper.addPurchaseFlag(database);
                    BookDatabaseHelper.addReadingInfoListSyncDate(database);
                    BookDatabaseHelper.createReadInfoPersonalStateTable(database);
                    BookDatabaseHelper.createRecommendTables(database);
                    BookDatabaseHelper.createSeriesUpdateInfoTable(database);
                    BookDatabaseHelper.addUnacquiredFlagAndContinuationTable(database);
                    BookDatabaseHelper.createNotificationTable(database);
                    BookDatabaseHelper.addNewArrivalFlag(database);
                    BookDatabaseHelper.addSalesStartDateAndShowContents(database);
                    BookDatabaseHelper.addProductId(database);
                    database.setTransactionSuccessful();
                    this.upgradeStatus = status;
                    break;
                }
                catch (Throwable ex) {
                    break;
                }
            }
            case 8: {
                try {
                    BookDatabaseHelper.addReadingInfoListSyncDate(database);
                    BookDatabaseHelper.createReadInfoPersonalStateTable(database);
                    BookDatabaseHelper.createRecommendTables(database);
                    BookDatabaseHelper.createSeriesUpdateInfoTable(database);
                    BookDatabaseHelper.addUnacquiredFlagAndContinuationTable(database);
                    BookDatabaseHelper.createNotificationTable(database);
                    BookDatabaseHelper.addNewArrivalFlag(database);
                    BookDatabaseHelper.addSalesStartDateAndShowContents(database);
                    BookDatabaseHelper.addProductId(database);
                    database.setTransactionSuccessful();
                    this.upgradeStatus = status;
                    break;
                }
                catch (Throwable ex) {
                    break;
                }
            }
            case 9: {
                try {
                    BookDatabaseHelper.createReadInfoPersonalStateTable(database);
                    BookDatabaseHelper.createRecommendTables(database);
                    BookDatabaseHelper.createSeriesUpdateInfoTable(database);
                    BookDatabaseHelper.addUnacquiredFlagAndContinuationTable(database);
                    BookDatabaseHelper.createNotificationTable(database);
                    BookDatabaseHelper.addNewArrivalFlag(database);
                    BookDatabaseHelper.addSalesStartDateAndShowContents(database);
                    BookDatabaseHelper.addProductId(database);
                    database.setTransactionSuccessful();
                    this.upgradeStatus = status;
                    break;
                }
                catch (Throwable ex) {
                    break;
                }
            }
            case 10: {
                try {
                    BookDatabaseHelper.createRecommendTables(database);
                    BookDatabaseHelper.createSeriesUpdateInfoTable(database);
                    BookDatabaseHelper.addUnacquiredFlagAndContinuationTable(database);
                    BookDatabaseHelper.createNotificationTable(database);
                    BookDatabaseHelper.addNewArrivalFlag(database);
                    BookDatabaseHelper.addSalesStartDateAndShowContents(database);
                    BookDatabaseHelper.addProductId(database);
                    database.setTransactionSuccessful();
                    this.upgradeStatus = status;
                    break;
                }
                catch (Throwable ex) {
                    break;
                }
            }
            case 11: {
                try {
                    BookDatabaseHelper.createSeriesUpdateInfoTable(database);
                    BookDatabaseHelper.addUnacquiredFlagAndContinuationTable(database);
                    BookDatabaseHelper.createNotificationTable(database);
                    BookDatabaseHelper.addNewArrivalFlag(database);
                    BookDatabaseHelper.addSalesStartDateAndShowContents(database);
                    BookDatabaseHelper.addProductId(database);
                    database.setTransactionSuccessful();
                    this.upgradeStatus = status;
                    break;
                }
                catch (Throwable ex) {
                    break;
                }
            }
            case 12: {
                try {
                    BookDatabaseHelper.addUnacquiredFlagAndContinuationTable(database);
                    BookDatabaseHelper.createNotificationTable(database);
                    BookDatabaseHelper.addNewArrivalFlag(database);
                    BookDatabaseHelper.addSalesStartDateAndShowContents(database);
                    BookDatabaseHelper.addProductId(database);
                    database.setTransactionSuccessful();
                    this.upgradeStatus = status;
                    break;
                }
                catch (Throwable ex) {
                    break;
                }
            }
            case 13: {
                try {
                    BookDatabaseHelper.createNotificationTable(database);
                    BookDatabaseHelper.addNewArrivalFlag(database);
                    BookDatabaseHelper.addSalesStartDateAndShowContents(database);
                    BookDatabaseHelper.addProductId(database);
                    database.setTransactionSuccessful();
                    this.upgradeStatus = status;
                    break;
                }
                catch (Throwable ex) {
                    break;
                }
            }
            case 14: {
                try {
                    BookDatabaseHelper.addNewArrivalFlag(database);
                    BookDatabaseHelper.addSalesStartDateAndShowContents(database);
                    BookDatabaseHelper.addProductId(database);
                    database.setTransactionSuccessful();
                    this.upgradeStatus = status;
                    break;
                }
                catch (Throwable ex) {
                    break;
                }
            }
            case 15: {
                try {
                    BookDatabaseHelper.addSalesStartDateAndShowContents(database);
                    BookDatabaseHelper.addProductId(database);
                    database.setTransactionSuccessful();
                    this.upgradeStatus = status;
                    break;
                }
                catch (Throwable ex) {
                    break;
                }
            }
            case 16: {
                try {
                    BookDatabaseHelper.addProductId(database);
                    database.setTransactionSuccessful();
                    this.upgradeStatus = status;
                    break;
                }
                catch (Throwable ex) {
                    break;
                }
            }
            // Old versions outside 1 to 16 run no step, mark nothing successful and leave
            // upgradeStatus unchanged.
            default:
                break;
        }

        // The only statement after the switch, and it runs on every path, since each case ends in
        // a break.
        database.endTransaction();
    }

    /**
     * Passes its arguments straight to SQLiteOpenHelper; only getInstance also sets upgradeStatus,
     * so a helper built directly starts with that field null until an upgrade case completes.
     */
    public BookDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }
}
