/*
 * Downloads one book's cover image into the cache's Thumbnail/<bookId> folder as a background
 * task. doInBackground checks the network once and then calls downloadThumbnail. That method skips
 * the work when the final file already exists; otherwise it streams the image into an
 * underscore-prefixed file and renames it into place. Any failure or cancel deletes the whole
 * thumbnail folder. downloadedCount is raised only after a successful rename and is reported to
 * the listener when the task finishes or is cancelled.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public final class ThumbnailDownloadTask extends BaseDownloadTask {
    /**
     * Counts covers renamed into place; it is sent as TaskState.progress from both onCancelled and
     * onPostExecute.
     */
    public int downloadedCount;

    @Override
    public final Object doInBackground(Object[] objArr) {
        // The queue (DownloadQueueController) hands over the cover's item first: its book and the
        // cover's URL.
        this.contentInfo = (DownloadContentInfo) objArr[0];
        BookInfo bookInfo = new BookInfo();
        bookInfo.bookId = this.contentInfo.getBookId();
        bookInfo.path = this.contentInfo.url;
        // A mode of 1 selects the file names with the _t ending in downloadThumbnail.
        bookInfo.mode = this.contentInfo.mode;
        ResourceGuard resourceGuard = new ResourceGuard(getContext());
        resourceGuard.acquire();
        try {
            this.state = DownloadState.DOWNLOAD_PRETREATMENT;
            publishProgress(new Void[0]);
            // The network is checked once; unlike the book request, there is no waiting or retry.
            int iCheckNetworkError = BaseDownloadTask.checkNetworkError(getContext());
            if (iCheckNetworkError != 0) {
                this.state = DownloadState.DOWNLOAD_ERROR;
                publishProgress(new Void[0]);
                return Integer.valueOf(iCheckNetworkError);
            }
            int iDownloadThumbnail = downloadThumbnail(bookInfo);
            if (iDownloadThumbnail != 0) {
                this.state = DownloadState.DOWNLOAD_ERROR;
                publishProgress(new Void[0]);
                return Integer.valueOf(iDownloadThumbnail);
            }
            // A cancel returns 0 without setting the DOWNLOAD_EXIT state.
            if (isCancelled()) {
                return Integer.valueOf(0);
            }
            this.state = DownloadState.DOWNLOAD_EXIT;
            publishProgress(new Void[0]);
            return Integer.valueOf(iDownloadThumbnail);
        } finally {
            resourceGuard.release();
        }
    }

    /**
     * Returns 0 when the cover is already there or was stored, and an error code otherwise. For
     * cache /c, book B1 and mode 1, the names are /c/Thumbnail/B1/icon_324_t.jpg (final),
     * _icon_324_t.jpg (written first) and icon_t.jpg (removed once the final file is in place).
     */
    public final int downloadThumbnail(BookInfo bookInfo) {
        String thumbAppendableFileName;
        String thumbFileName;
        String thumbTempFileName;
        String cacheDirectory = BridgeFileUtils.getCacheDirectory(getContext());
        String bookId = bookInfo.bookId;
        String thumbnailDir = cacheDirectory + "/Thumbnail/" + bookId;
        if (bookInfo.mode == 1) {
            thumbFileName = StringUtils.withTrailingSlash(thumbnailDir).concat("icon_324_t.jpg");
            thumbAppendableFileName = StringUtils.withTrailingSlash(thumbnailDir).concat("_icon_324_t.jpg");
            thumbTempFileName = StringUtils.withTrailingSlash(thumbnailDir).concat("icon_t.jpg");
        } else {
            thumbFileName = StringUtils.withTrailingSlash(thumbnailDir).concat("icon_324.jpg");
            thumbAppendableFileName = StringUtils.withTrailingSlash(thumbnailDir).concat("_icon_324.jpg");
            thumbTempFileName = StringUtils.withTrailingSlash(thumbnailDir).concat("icon.jpg");
        }
        // An existing final file is never fetched again, so the URL is used only for a missing
        // cover.
        if (BridgeFileUtils.pathExists(thumbFileName)) {
            return 0;
        }
        BridgeFileUtils.ensureDirectory(thumbnailDir);
        // The FontFile only carries the URL, the target path and the running byte count; the GET
        // request is sent with an empty parameter list.
        FontFile fontFile = new FontFile();
        fontFile.url = bookInfo.path;
        fontFile.path = thumbAppendableFileName;
        ArrayList arrayList = new ArrayList();
        UrlFetcher urlFetcher = HttpClientFactory.create();
        urlFetcher.post = false;
        int downloadStream;
        InputStream inputStream;
        try {
            inputStream = BaseDownloadTask.downloadStream(urlFetcher, fontFile.url, arrayList, this.status);
            // A null stream without an exception still counts as a failure.
            downloadStream = inputStream == null ? -1871183615 : 0;
        } catch (DataAccessException e) {
            inputStream = null;
            downloadStream = e.errorCode;
        }
        if (inputStream != null) {
            String targetPath = fontFile.path;
            if (!BridgeFileUtils.ensureDirectory(BridgeFileUtils.getParentPath(targetPath))) {
                urlFetcher.disconnect();
                downloadStream = -1871183614;
            } else {
                // Download into the temporary file, renamed below once complete
                OutputStream outputStream = null;
                try {
                    try {
                        outputStream = new FileOutputStream(targetPath);
                    } catch (FileNotFoundException e) {
                    }
                    if (outputStream == null) {
                        downloadStream = -1871183359;
                    } else {
                        // Reads in 10 KiB chunks and publishes progress after each write. A cancel
                        // stops the reading but leaves downloadStream at 0, so the cancel check
                        // further down removes the folder.
                        byte[] bArr = new byte[10240];
                        long totalRead = 0;
                        while (true) {
                            int read = inputStream.read(bArr);
                            if (read == -1 || isCancelled()) {
                                break;
                            }
                            outputStream.write(bArr, 0, read);
                            totalRead += (long) read;
                            fontFile.downloadedSize = totalRead;
                            publishProgress(new Void[0]);
                        }
                        downloadStream = 0;
                    }
                } catch (IOException e) {
                    // Covers a read or write failure; the finally block still closes both streams.
                    downloadStream = -1871183358;
                } finally {
                    BaseDownloadTask.closeQuietly(outputStream);
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
                urlFetcher.disconnect();
            }
        }
        // Any error removes the book's whole thumbnail folder, including the partly written file.
        if (downloadStream != 0) {
            BridgeFileUtils.deleteDirectoryTree(thumbnailDir);
            return downloadStream;
        }
        if (isCancelled()) {
            BridgeFileUtils.deleteDirectoryTree(thumbnailDir);
            return 0;
        }
        // Only this rename puts the cover under its final name; if the rename fails, the folder is
        // removed.
        if (!new File(thumbAppendableFileName).renameTo(new File(thumbFileName))) {
            BridgeFileUtils.deleteDirectoryTree(thumbnailDir);
            return -1871183103;
        }
        // The plain icon file is dropped once the sized cover exists.
        BridgeFileUtils.deleteQuietly(thumbTempFileName);
        this.downloadedCount++;
        this.state = DownloadState.DOWNLOAD_AFTERTREATMENT;
        publishProgress(new Void[0]);
        return 0;
    }

    @Override
    public final void onCancelled() {
        DownloadState downloadState = DownloadState.DOWNLOAD_CANCEL;
        this.state = downloadState;
        BaseDownloadTask.DownloadListener downloadListener = this.listener;
        if (downloadListener != null) {
            downloadListener.onStart(new BaseDownloadTask.Progress(downloadState, this.totalBytes, this.downloadedBytes));
            BaseDownloadTask.TaskState taskState = new BaseDownloadTask.TaskState(0);
            taskState.phase = this.state;
            taskState.progress = this.downloadedCount;
            // The guard is there because contentInfo may still be null when the cancel arrives.
            if (this.contentInfo != null) {
                taskState.setSettings(this.contentInfo);
            }
            downloadListener.onFinish(taskState);
        }
    }

    /**
     * Unlike onCancelled, no phase is set; the listener gets the result, downloadedCount and the
     * content info.
     */
    @Override
    public final void onPostExecute(Object obj) {
        Integer num = (Integer) obj;
        BaseDownloadTask.DownloadListener downloadListener = this.listener;
        if (downloadListener != null) {
            BaseDownloadTask.TaskState taskState = new BaseDownloadTask.TaskState(num.intValue());
            taskState.progress = this.downloadedCount;
            taskState.setSettings(this.contentInfo);
            downloadListener.onFinish(taskState);
        }
    }

    @Override
    public final void onProgressUpdate(Object[] objArr) {
        BaseDownloadTask.DownloadListener downloadListener = this.listener;
        if (downloadListener != null) {
            downloadListener.onStart(new BaseDownloadTask.Progress(this.state, this.totalBytes, this.downloadedBytes));
        }
    }

    public ThumbnailDownloadTask(Context context, BaseDownloadTask.DownloadListener downloadListener) {
        super(context, downloadListener);
    }
}
