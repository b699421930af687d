package jp.co.seldevex.dnpiv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import jp.co.seldevex.dnpiv.view.PageView;
import jp.co.seldevex.eps.ebook_app.android.R;
import unnamed.BookmarkListFragment;
import unnamed.CommentItem;
import unnamed.CommentListFragment;
import unnamed.LinkAreaUtils;
import standin.StoreStandInServer;
import unnamed.PageAdapter;
import unnamed.TableOfContentsFragment;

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
        return open().get();
    }

    private ActivityController<PageViewActivity> open() throws Exception {
        ActivityController<PageViewActivity> controller =
                Robolectric.buildActivity(PageViewActivity.class, viewerIntent(book())).setup();
        final PageViewActivity activity = controller.get();
        waitFor(() -> activity.viewerLoaded && activity.splashView.getVisibility() != View.VISIBLE
                && currentPage(activity) != null && currentPage(activity).hasPage());
        return controller;
    }

    @Test
    public void opensABookAndTurnsItsPagesByTouch() throws Exception {
        // the book opens: the splash goes away and the first page is drawn
        final PageViewActivity activity = openViewer();
        PageAdapter adapter = (PageAdapter) activity.viewPager.getAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals(3, activity.totalPage);
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals(activity.getString(R.string.v_dnpiv_menu_page, 1, 3), pageText(activity));

        // the splash goes (a second after the load); the first-run tutorial is closed, and it then takes no more touches
        play(activity, () -> !activity.splashView.isShown());
        tap(activity, activity.findViewById(R.id.v_dnpiv_balloon_close));
        View screen = activity.getWindow().getDecorView();
        int width = screen.getWidth();
        int middle = screen.getHeight() / 2;

        // a tap at the right edge turns to the next page, which is drawn in turn, and one at the left edge back
        tap(activity, width - 10, middle);
        play(activity, () -> activity.viewPager.getCurrentItem() == 1 && currentPage(activity).hasPage());
        assertEquals(activity.getString(R.string.v_dnpiv_menu_page, 2, 3), pageText(activity));
        assertEquals(Color.BLUE, currentPage(activity).pageData.bitmap.getPixel(0, 0));
        tap(activity, 10, middle);
        play(activity, () -> activity.viewPager.getCurrentItem() == 0);

        // a swipe to the left turns one page
        swipe(activity, width - 40, middle, 40, middle);
        play(activity, () -> activity.viewPager.getCurrentItem() == 1 && currentPage(activity).hasPage());
        play(activity, 500);
        assertEquals(1, activity.viewPager.getCurrentItem());

        // a double tap zooms the page in, and the page stays zoomed; a second one zooms it out
        final PageView page = currentPage(activity);
        doubleTap(activity, width / 2, middle);
        play(activity, () -> !page.zoomAnimating);
        play(activity, 300);
        assertTrue(activity.zoomed && !page.isAtMinScale());
        doubleTap(activity, width / 2, middle);
        play(activity, () -> !page.zoomAnimating && page.isAtMinScale());

        // a tap in the middle shows the menu: the thumbnail rail shows each page's image, and a tap on one jumps there
        tap(activity, width / 2, middle);
        play(activity, () -> activity.railBarView.isShown() && thumbnailShown(activity, 2));
        assertEquals(3, activity.railBarView.items.size());
        tap(activity, railItem(activity, 2));
        play(activity, () -> activity.viewPager.getCurrentItem() == 2);
        assertEquals(activity.getString(R.string.v_dnpiv_menu_page, 3, 3), pageText(activity));

        // the seek bar dragged to its start jumps to the first page
        View bar = activity.findViewById(R.id.v_dnpiv_main_menu_bottom_seek_bar);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        swipe(activity, at[0] + bar.getWidth() / 2, at[1] + bar.getHeight() / 2, at[0], at[1] + bar.getHeight() / 2);
        play(activity, () -> activity.viewPager.getCurrentItem() == 0);
        assertEquals(activity.getString(R.string.v_dnpiv_menu_page, 1, 3), pageText(activity));
    }

    @Test
    @Config(qualifiers = "land")
    public void aSpreadShowsItsTwoPagesSideBySideWhenTheSettingIsOn() throws Exception {
        // a picture book whose second and third pages make one spread
        File epub = new File(folder.getRoot(), "spread.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
            put(zip, "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"book.opf\"/></rootfiles></container>".getBytes(StandardCharsets.UTF_8));
            put(zip, "book.opf", ("<package><metadata><dc:title>Picture book</dc:title></metadata><manifest><item id=\"a\" href=\"a.xhtml\"/>"
                    + "<item id=\"b\" href=\"b.xhtml\"/><item id=\"c\" href=\"c.xhtml\"/></manifest><spine><itemref idref=\"a\"/>"
                    + "<itemref idref=\"b\" properties=\"page-spread-left\"/><itemref idref=\"c\" properties=\"page-spread-right\"/>"
                    + "</spine></package>").getBytes(StandardCharsets.UTF_8));
            int[] colors = {Color.RED, Color.BLUE, Color.GREEN};
            for (int i = 0; i < 3; i++) {
                put(zip, "abc".charAt(i) + ".xhtml", ("<html><body><img src=\"p" + i + ".png\"/></body></html>").getBytes(StandardCharsets.UTF_8));
                put(zip, "p" + i + ".png", png(colors[i]));
            }
        }
        final PageViewActivity activity = Robolectric.buildActivity(PageViewActivity.class, viewerIntent(epub)).setup().get();
        waitFor(() -> activity.viewerLoaded && currentPage(activity) != null && currentPage(activity).hasPage());
        play(activity, () -> !activity.splashView.isShown());
        tap(activity, activity.findViewById(R.id.v_dnpiv_balloon_close));
        View screen = activity.getWindow().getDecorView();
        assertEquals(3, activity.viewPager.getAdapter().getCount());

        // the display settings' screen menu turns spread display on; taps beside the menus close them
        tap(activity, screen.getWidth() / 2, screen.getHeight() / 2);
        play(activity, 500);
        tap(activity, activity.findViewById(R.id.v_dnpiv_toolbar_menu_01_display_setting));
        tap(activity, activity.findViewById(R.id.v_dnpiv_display_setting_screen_layout));
        tap(activity, activity.findViewById(R.id.v_dnpiv_checkbox_spread_display));
        for (int menu = 0; menu < 2; menu++) {
            tap(activity, 10, 10);
            play(activity, 500);
        }
        play(activity, () -> activity.viewPager.getAdapter().getCount() == 2 && currentPage(activity).hasPage());

        // the next page is the spread: the second page on the left, the third beside it
        tap(activity, screen.getWidth() - 10, screen.getHeight() / 2);
        play(activity, () -> activity.viewPager.getCurrentItem() == 1 && currentPage(activity).hasPage());
        Bitmap spread = currentPage(activity).pageData.bitmap;
        assertEquals(Color.BLUE, spread.getPixel(spread.getWidth() / 4, spread.getHeight() / 2));
        assertEquals(Color.GREEN, spread.getPixel(spread.getWidth() * 3 / 4, spread.getHeight() / 2));
    }

    @Test
    public void bookmarkTocAndCommentInTheTabList() throws Exception {
        ActivityController<PageViewActivity> controller = open();
        final PageViewActivity viewer = controller.get();
        String firstOffset = viewer.pagePosition.getOffset();

        // the toolbar's bookmark button bookmarks the page on screen
        viewer.toggleBookmark(viewer.pagePosition);
        assertEquals(View.VISIBLE, viewer.currentPageBookmark.getVisibility());
        assertEquals(1, LinkAreaUtils.getBookmarks(firstOffset).size());

        // a comment on the page, written in the comment screen the toolbar opens
        Intent editIntent = new Intent(viewer.getIntent()).putExtra("offset", firstOffset).putExtra("percent", 33);
        CommentEditActivity edit = Robolectric.buildActivity(CommentEditActivity.class, editIntent).setup().get();
        // one over the limit of 140 characters is refused with its message, and the screen stays
        ((EditText) edit.findViewById(R.id.v_dnpiv_comment_edit_comment)).setText("a".repeat(141));
        edit.menuItemClickListener.onMenuItemClick(edit.toolbar.getMenu().findItem(R.id.v_dnpiv_toolbar_menu_comment_save));
        shadowOf(Looper.getMainLooper()).idle();
        TextView refusal = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(edit.getString(R.string.v_dnpiv_comment_warn_size_over, "140"), refusal.getText().toString());
        assertFalse(edit.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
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

        // a contents row ("Ending") takes the running viewer to its page
        tabs.viewPager.setCurrentItem(0);
        waitFor(() -> listCount(tabs, TableOfContentsFragment.class) == 2);
        list(tabs, TableOfContentsFragment.class).performItemClick(null, 1, 0);
        bringBack(controller, shadowOf(tabs).getNextStartedActivity());
        waitFor(() -> viewer.viewPager.getCurrentItem() == 2);

        // and the comment's row back to the commented page
        Intent commentTab = new Intent(viewer.getIntent()).putExtra("listNo", 2);
        final TabListActivity comments = Robolectric.buildActivity(TabListActivity.class, commentTab).setup().get();
        waitFor(() -> listCount(comments, CommentListFragment.class) == 1);
        list(comments, CommentListFragment.class).performItemClick(null, 0, 0);
        bringBack(controller, shadowOf(comments).getNextStartedActivity());
        waitFor(() -> viewer.viewPager.getCurrentItem() == 0);
        assertEquals(viewer.getString(R.string.v_dnpiv_menu_page, 1, 3), pageText(viewer));
    }

    @Test
    public void aSortOrderChosenInTheTabListKeepsItOpenOnItsTab() throws Exception {
        final PageViewActivity viewer = openViewer();
        ActivityController<TabListActivity> controller =
                Robolectric.buildActivity(TabListActivity.class, new Intent(viewer.getIntent()).putExtra("listNo", 1)).setup();
        waitFor(() -> controller.get().viewPager != null && controller.get().viewPager.getCurrentItem() == 1);
        controller.get().onSortSelected(1);
        // the screen is made again with the new order, on the same tab
        waitFor(() -> controller.get().viewPager != null && controller.get().viewPager.getCurrentItem() == 1);
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void theContentsLoaderEndingAfterTheTabListClosedDoesNotCrash() throws Exception {
        final PageViewActivity viewer = openViewer();
        ActivityController<TabListActivity> controller =
                Robolectric.buildActivity(TabListActivity.class, new Intent(viewer.getIntent()).putExtra("listNo", 0)).setup();
        waitFor(() -> listCount(controller.get(), TableOfContentsFragment.class) == 2);
        TableOfContentsFragment toc = fragment(controller.get(), TableOfContentsFragment.class);
        // the user leaves the list while its loader is still reading the contents
        controller.pause().stop().destroy();
        toc.contentsLoader.run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deletingABookmarkGoneMeanwhileShowsTheErrorAndReloadsTheList() throws Exception {
        final PageViewActivity viewer = openViewer();
        viewer.toggleBookmark(viewer.pagePosition);
        final TabListActivity tabs = Robolectric.buildActivity(TabListActivity.class,
                new Intent(viewer.getIntent()).putExtra("listNo", 1)).setup().get();
        waitFor(() -> listCount(tabs, BookmarkListFragment.class) == 1);
        final BookmarkListFragment bookmarks = fragment(tabs, BookmarkListFragment.class);
        bookmarks.selectedBookmark = (CommentItem) bookmarks.adapter.getItem(0);
        // the viewer takes the bookmark off, then the list's delete is confirmed
        viewer.toggleBookmark(viewer.pagePosition);
        bookmarks.onContextItemSelected(new RoboMenuItem(R.id.v_dnpiv_context_menu_bookmark_delete));
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final String error = tabs.getString(R.string.v_dnpiv_bookmark_err_del);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(android.R.id.message) instanceof TextView
                && error.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())));
        waitFor(() -> bookmarks.emptyLayout.getVisibility() == View.VISIBLE);
    }

    private static <T> T fragment(TabListActivity tabs, Class<T> fragmentClass) {
        for (androidx.fragment.app.Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
            if (fragmentClass.isInstance(fragment)) {
                return fragmentClass.cast(fragment);
            }
        }
        return null;
    }

    /** The lists' CLEAR_TOP start of the viewer, as a device takes it: the manifest's singleTop viewer gets it. */
    private static void bringBack(ActivityController<PageViewActivity> viewer, Intent back) throws Exception {
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP,
                viewer.get().getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        viewer.pause().newIntent(back).resume();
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
    public void aWebLinkThatNoAppOpensLeavesTheViewerOpen() throws Exception {
        final PageViewActivity viewer = openViewer();
        // a device with no browser
        shadowOf((Application) viewer.getApplicationContext()).checkActivities(true);
        viewer.uiHandler.obtainMessage(4144, "https://example.com/page").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(viewer.isFinishing());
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
        android.widget.ListView list = list(tabs, fragmentClass);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static android.widget.ListView list(TabListActivity tabs, Class<?> fragmentClass) {
        for (androidx.fragment.app.Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
            if (fragmentClass.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.v_dnpiv_list_view_list);
            }
        }
        return null;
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

    /** The rail's item of that page (null while it isn't laid out). */
    private static View railItem(PageViewActivity activity, int position) {
        android.widget.Gallery rail = activity.railBarView.gallery;
        return rail.getChildAt(position - rail.getFirstVisiblePosition());
    }

    private static boolean thumbnailShown(PageViewActivity activity, int position) {
        View item = railItem(activity, position);
        return item != null && item.findViewById(R.id.v_dnpiv_rail_bar_left_thumbnail).getVisibility() == View.VISIBLE;
    }

    private static void tap(PageViewActivity activity, View view) throws InterruptedException {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        tap(activity, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
        play(activity, 500);
    }

    /** A finger's touch on the screen, as the window hands it to the activity. */
    private static void touch(PageViewActivity activity, long down, long time, int action, float x, float y) {
        activity.dispatchTouchEvent(MotionEvent.obtain(down, time, action, x, y, 0));
    }

    private static void tap(PageViewActivity activity, float x, float y) {
        long now = SystemClock.uptimeMillis();
        touch(activity, now, now, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, now, now + 50, MotionEvent.ACTION_UP, x, y);
    }

    private static void doubleTap(PageViewActivity activity, float x, float y) {
        long now = SystemClock.uptimeMillis();
        touch(activity, now, now, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, now, now + 30, MotionEvent.ACTION_UP, x, y);
        touch(activity, now + 100, now + 100, MotionEvent.ACTION_DOWN, x, y);
        touch(activity, now + 100, now + 130, MotionEvent.ACTION_UP, x, y);
    }

    /** A finger moved from one point to another in 200 ms. */
    private static void swipe(PageViewActivity activity, float x1, float y1, float x2, float y2) {
        long now = SystemClock.uptimeMillis();
        touch(activity, now, now, MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 10; i++) {
            touch(activity, now, now + i * 18, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        }
        touch(activity, now, now + 200, MotionEvent.ACTION_UP, x2, y2);
    }

    /**
     * Lets the screen run as on a device until the condition holds. The host draws no frames and its clock stands
     * still while posted work runs: here the clock moves on 10 ms at a time, the work then due runs (a scroll that
     * posts itself again sees the time pass) and the screen is drawn, which runs view animations and ends them.
     */
    private static void play(PageViewActivity activity, BooleanSupplier condition) throws InterruptedException {
        View screen = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            for (int task = 0; task < 50 && !looper.isIdle(); task++) {
                looper.runOneTask();
            }
            screen.draw(new Canvas(frame));
            Thread.sleep(3);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void play(PageViewActivity activity, long millis) throws InterruptedException {
        long end = SystemClock.uptimeMillis() + millis;
        play(activity, () -> SystemClock.uptimeMillis() >= end);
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
