package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.w3c.dom.Element;

import jp.co.seldevex.eps.ebook_app.android.R;
import standin.StoreStandInServer;

/** Job 8: a one-step purchase and an order cancel after reading a sample, against the stand-in store, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerRequestsTest {

	private Context context;
	private StoreStandInServer store;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		store = StoreStandInServer.start();
		store.addAccount("reader1", "secret");
		store.addBook("B001", "Book one", "S1", "<book/>");
		// the device logs in the way the login screen does: user id and password for an app password
		ArrayList<QueryParam> params = new ArrayList<>();
		params.add(new QueryParam("userId", "reader1"));
		params.add(new QueryParam("userPasswd", "secret"));
		params.add(new QueryParam("deviceId", "device-1"));
		UrlFetcher fetcher = HttpClientFactory.create();
		fetcher.post = true;
		Element root = XmlUtils.getRootElement(fetcher.execute(context.getString(R.string.h_url_app_regist), "", params));
		AppSettings settings = AppSettings.getInstance(context);
		settings.userId = XmlUtils.getChildText(root, "UserId");
		settings.appPassword = XmlUtils.getChildText(root, "AppPasswd");
		settings.deviceId = "device-1";
		assertFalse(settings.appPassword.isEmpty());
	}

	@Test
	public void oneStepPurchaseAnswersUnpaid() {
		store.appVersion = "6.78.0";
		try {
			ServerRequests.oneStepPurchase(context, "B001");
			fail("the stand-in store took no payment, so the purchase must fail");
		} catch (DataAccessException e) {
			assertEquals(-2147340288 + Integer.parseInt(StoreStandInServer.CODE_UNPAID, 16), e.errorCode);
		}
		// the version the store announces is kept for the version check
		assertEquals("6.78.0", AppSettings.getInstance(context).appVersion);
		try {
			ServerRequests.cancelEbook(context, "order-1");
			fail("no order was paid, so there is none to cancel");
		} catch (DataAccessException e) {
			assertEquals(-2147336192 + Integer.parseInt(StoreStandInServer.CODE_NOT_FOUND, 16), e.errorCode);
		}
	}
}
