package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.viewpager.widget.ViewPager;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import jp.co.seldevex.eps.ebook_app.service.DownloadService;
import unnamed.AppSettings;
import unnamed.DeviceUtils;

/** Job 1, start the app: the launcher screen leads to the walkthrough on a first run, to the bookshelf once registered. */
@RunWith(RobolectricTestRunner.class)
public class ShelfStartTest {

	/**
	 * Each test starts as a fresh install: the process-wide settings and database caches are dropped. The app
	 * binds its download service as it starts; Robolectric creates no service on a bind, so the real one is
	 * made here and handed to the bind, as Android would.
	 */
	@Before
	public void freshInstall() throws Exception {
		StandInAccount.freshInstall();
		Context context = RuntimeEnvironment.getApplication();
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(context, DownloadService.class), new ComponentName(context, DownloadService.class),
				service.onBind(null));
	}

	/** Runs the launcher's looper until it starts its next screen (the tables are created on a background thread). */
	private static Intent next(Activity activity) {
		ShadowActivity shadow = shadowOf(activity);
		long end = System.currentTimeMillis() + 10000;
		Intent next = null;
		while (next == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadow.getNextStartedActivity();
		}
		assertNotNull("no screen started", next);
		return next;
	}

	/** First run: the walkthrough's pages, the privacy policy agreed to, then the login screen. */
	@Test
	public void firstRunShowsTheWalkThroughThenTheLogin() {
		EBookShelfActivity launcher = Robolectric.buildActivity(EBookShelfActivity.class).setup().get();
		Intent walkThrough = next(launcher);
		assertEquals(WalkThroughActivity.class.getName(), walkThrough.getComponent().getClassName());

		WalkThroughActivity tutorial = Robolectric.buildActivity(WalkThroughActivity.class, walkThrough).setup().get();
		ViewPager pages = tutorial.findViewById(R.id.view_pager);
		for (int i = 0; i < 3; i++) {
			tutorial.findViewById(R.id.h_next_button).performClick();
		}
		assertEquals(3, pages.getCurrentItem());
		tutorial.findViewById(R.id.h_agree_button).performClick();
		assertTrue(tutorial.isFinishing());
		assertFalse(AppSettings.getInstance(tutorial).agreementDate.isEmpty());

		shadowOf(launcher).receiveResult(walkThrough, shadowOf(tutorial).getResultCode(), null);
		Intent login = next(launcher);
		assertEquals(RegisterActivity.class.getName(), login.getComponent().getClassName());
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, login).setup().get();
		assertEquals(View.VISIBLE, register.findViewById(R.id.h_register_register_view).getVisibility());
	}

	/** The privacy policy page fails to load (the device is offline): the empty state with its reload button shows. */
	@Test
	public void privacyPolicyThatFailsToLoadShowsTheReloadButton() {
		EBookShelfActivity launcher = Robolectric.buildActivity(EBookShelfActivity.class).setup().get();
		WalkThroughActivity tutorial = Robolectric.buildActivity(WalkThroughActivity.class, next(launcher)).setup().get();
		for (int i = 0; i < 3; i++) {
			tutorial.findViewById(R.id.h_next_button).performClick();
		}
		WebView page = tutorial.findViewById(R.id.h_webview);
		WebViewClient client = shadowOf(page).getWebViewClient();
		String policy = tutorial.getString(R.string.h_url_privacy_policy);
		WebResourceRequest request = new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(policy); }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
		};
		WebResourceError error = new WebResourceError() {
			public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
			public CharSequence getDescription() { return "net::ERR_INTERNET_DISCONNECTED"; }
		};
		client.onPageStarted(page, policy, null);
		client.onReceivedError(page, request, error);
		// the WebView finishes the page it was last told to load
		client.onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, ((View) tutorial.findViewById(R.id.h_reload).getParent()).getVisibility());
		assertEquals(View.GONE, page.getVisibility());
	}

	@Test
	public void registeredUserOpensTheBookshelf() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AppSettings settings = AppSettings.getInstance(context);
		settings.memberStatus = 2;
		settings.accountId = "account";
		settings.agreementDate = "2026/01/01 00:00:00";
		settings.lastLaunchVersion = DeviceUtils.getAppVersionName(context);
		settings.certifiedVersionCode = DeviceUtils.getAppVersionCode(context);
		settings.deviceId = DeviceUtils.getDeviceId(context);
		settings.save();
		((EBookShelfApplication) context).setSendNotificationInfoRequired(false);

		org.robolectric.android.controller.ActivityController<EBookShelfActivity> launcher =
				Robolectric.buildActivity(EBookShelfActivity.class).setup();
		Intent shelfIntent = next(launcher.get());
		assertEquals(LibraryParentActivity.class.getName(), shelfIntent.getComponent().getClassName());

		// back on the shelf leaves the app: the shelf asks the launcher below it (CLEAR_TOP) to finish, which the
		// launcher, a singleTop activity, takes as a new intent
		LibraryParentActivity shelf = Robolectric.buildActivity(LibraryParentActivity.class, shelfIntent).setup().get();
		shelf.getOnBackPressedDispatcher().onBackPressed();
		Intent leave = shadowOf(shelf).getNextStartedActivity();
		assertTrue((leave.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP, context.getPackageManager()
				.getActivityInfo(leave.getComponent(), 0).launchMode);
		launcher.newIntent(leave);
		assertTrue(launcher.get().isFinishing());
	}
}
