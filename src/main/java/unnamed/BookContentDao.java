/*
 * Builds and runs read queries, plus one delete, over the book content table of an Android SQLite
 * database and turns the result rows into BookArgs lists. Most list methods take a
 * BookListRequest, get a WHERE fragment and its arguments from buildContentClause,
 * buildPurchasedClause or buildFormatClause, repeat those arguments once for every place the
 * fragment is pasted into nested SQL, and run rawQuery. The cursor then goes to readBookEntries
 * and is closed in finally. Flat lists go through the two queryBookList overloads, which fix the
 * column list and take the FROM, WHERE, ORDER BY and LIMIT text from the caller. On failure some
 * methods wrap the exception in DataAccessException, while others log it and return null.
 */
package unnamed;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

/**
 * 書籍情報DAOです。
 * <p>
 * Data access for BOOK_CONTENTINFO_TBL and its joined tables (content, author, reading and personal
 * tables) through the database handle inherited from DatabaseHelper. Static helpers turn query
 * cursors into BookArgs lists and build WHERE fragments, each paired with an argument list in
 * placeholder order. SQL text is built by concatenation; every value goes in as a positional bind
 * argument, so an argument list must follow the order of the ? placeholders in the final SQL text,
 * FROM part first. Some queries return one row per author.
 */
public final class BookContentDao extends DatabaseHelper {

    /**
     * Maps each row of a book query to a BookArgs holding content, author, read state, personal
     * counts and a group count. Columns are looked up by alias name, so every SELECT fed here must
     * use exactly these aliases. A column that a query leaves out gives index -1, and its field
     * then gets whatever getIntOrDefault or getStringOrDefault return for that index. The one
     * exception is TOTAL_DATA_SET_SIZE, which is handled inline below.
     */
    public static ArrayList<BookArgs> readBookEntries(Cursor cursor) {
        ArrayList<BookArgs> list = ErrorLogger.createList(cursor);
        // Runs getCount() times. Each pass reads the row the cursor is on and only then calls
        // moveToNext, so the cursor must already be on the first row when the loop starts. The
        // loop index only counts rows and never positions the cursor.
        for (int i = 0; i < cursor.getCount(); i++) {
            BookArgs bookArgs = new BookArgs();
            BookContentInfo content = new BookContentInfo();
            content.userId = getStringOrDefault(cursor, cursor.getColumnIndex("USER_ID"));
            content.bookId = getStringOrDefault(cursor, cursor.getColumnIndex("BOOK_ID"));
            content.hiddenCloudFlag = getIntOrDefault(cursor, cursor.getColumnIndex("HIDDEN_CLOUD_FLAG"));
            content.deleteRightToUseFlag = getIntOrDefault(cursor, cursor.getColumnIndex("DELETE_RIGHT_TO_USE_FLAG"));
            content.changeBookId = getStringOrDefault(cursor, cursor.getColumnIndex("CHANGE_BOOK_ID"));
            content.bookTitle = getStringOrDefault(cursor, cursor.getColumnIndex("BOOK_TITLE"));
            content.bookTitleKana = getStringOrDefault(cursor, cursor.getColumnIndex("BOOK_TITLE_KANA"));
            content.seriesId = getStringOrDefault(cursor, cursor.getColumnIndex("SERIES_ID"));
            content.indexOfSeries = getIntOrDefault(cursor, cursor.getColumnIndex("INDEX_OF_SERIES"));
            content.seriesName = getStringOrDefault(cursor, cursor.getColumnIndex("SERIES_NAME"));
            content.seriesNameKana = getStringOrDefault(cursor, cursor.getColumnIndex("SERIES_NAME_KANA"));
            content.displayAuthorName = getStringOrDefault(cursor, cursor.getColumnIndex("DISPLAY_AUTHOR_NAME"));
            content.publisher = getStringOrDefault(cursor, cursor.getColumnIndex("PUBLISHER"));
            content.purchaseUrl = getStringOrDefault(cursor, cursor.getColumnIndex("PURCHASE_URL"));
            content.ph2Category = getStringOrDefault(cursor, cursor.getColumnIndex("PH2_CATEGORY"));
            content.brand = getStringOrDefault(cursor, cursor.getColumnIndex("BRAND"));
            content.isbn = getStringOrDefault(cursor, cursor.getColumnIndex("ISBN"));
            content.contentUpdateFlag = getIntOrDefault(cursor, cursor.getColumnIndex("CONTENT_UPDATE_FLAG"));
            content.contentModifiedDate = getStringOrDefault(cursor, cursor.getColumnIndex("CONTENT_MODIFIED_DATE"));
            content.purchaseDate = getStringOrDefault(cursor, cursor.getColumnIndex("PURCHASE_DATE"));
            content.oldestDownloadDate = getStringOrDefault(cursor, cursor.getColumnIndex("OLDEST_DOWNLOAD_DATE"));
            content.downloadLimitDate = getStringOrDefault(cursor, cursor.getColumnIndex("DOWNLOAD_LIMIT_DATE"));
            content.browseLimitDate = getStringOrDefault(cursor, cursor.getColumnIndex("BROWSE_LIMIT_DATE"));
            content.deviceId = getStringOrDefault(cursor, cursor.getColumnIndex("DEVICE_ID"));
            content.deviceType = getStringOrDefault(cursor, cursor.getColumnIndex("DEVICE_TYPE"));
            content.category = getStringOrDefault(cursor, cursor.getColumnIndex("CATEGORY"));
            content.format = getStringOrDefault(cursor, cursor.getColumnIndex("FORMAT"));
            content.markerLimitSize = getIntOrDefault(cursor, cursor.getColumnIndex("MARKER_LIMIT_SIZE"));
            content.viewerTitle = getStringOrDefault(cursor, cursor.getColumnIndex("VIEWER_TITLE"));
            content.dataSetSize = getIntOrDefault(cursor, cursor.getColumnIndex("DATA_SET_SIZE"));
            // getColumnIndex returns -1 when the query has no such column, and the size then
            // becomes -1L as a marker. For example, queryBooksForSync selects no
            // TOTAL_DATA_SET_SIZE, so every entry it returns carries -1. getLong keeps a SUM over
            // many DATA_SET_SIZE values even when it exceeds the int range.
            int columnIndex = cursor.getColumnIndex("TOTAL_DATA_SET_SIZE");
            content.totalDataSetSize = !(columnIndex < 0) ? cursor.getLong(columnIndex) : -1L;
            content.periodicalFlag = getIntOrDefault(cursor, cursor.getColumnIndex("PERIODICAL_FLAG"));
            content.periodicalId = getStringOrDefault(cursor, cursor.getColumnIndex("PERIODICAL_ID"));
            content.thumbnailUrl = getStringOrDefault(cursor, cursor.getColumnIndex("THUMBNAIL_URL"));
            content.freeSheet = getIntOrDefault(cursor, cursor.getColumnIndex("FREE_SHEET"));
            content.state = getIntOrDefault(cursor, cursor.getColumnIndex("STATE"));
            content.saveFlag = getIntOrDefault(cursor, cursor.getColumnIndex("SAVE_FLAG"));
            content.savePath = getStringOrDefault(cursor, cursor.getColumnIndex("SAVE_PATH"));
            content.tempSavePath = getStringOrDefault(cursor, cursor.getColumnIndex("TEMP_SAVE_PATH"));
            content.lastReadDate = getStringOrDefault(cursor, cursor.getColumnIndex("LAST_READ_DATE"));
            content.lastPickupDate = getStringOrDefault(cursor, cursor.getColumnIndex("LAST_PICKUP_DATE"));
            content.downloadProgress = getIntOrDefault(cursor, cursor.getColumnIndex("DOWNLOAD_PROGRESS"));
            content.importFlag = getIntOrDefault(cursor, cursor.getColumnIndex("IMPORT_FLAG"));
            content.purchaseFlag = getIntOrDefault(cursor, cursor.getColumnIndex("PURCHASE_FLAG"));
            content.productId = getStringOrDefault(cursor, cursor.getColumnIndex("PRODUCT_ID"));

            bookArgs.content = content;
            // Only queryBooksByAuthor, queryAuthorBooks and queryBooks3 join AUTHORINFO_TBL and
            // select AUTHOR_ID and AUTHOR_NAME_KANA. AUTHOR_NAME is selected by queryBooks3 alone,
            // so for every other query these fields come from the helper's handling of an absent
            // column.
            Author author = new Author();
            author.authorId = getStringOrDefault(cursor, cursor.getColumnIndex("AUTHOR_ID"));
            author.authorNameKana = getStringOrDefault(cursor, cursor.getColumnIndex("AUTHOR_NAME_KANA"));
            author.authorName = getStringOrDefault(cursor, cursor.getColumnIndex("AUTHOR_NAME"));
            bookArgs.author = author;
            BookmarkRow labeledCount = new BookmarkRow();
            // The read row is stored in a BookmarkRow: inputDate takes READ.INPUT_DATE, label
            // takes PERCENT_POS and count takes FINISHED_READING_FLAG. Queries LEFT JOIN
            // BOOK_READ_TBL, so a book with no read row yields NULLs here. Any null string the
            // helper returns becomes an empty string, so callers can compare these two fields
            // without a null check.
            String inputDateValue = getStringOrDefault(cursor, cursor.getColumnIndex("INPUT_DATE"));
            labeledCount.inputDate = inputDateValue == null ? "" : inputDateValue;
            String percentPosValue = getStringOrDefault(cursor, cursor.getColumnIndex("PERCENT_POS"));
            labeledCount.label = percentPosValue == null ? "" : percentPosValue;
            labeledCount.count = getIntOrDefault(cursor, cursor.getColumnIndex("FINISHED_READING_FLAG"));
            bookArgs.labeledCount = labeledCount;
            // Bookmark, marker and comment counts are selected only by the four-argument
            // queryBookList, whose FROM is supplied by listBooksWithPersonalInfo and
            // listBooksWithCounts. Other queries leave these counts to the helper's default.
            PersonalCounts personalCounts = new PersonalCounts();
            personalCounts.bookmarkCount = getIntOrDefault(cursor, cursor.getColumnIndex("BOOKMARK_COUNT"));
            personalCounts.markerCount = getIntOrDefault(cursor, cursor.getColumnIndex("MARKER_COUNT"));
            personalCounts.commentCount = getIntOrDefault(cursor, cursor.getColumnIndex("COMMENT_COUNT"));
            bookArgs.personalCounts = personalCounts;
            // In the series and author queries COUNT is the number of books in the group. In the
            // five-argument queryBookList and the author-book lists it is the literal 1.
            // queryBooksForSync and the four-argument queryBookList select no COUNT at all.
            bookArgs.count = getIntOrDefault(cursor, cursor.getColumnIndex("COUNT"));
            list.add(bookArgs);
            cursor.moveToNext();
        }
        return list;
    }

    /**
     * Maps the rows of findSeriesContinuation to BookArgs with eleven content fields filled.
     * Author, read state and counts stay as a new BookArgs holds them. It walks the cursor the
     * same way readBookEntries does: it reads the current row, then calls moveToNext, getCount()
     * times.
     */
    public static ArrayList<BookArgs> readNewArrivalEntries(Cursor cursor) {
        ArrayList<BookArgs> list = ErrorLogger.createList(cursor);
        for (int i = 0; i < cursor.getCount(); i++) {
            BookArgs bookArgs = new BookArgs();
            BookContentInfo content = new BookContentInfo();
            content.userId = getStringOrDefault(cursor, cursor.getColumnIndex("USER_ID"));
            content.bookId = getStringOrDefault(cursor, cursor.getColumnIndex("BOOK_ID"));
            content.bookTitle = getStringOrDefault(cursor, cursor.getColumnIndex("BOOK_TITLE"));
            content.seriesId = getStringOrDefault(cursor, cursor.getColumnIndex("SERIES_ID"));
            content.indexOfSeries = getIntOrDefault(cursor, cursor.getColumnIndex("INDEX_OF_SERIES"));
            content.displayAuthorName = getStringOrDefault(cursor, cursor.getColumnIndex("DISPLAY_AUTHOR_NAME"));
            content.purchaseUrl = getStringOrDefault(cursor, cursor.getColumnIndex("PURCHASE_URL"));
            content.ph2Category = getStringOrDefault(cursor, cursor.getColumnIndex("PH2_CATEGORY"));
            content.thumbnailUrl = getStringOrDefault(cursor, cursor.getColumnIndex("THUMBNAIL_URL"));
            // lastPickupDate is filled from the SERIES_LAST_PICKUP_DATE alias, not from a pickup
            // date of the continuation row. The query computes that alias as the newest pickup
            // date among the user's books in the same series.
            content.lastPickupDate = getStringOrDefault(cursor, cursor.getColumnIndex("SERIES_LAST_PICKUP_DATE"));
            content.newArrivalFlag = getIntOrDefault(cursor, cursor.getColumnIndex("NEW_ARRIVAL_FLAG"));
            bookArgs.content = content;
            list.add(bookArgs);
            cursor.moveToNext();
        }
        return list;
    }

    /**
     * Turns a page size and a 1-based page number into a LIMIT/OFFSET suffix that starts with a
     * space. Example: page size 20 and page number 3 give LIMIT 20 OFFSET 40. Page number 0 or 1
     * gives LIMIT 20 with no offset. A page size of 0 or less gives an empty string, meaning no
     * limit. Callers pass request.limit and request.offset in that order, so request.offset is
     * read here as the page number.
     */
    public static String buildLimitClause(int pageSize, int pageNumber) {
        StringBuilder builder = new StringBuilder();
        if (pageSize > 0) {
            builder.append(" LIMIT ");
            builder.append(pageSize);
            if (pageNumber > 1) {
                builder.append(" OFFSET ");
                // The offset is computed in int arithmetic, so a page number and page size whose
                // product passes Integer.MAX_VALUE wrap to a negative offset.
                builder.append((pageNumber - 1) * pageSize);
            }
        }
        return builder.toString();
    }

