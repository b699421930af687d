package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.seldevex.eps.ebook_app.android.list.item.LibraryItem;

import standin.StoreStandInServer;
import unnamed.PersonalCounts;
import unnamed.ViewMode;

/**
 * Job: my notes - another device's notes, which the store gives (its seed line "reading": a bookmark, a marker and a
 * marker with its comment) and my notes' sync brings: the books that have notes with their counts, and one book's notes.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfMyNoteTest {

	@Test
	public void anotherDevicesNotesShowInMyNotes() throws Exception {
		EBookShelfApplication app = (EBookShelfApplication) RuntimeEnvironment.getApplication();
		StandInAccount.syncedShelf(app, "noter1", "EPUBX", "N1", "N2", "N3");
		String[] lines = {"N1&type=2&offset=3&percentPos=30", "N1&type=3&startPos=1&endPos=2&percentPos=10&marker=cat",
				"N1&type=3&startPos=5&endPos=6&percentPos=50&marker=no+name&comment=its+name", "N2&type=2&offset=2&percentPos=60"};
		for (int i = 0; i < lines.length; i++) {
			String date = "2026/02/05+20:0" + i + ":00";
			new URL(StoreStandInServer.BASE + "/admin/reading?userId=noter1&contentsType=EPUBX&deviceType=2&inputDate=" + date + "&updateDate="
					+ date + "&bookId=" + lines[i]).openStream().close();
		}

		// the drawer's "my notes": its sync brings them, then it lists the books with notes, not N3
		MyNoteActivity notes = Robolectric.buildActivity(MyNoteActivity.class, new Intent(app, MyNoteActivity.class)).setup().get();
		AbsListView books = notes.findViewById(app.getDisplayMode() == ViewMode.LINE ? R.id.h_my_note_list_view : R.id.h_my_note_grid_view);
		AccountJobsTest.idleUntil(() -> StandInAccount.synced(app) && books.getAdapter() != null && books.getAdapter().getCount() > 0);
		ArrayList<String> shown = new ArrayList<>();
		for (int i = 0; i < books.getAdapter().getCount(); i++) {
			PersonalCounts counts = ((LibraryItem) books.getAdapter().getItem(i)).getBook().book.personalCounts;
			shown.add(((LibraryItem) books.getAdapter().getItem(i)).getBook().getContentId() + " " + counts.bookmarkCount + "/" + counts.markerCount + "/" + counts.commentCount);
		}
		assertEquals("[N2 1/0/0, N1 1/1/1]", shown.toString());

		// N1's detail under its toolbar, after its own sync: the bookmark's place, the marker's text, the comment
		books.performItemClick(null, 1, 0);
		MyNoteDetailActivity detail = Robolectric.buildActivity(MyNoteDetailActivity.class, shadowOf(notes).getNextStartedActivity()).setup().get();
		ListView rows = detail.findViewById(R.id.h_my_note_detail_list_view);
		AccountJobsTest.idleUntil(() -> StandInAccount.synced(app) && rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getHeaderViewsCount() == 3);
		ShelfBrowseTest.idle();
		assertTrue(0 < detail.findViewById(R.id.h_toolbar).getBottom() && detail.findViewById(R.id.h_toolbar).getBottom() <= rows.getTop());
		shown.clear();
		for (int i = rows.getHeaderViewsCount(); i < rows.getAdapter().getCount(); i++) shown.add(texts(rows.getAdapter().getView(i, null, rows)).trim());
		assertEquals("[cat 10% 2026/02/05 20:01:00, 30% 2026/02/05 20:00:00, no name its name 50% 2026/02/05 20:02:00]", shown.toString());
	}

	/** the texts a row shows */
	private static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) return "";
		if (view instanceof TextView) return ((TextView) view).getText() + " ";
		String s = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) s += texts(((ViewGroup) view).getChildAt(i));
		return s;
	}
}
