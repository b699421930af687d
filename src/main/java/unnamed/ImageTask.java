/*
 * Keeps the font download parameters handed over through setErrorListener. On startNext, it runs
 * one FontDownloadTask over them on the thread pool and keeps that task in currentTask, so no
 * second start happens while it runs. release drops both the task and the parameters.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Task type 1: downloads the fonts that setErrorListener hands over (DownloadParams) with a
 * FontDownloadTask.
 */
public final class ImageTask extends TaskStage {
    public DownloadParams items;

    public ImageTask(Context context, int i) {
        super(context, i);
    }

    @Override // jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask
    public final void setErrorListener(DownloadParams params) {
        this.items = params;
    }

    @Override // jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask
    public final int startNext() {
        // A task still running refuses a new start with this code instead of 0.
        if (isAsyncTaskRunning(this.currentTask)) {
            return -1873215231;
        }
        // Nothing handed over: nothing to start.
        if (this.items == null) {
            return 0;
        }
        FontDownloadTask task = new FontDownloadTask(this.context, this);
        this.currentTask = task;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new DownloadParams[]{this.items});
        return 0;
    }

    @Override // jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask
    public final void release() {
        this.currentTask = null;
        this.items = null;
    }
}
