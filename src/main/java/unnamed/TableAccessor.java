/*
 * Maps four SQLite tables to row objects: the constructor picks a table name from kind, and the
 * insert, update, delete and select methods build SQL text around that name and fill the ?
 * placeholders in the exact order they appear. Writes compile an SQLiteStatement, bind values by
 * position, execute it, close it in a finally block and log failures with a per-site code instead
 * of throwing, so callers get no signal that a write failed. Reads go through rawQuery and turn
 * cursor rows into objects by column name, with readBookInfos for book rows and readRows for the
 * other row types. queryBooks and queryRows hold the shared select text and take caller-built
 * WHERE and ORDER BY fragments. The database handle and name are inherited from DatabaseHelper, so
 * an accessor stays tied to one table for its lifetime.
 */
package unnamed;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

/**
 * Extends DatabaseHelper for the database handle, the name field and the cursor and binding
 * helpers used throughout. The only state this class adds is kind.
 */
public final class TableAccessor extends DatabaseHelper {

    /**
     * Fixed at construction. It decides name and which row type readRows and queryRows
     * produce.
     */
    public final int kind;

    /**
     *
     * @param db データベースインスタンス
     * @param kind テーブル種別
     *  0,BOOK_CONTENTINFO_TBL
     *  1,ERROR_TBL
     *  2,MYLIST_TBL
     *  3,RESUME_TBL
     */
    public TableAccessor(final SQLiteDatabase db, final int kind){
        // Java requires the super call first; it hands db to DatabaseHelper, which supplies the
        // database field every instance method here runs SQL against.
        super(db);
        this.kind = kind;
        // Only 1, 2 and 3 get their own table; 0 and any other value, negative included, fall to
        // the default branch. For example, kind 7 writes to BOOK_CONTENTINFO_TBL, yet readRows and
        // queryRows treat 7 like every non-1, non-2 kind and build DownloadResumeInfo rows.
        switch (kind) {
            case 1:
                name = "ERROR_TBL";
                break;
            case 2:
                name = "MYLIST_TBL";
                break;
            case 3:
                name = "RESUME_TBL";
                break;
            default:
                name = "BOOK_CONTENTINFO_TBL";
                break;
        }
    }

    /**
     * 本情報リストを取得する
     *
     * @param cursor
     * @return
     */
    public static ArrayList readBookInfos(final Cursor cursor) {

        // Rows are appended to the list returned by ErrorLogger.createRowList for this cursor, and
        // that same list is the method's return value.
        final ArrayList<BookContentInfo> result = ErrorLogger.createRowList(cursor);

        // The loop runs getCount() times. Each pass fills one BookContentInfo from the row the
        // cursor points at now, then advances with moveToNext, so the rows come back in cursor
        // order.
        for (int i = 0; i < cursor.getCount(); i++) {

            final BookContentInfo row = new BookContentInfo();
            // Each lookup below overwrites idx, so its starting value of 0 is never used for a
            // read.
            int idx = 0;

            // USER_ID
            idx = cursor.getColumnIndex("USER_ID");
            // Columns are located by name, not by position, so the SELECT lists in queryBooks,
            // findRecentBooks and findShelfBooks may put them in any order. When a column is
            // absent from the result, as most are in the two-column selects, getColumnIndex
            // returns -1 and that index is passed on to the helper as is.
            row.userId = getStringOrDefault(cursor, idx);

            // BOOK_ID
            idx = cursor.getColumnIndex("BOOK_ID");
            row.bookId = getStringOrDefault(cursor, idx);

            // HIDDEN_CLOUD_FLAG
            idx = cursor.getColumnIndex("HIDDEN_CLOUD_FLAG");
            // Flag and count columns go through getIntOrDefault, and text columns through
            // getStringOrDefault. This split mirrors the bindLong and bindStringOrEmpty split used
            // in insertBookInfo and updateBookInfo.
            row.hiddenCloudFlag = getIntOrDefault(cursor, idx);

            //DELETE_RIGHT_TO_USE_FLAG
            idx = cursor.getColumnIndex("DELETE_RIGHT_TO_USE_FLAG");
            row.deleteRightToUseFlag = getIntOrDefault(cursor, idx);

            // CHANGE_BOOK_ID
            idx = cursor.getColumnIndex("CHANGE_BOOK_ID");
            row.changeBookId = getStringOrDefault(cursor, idx);

            // BOOK_TITLE
            idx = cursor.getColumnIndex("BOOK_TITLE");
            row.bookTitle = getStringOrDefault(cursor, idx);

            // BOOK_TITLE_KANA
            idx = cursor.getColumnIndex("BOOK_TITLE_KANA");
            row.bookTitleKana = getStringOrDefault(cursor, idx);

            // SERIES_ID
            idx = cursor.getColumnIndex("SERIES_ID");
            row.seriesId = getStringOrDefault(cursor, idx);

            // INDEX_OF_SERIES
            idx = cursor.getColumnIndex("INDEX_OF_SERIES");
            // INDEX_OF_SERIES is read as an int. hasPurchasedInSeries compares this column with >=
            // against a bound value.
            row.indexOfSeries = getIntOrDefault(cursor, idx);

            // SERIES_NAME
            idx = cursor.getColumnIndex("SERIES_NAME");
            row.seriesName = getStringOrDefault(cursor, idx);

            // SERIES_NAME_KANA
            idx = cursor.getColumnIndex("SERIES_NAME_KANA");
            row.seriesNameKana = getStringOrDefault(cursor, idx);

            // DISPLAY_AUTHOR_NAME
            idx = cursor.getColumnIndex("DISPLAY_AUTHOR_NAME");
            row.displayAuthorName = getStringOrDefault(cursor, idx);

            // PUBLISHER
            idx = cursor.getColumnIndex("PUBLISHER");
            row.publisher = getStringOrDefault(cursor, idx);

            // PURCHASE_URL
            idx = cursor.getColumnIndex("PURCHASE_URL");
            row.purchaseUrl = getStringOrDefault(cursor, idx);

            // PH2_CATEGORY
            idx = cursor.getColumnIndex("PH2_CATEGORY");
            row.ph2Category = getStringOrDefault(cursor, idx);

            // BRAND
            idx = cursor.getColumnIndex("BRAND");
            row.brand = getStringOrDefault(cursor, idx);

            // ISBN
            idx = cursor.getColumnIndex("ISBN");
            row.isbn = getStringOrDefault(cursor, idx);

            // CONTENT_UPDATE_FLAG
            idx = cursor.getColumnIndex("CONTENT_UPDATE_FLAG");
            row.contentUpdateFlag = getIntOrDefault(cursor, idx);

            // CONTENT_MODIFIED_DATE
            idx = cursor.getColumnIndex("CONTENT_MODIFIED_DATE");
            row.contentModifiedDate = getStringOrDefault(cursor, idx);

            // PURCHASE_DATE
            idx = cursor.getColumnIndex("PURCHASE_DATE");
            row.purchaseDate = getStringOrDefault(cursor, idx);

            // DOWNLOAD_DATE
            idx = cursor.getColumnIndex("DOWNLOAD_DATE");
            row.downloadDate = getStringOrDefault(cursor, idx);

            // DOWNLOAD_LIMIT_DATE
            idx = cursor.getColumnIndex("DOWNLOAD_LIMIT_DATE");
            row.downloadLimitDate = getStringOrDefault(cursor, idx);

            // BROWSE_LIMIT_DATE
            idx = cursor.getColumnIndex("BROWSE_LIMIT_DATE");
            row.browseLimitDate = getStringOrDefault(cursor, idx);

            // DEVICE_ID
            idx = cursor.getColumnIndex("DEVICE_ID");
            row.deviceId = getStringOrDefault(cursor, idx);

            // DEVICE_TYPE
            idx = cursor.getColumnIndex("DEVICE_TYPE");
            row.deviceType = getStringOrDefault(cursor, idx);

            // CATEGORY
            idx = cursor.getColumnIndex("CATEGORY");
            row.category = getStringOrDefault(cursor, idx);

            // FORMAT
            idx = cursor.getColumnIndex("FORMAT");
            row.format = getStringOrDefault(cursor, idx);

            // MARKER_LIMIT_SIZE
            idx = cursor.getColumnIndex("MARKER_LIMIT_SIZE");
            row.markerLimitSize = getIntOrDefault(cursor, idx);

            // VIEWER_TITLE
            idx = cursor.getColumnIndex("VIEWER_TITLE");
            row.viewerTitle = getStringOrDefault(cursor, idx);

            // DATA_SET_SIZE
            idx = cursor.getColumnIndex("DATA_SET_SIZE");
            row.dataSetSize = getIntOrDefault(cursor, idx);

            // PERIODICAL_FLAG
            idx = cursor.getColumnIndex("PERIODICAL_FLAG");
            row.periodicalFlag = getIntOrDefault(cursor, idx);

            // PERIODICAL_ID
            idx = cursor.getColumnIndex("PERIODICAL_ID");
            row.periodicalId = getStringOrDefault(cursor, idx);

            // THUMBNAIL_URL
            idx = cursor.getColumnIndex("THUMBNAIL_URL");
            row.thumbnailUrl = getStringOrDefault(cursor, idx);

            // FREE_SHEET
            idx = cursor.getColumnIndex("FREE_SHEET");
            row.freeSheet = getIntOrDefault(cursor, idx);

            // STATE
            idx = cursor.getColumnIndex("STATE");
            row.state = getIntOrDefault(cursor, idx);

            // SEARCH_STRING
            idx = cursor.getColumnIndex("SEARCH_STRING");
            row.searchString = getStringOrDefault(cursor, idx);

            // SAVE_FLAG
            idx = cursor.getColumnIndex("SAVE_FLAG");
            row.saveFlag = getIntOrDefault(cursor, idx);

            // SAVE_PATH
            idx = cursor.getColumnIndex("SAVE_PATH");
            row.savePath = getStringOrDefault(cursor, idx);

            // TEMP_SAVE_PATH
            idx = cursor.getColumnIndex("TEMP_SAVE_PATH");
            row.tempSavePath = getStringOrDefault(cursor, idx);

            // LAST_READ_DATE
            idx = cursor.getColumnIndex("LAST_READ_DATE");
            row.lastReadDate = getStringOrDefault(cursor, idx);

            // LAST_PICKUP_DATE
            idx = cursor.getColumnIndex("LAST_PICKUP_DATE");
            row.lastPickupDate = getStringOrDefault(cursor, idx);

            //DOWNLOAD_PROGRESS
            idx = cursor.getColumnIndex("DOWNLOAD_PROGRESS");
            row.downloadProgress = getIntOrDefault(cursor, idx);

            //IMPORT_FLAG
            idx = cursor.getColumnIndex("IMPORT_FLAG");
            row.importFlag = getIntOrDefault(cursor, idx);

            //PURCHASE_FLAG
            idx = cursor.getColumnIndex("PURCHASE_FLAG");
            row.purchaseFlag = getIntOrDefault(cursor, idx);

            //PRODUCT_ID
            idx = cursor.getColumnIndex("PRODUCT_ID");
            row.productId = getStringOrDefault(cursor, idx);

            // EXTENSION01
            idx = cursor.getColumnIndex("EXTENSION01");
            row.extension01 = getStringOrDefault(cursor, idx);

            // EXTENSION02
            idx = cursor.getColumnIndex("EXTENSION02");
            row.extension02 = getStringOrDefault(cursor, idx);

            // EXTENSION03
            idx = cursor.getColumnIndex("EXTENSION03");
            row.extension03 = getStringOrDefault(cursor, idx);

            // EXTENSION04
            idx = cursor.getColumnIndex("EXTENSION04");
            row.extension04 = getStringOrDefault(cursor, idx);

            // EXTENSION05
            idx = cursor.getColumnIndex("EXTENSION05");
            row.extension05 = getStringOrDefault(cursor, idx);

            // The row is added before moveToNext, so the last pass still stores its row even
            // though the cursor then moves past the end.
            result.add(row);
            cursor.moveToNext();
        }

        // When the cursor has zero rows the loop never runs, and the list from createRowList is
        // returned with nothing added.
        return result;
    }

