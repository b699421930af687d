/*
 * Wraps one bookmark row (a TextItem) and provides static helpers that read, insert, overwrite,
 * hard-delete or soft-delete bookmark rows for the user and book in account.first and
 * account.second. Every write builds a fresh TextItem, sets the user and book ids from account,
 * and returns a new record that wraps the fresh copy rather than the argument. Rows are keyed by
 * INPUT_DATE plus USER_ID and BOOK_ID, and insert stamps INPUT_DATE, so later update, delete and
 * markDeleted calls need the inputDate of the stored row. A write replaces a color value that
 * Color.parseColor rejects with a fixed hex default. Query, update and soft-delete failures are
 * logged and return null.
 */
package unnamed;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Date;

public final class BookmarkRecord {

    /**
     * The wrapped row; the reference is final but its fields are not, and setPercent writes into
     * it directly.
     */
    public final TextItem data;

    public BookmarkRecord() {
        data = new TextItem();
    }

    public BookmarkRecord(TextItem data) {
        this.data = data;
    }

    /**
     * Returns the rows for this user and book whose DELETE_FLAG is 0, oldest UPDATE_DATE first, so
     * soft-deleted rows never appear; any exception during the query is logged and yields null
     * instead of a list.
     */
    public static ArrayList<BookmarkRecord> findByUserBook(SQLiteDatabase db, ProviderFactory account) {

        ArrayList<BookmarkRecord> listBookmark = new ArrayList<>();

        ArrayList<TextItem> list;

        String selection = " WHERE "
                + "USER_ID=?"
                + " AND " + "BOOK_ID=?"
                + " AND " + "DELETE_FLAG=? ";

        String sortOrder = " ORDER BY " + "UPDATE_DATE ASC ";

        // Argument order must match the placeholders: user id, book id, then the string "0" for
        // DELETE_FLAG.
        ArrayList<String> selectionArgsList = Preconditions2.newArrayList((String) account.first, (String) account.second);
        selectionArgsList.add(String.valueOf(0));
        try {
            list = new BookmarkTable(db).queryBookmarks(selection,
                    selectionArgsList.toArray(new String[selectionArgsList.size()]), sortOrder);
        } catch (SQLException e) {
            ErrorLogger.log(e, -1876622845);
            return null;
        } catch (Throwable e) {
            ErrorLogger.log(e, -1876622844);
            return null;
        }

        if (list.isEmpty()) {
            list = new ArrayList<>();
        }

        for (TextItem bookmarkData : list) {
            listBookmark.add(new BookmarkRecord(bookmarkData));
        }
        return listBookmark;
    }

    /**
     * Builds and stores a new row stamped with the current time; nothing here catches exceptions,
     * so a failure in insertBookmark reaches the caller.
     */
    public static BookmarkRecord insert(SQLiteDatabase db, ProviderFactory account, BookmarkRecord bookmark) {

        TextItem data = bookmark.data;

        Date date = new Date();
        // Both stamps come from the same Date, so inputDate, which becomes the row key, and
        // updateDate describe one instant in two formats.
        String inputDate = BookViewerHelper.formatDateTimeMillis(date);
        String updateDate = BookViewerHelper.formatDateTime(date);


        TextItem bookmarkData = new TextItem();
        bookmarkData.inputDate = inputDate;
        bookmarkData.userId = (String) account.first;
        bookmarkData.bookId = (String) account.second;
        bookmarkData.text = data.text;
        // Goes through getPercent, so percent text that parses to -1 is stored as "0".
        bookmarkData.percentPos = String.valueOf(bookmark.getPercent());
        bookmarkData.position = data.position;
        bookmarkData.deleteFlag = 0;
        bookmarkData.contentType = data.contentType;
        bookmarkData.deviceType = (String) account.third;
        bookmarkData.updateDate = updateDate;
        // A new row starts with an empty sync date.
        bookmarkData.syncDate = "";

        // Fall back to the default marker color when the stored one cannot be parsed
        boolean isValidColor = BookmarkRecord.isValidColor(bookmarkData.position);
        if (!isValidColor) {
            String web_color = "6daad8";
            // Radix 16 turns the hex text into the int stored as the color.
            int color = Integer.parseInt(web_color, 16);
            bookmarkData.position = color;
        }

        new BookmarkTable(db).insertBookmark(bookmarkData);


        // The caller must keep this returned record, not the argument, to see the generated
        // inputDate needed by later updates and deletes.
        return new BookmarkRecord(bookmarkData);

    }

