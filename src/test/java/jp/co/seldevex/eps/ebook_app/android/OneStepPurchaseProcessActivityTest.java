package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StoreStandInServer;

/** Job 8: buying the book in one step after reading its sample; the stand-in store takes no payment and the app says so. */
@RunWith(RobolectricTestRunner.class)
public class OneStepPurchaseProcessActivityTest {

	@Test
	public void buyingInOneStepShowsThatTheStoreDidNotSell() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		StoreStandInServer store = StandInAccount.signIn(context, "buyer8");
		store.addBook("B801", "Book 801", "S8", "<book/>");
		// Requests sent during sign-in and setup are counted here, so the later check looks only
		// at requests that the purchase screen sends.
		int asked = store.requests.size();

		// the viewer hands back the sample's book, and the shelf opens the purchase screen for it
		Intent intent = new Intent(context, OneStepPurchaseProcessActivity.class).putExtra("bookId", "B801").putExtra("bookName", "Book 801");
		OneStepPurchaseProcessActivity activity = Robolectric.buildActivity(OneStepPurchaseProcessActivity.class, intent).setup().get();
		// Running the posted main-thread work lets the confirmation dialog fragment be added
		// before it is looked up by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PURCHASE_CONFIRMATION_DIALOG_SHOW");
		confirm.getDialog().findViewById(R.id.btn_one_step_purchase).performClick();

		Dialog shown = null;
		// The purchase result arrives off the main thread, so this loop polls on wall-clock time
		// for up to 10 seconds. Each pass advances the looper by 100 ms so the result can be
		// delivered.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Dialog latest = ShadowDialog.getLatestDialog();
			// A dialog without the standard message view is passed over, and polling goes on until
			// one with a message shows.
			if (latest != null && latest.isShowing() && latest.findViewById(android.R.id.message) != null) {
				shown = latest;
				break;
			}
		}
		// skip(asked) drops the setup's requests, and the path must match "/purchase/one_step"
		// exactly.
		assertTrue(store.requests.stream().skip(asked).anyMatch("/purchase/one_step"::equals));
		String message = ((TextView) shown.findViewById(android.R.id.message)).getText().toString();
		assertTrue(message, message.contains(context.getString(R.string.h_msg_one_step_default_err)));
	}
}
