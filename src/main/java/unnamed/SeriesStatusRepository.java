/*
 * Keeps one status row per user and series. saveSeriesRecord merges incoming book metadata into
 * that row, and clearNewArrivalFlag resets the row's new-arrival mark. saveSeriesRecord looks the
 * row up through ReadingStateTable. It then derives the multi-contents, unacquired-data and
 * new-arrival flags by comparing the stored and incoming max index, and writes the row with a
 * compiled INSERT or UPDATE. Its SQL failures are logged through ErrorLogger, not thrown.
 * clearNewArrivalFlag opens its own writable database, works inside a transaction that its finally
 * block ends, and reports the outcome as an int code.
 */
package unnamed;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.Serializable;

import jp.co.seldevex.eps.ebook_app.android.BaseDownloadActivity;

public final class SeriesStatusRepository implements Serializable {

    public SeriesRecord seriesRecord;

    /**
     * This method begins no transaction, so it joins whatever transaction the caller has open on
     * db, if any.
     */
    public static void saveSeriesRecord(SQLiteDatabase db, ContentMetadata bookInfo) {
        SeriesRecord seriesRecord;
        String writeBookUserId = bookInfo.userId;
        String writeBookSeriesId = bookInfo.seriesId;
        final int writeBookMaxIndexOfSeries = StringUtils.parseDecimalOrMinusOne(bookInfo
                .maxIndexOfSeries);
        // hasMultiContents feeds three results below: the stored HAS_MULTI_CONTENTS value, the
        // unacquired flag of a new row, and whether a changed max index marks unacquired data.
        boolean hasMultiContents =
                StringUtils.equalsIgnoreCaseNonBlank(bookInfo.hasMultiContents, "true");

        // This is set only when no stored row exists, and it later chooses INSERT over UPDATE.
        boolean isInsertSql = false;
        ReadingStateTable readingStateTable = new ReadingStateTable(db, 2);
        SeriesRecord savedSeriesRecord = readingStateTable
                .findSeriesUpdateInfo(writeBookUserId, writeBookSeriesId);
        // For a series seen for the first time, the new row starts with no new-arrival mark, and
        // only a multi-content series is flagged as having unacquired data.
        if (savedSeriesRecord == null) {
            seriesRecord = new SeriesRecord();
            isInsertSql = true;
            seriesRecord.userId = writeBookUserId;
            seriesRecord.seriesId = writeBookSeriesId;
            seriesRecord.seriesNewArrivalsMarkFlag = 0;
            if (hasMultiContents) {
                seriesRecord.unacquiredNewBookDataFlag = 1;
            } else {
                seriesRecord.unacquiredNewBookDataFlag = 0;
            }
        } else {
            seriesRecord = savedSeriesRecord;
            // This flag is recomputed on every save. For example, stored index 3, incoming 5 and
            // multi-contents true give 1, but stored 5 and incoming 5 give 0.
            if (seriesRecord.maxIndexOfSeries != writeBookMaxIndexOfSeries &&
                    hasMultiContents) {
                seriesRecord.unacquiredNewBookDataFlag = 1;
            } else {
                seriesRecord.unacquiredNewBookDataFlag = 0;
            }
            TableAccessor tableAccessor = new TableAccessor(db, 0);
            // A purchase in the series clears the mark. Otherwise the mark is set only when the
            // index grew, so stored 5 and incoming 5 keep whatever mark was stored.
            if (tableAccessor.hasPurchasedInSeries(writeBookMaxIndexOfSeries,
                    writeBookUserId, writeBookSeriesId)) {
                seriesRecord.seriesNewArrivalsMarkFlag = 0;
            } else if (seriesRecord.maxIndexOfSeries < writeBookMaxIndexOfSeries) {
                seriesRecord.seriesNewArrivalsMarkFlag = 1;
            }
        }

        if (hasMultiContents) {
            seriesRecord.hasMultiContents = 1;
        } else {
            seriesRecord.hasMultiContents = 0;
        }
        // This must come after the comparisons above, because they read the stored max index that
        // it overwrites.
        seriesRecord.maxIndexOfSeries = writeBookMaxIndexOfSeries;
        String tableName = readingStateTable.name;
        if (isInsertSql) {
            String insertHead = "INSERT INTO ";
            String insertTail = "(USER_ID, SERIES_ID, HAS_MULTI_CONTENTS," +
                    " MAX_INDEX_OF_SERIES, SERIES_NEW_ARRIVALS_MARK_FLAG," +
                    " UNACQUIRED_NEW_BOOK_DATA_FLAG, EXTENSION01, EXTENSION02, EXTENSION03," +
                    " EXTENSION04, EXTENSION05)" +
                    " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            // The table name comes from the ReadingStateTable accessor, so the INSERT targets the
            // same table that the lookup read.
            String sql = SharedHelpers.concatAll(insertHead, tableName, insertTail);
            SQLiteStatement statement = null;
            try {
                // The inner finally closes the statement even when binding or execute throws, and
                // the outer catches then log the failure.
                try {
                    statement = db.compileStatement(sql);
                    // Parameter positions 1 to 11 must follow the column order in insertTail, so
                    // reordering either side writes values into the wrong columns.
                    DatabaseHelper.bindStringOrEmpty(statement, 1, seriesRecord.userId);
                    DatabaseHelper.bindStringOrEmpty(statement, 2, seriesRecord.seriesId);
                    statement.bindLong(3, seriesRecord.hasMultiContents);
                    statement.bindLong(4, seriesRecord.maxIndexOfSeries);
                    statement.bindLong(5, seriesRecord.seriesNewArrivalsMarkFlag);
                    statement.bindLong(6, seriesRecord.unacquiredNewBookDataFlag);
                    DatabaseHelper.bindStringOrEmpty(statement, 7, seriesRecord.extension01);
                    DatabaseHelper.bindStringOrEmpty(statement, 8, seriesRecord.extension02);
                    DatabaseHelper.bindStringOrEmpty(statement, 9, seriesRecord.extension03);
                    DatabaseHelper.bindStringOrEmpty(statement, 10, seriesRecord.extension04);
                    DatabaseHelper.bindStringOrEmpty(statement, 11, seriesRecord.extension05);
                    statement.execute();
                } finally {
                    if (statement != null) {
                        statement.close();
                    }
                }
            } catch (SQLException e2) {
                // Each statement kind and exception kind logs its own code and then swallows the
                // error, so the caller cannot tell that the save failed.
                ErrorLogger.logError(e2, -1875442943);
            } catch (Throwable throwable4) {
                ErrorLogger.logError(throwable4, -1875442942);
            }

        } else {
            String updateHead = "UPDATE ";
            // Every column is rewritten, including the two key columns that the WHERE clause also
            // matches.
            String updateTail = " SET USER_ID=?, SERIES_ID=?, HAS_MULTI_CONTENTS=?," +
                    " MAX_INDEX_OF_SERIES=?, SERIES_NEW_ARRIVALS_MARK_FLAG=?," +
                    " UNACQUIRED_NEW_BOOK_DATA_FLAG=?, EXTENSION01=?, EXTENSION02=?," +
                    " EXTENSION03=?, EXTENSION04=?," +
                    " EXTENSION05=? WHERE USER_ID=? AND SERIES_ID=?";
            String concat = SharedHelpers.concatAll(updateHead, tableName, updateTail);
            SQLiteStatement statement2 = null;
            try {
                try {
                    statement2 = db.compileStatement(concat);
                    DatabaseHelper.bindStringOrEmpty(statement2, 1, seriesRecord.userId);
                    DatabaseHelper.bindStringOrEmpty(statement2, 2, seriesRecord.seriesId);
                    statement2.bindLong(3, seriesRecord.hasMultiContents);
                    statement2.bindLong(4, seriesRecord.maxIndexOfSeries);
                    statement2.bindLong(5, seriesRecord.seriesNewArrivalsMarkFlag);
                    statement2.bindLong(6, seriesRecord.unacquiredNewBookDataFlag);
                    DatabaseHelper.bindStringOrEmpty(statement2, 7, seriesRecord.extension01);
                    DatabaseHelper.bindStringOrEmpty(statement2, 8, seriesRecord.extension02);
                    DatabaseHelper.bindStringOrEmpty(statement2, 9, seriesRecord.extension03);
                    DatabaseHelper.bindStringOrEmpty(statement2, 10, seriesRecord.extension04);
                    DatabaseHelper.bindStringOrEmpty(statement2, 11, seriesRecord.extension05);
                    // Positions 12 and 13 feed the WHERE clause and use the ids held in the loaded
                    // record.
                    DatabaseHelper.bindStringOrEmpty(statement2, 12, seriesRecord.userId);
                    DatabaseHelper.bindStringOrEmpty(statement2, 13, seriesRecord.seriesId);
                    statement2.execute();
                } finally {
                    if (statement2 != null) {
                        statement2.close();
                    }
                }
            } catch (SQLException sqlException) {
                ErrorLogger.logError(sqlException, -1875442687);
            } catch (Throwable throwable3) {
                ErrorLogger.logError(throwable3, -1875442686);
            }
        }
    }

