package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Syncs the user's product list from the server into the local book tables, 500 products per page,
 * and stores resume state so a cancelled sync continues from the page it stopped on.
 */
public final class ProductSyncTask extends BaseDownloadTask {
    public int processedCount;
    public HashMap<String, BookInfo> pendingPurchases;
    public BookXmlParser syncResult;
    public DataAccessException error;

    public ProductSyncTask(Context ctx, DownloadListener s) {
        super(ctx, s);
    }

    @Override
    public final void onPostExecute(Integer result) {
        DownloadListener s = status;
        if (s != null) {
            TaskState task = new TaskState(result);
            task.progress = processedCount;
            task.phase = state;
            {
                // error is cleared at the start of each run, so only a failure of this run is
                // attached.
                DataAccessException e = this.error;
                if (e != null) {
                    task.error = e;
                }
            }
            s.onFinish(task);
        }
    }

    @Override
    public final void onProgressUpdate(Void[] values) {
        DownloadListener s = status;
        if (s != null) {
            Progress progress = new Progress(state, totalBytes, downloadedBytes);
            s.onStart(progress);
        }
    }

    @Override
    public final void onCancelled() {
        // Cancellation reports twice: a progress update carrying the cancel state, then a finish
        // with result 0.
        state = DownloadState.DOWNLOAD_CANCEL;

        DownloadListener s = status;
        if (s != null) {
            Progress progress = new Progress(state, totalBytes, downloadedBytes);
            s.onStart(progress);

            TaskState task = new TaskState(0);
            task.progress = processedCount;
            task.phase = state;
            s.onFinish(task);
        }
    }

    @Override
    public final Integer doInBackground(Object[] params) {
        ResourceGuard guard = new ResourceGuard(getContext());
        guard.open();
        // Cleared so a failure from an earlier run is not reported again.
        this.error = null;
        try {
            SyncRequest request = (SyncRequest) params[0];

            state = DownloadState.DOWNLOAD_PRETREATMENT;
            publishProgress();

            syncPages(request);
            // A cancelled run skips the exit state.
            if (isCancelled())
                return 0;

            state = DownloadState.DOWNLOAD_EXIT;
            publishProgress();

            return 0;
        } catch (DataAccessException e) {
            this.error = e;
            state = DownloadState.DOWNLOAD_ERROR;
            publishProgress();

            // The error code becomes the task result that onPostExecute passes to onFinish.
            return e.errorCode;
        } finally {
            guard.close();
        }
    }