    /**
     * Removes the matching row outright, rather than flagging it as markDeleted does; a null key
     * part is bound as "" and so matches only rows holding an empty string there. Failures are
     * logged and the method returns quietly.
     */
    public static void delete(SQLiteDatabase db, ProviderFactory account, BookmarkRecord bookmark) {

        TextItem bookmarkData = bookmark.data;

        String inputDate = bookmarkData.inputDate;
        String userId = (String) account.first;
        String bookId = (String) account.second;

        SQLiteStatement stmt = null;

        try {

            String sql = "DELETE FROM BOOKMARK_TBL"
                    + " WHERE INPUT_DATE=? AND USER_ID=? AND BOOK_ID=? ";


            stmt = db.compileStatement(sql);

            if (inputDate == null) {
                stmt.bindString(1, "");
            } else {
                stmt.bindString(1, inputDate);
            }
            if (userId == null) {
                stmt.bindString(2, "");
            } else {
                stmt.bindString(2, userId);
            }
            if (bookId == null) {
                stmt.bindString(3, "");
            } else {
                stmt.bindString(3, bookId);
            }

            stmt.execute();

        } catch (SQLException e) {
            ErrorLogger.log(e, -1876622077);
            return;
        } catch (Throwable e) {
            ErrorLogger.log(e, -1876622076);
            return;
        } finally {

            // Closing is guarded separately so that a failure while closing is logged under the
            // same codes as a failure while executing.
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (SQLException e) {
                ErrorLogger.log(e, -1876622077);
                return;
            } catch (Throwable e) {
                ErrorLogger.log(e, -1876622076);
                return;
            }
        }




        TextItem tm = new TextItem();

        tm.inputDate = inputDate;
        tm.userId = userId;
        tm.bookId = bookId;
        tm.text = bookmarkData.text;
        tm.percentPos = String.valueOf(bookmark.getPercent());
        tm.position = bookmarkData.position;
        tm.deleteFlag = bookmarkData.deleteFlag;
        tm.contentType = bookmarkData.contentType;
        tm.deviceType = bookmarkData.deviceType;
        tm.updateDate = bookmarkData.updateDate;
        tm.syncDate = bookmarkData.syncDate;

        new BookmarkRecord(tm);
    }

