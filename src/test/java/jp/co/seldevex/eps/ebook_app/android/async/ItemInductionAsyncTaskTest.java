package jp.co.seldevex.eps.ebook_app.android.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

/** The store's item page after reading a sample: the app asks for the bought copy's page of the sample's book. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ItemInductionAsyncTaskTest {

	@Test
	public void fetchesTheItemPageOfTheSamplesBook() throws Exception {
		StoreStandInServer.start().addBook("B002", "Book two", "S1", "<book/>");
		ItemInductionAsyncTask.ItemInductionData[] got = new ItemInductionAsyncTask.ItemInductionData[1];
		ItemInductionAsyncTask task = new ItemInductionAsyncTask(RuntimeEnvironment.getApplication(), r -> got[0] = r);
		// the sample's id carries the trial suffix; the store is asked for the book itself
		task.execute("B002_t");
		task.get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, got[0].getResult());
		assertEquals("B002_t", got[0].getBookId());
		assertTrue(got[0].getHtml(), got[0].getHtml().contains("ebookshelf://progressive?id=B002"));
	}
}
