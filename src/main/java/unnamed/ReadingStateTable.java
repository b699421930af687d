/*
 * Reads and writes one of four per-user SQLite tables through the SQLiteDatabase held by
 * DatabaseHelper, with the table picked by the constructor's type code. Queries build a SELECT
 * over a fixed column list, run it with rawQuery and pass the cursor to a row parser that turns
 * each row into a record object; the cursor is closed in a finally block. Writes compile a
 * parameterized statement, bind values by 1-based position, execute it once and close it. Every
 * method except the query and parse helpers catches SQLException and any other Throwable, logs it
 * through ErrorLogger, and returns normally or returns null. Only parseCursor and deleteRows
 * branch on tableType; the other methods send fixed column names against whatever table name was
 * set.
 */
package unnamed;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The inherited name field must be set before any SQL is built, because every statement joins
 * this.name into its text. The constructor therefore assigns it right after handing the database
 * to the superclass.
 */
public final class ReadingStateTable extends DatabaseHelper {
    /**
     * Type code fixed at construction: 1, 2 and 3 pick the continuation, series-update and
     * user-state tables, and any other value, 0 included, picks the book/my-list relation table.
     * parseCursor and deleteRows read it again to choose row shape and delete keys, so it must
     * match the table the caller intends to use.
     */
    public final int tableType;

    public ReadingStateTable(SQLiteDatabase database, int tableType) {
        super(database);
        this.tableType = tableType;
        switch (tableType) {
        case 1:
            this.name = "CONTINUATION_CONTENTS_TBL";
            break;
        case 2:
            this.name = "SERIES_UPDATEINFO_TBL";
            break;
        case 3:
            this.name = "USER_STATE_TBL";
            break;
        // Any value other than 1, 2 or 3 lands here, so a negative or out-of-range code quietly
        // selects the relation table instead of failing.
        default:
            this.name = "BOOK_MYLIST_REL_TBL";
            break;
        }
    }

