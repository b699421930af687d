package jp.co.dalvozo.mcbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import jp.co.dalvozo.mcbook.sheet.SheetView;
import jp.co.dalvozo.mecl.SheetCharInfo;
import jp.co.dalvozo.mecl.SheetInfo;
import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.list.item.EpubImportItem;
import standin.StoreStandInServer;
import unnamed.AppSettings;
import unnamed.BookArgs;
import unnamed.BookContentInfo;
import unnamed.BookDatabaseHelper;
import unnamed.BookIndex;
import unnamed.BookItem;
import unnamed.BookmarkDatabase;
import unnamed.FormatHelper;
import unnamed.MCBookViewerAdapter;
import unnamed.NetUtils;
import unnamed.StorageType;

/**
 * An EPUB of two chapters, with a table of contents, a footnote and a link (src/test/resources/mcbook/epub), imported
 * from the app's EPUB folder (EpubImportItem) and opened as the shelf opens it (FormatHelper.buildParams,
 * MCBookViewerAdapter.showViewer): its contents lead to chapter 2, its footnote mark shows the note in the floating
 * window, its link jumps to chapter 2; a bought copy's sync keeps both of its bookmarks, which are listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TwoChapterEpubTest {
	/**
	 * The book imported and opened in the viewer as the shelf opens it, up to its first page with the menus closed:
	 * an imported book, the user's own file, comes with no shop id and no modified date of the store.
	 */
	static MainActivity open() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File epub = new File(NetUtils.epubPath(app), "neko.epub");
		epub.getParentFile().mkdirs();
		Files.copy(book().toPath(), epub.toPath(), StandardCopyOption.REPLACE_EXISTING);
		BookItem book = EpubImportItem.getInstance(app, epub.getPath(), StorageType.USER_MEMORY).getBook();
		return show(FormatHelper.buildParams(app, book, null, null, null, AppSettings.getInstance(app)));
	}

	/** The EPUB of this test, src/test/resources/mcbook/epub/neko.epub. */
	static File book() throws Exception {
		return new File(TwoChapterEpubTest.class.getResource("/mcbook/epub/neko.epub").toURI());
	}

	/** The viewer started with the shelf's options, up to its first page with the menus closed. */
	static MainActivity show(Map<String, Object> options) throws Exception {
		BookmarkDatabase.INSTANCE = null;
		BookDatabaseHelper.instance = null;
		Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(0, new MCBookViewerAdapter().showViewer(shelf, 23, (String) options.get("contentPath"), options));
		Intent intent = shadowOf(shelf).getNextStartedActivityForResult().intent;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		MainActivityTest.waitFor(activity, () -> activity.sheetShown);
		ReaderMarksTest.settle(activity);
		// the menus shown on first launch are closed by a first touch
		SheetView sheet = activity.sheetView;
		ReaderMarksTest.touch(sheet, sheet.getWidth() / 2, sheet.getHeight() / 2, 50);
		ReaderMarksTest.settle(activity);
		return activity;
	}

	/** The text the sheet shows. */
	static String shown(SheetView sheet) {
		return sheet.meclWrapper.mecl.getTextRangeStr(sheet.getTextPositionHead(), sheet.getTextPositionTail(), false);
	}

	/** Whether the sheet shows a page after the first that holds chapter 2's heading at its label's text position. */
	static boolean showsChapterTwo(MainActivity activity) {
		SheetView sheet = activity.sheetView;
		int label = activity.contentData.primaryAnchors.find("OEBPS/ch2.xhtml_h2").position;
		return sheet.sheetInfo.getSheetNo() > 1 && sheet.getTextPositionHead() <= label && label <= sheet.getTextPositionTail()
				&& sheet.meclWrapper.mecl.getTextRangeStr(label, sheet.getTextPositionTail(), false).startsWith("第二章");
	}

	/** Taps the middle of the first character of the shown page that is a mark of that kind. */
	static void tapMark(MainActivity activity, int kind) throws Exception {
		SheetInfo info = activity.sheetView.sheetInfo;
		for (int i = 0; i < info.getCharCount(); i++) {
			SheetCharInfo c = info.getCharInfo(i);
			if (c.getAnchorID() == kind) {
				ReaderMarksTest.touch(activity.sheetView, c.getPosX() + c.getCharSizeW() / 2, c.getPosY() + c.getCharSizeH() / 2, 50);
				MainActivityTest.waitFor(activity, () -> !activity.sheetView.loading);
				ReaderMarksTest.settle(activity);
				return;
			}
		}
		throw new AssertionError("no mark of kind " + kind + " on the page");
	}

	/** Starts the screen the viewer asked for, as the system would. */
	static <T extends Activity> T started(MainActivity activity, Class<T> screen, ShadowActivity.IntentForResult next) {
		assertEquals(screen.getName(), next.intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next.intent).setup().get();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theFirstPageShowsTheBooksText() throws Exception {
		SheetView sheet = open().sheetView;
		Bitmap page = Bitmap.createBitmap(sheet.getWidth(), sheet.getHeight(), Bitmap.Config.ARGB_8888);
		sheet.draw(new Canvas(page));
		int paper = page.getPixel(0, 0), ink = 0;
		for (int y = 0; y < page.getHeight(); y++) {
			for (int x = 0; x < page.getWidth(); x++) {
				ink += page.getPixel(x, y) == paper ? 0 : 1;
			}
		}
		assertTrue("pixels of ink: " + ink, ink > 2000);
	}

	@Test
	public void theContentsListBothChaptersAndLeadToTheSecond() throws Exception {
		MainActivity activity = open();
		assertTrue(shown(activity.sheetView).startsWith("第一章\n注のある文※1です。第二章へ\n"));

		assertEquals("目次", activity.toolbar.getMenu().findItem(R.id.mor_options_menu_toc).getTitle().toString());
		shadowOf(activity).clickMenuItem(R.id.mor_options_menu_toc);
		ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		IndexTabActivity contents = started(activity, IndexTabActivity.class, next);
		assertEquals(2, contents.mIndexListView.getAdapter().getCount());
		View row = contents.mIndexListView.getAdapter().getView(1, null, contents.mIndexListView);
		assertEquals("第二章", ((android.widget.TextView) row.findViewById(R.id.mor_tab_index_list_title)).getText().toString());
		contents.jumpToItem(contents.mIndexListView, 1);
		assertTrue(contents.isFinishing());

		shadowOf(activity).receiveResult(next.intent, shadowOf(contents).getResultCode(), shadowOf(contents).getResultIntent());
		ReaderMarksTest.settle(activity);
		assertTrue(showsChapterTwo(activity));
	}

	@Test
	public void theFootnoteMarkShowsItsNoteAndTheLinkJumpsToChapterTwo() throws Exception {
		MainActivity activity = open();
		SheetView sheet = activity.sheetView;

		tapMark(activity, 7);
		MainActivityTest.waitFor(activity, () -> activity.popupHost.floatWindow.getVisibility() == View.VISIBLE
				&& activity.popupHost.sheetView.sheetInfo != null);
		assertEquals("これは注です。", shown(activity.popupHost.sheetView).trim());
		// its title 注 shows above the note
		View title = activity.popupHost.floatWindow.findViewById(R.id.mor_floatwindow_title);
		int[] at = new int[2], content = new int[2];
		title.getLocationInWindow(at);
		activity.popupHost.floatWindow.getContentLayout().getLocationInWindow(content);
		assertTrue(title.getHeight() > 0 && at[1] + title.getHeight() <= content[1]);
		assertEquals(1, sheet.sheetInfo.getSheetNo());

		tapMark(activity, 1);
		assertTrue(showsChapterTwo(activity));
	}

	@Test
	public void aSyncKeepsBothBookmarks() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		java.lang.reflect.Field settingsInstance = AppSettings.class.getDeclaredField("instance");
		settingsInstance.setAccessible(true);
		settingsInstance.set(null, null);
		StoreStandInServer store = StoreStandInServer.start();
		StoreStandInServer.Account account = store.addAccount("reader90", "secret");
		account.devices.put("DEV90", "APPPW90");
		store.addBook("E001", "猫の日記", "S90", "<book/>");
		store.grant("reader90", "E001");
		AppSettings settings = AppSettings.getInstance(app);
		settings.userId = "reader90";
		settings.appPassword = "APPPW90";
		settings.deviceId = "DEV90";
		settings.persist();

		// a bought copy, downloaded into its folder with the index the download keeps beside it
		File folder = new File(app.getFilesDir(), "books/E001");
		folder.mkdirs();
		Files.copy(book().toPath(), new File(folder, "E001.epubx").toPath(), StandardCopyOption.REPLACE_EXISTING);
		BookContentInfo info = new BookContentInfo();
		info.userId = "reader90";
		info.bookId = "E001";
		info.format = "EPUBX";
		info.bookTitle = "猫の日記";
		info.deviceType = app.getString(R.string.h_device_type);
		info.contentModifiedDate = "2026/01/01 00:00:00";
		info.savePath = folder.getPath();
		BookArgs args = new BookArgs();
		args.content = info;
		BookIndex index = new BookIndex();
		index.create(folder.getPath(), args);
		assertEquals(0, index.save());
		Map<String, Object> options = FormatHelper.buildParams(app, new BookItem(args), null, null, null, settings);
		assertEquals(app.getString(R.string.h_shop_id), options.get("shopID"));
		// given to the viewer without it: the MeCL stand-in refuses every shop key, which it can't check
		options.remove("shopID");
		MainActivity activity = show(options);
		SheetView sheet = activity.sheetView;
		// a bookmark on the first page and on the second, each by a tap in the top right corner
		ReaderMarksTest.touch(sheet, sheet.getWidth() - 4, 4, 50);
		sheet.turnPage(true);
		ReaderMarksTest.settle(activity);
		ReaderMarksTest.touch(sheet, sheet.getWidth() - 4, 4, 50);
		ReaderMarksTest.settle(activity);
		assertEquals(2, activity.bookmarks.size());

		shadowOf(activity).clickMenuItem(R.id.mor_options_menu_sync);
		ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		SyncActivity sync = started(activity, SyncActivity.class, next);
		assertEquals(Integer.valueOf(0), sync.syncTask.get(20, TimeUnit.SECONDS));
		ReaderMarksTest.settle(activity);
		assertEquals(app.getString(R.string.mor_sync_messege_success), sync.messageText.getText().toString());
		String sent = account.readingInfo.get("E001");
		for (jp.co.dalvozo.mcbook.preferences.Bookmark bookmark : activity.bookmarks) {
			assertTrue(sent, sent.contains("<offset>" + bookmark.position + "</offset>"));
		}

		shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, next.intent);
		ReaderMarksTest.settle(activity);
		assertEquals(2, activity.bookmarks.size());

		// both are listed, and the first leads back to the first page
		shadowOf(activity).clickMenuItem(R.id.mor_options_menu_bookmark_list);
		next = shadowOf(activity).getNextStartedActivityForResult();
		IndexTabActivity list = started(activity, IndexTabActivity.class, next);
		assertEquals(2, list.mBookmarkListView.getAdapter().getCount());
		list.jumpToItem(list.mBookmarkListView, 0);
		shadowOf(activity).receiveResult(next.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		ReaderMarksTest.settle(activity);
		assertEquals(1, sheet.sheetInfo.getSheetNo());
	}
}
