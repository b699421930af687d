/*
 * Downloads the user's book list from a server in pages of 500, stores each page in local SQLite
 * tables and reports phases and counts to a DownloadListener. doInBackground calls syncPages,
 * which resumes from the page and date window stored for the user. For each page it posts the
 * request, reads and parses the XML, then saves every product through saveItem inside one
 * transaction. saveItem hands deleted products to applyProduct and collects purchased series in
 * pendingPurchases, which syncPages writes out and clears after each page. After the last page,
 * saveSyncState moves the window forward, and expired books and empty series are removed.
 */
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

public final class ProductSyncTask extends BaseDownloadTask<Object, Void, Integer> {
    /**
     * Sum of the displayCount values of pages fully saved without cancellation; reported as
     * progress in the final TaskState.
     */
    public int processedCount;
    /**
     * Series ID to the first purchased product seen for it on the current page; shared between
     * saveItem, which fills it, and syncPages, which saves and clears it.
     */
    public HashMap<String, ContentMetadata> pendingPurchases = new HashMap<>();
    /**
     * Parser of the most recent page; the save step reads its books list right after parsing.
     */
    public BookXmlParser syncResult;
    /**
     * Set only when doInBackground catches a DataAccessException, and reset to null at the start
     * of each run.
     */
    public DataAccessException error;

    public ProductSyncTask(Context ctx, DownloadListener s) {
        super(ctx, s);
    }

