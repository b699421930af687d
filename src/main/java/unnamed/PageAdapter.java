/*
 * A ViewPager adapter that builds one frame per pager position, stacking a PageView, its link
 * layer, a progress bar and an offline error text, and records each of these views by position in
 * four SparseArrays. Which page list backs the positions is chosen from viewMode by selectItems,
 * which runs on every notifyDataSetChanged before the pager asks for its count. Rendered bitmaps
 * and link areas come from the loader's caches, keyed by page id. A main-looper handler maps each
 * loader message's page id back to the live positions whose item contains that page, and rebinds
 * them. Because getItemPosition returns POSITION_NONE, every data change makes the pager drop and
 * recreate all of its pages.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import androidx.viewpager.widget.PagerAdapter;

import jp.co.seldevex.dnpiv.view.PageView;
import jp.co.seldevex.dnpiv.view.link.LinkArea;
import jp.co.seldevex.dnpiv.view.link.LinkLayout;
import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifPageStructureInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifBookMeta;

/**
 * The pager's pages. CustomViewPager fills four lists of pager positions from the book's page
 * list (single pages, spreads, alternative spreads, single pages in book order for vertical
 * scrolling) with an offset-to-position map each; the view mode picks the current one. Each
 * position shows a PageView with its link layer, a progress bar while its page is rendered and an
 * error text when it can't be had offline. The PageDataLoader renders pages in the background and
 * reports on handler: 0 rendered, 1 link areas ready, 2 failed, 16 dropped, 17 cache cleared,
 * 65 short of memory.
 */
public final class PageAdapter extends PagerAdapter implements PageView.MaxBitmapSizeListener {

    /** The position of the book's last page in the current list. */
    public static final class LastPage {
        /**
         * Stays -1 while the current list is empty; otherwise selectItems sets it from the list's
         * itemCount.
         */
        public int position = -1;
    }

    public final Context context;
    /**
     * The constructor sets its viewerController to this adapter.
     */
    public final PageDataLoader loader = new PageDataLoader();
    /**
     * A LoaderHandler bound to the main looper, so messages the loader posts from any thread are
     * handled on the UI thread.
     */
    public final Handler handler;

    public DifBookMeta bookMeta = null;
    public List<DifPageStructureInfo> pageInfos = new ArrayList<DifPageStructureInfo>();
    public DirectionUtils viewMode = new DirectionUtils(DirectionUtils.SINGLE);
    public PageViewListener listener = null;

    public final PageItemList singleItems = new PageItemList();
    /**
     * Each index map goes from a page offset string to a pager position in the list beside it;
     * findPosition reads the current one.
     */
    public final HashMap<String, Integer> singleIndexMap = new HashMap<String, Integer>();
    public final PageItemList spreadItems = new PageItemList();
    public final HashMap<String, Integer> spreadIndexMap = new HashMap<String, Integer>();
    public final PageItemList altSpreadItems = new PageItemList();
    public final HashMap<String, Integer> altSpreadIndexMap = new HashMap<String, Integer>();
    public final PageItemList pageItems = new PageItemList();
    public final HashMap<String, Integer> pageIndexMap = new HashMap<String, Integer>();
    /**
     * Only selectItems switches this pair. After viewMode changes, notifyDataSetChanged must be
     * called before getCount and getPageState follow the new mode.
     */
    public PageItemList currentItems = singleItems;
    public HashMap<String, Integer> currentIndexMap = singleIndexMap;
    public final LastPage pageState = new LastPage();

    /**
     * Keyed by pager position. instantiateItem fills them and destroyItem removes them, so they
     * hold only the positions the pager keeps alive; positionsOf walks pageViews to find those.
     */
    public final SparseArray<PageView> pageViews = new SparseArray<PageView>();
    public final SparseArray<LinkLayout> linkLayouts = new SparseArray<LinkLayout>();
    public final SparseArray<View> progressBars = new SparseArray<View>();
    public final SparseArray<TextView> errorViews = new SparseArray<TextView>();

    /** Zoom state the next shown page gets (see PageView.applyZoomAndScroll). */
    public int pendingZoomState = 0;
    /** How pages move on a data change (33 keeps the place, 65 goes to the page's start). */
    public int moveMode = 0;
    /**
     * When positive, bindPage uses it as the initial display scale instead of the fitted one.
     */
    public float initialX = 0.0F;
    public float configX = 0.0F;
    public float configY = 0.0F;
    public boolean initialAnimate = true;
    public boolean configAnimate = false;
    /**
     * Decides whether a new frame shows the progress bar or the offline error text. A failed load
     * shows the error only when this is false.
     */
    public boolean online = true;
    public int pageDirection = 0;
    public boolean isForward = true;
    public boolean pageLoaded = false;
    public int maxBitmapWidth = 0;
    public int maxBitmapHeight = 0;

    public PageAdapter(Context context) {
        this.context = context;
        this.handler = new LoaderHandler(this);
        loader.viewerController = this;
    }