    // ================================================================================================================
    // public
    // ================================================================================================================
    /**
     * 本情報をｄｂに保存する
     *
     * @param bookContentInfo 本情報
     */
    public void insertBookInfo(final BookContentInfo bookContentInfo) {

        // Builds a 50-column INSERT. The column list, the placeholder list and the bind calls
        // below have to stay in the same order and the same count; adding a column means editing
        // all three.
        final StringBuilder sql = new StringBuilder();

        sql.append("INSERT INTO ");
        // Only kind 0 maps name to BOOK_CONTENTINFO_TBL. On any other accessor this statement
        // names a different table, which will not have these book columns.
        sql.append(name);
        sql.append("(" );
        sql.append("USER_ID, " );
        sql.append("BOOK_ID, " );
        sql.append("HIDDEN_CLOUD_FLAG, ");
        sql.append("DELETE_RIGHT_TO_USE_FLAG, ");
        sql.append("CHANGE_BOOK_ID, ");
        sql.append("BOOK_TITLE, " );
        sql.append("BOOK_TITLE_KANA, ");
        sql.append("SERIES_ID, " );
        sql.append("INDEX_OF_SERIES, " );
        sql.append("SERIES_NAME, " );
        sql.append("SERIES_NAME_KANA, " );
        sql.append("DISPLAY_AUTHOR_NAME, " );
        sql.append("PUBLISHER, " );
        sql.append("PURCHASE_URL, " );
        sql.append("PH2_CATEGORY, " );
        sql.append("BRAND, " );
        sql.append("ISBN, " );
        sql.append("CONTENT_UPDATE_FLAG, " );
        sql.append("CONTENT_MODIFIED_DATE, " );
        sql.append("PURCHASE_DATE, " );
        sql.append("DOWNLOAD_DATE, " );
        sql.append("DOWNLOAD_LIMIT_DATE, " );
        sql.append("BROWSE_LIMIT_DATE, " );
        sql.append("DEVICE_ID, " );
        sql.append("DEVICE_TYPE, " );
        sql.append("CATEGORY, " );
        sql.append("FORMAT, " );
        sql.append("MARKER_LIMIT_SIZE, " );
        sql.append("VIEWER_TITLE, " );
        sql.append("DATA_SET_SIZE, " );
        sql.append("PERIODICAL_FLAG, " );
        sql.append("PERIODICAL_ID, " );
        sql.append("THUMBNAIL_URL, " );
        sql.append("FREE_SHEET, " );
        sql.append("STATE, " );
        sql.append("SEARCH_STRING, " );
        sql.append("SAVE_FLAG, " );
        sql.append("SAVE_PATH, " );
        sql.append("TEMP_SAVE_PATH, " );
        sql.append("LAST_READ_DATE, ");
        sql.append("LAST_PICKUP_DATE, " );
        sql.append("DOWNLOAD_PROGRESS, " );
        sql.append("IMPORT_FLAG, " );
        sql.append("PURCHASE_FLAG, " );
        sql.append("PRODUCT_ID, ");
        sql.append("EXTENSION01, " );
        sql.append("EXTENSION02, " );
        sql.append("EXTENSION03, " );
        sql.append("EXTENSION04, " );
        sql.append("EXTENSION05" );
        // The VALUES list has exactly 50 placeholders, one per column above. The last one has no
        // trailing comma, so the closing parenthesis forms valid SQL.
        sql.append(") VALUES");
        sql.append("(" );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?" );
        sql.append(")" );

        // stt starts as null so the finally block can tell whether compileStatement ever returned
        // a statement.
        SQLiteStatement stt = null;
        try {
            try {
                // If compilation throws, for example because the table lacks a listed column, stt
                // stays null. The finally block then skips close, and the outer catch logs the
                // error.
                stt = database.compileStatement(sql.toString());

                // Bind positions are 1-based and follow the column list: position 1 is USER_ID and
                // position 50 is EXTENSION05. Text fields go through bindStringOrEmpty.
                bindStringOrEmpty(stt, 1, bookContentInfo.userId);
                bindStringOrEmpty(stt, 2, bookContentInfo.bookId);
                // Integer fields use bindLong, so each int value is widened to a long before it is
                // bound.
                stt.bindLong( 3, bookContentInfo.hiddenCloudFlag);
                stt.bindLong( 4, bookContentInfo.deleteRightToUseFlag);
                bindStringOrEmpty(stt, 5, bookContentInfo.changeBookId);
                bindStringOrEmpty(stt, 6, bookContentInfo.bookTitle);
                bindStringOrEmpty(stt, 7, bookContentInfo.bookTitleKana);
                bindStringOrEmpty(stt, 8, bookContentInfo.seriesId);
                stt.bindLong( 9, bookContentInfo.indexOfSeries);
                bindStringOrEmpty(stt, 10, bookContentInfo.seriesName);
                bindStringOrEmpty(stt, 11, bookContentInfo.seriesNameKana);
                bindStringOrEmpty(stt, 12, bookContentInfo.displayAuthorName);
                bindStringOrEmpty(stt, 13, bookContentInfo.publisher);
                bindStringOrEmpty(stt, 14, bookContentInfo.purchaseUrl);
                bindStringOrEmpty(stt, 15, bookContentInfo.ph2Category);
                bindStringOrEmpty(stt, 16, bookContentInfo.brand);
                bindStringOrEmpty(stt, 17, bookContentInfo.isbn);
                stt.bindLong( 18, bookContentInfo.contentUpdateFlag);
                bindStringOrEmpty(stt, 19, bookContentInfo.contentModifiedDate);
                bindStringOrEmpty(stt, 20, bookContentInfo.purchaseDate);
                bindStringOrEmpty(stt, 21, bookContentInfo.downloadDate);
                bindStringOrEmpty(stt, 22, bookContentInfo.downloadLimitDate);
                bindStringOrEmpty(stt, 23, bookContentInfo.browseLimitDate);
                bindStringOrEmpty(stt, 24, bookContentInfo.deviceId);
                bindStringOrEmpty(stt, 25, bookContentInfo.deviceType);
                bindStringOrEmpty(stt, 26, bookContentInfo.category);
                bindStringOrEmpty(stt, 27, bookContentInfo.format);
                stt.bindLong( 28, bookContentInfo.markerLimitSize);
                bindStringOrEmpty(stt, 29, bookContentInfo.viewerTitle);
                stt.bindLong( 30, bookContentInfo.dataSetSize);
                stt.bindLong( 31, bookContentInfo.periodicalFlag);
                bindStringOrEmpty(stt, 32, bookContentInfo.periodicalId);
                bindStringOrEmpty(stt, 33, bookContentInfo.thumbnailUrl);
                stt.bindLong( 34, bookContentInfo.freeSheet);
                stt.bindLong( 35, bookContentInfo.state);
                bindStringOrEmpty(stt, 36, bookContentInfo.searchString);
                stt.bindLong( 37, bookContentInfo.saveFlag);
                bindStringOrEmpty(stt, 38, bookContentInfo.savePath);
                bindStringOrEmpty(stt, 39, bookContentInfo.tempSavePath);
                bindStringOrEmpty(stt, 40, bookContentInfo.lastReadDate);
                bindStringOrEmpty(stt, 41, bookContentInfo.lastPickupDate);
                stt.bindLong( 42, bookContentInfo.downloadProgress);
                stt.bindLong( 43, bookContentInfo.importFlag);
                stt.bindLong( 44, bookContentInfo.purchaseFlag);
                bindStringOrEmpty(stt, 45, bookContentInfo.productId);
                bindStringOrEmpty(stt, 46, bookContentInfo.extension01);
                bindStringOrEmpty(stt, 47, bookContentInfo.extension02);
                bindStringOrEmpty(stt, 48, bookContentInfo.extension03);
                bindStringOrEmpty(stt, 49, bookContentInfo.extension04);
                bindStringOrEmpty(stt, 50, bookContentInfo.extension05);

                // Runs the insert once. The statement returns no row id, so the caller never
                // learns whether a row was written.
                stt.execute();

            } finally {
                // Closing in the inner finally releases the compiled statement both on success and
                // when a bind or execute throws. Only after that does the outer catch log the
                // exception.
                if(stt != null) {
                    stt.close();
                }
            }
        } catch (SQLException e) {
            // SQLException has to be caught before Throwable, because Java rejects a catch for a
            // subclass placed after its superclass. Each catch pair uses two adjacent codes, and
            // the Throwable code is the SQLException code plus one.
            ErrorLogger.logError(e, -1876950271);
        } catch (Throwable e) {
            // Every other failure, runtime exceptions and errors included, is logged and swallowed
            // here, so insertBookInfo always returns normally.
            ErrorLogger.logError(e, -1876950270);
        }
    }

    /**
     * エラーログをｄｂに保存する
     *
     * @param errorLog エラーログ
     */
    public void insertErrorLog(final ErrorLog errorLog) {

        // クエリの作成
        final StringBuilder sql = new StringBuilder();

        // Inserts 14 error-log columns. It writes to name, which is ERROR_TBL only on a kind 1
        // accessor.
        sql.append("INSERT INTO ");
        sql.append(name);
        sql.append("(" );
        sql.append("ERROR_DATE, " );
        sql.append("ERROR_CODE, " );
        sql.append("USER_ID, " );
        sql.append("DEVICE_ID, " );
        sql.append("APP_VERSION, " );
        sql.append("MODEL, " );
        sql.append("OS_VERSION, " );
        sql.append("BOOK_ID, ");
        sql.append("APP_ID, ");
        sql.append("EXTENSION01, ");
        sql.append("EXTENSION02, " );
        sql.append("EXTENSION03, " );
        sql.append("EXTENSION04, " );
        sql.append("EXTENSION05" );
        sql.append(") VALUES");
        sql.append("(" );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, ");
        sql.append("?, ");
        sql.append("?, ");
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?" );
        sql.append(")" );

        // パラメタの作成
        SQLiteStatement stt = null;
        try {
            try {
                stt = database.compileStatement(sql.toString());

                // Every error-log field, ERROR_CODE included, is bound as text. readRows reads
                // each of them back with getStringOrDefault.
                bindStringOrEmpty(stt, 1, errorLog.errorDate);
                bindStringOrEmpty(stt, 2, errorLog.errorCode);
                bindStringOrEmpty(stt, 3, errorLog.userId);
                bindStringOrEmpty(stt, 4, errorLog.deviceId);
                bindStringOrEmpty(stt, 5, errorLog.appVersion);
                bindStringOrEmpty(stt, 6, errorLog.model);
                bindStringOrEmpty(stt, 7, errorLog.osVersion);
                bindStringOrEmpty(stt, 8, errorLog.bookId);
                bindStringOrEmpty(stt, 9, errorLog.appId);
                bindStringOrEmpty(stt, 10, errorLog.extension01);
                bindStringOrEmpty(stt, 11, errorLog.extension02);
                bindStringOrEmpty(stt, 12, errorLog.extension03);
                bindStringOrEmpty(stt, 13, errorLog.extension04);
                bindStringOrEmpty(stt, 14, errorLog.extension05);

                stt.execute();

            } finally {
                if(stt != null) {
                    stt.close();
                }
            }
        } catch (SQLException e) {
            ErrorLogger.logError(e, -1876360447);
        } catch (Throwable e) {
            ErrorLogger.logError(e, -1876360446);
        }
    }

    /**
     * MY棚をｄｂに保存する
     *
     * @param myListInfo MY棚情報
     */
    public void insertMyList(final MyListInfo myListInfo) {

        final StringBuilder sql = new StringBuilder();

        sql.append("INSERT INTO ");
        sql.append(name);
        // Twelve columns and twelve placeholders. The bind positions 1 to 12 below follow the same
        // order.
        sql.append("("); // 12個
        sql.append("INPUT_DATE, ");
        sql.append("USER_ID, ");
        sql.append("LIST_NAME, ");
        sql.append("SORT, ");
        sql.append("DELETE_FLAG, ");
        sql.append("UPDATE_DATE, ");
        sql.append("SYNC_DATE, ");
        sql.append("EXTENSION01, ");
        sql.append("EXTENSION02, ");
        sql.append("EXTENSION03, ");
        sql.append("EXTENSION04, ");
        sql.append("EXTENSION05");
        sql.append(")VALUES");
        sql.append("("); // 12個
        sql.append("?, ");
        sql.append("?, ");
        sql.append("?, ");
        sql.append("?, ");
        sql.append("?, ");
        sql.append("?, ");
        sql.append("?, ");
        sql.append("?, ");
        sql.append("?, ");
        sql.append("?, ");
        sql.append("?, ");
        sql.append("? ");
        sql.append(")");

        SQLiteStatement stt = null;
        try {
            try {
                stt = database.compileStatement(sql.toString());
                bindStringOrEmpty(stt, 1, myListInfo.inputDate);
                bindStringOrEmpty(stt, 2, myListInfo.userId);
                bindStringOrEmpty(stt, 3, myListInfo.listName);
                // SORT and DELETE_FLAG are the only numeric list columns. findActiveMyLists later
                // filters on DELETE_FLAG=0 and orders by SORT.
                stt.bindLong( 4, myListInfo.sort);
                stt.bindLong( 5, myListInfo.deleteFlag);
                bindStringOrEmpty(stt, 6, myListInfo.updateDate);
                bindStringOrEmpty(stt, 7, myListInfo.syncDate);
                bindStringOrEmpty(stt, 8, myListInfo.extension01);
                bindStringOrEmpty(stt, 9, myListInfo.extension02);
                bindStringOrEmpty(stt, 10, myListInfo.extension03);
                bindStringOrEmpty(stt, 11, myListInfo.extension04);
                bindStringOrEmpty(stt, 12, myListInfo.extension05);

                stt.execute();

            } finally {
                if(stt != null) {
                    stt.close();
                }
            }
        } catch (SQLException e) {
            ErrorLogger.logError(e, -1876819199);
        } catch (Throwable e) {
            ErrorLogger.logError(e, -1876819198);
        }
    }

