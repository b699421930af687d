/*
 * Saves common and per-book settings for content B072 through the two table singletons, then loads
 * them into fresh objects. It then reads the per-book row through the provider's content_settings
 * URI. The loaded tap area ratio is 40 although 55 was saved, while the provider still returns 55,
 * so the limit is applied on loading and not in the stored row. Loading an id with no saved row
 * returns false.
 */
package jp.co.dalvozo.mcbook.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.BookmarkDatabase;
import unnamed.CommonSettingsTable;
import unnamed.ContentSettings;
import unnamed.ContentSettingsTable;
import unnamed.SearchUrlTemplates;

/** Job 4: a book's viewer settings, stored in tables that gain their newer columns first, reach the shelf through the provider. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewerSettingsProviderTest {
	@Test
	public void settingsOfABookAreKeptAndShared() {
		Application app = RuntimeEnvironment.getApplication();
		// Drops the shared database instance so both tables open against this test's application.
		BookmarkDatabase.INSTANCE = null;
		ContentSettings common = new ContentSettings();
		common.autoRotation = false;
		common.initialFontSize = 120;
		common.verticalTapArea = new int[] {20, 60, 20};
		CommonSettingsTable.getInstance().save(app, "B072", common);
		SearchUrlTemplates book = new SearchUrlTemplates();
		book.characterSize = 18;
		book.tapAreaRatio = 55;
		ContentSettingsTable.getInstance().save(app, "B072", book);

		ContentSettings readCommon = new ContentSettings();
		assertTrue(CommonSettingsTable.getInstance().load(app, "B072", readCommon));
		assertFalse(readCommon.autoRotation);
		assertEquals(120, readCommon.initialFontSize);
		// The three-element tap area array comes back element for element.
		assertArrayEquals(new int[] {20, 60, 20}, readCommon.verticalTapArea);
		SearchUrlTemplates readBook = new SearchUrlTemplates();
		assertTrue(ContentSettingsTable.getInstance().load(app, "B072", readBook));
		assertEquals(18, readBook.characterSize);
		assertEquals(40, readBook.tapAreaRatio);
		// No row was saved for B073, so load reports false.
		assertFalse(ContentSettingsTable.getInstance().load(app, "B073", new SearchUrlTemplates()));

		Robolectric.setupContentProvider(MCBookProvider.class, "jp.co.dalvozo.mcbook.provider");
		// characterSize is read back as the _font_size column, and the selection by content id
		// picks the B072 row.
		try (Cursor c = app.getContentResolver().query(Uri.parse("content://jp.co.dalvozo.mcbook.provider/content_settings"),
				new String[] {"_font_size", "_tap_area_ratio"}, "_content_id = ?", new String[] {"B072"}, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(18, c.getInt(0));
			// The raw stored 55 is returned here, unlike the 40 that load gave.
			assertEquals(55, c.getInt(1));
		}
	}
}
