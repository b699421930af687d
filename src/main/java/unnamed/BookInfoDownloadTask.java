/*
 * Downloads a user's reading information from a server in the background and merges it into the
 * local database. doInBackground holds a ResourceGuard and publishes state changes, then calls
 * syncBookInfo. syncBookInfo posts the request and buffers the reply as UTF-8 text. It checks the
 * reply's code element, pull-parses the book entries into result, and saves each entry through
 * saveBookInfo inside one transaction. Every outcome is an integer code, 0 for success, and the
 * stored sync date is updated only after a successful, uncancelled run. The listener gets the
 * state and byte counters on each progress update, and a TaskState with the code and updatedCount
 * when the task finishes or is cancelled.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.R;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class BookInfoDownloadTask extends BaseDownloadTask {
    /**
     * Parsed server reply; assigned only when the reply's code is 0, then read for its books and
     * its syncDate.
     */
    public BookSyncParser result;
    /**
     * Number of entries whose reading record saveBookInfo actually wrote; it becomes the progress
     * value of the TaskState handed to the listener.
     */
    public int updatedCount;
    /**
     * Weak reference read only for error reporting in syncBookInfo, so the task does not keep the
     * context alive on its own.
     */
    public final WeakReference<Context> contextRef2;

    public BookInfoDownloadTask(Context ctx, DownloadListener params) {
        super(ctx, params);
        this.result = null;
        this.updatedCount = 0;
        this.contextRef2 = new WeakReference<>(ctx);
    }

    @Override
    public final Object doInBackground(Object[] syncRequestArr) {
        Context context = getContext();
        ResourceGuard guard = new ResourceGuard(context);
        // The guard is acquired before any work and released in the finally block, so it is
        // released on every return and on any throw.
        guard.acquire();
        try {
            // Only the first argument is used, and it must be a SyncRequest or the cast throws.
            SyncRequest requestObj = (SyncRequest) syncRequestArr[0];
            this.state = DownloadState.DOWNLOAD_PRETREATMENT;
            publishProgress(new Void[0]);
            int errorCode = syncBookInfo(requestObj);
            if (errorCode != 0) {
                this.state = DownloadState.DOWNLOAD_ERROR;
                publishProgress(new Void[0]);
                return Integer.valueOf(errorCode);
            }
            if (!isCancelled()) {
                this.state = DownloadState.DOWNLOAD_EXIT;
                publishProgress(new Void[0]);
                // Reached only with code 0 and no cancellation, so the syncDate from the parsed
                // reply is stored only after a full, successful save.
                BookUtil.updateSyncDate(getContext(), this.result.syncDate);
            }
            return Integer.valueOf(errorCode);
        } finally {
            guard.release();
        }
    }

    /**
     * Returns 0 on success or a negative code from the first failing stage: network check,
     * download, buffering, XML check, parsing or saving. Cancellation is checked between stages;
     * when it stops the run before saving, the method returns the code reached so far, which can
     * be 0.
     */
    public final int syncBookInfo(SyncRequest requestObj) {
        this.state = DownloadState.DOWNLOADING;
        publishProgress(new Void[0]);
        StringBuilder stringBuilder = new StringBuilder();
        String endPoint = requestObj.url;
        SettingsSnapshot settings = BookUtil.getSettings(getContext());
        String syncDate = "";
        if (settings != null) {
            syncDate = settings.readingInfoListSyncDate;
        }
        // A blank or missing stored date is replaced with an all-zero timestamp, so the syncDate
        // parameter is always sent in date form.
        if (StringUtils.isBlank(syncDate)) {
            syncDate = "0000/00/00 00:00:00";
        }
        ArrayList<QueryParam> params = new ArrayList<>();
        params.add(new QueryParam("deviceType", requestObj.deviceType));
        params.add(new QueryParam("appId", requestObj.appId));
        params.add(new QueryParam("userId", requestObj.userId));
        params.add(new QueryParam("deviceId", requestObj.deviceId));
        params.add(new QueryParam("appPassword", requestObj.appPassword));
        params.add(new QueryParam("syncDate", syncDate));
        // A nonzero network-check result skips the request entirely and becomes the return value.
        int connResult = BaseDownloadTask.checkNetworkError(getContext());
        boolean hasError = connResult != 0;
        int statusCode = connResult;
        if (!hasError) {
            UrlFetcher fetcher = HttpClientFactory.createFetcher();
            fetcher.post = true;
            fetcher.readTimeout = 120000;
            InputStream inputStream = null;
            try {
                inputStream = BaseDownloadTask.downloadStream(fetcher, endPoint, params, this.status);
                if (inputStream == null) {
                    // A null stream without an exception gets its own code, and the buffering
                    // block below is skipped.
                    statusCode = -1870659327;
                }
            } catch (DataAccessException e) {
                statusCode = e.errorCode;
                // Every DataAccessException code except -1870593791 is logged as a select-content
                // event; its tag is the server-error label followed by the code in hexadecimal.
                if (statusCode != -1870593791) {
                    Context context = this.contextRef2.get();
                    String category = context.getString(R.string.h_event_content_type_error);
                    String label = context.getString(R.string.h_event_item_id_reading_information_request_server_error);
                    String tag = label + Integer.toHexString(statusCode);
                    ErrorReporter.logSelectContent(context, category, tag);
                }
            }
            if (inputStream != null) {
                ByteArrayOutputStream accumulator = new ByteArrayOutputStream();
                OutputStream writeStream = new BufferedOutputStream(accumulator);
                byte[] readBuffer = new byte[10240];
                // Copies the reply into memory in chunks of up to 10240 bytes until end of stream;
                // a failed read and a failed write give different codes.
                while (true) {
                    try {
                        int itemsRead = inputStream.read(readBuffer);
                        // Cancellation also ends the loop with code 0; the check after buffering
                        // then returns 0 without parsing anything.
                        if (itemsRead == -1 || isCancelled()) {
                            statusCode = 0;
                            break;
                        }
                        try {
                            writeStream.write(readBuffer, 0, itemsRead);
                        } catch (IOException e) {
                            statusCode = -1870659070;
                            break;
                        }
                    } catch (IOException e) {
                        statusCode = -1870659071;
                        break;
                    }
                }
                BaseDownloadTask.closeQuietly(writeStream);
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
                if (statusCode == 0) {
                    try {
                        // The bytes are decoded only once the whole body is buffered, so a
                        // multi-byte UTF-8 character split across two chunks still decodes
                        // correctly.
                        stringBuilder.append(new String(accumulator.toByteArray(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        statusCode = -1870659069;
                    }
                }
                if (statusCode != 0) {
                    fetcher.disconnect();
                } else {
                    fetcher.disconnect();
                }
            }
        }
        if (statusCode != 0 || isCancelled()) {
            return statusCode;
        }
        String rawData = stringBuilder.toString();
        AppSettings appSettings = AppSettings.get(getContext());
        // The reply is read twice: as a DOM element here for appVersion and code, and again below
        // with a pull parser for the book entries.
        Element rootElement = XmlUtils.parse(rawData);
        int resultCode = 0;
        if (rootElement == null) {
            resultCode = -1870658815;
        } else {
            String node1 = XmlUtils.getChildText(rootElement, "appVersion");
            // A nonblank appVersion is saved even when the code element then reports an error.
            if (!StringUtils.isBlank(node1)) {
                appSettings.setAppVersion(node1);
                appSettings.save();
            }
            String node2 = XmlUtils.getChildText(rootElement, "code");
            if (StringUtils.isBlank(node2)) {
                resultCode = -1870658814;
            } else {
                // The code is parsed as hexadecimal and any nonzero value goes to onResultCode. A
                // positive value is added to -2147397632, so "1A" (26) returns -2147397606; a
                // negative value returns -2147397632 itself.
                int codeValue = StringUtils.parseHexOrMinusOne(node2);
                if (codeValue != 0) {
                    onResultCode(codeValue);
                    if (codeValue <= 0) {
                        resultCode = -2147397632;
                    } else {
                        resultCode = -2147397632 + codeValue;
                    }
                } else {
                    BookSyncParser parser = new BookSyncParser();
                    parser.books = new ArrayList<>();
                    parser.currentBook = null;
                    parser.currentSyncInfo = null;
                    parser.syncDate = "";
                    this.result = parser;
                    // The error code is set before parsing. An IOException is caught without
                    // changing it, so that case still returns this code.
                    resultCode = -1872559870;
                    try {
                        XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
                        pullFactory.setNamespaceAware(true);
                        XmlPullParser pullParser = pullFactory.newPullParser();
                        pullParser.setInput(new StringReader(rawData));
                        int parseEvent = pullParser.getEventType();
                        // Event 1 is END_DOCUMENT. Only START_TAG (2) and END_TAG (3) events reach
                        // parser, which fills books and syncDate from them.
                        while (parseEvent != 1) {
                            if (parseEvent == 2 || parseEvent == 3) {
                                parser.parse(pullParser);
                            }
                            parseEvent = pullParser.next();
                        }
                        resultCode = 0;
                    } catch (XmlPullParserException e) {
                        resultCode = -1872559871;
                    } catch (IOException e) {
                        // ignore
                    }
                    if (resultCode == 0) {
                        resultCode = 0;
                    }
                }
            }
        }
        if (resultCode != 0 || isCancelled()) {
            return resultCode;
        }
        // All entries are saved in one transaction. Commit is reached both when the loop ends and
        // when cancellation breaks it, so a cancel keeps the entries already saved.
        SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(getContext());
        SQLiteDatabase db = null;
        int saveResult = 0;
        try {
            db = helper.getWritableDatabase();
            DatabaseUtils.beginTransaction(db);
            AppSettings settingsData = AppSettings.get(getContext());
            int i = 0;
            while (i < this.result.books.size()) {
                BookSyncEntry bookEntry = null;
                if (this.result.books.size() > i) {
                    bookEntry = (BookSyncEntry) this.result.books.get(i);
                }
                // saveBookInfo catches its own query and statement errors and returns, so one
                // failing entry does not stop the rest; only exceptions escaping it reach the
                // catch below and give the save error code.
                saveBookInfo(db, settingsData, bookEntry);
                if (isCancelled()) {
                    break;
                }
                i++;
            }
            DatabaseUtils.commit(db);
        } catch (Throwable e) {
            // a failed save still finishes with the after-treatment state, but returns an error code
            saveResult = -1876688382;
        } finally {
            DatabaseUtils.endTransaction(db);
            this.state = DownloadState.DOWNLOAD_AFTERTREATMENT;
            publishProgress(new Void[0]);
        }
        return saveResult;
    }

    /**
     * Merges one parsed entry into three places: the reading record (only when the server's update
     * date is newer), the personal counts row, and the book's content info. A null entry is
     * ignored. A failed query or statement is logged and ends this entry early, skipping the later
     * sections.
     */
    public final void saveBookInfo(SQLiteDatabase db, AppSettings settings, BookSyncEntry bookInfo) {
        if (bookInfo == null) {
            return;
        }
        String userId = settings.userId;
        String bookId = bookInfo.bookId;
        BookReadDao readInfoDao = new BookReadDao(db, 0);
        ArrayList whereValues = Preconditions2.buildArgs(userId, bookId);
        String whereClause = " WHERE USER_ID=? AND BOOK_ID=? ";
        ArrayList results;
        try {
            // The WHERE clause and its two arguments, user then book, must stay in the same order
            // as the placeholders.
            results = readInfoDao.queryBooks(whereClause, (String[]) whereValues.toArray(new String[whereValues.size()]), "");
        } catch (SQLException e) {
            ErrorLogger.logError(e, -1876688383);
            return;
        } catch (Throwable e) {
            ErrorLogger.logError(e, -1876688382);
            return;
        }
        LabeledCount targetBook = null;
        boolean isNewEntry = false;
        // The first matching row is used; when none exists, a new record with count 0 is built and
        // flagged for insert.
        if (!results.isEmpty()) {
            targetBook = (LabeledCount) results.get(0);
        }
        if (targetBook == null) {
            targetBook = new LabeledCount();
            targetBook.userId = userId;
            targetBook.bookId = bookId;
            targetBook.count = 0;
            isNewEntry = true;
        }
        // Reading fields are written only when the server's updateDate is later than the stored
        // one; a new record starts with no stored date.
        int compareResult = BookViewerHelper.compareDateTimes(bookInfo.syncInfo.updateDate, targetBook.updateDate);
        if (compareResult > 0) {
            BookSyncEntry.SyncInfoEntry infoGroup = bookInfo.syncInfo;
            targetBook.inputDate = infoGroup.inputDate;
            targetBook.label = infoGroup.offset;
            targetBook.percentPos = infoGroup.percentPos;
            targetBook.contentType = infoGroup.contentsType;
            targetBook.deviceType = infoGroup.deviceType;
            targetBook.updateDate = infoGroup.updateDate;
            // A finishedStatus of "1" sets count to 1, while "2" leaves the stored count as it
            // was.
            int readCount = StringUtils.parseDecimalOrMinusOne(infoGroup.finishedStatus);
            if (readCount != 2) {
                targetBook.count = readCount;
            }
            targetBook.syncDate = this.result.syncDate;
            if (isNewEntry) {
                readInfoDao.insert(targetBook);
            } else {
                readInfoDao.update(targetBook);
            }
            // Counted only for records actually written, not for skipped entries or for count-only
            // changes.
            this.updatedCount++;
        }
        int bookmarkCount = StringUtils.parseDecimalOrMinusOne(bookInfo.bookmarkCount);
        int newCounter = StringUtils.parseDecimalOrMinusOne(bookInfo.markerCount);
        int commentCounter = StringUtils.parseDecimalOrMinusOne(bookInfo.commentCount);
        // This section runs only when at least one count parses to zero or more. Each count is
        // applied only when it is zero or more, so any other value keeps the stored number, or the
        // field default on a new row.
        if (bookmarkCount >= 0 || newCounter >= 0 || commentCounter >= 0) {
            String targetUser = settings.userId;
            String targetBook2 = bookInfo.bookId;
            ReadInfoDao infoDao = new ReadInfoDao(db, 1);
            // The table name must be set before queryRows and the SQL strings below use it.
            infoDao.name = "READ_INFO_PERSONAL_STATE_TBL";
            ArrayList syncValues = Preconditions2.buildArgs(targetUser, targetBook2);
            String where2 = " WHERE USER_ID=? AND BOOK_ID=? ";
            ArrayList readInfos;
            try {
                readInfos = infoDao.queryRows(where2, (String[]) syncValues.toArray(new String[syncValues.size()]), "");
            } catch (SQLException e) {
                ErrorLogger.logError(e, -1875705343);
                return;
            } catch (Throwable e) {
                ErrorLogger.logError(e, -1875705342);
                return;
            }
            ReadInfoRow readInfoRow = null;
            boolean isNewRow = false;
            if (!readInfos.isEmpty()) {
                readInfoRow = (ReadInfoRow) readInfos.get(0);
            }
            if (readInfoRow == null) {
                readInfoRow = new ReadInfoRow();
                readInfoRow.userId = targetUser;
                readInfoRow.bookId = targetBook2;
                isNewRow = true;
            }
            if (bookmarkCount >= 0) {
                readInfoRow.bookmarkCount = bookmarkCount;
            }
            if (newCounter >= 0) {
                readInfoRow.markerCount = newCounter;
            }
            if (commentCounter >= 0) {
                readInfoRow.commentCount = commentCounter;
            }
            String tbl = infoDao.name;
            if (isNewRow) {
                // The insert binds every column. The extension columns come from the row as built
                // and are not set by this method.
                String insertSql = SharedHelpers.concatAll("INSERT INTO ", tbl, "(USER_ID, BOOK_ID, BOOKMARK_COUNT, COMMENT_COUNT, MARKER_COUNT, EXTENSION01, EXTENSION02, EXTENSION03, EXTENSION04, EXTENSION05) VALUES(?, ?, ?, ?, ?,?, ?, ?, ?, ?)");
                SQLiteStatement compiledStmt = null;
                try {
                    try {
                        compiledStmt = db.compileStatement(insertSql);
                        DatabaseHelper.bindStringOrEmpty(compiledStmt, 1, readInfoRow.userId);
                        DatabaseHelper.bindStringOrEmpty(compiledStmt, 2, readInfoRow.bookId);
                        compiledStmt.bindLong(3, readInfoRow.bookmarkCount);
                        compiledStmt.bindLong(4, readInfoRow.commentCount);
                        compiledStmt.bindLong(5, readInfoRow.markerCount);
                        DatabaseHelper.bindStringOrEmpty(compiledStmt, 6, readInfoRow.extension1);
                        DatabaseHelper.bindStringOrEmpty(compiledStmt, 7, readInfoRow.extension2);
                        DatabaseHelper.bindStringOrEmpty(compiledStmt, 8, readInfoRow.extension3);
                        DatabaseHelper.bindStringOrEmpty(compiledStmt, 9, readInfoRow.extension4);
                        DatabaseHelper.bindStringOrEmpty(compiledStmt, 10, readInfoRow.extension5);
                        compiledStmt.execute();
                    } finally {
                        if (compiledStmt != null) {
                            compiledStmt.close();
                        }
                    }
                } catch (SQLException e) {
                    ErrorLogger.logError(e, -1875705087);
                    return;
                } catch (Throwable e) {
                    ErrorLogger.logError(e, -1875705086);
                    return;
                }
            } else {
                // The update rewrites all columns, keys included, and matches the row by the same
                // user and book it writes back.
                String updateSql = SharedHelpers.concatAll("UPDATE ", tbl, " SET USER_ID=?, BOOK_ID=?, BOOKMARK_COUNT=?, COMMENT_COUNT=?, MARKER_COUNT=?, EXTENSION01=?, EXTENSION02=?, EXTENSION03=?, EXTENSION04=?, EXTENSION05=? WHERE USER_ID=? AND BOOK_ID=?");
                SQLiteStatement existingStmt = null;
                try {
                    try {
                        existingStmt = db.compileStatement(updateSql);
                        DatabaseHelper.bindStringOrEmpty(existingStmt, 1, readInfoRow.userId);
                        DatabaseHelper.bindStringOrEmpty(existingStmt, 2, readInfoRow.bookId);
                        existingStmt.bindLong(3, readInfoRow.bookmarkCount);
                        existingStmt.bindLong(4, readInfoRow.commentCount);
                        existingStmt.bindLong(5, readInfoRow.markerCount);
                        DatabaseHelper.bindStringOrEmpty(existingStmt, 6, readInfoRow.extension1);
                        DatabaseHelper.bindStringOrEmpty(existingStmt, 7, readInfoRow.extension2);
                        DatabaseHelper.bindStringOrEmpty(existingStmt, 8, readInfoRow.extension3);
                        DatabaseHelper.bindStringOrEmpty(existingStmt, 9, readInfoRow.extension4);
                        DatabaseHelper.bindStringOrEmpty(existingStmt, 10, readInfoRow.extension5);
                        DatabaseHelper.bindStringOrEmpty(existingStmt, 11, readInfoRow.userId);
                        DatabaseHelper.bindStringOrEmpty(existingStmt, 12, readInfoRow.bookId);
                        existingStmt.execute();
                    } finally {
                        if (existingStmt != null) {
                            existingStmt.close();
                        }
                    }
                } catch (SQLException e) {
                    ErrorLogger.logError(e, -1875704831);
                    return;
                } catch (Throwable e) {
                    ErrorLogger.logError(e, -1875704830);
                    return;
                }
            }
        }
        String userId2 = settings.userId;
        String bookId2 = bookInfo.bookId;
        TableAccessor accessor = new TableAccessor(db, 0);
        // When no content row exists for this user and book, the entry is complete and nothing
        // more is written.
        BookContentInfo contentInfo = accessor.findBook(userId2, bookId2);
        if (contentInfo == null) {
            return;
        }
        String newUpdate = bookInfo.syncInfo.updateDate;
        // lastReadDate only moves forward: an older or equal server date leaves the content row
        // unchanged.
        if (BookViewerHelper.compareDateTimes(newUpdate, contentInfo.lastReadDate) > 0) {
            contentInfo.lastReadDate = newUpdate;
            // lastPickupDate moves only when the new date is after both the purchase and the
            // download dates.
            if (BookViewerHelper.compareDateTimes(newUpdate, contentInfo.purchaseDate) > 0 && BookViewerHelper.compareDateTimes(newUpdate, contentInfo.downloadDate) > 0) {
                contentInfo.lastPickupDate = newUpdate;
            }
            accessor.updateBookInfo(contentInfo);
        }
    }

    @Override
    public final void onCancelled() {
        this.state = DownloadState.DOWNLOAD_CANCEL;
        if (this.listener != null) {
            this.listener.onStart(new Progress(this.state, this.totalBytes, this.downloadedBytes));
            TaskState taskState = new TaskState(0);
            taskState.progress = this.updatedCount;
            taskState.phase = this.state;
            this.listener.onFinish(taskState);
        }
    }

    @Override
    public final void onPostExecute(Object resultObj) {
        // The Integer code returned by doInBackground, 0 on success.
        Integer num = (Integer) resultObj;
        if (this.listener != null) {
            TaskState taskState = new TaskState(num);
            taskState.progress = this.updatedCount;
            taskState.phase = this.state;
            this.listener.onFinish(taskState);
        }
    }

    @Override
    public final void onProgressUpdate(Object[] voidArr) {
        // The progress arguments are unused; the listener receives the current state and byte
        // counters instead.
        if (this.listener != null) {
            this.listener.onStart(new Progress(this.state, this.totalBytes, this.downloadedBytes));
        }
    }
}