    /**
     * コンテンツ情報(レジューム情報)をｄｂに保存する
     *
     * @param info コンテンツ情報(レジューム情報)
     */
    public void insertContentInfo(final DownloadResumeInfo info) {

        final StringBuilder sql = new StringBuilder();

        sql.append("INSERT INTO ");
        sql.append(name);
        // Inserts resume rows: twelve columns, seven of them key and progress fields and five
        // extension fields.
        sql.append("(" );
        sql.append("USER_ID, " );
        sql.append("BOOK_ID, " );
        sql.append("DEVICE_ID, " );
        sql.append("CONTENT_MODIFIED_DATE, " );
        sql.append("CONTENT_DATA_NO, " );
        sql.append("CONTENT_SAVE_BYTE, " );
        sql.append("TOTAL_SAVE_BYTE, " );
        sql.append("EXTENSION01, " );
        sql.append("EXTENSION02, " );
        sql.append("EXTENSION03, " );
        sql.append("EXTENSION04, " );
        sql.append("EXTENSION05" );
        sql.append(") VALUES");
        sql.append("(" );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?, " );
        sql.append("?" );
        sql.append(")" );

        SQLiteStatement stt = null;

        try {
            try {
                stt = database.compileStatement(sql.toString());
                bindStringOrEmpty(stt, 1, info.userId);
                bindStringOrEmpty(stt, 2, info.bookId);
                bindStringOrEmpty(stt, 3, info.deviceId);
                bindStringOrEmpty(stt, 4, info.contentModifiedDate);
                // The three counters are bound with bindLong. readRows reads them back through
                // getIntOrDefault, so a stored value is returned through that int-reading helper.
                stt.bindLong( 5, info.contentDataNo);
                stt.bindLong( 6, info.contentSaveByte);
                stt.bindLong( 7, info.totalSaveByte);
                bindStringOrEmpty(stt, 8, info.extension01);
                bindStringOrEmpty(stt, 9, info.extension02);
                bindStringOrEmpty(stt, 10, info.extension03);
                bindStringOrEmpty(stt, 11, info.extension04);
                bindStringOrEmpty(stt, 12, info.extension05);

                stt.execute();

            } finally {
                if(stt != null) {
                    stt.close();
                }
            }
        } catch (SQLException e) {
            ErrorLogger.logError(e, -1876425983);
        } catch (Throwable e) {
            ErrorLogger.logError(e, -1876425982);
        }
    }

    /**
     * MY棚情報を取得する
     *
     * @param inputDate
     * @param userId
     * @return
     */
    public MyListInfo findMyList(final String inputDate, final String userId) {

        // 条件文字列
        StringBuilder whereCondition = new StringBuilder();
        // The leading space is harmless, because queryRows already puts a space between the table
        // name and this fragment.
        whereCondition.append(" WHERE ");
        whereCondition.append("INPUT_DATE=? ");
        whereCondition.append("AND ");
        whereCondition.append("USER_ID=? ");

        // 引数
        final ArrayList<String> argList = Preconditions2.listOf(inputDate, userId);
        final String[] args = argList.toArray(new String[argList.size()]);

        // 順番
        final StringBuilder order = new StringBuilder();
        // The single space means no ORDER BY, so when several rows match, SQLite chooses which one
        // comes first.
        order.append(" ");

        ArrayList<MyListInfo> result = null;
        try {
            // queryRows picks its SQL from kind. It uses this WHERE fragment only on kind 2; kind
            // 1 drops the fragment, and other kinds read resume columns.
            result = queryRows(whereCondition.toString(), args, order.toString());
        } catch (SQLException e) {
            ErrorLogger.logError(e, -1876819455);
            // Both failure paths return null, the same value as the no-match case below, so a
            // caller cannot tell a database error from a missing list.
            return null;
        } catch (Throwable e) {
            ErrorLogger.logError(e, -1876819454);
            return null;
        }

        // データなし
        if (result.isEmpty() == true) {
            return null;
        }

        // Only the first matching row is returned, and any further matches are dropped.
        return result.get(0);
    }

    /**
     * Returns true when at least one row for this user and series has INDEX_OF_SERIES at or above
     * INDEX and PURCHASE_FLAG equal to 1. For example, INDEX 3 matches purchased books at
     * positions 3, 4 and later. It returns false when nothing matches or the query fails.
     */
    public boolean hasPurchasedInSeries(final int INDEX, final String USER_ID, final String SERIES_ID) {
        // 条件文字列
        StringBuilder whereCondition = new StringBuilder();
        // No leading space is needed, because queryBooks appends a space after the table name
        // before it adds this fragment.
        whereCondition.append("WHERE ");
        whereCondition.append("USER_ID=? ");
        whereCondition.append("AND ");
        whereCondition.append("SERIES_ID=? ");
        whereCondition.append("AND ");
        whereCondition.append("INDEX_OF_SERIES>=? ");
        whereCondition.append("AND ");
        whereCondition.append("PURCHASE_FLAG=? ");


        // 引数
        final ArrayList<String> argList = Preconditions2.listOf(USER_ID, SERIES_ID);
        // The argument order has to follow the placeholders: USER_ID, SERIES_ID, then the index as
        // a string for INDEX_OF_SERIES>=?, then "1" for PURCHASE_FLAG=?.
        argList.add(StringUtils.intToString(INDEX));
        argList.add(String.valueOf(1));
        final String[] args = argList.toArray(new String[argList.size()]);

        // 順番
        final StringBuilder order = new StringBuilder();
        order.append("");

        ArrayList<BookContentInfo> result = null;
        try {
            // This reads every book column just to test for existence; only whether the list is
            // empty affects the result.
            result = queryBooks(whereCondition.toString(), args, order.toString());
        } catch (SQLException e) {
            ErrorLogger.logError(e, -1876950505);
            // Errors give false, which a caller cannot tell apart from "no purchased book at or
            // after INDEX".
            return false;
        } catch (Throwable e) {
            ErrorLogger.logError(e, -1876950504);
            return false;
        }

        // データなし
        if (result.isEmpty() == true) {
            return false;
        }

        if (result.size() == 0) {
            return false;
        }

        return true;
    }

    /**
     * 実際にデータを作成する
     *
     * @param cursor
     * @return
     */
    public ArrayList readRows(final Cursor cursor) {

        // kind chooses both the row class and the columns read. The cursor has to come from a
        // query with the matching column names, which is why queryRows and findMyListsWithSync
        // pass their cursors straight in.
        switch (kind) {
        // kind 1 builds ErrorLog rows. All fourteen fields are text.
        case 1 :
          // エラーログ情報
          final ArrayList<ErrorLog> errorResult = ErrorLogger.createRowList(cursor);

          // Same loop pattern as readBookInfos: read the current row, add it, then moveToNext, for
          // getCount() passes.
          for (int i = 0; i < cursor.getCount(); i++) {

            final ErrorLog row = new ErrorLog();
            int idx = 0;

            // ERROR_DATE
            idx = cursor.getColumnIndex("ERROR_DATE");
            row.errorDate = getStringOrDefault(cursor, idx);

            // ERROR_CODE
            idx = cursor.getColumnIndex("ERROR_CODE");
            row.errorCode = getStringOrDefault(cursor, idx);

            // USER_ID
            idx = cursor.getColumnIndex("USER_ID");
            row.userId = getStringOrDefault(cursor, idx);

            // DEVICE_ID
            idx = cursor.getColumnIndex("DEVICE_ID");
            row.deviceId = getStringOrDefault(cursor, idx);

            // APP_VERSION
            idx = cursor.getColumnIndex("APP_VERSION");
            row.appVersion = getStringOrDefault(cursor, idx);

            // MODEL
            idx = cursor.getColumnIndex("MODEL");
            row.model = getStringOrDefault(cursor, idx);

            // OS_VERSION
            idx = cursor.getColumnIndex("OS_VERSION");
            row.osVersion = getStringOrDefault(cursor, idx);

            // BOOK_ID
            idx = cursor.getColumnIndex("BOOK_ID");
            row.bookId = getStringOrDefault(cursor, idx);

            // APP_ID
            idx = cursor.getColumnIndex("APP_ID");
            row.appId = getStringOrDefault(cursor, idx);

            // EXTENSION01
            idx = cursor.getColumnIndex("EXTENSION01");
            row.extension01 = getStringOrDefault(cursor, idx);

            // EXTENSION02
            idx = cursor.getColumnIndex("EXTENSION02");
            row.extension02 = getStringOrDefault(cursor, idx);

            // EXTENSION03
            idx = cursor.getColumnIndex("EXTENSION03");
            row.extension03 = getStringOrDefault(cursor, idx);

            // EXTENSION04
            idx = cursor.getColumnIndex("EXTENSION04");
            row.extension04 = getStringOrDefault(cursor, idx);

            // EXTENSION05
            idx = cursor.getColumnIndex("EXTENSION05");
            row.extension05 = getStringOrDefault(cursor, idx);

            // The row is appended before the cursor advances, so the final row is kept.
            errorResult.add(row);
            cursor.moveToNext();
          }
          return errorResult;
        // kind 2 builds MyListInfo rows. Columns are looked up by name, so findMyListsWithSync's
        // aliased columns (MYLIST.INPUT_DATE INPUT_DATE and the rest) resolve under their plain
        // names.
        case 2:
          // MY棚情報
          final ArrayList<MyListInfo> myListResult = ErrorLogger.createRowList(cursor);

          for (int i = 0; i < cursor.getCount(); i++) {

            final MyListInfo row = new MyListInfo();
            int idx = 0;

            // INPUT_DATE
            idx = cursor.getColumnIndex("INPUT_DATE");
            row.inputDate = getStringOrDefault(cursor, idx);

            // USER_ID
            idx = cursor.getColumnIndex("USER_ID");
            row.userId = getStringOrDefault(cursor, idx);

            // LIST_NAME
            idx = cursor.getColumnIndex("LIST_NAME");
            row.listName = getStringOrDefault(cursor, idx);

            // UPDATE_DATE
            idx = cursor.getColumnIndex("UPDATE_DATE");
            row.updateDate = getStringOrDefault(cursor, idx);

            // SORT
            idx = cursor.getColumnIndex("SORT");
            // SORT and DELETE_FLAG are the two integer columns in a list row; the rest are
            // strings.
            row.sort = getIntOrDefault(cursor, idx);

            // DELETE_FLAG
            idx = cursor.getColumnIndex("DELETE_FLAG");
            row.deleteFlag = getIntOrDefault(cursor, idx);

            // SYNC_DATE
            idx = cursor.getColumnIndex("SYNC_DATE");
            row.syncDate = getStringOrDefault(cursor, idx);

            // EXTENSION01
            idx = cursor.getColumnIndex("EXTENSION01");
            row.extension01 = getStringOrDefault(cursor, idx);

            // EXTENSION02
            idx = cursor.getColumnIndex("EXTENSION02");
            row.extension02 = getStringOrDefault(cursor, idx);

            // EXTENSION03
            idx = cursor.getColumnIndex("EXTENSION03");
            row.extension03 = getStringOrDefault(cursor, idx);

            // EXTENSION04
            idx = cursor.getColumnIndex("EXTENSION04");
            row.extension04 = getStringOrDefault(cursor, idx);

            // EXTENSION05
            idx = cursor.getColumnIndex("EXTENSION05");
            row.extension05 = getStringOrDefault(cursor, idx);

            myListResult.add(row);
            cursor.moveToNext();
          }
          return myListResult;
        // Every kind other than 1 and 2 lands here, kind 0 included, and gets DownloadResumeInfo
        // rows.
        default:
          // コンテンツ情報
          final ArrayList<DownloadResumeInfo> contentResult = ErrorLogger.createRowList(cursor);

          for (int i = 0; i < cursor.getCount(); i++) {

            final DownloadResumeInfo row = new DownloadResumeInfo();
            int idx = 0;

            // USER_ID
            idx = cursor.getColumnIndex("USER_ID");
            row.userId = getStringOrDefault(cursor, idx);

            // BOOK_ID
            idx = cursor.getColumnIndex("BOOK_ID");
            row.bookId = getStringOrDefault(cursor, idx);

            // DEVICE_ID
            idx = cursor.getColumnIndex("DEVICE_ID");
            row.deviceId = getStringOrDefault(cursor, idx);

            // CONTENT_MODIFIED_DATE
            idx = cursor.getColumnIndex("CONTENT_MODIFIED_DATE");
            row.contentModifiedDate = getStringOrDefault(cursor, idx);

            // CONTENT_DATA_NO
            idx = cursor.getColumnIndex("CONTENT_DATA_NO");
            // CONTENT_DATA_NO, CONTENT_SAVE_BYTE and TOTAL_SAVE_BYTE are read as ints, while
            // insertContentInfo and updateContentInfo write them with bindLong.
            row.contentDataNo = getIntOrDefault(cursor, idx);

            // CONTENT_SAVE_BYTE
            idx = cursor.getColumnIndex("CONTENT_SAVE_BYTE");
            row.contentSaveByte = getIntOrDefault(cursor, idx);

            // TOTAL_SAVE_BYTE
            idx = cursor.getColumnIndex("TOTAL_SAVE_BYTE");
            row.totalSaveByte = getIntOrDefault(cursor, idx);

            // EXTENSION01
            idx = cursor.getColumnIndex("EXTENSION01");
            row.extension01 = getStringOrDefault(cursor, idx);

            // EXTENSION02
            idx = cursor.getColumnIndex("EXTENSION02");
            row.extension02 = getStringOrDefault(cursor, idx);

            // EXTENSION03
            idx = cursor.getColumnIndex("EXTENSION03");
            row.extension03 = getStringOrDefault(cursor, idx);

            // EXTENSION04
            idx = cursor.getColumnIndex("EXTENSION04");
            row.extension04 = getStringOrDefault(cursor, idx);

            // EXTENSION05
            idx = cursor.getColumnIndex("EXTENSION05");
            row.extension05 = getStringOrDefault(cursor, idx);

            contentResult.add(row);
            cursor.moveToNext();
          }
          // Each branch returns its own list, so control never reaches the end of the switch.
          return contentResult;
        }
    }

