package unnamed;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Runs the book-list queries against the database handle inherited from DatabaseHelper.
 */
public final class BookContentDao extends DatabaseHelper {

    // クエリ句
    public static final class WhereClause {

        /**
         * selection holds a SQL condition with ? placeholders. args supplies their values, bound
         * by position, so both must stay in the same order.
         */
        public StringBuilder selection = new StringBuilder();

        //SQL句に埋め込む値
        public final ArrayList args;

        // コンストラクタ
        public WhereClause(final StringBuilder selection, final ArrayList args) {
            new ArrayList<>();
            this.selection = selection;
            this.args = args;
        }

    }

    /**
     * Returns one row per series: the most recently picked-up book of each series, with per-series
     * totals and that book's read state. The rows are sorted newest pickup first and paged by
     * pageStart and pageSize.
     */
    public final ArrayList<BookArgs> queryBooks(final BookListRequest query) throws DataAccessException {

        ArrayList<BookArgs> list = null;

        // Both branches build the same series-grouped shape. The flag only chooses between the
        // plain query and the variants with READ and optional MYLIST joins inside the grouping.
        boolean seriesFilter = query.isSeries();
        SQLiteDatabase db = this.database;
        String sql = null;

        // シリーズフィルタ
        if (seriesFilter) {

            // クエリ句を作成
            WhereClause where = buildContentClause(query);

            // クエリ文字列を作成
            StringBuilder selection = where.selection;
            final ArrayList params = where.args;

            // プレイスホルダに値を設定
            ArrayList<String> paramArray = new ArrayList<String>();
            // The selection is spliced into this SQL three times, once per level, so its args are
            // bound three times in the same order.
            paramArray.addAll(params);
            paramArray.addAll(params);
            paramArray.addAll(params);

            // Each column is aliased with AS so the result carries unprefixed names such as
            // BOOK_ID and COUNT. The READ columns are null for books with no BOOK_READ_TBL row,
            // because that table is LEFT JOINed.
            String book_data_col = " CONTENT.BOOK_ID AS BOOK_ID,"
                    + " CONTENT.HIDDEN_CLOUD_FLAG AS HIDDEN_CLOUD_FLAG,"
                    + " CONTENT.DELETE_RIGHT_TO_USE_FLAG AS DELETE_RIGHT_TO_USE_FLAG,"
                    + " CONTENT.CHANGE_BOOK_ID AS CHANGE_BOOK_ID,"
                    + " CONTENT.BOOK_TITLE AS BOOK_TITLE,"
                    + " CONTENT.BOOK_TITLE_KANA AS BOOK_TITLE_KANA,"
                    + " CONTENT.SERIES_ID AS SERIES_ID,"
                    + " CONTENT.INDEX_OF_SERIES AS INDEX_OF_SERIES,"
                    + " CONTENT.SERIES_NAME AS SERIES_NAME,"
                    + " CONTENT.SERIES_NAME_KANA AS SERIES_NAME_KANA,"
                    + " CONTENT.DISPLAY_AUTHOR_NAME AS DISPLAY_AUTHOR_NAME,"
                    + " CONTENT.PUBLISHER AS PUBLISHER,"
                    + " CONTENT.PURCHASE_URL AS PURCHASE_URL,"
                    + " CONTENT.PH2_CATEGORY AS PH2_CATEGORY,"
                    + " CONTENT.BRAND AS BRAND,"
                    + " CONTENT.ISBN AS ISBN,"
                    + " CONTENT.CONTENT_UPDATE_FLAG AS CONTENT_UPDATE_FLAG,"
                    + " CONTENT.CONTENT_MODIFIED_DATE AS CONTENT_MODIFIED_DATE,"
                    + " CONTENT.PURCHASE_DATE AS PURCHASE_DATE,"
                    + " CONTENT.DOWNLOAD_DATE AS DOWNLOAD_DATE,"
                    + " CONTENT.DOWNLOAD_LIMIT_DATE AS DOWNLOAD_LIMIT_DATE,"
                    + " CONTENT.BROWSE_LIMIT_DATE AS BROWSE_LIMIT_DATE,"
                    + " CONTENT.DEVICE_ID AS DEVICE_ID,"
                    + " CONTENT.DEVICE_TYPE AS DEVICE_TYPE,"
                    + " CONTENT.CATEGORY AS CATEGORY,"
                    + " CONTENT.FORMAT AS FORMAT,"
                    + " CONTENT.MARKER_LIMIT_SIZE AS MARKER_LIMIT_SIZE,"
                    + " CONTENT.VIEWER_TITLE AS VIEWER_TITLE,"
                    + " CONTENT.DATA_SET_SIZE AS DATA_SET_SIZE,"
                    + " CONTENT.PERIODICAL_FLAG AS PERIODICAL_FLAG,"
                    + " CONTENT.PERIODICAL_ID AS PERIODICAL_ID,"
                    + " CONTENT.THUMBNAIL_URL AS THUMBNAIL_URL,"
                    + " CONTENT.FREE_SHEET AS FREE_SHEET,"
                    + " CONTENT.STATE AS STATE,"
                    + " CONTENT.SAVE_FLAG AS SAVE_FLAG,"
                    + " CONTENT.SAVE_PATH AS SAVE_PATH,"
                    + " CONTENT.TEMP_SAVE_PATH AS TEMP_SAVE_PATH,"
                    + " CONTENT.LAST_READ_DATE AS LAST_READ_DATE,"
                    + " CONTENT.LAST_PICKUP_DATE AS LAST_PICKUP_DATE,"
                    + " CONTENT.DOWNLOAD_PROGRESS AS DOWNLOAD_PROGRESS,"
                    + " CONTENT.IMPORT_FLAG AS IMPORT_FLAG,"
                    + " CONTENT.PURCHASE_FLAG AS PURCHASE_FLAG,"
                    + " CONTENT.PRODUCT_ID AS PRODUCT_ID,"
                    + " READ.INPUT_DATE AS INPUT_DATE,"
                    + " READ.PERCENT_POS AS PERCENT_POS,"
                    + " READ.FINISHED_READING_FLAG AS FINISHED_READING_FLAG,"
                    + " BOOK.COUNT AS COUNT,"
                    + " BOOK.TOTAL_DATA_SET_SIZE AS TOTAL_DATA_SET_SIZE,"
                    + " BOOK.OLDEST_DOWNLOAD_DATE AS OLDEST_DOWNLOAD_DATE";

            // There are three levels. The innermost groups matching rows by SERIES_ID to get the
            // latest LAST_PICKUP_DATE, COUNT, summed DATA_SET_SIZE and earliest DOWNLOAD_DATE. The
            // middle level joins those back to rows with that pickup date and takes MAX(BOOK_ID)
            // to settle ties. The outer level loads that book's full row plus BOOK_READ_TBL data.
            // For example, books 10 and 11 at T2 and book 12 at T1 in one series give a single row
            // for book 11 with COUNT 3.
            sql = "SELECT"
                    + " CONTENT.USER_ID AS USER_ID,"
                    + book_data_col
                    + " FROM"
                    + " (SELECT MAX(CONTENT.BOOK_ID) AS BOOK_ID, BOOK.SERIES_ID AS SERIES_ID, BOOK.LAST_PICKUP_DATE AS LAST_PICKUP_DATE, BOOK.COUNT AS COUNT, BOOK.TOTAL_DATA_SET_SIZE AS TOTAL_DATA_SET_SIZE, BOOK.OLDEST_DOWNLOAD_DATE AS OLDEST_DOWNLOAD_DATE FROM"
                    + " (SELECT MAX(CONTENT.LAST_PICKUP_DATE) AS LAST_PICKUP_DATE, CONTENT.SERIES_ID AS SERIES_ID, COUNT(CONTENT.BOOK_ID) AS COUNT, SUM(CONTENT.DATA_SET_SIZE) AS TOTAL_DATA_SET_SIZE, MIN(CONTENT.DOWNLOAD_DATE) AS OLDEST_DOWNLOAD_DATE"
                    + " FROM BOOK_CONTENTINFO_TBL AS CONTENT"
                    + " WHERE "
                    + selection.toString()
                    + "GROUP BY CONTENT.SERIES_ID ) AS BOOK LEFT JOIN BOOK_CONTENTINFO_TBL AS CONTENT ON BOOK.SERIES_ID=CONTENT.SERIES_ID AND BOOK.LAST_PICKUP_DATE=CONTENT.LAST_PICKUP_DATE"
                    + " WHERE "
                    + selection.toString()
                    + "GROUP BY BOOK.SERIES_ID ) AS BOOK"
                    + ", BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN BOOK_READ_TBL AS READ ON CONTENT.USER_ID=READ.USER_ID AND CONTENT.BOOK_ID=READ.BOOK_ID"
                    + " WHERE CONTENT.BOOK_ID = BOOK.BOOK_ID AND "
                    + selection.toString()
                    + "ORDER BY CONTENT.LAST_PICKUP_DATE DESC, CONTENT.BOOK_ID DESC "
                    + buildLimitClause(query.pageStart, query.pageSize);

            // DBの値を取得し、呼び出し元に返す
            Cursor cursor = null;
            try {

                // クエリを実行し、クエリ結果をリストに入れる
                cursor = db.rawQuery(sql, paramArray.toArray(new String[paramArray.size()]));
                // The cursor is read fully here, before the finally block closes it.
                list = readBookEntries(cursor);

            } catch (final SQLException ex) {
                // SQL errors and any other failure are wrapped with different codes so the two
                // cases can be told apart.
                throw new DataAccessException(ex, -1875836655);
            } catch (final Throwable e) {
                throw new DataAccessException(e, -1875836654);
            } finally {
                // The cursor is closed here even when readBookEntries throws. It stays null only
                // if rawQuery itself failed.
                if (cursor != null) {
                    cursor.close();
                }
            }

            // シリーズフィルタなし
        } else {

            // クエリ句を作成
            WhereClause where = buildContentClause(query);

            // クエリ文字列を作成
            StringBuilder selection = where.selection;
            final ArrayList params = where.args;

            // プレイスホルダに値を設定
            ArrayList<String> paramArray = new ArrayList<String>();
            // The selection appears once in each of the three levels, so its args are added three
            // times in the order the levels appear.
            paramArray.addAll(params);
            paramArray.addAll(params);
            paramArray.addAll(params);

            String book_data_col = " CONTENT.BOOK_ID AS BOOK_ID,"
                    + " CONTENT.HIDDEN_CLOUD_FLAG AS HIDDEN_CLOUD_FLAG,"
                    + " CONTENT.DELETE_RIGHT_TO_USE_FLAG AS DELETE_RIGHT_TO_USE_FLAG,"
                    + " CONTENT.CHANGE_BOOK_ID AS CHANGE_BOOK_ID,"
                    + " CONTENT.BOOK_TITLE AS BOOK_TITLE,"
                    + " CONTENT.BOOK_TITLE_KANA AS BOOK_TITLE_KANA,"
                    + " CONTENT.SERIES_ID AS SERIES_ID,"
                    + " CONTENT.INDEX_OF_SERIES AS INDEX_OF_SERIES,"
                    + " CONTENT.SERIES_NAME AS SERIES_NAME,"
                    + " CONTENT.SERIES_NAME_KANA AS SERIES_NAME_KANA,"
                    + " CONTENT.DISPLAY_AUTHOR_NAME AS DISPLAY_AUTHOR_NAME,"
                    + " CONTENT.PUBLISHER AS PUBLISHER,"
                    + " CONTENT.PURCHASE_URL AS PURCHASE_URL,"
                    + " CONTENT.PH2_CATEGORY AS PH2_CATEGORY,"
                    + " CONTENT.BRAND AS BRAND,"
                    + " CONTENT.ISBN AS ISBN,"
                    + " CONTENT.CONTENT_UPDATE_FLAG AS CONTENT_UPDATE_FLAG,"
                    + " CONTENT.CONTENT_MODIFIED_DATE AS CONTENT_MODIFIED_DATE,"
                    + " CONTENT.PURCHASE_DATE AS PURCHASE_DATE,"
                    + " CONTENT.DOWNLOAD_DATE AS DOWNLOAD_DATE,"
                    + " CONTENT.DOWNLOAD_LIMIT_DATE AS DOWNLOAD_LIMIT_DATE,"
                    + " CONTENT.BROWSE_LIMIT_DATE AS BROWSE_LIMIT_DATE,"
                    + " CONTENT.DEVICE_ID AS DEVICE_ID,"
                    + " CONTENT.DEVICE_TYPE AS DEVICE_TYPE,"
                    + " CONTENT.CATEGORY AS CATEGORY,"
                    + " CONTENT.FORMAT AS FORMAT,"
                    + " CONTENT.MARKER_LIMIT_SIZE AS MARKER_LIMIT_SIZE,"
                    + " CONTENT.VIEWER_TITLE AS VIEWER_TITLE,"
                    + " CONTENT.DATA_SET_SIZE AS DATA_SET_SIZE,"
                    + " CONTENT.PERIODICAL_FLAG AS PERIODICAL_FLAG,"
                    + " CONTENT.PERIODICAL_ID AS PERIODICAL_ID,"
                    + " CONTENT.THUMBNAIL_URL AS THUMBNAIL_URL,"
                    + " CONTENT.FREE_SHEET AS FREE_SHEET,"
                    + " CONTENT.STATE AS STATE,"
                    + " CONTENT.SAVE_FLAG AS SAVE_FLAG,"
                    + " CONTENT.SAVE_PATH AS SAVE_PATH,"
                    + " CONTENT.TEMP_SAVE_PATH AS TEMP_SAVE_PATH,"
                    + " CONTENT.LAST_READ_DATE AS LAST_READ_DATE,"
                    + " CONTENT.LAST_PICKUP_DATE AS LAST_PICKUP_DATE,"
                    + " CONTENT.DOWNLOAD_PROGRESS AS DOWNLOAD_PROGRESS,"
                    + " CONTENT.IMPORT_FLAG AS IMPORT_FLAG,"
                    + " CONTENT.PURCHASE_FLAG AS PURCHASE_FLAG,"
                    + " CONTENT.PRODUCT_ID AS PRODUCT_ID,"
                    + " READ.INPUT_DATE AS INPUT_DATE,"
                    + " READ.PERCENT_POS AS PERCENT_POS,"
                    + " READ.FINISHED_READING_FLAG AS FINISHED_READING_FLAG,"
                    + " BOOK.COUNT AS COUNT,"
                    + " BOOK.TOTAL_DATA_SET_SIZE AS TOTAL_DATA_SET_SIZE,"
                    + " BOOK.OLDEST_DOWNLOAD_DATE AS OLDEST_DOWNLOAD_DATE";

            // MYLISTフィルタなしのとき
            if (StringUtil.isBlank(query.mylistFilter)) {
                // Unlike the series branch, BOOK_READ_TBL is joined inside both grouping levels
                // here, so the selection may also refer to READ columns at every level.
                sql = "SELECT"
                        + " CONTENT.USER_ID AS USER_ID,"
                        + book_data_col
                        + " FROM"
                        + " (SELECT MAX(CONTENT.BOOK_ID) AS BOOK_ID, BOOK.SERIES_ID AS SERIES_ID, BOOK.LAST_PICKUP_DATE AS LAST_PICKUP_DATE, BOOK.COUNT AS COUNT, BOOK.TOTAL_DATA_SET_SIZE AS TOTAL_DATA_SET_SIZE, BOOK.OLDEST_DOWNLOAD_DATE AS OLDEST_DOWNLOAD_DATE FROM"
                        + " (SELECT MAX(CONTENT.LAST_PICKUP_DATE) AS LAST_PICKUP_DATE, CONTENT.SERIES_ID AS SERIES_ID, COUNT(CONTENT.BOOK_ID) AS COUNT, SUM(CONTENT.DATA_SET_SIZE) AS TOTAL_DATA_SET_SIZE, MIN(CONTENT.DOWNLOAD_DATE) AS OLDEST_DOWNLOAD_DATE"
                        + " FROM BOOK_CONTENTINFO_TBL AS CONTENT "
                        + "LEFT JOIN BOOK_READ_TBL AS READ ON (CONTENT.USER_ID=READ.USER_ID) AND (CONTENT.BOOK_ID=READ.BOOK_ID) "
                        + "WHERE "
                        + selection.toString()
                        + "GROUP BY CONTENT.SERIES_ID ) AS BOOK "
                        + "LEFT JOIN BOOK_CONTENTINFO_TBL AS CONTENT ON BOOK.SERIES_ID=CONTENT.SERIES_ID AND BOOK.LAST_PICKUP_DATE=CONTENT.LAST_PICKUP_DATE "
                        + "LEFT JOIN BOOK_READ_TBL AS READ ON (CONTENT.USER_ID=READ.USER_ID) AND (CONTENT.BOOK_ID=READ.BOOK_ID) "
                        + "WHERE "
                        + selection.toString()
                        + "GROUP BY BOOK.SERIES_ID ) AS BOOK"
                        + ", BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN BOOK_READ_TBL AS READ ON CONTENT.USER_ID=READ.USER_ID AND CONTENT.BOOK_ID=READ.BOOK_ID "
                        + "WHERE CONTENT.BOOK_ID = BOOK.BOOK_ID AND "
                        + selection.toString()
                        + "ORDER BY CONTENT.LAST_PICKUP_DATE DESC, CONTENT.BOOK_ID DESC "
                        + buildLimitClause(query.pageStart, query.pageSize);

                // MYLISTフィルタのとき
            } else {
                // The INNER JOIN on BOOK_MYLIST_REL_TBL keeps only books listed in the mylist
                // relation with the given INPUT_DATE and DELETE_FLAG, and it is applied at each of
                // the three levels.
                sql = "SELECT"
                        + " CONTENT.USER_ID AS USER_ID,"
                        + book_data_col
                        + " FROM"
                        + " (SELECT MAX(CONTENT.BOOK_ID) AS BOOK_ID, BOOK.SERIES_ID AS SERIES_ID, BOOK.LAST_PICKUP_DATE AS LAST_PICKUP_DATE, BOOK.COUNT AS COUNT, BOOK.TOTAL_DATA_SET_SIZE AS TOTAL_DATA_SET_SIZE, BOOK.OLDEST_DOWNLOAD_DATE AS OLDEST_DOWNLOAD_DATE FROM"
                        + " (SELECT MAX(CONTENT.LAST_PICKUP_DATE) AS LAST_PICKUP_DATE, CONTENT.SERIES_ID AS SERIES_ID, COUNT(CONTENT.BOOK_ID) AS COUNT, SUM(CONTENT.DATA_SET_SIZE) AS TOTAL_DATA_SET_SIZE, MIN(CONTENT.DOWNLOAD_DATE) AS OLDEST_DOWNLOAD_DATE"
                        + " FROM BOOK_CONTENTINFO_TBL AS CONTENT "
                        + "LEFT JOIN BOOK_READ_TBL AS READ ON (CONTENT.USER_ID=READ.USER_ID) AND (CONTENT.BOOK_ID=READ.BOOK_ID) "
                        + "INNER JOIN BOOK_MYLIST_REL_TBL AS MYLIST ON CONTENT.USER_ID=MYLIST.USER_ID AND CONTENT.BOOK_ID=MYLIST.BOOK_ID AND MYLIST.INPUT_DATE=? AND MYLIST.DELETE_FLAG=? "
                        + "WHERE "
                        + selection.toString()
                        + "GROUP BY CONTENT.SERIES_ID ) AS BOOK "
                        + "LEFT JOIN BOOK_CONTENTINFO_TBL AS CONTENT ON BOOK.SERIES_ID=CONTENT.SERIES_ID AND BOOK.LAST_PICKUP_DATE=CONTENT.LAST_PICKUP_DATE "
                        + "LEFT JOIN BOOK_READ_TBL AS READ ON (CONTENT.USER_ID=READ.USER_ID) AND (CONTENT.BOOK_ID=READ.BOOK_ID) "
                        + "INNER JOIN BOOK_MYLIST_REL_TBL AS MYLIST ON CONTENT.USER_ID=MYLIST.USER_ID AND CONTENT.BOOK_ID=MYLIST.BOOK_ID AND MYLIST.INPUT_DATE=? AND MYLIST.DELETE_FLAG=? "
                        + "WHERE "
                        + selection.toString()
                        + "GROUP BY BOOK.SERIES_ID ) AS BOOK"
                        + ", BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN BOOK_READ_TBL AS READ ON CONTENT.USER_ID=READ.USER_ID AND CONTENT.BOOK_ID=READ.BOOK_ID "
                        + "INNER JOIN BOOK_MYLIST_REL_TBL AS MYLIST ON CONTENT.USER_ID=MYLIST.USER_ID AND CONTENT.BOOK_ID=MYLIST.BOOK_ID AND MYLIST.INPUT_DATE=? AND MYLIST.DELETE_FLAG=? "
                        + "WHERE CONTENT.BOOK_ID = BOOK.BOOK_ID AND "
                        + selection.toString()
                        + "ORDER BY CONTENT.LAST_PICKUP_DATE DESC, CONTENT.BOOK_ID DESC "
                        + buildLimitClause(query.pageStart, query.pageSize);

            }

            // DBの値を取得し、呼び出し元に返す
            Cursor cursor = null;
            try {

                // クエリを実行し、クエリ結果をリストに入れる
                cursor = db.rawQuery(sql, paramArray.toArray(new String[paramArray.size()]));
                list = readBookEntries(cursor);

            } catch (final SQLException ex) {
                // These are the same split as the series branch, with their own codes so the
                // failing branch can be identified.
                throw new DataAccessException(ex, -1875836591);
            } catch (final Throwable e) {
                throw new DataAccessException(e, -1875836590);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        // This point is reached only after readBookEntries returned, because every failure above
        // is rethrown as DataAccessException.
        return list;
    }

}
