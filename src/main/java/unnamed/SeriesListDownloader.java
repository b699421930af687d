package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask;

/**
 * Task type 1024, run by the screen itself (not through the download service): downloads the
 * content list of the series in request with a ContentInfoDownloadTask.
 */
public final class SeriesListDownloader extends BaseDownloadTask {
    public ContentInfoDownloadTask callback;
    public DownloadRequest request;

    public SeriesListDownloader(Context context, int i) {
        super(context, i);
    }

    /** Drops the task and the request of an earlier run. */
    public final void reset() {
        release();
        this.request = null;
    }

    public final void execute() {
        startNext();
    }

    public final void cancel() {
        stop();
    }

    @Override // jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask
    public final int startNext() {
        if (isAsyncTaskRunning(this.callback)) {
            return -1873215231;
        }
        if (this.request == null) {
            return 0;
        }
        ContentInfoDownloadTask task = new ContentInfoDownloadTask(this.context, this);
        this.callback = task;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.request);
        return 0;
    }

    @Override // jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask
    public final boolean isRunning() {
        return isAsyncTaskRunning(this.callback);
    }

    @Override // jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask
    public final void stop() {
        if (this.callback == null) {
            return;
        }
        this.callback.cancel(true);
        this.callback = null;
    }

    @Override // jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask
    public final void release() {
        this.callback = null;
    }
}