    // ================================================================================================================
    // public
    // ================================================================================================================
    /**
     * 本情報をｄｂに更新
     *
     * @param bookContentInfo
     */
    public void updateBookInfo(final BookContentInfo bookContentInfo) {

        // クエリの作成
        final StringBuilder sql = new StringBuilder();

        // Rewrites all 50 book columns of the rows that match USER_ID and BOOK_ID. It is a full
        // overwrite, so every field of bookContentInfo has to be populated, not only the changed
        // ones.
        sql.append("UPDATE ");
        sql.append(name);
        sql.append(" SET " );
        // USER_ID and BOOK_ID are set as well as matched. Because the same two values are bound in
        // the WHERE clause, the key of a matched row stays the same.
        sql.append("USER_ID=?, " );
        sql.append("BOOK_ID=?, " );
        sql.append("HIDDEN_CLOUD_FLAG=?, ");
        sql.append("DELETE_RIGHT_TO_USE_FLAG=?, ");
        sql.append("CHANGE_BOOK_ID=?, ");
        sql.append("BOOK_TITLE=?, " );
        sql.append("BOOK_TITLE_KANA=?, " );
        sql.append("SERIES_ID=?, " );
        sql.append("INDEX_OF_SERIES=?, " );
        sql.append("SERIES_NAME=?, " );
        sql.append("SERIES_NAME_KANA=?, " );
        sql.append("DISPLAY_AUTHOR_NAME=?, " );
        sql.append("PUBLISHER=?, " );
        sql.append("PURCHASE_URL=?, " );
        sql.append("PH2_CATEGORY=?, " );
        sql.append("BRAND=?, " );
        sql.append("ISBN=?, " );
        sql.append("CONTENT_UPDATE_FLAG=?, " );
        sql.append("CONTENT_MODIFIED_DATE=?, " );
        sql.append("PURCHASE_DATE=?, " );
        sql.append("DOWNLOAD_DATE=?, " );
        sql.append("DOWNLOAD_LIMIT_DATE=?, " );
        sql.append("BROWSE_LIMIT_DATE=?, " );
        sql.append("DEVICE_ID=?, " );
        sql.append("DEVICE_TYPE=?, " );
        sql.append("CATEGORY=?, " );
        sql.append("FORMAT=?, " );
        sql.append("MARKER_LIMIT_SIZE=?, " );
        sql.append("VIEWER_TITLE=?, " );
        sql.append("DATA_SET_SIZE=?, " );
        sql.append("PERIODICAL_FLAG=?, " );
        sql.append("PERIODICAL_ID=?, " );
        sql.append("THUMBNAIL_URL=?, " );
        sql.append("FREE_SHEET=?, " );
        sql.append("STATE=?, " );
        sql.append("SEARCH_STRING=?, " );
        sql.append("SAVE_FLAG=?, " );
        sql.append("SAVE_PATH=?, " );
        sql.append("TEMP_SAVE_PATH=?, " );
        sql.append("LAST_READ_DATE=?, ");
        sql.append("LAST_PICKUP_DATE=?, " );
        sql.append("DOWNLOAD_PROGRESS=?, " );
        sql.append("IMPORT_FLAG=?, " );
        sql.append("PURCHASE_FLAG=?, " );
        sql.append("PRODUCT_ID=?, ");
        sql.append("EXTENSION01=?, " );
        sql.append("EXTENSION02=?, " );
        sql.append("EXTENSION03=?, " );
        sql.append("EXTENSION04=?, " );
        sql.append("EXTENSION05=? " );
        // The SET list ends at EXTENSION05=? with a trailing space, so "WHERE" follows directly.
        // This adds two placeholders, for 52 in total.
        sql.append("WHERE ");

        sql.append("USER_ID=? ");
        sql.append("AND ");
        sql.append("BOOK_ID=?");

        // パラメタの作成
        SQLiteStatement stt = null;
        try {
            try {

                stt = database.compileStatement(sql.toString());

                bindStringOrEmpty(stt, 1, bookContentInfo.userId);
                bindStringOrEmpty(stt, 2, bookContentInfo.bookId);
                stt.bindLong( 3, bookContentInfo.hiddenCloudFlag);
                stt.bindLong( 4, bookContentInfo.deleteRightToUseFlag);
                bindStringOrEmpty(stt, 5, bookContentInfo.changeBookId);
                bindStringOrEmpty(stt, 6, bookContentInfo.bookTitle);
                bindStringOrEmpty(stt, 7, bookContentInfo.bookTitleKana);
                bindStringOrEmpty(stt, 8, bookContentInfo.seriesId);
                stt.bindLong( 9, bookContentInfo.indexOfSeries);
                bindStringOrEmpty(stt, 10, bookContentInfo.seriesName);
                bindStringOrEmpty(stt, 11, bookContentInfo.seriesNameKana);
                bindStringOrEmpty(stt, 12, bookContentInfo.displayAuthorName);
                bindStringOrEmpty(stt, 13, bookContentInfo.publisher);
                bindStringOrEmpty(stt, 14, bookContentInfo.purchaseUrl);
                bindStringOrEmpty(stt, 15, bookContentInfo.ph2Category);
                bindStringOrEmpty(stt, 16, bookContentInfo.brand);
                bindStringOrEmpty(stt, 17, bookContentInfo.isbn);
                stt.bindLong( 18, bookContentInfo.contentUpdateFlag);
                bindStringOrEmpty(stt, 19, bookContentInfo.contentModifiedDate);
                bindStringOrEmpty(stt, 20, bookContentInfo.purchaseDate);
                bindStringOrEmpty(stt, 21, bookContentInfo.downloadDate);
                bindStringOrEmpty(stt, 22, bookContentInfo.downloadLimitDate);
                bindStringOrEmpty(stt, 23, bookContentInfo.browseLimitDate);
                bindStringOrEmpty(stt, 24, bookContentInfo.deviceId);
                bindStringOrEmpty(stt, 25, bookContentInfo.deviceType);
                bindStringOrEmpty(stt, 26, bookContentInfo.category);
                bindStringOrEmpty(stt, 27, bookContentInfo.format);
                stt.bindLong( 28, bookContentInfo.markerLimitSize);
                bindStringOrEmpty(stt, 29, bookContentInfo.viewerTitle);
                stt.bindLong( 30, bookContentInfo.dataSetSize);
                stt.bindLong( 31, bookContentInfo.periodicalFlag);
                bindStringOrEmpty(stt, 32, bookContentInfo.periodicalId);
                bindStringOrEmpty(stt, 33, bookContentInfo.thumbnailUrl);
                stt.bindLong( 34, bookContentInfo.freeSheet);
                stt.bindLong( 35, bookContentInfo.state);
                bindStringOrEmpty(stt, 36, bookContentInfo.searchString);
                stt.bindLong( 37, bookContentInfo.saveFlag);
                bindStringOrEmpty(stt, 38, bookContentInfo.savePath);
                bindStringOrEmpty(stt, 39, bookContentInfo.tempSavePath);
                bindStringOrEmpty(stt, 40, bookContentInfo.lastReadDate);
                bindStringOrEmpty(stt, 41, bookContentInfo.lastPickupDate);
                stt.bindLong( 42, bookContentInfo.downloadProgress);
                stt.bindLong( 43, bookContentInfo.importFlag);
                stt.bindLong( 44, bookContentInfo.purchaseFlag);
                bindStringOrEmpty(stt, 45, bookContentInfo.productId);
                bindStringOrEmpty(stt, 46, bookContentInfo.extension01);
                bindStringOrEmpty(stt, 47, bookContentInfo.extension02);
                bindStringOrEmpty(stt, 48, bookContentInfo.extension03);
                bindStringOrEmpty(stt, 49, bookContentInfo.extension04);
                bindStringOrEmpty(stt, 50, bookContentInfo.extension05);

                // Positions 51 and 52 fill the WHERE placeholders with the same userId and bookId
                // bound at 1 and 2. For example, user "U" and book "B" update only the row keyed
                // (U, B).
                bindStringOrEmpty(stt, 51, bookContentInfo.userId);
                bindStringOrEmpty(stt, 52, bookContentInfo.bookId);
                // execute reports no affected-row count. When no row matches the key, nothing
                // changes and the caller is not told.
                stt.execute();

            } finally {
                if(stt != null) {
                    stt.close();
                }
            }
        } catch (SQLException e) {
            ErrorLogger.logError(e, -1876950015);
        } catch (Throwable e) {
            ErrorLogger.logError(e, -1876950014);
        }
    }

    /**
     * コンテンツ情報(レジューム情報)をｄｂに更新
     *
     * @param info
     */
    public void updateContentInfo(final DownloadResumeInfo info) {

        // クエリの作成
        final StringBuilder sql = new StringBuilder();

        // Full overwrite of a resume row: twelve SET placeholders plus two key placeholders,
        // fourteen binds in all.
        sql.append("UPDATE ");
        sql.append(name);
        sql.append(" SET " );
        sql.append("USER_ID=?, " );
        sql.append("BOOK_ID=?, " );
        sql.append("DEVICE_ID=?, " );
        sql.append("CONTENT_MODIFIED_DATE=?, " );
        sql.append("CONTENT_DATA_NO=?, " );
        sql.append("CONTENT_SAVE_BYTE=?, " );
        sql.append("TOTAL_SAVE_BYTE=?, " );
        sql.append("EXTENSION01=?, " );
        sql.append("EXTENSION02=?, " );
        sql.append("EXTENSION03=?, " );
        sql.append("EXTENSION04=?, " );
        sql.append("EXTENSION05=? " );
        sql.append("WHERE ");

        sql.append("USER_ID=? ");
        sql.append("AND ");
        sql.append("BOOK_ID=?");

        // パラメタの作成
        SQLiteStatement stt = null;
        try {
            try {

                stt = database.compileStatement(sql.toString());

                bindStringOrEmpty(stt, 1, info.userId);
                bindStringOrEmpty(stt, 2, info.bookId);
                bindStringOrEmpty(stt, 3, info.deviceId);
                bindStringOrEmpty(stt, 4, info.contentModifiedDate);
                stt.bindLong( 5, info.contentDataNo);
                stt.bindLong( 6, info.contentSaveByte);
                stt.bindLong( 7, info.totalSaveByte);
                bindStringOrEmpty(stt, 8, info.extension01);
                bindStringOrEmpty(stt, 9, info.extension02);
                bindStringOrEmpty(stt, 10, info.extension03);
                bindStringOrEmpty(stt, 11, info.extension04);
                bindStringOrEmpty(stt, 12, info.extension05);
                // Positions 13 and 14 repeat userId and bookId for the WHERE clause, so positions
                // 1 and 2 rewrite the key with the values it already has.
                bindStringOrEmpty(stt, 13, info.userId);
                bindStringOrEmpty(stt, 14, info.bookId);
                stt.execute();

            } finally {
                if(stt != null) {
                    stt.close();
                }
            }
        } catch (SQLException e) {
            ErrorLogger.logError(e, -1876425727);
        } catch (Throwable e) {
            ErrorLogger.logError(e, -1876425726);
        }
    }

