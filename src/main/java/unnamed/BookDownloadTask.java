/*
 * Fetches a book's description from the store's book list URL as a background download task, fills
 * the BookIndex and the DownloadContentInfo from it, and readies the local folders and the shelf's
 * row before the book's files are downloaded. doInBackground first runs prepareBookFiles, which
 * removes leftover copies and, for a DIVF4 book whose index is already on disk, opens the viewer
 * engine's session and loads resume progress. Then downloadBook posts the request through
 * performRequestWithRetry and appendRequestParams, parses the XML reply, and either rebuilds the
 * local copy through initBook or keeps it. state, statusCode, errorCode, lastException and
 * sessionActive are shared between the background steps and the progress, cancel and finish
 * callbacks, and doInBackground's finally block closes the session when the task is cancelled or
 * downloadMode is 0.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import java.util.ArrayList;

import jp.co.seldevex.typesetting.bridgedifference.DifViewerManager;

import org.w3c.dom.Element;

public final class BookDownloadTask extends BaseDownloadTask {
    /** the book's index of this run (doInBackground's parameters: the request, in contentInfo, and this) */
    public BookIndex validator;
    /** the code of the failed step, reported with the progress (count) and the result */
    public int statusCode = 0;
    /**
     * The failing code of downloadBook (the request exception's code or a parse error code),
     * handed to the listener as TaskState.errorCode in onPostExecute.
     */
    public int errorCode = 0;
    /** set while the DIVF4 viewer engine's download session is open */
    public boolean sessionActive = false;

    /**
     * The request exception caught in doInBackground, passed on as TaskState.error when the task
     * finishes.
     */
    public DataAccessException lastException = null;

    public BookDownloadTask(Context context, BaseDownloadTask.DownloadListener downloadCallback) {
        super(context, downloadCallback);
    }

    /**
     * Posts the book-list request and appends the raw reply to sb. Credentials (userId, deviceId,
     * appPassword) are sent only for a purchased book (sample 0). The bookId goes out without its
     * trial suffix, so a sample and its purchased copy ask the server for the same id. The network
     * is checked before any connection is made, and a nonzero check result goes to
     * SharedHelpers.throwUnchecked instead of a fetch.
     */
    public final void appendRequestParams(DownloadContentInfo downloadContentInfo, StringBuilder sb) throws DataAccessException {
        ArrayList arrayList = new ArrayList();
        arrayList.add(new QueryParam("requestType", "1", true));
        arrayList.add(new QueryParam("deviceType", downloadContentInfo.deviceType, true));
        arrayList.add(new QueryParam("appId", downloadContentInfo.appId, true));
        if (downloadContentInfo.sample == 0) {
            arrayList.add(new QueryParam("userId", downloadContentInfo.userId, true));
            arrayList.add(new QueryParam("deviceId", downloadContentInfo.deviceId, true));
            arrayList.add(new QueryParam("appPassword", downloadContentInfo.appPassword, true));
        }
        arrayList.add(new QueryParam("bookId", BookIndex.stripTrialSuffix(downloadContentInfo.getBookId()), true));
        arrayList.add(new QueryParam("sample", downloadContentInfo.sample, 0));
        arrayList.add(new QueryParam("test", downloadContentInfo.test, 0));
        int iCheckNetworkError = BaseDownloadTask.checkNetworkError(getContext());
        if (iCheckNetworkError == 0) {
            UrlFetcher urlFetcher = HttpClientFactory.create();
            urlFetcher.post = true;
            sb.append(BaseDownloadTask.fetchString(urlFetcher, downloadContentInfo.bookListUrl, arrayList, this.status));
            return;
        }
        SharedHelpers.throwUnchecked(iCheckNetworkError);
    }

    /**
     * Runs appendRequestParams and rethrows its exception once no retry applies. Only in
     * downloadMode 1 does a failure with one of the listed codes lead to waiting for the network
     * and trying again. In every other mode, and on success or any other code, the loop ends after
     * that attempt.
     */
    public final void performRequestWithRetry(DownloadContentInfo downloadContentInfo, StringBuilder sb) throws DataAccessException {
        DataAccessException dataAccessException;
        while (true) {
            try {
                appendRequestParams(downloadContentInfo, sb);
                dataAccessException = null;
            } catch (DataAccessException e) {
                dataAccessException = e;
            }
            // 0 stands for success and matches no case below, so a successful request always
            // leaves the loop.
            int i = dataAccessException == null ? 0 : dataAccessException.errorCode;
            if (downloadContentInfo.downloadMode != 1) {
                break;
            }
            switch (i) {
                case -1871707903:
                case -1871707902:
                case -1870593790:
                case -1870593787:
                case -1870593023:
                    // Offline: wait until the network is back, then retry the request
                    DownloadState downloadState = this.state;
                    // The state saved just above is restored once the network returns, so the
                    // listener sees again the phase the task was in before going offline.
                    this.state = DownloadState.DOWNLOAD_NETWORK_OFFLINE;
                    publishProgress(new Void[0]);
                    // Polls once a second until the network check returns 0 or the task is
                    // cancelled; an interrupted sleep just starts the next poll.
                    do {
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e2) {
                        }
                    } while (BaseDownloadTask.checkNetworkError(getContext()) != 0 && !isCancelled());
                    // On cancel this break only leaves the switch; the break after the switch then
                    // leaves the loop, and the held exception is thrown.
                    if (isCancelled()) {
                        break;
                    }
                    this.state = downloadState;
                    publishProgress(new Void[0]);
                    continue;
                default:
                    break;
            }
            break;
        }
        if (dataAccessException != null) {
            throw dataAccessException;
        }
    }

    /**
     * Requests the book's description and returns 0 or an error code; a request exception is
     * recorded in errorCode and rethrown. The XML is checked step by step, and each missing part
     * sets xml to its own code, so only the first failure is reported. After parsing, the book is
     * compared with the stored shelf row to choose between rebuilding the local copy and keeping
     * it.
     */
    public final int downloadBook(DownloadContentInfo downloadContentInfo, BookIndex bookValidator) throws DataAccessException {
        StringBuilder sb = new StringBuilder();
        try {
            performRequestWithRetry(downloadContentInfo, sb);
        } catch (DataAccessException e) {
            this.errorCode = e.errorCode;
            throw e;
        }
        // A cancel during the request returns 0 without touching the index or the folders.
        if (isCancelled()) {
            return 0;
        }
        String string = sb.toString();
        AppSettings appSettings = AppSettings.getInstance(getContext());
        int xml;
        Element root = XmlUtils.parse(string);
        if (root == null) {
            xml = -1871445503;
        } else {
            String appVersion = XmlUtils.getChildText(root, "appVersion");
            // The app version is saved whenever it is present, even if the reply's code then
            // reports a failure.
            if (!StringUtils.isBlank(appVersion)) {
                appSettings.setAppVersion(appVersion);
                appSettings.save();
            }
            String code = XmlUtils.getChildText(root, "code");
            if (StringUtils.isBlank(code)) {
                xml = -1871445502;
            } else {
                // A nonzero code is mapped onto the base code: a parsed value of 10 gives
                // -2147414016 + 10, while a negative parsed value adds nothing and gives the base
                // itself. Only 0 goes on to read the book element.
                int iParseHexOrMinusOne = StringUtils.parseHexOrMinusOne(code);
                if (iParseHexOrMinusOne != 0) {
                    onResultCode(iParseHexOrMinusOne);
                    xml = -2147414016 + (iParseHexOrMinusOne > 0 ? iParseHexOrMinusOne : 0);
                } else {
                    Element bookElement = XmlUtils.getChild(root, "book");
                    if (bookElement == null) {
                        xml = -1871445501;
                    } else {
                        // freesheet is written as true for a sample (sample nonzero) and as false
                        // for a purchased book, before the element is serialised into the index.
                        XmlUtils.setChildValue(bookElement, "freesheet", (downloadContentInfo.sample == 0 ? PriceType.PURCHASE : PriceType.FREE) == PriceType.FREE ? "true" : "false");
                        // This is read before parseBookXml works on the new XML, so
                        // setBrowseLimitFlag below receives the value read before parsing, not one
                        // taken from this reply.
                        String browseLimit = bookValidator.info.browseLimitDate;
                        String bookXml = XmlUtils.toXmlString(bookElement);
                        String bookPath = downloadContentInfo.getSavePath();
                        bookValidator.indexXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>".concat(bookXml);
                        xml = bookValidator.parseBookXml();
                        if (xml == 0) {
                            ContentMetadata contentMetadata = bookValidator.info;
                            String contentId = contentMetadata.bookId;
                            // A sample's bookId gets the trial suffix, the form prepareBookFiles
                            // uses to find sample copies, although the request itself was sent
                            // without it.
                            contentMetadata.bookId = BookIndex.appendTrialSuffix(downloadContentInfo.sample != 0 ? 1 : 0, contentId);
                            // The index lives in the save folder: a save path of /books/123 gives
                            // /books/123/index.bin.
                            bookValidator.indexPath = StringUtils.withTrailingSlash(bookPath).concat("index.bin");
                        }
                        if (xml == 0) {
                            bookValidator.setBrowseLimitFlag(browseLimit);
                            // A DIVF4 book needs a progressive element carrying a Base64 key (flag
                            // 2 is NO_WRAP) and a rootUrl. Every other format needs a downloads
                            // list whose download entries give size, hash and fileName.
                            if (StringUtils.equalsIgnoreCaseNonBlank(bookValidator.info.format, "DIVF4")) {
                                Element progressiveElement = XmlUtils.getChild(root, "progressive");
                                if (progressiveElement == null) {
                                    xml = -1871445499;
                                } else {
                                    String encryption = XmlUtils.getChildText(progressiveElement, "encryption");
                                    if (StringUtils.isBlank(encryption)) {
                                        xml = -1871445498;
                                    } else {
                                        byte[] key = Base64.decode(encryption, 2);
                                        if (key != null) {
                                            downloadContentInfo.encryptionKey = (byte[]) key.clone();
                                        } else {
                                            downloadContentInfo.encryptionKey = new byte[0];
                                        }
                                        String rootUrl = XmlUtils.getChildText(progressiveElement, "rootUrl");
                                        if (StringUtils.isBlank(rootUrl)) {
                                            xml = -1871445497;
                                        } else {
                                            downloadContentInfo.rootUrl = rootUrl;
                                        }
                                    }
                                }
                            } else {
                                Element downloadsElement = XmlUtils.getChild(root, "downloads");
                                if (downloadsElement == null) {
                                    xml = -1871445500;
                                } else {
                                    ArrayList<String> arrayList = new ArrayList<>();
                                    arrayList.add("size");
                                    arrayList.add("hash");
                                    arrayList.add("fileName");
                                    downloadContentInfo.entries = XmlUtils.getEntries(downloadsElement, "download", arrayList);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Parse failures are recorded in errorCode before they are returned.
        if (xml != 0) {
            this.errorCode = xml;
            return xml;
        }
        ContentMetadata metadata = bookValidator.info;
        String format = metadata.format;
        // Only these nine formats, compared without regard to case, are accepted; any other
        // returns its error code without it being copied into errorCode.
        if (!StringUtils.equalsIgnoreCaseNonBlank(format, "XMDF") && !StringUtils.equalsIgnoreCaseNonBlank(format, "BSF") && !StringUtils.equalsIgnoreCaseNonBlank(format, "BSRMF") && !StringUtils.equalsIgnoreCaseNonBlank(format, "BOOK") && !StringUtils.equalsIgnoreCaseNonBlank(format, "DIVF2") && !StringUtils.equalsIgnoreCaseNonBlank(format, "MCBook") && !StringUtils.equalsIgnoreCaseNonBlank(format, "EPUBX") && !StringUtils.equalsIgnoreCaseNonBlank(format, "EPUB2IV") && !StringUtils.equalsIgnoreCaseNonBlank(format, "DIVF4")) {
            return -1871445247;
        }
        String accountId = metadata.userId;
        String contentId = metadata.bookId;
        SQLiteOpenHelper helper = BookDatabaseHelper.getInstance(getContext());
        BookContentInfo bookContentInfo = null;
        try {
            // A database error leaves bookContentInfo null, which is handled the same way as no
            // local copy.
            SQLiteDatabase readableDatabase = helper.getReadableDatabase();
            bookContentInfo = new TableAccessor(readableDatabase, 0).findBook(accountId, contentId);
        } catch (android.database.SQLException e2) {
        }
        // The copy is rebuilt when there is no row or its modified date is blank. For any format
        // but DIVF4, it is also rebuilt when the reply's modified date differs from the stored
        // one, so a DIVF4 book with a dated row is always kept.
        if (bookContentInfo == null || StringUtils.isBlank(bookContentInfo.contentModifiedDate) || (!StringUtils.equalsIgnoreCaseNonBlank(metadata.format, "DIVF4") && !StringUtils.equalsIgnoreCaseNonBlank(metadata.contentsModifiedDate, bookContentInfo.contentModifiedDate))) {
            // No matching local copy: start over with empty directories
            if (this.sessionActive) {
                closeSession();
            }
            BridgeFileUtils.clearDirectory(downloadContentInfo.getSavePath());
            BridgeFileUtils.clearDirectory(downloadContentInfo.licensePath);
            String bookFormat = metadata.format;
            String cachePath = downloadContentInfo.getCachePath(getContext());
            // The cache is cleared only for DIVF4, DIVF2 and EPUB2IV books, and only when it is
            // not the license folder already cleared above.
            if (!StringUtils.equalsIgnoreCaseNonBlank(cachePath, downloadContentInfo.licensePath) && (StringUtils.equalsIgnoreCaseNonBlank(bookFormat, "DIVF4") || StringUtils.equalsIgnoreCaseNonBlank(bookFormat, "DIVF2") || StringUtils.equalsIgnoreCaseNonBlank(bookFormat, "EPUB2IV"))) {
                BridgeFileUtils.clearDirectory(cachePath);
            }
            // initBook resets the shelf row and drops the resume row before validate runs; only
            // this rebuild path calls verifyIndex.
            initBook(bookValidator);
            xml = bookValidator.validate();
            if (xml == 0) {
                applyBookInfo(downloadContentInfo, bookValidator);
                xml = bookValidator.verifyIndex();
                if (xml == 0) {
                    xml = 0;
                }
            }
        } else {
            // Keeping the copy still validates the new index and hands on the folders, but leaves
            // the shelf row and the resume progress as they are.
            xml = bookValidator.validate();
            if (xml == 0) {
                applyBookInfo(downloadContentInfo, bookValidator);
            }
        }
        if (xml != 0) {
            return xml;
        }
        return 0;
    }

    /**
     * Clears leftovers before the request and returns 0 or an error code from the session setup.
     * str is a replacement device id, used only when the current one differs from the id stored in
     * the book's index. Folders are touched only for a shelf item marked NOT downloaded. A DIVF4
     * book with a loadable index on disk also gets the engine's session opened and its resume
     * progress loaded.
     */
    public final int prepareBookFiles(DownloadContentInfo downloadContentInfo, BookIndex bookValidator, String str) {
        BookItem bookItem;
        // Remove a leftover sample copy unless the purchased book is already downloaded
        if (downloadContentInfo.sample != 1 && ((bookItem = BookItem.findBook(getContext(), downloadContentInfo.userId, downloadContentInfo.getBookId())) == null || bookItem.getDownloadStatus() != DownloadStatus.DOWNLOADED)) {
            // Samples are shelved under the account #Samples with the trial-suffixed id; a sample
            // in any state other than NOT is removed from the library.
            String sampleId = BookIndex.appendTrialSuffix(1, downloadContentInfo.getBookId());
            BookItem sampleItem = BookItem.findBook(getContext(), "#Samples", sampleId);
            if (sampleItem != null && sampleItem.getDownloadStatus() != DownloadStatus.NOT) {
                sampleItem.removeFromLibrary(getContext(), null);
            }
        }
        BookItem existingItem = BookItem.findBook(getContext(), downloadContentInfo.userId, downloadContentInfo.getBookId());
        // When the save path is unchanged, the folders are emptied and reused; when it has moved,
        // the old folders and the cache are deleted outright.
        if (existingItem != null && existingItem.getDownloadStatus() == DownloadStatus.NOT) {
            if (StringUtils.equalsIgnoreCaseNonBlank(downloadContentInfo.getSavePath(), existingItem.getFilePath())) {
                BridgeFileUtils.clearDirectory(existingItem.getFilePath());
                BridgeFileUtils.clearDirectory(existingItem.getLicensePath());
                String format = existingItem.getFormat();
                String cachePath = downloadContentInfo.getCachePath(getContext());
                if (!StringUtils.equalsIgnoreCaseNonBlank(cachePath, existingItem.getLicensePath()) && (StringUtils.equalsIgnoreCaseNonBlank(format, "DIVF4") || StringUtils.equalsIgnoreCaseNonBlank(format, "DIVF2") || StringUtils.equalsIgnoreCaseNonBlank(format, "EPUB2IV"))) {
                    BridgeFileUtils.clearDirectory(cachePath);
                }
            } else {
                BridgeFileUtils.deleteDirectoryTree(existingItem.getFilePath());
                BridgeFileUtils.deleteDirectoryTree(existingItem.getLicensePath());
                BridgeFileUtils.deleteDirectoryTree(downloadContentInfo.getCachePath(getContext()));
            }
        }
        // Runs only when index.bin already exists and loads with 0; a book with no index on disk
        // skips all of this.
        if (BookIndex.exists(downloadContentInfo.getSavePath()) && bookValidator.loadIndex(downloadContentInfo.getSavePath()) == 0 && StringUtils.equalsIgnoreCaseNonBlank(bookValidator.info.format, "DIVF4")) {
            DifViewerManager.initV2("DIVF4");
            // Both paths are made relative to BridgeFileUtils.getRelativePath2(), and a blank
            // result for either one makes verifyPaths return its error code.
            downloadContentInfo.relativeBookPath = toRelativePath(downloadContentInfo.getSavePath(), BridgeFileUtils.getRelativePath2());
            downloadContentInfo.relativeCachePath = toRelativePath(downloadContentInfo.getCachePath(getContext()), BridgeFileUtils.getRelativePath2());
            int pathCheck = verifyPaths(downloadContentInfo.relativeBookPath, downloadContentInfo.relativeCachePath);
            if (pathCheck != 0) {
                return pathCheck;
            }
            String deviceId = downloadContentInfo.deviceId;
            // The swap lasts only across startSession; the original deviceId is put back right
            // after, whatever the result.
            if (!StringUtils.equalsIgnoreCaseNonBlank(deviceId, bookValidator.info.deviceId) && !StringUtils.isBlank(str)) {
                downloadContentInfo.deviceId = str;
            }
            // Closing first means a session left open by an earlier run is never opened twice;
            // closeSession does nothing when none is open.
            closeSession();
            int sessionResult = startSession(downloadContentInfo);
            downloadContentInfo.deviceId = deviceId;
            if (sessionResult != 0) {
                return sessionResult;
            }
            loadProgress(downloadContentInfo);
            // A book the shelf already marks as downloaded is shown as complete, whatever byte
            // count the resume row gave.
            if (isDownloadComplete(downloadContentInfo)) {
                this.downloadedBytes = this.totalBytes;
            }
            publishProgress(new Void[0]);
        }
        return 0;
    }

    /**
     * Takes the content info and the BookIndex as parameters 0 and 1, and an optional replacement
     * device id as parameter 2 (empty when absent). Each step's nonzero result sets
     * DOWNLOAD_ERROR, stores the code in statusCode and publishes it before returning it. A
     * DataAccessException from the request is handled the same way and is also kept in
     * lastException.
     */
    @Override
    public final Object doInBackground(Object[] objArr) {
        ResourceGuard resourceGuard = new ResourceGuard(getContext());
        resourceGuard.acquire();
        try {
            BridgeFileUtils.setDownloadActive(true);
            this.contentInfo = (DownloadContentInfo) objArr[0];
            this.validator = (BookIndex) objArr[1];
            String string = objArr.length >= 3 ? (String) objArr[2] : "";
            this.state = DownloadState.DOWNLOAD_PRETREATMENT;
            publishProgress(new Void[0]);
            int iPrepareBookFiles = prepareBookFiles(this.contentInfo, this.validator, string);
            if (iPrepareBookFiles != 0) {
                this.state = DownloadState.DOWNLOAD_ERROR;
                this.statusCode = iPrepareBookFiles;
                publishProgress(new Void[0]);
                return Integer.valueOf(iPrepareBookFiles);
            }
            DownloadContentInfo downloadContentInfo = this.contentInfo;
            // A sample that is already downloaded needs no new request, so the task exits with 0;
            // any other book is requested again.
            if (isDownloadComplete(downloadContentInfo) && downloadContentInfo.sample == 1) {
                this.state = DownloadState.DOWNLOAD_EXIT;
                return Integer.valueOf(0);
            }
            int iDownloadBook = downloadBook(this.contentInfo, this.validator);
            if (iDownloadBook != 0) {
                this.state = DownloadState.DOWNLOAD_ERROR;
                this.statusCode = iDownloadBook;
                publishProgress(new Void[0]);
                return Integer.valueOf(iDownloadBook);
            }
            // A cancel returns 0, the same value as a success.
            if (isCancelled()) {
                return Integer.valueOf(0);
            }
            return Integer.valueOf(iDownloadBook);
        } catch (DataAccessException e) {
            this.lastException = e;
            this.state = DownloadState.DOWNLOAD_ERROR;
            this.statusCode = e.errorCode;
            publishProgress(new Void[0]);
            BridgeFileUtils.setDownloadActive(false);
            return Integer.valueOf(e.errorCode);
        } finally {
            // In any other downloadMode, a task that was not cancelled leaves the DIVF4 session
            // open after it finishes.
            if ((isCancelled() || this.contentInfo.downloadMode == 0) && this.sessionActive) {
                closeSession();
            }
            BridgeFileUtils.setDownloadActive(false);
            resourceGuard.release();
        }
    }

    /** The path below root (root's own prefix removed), or the path as it is when not under root. */
    public static String toRelativePath(String path, String root) {
        if (StringUtils.isBlank(path) || StringUtils.isBlank(root)) {
            return path;
        }
        // The prefix needs the trailing slash: root /data/app turns /data/app/books/1 into
        // books/1, but leaves /data/apple/x unchanged.
        String prefix = StringUtils.withTrailingSlash(root);
        return path.startsWith(prefix) ? path.substring(prefix.length()) : path;
    }

    /** 0 when both the book's and the cache's paths are set, else the path error code. */
    public static int verifyPaths(String bookPath, String cachePath) {
        return StringUtils.isBlank(bookPath) || StringUtils.isBlank(cachePath) ? -1871445246 : 0;
    }

    /** Opens the DIVF4 engine's download session for the book (its download-info flag). */
    public final int startSession(DownloadContentInfo downloadContentInfo) {
        DifViewerManager.getV2Instance().setDownloadInfoStarted(true);
        this.sessionActive = true;
        return 0;
    }

    /** Closes the download session opened by startSession; 0 when none is open. */
    public final int closeSession() {
        if (this.sessionActive) {
            DifViewerManager.getV2Instance().setDownloadInfoStarted(false);
            this.sessionActive = false;
        }
        return 0;
    }

    /** Reads how far an earlier run got (the resume row) into downloadedBytes and totalBytes. */
    public final void loadProgress(DownloadContentInfo downloadContentInfo) {
        // A throwaway BookIndex carrying only the user and book id serves as the key for the
        // resume row; with no row, downloadedBytes starts at 0.
        this.totalBytes = EbookDownloadTask.totalSize(downloadContentInfo);
        BookIndex index = new BookIndex();
        index.info.userId = downloadContentInfo.userId;
        index.info.bookId = downloadContentInfo.getBookId();
        DownloadResumeInfo record = new EbookDownloadTask(getContext(), null).queryRecord(index);
        this.downloadedBytes = record == null ? 0 : record.totalSaveByte;
    }

    /** True when the shelf holds the book as downloaded. */
    public final boolean isDownloadComplete(DownloadContentInfo downloadContentInfo) {
        BookItem bookItem = BookItem.findBook(getContext(), downloadContentInfo.userId, downloadContentInfo.getBookId());
        return bookItem != null && bookItem.getDownloadStatus() == DownloadStatus.DOWNLOADED;
    }

    /**
     * A rebuilt copy starts from its first file: the resume row of the book is dropped, and the
     * shelf's row of the book is made, or brought up to date, from the store's book information,
     * as not downloaded (a sample is marked FREE_SHEET from the index's freesheet).
     */
    public final void initBook(BookIndex bookValidator) {
        SQLiteDatabase db = null;
        try {
            // The resume row's delete and the shelf row's insert or update share one transaction;
            // any failure is caught and skips commitTransaction.
            db = BookDatabaseHelper.getInstance(getContext()).getWritableDatabase();
            DatabaseUtils.beginTransaction(db);
            ContentMetadata info = bookValidator.info;
            new TableAccessor(db, 3).deleteBook(info.userId, info.bookId);
            TableAccessor books = new TableAccessor(db, 0);
            BookContentInfo row = books.findBook(info.userId, info.bookId);
            boolean isNew = row == null;
            if (isNew) {
                row = new BookContentInfo();
                row.userId = info.userId;
                row.bookId = info.bookId;
                // Purchase and pickup dates are set only for a new row, so rebuilding an existing
                // copy keeps them.
                row.purchaseDate = row.lastPickupDate = KindedJsonParser.currentDateString();
            }
            row.bookTitle = info.bookTitle;
            row.bookTitleKana = info.bookTitleKana;
            row.seriesId = info.seriesId;
            row.indexOfSeries = StringUtils.parseDecimalOrMinusOne(info.indexOfSeries);
            row.seriesName = info.seriesName;
            row.displayAuthorName = info.displayAuthors;
            row.publisher = info.publisher;
            row.contentModifiedDate = info.contentsModifiedDate;
            row.format = info.format;
            row.dataSetSize = StringUtils.parseDecimalOrMinusOne(info.dataSetSize);
            // The last image of size 324 becomes the thumbnail URL; if there is none, an existing
            // row keeps its earlier URL.
            for (ContentMetadata.BookImage image : info.images) {
                if (StringUtils.equalsIgnoreCaseNonBlank("324", image.imageSize)) {
                    row.thumbnailUrl = image.imagePath;
                }
            }
            row.freeSheet = StringUtils.equalsIgnoreCaseNonBlank(info.freeSheet, "true") ? 1 : 0;
            // a book the user takes into the library, bought or a sample (0 marks one a series list only names)
            row.purchaseFlag = 1;
            row.state = 0;
            row.downloadProgress = 0;
            if (isNew) {
                books.insertBookInfo(row);
            } else {
                books.updateBookInfo(row);
            }
            DatabaseUtils.commitTransaction(db);
        } catch (Throwable e) {
        } finally {
            DatabaseUtils.endTransaction(db);
        }
    }

    /** Hands the book's folders to the file download that follows (EbookDownloadTask). */
    public final void applyBookInfo(DownloadContentInfo downloadContentInfo, BookIndex bookValidator) {
        downloadContentInfo.targetDir = downloadContentInfo.getSavePath();
        downloadContentInfo.tempDir = downloadContentInfo.licensePath;
    }

    /**
     * Closes the session only for a DIVF4 book, the one format for which prepareBookFiles opens
     * it. Otherwise, or before doInBackground has set validator, it returns 0.
     */
    public final int stopSession() {
        BookIndex bookValidator = this.validator;
        if (bookValidator != null && StringUtils.equalsIgnoreCaseNonBlank(bookValidator.info.format, "DIVF4")) {
            return closeSession();
        }
        return 0;
    }

    /**
     * Sets the cancel state and reports it twice: first as a progress update labelled with the
     * book id, then as a finish with result 0 and the cancel phase.
     */
    @Override
    public final void onCancelled() {
        DownloadState downloadState = this.state = DownloadState.DOWNLOAD_CANCEL;
        BaseDownloadTask.DownloadListener downloadListener = this.listener;
        if (downloadListener != null) {
            BaseDownloadTask.Progress progress = new BaseDownloadTask.Progress(downloadState, this.totalBytes, this.downloadedBytes);
            progress.label = this.contentInfo.getBookId();
            downloadListener.onStart(progress);
            BaseDownloadTask.TaskState taskState = new BaseDownloadTask.TaskState(0);
            taskState.phase = this.state;
            taskState.setSettings(this.contentInfo);
            downloadListener.onFinish(taskState);
        }
    }

    /**
     * Hands the listener one TaskState holding the result, the phase, errorCode, the content info,
     * a clone of validator and any caught exception.
     */
    @Override
    public final void onPostExecute(Object obj) {
        Integer num = (Integer) obj;
        BaseDownloadTask.DownloadListener downloadListener = this.listener;
        if (downloadListener != null) {
            BaseDownloadTask.TaskState taskState = new BaseDownloadTask.TaskState(num.intValue());
            taskState.phase = this.state;
            taskState.errorCode = this.errorCode;
            taskState.setSettings(this.contentInfo);
            taskState.buffer = this.validator.clone();
            DataAccessException dataAccessException = this.lastException;
            if (dataAccessException != null) {
                taskState.error = dataAccessException;
            }
            // Any nonzero result sets bookInfoFailed.
            if (num.intValue() != 0) {
                taskState.bookInfoFailed = true;
            }
            downloadListener.onFinish(taskState);
        }
    }

    /**
     * Builds a fresh Progress from the shared fields on each publishProgress, with statusCode as
     * its count and the book id as its label.
     */
    @Override
    public final void onProgressUpdate(Object[] objArr) {
        BaseDownloadTask.DownloadListener downloadListener = this.listener;
        if (downloadListener != null) {
            BaseDownloadTask.Progress progress = new BaseDownloadTask.Progress(this.state, this.totalBytes, this.downloadedBytes);
            progress.count = this.statusCode;
            progress.label = this.contentInfo.getBookId();
            downloadListener.onStart(progress);
        }
    }
}
