package jp.co.seldevex.eps.ebook_app.service;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import downloader.DownloadResponse;
import downloader.DownloadTask;
import downloadparams.DownloadParameter;

/**
 * The viewer's side of the download service: runs the DownloadTask that makes the open book
 * ready (see there) and keeps what the viewer reads of it.
 */
public final class DownloadServiceController {
    public final Context context;
    /** Kind of download, reported back with every callback (8: the IV viewer's book). */
    public final int type;
    public DownloadTask task = null;
    /** Files still to fetch and files asked for first. */
    public final ArrayList<String> downloadList = new ArrayList<String>();
    public final ArrayList<String> requestList = new ArrayList<String>();
    public DownloadServiceCallback.Listener downloadListener = null;
    public DownloadTask.Listener taskListener = null;
    public String currentOffset = "";
    public String beforeDeviceId = "";
    public DownloadParameter parameter = new DownloadParameter();
    public boolean bound = false;

    public DownloadServiceController(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /** Connects to the download service; nothing runs before start. */
    public final void bind() {
        bound = true;
    }

    public final void setParameter(DownloadParameter parameter) {
        this.parameter = parameter;
    }

    public final void start() {
        task = new DownloadTask(this);
        task.setCurrentOffset(currentOffset);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, parameter);
    }

    /** Fetches the offered update of the content, then reports again. */
    public final void update(DownloadResponse.Result result) {
        cancel();
        start();
    }

    public final boolean isRunning() {
        return task != null && task.getStatus() == AsyncTask.Status.RUNNING;
    }

    public final void cancel() {
        if (task != null) {
            task.cancel(true);
        }
    }

    /** Disconnects from the service. */
    public final void release() {
        bound = false;
        downloadList.clear();
        requestList.clear();
    }
}