    @Override
    public final void onPostExecute(Integer result) {
        DownloadListener s = listener;
        if (s != null) {
            // The listener receives the result code, the product count and the last phase, so
            // after an error the phase is DOWNLOAD_ERROR.
            TaskState task = new TaskState(result);
            task.progress = processedCount;
            task.phase = state;
            {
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
        DownloadListener s = listener;
        if (s != null) {
            // In syncPages, totalBytes holds the number of products still to sync and
            // downloadedBytes counts saved products, not bytes.
            Progress progress = new Progress(state, totalBytes, downloadedBytes);
            s.onStart(progress);
        }
    }

    @Override
    public final void onCancelled() {
        // Set before notifying, so the listener sees DOWNLOAD_CANCEL in both the progress and the
        // finish report. The finish report always carries result 0.
        state = DownloadState.DOWNLOAD_CANCEL;

        DownloadListener s = listener;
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
        // Released in the finally block, so the guard is freed on success, on cancellation and on
        // a caught failure.
        guard.acquire();
        this.error = null;
        try {
            SyncRequest request = (SyncRequest) params[0];

            state = DownloadState.DOWNLOAD_PRETREATMENT;
            publishProgress();

            syncPages(request);
            // A cancelled run returns 0 without reaching DOWNLOAD_EXIT; onCancelled then reports
            // the cancel state.
            if (isCancelled())
                return 0;

            state = DownloadState.DOWNLOAD_EXIT;
            publishProgress();

            return 0;
        } catch (DataAccessException e) {
            this.error = e;
            state = DownloadState.DOWNLOAD_ERROR;
            publishProgress();

            // The exception's own error code becomes the task result that onPostExecute passes to
            // the listener.
            return e.errorCode;
        } finally {
            guard.release();
        }
    }

    /**
     * Applies one product entry to the book tables. A deleted book that names a replacement first
     * marks the replacement book; a deleted book is then removed, any other is stored.
     */
    public final void saveItem(SQLiteDatabase db, ContentMetadata info, AppSettings settings) throws DataAccessException {
        // Resolve user ID.
        if (StringUtils.isBlank(info.userId)) {
            // A product without a user ID is filed under the signed-in user from settings, and
            // that ID is used by every lookup below.
            info.userId = settings.userId;
        }

        // A deleted book that names a replacement marks the replacement book.
        if (!StringUtils.isBlank(info.deleteFlag)
                && !StringUtils.isBlank(info.changeBookId)) {
            // The replacement is only touched when the deleted book itself is already stored
            // locally.
            if (new TableAccessor(db, 0).findBook(info.userId, info.bookId) != null) {
                String userId = info.userId;
                String bookId = info.changeBookId;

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
                // (state 0) gets the flag.
                if (book.state == 0) {
                    book.contentUpdateFlag = 1;
                }

                // Update table.
                if (isNew) {
                    table.insertBookInfo(book);
                } else {
                    table.updateBookInfo(book);
                }
            }
        }

        // Deleted book.
        if (!StringUtils.isBlank(info.deleteFlag)) {
            applyProduct(db, info);
            return;
        }

        HashMap<String, ContentMetadata> purchases = pendingPurchases;
        String userId = info.userId;
        String bookId = info.bookId;

        StringBuilder authorNames = new StringBuilder();
        StringBuilder authorReadings = new StringBuilder();
        ArrayList<ContentMetadata.ProductOption> options = info.authors;
        // An author's name and reading are appended at the same position in two lists. For authors
        // A (reading a) and B (reading b), this gives "A\nB" and "a\nb". The separator depends
        // only on whether the builder is still empty.
        for (ContentMetadata.ProductOption author : options) {
            if (authorNames.length() != 0) {
                authorNames.append("\n");
            }
            authorNames.append(author.authorName);

            if (authorReadings.length() != 0) {
                authorReadings.append("\n");
            }
            authorReadings.append(author.authorKana);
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

        // A downloaded book whose content changed on the server is marked as updated.
        if (!isNew && book.state != 0
                && BookViewerHelper.compareDateTimes(info.contentsModifiedDate, book.contentModifiedDate) > 0) {
            book.contentUpdateFlag = 1;
        }

        // Store info.
        book.hiddenCloudFlag = StringUtils.isBlank(info.hiddenCloudFlag) ? 0 : 1;
        book.changeBookId = info.changeBookId;
        book.bookTitle = info.bookTitle;
        book.bookTitleKana = info.bookTitleKana;
        book.seriesId = info.seriesId;
        book.indexOfSeries = StringUtils.parseDecimalOrMinusOne(info.indexOfSeries);
        book.seriesName = info.seriesName;
        book.seriesNameKana = info.seriesNameKana;
        book.displayAuthorName = info.displayAuthors;
        book.publisher = info.publisher;
        book.purchaseUrl = info.purchaseUrl;
        book.ph2Category = info.ph2Category;
        book.brand = info.brand;
        book.isbn = info.isbn;
        book.contentModifiedDate = info.contentsModifiedDate;
        book.purchaseDate = info.purchaseDate;
        book.downloadLimitDate = info.downloadLimitDate;
        book.browseLimitDate = info.browseLimitDate;
        book.deviceId = info.deviceId;
        book.deviceType = info.deviceType;
        book.category = info.category;
        book.viewerTitle = info.viewerTitle;
        book.periodicalFlag = StringUtils.parseDecimalOrMinusOne(info.periodicalFlag);
        book.periodicalId = info.periodicalId;
        // The last image whose size code is "324" is the thumbnail.
        for (ContentMetadata.BookImage image : info.images) {
            if (StringUtils.equalsIgnoreCaseNonBlank("324", image.imageSize)) {
                book.thumbnailUrl = image.imagePath;
            }
        }
        // File information is only taken while the book is not downloaded.
        if (book.state == 0) {
            book.format = info.format;
            book.markerLimitSize = StringUtils.parseDecimalOrMinusOne(info.markerLimitSize);
            book.dataSetSize = StringUtils.parseDecimalOrMinusOne(info.dataSetSize);
        }
        // Only products whose price type is PURCHASE are stored with purchaseFlag 1; every other
        // type gives 0.
        book.purchaseFlag = info.getPriceType() == PriceType.PURCHASE ? 1 : 0;
        // Title, title reading, authors, readings and publisher joined by newlines; a null field
        // becomes the text "null" through string concatenation.
        book.searchString = info.bookTitle
                + '\n' + info.bookTitleKana
                + '\n' + authorNames.toString()
                + '\n' + authorReadings.toString()
                + '\n' + info.publisher;

        // Update table.
        if (isNew) {
            table.insertBookInfo(book);
        } else {
            table.updateBookInfo(book);
        }

        // Store the authors of the book.
        for (ContentMetadata.ProductOption param : options) {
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

            author.authorName = param.authorName;
            author.authorNameKana = param.authorKana;

            // Update table.
            if (isNewAuthor) {
                authorTable.insert(author);
            } else {
                authorTable.update(author);
            }
        }

        // Remember the series of a purchased book for later use.
        String seriesId = info.seriesId;
        // Only the first purchased book seen per series is kept, and a blank series ID is skipped.
        // syncPages saves these after each page and then clears the map.
        if (info.getPriceType() == PriceType.PURCHASE
            && !StringUtils.isBlank(seriesId)
            && !purchases.containsKey(seriesId)) {
            // Keeping the whole product lets the series record be built later from its fields.
            purchases.put(seriesId, info);
        }
    }

    /**
     * Removes a book with all its rows and files. A book whose content is kept (downloaded, and
     * not a partial download of a format other than DIVF4) only loses its right to use.
     */
    public final void applyProduct(SQLiteDatabase db, ContentMetadata info) throws DataAccessException {
        // Nothing happens when the book is not stored locally.
        String userId = info.userId;
        String bookId = info.bookId;

        TableAccessor table = new TableAccessor(db, 0);
        BookContentInfo book = table.findBook(userId, bookId);
        if (book != null) {
            // Examples: state 0 is deleted; state 3 with format "EPUB" is deleted; state 3 with
            // "divf4" is kept because the comparison ignores case; any other non-zero state is
            // kept.
            if (book.state != 0
                    && (book.state != 3
                        || StringUtils.equalsIgnoreCaseNonBlank(book.format, "DIVF4"))) {
                book.deleteRightToUseFlag = 1;
                table.updateBookInfo(book);
                return;
            }

            // Delete database records.
            table.deleteBook(userId, bookId);
            new TableAccessor(db, 3).deleteBook(userId, bookId);
            new BookReadDao(db, 0).deleteByUserAndBook(userId, bookId);
            new BookmarkTable(db).deleteBookmark(userId, bookId);
            new SqlTable(db, 0).deleteByUserAndBook(userId, bookId);
            new SqlTable(db, 2).deleteByUserAndBook(userId, bookId);

            {
                String savePath = book.savePath;
                if (!StringUtils.isBlank(savePath)) {
                    // The saved content directory and the temporary download directory are each
                    // removed only when a path is recorded.
                    BridgeFileUtils.deleteDirectoryTree(savePath);
                }
            }

            {
                String tempSavePath = book.tempSavePath;
                if (!StringUtils.isBlank(tempSavePath)) {
                    BridgeFileUtils.deleteDirectoryTree(tempSavePath);
                }
            }
        }
    }

    /**
     * Resumes from the stored page and date window and requests pages until the server's last
     * page. Each page is saved in its own transaction. A failure throws its code and returns
     * before any sync state is written, so the next run repeats from the previously stored page.
     */
    public final void syncPages(SyncRequest request) throws DataAccessException {
        // The read of stored state below happens after this progress report.
        this.state = DownloadState.DOWNLOADING;
        publishProgress();

        SQLiteOpenHelper readHelper = BookDatabaseHelper.getInstance(getContext());
        AppSettings appSettings = AppSettings.load(getContext());
        SettingsSnapshot s = null;
        try {
            SQLiteDatabase db = readHelper.getReadableDatabase();
            // A runtime failure while reading stored state leaves s null, so the sync starts over
            // from page 1 with no date window.
            s = new ReadingStateTable(db, 3).findUserState(appSettings.userId);
        } catch (RuntimeException _ignore) {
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

        // Products on pages before the resume page, which are already counted; for example,
        // resuming at page 3 gives 1000. It is used later to compute how many products remain.
        int skipCount = (pageIndex - 1) * 500;
        boolean hasMore = true;
        while (hasMore) {
            String page = StringUtils.intToString(pageIndex);
            // The page size, 500, is the same constant used for skipCount.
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
            // The date window is sent only when set, so a first sync, with both blank, requests
            // the full list.
            if (!StringUtils.isBlank(since)) {
                params.add(new QueryParam("syncStartDate", since, false));
            }
            if (!StringUtils.isBlank(until)) {
                params.add(new QueryParam("syncFinishDate", until, false));
            }

            // The network is checked again before every page, so a connection lost mid-sync ends
            // the run with the network code.
            int networkResult = BaseDownloadTask.checkNetworkError(getContext());
            if (networkResult != 0) {
                SharedHelpers.throwUnchecked(networkResult);
                return;
            }

            UrlFetcher connection = HttpClientFactory.create();
            connection.post = true;
            // 120000 ms, a two-minute read timeout for each page request.
            connection.readTimeout = 120000;

            InputStream input = BaseDownloadTask.downloadStream(connection, request.url, params, status);
            if (input == null) {
                SharedHelpers.throwUnchecked(-1871576831);
                return;
            }

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            OutputStream output = new BufferedOutputStream(bytes);
            // The body is copied 10240 bytes at a time into memory and decoded only once it is
            // complete.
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
                    // Cancellation counts as a normal end of reading; the isCancelled check after
                    // disconnecting then leaves the loop before the partial body is parsed.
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
            // Closing the buffered stream flushes its last buffered bytes into bytes before
            // toByteArray reads them.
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
                // The connection is disconnected on both the failure path and the success path.
                connection.disconnect();
                SharedHelpers.throwUnchecked(readResult);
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
            // A body that XmlUtils cannot parse into an element becomes the parse error code,
            // without looking at any fields.
            Element node = XmlUtils.parse(body);
            int parseResult;
            if (node == null) {
                parseResult = -1871576319;
            } else {
                // Remember version code.
                String appVersion = XmlUtils.getChildText(node, "appVersion");
                if (!StringUtils.isBlank(appVersion)) {
                    // The server's app version is stored before the result code is checked, so it
                    // is kept even when the request failed.
                    versionSettings.setAppVersion(appVersion);
                    versionSettings.commit();
                }

                String codeText = XmlUtils.getChildText(node, "code");
                if (StringUtils.isBlank(codeText)) {
                    parseResult = -1871576318;
                } else {
                    int code = StringUtils.parseHexOrMinusOne(codeText);
                    if (code != 0) {
                        // The server code goes to onResultCode before being mapped to a task
                        // error.
                        onResultCode(code);
                        // Map server error code.
                        if (code > 0) {
                            // A positive code is shifted into a fixed range; for example, 5
                            // becomes 5 - 2147414016 = -2147414011. Any negative value maps to
                            // -2147414016.
                            parseResult = code - 2147414016;
                        } else {
                            parseResult = -2147414016;
                        }
                    } else {
                        // Missing counts default to "0" and a missing sync date defaults to "", so
                        // the parsing below never sees null.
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

                        // A page with no products skips parsing. count is then not positive, so
                        // the loop ends at the break below without saving.
                        if (StringUtils.parseDecimalOrMinusOne(displayCount.toString()) <= 0) {
                            // Nothing to parse on an empty page.
                            parseResult = 0;
                        } else {
                            // A fresh parser for each page makes sure books from an earlier page
                            // are not saved again.
                            BookXmlParser bookParser = new BookXmlParser();
                            bookParser.books = new ArrayList<ContentMetadata>();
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
                                // Only start and end tags are forwarded to the book parser; this
                                // loop steps over every other event.
                                while (eventType != XmlPullParser.END_DOCUMENT) {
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
                SharedHelpers.throwUnchecked(parseResult);
                return;
            }

            if (isCancelled()) {
                break;
            }

            // Each page replaces until with the server's sync date. It is stored on cancel, or
            // becomes the next start date after a full sync.
            until = syncDate.toString();
            int count = StringUtils.parseDecimalOrMinusOne(displayCount.toString());
            if (count > 0) {
                int pageTotal = StringUtils.parseDecimalOrMinusOne(totalPageCount.toString());
                int shownPage = StringUtils.parseDecimalOrMinusOne(displayPage.toString());
                // For example, totalPageCount 3 and displayPage 3 mark the last page; this page is
                // still saved before the loop ends.
                if (pageTotal <= shownPage) {
                    hasMore = false;
                }

                // For example, 1200 products in total, resumed at page 3, gives 1200 - 1000 = 200
                // still to sync.
                totalBytes = StringUtils.parseDecimalOrMinusOne(totalProductCount.toString()) - skipCount;

                // With a start date set, the sync is incremental, so each saved book's thumbnail
                // cache is cleared to pick up changed images.
                boolean isIncremental = !StringUtils.isBlank(since);

                HashMap<String, ContentMetadata> seriesMap = this.pendingPurchases;
                SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(getContext());
                AppSettings settings = AppSettings.load(getContext());

                int saveResult;
                SQLiteDatabase db = null;
                try {
                    db = helper.getWritableDatabase();
                    // All products of the page and its series records are written in this single
                    // transaction, and markSuccessful is reached only if every save succeeds.
                    DatabaseUtils.beginTransaction(db);

                    // Save product info.
                    ArrayList<ContentMetadata> items = syncResult.books;
                    for (ContentMetadata info : items) {
                        saveItem(db, info, settings);

                        if (isIncremental) {
                            new ThumbnailPaths(getContext(), info.bookId, PriceType.PURCHASE).clearCache();
                        }

                        downloadedBytes += 1L;
                        publishProgress();

                        if (isCancelled()) {
                            // On cancel the remaining items are skipped, but series are still
                            // saved and the transaction is marked successful. Because pageIndex is
                            // not advanced, a resumed run repeats this page.
                            break;
                        }
                    }

                    // Save series info.
                    for (ContentMetadata info : seriesMap.values()) {
                        SeriesStatusRepository.saveSeriesRecord(db, info);
                    }

                    DatabaseUtils.markSuccessful(db);
                    saveResult = 0;
                } catch (DataAccessException e) {
                    saveResult = e.errorCode;
                } catch (Throwable e) {
                    // Any other failure during the save, including a runtime error, maps to one
                    // fixed code.
                    saveResult = -1871575807;
                } finally {
                    DatabaseUtils.endTransaction(db);
                    // Cleared even on failure, so series from this page never leak into the next
                    // page or the next run.
                    seriesMap.clear();
                }

                if (saveResult != 0) {
                    SharedHelpers.throwUnchecked(saveResult);
                    return;
                }

                if (!isCancelled()) {
                    this.processedCount += count;
                    // The next page follows the page number reported by the server, not a local
                    // counter.
                    pageIndex = shownPage + 1;
                    continue;
                }
            }
            // Reached on an empty page, on the last page after its save, or when cancelled after a
            // save.
            break;
        }

        String nextSync = KindedJsonParser.currentDateString();

        if (isCancelled()) {
            // A cancelled sync keeps the same start date, the latest server sync date and the
            // current page, so the next run resumes there.
            saveSyncState(nextSync, pageIndex, since, until);
            return;
        }

        state = DownloadState.DOWNLOAD_AFTERTREATMENT;
        publishProgress();

        // After a full sync, the next run starts at page 1 from the last server sync date with no
        // end date. For example, syncDate S makes the next request send syncStartDate=S only.
        saveSyncState(nextSync, 1, until, "");

        SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(getContext());
        SQLiteDatabase db = null;
        // Cleanup failures are swallowed; since the catch takes every Throwable, endTransaction
        // after it still runs.
        try {
            db = helper.getWritableDatabase();
            DatabaseUtils.beginTransaction(db);

            String userId = AppSettings.load(getContext()).userId;
            String lastDateTimeAfter = BookViewerHelper.formatDateTime(new Date());

            // Remove expired books.
            TableAccessor table = new TableAccessor(db, 0);
            // Expiry is checked against the current time. Each expired book goes through
            // applyProduct, so a book whose content is kept is only flagged and not deleted.
            ArrayList<BookContentInfo> books = table.findExpiredBooks(userId, lastDateTimeAfter);
            for (BookContentInfo bookInfo : books) {
                ContentMetadata info = new ContentMetadata();
                info.bookId = bookInfo.bookId;
                info.userId = bookInfo.userId;
                applyProduct(db, info);
            }

            // Remove series records that no longer have books.
            ReadingStateTable series = new ReadingStateTable(db, 2);
            ArrayList<SeriesRecord> statuses = series.listByUser(userId);
            for (SeriesRecord seriesInfo : statuses) {
                String seriesId = seriesInfo.seriesId;
                // A series record is removed only when countSeriesFree reports 0 for its user and
                // series ID.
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
     * Inserts or updates the user's row in the same state table that syncPages reads when it
     * starts. Any failure is swallowed, so a failed write leaves the previously stored page and
     * window in place.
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
