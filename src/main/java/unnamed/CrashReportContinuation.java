package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * target holds a ResumeContinuation for onComplete or a SettingsHolder for then; each method casts
 * it, so only the matching use works.
 */
public final class CrashReportContinuation implements SuccessContinuation, OnCompleteListener {
    public Object target;

    public CrashReportContinuation(final SettingsSnapshot snapshot) {
        new SettingsSnapshot();
        target = snapshot;
    }

    /**
     * Returns null when no user state is stored for s, so callers must check.
     */
    public static CrashReportContinuation create(final SQLiteDatabase writableDatabase, final String s) {
        final ReadingStateTable permanentSettings = new ReadingStateTable(writableDatabase, 3);
        final SettingsSnapshot userState = permanentSettings.findUserState(s);
        if (userState == null) {
            return null;
        }
        return new CrashReportContinuation(userState);
    }

    @Override
    public void onComplete(final Task task) {
        final ResumeContinuation continuation = (ResumeContinuation) target;
        final Exception exception = task.getException();
        // A cancelled task has no exception, so it cancels the continuation instead of resuming
        // it.
        if (exception == null) {
            if (task.isCanceled()) {
                continuation.cancel(null);
                return;
            }
            continuation.resumeWith(task.getResult());
            return;
        }
        // Failures resume with a Result2.Failure wrapping the exception instead of throwing.
        continuation.resumeWith(new Result2.Failure(exception));
    }

    @NonNull
    @Override
    public Task then(@Nullable final Object o) {
        final AppSettings2 appSettings2 = (AppSettings2) o;
        final CrashReporter reportingCoordinator = ((SettingsHolder) target).reporter;
        // Null settings skip sending and complete with a null result instead of failing.
        if (appSettings2 == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings, cannot send reports at crash time.", (Throwable) null);
            return Tasks.forResult(null);
        }
        // Both tasks start together; the returned task finishes when both have finished.
        final Task[] array = {CrashReporter.runPendingTasks(reportingCoordinator), reportingCoordinator.reportSender.sendReports(null, reportingCoordinator.workers.worker)};
        return Tasks.whenAll(array);
    }

    public CrashReportContinuation() {
    }
}
