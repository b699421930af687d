package jp.co.seldevex.eps.ebook_app.android.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import jp.co.seldevex.eps.ebook_app.android.EBookShelfApplication;
import jp.co.seldevex.eps.ebook_app.android.LibraryParentActivity;
import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.eps.ebook_app.android.Singleton;
import jp.co.seldevex.eps.ebook_app.android.model.FilterCondition;
import jp.co.seldevex.eps.ebook_app.service.DownloadServiceFacade;
import unnamed.AppSettings;
import unnamed.BookArgs;
import unnamed.BookContentInfo;
import unnamed.BookDatabaseHelper;
import unnamed.BookIndex;
import unnamed.BridgeFileUtils;
import unnamed.NetUtils;
import unnamed.StorageType;
import unnamed.TableAccessor;

/**
 * Opening a downloaded book from the bookshelf: a tap goes through BaseActivity.preViewer and
 * LaunchViewerAsyncTask, which starts the viewer of the book's format for result 23.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchViewerDispatchTest {

    @Before
    public void registeredUser() throws Exception {
        // no settings, database or download service left by an earlier test
        AppSettings.initialize();
        BookDatabaseHelper.instance = null;
        DownloadServiceFacade.service = null;
        DownloadServiceFacade.serviceLock = null;
        AppSettings settings = AppSettings.getInstance(RuntimeEnvironment.getApplication());
        settings.memberStatus = 2;
        settings.userId = "user1";
        settings.agreementDate = "2026/01/01 00:00:00";
        settings.save();
    }

    /** The shelf keeps its launch state process-wide until the viewer returns; these tests' viewers never do. */
    @After
    public void viewerClosed() {
        Singleton.bookShelfState.isLaunchingViewer = false;
        Singleton.bookShelfState.viewerTask = null;
    }

    /** A free book of that format, downloaded into the user memory with the files of a test book folder. */
    private static File downloaded(String format, String testBook) throws Exception {
        // free books are kept under the samples' user
        android.app.Application app = RuntimeEnvironment.getApplication();
        File folder = new File(NetUtils.bookshelfPath(app, StorageType.USER_MEMORY, "#Samples", "book1"));
        folder.mkdirs();
        if (testBook != null) {
            for (File file : new File(LaunchViewerDispatchTest.class.getResource(testBook).toURI()).listFiles()) {
                Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
            }
        }
        BookContentInfo info = new BookContentInfo();
        info.userId = "#Samples";
        info.bookId = "book1";
        info.seriesId = "series1";
        info.indexOfSeries = 1;
        info.bookTitle = "Title";
        info.seriesName = "series1";
        info.format = format;
        info.freeSheet = 1;
        info.purchaseFlag = 1;
        info.purchaseDate = "2026/01/01 00:00:00";
        info.contentModifiedDate = "2026/01/01 00:00:00";
        info.state = 1;
        info.saveFlag = StorageType.USER_MEMORY.value;
        info.savePath = folder.getPath();
        info.tempSavePath = NetUtils.tempContentPath(app, StorageType.USER_MEMORY, "#Samples", "book1");
        SQLiteDatabase db = BookDatabaseHelper.getInstance(app).getWritableDatabase();
        new TableAccessor(db, 0).insertBookInfo(info);
        // and its cover, so the shelf fetches none
        File cover = new File(BridgeFileUtils.getCacheDirectory(app) + "/Thumbnail/book1/icon_324.jpg");
        cover.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the download keeps the book's index beside its files
        BookArgs args = new BookArgs();
        args.content = info;
        BookIndex index = new BookIndex();
        index.create(folder.getPath(), args);
        assertEquals(0, index.save());
        return folder;
    }

    /** Taps the book on the library shelf and returns the viewer the shelf started. */
    private static ShadowActivity.IntentForResult tapTheBook() throws InterruptedException {
        // the shelf shows the books on this device, as its filter choice stores it
        EBookShelfApplication app = (EBookShelfApplication) RuntimeEnvironment.getApplication();
        FilterCondition condition = app.getLibraryFilterCondition();
        condition.setFilterType(FilterCondition.FILTER_TYPE_DEVICE);
        app.setLibraryFilterCondition(condition);
        LibraryParentActivity shelf = Robolectric.buildActivity(LibraryParentActivity.class).setup().get();
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            if (i == 10) {
                GridView grid = shelf.findViewById(R.id.h_library_grid_view);
                grid.performItemClick(grid.getChildAt(0), 0, 0);
            }
            started = shadowOf(shelf).getNextStartedActivityForResult();
        }
        assertNotNull(started);
        assertEquals(23, started.requestCode);
        return started;
    }

    @Test
    public void aBsBookOpensInTheBsReader() throws Exception {
        File book = downloaded("BSF", "/bsreader/koma");
        Intent intent = tapTheBook().intent;
        assertEquals("jp.co.telteno.android.comicsurfing.BSReader", intent.getComponent().getClassName());
        assertEquals(book.getPath(), intent.getStringExtra("content_path"));
        assertEquals("book1", intent.getStringExtra("bookId"));
        assertEquals("Title", intent.getStringExtra("contentTitle"));
    }

    @Test
    public void aBookTitleOpensInTheLunaViewer() throws Exception {
        File book = downloaded("BOOK", "/luna");
        Intent intent = tapTheBook().intent;
        assertEquals("jp.co.gartevex.ttt.luna.LunaViewer", intent.getComponent().getClassName());
        assertEquals(book.getPath(), intent.getData().getPath());
        String shopId = RuntimeEnvironment.getApplication().getString(R.string.vj_intent_dataname_shopid);
        assertEquals("book1", intent.getStringExtra(shopId));
    }

    @Test
    public void anMcBookOpensInTheMcBookViewer() throws Exception {
        File book = downloaded("MCBook", null);
        File mcc = new File(book, "book1.mcc");
        assertTrue(mcc.createNewFile());
        Intent intent = tapTheBook().intent;
        assertEquals("jp.co.dalvozo.mcbook.MainActivity", intent.getComponent().getClassName());
        assertEquals(mcc.getPath(), intent.getData().getPath());
        assertEquals("book1", intent.getStringExtra("jp.co.dalvozo.mcbook.intent.extra.CONTENT_ID"));
        assertEquals("2026/01/01 00:00:00", intent.getStringExtra("jp.co.dalvozo.mcbook.intent.extra.CONTENT_VERSION"));
    }

    @Test
    public void anIvBookOpensInTheIvViewer() throws Exception {
        File book = downloaded("EPUB2IV", null);
        Intent intent = tapTheBook().intent;
        assertEquals("jp.co.seldevex.dnpiv.activity.PageViewActivity", intent.getComponent().getClassName());
        assertEquals(book.getPath(), intent.getStringExtra("contentPath"));
        assertEquals("EPUB2IV", intent.getStringExtra("viewerFormat"));
        assertEquals("book1", intent.getStringExtra("bookId"));
        // the viewer's help shows the shelf's help page
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.h_url_help), intent.getStringExtra("helpUrl"));
    }
}
