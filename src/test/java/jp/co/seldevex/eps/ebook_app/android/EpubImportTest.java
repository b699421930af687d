/*
 * Imports an EPUB in two ways under Robolectric. writeEpub builds a minimal one-chapter EPUB zip,
 * and SharingApp is a content provider registered under a made-up authority that reports the
 * file's name and size, while the file's bytes reach the app through the shadow content resolver.
 * The first test sends an ACTION_VIEW intent to SchemeActivity, waits for the end dialog, and then
 * reads the database row. The second test goes through the import screen, the shelf's
 * downloaded-only filter and the font guide, and ends in the MCBook viewer. Sign-in, screen
 * following and looper idling come from the sibling test helpers.
 */
package jp.co.seldevex.eps.ebook_app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.dalvozo.mcbook.MainActivity;
import standin.StoreStandInServer;
import unnamed.BookDatabaseHelper;
import unnamed.NetUtils;

/** Job 6: another app hands the app an EPUB file, which lands on the bookshelf. */
@RunWith(RobolectricTestRunner.class)
public class EpubImportTest {

	/** Another app's provider that names the EPUB file it shares. */
	public static class SharingApp extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself; the test must set it before any
		 * query reaches the provider.
		 */
		static File file;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Answers every query with one row, whatever the uri or projection. The row holds the
			// two openable columns that a receiving app reads to learn a shared file's name and
			// size.
			MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
			c.addRow(new Object[] {file.getName(), file.length()});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri reports the EPUB MIME type.
			return "application/epub+zip";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Insert, delete and update change nothing; the provider only answers queries and
			// types.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A one-chapter EPUB: the container, its package document with title and author, the chapter and its navigation. */
	private static File writeEpub(File dir, String name) throws Exception {
		// The entries are written in array order, so mimetype is the zip's first entry.
		File file = new File(dir, name);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			// The container points at OEBPS/content.opf. Its metadata gives the title, author and
			// publisher that the tests check, and the spine holds only c1, whose text "Once." the
			// viewer test looks for.
			String[][] entries = {
					{"mimetype", "application/epub+zip"},
					{"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
							+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"},
					{"OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\">"
							+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>A Short Tale</dc:title><dc:creator>Hanako</dc:creator>"
							+ "<dc:publisher>Home Press</dc:publisher></metadata><manifest><item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
							+ "<item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/></manifest><spine><itemref idref=\"c1\"/></spine></package>"},
					{"OEBPS/c1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>Once.</p></body></html>"},
					{"OEBPS/nav.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><nav><ol><li><a href=\"c1.xhtml\">One</a></li></ol></nav></body></html>"},
			};
			// Each entry's text is stored as UTF-8 bytes.
			for (String[] e : entries) {
				zip.putNextEntry(new ZipEntry(e[0]));
				zip.write(e[1].getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		}
		return file;
	}

	@Test
	public void anEpubSharedByAnotherAppIsImportedToTheShelf() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		StandInAccount.signIn(context, "reader6");
		ShelfSyncJobTest.startDownloadService(context);
		// the launcher makes the import folder when the app first starts
		new File(NetUtils.epubPath(context)).mkdirs();
		SharingApp.file = writeEpub(context.getCacheDir(), "tale.epub");
		// Registers the provider under the authority the shared uri uses, so the resolver's query
		// for the file name goes to SharingApp.
		Robolectric.setupContentProvider(SharingApp.class, "files.sharing.app");

		Uri shared = Uri.parse("content://files.sharing.app/tale");
		// the file's bytes, as the other app's provider hands them over
		shadowOf(context.getContentResolver()).registerInputStream(shared, new FileInputStream(SharingApp.file));
		// The intent another app would send to open a file, with the EPUB type set explicitly.
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(shared, "application/epub+zip");
		Robolectric.buildActivity(SchemeActivity.class, view).setup();
		Dialog done = null;
		// Polls for up to ten seconds for a dialog that is showing and has a message view; dialogs
		// without one are passed over.
		for (long end = System.currentTimeMillis() + 10000; done == null && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Dialog latest = ShadowDialog.getLatestDialog();
			if (latest != null && latest.isShowing() && latest.findViewById(android.R.id.message) != null) {
				done = latest;
			}
		}
		// If no such dialog appeared in time, done is still null and this line fails.
		assertEquals(context.getString(R.string.h_msg_epub_import_end), ((TextView) done.findViewById(android.R.id.message)).getText().toString());
		// the book stands in the shelf's database under its file name, with the title the EPUB gives
		try (Cursor row = BookDatabaseHelper.getInstance(context).getReadableDatabase()
				.rawQuery("SELECT BOOK_TITLE FROM BOOK_CONTENTINFO_TBL WHERE BOOK_ID=?", new String[] {"tale.epub"})) {
			// moveToFirst returns false when no row matched, so a missing import fails here.
			assertTrue(row.moveToFirst());
			assertEquals("A Short Tale", row.getString(0));
		}
	}

	/**
	 * The settings' EPUB import screen lists the files put in the app's import folder with the author each names, and
	 * imports the one ticked onto the logged-in user's shelf; a tap on it there (past the font guide) opens it in the
	 * MCBook viewer, with its publisher.
	 */
	@Test
	public void anEpubOfTheImportFolderIsImportedToTheUsersShelf() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		StandInAccount.signIn(context, "reader6b");
		ShelfSyncJobTest.startDownloadService(context);
		// This is the folder that the import screen lists.
		File folder = new File(NetUtils.epubPath(context));
		folder.mkdirs();
		writeEpub(folder, "tale.epub");

		EpubImportActivity screen = Robolectric.buildActivity(EpubImportActivity.class).setup().get();
		ListView files = screen.findViewById(R.id.h_epub_import_list_view);
		// Waits until the list has an adapter with at least one file, since the list fills after
		// setup.
		for (long end = System.currentTimeMillis() + 10000; (files.getAdapter() == null || files.getAdapter().getCount() == 0)
				&& System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Builds the first row's view straight from the adapter, which needs no layout pass; the
		// author shown comes from the file's dc:creator.
		assertEquals("Hanako", ((TextView) files.getAdapter().getView(0, null, files).findViewById(R.id.h_epub_import_row_book_author_view))
				.getText().toString());
		// Ticks the first file; the toolbar's import action on the next line then imports the
		// ticked files.
		files.performItemClick(null, 0, 0);
		((Toolbar) screen.findViewById(R.id.h_toolbar)).getMenu().performIdentifierAction(R.id.h_action_menu_epub_import_new, 0);
		// A showing dialog that has a message marks the end of the import.
		AccountJobsTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);

		// the shelf's "downloaded" books, where a file of the device stands; a worker thread's crash would end the app
		Throwable[] crash = new Throwable[1];
		// Records exceptions from threads that have no handler of their own, instead of letting
		// them end the run; the null check below then fails if one occurred.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		// Screens starts the shelf, and top returns the activity now in front.
		Screens screens = new Screens(new Intent(context, LibraryParentActivity.class));
		LibraryParentActivity shelf = (LibraryParentActivity) screens.top();
		((android.widget.RadioButton) shelf.findViewById(R.id.h_bottom_layout_button_only_dl)).performClick();
		// Waits until the shelf shows the imported book under its id, tale.epub.
		AccountJobsTest.idleUntil(() -> ShelfBrowseTest.shownBooks(shelf).contains("tale.epub"));
		// Lets the work the shelf started settle before the crash check.
		ShelfBrowseTest.idle();
		assertEquals(null, crash[0]);

		// One body font is put on the store, so the font guide has something to download.
		StoreStandInServer.get().addFont("f1", "body.otf", FontGuideTest.FONT);
		ShadowStatFs.registerStats(context.getFilesDir(), 1000, 1000, 1000); // room for the fonts (Robolectric's device has none)
		((AbsListView) shelf.getFragments(true).get(0).getView().findViewById(R.id.h_library_grid_view)).performItemClick(null, 0, 0);
		// The tap on the first book leads to the EPUB font guide before any viewer starts.
		screens.until(FontGuideImportEpubActivity.class);
		// Pressing the dialog's positive button lets the open go on to the viewer.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		MainActivity viewer = screens.until(MainActivity.class);
		// The sheet's text range is read only after sheetShown turns true.
		screens.idleUntil(() -> viewer.sheetShown);
		// The text between the visible head and tail positions must contain the chapter's
		// paragraph.
		assertTrue(viewer.sheetView.meclWrapper.mecl.getTextRangeStr(viewer.sheetView.getTextPositionHead(),
				viewer.sheetView.getTextPositionTail(), false).contains("Once."));
		// The publisher comes from the EPUB's dc:publisher.
		assertEquals("Home Press", viewer.launchParams.publisher);
	}
}