    /**
     * Applies one product entry to the book tables. The replacement step does not return, so an
     * entry that also has an updated or deleted flag still goes through that branch.
     */
    public final void saveItem(SQLiteDatabase db, BookInfo info, AppSettings settings) throws DataAccessException {
        // Resolve user ID.
        if (StringUtils.isBlank(info.userId)) {
            info.userId = settings.userId;
        }

        // A deleted book that names a replacement marks the replacement book.
        if (!StringUtils.isBlank(info.deletedFlag)
                && !StringUtils.isBlank(info.replacementBookId)) {
            // Only a book already stored locally marks its replacement.
            if (new TableAccessor(db, 0).findBook(info.userId, info.bookId) != null) {
                String userId = info.userId;
                String bookId = info.replacementBookId;

                TableAccessor table = new TableAccessor(db, 0);
                BookContentInfo book = table.findBook(userId, bookId);
                boolean isNew;
                if (book == null) {
                    book = new BookContentInfo();
                    book.userId = userId;
                    book.bookId = bookId;
                    isNew = true;
                } else {
                    isNew = false;
                }

                // The replacement record is created if missing, but only a book not yet downloaded
                // (status 0) gets the flag.
                if (book.downloadStatus == 0) {
                    book.replacementAvailable = 1;
                }

                // Update table.
                if (isNew) {
                    table.insertBookInfo(book);
                } else {
                    table.updateBookInfo(book);
                }
            }
        }

        // Updated book: reset its download state unless it is kept.
        if (!StringUtils.isBlank(info.updatedFlag)) {
            String userId = info.userId;
            String bookId = info.bookId;

            TableAccessor table = new TableAccessor(db, 0);
            BookContentInfo book = table.findBook(userId, bookId);
            // An unknown updated book is stored as a bare record with only its IDs and the updated
            // flag.
            if (book == null) {
                book = new BookContentInfo();
                book.userId = userId;
                book.bookId = bookId;

                // updatedFlag is non-blank inside this branch, so updated is always 1 here.
                book.updated = StringUtils.isBlank(info.updatedFlag) ? 0 : 1;
                table.insertBookInfo(book);
                return;
            }

            // Files are kept when the download status is not 0, unless it is 3 with a file kind
            // other than DIVF4. Status 0, or status 3 with another kind, falls through to the
            // reset below.
            if (book.downloadStatus != 0
                    && (book.downloadStatus != 3
                        || StringUtils.equalsIgnoreCaseNonBlank(book.fileKind, "DIVF4"))) {
                book.updated = StringUtils.isBlank(info.updatedFlag) ? 0 : 1;
                table.updateBookInfo(book);
                return;
            }

            book.updated = StringUtils.isBlank(info.updatedFlag) ? 0 : 1;

            book.downloadStatus = 0;
            book.htmlPath = "";
            book.sourcePath = "";
            book.downloadProgress = 0;
            table.updateBookInfo(book);

            // The table-3 row for this book is removed along with the reset.
            new TableAccessor(db, 3).deleteBook(userId, bookId);

            {
                String mHtmlPath = book.htmlPath;
                if (!StringUtils.isBlank(mHtmlPath)) {
                    BridgeFileUtils.deleteDirectoryTree(mHtmlPath);
                }
            }

            {
                String mSourcePath = book.sourcePath;
                if (!StringUtils.isBlank(mSourcePath)) {
                    BridgeFileUtils.deleteDirectoryTree(mSourcePath);
                }
            }

            // The content directory is resolved from externalStorage, so the flag must still match
            // where the files are.
            BridgeFileUtils.deleteDirectoryTree(DownloadContentInfo.create(getContext(), userId, bookId, book.externalStorage == 1));
            return;
        }

        // Deleted book.
        if (!StringUtils.isBlank(info.deletedFlag)) {
            applyProduct(db, info);
            return;
        }

        // pendingPurchases is used without a null check and must be set before any entry is saved.
        HashMap<String, BookInfo> purchases = pendingPurchases;
        String userId = info.userId;
        String bookId = info.bookId;

        // Names and readings are joined with newlines in list order, e.g. authors "A" and "B" give
        // "A\nB".
        StringBuilder authorNames = new StringBuilder();
        StringBuilder authorReadings = new StringBuilder();
        ArrayList<BookInfo.ProductOption> options = info.authors;
        for (BookInfo.ProductOption author : options) {
            if (authorNames.length() != 0) {
                authorNames.append("\n");
            }
            authorNames.append(author.name);

            if (authorReadings.length() != 0) {
                authorReadings.append("\n");
            }
            authorReadings.append(author.nameReading);
        }

        TableAccessor table = new TableAccessor(db, 0);
        BookContentInfo book = table.findBook(userId, bookId);
        boolean isNew;
        if (book == null) {
            book = new BookContentInfo();
            book.userId = userId;
            book.bookId = bookId;
            isNew = true;
        } else {
            isNew = false;
        }

        // Store info.
        book.updated = StringUtils.isBlank(info.updatedFlag) ? 0 : 1;
        book.replacementBookId = info.replacementBookId;
        book.title = info.title;
        book.titleReading = info.titleReading;
        book.seriesId = info.seriesId;
        // An unparsable volume is stored as -1.
        book.volume = StringUtils.parseDecimalOrMinusOne(info.volume);
        book.seriesTitle = info.seriesTitle;
        book.seriesTitleReading = info.seriesTitleReading;
        book.genre = info.genre;
        book.publisher = info.publisher;
        book.label = info.label;
        book.price = info.price;
        book.description = info.description;
        book.coverUrl = info.coverUrl;
        book.releaseDate = info.releaseDate;
        book.saleEndDate = info.saleEndDate;
        book.thumbnailUrl = info.thumbnailUrl;
        book.sampleUrl = info.sampleUrl;
        book.pageCount = info.pageCount;
        book.direction = info.direction;
        book.rating = info.rating;
        // File information is only taken while the book is not downloaded.
        if (book.downloadStatus == 0) {
            book.fileKind = info.fileKind;
            book.fileUrl = info.fileUrl;
            // A null or non-numeric size stays -1, since Long.valueOf throws NumberFormatException
            // for both.
            long fileSize = -1L;
            try {
                fileSize = Long.valueOf(info.fileSize);
            } catch (NumberFormatException e) {
            }
            book.fileSize = fileSize;
            // An unparsable file version is stored as -1.
            book.fileVersion = StringUtils.parseDecimalOrMinusOne(info.fileVersion);
        }

        // Only the text "false", in any case, marks a book unavailable; blank or any other value
        // counts as available.
        book.available = StringUtils.equalsIgnoreCaseNonBlank(info.available, "false") ? 0 : 1;
        book.category = info.category;
        book.kind = info.getKind();
        // The read state is reset to 0 on every sync of the entry.
        book.readState = 0;
        // The search text has five newline-separated parts: title, title reading, author names,
        // author readings and publisher.
        book.searchText = info.title
                + '\n' + info.titleReading
                + '\n' + authorNames.toString()
                + '\n' + authorReadings.toString()
                + '\n' + info.publisher;

        // The first release date is set once and kept on later syncs.
        if (StringUtils.isBlank(book.firstReleaseDate)) {
            book.firstReleaseDate = info.releaseDate;
        }

        // Every synced entry is stored as registered and on internal storage.
        book.externalStorage = 0;
        book.registered = 1;

        // Update table.
        if (isNew) {
            table.insertBookInfo(book);
        } else {
            table.updateBookInfo(book);
        }

        // Store the authors of the book.
        for (BookInfo.ProductOption param : options) {
            String authorId = param.authorId;

            AuthorInfoTable authorTable = new AuthorInfoTable(db);
            Author author = authorTable.findByBookAndAuthor(bookId, authorId);
            boolean isNewAuthor;
            if (author == null) {
                author = new Author();
                author.bookId = bookId;
                author.authorId = authorId;
                isNewAuthor = true;
            } else {
                isNewAuthor = false;
            }

            author.name = param.name;
            author.nameReading = param.nameReading;

            // Update table.
            if (isNewAuthor) {
                authorTable.insert(author);
            } else {
                authorTable.update(author);
            }
        }

        // Remember the series of a purchased book for later use.
        String seriesId = info.seriesId;
        // Only the first purchased book seen per series is kept, and a null series ID is skipped.
        // syncPages saves these after each page and then clears the map.
        if (info.getPriceType() == PriceType.PURCHASE
            && seriesId != null
            && !purchases.containsKey(seriesId)) {
            purchases.put(seriesId, info);
        }
    }

