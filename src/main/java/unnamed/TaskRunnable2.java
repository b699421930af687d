/*
 * Runnable that packs a kind, a target and an argument. On run it casts both objects to the types
 * that kind expects and performs one action: kinds 0 to 8 each have their own branch, and any
 * other kind delivers a list to a dispatch receiver with its tag.
 */
package unnamed;

import android.content.Context;
import android.os.StrictMode;

import androidx.concurrent.futures.AbstractResolvableFuture;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;

import jp.co.seldevex.eps.ebook_app.android.ArrangementActivity;
import jp.co.seldevex.eps.ebook_app.android.SettingsActivity;
import jp.co.seldevex.eps.ebook_app.android.async.GetRecentlyReadBookFromDBAsyncTask;

public final class TaskRunnable2 implements Runnable
{

	public TaskRunnable2(int i, Object obj, Object obj1)
	{
		kind = i;
		target = obj;
		argument = obj1;
	}

	public final void run()
	{
		switch(kind) {
		case 0:
			ArrangementActivity.callForceSync((ArrangementActivity)target, (int[])argument);
			return;
		case 1:
			ClockEntryList entryList = (ClockEntryList)target;
			ClockEntry entry = entryList.createEntry((Clock2)argument);
			// A null entry from createEntry is skipped rather than added.
			if(entry != null)
				entryList.entries.add(entry);
			return;
		case 2:
			((CrashReporter)target).recordFlag((String)argument, Boolean.FALSE);
			return;
		case 3:
			StrictThreadFactory strictthreadfactory = (StrictThreadFactory)target;
			Runnable runnable = (Runnable)argument;
			// Priority and any StrictMode policy are applied to the current thread before the
			// wrapped runnable runs, so it executes under them; a null policy leaves the thread's
			// existing policy.
			android.os.Process.setThreadPriority(strictthreadfactory.threadPriority);
			StrictMode.ThreadPolicy threadpolicy = strictthreadfactory.threadPolicy;
			if(threadpolicy != null)
				StrictMode.setThreadPolicy(threadpolicy);
			runnable.run();
			return;
		case 4:
			Runnable runnable1 = (Runnable)target;
			AbstractResolvableFuture abstractresolvablefuture = ((FutureAdapter.Completion)argument).owner;
			// The future completes with null when the runnable returns, or with the Exception it
			// threw; Errors are not caught and leave the future unset.
			try {
				runnable1.run();
				abstractresolvablefuture.set(null);
			}
			catch(Exception exception) {
				abstractresolvablefuture.setException(exception);
			}
			return;
		case 5:
			PerfPreferences perfPreferences = (PerfPreferences)target;
			Context context = (Context)argument;
			// Preferences are loaded lazily and only once, in private mode (0); a null context
			// leaves them unset for a later attempt.
			if(perfPreferences.preferences == null && context != null)
				perfPreferences.preferences = context.getSharedPreferences("FirebasePerfSharedPrefs", 0);
			return;
		case 6:
			FirebaseMessaging firebasemessaging = (FirebaseMessaging)target;
			TaskCompletionSource taskcompletionsource = (TaskCompletionSource)argument;
			try {
				// The task source completes with whatever that call returns, or with the exception
				// it throws.
				taskcompletionsource.setResult(firebasemessaging.a());
			}
			catch(Exception exception1) {
				taskcompletionsource.setException(exception1);
			}
			return;
		case 7:
			GetRecentlyReadBookFromDBAsyncTask.LoadRecentlyReadRunnable.showErrorDialog((GetRecentlyReadBookFromDBAsyncTask.LoadRecentlyReadRunnable)target, (DataAccessException)argument);
			return;
		case 8:
			SettingsActivity.setSyncDateText((SettingsActivity)target, (String)argument);
			return;
		default:
			ListDispatch dispatch = (ListDispatch)target;
			List list = (List)argument;
			dispatch.receiver.onList(dispatch.tag, list);
			return;
		}
	}

	public final int kind;
	public final Object target;
	public final Object argument;


}
