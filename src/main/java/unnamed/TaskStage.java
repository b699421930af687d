package unnamed;

import android.content.Context;

import jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask;

/**
 * A kind of the download service's work (DownloadService's book, chapter, image, style, font and
 * queue tasks) that runs one task at a time: currentTask is the task it started last.
 */
public abstract class TaskStage extends BaseDownloadTask {
    public unnamed.BaseDownloadTask currentTask;

    public TaskStage(Context context, int taskType) {
        super(context, taskType);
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
        this.currentTask.cancel(true);
        this.currentTask = null;
    }
}
