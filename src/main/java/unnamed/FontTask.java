package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Task types 2 and 4096: asks the store for the book information of the queued books, one after
 * the other, with a BookDownloadTask; the screen reads the book's format from the result's buffer.
 */
public final class FontTask extends TaskStage {
    public ArrayList<DownloadContentInfo> items;
    public HashMap<String, DownloadContentInfo> itemMap;
    public CipherLock lock;

    public FontTask(Context context, int i) {
        super(context, i);
    }

    @Override // jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask
    public final void enqueue(DownloadContentInfo item) {
        this.lock.lock();
        String key = item.getKey();
        // A book already queued is not queued twice.
        if (!this.itemMap.containsKey(key)) {
            this.items.add(item);
            this.itemMap.put(key, item);
        }
        this.lock.unlock();
    }

    @Override // jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask
    public final int startNext() {
        if (isAsyncTaskRunning(this.currentTask)) {
            return -1873215231;
        }
        DownloadContentInfo item = null;
        this.lock.lock();
        if (!this.items.isEmpty()) {
            item = this.items.get(0);
        }
        this.lock.unlock();
        if (item == null) {
            return 0;
        }
        BookDownloadTask task = new BookDownloadTask(this.context, this);
        this.currentTask = task;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item, new BookIndex());
        return 0;
    }

    @Override // jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask
    public final void onFinish(unnamed.BaseDownloadTask.TaskState state) {
        // The finished book leaves the queue; the next one starts, and the listener hears of each.
        this.lock.lock();
        DownloadContentInfo item = this.itemMap.remove(state.settings.getKey());
        if (item != null) {
            this.items.remove(item);
        }
        boolean more = !this.items.isEmpty();
        this.lock.unlock();
        this.currentTask = null;
        super.onFinish(state);
        if (more && state.phase != DownloadState.DOWNLOAD_CANCEL) {
            startNext();
        }
    }

    @Override // jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask
    public final void release() {
        this.currentTask = null;
        this.items.clear();
        this.itemMap.clear();
    }
}