    /**
     * Builds the filter that most list queries share: owner and sample rows, series, availability
     * state and limit dates, genre, read progress, search text and purchase flag. The fragment
     * never starts with AND and every piece ends with a space. Callers can therefore paste it
     * right after WHERE and follow it with GROUP BY, ORDER BY or AND. request.genre and
     * request.readingProgressState must be non-null, because both are switched on.
     */
    public static WhereClause buildContentClause(BookListRequest request) {
        StringBuilder sql = new StringBuilder();
        ArrayList<String> args = new ArrayList<>();
        // The two shelf arguments go first even though this fragment has no placeholder for them.
        // Callers with a mylist key put a join on BOOK_MYLIST_REL_TBL with MYLIST.INPUT_DATE=? AND
        // MYLIST.DELETE_FLAG=? in FROM, which precedes WHERE, so those two placeholders take the
        // key and delete flag 0. Any caller passing a request with mylistKey set has to supply
        // that join, or every later argument lands two placeholders early.
        if (!StringUtils.isBlank(request.mylistKey)) {
            args.add(request.mylistKey);
            args.add(String.valueOf(0));
        }
        if (!StringUtils.isBlank(request.seriesKey)) {
            // The series condition ends in AND without a guard. This is sound because both the
            // cloud branch and the non-cloud branch below always append a condition after it.
            sql.append("CONTENT.SERIES_ID=?  AND ");
            args.add(request.seriesKey);
        }
        // Cloud listing keeps the user's own rows with FREE_SHEET 0 and HIDDEN_CLOUD_FLAG 0.
        // Sample rows are not included in this branch.
        if (request.cloud) {
            sql.append("CONTENT.USER_ID=? AND CONTENT.FREE_SHEET=? AND CONTENT.HIDDEN_CLOUD_FLAG=? ");
            args.add(request.userId);
            args.add(String.valueOf(0));
            args.add(String.valueOf(0));
            // In SQL, AND binds tighter than OR, so a row passes when both limits are empty or not
            // yet passed, or when STATE is 1, or when FORMAT is DIVF4 and STATE is not 0.
            // currentDate is bound as a string and compared with >= against the stored limits, so
            // it must be written in the same sortable form as DOWNLOAD_LIMIT_DATE and
            // BROWSE_LIMIT_DATE. Without a current date, no limit or state test is added in the
            // cloud branch.
            if (!StringUtils.isBlank(request.currentDate)) {
                sql.append("AND ");
                sql.append("((CONTENT.DOWNLOAD_LIMIT_DATE='' OR ");
                sql.append("(CONTENT.DOWNLOAD_LIMIT_DATE<>'' AND CONTENT.DOWNLOAD_LIMIT_DATE>=?)) AND ");
                args.add(request.currentDate);
                sql.append("(CONTENT.BROWSE_LIMIT_DATE='' OR ");
                sql.append("(CONTENT.BROWSE_LIMIT_DATE<>'' AND CONTENT.BROWSE_LIMIT_DATE>=?)) ");
                args.add(request.currentDate);
                sql.append("OR ");
                sql.append("(CONTENT.STATE=? OR ");
                sql.append("(CONTENT.FORMAT=? AND CONTENT.STATE<>?))) ");
                args.add(String.valueOf(1));
                args.add("DIVF4");
                args.add(String.valueOf(0));
            }
        } else {
            // Local listing with a mylist key keeps only the user's rows with FREE_SHEET 0.
            // Without a key it keeps the user's rows plus the rows stored under the #Samples user
            // id, whatever their FREE_SHEET.
            if (!StringUtils.isBlank(request.mylistKey)) {
                sql.append("CONTENT.USER_ID=? AND CONTENT.FREE_SHEET=? ");
                args.add(request.userId);
                args.add(String.valueOf(0));
            } else {
                sql.append("(CONTENT.USER_ID=? OR CONTENT.USER_ID=?) ");
                args.add(request.userId);
                args.add("#Samples");
            }
            // Either way the row must have STATE 1, or FORMAT DIVF4 with STATE 3. Unlike the cloud
            // branch, no download or browse limit is checked here.
            sql.append("AND ");
            sql.append("((CONTENT.STATE=?) OR ");
            sql.append("(CONTENT.FORMAT=? AND CONTENT.STATE=?)) ");
            args.add(String.valueOf(1));
            args.add("DIVF4");
            args.add(String.valueOf(3));
            // A blank userId adds IMPORT_FLAG=0, so with no user the listing drops imported rows.
            // The blank userId is still bound to the USER_ID placeholder above.
            if (StringUtils.isBlank(request.userId)) {
                sql.append("AND ");
                sql.append("CONTENT.IMPORT_FLAG=? ");
                args.add(String.valueOf(0));
            }
        }
        // NON adds nothing. OTHER keeps rows whose PH2_CATEGORY is neither of the two category
        // labels bound below. Every other genre must match its own label exactly. A row with NULL
        // PH2_CATEGORY fails both the <> and the = test, because no comparison with NULL is true.
        switch (request.genre) {
            case NON:
                break;
            case OTHER:
                sql.append("AND (CONTENT.PH2_CATEGORY<>? AND CONTENT.PH2_CATEGORY<>?) ");
                args.add("コミック");
                args.add("雑誌");
                break;
            default:
                sql.append("AND CONTENT.PH2_CATEGORY=? ");
                args.add(request.genre.label);
                break;
        }
        // read-state filter, chosen by the enum constant's position
        switch (request.readingProgressState.ordinal()) {
            // Position 1 keeps books not yet started: PERCENT_POS is '0', empty or NULL, and the
            // finished flag is 0 or NULL. NULL means no read row. Position 0 and any position
            // above 3 add no filter. Because the labels are positions, inserting or reordering
            // enum constants changes which filter a value selects. These conditions name the READ
            // alias, so every place the fragment is pasted needs BOOK_READ_TBL joined as READ.
            case 1:
                sql.append("AND ");
                sql.append("(READ.PERCENT_POS IN(?, ?) OR READ.PERCENT_POS IS NULL) AND ");
                sql.append("(READ.FINISHED_READING_FLAG=? OR READ.FINISHED_READING_FLAG IS NULL) ");
                args.add(String.valueOf(0));
                args.add("");
                args.add(String.valueOf(0));
                break;
            // Position 3 keeps finished books only. A book with no read row has NULL here and is
            // left out.
            case 3:
                sql.append("AND ");
                sql.append("READ.FINISHED_READING_FLAG=? ");
                args.add(String.valueOf(1));
                break;
            // Position 2 keeps books in progress: PERCENT_POS is set to something other than '0'
            // or empty, and the book is not marked finished.
            case 2:
                sql.append("AND ");
                sql.append("(READ.PERCENT_POS NOT IN(?, ?) AND READ.PERCENT_POS IS NOT NULL) AND ");
                sql.append("(READ.FINISHED_READING_FLAG=? OR READ.FINISHED_READING_FLAG IS NULL) ");
                args.add(String.valueOf(0));
                args.add("");
                args.add(String.valueOf(0));
                break;
        }
        // Matches the search text anywhere in CONTENT.SEARCH_STRING, with $ as the LIKE escape
        // character. Each $ is doubled first, then each % becomes $%, and the result is wrapped in
        // %. Example: 50% off becomes %50$% off%, so its % matches only a literal percent sign.
        // The doubling must run before the % replacement, or the inserted $ would be doubled too.
        if (!StringUtils.isBlank(request.searchString)) {
            sql.append("AND ");
            sql.append("CONTENT." + "SEARCH_STRING");
            sql.append(" LIKE ? ESCAPE \"$\" ");
            args.add("%" + request.searchString.replaceAll("\\$", "\\$\\$").replaceAll("%", "\\$%") + "%");
        }
        // The column is named without the CONTENT alias, so it must be unique among the tables
        // each caller joins.
        if (request.onlyPurchased) {
            sql.append("AND ");
            sql.append("PURCHASE_FLAG=? ");
            args.add(String.valueOf(1));
        }
        return new WhereClause(sql, args);
    }

    /**
     * Builds the filter for the shelf count and thumbnail queries. One half keeps the user's rows
     * that are either within their limit dates and not hidden from the cloud, or in an available
     * state. The other half keeps #Samples rows that are free sheets in an available state. Both
     * halves then share the optional IMPORT_FLAG=0 and the fixed PURCHASE_FLAG=1. The argument
     * order follows the text exactly, starting with userId and ending with the purchase flag 1.
     */
    public static WhereClause buildPurchasedClause(BookListRequest request) {
        StringBuilder sql = SqlBuilder.newBuilder("((CONTENT.USER_ID=? ");
        ArrayList<String> args = new ArrayList<>();

        args.add(request.userId);
        if (!StringUtils.isBlank(request.seriesKey)) {
            sql.append("AND CONTENT.SERIES_ID=? ");
            args.add(request.seriesKey);
        }
        // Inside this parenthesis, AND binds tighter than OR. With a current date, the two limit
        // checks and HIDDEN_CLOUD_FLAG=0 form one alternative and the state test forms the other,
        // so currentDate is bound twice before the hidden flag. Without a date, only the hidden
        // flag is tested before the OR.
        sql.append("AND (");
        if (!StringUtils.isBlank(request.currentDate)) {
            sql.append("(CONTENT.DOWNLOAD_LIMIT_DATE='' OR (CONTENT.DOWNLOAD_LIMIT_DATE<>'' AND CONTENT.DOWNLOAD_LIMIT_DATE>=?)) AND ");
            args.add(request.currentDate);
            sql.append("(CONTENT.BROWSE_LIMIT_DATE='' OR (CONTENT.BROWSE_LIMIT_DATE<>'' AND CONTENT.BROWSE_LIMIT_DATE>=?)) AND ");
            args.add(request.currentDate);
            sql.append("CONTENT.HIDDEN_CLOUD_FLAG=? ");
            args.add(String.valueOf(0));
        } else {
            sql.append("CONTENT.HIDDEN_CLOUD_FLAG=? ");
            args.add(String.valueOf(0));
        }
        sql.append("OR (CONTENT.STATE=? OR ");
        sql.append("(CONTENT.FORMAT=? AND CONTENT.STATE=?)))) OR ");
        args.add(String.valueOf(1));
        args.add("DIVF4");
        args.add(String.valueOf(3));

        // The samples half sits inside the parenthesis opened at the very start. The IMPORT_FLAG
        // and PURCHASE_FLAG conditions appended after the closing pair therefore apply to both
        // halves. The closing pair has no trailing space, and SQLite still reads the following AND
        // as its own token.
        sql.append("(CONTENT.USER_ID=? AND CONTENT.FREE_SHEET=? AND (CONTENT.STATE=? OR ");
        sql.append("(CONTENT.FORMAT=? AND CONTENT.STATE=?)) ))");
        args.add("#Samples");
        args.add(String.valueOf(1));
        args.add(String.valueOf(1));
        args.add("DIVF4");
        args.add(String.valueOf(3));

        // As in buildContentClause, a blank userId keeps only non-imported rows, and the blank id
        // stays bound to the first placeholder. Example with a non-blank user and blank series and
        // date: the arguments are userId, 0, 1, DIVF4, 3, #Samples, 1, 1, DIVF4, 3, 1.
        if (StringUtils.isBlank(request.userId)) {
            sql.append("AND CONTENT.IMPORT_FLAG=? ");
            args.add(String.valueOf(0));
        }
        sql.append("AND CONTENT.PURCHASE_FLAG=? ");
        args.add(String.valueOf(1));
        return new WhereClause(sql, args);
    }

    /**
     * Builds the filter for the personal-info lists: the user's purchased rows in any of
     * request.formats, shown or in an available state, within the download and browse limits, and
     * with at least one bookmark, marker or comment. The last test names PERSONAL.BOOKMARK_COUNT,
     * MARKER_COUNT and COMMENT_COUNT, so the caller's FROM must provide a PERSONAL source with
     * those columns. request.formats must be non-null.
     */
    public static WhereClause buildFormatClause(BookListRequest request) {
        StringBuilder sql = new StringBuilder();
        ArrayList<String> args = new ArrayList<>();
        sql.append("CONTENT.USER_ID=? ");
        args.add(request.userId);

        ArrayList<String> formats = request.formats;
        // One format yields AND CONTENT.FORMAT=? with no parentheses. Two formats A and B yield
        // AND (CONTENT.FORMAT=? OR CONTENT.FORMAT=? ) with A then B bound. An empty list adds no
        // format condition, so every format passes.
        if (formats.size() > 0) {
            sql.append("AND ");
        }
        for (int i = 0; i < formats.size(); i++) {
            if (i == 0 && formats.size() > 1) {
                sql.append("(");
            }
            if (i != 0) {
                sql.append("OR ");
            }
            sql.append("CONTENT.FORMAT=? ");
            args.add(formats.get(i));
        }
        if (formats.size() > 1) {
            sql.append(") ");
        }
        sql.append("AND ");
        sql.append("CONTENT.PURCHASE_FLAG=? ");
        args.add(String.valueOf(1));
        sql.append("AND ");
        // One alternative is enough here: not hidden from the cloud, STATE 1, or DIVF4 with any
        // STATE other than 0. This adds four arguments in that order.
        sql.append("(CONTENT.HIDDEN_CLOUD_FLAG=? OR CONTENT.STATE=? OR (CONTENT.FORMAT=? AND CONTENT.STATE<>?)) ");
        args.add(String.valueOf(0));
        args.add(String.valueOf(1));
        args.add("DIVF4");
        args.add(String.valueOf(0));
        sql.append("AND ");
        // The download limit passes on an empty or unexpired limit, or on the same state
        // alternatives. That places three more arguments after the date. The browse limit after it
        // has no state escape and must always hold, so currentDate is bound twice in all.
        sql.append("(CONTENT.DOWNLOAD_LIMIT_DATE='' OR ");
        sql.append("(CONTENT.DOWNLOAD_LIMIT_DATE<>'' AND CONTENT.DOWNLOAD_LIMIT_DATE>=?) ");
        args.add(request.currentDate);
        sql.append("OR ");
        sql.append("CONTENT.STATE=? OR ");
        sql.append("(CONTENT.FORMAT=? AND CONTENT.STATE<>?)) ");
        args.add(String.valueOf(1));
        args.add("DIVF4");
        args.add(String.valueOf(0));
        sql.append("AND ");
        sql.append("(CONTENT.BROWSE_LIMIT_DATE='' OR ");
        sql.append("(CONTENT.BROWSE_LIMIT_DATE<>'' AND CONTENT.BROWSE_LIMIT_DATE>=?)) ");
        args.add(request.currentDate);
        sql.append("AND ");
        // This test needs no arguments. An unmatched LEFT JOIN gives NULL counts, and NULL is not
        // > 0, so only books with some personal data remain.
        sql.append("(PERSONAL.BOOKMARK_COUNT > 0 OR PERSONAL.MARKER_COUNT > 0 OR PERSONAL.COMMENT_COUNT > 0) ");
        return new WhereClause(sql, args);
    }


    // クエリ句

