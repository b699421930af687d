/*
 * Starts one DownloadTask over the book paths SyncTargetUtil gives and keeps it as currentTask;
 * startNext won't start another while that task runs, and release drops the task and empties the
 * path list.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Task types 32 and 32768: syncs the reading information of the books set in SyncTargetUtil with
 * a DownloadTask.
 */
public final class BookTask extends TaskStage {
    public ArrayList<String> items;

    public BookTask(Context context, int i) {
        super(context, i);
    }

    @Override // jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask
    public final int startNext() {
        // A task still running makes startNext return a nonzero code without touching items.
        if (isAsyncTaskRunning(this.currentTask)) {
            return -1873215231;
        }
        this.items = SyncTargetUtil.getTargetPaths();
        DownloadTask task = new DownloadTask(this.context, this);
        this.currentTask = task;
        // The thread-pool executor lets this sync run alongside other AsyncTasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.items);
        return 0;
    }

    @Override // jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask
    public final void release() {
        this.currentTask = null;
        this.items = new ArrayList<>();
    }
}
