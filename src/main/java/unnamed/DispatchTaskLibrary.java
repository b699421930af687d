package unnamed;

import android.os.Handler;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.metrics.AppStartTrace;

import jp.co.seldevex.eps.ebook_app.android.MyNoteActivity;
import jp.co.seldevex.eps.ebook_app.android.async.DeleteImportedEpubAsyncTask;

/**
 * The kinds of DispatchTask that nothing in this program creates: library internals (Firebase
 * Performance's app-start trace, Firebase Messaging's identity delete, a result callback, a deferred
 * event) and two runnables of another version of DeleteImportedEpubAsyncTask and MyNoteActivity, which
 * now run that work in their own lambdas. They are kept here, out of the build, so that DispatchTask
 * holds the runnables the program starts.
 */
final class DispatchTaskLibrary {
    public final Object target;
    public final Object payload;

    DispatchTaskLibrary(Object target, Object payload) {
        this.target = target;
        this.payload = payload;
    }

    public final void run(int kind) {
        switch (kind) {
            case 0: {
                AppStartTrace appStartTrace = (AppStartTrace) this.target;
                SessionSettings.Builder builder = (SessionSettings.Builder) this.payload;
                appStartTrace.b.log((SessionSettings) builder.build(), ProcessState.FOREGROUND_BACKGROUND);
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
