package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Task type 256: the recommend screen's list update. The recommend segments are read from the
 * database (RECOMMEND_SEGMENT_TBL, filled at registration), and the code sends no request for
 * them, so startNext reports the update as done and the screen shows what is stored.
 */
public final class ChapterTask extends TaskStage {
    public ChapterTask(Context context, int i) {
        super(context, i);
    }

    @Override // jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask
    public final int startNext() {
        if (isAsyncTaskRunning(this.currentTask)) {
            return -1873215231;
        }
        // Reported from the main thread's queue, as a task's onPostExecute would, not from inside
        // the caller's hold of the service lock.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onFinish(new unnamed.BaseDownloadTask.TaskState(0));
            }
        });
        return 0;
    }

    @Override // jp.co.seldevex.eps.ebook_app.service.BaseDownloadTask
    public final void release() {
        this.currentTask = null;
    }
}
