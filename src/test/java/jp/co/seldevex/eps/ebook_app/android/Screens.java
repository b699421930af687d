package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test support: activities run as on the device. Each activity the top one starts is started on top of it (the
 * one below is paused); a finished top one is closed and hands its result to the one below, which resumes.
 */
final class Screens {
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final Deque<ShadowActivity.IntentForResult> starts = new ArrayDeque<>();

	/** Starts the first activity. */
	Screens(Intent intent) {
		push(new ShadowActivity.IntentForResult(intent, -1, null));
	}

	Activity top() {
		return stack.peek().get();
	}

	/** Lets the screens work (the download service, the looper) until the top one is a cls; fails after 30 s. */
	<T extends Activity> T until(Class<T> cls) {
		for (long end = System.currentTimeMillis() + 30000; ; ) {
			follow();
			if (cls.isInstance(top())) {
				return cls.cast(top());
			}
			assertTrue("waiting for " + cls.getSimpleName() + " on " + top().getClass().getSimpleName() + " "
					+ message(), System.currentTimeMillis() < end);
			idle();
		}
	}

	/** The message of the last shown dialog of the top activity that still shows, "" while none shows. */
	String message() {
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Context owner = shown.get(i).getContext();
			while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			if (owner == top() && shown.get(i).isShowing()) {
				TextView message = shown.get(i).findViewById(android.R.id.message);
				return message == null ? shown.get(i).getClass().getSimpleName() : message.getText().toString();
			}
		}
		return "";
	}

	/** Lets the screens work until done holds; fails after 30 s, saying what shows. */
	void idleUntil(java.util.function.BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); ) {
			assertTrue("waiting on " + top().getClass().getSimpleName() + " " + message(),
					System.currentTimeMillis() < end);
			idle();
		}
	}

	/** Runs the looper for 100 ms, and lets the app's own threads run meanwhile. */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Starts what the top activity asked to start, and closes finished ones, handing their result down. */
	void follow() {
		while (true) {
			ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
			if (next != null) {
				push(next);
				continue;
			}
			if (stack.size() > 1 && top().isFinishing()) {
				// what the activity posted before it finished runs first, as on the device
				shadowOf(Looper.getMainLooper()).idle();
				ActivityController<? extends Activity> done = stack.pop();
				ShadowActivity.IntentForResult start = starts.pop();
				ShadowActivity finished = shadowOf(done.get());
				done.pause().stop().destroy();
				if (start.requestCode >= 0) {
					shadowOf(top()).receiveResult(start.intent, finished.getResultCode(), finished.getResultIntent());
				}
				stack.peek().resume();
				continue;
			}
			return;
		}
	}

	@SuppressWarnings("unchecked")
	private void push(ShadowActivity.IntentForResult start) {
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(start.intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError("not in the build: " + start.intent, e);
		}
		if (!stack.isEmpty()) {
			stack.peek().pause();
		}
		stack.push(Robolectric.buildActivity(cls, start.intent));
		starts.push(start);
		stack.peek().setup().windowFocusChanged(true);
	}
}
