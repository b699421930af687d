/*
 * Download service that tracks one MyListDownloadTask in currentTask and runs it on the shared
 * AsyncTask thread pool. startNext refuses to start while the tracked task runs and isRunning
 * reports on it. stop cancels the task and forgets it, and release forgets it after refreshing
 * settings.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask;

public final class AsyncTaskService extends BaseDownloadTask {
    public MyListDownloadTask currentTask;

    @Override // jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask
    public final int startNext() {
        if (isAsyncTaskRunning(this.currentTask)) {
            // A nonzero code tells the caller nothing was started because the tracked task is
            // still running, while 0 below means a new task was launched.
            return -1873215231;
        }
        MyListDownloadTask myListDownloadTask = new MyListDownloadTask(this.context, this);
        myListDownloadTask.resultCode = "";
        myListDownloadTask.session = null;
        this.currentTask = myListDownloadTask;
        myListDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
        return 0;
    }

    @Override // jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask
    public final boolean isRunning() {
        return isAsyncTaskRunning(this.currentTask);
    }

    @Override // jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask
    public final void stop() {
        MyListDownloadTask myListDownloadTask = this.currentTask;
        if (myListDownloadTask == null) {
            return;
        }
        // cancel(true) may interrupt the worker thread, and clearing the field afterwards lets the
        // next startNext launch a fresh task.
        myListDownloadTask.cancel(true);
        this.currentTask = null;
    }

    @Override // jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask
    public final void release() {
        // Reloads settings and drops the task reference without cancelling a running task.
        AppSettings.refresh();
        this.currentTask = null;
    }

    public AsyncTaskService(Context context, int i) {
        super(context, i);
    }
}