    /** Picks the list of the view mode: spreads (2), book order (3) or single pages. */
    public final void selectItems() {
        switch (viewMode.value) {
            case DirectionUtils.SPREAD:
                currentItems = spreadItems;
                currentIndexMap = spreadIndexMap;
                break;
            case DirectionUtils.VERTICAL_SCROLL:
                currentItems = pageItems;
                currentIndexMap = pageIndexMap;
                break;
            default:
                currentItems = singleItems;
                currentIndexMap = singleIndexMap;
                break;
        }
        // Runs on every selection, so the last-page position always matches the list now current.
        pageState.position = currentItems.isEmpty() ? -1 : currentItems.itemCount;
    }

    @Override
    public final void notifyDataSetChanged() {
        // The list is selected before super is called, so the pager's following getCount and
        // instantiateItem calls already see the new list.
        selectItems();
        super.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return currentItems.size();
    }

    @Override
    public final int getItemPosition(Object object) {
        // Reporting no position for any page makes the pager destroy and re-instantiate each page
        // on a data change, so the per-position arrays are rebuilt rather than shifted.
        return POSITION_NONE;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // The frame that instantiateItem returns is itself the key object.
        return view == object;
    }

    public final PageItem getPageState(int position) {
        if (position < 0 || position >= currentItems.size()) {
            return null;
        }
        return currentItems.get(position);
    }

