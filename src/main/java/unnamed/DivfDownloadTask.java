/*
 * Runs as a background task. doInBackground takes the DownloadContentInfo and the BookIndex as its
 * two arguments and publishes its states through onProgressUpdate. It then hands the result code
 * and the index to the listener in onPostExecute, or in onCancelled on a cancel. The listener is
 * optional, and each callback checks it for null.
 */
package unnamed;

import android.content.Context;

/**
 * The last stage of a DIVF4 (progressive) book's download, and the download of a private book:
 * the viewer reads such a book's pages from the store as it shows them, so only the book's index
 * is written to its folder and the shelf marks the book downloaded.
 */
public final class DivfDownloadTask extends BaseDownloadTask {
    /** the stream kind the queue was given for this book */
    public final String streamKind;
    public BookIndex bookIndex;
    public int resultCode = 0;

    public DivfDownloadTask(Context context, BaseDownloadTask.DownloadListener listener, String streamKind) {
        super(context, listener);
        this.streamKind = streamKind;
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        // The guard is taken before any work and released in finally, so an error or an early
        // return still releases it.
        ResourceGuard resourceGuard = new ResourceGuard(getContext());
        resourceGuard.acquire();
        try {
            this.contentInfo = (DownloadContentInfo) objArr[0];
            this.bookIndex = (BookIndex) objArr[1];
            this.state = DownloadState.DOWNLOAD_AFTERTREATMENT;
            publishProgress(new Void[0]);
            // A blank index path is filled in from the save path with a trailing slash and the
            // index file name appended.
            if (StringUtils.isBlank(this.bookIndex.indexPath)) {
                this.bookIndex.indexPath = StringUtils.withTrailingSlash(this.contentInfo.getSavePath()).concat(BookIndex.INDEX_FILE);
            }
            int code = this.bookIndex.verifyIndex();
            // The shelf status is saved only when the index checks out (code 0). A non-zero code
            // from either step sets the error state, is published and is returned.
            if (code == 0) {
                ContentMetadata info = this.bookIndex.info;
                code = new EbookDownloadTask(getContext(), null).saveStatus(100, info.userId, info.bookId);
            }
            if (code != 0) {
                this.state = DownloadState.DOWNLOAD_ERROR;
                this.resultCode = code;
                publishProgress(new Void[0]);
                return Integer.valueOf(code);
            }
            // A cancel here returns 0 without publishing the exit state; onCancelled then reports
            // in place of onPostExecute.
            if (isCancelled()) {
                return Integer.valueOf(0);
            }
            this.state = DownloadState.DOWNLOAD_EXIT;
            publishProgress(new Void[0]);
            return Integer.valueOf(0);
        } finally {
            resourceGuard.release();
        }
    }

    @Override
    public final void onProgressUpdate(Object[] objArr) {
        if (this.listener != null) {
            BaseDownloadTask.Progress progress = new BaseDownloadTask.Progress(this.state, this.totalBytes, this.downloadedBytes);
            // count carries resultCode, so listeners see the error code along with DOWNLOAD_ERROR;
            // in the other states it is 0.
            progress.count = this.resultCode;
            progress.label = this.contentInfo.getBookId();
            this.listener.onStart(progress);
        }
    }

    @Override
    public final void onCancelled() {
        this.state = DownloadState.DOWNLOAD_CANCEL;
        if (this.listener != null) {
            BaseDownloadTask.Progress progress = new BaseDownloadTask.Progress(this.state, this.totalBytes, this.downloadedBytes);
            progress.label = this.contentInfo.getBookId();
            this.listener.onStart(progress);
            // A cancel is finished with result 0, and the DOWNLOAD_CANCEL phase tells it apart
            // from a success.
            BaseDownloadTask.TaskState taskState = new BaseDownloadTask.TaskState(0);
            taskState.phase = this.state;
            taskState.setSettings(this.contentInfo);
            this.listener.onFinish(taskState);
        }
    }

    @Override
    public final void onPostExecute(Object obj) {
        if (this.listener != null) {
            BaseDownloadTask.TaskState taskState = new BaseDownloadTask.TaskState(((Integer) obj).intValue());
            taskState.phase = this.state;
            taskState.setSettings(this.contentInfo);
            taskState.buffer = this.bookIndex.clone();
            this.listener.onFinish(taskState);
        }
    }
}
