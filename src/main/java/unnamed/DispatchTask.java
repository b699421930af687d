package unnamed;

import android.os.Handler;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.metrics.AppStartTrace;

import jp.co.seldevex.eps.ebook_app.android.ArrangementChildActivity;
import jp.co.seldevex.eps.ebook_app.android.BaseActivity$BookActionListener;
import jp.co.seldevex.eps.ebook_app.android.MyNoteActivity;
import jp.co.seldevex.eps.ebook_app.android.async.DeleteImportedEpubAsyncTask;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public DispatchTask(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                AppStartTrace appStartTrace = (AppStartTrace) this.target;
                SessionSettings.Builder builder = (SessionSettings.Builder) this.payload;
                appStartTrace.b.log((SessionSettings) builder.build(), ProcessState.FOREGROUND_BACKGROUND);
                return;
            }
            case 1: {
                ArrangementChildActivity activity = (ArrangementChildActivity) this.target;
                Handler handler = (Handler) this.payload;
                ArrangementChildActivity.invokeUpdateSeriesNewArrivalsMarkFlagOff(activity, handler);
                return;
            }
            case 2: {
                BaseActivity$BookActionListener listener = (BaseActivity$BookActionListener) this.target;
                BookItem item = (BookItem) this.payload;
                BaseActivity$BookActionListener.handleBookAction(listener, item);
                return;
            }
            case 3: {
                ResultCallback2 callback = (ResultCallback2) this.target;
                ResultValue result = (ResultValue) this.payload;
                synchronized (callback) {
                    if (callback.values == null) {
                        callback.pending.add(result);
                    } else {
                        callback.values.add(result.get());
                    }
                }
                return;
            }
            case 4: {
                DeleteImportedEpubAsyncTask task = (DeleteImportedEpubAsyncTask) this.target;
                DeleteImportedEpubAsyncTask.DeleteTaskRunnable runnable = (DeleteImportedEpubAsyncTask.DeleteTaskRunnable) this.payload;
                DeleteImportedEpubAsyncTask.DeleteTaskRunnable.runOnPost(task, runnable);
                return;
            }
            case 5: {
                FirebaseMessaging messaging = (FirebaseMessaging) this.target;
                TaskCompletionSource<Void> tcs = (TaskCompletionSource<Void>) this.payload;
                try {
                    IdentityProvider provider = messaging.b;
                    FirebaseHelper.ensureInitialized(messaging.a_4);
                    provider.delete();
                    tcs.setResult(null);
                    return;
                } catch (Exception exception) {
                    tcs.setException(exception);
                    return;
                }
            }
            case 6: {
                MyNoteActivity activity = (MyNoteActivity) this.target;
                Handler handler = (Handler) this.payload;
                MyNoteActivity.postSyncAllMyNoteTask(activity, handler);
                return;
            }
            default: {
                ((DeferredHandler) this.target).handle((DeferredEvent) this.payload);
                return;
            }
        }
    }
}