    /**
     * Removes a registered book with all its rows and files. A book whose content is kept (same
     * status rule as the updated branch) only gets its deleted flag set. Callers that pass no
     * deletedFlag, like the expired-book cleanup, set it to 0.
     */
    public final void applyProduct(SQLiteDatabase db, BookInfo info) throws DataAccessException {
        String userId = info.userId;
        String bookId = info.bookId;

        TableAccessor table = new TableAccessor(db, 0);
        BookContentInfo book = table.findBook(userId, bookId);
        if (book != null && book.registered != 0) {
            if (book.downloadStatus != 0
                    && (book.downloadStatus != 3
                        || StringUtils.equalsIgnoreCaseNonBlank(book.fileKind, "DIVF4"))) {
                book.deleted = !StringUtils.isBlank(info.deletedFlag) ? 1 : 0;
                table.updateBookInfo(book);
                return;
            }

            // Delete database records.
            table.deleteBook(userId, bookId);
            // Rows for this book are removed from every related table before its files are
            // deleted.
            new TableAccessor(db, 3).deleteBook(userId, bookId);
            new BookReadDao(db, 0).deleteByUserAndBook(userId, bookId);
            new BookmarkTable(db).deleteBookmark(userId, bookId);
            new SqlTable(db, 0).deleteByUserAndBook(userId, bookId);
            new SqlTable(db, 2).deleteByUserAndBook(userId, bookId);

            {
                // The paths come from the record loaded before the deletes, so they still name the
                // book's files.
                String mHtmlPath = book.htmlPath;
                if (!StringUtils.isBlank(mHtmlPath)) {
                    BridgeFileUtils.deleteDirectoryTree(mHtmlPath);
                }
            }

            {
                String mSourcePath = book.sourcePath;
                if (!StringUtils.isBlank(mSourcePath)) {
                    BridgeFileUtils.deleteDirectoryTree(mSourcePath);
                }
            }

            // Delete contents file.
            BridgeFileUtils.deleteDirectoryTree(DownloadContentInfo.create(getContext(), userId, bookId, book.externalStorage == 1));
        }
    }

