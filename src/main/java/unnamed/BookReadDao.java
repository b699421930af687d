/*
 * Stores per-user reading records (position, percent, finished flag, dates and five extension
 * columns) in the table named by `name`, and reads recommendation segments and recommended books
 * from fixed join tables. Each write compiles a statement, binds values by 1-based index in the
 * column order of its SQL text, executes it and closes it in finally; most write failures are
 * logged and swallowed. Reads run rawQuery and turn each row into a LabeledCount, SegmentRecord or
 * SegmentInfo by column-name lookup, then close the cursor before returning. The `name` chosen in
 * the constructor is shared by all methods that touch the reading table.
 */
package unnamed;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

/**
 * Relies on DatabaseHelper for the `database` handle and the `name` field that the methods here
 * read.
 */
public final class BookReadDao extends DatabaseHelper {
    /**
     * Segment table joined in getSegments; the other recommendation queries in this class write
     * their table names inline.
     */
    private static final String searchTargetTableName = "RECOMMEND_SEGMENT_TBL";
    private static final String relTableName = "BOOK_RECOMMEND_REL_TBL";

    /**
     * Any type other than 1 targets BOOK_READ_TBL; the chosen name is spliced into every SQL
     * string built on the reading table.
     */
    public BookReadDao(SQLiteDatabase database, int type) {
        super(database);
        // type 1 leaves the table name empty
        switch (type) {
            case 1:
                name = "";
                return;
            default:
                name = "BOOK_READ_TBL";
        }
    }

    /**
     * Builds one SegmentRecord per row, mapping SEGMENT_NUM to type, USER_ID to userId and BOOK_ID
     * to contentId. Each pass reads the current row before moveToNext, so the cursor must already
     * sit on the first row; exactly getCount rows are read.
     */
    public static ArrayList readRecommendRecords(Cursor cursor) {
        ArrayList list = ErrorLogger.createList(cursor);
        for (int i = 0; i < cursor.getCount(); i++) {
            SegmentRecord record = new SegmentRecord();
            record.type = getIntOrDefault(cursor, cursor.getColumnIndex("SEGMENT_NUM"));
            record.userId = getStringOrDefault(cursor, cursor.getColumnIndex("USER_ID"));
            record.contentId = getStringOrDefault(cursor, cursor.getColumnIndex("BOOK_ID"));
            list.add(record);
            cursor.moveToNext();
        }
        return list;
    }

