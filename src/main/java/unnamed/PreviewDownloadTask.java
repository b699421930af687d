package unnamed;

import android.content.Context;

/**
 * The first stage of a book's download in the queue (DownloadQueueController): reports the
 * pre-treatment and checks that the network can be used before the book information is asked
 * for. It hands the request and the index on unchanged; the queue then runs BookDownloadTask.
 */
public final class PreviewDownloadTask extends BaseDownloadTask {
    /** the book's index of this run, handed on to the next stage */
    public BookIndex bookIndex;
    public int resultCode = 0;

    public PreviewDownloadTask(Context context, BaseDownloadTask.DownloadListener listener) {
        super(context, listener);
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        this.contentInfo = (DownloadContentInfo) objArr[0];
        this.bookIndex = (BookIndex) objArr[1];
        this.state = DownloadState.DOWNLOAD_PRETREATMENT;
        publishProgress(new Void[0]);
        int code = BaseDownloadTask.checkNetworkError(getContext());
        if (code != 0) {
            this.state = DownloadState.DOWNLOAD_ERROR;
            this.resultCode = code;
            publishProgress(new Void[0]);
        }
        return Integer.valueOf(code);
    }

    @Override
    public final void onProgressUpdate(Object[] objArr) {
        if (this.listener != null) {
            BaseDownloadTask.Progress progress = new BaseDownloadTask.Progress(this.state, this.totalBytes, this.downloadedBytes);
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
            BaseDownloadTask.TaskState taskState = new BaseDownloadTask.TaskState(0);
            taskState.phase = this.state;
            taskState.setSettings(this.contentInfo);
            taskState.buffer = this.bookIndex.clone();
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
