/*
 * Keeps the request that downloadBookList hands over, and startNext runs a ProductSyncTask with it
 * on the thread pool. downloadBookList must come before startNext, or nothing starts; release
 * drops both the request and the task.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Task type 4: syncs the bookshelf's book list for the request that downloadBookList hands over,
 * with a ProductSyncTask.
 */
public final class StyleTask extends TaskStage {
    public SyncRequest items;

    public StyleTask(Context context, int i) {
        super(context, i);
    }

    @Override // jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask
    public final void downloadBookList(SyncRequest request) {
        this.items = request;
    }

    @Override // jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask
    public final int startNext() {
        // While the last task still runs, no second one starts and the busy code returns.
        if (isAsyncTaskRunning(this.currentTask)) {
            return -1873215231;
        }
        if (this.items == null) {
            return 0;
        }
        ProductSyncTask task = new ProductSyncTask(this.context, this);
        // TaskStage's isRunning and stop act on currentTask.
        this.currentTask = task;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.items);
        return 0;
    }

    @Override // jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask
    public final void release() {
        this.currentTask = null;
        this.items = null;
    }
}
