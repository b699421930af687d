package unnamed;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

/**
 * Data access for BOOK_CONTENTINFO_TBL and its joined tables through the inherited database. SQL
 * text is built by concatenation. Every value goes in as a positional bind argument, so the order
 * of args must match the order of ? in the final SQL text.
 */
public final class BookContentDao extends DatabaseHelper {

    /// <summary>
    /// Where句とされるパラメータ
    /// </summary>
    public static final class WhereClause {
        public StringBuilder selection = new StringBuilder();
        /**
         * Raw list of bind values in the same order as the ? in selection. Every element must be a
         * String, because callers copy it into a String[] and any other type makes toArray throw
         * ArrayStoreException.
         */
        public final ArrayList args;

        public WhereClause(StringBuilder selection, ArrayList args) {
            this.selection = selection;
            this.args = args;
        }
    }

    /// <summary>
    /// Books取得(既読情報付き)
    /// </summary>
    /// <param name="p_request">リクエスト</param>
    /// <param name="orderByStatement">ソート条件</param>
    /// <returns>書籍リスト</returns>
    public final ArrayList<BookArgs> queryBooksWithReadInfo(BookListRequest p_request, String orderByStatement) {

        // データ生成+分割
        WhereClause whereClause = buildContentClause(p_request);
        StringBuilder selection = whereClause.selection;
        ArrayList args = whereClause.args;

        String fromStatement = "FROM BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN BOOK_READ_TBL AS READ ON CONTENT.USER_ID=READ.USER_ID AND CONTENT.BOOK_ID=READ.BOOK_ID ";
        String whereStatement = "WHERE " + selection.toString();

        String limitClause = buildLimitClause(p_request.offset, p_request.limit);

        // 内部メソッドコール
        try {
            // Unlike the other queries, failures here are logged and null is returned instead of
            // throwing, so callers must handle a null list.
            return queryBookList((String[]) args.toArray(new String[args.size()]), fromStatement, whereStatement, orderByStatement, limitClause);

        } catch (SQLException ex) {
            ErrorLogger.logError(ex, -1875836623);
            return null;

        } catch (Throwable ex) {
            ErrorLogger.logError(ex, -1875836622);
            return null;
        }
    }