    /**
     * Resumes from the stored page and date window and requests pages until the server's last
     * page. Each page is saved in its own transaction. A failure goes to ErrorHandler and returns
     * before any sync state is written, so the next run repeats from the previously stored page.
     */
    public final void syncPages(SyncRequest request) throws DataAccessException {
        this.state = DownloadState.DOWNLOADING;
        publishProgress();

        SQLiteOpenHelper readHelper = BookDatabaseHelper.getInstance(getContext());
        AppSettings appSettings = AppSettings.load(getContext());
        SettingsSnapshot s = null;
        try {
            SQLiteDatabase db = readHelper.getReadableDatabase();
            // A failed read counts as no stored state: a full sync from page 1 with no date
            // window.
            s = new ReadingStateTable(db, 3).findUserState(appSettings.userId);
        } catch (DataAccessException _ignore) {
        }

        String since;
        int pageIndex;
        String until;
        if (s == null) {
            until = "";
            since = "";
            pageIndex = 1;
        } else {
            pageIndex = s.booklistDownloadRequestPage;
            since = s.booksSyncStartDate;
            until = s.booksSyncFinishDate;
        }

        // Products covered by earlier pages, e.g. resuming at page 3 skips 2 * 500 = 1000.
        int skipCount = (pageIndex - 1) * 500;
        boolean hasMore = true;
        while (hasMore) {
            String page = StringUtils.intToString(pageIndex);
            // This page size must match the 500 used for skipCount.
            String limit = StringUtils.intToString(500);
            StringBuilder xml = new StringBuilder();

            ArrayList<QueryParam> params = new ArrayList<QueryParam>();
            params.add(new QueryParam("requestType", "0", true));
            params.add(new QueryParam("deviceType", request.deviceType, true));
            params.add(new QueryParam("appId", request.appId, true));
            params.add(new QueryParam("userId", request.userId, true));
            params.add(new QueryParam("deviceId", request.deviceId, true));
            params.add(new QueryParam("appPassword", request.appPassword, true));
            params.add(new QueryParam("page", page, false));
            params.add(new QueryParam("count", limit, false));
            // Date bounds are sent only when set, so a first sync sends neither.
            if (!StringUtils.isBlank(since)) {
                params.add(new QueryParam("syncStartDate", since, false));
            }
            if (!StringUtils.isBlank(until)) {
                params.add(new QueryParam("syncFinishDate", until, false));
            }

            // The network is checked again before every page request.
            int networkResult = BaseDownloadTask.checkNetworkError(getContext());
            if (networkResult != 0) {
                ErrorHandler.handle(networkResult);
                return;
            }

            UrlFetcher connection = HttpClientFactory.create();
            connection.post = true;
            connection.readTimeout = 120000;

            InputStream input = BaseDownloadTask.downloadStream(connection, request.endpoint, params, downloadOptions);
            if (input == null) {
                ErrorHandler.handle(-1871576831);
                return;
            }

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            OutputStream output = new BufferedOutputStream(bytes);
            byte[] buffer = new byte[10240];
            int readResult;
            while (true) {
                int size;

                try {
                    size = input.read(buffer);
                } catch (IOException e) {
                    readResult = -1871576575;
                    break;
                }

                // End of stream or task cancelled.
                if (size == -1 || isCancelled()) {
                    // A cancel ends the read with a success code and a partial body. The cancel
                    // check after disconnect stops it before parsing.
                    readResult = 0;
                    break;
                }

                try {
                    output.write(buffer, 0, size);
                } catch (IOException e) {
                    readResult = -1871576574;
                    break;
                }
            }
            // BufferedOutputStream holds data it has not flushed, so output has to be closed
            // before bytes is read below.
            BaseDownloadTask.closeQuietly(output);
            try {
                input.close();
            } catch (IOException e) {
            }

            if (readResult == 0) {
                try {
                    byte[] data = bytes.toByteArray();
                    xml.append(new String(data, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    readResult = -1871576573;
                }
            }

            if (readResult != 0) {
                connection.disconnect();
                ErrorHandler.handle(readResult);
                return;
            }
            connection.disconnect();

            if (isCancelled()) {
                break;
            }

            // Parse response.
            StringBuffer totalPageCount = new StringBuffer();
            StringBuffer totalProductCount = new StringBuffer();
            StringBuffer displayPage = new StringBuffer();
            StringBuffer displayCount = new StringBuffer();
            StringBuffer syncDate = new StringBuffer();
            String body = xml.toString();
            AppSettings versionSettings = AppSettings.load(getContext());
            // The body is parsed twice: here for the header fields, and below with a pull parser
            // for the book entries.
            Element node = XmlUtils.parseDocument(body);
            int parseResult;
            if (node == null) {
                parseResult = -1871576319;
            } else {
                // Remember version code.
                String appVersion = XmlUtils.getChildText(node, "appVersion");
                if (!StringUtils.isBlank(appVersion)) {
                    versionSettings.setAppVersion(appVersion);
                    versionSettings.commit();
                }

                String codeText = XmlUtils.getChildText(node, "code");
                if (StringUtils.isBlank(codeText)) {
                    parseResult = -1871576318;
                } else {
                    int code = StringUtils.toInteger(codeText);
                    if (code != 0) {
                        handleResultCode(code);
                        // Map server error code.
                        if (code > 0) {
                            // For example, server code 5 becomes 5 - 2147414016 = -2147414011.
                            // Zero is excluded above, and every negative code maps to -2147414016.
                            parseResult = code - 2147414016;
                        } else {
                            parseResult = -2147414016;
                        }
                    } else {
                        // A missing header count reads as "0", and a missing syncDate as empty.
                        String text = XmlUtils.getChildText(node, "totalPageCount");
                        if (StringUtils.isBlank(text)) {
                            text = "0";
                        }
                        totalPageCount.append(text);

                        text = XmlUtils.getChildText(node, "totalProductCount");
                        if (StringUtils.isBlank(text)) {
                            text = "0";
                        }
                        totalProductCount.append(text);

                        text = XmlUtils.getChildText(node, "displayPage");
                        if (StringUtils.isBlank(text)) {
                            text = "0";
                        }
                        displayPage.append(text);

                        text = XmlUtils.getChildText(node, "displayCount");
                        if (StringUtils.isBlank(text)) {
                            text = "0";
                        }
                        displayCount.append(text);

                        text = XmlUtils.getChildText(node, "syncDate");
                        if (StringUtils.isBlank(text)) {
                            text = "";
                        }
                        syncDate.append(text);

                        // A missing or unparsable displayCount gives 0 or -1, so the page counts
                        // as empty and the count check below ends the loop.
                        if (StringUtils.parseDecimalOrMinusOne(displayCount.toString()) <= 0) {
                            // Nothing to parse on an empty page.
                            parseResult = 0;
                        } else {
                            // A new parser is made for each page, so syncResult.books holds only
                            // this page's entries when they are saved.
                            BookXmlParser bookParser = new BookXmlParser();
                            bookParser.books = new ArrayList<BookInfo>();
                            bookParser.currentBook = null;
                            bookParser.currentAuthor = null;
                            bookParser.currentImage = null;
                            this.syncResult = bookParser;

                            try {
                                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                                factory.setNamespaceAware(true);

                                XmlPullParser reader = factory.newPullParser();

                                reader.setInput(new StringReader(body));

                                int eventType = reader.getEventType();
                                while (eventType != XmlPullParser.END_DOCUMENT) {
                                    // Only start and end tag events are handed to bookParser.
                                    if (eventType == XmlPullParser.START_TAG ||
                                        eventType == XmlPullParser.END_TAG) {
                                        bookParser.parse(reader);
                                    }
                                    eventType = reader.next();
                                }
                                parseResult = 0;
                            } catch (XmlPullParserException e) {
                                parseResult = -1874591487;
                            } catch (IOException e) {
                                parseResult = -1874591486;
                            }
                        }
                    }
                }
            }

            if (parseResult != 0) {
                ErrorHandler.handle(parseResult);
                return;
            }

            if (isCancelled()) {
                break;
            }

            // until follows the syncDate of the latest response. After a full pass it becomes the
            // next sync's start date.
            until = syncDate.toString();
            int count = StringUtils.parseDecimalOrMinusOne(displayCount.toString());
            if (count > 0) {
                int pageTotal = StringUtils.parseDecimalOrMinusOne(totalPageCount.toString());
                int shownPage = StringUtils.parseDecimalOrMinusOne(displayPage.toString());
                // The last page is reached when the page just shown is at or past the reported
                // total.
                if (pageTotal <= shownPage) {
                    hasMore = false;
                }

                // Progress counts the products left from the resume point, e.g. 1200 products
                // resumed at page 3 give 1200 - 1000 = 200.
                totalBytes = StringUtils.parseDecimalOrMinusOne(totalProductCount.toString()) - skipCount;

                // Thumbnail caches are cleared only on an incremental sync, which has a stored
                // start date.
                boolean isIncremental = !StringUtils.isBlank(since);

                HashMap<String, BookInfo> seriesMap = this.pendingPurchases;
                SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(getContext());
                AppSettings settings = AppSettings.load(getContext());

                int saveResult;
                SQLiteDatabase db = null;
                try {
                    db = helper.getWritableDatabase();
                    // One transaction covers this page's books and the series records collected
                    // for them.
                    DatabaseUtils.beginTransaction(db);

                    // Save product info.
                    ArrayList<BookInfo> items = syncResult.books;
                    for (BookInfo info : items) {
                        saveItem(db, info, settings);

                        if (isIncremental) {
                            new ThumbnailPaths(getContext(), info.bookId, PriceType.PURCHASE).clearCache();
                        }

                        downloadedBytes += 1L;
                        publishProgress();

                        // A cancel stops after the current item, but the transaction is still
                        // marked successful, so items saved so far are kept. pageIndex is not
                        // advanced, so a resume fetches this page again.
                        if (isCancelled()) {
                            break;
                        }
                    }

                    // Save series info.
                    for (BookInfo info : seriesMap.values()) {
                        SeriesStatusRepository.saveSeriesRecord(db, info);
                    }

                    DatabaseUtils.markSuccessful(db);
                    saveResult = 0;
                } catch (DataAccessException e) {
                    saveResult = e.errorCode;
                } catch (Throwable e) {
                    saveResult = -1871575807;
                } finally {
                    DatabaseUtils.endTransaction(db);
                    // Cleared in every case, so series from one page are never saved again with a
                    // later page.
                    seriesMap.clear();
                }

                if (saveResult != 0) {
                    ErrorHandler.handle(saveResult);
                    return;
                }

                if (!isCancelled()) {
                    // Adds the server's displayCount, not the number of items saved.
                    this.processedCount += count;
                    // The next page follows the page the server reported, not the one requested.
                    pageIndex = shownPage + 1;
                    continue;
                }
            }
            // Reached on an empty page, after the last page, or on cancel.
            break;
        }

        String nextSync = CurrentDate.currentDateString();

        // A cancelled sync stores the current page and the same date window, so the next run
        // resumes where it stopped.
        if (isCancelled()) {
            saveSyncState(nextSync, pageIndex, since, until);
            return;
        }

        state = DownloadState.DOWNLOAD_AFTERTREATMENT;
        publishProgress();

        // A finished sync makes the next one start at page 1 from the last server syncDate with no
        // end date. If the server sent no syncDate, the next sync is a full one.
        saveSyncState(nextSync, 1, until, "");

        SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(getContext());
        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            DatabaseUtils.beginTransaction(db);

            String userId = AppSettings.load(getContext()).userId;
            String lastDateTimeAfter = BookViewerHelper.formatDateTime(new Date());

            // Remove expired books.
            TableAccessor table = new TableAccessor(db, 0);
            ArrayList<BookContentInfo> books = table.findExpiredBooks(userId, lastDateTimeAfter);
            for (BookContentInfo bookInfo : books) {
                BookInfo info = new BookInfo();
                info.bookId = bookInfo.bookId;
                info.userId = bookInfo.userId;
                applyProduct(db, info);
            }

            // Remove series records that no longer have books.
            ReadingStateTable series = new ReadingStateTable(db, 2);
            ArrayList<SeriesRecord> statuses = series.listByUser(userId);
            for (SeriesRecord seriesInfo : statuses) {
                String seriesId = seriesInfo.seriesId;
                // A series record is dropped once countSeriesFree returns 0 for it.
                if (table.countSeriesFree(userId, seriesId) == 0) {
                    series.deleteRows(userId, seriesId);
                }
            }

            DatabaseUtils.markSuccessful(db);
        } catch (Throwable e) {
        }
        DatabaseUtils.endTransaction(db);
    }

    /**
     * Upserts the single sync record of the current user. Failures are ignored, so the previous
     * state stays and the next run starts from it.
     */
    public final void saveSyncState(String currentDate, int pageIndex, String since, String until) {
        SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(getContext());

        AppSettings settings = AppSettings.load(getContext());

        SQLiteDatabase db = null;
        try {
            db = helper.getWritableDatabase();
            DatabaseUtils.beginTransaction(db);

            ReadingStateTable table = new ReadingStateTable(db, 3);
            SettingsSnapshot record = table.findUserState(settings.userId);
            boolean isNew;
            if (record == null) {
                record = new SettingsSnapshot();
                record.userId = settings.userId;
                isNew = true;
            } else {
                isNew = false;
            }

            // Store sync state.
            record.displayLastSyncDate = currentDate;
            record.booksSyncStartDate = since;
            record.booksSyncFinishDate = until;
            record.booklistDownloadRequestPage = pageIndex;

            // Update table.
            if (isNew) {
                table.insertUserState(record);
            } else {
                table.updateUserState(record);
            }

            DatabaseUtils.markSuccessful(db);
        } catch (Throwable e) {
        } finally {
            DatabaseUtils.endTransaction(db);
        }
    }
}
