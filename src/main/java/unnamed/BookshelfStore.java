/*
 * Stores and loads bookmark, mark and volume records in the BookDatabaseHelper SQLite database for
 * the one book chosen by setContent. Each write opens the writable database, begins a transaction,
 * hands the database and contentInfo to a static method of the record class, flags success, and
 * ends the transaction in finally. Any Throwable is reported through ErrorReporter with the
 * DataAccessException's own code or a fixed fallback code for that method, tagged with
 * contentInfo.second, and the method returns null. setContent replaces contentInfo, the key that
 * every later call passes down.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public final class BookshelfStore {

    public final Context context;
    /**
     * Read afresh by each method, so a call uses whichever key setContent last installed; its
     * second field is the string every error report carries.
     */
    public ProviderFactory contentInfo;

    public BookshelfStore(Context context) {
        // Gives the field a non-null ProviderFactory before setContent runs, so the store methods
        // can dereference it from the start.
        this.contentInfo = new ProviderFactory();
        this.context = context;
    }

    /**
     * Returns the result of BookmarkRecord.markDeleted. If that call or the commit step throws,
     * endTransaction runs without success, so nothing is committed.
     */
    public final BookmarkRecord updateBookmark(BookmarkRecord bookmark) {
        Context context = this.context;
        // A null bookmark never reaches the database; it is reported with the code one below this
        // method's failure code.
        if (bookmark != null) {
            SQLiteOpenHelper bookDatabaseHelper = BookDatabaseHelper.getInstance(context);
            SQLiteDatabase database = null;
            try {
                database = bookDatabaseHelper.getWritableDatabase();
                DatabaseUtils.beginTransaction(database);
                BookmarkRecord markDeleted = BookmarkRecord.markDeleted(database, this.contentInfo, bookmark);
                DatabaseUtils.setTransactionSuccessful(database);
                return markDeleted;
            } catch (Throwable t) {
                // A DataAccessException, thrown undeclared from below, reports its own code.
                ErrorReporter.reportErrorCode(context, t instanceof DataAccessException ? ((DataAccessException) t).errorCode : -1869609470, (String) this.contentInfo.second);
            } finally {
                DatabaseUtils.endTransaction(database);
            }
            // Reached only after the catch branch, because a successful try has already returned.
            return null;
        }
        ErrorReporter.reportErrorCode(context, -1869609471, (String) this.contentInfo.second);
        return null;
    }

    /**
     * Same transaction steps as updateBookmark but with no null check, so a null bookmark goes to
     * BookmarkRecord.insert as is, and any failure lands in the Throwable branch.
     */
    public final BookmarkRecord insertBookmark(BookmarkRecord bookmark) {
        Context context = this.context;
        SQLiteOpenHelper bookDatabaseHelper = BookDatabaseHelper.getInstance(context);
        SQLiteDatabase database = null;
        try {
            database = bookDatabaseHelper.getWritableDatabase();
            DatabaseUtils.beginTransaction(database);
            BookmarkRecord insert = BookmarkRecord.insert(database, this.contentInfo, bookmark);
            DatabaseUtils.setTransactionSuccessful(database);
            return insert;
        } catch (Throwable t) {
            // A DataAccessException, thrown undeclared from below, reports its own code.
            ErrorReporter.reportErrorCode(context, t instanceof DataAccessException ? ((DataAccessException) t).errorCode : -1869609726, (String) this.contentInfo.second);
            return null;
        } finally {
            DatabaseUtils.endTransaction(database);
        }
    }

    /**
     * Reads through the readable database without a transaction; a failure yields null, not an
     * empty list, so callers tell failure from no bookmarks by null.
     */
    public final ArrayList<BookmarkRecord> loadBookmarks() {
        Context context = this.context;
        SQLiteOpenHelper bookDatabaseHelper = BookDatabaseHelper.getInstance(context);
        try {
            return BookmarkRecord.findByUserBook(bookDatabaseHelper.getReadableDatabase(), this.contentInfo);
        } catch (Throwable t) {
            // A DataAccessException, thrown undeclared from below, reports its own code.
            ErrorReporter.reportErrorCode(context, t instanceof DataAccessException ? ((DataAccessException) t).errorCode : -1869609983, (String) this.contentInfo.second);
            return null;
        }
    }

    /**
     * Returns what Mark.markDeleted gives back; a null mark is reported with -1869606911 and skips
     * the database.
     */
    public final Mark updateEntry(Mark mark) {
        Context context = this.context;
        if (mark != null) {
            SQLiteOpenHelper bookDatabaseHelper = BookDatabaseHelper.getInstance(context);
            SQLiteDatabase database = null;
            try {
                database = bookDatabaseHelper.getWritableDatabase();
                DatabaseUtils.beginTransaction(database);
                Mark markDeleted = Mark.markDeleted(database, this.contentInfo, mark);
                DatabaseUtils.setTransactionSuccessful(database);
                return markDeleted;
            } catch (Throwable t) {
                // A DataAccessException, thrown undeclared from below, reports its own code.
                ErrorReporter.reportErrorCode(context, t instanceof DataAccessException ? ((DataAccessException) t).errorCode : -1869606910, (String) this.contentInfo.second);
                return null;
            } finally {
                DatabaseUtils.endTransaction(database);
            }
        }
        ErrorReporter.reportErrorCode(context, -1869606911, (String) this.contentInfo.second);
        return null;
    }

    /**
     * No null check: the mark goes straight to Mark.create, and its result is returned once
     * success is flagged.
     */
    public final Mark insertEntry(Mark mark) {
        Context context = this.context;
        SQLiteOpenHelper bookDatabaseHelper = BookDatabaseHelper.getInstance(context);
        SQLiteDatabase database = null;
        try {
            database = bookDatabaseHelper.getWritableDatabase();
            DatabaseUtils.beginTransaction(database);
            Mark create = Mark.create(database, this.contentInfo, mark);
            DatabaseUtils.setTransactionSuccessful(database);
            return create;
        } catch (Throwable t) {
            // A DataAccessException, thrown undeclared from below, reports its own code.
            ErrorReporter.reportErrorCode(context, t instanceof DataAccessException ? ((DataAccessException) t).errorCode : -1869608958, (String) this.contentInfo.second);
            return null;
        } finally {
            DatabaseUtils.endTransaction(database);
        }
    }

    /**
     * Unlike loadBookmarks, lists marks through the writable database inside a transaction, with
     * success flagged after listByBook returns; a failure returns null.
     */
    public final ArrayList<Mark> loadEntries() {
        Context context = this.context;
        SQLiteOpenHelper bookDatabaseHelper = BookDatabaseHelper.getInstance(context);
        SQLiteDatabase database = null;
        try {
            database = bookDatabaseHelper.getWritableDatabase();
            DatabaseUtils.beginTransaction(database);
            ArrayList<Mark> listByBook = Mark.listByBook(database, this.contentInfo);
            DatabaseUtils.setTransactionSuccessful(database);
            return listByBook;
        } catch (Throwable t) {
            // A DataAccessException, thrown undeclared from below, reports its own code.
            ErrorReporter.reportErrorCode(context, t instanceof DataAccessException ? ((DataAccessException) t).errorCode : -1869609215, (String) this.contentInfo.second);
            return null;
        } finally {
            DatabaseUtils.endTransaction(database);
        }
    }

    /**
     * Passes the mark to Mark.update without a null check; null is returned only through the
     * Throwable branch.
     */
    public final Mark modifyEntry(Mark mark) {
        Context context = this.context;
        SQLiteOpenHelper bookDatabaseHelper = BookDatabaseHelper.getInstance(context);
        SQLiteDatabase database = null;
        try {
            database = bookDatabaseHelper.getWritableDatabase();
            DatabaseUtils.beginTransaction(database);
            Mark updated = Mark.update(database, this.contentInfo, mark);
            DatabaseUtils.setTransactionSuccessful(database);
            return updated;
        } catch (Throwable t) {
            // A DataAccessException, thrown undeclared from below, reports its own code.
            ErrorReporter.reportErrorCode(context, t instanceof DataAccessException ? ((DataAccessException) t).errorCode : -1869606908, (String) this.contentInfo.second);
            return null;
        } finally {
            DatabaseUtils.endTransaction(database);
        }
    }

    /**
     * Returns whatever Mark.replace gives back; a null mark is reported with -1869608703 and never
     * opens the database.
     */
    public final Mark removeEntry(Mark mark) {
        Context context = this.context;
        if (mark != null) {
            SQLiteOpenHelper bookDatabaseHelper = BookDatabaseHelper.getInstance(context);
            SQLiteDatabase database = null;
            try {
                database = bookDatabaseHelper.getWritableDatabase();
                DatabaseUtils.beginTransaction(database);
                Mark replace = Mark.replace(database, this.contentInfo, mark);
                DatabaseUtils.setTransactionSuccessful(database);
                return replace;
            } catch (Throwable t) {
                // A DataAccessException, thrown undeclared from below, reports its own code.
                ErrorReporter.reportErrorCode(context, t instanceof DataAccessException ? ((DataAccessException) t).errorCode : -1869608702, (String) this.contentInfo.second);
                return null;
            } finally {
                DatabaseUtils.endTransaction(database);
            }
        }
        ErrorReporter.reportErrorCode(context, -1869608703, (String) this.contentInfo.second);
        return null;
    }

    /**
     * Readable database with no transaction; any failure is reported and falls through to the null
     * return.
     */
    public final VolumeRecord loadVolume() {
        Context context = this.context;
        SQLiteOpenHelper bookDatabaseHelper = BookDatabaseHelper.getInstance(context);
        try {
            return VolumeRecord.find(bookDatabaseHelper.getReadableDatabase(), this.contentInfo);
        } catch (Throwable t) {
            // A DataAccessException, thrown undeclared from below, reports its own code.
            ErrorReporter.reportErrorCode(context, t instanceof DataAccessException ? ((DataAccessException) t).errorCode : -1869610495, (String) this.contentInfo.second);
        }
        return null;
    }

    /**
     * Update copies only count, data, content type and percent from the argument onto the stored record;
     * every other stored field is kept. If find returned null, the dereference below would throw
     * and be reported through the Throwable branch.
     */
    public final VolumeRecord updateVolume(VolumeRecord volumeRecord) {
        Context context = this.context;
        if (volumeRecord != null) {
            LabeledCount labledCount = volumeRecord.label;
            SQLiteOpenHelper bookDatabaseHelper = BookDatabaseHelper.getInstance(context);
            SQLiteDatabase database = null;
            try {
                database = bookDatabaseHelper.getWritableDatabase();
                DatabaseUtils.beginTransaction(database);
                // The lookup and the insert or update that follows run inside one transaction and
                // commit together.
                VolumeRecord volumeRecordLoad = VolumeRecord.find(database, this.contentInfo);
                LabeledCount label = volumeRecordLoad.label;
                // no stored record yet: insert instead of update
                if (StringUtils.isBlank(label.inputDate)) {
                    VolumeRecord volumeRecord2 = VolumeRecord.insert(database, this.contentInfo, volumeRecord);
                    DatabaseUtils.setTransactionSuccessful(database);
                    return volumeRecord2;
                }
                // Example: a stored count of 3 and an argument count of 7 leave the updated record
                // with count 7, while its stored inputDate stays as before.
                label.count = labledCount.count;
                volumeRecordLoad.setData(volumeRecord.getData());
                label.contentType = labledCount.contentType;
                label.percentPos = labledCount.percentPos;
                VolumeRecord volumeRecordUpdated = VolumeRecord.update(database, this.contentInfo, volumeRecordLoad);
                DatabaseUtils.setTransactionSuccessful(database);
                return volumeRecordUpdated;
            } catch (Throwable t) {
                // A DataAccessException, thrown undeclared from below, reports its own code.
                ErrorReporter.reportErrorCode(context, t instanceof DataAccessException ? ((DataAccessException) t).errorCode : -1869610238, (String) this.contentInfo.second);
                return null;
            } finally {
                DatabaseUtils.endTransaction(database);
            }
        }
        ErrorReporter.reportErrorCode(context, -1869610239, (String) this.contentInfo.second);
        return null;
    }

    /**
     * Builds the new key in a local object and assigns the field only at the end, so if loadIndex
     * or an index getter throws, the previous contentInfo stays in place.
     */
    public final void setContent(String str) {
        ProviderFactory contentInfo = new ProviderFactory();
        if (BridgeFileUtils.isDirectoryPath(str)) {
            BookIndex bookIndex = new BookIndex();
            bookIndex.loadIndex(str);
            contentInfo.fifth = bookIndex.info.getPriceType();
            // Only purchased content is keyed by the index's userId; any other price type shares
            // the "#Samples" key with plain files.
            if (contentInfo.fifth == PriceType.PURCHASE) {
                contentInfo.first = bookIndex.info.userId;
            } else {
                contentInfo.first = "#Samples";
            }
            contentInfo.second = bookIndex.info.bookId;
            contentInfo.third = bookIndex.info.deviceType;
            contentInfo.fourth = bookIndex.info.format;
        } else {
            contentInfo.second = BridgeFileUtils.getFileName(str);
            contentInfo.first = "#Samples";
            contentInfo.fifth = PriceType.FREE;
            contentInfo.third = "";
            contentInfo.fourth = "";
        }
        this.contentInfo = contentInfo;
    }

    public final boolean isPurchased() {
        // Enum comparison by identity; a null fifth casts fine and gives false. setContent sets
        // PURCHASE only in its directory branch.
        PriceType contentInfo = (PriceType) this.contentInfo.fifth;
        return contentInfo == PriceType.PURCHASE;
    }
}
