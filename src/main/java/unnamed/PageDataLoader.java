/*
 * Renders book pages into PageData and builds clickable LinkArea views for them, caching both so
 * the viewer can show the current page and its neighbours. PageLoadTask drives the work. It finds
 * the current page through currentPageId and pageIndexMap, prunes the caches to that page and its
 * two neighbours, then calls loadPage for the current, next and previous pages in rounds. Each
 * page stops when it succeeds, gives up or stopRequested is set. loadPage, clearCache and the
 * pruning share lock. Results reach viewerController.handler as messages with a what code.
 * stopLoading sets stopRequested and waits for loaderThread.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.seldevex.dnpiv.view.link.LinkArea;
import jp.co.seldevex.dnpiv.view.link.LinkAreaIconView;
import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.typesetting.bridgedifference.DifViewerManager;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifBaseLink;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifBookMeta;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifMovieView;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifPageMeta;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifPopUpView;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifRect;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifSounds;

public final class PageDataLoader {
    public volatile Context context;
    /**
     * Maps a page offset to its rendered PageData. A two-page spread is stored under both offsets,
     * so both keys refer to one object.
     */
    public volatile HashMap<String, PageData> pageCache;
    /**
     * Maps a page offset to the list of LinkArea views built for that page, and a spread shares
     * one list under both offsets. It is emptied whenever PageLoadTask prunes pageCache, so link
     * views are rebuilt on each run.
     */
    public volatile HashMap richAreaCache; // <String,ArrayList>
    /**
     * Looked up in pageIndexMap to find the current page's index in pages.
     */
    public volatile String currentPageId;
    public volatile PageItem currentPage;
    public volatile DifBookMeta bookMeta;
    public volatile ArrayList pages;
    public volatile Map<String, Integer> pageIndexMap;
    /**
     * Passed to renderPage and to DirectionUtils.isVerticalScroll, where it decides whether the
     * bind position reverses the neighbour order.
     */
    public volatile int viewMode;
    /** Screen orientation the pages were rendered for. */
    public volatile int orientation;
    public volatile boolean ready;
    /**
     * Prefix that LinkAreaUtils.resolvePath joins with movie and sound icon paths.
     */
    public String basePath;
    /**
     * Receives every status message through its handler and every setPageLoaded call.
     */
    public PageAdapter viewerController;
    public LinkArea.LinkAreaListener linkListener;
    public Thread loaderThread;
    /**
     * Checked before each load by PageLoadTask. Once it is set, no new load starts and the task
     * returns at the end of the current round.
     */
    public volatile boolean stopRequested;
    /**
     * Guards pageCache and its replacement. loadPage holds it for the whole render, so clearCache
     * and the pruning step wait for any render in progress.
     */
    public final Object lock;
    /**
     * Passed to renderPage. It starts at 1 and is switched to 2 after a current-page load returns
     * 4334592.
     */
    public int renderState;
    /**
     * Counts how many times the 4334592 result has been reported for the current page. Only the
     * first two occurrences send messages.
     */
    public int retryCount;
    /**
     * Used only when non-null, to send message 4214 to the activity's uiHandler on the second
     * 4334592 result.
     */
    public PageLoadListener listener;

    public PageDataLoader() {
        this.context = null;
        this.pageCache = null;
        this.richAreaCache = null;
        this.currentPageId = "";
        this.currentPage = null;
        this.bookMeta = null;
        this.pages = new ArrayList();
        this.pageIndexMap = new HashMap();
        this.viewMode = 1;
        this.ready = false;
        this.basePath = "";
        this.viewerController = null;
        this.linkListener = null;
        this.loaderThread = null;
        this.stopRequested = false;
        this.lock = new Object();
        this.renderState = 1;
        this.retryCount = 0;
        this.listener = null;
        this.pageCache = new HashMap();
        this.richAreaCache = new HashMap();
    }

    /**
     * Builds one LinkArea for each link in list2 and appends it to list. b selects the first or
     * second half of the PageData, and with it the matching scale factors and origin, so each link
     * rectangle is placed on its own half of a spread. Links with zero or negative width or height
     * are skipped. Pop-ups get progress views, movies and sounds also get icons, and any other
     * link type gets only its background view.
     */
    public final void addLinkAreas(final ArrayList list, final List list2, final PageData pageData, final boolean b) {
        float scaleX;
        if (b) {
            scaleX = pageData.getFirstScaleX();
        } else {
            scaleX = pageData.getSecondScaleX();
        }
        float scaleY;
        if (b) {
            scaleY = pageData.getFirstScaleY();
        } else {
            scaleY = pageData.getSecondScaleY();
        }
        PointF pointF;
        if (b) {
            pointF = pageData.firstOrigin;
        } else {
            pointF = pageData.secondOrigin;
        }
        // Passed as the last setParameter argument, and it is the same value for both halves of a
        // spread.
        final int displayType = pageData.foneCount;
        for (final DifBaseLink difBaseLink : (List<DifBaseLink>) list2) {
            final DifRect rect = difBaseLink.getRect();
            if (!(rect.getW() <= 0.0) && !(rect.getH() <= 0.0)) {
                final LinkArea link = new LinkArea(this.context);
                link.setParameter(difBaseLink.getOffset(), difBaseLink.getId(), scaleX, scaleY, rect, pointF, displayType);
                link.setListener(this.linkListener);
                link.addBackgroundView(difBaseLink.getAreaColor());
                if (difBaseLink instanceof DifPopUpView) {
                    link.addProgressView();
                    link.addHorizontalProgressView();
                }
                else if (difBaseLink instanceof DifMovieView) {
                    link.addProgressView();
                    final DifMovieView difMovieView = (DifMovieView)difBaseLink;
                    // The movie icon is added only when LinkAreaUtils.firstOrNull finds a path in
                    // getPaths. The progress views are added either way.
                    if (LinkAreaUtils.firstOrNull(difMovieView.getPaths()) != null) {
                        final Bitmap decodeBitmap = link.decodeBitmap(R.drawable.v_i_movie_icon, LinkAreaUtils.resolvePath(this.basePath, difMovieView.getIcon()));
                        if (decodeBitmap != null) {
                            link.pendingIcon = new LinkAreaIconView(link.getContext());
                            link.pendingIcon.setImageBitmap(decodeBitmap);
                            link.addView(link.pendingIcon);
                            // Icon size scales with the link. For example, a 48-pixel-wide bitmap
                            // with scaleX 3 and zoom 2 is laid out 72 wide.
                            link.layoutChild(decodeBitmap.getWidth() * link.scaleX / link.zoom, decodeBitmap.getHeight() * link.scaleY / link.zoom, link.pendingIcon);
                        }
                    }
                    link.addHorizontalProgressView();
                }
                else if (difBaseLink instanceof DifSounds) {
                    link.addProgressView();
                    final DifSounds difSounds = (DifSounds)difBaseLink;
                    if (LinkAreaUtils.firstOrNull(difSounds.getPaths()) != null) {
                        // Sound links carry two icons: the plain icon, and a picon that becomes
                        // readyIcon. readyIcon is built only when the plain icon decoded.
                        final String resolvePath = LinkAreaUtils.resolvePath(this.basePath, difSounds.getIcon());
                        final String resolvePath2 = LinkAreaUtils.resolvePath(this.basePath, difSounds.getPicon());
                        final Bitmap decodeBitmap2 = link.decodeBitmap(R.drawable.v_i_sound_icon, resolvePath);
                        if (decodeBitmap2 != null) {
                            link.pendingIcon = new LinkAreaIconView(link.getContext());
                            link.pendingIcon.setImageBitmap(decodeBitmap2);
                            link.addView(link.pendingIcon);
                            link.layoutChild(decodeBitmap2.getWidth() * link.scaleX / link.zoom, decodeBitmap2.getHeight() * link.scaleY / link.zoom, link.pendingIcon);
                            final Bitmap decodeBitmap3 = link.decodeBitmap(R.drawable.v_i_sound_picon, resolvePath2);
                            if (decodeBitmap3 != null) {
                                link.readyIcon = new LinkAreaIconView(link.getContext());
                                link.readyIcon.setImageBitmap(decodeBitmap3);
                                // The ready icon starts hidden until updateIconVisibility runs.
                                link.readyIcon.setVisibility(View.INVISIBLE);
                                link.addView(link.readyIcon);
                                link.layoutChild(decodeBitmap3.getWidth() * link.scaleX / link.zoom, decodeBitmap3.getHeight() * link.scaleY / link.zoom, link.readyIcon);
                                link.updateIconVisibility();
                            }
                        }
                    }
                    link.addHorizontalProgressView();
                }
                // Added even when icon decoding failed, so every link with a positive-size
                // rectangle yields exactly one LinkArea.
                list.add(link);
            }
        }
    }

    /**
     * Drops all cached pages and link views at once, tells the viewer with message 17 and resets
     * currentPageId. PageLoadTask calls it when a current-page load returns 4334592.
     */
    public final void clearCache() {
        synchronized (this.lock) {
            this.pageCache.clear();
            this.richAreaCache.clear();
            this.viewerController.handler.sendEmptyMessage(17);
            this.currentPageId = "";
        }
    }

    /**
     * Renders the page only if pageCache has no entry for its page id. It returns 0 both when the
     * page was already cached and when rendering succeeded, and otherwise returns renderPage's
     * nonzero code. A success sends message 0 and a failure message 2, each carrying the page id.
     * A cache hit sends nothing.
     */
    public final int loadPage(final PageItem bookPageState2) {
        synchronized (this.lock) {
            int n = 0;
            // The check uses the item's page id, while entries are stored under page-list offsets.
            // For a spread, both offsets are keys.
            if (this.pageCache.get(bookPageState2.getPageId()) == null) {
                final PageData pageData = new PageData();
                final int renderPage = PageViewHelper.renderPage(this.context, bookPageState2, this.viewMode, pageData, this.renderState);
                if (renderPage == 0) {
                    final DifPageMeta firstMeta = pageData.firstMeta;
                    final DifPageMeta secondMeta = pageData.secondMeta;
                    final boolean spread = pageData.spread;
                    if (spread) {
                        // Stored under the first page-list offset of both halves, so a lookup for
                        // either page of the spread finds the same PageData.
                        this.pageCache.put(firstMeta.getPageList().get(0).getOffset(), pageData);
                        this.pageCache.put(secondMeta.getPageList().get(0).getOffset(), pageData);
                    }
                    else {
                        this.pageCache.put(firstMeta.getPageList().get(0).getOffset(), pageData);
                    }
                    final Handler handler = this.viewerController.handler;
                    handler.sendMessage(handler.obtainMessage(0, bookPageState2.getPageId()));
                }
                else {
                    final Handler handler = this.viewerController.handler;
                    handler.sendMessage(handler.obtainMessage(2, bookPageState2.getPageId()));
                    n = renderPage;
                }
            }
            return n;
        }
    }

    /**
     * Synchronized on the loader itself rather than on lock. It returns at once when no
     * loaderThread is set.
     */
    public final synchronized void stopLoading() {
        if (this.loaderThread == null) {
            return;
        }
        this.stopRequested = true;
        try {
            // The timed join returns after 1500 ms even if the thread is still running. The
            // reference is then cleared anyway, and an interruption is ignored.
            this.loaderThread.join(1500L);
        }
        catch (InterruptedException ex) {}
        this.loaderThread = null;
    }

    /**
     * Its only use in this class casts it to FailedDisplayListener to reach that listener's
     * activity.
     */
    public interface PageLoadListener{
    }

    // Loads the current page first, then its two neighbours, retrying failed loads until done or stopped.
    public final class PageLoadTask implements Runnable {
        /**
         * Each run first recomputes the three pages and prunes the caches, so data for pages no
         * longer adjacent to the current one is discarded. The outer loop works in rounds. In each
         * round every still-pending page gets a try, and the task sleeps one second before the
         * next round.
         */
        @Override
        public final void run() {
            final Integer n = PageDataLoader.this.pageIndexMap.get(PageDataLoader.this.currentPageId);
            // A current page id missing from pageIndexMap falls back to index 0. An index at or
            // beyond the size leaves currentPage null, and then the current-page load is skipped.
            final int intValue = (n == null) ? 0 : n;
            final int size = PageDataLoader.this.pages.size();
            PageItem currentPage = null;
            if (intValue < size) {
                currentPage = (PageItem) PageDataLoader.this.pages.get(intValue);
            }
            PageDataLoader.this.currentPage = currentPage;
            int n2;
            // Bind position value 1 in a non-vertical mode reverses the neighbour order. At index
            // 5, next is then 4 and previous is 6; otherwise next is 6 and previous is 4. An index
            // outside pages leaves that neighbour null.
            if (PageDataLoader.this.bookMeta.getBindPosition().getValue() == 1 && !DirectionUtils.isVerticalScroll(PageDataLoader.this.viewMode)) {
                n2 = intValue - 1;
            }
            else {
                n2 = intValue + 1;
            }
            PageItem nextPage;
            if (n2 >= 0 && n2 < PageDataLoader.this.pages.size()) {
                nextPage = (PageItem)PageDataLoader.this.pages.get(n2);
            }
            else {
                nextPage = null;
            }
            PageItem prevPage = null;
            int n3;
            if (PageDataLoader.this.bookMeta.getBindPosition().getValue() == 1 && !DirectionUtils.isVerticalScroll(PageDataLoader.this.viewMode)) {
                n3 = intValue + 1;
            }
            else {
                n3 = intValue - 1;
            }
            if (n3 >= 0 && n3 < PageDataLoader.this.pages.size()) {
                prevPage = (PageItem)PageDataLoader.this.pages.get(n3);
            }
            final PageItem current = PageDataLoader.this.currentPage;
            // Keeps only non-null cache entries whose offset belongs to the previous, current or
            // next page. The old map is cleared and replaced, and all link views are dropped so
            // they are rebuilt for the kept pages.
            synchronized (PageDataLoader.this.lock) {
                final HashMap<String, PageData> hashMap = new HashMap<>();
                for (final Map.Entry<String, PageData> entry : PageDataLoader.this.pageCache.entrySet()) {
                    final String s = entry.getKey();
                    if ((prevPage != null && prevPage.containsPage(s)) || (current != null && current.containsPage(s)) || (nextPage != null && nextPage.containsPage(s))) {
                        final PageData pageData = entry.getValue();
                        if (pageData != null) {
                            hashMap.put(s, pageData);
                        }
                    }
                }
                PageDataLoader.this.richAreaCache.clear();
                PageDataLoader.this.pageCache.clear();
                PageDataLoader.this.pageCache = hashMap;
            }
            PageItem value = PageDataLoader.this.currentPage;
            int attempt = 0;
            // Each flag stays true while its page still needs another round. A page is done when
            // it loaded, when it is null, when the loader is stopped, or when its failure is not
            // retried.
            boolean loadCurrent = true;
            boolean loadNext = true;
            boolean loadPrevious = true;
            while (true) {
                if (loadCurrent) {
                    while (true) {
                        // This inner loop retries within the same round only after 4334592. Every
                        // other outcome breaks out and either leaves the page pending for the next
                        // round or finishes it.
                        if (PageDataLoader.this.stopRequested || value == null) {
                            loadCurrent = false;
                            break;
                        }
                        final int loadPage = PageDataLoader.this.loadPage(value);
                        if (loadPage != 0) {
                            // On 4334592, everything cached is discarded, the viewer is told the
                            // page is not loaded, and after half a second the load is retried at
                            // once with renderState 2. The first occurrence sends message 65 with
                            // 4362752. The second sends message 65 with 4362753 and notifies the
                            // listener. Later ones send nothing.
                            if (loadPage == 4334592) {
                                PageDataLoader.this.clearCache();
                                PageDataLoader.this.viewerController.setPageLoaded(false);
                                try {
                                    Thread.sleep(500L);
                                }
                                catch (InterruptedException ex) {}
                                final int retryCount = PageDataLoader.this.retryCount;
                                if (retryCount < 1) {
                                    final Handler handler = PageDataLoader.this.viewerController.handler;
                                    handler.sendMessage(handler.obtainMessage(65, Integer.valueOf(4362752)));
                                    ++PageDataLoader.this.retryCount;
                                }
                                else if (retryCount == 1) {
                                    final Handler handler = PageDataLoader.this.viewerController.handler;
                                    handler.sendMessage(handler.obtainMessage(65, Integer.valueOf(4362753)));
                                    final PageLoadListener listener = PageDataLoader.this.listener;
                                    if (listener != null) {
                                        ((jp.co.seldevex.dnpiv.activity.FailedDisplayListener)listener).activity.uiHandler.sendEmptyMessage(4214);
                                    }
                                    ++PageDataLoader.this.retryCount;
                                }
                                PageDataLoader.this.renderState = 2;
                                continue;
                            }
                            // A page-not-found code keeps the current page pending for the next
                            // round, with no limit.
                            if (DifViewerManager.getV2Instance().isPageNoFound(loadPage)) {
                                PageDataLoader.this.viewerController.setPageLoaded(false);
                                loadCurrent = true;
                                break;
                            }
                            // attempt counts the rounds that tried the current page, including
                            // page-not-found rounds. Other errors are retried while it is 0 to 2
                            // and abandoned at 3, so a page that only hits these errors gets four
                            // tries.
                            if (attempt < 3) {
                                PageDataLoader.this.viewerController.setPageLoaded(false);
                                loadCurrent = true;
                                break;
                            }
                            PageDataLoader.this.viewerController.setPageLoaded(false);
                        }
                        else {
                            // Link views are built only when isUnDisplayRichArea returns 0, and
                            // only once per page. Message 1 is sent in that case whether the views
                            // were just built or were already cached.
                            if (PageDataLoader.this.bookMeta.isUnDisplayRichArea() == 0) {
                                final String pageId = value.getPageId();
                                if (PageDataLoader.this.richAreaCache.get(pageId) == null && PageDataLoader.this.pageCache.containsKey(pageId)) {
                                    final PageData pageData2 = PageDataLoader.this.pageCache.get(pageId);
                                    final PageDataLoader loader = PageDataLoader.this;
                                    // Categories are appended in a fixed order: page links,
                                    // hyperlinks, pop-ups, movies, sounds, then invalid links.
                                    // Within each category, a spread's first half comes before its
                                    // second.
                                    final ArrayList links = new ArrayList();
                                    final ArrayList richAreaList = new ArrayList();
                                    if (pageData2.spread) {
                                        loader.addLinkAreas(richAreaList, pageData2.firstLinks.pageLinks, pageData2, true);
                                        loader.addLinkAreas(richAreaList, pageData2.secondLinks.pageLinks, pageData2, false);
                                    }
                                    else {
                                        loader.addLinkAreas(richAreaList, pageData2.firstLinks.pageLinks, pageData2, true);
                                    }
                                    links.addAll(richAreaList);
                                    final ArrayList richAreaList2 = new ArrayList();
                                    if (pageData2.spread) {
                                        loader.addLinkAreas(richAreaList2, pageData2.firstLinks.hyperLinks, pageData2, true);
                                        loader.addLinkAreas(richAreaList2, pageData2.secondLinks.hyperLinks, pageData2, false);
                                    }
                                    else {
                                        loader.addLinkAreas(richAreaList2, pageData2.firstLinks.hyperLinks, pageData2, true);
                                    }
                                    links.addAll(richAreaList2);
                                    final ArrayList richAreaList3 = new ArrayList();
                                    if (pageData2.spread) {
                                        loader.addLinkAreas(richAreaList3, pageData2.firstLinks.popUps, pageData2, true);
                                        loader.addLinkAreas(richAreaList3, pageData2.secondLinks.popUps, pageData2, false);
                                    }
                                    else {
                                        loader.addLinkAreas(richAreaList3, pageData2.firstLinks.popUps, pageData2, true);
                                    }
                                    links.addAll(richAreaList3);
                                    final ArrayList richAreaList4 = new ArrayList();
                                    if (pageData2.spread) {
                                        loader.addLinkAreas(richAreaList4, pageData2.firstLinks.movies, pageData2, true);
                                        loader.addLinkAreas(richAreaList4, pageData2.secondLinks.movies, pageData2, false);
                                    }
                                    else {
                                        loader.addLinkAreas(richAreaList4, pageData2.firstLinks.movies, pageData2, true);
                                    }
                                    links.addAll(richAreaList4);
                                    final ArrayList richAreaList5 = new ArrayList();
                                    if (pageData2.spread) {
                                        loader.addLinkAreas(richAreaList5, pageData2.firstLinks.sounds, pageData2, true);
                                        loader.addLinkAreas(richAreaList5, pageData2.secondLinks.sounds, pageData2, false);
                                    }
                                    else {
                                        loader.addLinkAreas(richAreaList5, pageData2.firstLinks.sounds, pageData2, true);
                                    }
                                    links.addAll(richAreaList5);
                                    final ArrayList richAreaList6 = new ArrayList();
                                    if (pageData2.spread) {
                                        loader.addLinkAreas(richAreaList6, pageData2.firstLinks.invalidLinks, pageData2, true);
                                        loader.addLinkAreas(richAreaList6, pageData2.secondLinks.invalidLinks, pageData2, false);
                                    }
                                    else {
                                        loader.addLinkAreas(richAreaList6, pageData2.firstLinks.invalidLinks, pageData2, true);
                                    }
                                    links.addAll(richAreaList6);
                                    final DifPageMeta firstMeta = pageData2.firstMeta;
                                    final DifPageMeta secondMeta = pageData2.secondMeta;
                                    if (pageData2.spread) {
                                        // One list is stored under both offsets, matching how
                                        // pageCache stores spreads.
                                        PageDataLoader.this.richAreaCache.put(firstMeta.getPageList().get(0).getOffset(), links);
                                        PageDataLoader.this.richAreaCache.put(secondMeta.getPageList().get(0).getOffset(), links);
                                    }
                                    else {
                                        PageDataLoader.this.richAreaCache.put(firstMeta.getPageList().get(0).getOffset(), links);
                                    }
                                }
                                final Handler handler = PageDataLoader.this.viewerController.handler;
                                handler.sendMessage(handler.obtainMessage(1, pageId));
                            }
                            // Reported as loaded after every successful render, including when
                            // rich areas are hidden.
                            PageDataLoader.this.viewerController.setPageLoaded(true);
                        }
                        loadCurrent = false;
                        break;
                    }
                    // Also incremented in a round where the page succeeded or was skipped.
                    // loadCurrent is then false, so the count is no longer read.
                    ++attempt;
                }
                // The next page is tried in the same round, after the current page's attempt. On
                // 4334592, the previous page's cached data and link views are evicted under lock,
                // message 16 is sent with its id, and after half a second the load is retried
                // immediately. Page-not-found keeps the next page pending, and success or any
                // other error finishes it.
                if (loadNext) {
                    while (true) {
                        if (!PageDataLoader.this.stopRequested && nextPage != null) {
                            final int loadPage2 = PageDataLoader.this.loadPage(nextPage);
                            if (loadPage2 != 0) {
                                if (loadPage2 == 4334592) {
                                    synchronized (PageDataLoader.this.lock) {
                                        if (prevPage != null) {
                                            final PageData pageData3 = PageDataLoader.this.pageCache.get(prevPage.getPageId());
                                            if (pageData3 != null) {
                                                final DifPageMeta firstMeta = pageData3.firstMeta;
                                                final DifPageMeta secondMeta = pageData3.secondMeta;
                                                if (pageData3.spread) {
                                                    PageDataLoader.this.pageCache.remove(firstMeta.getPageList().get(0).getOffset());
                                                    PageDataLoader.this.pageCache.remove(secondMeta.getPageList().get(0).getOffset());
                                                    PageDataLoader.this.richAreaCache.remove(firstMeta.getPageList().get(0).getOffset());
                                                    PageDataLoader.this.richAreaCache.remove(secondMeta.getPageList().get(0).getOffset());
                                                }
                                                else {
                                                    PageDataLoader.this.pageCache.remove(firstMeta.getPageList().get(0).getOffset());
                                                    PageDataLoader.this.richAreaCache.remove(firstMeta.getPageList().get(0).getOffset());
                                                }
                                                final Handler handler = PageDataLoader.this.viewerController.handler;
                                                handler.sendMessage(handler.obtainMessage(16, prevPage.getPageId()));
                                            }
                                        }
                                    }
                                    try {
                                        Thread.sleep(500L);
                                    }
                                    catch (InterruptedException ex) {}
                                    continue;
                                }
                                if (DifViewerManager.getV2Instance().isPageNoFound(loadPage2)) {
                                    loadNext = true;
                                    break;
                                }
                            }
                        }
                        loadNext = false;
                        break;
                    }
                }
                if (loadPrevious) {
                    // The previous page gets one try per round. It stays pending only when the
                    // code is nonzero, not 4334592 and a page-not-found result; success and every
                    // other error finish it.
                    if (!PageDataLoader.this.stopRequested && prevPage != null) {
                        final int loadPage3 = PageDataLoader.this.loadPage(prevPage);
                        loadPrevious = loadPage3 != 0 && loadPage3 != 4334592 && DifViewerManager.getV2Instance().isPageNoFound(loadPage3);
                    }
                    else {
                        loadPrevious = false;
                    }
                }
                // The task ends once stopRequested is set or no page is pending. Otherwise it
                // waits one second before the next round.
                if (PageDataLoader.this.stopRequested || (!loadCurrent && !loadNext && !loadPrevious)) {
                    return;
                }
                try {
                    Thread.sleep(1000L);
                }
                catch (InterruptedException ex) {}
            }
        }
    }
}