    public final ArrayList<BookArgs> queryBooks(final BookListRequest query) throws DataAccessException {

        ArrayList<BookArgs> list = null;

        // Lists one entry per series: the book last picked up in each series, newest first. The
        // entry carries the series' book count, summed data size and earliest download date in
        // COUNT, TOTAL_DATA_SET_SIZE and OLDEST_DOWNLOAD_DATE. isSimpleQuery chooses between two
        // query shapes, and both paste the buildContentClause fragment at three levels.
        boolean seriesFilter = query.isSimpleQuery();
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
            // The fragment's placeholders appear once at each of the three query levels, innermost
            // first. The argument list is therefore repeated three times in the same order.
            // Example: a fragment with five arguments gives fifteen bound values.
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

            // The innermost level takes, per SERIES_ID, the newest LAST_PICKUP_DATE together with
            // COUNT, SUM and MIN aggregates. The middle level joins back on series and that date
            // and takes MAX(BOOK_ID), so when two books share the newest date the higher id wins.
            // The outer level loads that book's full row with its read row. The inner levels join
            // neither READ nor MYLIST, so in this shape the fragment may name only CONTENT
            // columns.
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
                    + buildLimitClause(query.limit, query.offset);

            // DBの値を取得し、呼び出し元に返す
            Cursor cursor = null;
            try {

                // クエリを実行し、クエリ結果をリストに入れる
                cursor = db.rawQuery(sql, paramArray.toArray(new String[paramArray.size()]));
                // The cursor is closed in finally whether mapping succeeds or fails.
                // readBookEntries has already copied each value into BookArgs, so the returned
                // list does not depend on the open cursor.
                list = readBookEntries(cursor);

            } catch (final SQLException ex) {
                // SQLException and any other Throwable are wrapped under separate codes, so the
                // two kinds of failure can be told apart.
                throw new DataAccessException(ex, -1875836655);
            } catch (final Throwable e) {
                throw new DataAccessException(e, -1875836654);
            } finally {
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
            // As in the simple shape, there are three copies of the arguments for the three pasted
            // fragments. When a mylist key is set, each copy also carries the two shelf values at
            // its head.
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
            if (StringUtils.isBlank(query.mylistKey)) {
                // Without a mylist key, each level LEFT JOINs BOOK_READ_TBL, so read-progress
                // conditions in the fragment resolve at every level. These joins add no
                // placeholders, so the three argument copies need nothing extra.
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
                        + buildLimitClause(query.limit, query.offset);

                // MYLISTフィルタのとき
            } else {
                // With a mylist key, each of the three levels adds an INNER JOIN on
                // BOOK_MYLIST_REL_TBL whose two placeholders sit before that level's WHERE.
                // buildContentClause put the key and delete flag 0 at the head of its arguments,
                // so each copy supplies the join values first and the fragment values next.
                // Example: two join values plus five fragment values make seven per copy,
                // twenty-one in all.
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
                        + buildLimitClause(query.limit, query.offset);

            }

            // DBの値を取得し、呼び出し元に返す
            Cursor cursor = null;
            try {

                // クエリを実行し、クエリ結果をリストに入れる
                cursor = db.rawQuery(sql, paramArray.toArray(new String[paramArray.size()]));
                list = readBookEntries(cursor);

            } catch (final SQLException ex) {
                throw new DataAccessException(ex, -1875836591);
            } catch (final Throwable e) {
                throw new DataAccessException(e, -1875836590);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        // list is assigned on every path that does not throw, so this method never returns null.
        return list;
    }

    // Selection fragment and its bind arguments.

    // Latest purchased book of each series, with the series' book count, total size and oldest download date.
    public final ArrayList<BookArgs> queryBooks2(BookListRequest request) throws DataAccessException {
        Cursor cursor = null;
        ArrayList<BookArgs> entries;
        // Same three-level shape as queryBooks, but the pick and the sort use PURCHASE_DATE. Each
        // series gets its newest purchase date, the highest BOOK_ID among books bought on that
        // date, and the results are ordered by purchase date and then book id, both descending.
        if (request.isSimpleQuery()) {
            WhereClause query = buildContentClause(request);
            StringBuilder selection = query.selection;
            ArrayList<String> whereArgs = query.args;
            ArrayList<String> args = new ArrayList<>();
            args.addAll(whereArgs);
            args.addAll(whereArgs);
            args.addAll(whereArgs);
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT CONTENT.USER_ID AS USER_ID, CONTENT.BOOK_ID AS BOOK_ID, CONTENT.HIDDEN_CLOUD_FLAG AS HIDDEN_CLOUD_FLAG, CONTENT.DELETE_RIGHT_TO_USE_FLAG AS DELETE_RIGHT_TO_USE_FLAG, CONTENT.CHANGE_BOOK_ID AS CHANGE_BOOK_ID, CONTENT.BOOK_TITLE AS BOOK_TITLE, CONTENT.BOOK_TITLE_KANA AS BOOK_TITLE_KANA, CONTENT.SERIES_ID AS SERIES_ID, CONTENT.INDEX_OF_SERIES AS INDEX_OF_SERIES, CONTENT.SERIES_NAME AS SERIES_NAME, CONTENT.SERIES_NAME_KANA AS SERIES_NAME_KANA, CONTENT.DISPLAY_AUTHOR_NAME AS DISPLAY_AUTHOR_NAME, CONTENT.PUBLISHER AS PUBLISHER, CONTENT.PURCHASE_URL AS PURCHASE_URL, CONTENT.PH2_CATEGORY AS PH2_CATEGORY, CONTENT.BRAND AS BRAND, CONTENT.ISBN AS ISBN, CONTENT.CONTENT_UPDATE_FLAG AS CONTENT_UPDATE_FLAG, CONTENT.CONTENT_MODIFIED_DATE AS CONTENT_MODIFIED_DATE, CONTENT.PURCHASE_DATE AS PURCHASE_DATE, CONTENT.DOWNLOAD_DATE AS DOWNLOAD_DATE, CONTENT.DOWNLOAD_LIMIT_DATE AS DOWNLOAD_LIMIT_DATE, CONTENT.BROWSE_LIMIT_DATE AS BROWSE_LIMIT_DATE, CONTENT.DEVICE_ID AS DEVICE_ID, CONTENT.DEVICE_TYPE AS DEVICE_TYPE, CONTENT.CATEGORY AS CATEGORY, CONTENT.FORMAT AS FORMAT, CONTENT.MARKER_LIMIT_SIZE AS MARKER_LIMIT_SIZE, CONTENT.VIEWER_TITLE AS VIEWER_TITLE, CONTENT.DATA_SET_SIZE AS DATA_SET_SIZE, CONTENT.PERIODICAL_FLAG AS PERIODICAL_FLAG, CONTENT.PERIODICAL_ID AS PERIODICAL_ID, CONTENT.THUMBNAIL_URL AS THUMBNAIL_URL, CONTENT.FREE_SHEET AS FREE_SHEET, CONTENT.STATE AS STATE, CONTENT.SAVE_FLAG AS SAVE_FLAG, CONTENT.SAVE_PATH AS SAVE_PATH, CONTENT.TEMP_SAVE_PATH AS TEMP_SAVE_PATH, CONTENT.LAST_READ_DATE AS LAST_READ_DATE, CONTENT.LAST_PICKUP_DATE AS LAST_PICKUP_DATE, CONTENT.DOWNLOAD_PROGRESS AS DOWNLOAD_PROGRESS, CONTENT.IMPORT_FLAG AS IMPORT_FLAG, CONTENT.PURCHASE_FLAG AS PURCHASE_FLAG, CONTENT.PRODUCT_ID AS PRODUCT_ID, READ.INPUT_DATE AS INPUT_DATE, READ.PERCENT_POS AS PERCENT_POS, READ.FINISHED_READING_FLAG AS FINISHED_READING_FLAG, BOOK.COUNT AS COUNT, BOOK.TOTAL_DATA_SET_SIZE AS TOTAL_DATA_SET_SIZE, BOOK.OLDEST_DOWNLOAD_DATE AS OLDEST_DOWNLOAD_DATE FROM (");
            sb.append("SELECT MAX(CONTENT.BOOK_ID) AS BOOK_ID, BOOK.SERIES_ID AS SERIES_ID, BOOK.PURCHASE_DATE AS PURCHASE_DATE, BOOK.COUNT AS COUNT, BOOK.TOTAL_DATA_SET_SIZE AS TOTAL_DATA_SET_SIZE, BOOK.OLDEST_DOWNLOAD_DATE AS OLDEST_DOWNLOAD_DATE FROM (");
            sb.append("SELECT MAX(CONTENT.PURCHASE_DATE) AS PURCHASE_DATE, CONTENT.SERIES_ID AS SERIES_ID, COUNT(CONTENT.BOOK_ID) AS COUNT, SUM(CONTENT.DATA_SET_SIZE) AS TOTAL_DATA_SET_SIZE, MIN(CONTENT.DOWNLOAD_DATE) AS OLDEST_DOWNLOAD_DATE FROM BOOK_CONTENTINFO_TBL AS CONTENT WHERE ");
            sb.append(selection.toString());
            sb.append("GROUP BY CONTENT.SERIES_ID ");
            sb.append(") AS BOOK LEFT JOIN ");
            sb.append("BOOK_CONTENTINFO_TBL AS CONTENT ON BOOK.SERIES_ID=CONTENT.SERIES_ID AND BOOK.PURCHASE_DATE=CONTENT.PURCHASE_DATE ");
            sb.append("WHERE ");
            sb.append(selection.toString());
            // The middle level groups by series, purchase date and count together. Each series
            // contributes a single BOOK row with one date and one count, so this yields the same
            // one row per series as grouping by series alone.
            sb.append("GROUP BY BOOK.SERIES_ID, BOOK.PURCHASE_DATE, BOOK.COUNT ");
            sb.append(") AS BOOK, ");
            sb.append("BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN BOOK_READ_TBL AS READ ON READ.USER_ID=CONTENT.USER_ID AND READ.BOOK_ID=CONTENT.BOOK_ID ");
            sb.append("WHERE CONTENT.BOOK_ID = BOOK.BOOK_ID AND ");
            sb.append(selection.toString());
            sb.append("ORDER BY CONTENT.PURCHASE_DATE DESC, CONTENT.BOOK_ID DESC ");
            sb.append(buildLimitClause(request.limit, request.offset));
            try {
                cursor = this.database.rawQuery(sb.toString(), args.toArray(new String[args.size()]));
                entries = readBookEntries(cursor);
            } catch (SQLException e) {
                throw new DataAccessException(e, -1875836653);
            } catch (Throwable th) {
                throw new DataAccessException(th, -1875836652);
            } finally {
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
            // The shelf join is added at all three levels under the same test. This keeps the two
            // join values at the head of each argument copy lined up with a join placeholder pair.
            if (!StringUtils.isEmpty(request.mylistKey)) {
                sb2.append("INNER JOIN BOOK_MYLIST_REL_TBL AS MYLIST ON CONTENT.USER_ID=MYLIST.USER_ID AND CONTENT.BOOK_ID=MYLIST.BOOK_ID AND MYLIST.INPUT_DATE=? AND MYLIST.DELETE_FLAG=? ");
            }
            sb2.append("WHERE ");
            sb2.append(selection2.toString());
            sb2.append("GROUP BY CONTENT.SERIES_ID ");
            sb2.append(") AS BOOK LEFT JOIN ");
            sb2.append("BOOK_CONTENTINFO_TBL AS CONTENT ON BOOK.SERIES_ID=CONTENT.SERIES_ID AND BOOK.PURCHASE_DATE=CONTENT.PURCHASE_DATE LEFT JOIN BOOK_READ_TBL AS READ ON (CONTENT.USER_ID=READ.USER_ID) AND (CONTENT.BOOK_ID=READ.BOOK_ID) ");
            if (!StringUtils.isEmpty(request.mylistKey)) {
                sb2.append("INNER JOIN BOOK_MYLIST_REL_TBL AS MYLIST ON CONTENT.USER_ID=MYLIST.USER_ID AND CONTENT.BOOK_ID=MYLIST.BOOK_ID AND MYLIST.INPUT_DATE=? AND MYLIST.DELETE_FLAG=? ");
            }
            sb2.append("WHERE ");
            sb2.append(selection2.toString());
            sb2.append("GROUP BY BOOK.SERIES_ID, BOOK.PURCHASE_DATE, BOOK.COUNT ");
            sb2.append(") AS BOOK, ");
            sb2.append("BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN BOOK_READ_TBL AS READ ON CONTENT.USER_ID=READ.USER_ID AND CONTENT.BOOK_ID=READ.BOOK_ID ");
            if (!StringUtils.isEmpty(request.mylistKey)) {
                sb2.append("INNER JOIN BOOK_MYLIST_REL_TBL AS MYLIST ON CONTENT.USER_ID=MYLIST.USER_ID AND CONTENT.BOOK_ID=MYLIST.BOOK_ID AND MYLIST.INPUT_DATE=? AND MYLIST.DELETE_FLAG=? ");
            }
            sb2.append("WHERE CONTENT.BOOK_ID = BOOK.BOOK_ID AND ");
            sb2.append(selection2.toString());
            sb2.append("ORDER BY CONTENT.PURCHASE_DATE DESC, CONTENT.BOOK_ID DESC ");
            sb2.append(buildLimitClause(request.limit, request.offset));
            try {
                cursor = this.database.rawQuery(sb2.toString(), args2.toArray(new String[args2.size()]));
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
        // entries is assigned on every path that does not throw, and the cursor is closed before
        // returning in both shapes.
        return entries;
    }

	// WHERE句のクエリ文字列および引数をまとめたクラス
    
	/**
	 * 本リストを取得します。
	 * @return 書籍情報のリスト
	 */
	public final ArrayList<BookArgs> queryBookList(BookListRequest request) throws DataAccessException {

		// Lists one entry per series, in series order, with the series count, summed size and
		// earliest download date. For each series the entry is the volume with the lowest
		// INDEX_OF_SERIES, or the highest when PH2_CATEGORY is the magazine label. Each branch
		// below only builds sql and picks its two error codes; the query runs once after the if.
		String sql;
		WhereClause whereClause;
		StringBuilder selection;
		ArrayList<String> selectionArgs;
		int sqlErrorCode;
		int errorCode;
		// 取得クエリ選択
		if (request.isSimpleQuery()) {
			whereClause = buildContentClause(request);
			selection = whereClause.selection;
			// WHERE句は3箇所で使われるため、引数も3回分追加する
			selectionArgs = new ArrayList<String>();
			selectionArgs.addAll(whereClause.args);
			selectionArgs.addAll(whereClause.args);
			selectionArgs.addAll(whereClause.args);

			// The innermost level groups by series and picks MIN or MAX of INDEX_OF_SERIES through
			// the CASE. PH2_CATEGORY is not aggregated, so for each group SQLite takes it from one
			// of the group's rows. The middle level joins back on series and index and picks the
			// book id by the same rule, so volumes sharing an index resolve to the lowest id, or
			// the highest for magazines. Example: a non-magazine series with volumes 1, 2 and 3
			// shows volume 1 with COUNT 3.
			sql = "SELECT CONTENT.USER_ID AS USER_ID, CONTENT.BOOK_ID AS BOOK_ID, CONTENT.HIDDEN_CLOUD_FLAG AS HIDDEN_CLOUD_FLAG, CONTENT.DELETE_RIGHT_TO_USE_FLAG AS DELETE_RIGHT_TO_USE_FLAG, CONTENT.CHANGE_BOOK_ID AS CHANGE_BOOK_ID, CONTENT.BOOK_TITLE AS BOOK_TITLE, CONTENT.BOOK_TITLE_KANA AS BOOK_TITLE_KANA, CONTENT.SERIES_ID AS SERIES_ID, CONTENT.INDEX_OF_SERIES AS INDEX_OF_SERIES, CONTENT.SERIES_NAME AS SERIES_NAME, CONTENT.SERIES_NAME_KANA AS SERIES_NAME_KANA, CONTENT.DISPLAY_AUTHOR_NAME AS DISPLAY_AUTHOR_NAME, CONTENT.PUBLISHER AS PUBLISHER, CONTENT.PURCHASE_URL AS PURCHASE_URL, CONTENT.PH2_CATEGORY AS PH2_CATEGORY, CONTENT.BRAND AS BRAND, CONTENT.ISBN AS ISBN, CONTENT.CONTENT_UPDATE_FLAG AS CONTENT_UPDATE_FLAG, CONTENT.CONTENT_MODIFIED_DATE AS CONTENT_MODIFIED_DATE, CONTENT.PURCHASE_DATE AS PURCHASE_DATE, CONTENT.DOWNLOAD_DATE AS DOWNLOAD_DATE, CONTENT.DOWNLOAD_LIMIT_DATE AS DOWNLOAD_LIMIT_DATE, CONTENT.BROWSE_LIMIT_DATE AS BROWSE_LIMIT_DATE, CONTENT.DEVICE_ID AS DEVICE_ID, CONTENT.DEVICE_TYPE AS DEVICE_TYPE, CONTENT.CATEGORY AS CATEGORY, CONTENT.FORMAT AS FORMAT, CONTENT.MARKER_LIMIT_SIZE AS MARKER_LIMIT_SIZE, CONTENT.VIEWER_TITLE AS VIEWER_TITLE, CONTENT.DATA_SET_SIZE AS DATA_SET_SIZE, CONTENT.PERIODICAL_FLAG AS PERIODICAL_FLAG, CONTENT.PERIODICAL_ID AS PERIODICAL_ID, CONTENT.THUMBNAIL_URL AS THUMBNAIL_URL, CONTENT.FREE_SHEET AS FREE_SHEET, CONTENT.STATE AS STATE, CONTENT.SAVE_FLAG AS SAVE_FLAG, CONTENT.SAVE_PATH AS SAVE_PATH, CONTENT.TEMP_SAVE_PATH AS TEMP_SAVE_PATH, CONTENT.LAST_READ_DATE AS LAST_READ_DATE, CONTENT.LAST_PICKUP_DATE AS LAST_PICKUP_DATE, CONTENT.DOWNLOAD_PROGRESS AS DOWNLOAD_PROGRESS, CONTENT.IMPORT_FLAG AS IMPORT_FLAG, CONTENT.PURCHASE_FLAG AS PURCHASE_FLAG, CONTENT.PRODUCT_ID AS PRODUCT_ID, READ.INPUT_DATE AS INPUT_DATE, READ.PERCENT_POS AS PERCENT_POS, READ.FINISHED_READING_FLAG AS FINISHED_READING_FLAG, BOOK.COUNT AS COUNT, BOOK.TOTAL_DATA_SET_SIZE AS TOTAL_DATA_SET_SIZE, BOOK.OLDEST_DOWNLOAD_DATE AS OLDEST_DOWNLOAD_DATE "
			+ "FROM (SELECT CASE WHEN CONTENT.PH2_CATEGORY = '雑誌' THEN MAX(CONTENT.BOOK_ID) ELSE MIN(CONTENT.BOOK_ID) END AS BOOK_ID, BOOK.SERIES_ID AS SERIES_ID, BOOK.INDEX_OF_SERIES AS INDEX_OF_SERIES, BOOK.COUNT AS COUNT, BOOK.TOTAL_DATA_SET_SIZE AS TOTAL_DATA_SET_SIZE, BOOK.OLDEST_DOWNLOAD_DATE AS OLDEST_DOWNLOAD_DATE FROM (SELECT CONTENT.SERIES_ID AS SERIES_ID, CASE WHEN CONTENT.PH2_CATEGORY = '雑誌' THEN MAX(CONTENT.INDEX_OF_SERIES) ELSE MIN(CONTENT.INDEX_OF_SERIES) END AS INDEX_OF_SERIES, COUNT(CONTENT.BOOK_ID) AS COUNT, SUM(CONTENT.DATA_SET_SIZE) AS TOTAL_DATA_SET_SIZE, MIN(CONTENT.DOWNLOAD_DATE) AS OLDEST_DOWNLOAD_DATE FROM BOOK_CONTENTINFO_TBL AS CONTENT WHERE "
			+ selection
			+ "GROUP BY CONTENT.SERIES_ID ) AS BOOK LEFT JOIN BOOK_CONTENTINFO_TBL AS CONTENT ON BOOK.SERIES_ID=CONTENT.SERIES_ID AND BOOK.INDEX_OF_SERIES=CONTENT.INDEX_OF_SERIES WHERE "
			+ selection
			+ "GROUP BY BOOK.SERIES_ID, BOOK.COUNT, BOOK.INDEX_OF_SERIES ) AS BOOK, BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN BOOK_READ_TBL AS READ ON CONTENT.USER_ID=READ.USER_ID AND CONTENT.BOOK_ID=READ.BOOK_ID WHERE CONTENT.BOOK_ID = BOOK.BOOK_ID AND "
			+ selection
			+ "ORDER BY CONTENT.SERIES_NAME_KANA, CONTENT.SERIES_ID, CONTENT.INDEX_OF_SERIES "
			+ buildLimitClause(request.limit, request.offset);
			// The error codes are chosen per branch so that the single catch below reports which
			// query shape failed.
			sqlErrorCode = -1875836651;
			errorCode = -1875836650;

		} else {
			whereClause = buildContentClause(request);
			selection = whereClause.selection;
			// WHERE句は3箇所で使われるため、引数も3回分追加する
			selectionArgs = new ArrayList<String>();
			selectionArgs.addAll(whereClause.args);
			selectionArgs.addAll(whereClause.args);
			selectionArgs.addAll(whereClause.args);

			sql = "SELECT CONTENT.USER_ID AS USER_ID, CONTENT.BOOK_ID AS BOOK_ID, CONTENT.HIDDEN_CLOUD_FLAG AS HIDDEN_CLOUD_FLAG, CONTENT.DELETE_RIGHT_TO_USE_FLAG AS DELETE_RIGHT_TO_USE_FLAG, CONTENT.CHANGE_BOOK_ID AS CHANGE_BOOK_ID, CONTENT.BOOK_TITLE AS BOOK_TITLE, CONTENT.BOOK_TITLE_KANA AS BOOK_TITLE_KANA, CONTENT.SERIES_ID AS SERIES_ID, CONTENT.INDEX_OF_SERIES AS INDEX_OF_SERIES, CONTENT.SERIES_NAME AS SERIES_NAME, CONTENT.SERIES_NAME_KANA AS SERIES_NAME_KANA, CONTENT.DISPLAY_AUTHOR_NAME AS DISPLAY_AUTHOR_NAME, CONTENT.PUBLISHER AS PUBLISHER, CONTENT.PURCHASE_URL AS PURCHASE_URL, CONTENT.PH2_CATEGORY AS PH2_CATEGORY, CONTENT.BRAND AS BRAND, CONTENT.ISBN AS ISBN, CONTENT.CONTENT_UPDATE_FLAG AS CONTENT_UPDATE_FLAG, CONTENT.CONTENT_MODIFIED_DATE AS CONTENT_MODIFIED_DATE, CONTENT.PURCHASE_DATE AS PURCHASE_DATE, CONTENT.DOWNLOAD_DATE AS DOWNLOAD_DATE, CONTENT.DOWNLOAD_LIMIT_DATE AS DOWNLOAD_LIMIT_DATE, CONTENT.BROWSE_LIMIT_DATE AS BROWSE_LIMIT_DATE, CONTENT.DEVICE_ID AS DEVICE_ID, CONTENT.DEVICE_TYPE AS DEVICE_TYPE, CONTENT.CATEGORY AS CATEGORY, CONTENT.FORMAT AS FORMAT, CONTENT.MARKER_LIMIT_SIZE AS MARKER_LIMIT_SIZE, CONTENT.VIEWER_TITLE AS VIEWER_TITLE, CONTENT.DATA_SET_SIZE AS DATA_SET_SIZE, CONTENT.PERIODICAL_FLAG AS PERIODICAL_FLAG, CONTENT.PERIODICAL_ID AS PERIODICAL_ID, CONTENT.THUMBNAIL_URL AS THUMBNAIL_URL, CONTENT.FREE_SHEET AS FREE_SHEET, CONTENT.STATE AS STATE, CONTENT.SAVE_FLAG AS SAVE_FLAG, CONTENT.SAVE_PATH AS SAVE_PATH, CONTENT.TEMP_SAVE_PATH AS TEMP_SAVE_PATH, CONTENT.LAST_READ_DATE AS LAST_READ_DATE, CONTENT.LAST_PICKUP_DATE AS LAST_PICKUP_DATE, CONTENT.DOWNLOAD_PROGRESS AS DOWNLOAD_PROGRESS, CONTENT.IMPORT_FLAG AS IMPORT_FLAG, CONTENT.PURCHASE_FLAG AS PURCHASE_FLAG, CONTENT.PRODUCT_ID AS PRODUCT_ID, READ.INPUT_DATE AS INPUT_DATE, READ.PERCENT_POS AS PERCENT_POS, READ.FINISHED_READING_FLAG AS FINISHED_READING_FLAG, BOOK.COUNT AS COUNT, BOOK.TOTAL_DATA_SET_SIZE AS TOTAL_DATA_SET_SIZE, BOOK.OLDEST_DOWNLOAD_DATE AS OLDEST_DOWNLOAD_DATE "
			+ "FROM (SELECT CASE WHEN CONTENT.PH2_CATEGORY = '雑誌' THEN MAX(CONTENT.BOOK_ID) ELSE MIN(CONTENT.BOOK_ID) END AS BOOK_ID, BOOK.SERIES_ID AS SERIES_ID, BOOK.INDEX_OF_SERIES AS INDEX_OF_SERIES, BOOK.COUNT AS COUNT, BOOK.TOTAL_DATA_SET_SIZE AS TOTAL_DATA_SET_SIZE, BOOK.OLDEST_DOWNLOAD_DATE AS OLDEST_DOWNLOAD_DATE FROM (SELECT CONTENT.SERIES_ID AS SERIES_ID, CASE WHEN CONTENT.PH2_CATEGORY = '雑誌' THEN MAX(CONTENT.INDEX_OF_SERIES) ELSE MIN(CONTENT.INDEX_OF_SERIES) END AS INDEX_OF_SERIES, COUNT(CONTENT.BOOK_ID) AS COUNT, SUM(CONTENT.DATA_SET_SIZE) AS TOTAL_DATA_SET_SIZE, MIN(CONTENT.DOWNLOAD_DATE) AS OLDEST_DOWNLOAD_DATE FROM BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN BOOK_READ_TBL AS READ ON (CONTENT.USER_ID=READ.USER_ID) AND (CONTENT.BOOK_ID=READ.BOOK_ID) ";

			// リスト
			if (!StringUtils.isBlank(request.mylistKey)) {
				// The same two-placeholder shelf join goes before each of the three WHERE clauses.
				// It matches the mylist key and delete flag that lead each of the three argument
				// copies.
				sql += "INNER JOIN BOOK_MYLIST_REL_TBL AS MYLIST ON CONTENT.USER_ID=MYLIST.USER_ID AND CONTENT.BOOK_ID=MYLIST.BOOK_ID AND MYLIST.INPUT_DATE=? AND MYLIST.DELETE_FLAG=? ";
			}

			sql += "WHERE " + selection + "GROUP BY CONTENT.SERIES_ID ) AS BOOK LEFT JOIN BOOK_CONTENTINFO_TBL AS CONTENT ON BOOK.SERIES_ID=CONTENT.SERIES_ID AND BOOK.INDEX_OF_SERIES=CONTENT.INDEX_OF_SERIES LEFT JOIN BOOK_READ_TBL AS READ ON (CONTENT.USER_ID=READ.USER_ID) AND (CONTENT.BOOK_ID=READ.BOOK_ID) ";

			// リスト
			if (!StringUtils.isBlank(request.mylistKey)) {
				sql += "INNER JOIN BOOK_MYLIST_REL_TBL AS MYLIST ON CONTENT.USER_ID=MYLIST.USER_ID AND CONTENT.BOOK_ID=MYLIST.BOOK_ID AND MYLIST.INPUT_DATE=? AND MYLIST.DELETE_FLAG=? ";
			}

			sql += "WHERE " + selection + "GROUP BY BOOK.SERIES_ID, BOOK.COUNT, BOOK.INDEX_OF_SERIES ) AS BOOK, BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN BOOK_READ_TBL AS READ ON CONTENT.USER_ID=READ.USER_ID AND CONTENT.BOOK_ID=READ.BOOK_ID ";

			// リスト
			if (!StringUtils.isBlank(request.mylistKey)) {
				sql += "INNER JOIN BOOK_MYLIST_REL_TBL AS MYLIST ON CONTENT.USER_ID=MYLIST.USER_ID AND CONTENT.BOOK_ID=MYLIST.BOOK_ID AND MYLIST.INPUT_DATE=? AND MYLIST.DELETE_FLAG=? ";
			}
			
			// Sorting by SERIES_NAME_KANA, then SERIES_ID, then INDEX_OF_SERIES keeps two series
			// with the same kana name apart and in a fixed order.
			sql += "WHERE CONTENT.BOOK_ID = BOOK.BOOK_ID AND " + selection + "ORDER BY CONTENT.SERIES_NAME_KANA, CONTENT.SERIES_ID, CONTENT.INDEX_OF_SERIES ";
			sql += buildLimitClause(request.limit, request.offset);
			sqlErrorCode = -1875836587;
			errorCode = -1875836586;
		}

		// 取得処理
		Cursor c = null;
		try {
			c = database.rawQuery(sql, selectionArgs.toArray(new String[selectionArgs.size()]));
			// Returning from inside try still runs finally, so the cursor is closed after
			// readBookEntries has copied the rows.
			return readBookEntries(c);
		} catch (SQLException ex) {
			throw new DataAccessException(ex, sqlErrorCode);
		} catch (Throwable ex) {
 			throw new DataAccessException(ex, errorCode);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

    /// <summary>
    /// Where句とされるパラメータ
    /// </summary>

    /// <summary>
    /// Books取得(既読情報付き)
    /// </summary>
    /// <param name="p_request">リクエスト</param>
    /// <param name="orderByStatement">ソート条件</param>
    /// <returns>書籍リスト</returns>
    public final ArrayList<BookArgs> queryBooksWithReadInfo(BookListRequest p_request, String orderByStatement) {

        // データ生成+分割
        WhereClause whereClause = buildContentClause(p_request);
        // Produces a flat list with one row per matching book, read state joined and no grouping.
        // orderByStatement is placed between the WHERE fragment and the limit, so it must be empty
        // or a complete ORDER BY clause.
        StringBuilder selection = whereClause.selection;
        ArrayList args = whereClause.args;

        String fromStatement = "FROM BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN BOOK_READ_TBL AS READ ON CONTENT.USER_ID=READ.USER_ID AND CONTENT.BOOK_ID=READ.BOOK_ID ";
        String whereStatement = "WHERE " + selection.toString();

        String limitClause = buildLimitClause(p_request.limit, p_request.offset);

        // 内部メソッドコール
        try {
            // The fragment appears once, so its arguments are bound once with no repetition.
            // Failures are logged through ErrorLogger.logError and become a null result rather
            // than an exception, so callers must check for null.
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
        // count stays 0 only when the cursor has no row. Any failure leaves through a
        // DataAccessException rather than returning this value.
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
            if (!StringUtils.isBlank(p_request.mylistKey)) {
                // This join binds only INPUT_DATE. DELETE_FLAG is tested in the WHERE clause
                // further down, so the key and the flag end up at opposite ends of the argument
                // list.
                fromStatement += "INNER JOIN BOOK_MYLIST_REL_TBL AS MYLIST ON CONTENT.USER_ID=MYLIST.USER_ID AND CONTENT.BOOK_ID=MYLIST.BOOK_ID AND MYLIST.INPUT_DATE=? ";
            }

            // データ生成+分割
            WhereClause whereClause = buildPurchasedClause(p_request);
            selection = whereClause.selection;
            args = whereClause.args;

            if (!StringUtils.isBlank(p_request.mylistKey)) {
                // Index 0 is used because the join's placeholder precedes every placeholder of the
                // WHERE fragment. Example with a non-blank user and blank series and date: key,
                // userId, 0, 1, DIVF4, 3, #Samples, 1, 1, DIVF4, 3, 1, then 0 for the delete flag,
                // thirteen values for thirteen placeholders.
                args.add(0, p_request.mylistKey);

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

            // COUNT without GROUP BY returns one row even when nothing matches, so count is
            // normally set here. The getCount check only guards moveToFirst.
            if (cursor.getCount() != 0) {

                cursor.moveToFirst();

                // 件数
                count = getIntOrDefault(cursor, cursor.getColumnIndex("CNT"));
            }

        } catch (SQLException ex) {
            throw new DataAccessException(ex, -1875832831);

        } catch (Throwable ex) {
            throw new DataAccessException(ex, -1875832830);

        } finally {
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

        // Gives the same count as countMylistBooks, but always joined to the shelf given by
        // mylistKey and with one more test: STATE 1, or DIVF4 with STATE 3.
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

            // The key goes first for the same reason as in countMylistBooks. Here the join is
            // unconditional, so the key is bound even when it is blank.
            args.add(0, p_request.mylistKey);

            // 削除フラグ
            selection.append("AND MYLIST.DELETE_FLAG=? ");
            args.add(String.valueOf(0));

            //DIVF4固定
            selection.append("AND ((CONTENT.STATE=?) OR (CONTENT.FORMAT=? AND CONTENT.STATE=?)) ");
            // The state test is appended after the delete flag, so its three arguments follow that
            // flag's 0 at the very end of the list.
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

        // A failure throws instead of returning, so 0 here always comes from a completed query.
        return count;
    }

    /// <summary>
    /// 本のサムネイル画像URL取得
    /// </summary>
    /// <param name="p_request">リクエスト</param>
    /// <returns>本のサムネイル画像</returns>
    public final String getThumbnailUrl(BookListRequest p_request) throws DataAccessException {

        // Returns the thumbnail URL of one book on the shelf given by mylistKey, among the books
        // buildPurchasedClause accepts. The book is the most recently picked up one, with ties
        // broken by series kana name and then series index. Argument order matches
        // countMylistBooks: key first, then the clause values, then delete flag 0.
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

            args.add(0, p_request.mylistKey);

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

        // result stays empty when no row matches. When a row matches, it takes whatever the helper
        // returns for THUMBNAIL_URL.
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

        // Deletes the content rows whose BOOK_ID belongs to an unpurchased book with no
        // BOOK_RECOMMEND_REL_TBL row for the same user and book. Through the LEFT JOIN, a missing
        // recommend row shows up as NULL SEGMENT_NUM. The outer DELETE selects by BOOK_ID only,
        // taking the ids from the subquery.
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

            // Binds 0 to the single placeholder, which is the PURCHASE_FLAG test. SQLiteStatement
            // bind indexes start at 1.
            statement.bindLong(1, 0);

            // execute runs the DELETE without reporting a row count. The statement is closed in
            // finally on success and on failure.
            statement.execute();

        } catch (SQLException ex) {
            throw new DataAccessException(ex, -1876949503);

        } catch (Throwable ex) {
            throw new DataAccessException(ex, -1876949502);

        } finally {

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
        // Returns one row per book by the author given by authorKey, filtered by
        // buildContentClause, with read state and a fixed COUNT of 1. TOTAL_DATA_SET_SIZE and
        // OLDEST_DOWNLOAD_DATE take the book's own DATA_SET_SIZE and DOWNLOAD_DATE.
        StringBuilder selection = whereClause.selection;
        ArrayList args = whereClause.args;

        // The author id is appended last because AUTHOR.AUTHOR_ID=? follows the fragment in WHERE.
        // Testing an AUTHOR column in WHERE drops the rows the LEFT JOIN left unmatched, so books
        // with no author row never appear. A book with several author rows appears once for each
        // matching one.
        args.add(p_request.authorKey);

        // orderByStatement comes right after the author test and before the limit, and it may be
        // empty. No shelf join is added here, unlike queryAuthorBooks.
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
        query += buildLimitClause(p_request.limit, p_request.offset);

        Cursor cursor = null;

        try {
            cursor = database.rawQuery(query, (String[]) args.toArray(new String[args.size()]));

            // Returning inside try still runs finally, so the cursor is closed once the rows have
            // been copied.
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
    public final ArrayList<BookArgs> queryBooks(BookListRequest p_request, String orderByStatement) throws DataAccessException {

        // Produces the same flat list as queryBooksWithReadInfo, but a failure is thrown as
        // DataAccessException instead of being logged into a null result.
        String fromStatement = "FROM BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN BOOK_READ_TBL AS READ ON CONTENT.USER_ID=READ.USER_ID AND CONTENT.BOOK_ID=READ.BOOK_ID ";

        // データ生成+分割
        WhereClause whereClause = buildContentClause(p_request);
        StringBuilder selection = whereClause.selection;
        ArrayList args = whereClause.args;

        String whereStatement = "WHERE " + selection.toString();

        // LIMIT句
        String limitClause = buildLimitClause(p_request.limit, p_request.offset);

        // 内部メソッドコール
        try {
            // SQL errors and any other failure are wrapped with different codes.
            return queryBookList((String[]) args.toArray(new String[args.size()]), fromStatement, whereStatement, orderByStatement, limitClause);

        } catch (SQLException ex) {
            throw new DataAccessException(ex, -1875836671);

        } catch (Throwable ex) {
            throw new DataAccessException(ex, -1875836670);
        }
    }

    /// <summary>
    /// Bookリスト取得
    /// </summary>
    /// <param name="p_userId">ユーザID</param>
    /// <param name="p_browseLimitDate">閲覧期限日</param>
    /// <returns>Bookリスト</returns>
    public final ArrayList<BookArgs> queryBooksForSync(String p_userId, String p_browseLimitDate) throws DataAccessException {

        // Lists the user's rows that are purchased, not imported, not free sheets, not stripped of
        // use rights and within the browse limit, and that have an empty SYNC_DATE in their read
        // row, a bookmark row or a mark row. The arguments follow the placeholders: userId, 0,
        // browse limit date, 0, 0, 1, then one empty string for each of the three SYNC_DATE tests.
        ArrayList args = new ArrayList();

        // パラメータ
        args.add(p_userId);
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
        // Only CONTENT columns are selected, with no READ columns, COUNT or TOTAL_DATA_SET_SIZE.
        // readBookEntries therefore sets totalDataSetSize to -1 and leaves the other missing
        // fields to its helpers.
        statement.append("CONTENT.PRODUCT_ID AS PRODUCT_ID ");
        statement.append("FROM BOOK_CONTENTINFO_TBL AS CONTENT ");
        statement.append("LEFT JOIN BOOK_READ_TBL AS READ ON CONTENT.USER_ID=READ.USER_ID AND CONTENT.BOOK_ID=READ.BOOK_ID ");
        // Joining BOOKMARK_TBL and MARK_TBL side by side yields one row per combination of a
        // book's bookmark and mark rows. A book can therefore appear more than once in the result.
        statement.append("LEFT JOIN BOOKMARK_TBL AS BOOKMARK ON CONTENT.USER_ID=BOOKMARK.USER_ID AND CONTENT.BOOK_ID=BOOKMARK.BOOK_ID ");
        statement.append("LEFT JOIN MARK_TBL AS MARK ON CONTENT.USER_ID=MARK.USER_ID AND CONTENT.BOOK_ID=MARK.BOOK_ID ");
        statement.append("WHERE ");
        statement.append("CONTENT.USER_ID=? AND ");
        statement.append("CONTENT.DELETE_RIGHT_TO_USE_FLAG=? AND ");
        statement.append("(CONTENT.BROWSE_LIMIT_DATE='' OR (CONTENT.BROWSE_LIMIT_DATE<>'' AND CONTENT.BROWSE_LIMIT_DATE>=?)) AND ");
        statement.append("CONTENT.FREE_SHEET=? AND ");
        statement.append("CONTENT.IMPORT_FLAG=? AND ");
        statement.append("CONTENT.PURCHASE_FLAG=? AND ");
        // A NULL SYNC_DATE from an unmatched join does not equal the empty string. Only existing
        // rows with an empty sync date qualify a book.
        statement.append("(READ.SYNC_DATE=? OR BOOKMARK.SYNC_DATE=? OR MARK.SYNC_DATE=?) ");
        statement.append("ORDER BY CONTENT.LAST_PICKUP_DATE DESC, CONTENT.BOOK_ID DESC ");

        // SQL生成
        String query = statement.toString();

        Cursor cursor = null;

        try {
            cursor = database.rawQuery(query, (String[]) args.toArray(new String[args.size()]));

            // The cursor is closed in finally after the rows are copied, whether the mapping
            // succeeds or throws.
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

    public final ArrayList<BookArgs> findMyListBooks(final BookListRequest request, String orderClause) {
        // Lists the books that match buildContentClause and are not on the shelf given by
        // mylistKey. The shelf is LEFT JOINed with INPUT_DATE and DELETE_FLAG tested in ON, and
        // WHERE keeps only rows with MYLIST.USER_ID NULL, meaning no live shelf entry. The ON
        // placeholders come first, matching the key and delete flag 0 at the head of the
        // fragment's arguments. mylistKey must therefore be non-blank for those two values to
        // exist.
        final WhereClause whereClause = buildContentClause(request);
        StringBuilder selection = whereClause.selection;
        final ArrayList paramArray = whereClause.args;
        final String whereStr = selection.toString();
        Object[] selectionArgs = new Object[]{whereStr};
        // String.format pastes the fragment in as text. The fragment holds ? marks and literals
        // but no % sign of its own, because the search pattern is a bound argument.
        String format = String.format("WHERE %s AND MYLIST.USER_ID IS NULL ", selectionArgs);
        String limitClause = buildLimitClause(request.limit, request.offset);
        String fromClause = "FROM BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN BOOK_READ_TBL AS READ ON CONTENT.USER_ID=READ.USER_ID AND CONTENT.BOOK_ID=READ.BOOK_ID LEFT JOIN BOOK_MYLIST_REL_TBL AS MYLIST ON CONTENT.USER_ID=MYLIST.USER_ID AND CONTENT.BOOK_ID=MYLIST.BOOK_ID AND MYLIST.INPUT_DATE=? AND MYLIST.DELETE_FLAG=? ";
        try {
            String[] argSetStr = (String[]) paramArray.toArray(new String[paramArray.size()]);
            return this.queryBookList(argSetStr, fromClause, format, orderClause, limitClause);
        } catch (SQLException e) {
            // Failures are reported through ErrorLogger.report and return null. listBooksByState
            // passes that null on when it delegates here.
            ErrorLogger.report(e, -1875834623);
            return null;
        } catch (Throwable e) {
            ErrorLogger.report(e, -1875834622);
            return null;
        }
    }

    public final ArrayList<BookArgs> findPurchasedNotRecommended() throws DataAccessException {
        // Selects the books with PURCHASE_FLAG 0, the bound value, that have no recommend row for
        // the same user and book. This is the same set whose ids deleteUnrecommendedContent
        // removes. There is no READ join, so read-state fields fall to the helpers, and COUNT is
        // 1.
        String sql = "SELECT CONTENT.USER_ID AS USER_ID, CONTENT.BOOK_ID AS BOOK_ID, CONTENT.HIDDEN_CLOUD_FLAG AS HIDDEN_CLOUD_FLAG, CONTENT.DELETE_RIGHT_TO_USE_FLAG AS DELETE_RIGHT_TO_USE_FLAG, CONTENT.CHANGE_BOOK_ID AS CHANGE_BOOK_ID, CONTENT.BOOK_TITLE AS BOOK_TITLE, CONTENT.BOOK_TITLE_KANA AS BOOK_TITLE_KANA, CONTENT.SERIES_ID AS SERIES_ID, CONTENT.INDEX_OF_SERIES AS INDEX_OF_SERIES, CONTENT.SERIES_NAME AS SERIES_NAME, CONTENT.SERIES_NAME_KANA AS SERIES_NAME_KANA, CONTENT.DISPLAY_AUTHOR_NAME AS DISPLAY_AUTHOR_NAME, CONTENT.PUBLISHER AS PUBLISHER, CONTENT.PURCHASE_URL AS PURCHASE_URL, CONTENT.PH2_CATEGORY AS PH2_CATEGORY, CONTENT.BRAND AS BRAND, CONTENT.ISBN AS ISBN, CONTENT.CONTENT_UPDATE_FLAG AS CONTENT_UPDATE_FLAG, CONTENT.CONTENT_MODIFIED_DATE AS CONTENT_MODIFIED_DATE, CONTENT.PURCHASE_DATE AS PURCHASE_DATE, CONTENT.DOWNLOAD_DATE AS DOWNLOAD_DATE, CONTENT.DOWNLOAD_LIMIT_DATE AS DOWNLOAD_LIMIT_DATE, CONTENT.BROWSE_LIMIT_DATE AS BROWSE_LIMIT_DATE, CONTENT.DEVICE_ID AS DEVICE_ID, CONTENT.DEVICE_TYPE AS DEVICE_TYPE, CONTENT.CATEGORY AS CATEGORY, CONTENT.FORMAT AS FORMAT, CONTENT.MARKER_LIMIT_SIZE AS MARKER_LIMIT_SIZE, CONTENT.VIEWER_TITLE AS VIEWER_TITLE, CONTENT.DATA_SET_SIZE AS DATA_SET_SIZE, CONTENT.PERIODICAL_FLAG AS PERIODICAL_FLAG, CONTENT.PERIODICAL_ID AS PERIODICAL_ID, CONTENT.THUMBNAIL_URL AS THUMBNAIL_URL, CONTENT.FREE_SHEET AS FREE_SHEET, CONTENT.STATE AS STATE, CONTENT.SAVE_FLAG AS SAVE_FLAG, CONTENT.SAVE_PATH AS SAVE_PATH, CONTENT.TEMP_SAVE_PATH AS TEMP_SAVE_PATH, CONTENT.LAST_READ_DATE AS LAST_READ_DATE, CONTENT.LAST_PICKUP_DATE AS LAST_PICKUP_DATE, CONTENT.DOWNLOAD_PROGRESS AS DOWNLOAD_PROGRESS, CONTENT.IMPORT_FLAG AS IMPORT_FLAG, CONTENT.PURCHASE_FLAG AS PURCHASE_FLAG, CONTENT.PRODUCT_ID AS PRODUCT_ID, 1 AS COUNT, CONTENT.DATA_SET_SIZE AS TOTAL_DATA_SET_SIZE, CONTENT.DOWNLOAD_DATE AS OLDEST_DOWNLOAD_DATE FROM BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN BOOK_RECOMMEND_REL_TBL AS RECOMMEND ON CONTENT.USER_ID=RECOMMEND.USER_ID AND CONTENT.BOOK_ID=RECOMMEND.BOOK_ID WHERE RECOMMEND.SEGMENT_NUM IS NULL AND CONTENT.PURCHASE_FLAG=? ";
        ArrayList argsArray = new ArrayList();
        argsArray.add(String.valueOf(0));
        Cursor cursor = null;
        ArrayList list;
        try {
            cursor = this.database.rawQuery(sql, (String[]) argsArray.toArray(new String[argsArray.size()]));
            // A SQL failure and any other failure are wrapped under separate codes, and the cursor
            // is closed in finally either way.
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
        // Returns the first purchased, still usable book at one position of a series, or null when
        // none matches or the query fails. orderOfSeries + 1 is compared with INDEX_OF_SERIES. The
        // thirteen arguments follow the placeholders: userId, seriesId, index, 1, 0, 0, 0, 1,
        // DIVF4, currentDate, 0, currentDate, 0.
        ArrayList paramArray = Preconditions2.listOf(userId, seriesId);
        String orderValue = StringUtils.intToString(orderOfSeries + 1);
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
        // The row tests are: not hidden or STATE not 0; STATE 1 or FORMAT DIVF4; download limit
        // empty, unexpired or STATE not 0; browse limit empty or unexpired. So a row in STATE 0
        // must also have HIDDEN_CLOUD_FLAG 0, be DIVF4 and be within its download limit.
        final String whereClause = "WHERE CONTENT.USER_ID=? AND CONTENT.SERIES_ID=? AND CONTENT.INDEX_OF_SERIES=? AND CONTENT.PURCHASE_FLAG=? AND CONTENT.DELETE_RIGHT_TO_USE_FLAG=? AND (CONTENT.HIDDEN_CLOUD_FLAG=? OR CONTENT.STATE<>?) AND (CONTENT.STATE=? OR CONTENT.FORMAT=?) AND (CONTENT.DOWNLOAD_LIMIT_DATE='' OR (CONTENT.DOWNLOAD_LIMIT_DATE<>'' AND CONTENT.DOWNLOAD_LIMIT_DATE>=?) OR CONTENT.STATE<>?) AND (CONTENT.BROWSE_LIMIT_DATE='' OR (CONTENT.BROWSE_LIMIT_DATE<>'' AND CONTENT.BROWSE_LIMIT_DATE>=?)) AND CONTENT.FREE_SHEET=? ";
        ArrayList list;
        try {
            list = this.queryBookList((String[]) paramArray.toArray(new String[paramArray.size()]),
                    "FROM BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN BOOK_READ_TBL AS READ ON CONTENT.USER_ID=READ.USER_ID AND CONTENT.BOOK_ID=READ.BOOK_ID ",
                    whereClause, "", "");
        } catch (SQLException e) {
            ErrorLogger.report(e, -1875835903);
            return null;
        } catch (Throwable e) {
            ErrorLogger.report(e, -1875835902);
            return null;
        }
        // ORDER BY and LIMIT are empty. With several matching rows, the entry returned is
        // whichever row the database yields first.
        return !list.isEmpty() ? (BookArgs) list.get(0) : null;
    }

    public final BookArgs findSeriesBookByState(String userId, int orderOfSeries, String seriesId, String currentDate) {
        // Works like findSeriesBook with different state tests: not hidden or STATE 1, and
        // download limit empty, unexpired or STATE 1, with no format test. The eleven arguments
        // are userId, seriesId, index, 1, 0, 0, 1, currentDate, 1, currentDate, 0.
        ArrayList argsArray = Preconditions2.listOf(userId, seriesId);
        String seriesNum = StringUtils.intToString(orderOfSeries + 1);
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
        final String whereClause = "WHERE CONTENT.USER_ID=? AND CONTENT.SERIES_ID=? AND CONTENT.INDEX_OF_SERIES=? AND CONTENT.PURCHASE_FLAG=? AND CONTENT.DELETE_RIGHT_TO_USE_FLAG=? AND (CONTENT.HIDDEN_CLOUD_FLAG=? OR CONTENT.STATE=?) AND (CONTENT.DOWNLOAD_LIMIT_DATE='' OR (CONTENT.DOWNLOAD_LIMIT_DATE<>'' AND CONTENT.DOWNLOAD_LIMIT_DATE>=?) OR CONTENT.STATE=?) AND (CONTENT.BROWSE_LIMIT_DATE='' OR (CONTENT.BROWSE_LIMIT_DATE<>'' AND CONTENT.BROWSE_LIMIT_DATE>=?)) AND CONTENT.FREE_SHEET=? ";
        ArrayList list;
        try {
            list = this.queryBookList((String[]) argsArray.toArray(new String[argsArray.size()]),
                    "FROM BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN BOOK_READ_TBL AS READ ON CONTENT.USER_ID=READ.USER_ID AND CONTENT.BOOK_ID=READ.BOOK_ID ",
                    whereClause, "", "");
        } catch (SQLException e) {
            ErrorLogger.report(e, -1875834879);
            return null;
        } catch (Throwable e) {
            ErrorLogger.report(e, -1875834878);
            return null;
        }

        // null means either no match or a reported failure, and callers cannot tell the two apart.
        return list.isEmpty() ? null : (BookArgs) list.get(0);
    }

    public final ArrayList<BookArgs> findRecommendedBooks(int segmentNum, String userId) throws DataAccessException {
        // Lists the books of one recommend segment belonging to the user, the #Samples id or the
        // #Recommend id, in RECOMMEND.FREE_SORT order with no limit. The segment number is bound
        // first because its placeholder sits in the INNER JOIN's ON, ahead of the WHERE
        // placeholders.
        ArrayList argsArray = new ArrayList();
        String segmentStr = StringUtils.intToString(segmentNum);
        argsArray.add(segmentStr);
        argsArray.add(userId);
        argsArray.add("#Samples");
        argsArray.add("#Recommend");
        try {
            String fromClause = "FROM BOOK_CONTENTINFO_TBL AS CONTENT INNER JOIN BOOK_RECOMMEND_REL_TBL AS RECOMMEND ON CONTENT.USER_ID=RECOMMEND.USER_ID AND CONTENT.BOOK_ID=RECOMMEND.BOOK_ID AND RECOMMEND.SEGMENT_NUM=? LEFT JOIN BOOK_READ_TBL AS READ ON CONTENT.USER_ID=READ.USER_ID AND CONTENT.BOOK_ID=READ.BOOK_ID ";
            String whereClause = "WHERE (CONTENT.USER_ID=? OR CONTENT.USER_ID=? OR CONTENT.USER_ID=?) ";
            String orderAndLimitClause = "ORDER BY RECOMMEND.FREE_SORT ";
            String postLimit = "";
            return this.queryBookList((String[]) argsArray.toArray(new String[argsArray.size()]), fromClause, whereClause, orderAndLimitClause, postLimit);
        } catch (SQLException e) {
            throw new DataAccessException(e, -1875835647);
        } catch (Throwable e) {
            throw new DataAccessException(e, -1875835646);
        }
    }

    public final ArrayList findSeriesContinuation(String userId, String currentDate) {
        // Lists continuation entries of the user's series whose INDEX_OF_SERIES is past the
        // highest index the user holds among usable purchased books, newest series pickup first.
        // There are twelve arguments. The first ten belong to the PURCHASED_MAX_INDEX subquery:
        // userId, 1, 0, 0, 0, currentDate twice, 1, DIVF4, 0. Next comes userId for the
        // pickup-date subquery, then userId for the outer WHERE.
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
            // A series with no qualifying purchased book gets a NULL PURCHASED_MAX_INDEX, and a
            // comparison with NULL is never true, so its entries are left out. Example: purchased
            // volumes 1 to 3 give 3, so an entry with index 4 is listed and one with index 3 is
            // not.
            StringBuilder wherePhrase = new StringBuilder("WHERE CONTINUATION.USER_ID=? AND PURCHASED_MAX_INDEX < CONTINUATION.INDEX_OF_SERIES ");
            param.add(userId);

            // The series filter is always empty here, so every series is listed
            String order1;
            if (StringUtils.isBlank("")) {
                // Rows with an empty SERIES_ID are excluded. The order puts the series whose books
                // were picked up most recently first.
                wherePhrase.append("AND CONTINUATION.SERIES_ID<>'' ");
                order1 = "ORDER BY SERIES_LAST_PICKUP_DATE DESC";
            } else {
                wherePhrase.append("AND CONTINUATION.SERIES_ID=? ");
                param.add("");
                order1 = "";
            }

            String sortedPhrase = order1;
            String query = "SELECT CONTINUATION.USER_ID AS USER_ID, CONTINUATION.SERIES_ID AS SERIES_ID, CONTINUATION.BOOK_ID AS BOOK_ID, CONTINUATION.BOOK_TITLE AS BOOK_TITLE, CONTINUATION.INDEX_OF_SERIES AS INDEX_OF_SERIES, CONTINUATION.DISPLAY_AUTHOR_NAME AS DISPLAY_AUTHOR_NAME, CONTINUATION.PURCHASE_URL AS PURCHASE_URL, CONTINUATION.PH2_CATEGORY AS PH2_CATEGORY, CONTINUATION.THUMBNAIL_URL AS THUMBNAIL_URL, CONTINUATION.NEW_ARRIVAL_FLAG AS NEW_ARRIVAL_FLAG, ( SELECT MAX(CONTENT.INDEX_OF_SERIES) FROM BOOK_CONTENTINFO_TBL AS CONTENT WHERE CONTENT.USER_ID=? AND CONTENT.SERIES_ID=CONTINUATION.SERIES_ID AND CONTENT.PURCHASE_FLAG=? AND CONTENT.FREE_SHEET=? AND CONTENT.IMPORT_FLAG=? AND CONTENT.HIDDEN_CLOUD_FLAG=? AND ( (CONTENT.DOWNLOAD_LIMIT_DATE='' OR (CONTENT.DOWNLOAD_LIMIT_DATE<>'' AND CONTENT.DOWNLOAD_LIMIT_DATE>=?)) AND (CONTENT.BROWSE_LIMIT_DATE='' OR (CONTENT.BROWSE_LIMIT_DATE<>'' AND CONTENT.BROWSE_LIMIT_DATE>=?)) OR (CONTENT.STATE=? OR (CONTENT.FORMAT=? AND CONTENT.STATE<>?)) ) GROUP BY CONTENT.SERIES_ID ) AS PURCHASED_MAX_INDEX, ( SELECT MAX(CONTENT.LAST_PICKUP_DATE) FROM BOOK_CONTENTINFO_TBL AS CONTENT WHERE CONTENT.SERIES_ID=CONTINUATION.SERIES_ID AND CONTENT.USER_ID=? GROUP BY CONTENT.SERIES_ID ) AS SERIES_LAST_PICKUP_DATE  FROM CONTINUATION_CONTENTS_TBL AS CONTINUATION  "
                    + wherePhrase.toString() + " " + sortedPhrase;
            Cursor cursor = null;
            ArrayList entries;

            try {
                // enableWriteAheadLogging runs on every call, before the query. Android refuses
                // that call while a transaction is open, and the refusal surfaces here as the
                // wrapped DataAccessException.
                db.enableWriteAheadLogging();
                cursor = db.rawQuery(query, (String[]) param.toArray(new String[param.size()]));
                // These rows carry continuation columns and the computed pickup date, so they go
                // through readNewArrivalEntries rather than readBookEntries.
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

            if (entries.isEmpty()) {
                return new ArrayList();
            } else {
                return entries;
            }
        } catch (Throwable undeclared) {
            // Passes the checked exception on without declaring it
            throw rethrow$(undeclared);
        }
    }

    public final BookArgs findBookById(String userId, String bookId) {
        // Looks up one book by user and book id, with its read state. Returns the first row, or
        // null when none exists or the query fails; failures are reported under the same codes
        // findSeriesBook uses.
        ArrayList args = Preconditions2.listOf(userId, bookId);
        ArrayList list;
        try {
            list = this.queryBookList((String[]) args.toArray(new String[args.size()]), "FROM BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN BOOK_READ_TBL AS READ ON CONTENT.USER_ID=READ.USER_ID AND CONTENT.BOOK_ID=READ.BOOK_ID ", "WHERE CONTENT.USER_ID=? AND CONTENT.BOOK_ID=? ", "", "");
        } catch (SQLException e) {
            ErrorLogger.report(e, -1875835903);
            return null;
        } catch (Throwable e) {
            ErrorLogger.report(e, -1875835902);
            return null;
        }
        return !list.isEmpty() ? (BookArgs) list.get(0) : null;
    }

    public final ArrayList queryBookList(String[] param, String fromPhrase, String whereClause, String sortedPhrase, String limitCountPhrase) {
        // Shared runner for flat lists. It uses a fixed column list (content, READ columns, COUNT
        // 1, and the book's own size and download date) followed by the caller's FROM, WHERE,
        // ORDER BY and LIMIT text. FROM must define CONTENT and READ, and param must follow the
        // placeholders of FROM and then WHERE. Nothing is caught here, so SQL and mapping errors
        // reach the caller.
        String queryStr = SqlBuilder.build(SqlBuilder.newBuilder("SELECT CONTENT.USER_ID AS USER_ID, CONTENT.BOOK_ID AS BOOK_ID, CONTENT.HIDDEN_CLOUD_FLAG AS HIDDEN_CLOUD_FLAG, CONTENT.DELETE_RIGHT_TO_USE_FLAG AS DELETE_RIGHT_TO_USE_FLAG, CONTENT.CHANGE_BOOK_ID AS CHANGE_BOOK_ID, CONTENT.BOOK_TITLE AS BOOK_TITLE, CONTENT.BOOK_TITLE_KANA AS BOOK_TITLE_KANA, CONTENT.SERIES_ID AS SERIES_ID, CONTENT.INDEX_OF_SERIES AS INDEX_OF_SERIES, CONTENT.SERIES_NAME AS SERIES_NAME, CONTENT.SERIES_NAME_KANA AS SERIES_NAME_KANA, CONTENT.DISPLAY_AUTHOR_NAME AS DISPLAY_AUTHOR_NAME, CONTENT.PUBLISHER AS PUBLISHER, CONTENT.PURCHASE_URL AS PURCHASE_URL, CONTENT.PH2_CATEGORY AS PH2_CATEGORY, CONTENT.BRAND AS BRAND, CONTENT.ISBN AS ISBN, CONTENT.CONTENT_UPDATE_FLAG AS CONTENT_UPDATE_FLAG, CONTENT.CONTENT_MODIFIED_DATE AS CONTENT_MODIFIED_DATE, CONTENT.PURCHASE_DATE AS PURCHASE_DATE, CONTENT.DOWNLOAD_DATE AS DOWNLOAD_DATE, CONTENT.DOWNLOAD_LIMIT_DATE AS DOWNLOAD_LIMIT_DATE, CONTENT.BROWSE_LIMIT_DATE AS BROWSE_LIMIT_DATE, CONTENT.DEVICE_ID AS DEVICE_ID, CONTENT.DEVICE_TYPE AS DEVICE_TYPE, CONTENT.CATEGORY AS CATEGORY, CONTENT.FORMAT AS FORMAT, CONTENT.MARKER_LIMIT_SIZE AS MARKER_LIMIT_SIZE, CONTENT.VIEWER_TITLE AS VIEWER_TITLE, CONTENT.DATA_SET_SIZE AS DATA_SET_SIZE, CONTENT.PERIODICAL_FLAG AS PERIODICAL_FLAG, CONTENT.PERIODICAL_ID AS PERIODICAL_ID, CONTENT.THUMBNAIL_URL AS THUMBNAIL_URL, CONTENT.FREE_SHEET AS FREE_SHEET, CONTENT.STATE AS STATE, CONTENT.SAVE_FLAG AS SAVE_FLAG, CONTENT.SAVE_PATH AS SAVE_PATH, CONTENT.TEMP_SAVE_PATH AS TEMP_SAVE_PATH, CONTENT.LAST_READ_DATE AS LAST_READ_DATE, CONTENT.LAST_PICKUP_DATE AS LAST_PICKUP_DATE, CONTENT.DOWNLOAD_PROGRESS AS DOWNLOAD_PROGRESS, CONTENT.IMPORT_FLAG AS IMPORT_FLAG, CONTENT.PURCHASE_FLAG AS PURCHASE_FLAG, CONTENT.PRODUCT_ID AS PRODUCT_ID, READ.INPUT_DATE AS INPUT_DATE, READ.PERCENT_POS AS PERCENT_POS, READ.FINISHED_READING_FLAG AS FINISHED_READING_FLAG, 1 AS COUNT, CONTENT.DATA_SET_SIZE AS TOTAL_DATA_SET_SIZE, CONTENT.DOWNLOAD_DATE AS OLDEST_DOWNLOAD_DATE  ",
                fromPhrase, " ", whereClause, " "), sortedPhrase, "  ", limitCountPhrase);

        ArrayList entries;
        Cursor cursor = null;
        try {
            // The cursor is closed in finally even when readBookEntries throws, and the exception
            // still propagates.
            cursor = this.database.rawQuery(queryStr, param);
            entries = BookContentDao.readBookEntries(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return entries;
    }

    public final ArrayList queryBookList(
            String[] params,
            String from,
            String where,
            String orderBy
    ) {
        // Variant for the personal-info lists. It selects the PERSONAL bookmark, marker and
        // comment counts instead of read state, and it takes no ORDER BY-to-LIMIT suffix. FROM
        // must define CONTENT and PERSONAL, as listBooksWithPersonalInfo and listBooksWithCounts
        // do.
        String sql = SqlBuilder.build(SqlBuilder.newBuilder(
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
        Cursor cursor = null;
        ArrayList entries;
        try {
            cursor = database.rawQuery(sql, params);
            entries = readBookEntries(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entries;
    }

    public final ArrayList<BookArgs> queryAuthorBooks(
            final BookListRequest request,
            String orderBy
    ) throws DataAccessException {
        // Author list like queryBooksByAuthor, but it can be restricted to one shelf. With a
        // mylist key, an INNER JOIN on BOOK_MYLIST_REL_TBL follows the CONTENT table, and its two
        // placeholders take the key and delete flag 0 at the head of the arguments. The author id,
        // appended last, matches the AUTHOR.AUTHOR_ID test after the fragment.
        WhereClause whereClause = buildContentClause(request);
        StringBuilder stringBuilder = whereClause.selection;
        ArrayList<String> list = whereClause.args;
        list.add(request.authorKey);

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
        if (StringUtils.isEmpty(request.mylistKey)) {
            from = select;
        } else {
            from = select.concat(
                    "INNER JOIN BOOK_MYLIST_REL_TBL AS MYLIST"
                    + " ON CONTENT.USER_ID=MYLIST.USER_ID AND CONTENT.BOOK_ID=MYLIST.BOOK_ID"
                    + " AND MYLIST.INPUT_DATE=? AND MYLIST.DELETE_FLAG=? ");
        }

        String sql = SqlBuilder.newBuilder(from,
                "LEFT JOIN AUTHORINFO_TBL AS AUTHOR ON CONTENT.BOOK_ID=AUTHOR.BOOK_ID LEFT JOIN BOOK_READ_TBL AS READ ON CONTENT.USER_ID=READ.USER_ID AND CONTENT.BOOK_ID=READ.BOOK_ID WHERE ")
                .append(stringBuilder.toString())
                .append("AND AUTHOR.AUTHOR_ID=? ")
                .append(orderBy)
                .append(buildLimitClause(request.limit, request.offset))
                .toString();
        Cursor cursor = null;
        try {
            // The argument list runs shelf values, then fragment values, then the author id, which
            // is the order the placeholders appear in the text.
            cursor = database.rawQuery(sql, list.toArray(new String[list.size()]));
            return readBookEntries(cursor);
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
     * A failed query throws DataAccessException: SQL errors and any other failure with different
     * codes.
     */
    public final ArrayList<BookArgs> listBooksByState(final BookListRequest request, String sort) throws DataAccessException {
        // When notInMyList is set, the request goes to findMyListBooks, which reports failures and
        // returns null instead of throwing. This method can therefore return null despite its
        // throws clause.
        if (request.notInMyList) {
            return findMyListBooks(request, sort);
        }
        WhereClause whereClause = buildContentClause(request);
        final StringBuilder selection = whereClause.selection;
        final ArrayList<String> args = whereClause.args;
        String from;
        if (StringUtils.isEmpty(request.mylistKey)) {
            from = "FROM BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN BOOK_READ_TBL AS READ"
                   + " ON CONTENT.USER_ID=READ.USER_ID AND CONTENT.BOOK_ID=READ.BOOK_ID ";
        } else {
            // concat applies to the second literal first, but the joined text is the same: the
            // READ join followed by the shelf join with its two placeholders.
            from = "FROM BOOK_CONTENTINFO_TBL AS CONTENT LEFT JOIN BOOK_READ_TBL AS READ"
                      + " ON CONTENT.USER_ID=READ.USER_ID AND CONTENT.BOOK_ID=READ.BOOK_ID ".concat(
                    "INNER JOIN BOOK_MYLIST_REL_TBL AS MYLIST"
                    + " ON CONTENT.USER_ID=MYLIST.USER_ID AND CONTENT.BOOK_ID=MYLIST.BOOK_ID"
                    + " AND MYLIST.INPUT_DATE=? AND MYLIST.DELETE_FLAG=? ");
        }
        String where = "WHERE ".concat(selection.toString());

        String orderBy = sort;

        String limitClause = buildLimitClause(request.limit, request.offset);

        // The argument array is built outside try, so the wrapping catches cover only the query
        // and the mapping.
        final String[] args2 = args.toArray(new String[args.size()]);

        try {
            return queryBookList(args2, from, where, orderBy, limitClause);
        }
        catch (SQLException ex) {
            throw new DataAccessException(ex, -1875836607);
        } catch (Throwable ex) {
            throw new DataAccessException(ex, -1875836606);
        }
    }

    public final ArrayList<BookArgs> listBooksByMylist(
            final BookListRequest request,
            String orderBy
    ) {
        // Runs the same query as listBooksByState without the notInMyList branch. Failures are
        // logged and give null instead of an exception.
        WhereClause whereClause = buildContentClause(request);
        StringBuilder selection = whereClause.selection;
        ArrayList<String> args = whereClause.args;
        String from;
        if (StringUtils.isEmpty(request.mylistKey)) {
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
        String[] args2 = args.toArray(new String[args.size()]);
        try {
            return queryBookList(args2, from, where, orderBy, limitClause);
        } catch (SQLException ex) {
            ErrorLogger.logError(ex, -1875836559);
        } catch (Throwable ex) {
            ErrorLogger.logError(ex, -1875836558);
        }
        return null;
    }

    public final ArrayList<BookArgs> listBooksWithPersonalInfo(
            final BookListRequest request,
            String orderBy
    ) {
        // Lists the books picked by buildFormatClause, joined to READ_INFO_PERSONAL_STATE_TBL as
        // PERSONAL. That table supplies the three counts the clause tests and the four-argument
        // queryBookList selects. No limit is applied, and failures are logged and give null.
        WhereClause whereClause = buildFormatClause(request);
        StringBuilder selection = whereClause.selection;
        ArrayList<String> args = whereClause.args;
        String where = "WHERE ".concat(selection.toString());
        String[] args2 = args.toArray(new String[args.size()]);
        String from = "FROM BOOK_CONTENTINFO_TBL AS CONTENT"
                      + " LEFT JOIN READ_INFO_PERSONAL_STATE_TBL AS PERSONAL"
                      + " ON CONTENT.USER_ID=PERSONAL.USER_ID AND CONTENT.BOOK_ID=PERSONAL.BOOK_ID ";
        try {
            return queryBookList(args2, from, where, orderBy);
        } catch (SQLException ex) {
            ErrorLogger.logError(ex, -1875836543);
        } catch (Throwable ex) {
            ErrorLogger.logError(ex, -1875836542);
        }
        return null;
    }

    public final ArrayList<BookArgs> listBooksWithCounts(BookListRequest request, String sort) {
        // Uses the same filter as listBooksWithPersonalInfo but computes the counts on the fly.
        // One subquery counts live bookmarks per book, one counts live marks with an empty comment
        // as markers, and one counts live marks with a comment as comments.
        WhereClause whereClause = buildFormatClause(request);
        StringBuilder stringBuilder = whereClause.selection;
        ArrayList<String> list = whereClause.args;

        // DELETE_FLAG arguments for the three count subqueries
        list.add(0, String.valueOf(0));
        list.add(0, String.valueOf(0));
        // Inserting at index 0 puts the three zeros ahead of the fragment arguments, where the
        // subqueries' placeholders sit. All three values are 0, so their order among themselves
        // does not matter.
        list.add(0, String.valueOf(0));

        String where = "WHERE ".concat(stringBuilder.toString());

        String[] arr = list.toArray(new String[list.size()]);

        // Each subquery filters its LEFT JOINed rows in WHERE, so it yields rows only for books
        // with at least one live bookmark or mark. Books without any get NULL counts from the
        // outer LEFT JOIN, and the fragment's > 0 tests then drop them.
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
            // Failures are logged through ErrorLogger.logError, and the method falls through to
            // return null.
            return queryBookList(arr, from, where, sort);
        } catch (SQLException ex) {
            ErrorLogger.logError(ex, -1875836541);
        } catch (Throwable ex) {
            ErrorLogger.logError(ex, -1875836540);
        }
        return null;
    }

	/**
	 * Returns one BookArgs per author, ordered by author kana name and then author id, with the
	 * request's limit and offset applied to authors rather than to books. Each row carries that
	 * author's book count, total data set size and oldest download date. Failures are wrapped in
	 * DataAccessException, with separate codes for SQLException and any other Throwable.
	 */
	public ArrayList<BookArgs> queryBooks3(final BookListRequest request) throws DataAccessException {

		if (request.isSimpleQuery()) {

			// 本棚のAND条件を組み立てる
			final WhereClause whereClause = buildContentClause(request);
			final StringBuilder selection = whereClause.selection;
			final ArrayList<String> selectionArgs = whereClause.args;

			final ArrayList<String> queryArgs = new ArrayList<String>();
			queryArgs.addAll(selectionArgs);
			queryArgs.addAll(selectionArgs);
			queryArgs.addAll(selectionArgs);
			// The fragment is pasted four times: in the per-author aggregate, the join back to
			// pick a book, the name lookup and the outer query. Its arguments are therefore
			// repeated four times in that order.
			queryArgs.addAll(selectionArgs);

			// Per author, the query takes the newest LAST_PICKUP_DATE and the count, size and
			// earliest download aggregates. Among that author's books with that date it picks the
			// highest BOOK_ID, then MIN of kana name and name across the author's rows, and the
			// outer query loads that book's row. Author ids are matched with =, so a NULL author
			// id never matches and books without an author row produce no entry.
			final String sql = "SELECT CONTENT.USER_ID AS USER_ID, CONTENT.BOOK_ID AS BOOK_ID, CONTENT.HIDDEN_CLOUD_FLAG AS HIDDEN_CLOUD_FLAG, CONTENT.DELETE_RIGHT_TO_USE_FLAG AS DELETE_RIGHT_TO_USE_FLAG, CONTENT.CHANGE_BOOK_ID AS CHANGE_BOOK_ID, CONTENT.BOOK_TITLE AS BOOK_TITLE, CONTENT.BOOK_TITLE_KANA AS BOOK_TITLE_KANA, CONTENT.SERIES_ID AS SERIES_ID, CONTENT.INDEX_OF_SERIES AS INDEX_OF_SERIES, CONTENT.SERIES_NAME AS SERIES_NAME, CONTENT.SERIES_NAME_KANA AS SERIES_NAME_KANA, CONTENT.DISPLAY_AUTHOR_NAME AS DISPLAY_AUTHOR_NAME, CONTENT.PUBLISHER AS PUBLISHER, CONTENT.PURCHASE_URL AS PURCHASE_URL, CONTENT.PH2_CATEGORY AS PH2_CATEGORY, CONTENT.BRAND AS BRAND, CONTENT.ISBN AS ISBN, CONTENT.CONTENT_UPDATE_FLAG AS CONTENT_UPDATE_FLAG, CONTENT.CONTENT_MODIFIED_DATE AS CONTENT_MODIFIED_DATE, CONTENT.PURCHASE_DATE AS PURCHASE_DATE, CONTENT.DOWNLOAD_DATE AS DOWNLOAD_DATE, CONTENT.DOWNLOAD_LIMIT_DATE AS DOWNLOAD_LIMIT_DATE, CONTENT.BROWSE_LIMIT_DATE AS BROWSE_LIMIT_DATE, CONTENT.DEVICE_ID AS DEVICE_ID, CONTENT.DEVICE_TYPE AS DEVICE_TYPE, CONTENT.CATEGORY AS CATEGORY, CONTENT.FORMAT AS FORMAT, CONTENT.MARKER_LIMIT_SIZE AS MARKER_LIMIT_SIZE, CONTENT.VIEWER_TITLE AS VIEWER_TITLE, CONTENT.DATA_SET_SIZE AS DATA_SET_SIZE, CONTENT.PERIODICAL_FLAG AS PERIODICAL_FLAG, CONTENT.PERIODICAL_ID AS PERIODICAL_ID, CONTENT.THUMBNAIL_URL AS THUMBNAIL_URL, CONTENT.FREE_SHEET AS FREE_SHEET, CONTENT.STATE AS STATE, CONTENT.SAVE_FLAG AS SAVE_FLAG, CONTENT.SAVE_PATH AS SAVE_PATH, CONTENT.TEMP_SAVE_PATH AS TEMP_SAVE_PATH, CONTENT.LAST_READ_DATE AS LAST_READ_DATE, CONTENT.LAST_PICKUP_DATE AS LAST_PICKUP_DATE, CONTENT.DOWNLOAD_PROGRESS AS DOWNLOAD_PROGRESS, CONTENT.IMPORT_FLAG AS IMPORT_FLAG, CONTENT.PURCHASE_FLAG AS PURCHASE_FLAG, CONTENT.PRODUCT_ID AS PRODUCT_ID, AUTHOR.AUTHOR_ID AS AUTHOR_ID, AUTHOR.AUTHOR_NAME_KANA AS AUTHOR_NAME_KANA, AUTHOR.AUTHOR_NAME AS AUTHOR_NAME, AUTHOR_CONTENT.COUNT AS COUNT, AUTHOR_CONTENT.TOTAL_DATA_SET_SIZE AS TOTAL_DATA_SET_SIZE, AUTHOR_CONTENT.OLDEST_DOWNLOAD_DATE AS OLDEST_DOWNLOAD_DATE " +
					"FROM " +
					"(" +
					"SELECT MAX(CONTENT.BOOK_ID) AS BOOK_ID, AUTHOR.LAST_PICKUP_DATE AS LAST_PICKUP_DATE, AUTHOR.AUTHOR_ID AS AUTHOR_ID, AUTHOR.COUNT AS COUNT, AUTHOR.TOTAL_DATA_SET_SIZE AS TOTAL_DATA_SET_SIZE, AUTHOR.OLDEST_DOWNLOAD_DATE AS OLDEST_DOWNLOAD_DATE " +
					"FROM (" +
					"SELECT MAX(CONTENT.LAST_PICKUP_DATE) AS LAST_PICKUP_DATE, AUTHOR.AUTHOR_ID AS AUTHOR_ID, COUNT(CONTENT.BOOK_ID) AS COUNT, SUM(CONTENT.DATA_SET_SIZE) AS TOTAL_DATA_SET_SIZE, MIN(CONTENT.DOWNLOAD_DATE) AS OLDEST_DOWNLOAD_DATE " +
					"FROM " +
					"BOOK_CONTENTINFO_TBL AS CONTENT " +
					"LEFT JOIN " +
					"AUTHORINFO_TBL AS AUTHOR " +
					"ON CONTENT.BOOK_ID=AUTHOR.BOOK_ID " +
					"WHERE " + selection.toString() +
					"GROUP BY AUTHOR.AUTHOR_ID " +
					") AS AUTHOR " +
					"LEFT JOIN " +
					"(" +
					"BOOK_CONTENTINFO_TBL AS CONTENT " +
					"LEFT JOIN " +
					"AUTHORINFO_TBL AS AUTHOR3 " +
					"ON CONTENT.BOOK_ID=AUTHOR3.BOOK_ID " +
					") AS CONTENT " +
					"ON AUTHOR.LAST_PICKUP_DATE=CONTENT.LAST_PICKUP_DATE AND AUTHOR.AUTHOR_ID=CONTENT.AUTHOR_ID "+
					"WHERE " + selection.toString() + "GROUP BY AUTHOR.AUTHOR_ID, AUTHOR.LAST_PICKUP_DATE, AUTHOR.COUNT " +
					") AS AUTHOR_CONTENT, " +
					"( " +
					"SELECT MIN(AUTHOR.AUTHOR_NAME_KANA) AS AUTHOR_NAME_KANA, MIN(AUTHOR.AUTHOR_NAME) AS AUTHOR_NAME, AUTHOR.AUTHOR_ID AS AUTHOR_ID "
					+ "FROM BOOK_CONTENTINFO_TBL AS CONTENT " +
					"LEFT JOIN AUTHORINFO_TBL AS AUTHOR "+
					"ON CONTENT.BOOK_ID=AUTHOR.BOOK_ID "+
					"WHERE " + selection.toString()+
					"GROUP BY AUTHOR.AUTHOR_ID " +
					") AS AUTHOR, " +
					"BOOK_CONTENTINFO_TBL AS CONTENT " +
					"WHERE " +
					"CONTENT.BOOK_ID = AUTHOR_CONTENT.BOOK_ID AND " +
					"AUTHOR_CONTENT.AUTHOR_ID = AUTHOR.AUTHOR_ID AND " +
					selection.toString() +
					"ORDER BY AUTHOR.AUTHOR_NAME_KANA, AUTHOR.AUTHOR_ID " +
					buildLimitClause(request.limit, request.offset);

			final ArrayList<BookArgs> books;
			Cursor cursor = null;
			try {
				cursor = database.rawQuery(sql, queryArgs.toArray(new String[queryArgs.size()]));
				// This shape joins no READ table, so readBookEntries finds no read-state columns
				// in these rows.
				books = readBookEntries(cursor);
			} catch (final SQLException e) {
				throw new DataAccessException(e, -1875836649);
			} catch (final Throwable t) {
				throw new DataAccessException(t, -1875836648);
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return books;
		}
		// 本棚のAND条件を組み立てる
		final WhereClause whereClause = buildContentClause(request);
		final StringBuilder selection = whereClause.selection;
		final ArrayList<String> selectionArgs = whereClause.args;

		final ArrayList<String> queryArgs = new ArrayList<String>();
		queryArgs.addAll(selectionArgs);
		queryArgs.addAll(selectionArgs);
		queryArgs.addAll(selectionArgs);
		queryArgs.addAll(selectionArgs);

		String sql = "SELECT CONTENT.USER_ID AS USER_ID, CONTENT.BOOK_ID AS BOOK_ID, CONTENT.HIDDEN_CLOUD_FLAG AS HIDDEN_CLOUD_FLAG, CONTENT.DELETE_RIGHT_TO_USE_FLAG AS DELETE_RIGHT_TO_USE_FLAG, CONTENT.CHANGE_BOOK_ID AS CHANGE_BOOK_ID, CONTENT.BOOK_TITLE AS BOOK_TITLE, CONTENT.BOOK_TITLE_KANA AS BOOK_TITLE_KANA, CONTENT.SERIES_ID AS SERIES_ID, CONTENT.INDEX_OF_SERIES AS INDEX_OF_SERIES, CONTENT.SERIES_NAME AS SERIES_NAME, CONTENT.SERIES_NAME_KANA AS SERIES_NAME_KANA, CONTENT.DISPLAY_AUTHOR_NAME AS DISPLAY_AUTHOR_NAME, CONTENT.PUBLISHER AS PUBLISHER, CONTENT.PURCHASE_URL AS PURCHASE_URL, CONTENT.PH2_CATEGORY AS PH2_CATEGORY, CONTENT.BRAND AS BRAND, CONTENT.ISBN AS ISBN, CONTENT.CONTENT_UPDATE_FLAG AS CONTENT_UPDATE_FLAG, CONTENT.CONTENT_MODIFIED_DATE AS CONTENT_MODIFIED_DATE, CONTENT.PURCHASE_DATE AS PURCHASE_DATE, CONTENT.DOWNLOAD_DATE AS DOWNLOAD_DATE, CONTENT.DOWNLOAD_LIMIT_DATE AS DOWNLOAD_LIMIT_DATE, CONTENT.BROWSE_LIMIT_DATE AS BROWSE_LIMIT_DATE, CONTENT.DEVICE_ID AS DEVICE_ID, CONTENT.DEVICE_TYPE AS DEVICE_TYPE, CONTENT.CATEGORY AS CATEGORY, CONTENT.FORMAT AS FORMAT, CONTENT.MARKER_LIMIT_SIZE AS MARKER_LIMIT_SIZE, CONTENT.VIEWER_TITLE AS VIEWER_TITLE, CONTENT.DATA_SET_SIZE AS DATA_SET_SIZE, CONTENT.PERIODICAL_FLAG AS PERIODICAL_FLAG, CONTENT.PERIODICAL_ID AS PERIODICAL_ID, CONTENT.THUMBNAIL_URL AS THUMBNAIL_URL, CONTENT.FREE_SHEET AS FREE_SHEET, CONTENT.STATE AS STATE, CONTENT.SAVE_FLAG AS SAVE_FLAG, CONTENT.SAVE_PATH AS SAVE_PATH, CONTENT.TEMP_SAVE_PATH AS TEMP_SAVE_PATH, CONTENT.LAST_READ_DATE AS LAST_READ_DATE, CONTENT.LAST_PICKUP_DATE AS LAST_PICKUP_DATE, CONTENT.DOWNLOAD_PROGRESS AS DOWNLOAD_PROGRESS, CONTENT.IMPORT_FLAG AS IMPORT_FLAG, CONTENT.PURCHASE_FLAG AS PURCHASE_FLAG, CONTENT.PRODUCT_ID AS PRODUCT_ID, AUTHOR.AUTHOR_ID AS AUTHOR_ID, AUTHOR.AUTHOR_NAME_KANA AS AUTHOR_NAME_KANA, AUTHOR.AUTHOR_NAME AS AUTHOR_NAME, AUTHOR_CONTENT.COUNT AS COUNT, AUTHOR_CONTENT.TOTAL_DATA_SET_SIZE AS TOTAL_DATA_SET_SIZE, AUTHOR_CONTENT.OLDEST_DOWNLOAD_DATE AS OLDEST_DOWNLOAD_DATE " +
				"FROM " +
				"(" +
				"SELECT MAX(CONTENT.BOOK_ID) AS BOOK_ID, AUTHOR.LAST_PICKUP_DATE AS LAST_PICKUP_DATE, AUTHOR.AUTHOR_ID AS AUTHOR_ID, AUTHOR.COUNT AS COUNT, AUTHOR.TOTAL_DATA_SET_SIZE AS TOTAL_DATA_SET_SIZE, AUTHOR.OLDEST_DOWNLOAD_DATE AS OLDEST_DOWNLOAD_DATE " +
				"FROM (" +
				"SELECT MAX(CONTENT.LAST_PICKUP_DATE) AS LAST_PICKUP_DATE, AUTHOR.AUTHOR_ID AS AUTHOR_ID, COUNT(CONTENT.BOOK_ID) AS COUNT, SUM(CONTENT.DATA_SET_SIZE) AS TOTAL_DATA_SET_SIZE, MIN(CONTENT.DOWNLOAD_DATE) AS OLDEST_DOWNLOAD_DATE " +
				"FROM BOOK_CONTENTINFO_TBL AS CONTENT ";
		// With a mylist key, each of the four levels gets the two-placeholder shelf join ahead of
		// its WHERE. This keeps the joins in step with the key and delete flag that lead each of
		// the four argument copies.
		if (!StringUtils.isBlank(request.mylistKey)) {
			sql += "INNER JOIN BOOK_MYLIST_REL_TBL AS MYLIST ON CONTENT.USER_ID=MYLIST.USER_ID AND CONTENT.BOOK_ID=MYLIST.BOOK_ID AND MYLIST.INPUT_DATE=? AND MYLIST.DELETE_FLAG=? ";
		}

		// Unlike the simple shape, this one LEFT JOINs BOOK_READ_TBL at every level that applies
		// the fragment, so read-progress conditions resolve at each of them.
		sql += "LEFT JOIN " +
			"AUTHORINFO_TBL AS AUTHOR " +
			"ON CONTENT.BOOK_ID=AUTHOR.BOOK_ID " +
			"LEFT JOIN BOOK_READ_TBL AS READ " +
			"ON (CONTENT.USER_ID=READ.USER_ID) AND (CONTENT.BOOK_ID=READ.BOOK_ID) " +
			"WHERE " + selection.toString() + "GROUP BY AUTHOR.AUTHOR_ID " +
			") AS AUTHOR " +
			"LEFT JOIN " +
			"(" +
			"BOOK_CONTENTINFO_TBL AS CONTENT ";

		if (!StringUtils.isBlank(request.mylistKey)) {
			sql += "INNER JOIN BOOK_MYLIST_REL_TBL AS MYLIST ON CONTENT.USER_ID=MYLIST.USER_ID AND CONTENT.BOOK_ID=MYLIST.BOOK_ID AND MYLIST.INPUT_DATE=? AND MYLIST.DELETE_FLAG=? ";
		}

		sql +=  "LEFT JOIN " +
			"AUTHORINFO_TBL AS AUTHOR3 " +
			"ON CONTENT.BOOK_ID=AUTHOR3.BOOK_ID " +
			") AS CONTENT " +
			"ON AUTHOR.LAST_PICKUP_DATE = CONTENT.LAST_PICKUP_DATE AND AUTHOR.AUTHOR_ID = CONTENT.AUTHOR_ID " +
			"LEFT JOIN BOOK_READ_TBL AS READ " +
			"ON (CONTENT.USER_ID=READ.USER_ID) AND (CONTENT.BOOK_ID=READ.BOOK_ID) " +
			"WHERE " + selection.toString() + "GROUP BY AUTHOR.AUTHOR_ID, AUTHOR.LAST_PICKUP_DATE, AUTHOR.COUNT " +
			") AS AUTHOR_CONTENT, " +
			"( " +
			"SELECT MIN(AUTHOR.AUTHOR_NAME_KANA) AS AUTHOR_NAME_KANA, MIN(AUTHOR.AUTHOR_NAME) AS AUTHOR_NAME, AUTHOR.AUTHOR_ID AS AUTHOR_ID "
			+ "FROM BOOK_CONTENTINFO_TBL AS CONTENT ";

		if (!StringUtils.isBlank(request.mylistKey)) {
			sql += "INNER JOIN BOOK_MYLIST_REL_TBL AS MYLIST ON CONTENT.USER_ID=MYLIST.USER_ID AND CONTENT.BOOK_ID=MYLIST.BOOK_ID AND MYLIST.INPUT_DATE=? AND MYLIST.DELETE_FLAG=? ";
		}

		sql += "LEFT JOIN AUTHORINFO_TBL AS AUTHOR "+
			"ON CONTENT.BOOK_ID=AUTHOR.BOOK_ID "+
			"LEFT JOIN BOOK_READ_TBL AS READ " +
			"ON (CONTENT.USER_ID=READ.USER_ID) AND (CONTENT.BOOK_ID=READ.BOOK_ID) " +
			"WHERE " + selection.toString()+
			"GROUP BY AUTHOR.AUTHOR_ID " +
			") AS AUTHOR, " +
			"BOOK_CONTENTINFO_TBL AS CONTENT " +
			"LEFT JOIN BOOK_READ_TBL AS READ " +
			"ON (CONTENT.USER_ID=READ.USER_ID) AND (CONTENT.BOOK_ID=READ.BOOK_ID) ";

		if (!StringUtils.isBlank(request.mylistKey)) {
			sql += "INNER JOIN BOOK_MYLIST_REL_TBL AS MYLIST ON CONTENT.USER_ID=MYLIST.USER_ID AND CONTENT.BOOK_ID=MYLIST.BOOK_ID AND MYLIST.INPUT_DATE=? AND MYLIST.DELETE_FLAG=? ";
		}

		// The outer WHERE ties the chosen book to its author row and applies the fragment a fourth
		// time, then sorts by author kana name and author id before paging.
		sql += "WHERE " +
			"CONTENT.BOOK_ID = AUTHOR_CONTENT.BOOK_ID AND " +
			"AUTHOR_CONTENT.AUTHOR_ID = AUTHOR.AUTHOR_ID AND " +
			selection.toString() + "ORDER BY AUTHOR.AUTHOR_NAME_KANA, AUTHOR.AUTHOR_ID " +
			buildLimitClause(request.limit, request.offset);

		final ArrayList<BookArgs> books;
		Cursor cursor = null;
		try {
			String[] selectionArgArray = queryArgs.toArray(new String[queryArgs.size()]);

			cursor = database.rawQuery(sql, selectionArgArray);
			books = readBookEntries(cursor);
		} catch (final SQLException e) {
			throw new DataAccessException(e, -1875836585);
		} catch (final Throwable t) {
			throw new DataAccessException(t, -1875836584);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return books;
	}

    /**
     * Hands the database to DatabaseHelper, whose database field every query here runs against.
     * Nothing in this class opens or closes that database.
     */
    public BookContentDao(SQLiteDatabase db) {
        super(db);
    }

    // Throws any Throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and the cast is erased at run time,
        // so the original object is thrown unchanged. The RuntimeException return type only lets
        // callers write throw rethrow$(...); the method never returns.
        throw (T) thrown;
    }

    /**
     * A WHERE condition (without the WHERE keyword) and its positional arguments: each ? in
     * selection takes the element of args at the same position, so both must stay in the same
     * order, and every element must be a String (callers copy args into a String[]). Where the
     * selection goes straight before GROUP BY or ORDER BY it must end with a space. Holds the
     * caller's own builder and list rather than copies, so later changes by the caller show up
     * here.
     */
    public static final class WhereClause {
        public StringBuilder selection = new StringBuilder();
        public final ArrayList<String> args;

        public WhereClause(StringBuilder sql, ArrayList<String> args) {
            new ArrayList<>();
            this.selection = sql;
            this.args = args;
        }
    }
}
