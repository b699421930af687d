package jp.co.seldevex.eps.ebook_app.android.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StoreStandInServer;

/** The startup information page: the app fetches the page the store was given. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StartupInformationAsyncTaskTest {

	@Test
	public void fetchesTheStartupPageTheStoreKeeps() throws Exception {
		String page = "<html><head><meta name=\"hontonews\" content=\"2\"/></head><body>news</body></html>";
		StoreStandInServer.start().pages.put("/page/startup_information", page);
		StartupInformationAsyncTask.StartupInformationResult[] got = new StartupInformationAsyncTask.StartupInformationResult[1];
		StartupInformationAsyncTask task = new StartupInformationAsyncTask(RuntimeEnvironment.getApplication(), r -> got[0] = r);
		task.execute();
		// get waits only for the background work; the callback is delivered through the main
		// looper, which is idled next before got[0] is read.
		task.get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(got[0]);
		assertEquals(0, got[0].getResult());
		// The exact text is compared, so the task must pass the page through unaltered, its meta
		// tag included.
		assertEquals(page, got[0].getHtml());
	}
}