    /**
     * Returns 0 when the flag was cleared, 1 when no row exists or the flag was already 0, and
     * -1872297727 when anything threw.
     */
    public static int clearNewArrivalFlag(BaseDownloadActivity baseDownloadActivity,
                                          String seriesId) {

        SQLiteOpenHelper downloadDatabaseHelper = BookDatabaseHelper.getInstance(baseDownloadActivity);
        // This stays null until the database opens, so if getWritableDatabase throws, the finally
        // block passes null to endTransaction.
        SQLiteDatabase writableDatabase = null;

        try {
            try {
                writableDatabase = downloadDatabaseHelper.getWritableDatabase();
                // The lookup and the update both run inside this transaction, which is marked
                // successful only after the update.
                DatabaseUtils.beginTransaction(writableDatabase);
                String userId = AppSettings.getSettings(baseDownloadActivity).userId;
                ReadingStateTable seriesStatusTableAccessor = new ReadingStateTable(writableDatabase, 2);
                SeriesRecord savedSeriesRecord = seriesStatusTableAccessor.findSeriesUpdateInfo(userId, seriesId);
                if (savedSeriesRecord != null) {
                    if (savedSeriesRecord.seriesNewArrivalsMarkFlag != 0) {
                        seriesStatusTableAccessor.updateSeriesNewArrivalsMarkFlag(0,
                                userId,
                                seriesId);
                        // This is the only path that marks success, so every other return ends the
                        // transaction without a success mark.
                        DatabaseUtils.setTransactionSuccessful(writableDatabase);
                    } else {
                        return 1;
                    }
                    return 0;
                }
            } catch (Throwable throwable) {
                return -1872297727;
            }
            return 1;
        } finally {
            // This runs on every return path, including the early returns inside the try.
            DatabaseUtils.endTransaction(writableDatabase);
        }
    }

}
