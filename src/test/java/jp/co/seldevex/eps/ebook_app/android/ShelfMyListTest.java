package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;
import unnamed.AppSettings;
import unnamed.BookContentInfo;
import unnamed.BookDatabaseHelper;
import unnamed.BookItem;
import unnamed.MyList;
import unnamed.ShelfType;
import unnamed.TableAccessor;

/** Job: my lists - create one, add a book to it, rename it, take the book off and delete it. */
@RunWith(RobolectricTestRunner.class)
public class ShelfMyListTest {

	private EBookShelfApplication app;

	@Before
	public void registeredUserWithBooks() throws Exception {
		StandInAccount.freshInstall();
		app = (EBookShelfApplication) RuntimeEnvironment.getApplication();
		AppSettings settings = AppSettings.getInstance(app);
		settings.memberStatus = 2;
		settings.userId = "user1";
		settings.save();
		SQLiteDatabase db = BookDatabaseHelper.getInstance(app).getWritableDatabase();
		TableAccessor books = new TableAccessor(db, 0);
		for (String id : new String[] {"b1", "b2"}) {
			BookContentInfo info = new BookContentInfo();
			info.userId = "user1";
			info.bookId = id;
			info.seriesId = id;
			info.bookTitle = "Book " + id;
			info.seriesName = id;
			info.purchaseFlag = 1;
			books.insertBookInfo(info);
		}
	}

	private static void idle() {
		ShelfBrowseTest.idle();
	}

	/** The tasks run on real threads, which other tests' leftover work may hold up: waits up to 10 s. */
	private static void idleUntil(java.util.function.BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			idle();
		}
	}

	private <T extends Activity> T open(Class<T> screen, Intent extras) {
		Intent intent = new Intent(app, screen).putExtras(extras);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	private ArrayList<MyList> myLists() {
		return MyList.listMyLists(app);
	}

	@Test
	public void createAListAndAddABook() {
		// the library shelf's my-list button opens the summary; its "new" button asks for a name
		MyListSummaryActivity summary = open(MyListSummaryActivity.class, new Intent().putExtra("EXTRA_ACTIVITY", 3));
		((Toolbar) summary.findViewById(R.id.h_toolbar)).getMenu().performIdentifierAction(R.id.h_action_menu_mylist_summary_new, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.h_mylist_edit_dialog_edit_text)).setText("Favourites");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ListView summaryList = summary.findViewById(R.id.h_mylist_summary_list_view);
		idleUntil(() -> summaryList.getAdapter() != null && summaryList.getAdapter().getCount() == 1);
		assertEquals(1, summaryList.getAdapter().getCount());
		assertEquals("Favourites", myLists().get(0).info.listName);

		// a book's "add to my list": tick the list, done
		BookItem book = BookItem.findBook(app, "user1", "b1");
		MyListAddActivity add = open(MyListAddActivity.class, new Intent().putExtra("EXTRA_ACTIVITY", 3).putExtra("EXTRA_BOOK", book));
		ListView lists = add.findViewById(R.id.h_mylist_add_list_view);
		lists.performItemClick(null, 0, 0);
		add.findViewById(R.id.h_mylist_add_done_button).performClick();
		idleUntil(add::isFinishing);
		assertTrue(add.isFinishing());

		// the summary counts the list's book
		summary = open(MyListSummaryActivity.class, new Intent().putExtra("EXTRA_ACTIVITY", 3));
		ListView counted = summary.findViewById(R.id.h_mylist_summary_list_view);
		idleUntil(() -> counted.getAdapter() != null && counted.getAdapter().getCount() == 1);
		MyList shown = ((jp.co.seldevex.eps.ebook_app.android.list.item.MyListItem) counted.getAdapter().getItem(0)).getMyList();
		assertEquals(1, shown.bookCount);
	}

	@Test
	public void renameTakeOffAndDelete() {
		MyList list = new MyList();
		list.info.inputDate = "20260101000000000";
		list.info.userId = "user1";
		list.info.listName = "Old";
		new TableAccessor(BookDatabaseHelper.getInstance(app).getWritableDatabase(), 2).insertMyList(list.info);
		assertEquals(0, list.addBook(app, BookItem.findBook(app, "user1", "b1")));

		// the my-list shelf's edit button: a new name, the book unticked, done
		FilterCondition condition = new FilterCondition();
		condition.setShelfType(ShelfType.MYLIST);
		condition.setParentTitle("Old");
		condition.setMylistKey(list.info.inputDate);
		MyListEditActivity edit = open(MyListEditActivity.class, new Intent().putExtra("EXTRA_ACTIVITY", 3).putExtra("EXTRA_FILTER_CONDITION", condition));
		((EditText) edit.findViewById(R.id.h_mylist_edit_edit_text)).setText("New");
		// the books show as covers or as lines, by the shelf's display mode
		android.widget.AbsListView books = edit.findViewById(R.id.h_mylist_edit_list_view);
		if (books.getAdapter() == null) {
			books = edit.findViewById(R.id.h_mylist_edit_grid_view);
		}
		assertEquals(2, books.getAdapter().getCount());
		books.performItemClick(null, 0, 0);
		edit.findViewById(R.id.h_mylist_edit_done_button).performClick();
		idle();
		assertTrue(edit.isFinishing());
		MyList stored = myLists().get(0);
		assertEquals("New", stored.info.listName);

		// the summary's delete button on the row, confirmed
		MyListSummaryActivity summary = open(MyListSummaryActivity.class, new Intent().putExtra("EXTRA_ACTIVITY", 3));
		ListView rows = summary.findViewById(R.id.h_mylist_summary_list_view);
		MyList shown = ((jp.co.seldevex.eps.ebook_app.android.list.item.MyListItem) rows.getAdapter().getItem(0)).getMyList();
		assertEquals(0, shown.bookCount);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.h_mylist_summary_row_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, myLists().size());
		assertEquals(0, rows.getAdapter().getCount());
	}
}
