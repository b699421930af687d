/*
 * Bundles many unrelated callbacks in one class. Each interface method casts target to the one
 * type it needs, so an instance only works through an interface its target fits, and kind picks
 * the branch in create and onActivityResult.
 */
package unnamed;

import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.util.Supplier;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.accessibility.AccessibilityManagerCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.search.SearchView;
import com.google.firebase.messaging.FirebaseMessagingRegistrar;

import java.util.concurrent.ScheduledFuture;

import jp.co.seldevex.eps.ebook_app.android.MyListAddActivity;
import jp.co.seldevex.eps.ebook_app.android.SettingsActivity;
import jp.co.seldevex.eps.ebook_app.android.StoreActivity;

public final class FetchResultHandler
	implements AccessibilityViewCommand,
		ActivityResultHandler,
		SuccessContinuation,
		Continuation,
		AccessibilityManagerCompat.TouchExplorationStateChangeListener,
		ActivityResultCallback,
		ViewInsets.Listener,
		Supplier,
		OnCompleteListener
{
	public final int kind;
	public final Object target;

	public FetchResultHandler(Object target, int kind)
	{
		this.kind = kind;
		this.target = target;
	}

	/**
	 * Pads the search view's g view by the system insets plus the stored padding, swapping start
	 * and end in a right-to-left layout. For example, left inset 10, start 16 and end 8 in
	 * left-to-right give a left padding of 26 and a right padding of the right inset plus 8.
	 */
	@Override
	public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets, ViewInsets.Padding padding)
	{
		((View)((SearchView)this.target).g).setPadding(
				(insets.getSystemWindowInsetLeft() + (ViewInsets.isRtl((View)((SearchView)this.target).g) ? padding.end : padding.start)),
				padding.top,
				(insets.getSystemWindowInsetRight() + (ViewInsets.isRtl((View)((SearchView)this.target).g) ? padding.start : padding.end)),
				padding.bottom
		);

		return insets;
	}

	@Override
	public Object create(CallbackContext context)
	{
		// Kind 1 returns target as it is; every other kind passes target as a TypeKey, with the
		// context, to FirebaseMessagingRegistrar.a.
		switch (kind)
		{
			case 1:
				return target;
		}

		return FirebaseMessagingRegistrar.a((TypeKey)target, context);
	}

	@Override
	public Object get()
	{
		// Returns the scaled maximum fling velocity, boxed as an Integer.
		return ((ViewConfiguration)target).getScaledMaximumFlingVelocity();
	}

	@Override
	public final void onActivityResult(Object result)
	{
		// Kind 6 and kind 8 go to their own activities; any other kind, including 0, is handled as
		// a StoreActivity result.
		switch (kind)
		{
			case 6:
				MyListAddActivity.deliverActivityResult((MyListAddActivity)target, (ActivityResult)result);

				return;

			case 8:
				SettingsActivity.handleMemberRegisterResult((SettingsActivity)target, (ActivityResult)result);

				return;
		}

		StoreActivity.onRegisterResumeResult((StoreActivity)target, (ActivityResult)result);
	}

	/**
	 * Once the task completes, whatever its outcome, cancels the scheduled future without
	 * interrupting it.
	 */
	@Override
	public final void onComplete(Task task)
	{
		((ScheduledFuture)target).cancel(false);
	}

	@Override
	public final void onTouchExplorationStateChanged(boolean enabled)
	{
		final AccessibilityHolder helper;
		helper = (AccessibilityHolder)target;

		// Only a present text view with input type 0 changes the icon: touch exploration on sets
		// it to 2 (not important for accessibility) and off sets it to 1 (important).
		if (helper.textView == null)
			return;

		if (helper.textView.getInputType() != 0)
			return;

		ViewCompat.setImportantForAccessibility((View)helper.iconView, (enabled ? 2 : 1));
	}

	@Override
	public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments)
	{
		return ((BottomSheetDragHandleView)this.target).a();
	}

	/**
	 * Runs target and returns an already completed task with a null result.
	 */
	@Override
	public Object then(Task task)
	{
		((Runnable)target).run();

		return Tasks.forResult(null);
	}

	/**
	 * Ignores the incoming result and returns a completed task holding target.
	 */
	@Override
	public Task then(Object result)
	{
		return Tasks.forResult(target);
	}
}
