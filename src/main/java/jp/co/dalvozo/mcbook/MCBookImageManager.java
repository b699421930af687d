/*
 * Opens a book file through a background ContentOpener, builds a MeCL session over the unpacked
 * cache directory, and renders single pages to ARGB bitmaps. initialize stores page size and
 * content identity, deletes a stale cache and starts the opener. The opener's finish listener
 * creates the session, applies viewer settings, builds the drawer and reads the page count. It
 * reports each outcome as a result code through the handler. getPageBitmap, getDirection and
 * getPageCount read bookState and pageCount, and release drops the session. drawCallback supplies
 * image bytes to MeCL's sheet drawing from the same loader and book cache.
 */
package jp.co.dalvozo.mcbook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;

import jp.co.dalvozo.mcbook.preferences.Content;
import jp.co.dalvozo.mecl.Bookform;
import jp.co.dalvozo.mecl.MeCL;
import jp.co.dalvozo.mecl.SheetDrawUtils;
import jp.co.dalvozo.mecl.SheetGaijiInfo;
import jp.co.dalvozo.mecl.SheetImgInfo;
import jp.co.dalvozo.mecl.SheetInfo;
import jp.co.dalvozo.mecl.SheetVideoInfo;
import jp.co.dalvozo.mecl.ViewerInfo;

import unnamed.BookContext;
import unnamed.BridgeFileUtils;
import unnamed.ContentSource;
import unnamed.ContentReader;
import unnamed.NodoDrawHelper;
import unnamed.PathUtils;
import unnamed.SheetBackgroundDrawer;
import unnamed.SheetParams;

/**
 * Opens a content and renders its pages to bitmaps.
 */
public class MCBookImageManager {

    public Context context = null;
    public int pageWidth = 0;
    public int pageHeight = 0;
    /**
     * Colour depth; must be positive, and is passed to openDocument and isLargeScreen.
     */
    public int depth = 0;
    /**
     * Used both as the opener's password and as the key for openDocument.
     */
    public String bookKey = null;
    public Uri fileUri = null;
    public String contentName = null;
    public String contentHash = null;
    public MCBookViewerSetting viewerSetting = null;
    public OnInitializedListener initListener = null;

    public ContentSource bookLoader = null;
    /**
     * Absolute path <filesDir>/mor_cache/<contentName>, the directory the MeCL session opens; for
     * contentName "abc" it ends in mor_cache/abc.
     */
    public String cacheDir = null;
    /**
     * Created on first initialize and reused; while its task is non-null a new initialize returns
     * without notifying the listener.
     */
    public ContentOpener downloader = null;

    /**
     * Null until the finish listener builds it and again after release; holds the session, layout
     * settings and book cache read by drawing.
     */
    public ViewerSettingsApplier bookState = null;
    public ReaderSession renderCache = null;
    public SheetBackgroundDrawer drawer = null;
    /**
     * -1 until the open succeeds; getPageBitmap uses it as the exclusive upper bound for page
     * indexes, so -1 admits none.
     */
    public int pageCount = -1;

    /**
     * One instance reused for every page; getPageBitmap resets it to the full page size before
     * each draw.
     */
    public final SheetDrawUtils.SheetDrawParams drawParams = new SheetDrawUtils.SheetDrawParams();
    /**
     * Created with no explicit looper, so it posts to the looper of the thread that constructed
     * the manager; every listener call goes through it.
     */
    public final Handler handler = new Handler();

