/*
 * Runnable that dispatches on the integer type fixed at construction: each case casts target to
 * the class it expects and runs one step on it, such as finishing an async task, invalidating a
 * menu, updating lifecycle, live data or progress-bar state, recording app-start timing, or
 * enabling a pair of controllers. The caller must pair each type with a target of the matching
 * class, or run throws ClassCastException.
 */
package unnamed;

import androidx.activity.ComponentActivity;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.firebase.perf.metrics.AppStartTrace;

import jp.co.seldevex.eps.ebook_app.android.async.AcquireAllItemAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.async.EpubImportAsyncTask;
import jp.co.seldevex.eps.ebook_app.android.async.FontRestoreAsyncTask;

public final class RunnableDispatcher2 implements Runnable {
    public final int type;
    public final Object target;

    public RunnableDispatcher2(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                AcquireAllItemAsyncTask.FetchRunnable.runDeferredStep((AcquireAllItemAsyncTask.FetchRunnable) this.target);
                return;
            case 1: {
                AppStartTrace appStartTrace = (AppStartTrace) this.target;
                MetricProto.Builder builder = appStartTrace.d;
                // This branch runs only while q is null; q is set at once, so later runs skip it
                // and the subtraces are added at most once.
                if (appStartTrace.q == null) {
                    appStartTrace.q = new Clock2();
                    MetricProto.Builder onDrawBuilder = MetricProto.newBuilder();
                    onDrawBuilder.setName("_experiment_onDrawFoQ");
                    onDrawBuilder.setStartTime(appStartTrace.b().startMicros);
                    // Duration runs from b()'s start to the new clock value q.
                    onDrawBuilder.setDuration(appStartTrace.b().durationUntil(appStartTrace.q));
                    builder.addSubtrace(onDrawBuilder.build());
                    // The classLoad subtrace is added only when g is set; it measures from b()'s
                    // start to a().
                    if (appStartTrace.g != null) {
                        MetricProto.Builder classLoadBuilder = MetricProto.newBuilder();
                        classLoadBuilder.setName("_experiment_procStart_to_classLoad");
                        classLoadBuilder.setStartTime(appStartTrace.b().startMicros);
                        classLoadBuilder.setDuration(appStartTrace.b().durationUntil(appStartTrace.a()));
                        builder.addSubtrace(classLoadBuilder.build());
                    }
                    // The flag v is stored as the text "true" or "false".
                    String str = appStartTrace.v ? "true" : "false";
                    // copyOnWrite is called before each direct edit of builder.instance, here and
                    // again before addSessions.
                    builder.copyOnWrite();
                    MetricProto.getCustomAttributesMap(builder.instance).put("systemDeterminedForeground", str);
                    // Counter onDrawCount takes the value t.
                    builder.putCounter(appStartTrace.t, "onDrawCount");
                    SessionData sessionData = appStartTrace.r.a();
                    builder.copyOnWrite();
                    MetricProto.addSessions(builder.instance, sessionData);
                    // The builder goes to d only after every subtrace, attribute, counter and
                    // session is in place.
                    appStartTrace.d(builder);
                }
                return;
            }
            case 2:
                ((CarouselLayoutManager) this.target).s();
                return;
            case 3:
                ((ComponentActivity) this.target).invalidateMenu();
                return;
            case 4:
                ComputableLiveData.a((ComputableLiveData) this.target);
                return;
            case 5:
                ContentLoadingProgressBar.a((ContentLoadingProgressBar) this.target);
                return;
            case 6:
                EpubImportAsyncTask.ImportTaskRunnable.runOnPost((EpubImportAsyncTask.ImportTaskRunnable) this.target);
                return;
            case 7:
                FontRestoreAsyncTask.RestoreRunnable.launchPostExecute((FontRestoreAsyncTask.RestoreRunnable) this.target);
                return;
            case 8:
                ProcessLifecycleOwner.a((ProcessLifecycleOwner) this.target);
                return;
            // Any type above 8 reaches here; both controllers of the pair get the same enabled
            // flag.
            default: {
                RequestSender requestSender = (RequestSender) this.target;
                ControllerPair controllers = requestSender.controllers;
                boolean enabled = requestSender.enabled;
                controllers.first.setEnabled(enabled);
                controllers.second.setEnabled(enabled);
                return;
            }
        }
    }
}
