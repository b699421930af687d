/*
 * Checks that applying a book's settings combines three sources: the common settings table, the
 * per-content settings table and the caller's MCBookViewerSetting. The results land in the
 * applier's display and layout settings. The test opens a session on the test book, stores both
 * tables under the empty content id and applies settings for B075. It then expects changed values,
 * such as 360 for the stored 400 and 1.5 for the stored 2.0.
 */
package jp.co.dalvozo.mcbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.BookmarkDatabase;
import unnamed.CommonSettingsTable;
import unnamed.ContentSettings;
import unnamed.ContentSettingsTable;
import unnamed.SearchUrlTemplates;

/** Job 3: the display settings of an opened book come from the book, the stored defaults and the caller, within their ranges. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewerSettingsApplierTest {
	@Test
	public void storedDefaultsAndCallerSettingsReachTheLayout() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Clears the shared database instance so the tables below open against this test's
		// application and not one left by an earlier test.
		BookmarkDatabase.INSTANCE = null;
		MeclSession session = new MeclSession();
		String content = MeclSessionTest.book();
		// The session is opened, initialised and given its data source, in that order, before the
		// applier receives it.
		session.openDocument(new File(content).getParent(), 320, 240, 160, null);
		session.initializeDocument();
		session.setDataSource(-1, -1, content);

		ContentSettings common = new ContentSettings();
		common.showTocTitle = false;
		common.initialFontSize = 120;
		// Saved under the empty content id while the book applied below is B075, so these rows
		// serve as the stored defaults.
		CommonSettingsTable.getInstance().save(app, "", common);
		SearchUrlTemplates defaults = new SearchUrlTemplates();
		defaults.characterSize = 400;
		defaults.lineFeed = 17;
		defaults.calcSpaceMultiplyingFactor = 2.0;
		ContentSettingsTable.getInstance().save(app, "", defaults);

		ViewerSettingsApplier settings = new ViewerSettingsApplier(app);
		settings.meclSession = session;
		MCBookViewerSetting caller = new MCBookViewerSetting();
		caller.lineFeed = 2.5f;
		// The caller's line feed of 2.5 is passed alongside the stored 17, and the layout is
		// expected to end at 19.
		settings.applyBookSettings(app, new File(content).getParent(), "B075", caller);

		assertFalse(settings.displaySettings.showTocTitle);
		assertEquals(120, settings.displaySettings.initialFontSize);
		assertEquals(360, settings.layoutSettings.characterSize);
		assertEquals(19, settings.layoutSettings.lineFeed);
		assertEquals(1.5, settings.layoutSettings.calcSpaceMultiplyingFactor, 0.0);
		session.releaseMecl();
	}
}
