package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import unnamed.AppSettings;
import unnamed.BookDatabaseHelper;
import unnamed.DeviceUtils;

/** Job 1, start the app: the launcher screen leads to the walkthrough on a first run, to the bookshelf once registered. */
@RunWith(RobolectricTestRunner.class)
public class ShelfStartTest {

	/** Each test starts as a fresh install: the process-wide settings and database caches are dropped. */
	@Before
	public void freshInstall() throws Exception {
		java.lang.reflect.Field settings = AppSettings.class.getDeclaredField("instance");
		settings.setAccessible(true);
		settings.set(null, null);
		BookDatabaseHelper.instance = null;
	}

	/** Runs the launcher until it starts its next screen (the tables are created on a background thread). */
	private static Intent startFromLauncher() {
		EBookShelfActivity launcher = Robolectric.buildActivity(EBookShelfActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(launcher);
		long end = System.currentTimeMillis() + 10000;
		Intent next = null;
		while (next == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadow.getNextStartedActivity();
		}
		assertNotNull("the launcher starts no screen", next);
		return next;
	}

	@Test
	public void firstRunShowsTheWalkThrough() {
		assertEquals(WalkThroughActivity.class.getName(), startFromLauncher().getComponent().getClassName());
	}

	@Test
	public void registeredUserOpensTheBookshelf() {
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

		assertEquals(LibraryParentActivity.class.getName(), startFromLauncher().getComponent().getClassName());
	}
}
