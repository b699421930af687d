package jp.co.dalvozo.mcbook.widget;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.dalvozo.mcbook.MainActivity;
import jp.co.seldevex.eps.ebook_app.android.R;
import unnamed.BookmarkDatabase;

/** The guide laid over the first page the first time the viewer opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirstLaunchViewTest {
	@Test
	public void theGuideShowsOnTheFirstOpenAndItsCloseButtonTakesItAway() throws Exception {
		// a first launch: no common settings stored yet (other tests in this JVM may have left some)
		BookmarkDatabase.getInstance(RuntimeEnvironment.getApplication());
		BookmarkDatabase.database.delete("common_settings", null, null);
		MainActivity activity = OpenedBook.open(OpenedBook.pack()).get();
		FirstLaunchView guide = activity.firstLaunchView;
		ViewGroup root = activity.findViewById(R.id.mor_root_layout);
		assertSame(root, guide.getParent());

		guide.contentView.findViewById(R.id.mor_first_launch_close).performClick();
		OpenedBook.waitFor(() -> activity.firstLaunchView == null);
		assertNull(guide.getParent());
	}
}
