/*
 * Gives download tasks a shared base: a context, a fixed type code that DownloadService uses to
 * pick a slot, and a listener field. Progress callbacks from the underlying task are turned into a
 * clamped percentage and forwarded with the type; finish callbacks are forwarded unchanged. While
 * no listener is set, both kinds of callback are dropped. The listener is assigned directly on the
 * field, as DownloadServiceFacade does, because setStatusListener here does nothing.
 */
package jp.co.seldevex.eps.ebook_app.service;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import unnamed.DownloadContentInfo;
import unnamed.DownloadParams;
import unnamed.DownloadState;
import unnamed.ReadingInfoRequest;
import unnamed.SyncRequest;

/**
 * Base class with no-op defaults for DownloadControl. It forwards the callbacks of its tasks
 * (unnamed.BaseDownloadTask) to listener, tagged with taskType.
 */
public abstract class BaseDownloadTask implements DownloadControl, unnamed.BaseDownloadTask.DownloadListener {
    public final Context context;
    public final int taskType;
    public DownloadListener listener = null;

    /**
     * 実行検証
     * @param task the task
     * @return  true .. 実行中 / false.. 実行中ではない
     */
    public static boolean isAsyncTaskRunning(AsyncTask task) {
        // Returns false for null and for tasks that are still PENDING or already FINISHED; only
        // the RUNNING status counts.
        return task != null && task.getStatus() == AsyncTask.Status.RUNNING;
    }

    public BaseDownloadTask(Context context, int taskType) {
        this.context = context;
        this.taskType = taskType;
    }

    @Override
    public int getProgress() {
        return 0;
    }

    @Override
    public void enqueue(DownloadContentInfo item) {
    }

    @Override
    public void enqueueAll(ArrayList items) {
    }

    @Override
    public void downloadBookList(SyncRequest listener) {
    }

    @Override
    public void downloadReadingInfo(ReadingInfoRequest request) {
    }

    @Override
    public void setStatusListener(DownloadListener listener) {
    }

    @Override
    public void setErrorListener(DownloadParams item) {
    }

    @Override
    public void onStart(unnamed.BaseDownloadTask.Progress task) {
        // Reads start as the total and end as the amount done. Example: start 200 and end 50 give
        // 50*100/200 = 25. A total of 0 gives 0, and an end beyond start is capped at 100. The
        // product is computed in long arithmetic before it is narrowed to int.
        if (listener != null) {
            DownloadState item = task.state;
            long total = task.start;
            long downloaded = task.end;
            int percent = 0;
            if (total != 0L) {
                percent = (int) (downloaded * 100 / total);
                if (percent > 100) percent = 100;
            }
            DownloadProgress progress = new DownloadProgress(item, percent);
            listener.onProgressDownload(taskType, progress);
        }
    }

    @Override
    public void onFinish(unnamed.BaseDownloadTask.TaskState task) {
        if (listener != null) {
            listener.onCompleteDownload(taskType, task);
        }
    }

    /**
     * ダウンロード処理の結果の通知のためのリスナー.
     */
    public interface DownloadListener {
        public void onProgressDownload(int type, DownloadProgress task);

        public void onCompleteDownload(int type, unnamed.BaseDownloadTask.TaskState task);
    }

    // ProgressUpdate
    public static final class DownloadProgress {
        public final DownloadState item;
        public final int percent;      // 進捗パーセント
        public String summary = "";
        public int retries = 0;
        public boolean enabled = true;
        public int offset = 0;
        public DownloadProgress(DownloadState item, int percent) {
            this.item = item;
            this.percent = percent;
        }
    } // BaseDownloadTask.DownloadProgress
}