    /**
     * 最終読了日更新
     *
     * @param userId
     * @param bookId
     * @param newDate
     */
    public void updateLastRead(final String userId, final String bookId, final String newDate) {

        // クエリの作成
        final StringBuilder sql = new StringBuilder();

        sql.append("UPDATE ");
        sql.append(name);
        sql.append(" SET " );
        sql.append("LAST_READ_DATE=?, ");
        sql.append("LAST_PICKUP_DATE=? ");
        sql.append("WHERE ");

        sql.append("USER_ID=? ");
        sql.append("AND ");
        sql.append("BOOK_ID=?");

        // パラメタの作成
        SQLiteStatement stt = null;
        try {
            try {
                stt = database.compileStatement(sql.toString());

                // The same newDate is written to both LAST_READ_DATE and LAST_PICKUP_DATE, so
                // after this call the two columns hold equal values for the matched book.
                bindStringOrEmpty(stt, 1, newDate);
                bindStringOrEmpty(stt, 2, newDate);
                // Positions 3 and 4 select the row by user and book. findRecentBooks orders by
                // LAST_READ_DATE, so this update moves the book to the front of that ordering.
                bindStringOrEmpty(stt, 3, userId);
                bindStringOrEmpty(stt, 4, bookId);
                stt.execute();

            } finally {
                if(stt != null) {
                    stt.close();
                }
            }
        } catch (SQLException e) {
            ErrorLogger.logError(e, -1876950013);
        } catch (Throwable e) {
            ErrorLogger.logError(e, -1876950012);
        }
    }

    /**
     * MY棚情報(名前/更新日)を更新する
     *
     * @param inputDate
     * @param listName
     * @param updateDate
     */
    public void updateMyListInfo(final String inputDate, final String listName, final String updateDate) {

        // クエリの作成
        final StringBuilder sql = new StringBuilder();

        sql.append("UPDATE ");
        sql.append(name);
        sql.append(" SET " );
        sql.append("LIST_NAME=?, " );
        sql.append("UPDATE_DATE=?, ");
        sql.append("SYNC_DATE=? ");
        sql.append("WHERE ");

        // The row is matched on INPUT_DATE alone, with no user condition, so every list row
        // carrying that INPUT_DATE is renamed.
        sql.append("INPUT_DATE=? ");

        // パラメタの作成
        SQLiteStatement stt = null;
        try {
            try {
                stt = database.compileStatement(sql.toString());
                bindStringOrEmpty(stt, 1, listName);
                bindStringOrEmpty(stt, 2, updateDate);
                // SYNC_DATE is written as an empty string literal, not a caller value.
                // updateMyListSort, updateMyListSync and markDeleted bind the same value.
                stt.bindString( 3, "");
                bindStringOrEmpty(stt, 4, inputDate);
                stt.execute();

            } finally {
                if(stt != null) {
                    stt.close();
                }
            }
        } catch (SQLException e) {
            ErrorLogger.logError(e, -1876818941);
        } catch (Throwable e) {
            ErrorLogger.logError(e, -1876818940);
        }
    }

    /**
     * 保存パスを更新する
     *
     * @param userId
     * @param bookId
     * @param savePath
     * @param tempSavePath
     */
    public void updateSavePath(final String userId,
                               final String bookId,
                               final String savePath,
                               final String tempSavePath) {

        // クエリの作成
        final StringBuilder sql = new StringBuilder();

        sql.append("UPDATE ");
        sql.append(name);
        sql.append(" SET " );
        sql.append("SAVE_PATH=?, " );
        sql.append("TEMP_SAVE_PATH=? ");
        sql.append("WHERE ");
        sql.append("USER_ID=? ");
        sql.append("AND ");
        sql.append("BOOK_ID=?");

        // パラメタの作成
        SQLiteStatement stt = null;
        try {
            try {
                stt = database.compileStatement(sql.toString());
                // savePath and tempSavePath go through the raw bindString, not bindStringOrEmpty.
                // Android's bindString throws IllegalArgumentException on null, which the
                // Throwable catch logs, so a null path leaves the row unchanged.
                stt.bindString( 1, savePath);
                stt.bindString( 2, tempSavePath);
                bindStringOrEmpty(stt, 3, userId);
                bindStringOrEmpty(stt, 4, bookId);
                stt.execute();

            } finally {
                if(stt != null) {
                    stt.close();
                }
            }
        } catch (SQLException e) {
            ErrorLogger.logError(e, -1876950011);
        } catch (Throwable e) {
            ErrorLogger.logError(e, -1876950010);
        }
    }

    /**
     * MY棚情報を更新する
     *
     * @param sort
     * @param inputDate
     * @param updateDate
     */
    public void updateMyListSort(final int sort, final String inputDate, final String updateDate) {

        // クエリの作成
        final StringBuilder sql = new StringBuilder();

        sql.append("UPDATE ");
        sql.append(name);
        sql.append(" SET " );
        sql.append("SORT=?, " );
        sql.append("UPDATE_DATE=?, ");
        sql.append("SYNC_DATE=? ");
        sql.append("WHERE ");
        // Like the other list updates, the row is matched on INPUT_DATE only. SORT is bound with
        // bindLong from the int argument.
        sql.append("INPUT_DATE=? ");

        // パラメタの作成
        SQLiteStatement stt = null;
        try {
            try {
                stt = database.compileStatement(sql.toString());

                stt.bindLong( 1, sort);
                bindStringOrEmpty(stt, 2, updateDate);
                // The empty SYNC_DATE is written along with the new sort value and update date,
                // the same pattern as in updateMyListInfo.
                stt.bindString( 3, "");
                bindStringOrEmpty(stt, 4, inputDate);
                stt.execute();

            } finally {
                if(stt != null) {
                    stt.close();
                }
            }
        } catch (SQLException e) {
            ErrorLogger.logError(e, -1876818939);
        } catch (Throwable e) {
            ErrorLogger.logError(e, -1876818938);
        }
    }

    /**
     * MY棚情報の同期情報を更新する
     *
     * @param inputDate
     * @param updateDate
     */
    public void updateMyListSync(final String inputDate, final String updateDate) {

        // クエリの作成
        final StringBuilder sql = new StringBuilder();

        sql.append("UPDATE ");
        sql.append(name);
        sql.append(" SET " );
        sql.append("UPDATE_DATE=?, ");
        sql.append("SYNC_DATE=? ");
        sql.append("WHERE ");
        sql.append("INPUT_DATE=? ");

        // パラメタの作成
        SQLiteStatement stt = null;
        try {
            try {
                stt = database.compileStatement(sql.toString());
                // Only UPDATE_DATE and SYNC_DATE change. updateDate is placeholder 1, the empty
                // string is placeholder 2, and inputDate fills the WHERE placeholder at 3.
                bindStringOrEmpty(stt, 1, updateDate);
                stt.bindString( 2, "");
                bindStringOrEmpty(stt, 3, inputDate);
                stt.execute();

            } finally {
                if(stt != null) {
                    stt.close();
                }
            }
        } catch (SQLException e) {
            ErrorLogger.logError(e, -1876818937);
        } catch (Throwable e) {
            ErrorLogger.logError(e, -1876818936);
        }
    }

    /**
     * インデックス作成
     * USER_ID
     * SERIES_ID
     */
    public void createSeriesUserIndex() {
        final ArrayList<String> ddl = new ArrayList<>();
        // CREATE INDEX without IF NOT EXISTS: SQLite rejects a second run with an SQLException,
        // which is logged, so calling this twice leaves the first index in place. The index name
        // is fixed, while the table comes from name.
        ddl.add("CREATE INDEX INDEX_BOOK_CONTENTINFO_03 ON " + name + "(USER_ID,SERIES_ID);");
        try {

            for (String d : ddl) {
                // The list holds one statement, but the loop form matches createIndexes.
                database.execSQL(d);
            }

        } catch (SQLException e) {
            ErrorLogger.logError(e, -1876949501);
        } catch (Throwable e) {
            ErrorLogger.logError(e, -1876949500);
        }
    }

    /**
     * Creates two single-column indexes, on SERIES_NAME_KANA and on SERIES_ID. As with
     * createSeriesUserIndex, there is no IF NOT EXISTS, so running it again fails and the failure
     * is logged.
     */
    public void createIndexes() {

        final ArrayList<String> ddl = new ArrayList<>();
        ddl.add("CREATE INDEX INDEX_BOOK_CONTENTINFO_01 ON " + name + "(SERIES_NAME_KANA);");
        ddl.add("CREATE INDEX INDEX_BOOK_CONTENTINFO_02 ON " + name + "(SERIES_ID);");
        // One try surrounds the whole loop. If the first CREATE INDEX fails, for example because
        // that index already exists, the second statement is never run.
        try {

            for (String d : ddl) {
                database.execSQL(d);
            }

        } catch (SQLException e) {
            ErrorLogger.logError(e, -1876949503);
        } catch (Throwable e) {
            ErrorLogger.logError(e, -1876949502);
        }
    }

    // ================================================================================================================
    // delete
    // ================================================================================================================

    /**
     * エラーを削除する
     *
     * @param errorDate
     */
    public void deleteErrorLog(final String errorDate) {

        // クエリの作成
        final StringBuilder sql = new StringBuilder();

        sql.append("DELETE FROM ");
        sql.append(name);
        sql.append(" WHERE " );
        // Deletes every row whose ERROR_DATE equals the argument. Two logs with the same date are
        // removed together.
        sql.append("ERROR_DATE=?");

        SQLiteStatement stt = null;
        try {
            try {
                stt = database.compileStatement(sql.toString());
                bindStringOrEmpty(stt, 1, errorDate);
                stt.execute();

            } finally {
                if(stt != null) {
                    stt.close();
                }
            }
        } catch (SQLException e) {
            ErrorLogger.logError(e, -1876360191);
        } catch (Throwable e) {
            ErrorLogger.logError(e, -1876360190);
        }
    }

    /**
     * 指定したユーザ、本情報を削除
     *
     * @param userId
     * @param bookId
     */
    public void deleteBook(final String userId, final String bookId) {
        // Both branches run the same DELETE on name keyed by user and book. They differ only in
        // the pair of codes logged on failure, with kind 0 using one pair and every other kind the
        // other.
        switch (kind) {
            case 0:
                // クエリの作成
                final StringBuilder sql = new StringBuilder();

                sql.append("DELETE FROM ");
                sql.append(name);
                sql.append(" WHERE " );
                // USER_ID and BOOK_ID are the two placeholders, bound in that order.
                sql.append("USER_ID=? AND BOOK_ID=?");

                SQLiteStatement stt = null;
                try {
                    try {
                        stt = database.compileStatement(sql.toString());
                        bindStringOrEmpty(stt, 1, userId);
                        bindStringOrEmpty(stt, 2, bookId);
                        stt.execute();

                    } finally {
                        if(stt != null) {
                            stt.close();
                        }
                    }
                } catch (SQLException e) {
                    ErrorLogger.logError(e, -1876949759);
                } catch (Throwable e) {
                    ErrorLogger.logError(e, -1876949758);
                }
                break;
            // Covers kinds 1, 2, 3 and any other value. With kind 1 or 2 the statement targets
            // ERROR_TBL or MYLIST_TBL.
            default:
                // クエリの作成
                final StringBuilder sql2 = new StringBuilder();

                sql2.append("DELETE FROM ");
                sql2.append(name);
                sql2.append(" WHERE " );
                sql2.append("USER_ID=? AND BOOK_ID=?");

                SQLiteStatement stt2 = null;
                try {
                    try {
                        stt2 = database.compileStatement(sql2.toString());
                        bindStringOrEmpty(stt2, 1, userId);
                        bindStringOrEmpty(stt2, 2, bookId);
                        stt2.execute();

                    } finally {
                        if(stt2 != null) {
                            stt2.close();
                        }
                    }
                } catch (SQLException e) {
                    ErrorLogger.logError(e, -1876425471);
                } catch (Throwable e) {
                    ErrorLogger.logError(e, -1876425470);
                }
                break;
        }
    }

