package unnamed;

import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;

public final class BookContentDao extends DatabaseHelper {

    // Selection fragment and its bind arguments.
    public static final class WhereClause {
        public StringBuilder selection = new StringBuilder();
        public final ArrayList args;

        public WhereClause(StringBuilder queryFrag, ArrayList whereArgs) {
            new ArrayList<>();
            this.selection = queryFrag;
            this.args = whereArgs;
        }
    }

    // Latest purchased book of each series, with the series' book count, total size and oldest download date.
    public final ArrayList<BookArgs> queryBooks2(BookListRequest request) throws DataAccessException {
        Cursor cursor = null;
        ArrayList<BookArgs> entries;
        // Both branches build the same three-level query. This one filters only on the CONTENT
        // alias. The other branch joins READ at every level, and also MYLIST when myListId is set,
        // so its selection can refer to those tables too.
        if (request.isSimpleQuery()) {
            WhereClause query = buildContentClause(request);
            StringBuilder selection = query.selection;
            ArrayList<String> whereArgs = query.args;
            // The selection fragment is pasted into the SQL three times, once per level. Its bind
            // arguments are therefore repeated three times, in the same order the placeholders
            // appear.
            ArrayList<String> args = new ArrayList<>();
            args.addAll(whereArgs);
            args.addAll(whereArgs);
            args.addAll(whereArgs);
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT CONTENT.USER_ID AS USER_ID, CONTENT.BOOK_ID AS BOOK_ID, CONTENT.HIDDEN_CLOUD_FLAG AS HIDDEN_CLOUD_FLAG, CONTENT.DELETE_RIGHT_TO_USE_FLAG AS DELETE_RIGHT_TO_USE_FLAG, CONTENT.CHANGE_BOOK_ID AS CHANGE_BOOK_ID, CONTENT.BOOK_TITLE AS BOOK_TITLE, CONTENT.BOOK_TITLE_KANA AS BOOK_TITLE_KANA, CONTENT.SERIES_ID AS SERIES_ID, CONTENT.INDEX_OF_SERIES AS INDEX_OF_SERIES, CONTENT.SERIES_NAME AS SERIES_NAME, CONTENT.SERIES_NAME_KANA AS SERIES_NAME_KANA, CONTENT.DISPLAY_AUTHOR_NAME AS DISPLAY_AUTHOR_NAME, CONTENT.PUBLISHER AS PUBLISHER, CONTENT.PURCHASE_URL AS PURCHASE_URL, CONTENT.PH2_CATEGORY AS PH2_CATEGORY, CONTENT.BRAND AS BRAND, CONTENT.ISBN AS ISBN, CONTENT.CONTENT_UPDATE_FLAG AS CONTENT_UPDATE_FLAG, CONTENT.CONTENT_MODIFIED_DATE AS CONTENT_MODIFIED_DATE, CONTENT.PURCHASE_DATE AS PURCHASE_DATE, CONTENT.DOWNLOAD_DATE AS DOWNLOAD_DATE, CONTENT.DOWNLOAD_LIMIT_DATE AS DOWNLOAD_LIMIT_DATE, CONTENT.BROWSE_LIMIT_DATE AS BROWSE_LIMIT_DATE, CONTENT.DEVICE_ID AS DEVICE_ID, CONTENT.DEVICE_TYPE AS DEVICE_TYPE, CONTENT.CATEGORY AS CATEGORY, CONTENT.FORMAT AS FORMAT, CONTENT.MARKER_LIMIT_SIZE AS MARKER_LIMIT_SIZE, CONTENT.VIEWER_TITLE AS VIEWER_TITLE, CONTENT.DATA_SET_SIZE AS DATA_SET_SIZE, CONTENT.PERIODICAL_FLAG AS PERIODICAL_FLAG, CONTENT.PERIODICAL_ID AS PERIODICAL_ID, CONTENT.THUMBNAIL_URL AS THUMBNAIL_URL, CONTENT.FREE_SHEET AS FREE_SHEET, CONTENT.STATE AS STATE, CONTENT.SAVE_FLAG AS SAVE_FLAG, CONTENT.SAVE_PATH AS SAVE_PATH, CONTENT.TEMP_SAVE_PATH AS TEMP_SAVE_PATH, CONTENT.LAST_READ_DATE AS LAST_READ_DATE, CONTENT.LAST_PICKUP_DATE AS LAST_PICKUP_DATE, CONTENT.DOWNLOAD_PROGRESS AS DOWNLOAD_PROGRESS, CONTENT.IMPORT_FLAG AS IMPORT_FLAG, CONTENT.PURCHASE_FLAG AS PURCHASE_FLAG, CONTENT.PRODUCT_ID AS PRODUCT_ID, READ.INPUT_DATE AS INPUT_DATE, READ.PERCENT_POS AS PERCENT_POS, READ.FINISHED_READING_FLAG AS FINISHED_READING_FLAG, BOOK.COUNT AS COUNT, BOOK.TOTAL_DATA_SET_SIZE AS TOTAL_DATA_SET_SIZE, BOOK.OLDEST_DOWNLOAD_DATE AS OLDEST_DOWNLOAD_DATE FROM (");
            // Several books in a series can share the latest purchase date, so MAX(BOOK_ID) picks
            // one. For example, ids 10, 11 and 12 with purchase dates 5, 9 and 9 give
            // PURCHASE_DATE 9 and COUNT 3 from the inner query, then BOOK_ID 12 here.
            sb.append("SELECT MAX(CONTENT.BOOK_ID) AS BOOK_ID, BOOK.SERIES_ID AS SERIES_ID, BOOK.PURCHASE_DATE AS PURCHASE_DATE, BOOK.COUNT AS COUNT, BOOK.TOTAL_DATA_SET_SIZE AS TOTAL_DATA_SET_SIZE, BOOK.OLDEST_DOWNLOAD_DATE AS OLDEST_DOWNLOAD_DATE FROM (");
            // Per series, this takes the latest purchase date, the number of matching books, their
            // summed DATA_SET_SIZE and the earliest DOWNLOAD_DATE.
            sb.append("SELECT MAX(CONTENT.PURCHASE_DATE) AS PURCHASE_DATE, CONTENT.SERIES_ID AS SERIES_ID, COUNT(CONTENT.BOOK_ID) AS COUNT, SUM(CONTENT.DATA_SET_SIZE) AS TOTAL_DATA_SET_SIZE, MIN(CONTENT.DOWNLOAD_DATE) AS OLDEST_DOWNLOAD_DATE FROM BOOK_CONTENTINFO_TBL AS CONTENT WHERE ");
            // GROUP BY is appended right after the selection, so the selection must end with
            // whitespace. It also must use the CONTENT alias, because each level names the content
            // table CONTENT.
            sb.append(selection.toString());
            sb.append("GROUP BY CONTENT.SERIES_ID ");
            sb.append(") AS BOOK LEFT JOIN ");
            // A NULL SERIES_ID never equals anything in this join. Books without a series
            // therefore get a NULL BOOK_ID here and are dropped by the outer WHERE.
            sb.append("BOOK_CONTENTINFO_TBL AS CONTENT ON BOOK.SERIES_ID=CONTENT.SERIES_ID AND BOOK.PURCHASE_DATE=CONTENT.PURCHASE_DATE ");
            sb.append("WHERE ");
            sb.append(selection.toString());
            sb.append("GROUP BY BOOK.SERIES_ID, BOOK.PURCHASE_DATE, BOOK.COUNT ");
            sb.append(") AS BOOK, ");
            // This is a LEFT JOIN so that books with no read record are still returned. Their
            // INPUT_DATE, PERCENT_POS and FINISHED_READING_FLAG are NULL.
            sb.append("BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN BOOK_READ_TBL AS READ ON READ.USER_ID=CONTENT.USER_ID AND READ.BOOK_ID=CONTENT.BOOK_ID ");
            sb.append("WHERE CONTENT.BOOK_ID = BOOK.BOOK_ID AND ");
            sb.append(selection.toString());
            // Sorting by BOOK_ID after PURCHASE_DATE gives rows with equal dates a fixed order, so
            // limit and offset pages do not overlap.
            sb.append("ORDER BY CONTENT.PURCHASE_DATE DESC, CONTENT.BOOK_ID DESC ");
            sb.append(buildLimitClause(request.limit, request.offset));
            try {
                // Bind arguments are consumed left to right, which is why the three copies follow
                // the order of the three selection insertions.
                cursor = this.database.rawQuery(sb.toString(), (String[]) args.toArray(new String[args.size()]));
                entries = readBookEntries(cursor);
            } catch (SQLException e) {
                // SQL errors and all other failures are wrapped with different codes, so callers
                // can tell them apart.
                throw new DataAccessException(e, -1875836653);
            } catch (Throwable th) {
                throw new DataAccessException(th, -1875836652);
            } finally {
                // The cursor is closed here, even when readBookEntries throws part way through.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            WhereClause query2 = buildContentClause(request);
            StringBuilder selection2 = query2.selection;
            ArrayList<String> whereArgs2 = query2.args;
            ArrayList<String> args2 = new ArrayList<>();
            args2.addAll(whereArgs2);
            args2.addAll(whereArgs2);
            args2.addAll(whereArgs2);
            StringBuffer sb2 = new StringBuffer();
            sb2.append("SELECT CONTENT.USER_ID AS USER_ID, CONTENT.BOOK_ID AS BOOK_ID, CONTENT.HIDDEN_CLOUD_FLAG AS HIDDEN_CLOUD_FLAG, CONTENT.DELETE_RIGHT_TO_USE_FLAG AS DELETE_RIGHT_TO_USE_FLAG, CONTENT.CHANGE_BOOK_ID AS CHANGE_BOOK_ID, CONTENT.BOOK_TITLE AS BOOK_TITLE, CONTENT.BOOK_TITLE_KANA AS BOOK_TITLE_KANA, CONTENT.SERIES_ID AS SERIES_ID, CONTENT.INDEX_OF_SERIES AS INDEX_OF_SERIES, CONTENT.SERIES_NAME AS SERIES_NAME, CONTENT.SERIES_NAME_KANA AS SERIES_NAME_KANA, CONTENT.DISPLAY_AUTHOR_NAME AS DISPLAY_AUTHOR_NAME, CONTENT.PUBLISHER AS PUBLISHER, CONTENT.PURCHASE_URL AS PURCHASE_URL, CONTENT.PH2_CATEGORY AS PH2_CATEGORY, CONTENT.BRAND AS BRAND, CONTENT.ISBN AS ISBN, CONTENT.CONTENT_UPDATE_FLAG AS CONTENT_UPDATE_FLAG, CONTENT.CONTENT_MODIFIED_DATE AS CONTENT_MODIFIED_DATE, CONTENT.PURCHASE_DATE AS PURCHASE_DATE, CONTENT.DOWNLOAD_DATE AS DOWNLOAD_DATE, CONTENT.DOWNLOAD_LIMIT_DATE AS DOWNLOAD_LIMIT_DATE, CONTENT.BROWSE_LIMIT_DATE AS BROWSE_LIMIT_DATE, CONTENT.DEVICE_ID AS DEVICE_ID, CONTENT.DEVICE_TYPE AS DEVICE_TYPE, CONTENT.CATEGORY AS CATEGORY, CONTENT.FORMAT AS FORMAT, CONTENT.MARKER_LIMIT_SIZE AS MARKER_LIMIT_SIZE, CONTENT.VIEWER_TITLE AS VIEWER_TITLE, CONTENT.DATA_SET_SIZE AS DATA_SET_SIZE, CONTENT.PERIODICAL_FLAG AS PERIODICAL_FLAG, CONTENT.PERIODICAL_ID AS PERIODICAL_ID, CONTENT.THUMBNAIL_URL AS THUMBNAIL_URL, CONTENT.FREE_SHEET AS FREE_SHEET, CONTENT.STATE AS STATE, CONTENT.SAVE_FLAG AS SAVE_FLAG, CONTENT.SAVE_PATH AS SAVE_PATH, CONTENT.TEMP_SAVE_PATH AS TEMP_SAVE_PATH, CONTENT.LAST_READ_DATE AS LAST_READ_DATE, CONTENT.LAST_PICKUP_DATE AS LAST_PICKUP_DATE, CONTENT.DOWNLOAD_PROGRESS AS DOWNLOAD_PROGRESS, CONTENT.IMPORT_FLAG AS IMPORT_FLAG, CONTENT.PURCHASE_FLAG AS PURCHASE_FLAG, CONTENT.PRODUCT_ID AS PRODUCT_ID, READ.INPUT_DATE AS INPUT_DATE, READ.PERCENT_POS AS PERCENT_POS, READ.FINISHED_READING_FLAG AS FINISHED_READING_FLAG, BOOK.COUNT AS COUNT, BOOK.TOTAL_DATA_SET_SIZE AS TOTAL_DATA_SET_SIZE, BOOK.OLDEST_DOWNLOAD_DATE AS OLDEST_DOWNLOAD_DATE FROM (");
            sb2.append("SELECT MAX(CONTENT.BOOK_ID) AS BOOK_ID, BOOK.SERIES_ID AS SERIES_ID, BOOK.PURCHASE_DATE AS PURCHASE_DATE, BOOK.COUNT AS COUNT, BOOK.TOTAL_DATA_SET_SIZE AS TOTAL_DATA_SET_SIZE, BOOK.OLDEST_DOWNLOAD_DATE AS OLDEST_DOWNLOAD_DATE FROM (");
            sb2.append("SELECT MAX(CONTENT.PURCHASE_DATE) AS PURCHASE_DATE, CONTENT.SERIES_ID AS SERIES_ID, COUNT(CONTENT.BOOK_ID) AS COUNT, SUM(CONTENT.DATA_SET_SIZE) AS TOTAL_DATA_SET_SIZE, MIN(CONTENT.DOWNLOAD_DATE) AS OLDEST_DOWNLOAD_DATE FROM BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN BOOK_READ_TBL AS READ ON (CONTENT.USER_ID=READ.USER_ID) AND (CONTENT.BOOK_ID=READ.BOOK_ID) ");
            // The join adds two placeholders, for MYLIST.INPUT_DATE and MYLIST.DELETE_FLAG, ahead
            // of the WHERE at each of the three levels.
            if (!StringUtils.isEmpty(request.myListId)) {
                sb2.append("INNER JOIN BOOK_MYLIST_REL_TBL AS MYLIST ON CONTENT.USER_ID=MYLIST.USER_ID AND CONTENT.BOOK_ID=MYLIST.BOOK_ID AND MYLIST.INPUT_DATE=? AND MYLIST.DELETE_FLAG=? ");
            }
            sb2.append("WHERE ");
            sb2.append(selection2.toString());
            sb2.append("GROUP BY CONTENT.SERIES_ID ");
            sb2.append(") AS BOOK LEFT JOIN ");
            sb2.append("BOOK_CONTENTINFO_TBL AS CONTENT ON BOOK.SERIES_ID=CONTENT.SERIES_ID AND BOOK.PURCHASE_DATE=CONTENT.PURCHASE_DATE LEFT JOIN BOOK_READ_TBL AS READ ON (CONTENT.USER_ID=READ.USER_ID) AND (CONTENT.BOOK_ID=READ.BOOK_ID) ");
            if (!StringUtils.isEmpty(request.myListId)) {
                sb2.append("INNER JOIN BOOK_MYLIST_REL_TBL AS MYLIST ON CONTENT.USER_ID=MYLIST.USER_ID AND CONTENT.BOOK_ID=MYLIST.BOOK_ID AND MYLIST.INPUT_DATE=? AND MYLIST.DELETE_FLAG=? ");
            }
            sb2.append("WHERE ");
            sb2.append(selection2.toString());
            sb2.append("GROUP BY BOOK.SERIES_ID, BOOK.PURCHASE_DATE, BOOK.COUNT ");
            sb2.append(") AS BOOK, ");
            sb2.append("BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN BOOK_READ_TBL AS READ ON CONTENT.USER_ID=READ.USER_ID AND CONTENT.BOOK_ID=READ.BOOK_ID ");
            if (!StringUtils.isEmpty(request.myListId)) {
                sb2.append("INNER JOIN BOOK_MYLIST_REL_TBL AS MYLIST ON CONTENT.USER_ID=MYLIST.USER_ID AND CONTENT.BOOK_ID=MYLIST.BOOK_ID AND MYLIST.INPUT_DATE=? AND MYLIST.DELETE_FLAG=? ");
            }
            sb2.append("WHERE CONTENT.BOOK_ID = BOOK.BOOK_ID AND ");
            sb2.append(selection2.toString());
            sb2.append("ORDER BY CONTENT.PURCHASE_DATE DESC, CONTENT.BOOK_ID DESC ");
            sb2.append(buildLimitClause(request.limit, request.offset));
            try {
                cursor = this.database.rawQuery(sb2.toString(), (String[]) args2.toArray(new String[args2.size()]));
                entries = readBookEntries(cursor);
            } catch (SQLException e2) {
                throw new DataAccessException(e2, -1875836589);
            } catch (Throwable th2) {
                throw new DataAccessException(th2, -1875836588);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return entries;
    }
}