    /**
     * Static because it only needs the cursor. It turns every row into a ContinuationContentsRow,
     * looking each column up by name, so column order in the SELECT does not matter. A column
     * missing from the cursor gives index -1, and that index is passed as is to the DatabaseHelper
     * getters.
     */
    public static ArrayList parseContinuationContents(Cursor cursor) {
        // The list comes from ErrorLogger.prepareCursorList, which also receives the cursor. The
        // loop reads the current row before it first calls moveToNext, so it relies on the cursor
        // already being on the first row.
        ArrayList rows = ErrorLogger.prepareCursorList(cursor);
        int i = 0;
        // Runs exactly getCount() times. An empty cursor returns the empty list without reading
        // any column.
        while (i < cursor.getCount())
        {
            ContinuationContentsRow row = new ContinuationContentsRow();
            row.userId = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("USER_ID"));
            row.seriesId = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("SERIES_ID"));
            row.bookId = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("BOOK_ID"));
            row.bookTitle = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("BOOK_TITLE"));
            row.indexOfSeries = DatabaseHelper.getIntOrDefault(cursor, cursor.getColumnIndex("INDEX_OF_SERIES"));
            row.displayAuthorName = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("DISPLAY_AUTHOR_NAME"));
            row.purchaseUrl = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("PURCHASE_URL"));
            row.ph2Category = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("PH2_CATEGORY"));
            row.thumbnailUrl = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("THUMBNAIL_URL"));
            row.newArrivalFlag = DatabaseHelper.getIntOrDefault(cursor, cursor.getColumnIndex("NEW_ARRIVAL_FLAG"));
            row.salesStartDate = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("SALES_START_DATE"));
            row.showContentsFlag = DatabaseHelper.getIntOrDefault(cursor, cursor.getColumnIndex("SHOW_CONTENTS_FLAG"));
            row.extension01 = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION01"));
            row.extension02 = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION02"));
            row.extension03 = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION03"));
            row.extension04 = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION04"));
            row.extension05 = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION05"));
            rows.add(row);
            // The cursor has to advance after the row is added. Without this step every iteration
            // would read the same row again.
            cursor.moveToNext();
            i += 1;
        }
        return rows;
    }

    /**
     * Same pattern as parseContinuationContents, but for series-update rows, producing
     * SeriesRecord objects. It is static and does not depend on tableType, so
     * querySeriesUpdateInfos gives SeriesRecord rows whatever table this instance names.
     */
    public static ArrayList parseSeriesUpdateInfos(Cursor cursor) {
        ArrayList records = ErrorLogger.prepareCursorList(cursor);
        int i = 0;
        while (i < cursor.getCount())
        {
            SeriesRecord record = new SeriesRecord();
            record.userId = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("USER_ID"));
            record.seriesId = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("SERIES_ID"));
            record.hasMultiContents = DatabaseHelper.getIntOrDefault(cursor, cursor.getColumnIndex("HAS_MULTI_CONTENTS"));
            record.maxIndexOfSeries = DatabaseHelper.getIntOrDefault(cursor, cursor.getColumnIndex("MAX_INDEX_OF_SERIES"));
            record.seriesNewArrivalsMarkFlag = DatabaseHelper.getIntOrDefault(cursor, cursor.getColumnIndex("SERIES_NEW_ARRIVALS_MARK_FLAG"));
            record.unacquiredNewBookDataFlag = DatabaseHelper.getIntOrDefault(cursor, cursor.getColumnIndex("UNACQUIRED_NEW_BOOK_DATA_FLAG"));
            record.extension01 = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION01"));
            record.extension02 = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION02"));
            record.extension03 = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION03"));
            record.extension04 = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION04"));
            record.extension05 = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION05"));
            records.add(record);
            cursor.moveToNext();
            i += 1;
        }
        return records;
    }

    /**
     * Creates an index over (USER_ID, SERIES_ID, INDEX_OF_SERIES) on this.name. Lookups that
     * filter on USER_ID, or on USER_ID and SERIES_ID, can use its leading columns.
     */
    public void createIndex() {
        ArrayList statements = new ArrayList();
        // The statement has no IF NOT EXISTS clause, so a second call raises SQLException from
        // SQLite. That exception is logged and swallowed below, so repeated calls return normally.
        statements.add("CREATE INDEX " + "INDEX_CONTINUATION_CONTENTS_01" + " ON " + this.name + "(" + "USER_ID" + "," + "SERIES_ID" + "," + "INDEX_OF_SERIES" + ");");
        try {

                // Runs the statements in insertion order. If one fails, the catch ends the loop
                // and the statements after it are skipped.
                Iterator iterator = statements.iterator();
                while (iterator.hasNext())
                {
                    String statementSql = (String)iterator.next();
                    this.database.execSQL(statementSql);
                }
        }
        catch (SQLException e) {
            ErrorLogger.log(e, -1875376639);
        }
        catch (Throwable e) {
            ErrorLogger.log(e, -1875376638);
        }
    }

    /**
     * The meaning of both keys depends on tableType. With 0 they are INPUT_DATE and USER_ID; with
     * any other type they are USER_ID and SERIES_ID, the same as deleteByUserAndSeries. Every
     * matching row is removed, and zero matches is not an error.
     */
    public void deleteRows(String firstKey, String secondKey) {
        int tableType = this.tableType;
        switch (tableType) {
        case 0:
            String byDateSql = "DELETE FROM " + this.name + " WHERE " + "INPUT_DATE" + "=? AND " + "USER_ID" + "=? ";
            SQLiteStatement byDateStatement = null;
            try {
                try {
                    byDateStatement = this.database.compileStatement(byDateSql);
                    // Placeholder 1 is INPUT_DATE, so firstKey must be the input date here, not
                    // the user id.
                    DatabaseHelper.bindStringOrEmpty(byDateStatement, 1, firstKey);
                    DatabaseHelper.bindStringOrEmpty(byDateStatement, 2, secondKey);
                    byDateStatement.execute();
                } finally {
                    if (byDateStatement != null) {
                        byDateStatement.close();
                    }
                }
            } catch (SQLException e) {
                ErrorLogger.log(e, -1876753151);
            } catch (Throwable e) {
                ErrorLogger.log(e, -1876753150);
            }
            break;
        default:
            String bySeriesSql = "DELETE FROM " + this.name + " WHERE " + "USER_ID" + "=? AND " + "SERIES_ID" + "=?";
            SQLiteStatement bySeriesStatement = null;
            try {
                try {
                    bySeriesStatement = this.database.compileStatement(bySeriesSql);
                    DatabaseHelper.bindStringOrEmpty(bySeriesStatement, 1, firstKey);
                    DatabaseHelper.bindStringOrEmpty(bySeriesStatement, 2, secondKey);
                    bySeriesStatement.execute();
                } finally {
                    if (bySeriesStatement != null) {
                        bySeriesStatement.close();
                    }
                }
            } catch (SQLException e) {
                ErrorLogger.log(e, -1875442681);
            } catch (Throwable e) {
                ErrorLogger.log(e, -1875442680);
            }
            break;
        }
    }

    /**
     * Hard deletes every row for one user and series, with no check of tableType. The table needs
     * USER_ID and SERIES_ID columns, otherwise compileStatement throws and the error is only
     * logged.
     */
    public void deleteByUserAndSeries(String userId, String seriesId) {
        String sql = "DELETE FROM " + this.name + " WHERE " + "USER_ID" + "=? AND " + "SERIES_ID" + "=?";
        SQLiteStatement statement = null;
        try {
            try {
                statement = this.database.compileStatement(sql);
                DatabaseHelper.bindStringOrEmpty(statement, 1, userId);
                DatabaseHelper.bindStringOrEmpty(statement, 2, seriesId);
                statement.execute();
                // This return runs the inner finally first, so the statement is closed on success
                // as well.
                return;
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
        } catch (SQLException e) {
            ErrorLogger.log(e, -1875376895);
        } catch (Throwable e) {
            ErrorLogger.log(e, -1875376894);
        }
    }

    /**
     * Soft delete: the row stays in the table with DELETE_FLAG set to 1 and SYNC_DATE bound to an
     * empty string. Only rows matching all three keys are changed, and zero matches is not
     * reported.
     */
    public void markDeleted(String inputDate, String userId, String bookId) {
        String sql = "UPDATE " + this.name + " SET " + " " + "DELETE_FLAG" + "=?, " + "SYNC_DATE" + "=? " + " WHERE " + "INPUT_DATE" + "=? AND " + "USER_ID" + "=? AND " + "BOOK_ID" + "=? ";
        SQLiteStatement statement = null;
        try {
            try {
                statement = this.database.compileStatement(sql);
                // Placeholder 1 is DELETE_FLAG, placeholder 2 is SYNC_DATE, and 3 to 5 are the
                // WHERE keys in SQL order.
                statement.bindLong(1, 1L);
                statement.bindString(2, "");
                DatabaseHelper.bindStringOrEmpty(statement, 3, inputDate);
                DatabaseHelper.bindStringOrEmpty(statement, 4, userId);
                DatabaseHelper.bindStringOrEmpty(statement, 5, bookId);
                statement.execute();
                return;
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
        } catch (SQLException e) {
            ErrorLogger.log(e, -1876753405);
        } catch (Throwable e) {
            ErrorLogger.log(e, -1876753404);
        }
    }

    /**
     * Returns the first relation matching all three keys, or null. Null comes both from no match
     * and from a logged failure, so callers cannot tell the two apart.
     */
    public BookMyListRelation findRelation(String inputDate, String userId, String bookId) {
        ArrayList args = new ArrayList();
        // The list order must follow the placeholder order of the WHERE text below: INPUT_DATE,
        // USER_ID, BOOK_ID.
        args.add(inputDate);
        args.add(userId);
        args.add(bookId);
        ArrayList relations;
        try {
            relations = queryBookMyListRelations(" WHERE " + "INPUT_DATE" + "=? AND " + "USER_ID" + "=? AND " + "BOOK_ID" + "=?  ", (String[])args.toArray(new String[args.size()]), "");
        } catch (SQLException e) {
            ErrorLogger.log(e, -1876753919);
            return null;
        } catch (Throwable e) {
            ErrorLogger.log(e, -1876753918);
            return null;
        }
        // When the keys match more than one row, only the first row the cursor returns is used.
        if (relations.isEmpty()) {
            return null;
        }
        return (BookMyListRelation)relations.get(0);
    }

    /**
     * Looks up the single user-state row for userId. It returns null on no row or on any logged
     * failure. The cast below depends on parseCursor taking its non-zero branch.
     */
    public SettingsSnapshot findUserState(String userId) {
        ArrayList args = new ArrayList();
        args.add(userId);
        ArrayList states;
        try{
            states = queryUserStates((String[])args.toArray(new String[args.size()]));
        }catch (SQLException e) {
            ErrorLogger.log(e, -1875901951);
            return null;
        }catch (Throwable e){
            ErrorLogger.log(e, -1875901950);
            return null;
        }
        if (states.isEmpty()) {
            return null;
        }
        return (SettingsSnapshot)states.get(0);
    }

    /**
     * Returns every series-update row for the user, or null on failure. An empty list means the
     * query ran and found no rows.
     */
    public ArrayList listByUser(String userId){
        ArrayList args = new ArrayList();
        args.add(userId);
        try{
            return querySeriesUpdateInfos((String[])args.toArray(new String[args.size()]), " WHERE " + "USER_ID" + "=? ");
        }catch (SQLException e) {
            ErrorLogger.log(e, -1875443197);
            return null;
        }catch (Throwable e){
            ErrorLogger.log(e, -1875443196);
            return null;
        }
    }

    /**
     * Builds a SELECT of the eleven relation columns and appends whereClause verbatim, so the
     * clause must include its own WHERE keyword. Its placeholders must match args in count and
     * order. Exceptions are not caught here; they propagate to callers such as findRelation. The
     * cast to BookMyListRelation only holds when tableType is 0, because parseCursor picks the row
     * type from tableType.
     */
    public ArrayList queryBookMyListRelations(String whereClause, String[] args, String unusedSuffix) {
        String sql = "SELECT " +
        "INPUT_DATE" + ", " +
        "USER_ID" + ", " +
        "BOOK_ID" + ", " +
        "DELETE_FLAG" + ", " +
        "CONTENT_INPUT_DATE" + ", " +
        "SYNC_DATE" + ", " +
        "EXTENSION01" + ", " +
        "EXTENSION02" + ", " +
        "EXTENSION03" + ", " +
        "EXTENSION04" + ", " +
        "EXTENSION05" +
        " FROM " +
        this.name +
        " " + whereClause +
        " ";

        Cursor cursor = null;
        try
        {
          cursor = this.database.rawQuery(sql, args);
          // parseCursor runs while the cursor is still open. The finally block closes it only
          // after parsing finishes or throws.
          return parseCursor(cursor);
        }
        finally
        {
          if (cursor != null) {
            cursor.close();
          }
        }

    }

    /**
     * Takes args before whereClause, the opposite order from queryBookMyListRelations. whereClause
     * is joined verbatim into the SQL. Parsing goes through the static parseSeriesUpdateInfos, so
     * the result is a list of SeriesRecord whatever tableType is.
     */
    public ArrayList querySeriesUpdateInfos(String[] args, String whereClause) {
        String sql = "SELECT " +
        "USER_ID" + ", " +
        "SERIES_ID" + ", " +
        "HAS_MULTI_CONTENTS" + ", " +
        "MAX_INDEX_OF_SERIES" + ", " +
        "SERIES_NEW_ARRIVALS_MARK_FLAG" + ", " +
        "UNACQUIRED_NEW_BOOK_DATA_FLAG" + ", " +
        "EXTENSION01" + ", " +
        "EXTENSION02" + ", " +
        "EXTENSION03" + ", " +
        "EXTENSION04" + ", " +
        "EXTENSION05" +
        " FROM " +
        this.name +
        " " + whereClause +
        " ";

        Cursor cursor = null;
        try
        {
          cursor = this.database.rawQuery(sql, args);
          return parseSeriesUpdateInfos(cursor);
        }
        finally
        {
          if (cursor != null) {
            cursor.close();
          }
        }
    }

    /**
     * The WHERE USER_ID=? is fixed, so args must hold exactly one value, the user id. Rows come
     * back through parseCursor and are SettingsSnapshot only when tableType is not 0.
     */
    public ArrayList queryUserStates(String[] args) {
        String sql = "SELECT " +
        "USER_ID" + ", " +
        "DISPLAY_LAST_SYNC_DATE" + ", " +
        "MY_LIST_SYNC_DATE" + ", " +
        "BROWSE_LIMIT_CHECKED_DATE" + ", " +
        "BOOKS_SYNC_START_DATE" + ", " +
        "BOOKS_SYNC_FINISH_DATE" + ", " +
        "BOOKLIST_DOWNLOAD_REQUEST_PAGE" + ", " +
        "READING_INFO_LIST_SYNC_DATE" + ", " +
        "EXTENSION01" + ", " +
        "EXTENSION02" + ", " +
        "EXTENSION03" + ", " +
        "EXTENSION04" + ", " +
        "EXTENSION05" +
        " FROM " +
        this.name +
        "  WHERE " +
        "USER_ID" + "=?  ";

        Cursor cursor = null;
        try
        {
          cursor = this.database.rawQuery(sql, args);
          return parseCursor(cursor);
        }
        finally
        {
          if (cursor != null)
            cursor.close();
        }
    }

    /**
     * Fetches the series-update row for one user and series. The two arguments fill the USER_ID
     * and SERIES_ID placeholders in list order. It returns the first match, or null on no match or
     * on a logged failure.
     */
    public SeriesRecord findSeriesUpdateInfo(String userId, String seriesId) {
        ArrayList args = Preconditions2.listOf(userId, seriesId);
        ArrayList records;
        try{
            records = querySeriesUpdateInfos((String[])args.toArray(new String[args.size()]), " WHERE " + "USER_ID" + "=? AND " + "SERIES_ID" + "=? ");
        }catch (SQLException e) {
            ErrorLogger.log(e, -1875443199);
            return null;
        }catch (Throwable e) {
            ErrorLogger.log(e, -1875443198);
            return null;
        }

        if (records.isEmpty()) {
            return null;
        }
        return (SeriesRecord)records.get(0);
    }

    /**
     * Inserts one relation row with all eleven columns bound by position. A failure, such as a
     * constraint violation, is logged and the method returns with no sign to the caller.
     */
    public void insertRelation(BookMyListRelation relation) {
        String sql = "INSERT INTO " + this.name + "(" + "INPUT_DATE" + ", " + "USER_ID" + ", " + "BOOK_ID" + ", " + "DELETE_FLAG" + ", " + "CONTENT_INPUT_DATE" + ", " + "SYNC_DATE" + ", " + "EXTENSION01" + ", " + "EXTENSION02" + ", " + "EXTENSION03" + ", " + "EXTENSION04" + ", " + "EXTENSION05" + ")" + "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        SQLiteStatement statement = null;
        try {
            try {
                statement = this.database.compileStatement(sql);
                DatabaseHelper.bindStringOrEmpty(statement, 1, relation.inputDate);
                DatabaseHelper.bindStringOrEmpty(statement, 2, relation.userId);
                DatabaseHelper.bindStringOrEmpty(statement, 3, relation.bookId);
                // deleteFlag is an int, so it is widened to long for bindLong. The other ten
                // columns bind through bindStringOrEmpty.
                statement.bindLong(4, relation.deleteFlag);
                DatabaseHelper.bindStringOrEmpty(statement, 5, relation.contentInputDate);
                DatabaseHelper.bindStringOrEmpty(statement, 6, relation.syncDate);
                DatabaseHelper.bindStringOrEmpty(statement, 7, relation.extension01);
                DatabaseHelper.bindStringOrEmpty(statement, 8, relation.extension02);
                DatabaseHelper.bindStringOrEmpty(statement, 9, relation.extension03);
                DatabaseHelper.bindStringOrEmpty(statement, 10, relation.extension04);
                DatabaseHelper.bindStringOrEmpty(statement, 11, relation.extension05);
                statement.execute();
                return;
            } finally {
                if (statement != null)
                    statement.close();
            }
        } catch (SQLException e) {
            ErrorLogger.log(e, -1876753663);
        } catch (Throwable e) {
            ErrorLogger.log(e, -1876753662);
        }
    }

    /**
     * Inserts a full user-state row with thirteen values. Placeholder 7, the request-page column,
     * is the only one bound as a number.
     */
    public void insertUserState(SettingsSnapshot state) {
        String sql = "INSERT INTO " + this.name + "(" + "USER_ID" + ", " + "DISPLAY_LAST_SYNC_DATE" + ", " + "MY_LIST_SYNC_DATE" + ", " + "BROWSE_LIMIT_CHECKED_DATE" + ", " + "BOOKS_SYNC_START_DATE" + ", " + "BOOKS_SYNC_FINISH_DATE" + ", " + "BOOKLIST_DOWNLOAD_REQUEST_PAGE" + ", " + "READING_INFO_LIST_SYNC_DATE" + ", " + "EXTENSION01" + ", " + "EXTENSION02" + ", " + "EXTENSION03" + ", " + "EXTENSION04" + ", " + "EXTENSION05" + " ) " + "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        SQLiteStatement statement = null;
        try {
            try {
                statement = this.database.compileStatement(sql);
                DatabaseHelper.bindStringOrEmpty(statement, 1, state.userId);
                DatabaseHelper.bindStringOrEmpty(statement, 2, state.displayLastSyncDate);
                DatabaseHelper.bindStringOrEmpty(statement, 3, state.myListSyncDate);
                DatabaseHelper.bindStringOrEmpty(statement, 4, state.browseLimitCheckedDate);
                DatabaseHelper.bindStringOrEmpty(statement, 5, state.booksSyncStartDate);
                DatabaseHelper.bindStringOrEmpty(statement, 6, state.booksSyncFinishDate);
                statement.bindLong(7, state.booklistDownloadRequestPage);
                DatabaseHelper.bindStringOrEmpty(statement, 8, state.readingInfoListSyncDate);
                DatabaseHelper.bindStringOrEmpty(statement, 9, state.extension01);
                DatabaseHelper.bindStringOrEmpty(statement, 10, state.extension02);
                DatabaseHelper.bindStringOrEmpty(statement, 11, state.extension03);
                DatabaseHelper.bindStringOrEmpty(statement, 12, state.extension04);
                DatabaseHelper.bindStringOrEmpty(statement, 13, state.extension05);
                statement.execute();
                return;
            } finally {
                if (statement != null)
                    statement.close();
            }
        } catch (SQLException e) {
            ErrorLogger.log(e, -1875901695);
        } catch (Throwable e) {
            ErrorLogger.log(e, -1875901694);
        }
    }

    /**
     * Instance method because the row shape depends on tableType: 0 gives BookMyListRelation
     * objects, and every other value gives SettingsSnapshot objects. A cursor whose columns do not
     * fit the chosen shape passes -1 indexes to the DatabaseHelper getters.
     */
    public ArrayList parseCursor(Cursor cursor) {
        int i;
        int tableType = this.tableType;
        switch (tableType) {
        case 0:
            ArrayList relations = ErrorLogger.prepareCursorList(cursor);
            i = 0;
            while (i < cursor.getCount()) {
                BookMyListRelation relation = new BookMyListRelation();
                relation.inputDate = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("INPUT_DATE"));
                relation.userId = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("USER_ID"));
                relation.bookId = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("BOOK_ID"));
                relation.deleteFlag = DatabaseHelper.getIntOrDefault(cursor, cursor.getColumnIndex("DELETE_FLAG"));
                relation.contentInputDate = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("CONTENT_INPUT_DATE"));
                relation.syncDate = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("SYNC_DATE"));
                relation.extension01 = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION01"));
                relation.extension02 = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION02"));
                relation.extension03 = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION03"));
                relation.extension04 = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION04"));
                relation.extension05 = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION05"));
                relations.add(relation);
                // Advancing after each add keeps rows and objects one to one. With getCount() 3,
                // this yields three objects from rows 0, 1 and 2.
                cursor.moveToNext();
                i += 1;
            }

            return relations;
        // Types 1 and 2 also reach this branch, so calling parseCursor on those tables attempts
        // user-state columns.
        default:
            ArrayList states = ErrorLogger.prepareCursorList(cursor);
            i = 0;
            while (i < cursor.getCount()) {
                SettingsSnapshot state = new SettingsSnapshot();
                state.userId = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("USER_ID"));
                state.displayLastSyncDate = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("DISPLAY_LAST_SYNC_DATE"));
                state.myListSyncDate = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("MY_LIST_SYNC_DATE"));
                state.browseLimitCheckedDate = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("BROWSE_LIMIT_CHECKED_DATE"));
                state.booksSyncStartDate = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("BOOKS_SYNC_START_DATE"));
                state.booksSyncFinishDate = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("BOOKS_SYNC_FINISH_DATE"));
                state.booklistDownloadRequestPage = DatabaseHelper.getIntOrDefault(cursor, cursor.getColumnIndex("BOOKLIST_DOWNLOAD_REQUEST_PAGE"));
                state.readingInfoListSyncDate = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("READING_INFO_LIST_SYNC_DATE"));
                state.extension01 = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION01"));
                state.extension02 = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION02"));
                state.extension03 = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION03"));
                state.extension04 = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION04"));
                state.extension05 = DatabaseHelper.getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION05"));
                states.add(state);
                cursor.moveToNext();
                i += 1;
            }

            return states;
        }
    }

    /**
     * Overwrites every column of the relation row found by the object's own key. Placeholders 1 to
     * 11 take the new values and 12 to 14 repeat inputDate, userId and bookId for the WHERE.
     * Because both sets come from the same fields, the key columns are rewritten with their own
     * values, and this method cannot move a row to a new key.
     */
    public void updateRelation(BookMyListRelation relation) {
        String sql = "UPDATE " + this.name + " SET " + "INPUT_DATE" + "=?, " + "USER_ID" + "=?, " + "BOOK_ID" + "=?, " + "DELETE_FLAG" + "=?, " + "CONTENT_INPUT_DATE" + "=?, " + "SYNC_DATE" + "=?, " + "EXTENSION01" + "=?, " + "EXTENSION02" + "=?, " + "EXTENSION03" + "=?, " + "EXTENSION04" + "=?, " + "EXTENSION05" + "=?" + "WHERE " + "INPUT_DATE" + "=? AND " + "USER_ID" + "=? AND " + "BOOK_ID" + "=? ";

        SQLiteStatement statement = null;
        try {
            try {
                statement = this.database.compileStatement(sql);
                DatabaseHelper.bindStringOrEmpty(statement, 1, relation.inputDate);
                DatabaseHelper.bindStringOrEmpty(statement, 2, relation.userId);
                DatabaseHelper.bindStringOrEmpty(statement, 3, relation.bookId);
                statement.bindLong(4, relation.deleteFlag);
                DatabaseHelper.bindStringOrEmpty(statement, 5, relation.contentInputDate);
                DatabaseHelper.bindStringOrEmpty(statement, 6, relation.syncDate);
                DatabaseHelper.bindStringOrEmpty(statement, 7, relation.extension01);
                DatabaseHelper.bindStringOrEmpty(statement, 8, relation.extension02);
                DatabaseHelper.bindStringOrEmpty(statement, 9, relation.extension03);
                DatabaseHelper.bindStringOrEmpty(statement, 10, relation.extension04);
                DatabaseHelper.bindStringOrEmpty(statement, 11, relation.extension05);
                // These three binds must follow the eleven SET values. Binding the key at 1 to 3
                // would put it into the wrong columns.
                DatabaseHelper.bindStringOrEmpty(statement, 12, relation.inputDate);
                DatabaseHelper.bindStringOrEmpty(statement, 13, relation.userId);
                DatabaseHelper.bindStringOrEmpty(statement, 14, relation.bookId);
                statement.execute();
                return;
            } finally {
                if (statement != null)
                    statement.close();
            }
        } catch (SQLException e) {
            ErrorLogger.log(e, -1876753407);
        } catch (Throwable e) {
            ErrorLogger.log(e, -1876753406);
        }
    }

    /**
     * Overwrites all thirteen user-state columns for the row whose USER_ID equals state.userId.
     * Placeholder 14 repeats that id for the WHERE, so USER_ID itself is set to the value it
     * already has.
     */
    public void updateUserState(SettingsSnapshot state) {
        String sql = "UPDATE " + this.name + " SET " + "USER_ID" + "=?, " + "DISPLAY_LAST_SYNC_DATE" + "=?, " + "MY_LIST_SYNC_DATE" + "=?, " + "BROWSE_LIMIT_CHECKED_DATE" + "=?, " + "BOOKS_SYNC_START_DATE" + "=?, " + "BOOKS_SYNC_FINISH_DATE" + "=?, " + "BOOKLIST_DOWNLOAD_REQUEST_PAGE" + "=?, " + "READING_INFO_LIST_SYNC_DATE" + "=?, " + "EXTENSION01" + "=?, " + "EXTENSION02" + "=?, " + "EXTENSION03" + "=?, " + "EXTENSION04" + "=?, " + "EXTENSION05" + "=? " + "WHERE " + "USER_ID" + "=?";

        SQLiteStatement statement = null;
        try {
            try {
                statement = this.database.compileStatement(sql);
                DatabaseHelper.bindStringOrEmpty(statement, 1, state.userId);
                DatabaseHelper.bindStringOrEmpty(statement, 2, state.displayLastSyncDate);
                DatabaseHelper.bindStringOrEmpty(statement, 3, state.myListSyncDate);
                DatabaseHelper.bindStringOrEmpty(statement, 4, state.browseLimitCheckedDate);
                DatabaseHelper.bindStringOrEmpty(statement, 5, state.booksSyncStartDate);
                DatabaseHelper.bindStringOrEmpty(statement, 6, state.booksSyncFinishDate);
                statement.bindLong(7, state.booklistDownloadRequestPage);
                DatabaseHelper.bindStringOrEmpty(statement, 8, state.readingInfoListSyncDate);
                DatabaseHelper.bindStringOrEmpty(statement, 9, state.extension01);
                DatabaseHelper.bindStringOrEmpty(statement, 10, state.extension02);
                DatabaseHelper.bindStringOrEmpty(statement, 11, state.extension03);
                DatabaseHelper.bindStringOrEmpty(statement, 12, state.extension04);
                DatabaseHelper.bindStringOrEmpty(statement, 13, state.extension05);
                DatabaseHelper.bindStringOrEmpty(statement, 14, state.userId);
                statement.execute();
                return;
            } finally {
                if (statement != null)
                    statement.close();
            }
        } catch (SQLException e) {
            ErrorLogger.log(e, -1875901439);
        } catch (Throwable e) {
            ErrorLogger.log(e, -1875901438);
        }
    }

    /**
     * Sets UNACQUIRED_NEW_BOOK_DATA_FLAG for a user's rows. The WHERE gains a HAS_MULTI_CONTENTS
     * condition only when flag is 1. Example: flag 1 gives three placeholders bound as (1, userId,
     * 1), so only that user's rows with HAS_MULTI_CONTENTS = 1 are set to 1. Flag 0 gives two
     * placeholders, so all of the user's rows are set to 0.
     */
    public void updateUnacquiredNewBookFlag(int flag, String userId) {
        StringBuilder whereBuilder = new StringBuilder(" USER_ID=? ");
        // This check and the one before bindLong(3, …) must stay in step. Binding index 3 with no
        // third placeholder, or leaving it unbound, breaks the statement.
        if (flag == 1) {
            whereBuilder.append("AND HAS_MULTI_CONTENTS=? ");
        }
        String sql = "UPDATE " + this.name + " SET " + "UNACQUIRED_NEW_BOOK_DATA_FLAG" + "=? " + "WHERE " + whereBuilder.toString();

        SQLiteStatement statement = null;
        try {
            try {
                statement = this.database.compileStatement(sql);
                // Placeholder 1 is the new flag value, from the SET clause that comes before the
                // WHERE placeholders.
                statement.bindLong(1, flag);
                DatabaseHelper.bindStringOrEmpty(statement, 2, userId);
                if (flag == 1) {
                    statement.bindLong(3, 1L);
                }
                statement.execute();
                return;
            } finally {
                if (statement != null)
                    statement.close();
            }
        } catch (SQLException e) {
            ErrorLogger.log(e, -1875442671);
        } catch (Throwable e) {
            ErrorLogger.log(e, -1875442670);
        }
    }

    /**
     * The parameter order is (userId, checkedDate), but the binds follow the SQL: checkedDate
     * fills placeholder 1 in SET and userId fills placeholder 2 in WHERE. Every row of that user
     * is updated.
     */
    public void updateBrowseLimitCheckedDate(String userId, String checkedDate) {
        String sql = "UPDATE " + this.name + " SET " + "BROWSE_LIMIT_CHECKED_DATE" + "=? " + "WHERE " + "USER_ID" + "=?";

        SQLiteStatement statement = null;
        try {
            try {
                statement = this.database.compileStatement(sql);
                DatabaseHelper.bindStringOrEmpty(statement, 1, checkedDate);
                DatabaseHelper.bindStringOrEmpty(statement, 2, userId);
                statement.execute();
                return;
            } finally {
                if (statement != null)
                    statement.close();
            }
        } catch (SQLException e) {
            ErrorLogger.log(e, -1875901433);
        } catch (Throwable e) {
            ErrorLogger.log(e, -1875901432);
        }
    }

    /**
     * Resets NEW_ARRIVAL_FLAG on every row of the user at once, not per series or book. The value
     * is bound as the text "0", not as a number.
     */
    public void clearNewArrivalFlag(String userId) {
        String sql = "UPDATE " + this.name + " SET " + "NEW_ARRIVAL_FLAG" + "=? " + "WHERE " + "USER_ID" + "=?";

        SQLiteStatement statement = null;
        try {
            try {
                statement = this.database.compileStatement(sql);
                statement.bindString(1, "0");
                DatabaseHelper.bindStringOrEmpty(statement, 2, userId);
                statement.execute();
                return;
            } finally {
                if (statement != null)
                    statement.close();
            }
        } catch (SQLException e) {
            ErrorLogger.log(e, -1875376383);
        } catch (Throwable e) {
            ErrorLogger.log(e, -1875376382);
        }
    }

    /**
     * The binding order is the reverse of the parameter order. syncDate goes into the SET
     * placeholder and userId into the WHERE placeholder, and every row for the user is updated.
     */
    public void updateReadingInfoListSyncDate(String userId, String syncDate) {
        String sql = "UPDATE " + this.name + " SET " + "READING_INFO_LIST_SYNC_DATE" + "=? " + "WHERE " + "USER_ID" + "=?";

        SQLiteStatement statement = null;
        try {
            try {
                statement = this.database.compileStatement(sql);
                DatabaseHelper.bindStringOrEmpty(statement, 1, syncDate);
                DatabaseHelper.bindStringOrEmpty(statement, 2, userId);
                statement.execute();
                return;
            } finally {
                if (statement != null)
                    statement.close();
            }
        } catch (SQLException e) {
            ErrorLogger.log(e, -1875901431);
        } catch (Throwable e) {
            ErrorLogger.log(e, -1875901424);
        }
    }

    /**
     * Updates SERIES_NEW_ARRIVALS_MARK_FLAG for one user-and-series pair. The flag is bound first
     * because the SET placeholder comes before the two WHERE keys, and zero matching rows passes
     * silently.
     */
    public void updateSeriesNewArrivalsMarkFlag(int flag, String userId, String seriesId) {
        String sql = "UPDATE " + this.name + " SET " + "SERIES_NEW_ARRIVALS_MARK_FLAG" + "=? " + "WHERE " + "USER_ID" + "=? AND " + "SERIES_ID" + "=?";

        SQLiteStatement statement = null;
        try {
            try {
                statement = this.database.compileStatement(sql);
                statement.bindLong(1, flag);
                DatabaseHelper.bindStringOrEmpty(statement, 2, userId);
                DatabaseHelper.bindStringOrEmpty(statement, 3, seriesId);
                statement.execute();
                return;
            } finally {
                if (statement != null)
                    statement.close();
            }
        } catch (SQLException e) {
            ErrorLogger.log(e, -1875442685);
        } catch (Throwable e) {
            ErrorLogger.log(e, -1875442684);
        }
    }
}