    /**
     * Rewrites every column of the row keyed by the record's inputDate and the account ids, clears
     * SYNC_DATE to "", and returns the written copy, or null after a logged failure.
     */
    public static BookmarkRecord update(SQLiteDatabase db, ProviderFactory account, BookmarkRecord bookmark) {

        SQLiteStatement stmt = null;

        TextItem bookmarkData = bookmark.data;


        TextItem tm = new TextItem();

        tm.inputDate = bookmarkData.inputDate;
        // The account, not the record, supplies the user and book ids, both for the new values and
        // for the WHERE key.
        tm.userId = (String) account.first;
        tm.bookId = (String) account.second;

        tm.text = bookmarkData.text;

        tm.percentPos = String.valueOf(bookmark.getPercent());

        tm.position = bookmarkData.position;
        tm.deleteFlag = bookmarkData.deleteFlag;
        tm.contentType = bookmarkData.contentType;
        tm.deviceType = bookmarkData.deviceType;
        tm.updateDate = bookmarkData.updateDate;
        // Syncing is cleared on every update, as it is on insert and markDeleted.
        tm.syncDate = "";
        tm.extension01 = bookmarkData.extension01;
        tm.extension02 = bookmarkData.extension02;
        tm.extension03 = bookmarkData.extension03;
        tm.extension04 = bookmarkData.extension04;
        tm.extension05 = bookmarkData.extension05;

        boolean isValidColor = BookmarkRecord.isValidColor(tm.position);
        if (!isValidColor) {
            String web_color = "6daad8";
            int color = Integer.parseInt(web_color, 16);
            tm.position = color;
        }



        final String where = " WHERE INPUT_DATE=? "
                + " AND USER_ID=? "
                + " AND BOOK_ID=?";

        // Placeholders 1–16 are the SET columns in this order and 17–19 are the WHERE key; the
        // bind calls below depend on this exact order.
        String sql = SharedHelpers.concatAll("UPDATE ", "BOOKMARK_TBL",
                " SET "
                        + "INPUT_DATE=?, "
                        + "USER_ID=?, "
                        + "BOOK_ID=?, "
                        + "OFFSET=?, "
                        + "PERCENT_POS=?, "
                        + "COLOR=?, "
                        + "DELETE_FLAG=?, "
                        + "CONTENT_TYPE=?, "
                        + "DEVICE_TYPE=?, "
                        + "UPDATE_DATE=?, "
                        + "SYNC_DATE=?, "
                        + "EXTENSION01=?, "
                        + "EXTENSION02=?, "
                        + "EXTENSION03=?, "
                        + "EXTENSION04=?, "
                        + "EXTENSION05=?"

                        + where
        );


        try {
            stmt = db.compileStatement(sql);

            DatabaseHelper.bindStringOrEmpty(stmt, 1, tm.inputDate);

            DatabaseHelper.bindStringOrEmpty(stmt, 2, tm.userId);

            DatabaseHelper.bindStringOrEmpty(stmt, 3, tm.bookId);

            // Following the SET order, text goes into OFFSET here and position goes into COLOR at
            // index 6; reordering either list without the other shifts every later column.
            DatabaseHelper.bindStringOrEmpty(stmt, 4, tm.text);

            DatabaseHelper.bindStringOrEmpty(stmt, 5, tm.percentPos);

            stmt.bindLong(6, tm.position);

            // The flag and the color are ints widened to long for bindLong.
            stmt.bindLong(7, tm.deleteFlag);

            DatabaseHelper.bindStringOrEmpty(stmt, 8, tm.contentType);

            DatabaseHelper.bindStringOrEmpty(stmt, 9, tm.deviceType);

            DatabaseHelper.bindStringOrEmpty(stmt, 10, tm.updateDate);

            DatabaseHelper.bindStringOrEmpty(stmt, 11, tm.syncDate);


            DatabaseHelper.bindStringOrEmpty(stmt, 12, tm.extension01);

            DatabaseHelper.bindStringOrEmpty(stmt, 13, tm.extension02);

            DatabaseHelper.bindStringOrEmpty(stmt, 14, tm.extension03);

            DatabaseHelper.bindStringOrEmpty(stmt, 15, tm.extension04);

            DatabaseHelper.bindStringOrEmpty(stmt, 16, tm.extension05);


            // The key repeats the values written to INPUT_DATE, USER_ID and BOOK_ID, so the row
            // keeps its identity.
            DatabaseHelper.bindStringOrEmpty(stmt, 17, tm.inputDate);

            DatabaseHelper.bindStringOrEmpty(stmt, 18, tm.userId);

            DatabaseHelper.bindStringOrEmpty(stmt, 19, tm.bookId);

            stmt.execute();


        } catch (SQLException e) {
            ErrorLogger.log(e, -1876622335);
            return null;
        } catch (Throwable e) {
            ErrorLogger.log(e, -1876622334);
            return null;
        } finally {

            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (SQLException e) {
                ErrorLogger.log(e, -1876622335);
                return null;
            } catch (Throwable e) {
                ErrorLogger.log(e, -1876622334);
                return null;
            }
        }
        return new BookmarkRecord(tm);
    }

