/*
 * Reports a list of DownloadContentInfo entries to a server and brings local data in line, in the
 * background. doInBackground first calls sendBookStatus, which posts the list as XML and, when the
 * reply counts as success, rewrites each book's row inside one database transaction. Next,
 * syncLocalBooks drops the continuation lists of affected series, and finally
 * ContentDeleteController deletes the cloud contents of listed books that are still downloaded.
 * Each stage sets the shared state field and publishes progress. onPostExecute or onCancelled then
 * release the controller and hand a TaskState to the listener's onFinish.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.seldevex.eps.ebook_app.android.R;

import org.w3c.dom.Element;

public final class CloudBookSyncTask
        extends BaseDownloadTask
{
    /**
     * Used by doInBackground for the final deletion and released in both onPostExecute and
     * onCancelled.
     */
    public ContentDeleteController syncManager = new ContentDeleteController();
    /**
     * Set only when the final content deletion returns an error; onPostExecute passes it on as the
     * result's paused flag.
     */
    public boolean hadError;

    public CloudBookSyncTask(Context context, BaseDownloadTask.DownloadListener listener)
    {
        super(context, listener);
    }

    @Override
    public final void onProgressUpdate(Object[] unusedValues) {
        // Ignores its arguments and passes a snapshot of state and both byte counters to the
        // listener through onStart.
        final BaseDownloadTask.DownloadListener listener = this.listener;

        if (listener != null)
        {
            listener.onStart(new Progress(this.state, this.totalBytes, this.downloadedBytes));
        }
    }

    @Override
    public final void onCancelled()
    {
        // A cancelled run reports DOWNLOAD_CANCEL with result code 0, both as a last progress
        // snapshot and as the finish result.
        this.state = DownloadState.DOWNLOAD_CANCEL;
        final ContentDeleteController deleteManager = this.syncManager;
        if (deleteManager != null)
            { ContentDeleteController.release(); }
        final BaseDownloadTask.DownloadListener listener = this.listener;
        if (listener != null)
        {
            listener.onStart(new Progress(this.state, this.totalBytes, this.downloadedBytes));
            final TaskState result = new TaskState(0);

            result.phase = this.state;

            listener.onFinish(result);
        }
    }

    @Override
    public final void onPostExecute(Object resultObj)
    {
        // The boxed Integer from doInBackground, where 0 covers success, a noticed cancel and an
        // interrupted deletion.
        final int resultCode = (int)(Integer)resultObj;
        final ContentDeleteController deleteManager = this.syncManager;
        if (deleteManager != null)
            { ContentDeleteController.release(); }
        final BaseDownloadTask.DownloadListener listener = this.listener;
        if (listener != null)
        {
            final TaskState result = new TaskState(resultCode);

            result.phase = this.state;
            result.paused = this.hadError;

            listener.onFinish(result);
        }
    }

    @Override
    public final Object doInBackground(Object[] args)
    {
        // The guard is acquired before any work and released in the finally block, so it is freed
        // on every return path and on exceptions.
        final ResourceGuard guard = new ResourceGuard(this.getContext());

        guard.acquire();
        int errorCode = 0;

        try
        {
            // args[0] must be an ArrayList of DownloadContentInfo, and each element is cast as it
            // is used.
            final ArrayList bookList = (ArrayList)args[0];

            this.state = DownloadState.DOWNLOAD_PRETREATMENT;

            this.publishProgress(new Void[0]);

            boolean failed = false;

            // Sending sets state to DOWNLOADING and may update the database; a non-zero code ends
            // the run here with DOWNLOAD_ERROR.
            int errorCode2 = this.sendBookStatus(bookList);

            if (errorCode2 != 0)
            {
                this.state = DownloadState.DOWNLOAD_ERROR;

                this.publishProgress(new Void[0]);

                errorCode = errorCode2;
                failed = true;

            }

            if ( ! failed)
            {
                // A cancel noticed between stages returns 0 rather than an error code.
                if (this.isCancelled())
                {
                    errorCode = 0;
                } else {
                    // Publishes again, with the state sendBookStatus left, before the local series
                    // cleanup.
                    this.publishProgress(new Void[0]);
                    this.syncLocalBooks(bookList);

                    final ArrayList<BookItem> deleteList = new ArrayList<>();
                    // Only books that still exist locally and whose download status is not NOT are
                    // passed for deletion.
                    for (final Object item : bookList) {

                        final DownloadContentInfo downloadInfo = (DownloadContentInfo) item;
                        final BookItem book = BookItem.findBook(this.getContext(), downloadInfo.userId, downloadInfo.getBookId());

                        if (book != null)
                        {
                            if (book.getDownloadStatus() != DownloadStatus.NOT)
                            {
                                deleteList.add(book);
                            }
                        }
                    }
                    // An interrupted deletion is a cancel, which yields 0 below.
                    int syncError;
                    try
                    {
                        syncError = this.syncManager.deleteContents(this.getContext(), deleteList, ContentDeleteController.DeleteTarget.CLOUD, null).result;
                    } catch (final InterruptedException e)
                    {
                        syncError = 0;
                    } catch (final DataAccessException e)
                    {
                        syncError = e.code;
                    }

                    // A deletion error is the only path that sets hadError, so the finish result
                    // can tell it apart from a failed status send.
                    if (syncError != 0)
                    {
                        this.state = DownloadState.DOWNLOAD_ERROR;

                        this.publishProgress(new Void[0]);

                        this.hadError = true;
                        errorCode = syncError;

                    } else {
                        if (this.isCancelled()) {
                            errorCode = 0;

                        } else {
                            // DOWNLOAD_EXIT is published only when both the send and the deletion
                            // succeeded and no cancel was seen; errorCode stays 0.
                            this.state = DownloadState.DOWNLOAD_EXIT;

                            this.publishProgress(new Void[0]);

                            errorCode = syncError;
                        }
                    }
                }

            }

            return errorCode;
        } finally {
            guard.release();
        }
    }

    /**
     * Posts the status XML together with the device, app and user credentials from AppSettings and
     * reads the code in the reply. When that code counts as success, it updates every listed
     * book's row in one transaction. Returns 0 or an error code.
     */
    public final int sendBookStatus(ArrayList bookList)
    {
        this.state = DownloadState.DOWNLOADING;

        this.publishProgress(new Void[0]);

        final StringBuilder sb = new StringBuilder();
        final AppSettings settings = AppSettings.getInstance(this.getContext());
        final String ret = this.getContext().getString(R.string.h_url_change_status);
        final ArrayList queryParams = new ArrayList();
        final String value1 = this.getContext().getString(R.string.h_device_type);
        queryParams.add(new QueryParam("deviceType", value1));
        final String value2 = this.getContext().getString(R.string.h_app_id);
        queryParams.add(new QueryParam("appId", value2));
        final String value3 = settings.userId;
        queryParams.add(new QueryParam("userId", value3));
        final String value4 = settings.getDeviceId();
        queryParams.add(new QueryParam("deviceId", value4));
        final String value5 = settings.appPassword;
        queryParams.add(new QueryParam("appPassword", value5));
        // The body nests one book element per entry inside books. Each holds a bookId element,
        // left empty when the id is blank, plus an empty hiddenCloudFlag element only when the
        // entry's flag is 1, and a line break follows each element.
        final XmlWriter xml = new XmlWriter();
        // The local buffer is the writer's own buffer, so the text appended straight to xml.buffer
        // below also ends up in xmlStr.
        final StringBuffer buffer = xml.buffer = new StringBuffer();
        xml.writeDeclaration();
        final String lineBreak = XmlWriterConstants.NEWLINE;
        xml.write(lineBreak);
        xml.startTag("books");
        xml.write(lineBreak);
        for (final Object obj : bookList)
        {
            final DownloadContentInfo downloadInfo = (DownloadContentInfo)obj;
            xml.startTag("book");
            final String lineBreak2 = XmlWriterConstants.NEWLINE;
            xml.write(lineBreak2);
            final String contentId = downloadInfo.getBookId();
            xml.startTag("bookId");
            if ( ! StringUtils.isBlank(contentId))
            {
                xml.write(contentId);
            }
            xml.endTag("bookId");
            xml.write(lineBreak2);

            if (downloadInfo.hiddenCloudFlag == 1)
            {
                // written as an empty element
                final StringBuffer out = xml.buffer;
                if (out != null)
                {
                    out.append("<").append("hiddenCloudFlag").append("/>");
                }
                xml.write(lineBreak2);
            }
            xml.endTag("book");
            xml.write(lineBreak2);
        }
        xml.endTag("books");
        final String xmlStr = buffer.toString();
        queryParams.add(new QueryParam("status", xmlStr));

        // When the network check fails, the request is skipped and the check's code is returned
        // unchanged.
        int result = BaseDownloadTask.checkNetworkError(this.getContext());
        if (result == 0)
        {
            final UrlFetcher fetcher = HttpClientFactory.create();
            fetcher.post = true;

            try
            {
                // Posts to the h_url_change_status URL; a DataAccessException from the fetch
                // becomes the returned code.
                final String str = BaseDownloadTask.fetchString(fetcher, ret, queryParams, this.status);
                sb.append(str);
                result = 0;
            } catch (final DataAccessException e)
            {
                result = e.code;
            }

        }
        if (result != 0)
        {
            return result;
        }

        // A cancel after a successful send returns 0 without parsing the reply or touching the
        // database.
        if (this.isCancelled())
            { return 0; }

        final String responseStr = sb.toString();

        final AppSettings settings2 = AppSettings.getInstance(this.getContext());

        final Element root = XmlUtils.parse(responseStr);
        if (root == null)
        {
            // An unparseable reply and a reply without a code each get their own fixed error code.
            result = -1870397183;
        } else {
            // A non-blank appVersion in the reply is saved even when the code reports an error.
            final String appVersion = XmlUtils.getText(root, "appVersion");
            if ( ! StringUtils.isBlank(appVersion))
            {
                settings2.setAppVersion(appVersion);
                settings2.save();
            }
            final String codeStr = XmlUtils.getText(root, "code");
            if (StringUtils.isBlank(codeStr))
            {
                result = -1870397182;
            } else {
                final int errorCode4 = StringUtils.parseHexOrMinusOne(codeStr);
                if (errorCode4 != 0)
                {
                    this.onResultCode(errorCode4);
                    if (errorCode4 > 0)
                    {
                        // A positive server code c maps to c - 2147409920, which is 0x80012000 +
                        // c, so c = 769 gives 0x80012301. A zero-or-negative non-zero code maps to
                        // 0x80012000 itself.
                        result = errorCode4 - 2147409920;
                    } else {
                        result = -2147409920;
                    }
                } else {
                    result = 0;
                }
            }
        }

        // Besides plain success, an API error whose low 12 bits equal 769 also updates the books:
        // 0x80012301 & 4095 = 769, provided isApiError accepts it. Because result is reset to 0
        // after the commit, such a reply is reported as success.
        if ((result == 0) || (DownloadUtil.isApiError(result) && ((result & 4095) == 769)))
        {
            final SQLiteOpenHelper dbHelper = BookDatabaseHelper.getInstance(this.getContext());
            SQLiteDatabase db = null;
            try
            {
                db = dbHelper.getWritableDatabase();
                // All books are updated in one transaction; any exception stops the loop before
                // the commit, and endTransaction runs either way.
                DatabaseUtils.beginTransaction(db);

                for (final Object item : bookList)
                {
                    final DownloadContentInfo info6 = (DownloadContentInfo)item;

                    this.updateBook(db, info6);
                }
                DatabaseUtils.commit(db);
                result = 0;
            } catch (final DataAccessException e)
            {
                // A DataAccessException keeps its own code, while any other Throwable maps to a
                // fixed error code.
                result = e.code;
            } catch (final Throwable t)
            {
                result = -1870396927;
            } finally
            {
                DatabaseUtils.endTransaction(db);
            }
        }

        return result;
    }

    /**
     * Collects the series of every book whose series has no book left shown in the cloud, then
     * deletes the continuation lists of those series. Errors are swallowed.
     */
    public final void syncLocalBooks(ArrayList bookList)
    {
        final SQLiteOpenHelper dbHelper = BookDatabaseHelper.getInstance(this.getContext());

        final ArrayList bookList2 = new ArrayList();

        // Any exception ends the scan early, but the series queued before it are still handled
        // below.
        try
        {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            final TableAccessor accessor = new TableAccessor(db, 0);

            for (final Object obj : bookList)
            {
                final DownloadContentInfo info4 = (DownloadContentInfo)obj;

                final BookItem book = BookItem.findBook(this.getContext(), info4.userId, info4.getBookId());

                // A book not found locally is skipped, and the scan goes on.
                if (book == null)
                    { continue; }

                // Counts, for the book's user and series, through countSeriesHidden; a series is
                // queued only when that count is 0.
                final int series5 = accessor.countSeriesHidden(info4.userId, book.getSeriesId());

                if (series5 == 0)
                {
                    bookList2.add(book.getSeriesId());
                }
            }
        } catch (final Throwable t)
        {
            // ignore
        }

        final int series6 = bookList2.size();

        // Nothing is sent when no series qualified.
        if (series6 == 0)
            { return; }

        final HashMap map = new HashMap();
        for (final Object item : bookList2)
        {
            final String bookId2 = (String)item;

            // Duplicate series collapse to one map key.
            map.put(bookId2, 0);
        }
        // Each queued series goes in as a key mapped to 0.
        final DeleteContinuationRequest req = new DeleteContinuationRequest(map);

        try
        {
            // A failed deletion is ignored, so it never changes the task's result.
            ContinuationListSync.deleteContinuationList(this.getContext(), req);
        } catch (final DataAccessException e)
        {
            // ignore
        }
    }

    /**
     * Applies the entry's hiddenCloudFlag to one book's local row and, for some rows, also resets
     * the download and removes its files. It throws DataAccessException, which makes
     * sendBookStatus skip the commit.
     */
    public final void updateBook(SQLiteDatabase db, DownloadContentInfo downloadInfo) throws DataAccessException
    {
        // Despite its name, contentId holds the entry's user id; the row is looked up by user id
        // and book id.
        final String contentId = downloadInfo.userId;
        final String e1 = downloadInfo.getBookId();
        final TableAccessor acccessor = new TableAccessor(db, 0);
        final BookContentInfo contentInfo = acccessor.findBook(contentId, e1);

        // A book with no local row is left untouched.
        if (contentInfo == null)
            { return; }

        final int type = contentInfo.state;

        // Only the flag is updated when state is neither 0 nor 3, or when state is 3 and the
        // format matches DIVF4. For example, state 3 with format EPUB falls through to the reset
        // below, while state 3 with format DIVF4 returns here.
        if ((type != 0) && ((type != 3) || StringUtils.equalsIgnoreCaseNonBlank(contentInfo.format, "DIVF4")))
        {
            contentInfo.hiddenCloudFlag = downloadInfo.hiddenCloudFlag;
            acccessor.updateBookInfo(contentInfo);
            return;
        }

        // The reset path clears state, save path, download date and progress, then removes the
        // book from the accessor built with 3 and deletes its directories.
        contentInfo.hiddenCloudFlag = downloadInfo.hiddenCloudFlag;
        contentInfo.state = 0;
        contentInfo.savePath = "";
        contentInfo.downloadDate = "";
        contentInfo.downloadProgress = 0;
        acccessor.updateBookInfo(contentInfo);

        final TableAccessor acessor2 = new TableAccessor(db, 3);
        acessor2.deleteBook(contentId, e1);

        final String downloadPath = downloadInfo.downloadPath;
        // A blank download or preview path is skipped, but the storage path is always passed for
        // deletion.
        if ( ! StringUtils.isBlank(downloadPath))
        {
            BridgeFileUtils.deleteDirectoryTree(downloadPath);
        }

        final String previewPath = downloadInfo.previewPath;
        if ( ! StringUtils.isBlank(previewPath))
        {
            BridgeFileUtils.deleteDirectoryTree(previewPath);
        }

        BridgeFileUtils.deleteDirectoryTree(downloadInfo.getStoragePath(this.getContext()));
    }
}
