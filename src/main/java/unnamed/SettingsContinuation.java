/*
 * Continues the startup settings task for crash reporting. When settings arrive, it notifies the
 * reporter, sends the cached reports and completes the reporter's reports-handled task.
 */
package unnamed;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class SettingsContinuation implements SuccessContinuation
{
  public final CrashReporter.Callback parent;

  public SettingsContinuation(CrashReporter.Callback callback)
  {
    this.parent = callback;
  }

  @Override
  @NonNull
  public final Task then(@Nullable Object arg)
  {
    AppSettings2 settingsData = (AppSettings2) arg;

    Task task;
    // Null settings only log a warning and send nothing; the returned task still succeeds with
    // null, so the chain does not fail.
    if (settingsData == null)
    {
      Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports", null);
      Task t2 = Tasks.forResult(null);
      task = t2;
    }
    else {

        CrashReporter reporter = parent.outer;
        // The reporter is notified before sending; trySetResult afterwards does not throw if
        // reportsHandled already has a result.
        CrashReporter.onSettingsReady(reporter);
        reporter.reportSender.sendReports(null, reporter.worker.settings);
        reporter.reportsHandled.trySetResult(null);
        Task t1 = Tasks.forResult(null);
        task = t1;
    }
    return task;
  }
}