    /**
     * Soft-deletes by setting DELETE_FLAG to 1, refreshing UPDATE_DATE and clearing SYNC_DATE; no
     * other column changes in the database, so findByUserBook stops returning the row.
     */
    public static BookmarkRecord markDeleted(SQLiteDatabase db, ProviderFactory account, BookmarkRecord bookmark) {

        SQLiteStatement stmt = null;


        // This stamp comes from a different helper than the one insert uses.
        String updateDate = Preconditions2.currentDateString();

        TextItem bookmarkData = bookmark.data;


        TextItem tm = new TextItem();

        tm.inputDate = bookmarkData.inputDate;
        tm.userId = (String) account.first;
        tm.bookId = (String) account.second;

        tm.text = bookmarkData.text;

        tm.percentPos = String.valueOf(bookmark.getPercent());

        tm.position = bookmarkData.position;
        // Kept equal to the literal 1 bound to DELETE_FLAG below, so the returned copy matches the
        // stored flag.
        tm.deleteFlag = 1;
        tm.contentType = bookmarkData.contentType;
        tm.deviceType = bookmarkData.deviceType;
        tm.updateDate = updateDate;
        tm.syncDate = "";

        // The color fallback affects only the returned copy, because this UPDATE does not set
        // COLOR.
        boolean isValidColor = BookmarkRecord.isValidColor(tm.position);
        if (!isValidColor) {
            String web_color = "6daad8";
            int color = Integer.parseInt(web_color, 16);
            tm.position = color;
        }

        String inputDate = bookmarkData.inputDate;
        String userId = (String) account.first;
        String bookId = (String) account.second;

        try {

            String sql = "UPDATE BOOKMARK_TBL"
                    + " SET DELETE_FLAG=?, UPDATE_DATE=?, SYNC_DATE=? "
                    + "WHERE INPUT_DATE=? AND USER_ID=? AND BOOK_ID=? ";


            stmt = db.compileStatement(sql);

            stmt.bindLong(1, 1L);

            if (updateDate == null) {
                stmt.bindString(2, "");
            } else {
                stmt.bindString(2, updateDate);
            }

            // Syncing is cleared so the changed flag is treated as not yet synced.
            stmt.bindString(3, "");

            if (inputDate == null) {
                stmt.bindString(4, "");
            } else {
                stmt.bindString(4, inputDate);
            }

            if (userId == null) {
                stmt.bindString(5, "");
            } else {
                stmt.bindString(5, userId);
            }

            if (bookId == null) {
                stmt.bindString(6, "");
            } else {
                stmt.bindString(6, bookId);
            }

            stmt.execute();

        } catch (SQLException e) {
            ErrorLogger.log(e, -1876622331);
            return null;
        } catch (Throwable e) {
            ErrorLogger.log(e, -1876622330);
            return null;
        } finally {

            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            } catch (SQLException e) {
                ErrorLogger.log(e, -1876622331);
                return null;
            } catch (Throwable e) {
                ErrorLogger.log(e, -1876622330);
                return null;
            }
        }
        return new BookmarkRecord(tm);

    }

    /**
     * A -1 from the parser is reported as 0; any other value, including other negatives, passes
     * through unchanged.
     */
    public int getPercent() {
        int result = StringUtils.parseDecimalOrMinusOne(this.data.percentPos);
        if (result == -1) {
            result = 0;
        }
        return result;
    }

    public void setPercent(int percent) {
        this.data.percentPos = String.valueOf(percent);
    }

    /**
     * Integer.toHexString drops leading zeros, and parseColor accepts only six or eight hex digits
     * after '#'. For example, 0x123456 gives "#123456" and passes, while 0x001234 gives "#1234",
     * throws, and returns false.
     */
    public static boolean isValidColor(int color) {
        try {
            String hexColor = "#"+Integer.toHexString(color);
            Color.parseColor(hexColor);
            return true;
        } catch (Throwable ignored) {
        }

        return false;
    }
}
