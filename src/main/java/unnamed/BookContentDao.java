package unnamed;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Static helpers that turn query cursors into BookArgs lists and build WHERE fragments, each
 * paired with an argument list in placeholder order.
 */
public final class BookContentDao extends DatabaseHelper {

    /**
     * Maps each row onto content, author, read state and personal counts. Each pass reads the
     * current row and then advances. This loop never moves to the first row itself, so the cursor
     * must already be on the row where reading should start; getCount() rows are read from there.
     */
    public static ArrayList<BookArgs> readBookEntries(Cursor cursor) {
        ArrayList<BookArgs> list = CursorHelper.createList(cursor);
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
            // This column is read directly as a long rather than through the int/string helpers. A
            // missing column yields -1 instead of a cursor error.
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
            Author author = new Author();
            author.authorId = getStringOrDefault(cursor, cursor.getColumnIndex("AUTHOR_ID"));
            author.authorNameKana = getStringOrDefault(cursor, cursor.getColumnIndex("AUTHOR_NAME_KANA"));
            author.authorName = getStringOrDefault(cursor, cursor.getColumnIndex("AUTHOR_NAME"));
            bookArgs.author = author;
            LabeledCount labeledCount = new LabeledCount();
            // A null input date or percent position becomes "", so later code can compare these
            // two fields without null checks.
            String inputDateValue = getStringOrDefault(cursor, cursor.getColumnIndex("INPUT_DATE"));
            labeledCount.inputDate = inputDateValue == null ? "" : inputDateValue;
            String percentPosValue = getStringOrDefault(cursor, cursor.getColumnIndex("PERCENT_POS"));
            labeledCount.percentPos = percentPosValue == null ? "" : percentPosValue;
            // The finished-reading flag is stored in count, not in a field of its own.
            labeledCount.count = getIntOrDefault(cursor, cursor.getColumnIndex("FINISHED_READING_FLAG"));
            bookArgs.labeledCount = labeledCount;
            PersonalCounts personalCounts = new PersonalCounts();
            personalCounts.bookmarkCount = getIntOrDefault(cursor, cursor.getColumnIndex("BOOKMARK_COUNT"));
            personalCounts.markerCount = getIntOrDefault(cursor, cursor.getColumnIndex("MARKER_COUNT"));
            personalCounts.commentCount = getIntOrDefault(cursor, cursor.getColumnIndex("COMMENT_COUNT"));
            bookArgs.personalCounts = personalCounts;
            bookArgs.count = getIntOrDefault(cursor, cursor.getColumnIndex("COUNT"));
            list.add(bookArgs);
            cursor.moveToNext();
        }
        return list;
    }

    /**
     * Fills only the fields a new-arrival listing needs; author, read state and counts are left
     * unset.
     */
    public static ArrayList<BookArgs> readNewArrivalEntries(Cursor cursor) {
        ArrayList<BookArgs> list = CursorHelper.createList(cursor);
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
            // The series-level pickup date lands in the content's lastPickupDate.
            content.lastPickupDate = getStringOrDefault(cursor, cursor.getColumnIndex("SERIES_LAST_PICKUP_DATE"));
            content.newArrivalFlag = getIntOrDefault(cursor, cursor.getColumnIndex("NEW_ARRIVAL_FLAG"));
            bookArgs.content = content;
            list.add(bookArgs);
            cursor.moveToNext();
        }
        return list;
    }

    /**
     * Example: pageSize 20, pageNumber 3 gives " LIMIT 20 OFFSET 40". A pageSize of 0 or less
     * gives "", and a pageNumber of 1 or less adds no OFFSET. The leading space lets the result be
     * appended straight after other SQL.
     */
    public static String buildLimitClause(int pageSize, int pageNumber) {
        StringBuilder builder = new StringBuilder();
        if (pageSize > 0) {
            builder.append(" LIMIT ");
            builder.append(pageSize);
            if (pageNumber > 1) {
                builder.append(" OFFSET ");
                builder.append((pageNumber - 1) * pageSize);
            }
        }
        return builder.toString();
    }

    /**
     * Arguments must stay in the same order as the "?" placeholders across the whole statement, so
     * every append below is paired with its args.add in sequence.
     */
    public static WhereClause buildContentClause(BookListRequest request) {
        StringBuilder sql = new StringBuilder();
        ArrayList<String> args = new ArrayList<>();
        // These two arguments are added before any SQL text in this method. Their placeholders
        // must therefore appear earlier in the final statement than this selection.
        if (!StringUtils.isBlank(request.keyword)) {
            args.add(request.keyword);
            args.add(String.valueOf(0));
        }
        if (!StringUtils.isBlank(request.seriesId)) {
            // When present, this condition is ANDed in front of the user condition that always
            // follows.
            sql.append("CONTENT.SERIES_ID=?  AND ");
            args.add(request.seriesId);
        }
        if (request.userOwned) {
            sql.append("CONTENT.USER_ID=? AND CONTENT.FREE_SHEET=? AND CONTENT.HIDDEN_CLOUD_FLAG=? ");
            args.add(request.userId);
            args.add(String.valueOf(0));
            args.add(String.valueOf(0));
            // The expiry dates are compared as strings, so currentDate must use the same sortable
            // format as the stored dates. An empty limit date means no limit. Rows with STATE 1,
            // or DIVF4 rows with STATE other than 0, pass even when expired.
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
            // A keyword search covers only the user's own non-free-sheet rows. Without a keyword,
            // rows owned by "#Samples" are included as well.
            if (!StringUtils.isBlank(request.keyword)) {
                sql.append("CONTENT.USER_ID=? AND CONTENT.FREE_SHEET=? ");
                args.add(request.userId);
                args.add(String.valueOf(0));
            } else {
                sql.append("(CONTENT.USER_ID=? OR CONTENT.USER_ID=?) ");
                args.add(request.userId);
                args.add("#Samples");
            }
            sql.append("AND ");
            sql.append("((CONTENT.STATE=?) OR ");
            sql.append("(CONTENT.FORMAT=? AND CONTENT.STATE=?)) ");
            args.add(String.valueOf(1));
            args.add("DIVF4");
            args.add(String.valueOf(3));
            // With no user id, imported content is left out.
            if (StringUtils.isBlank(request.userId)) {
                sql.append("AND ");
                sql.append("CONTENT.IMPORT_FLAG=? ");
                args.add(String.valueOf(0));
            }
        }
        switch (request.contentType) {
            // NON adds no category filter, and OTHER excludes the comic and magazine categories.
            // Every other type must match its label exactly.
            case NON:
                break;
            case OTHER:
                sql.append("AND (CONTENT.PH2_CATEGORY<>? AND CONTENT.PH2_CATEGORY<>?) ");
                args.add("コミック");
                args.add("雑誌");
                break;
            default:
                sql.append("AND CONTENT.PH2_CATEGORY=? ");
                args.add(request.contentType.label);
                break;
        }
        // read-state filter, chosen by the enum constant's position
        switch (request.readState.ordinal()) {
            // Ordinal 1: no position recorded (0, "" or NULL) and not finished. Ordinal 3:
            // finished. Ordinal 2: a position is recorded but the book is not finished. Any other
            // ordinal adds no read-state filter.
            case 1:
                sql.append("AND ");
                sql.append("(READ.PERCENT_POS IN(?, ?) OR READ.PERCENT_POS IS NULL) AND ");
                sql.append("(READ.FINISHED_READING_FLAG=? OR READ.FINISHED_READING_FLAG IS NULL) ");
                args.add(String.valueOf(0));
                args.add("");
                args.add(String.valueOf(0));
                break;
            case 3:
                sql.append("AND ");
                sql.append("READ.FINISHED_READING_FLAG=? ");
                args.add(String.valueOf(1));
                break;
            case 2:
                sql.append("AND ");
                sql.append("(READ.PERCENT_POS NOT IN(?, ?) AND READ.PERCENT_POS IS NOT NULL) AND ");
                sql.append("(READ.FINISHED_READING_FLAG=? OR READ.FINISHED_READING_FLAG IS NULL) ");
                args.add(String.valueOf(0));
                args.add("");
                args.add(String.valueOf(0));
                break;
        }
        if (!StringUtils.isBlank(request.searchString)) {
            sql.append("AND ");
            sql.append("CONTENT." + "SEARCH_STRING");
            sql.append(" LIKE ? ESCAPE \"$\" ");
            // "$" is the LIKE escape character. Existing "$" is doubled first, then "%" is
            // escaped; the reverse order would double the escapes just added. Example: "50%$"
            // becomes "%50$%$$%".
            args.add("%" + request.searchString.replaceAll("\\$", "\\$\\$").replaceAll("%", "\\$%") + "%");
        }
        if (request.purchasedOnly) {
            sql.append("AND ");
            // This column is not qualified with CONTENT.
            sql.append("PURCHASE_FLAG=? ");
            args.add(String.valueOf(1));
        }
        return new WhereClause(sql, args);
    }

    /**
     * Matches the user's rows (optionally limited to one series) that are unexpired and not
     * cloud-hidden, or have STATE 1, or are DIVF4 with STATE 3. It also matches "#Samples"
     * free-sheet rows in those states. The series filter applies only to the user's rows. The
     * import and purchase conditions added afterwards apply to both groups.
     */
    public static WhereClause buildPurchasedClause(BookListRequest request) {
        StringBuilder sql = StringBuilderHelper.create("((CONTENT.USER_ID=? ");
        ArrayList<String> args = new ArrayList<>();

        args.add(request.userId);
        if (!StringUtils.isBlank(request.seriesId)) {
            sql.append("AND CONTENT.SERIES_ID=? ");
            args.add(request.seriesId);
        }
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

        // The closing "))" ends the whole user-or-samples group, so the conditions appended after
        // it bind to every row.
        sql.append("(CONTENT.USER_ID=? AND CONTENT.FREE_SHEET=? AND (CONTENT.STATE=? OR ");
        sql.append("(CONTENT.FORMAT=? AND CONTENT.STATE=?)) ))");
        args.add("#Samples");
        args.add(String.valueOf(1));
        args.add(String.valueOf(1));
        args.add("DIVF4");
        args.add(String.valueOf(3));

        if (StringUtils.isBlank(request.userId)) {
            sql.append("AND CONTENT.IMPORT_FLAG=? ");
            args.add(String.valueOf(0));
        }
        sql.append("AND CONTENT.PURCHASE_FLAG=? ");
        args.add(String.valueOf(1));
        return new WhereClause(sql, args);
    }

    /**
     * Keeps only the user's purchased rows in one of the given formats that have at least one
     * bookmark, marker or comment. Example: formats ["A","B"] gives "AND (CONTENT.FORMAT=? OR
     * CONTENT.FORMAT=? ) ". An empty list adds no format filter.
     */
    public static WhereClause buildFormatClause(BookListRequest request) {
        StringBuilder sql = new StringBuilder();
        ArrayList<String> args = new ArrayList<>();
        sql.append("CONTENT.USER_ID=? ");
        args.add(request.userId);

        ArrayList<String> formats = request.formats;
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
        sql.append("(CONTENT.HIDDEN_CLOUD_FLAG=? OR CONTENT.STATE=? OR (CONTENT.FORMAT=? AND CONTENT.STATE<>?)) ");
        args.add(String.valueOf(0));
        args.add(String.valueOf(1));
        args.add("DIVF4");
        args.add(String.valueOf(0));
        sql.append("AND ");
        // Download expiry is waived for STATE 1 and for DIVF4 rows with STATE other than 0. The
        // browse limit below has no such exception.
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
        sql.append("(PERSONAL.BOOKMARK_COUNT > 0 OR PERSONAL.MARKER_COUNT > 0 OR PERSONAL.COMMENT_COUNT > 0) ");
        return new WhereClause(sql, args);
    }

    /**
     * Holds the caller's own builder and list rather than copies, so later changes by the caller
     * show up here.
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
