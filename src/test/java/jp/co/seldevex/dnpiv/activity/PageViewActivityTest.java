package jp.co.seldevex.dnpiv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jp.co.seldevex.dnpiv.view.PageView;
import jp.co.seldevex.eps.ebook_app.android.R;
import unnamed.BookmarkListFragment;
import unnamed.CommentListFragment;
import unnamed.LinkAreaUtils;
import standin.StoreStandInServer;
import unnamed.PageAdapter;

/** Job 1: the IV viewer opens a book with the extras the shelf sends and turns its pages. */
// the shelf's application class is not in the build yet
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class PageViewActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A three-page book: a page image on the first two pages, the third is text only. */
    private File book() throws Exception {
        File epub = new File(folder.getRoot(), "book.epub");
        if (epub.exists()) {
            return epub;
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
            put(zip, "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"book.opf\"/></rootfiles></container>".getBytes(StandardCharsets.UTF_8));
            put(zip, "book.opf", ("<package><metadata><dc:title>Kokoro</dc:title></metadata><manifest><item id=\"a\" href=\"a.xhtml\"/>"
                    + "<item id=\"b\" href=\"b.xhtml\"/><item id=\"c\" href=\"c.xhtml\"/>"
                    + "<item id=\"n\" href=\"nav.xhtml\" properties=\"nav\"/></manifest>"
                    + "<spine><itemref idref=\"a\"/><itemref idref=\"b\"/><itemref idref=\"c\"/></spine></package>").getBytes(StandardCharsets.UTF_8));
            put(zip, "a.xhtml", "<html><head><title>One</title></head><body><img src=\"p1.png\"/></body></html>".getBytes(StandardCharsets.UTF_8));
            put(zip, "b.xhtml", "<html><head><title>Two</title></head><body><img src=\"p2.png\"/></body></html>".getBytes(StandardCharsets.UTF_8));
            put(zip, "c.xhtml", "<html><head><title>Three</title></head><body><p>The end.</p></body></html>".getBytes(StandardCharsets.UTF_8));
            put(zip, "nav.xhtml", ("<html><body><nav><ol><li><a href=\"a.xhtml\">Opening</a></li>"
                    + "<li><a href=\"c.xhtml\">Ending</a></li></ol></nav></body></html>").getBytes(StandardCharsets.UTF_8));
            put(zip, "p1.png", png(Color.RED));
            put(zip, "p2.png", png(Color.BLUE));
        }
        return epub;
    }

    /** The extras ViewerBridge.showViewer sends for a book on the device. */
    private Intent viewerIntent(File epub) {
        return new Intent().putExtra("contentPath", epub.getPath()).putExtra("tempPath", folder.getRoot().getPath())
                .putExtra("viewerFormat", "EPUB2IV").putExtra("contentTitle", "Kokoro").putExtra("contentAuthor", "Soseki")
                .putExtra("contentPublisher", "Iwanami").putExtra("userId", "user01").putExtra("bookId", "book01")
                .putExtra("deviceId", "device01").putExtra("previewMode", "no").putExtra("downloadMode", 1)
                .putExtra("saveMemory", 2).putExtra("noSync", true).putExtra("isImportBook", true);
    }

    /** Opens the viewer on the test book and waits until the first page is drawn. */
    private PageViewActivity openViewer() throws Exception {
        ActivityController<PageViewActivity> controller =
                Robolectric.buildActivity(PageViewActivity.class, viewerIntent(book())).setup();
        final PageViewActivity activity = controller.get();
        waitFor(() -> activity.viewerLoaded && activity.splashView.getVisibility() != View.VISIBLE
                && currentPage(activity) != null && currentPage(activity).hasPage());
        return activity;
    }

    @Test
    public void opensABookAndTurnsItsPages() throws Exception {
        // the book opens: the splash goes away and the first page is drawn
        final PageViewActivity activity = openViewer();
        PageAdapter adapter = (PageAdapter) activity.viewPager.getAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals(3, activity.totalPage);
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals(activity.getString(R.string.v_dnpiv_menu_page, 1, 3), pageText(activity));

        // the right arrow key turns to the next page, which is drawn in turn
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        waitFor(() -> activity.viewPager.getCurrentItem() == 1 && currentPage(activity).hasPage());
        assertEquals(activity.getString(R.string.v_dnpiv_menu_page, 2, 3), pageText(activity));
        assertEquals(Color.BLUE, currentPage(activity).pageData.bitmap.getPixel(0, 0));

        // and back
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        waitFor(() -> activity.viewPager.getCurrentItem() == 0);
        assertEquals(activity.getString(R.string.v_dnpiv_menu_page, 1, 3), pageText(activity));

        // a double tap zooms the page in
        final PageView first = currentPage(activity);
        first.onDoubleTap(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, 10f, 10f, 0));
        waitFor(() -> activity.zoomed && !first.zoomAnimating);

        // the thumbnail rail lists the pages, and the seek bar jumps to the last one
        assertEquals(3, activity.railBarView.items.size());
        SeekBar bar = activity.mainMenuBottomView.seekBar;
        activity.mainMenuBottomView.seekBarListener.onStartTrackingTouch(bar);
        bar.setProgress(2);
        activity.mainMenuBottomView.seekBarListener.onStopTrackingTouch(bar);
        waitFor(() -> activity.viewPager.getCurrentItem() == 2);
        assertEquals(activity.getString(R.string.v_dnpiv_menu_page, 3, 3), pageText(activity));
    }

    @Test
    public void bookmarkTocAndCommentInTheTabList() throws Exception {
        final PageViewActivity viewer = openViewer();
        String firstOffset = viewer.pagePosition.getOffset();

        // the toolbar's bookmark button bookmarks the page on screen
        viewer.toggleBookmark(viewer.pagePosition);
        assertEquals(View.VISIBLE, viewer.currentPageBookmark.getVisibility());
        assertEquals(1, LinkAreaUtils.getBookmarks(firstOffset).size());

        // a comment on the page, written in the comment screen the toolbar opens
        Intent editIntent = new Intent(viewer.getIntent()).putExtra("offset", firstOffset).putExtra("percent", 33);
        CommentEditActivity edit = Robolectric.buildActivity(CommentEditActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.v_dnpiv_comment_edit_comment)).setText("A cat on the first page");
        edit.menuItemClickListener.onMenuItemClick(edit.toolbar.getMenu().findItem(R.id.v_dnpiv_toolbar_menu_comment_save));
        assertTrue(edit.isFinishing());
        viewer.updateCommentIcon();
        assertEquals(View.VISIBLE, viewer.currentPageCommentIcon.getVisibility());

        // the comment icon opens the comment, shown with its text
        viewer.onCommentIcon(viewer.currentPageCommentIcon);
        Intent displayIntent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(CommentDisplayActivity.class.getName(), displayIntent.getComponent().getClassName());
        CommentDisplayActivity display = Robolectric.buildActivity(CommentDisplayActivity.class, displayIntent).setup().get();
        assertEquals("A cat on the first page",
                ((TextView) display.findViewById(R.id.v_dnpiv_comment_display_comment)).getText().toString());

        // the tab list: contents, bookmarks and comments of the book
        Intent tabIntent = new Intent(viewer.getIntent()).putExtra("listNo", 0);
        final TabListActivity tabs = Robolectric.buildActivity(TabListActivity.class, tabIntent).setup().get();
        waitFor(() -> tabs.viewPager.getAdapter() != null && tabs.viewPager.getAdapter().getCount() == 4);
        assertEquals(0, tabs.viewPager.getCurrentItem());
        tabs.viewPager.setCurrentItem(1);
        waitFor(() -> listCount(tabs, BookmarkListFragment.class) == 1);
        tabs.viewPager.setCurrentItem(2);
        waitFor(() -> listCount(tabs, CommentListFragment.class) == 1);
    }

    @Test
    public void searchFindsTextAndTheViewerJumpsToTheHit() throws Exception {
        ActivityController<PageViewActivity> controller =
                Robolectric.buildActivity(PageViewActivity.class, viewerIntent(book())).setup();
        final PageViewActivity viewer = controller.get();
        waitFor(() -> viewer.viewerLoaded && currentPage(viewer) != null && currentPage(viewer).hasPage());

        // the toolbar's search opens the book's search screen; "end" is on the third page only
        controller.pause();
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent(viewer.getIntent())).setup().get();
        search.startSearch("end");
        waitFor(() -> search.resultAdapter != null && search.resultAdapter.getCount() == 1);

        // choosing the hit goes back to the viewer, which shows its page
        search.listView.performItemClick(null, 0, 0);
        Intent back = shadowOf(search).getNextStartedActivity();
        assertEquals(PageViewActivity.class.getName(), back.getComponent().getClassName());
        controller.newIntent(back).resume();
        waitFor(() -> viewer.viewPager.getCurrentItem() == 2);
        assertEquals(viewer.getString(R.string.v_dnpiv_menu_page, 3, 3), pageText(viewer));
    }

    @Test
    public void theStorePageAtTheEndOfASampleHandsItsChoiceBackToTheShelf() throws Exception {
        StoreStandInServer.start().addBook("book02", "Kokoro 2", "", "");
        Intent sample = viewerIntent(book()).putExtra("sampleFlag", 1).putExtra("bookId", "book02")
                .putExtra("storeInductionUrl", StoreStandInServer.BASE + "/store/induction");
        ActivityController<PageViewActivity> controller = Robolectric.buildActivity(PageViewActivity.class, sample).setup();
        final PageViewActivity viewer = controller.get();
        waitFor(() -> viewer.viewerLoaded && currentPage(viewer) != null && currentPage(viewer).hasPage()
                && viewer.storeInductionView.hasContent());

        // paging on past the last page shows the store page of the next volume
        viewer.navigateToOffset(((PageAdapter) viewer.viewPager.getAdapter()).getPageState(2).getOffset(), 1);
        waitFor(() -> viewer.viewPager.getCurrentItem() == 2 && currentPage(viewer).hasPage());
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        waitFor(() -> viewer.storeInductionView.isVisibleNow());

        // buying it in one step hands the book to the shelf and closes the viewer
        viewer.storeInductionView.new JsBridge().showOneStepPurchaseDialog("book02", "Kokoro 2");
        waitFor(viewer::isFinishing);
        assertEquals(4325376, shadowOf(viewer).getResultCode());
        assertEquals("book02", shadowOf(viewer).getResultIntent().getStringExtra("intentBookId"));
        assertTrue(shadowOf(viewer).getResultIntent().getBooleanExtra("EXTRA_IS_ONE_STEP_PURCHASE", false));
    }

    @Test
    public void aBookThatCannotBeOpenedShowsTheErrorAndClosesTheViewer() throws Exception {
        Intent missing = viewerIntent(book()).putExtra("contentPath", new File(folder.getRoot(), "gone.epub").getPath());
        final PageViewActivity viewer = Robolectric.buildActivity(PageViewActivity.class, missing).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith(viewer.getString(R.string.v_dnpiv_err_book_meta)));
        assertEquals(false, viewer.viewerLoaded);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(viewer::isFinishing);
        assertEquals(4325376, shadowOf(viewer).getResultCode());
    }

    @Test
    public void theBackKeyLeavesTheViewerWithItsResult() throws Exception {
        final PageViewActivity viewer = openViewer();
        viewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(viewer::isFinishing);
        assertEquals(4325376, shadowOf(viewer).getResultCode());
    }

    @Test
    public void aMovieLinkPlaysInTheVideoScreen() throws Exception {
        final PageViewActivity viewer = openViewer();
        // the movie file the engine took out of the book for a movie link
        File movie = new File(viewer.getCacheDir(), "movie.mp4");
        try (FileOutputStream out = new FileOutputStream(movie)) {
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        viewer.movieManager.moviePath = movie.getPath();
        PageViewActivity.playMovie(viewer);

        Intent video = shadowOf((Application) viewer.getApplicationContext()).getNextStartedActivity();
        assertEquals(SimpleVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("content", video.getData().getScheme());
        SimpleVideoActivity player = Robolectric.buildActivity(SimpleVideoActivity.class, video).setup().get();
        // the video screen plays the movie handed to it
        assertEquals(video.getData(), player.videoView.uri);
    }

    /** Rows shown by the tab list's fragment of that class (-1 before it shows any). */
    private static int listCount(TabListActivity tabs, Class<?> fragmentClass) {
        for (androidx.fragment.app.Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
            if (fragmentClass.isInstance(fragment)) {
                android.widget.ListView list = fragment.getView() == null ? null
                        : (android.widget.ListView) fragment.getView().findViewById(R.id.v_dnpiv_list_view_list);
                return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
            }
        }
        return -1;
    }

    private static PageView currentPage(PageViewActivity activity) {
        if (activity.viewPager == null) {
            return null;
        }
        return ((PageAdapter) activity.viewPager.getAdapter()).pageViews.get(activity.viewPager.getCurrentItem());
    }

    private static String pageText(PageViewActivity activity) {
        return ((TextView) activity.findViewById(R.id.v_dnpiv_main_menu_bottom_current_page)).getText().toString();
    }

    /** Runs the main looper until the condition holds (the viewer loads on its own threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            // the viewer also posts delayed steps (page restore, relayout), so the clock moves on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
    }
}
