/*
 * Holds one reading-info request, handed over by downloadReadingInfo, and runs it on a
 * BookInfoDownloadTask on the shared thread pool when startNext is called. currentTask is what
 * startNext, isRunning and stop all check, so startNext needs a request handed over first or it
 * starts nothing. release drops both the task reference and the request.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask;

/**
 * Task type 2048: syncs the reading information for the request that downloadReadingInfo hands
 * over, with a BookInfoDownloadTask.
 */
public final class ZipTask extends BaseDownloadTask {
    public BookInfoDownloadTask currentTask;
    public ReadingInfoRequest items;

    public ZipTask(Context context, int i) {
        super(context, i);
    }

    @Override // jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask
    public final void downloadReadingInfo(ReadingInfoRequest request) {
        this.items = request;
    }

    @Override // jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask
    public final int startNext() {
        // While the earlier task still runs, a further call starts nothing and returns a nonzero
        // code instead of 0.
        if (isAsyncTaskRunning(this.currentTask)) {
            return -1873215231;
        }
        // With no request handed over, the result is 0, the same as after a successful start.
        if (this.items == null) {
            return 0;
        }
        // The task is stored before it executes, so isRunning and stop see it at once; items stays
        // set, so a later call after the task ends runs the same request again.
        BookInfoDownloadTask task = new BookInfoDownloadTask(this.context, this);
        this.currentTask = task;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.items);
        return 0;
    }

    @Override // jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask
    public final boolean isRunning() {
        return isAsyncTaskRunning(this.currentTask);
    }

    @Override // jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask
    public final void stop() {
        if (this.currentTask == null) {
            return;
        }
        // Dropping the reference after cancelling means isRunning reports false from now on.
        this.currentTask.cancel(true);
        this.currentTask = null;
    }

    @Override // jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask
    public final void release() {
        // release cancels nothing; a running task carries on.
        this.currentTask = null;
        this.items = null;
    }
}
