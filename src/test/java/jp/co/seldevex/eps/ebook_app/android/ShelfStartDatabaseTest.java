package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.BookDatabaseHelper;
import unnamed.MyListInfo;
import unnamed.TableAccessor;
import unnamed.UpgradeType;

/** Start of the app: the shelf database as the start screen opens and checks it. */
@RunWith(RobolectricTestRunner.class)
// EBookShelfApplication is not in the build yet.
@Config(application = Application.class)
public class ShelfStartDatabaseTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		BookDatabaseHelper.instance = null;
	}

	/** First start: the app builds hontoDb with its own schema, every table the start checks is there. */
	@Test
	public void firstStartCreatesTheShelfDatabase() {
		BookDatabaseHelper helper = BookDatabaseHelper.getInstance(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		assertEquals(17, db.getVersion());
		assertEquals(UpgradeType.NOT, helper.upgradeStatus);
		assertTrue(BookDatabaseHelper.verifyTables(db));

		MyListInfo list = new MyListInfo();
		list.inputDate = "20260101000000";
		list.userId = "user";
		list.listName = "list";
		new TableAccessor(db, 2).insertMyList(list);
		assertEquals("list", new TableAccessor(db, 2).findMyList("20260101000000", "user").listName);
	}
}
