/*
 * Registers the content provider under its authority and drives the bookmarks table through a
 * ContentResolver. An insert returns a row URI, which queries back the single row, and the table
 * URI lists every row. A selection deletes the rows by content id, and an unknown path yields no
 * row URI.
 */
package jp.co.dalvozo.mcbook.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MCBookProviderTest {
	@Test
	public void shelfReadsViewerTablesThroughTheProvider() {
		Robolectric.setupContentProvider(MCBookProvider.class, "jp.co.dalvozo.mcbook.provider");
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri bookmarks = Uri.parse("content://jp.co.dalvozo.mcbook.provider/bookmarks");

		ContentValues values = new ContentValues();
		values.put("_content_id", "B1");
		values.put("_sub_content_id", "0001");
		values.put("_position", 120);
		values.put("_label", "p.3");
		// The returned URI addresses the new row, so the first query below uses it directly.
		Uri row = resolver.insert(bookmarks, values);
		assertNotNull(row);

		try (Cursor c = resolver.query(row, null, null, null, null)) {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals(120, c.getInt(c.getColumnIndex("_position")));
		}
		// Projecting one column still counts rows, and a count of 1 shows the table holds only the
		// inserted bookmark.
		try (Cursor c = resolver.query(bookmarks, new String[] {"_content_id"}, null, null, null)) {
			assertEquals(1, c.getCount());
		}
		assertEquals(1, resolver.delete(bookmarks, "_content_id = ?", new String[] {"B1"}));
		// A path the provider does not match makes insert return null rather than a row URI.
		assertNull(resolver.insert(Uri.parse("content://jp.co.dalvozo.mcbook.provider/unknown"), values));
	}
}
