package unnamed;

import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;

/**
 * Builds and runs the book list queries. Each query binds its arguments by position, so an
 * argument list must follow the order of the ? placeholders in the final SQL text, FROM part
 * first.
 */
public final class BookContentDao extends DbAccess {

    /**
     * Holds a WHERE condition without the WHERE keyword, plus its arguments in placeholder order.
     */
    public final static class WhereClause {
        public StringBuilder selection = new StringBuilder();
        public final ArrayList<String> args;

        public WhereClause(StringBuilder stringBuilder, ArrayList<String> arrayList) {
            new ArrayList<>();
            selection = stringBuilder;
            args = arrayList;
        }
    }

    /**
     * Runs SELECT columns + from + where + orderBy. The column list has no FROM, so from must
     * start with FROM and must define the aliases CONTENT and PERSONAL. Exceptions are not caught
     * here; callers log or wrap them.
     */
    public final ArrayList queryBookList(
            String[] params,
            String from,
            String where,
            String orderBy
    ) {
        String sql = SqlFormatter.concat(ArgsUtil.concat(
                "SELECT CONTENT.USER_ID AS USER_ID, CONTENT.BOOK_ID AS BOOK_ID,"
                + " CONTENT.HIDDEN_CLOUD_FLAG AS HIDDEN_CLOUD_FLAG,"
                + " CONTENT.DELETE_RIGHT_TO_USE_FLAG AS DELETE_RIGHT_TO_USE_FLAG,"
                + " CONTENT.CHANGE_BOOK_ID AS CHANGE_BOOK_ID,"
                + " CONTENT.BOOK_TITLE AS BOOK_TITLE,"
                + " CONTENT.BOOK_TITLE_KANA AS BOOK_TITLE_KANA,"
                + " CONTENT.SERIES_ID AS SERIES_ID,"
                + " CONTENT.INDEX_OF_SERIES AS INDEX_OF_SERIES,"
                + " CONTENT.SERIES_NAME AS SERIES_NAME,"
                + " CONTENT.SERIES_NAME_KANA AS SERIES_NAME_KANA,"
                + " CONTENT.DISPLAY_AUTHOR_NAME AS DISPLAY_AUTHOR_NAME, CONTENT.PUBLISHER AS PUBLISHER,"
                + " CONTENT.PURCHASE_URL AS PURCHASE_URL, CONTENT.PH2_CATEGORY AS PH2_CATEGORY,"
                + " CONTENT.BRAND AS BRAND, CONTENT.ISBN AS ISBN,"
                + " CONTENT.CONTENT_UPDATE_FLAG AS CONTENT_UPDATE_FLAG,"
                + " CONTENT.CONTENT_MODIFIED_DATE AS CONTENT_MODIFIED_DATE,"
                + " CONTENT.PURCHASE_DATE AS PURCHASE_DATE, CONTENT.DOWNLOAD_DATE AS DOWNLOAD_DATE,"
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
                + " PERSONAL.BOOKMARK_COUNT AS BOOKMARK_COUNT,"
                + " PERSONAL.MARKER_COUNT AS MARKER_COUNT,"
                + " PERSONAL.COMMENT_COUNT AS COMMENT_COUNT,"
                + " CONTENT.DATA_SET_SIZE AS TOTAL_DATA_SET_SIZE  ",
                from, " ", where, " "), orderBy, "  ");
        // The finally block closes the cursor even when reading the rows throws.
        Cursor cursor = null;
        ArrayList entries;
        try {
            cursor = database.rawQuery(sql, params);
            entries = readBookContents(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entries;
    }

    public final ArrayList<BookContent> queryAuthorBooks(
            final BookListRequest request,
            String orderBy
    ) throws DataAccessException {
        // The returned args list is changed in place below.
        WhereClause whereClause = buildContentClause(request);
        StringBuilder stringBuilder = whereClause.selection;
        ArrayList<String> list = whereClause.args;
        // Added last because its placeholder, AUTHOR.AUTHOR_ID=?, comes after every placeholder in
        // the selection.
        list.add(request.userId);

        // This text already ends with FROM ... AS CONTENT, so the joins added below attach
        // directly to it. Each row reports COUNT as 1.
        String select = "SELECT AUTHOR.AUTHOR_ID AS AUTHOR_ID,"
                + " AUTHOR.AUTHOR_NAME_KANA AS AUTHOR_NAME_KANA,"
                + " CONTENT.USER_ID AS USER_ID,"
                + " CONTENT.BOOK_ID AS BOOK_ID,"
                + " CONTENT.HIDDEN_CLOUD_FLAG AS HIDDEN_CLOUD_FLAG, CONTENT.DELETE_RIGHT_TO_USE_FLAG AS DELETE_RIGHT_TO_USE_FLAG, CONTENT.CHANGE_BOOK_ID AS CHANGE_BOOK_ID,"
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
                + " CONTENT.BRAND AS BRAND, CONTENT.ISBN AS ISBN, CONTENT.CONTENT_UPDATE_FLAG AS CONTENT_UPDATE_FLAG, CONTENT.CONTENT_MODIFIED_DATE AS CONTENT_MODIFIED_DATE, CONTENT.PURCHASE_DATE AS PURCHASE_DATE, CONTENT.DOWNLOAD_DATE AS DOWNLOAD_DATE, CONTENT.DOWNLOAD_LIMIT_DATE AS DOWNLOAD_LIMIT_DATE, CONTENT.BROWSE_LIMIT_DATE AS BROWSE_LIMIT_DATE, CONTENT.DEVICE_ID AS DEVICE_ID, CONTENT.DEVICE_TYPE AS DEVICE_TYPE, CONTENT.CATEGORY AS CATEGORY, CONTENT.FORMAT AS FORMAT, CONTENT.MARKER_LIMIT_SIZE AS MARKER_LIMIT_SIZE, CONTENT.VIEWER_TITLE AS VIEWER_TITLE, CONTENT.DATA_SET_SIZE AS DATA_SET_SIZE, CONTENT.PERIODICAL_FLAG AS PERIODICAL_FLAG, CONTENT.PERIODICAL_ID AS PERIODICAL_ID, CONTENT.THUMBNAIL_URL AS THUMBNAIL_URL, CONTENT.FREE_SHEET AS FREE_SHEET, CONTENT.STATE AS STATE, CONTENT.SAVE_FLAG AS SAVE_FLAG, CONTENT.SAVE_PATH AS SAVE_PATH, CONTENT.TEMP_SAVE_PATH AS TEMP_SAVE_PATH, CONTENT.LAST_READ_DATE AS LAST_READ_DATE, CONTENT.LAST_PICKUP_DATE AS LAST_PICKUP_DATE, CONTENT.DOWNLOAD_PROGRESS AS DOWNLOAD_PROGRESS, CONTENT.IMPORT_FLAG AS IMPORT_FLAG, CONTENT.PURCHASE_FLAG AS PURCHASE_FLAG, CONTENT.PRODUCT_ID AS PRODUCT_ID,"
                + " READ.INPUT_DATE AS INPUT_DATE, READ.PERCENT_POS AS PERCENT_POS, READ.FINISHED_READING_FLAG AS FINISHED_READING_FLAG, 1 AS COUNT, CONTENT.DATA_SET_SIZE AS TOTAL_DATA_SET_SIZE, CONTENT.DOWNLOAD_DATE AS OLDEST_DOWNLOAD_DATE FROM BOOK_CONTENTINFO_TBL AS CONTENT ";

        String from;
        // With a non-empty mylistDate, the INNER JOIN adds two placeholders before the WHERE
        // clause. The argument list must then start with the values for INPUT_DATE and
        // DELETE_FLAG.
        if (TextUtil.isEmpty(request.mylistDate)) {
            from = select;
        } else {
            from = select.concat(
                    "INNER JOIN BOOK_MYLIST_REL_TBL AS MYLIST"
                    + " ON CONTENT.USER_ID=MYLIST.USER_ID AND CONTENT.BOOK_ID=MYLIST.BOOK_ID"
                    + " AND MYLIST.INPUT_DATE=? AND MYLIST.DELETE_FLAG=? ");
        }

        // The selection is appended straight after "WHERE ", and orderBy straight after the author
        // condition. Both must carry their own spacing, or the keywords run together.
        String sql = ArgsUtil.newBuilder(from,
                "LEFT JOIN AUTHORINFO_TBL AS AUTHOR ON CONTENT.BOOK_ID=AUTHOR.BOOK_ID LEFT JOIN BOOK_READ_TBL AS READ ON CONTENT.USER_ID=READ.USER_ID AND CONTENT.BOOK_ID=READ.BOOK_ID WHERE ")
                .append(stringBuilder.toString())
                .append("AND AUTHOR.AUTHOR_ID=? ")
                .append(orderBy)
                .append(buildLimitClause(request.limit, request.offset))
                .toString();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, (String[]) list.toArray(new String[list.size()]));
            return readBookContents(cursor);
        } catch (SQLException e) {
            throw new DataAccessException(e, -1875836575);
        } catch (Throwable throwable) {
            throw new DataAccessException(throwable, -1875836574);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns null when the query fails. The error is logged, not thrown, so callers must check
     * for null.
     */
    public final ArrayList<BookContent> listBooksByState(final BookListRequest request, String sort) {
        WhereClause whereClause = buildContentClause(request);
        final StringBuilder selection = whereClause.selection;
        final ArrayList<String> args = whereClause.args;
        String from;
        // Both branches share the same READ join. The mylist branch also adds two placeholders
        // ahead of the WHERE arguments.
        if (TextUtil.isEmpty(request.mylistDate)) {
            from = "FROM BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN BOOK_READ_TBL AS READ"
                   + " ON CONTENT.USER_ID=READ.USER_ID AND CONTENT.BOOK_ID=READ.BOOK_ID ";
        } else {
            // The concat call binds to the second literal before the + is applied. The resulting
            // text is the same as writing the two pieces in order.
            from = "FROM BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN BOOK_READ_TBL AS READ"
                      + " ON CONTENT.USER_ID=READ.USER_ID AND CONTENT.BOOK_ID=READ.BOOK_ID ".concat(
                    "INNER JOIN BOOK_MYLIST_REL_TBL AS MYLIST"
                    + " ON CONTENT.USER_ID=MYLIST.USER_ID AND CONTENT.BOOK_ID=MYLIST.BOOK_ID"
                    + " AND MYLIST.INPUT_DATE=? AND MYLIST.DELETE_FLAG=? ");
        }
        String where = "WHERE ".concat(selection.toString());

        String orderBy = sort;

        String limitClause = buildLimitClause(request.limit, request.offset);

        final String[] args2 = (String[]) args.toArray(new String[args.size()]);

        ArrayList<BookContent> result = null;

        try {
            return queryBookListWithLimit(args2, from, where, orderBy, limitClause);
        }
        catch (SQLException ex) {
            ErrorLogger2.logError(ex, -1875836607);
            return result;
        } catch (Throwable ex) {
            ErrorLogger2.logError(ex, -1875836606);
            return result;
        }
    }

    /**
     * Same query as listBooksByState. A failure is logged and null is returned.
     */
    public final ArrayList<BookContent> listBooksByMylist(
            final BookListRequest request,
            String orderBy
    ) {
        WhereClause whereClause = buildContentClause(request);
        StringBuilder selection = whereClause.selection;
        ArrayList<String> args = whereClause.args;
        String from;
        if (TextUtil.isEmpty(request.mylistDate)) {
            from = "FROM BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN BOOK_READ_TBL AS READ"
                   + " ON CONTENT.USER_ID=READ.USER_ID AND CONTENT.BOOK_ID=READ.BOOK_ID ";
        } else {
            from = "FROM BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN BOOK_READ_TBL AS READ"
                      + " ON CONTENT.USER_ID=READ.USER_ID AND CONTENT.BOOK_ID=READ.BOOK_ID ".concat(
                    "INNER JOIN BOOK_MYLIST_REL_TBL AS MYLIST"
                    + " ON CONTENT.USER_ID=MYLIST.USER_ID AND CONTENT.BOOK_ID=MYLIST.BOOK_ID"
                    + " AND MYLIST.INPUT_DATE=? AND MYLIST.DELETE_FLAG=? ");
        }
        String where = "WHERE ".concat(selection.toString());
        String limitClause = buildLimitClause(request.limit, request.offset);
        String[] args2 = (String[]) args.toArray(new String[args.size()]);
        try {
            return queryBookListWithLimit(args2, from, where, orderBy, limitClause);
        } catch (SQLException ex) {
            ErrorLogger2.logError(ex, -1875836559);
        } catch (Throwable ex) {
            ErrorLogger2.logError(ex, -1875836558);
        }
        return null;
    }

    /**
     * Joins the stored PERSONAL table, which supplies the three count columns read by
     * queryBookList. Returns null on failure.
     */
    public final ArrayList<BookContent> listBooksWithPersonalInfo(
            final BookListRequest request,
            String orderBy
    ) {
        WhereClause whereClause = buildFormatClause(request);
        StringBuilder selection = whereClause.selection;
        ArrayList<String> args = whereClause.args;
        String where = "WHERE ".concat(selection.toString());
        String[] args2 = (String[]) args.toArray(new String[args.size()]);
        String from = "FROM BOOK_CONTENTINFO_TBL AS CONTENT"
                      + " LEFT JOIN READ_INFO_PERSONAL_STATE_TBL AS PERSONAL"
                      + " ON CONTENT.USER_ID=PERSONAL.USER_ID AND CONTENT.BOOK_ID=PERSONAL.BOOK_ID ";
        try {
            return queryBookList(args2, from, where, orderBy);
        } catch (SQLException ex) {
            ErrorLogger2.logError(ex, -1875836543);
        } catch (Throwable ex) {
            ErrorLogger2.logError(ex, -1875836542);
        }
        return null;
    }

    /**
     * Computes the bookmark, marker and comment counts with three grouped subqueries instead of
     * reading stored values. Returns null on failure.
     */
    public final ArrayList<BookContent> listBooksWithCounts(BookListRequest request, String sort) {
        WhereClause whereClause = buildFormatClause(request);
        StringBuilder stringBuilder = whereClause.selection;
        ArrayList<String> list = whereClause.args;

        // DELETE_FLAG arguments for the three count subqueries
        list.add(0, String.valueOf(0));
        // Each value is inserted at index 0 because the subquery placeholders sit in the FROM
        // text, ahead of every WHERE placeholder. Since all three values are "0", their order
        // among themselves does not matter. For example, WHERE args [a, b] become ["0", "0", "0",
        // a, b].
        list.add(0, String.valueOf(0));
        list.add(0, String.valueOf(0));

        String where = "WHERE ".concat(stringBuilder.toString());

        String[] arr = (String[]) list.toArray(new String[list.size()]);

        // Every join is a LEFT JOIN, so a book with no matching rows gets NULL counts, not 0.
        // MARKER_COUNT counts marks with an empty COMMENT, and COMMENT_COUNT counts marks with a
        // non-empty one.
        String from =
                "FROM BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN (SELECT COUNT(BOOKMARK.INPUT_DATE)"
                + " AS BOOKMARK_COUNT, CONTENT.USER_ID AS BOOKMARK_USER_ID, CONTENT.BOOK_ID AS"
                + " BOOKMARK_BOOK_ID FROM BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN BOOKMARK_TBL"
                + " AS BOOKMARK ON CONTENT.USER_ID=BOOKMARK.USER_ID AND CONTENT.BOOK_ID="
                + "BOOKMARK.BOOK_ID WHERE BOOKMARK.DELETE_FLAG=? GROUP BY BOOKMARK.USER_ID,"
                + " BOOKMARK.BOOK_ID ) AS PERSONAL ON CONTENT.USER_ID=PERSONAL.BOOKMARK_USER_ID"
                + " AND CONTENT.BOOK_ID=PERSONAL.BOOKMARK_BOOK_ID LEFT JOIN (SELECT COUNT(MARK."
                + "INPUT_DATE) AS MARKER_COUNT, CONTENT.USER_ID AS MARKER_USER_ID, CONTENT.BOOK_ID"
                + " AS MARKER_BOOK_ID FROM BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN MARK_TBL AS MARK"
                + " ON CONTENT.USER_ID=MARK.USER_ID AND CONTENT.BOOK_ID=MARK.BOOK_ID WHERE MARK.DELETE_FLAG=?"
                + " AND MARK.COMMENT='' GROUP BY MARK.USER_ID, MARK.BOOK_ID ) AS PERSONAL ON"
                + " CONTENT.USER_ID=PERSONAL.MARKER_USER_ID AND CONTENT.BOOK_ID=PERSONAL.MARKER_BOOK_ID"
                + " LEFT JOIN (SELECT COUNT(MARK.INPUT_DATE) AS COMMENT_COUNT, CONTENT.USER_ID AS"
                + " COMMENT_USER_ID, CONTENT.BOOK_ID AS COMMENT_BOOK_ID FROM BOOK_CONTENTINFO_TBL"
                + " AS CONTENT LEFT JOIN MARK_TBL AS MARK ON CONTENT.USER_ID=MARK.USER_ID AND"
                + " CONTENT.BOOK_ID=MARK.BOOK_ID WHERE MARK.DELETE_FLAG=? AND MARK.COMMENT<>''"
                + " GROUP BY MARK.USER_ID, MARK.BOOK_ID ) AS PERSONAL ON CONTENT.USER_ID=PERSONAL.COMMENT_USER_ID"
                + " AND CONTENT.BOOK_ID=PERSONAL.COMMENT_BOOK_ID ";

        try {
            return queryBookList(arr, from, where, sort);
        } catch (SQLException ex) {
            ErrorLogger2.logError(ex, -1875836541);
        } catch (Throwable ex) {
            ErrorLogger2.logError(ex, -1875836540);
        }
        return null;
    }

}
