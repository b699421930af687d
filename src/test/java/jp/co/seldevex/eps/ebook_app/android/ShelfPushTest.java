package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.messaging.RemoteMessage;

import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.seldevex.eps.ebook_app.android.firebase.HontoFirebaseMessagingService;
import jp.co.seldevex.eps.ebook_app.android.viewmodel.PushListViewModel;
import standin.StoreStandInServer;
import unnamed.AppSettings;
import unnamed.PushMessage;

/** Job: push notices - a message reaches the app, is kept and listed, opens, and the push setting changes. */
@RunWith(RobolectricTestRunner.class)
public class ShelfPushTest {

	/**
	 * Set in registeredUser before every test and shared by the test methods and send.
	 */
	private EBookShelfApplication app;

	@Before
	public void registeredUser() throws Exception {
		StandInAccount.freshInstall();
		app = (EBookShelfApplication) RuntimeEnvironment.getApplication();
		AppSettings settings = AppSettings.getInstance(app);
		// Member status 2 with user id user1 is why notices are later found under "user1"; the
		// signed-out test switches to status 1 and finds them under "#Samples".
		settings.memberStatus = 2;
		settings.userId = "user1";
		// Value 2 shows the push switch as checked; one tap on its row stores 1, as
		// noticeIsKeptListedAndOpened asserts.
		settings.pushNotification = 2;
		settings.save();
		StoreStandInServer.start();
	}

	private static void idle() {
		ShelfBrowseTest.idle();
	}