    /// <summary>
    /// 対象の本棚の本の数を取得します。
    /// </summary>
    /// <param name="p_request">リクエスト</param>
    /// <returns>対象の本棚の本の数</returns>
    public final int countMylistBooks(BookListRequest p_request) throws DataAccessException {

        String selectionStatement = "SELECT ";
        String fromStatement = "FROM ";
        int count = 0;
        StringBuilder selection = null;
        ArrayList args = null;

        {
            // ------
            // SELECT
            // ------
            selectionStatement += " COUNT(CONTENT.BOOK_ID) AS CNT ";

            // ----
            // FROM
            // ----
            fromStatement += "BOOK_CONTENTINFO_TBL AS CONTENT ";

            // 入力日がある場合は対象の本棚を生成
            if (!StringUtils.isBlank(p_request.inputDate)) {
                // Without an input date there is no MYLIST join, and every row matching the
                // purchased clause is counted.
                fromStatement += "INNER JOIN BOOK_MYLIST_REL_TBL AS MYLIST ON CONTENT.USER_ID=MYLIST.USER_ID AND CONTENT.BOOK_ID=MYLIST.BOOK_ID AND MYLIST.INPUT_DATE=? ";
            }

            // データ生成+分割
            WhereClause whereClause = buildPurchasedClause(p_request);
            // Text is appended to selection with no leading space, so the purchased clause must
            // end with whitespace.
            selection = whereClause.selection;
            args = whereClause.args;

            if (!StringUtils.isBlank(p_request.inputDate)) {
                // The INPUT_DATE ? sits in the FROM join, which comes before every WHERE
                // placeholder, so its value is inserted at index 0 rather than appended. This must
                // stay under the same isBlank test as the join above, or the placeholder and
                // argument counts stop matching.
                args.add(0, p_request.inputDate);

                // 削除フラグ
                selection.append("AND MYLIST.DELETE_FLAG=? ");
                args.add(String.valueOf(0));
            }
        }

        // SQL生成
        String sql =
                selectionStatement + " " +
                        fromStatement + " " +
                        "WHERE " + selection.toString();

        Cursor cursor = null;

        try {
            cursor = database.rawQuery(sql, (String[]) args.toArray(new String[args.size()]));

            // The count stays 0 when the cursor has no row. It also stays 0 when getIntOrDefault
            // falls back.
            if (cursor.getCount() != 0) {

                cursor.moveToFirst();

                // 件数
                count = getIntOrDefault(cursor, cursor.getColumnIndex("CNT"));
            }

        } catch (SQLException ex) {
            // SQL failures and all other Throwables are both rethrown as DataAccessException, each
            // with its own code.
            throw new DataAccessException(ex, -1875832831);

        } catch (Throwable ex) {
            throw new DataAccessException(ex, -1875832830);

        } finally {
            // The cursor is null here when rawQuery threw, so the null check avoids a second
            // exception in finally.
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /// <summary>
    /// 対象の本棚で、状態が1のもの、またはDIVF4で状態が3のものの数を取得する
    /// </summary>
    /// <param name="p_request">リクエスト</param>
    /// <returns>対象の本棚で条件に合う本の数</returns>
    public final int countMylistBooksInState(BookListRequest p_request) throws DataAccessException {

        String selectionStatement = "SELECT ";
        String fromStatement = "FROM ";
        StringBuilder selection = null;
        ArrayList args = null;

        {
            // ------
            // SELECT
            // ------
            selectionStatement += " COUNT(CONTENT.BOOK_ID) AS CNT ";

            // ----
            // FROM
            // ----
            fromStatement += "BOOK_CONTENTINFO_TBL AS CONTENT ";
            fromStatement += "INNER JOIN BOOK_MYLIST_REL_TBL AS MYLIST ON CONTENT.USER_ID=MYLIST.USER_ID AND CONTENT.BOOK_ID=MYLIST.BOOK_ID AND MYLIST.INPUT_DATE=? ";

            // ------
            // WHERE
            // ------
            // データ生成+分割
            WhereClause whereClause = buildPurchasedClause(p_request);
            selection = whereClause.selection;
            args = whereClause.args;

            // The join always has an INPUT_DATE ?, so inputDate is bound even when blank. A null
            // element in the bind array makes rawQuery throw, and that surfaces as
            // DataAccessException.
            args.add(0, p_request.inputDate);

            // 削除フラグ
            selection.append("AND MYLIST.DELETE_FLAG=? ");
            args.add(String.valueOf(0));

            //DIVF4固定
            selection.append("AND ((CONTENT.STATE=?) OR (CONTENT.FORMAT=? AND CONTENT.STATE=?)) ");
            // These three values follow the order of the ? in the clause above: STATE=1, then
            // FORMAT="DIVF4" with STATE=3.
            args.add(String.valueOf(1));
            args.add("DIVF4");
            args.add(String.valueOf(3));
        }

        // SQL生成
        String sql =
                selectionStatement + " " +
                        fromStatement + " " +
                        "WHERE " + selection.toString();

        int count = 0;
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(sql, (String[]) args.toArray(new String[args.size()]));

            if (cursor.getCount() != 0) {

                cursor.moveToFirst();

                // 件数
                count = getIntOrDefault(cursor, cursor.getColumnIndex("CNT"));
            }

        } catch (SQLException ex) {
            throw new DataAccessException(ex, -1875832575);

        } catch (Throwable ex) {
            throw new DataAccessException(ex, -1875832574);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /// <summary>
    /// 本のサムネイル画像URL取得
    /// </summary>
    /// <param name="p_request">リクエスト</param>
    /// <returns>本のサムネイル画像</returns>
    public final String getThumbnailUrl(BookListRequest p_request) throws DataAccessException {

        String selectionStatement = "SELECT ";
        StringBuilder fromStatement = new StringBuilder("FROM ");
        ArrayList args = null;
        StringBuilder selection = null;

        {
            // ------
            // SELECT
            // ------
            selectionStatement += " CONTENT.THUMBNAIL_URL AS THUMBNAIL_URL ";

            // ----
            // FROM
            // ----
            fromStatement.append("BOOK_CONTENTINFO_TBL AS CONTENT ");

            // 対象の本棚を生成
            fromStatement.append("INNER JOIN BOOK_MYLIST_REL_TBL AS MYLIST ON CONTENT.USER_ID=MYLIST.USER_ID AND CONTENT.BOOK_ID=MYLIST.BOOK_ID AND MYLIST.INPUT_DATE=? ");

            // データ生成+分割
            WhereClause whereClause = buildPurchasedClause(p_request);
            selection = whereClause.selection;
            args = whereClause.args;

            // As in the counts, the join's INPUT_DATE ? precedes all WHERE placeholders, so it
            // takes index 0.
            args.add(0, p_request.inputDate);

            // 削除フラグ
            selection.append("AND MYLIST.DELETE_FLAG=? ");
            args.add(String.valueOf(0));
        }

        // ---------
        // ORDER BY
        // ---------
        String orderByStatement =
                "ORDER BY CONTENT.LAST_PICKUP_DATE DESC, CONTENT.SERIES_NAME_KANA, CONTENT.INDEX_OF_SERIES ";

        // LIMIT
        String limitClause = buildLimitClause(1, 0);

        // SQL生成
        String sql =
                selectionStatement + " " +
                        fromStatement + " " +
                        "WHERE " + selection.toString() + " " +
                        orderByStatement + " " +
                        limitClause;

        // Stays "" when no book matches. It is also "" when getStringOrDefault falls back.
        String result = "";
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(sql, (String[]) args.toArray(new String[args.size()]));

            if (cursor.getCount() != 0) {

                cursor.moveToFirst();

                // サムネイルURL
                result = getStringOrDefault(cursor, cursor.getColumnIndex("THUMBNAIL_URL"));
            }
        } catch (SQLException ex) {
            throw new DataAccessException(ex, -1875836159);

        } catch (Throwable ex) {
            throw new DataAccessException(ex, -1875836158);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /// <summary>
    /// 未購入かつレコメンド外の不要なデータを削除
    /// </summary>
    public final void deleteUnrecommendedContent() throws DataAccessException {

        SQLiteStatement statement = null;

        try {
            statement = database.compileStatement("DELETE FROM BOOK_CONTENTINFO_TBL " +
                    "WHERE BOOK_ID IN (" +
                    "SELECT " +
                    "CONTENT.BOOK_ID " +
                    "FROM " +
                    "BOOK_CONTENTINFO_TBL AS CONTENT " +
                    "LEFT JOIN " +
                    "BOOK_RECOMMEND_REL_TBL AS RECOMMEND " +
                    "ON " +
                    "CONTENT.USER_ID=RECOMMEND.USER_ID AND " +
                    "CONTENT.BOOK_ID=RECOMMEND.BOOK_ID " +
                    "WHERE " +
                    "RECOMMEND.SEGMENT_NUM IS NULL AND " +
                    "CONTENT.PURCHASE_FLAG=?" +
                    ")");

            // Binds PURCHASE_FLAG=0, so only unpurchased rows are candidates. SEGMENT_NUM IS NULL
            // after the LEFT JOIN selects rows with no matching recommend entry, or whose entry
            // has a null SEGMENT_NUM.
            statement.bindLong(1, 0);

            statement.execute();

        } catch (SQLException ex) {
            throw new DataAccessException(ex, -1876949503);

        } catch (Throwable ex) {
            throw new DataAccessException(ex, -1876949502);

        } finally {

            // The compiled statement is released even when execute throws. It stays null if
            // compileStatement itself failed.
            if (statement != null) {
                statement.close();
            }

        }
    }

    /// <summary>
    /// 著者からBooks取得
    /// </summary>
    /// <param name="p_request">リクエスト</param>
    /// <param name="orderByStatement">ソート条件</param>
    /// <returns>書籍リスト</returns>
    public final ArrayList<BookArgs> queryBooksByAuthor(BookListRequest p_request, String orderByStatement) throws DataAccessException {

        // データ生成+分割
        WhereClause whereClause = buildContentClause(p_request);
        StringBuilder selection = whereClause.selection;
        ArrayList args = whereClause.args;

        // Appended last to match the AUTHOR_ID ? that follows the content clause in the query.
        args.add(p_request.authorId);

        // The LEFT JOIN to AUTHOR is filtered by AUTHOR_ID in WHERE, so books with no author row
        // are excluded. Each row reports COUNT 1, and TOTAL_DATA_SET_SIZE and OLDEST_DOWNLOAD_DATE
        // just repeat this book's own size and download date. "AND" is glued straight onto
        // selection, and the limit clause straight onto orderByStatement, so both sides need their
        // own whitespace.
        String query = "SELECT AUTHOR.AUTHOR_ID AS AUTHOR_ID, AUTHOR.AUTHOR_NAME_KANA AS AUTHOR_NAME_KANA, CONTENT.USER_ID AS USER_ID, CONTENT.BOOK_ID AS BOOK_ID, " +
                "CONTENT.HIDDEN_CLOUD_FLAG AS HIDDEN_CLOUD_FLAG, CONTENT.DELETE_RIGHT_TO_USE_FLAG AS DELETE_RIGHT_TO_USE_FLAG, CONTENT.CHANGE_BOOK_ID AS CHANGE_BOOK_ID, " +
                "CONTENT.BOOK_TITLE AS BOOK_TITLE, CONTENT.BOOK_TITLE_KANA AS BOOK_TITLE_KANA, CONTENT.SERIES_ID AS SERIES_ID, CONTENT.INDEX_OF_SERIES AS INDEX_OF_SERIES, " +
                "CONTENT.SERIES_NAME AS SERIES_NAME, CONTENT.SERIES_NAME_KANA AS SERIES_NAME_KANA, CONTENT.DISPLAY_AUTHOR_NAME AS DISPLAY_AUTHOR_NAME, " +
                "CONTENT.PUBLISHER AS PUBLISHER, CONTENT.PURCHASE_URL AS PURCHASE_URL, CONTENT.PH2_CATEGORY AS PH2_CATEGORY, CONTENT.BRAND AS BRAND, CONTENT.ISBN AS ISBN, " +
                "CONTENT.CONTENT_UPDATE_FLAG AS CONTENT_UPDATE_FLAG, CONTENT.CONTENT_MODIFIED_DATE AS CONTENT_MODIFIED_DATE, CONTENT.PURCHASE_DATE AS PURCHASE_DATE, CONTENT.DOWNLOAD_DATE AS DOWNLOAD_DATE, " +
                "CONTENT.DOWNLOAD_LIMIT_DATE AS DOWNLOAD_LIMIT_DATE, CONTENT.BROWSE_LIMIT_DATE AS BROWSE_LIMIT_DATE, CONTENT.DEVICE_ID AS DEVICE_ID, " +
                "CONTENT.DEVICE_TYPE AS DEVICE_TYPE, CONTENT.CATEGORY AS CATEGORY, CONTENT.FORMAT AS FORMAT, CONTENT.MARKER_LIMIT_SIZE AS MARKER_LIMIT_SIZE, " +
                "CONTENT.VIEWER_TITLE AS VIEWER_TITLE, CONTENT.DATA_SET_SIZE AS DATA_SET_SIZE, CONTENT.PERIODICAL_FLAG AS PERIODICAL_FLAG, " +
                "CONTENT.PERIODICAL_ID AS PERIODICAL_ID, CONTENT.THUMBNAIL_URL AS THUMBNAIL_URL, CONTENT.FREE_SHEET AS FREE_SHEET, CONTENT.STATE AS STATE, " +
                "CONTENT.SAVE_FLAG AS SAVE_FLAG, CONTENT.SAVE_PATH AS SAVE_PATH, CONTENT.TEMP_SAVE_PATH AS TEMP_SAVE_PATH, CONTENT.LAST_READ_DATE AS LAST_READ_DATE, CONTENT.LAST_PICKUP_DATE AS LAST_PICKUP_DATE, " +
                "CONTENT.DOWNLOAD_PROGRESS AS DOWNLOAD_PROGRESS, CONTENT.IMPORT_FLAG AS IMPORT_FLAG, CONTENT.PURCHASE_FLAG AS PURCHASE_FLAG, " +
                "CONTENT.PRODUCT_ID AS PRODUCT_ID, READ.INPUT_DATE AS INPUT_DATE, READ.PERCENT_POS AS PERCENT_POS, READ.FINISHED_READING_FLAG AS FINISHED_READING_FLAG, 1 AS COUNT, " +
                "CONTENT.DATA_SET_SIZE AS TOTAL_DATA_SET_SIZE, CONTENT.DOWNLOAD_DATE AS OLDEST_DOWNLOAD_DATE FROM BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN " +
                "AUTHORINFO_TBL AS AUTHOR ON CONTENT.BOOK_ID=AUTHOR.BOOK_ID LEFT JOIN BOOK_READ_TBL AS READ ON CONTENT.USER_ID=READ.USER_ID AND CONTENT.BOOK_ID=READ.BOOK_ID " +
                "WHERE " + selection.toString() + "AND AUTHOR.AUTHOR_ID=? " + orderByStatement;

        // LIMIT
        query += buildLimitClause(p_request.offset, p_request.limit);

        Cursor cursor = null;

        try {
            cursor = database.rawQuery(query, (String[]) args.toArray(new String[args.size()]));

            // The list must be fully built here, because the finally block closes the cursor
            // before the caller sees the result.
            return readBookEntries(cursor);

        } catch (SQLException ex) {
            throw new DataAccessException(ex, -1875836639);

        } catch (Throwable ex) {
            throw new DataAccessException(ex, -1875836638);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /// <summary>
    /// Books取得
    /// </summary>
    /// <param name="p_request">リクエスト</param>
    /// <param name="orderByStatement">ソート条件</param>
    /// <returns>書籍リスト</returns>
    public final ArrayList<BookArgs> queryBooks(BookListRequest p_request, String orderByStatement) {

        String fromStatement = "FROM BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN BOOK_READ_TBL AS READ ON CONTENT.USER_ID=READ.USER_ID AND CONTENT.BOOK_ID=READ.BOOK_ID ";

        // データ生成+分割
        WhereClause whereClause = buildContentClause(p_request);
        StringBuilder selection = whereClause.selection;
        ArrayList args = whereClause.args;

        String whereStatement = "WHERE " + selection.toString();

        // LIMIT句
        String limitClause = buildLimitClause(p_request.offset, p_request.limit);

        // 内部メソッドコール
        try {
            // Same contract as queryBooksWithReadInfo: errors are logged and null is returned.
            return queryBookList((String[]) args.toArray(new String[args.size()]), fromStatement, whereStatement, orderByStatement, limitClause);

        } catch (SQLException ex) {
            ErrorLogger.logError(ex, -1875836671);
            return null;

        } catch (Throwable ex) {
            ErrorLogger.logError(ex, -1875836670);
            return null;
        }
    }

    /// <summary>
    /// Bookリスト取得
    /// </summary>
    /// <param name="p_userId">ユーザID</param>
    /// <param name="p_browseLimitDate">閲覧期限日</param>
    /// <returns>Bookリスト</returns>
    public final ArrayList<BookArgs> queryBooksForSync(String p_userId, String p_browseLimitDate) throws DataAccessException {

        ArrayList args = new ArrayList();

        // パラメータ
        args.add(p_userId);
        // Positional values in SQL order: user, DELETE_RIGHT_TO_USE_FLAG 0, browse-limit date,
        // FREE_SHEET 0, IMPORT_FLAG 0, PURCHASE_FLAG 1, then the three SYNC_DATE comparisons
        // against "".
        args.add(String.valueOf(0));
        args.add(p_browseLimitDate);
        args.add(String.valueOf(0));
        args.add(String.valueOf(0));
        args.add(String.valueOf(1));
        args.add("");
        args.add("");
        args.add("");

        StringBuilder statement = new StringBuilder();
        statement.append("SELECT ");
        statement.append("CONTENT.USER_ID AS USER_ID, ");
        statement.append("CONTENT.BOOK_ID AS BOOK_ID, ");
        statement.append("CONTENT.HIDDEN_CLOUD_FLAG AS HIDDEN_CLOUD_FLAG, ");
        statement.append("CONTENT.DELETE_RIGHT_TO_USE_FLAG AS DELETE_RIGHT_TO_USE_FLAG, ");
        statement.append("CONTENT.CHANGE_BOOK_ID AS CHANGE_BOOK_ID, ");
        statement.append("CONTENT.BOOK_TITLE AS BOOK_TITLE, ");
        statement.append("CONTENT.BOOK_TITLE_KANA AS BOOK_TITLE_KANA, ");
        statement.append("CONTENT.SERIES_ID AS SERIES_ID, ");
        statement.append("CONTENT.INDEX_OF_SERIES AS INDEX_OF_SERIES, ");
        statement.append("CONTENT.SERIES_NAME AS SERIES_NAME, ");
        statement.append("CONTENT.SERIES_NAME_KANA AS SERIES_NAME_KANA, ");
        statement.append("CONTENT.DISPLAY_AUTHOR_NAME AS DISPLAY_AUTHOR_NAME, ");
        statement.append("CONTENT.PUBLISHER AS PUBLISHER, ");
        statement.append("CONTENT.PURCHASE_URL AS PURCHASE_URL, ");
        statement.append("CONTENT.PH2_CATEGORY AS PH2_CATEGORY, ");
        statement.append("CONTENT.BRAND AS BRAND, ");
        statement.append("CONTENT.ISBN AS ISBN, ");
        statement.append("CONTENT.CONTENT_UPDATE_FLAG AS CONTENT_UPDATE_FLAG, ");
        statement.append("CONTENT.CONTENT_MODIFIED_DATE AS CONTENT_MODIFIED_DATE, ");
        statement.append("CONTENT.PURCHASE_DATE AS PURCHASE_DATE, ");
        statement.append("CONTENT.DOWNLOAD_DATE AS DOWNLOAD_DATE, ");
        statement.append("CONTENT.DOWNLOAD_LIMIT_DATE AS DOWNLOAD_LIMIT_DATE, ");
        statement.append("CONTENT.BROWSE_LIMIT_DATE AS BROWSE_LIMIT_DATE, ");
        statement.append("CONTENT.DEVICE_ID AS DEVICE_ID, ");
        statement.append("CONTENT.DEVICE_TYPE AS DEVICE_TYPE, ");
        statement.append("CONTENT.CATEGORY AS CATEGORY, ");
        statement.append("CONTENT.FORMAT AS FORMAT, ");
        statement.append("CONTENT.MARKER_LIMIT_SIZE AS MARKER_LIMIT_SIZE, ");
        statement.append("CONTENT.VIEWER_TITLE AS VIEWER_TITLE, ");
        statement.append("CONTENT.DATA_SET_SIZE AS DATA_SET_SIZE, ");
        statement.append("CONTENT.PERIODICAL_FLAG AS PERIODICAL_FLAG, ");
        statement.append("CONTENT.PERIODICAL_ID AS PERIODICAL_ID, ");
        statement.append("CONTENT.THUMBNAIL_URL AS THUMBNAIL_URL, ");
        statement.append("CONTENT.FREE_SHEET AS FREE_SHEET, ");
        statement.append("CONTENT.STATE AS STATE, ");
        statement.append("CONTENT.SAVE_FLAG AS SAVE_FLAG, ");
        statement.append("CONTENT.SAVE_PATH AS SAVE_PATH, ");
        statement.append("CONTENT.TEMP_SAVE_PATH AS TEMP_SAVE_PATH, ");
        statement.append("CONTENT.LAST_READ_DATE AS LAST_READ_DATE, ");
        statement.append("CONTENT.LAST_PICKUP_DATE AS LAST_PICKUP_DATE, ");
        statement.append("CONTENT.DOWNLOAD_PROGRESS AS DOWNLOAD_PROGRESS, ");
        statement.append("CONTENT.IMPORT_FLAG AS IMPORT_FLAG, ");
        statement.append("CONTENT.PURCHASE_FLAG AS PURCHASE_FLAG, ");
        statement.append("CONTENT.PRODUCT_ID AS PRODUCT_ID ");
        statement.append("FROM BOOK_CONTENTINFO_TBL AS CONTENT ");
        statement.append("LEFT JOIN BOOK_READ_TBL AS READ ON CONTENT.USER_ID=READ.USER_ID AND CONTENT.BOOK_ID=READ.BOOK_ID ");
        // Each extra BOOKMARK or MARK row for a book yields another joined row, so one book can
        // appear more than once in the result.
        statement.append("LEFT JOIN BOOKMARK_TBL AS BOOKMARK ON CONTENT.USER_ID=BOOKMARK.USER_ID AND CONTENT.BOOK_ID=BOOKMARK.BOOK_ID ");
        statement.append("LEFT JOIN MARK_TBL AS MARK ON CONTENT.USER_ID=MARK.USER_ID AND CONTENT.BOOK_ID=MARK.BOOK_ID ");
        statement.append("WHERE ");
        statement.append("CONTENT.USER_ID=? AND ");
        statement.append("CONTENT.DELETE_RIGHT_TO_USE_FLAG=? AND ");
        // Rows with an empty BROWSE_LIMIT_DATE always pass. Otherwise the date is compared as text
        // against p_browseLimitDate, so both must use the same lexically sortable format.
        statement.append("(CONTENT.BROWSE_LIMIT_DATE='' OR (CONTENT.BROWSE_LIMIT_DATE<>'' AND CONTENT.BROWSE_LIMIT_DATE>=?)) AND ");
        statement.append("CONTENT.FREE_SHEET=? AND ");
        statement.append("CONTENT.IMPORT_FLAG=? AND ");
        statement.append("CONTENT.PURCHASE_FLAG=? AND ");
        // A missing READ, BOOKMARK or MARK row gives a NULL SYNC_DATE, which never equals "". A
        // book passes only if at least one joined row has an empty SYNC_DATE.
        statement.append("(READ.SYNC_DATE=? OR BOOKMARK.SYNC_DATE=? OR MARK.SYNC_DATE=?) ");
        // BOOK_ID DESC makes the order deterministic among equal pickup dates.
        statement.append("ORDER BY CONTENT.LAST_PICKUP_DATE DESC, CONTENT.BOOK_ID DESC ");

        // SQL生成
        String query = statement.toString();

        Cursor cursor = null;

        try {
            cursor = database.rawQuery(query, (String[]) args.toArray(new String[args.size()]));

            return readBookEntries(cursor);

        } catch (SQLException ex) {
            throw new DataAccessException(ex, -1875835391);

        } catch (Throwable ex) {
            throw new DataAccessException(ex, -1875835390);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