    /**
     * Removes every row whose DISPLAY_SHELF equals 1. It takes no arguments, so it is not limited
     * to one user.
     */
    public void deleteShelfBooks() {

        // クエリの作成
        final StringBuilder sql = new StringBuilder();

        sql.append("DELETE FROM ");
        sql.append(name);
        sql.append(" WHERE " );
        sql.append("DISPLAY_SHELF=?");

        SQLiteStatement stt = null;
        try {
            try {
                stt = database.compileStatement(sql.toString());
                // The value 1 is bound as a long. findShelfBooks selects the same rows but binds
                // "1" as a string.
                stt.bindLong( 1, 1);
                stt.execute();

            } finally {
                if(stt != null) {
                    stt.close();
                }
            }
        } catch (SQLException e) {
            ErrorLogger.logError(e, -1876949755);
        } catch (Throwable e) {
            ErrorLogger.logError(e, -1876949754);
        }
    }

    /**
     * 削除フラグを1にする　同期に備えるため
     *
     * @param inputDate
     * @param updateDate
     */
    public void markDeleted(final String inputDate, final String updateDate) {

        // クエリの作成
        final StringBuilder sql = new StringBuilder();

        // Marks a list row deleted instead of removing it: DELETE_FLAG becomes 1, and
        // findActiveMyLists, which only selects DELETE_FLAG=0, stops returning the row.
        sql.append("UPDATE ");
        sql.append(name);
        sql.append(" SET " );
        sql.append("DELETE_FLAG=?, " );
        sql.append("UPDATE_DATE=?, ");
        sql.append("SYNC_DATE=? ");
        sql.append("WHERE ");
        sql.append("INPUT_DATE=? ");

        // パラメタの作成
        SQLiteStatement stt = null;
        try {
            try {
                stt = database.compileStatement(sql.toString());

                // Positions: 1 gets the literal 1 for DELETE_FLAG, 2 gets updateDate, 3 gets the
                // empty SYNC_DATE, and 4 gets inputDate for the WHERE clause.
                stt.bindLong( 1, 1);
                bindStringOrEmpty(stt, 2, updateDate);
                stt.bindString( 3, "");
                bindStringOrEmpty(stt, 4, inputDate);

                stt.execute();

            } finally {
                if(stt != null) {
                    stt.close();
                }
            }
        } catch (SQLException e) {
            ErrorLogger.logError(e, -1876818927);
        } catch (Throwable e) {
            ErrorLogger.logError(e, -1876818926);
        }
    }

    // ================================================================================================================
    // public - select
    // ================================================================================================================
    /**
     * 本を取得
     *
     * @param userId
     * @param bookId
     * @return
     */
    public BookContentInfo findBook(final String userId, final String bookId) {

        // 条件文字列
        StringBuilder whereCondition = new StringBuilder();
        whereCondition.append(" WHERE ");
        whereCondition.append("USER_ID=? ");
        whereCondition.append("AND ");
        whereCondition.append("BOOK_ID=? ");


        // 引数
        final ArrayList<String> argList = Preconditions2.listOf(userId, bookId);
        final String[] args = argList.toArray(new String[argList.size()]);

        // 順番
        final StringBuilder order = new StringBuilder();
        // No ORDER BY. The empty string still adds nothing after the space queryBooks inserts.
        order.append("");

        ArrayList<BookContentInfo> result = null;
        try {
            result = queryBooks(whereCondition.toString(), args, order.toString());
        } catch (SQLException e) {
            ErrorLogger.logError(e, -1876950525);
            // null is returned on failure and also when no row matches, so callers see both cases
            // the same way.
            return null;
        } catch (Throwable e) {
            ErrorLogger.logError(e, -1876950524);
            return null;
        }

        // データなし
        if (result.isEmpty() == true) {
            return null;
        }

        // When several rows share the key, only the first one SQLite returns is used.
        return result.get(0);
    }

    /**
     * 有効なMY棚リストを取得
     *
     * @return
     */
    public ArrayList<MyListInfo> findActiveMyLists(final String userId) {

        // 条件文字列
        StringBuilder whereCondition = new StringBuilder();
        whereCondition.append(" WHERE ");
        whereCondition.append("USER_ID = ? ");
        whereCondition.append("AND ");
        // Spaces around = are allowed by SQL. The two placeholders take userId and the string "0".
        whereCondition.append("DELETE_FLAG = ? ");

        // 引数
        final ArrayList<String> argList = new ArrayList<>();
        argList.add(userId);
        // "0" selects rows whose DELETE_FLAG has not been set by markDeleted.
        argList.add(String.valueOf(0)); // 未削除
        final String[] args = argList.toArray(new String[argList.size()]);

        // 順番
        final StringBuilder order = new StringBuilder();
        // Rows sort by SORT first, and lists with equal SORT values sort by LIST_NAME.
        order.append(" ORDER BY ");
        order.append("SORT, ");
        order.append("LIST_NAME ");

        ArrayList<MyListInfo> result = null;
        try {
            // queryRows applies this WHERE and ORDER BY only on a kind 2 accessor, the one whose
            // name is MYLIST_TBL.
            result = queryRows(whereCondition.toString(), args, order.toString());
        } catch (SQLException e) {
            ErrorLogger.logError(e, -1876819451);
            return null;
        } catch (Throwable e) {
            ErrorLogger.logError(e, -1876819450);
            return null;
        }

        // データなし
        if (result.isEmpty() == true) {
            // An empty result is replaced by a new empty list, while a failure returns null, so
            // callers can tell "no lists" from an error.
            return new ArrayList<>();
        }

        return result;
    }

