package unnamed;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public final class BookContentDao extends DbAccess {

    public final ArrayList<BookArgs> findMyListBooks(final BookListRequest request, String orderClause) {
        final WhereClause whereClause = buildContentClause(request);
        StringBuilder selection = whereClause.selection;
        final ArrayList paramArray = whereClause.args;
        final String whereStr = selection.toString();
        Object[] selectionArgs = new Object[]{whereStr};
        // The LEFT JOIN plus IS NULL keeps only books with no matching my-list row for that date
        // and flag.
        String format = String.format("WHERE %s AND MYLIST.USER_ID IS NULL ", selectionArgs);
        String limitClause = buildLimitClause(request.offset, request.count);
        // The two placeholders in this join come before those in the WHERE text, so the argument
        // list must start with the input date and delete flag values.
        String fromClause = "FROM BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN BOOK_READ_TBL AS READ ON CONTENT.USER_ID=READ.USER_ID AND CONTENT.BOOK_ID=READ.BOOK_ID LEFT JOIN BOOK_MYLIST_REL_TBL AS MYLIST ON CONTENT.USER_ID=MYLIST.USER_ID AND CONTENT.BOOK_ID=MYLIST.BOOK_ID AND MYLIST.INPUT_DATE=? AND MYLIST.DELETE_FLAG=? ";
        try {
            // Every argument must be a String. Anything else fails in toArray and, like a query
            // error, yields null.
            String[] argSetStr = (String[]) paramArray.toArray(new String[paramArray.size()]);
            ArrayList result = this.queryBookList(argSetStr, fromClause, format, orderClause, limitClause);
            return result;
        } catch (SQLException e) {
            ErrorLogger2.report(e, -1875834623);
            return null;
        } catch (Throwable e) {
            ErrorLogger2.report(e, -1875834622);
            return null;
        }
    }

    public final ArrayList<BookArgs> findPurchasedNotRecommended() throws DataAccessException {
        // The LEFT JOIN with SEGMENT_NUM IS NULL keeps only content that has no recommend row in
        // any segment. This select has no READ columns, unlike queryBookList.
        String sql = "SELECT CONTENT.USER_ID AS USER_ID, CONTENT.BOOK_ID AS BOOK_ID, CONTENT.HIDDEN_CLOUD_FLAG AS HIDDEN_CLOUD_FLAG, CONTENT.DELETE_RIGHT_TO_USE_FLAG AS DELETE_RIGHT_TO_USE_FLAG, CONTENT.CHANGE_BOOK_ID AS CHANGE_BOOK_ID, CONTENT.BOOK_TITLE AS BOOK_TITLE, CONTENT.BOOK_TITLE_KANA AS BOOK_TITLE_KANA, CONTENT.SERIES_ID AS SERIES_ID, CONTENT.INDEX_OF_SERIES AS INDEX_OF_SERIES, CONTENT.SERIES_NAME AS SERIES_NAME, CONTENT.SERIES_NAME_KANA AS SERIES_NAME_KANA, CONTENT.DISPLAY_AUTHOR_NAME AS DISPLAY_AUTHOR_NAME, CONTENT.PUBLISHER AS PUBLISHER, CONTENT.PURCHASE_URL AS PURCHASE_URL, CONTENT.PH2_CATEGORY AS PH2_CATEGORY, CONTENT.BRAND AS BRAND, CONTENT.ISBN AS ISBN, CONTENT.CONTENT_UPDATE_FLAG AS CONTENT_UPDATE_FLAG, CONTENT.CONTENT_MODIFIED_DATE AS CONTENT_MODIFIED_DATE, CONTENT.PURCHASE_DATE AS PURCHASE_DATE, CONTENT.DOWNLOAD_DATE AS DOWNLOAD_DATE, CONTENT.DOWNLOAD_LIMIT_DATE AS DOWNLOAD_LIMIT_DATE, CONTENT.BROWSE_LIMIT_DATE AS BROWSE_LIMIT_DATE, CONTENT.DEVICE_ID AS DEVICE_ID, CONTENT.DEVICE_TYPE AS DEVICE_TYPE, CONTENT.CATEGORY AS CATEGORY, CONTENT.FORMAT AS FORMAT, CONTENT.MARKER_LIMIT_SIZE AS MARKER_LIMIT_SIZE, CONTENT.VIEWER_TITLE AS VIEWER_TITLE, CONTENT.DATA_SET_SIZE AS DATA_SET_SIZE, CONTENT.PERIODICAL_FLAG AS PERIODICAL_FLAG, CONTENT.PERIODICAL_ID AS PERIODICAL_ID, CONTENT.THUMBNAIL_URL AS THUMBNAIL_URL, CONTENT.FREE_SHEET AS FREE_SHEET, CONTENT.STATE AS STATE, CONTENT.SAVE_FLAG AS SAVE_FLAG, CONTENT.SAVE_PATH AS SAVE_PATH, CONTENT.TEMP_SAVE_PATH AS TEMP_SAVE_PATH, CONTENT.LAST_READ_DATE AS LAST_READ_DATE, CONTENT.LAST_PICKUP_DATE AS LAST_PICKUP_DATE, CONTENT.DOWNLOAD_PROGRESS AS DOWNLOAD_PROGRESS, CONTENT.IMPORT_FLAG AS IMPORT_FLAG, CONTENT.PURCHASE_FLAG AS PURCHASE_FLAG, CONTENT.PRODUCT_ID AS PRODUCT_ID, 1 AS COUNT, CONTENT.DATA_SET_SIZE AS TOTAL_DATA_SET_SIZE, CONTENT.DOWNLOAD_DATE AS OLDEST_DOWNLOAD_DATE FROM BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN BOOK_RECOMMEND_REL_TBL AS RECOMMEND ON CONTENT.USER_ID=RECOMMEND.USER_ID AND CONTENT.BOOK_ID=RECOMMEND.BOOK_ID WHERE RECOMMEND.SEGMENT_NUM IS NULL AND CONTENT.PURCHASE_FLAG=? ";
        ArrayList argsArray = new ArrayList();
        // Binds PURCHASE_FLAG=0.
        argsArray.add(String.valueOf(0));
        Cursor cursor = null;
        ArrayList list;
        try {
            // Failures are thrown as DataAccessException, not returned as null as the other
            // finders do. The cursor is closed in every case.
            cursor = this.database.rawQuery(sql, (String[]) argsArray.toArray(new String[argsArray.size()]));
            list = BookContentDao.readBookEntries(cursor);
        } catch (SQLException e) {
            throw new DataAccessException(e, -1875835639);
        } catch (Throwable e) {
            throw new DataAccessException(e, -1875835632);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public final BookArgs findSeriesBook(String userId, int orderOfSeries, String seriesId, String currentDate) {
        ArrayList paramArray = ArgsUtil.listOf(userId, seriesId);
        // Looks up the next volume: orderOfSeries 2 matches INDEX_OF_SERIES "3".
        String orderValue = StringHelper.intToString(orderOfSeries + 1);
        paramArray.add(orderValue);
        orderValue = String.valueOf(1);
        paramArray.add(orderValue);
        orderValue = String.valueOf(0);
        paramArray.add(orderValue);
        orderValue = String.valueOf(0);
        paramArray.add(orderValue);
        orderValue = String.valueOf(0);
        paramArray.add(orderValue);
        orderValue = String.valueOf(1);
        paramArray.add(orderValue);
        paramArray.add("DIVF4");
        paramArray.add(currentDate);
        orderValue = String.valueOf(0);
        paramArray.add(orderValue);
        paramArray.add(currentDate);
        orderValue = String.valueOf(0);
        paramArray.add(orderValue);
        // Thirteen placeholders, filled in order: user, series, index, PURCHASE_FLAG 1,
        // DELETE_RIGHT_TO_USE_FLAG 0, HIDDEN_CLOUD_FLAG 0, STATE<>0, STATE 1, FORMAT "DIVF4",
        // download date, STATE<>0, browse date, FREE_SHEET 0.
        final String whereClause = "WHERE CONTENT.USER_ID=? AND CONTENT.SERIES_ID=? AND CONTENT.INDEX_OF_SERIES=? AND CONTENT.PURCHASE_FLAG=? AND CONTENT.DELETE_RIGHT_TO_USE_FLAG=? AND (CONTENT.HIDDEN_CLOUD_FLAG=? OR CONTENT.STATE<>?) AND (CONTENT.STATE=? OR CONTENT.FORMAT=?) AND (CONTENT.DOWNLOAD_LIMIT_DATE='' OR (CONTENT.DOWNLOAD_LIMIT_DATE<>'' AND CONTENT.DOWNLOAD_LIMIT_DATE>=?) OR CONTENT.STATE<>?) AND (CONTENT.BROWSE_LIMIT_DATE='' OR (CONTENT.BROWSE_LIMIT_DATE<>'' AND CONTENT.BROWSE_LIMIT_DATE>=?)) AND CONTENT.FREE_SHEET=? ";
        ArrayList list;
        try {
            list = this.queryBookList((String[]) paramArray.toArray(new String[paramArray.size()]),
                    "FROM BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN BOOK_READ_TBL AS READ ON CONTENT.USER_ID=READ.USER_ID AND CONTENT.BOOK_ID=READ.BOOK_ID ",
                    whereClause, "", "");
        } catch (SQLException e) {
            ErrorLogger2.report(e, -1875835903);
            return null;
        } catch (Throwable e) {
            ErrorLogger2.report(e, -1875835902);
            return null;
        }
        // Returns null both when nothing matches and when the query fails. With no ORDER BY, which
        // row comes first among several matches is not fixed.
        return !list.isEmpty() ? (BookArgs) list.get(0) : null;
    }

    public final BookArgs findSeriesBookByState(String userId, int orderOfSeries, String seriesId, String currentDate) {
        ArrayList argsArray = ArgsUtil.listOf(userId, seriesId);
        String seriesNum = StringHelper.intToString(orderOfSeries + 1);
        argsArray.add(seriesNum);
        seriesNum = String.valueOf(1);
        argsArray.add(seriesNum);
        seriesNum = String.valueOf(0);
        argsArray.add(seriesNum);
        seriesNum = String.valueOf(0);
        argsArray.add(seriesNum);
        seriesNum = String.valueOf(1);
        argsArray.add(seriesNum);
        argsArray.add(currentDate);
        seriesNum = String.valueOf(1);
        argsArray.add(seriesNum);
        argsArray.add(currentDate);
        seriesNum = String.valueOf(0);
        argsArray.add(seriesNum);
        // Eleven placeholders: user, series, index, 1, 0, 0, STATE 1, download date, STATE 1,
        // browse date, 0. A book with STATE 1 passes the hidden and download-limit tests
        // regardless.
        final String whereClause = "WHERE CONTENT.USER_ID=? AND CONTENT.SERIES_ID=? AND CONTENT.INDEX_OF_SERIES=? AND CONTENT.PURCHASE_FLAG=? AND CONTENT.DELETE_RIGHT_TO_USE_FLAG=? AND (CONTENT.HIDDEN_CLOUD_FLAG=? OR CONTENT.STATE=?) AND (CONTENT.DOWNLOAD_LIMIT_DATE='' OR (CONTENT.DOWNLOAD_LIMIT_DATE<>'' AND CONTENT.DOWNLOAD_LIMIT_DATE>=?) OR CONTENT.STATE=?) AND (CONTENT.BROWSE_LIMIT_DATE='' OR (CONTENT.BROWSE_LIMIT_DATE<>'' AND CONTENT.BROWSE_LIMIT_DATE>=?)) AND CONTENT.FREE_SHEET=? ";
        ArrayList list;
        try {
            list = this.queryBookList((String[]) argsArray.toArray(new String[argsArray.size()]),
                    "FROM BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN BOOK_READ_TBL AS READ ON CONTENT.USER_ID=READ.USER_ID AND CONTENT.BOOK_ID=READ.BOOK_ID ",
                    whereClause, "", "");
        } catch (SQLException e) {
            ErrorLogger2.report(e, -1875834879);
            return null;
        } catch (Throwable e) {
            ErrorLogger2.report(e, -1875834878);
            return null;
        }

        return list.isEmpty() ? null : (BookArgs) list.get(0);
    }

    public final ArrayList<BookArgs> findRecommendedBooks(int segmentNum, String userId) {
        ArrayList argsArray = new ArrayList();
        String segmentStr = StringHelper.intToString(segmentNum);
        argsArray.add(segmentStr);
        argsArray.add(userId);
        argsArray.add("#Samples");
        argsArray.add("#Recommend");
        try {
            // The segment number is bound first because its placeholder sits in this join, ahead
            // of the WHERE text.
            String fromClause = "FROM BOOK_CONTENTINFO_TBL AS CONTENT INNER JOIN BOOK_RECOMMEND_REL_TBL AS RECOMMEND ON CONTENT.USER_ID=RECOMMEND.USER_ID AND CONTENT.BOOK_ID=RECOMMEND.BOOK_ID AND RECOMMEND.SEGMENT_NUM=? LEFT JOIN BOOK_READ_TBL AS READ ON CONTENT.USER_ID=READ.USER_ID AND CONTENT.BOOK_ID=READ.BOOK_ID ";
            // Rows owned by the "#Samples" and "#Recommend" ids are returned along with the user's
            // own.
            String whereClause = "WHERE (CONTENT.USER_ID=? OR CONTENT.USER_ID=? OR CONTENT.USER_ID=?) ";
            String orderAndLimitClause = "ORDER BY RECOMMEND.FREE_SORT ";
            String postLimit = "";
            ArrayList result = this.queryBookList((String[]) argsArray.toArray(new String[argsArray.size()]), fromClause, whereClause, orderAndLimitClause, postLimit);
            return result;
        } catch (SQLException e) {
            ErrorLogger2.report(e, -1875835647);
            return null;
        } catch (Throwable e) {
            ErrorLogger2.report(e, -1875835646);
            return null;
        }
    }

    public final ArrayList findSeriesContinuation(String userId, String currentDate) {
        try {
            SQLiteDatabase db = this.database;
            ArrayList param = new ArrayList();
            String bookStatus = String.valueOf(1);
            param.add(userId);
            param.add(bookStatus);
            bookStatus = String.valueOf(0);
            param.add(bookStatus);
            bookStatus = String.valueOf(0);
            param.add(bookStatus);
            bookStatus = String.valueOf(0);
            param.add(bookStatus);
            param.add(currentDate);
            param.add(currentDate);
            bookStatus = String.valueOf(1);
            param.add(bookStatus);
            param.add("DIVF4");
            bookStatus = String.valueOf(0);
            param.add(bookStatus);
            param.add(userId);
            // A series with no qualifying purchase gets a NULL PURCHASED_MAX_INDEX, and NULL < n
            // is never true, so only series with at least one bought volume are listed, and only
            // volumes past the highest one.
            StringBuilder wherePhrase = new StringBuilder("WHERE CONTINUATION.USER_ID=? AND PURCHASED_MAX_INDEX < CONTINUATION.INDEX_OF_SERIES ");
            param.add(userId);

            // The series filter is always empty here, so every series is listed
            String order1;
            if (StringHelper.isBlank("")) {
                wherePhrase.append("AND CONTINUATION.SERIES_ID<>'' ");
                order1 = "ORDER BY SERIES_LAST_PICKUP_DATE DESC";
            } else {
                wherePhrase.append("AND CONTINUATION.SERIES_ID=? ");
                param.add("");
                order1 = "";
            }

            String sortedPhrase = order1;
            // Placeholders are bound in text order, so the twelve values follow the two subqueries
            // first and the outer WHERE last: userId, 1, 0, 0, 0, date, date, 1, "DIVF4", 0,
            // userId, userId.
            String query = "SELECT CONTINUATION.USER_ID AS USER_ID, CONTINUATION.SERIES_ID AS SERIES_ID, CONTINUATION.BOOK_ID AS BOOK_ID, CONTINUATION.BOOK_TITLE AS BOOK_TITLE, CONTINUATION.INDEX_OF_SERIES AS INDEX_OF_SERIES, CONTINUATION.DISPLAY_AUTHOR_NAME AS DISPLAY_AUTHOR_NAME, CONTINUATION.PURCHASE_URL AS PURCHASE_URL, CONTINUATION.PH2_CATEGORY AS PH2_CATEGORY, CONTINUATION.THUMBNAIL_URL AS THUMBNAIL_URL, CONTINUATION.NEW_ARRIVAL_FLAG AS NEW_ARRIVAL_FLAG, ( SELECT MAX(CONTENT.INDEX_OF_SERIES) FROM BOOK_CONTENTINFO_TBL AS CONTENT WHERE CONTENT.USER_ID=? AND CONTENT.SERIES_ID=CONTINUATION.SERIES_ID AND CONTENT.PURCHASE_FLAG=? AND CONTENT.FREE_SHEET=? AND CONTENT.IMPORT_FLAG=? AND CONTENT.HIDDEN_CLOUD_FLAG=? AND ( (CONTENT.DOWNLOAD_LIMIT_DATE='' OR (CONTENT.DOWNLOAD_LIMIT_DATE<>'' AND CONTENT.DOWNLOAD_LIMIT_DATE>=?)) AND (CONTENT.BROWSE_LIMIT_DATE='' OR (CONTENT.BROWSE_LIMIT_DATE<>'' AND CONTENT.BROWSE_LIMIT_DATE>=?)) OR (CONTENT.STATE=? OR (CONTENT.FORMAT=? AND CONTENT.STATE<>?)) ) GROUP BY CONTENT.SERIES_ID ) AS PURCHASED_MAX_INDEX, ( SELECT MAX(CONTENT.LAST_PICKUP_DATE) FROM BOOK_CONTENTINFO_TBL AS CONTENT WHERE CONTENT.SERIES_ID=CONTINUATION.SERIES_ID AND CONTENT.USER_ID=? GROUP BY CONTENT.SERIES_ID ) AS SERIES_LAST_PICKUP_DATE  FROM CONTINUATION_CONTENTS_TBL AS CONTINUATION  "
                    + wherePhrase.toString() + " " + sortedPhrase;
            Cursor cursor = null;
            ArrayList entries;

            try {
                // Switches the whole database to write-ahead logging, not just this query. A
                // failure here is wrapped the same way as a query failure.
                db.enableWriteAheadLogging();
                cursor = db.rawQuery(query, (String[]) param.toArray(new String[param.size()]));
                entries = readNewArrivalEntries(cursor);
            } catch (SQLException e) {
                throw new DataAccessException(e, -1875835135);
            } catch (Throwable e) {
                throw new DataAccessException(e, -1875835134);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Callers always get a list, never null, even when nothing matches.
            if (entries.isEmpty()) {
                return new ArrayList();
            } else {
                return entries;
            }
        } catch (Throwable undeclared) {
            // Passes the checked exception on without declaring it
            throw rethrowUnchecked(undeclared);
        }
    }

    public final BookArgs findBookById(String userId, String bookId) {
        ArrayList args = ArgsUtil.listOf(userId, bookId);
        ArrayList list;
        try {
            list = this.queryBookList((String[]) args.toArray(new String[args.size()]), "FROM BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN BOOK_READ_TBL AS READ ON CONTENT.USER_ID=READ.USER_ID AND CONTENT.BOOK_ID=READ.BOOK_ID ", "WHERE CONTENT.USER_ID=? AND CONTENT.BOOK_ID=? ", "", "");
        } catch (SQLException e) {
            // Uses the same report codes as findSeriesBook, so the two cannot be told apart in the
            // log.
            ErrorLogger2.report(e, -1875835903);
            return null;
        } catch (Throwable e) {
            ErrorLogger2.report(e, -1875835902);
            return null;
        }
        return !list.isEmpty() ? (BookArgs) list.get(0) : null;
    }

    /**
     * param must hold one value per ? in fromPhrase and then whereClause, in that order, since the
     * select list has none. fromPhrase must define the CONTENT and READ aliases the select list
     * uses. Exceptions are not caught here, so each caller decides between null and rethrow.
     */
    public final ArrayList queryBookList(String[] param, String fromPhrase, String whereClause, String sortedPhrase, String limitCountPhrase) {
        String queryStr = SqlFormatter.concat(ArgsUtil.concat("SELECT CONTENT.USER_ID AS USER_ID, CONTENT.BOOK_ID AS BOOK_ID, CONTENT.HIDDEN_CLOUD_FLAG AS HIDDEN_CLOUD_FLAG, CONTENT.DELETE_RIGHT_TO_USE_FLAG AS DELETE_RIGHT_TO_USE_FLAG, CONTENT.CHANGE_BOOK_ID AS CHANGE_BOOK_ID, CONTENT.BOOK_TITLE AS BOOK_TITLE, CONTENT.BOOK_TITLE_KANA AS BOOK_TITLE_KANA, CONTENT.SERIES_ID AS SERIES_ID, CONTENT.INDEX_OF_SERIES AS INDEX_OF_SERIES, CONTENT.SERIES_NAME AS SERIES_NAME, CONTENT.SERIES_NAME_KANA AS SERIES_NAME_KANA, CONTENT.DISPLAY_AUTHOR_NAME AS DISPLAY_AUTHOR_NAME, CONTENT.PUBLISHER AS PUBLISHER, CONTENT.PURCHASE_URL AS PURCHASE_URL, CONTENT.PH2_CATEGORY AS PH2_CATEGORY, CONTENT.BRAND AS BRAND, CONTENT.ISBN AS ISBN, CONTENT.CONTENT_UPDATE_FLAG AS CONTENT_UPDATE_FLAG, CONTENT.CONTENT_MODIFIED_DATE AS CONTENT_MODIFIED_DATE, CONTENT.PURCHASE_DATE AS PURCHASE_DATE, CONTENT.DOWNLOAD_DATE AS DOWNLOAD_DATE, CONTENT.DOWNLOAD_LIMIT_DATE AS DOWNLOAD_LIMIT_DATE, CONTENT.BROWSE_LIMIT_DATE AS BROWSE_LIMIT_DATE, CONTENT.DEVICE_ID AS DEVICE_ID, CONTENT.DEVICE_TYPE AS DEVICE_TYPE, CONTENT.CATEGORY AS CATEGORY, CONTENT.FORMAT AS FORMAT, CONTENT.MARKER_LIMIT_SIZE AS MARKER_LIMIT_SIZE, CONTENT.VIEWER_TITLE AS VIEWER_TITLE, CONTENT.DATA_SET_SIZE AS DATA_SET_SIZE, CONTENT.PERIODICAL_FLAG AS PERIODICAL_FLAG, CONTENT.PERIODICAL_ID AS PERIODICAL_ID, CONTENT.THUMBNAIL_URL AS THUMBNAIL_URL, CONTENT.FREE_SHEET AS FREE_SHEET, CONTENT.STATE AS STATE, CONTENT.SAVE_FLAG AS SAVE_FLAG, CONTENT.SAVE_PATH AS SAVE_PATH, CONTENT.TEMP_SAVE_PATH AS TEMP_SAVE_PATH, CONTENT.LAST_READ_DATE AS LAST_READ_DATE, CONTENT.LAST_PICKUP_DATE AS LAST_PICKUP_DATE, CONTENT.DOWNLOAD_PROGRESS AS DOWNLOAD_PROGRESS, CONTENT.IMPORT_FLAG AS IMPORT_FLAG, CONTENT.PURCHASE_FLAG AS PURCHASE_FLAG, CONTENT.PRODUCT_ID AS PRODUCT_ID, READ.INPUT_DATE AS INPUT_DATE, READ.PERCENT_POS AS PERCENT_POS, READ.FINISHED_READING_FLAG AS FINISHED_READING_FLAG, 1 AS COUNT, CONTENT.DATA_SET_SIZE AS TOTAL_DATA_SET_SIZE, CONTENT.DOWNLOAD_DATE AS OLDEST_DOWNLOAD_DATE  ",
                fromPhrase, " ", whereClause, " "), sortedPhrase, "  ", limitCountPhrase);

        ArrayList entries;
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery(queryStr, param);
            entries = BookContentDao.readBookEntries(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return entries;
    }


    /**
     * Pairs WHERE text with its arguments. args must follow the order of the ? marks in selection.
     */
    public final static class WhereClause {
        public StringBuilder selection = new StringBuilder();
        public final ArrayList args;

        public WhereClause(StringBuilder selection, ArrayList args) {
            this.selection = selection;
            this.args = args;
        }

    }
}
