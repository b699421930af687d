/*
 * Reads and writes rows of one of three SQLite tables on a shared database: kind 0 is marks, 1 is
 * push notifications and 2 is read-info sync state. The constructor fixes the table name from the
 * kind, and each query and write method builds its SQL text from that name plus a fixed column
 * list. Writes compile a statement, bind values by position, execute it, close the statement, and
 * log any failure instead of throwing. Reads run a raw query, pass the cursor to readEntries,
 * which turns each row into a record object chosen by kind, and close the cursor in a finally
 * block.
 */
package unnamed;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public final class SqlTable extends DatabaseHelper {
    /**
     * Selects the table name and, in the methods that switch on it, the column set and record
     * type; it is final, so one instance serves one table for its whole life.
     */
    public final int kind;

    public SqlTable(SQLiteDatabase database, int kind) {
        super(database);
        this.kind = kind;
        // Any kind other than 1 or 2 gets the mark table name, but the other methods take their
        // mark branches only when kind is 0. Only 0, 1 and 2 therefore keep the name and the
        // column set in step.
        switch (kind) {
            case 1:
                this.name = "NOTIFICATION_TBL";
                break;
            case 2:
                this.name = "READ_INFO_SYNC_STATE_TBL";
                break;
            default:
                this.name = "MARK_TBL";
                break;
        }
    }

    /**
     * Deletes every row of this table whose USER_ID and BOOK_ID equal the given values, both bound
     * as parameters rather than written into the SQL text. Failures are logged and swallowed, so
     * the caller gets no sign of whether anything was removed.
     */
    public final void deleteByUserAndBook(String userId, String bookId) {
        SQLiteStatement statement = null;
        switch (this.kind) {
            case 0:
                // The mark branch differs from the default only by a trailing space in the SQL and
                // by the codes it logs, so the logged code shows which branch failed.
                String markSql = SqlBuilder.build(new StringBuilder("DELETE FROM "), this.name, " WHERE USER_ID=? AND BOOK_ID=? ");

                try {
                    // The inner finally closes the compiled statement before the outer catch logs,
                    // so the statement is released even when binding or execution throws.
                    try {
                        statement = database.compileStatement(markSql);
                        bindStringOrEmpty(statement, 1, userId);
                        bindStringOrEmpty(statement, 2, bookId);
                        statement.execute();
                    } finally {
                        if (statement != null) {
                            statement.close();
                        }
                    }
                } catch (SQLException e) {
                    // SQLException and any other Throwable are logged with separate fixed codes
                    // and are not rethrown.
                    ErrorLogger.log(e, -1876556543);
                } catch (Throwable e) {
                    ErrorLogger.log(e, -1876556542);
                }
                break;
            default:
                String sql = SqlBuilder.build(new StringBuilder("DELETE FROM "), this.name, " WHERE USER_ID=? AND BOOK_ID=?");

                try {
                    try {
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
                    ErrorLogger.log(e, -1876491007);
                } catch (Throwable e) {
                    ErrorLogger.log(e, -1876491006);
                }
        }

    }

    /**
     * Deletes all rows for one user from whichever table this instance names, whatever its kind;
     * as in the other writes, errors are logged and not thrown.
     */
    public final void deleteByUser(String userId) {
        String sql = SqlBuilder.build(new StringBuilder("DELETE FROM "), this.name, " WHERE USER_ID=? ");
        SQLiteStatement statement = null;

        try {
            try {
                statement = database.compileStatement(sql);
                bindStringOrEmpty(statement, 1, userId);
                statement.execute();
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
        } catch (SQLException e) {
            ErrorLogger.log(e, -1869412607);
        } catch (Throwable e) {
            ErrorLogger.log(e, -1869412606);
        }

    }

    /**
     * Runs a SELECT for this kind and returns the rows as converted by readEntries. Unlike the
     * write methods, it lets query exceptions propagate, closing the cursor on the way out.
     */
    public final ArrayList queryRows(String clause, String[] args, String suffix) {
        Cursor cursor = null;
        switch (this.kind) {
            case 0:
                // For marks, clause and suffix are joined into the SQL text as given, and args
                // fill the ? placeholders in order. args must hold exactly one value per
                // placeholder, so a clause "WHERE USER_ID=?" needs one arg. Values from users
                // belong in args, not in the text.
                StringBuilder builder = new StringBuilder("SELECT INPUT_DATE, USER_ID, BOOK_ID, PERCENT_POS, COLOR, START_POS, END_POS, NICK_NAME, COMMENT, SHARE_FLAG, MARKER, DELETE_FLAG, CONTENT_TYPE, DEVICE_TYPE, UPDATE_DATE, SYNC_DATE, EXTENSION01, EXTENSION02, EXTENSION03, EXTENSION04, EXTENSION05 FROM ");
                SqlBuilder.appendParts(builder, this.name, " ", clause, " ");
                String markSql = builder.append(suffix).toString();

                ArrayList markRows;
                try {
                    cursor = database.rawQuery(markSql, args);
                    markRows = this.readEntries(cursor);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }

                }

                return markRows;
            default:
                // This branch ignores clause and suffix and uses a fixed filter with two
                // placeholders, so args must be exactly the user ID followed by the book ID.
                String sql = SqlBuilder.build(new StringBuilder("SELECT USER_ID, BOOK_ID, SYNC_DATE, EXTENSION01, EXTENSION02, EXTENSION03, EXTENSION04, EXTENSION05 FROM "), this.name, "  WHERE USER_ID=? AND BOOK_ID=?  ");

                ArrayList rows;
                try {
                    cursor = database.rawQuery(sql, args);
                    rows = this.readEntries(cursor);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }

                }

                return rows;
        }
    }

    /**
     * Selects all push rows for one user; args must hold exactly the user ID for the single
     * placeholder. As in queryRows, exceptions propagate and the cursor is closed in finally.
     */
    public final ArrayList queryPushesByUser(String[] args) {
        String sql = SqlBuilder.build(new StringBuilder("SELECT USER_ID, PUSH_ID, DELIVERY_DATE, SEGMENT, SEGMENT_NUM, IMAGE_URL, TITLE, BODY, DISPLAY_URL, UNREAD_FLAG, EXTENSION01, EXTENSION02, EXTENSION03, EXTENSION04, EXTENSION05 FROM "), this.name, "  WHERE USER_ID=?   ");
        Cursor cursor = null;

        ArrayList rows;
        try {
            cursor = database.rawQuery(sql, args);
            rows = this.readEntries(cursor);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return rows;
    }

    /**
     * Inserts one mark row with 21 columns and 21 placeholders, bound by position in the same
     * order as the column list. The pairing of fields with columns here must match readEntries and
     * updateMarker, or a stored row reads back into different fields. For instance, pageCount is
     * written to COLOR and read back from COLOR.
     */
    public final void insertMarker(EntryRecord entry) {
        String sql = SqlBuilder.build(new StringBuilder("INSERT INTO "), this.name, "(INPUT_DATE, USER_ID, BOOK_ID, PERCENT_POS, COLOR, START_POS, END_POS, NICK_NAME, COMMENT, SHARE_FLAG, MARKER, DELETE_FLAG, CONTENT_TYPE, DEVICE_TYPE, UPDATE_DATE, SYNC_DATE, EXTENSION01, EXTENSION02, EXTENSION03, EXTENSION04, EXTENSION05)VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        SQLiteStatement statement = null;

        try {
            try {
                statement = database.compileStatement(sql);

                bindStringOrEmpty(statement, 1, entry.inputDate);
                bindStringOrEmpty(statement, 2, entry.userId);
                bindStringOrEmpty(statement, 3, entry.bookId);
                bindStringOrEmpty(statement, 4, entry.percentPos);
                // The integer fields pageCount, rating and deleteFlag go through bindLong; every
                // other field goes through bindStringOrEmpty.
                statement.bindLong(5, entry.pageCount);
                bindStringOrEmpty(statement, 6, entry.name);
                bindStringOrEmpty(statement, 7, entry.author);
                bindStringOrEmpty(statement, 8, entry.description);
                bindStringOrEmpty(statement, 9, entry.isbn);
                statement.bindLong(10, entry.rating);
                bindStringOrEmpty(statement, 11, entry.publisher);
                statement.bindLong(12, entry.deleteFlag);
                bindStringOrEmpty(statement, 13, entry.contentType);
                bindStringOrEmpty(statement, 14, entry.deviceType);
                bindStringOrEmpty(statement, 15, entry.updateDate);
                bindStringOrEmpty(statement, 16, entry.syncDate);
                bindStringOrEmpty(statement, 17, entry.extension01);
                bindStringOrEmpty(statement, 18, entry.extension02);
                bindStringOrEmpty(statement, 19, entry.extension03);
                bindStringOrEmpty(statement, 20, entry.extension04);
                bindStringOrEmpty(statement, 21, entry.extension05);
                // execute returns nothing, so the caller gets no row ID. Because errors are logged
                // here, the caller also gets no sign of a failed insert.
                statement.execute();
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
        } catch (SQLException e) {
            ErrorLogger.log(e, -1876557055);
        } catch (Throwable e) {
            ErrorLogger.log(e, -1876557054);
        }

    }

    /**
     * Inserts one push-notification row with 15 positional parameters in column order. segmentNum
     * and unreadFlag are bound as integers and the rest as strings; errors are logged with their
     * own codes and not thrown.
     */
    public final void insertPush(PushNotification push) {
        String sql = SqlBuilder.build(new StringBuilder("INSERT INTO "), this.name, "(USER_ID, PUSH_ID, DELIVERY_DATE, SEGMENT, SEGMENT_NUM, IMAGE_URL, TITLE, BODY, DISPLAY_URL, UNREAD_FLAG, EXTENSION01, EXTENSION02, EXTENSION03, EXTENSION04, EXTENSION05 ) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        SQLiteStatement statement = null;

        try {
            try {
                statement = database.compileStatement(sql);

                bindStringOrEmpty(statement, 1, push.userId);
                bindStringOrEmpty(statement, 2, push.pushId);
                bindStringOrEmpty(statement, 3, push.deliveryDate);
                bindStringOrEmpty(statement, 4, push.segment);
                statement.bindLong(5, push.segmentNum);
                bindStringOrEmpty(statement, 6, push.imageUrl);
                bindStringOrEmpty(statement, 7, push.title);
                bindStringOrEmpty(statement, 8, push.body);
                bindStringOrEmpty(statement, 9, push.displayUrl);
                statement.bindLong(10, push.unreadFlag);
                bindStringOrEmpty(statement, 11, push.extension01);
                bindStringOrEmpty(statement, 12, push.extension02);
                bindStringOrEmpty(statement, 13, push.extension03);
                bindStringOrEmpty(statement, 14, push.extension04);
                bindStringOrEmpty(statement, 15, push.extension05);
                statement.execute();
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
        } catch (SQLException e) {
            ErrorLogger.log(e, -1869413375);
        } catch (Throwable e) {
            ErrorLogger.log(e, -1869413374);
        }

    }

    /**
     * Converts every row of the cursor into a record chosen by kind: EntryRecord for 0,
     * PushNotification for 1 and ReadInfoSync for any other kind. Each pass reads the current row
     * and then calls moveToNext, looping getCount times, so the cursor must be on the first row
     * when the loop starts. An empty cursor gives a list with nothing added.
     */
    public final ArrayList readEntries(Cursor cursor) {
        int count;
        switch (this.kind) {
            case 0:
                ArrayList entries = ErrorLogger.createList(cursor);
                int entryIndex = 0;

                // The loop counts rows rather than testing what moveToNext returns. Three rows
                // therefore mean exactly three reads and three moves, with the last move stepping
                // past the end.
                for(count = cursor.getCount(); entryIndex < count; ++entryIndex) {
                    EntryRecord entry = new EntryRecord();
                    // Column indexes are looked up by name on every row. A column absent from the
                    // SELECT makes getColumnIndex return -1, and that index is passed on as is.
                    entry.inputDate = getStringOrDefault(cursor, cursor.getColumnIndex("INPUT_DATE"));
                    entry.userId = getStringOrDefault(cursor, cursor.getColumnIndex("USER_ID"));
                    entry.bookId = getStringOrDefault(cursor, cursor.getColumnIndex("BOOK_ID"));
                    entry.percentPos = getStringOrDefault(cursor, cursor.getColumnIndex("PERCENT_POS"));
                    // COLOR, SHARE_FLAG and DELETE_FLAG are read as ints into pageCount, rating
                    // and deleteFlag, mirroring the bindLong calls in insertMarker and
                    // updateMarker.
                    entry.pageCount = getIntOrDefault(cursor, cursor.getColumnIndex("COLOR"));
                    entry.name = getStringOrDefault(cursor, cursor.getColumnIndex("START_POS"));
                    entry.author = getStringOrDefault(cursor, cursor.getColumnIndex("END_POS"));
                    entry.description = getStringOrDefault(cursor, cursor.getColumnIndex("NICK_NAME"));
                    entry.isbn = getStringOrDefault(cursor, cursor.getColumnIndex("COMMENT"));
                    entry.rating = getIntOrDefault(cursor, cursor.getColumnIndex("SHARE_FLAG"));
                    entry.publisher = getStringOrDefault(cursor, cursor.getColumnIndex("MARKER"));
                    entry.deleteFlag = getIntOrDefault(cursor, cursor.getColumnIndex("DELETE_FLAG"));
                    entry.contentType = getStringOrDefault(cursor, cursor.getColumnIndex("CONTENT_TYPE"));
                    entry.deviceType = getStringOrDefault(cursor, cursor.getColumnIndex("DEVICE_TYPE"));
                    entry.updateDate = getStringOrDefault(cursor, cursor.getColumnIndex("UPDATE_DATE"));
                    entry.syncDate = getStringOrDefault(cursor, cursor.getColumnIndex("SYNC_DATE"));
                    entry.extension01 = getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION01"));
                    entry.extension02 = getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION02"));
                    entry.extension03 = getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION03"));
                    entry.extension04 = getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION04"));
                    entry.extension05 = getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION05"));
                    entries.add(entry);
                    cursor.moveToNext();
                }

                return entries;
            // Push rows use the same count-driven loop; SEGMENT_NUM and UNREAD_FLAG are the
            // integer columns.
            case 1:
                ArrayList pushes = ErrorLogger.createList(cursor);
                int pushIndex = 0;

                for(count = cursor.getCount(); pushIndex < count; ++pushIndex) {
                    PushNotification push = new PushNotification();
                    push.userId = getStringOrDefault(cursor, cursor.getColumnIndex("USER_ID"));
                    push.pushId = getStringOrDefault(cursor, cursor.getColumnIndex("PUSH_ID"));
                    push.deliveryDate = getStringOrDefault(cursor, cursor.getColumnIndex("DELIVERY_DATE"));
                    push.segment = getStringOrDefault(cursor, cursor.getColumnIndex("SEGMENT"));
                    push.segmentNum = getIntOrDefault(cursor, cursor.getColumnIndex("SEGMENT_NUM"));
                    push.imageUrl = getStringOrDefault(cursor, cursor.getColumnIndex("IMAGE_URL"));
                    push.title = getStringOrDefault(cursor, cursor.getColumnIndex("TITLE"));
                    push.body = getStringOrDefault(cursor, cursor.getColumnIndex("BODY"));
                    push.displayUrl = getStringOrDefault(cursor, cursor.getColumnIndex("DISPLAY_URL"));
                    push.unreadFlag = getIntOrDefault(cursor, cursor.getColumnIndex("UNREAD_FLAG"));
                    push.extension01 = getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION01"));
                    push.extension02 = getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION02"));
                    push.extension03 = getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION03"));
                    push.extension04 = getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION04"));
                    push.extension05 = getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION05"));
                    pushes.add(push);
                    cursor.moveToNext();
                }

                return pushes;
            // Kind 2 and any unknown kind land here and produce read-info sync records from eight
            // string columns.
            default:
                ArrayList syncStates = ErrorLogger.createList(cursor);
                int syncIndex = 0;

                for(count = cursor.getCount(); syncIndex < count; ++syncIndex) {
                    ReadInfoSync syncState = new ReadInfoSync();
                    syncState.userId = getStringOrDefault(cursor, cursor.getColumnIndex("USER_ID"));
                    syncState.bookId = getStringOrDefault(cursor, cursor.getColumnIndex("BOOK_ID"));
                    syncState.syncDate = getStringOrDefault(cursor, cursor.getColumnIndex("SYNC_DATE"));
                    syncState.extension01 = getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION01"));
                    syncState.extension02 = getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION02"));
                    syncState.extension03 = getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION03"));
                    syncState.extension04 = getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION04"));
                    syncState.extension05 = getStringOrDefault(cursor, cursor.getColumnIndex("EXTENSION05"));
                    syncStates.add(syncState);
                    cursor.moveToNext();
                }

                return syncStates;
        }
    }

    /**
     * Rewrites all 21 columns of the mark row identified by INPUT_DATE, USER_ID and BOOK_ID;
     * errors are logged and swallowed as in the other writes.
     */
    public final void updateMarker(EntryRecord entry) {
        String sql = SqlBuilder.build(new StringBuilder("UPDATE "), this.name, " SET INPUT_DATE=?, USER_ID=?, BOOK_ID=?, PERCENT_POS=?, COLOR=?, START_POS=?, END_POS=?, NICK_NAME=?, COMMENT=?, SHARE_FLAG=?, MARKER=?, DELETE_FLAG=?, CONTENT_TYPE=?, DEVICE_TYPE=?, UPDATE_DATE=?, SYNC_DATE=?, EXTENSION01=?, EXTENSION02=?, EXTENSION03=?, EXTENSION04=?, EXTENSION05=? WHERE INPUT_DATE=?  AND USER_ID=? AND BOOK_ID=?");
        SQLiteStatement statement = null;

        try {
            try {
                statement = database.compileStatement(sql);

                bindStringOrEmpty(statement, 1, entry.inputDate);
                bindStringOrEmpty(statement, 2, entry.userId);
                bindStringOrEmpty(statement, 3, entry.bookId);
                bindStringOrEmpty(statement, 4, entry.percentPos);
                statement.bindLong(5, entry.pageCount);
                bindStringOrEmpty(statement, 6, entry.name);
                bindStringOrEmpty(statement, 7, entry.author);
                bindStringOrEmpty(statement, 8, entry.description);
                bindStringOrEmpty(statement, 9, entry.isbn);
                statement.bindLong(10, entry.rating);
                bindStringOrEmpty(statement, 11, entry.publisher);
                statement.bindLong(12, entry.deleteFlag);
                bindStringOrEmpty(statement, 13, entry.contentType);
                bindStringOrEmpty(statement, 14, entry.deviceType);
                bindStringOrEmpty(statement, 15, entry.updateDate);
                bindStringOrEmpty(statement, 16, entry.syncDate);
                bindStringOrEmpty(statement, 17, entry.extension01);
                bindStringOrEmpty(statement, 18, entry.extension02);
                bindStringOrEmpty(statement, 19, entry.extension03);
                bindStringOrEmpty(statement, 20, entry.extension04);
                bindStringOrEmpty(statement, 21, entry.extension05);
                // Placeholders 22 to 24 bind the WHERE key from the same fields used for 1 to 3,
                // so the key columns are set to the values they are matched on and cannot change
                // here. For example, an entry with inputDate A, userId U and bookId B touches only
                // the row keyed (A, U, B). If no row has that key, nothing is updated and no error
                // is raised.
                bindStringOrEmpty(statement, 22, entry.inputDate);
                bindStringOrEmpty(statement, 23, entry.userId);
                bindStringOrEmpty(statement, 24, entry.bookId);
                statement.execute();
            } finally {
                if (statement != null) {
                    statement.close();
                }
            }
        } catch (SQLException e) {
            ErrorLogger.log(e, -1876556799);
        } catch (Throwable e) {
            ErrorLogger.log(e, -1876556798);
        }

    }

}