    /**
     * Overwrites all sixteen columns of the row keyed by the record's userId and bookId; the key
     * values are bound twice, as new values (1, 2) and as the WHERE match (17, 18). OFFSET takes
     * label and FINISHED_READING_FLAG takes count. If no row matches, nothing changes and no error
     * is raised.
     */
    public void update(LabeledCount bookRead) {
        SQLiteStatement statement = null;
        try {
            try {
                String sql = "UPDATE " +
                        name +
                        " SET USER_ID=?, " +
                        "BOOK_ID=?, " +
                        "INPUT_DATE=?, " +
                        "OFFSET=?, " +
                        "PERCENT_POS=?, " +
                        "DELETE_FLAG=?, " +
                        "CONTENT_TYPE=?, " +
                        "DEVICE_TYPE=?, " +
                        "UPDATE_DATE=?, " +
                        "SYNC_DATE=?, " +
                        "FINISHED_READING_FLAG=?, " +
                        "EXTENSION01=?, " +
                        "EXTENSION02=?, " +
                        "EXTENSION03=?, " +
                        "EXTENSION04=?, " +
                        "EXTENSION05=? " +
                        "WHERE USER_ID=? AND BOOK_ID=?";
                statement = database.compileStatement(sql);
                // Bind indexes must follow the column order of the SQL text; adding a column means
                // renumbering every later bind, including the two WHERE keys.
                bindStringOrEmpty(statement, 1, bookRead.userId);
                bindStringOrEmpty(statement, 2, bookRead.bookId);
                bindStringOrEmpty(statement, 3, bookRead.inputDate);
                bindStringOrEmpty(statement, 4, bookRead.label);
                bindStringOrEmpty(statement, 5, bookRead.percentPos);
                statement.bindLong(6, bookRead.deleteFlag);
                bindStringOrEmpty(statement, 7, bookRead.contentType);
                bindStringOrEmpty(statement, 8, bookRead.deviceType);
                bindStringOrEmpty(statement, 9, bookRead.updateDate);
                bindStringOrEmpty(statement, 10, bookRead.syncDate);
                statement.bindLong(11, bookRead.count);
                bindStringOrEmpty(statement, 12, bookRead.extension01);
                bindStringOrEmpty(statement, 13, bookRead.extension02);
                bindStringOrEmpty(statement, 14, bookRead.extension03);
                bindStringOrEmpty(statement, 15, bookRead.extension04);
                bindStringOrEmpty(statement, 16, bookRead.extension05);
                bindStringOrEmpty(statement, 17, bookRead.userId);
                bindStringOrEmpty(statement, 18, bookRead.bookId);
                statement.execute();
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
        } catch (SQLException e) {
            // SQLException and any other Throwable are both logged under distinct codes and
            // swallowed, so callers cannot tell whether the update ran.
            ErrorLogger.logError(e, -1876687871);
        } catch (Throwable e) {
            ErrorLogger.logError(e, -1876687870);
        }
    }

    /**
     * Writes only the update, sync and finished columns; OFFSET and PERCENT_POS are written only
     * when label is not blank, so a blank label keeps the stored position.
     */
    public void updateReadState(LabeledCount bookRead) {
        String label = bookRead.label;
        SQLiteStatement statement = null;
        try {
            try {
                String extraSetClause = "";
                // The same blank test is repeated at bind time; both tests must agree, or
                // placeholders and binds fall out of step.
                if (!StringUtils.isBlank(label)) {
                    extraSetClause = ", OFFSET=?, PERCENT_POS=? ";
                }

                String sql = "UPDATE " +
                        name +
                        " SET  UPDATE_DATE=?, SYNC_DATE=?, FINISHED_READING_FLAG=? " +
                        extraSetClause +
                        " WHERE USER_ID=? AND BOOK_ID=? ";
                statement = database.compileStatement(sql);
                bindStringOrEmpty(statement, 1, bookRead.updateDate);
                bindStringOrEmpty(statement, 2, bookRead.syncDate);
                statement.bindLong(3, bookRead.count);
                // Example: label "120" gives seven placeholders with user and book at 6 and 7; a
                // blank label gives five, with user and book at 4 and 5.
                if (!StringUtils.isBlank(label)) {
                    bindStringOrEmpty(statement, 4, label);
                    bindStringOrEmpty(statement, 5, bookRead.percentPos);
                    bindStringOrEmpty(statement, 6, bookRead.userId);
                    bindStringOrEmpty(statement, 7, bookRead.bookId);
                } else {
                    bindStringOrEmpty(statement, 4, bookRead.userId);
                    bindStringOrEmpty(statement, 5, bookRead.bookId);
                }
                statement.execute();
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
        } catch (SQLException e) {
            ErrorLogger.logError(e, -1876687867);
        } catch (Throwable e) {
            ErrorLogger.logError(e, -1876687866);
        }
    }

    /**
     * Adds a row with the same sixteen columns and bind order as update. No conflict clause is
     * given, so an existing key is handled by the table's constraints, and any SQLException that
     * results is logged and dropped.
     */
    public void insert(LabeledCount bookRead) {
        SQLiteStatement statement = null;
        try {
            try {
                String sql = "INSERT INTO " +
                        name +
                        "(USER_ID, " +
                        "BOOK_ID, " +
                        "INPUT_DATE, " +
                        "OFFSET, " +
                        "PERCENT_POS, " +
                        "DELETE_FLAG, " +
                        "CONTENT_TYPE, " +
                        "DEVICE_TYPE, " +
                        "UPDATE_DATE, " +
                        "SYNC_DATE, " +
                        "FINISHED_READING_FLAG," +
                        "EXTENSION01, " +
                        "EXTENSION02, " +
                        "EXTENSION03, " +
                        "EXTENSION04, " +
                        "EXTENSION05)" +
                        "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                statement = database.compileStatement(sql);
                bindStringOrEmpty(statement, 1, bookRead.userId);
                bindStringOrEmpty(statement, 2, bookRead.bookId);
                bindStringOrEmpty(statement, 3, bookRead.inputDate);
                bindStringOrEmpty(statement, 4, bookRead.label);
                bindStringOrEmpty(statement, 5, bookRead.percentPos);
                statement.bindLong(6, bookRead.deleteFlag);
                bindStringOrEmpty(statement, 7, bookRead.contentType);
                bindStringOrEmpty(statement, 8, bookRead.deviceType);
                bindStringOrEmpty(statement, 9, bookRead.updateDate);
                bindStringOrEmpty(statement, 10, bookRead.syncDate);
                statement.bindLong(11, bookRead.count);
                bindStringOrEmpty(statement, 12, bookRead.extension01);
                bindStringOrEmpty(statement, 13, bookRead.extension02);
                bindStringOrEmpty(statement, 14, bookRead.extension03);
                bindStringOrEmpty(statement, 15, bookRead.extension04);
                bindStringOrEmpty(statement, 16, bookRead.extension05);
                statement.execute();
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
        } catch (SQLException e) {
            ErrorLogger.logError(e, -1876688127);
        } catch (Throwable e) {
            ErrorLogger.logError(e, -1876688126);
        }
    }

    /**
     * Removes every row matching both user and book; zero matches is not an error.
     */
    public void deleteByUserAndBook(String userId, String bookId) {
        SQLiteStatement statement = null;
        try {
            try {
                String sql = "DELETE FROM " +
                        name +
                        " WHERE USER_ID=? AND BOOK_ID=? ";
                statement = database.compileStatement(sql);
                bindStringOrEmpty(statement, 1, userId);
                bindStringOrEmpty(statement, 2, bookId);
                statement.execute();
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
        } catch (SQLException e) {
            ErrorLogger.logError(e, -1876687615);
        } catch (Throwable e) {
            ErrorLogger.logError(e, -1876687614);
        }
    }

    /**
     * whereClause is placed verbatim after the table name, so it must carry its own WHERE keyword,
     * and its ? placeholders are filled from selectionArgs in order. Exceptions from the query are
     * not caught here and reach the caller.
     */
    public ArrayList queryBooks(String whereClause, String[] selectionArgs, String orderBy) {
        Cursor cursor = null;
        // orderBy is not appended to the query
        String sql = "SELECT INPUT_DATE, USER_ID, BOOK_ID, OFFSET, PERCENT_POS, DELETE_FLAG, CONTENT_TYPE, DEVICE_TYPE, UPDATE_DATE, SYNC_DATE,FINISHED_READING_FLAG, EXTENSION01, EXTENSION02, EXTENSION03, EXTENSION04, EXTENSION05 FROM " +
                name +
                " " +
                whereClause +
                " ";

        try {
            cursor = database.rawQuery(sql, selectionArgs);
            // The list is fully built before finally closes the cursor, so the returned records do
            // not depend on the closed cursor.
            return readBookRecords(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * Reads getCount rows into LabeledCount objects by column name, with the same mapping that
     * update and insert use: OFFSET into label and FINISHED_READING_FLAG into count. It reads
     * before moving, so the cursor must start on the first row.
     */
    public ArrayList readBookRecords(Cursor cursor) {
        ArrayList list = ErrorLogger.createList(cursor);
        int count = cursor.getCount();

        for (int i = 0; i < count; ++i) {
            LabeledCount bookRead = new LabeledCount();
            bookRead.inputDate = getStringOrDefault(cursor, cursor.getColumnIndex("INPUT_DATE"));
            bookRead.userId = getStringOrDefault(cursor, cursor.getColumnIndex("USER_ID"));
            bookRead.bookId = getStringOrDefault(cursor, cursor.getColumnIndex("BOOK_ID"));
            bookRead.label = getStringOrDefault(cursor, cursor.getColumnIndex("OFFSET"));
            bookRead.percentPos = getStringOrDefault(cursor, cursor.getColumnIndex("PERCENT_POS"));
            bookRead.deleteFlag = getIntOrDefault(cursor, cursor.getColumnIndex("DELETE_FLAG"));
            bookRead.contentType = getStringOrDefault(cursor, cursor.getColumnIndex("CONTENT_TYPE"));
            bookRead.deviceType = getStringOrDefault(cursor, cursor.getColumnIndex("DEVICE_TYPE"));
            bookRead.updateDate = getStringOrDefault(cursor, cursor.getColumnIndex("UPDATE_DATE"));
            bookRead.syncDate = getStringOrDefault(cursor, cursor.getColumnIndex("SYNC_DATE"));
            bookRead.count = getIntOrDefault(cursor, cursor.getColumnIndex("FINISHED_READING_FLAG"));
            bookRead.extension01 = getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION01"));
            bookRead.extension02 = getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION02"));
            bookRead.extension03 = getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION03"));
            bookRead.extension04 = getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION04"));
            bookRead.extension05 = getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION05"));
            list.add(bookRead);
            cursor.moveToNext();
        }

        return list;
    }

    /**
     * Lists segments linked to this user or to the shared #Samples and #Recommend users; returns
     * an empty list when none match and null when the query fails, so callers must handle both.
     */
    public ArrayList getSegments(String userId) {
        try {
            ArrayList list = new ArrayList();
            // Parameter order matches the three USER_ID placeholders in the join condition.
            list.add(userId);
            list.add("#Samples");
            list.add("#Recommend");
            // Only the FROM and JOIN part is built here; querySegments prepends the SELECT and
            // appends the grouping and ordering.
            String sql = "FROM " +
                    searchTargetTableName +
                    " AS SEGMENT " +
                    "INNER JOIN " +
                    relTableName +
                    " AS RECOMMEND ON (SEGMENT.SEGMENT_NUM=RECOMMEND.SEGMENT_NUM) AND (RECOMMEND.USER_ID=? OR RECOMMEND.USER_ID=? OR RECOMMEND.USER_ID=?)";
            String[] sqlParam = (String[]) list.toArray(new String[list.size()]);
            ArrayList segments = querySegments(sqlParam, sql);
            return segments.isEmpty() ? new ArrayList() : segments;
        } catch (SQLException e) {
            ErrorLogger.logError(e, -1875508735);
            return null;
        } catch (Throwable e) {
            ErrorLogger.logError(e, -1875508734);
            return null;
        }
    }

    /**
     * sql must begin with FROM and must not already hold GROUP BY or ORDER BY. Grouping by
     * SEGMENT_NUM turns a segment linked to several matched users into one row, e.g. segment 3
     * tied to both the user and #Samples yields a single SegmentInfo; results come in ascending
     * segment number.
     */
    public ArrayList querySegments(String[] sqlParam, String sql) {
        Cursor cursor = null;

        String sqlSelect = "SELECT SEGMENT.SEGMENT_NUM AS SEGMENT_NUM, SEGMENT.SEGMENT_NAME AS SEGMENT_NAME  " +
                sql +
                "  GROUP BY SEGMENT.SEGMENT_NUM  ORDER BY SEGMENT.SEGMENT_NUM ASC ";

        try {
            cursor = database.rawQuery(sqlSelect, sqlParam);
            ArrayList details = ErrorLogger.createList(cursor);

            for (int i = 0; i < cursor.getCount(); ++i) {
                SegmentInfo segmentInfo = new SegmentInfo();
                segmentInfo.segmentNum = getIntOrDefault(cursor, cursor.getColumnIndex("SEGMENT_NUM"));
                segmentInfo.segmentName = getStringOrDefault(cursor, cursor.getColumnIndex("SEGMENT_NAME"));
                details.add(segmentInfo);
                cursor.moveToNext();
            }

            return details;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * Returns the recommendation links owned by the #Recommend user whose book also has a
     * BOOK_CONTENTINFO_TBL row with the same user and book; the inner join drops links that have
     * no content row. Failures are rethrown as DataAccessException, after finally has closed the
     * cursor.
     */
    public ArrayList getRecommendedBooks() throws DataAccessException {
        ArrayList list = new ArrayList();
        list.add("#Recommend");
        String sql = "SELECT RECOMMEND.SEGMENT_NUM AS SEGMENT_NUM, RECOMMEND.USER_ID AS USER_ID, RECOMMEND.BOOK_ID AS BOOK_ID FROM BOOK_RECOMMEND_REL_TBL AS RECOMMEND INNER JOIN BOOK_CONTENTINFO_TBL AS CONTENT ON RECOMMEND.USER_ID=CONTENT.USER_ID AND RECOMMEND.BOOK_ID=CONTENT.BOOK_ID WHERE RECOMMEND.USER_ID=?";
        Cursor cursor = null;
        ArrayList segmentRecords;
        try {
            String[] sqlParam = (String[]) list.toArray(new String[list.size()]);
            cursor = database.rawQuery(sql, sqlParam);
            segmentRecords = readRecommendRecords(cursor);
        } catch (SQLException e) {
            throw new DataAccessException(e, -1875508479);
        } catch (Throwable e) {
            throw new DataAccessException(e, -1875508478);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return segmentRecords.isEmpty() ? new ArrayList() : segmentRecords;
    }

    /**
     * Removes content rows for books recommended to the user, #Samples or #Recommend when the
     * inner match has PURCHASE_FLAG 0. The outer DELETE matches on BOOK_ID alone, so every content
     * row with a selected BOOK_ID is removed, whatever its USER_ID or purchase flag.
     */
    public void deleteRecommendedContent(String userId) {
        SQLiteStatement statement = null;

        try {
            try {
                String sql = "DELETE FROM BOOK_CONTENTINFO_TBL WHERE BOOK_ID IN (SELECT CONTENT.BOOK_ID FROM BOOK_CONTENTINFO_TBL AS CONTENT INNER JOIN BOOK_RECOMMEND_REL_TBL AS RECOMMEND ON CONTENT.USER_ID=RECOMMEND.USER_ID AND CONTENT.BOOK_ID=RECOMMEND.BOOK_ID WHERE (CONTENT.USER_ID=? OR CONTENT.USER_ID=? OR CONTENT.USER_ID=?) AND CONTENT.PURCHASE_FLAG=?)";
                statement = database.compileStatement(sql);
                bindStringOrEmpty(statement, 1, userId);
                statement.bindString(2, "#Samples");
                statement.bindString(3, "#Recommend");
                statement.bindLong(4, 0L);
                statement.execute();
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
        } catch (SQLException e) {
            ErrorLogger.logError(e, -1875508223);
        } catch (Throwable e) {
            ErrorLogger.logError(e, -1875508222);
        }
    }
}