    /** The position showing the page at offset; -1 when the book has no such page. */
    public final int findPosition(String offset) {
        // A missing offset gives null, which is mapped to -1 instead of being unboxed.
        Integer position = currentIndexMap.get(offset);
        return position == null ? -1 : position;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // Children added later draw on top: the link layer lies over the page, and the progress
        // bar and error text are centered above both.
        FrameLayout frame = new FrameLayout(context);
        PageView pageView = new PageView(context, null);
        pageView.setScaleType(ImageView.ScaleType.MATRIX);
        pageView.setPageViewListener(listener);
        pageView.setDisplayMode(viewMode.value);
        pageView.setAccessMaxBitmapSizeListener(this);
        pageView.bookMeta = bookMeta;
        frame.addView(pageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        LinkLayout linkLayout = new LinkLayout(context, null);
        linkLayout.setVisibility(View.INVISIBLE);
        frame.addView(linkLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        ProgressBar progress = new ProgressBar(context);
        frame.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView error = new TextView(context);
        error.setText(R.string.v_dnpiv_network_offline_1);
        frame.addView(error, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Exactly one of the two indicators is visible when the frame is created.
        progress.setVisibility(online ? View.VISIBLE : View.INVISIBLE);
        error.setVisibility(online ? View.INVISIBLE : View.VISIBLE);
        // The views are recorded before bindPage, because bindPage looks them up by position.
        pageViews.put(position, pageView);
        linkLayouts.put(position, linkLayout);
        progressBars.put(position, progress);
        errorViews.put(position, error);
        container.addView(frame);
        // Shows the page at once when the loader already has it cached. Otherwise the progress bar
        // stays until a rendered message arrives.
        bindPage(position);
        return frame;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        LinkLayout linkLayout = linkLayouts.get(position);
        if (linkLayout != null) {
            linkLayout.clearAreas();
        }
        PageView pageView = pageViews.get(position);
        if (pageView != null) {
            // Dropping the bitmap and the page data means the destroyed view no longer refers to
            // them.
            pageView.setImageBitmap(null);
            pageView.pageData = null;
        }
        pageViews.remove(position);
        linkLayouts.remove(position);
        progressBars.remove(position);
        errorViews.remove(position);
        container.removeView((View) object);
    }

    /**
     * Shows the rendered page of position, when the loader has it: the page fits the pager
     * (zoom level 0) or is doubled (level 1), placed by the pending zoom state.
     */
    public final void bindPage(int position) {
        PageItem state = getPageState(position);
        PageView pageView = pageViews.get(position);
        if (state == null || pageView == null) {
            return;
        }
        // Without a cached bitmap the method returns early and leaves the progress bar showing.
        PageData data = loader.pageCache.get(state.getPageId());
        if (data == null || data.bitmap == null) {
            return;
        }
        pageView.bookMeta = bookMeta;
        pageView.pageData = data;
        pageView.setImageBitmap(data.bitmap);
        // Before layout the view reports zero size, so the display's size stands in.
        int width = pageView.getWidth() > 0 ? pageView.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
        int height = pageView.getHeight() > 0 ? pageView.getHeight() : context.getResources().getDisplayMetrics().heightPixels;
        pageView.viewSize.width = width;
        pageView.viewSize.height = height;
        // Scale that fits the whole bitmap. For example, a 1080x1920 view and a 1500x2000 bitmap
        // give min(0.72, 0.96) = 0.72, and zoom level 1 becomes 1.44.
        float fit = Math.min((float) width / data.bitmap.getWidth(), (float) height / data.bitmap.getHeight());
        pageView.zoomLevels[0] = fit;
        pageView.zoomLevels[1] = fit * 2.0F;
        // Resetting the matrices and zoom index makes a rebound page start from the fitted level,
        // not from its previous zoom.
        pageView.baseMatrix.reset();
        pageView.supplementMatrix.reset();
        pageView.zoomIndex = 0;
        pageView.setConfigChangedPosition(configX, configY, configAnimate);
        pageView.setInitialDisplay(initialX > 0 ? initialX : fit, initialAnimate);
        pageView.applyZoomAndScroll(pendingZoomState);
        View progress = progressBars.get(position);
        if (progress != null) {
            progress.setVisibility(View.INVISIBLE);
        }
        TextView error = errorViews.get(position);
        if (error != null) {
            error.setVisibility(View.INVISIBLE);
        }
    }

    /** Puts the link areas of the page at position on its link layer. */
    public final void bindLinks(int position) {
        PageItem state = getPageState(position);
        LinkLayout linkLayout = linkLayouts.get(position);
        if (state == null || linkLayout == null) {
            return;
        }
        // The cache holds a plain Object; a missing entry, or any value that is not an ArrayList,
        // leaves the layer as it is.
        Object areas = loader.richAreaCache.get(state.getPageId());
        if (!(areas instanceof ArrayList)) {
            return;
        }
        // Cleared first so that rebinding does not add the same areas twice.
        linkLayout.clearAreas();
        for (Object area : (ArrayList) areas) {
            LinkArea linkArea = (LinkArea) area;
            // An Android view can have only one parent, and a cached area may still sit on another
            // position's layer, so it is detached before it is added here.
            if (linkArea.getParent() instanceof ViewGroup) {
                ((ViewGroup) linkArea.getParent()).removeView(linkArea);
            }
            linkLayout.addArea(linkArea);
        }
        PageView pageView = pageViews.get(position);
        // Areas are aligned to the image matrix only once a page is shown.
        if (pageView != null && pageView.hasPage()) {
            linkLayout.setLinkAreaPosition(pageView.getImageViewMatrix());
        }
    }

    /** The page at position gets the pending zoom state. */
    public final void updateCurrent(int position) {
        PageView pageView = pageViews.get(position);
        if (pageView != null) {
            pageView.applyZoomAndScroll(pendingZoomState);
        }
    }

    /** The pages next to position show their side that faces it, at the given scale. */
    public final void showNeighbors(int position, float scale) {
        // SparseArray.get gives null for positions that are not alive, such as the one before
        // position 0.
        PageView before = pageViews.get(position - 1);
        if (before != null) {
            before.setNeighborDisplay(scale, true);
        }
        PageView after = pageViews.get(position + 1);
        if (after != null) {
            after.setNeighborDisplay(scale, false);
        }
    }

    /** Rebinds the page at position from the loader. */
    public final void refreshPage(int position) {
        bindPage(position);
        bindLinks(position);
    }

    /** Called by the loader (any thread) when the current page is, or is not, on screen. */
    public final void setPageLoaded(boolean loaded) {
        pageLoaded = loaded;
        // Message 32 reaches the listener's onLoadFinished on the main thread; the handler ignores
        // 33.
        handler.sendMessage(handler.obtainMessage(loaded ? 32 : 33));
    }

    /** The positions whose page (or spread) contains the page id. */
    private ArrayList<Integer> positionsOf(String pageId) {
        ArrayList<Integer> positions = new ArrayList<Integer>();
        for (int i = 0; i < pageViews.size(); i++) {
            int position = pageViews.keyAt(i);
            PageItem state = getPageState(position);
            // In spread mode one page id can match a spread position, so a single render can
            // rebind several positions.
            if (state != null && state.containsPage(pageId)) {
                positions.add(position);
            }
        }
        return positions;
    }

    static final class LoaderHandler extends Handler {
        final PageAdapter adapter;

        LoaderHandler(PageAdapter adapter) {
            super(Looper.getMainLooper());
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // For messages 0, 1 and 2, msg.obj carries the page id.
                    for (int position : adapter.positionsOf((String) msg.obj)) {
                        adapter.bindPage(position);
                    }
                    break;
                case 1:
                    for (int position : adapter.positionsOf((String) msg.obj)) {
                        adapter.bindLinks(position);
                    }
                    break;
                case 2:
                    for (int position : adapter.positionsOf((String) msg.obj)) {
                        View progress = adapter.progressBars.get(position);
                        TextView error = adapter.errorViews.get(position);
                        // While online, a failure leaves the progress bar showing and the error
                        // text hidden.
                        if (progress != null && error != null && !adapter.online) {
                            progress.setVisibility(View.INVISIBLE);
                            error.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 32:
                    if (adapter.listener != null) {
                        adapter.listener.onLoadFinished();
                    }
                    break;
                // Codes 16, 17, 33 and 65 need no change to the views here.
                default:
                    break;
            }
        }
    }
}
