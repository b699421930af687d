package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Task type 512: sends the cloud status of the queued books (hide or delete from the cloud shelf)
 * with one CloudBookSyncTask for all of them.
 */
public final class DownloadQueue extends TaskStage {
    public final ArrayList<DownloadContentInfo> items = new ArrayList<>();

    public DownloadQueue(Context context, int i) {
        super(context, i);
    }

    @Override // jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask
    public final void enqueue(DownloadContentInfo item) {
        this.items.add(item);
    }

    @Override // jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask
    public final void enqueueAll(ArrayList items) {
        this.items.addAll(items);
    }

    @Override // jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask
    public final int startNext() {
        if (isAsyncTaskRunning(this.currentTask)) {
            return -1873215231;
        }
        if (this.items.isEmpty()) {
            return 0;
        }
        // The task gets its own list: books queued from now on wait for the next start.
        ArrayList<DownloadContentInfo> books = new ArrayList<>(this.items);
        this.items.clear();
        CloudBookSyncTask task = new CloudBookSyncTask(this.context, this);
        this.currentTask = task;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, books);
        return 0;
    }

    @Override // jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask
    public final void release() {
        this.currentTask = null;
        this.items.clear();
    }
}