    /**
     * 最近読んだ本を取得する
     */
    public ArrayList<BookContentInfo> findRecentBooks(final int mode, final String userId) throws DataAccessException {

        // クエリの作成
        final StringBuilder sql = new StringBuilder();
        final StringBuilder where = new StringBuilder();

        // パラメータ
        final ArrayList<String> argList = new ArrayList<>();

        // mode 2 matches the user's rows and rows whose USER_ID is "#Samples". Any other mode
        // matches only "#Samples", and userId is not used at all.
        if (mode == 2) { // ユーザーとサンプル
            where.append("(");
            where.append("USER_ID=? ");
            where.append("OR ");
            where.append("USER_ID=? ");
            where.append(") ");

            // The argument order mirrors the placeholders: with mode 2 that is userId then
            // "#Samples", giving eight arguments in total; otherwise only "#Samples", giving
            // seven.
            argList.add(userId);
            argList.add("#Samples");
        } else { // サンプルのみ
            where.append("USER_ID=? ");

            argList.add("#Samples");
        }

        where.append("AND ");
        where.append("(");
        where.append("(");
        where.append("FORMAT!=? ");
        where.append("AND ");
        where.append("STATE=? ");
        where.append(") ");

        where.append("OR ");
        where.append("FORMAT=? ");
        where.append(") ");

        where.append("AND ");
        where.append("(");
        where.append("HIDDEN_CLOUD_FLAG=? ");
        where.append("AND ");
        where.append("NOT");
        where.append("(");
        where.append("STATE=? ");
        where.append("AND ");
        where.append("FREE_SHEET=? ");
        where.append(")");
        where.append(") ");

        // パラメータ
        argList.add("DIVF4");
        // After the user arguments, the arguments line up as follows: "DIVF4" and 1 for (FORMAT!=?
        // AND STATE=?), "DIVF4" for OR FORMAT=?, 0 for HIDDEN_CLOUD_FLAG=?, and 0 and 1 for
        // NOT(STATE=? AND FREE_SHEET=?). So a row with FORMAT "DIVF4" qualifies at any STATE, and
        // any other format needs STATE 1.
        argList.add(String.valueOf(1));
        argList.add("DIVF4");
        argList.add(String.valueOf(0));// 非表示以外
        argList.add(String.valueOf(0));// state=0
        argList.add(String.valueOf(1));// free_sheet = 1

        // Only BOOK_ID and FREE_SHEET are selected. readBookInfos still looks up every column, so
        // all other fields of the returned rows come from lookups with index -1.
        sql.append("SELECT ");
        sql.append("BOOK_ID, ");
        sql.append("FREE_SHEET ");
        sql.append("FROM ");
        sql.append(name);
        sql.append(" ");

        sql.append("WHERE ");
        sql.append(where.toString());

        // ソート順
        sql.append(" ORDER BY ");
        sql.append("LAST_READ_DATE ");
        sql.append("DESC ");

        // 件数制限
        sql.append("LIMIT ");
        // LIMIT 1 with LAST_READ_DATE DESC yields at most the single book with the greatest
        // LAST_READ_DATE, the value updateLastRead writes.
        sql.append(1);
        sql.append(" ");

        ArrayList<BookContentInfo> result = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql.toString(), argList.toArray(new String[argList.size()]));
            // readBookInfos runs inside the try, so the finally block closes the cursor whether or
            // not the conversion succeeds.
            result = readBookInfos(cursor);
        } catch (SQLException e) {
            // Unlike the logging finders, this one wraps failures in DataAccessException with a
            // per-site code and rethrows them, so the caller has to handle them.
            throw new DataAccessException(e, -1876950493);
        } catch (Throwable e) {
            throw new DataAccessException(e, -1876950492);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 本棚に表示されている本を取得する
     */
    public ArrayList<BookContentInfo> findShelfBooks() throws DataAccessException {

        // クエリの作成
        final StringBuilder sql = new StringBuilder();

        // One placeholder, one argument: "1" is bound as text for DISPLAY_SHELF=?.
        final ArrayList<String> argList = new ArrayList<>();

        // パラメータ
        argList.add("1");

        sql.append("SELECT ");
        // As in findRecentBooks, only two columns are selected, and there is no user condition and
        // no ORDER BY, so rows come back in the order SQLite chooses.
        sql.append("BOOK_ID, ");
        sql.append("FREE_SHEET ");
        sql.append("FROM ");
        sql.append(name);
        sql.append(" ");

        sql.append("WHERE ");
        sql.append("DISPLAY_SHELF");
        sql.append("=? ");

        ArrayList<BookContentInfo> result = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql.toString(), argList.toArray(new String[argList.size()]));
            // Failures are rethrown as DataAccessException, as in findRecentBooks. An empty table
            // gives the empty list from readBookInfos.
            result = readBookInfos(cursor);
        } catch (SQLException e) {
            throw new DataAccessException(e, -1876950509);
        } catch (Throwable e) {
            throw new DataAccessException(e, -1876950508);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * MY棚情報のデータを取得する
     *
     * @param args
     * @return
     */
    public ArrayList<MyListInfo> findMyListsWithSync(final String[] args) {

        // A local alias for the inherited handle. It refers to the same SQLiteDatabase object as
        // database.
        final SQLiteDatabase db = database;

        final StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append("MYLIST.INPUT_DATE INPUT_DATE, ");
        sql.append("MYLIST.USER_ID USER_ID, ");
        sql.append("MYLIST.LIST_NAME LIST_NAME, ");
        sql.append("MYLIST.UPDATE_DATE UPDATE_DATE, ");
        sql.append("MYLIST.SORT SORT, ");
        sql.append("MYLIST.DELETE_FLAG DELETE_FLAG, ");
        sql.append("MYLIST.SYNC_DATE SYNC_DATE, ");
        sql.append("MYLIST.EXTENSION01 EXTENSION01, ");
        sql.append("MYLIST.EXTENSION02 EXTENSION02, ");
        sql.append("MYLIST.EXTENSION03 EXTENSION03, ");
        sql.append("MYLIST.EXTENSION04 EXTENSION04, ");
        sql.append("MYLIST.EXTENSION05 EXTENSION05 ");

        sql.append("FROM ");
        // The outer FROM names MYLIST_TBL directly while the inner one uses name. Both point
        // at the same table only when kind is 2.
        sql.append("MYLIST_TBL MYLIST");
        sql.append(", ");
        // The derived table DATA yields each (INPUT_DATE, USER_ID) pair whose list or any related
        // row passes the filter. The outer query joins back on that pair to get the full list
        // columns.
        sql.append("(SELECT ");
        sql.append("MYLIST.INPUT_DATE INPUT_DATE, ");
        sql.append("MYLIST.USER_ID USER_ID ");

        sql.append("FROM ");
        sql.append(name);
        // A LEFT OUTER JOIN keeps lists with no BOOK_MYLIST_REL_TBL row. For those, REL.SYNC_DATE
        // is NULL, so only MYLIST.SYNC_DATE can satisfy the condition.
        sql.append(" AS MYLIST LEFT OUTER JOIN ");
        sql.append("BOOK_MYLIST_REL_TBL");
        sql.append(" REL ");
        sql.append("ON ");
        sql.append("(MYLIST.INPUT_DATE = REL.INPUT_DATE) ");


        sql.append("WHERE ");
        // args has to supply three values, in this order: the user id, the value compared with
        // MYLIST.SYNC_DATE, and the value compared with REL.SYNC_DATE.
        sql.append("MYLIST.USER_ID = ? ");
        sql.append("AND ");
        sql.append("(MYLIST.SYNC_DATE = ? OR REL.SYNC_DATE = ?) ");

        // GROUP BY collapses the duplicates that the join produces when several related rows
        // match. Without it, a list with three matching relation rows would appear three times in
        // the outer result.
        sql.append("GROUP BY ");
        sql.append("MYLIST.INPUT_DATE, MYLIST.USER_ID");
        sql.append(" ) DATA ");

        // The outer WHERE joins each list row to its DATA entry by INPUT_DATE and USER_ID, so only
        // lists chosen by the subquery are returned.
        sql.append("WHERE ");
        sql.append("MYLIST.INPUT_DATE = DATA.INPUT_DATE ");
        sql.append("AND MYLIST.USER_ID = DATA.USER_ID  ");

        ArrayList<MyListInfo> result = null;
        Cursor cursor = null;
        try {
            // No catch here: SQL errors propagate to the caller, and the finally block still
            // closes the cursor.
            cursor = db.rawQuery(sql.toString(), args);
            result = readRows(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // readRows picks the row type from kind, so this method yields MyListInfo rows only on an
        // accessor built with kind 2. With any other kind, the unchecked assignment lets a list of
        // another row type through until an element is used.
        return result;
    }

    /**
     * 全件数を取得
     *
     * @return
     */
    public int countAll() {

        final StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        // COUNT(*) over the whole table always returns exactly one row, aliased CNT so it can be
        // read by name.
        sql.append(" COUNT(*)");
        sql.append(" AS ");
        sql.append("CNT");
        sql.append(" FROM ");
        sql.append(name);

        int result = 0;
        Cursor cursor = null;

        try {
            try {
                cursor = database.rawQuery(sql.toString(), null);

                // The getCount check protects moveToFirst. With an aggregate query the row is
                // always present, so result only stays 0 when the count itself is 0.
                if (cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    result = getIntOrDefault(cursor, cursor.getColumnIndex("CNT"));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (SQLException e) {
            ErrorLogger.logError(e, -1876359935);
            // A failure returns 0, the same value as an empty table.
            return 0;
        } catch (Throwable e) {
            ErrorLogger.logError(e, -1876359934);
            return 0;
        }

        return result;
    }

    /**
     * 全てのエラーログを取得
     *
     * @return
     */
    public ArrayList<ErrorLog> findAllErrorLogs() {

        // 条件文字列
        final StringBuilder whereCondition = new StringBuilder();
        // The empty WHERE fragment and empty args array select every row. On kind 1, queryRows
        // drops both fragments anyway and uses its own ORDER BY ERROR_DATE ASC.
        whereCondition.append("");

        // 引数
        final ArrayList<String> argList = new ArrayList<>();
        // This zero-length array matches the kind 1 SQL in queryRows, which has no placeholders.
        final String[] args = argList.toArray(new String[argList.size()]);

        // 順番
        final StringBuilder order = new StringBuilder();
        order.append(" ORDER BY ");
        order.append("ERROR_DATE ");
        order.append("ASC ");

        ArrayList<ErrorLog> result = null;
        try {
            // The rows come back oldest ERROR_DATE first. deleteErrorLog can remove them by that
            // same date.
            result = queryRows(whereCondition.toString(), args, order.toString());
        } catch (SQLException e) {
            ErrorLogger.logError(e, -1876360703);
            return null;
        } catch (Throwable e) {
            ErrorLogger.logError(e, -1876360702);
            return null;
        }

        // データなし
        if (result.isEmpty() == true) {
            // No logs gives a new empty list, and a failure gives null.
            return new ArrayList<>();
        }

        return result;
    }

    /**
     * サンプルを含む全ての本を取得
     *
     * @return
     */
    public ArrayList<BookContentInfo> findAllBooks() {

        // 条件文字列
        final StringBuilder whereCondition = new StringBuilder();
        // With no WHERE fragment, every row in the table is returned, whatever its USER_ID, so
        // "#Samples" rows are included.
        whereCondition.append("");

        // 引数
        final ArrayList<String> argList = new ArrayList<>();
        final String[] args = argList.toArray(new String[argList.size()]);

        // 順番
        final StringBuilder order = new StringBuilder();
        order.append("");

        ArrayList<BookContentInfo> result = null;
        try {
            // No ORDER BY, so the order of the rows is up to SQLite.
            result = queryBooks(whereCondition.toString(), args, order.toString());
        } catch (SQLException e) {
            ErrorLogger.logError(e, -1876950527);
            return null;
        } catch (Throwable e) {
            ErrorLogger.logError(e, -1876950526);
            return null;
        }

        // データなし
        if (result.isEmpty() == true) {
            return new ArrayList<>();
        }

        return result;
    }

    /**
     * 保存済みの本を取得
     *
     * @return
     */
    public ArrayList<BookContentInfo> findSavedBooks() {

        // 条件文字列
        final StringBuilder whereCondition = new StringBuilder();
        whereCondition.append(" WHERE ");
        whereCondition.append("SAVE_FLAG=?");

        // 引数
        final ArrayList<String> argList = new ArrayList<>();
        // Selects rows whose SAVE_FLAG equals 3, bound as the string "3", across all users.
        argList.add(String.valueOf(3));
        final String[] args = argList.toArray(new String[argList.size()]);

        // 順番
        final StringBuilder order = new StringBuilder();
        order.append("");

        ArrayList<BookContentInfo> result = null;
        try {
            result = queryBooks(whereCondition.toString(), args, order.toString());
        } catch (SQLException e) {
            ErrorLogger.logError(e, -1876950507);
            return null;
        } catch (Throwable e) {
            ErrorLogger.logError(e, -1876950506);
            return null;
        }

        // データなし
        if (result.isEmpty() == true) {
            return new ArrayList<>();
        }

        return result;
    }

    /**
     * 期限切れの本を取得
     *
     * @param userId
     * @param currentDate
     * @return
     */
    public ArrayList<BookContentInfo> findExpiredBooks(final String userId, final String currentDate) {

        // 条件文字列
        final StringBuilder whereCondition = new StringBuilder();
        whereCondition.append("WHERE ");
        whereCondition.append("USER_ID=? ");
        whereCondition.append("AND ");
        whereCondition.append("((");
        // Each limit is checked only when it is not the empty string, so a book with blank limits
        // never counts as expired. A row matches when either limit is below currentDate.
        whereCondition.append("DOWNLOAD_LIMIT_DATE<>'' ");
        whereCondition.append("AND ");
        whereCondition.append("DOWNLOAD_LIMIT_DATE<?");
        whereCondition.append(") ");
        whereCondition.append("OR ");
        whereCondition.append("(");
        whereCondition.append("BROWSE_LIMIT_DATE<>'' ");
        whereCondition.append("AND ");
        whereCondition.append("BROWSE_LIMIT_DATE<?");
        whereCondition.append(")");
        whereCondition.append(") ");

        // 引数
        final ArrayList<String> argList = new ArrayList<>();
        argList.add(userId);  // USER_ID
        // currentDate is bound twice, once for each limit comparison, after userId. That makes
        // three arguments for three placeholders.
        argList.add(currentDate); // DOWNLOAD_LIMIT_DATE
        argList.add(currentDate); // BROWSE_LIMIT_DATE
        final String[] args = argList.toArray(new String[argList.size()]);

        // 順番
        final StringBuilder order = new StringBuilder();
        order.append("");

        try {
            // The queryBooks result is returned directly. When nothing matches, that is the list
            // from readBookInfos rather than a new one, and a failure returns null.
            return queryBooks(whereCondition.toString(), args, order.toString());
        } catch (SQLException e) {
            ErrorLogger.logError(e, -1876950503);
            return null;
        } catch (Throwable e) {
            ErrorLogger.logError(e, -1876950496);
            return null;
        }
    }

    /**
     * 指定ユーザの指定フォーマットの本を取得
     *
     * @param userId
     * @param formats
     * @return
     */
    public ArrayList<BookContentInfo> findBooksByFormats(final String userId, final ArrayList<String> formats) {

        // 条件文字列
        final StringBuilder whereCondition = new StringBuilder();
        final ArrayList<String> argList = new ArrayList<>();
        whereCondition.append(" WHERE ");

        whereCondition.append("USER_ID=? ");
        // userId is the first argument because USER_ID=? is the first placeholder.
        argList.add(userId);

        // フォーマットを指定
        argList.addAll(formats);

        // This builds one OR group. For example, formats [A, B] give "AND (FORMAT=? OR FORMAT=? )
        // " with args [userId, A, B], and [A] gives "AND (FORMAT=? ) ".
        for (int i = 0; i < formats.size(); i++) {
            if (i == 0) {
                whereCondition.append("AND (FORMAT=? ");
            } else {
                whereCondition.append("OR FORMAT=? ");
            }
        }

        // The closing parenthesis is added only when the loop opened one. With an empty formats
        // list there is no format filter at all, and every format matches.
        if (formats.size() > 0) {
            whereCondition.append(") ");
        }

        // "0" is added last because CONTENT_UPDATE_FLAG=? is the last placeholder. For two formats
        // the full argument list is [userId, A, B, "0"].
        argList.add(String.valueOf(0));
        whereCondition.append("AND ");
        whereCondition.append("CONTENT_UPDATE_FLAG=? ");

        // 順番
        final StringBuilder order = new StringBuilder();
        order.append(" ORDER BY ");
        // BOOK_ID gives a stable order, unlike the finders that pass an empty order.
        order.append("BOOK_ID");

        ArrayList<BookContentInfo> result = null;
        try {
            result = queryBooks(whereCondition.toString(), argList.toArray(new String[argList.size()]), order.toString());
        } catch (SQLException e) {
            ErrorLogger.logError(e, -1876950521);
            return null;
        } catch (Throwable e) {
            ErrorLogger.logError(e, -1876950520);
            return null;
        }

        // データなし
        if (result.isEmpty() == true) {
            return new ArrayList<>();
        }

        // データあり
        return result;
    }

    /**
     * シリーズ内の本の数を取得
     */
    public int countSeriesFree(final String USER_ID, final String SERIES_ID) throws DataAccessException {
        // Counts books for the user and series with FREE_SHEET 0, PURCHASE_FLAG 1 and IMPORT_FLAG
        // 0. For example, a series with three purchased books, one of them imported, returns 2.
        final StringBuilder sql = new StringBuilder();

        sql.append("SELECT ");
        sql.append(" COUNT(");
        sql.append("CONTENT.");
        sql.append("BOOK_ID");
        sql.append(")");
        sql.append(" AS ");
        sql.append("CNT");
        sql.append(" FROM ");
        sql.append(name);
        // The alias CONTENT qualifies BOOK_ID in COUNT. The WHERE columns are unqualified, which
        // still works with a single table.
        sql.append(" AS CONTENT ");

        sql.append("WHERE ");
        sql.append("USER_ID=? ");
        sql.append("AND ");
        sql.append("SERIES_ID=? ");
        sql.append("AND ");
        sql.append("FREE_SHEET=? ");
        sql.append("AND ");
        sql.append("PURCHASE_FLAG=? ");
        sql.append("AND ");
        sql.append("IMPORT_FLAG=? ");

        // パラメータ
        final ArrayList<String> argList = Preconditions2.listOf(USER_ID, SERIES_ID);
        // The three added values line up with FREE_SHEET=?, PURCHASE_FLAG=? and IMPORT_FLAG=?:
        // "0", "1" and "0".
        argList.add(String.valueOf(0));
        argList.add(String.valueOf(1));
        argList.add(String.valueOf(0));

        int result = 0;
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(sql.toString(), argList.toArray(new String[argList.size()]));

            // COUNT always returns one row, so this check only matters if the query gives back no
            // row at all.
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                result = getIntOrDefault(cursor, cursor.getColumnIndex("CNT"));
            }

        } catch (SQLException e) {
            // Failures become DataAccessException, unlike countAll and countDownloadable, which
            // log the error and return 0.
            throw new DataAccessException(e, -1876949245);
        } catch (Throwable e) {
            throw new DataAccessException(e, -1876949244);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * シリーズ内の非表示でない本の数を取得
     */
    public int countSeriesHidden(final String USER_ID, final String SERIES_ID) throws DataAccessException {
        final StringBuilder sql = new StringBuilder();

        sql.append("SELECT ");
        sql.append(" COUNT(");
        sql.append("CONTENT.");
        sql.append("BOOK_ID");
        sql.append(")");
        sql.append(" AS ");
        sql.append("CNT");
        sql.append(" FROM ");
        sql.append(name);
        sql.append(" AS CONTENT ");

        sql.append("WHERE ");
        sql.append("USER_ID=? ");
        sql.append("AND ");
        sql.append("SERIES_ID=? ");
        sql.append("AND ");
        sql.append("FREE_SHEET=? ");
        sql.append("AND ");
        sql.append("PURCHASE_FLAG=? ");
        sql.append("AND ");
        sql.append("IMPORT_FLAG=? ");
        sql.append("AND ");
        // Same filter as countSeriesFree, plus HIDDEN_CLOUD_FLAG=0, so this count can never be
        // larger than countSeriesFree's for the same user and series.
        sql.append("HIDDEN_CLOUD_FLAG=? ");

        // パラメータ
        final ArrayList<String> argList = Preconditions2.listOf(USER_ID, SERIES_ID);
        argList.add(String.valueOf(0));
        argList.add(String.valueOf(1));
        argList.add(String.valueOf(0));
        // The fourth added value, "0", fills HIDDEN_CLOUD_FLAG=?, the sixth and last placeholder.
        argList.add(String.valueOf(0));

        int result = 0;
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(sql.toString(), argList.toArray(new String[argList.size()]));

            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                result = getIntOrDefault(cursor, cursor.getColumnIndex("CNT"));
            }

        } catch (SQLException e) {
            throw new DataAccessException(e, -1876949243);
        } catch (Throwable e) {
            throw new DataAccessException(e, -1876949242);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * ダウンロード可の本の数を取得
     *
     * @param currentDate
     * @param formats
     * @return
     */
    public int countDownloadable(final String userId, final String currentDate, final ArrayList<String> formats) {

        // 条件文字列
        final StringBuilder whereCondition = new StringBuilder();
        final ArrayList<String> argList = new ArrayList<>();
        whereCondition.append("WHERE ");

        whereCondition.append("USER_ID=? ");
        argList.add(userId);

        // フォーマットを指定
        argList.addAll(formats);

        for (int i = 0; i < formats.size(); i++) {
            if (i == 0) {
                whereCondition.append("AND (FORMAT=? ");
            } else {
                whereCondition.append("OR FORMAT=? ");
            }
        }

        if (formats.size() > 0) {
            whereCondition.append(") ");
        }

        // A blank currentDate skips the date filter entirely, so both limits are ignored.
        // Otherwise currentDate is added twice, once for each >= comparison.
        if (StringUtils.isBlank(currentDate) == false) {
            argList.add(currentDate);
            argList.add(currentDate);
            whereCondition.append("AND ");
            whereCondition.append("(");
            // A limit passes when it is empty or at or after currentDate, and both limits have to
            // pass. For example, a book with an empty download limit and a browse limit before
            // currentDate is not counted.
            whereCondition.append("DOWNLOAD_LIMIT_DATE='' ");
            whereCondition.append("OR ");
            whereCondition.append("(");
            whereCondition.append("DOWNLOAD_LIMIT_DATE<>'' ");
            whereCondition.append("AND ");
            whereCondition.append("DOWNLOAD_LIMIT_DATE>=?");
            whereCondition.append(")");
            whereCondition.append(") ");
            whereCondition.append("AND ");
            whereCondition.append("(");
            whereCondition.append("BROWSE_LIMIT_DATE='' ");
            whereCondition.append("OR ");
            whereCondition.append("(");
            whereCondition.append("BROWSE_LIMIT_DATE<>'' ");
            whereCondition.append("AND ");
            whereCondition.append("BROWSE_LIMIT_DATE>=?");
            whereCondition.append(")");
            whereCondition.append(") ");
        }

        // These two values come last: "0" for HIDDEN_CLOUD_FLAG=? and "1" for PURCHASE_FLAG=?.
        // With one format and a date, the arguments are [userId, F, date, date, "0", "1"].
        argList.add(String.valueOf(0));
        whereCondition.append("AND ");
        whereCondition.append("HIDDEN_CLOUD_FLAG=? ");

        argList.add(String.valueOf(1));
        whereCondition.append("AND ");
        whereCondition.append("PURCHASE_FLAG=? ");

        int result = 0;
        Cursor cursor = null;

        final StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        sql.append(" COUNT(BOOK_ID)");
        sql.append(" AS ");
        sql.append("CNT");
        sql.append(" FROM ");
        sql.append(name);
        sql.append(" ");
        // The fragment starts with WHERE, so SELECT, FROM and name come before it with a
        // separating space.
        sql.append(whereCondition.toString()); // ここにＷＨＥＲＥ句が入ります。


        try {
            try {
                // The nested try closes the cursor before the outer catch logs, and a failure
                // returns 0.
                cursor = database.rawQuery(sql.toString(), argList.toArray(new String[argList.size()]));

                if (cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    result = getIntOrDefault(cursor, cursor.getColumnIndex("CNT"));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (SQLException e) {
            ErrorLogger.logError(e, -1876949247);
            return 0;
        } catch (Throwable e) {
            ErrorLogger.logError(e, -1876949246);
            return 0;
        }

        return result;
    }

    /**
     * Runs a full-row select on name. whereCondition must carry its own WHERE keyword, or be
     * empty to get every row. order must carry its own ORDER BY. args needs one value per
     * placeholder, in the order the placeholders appear. Exceptions propagate to the caller, and
     * the cursor is closed either way.
     */
    public ArrayList<BookContentInfo> queryBooks(final String whereCondition, final String[] args, final String order) {

        final StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");

        sql.append("USER_ID, ");
        sql.append("BOOK_ID, ");
        sql.append("HIDDEN_CLOUD_FLAG, ");
        sql.append("DELETE_RIGHT_TO_USE_FLAG, ");
        sql.append("CHANGE_BOOK_ID, ");
        sql.append("BOOK_TITLE, ");
        sql.append("BOOK_TITLE_KANA, ");
        sql.append("SERIES_ID, ");
        sql.append("INDEX_OF_SERIES, ");
        sql.append("SERIES_NAME, ");
        sql.append("SERIES_NAME_KANA, ");
        sql.append("DISPLAY_AUTHOR_NAME, ");
        sql.append("PUBLISHER, ");
        sql.append("PURCHASE_URL, ");
        sql.append("PH2_CATEGORY, ");
        sql.append("BRAND, ");
        sql.append("ISBN, ");
        sql.append("CONTENT_UPDATE_FLAG, ");
        sql.append("CONTENT_MODIFIED_DATE, ");
        sql.append("PURCHASE_DATE, ");
        // The SELECT order (BROWSE_LIMIT_DATE before DOWNLOAD_DATE, for example) differs from
        // insertBookInfo. That is harmless, because readBookInfos finds each column by name.
        sql.append("BROWSE_LIMIT_DATE, ");
        sql.append("DEVICE_ID, ");
        sql.append("DEVICE_TYPE, ");
        sql.append("CATEGORY, ");
        sql.append("FORMAT, ");
        sql.append("DOWNLOAD_DATE, ");
        sql.append("DOWNLOAD_LIMIT_DATE, ");
        sql.append("MARKER_LIMIT_SIZE, ");
        sql.append("VIEWER_TITLE, ");
        sql.append("DATA_SET_SIZE, ");
        sql.append("PERIODICAL_FLAG, ");
        sql.append("PERIODICAL_ID, ");
        sql.append("THUMBNAIL_URL, ");
        sql.append("FREE_SHEET, ");
        sql.append("STATE, ");
        sql.append("SEARCH_STRING, ");
        sql.append("SAVE_FLAG, ");
        sql.append("SAVE_PATH, ");
        sql.append("TEMP_SAVE_PATH, ");
        sql.append("LAST_READ_DATE, ");
        sql.append("LAST_PICKUP_DATE, ");
        sql.append("DOWNLOAD_PROGRESS, ");
        sql.append("IMPORT_FLAG, ");
        sql.append("PURCHASE_FLAG, ");
        sql.append("PRODUCT_ID, ");
        sql.append("EXTENSION01, ");
        sql.append("EXTENSION02, ");
        sql.append("EXTENSION03, ");
        sql.append("EXTENSION04, ");
        sql.append("EXTENSION05 ");
        sql.append("FROM ");
        sql.append(name);
        // These spaces separate name, the WHERE fragment and the ORDER BY fragment, so callers can
        // pass fragments with or without leading spaces.
        sql.append(" ");
        sql.append(whereCondition); // ここにＷＨＥＲＥ句が入ります。
        sql.append(" ");
        sql.append(order);

        ArrayList<BookContentInfo> result = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql.toString(), args);
            // No catch: SQLException and other failures reach the calling finder, which logs or
            // rethrows them. The finally block still closes the cursor.
            result = readBookInfos(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Builds the select for the kind's row type and runs it through readRows, which branches on
     * the same kind, so the columns selected and the columns read always match. The raw ArrayList
     * lets each caller assign the result to its own element type unchecked.
     */
    public ArrayList queryRows(final String whereCondition, final String[] args, final String order) {

        final SQLiteDatabase db = database;
        final StringBuilder sql;

        // Kinds 1 and 2 read ErrorLog and MyListInfo rows. Every other kind, 0 included, takes the
        // DownloadResumeInfo branch with the resume columns. Book rows are read through queryBooks
        // instead.
        switch (kind) {
        case 1:
          // エラーログ情報（条件・順番は固定）
          sql = new StringBuilder();
          sql.append("SELECT ");
          sql.append("ERROR_DATE, ");
          sql.append("ERROR_CODE, ");
          sql.append("USER_ID, ");
          sql.append("DEVICE_ID, ");
          sql.append("APP_VERSION, ");
          sql.append("MODEL, ");
          sql.append("OS_VERSION, ");
          sql.append("BOOK_ID, ");
          sql.append("APP_ID, ");
          sql.append("EXTENSION01, " );
          sql.append("EXTENSION02, " );
          sql.append("EXTENSION03, " );
          sql.append("EXTENSION04, " );
          sql.append("EXTENSION05 " );
          sql.append("FROM ");
          sql.append(name);
          sql.append("   ");
          // On kind 1 the SQL is fixed: whereCondition and order are ignored, and rows always come
          // back ordered by ERROR_DATE ascending.
          sql.append("ORDER BY ERROR_DATE ASC ");

          ArrayList<ErrorLog> errorResult = null;
          Cursor errorCursor = null;
          try {
            // args is still passed, but this SQL has no placeholders. findAllErrorLogs passes an
            // empty array, which fits that.
            errorCursor = db.rawQuery(sql.toString(), args);
            errorResult = readRows(errorCursor);
          } finally {
            if (errorCursor != null) {
              errorCursor.close();
            }
          }
          return errorResult;
        case 2:
          // MY棚情報
          sql = new StringBuilder();
          sql.append("SELECT ");
          sql.append("INPUT_DATE, ");
          sql.append("USER_ID, ");
          sql.append("LIST_NAME, ");
          sql.append("SORT, ");
          sql.append("DELETE_FLAG, ");
          sql.append("UPDATE_DATE, ");
          sql.append("SYNC_DATE, ");
          sql.append("EXTENSION01, ");
          sql.append("EXTENSION02, ");
          sql.append("EXTENSION03, ");
          sql.append("EXTENSION04, ");
          sql.append("EXTENSION05 ");
          sql.append("FROM ");
          sql.append(name);
          sql.append(" ");
          // Both caller fragments are applied here. findMyList and findActiveMyLists depend on
          // this branch for their WHERE and ORDER BY.
          sql.append(whereCondition); // ここにＷＨＥＲＥ句が入ります。
          sql.append(" ");
          sql.append(order);

          ArrayList<MyListInfo> myListResult = null;
          Cursor myListCursor = null;
          try {
            myListCursor = db.rawQuery(sql.toString(), args);
            myListResult = readRows(myListCursor);
          } finally {
            if (myListCursor != null) {
              myListCursor.close();
            }
          }

          return myListResult;
        default:
          // コンテンツ情報
          sql = new StringBuilder();
          sql.append("SELECT ");
          sql.append("USER_ID, ");
          sql.append("BOOK_ID, ");
          sql.append("DEVICE_ID, ");
          sql.append("CONTENT_MODIFIED_DATE, ");
          sql.append("CONTENT_DATA_NO, ");
          sql.append("CONTENT_SAVE_BYTE, ");
          sql.append("TOTAL_SAVE_BYTE, ");
          sql.append("EXTENSION01, ");
          sql.append("EXTENSION02, ");
          sql.append("EXTENSION03, ");
          sql.append("EXTENSION04, ");
          sql.append("EXTENSION05 ");
          sql.append("FROM ");
          sql.append(name);
          sql.append(" ");
          // The default branch appends whereCondition but never order, so a caller's ORDER BY has
          // no effect for these kinds.
          sql.append(whereCondition); // ここにＷＨＥＲＥ句が入ります。
          sql.append(" ");

          ArrayList<DownloadResumeInfo> contentResult = null;
          Cursor contentCursor = null;
          try {
            contentCursor = db.rawQuery(sql.toString(), args);
            // readRows is called with the same kind, so it takes its resume-row branch for the
            // resume columns selected above.
            contentResult = readRows(contentCursor);
          } finally {
            if (contentCursor != null) {
              contentCursor.close();
            }
          }
          return contentResult;
      }

    }
}