    /**
     * Feeds image bytes to SheetDrawUtils while it draws; every load uses bookLoader and
     * bookState.bookCache, so it only works after a successful open.
     */
    public final SheetDrawUtils.SheetDrawCallback drawCallback = new SheetDrawUtils.SheetDrawCallback() {

        // Draws nothing, so no alternate image appears.
        @Override
        public void drawAlternateImage(Canvas canvas, Rect bounds, SheetDrawUtils.SheetDrawParams drawParams) {
        }

        @Override
        public byte[] getGaijiByteArray(SheetGaijiInfo gaiji) {
            return PageImageLoader.loadGaiji(bookLoader, bookState.bookCache, gaiji.getpImgFile());
        }

        @Override
        public byte[] getImageByteArray(SheetImgInfo info, int index) {
            // The group mode picks the lookup. For mode 1 with a 200x300 rect, it asks for an
            // image fitted to 200x300. Mode 2 takes the closest width, and mode 3 selects by
            // index. Any other mode falls through to the figure lookup below.
            switch (info.getGroupmode()) {
                case 1:
                    Rect bounds = info.getImgRect();
                    return PageImageLoader.loadImageFitSize(bookLoader, bookState.bookCache,
                            info.getpImgFile(), bounds.width(), bounds.height());
                case 2:
                    return PageImageLoader.loadImageClosestWidth(bookLoader, bookState.bookCache, info.getpImgFile());
                case 3:
                    return PageImageLoader.loadImageByIndex(bookLoader, bookState.bookCache, info.getpImgFile(), index);
            }

            byte[] data = PageImageLoader.loadFigure(bookLoader, bookState.bookCache, info.getpImgFile());
            // When no figure is found, it retries with the closest-width image of the same file;
            // null is returned if both fail.
            if (data == null)
                data = PageImageLoader.loadImageClosestWidth(bookLoader, bookState.bookCache, info.getpImgFile());
            return data;
        }

        @Override
        public byte[] getVideoPosterByteArray(SheetVideoInfo video) {
            String filename = video.getpPosterFile();
            // A video without a poster file gives null; otherwise the lookup uses the same
            // figure-then-closest-width fallback as images.
            if (filename != null) {
                byte[] data = PageImageLoader.loadFigure(bookLoader, bookState.bookCache, filename);
                if (data == null)
                    data = PageImageLoader.loadImageClosestWidth(bookLoader, bookState.bookCache, filename);
                return data;
            }
            return null;
        }
    };

    public MCBookImageManager(Context context) {
        this.context = context;
    }

    /**
     * Listener for initialized mcc bookfile.
     */
    public interface OnInitializedListener {

        /**
         * Called when the document is initialized.
         *
         * @param result
         *     The result of initialization.
         */
        void onInitialized(int result);
    }

