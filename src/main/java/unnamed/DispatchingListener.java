/*
 * Single adapter that serves several callback interfaces, with callbackId and the type of target
 * deciding what each call does. Each method casts target to the class its callback needs, so a
 * mismatched target throws ClassCastException. Activity results and menu clicks go straight to
 * static handlers on the activity classes. e() wires an analytics connector to the holder's event
 * receiver and bridge.
 */
package unnamed;

import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.accessibility.AccessibilityManagerCompat;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.search.SearchBar;

import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.BaseActivity;
import jp.co.seldevex.eps.ebook_app.android.MultipleContentsEditActivity;
import jp.co.seldevex.eps.ebook_app.android.SettingsActivity;
import jp.co.seldevex.eps.ebook_app.android.StoreActivity;

public final class DispatchingListener implements bq.a, ActivityResultCallback, Continuation, Toolbar.OnMenuItemClickListener, AccessibilityManagerCompat.TouchExplorationStateChangeListener {
	public final int callbackId;
	public final Object target;

	public DispatchingListener(Object target, int i) {
		this.callbackId = i;
		this.target = target;
	}

	@Override
	public void e(Provider2 provider) {
		AnalyticsListenerHolder holder = (AnalyticsListenerHolder)target;
		BookViewerHelper logger = BookViewerHelper.INSTANCE;
		logger.logDebug("AnalyticsConnector now available.");
		AnalyticsLogger2 aconn = (AnalyticsLogger2)provider.get();
		AnalyticsAppOpenListener appOpenListener = new AnalyticsAppOpenListener(aconn);
		AnalyticsXmlParser xmlParser = new AnalyticsXmlParser();
		// Registration is tried with origin "clx" first and falls back to "crash"; the warning
		// below is logged only when the fallback succeeds.
		Preconditions3 crashlytics_reg_handle = aconn.registerListener("clx", xmlParser);
		if (crashlytics_reg_handle == null) {
			if (Log.isLoggable("FirebaseCrashlytics", 3)) {
				Log.d("FirebaseCrashlytics", "Could not register AnalyticsConnectorListener with Crashlytics origin.", (Throwable)null);
			}

			Preconditions3 crashHandle = aconn.registerListener("crash", xmlParser);
			if (crashHandle != null) {
				Log.w("FirebaseCrashlytics", "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.", (Throwable)null);
			}

			crashlytics_reg_handle = crashHandle;
		}

		if (crashlytics_reg_handle != null) {
			logger.logDebug("Registered Firebase Analytics listener.");
			FallbackEventReceiver receiver = new FallbackEventReceiver();
			AnalyticsEventBridge bridge = new AnalyticsEventBridge(appOpenListener);
			// The pending callbacks are copied into the new receiver and all four fields are set
			// under holder's monitor, as one step for other code that synchronizes on holder.
			synchronized (holder) {
				ArrayList pending = holder.pendingCallbacks;
				int size = pending.size();
				int i = 0;
				while (i < size) {
					Object callback = pending.get(i);
					i++;
					receiver.register((StringCallback) callback);
				}

				xmlParser.receiver = receiver;
				xmlParser.holder = bridge;
				holder.eventReceiver = receiver;
				holder.eventBridge = bridge;
			}
		} else {
			// A null handle from both origins leaves holder unchanged.
			logger.logWarning("Could not register Firebase Analytics listener; a listener is already registered.", (Throwable)null);
		}

	}

	@Override
	public void onActivityResult(Object result) {
		// Id 1 goes to BaseActivity, 5 to SettingsActivity, and every other id, 0 included, to
		// StoreActivity.
		switch(this.callbackId) {
			case 1:
				BaseActivity.onMyListSummaryResult((BaseActivity)this.target, (ActivityResult)result);
				break;
			case 5:
				SettingsActivity.handleEpubImportResult((SettingsActivity)this.target, (ActivityResult)result);
				break;
			default:
				StoreActivity.onRegisterDownloadErrorResult((StoreActivity)this.target, (ActivityResult)result);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return MultipleContentsEditActivity.onToolbarMenuItemClick((MultipleContentsEditActivity)this.target, item);
	}

	@Override
	public void onTouchExplorationStateChanged(boolean enabled) {
		View searchBar = (SearchBar) target;
		boolean explorationEnabled = enabled;
		// Focusable in touch mode follows touch exploration: on when enabled, off when disabled.
		searchBar.setFocusableInTouchMode(explorationEnabled);
	}

	@Override
	public Object then(Task task) {
		// The incoming task is not read; the continuation's value is the result of
		// SettingsHolder.call(), cast to Task.
		return (Task) ((SettingsHolder) target).call();
	}
}
