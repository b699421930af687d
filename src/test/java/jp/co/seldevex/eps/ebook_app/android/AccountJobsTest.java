package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StoreStandInServer;
import unnamed.AppSettings;

/** Job 1 of the server jobs: log in with the store's account on the login screen, and withdraw from the store. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Each pass advances the main looper's clock by 100 ms so that posted and delayed callbacks
	 * run. The loop stops once the condition holds or 15 seconds of real time have passed,
	 * whichever comes first.
	 */
	static void idleUntil(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// The condition is evaluated once more here, so a timeout fails the test with "timed out"
		// instead of letting it go on with the work unfinished.
		assertTrue("timed out", done.getAsBoolean());
	}

	/**
	 * Only fills in both fields and taps the register view; it does not wait, so callers must idle
	 * until the outcome appears.
	 */
	private static RegisterActivity logIn(String userId, String password) {
		RegisterActivity login = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((TextView) login.findViewById(R.id.h_register_id_edit)).setText(userId);
		((TextView) login.findViewById(R.id.h_register_password_edit)).setText(password);
		login.findViewById(R.id.h_register_register_view).performClick();
		return login;
	}

	@Test
	public void logsInWithTheStoresAccount() throws Exception {
		StandInAccount.freshInstall();
		StoreStandInServer store = StoreStandInServer.start();
		store.addAccount("login1", "pw1");
		// the device's own id, which Robolectric's device leaves unset
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		RegisterActivity login = logIn("login1", "pw1");
		// A successful login ends by finishing the screen, so waiting for isFinishing lets the
		// server round trip and its callbacks complete first.
		idleUntil(login::isFinishing);
		assertEquals(RegisterActivity.RESULT_VALUE_SUCCESS, shadowOf(login).getResultCode());
		AppSettings settings = AppSettings.getInstance(login);
		assertEquals("login1", settings.userId);
		assertEquals(2, settings.memberStatus);
		// the app password the store gave this device is the one kept
		assertEquals(store.accounts.get("login1").devices.get(settings.deviceId), settings.appPassword);
	}

	@Test
	public void aWrongPasswordKeepsTheLoginScreenWithItsMessage() throws Exception {
		StandInAccount.freshInstall();
		StoreStandInServer.start().addAccount("login2", "pw2");
		RegisterActivity login = logIn("login2", "wrong");
		// A failed login does not finish the screen; it shows an AlertDialog. The test waits until
		// that dialog is showing before reading its message view.
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals(login.getString(R.string.h_msg_register_fail), message.getText().toString());
		assertFalse(login.isFinishing());
		assertEquals(1, AppSettings.getInstance(login).memberStatus);
	}

	/** The store's registration page (shown in the app's WebView, which the host can't render): its form posted as the
	 * WebView sends it, its answer's link followed as the WebView asks the app; the app logs in with the new account. */
	@Test
	public void memberRegistrationLogsInWithTheNewAccount() throws Exception {
		StandInAccount.freshInstall();
		StoreStandInServer store = StoreStandInServer.start();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60719");
		MemberRegisterActivity screen = Robolectric.buildActivity(MemberRegisterActivity.class).setup().get();
		android.webkit.WebView web = screen.findViewById(R.id.h_member_register_web_view);
		// The shadow WebView only records the URL it was asked to load, so the test posts the
		// registration form to that URL itself; setDoOutput turns the request into a POST.
		java.net.HttpURLConnection form = (java.net.HttpURLConnection) new java.net.URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		form.setDoOutput(true);
		form.getOutputStream().write("id=new1&pw=pw1".getBytes(java.nio.charset.StandardCharsets.UTF_8));
		String page = new String(form.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		// Finds the custom-scheme link in the answer page. The whole page is the assertion
		// message, so a failure shows what the server sent.
		java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"(ebookshelf://register[^\"]+)\"").matcher(page);
		assertTrue(page, link.find());
		// Calls the screen's WebViewClient as a real WebView would when the link is followed; true
		// means the app took over the URL.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
		idleUntil(screen::isFinishing);
		assertEquals(MemberRegisterActivity.RESULT_VALUE_SUCCESS, shadowOf(screen).getResultCode());
		assertEquals("new1", AppSettings.getInstance(screen).userId);
		assertTrue(store.accounts.get("new1").devices.containsKey(AppSettings.getInstance(screen).deviceId));
	}

	@Test
	public void withdrawalLeavesTheStoreAndSignsOut() throws Exception {
		StoreStandInServer store = StandInAccount.signIn(RuntimeEnvironment.getApplication(), "leaver1");
		WithdrawalActivity screen = Robolectric.buildActivity(WithdrawalActivity.class).setup().get();
		screen.findViewById(R.id.h_withdrawal_button).performClick();
		// The confirmation dialog is shown synchronously by the click, so it is read at once
		// without idling.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// peek leaves the started intent in the queue, so getNextStartedActivity can still take it
		// on the next line.
		idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(SettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// The withdrawal must remove the account on the store and also clear the app's own sign-in
		// values.
		assertNull(store.accounts.get("leaver1"));
		AppSettings settings = AppSettings.getInstance(screen);
		assertEquals(1, settings.memberStatus);
		assertEquals("", settings.userId);
	}
}