    /**
     * Posts the result to the handler, so the listener runs on that handler's thread; with no
     * listener set the result is dropped.
     */
    public final void notifyInitialized(final int result) {
        if (initListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInitialized(result);
                }
            });
        }
    }

    /**
     * True when layout settings exist and their direction is nonzero; false before any book state
     * exists.
     */
    public boolean getDirection() {
        if (bookState != null) {
            SheetParams settings = bookState.layoutSettings;
            return settings != null && settings.direction != 0;
        }
        return false;
    }

    public Bitmap getPageBitmap(int pageIndex) {
        if (bookState != null) {
            MeclSession session = bookState.meclSession;
            // Null unless a session exists and 0 <= pageIndex < pageCount; with pageCount 10,
            // index 10 is rejected, and with -1 every index is.
            if (session != null && (pageIndex >= 0 && pageIndex < pageCount)) {
                SheetParams settings = bookState.layoutSettings;

                SheetDrawUtils.SheetDrawParams drawParams = this.drawParams;
                // Full page size, zero offset and scale 1, so the sheet is drawn at the bitmap's
                // own size.
                drawParams.set(pageWidth, pageHeight, 0, 0, 1.f);

                // Generate sheet
                SheetInfo sheet = session.compositeSheetBySheetNo(pageIndex + 1);
                // The sheet was requested with pageIndex + 1, so index 0 asks MeCL for sheet 1; a
                // null sheet makes the method return null.
                if (sheet != null) {
                    // A new bitmap for each call; the caller owns the returned bitmap.
                    Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);

                    final int width = pageWidth;
                    final int height = pageHeight;

                    SheetDrawUtils.SheetDrawCallback callback = drawCallback;

                    // Locking the manager keeps two page renders from drawing with the shared
                    // drawer at the same time.
                    synchronized (this) {
                        final boolean nega = settings.nega;
                        try {
                            // Layers go bottom to top: plain background, then the sheet's
                            // background elements, then foreground elements, then the gradient.
                            // Each step paints over the previous ones.
                            drawer.drawBackground(canvas, width, height, settings, drawParams);
                            SheetDrawUtils.drawSheetBackgroundElements(canvas, sheet, width, height, nega, drawParams, callback);
                            SheetDrawUtils.drawSheetForegroundElements(canvas, sheet, width, height, null, nega, drawParams, callback);
                            boolean displayCentered = sheet.isDisplayCentered();
                            // The gradient is added only in mihiraki mode and only for sheets not
                            // displayed centered.
                            if (drawer.settings.isMihirakiMode() && !displayCentered) {
                                NodoDrawHelper.drawNodoGradient(drawer.context, canvas, width, height, nega, true, true, drawParams);
                            }
                            return bitmap;
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }

                        throw new OutOfMemoryError();
                    }
                }
            }
        }
        return null;
    }

    /**
     * -1 when no book state exists; otherwise pageCount, which is itself -1 until an open
     * succeeds.
     */
    public int getPageCount() {
        if (bookState == null)
            return -1;

        return pageCount;
    }

    /**
     * Returns at once; the outcome arrives later through the listener. 0 means success, and -1
     * through -6 mean the failures mapped below.
     */
    public void initialize(int width, int height, int depth, String key, final String fname, String contentName, String contentHash, MCBookViewerSetting viewerSetting, OnInitializedListener initListener) {
        this.pageWidth = width;
        this.pageHeight = height;
        this.depth = depth;
        this.bookKey = key;
        this.fileUri = Uri.fromFile(new File(fname));
        this.contentName = contentName;
        this.contentHash = contentHash;
        this.viewerSetting = viewerSetting;
        this.initListener = initListener;

        // A non-positive width, height or depth reports -1 before touching any file.
        if (pageWidth <= 0 || pageHeight <= 0 || depth <= 0) {
            notifyInitialized(-1);
            return;
        }

        // Prepare cache directory
        File rootDir = new File(context.getFilesDir(), "mor_cache");
        cacheDir = new File(rootDir, contentName).getAbsolutePath();

        // Invoked when the document download is finished
        ContentOpener.FinishListener openListener = new ContentOpener.FinishListener() {
            @Override
            public void onFinish(int result) {
                // Opener results 0 and 1 continue. -5 and -3 pass through unchanged, -2 becomes
                // -1, and every other value becomes -4.
                switch (result) {
                case -5:
                    notifyInitialized(-5);
                    return;
                case 0:
                case 1:
                    break;
                case -3:
                    notifyInitialized(-3);
                    return;
                case -2:
                    notifyInitialized(-1);
                    return;
                default:
                    notifyInitialized(-4);
                    return;
                }

                // Create content loader to read content files
                if (bookLoader != null)
                    bookLoader.close();
                // Any earlier loader is closed before being replaced, so only one loader stays
                // open.
                bookLoader = PathUtils.openContent(fileUri != null ? fileUri.toString() : null, null);

                // Set up MeCL resources
                MeCL.setResources(context.getResources());

                // Clean up previous document for MeCL
                release();
                // After release, pageCount is reset so getPageBitmap refuses every page while the
                // new document is set up.
                pageCount = -1;

                // Initialize document for MeCL
                bookState = new ViewerSettingsApplier(context);

                // The session opens the unpacked cache with the page size, depth and book key.
                MeclSession session = new MeclSession();
                int mcc_result = session.openDocument(cacheDir, pageWidth, pageHeight, MCBookImageManager.this.depth, bookKey);
                // 0 continues; 2 maps to -4, 3 to -2, and 4 or any other code to -3. On these
                // failures bookState exists but its meclSession stays null.
                switch (mcc_result) {
                    case 0:
                        break;
                    case 2:
                        notifyInitialized(-4);
                        return;
                    case 3:
                        notifyInitialized(-2);
                        return;
                    case 4:
                        notifyInitialized(-3);
                        return;
                    default:
                        notifyInitialized(-3);
                        return;
                }

                // Unprotected sources skip the user check
                if (!bookLoader.isUnprotected && session.getUserId() < 0) {
                    // Only for protected sources: a negative user id releases the new session and
                    // reports -3.
                    session.releaseMecl();
                    notifyInitialized(-3);
                    return;
                }

                session.setReadingViewerType();

                renderCache = new ReaderSession(context, session);

                AppSession appSession = AppSession.INSTANCE;
                // Publishing the session on the AppSession singleton lets other code reach the
                // same open document.
                appSession.store = session;

                // From here getPageBitmap's session check passes, but pageCount is still -1, so no
                // page renders yet.
                bookState.meclSession = session;

                // Get viewer info
                ViewerInfo info = bookState.meclSession.getViewerInfo();

                // Store content info
                ContentUtil.saveContentInfo(context, info, MCBookImageManager.this.contentName, MCBookImageManager.this.contentHash);

                // Apply settings
                bookState.applyBookSettings(context, cacheDir, MCBookImageManager.this.contentName, MCBookImageManager.this.viewerSetting);

                int width = pageWidth;
                int height = pageHeight;
                // When isLargeScreen is false for this size and depth, the session is told to
                // disable mihiraki.
                if (!ContentUtil.isLargeScreen(width, MCBookImageManager.this.depth, height)) {
                    bookState.meclSession.setMihirakiDisabled(1);
                }

                // Resolve font numbers based on user settings
                ContentUtil.resolveFontNumbers(info, bookState.layoutSettings);

                // Set book cache (structure for accessing contents)
                String bookDir = info.getContentDir(0);
                // Pairs the cache directory with the first content directory; drawCallback reads
                // images through this cache.
                BookContext bookCache = new BookContext(cacheDir, bookDir);
                bookState.bookCache = bookCache;

                MeclSession meclSession = bookState.meclSession;

                // Create drawer instance
                drawer = new SheetBackgroundDrawer(context, meclSession);

                // Initialize MeCL document
                if (meclSession.initializeDocument() != 0) {
                    notifyInitialized(-3);
                    return;
                }

                if (meclSession.setDataSource(-1, -1, bookDir) != 0) {
                    notifyInitialized(-3);
                    return;
                }

                // Tell body style to drawer
                SheetBackgroundDrawer drawer = MCBookImageManager.this.drawer;
                SheetParams settings = bookState.layoutSettings;
                // The book form loaded from the MCC file gets the user's text settings before the
                // drawer receives it.
                int[] style = drawer.settings.mecl.loadMccBookform();
                Bookform bookform = new Bookform(style);
                NodoDrawHelper.applyTextSettings(settings, bookform);
                drawer.settings.updateBookform(bookform);

                // A document with no fonts reports -3 even though every earlier step succeeded.
                if (info.getFontCount() == 0) {
                    notifyInitialized(-3);
                    return;
                }

                // Disable link coloring
                if (meclSession.isOpened()) {
                    // The change is made while holding the session's lock.
                    synchronized (meclSession) {
                        meclSession.mecl.setDisableLinkColor(true);
                    }
                }

                // Successfully opened, get page count and exit
                pageCount = meclSession.getSheetCount();
                // A negative sheet count is stored as -1 and reported as -6.
                if (pageCount < 0) {
                    pageCount = -1;
                    notifyInitialized(-6);
                    return;
                }

                // Reached only when every step above succeeded.
                notifyInitialized(0);
            }
        };

        // Startup content downloader if it isn't active
        if (downloader == null)
            downloader = new ContentOpener(context);

        // Open content unless the downloader is already busy
        if (downloader.task != null)
            return;

        // Reached only when the opener has no running task, because a busy opener makes initialize
        // return before this without calling the listener.
        downloader.contentFile = PathUtils.openContent(fileUri != null ? fileUri.toString() : null, null);
        String path = fileUri != null ? fileUri.getPath() : null;
        // A source that is not an archive and whose file is missing is closed and reported as -3.
        if (!downloader.contentFile.isArchive() && !new File(path).exists()) {
            downloader.contentFile.close();
            notifyInitialized(-3);
            return;
        }

        // Drop the cached content when its hash does not match
        Content content;
        // The cache is deleted if the hash is empty, if no saved content info exists, or if the
        // saved revision differs. A stored revision "r1" against hash "r2" clears it.
        if (TextUtils.isEmpty(this.contentHash) || (content = ContentReader.loadContent(downloader.context, this.contentName)) == null
                || !TextUtils.equals(this.contentHash, content.revision)) {
            BridgeFileUtils.deleteRecursively(CacheUtils.getCacheDir(downloader.context, this.contentName));
        }

        downloader.password = bookKey;
        downloader.contentUri = fileUri;
        downloader.contentFileName = this.contentName;
        downloader.contentVersion = this.contentHash;
        downloader.listener = openListener;
        File contentCacheDir = CacheUtils.getCacheDir(downloader.context, this.contentName);
        // The opener gets the status read from this content's cache directory, which may have just
        // been deleted above.
        downloader.versionCode = CacheUtils.readCacheStatus(downloader.context, contentCacheDir);
        downloader.startTask(true, downloader.openCallback);
    }

    /**
     * Releases the session and clears bookState, so getPageCount returns -1 and getPageBitmap
     * returns null. pageCount keeps its old value.
     */
    public void release() {
        if (bookState != null) {
            MeclSession session = bookState.meclSession;
            if (session != null)
                session.releaseMecl();
            bookState = null;
        }
    }
}