	/** Runs the main looper until the condition holds (the app's tasks run on worker threads). */
	private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Bounded at 100 rounds of idling plus a 100 ms sleep, about 10 s. When time runs out it
		// returns quietly, so the assertion that follows reports the failure.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(100);
		}
	}

	/** The store sends a notice: it keeps it for the notice list and the messaging service hands it to the app. */
	private void send(String pushId, String body) throws Exception {
		String query = "push_id=" + pushId + "&delivery_date=" + URLEncoder.encode("2026/12/01 10:00:00", "UTF-8")
				+ "&segment=all&segment_num=1&title=Notice&body=" + URLEncoder.encode(body, "UTF-8")
				+ "&display_url=";
		new URL("https://127.0.0.1:" + StoreStandInServer.PORT + "/admin/push?" + query).openStream().close();
		Bundle data = new Bundle();
		// The limit of 2 splits on the first "=" only, so a value may itself hold "=".
		// "display_url=" gives ["display_url", ""], and the decode turns the encoder's "+" back
		// into spaces, so "A new volume is out" round-trips unchanged.
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			data.putString(kv[0], java.net.URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
		}
		// The click action must be the app's own; otherClickActionIsDropped shows a message with
		// another action is not broadcast.
		data.putString(app.getString(R.string.h_push_status_click_action), app.getString(R.string.h_push_click_action));
		// A new service instance is created and given the message directly, without any real
		// messaging connection.
		Robolectric.buildService(HontoFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
	}

	@Test
	public void noticeIsKeptListedAndOpened() throws Exception {
		LibraryParentActivity shelf = Robolectric.buildActivity(LibraryParentActivity.class).setup().get();
		idle();
		send("p1", "A new volume is out");
		idleUntil(() -> PushMessage.loadNotifications(app, "user1").size() > 0);
		assertEquals(1, PushMessage.loadNotifications(app, "user1").size());

		// the drawer's notice list
		shelf.findViewById(R.id.h_navigation_drawer_push_list).performClick();
		Intent next = shadowOf(shelf).getNextStartedActivity();
		assertEquals(NotificationActivity.class.getName(), next.getComponent().getClassName());
		NotificationActivity notices = Robolectric.buildActivity(NotificationActivity.class, next).setup().get();
		idle();
		NotificationListFragment list = (NotificationListFragment) notices.getSupportFragmentManager().findFragmentByTag("TAG_NOTIFICATION_LIST");
		PushListViewModel model = ((jp.co.seldevex.eps.ebook_app.android.databinding.FragmentNotificationListBinding)
				androidx.databinding.DataBindingUtil.getBinding(list.getView())).getViewModel();
		// The spinner flag turns false once the view model has loaded the stored notices, so
		// _pushList is only read after that.
		idleUntil(() -> !model._isShowProgressSpinner.get());
		assertEquals(1, model._pushList.size());
		assertEquals("A new volume is out", model._pushList.get(0).getBody());

		// Tapping a notice swaps the fragments: the info fragment becomes visible and the list
		// fragment is hidden.
		model.onClick(model._pushList.get(0));
		idle();
		NotificationInfoFragment info = (NotificationInfoFragment) notices.getSupportFragmentManager().findFragmentByTag("TAG_NOTIFICATION_INFO");
		assertTrue(info.isVisible());
		assertTrue(list.isHidden());

		// the toolbar's settings button: push off
		((Toolbar) notices.findViewById(R.id.h_toolbar)).getMenu().performIdentifierAction(R.id.h_action_menu_notification_setting, 0);
		next = shadowOf(notices).getNextStartedActivity();
		assertNotNull(next);
		PushSettingsActivity settings = Robolectric.buildActivity(PushSettingsActivity.class, next).setup().get();
		SwitchCompat push = settings.findViewById(R.id.h_push_settings_push_check_view);
		assertTrue(push.isChecked());
		// The tap goes to the whole row layout, not the switch itself, and the new value is saved
		// to AppSettings.
		settings.findViewById(R.id.h_push_settings_layout_push).performClick();
		idle();
		assertEquals(1, AppSettings.getInstance(app).pushNotification);
	}

	/** Signed out, a notice is kept under the shared sample key and counted as unread there. */
	@Test
	public void signedOutNoticeIsCountedUnderTheSampleKey() throws Exception {
		AppSettings settings = AppSettings.getInstance(app);
		settings.memberStatus = 1;
		settings.save();
		// The notice is built in memory and handed straight to the async task, bypassing both the
		// server and the messaging service.
		PushMessage notice = new PushMessage();
		notice.pushId = "p2";
		notice.deliveryDate = "2026/12/01 10:00:00";
		java.util.ArrayList<PushMessage> received = new java.util.ArrayList<>();
		received.add(notice);
		// -1 marks "not yet called back". An error callback leaves it at -1, so idleUntil runs out
		// and the equality check fails.
		final int[] unread = {-1};
		new jp.co.seldevex.eps.ebook_app.android.async.NotificationReceivedAsyncTask(app,
				new jp.co.seldevex.eps.ebook_app.android.async.NotificationReceivedAsyncTask.OnNotificationReceivedListener() {
					@Override
					public void onNotificationReceivedSuccess(int count) {
						unread[0] = count;
					}

					@Override
					public void onNotificationReceivedError(unnamed.DataAccessException e) {
					}
				}).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, received);
		idleUntil(() -> unread[0] >= 0);
		assertEquals(1, unread[0]);
		assertEquals(1, PushMessage.loadNotifications(app, "#Samples").size());
	}

	/** A message meant for another screen (another click action) is not handed on. */
	@Test
	public void otherClickActionIsDropped() throws Exception {
		// A one-element array lets the anonymous receiver update the count.
		final int[] broadcasts = {0};
		androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(android.content.Context context, Intent intent) {
				broadcasts[0]++;
			}
		}, new android.content.IntentFilter(app.getString(R.string.h_push_receive_broadcast_intent)));
		Bundle data = new Bundle();
		data.putString(app.getString(R.string.h_push_status_push_id), "p3");
		data.putString(app.getString(R.string.h_push_status_segment_num), "1");
		data.putString(app.getString(R.string.h_push_status_click_action), "other.ACTION");
		// The same bundle is sent twice: first with a foreign click action, then with the app's
		// own. Only the second may broadcast, so exactly one receipt is expected.
		Robolectric.buildService(HontoFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
		data.putString(app.getString(R.string.h_push_status_click_action), app.getString(R.string.h_push_click_action));
		Robolectric.buildService(HontoFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
		idle();
		assertEquals(1, broadcasts[0]);
	}

	/** The notice list, turned with the device, then a notice tapped: the notice opens under its title. */
	@Test
	public void aNoticeTappedAfterTheListTurnedOpens() throws Exception {
		ShelfSyncJobTest.startDownloadService(app);
		send("p4", "Turned");
		idleUntil(() -> PushMessage.loadNotifications(app, "user1").size() > 0);
		org.robolectric.android.controller.ActivityController<NotificationActivity> screen =
				Robolectric.buildActivity(NotificationActivity.class).setup();
		idle();
		// Recreate destroys and rebuilds the activity as a configuration change would. The list
		// fragment and its view model are therefore looked up again from screen.get() after it.
		screen.recreate();
		idle();
		NotificationActivity notices = screen.get();
		NotificationListFragment list = (NotificationListFragment) notices.getSupportFragmentManager().findFragmentByTag("TAG_NOTIFICATION_LIST");
		PushListViewModel model = ((jp.co.seldevex.eps.ebook_app.android.databinding.FragmentNotificationListBinding)
				androidx.databinding.DataBindingUtil.getBinding(list.getView())).getViewModel();
		idleUntil(() -> !model._isShowProgressSpinner.get());
		model.onClick(model._pushList.get(0));
		idle();
		assertTrue(list.isHidden());
		// The title is checked because, after the rebuild, opening a notice must still switch the
		// toolbar to the notice-info title.
		assertEquals(app.getString(R.string.h_toolbar_title_push_info), ((Toolbar) notices.findViewById(R.id.h_toolbar)).getTitle().toString());
	}
}
