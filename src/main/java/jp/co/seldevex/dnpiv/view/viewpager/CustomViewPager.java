/*
 * Extends ViewPagerEx with a PageAdapter that it creates itself and then reaches into for most of
 * its state: page views, link layouts, progress and error views, the PageDataLoader and the item
 * lists. setViewPagerParam builds four pairs of page lists and offset-to-index maps and then
 * notifies the adapter. The four pairs are single pages, spreads with blank sides dropped, spreads
 * keeping both sides, and all pages in pageInfos order. loadBook starts a background loader thread
 * on the adapter's current items. Touch interception decides whether a gesture goes to the current
 * PageView or to paging, while navigateToLink, moveTo and the setters drive the adapter and its
 * loader.
 */
package jp.co.seldevex.dnpiv.view.viewpager;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.seldevex.dnpiv.view.PageView;
import jp.co.seldevex.dnpiv.view.link.LinkArea;
import jp.co.seldevex.dnpiv.view.link.LinkLayout;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifPageStructureInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifBookMeta;

import unnamed.PageItem;
import unnamed.DirectionUtils;
import unnamed.PageItemList;
import unnamed.PageAdapter;
import unnamed.PageDataLoader;
import unnamed.PageViewHelper;
import unnamed.PageViewListener;
import unnamed.StringUtils;

public class CustomViewPager extends ViewPagerEx
{
	/**
	 * While true, onInterceptTouchEvent passes every event to onChildTouchEvent and never
	 * intercepts. Within this class it is set true on a move over a loaded PageView and goes back
	 * to false only through setChildEvent.
	 */
	public boolean childEvent = false;
	/**
	 * Cleared to false by setPageViewMode and setViewPagerParam after they notify the adapter, and
	 * set to true by every call of navigateToLink, even one that does not navigate.
	 */
	public boolean skipNeighbor = true;
	/**
	 * True once the pages are set up (setViewPagerParam) or a page was shown by navigateToLink;
	 * moves of the viewer wait for it.
	 */
	public boolean pageReady = false;

	/**
	 * Each constructor installs a new PageAdapter, and every method below casts getAdapter() back
	 * to PageAdapter, so an adapter of another type would make them throw ClassCastException.
	 */
	public CustomViewPager(Context context) {
		super(context);
		setAdapter(new PageAdapter(getContext()));
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(new PageAdapter(getContext()));
	}

	public void setChildEvent(boolean childEvent) {
		this.childEvent = childEvent;
	}

	/**
	 * Decides for each event whether the pager or the current page handles the gesture. Returns
	 * false whenever childEvent is set; otherwise it returns ViewPagerEx's own decision and
	 * prepares for a page change when that decision is true.
	 */
	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// Once childEvent is set, every later event goes to onChildTouchEvent and the pager does
		// not intercept until childEvent is cleared.
		if (childEvent) {
			onChildTouchEvent(event);
			return false;
		} else {
			final PageAdapter adapter = (PageAdapter) getAdapter();
			// position is read before super runs, so updateCurrent below gets the item shown when
			// the event arrived, while showNeighbors reads getCurrentItem() again.
			final int position = getCurrentItem();
			// A move over a PageView that already has its page switches later events to the page;
			// this event still reaches super below, so the pager can still take it.
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				PageView pageView = adapter.pageViews.get(position);
				if (pageView != null) {
					if (pageView.hasPage()) {
						childEvent = true;
					}
				}
			}
			boolean ret = super.onInterceptTouchEvent(event);

			// When the pager takes the gesture, link animations are stopped and neighbours are
			// laid out from adapter.initialX. pendingZoomState is then set to 81, and only after
			// that does updateCurrent run.
			if (ret) {
				clearLinkLayouts();
				adapter.showNeighbors(getCurrentItem(), adapter.initialX);
				adapter.pendingZoomState = 81;
				adapter.updateCurrent(position);
			}
			return ret;
		}
	}

    /**
     * Starts a background load of the page named by path, using the adapter's current items, index
     * map, book meta and view mode. A blank path does nothing. A request for the page the loader
     * already holds, with the same view mode and orientation, returns without a restart; otherwise
     * the running load is stopped, the cache cleared and a new PageLoadTask thread started.
     */
    public final void loadBook(final String path){
        final PageAdapter adapter = (PageAdapter) getAdapter();
        final PageDataLoader loader = adapter.loader;
        final Context context = adapter.context;
        final DifBookMeta bookMeta = adapter.bookMeta;
        final PageItemList items = adapter.currentItems;
        final HashMap indexMap = adapter.currentIndexMap;
        final int mode = adapter.viewMode.value;
        // The loader's fields are compared and replaced while holding the loader's monitor, so two
        // loadBook calls cannot interleave their updates.
        synchronized (loader) {
            if (!StringUtils.isBlank(path)) {
                // 表示モードか画面状態が前回と異なる場合は読み込みを止める
                final boolean settingsChanged = loader.viewMode != mode || loader.orientation != PageViewHelper.getOrientation(context);
                // A mode or orientation change stops the load here and also rules out the early
                // return below, so the same path is loaded again under the new settings.
                if (settingsChanged) {
                    loader.stopLoading();
                }
                // E.g. a second call whose path equals currentPageId, with settings unchanged,
                // leaves the running thread alone.
                if (!settingsChanged && StringUtils.equalsIgnoreCaseNonBlank(path, loader.currentPageId)) {
                    return;
                }
                // 実行中の読み込みを止めてから新しく開始する
                loader.stopLoading();
                // The cache is emptied first: emptying it also forgets the current page.
                loader.clearCache();
                // The loader gets every new input, including the orientation read from this
                // context, before its thread is created.
                loader.context = context;
                loader.currentPageId = path;
                loader.bookMeta = bookMeta;
                loader.pages = items;
                loader.pageIndexMap = indexMap;
                loader.viewMode = mode;
                loader.orientation = PageViewHelper.getOrientation(loader.context);
                // Reset after the stopLoading calls above, so the new thread starts with
                // stopRequested false.
                loader.stopRequested = false;
                // Each load gets its own thread; the reference to the previous thread is replaced,
                // not joined.
                loader.loaderThread = new Thread(loader.new PageLoadTask());
                loader.loaderThread.start();
            }
        }
    }

    /**
     * LinkLayoutが保持しているアニメーション処理を全てクリアします
     */
    public final void clearLinkLayouts() {
        final PageAdapter adapter = (PageAdapter) getAdapter();
        final SparseArray<LinkLayout> layouts = adapter.linkLayouts;
        // Walks every entry of the SparseArray by index, so the LinkLayouts at all cached
        // positions are stopped, not only the current one.
        for (int i = 0; i < layouts.size(); i++) {
            layouts.valueAt(i).stopAnimations();
        }
    }

    /**
     * Returns getPageState for the current position without a null check; navigateToLink treats a
     * null from getPageState as no page.
     */
    public PageItem getCurrentPageItem(){
        final PageAdapter adapter = (PageAdapter) getAdapter();
        return adapter.getPageState(getCurrentItem());
    }

    /**
     * Returns the adapter's mode object itself, the one setPageViewMode stores and loadBook reads
     * through viewMode.value.
     */
    public DirectionUtils getPageViewMode() {
        final PageAdapter adapter = (PageAdapter) getAdapter();
        return adapter.viewMode;
    }

    /**
     * The listener is kept on the loader, not on the adapter, and replaces any earlier one.
     */
    public void setFailedDisplayListener(final PageDataLoader.PageLoadListener listener) {
    	((PageAdapter) getAdapter()).loader.listener = listener;
    }

    /**
     * Only stores the values on the adapter. navigateToLink later passes configX, configY,
     * configAnimate, initialX and initialAnimate to the PageView, and showNeighbors receives
     * initialX.
     */
    public void setInitialPosition(final float initialX, final float configX, final float configY, final boolean initialAnimate,
    		final boolean configAnimate) {
    	final PageAdapter adapter = (PageAdapter) getAdapter();
    	adapter.initialX = initialX;
        adapter.configX = configX;
        adapter.configY = configY;
		adapter.initialAnimate = initialAnimate;
    	adapter.configAnimate = configAnimate;
    }

    /**
     * Like setFailedDisplayListener, this is stored on the loader, as linkListener.
     */
    public void setLinkAreaListener(final LinkArea.LinkAreaListener listener) {
    	((PageAdapter) getAdapter()).loader.linkListener = listener;
    }

    /**
     * Lays out the neighbours of the current item from adapter.initialX; the float overload passes
     * a caller's x instead.
     */
    public void setNeighborDisplay() {
        final PageAdapter adapter = (PageAdapter) getAdapter();
		adapter.showNeighbors(getCurrentItem(), adapter.initialX);
    }

    /**
     * オンライン状態に応じて、未表示ページのプログレスとエラー表示を切り替えます
     *
     * @param isOnline オンラインの場合true
     */
    public void setOnline(final boolean isOnline) {
        // adapter.online is set first, so the loop below and any later reader of the adapter see
        // the new state.
        final PageAdapter adapter = (PageAdapter) getAdapter();
        final SparseArray<PageView> views = adapter.pageViews;
        adapter.online = isOnline;
        for (int i = 0; i < views.size(); i++) {
            final int position = views.keyAt(i);
            final PageView view = views.valueAt(i);
            // Only positions whose PageView has no page yet are switched: online shows the
            // progress view and hides the error text, offline does the reverse. INVISIBLE keeps
            // the hidden view's space in the layout.
            if (!view.hasPage()) {
                // progressBars and errorViews must hold an entry for every position in pageViews,
                // or the setVisibility calls below throw NullPointerException.
                final View progress = adapter.progressBars.get(position);
                final TextView error = adapter.errorViews.get(position);
                if (adapter.online) {
                    progress.setVisibility(View.VISIBLE);
                    error.setVisibility(View.INVISIBLE);
                } else {
                    progress.setVisibility(View.INVISIBLE);
                    error.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void setPageViewListener(final PageViewListener listener) {
        ((PageAdapter) getAdapter()).listener = listener;
    }

    /**
     * Swaps the mode, then clears the cache and stops loading before notifyDataSetChanged, so
     * nothing loaded under the old mode is left cached when the adapter's observers are notified.
     */
    public void setPageViewMode(final DirectionUtils mode) {
        final PageAdapter adapter = (PageAdapter) getAdapter();
        adapter.viewMode = mode;
        final PageDataLoader loader = adapter.loader;
        loader.clearCache();
        loader.stopLoading();
        skipNeighbor = false;
        adapter.notifyDataSetChanged();
    }

    /**
     * 表示するコンテンツの情報をAdapterにセットし
     * 単ページ、及び見開きそれぞれのインデックス、ページ情報リストを作成します。
     *
     * @param bookPath 書籍のパス
     * @param bookMeta 書籍のメタ情報
     * @param pageList PageStructureInfoのリスト
     */
    public void setViewPagerParam(final String bookPath, final DifBookMeta bookMeta,
            final List<DifPageStructureInfo> pageList) {
    	// 背景色を設定する
    	setBackgroundColor(Color.parseColor(bookMeta.getBackGroundColor()));

        // Runs after the background colour is set, so a colour string that Color.parseColor
        // rejects throws IllegalArgumentException before the loader or adapter is changed. The
        // loader is then stopped, both caches emptied, and renderState and retryCount reset for
        // the new bookPath.
        final PageAdapter adapter = (PageAdapter) getAdapter();
        final PageDataLoader loader = adapter.loader;
        loader.stopLoading();
        loader.pageCache.clear();
        loader.richAreaCache.clear();
        loader.basePath = bookPath;
        loader.renderState = 1;
        loader.retryCount = 0;
        adapter.bookMeta = bookMeta;

        adapter.pageInfos = pageList;

        // i counts the items added to the list being built; it is reset, and skipPages emptied,
        // before each of the four passes.
        int i = 0;
        int pairIdx = 0;
        String pairTgtPage = "";

        // 綴じ方向の値が1の場合は右綴じ
        boolean isRightToLeft = (bookMeta.getBindPosition().getValue() == 1);

        // 単ページのまま表示する場合のインデックス・ページ情報作成
        final List<DifPageStructureInfo> pageInfos = adapter.pageInfos;

        // skipPages holds the blank pages seen since the last added item. They are mapped when the
        // next non-blank page is added, and any left at the end of a pass go to the last index.
        ArrayList<DifPageStructureInfo> skipPages = new ArrayList<DifPageStructureInfo>();
        HashMap<String, Integer> indexMap = adapter.singleIndexMap;
        PageItemList list = adapter.singleItems;
        // Right binding walks pageInfos from the end, so item 0 is the last page. A blank page
        // gets i - 1, the item added just before the current page, which is the page after the
        // blank in pageInfos. E.g. A, B (blank), C gives C→0, A→1, B→0; at i 0 a blank takes 0,
        // the current page's own index.
        if(isRightToLeft){
            // 右綴じの場合
            list.clear();

            // 右綴じの場合は逆順にして処理を行う
            for(int k = pageInfos.size() - 1; k >= 0; k--) {
                DifPageStructureInfo currentInfo = pageInfos.get(k);

                if (!PageViewHelper.isWhitePage(currentInfo)) {
                    // indexMapにページのoffsetとインデックスをセット
                    indexMap.put(currentInfo.getOffset(), i);

                    // スキップするページがある場合
                    if (skipPages.size() > 0) {
                        for (final DifPageStructureInfo info : skipPages) {
                            // 直前のインデックスを割り当てる(先頭の場合はそのまま)
                            int idx;
                            if (i > 0) {
                                idx = i - 1;
                            } else {
                                idx = i;
                            }
                            indexMap.put(info.getOffset(), idx);
                        }
                        skipPages.clear();
                    }

                    final PageItem state = new PageItem(adapter.bookMeta, currentInfo, null);
                    list.add(state);
                    i++;
                } else {
                    //現在のページがPageViewHelper.isWhitePageの場合
                    //スキップページに追加する
                    skipPages.add(currentInfo);
                }
            }

            // 白紙ページかつ最終ページの場合の処理(indexMapへ格納)
            i--;
            // i drops to the last item's index for the blanks left at the end of the walk; if
            // pageInfos has no non-blank page, i is -1 and every blank maps to -1.
            for (int j = 0; j < skipPages.size(); j++) {
                final DifPageStructureInfo info = skipPages.get(j);
                indexMap.put(info.getOffset(), i);
            }
            skipPages.clear();

            // pairPage処理
            for (final DifPageStructureInfo info : pageInfos) {
                // A blank page with a non-blank pairPage then takes that page's index, replacing
                // the one given above. The pairPage offset must already be in indexMap, since the
                // Integer from get is unboxed.
                if (PageViewHelper.isWhitePage(info)) {
                    pairTgtPage = info.getPairPage();
                    // pairPageが空でない場合
                    if (!StringUtils.isBlank(pairTgtPage)) {
                        // 同ページのインデックスを設定
                        pairIdx = indexMap.get(pairTgtPage);
                        indexMap.put(info.getOffset(), pairIdx);
                    }
                }
            }
            // Across all passes, itemCount is 0 for right binding and size - 1 for left binding.
            list.itemCount = 0;
        }
        else{
            // 左綴じの場合
            list.clear();

            // indexMap,PageInfoListを作成する。
            for(int k = 0; k < pageInfos.size(); k++) {
                // Left binding walks forward, and a blank page takes the index of the next
                // non-blank page, e.g. A, B (blank), C gives A→0, B→1, C→1.
                DifPageStructureInfo currentInfo = pageInfos.get(k);

                if (!PageViewHelper.isWhitePage(currentInfo)) {
                    // indexMapにページのoffsetとインデックスをセット
                    indexMap.put(currentInfo.getOffset(), i);
                    // スキップするページがある場合
                    if (skipPages.size() > 0) {
                        for (final DifPageStructureInfo info : skipPages) {
                            // 同じインデックスを割り当てる
                            indexMap.put(info.getOffset(), i);
                        }
                        skipPages.clear();
                    }

                    final PageItem state = new PageItem(adapter.bookMeta, currentInfo, null);
                    list.add(state);
                    i++;
                } else {
                    // 現在のページが白紙ページ(表示しないページ)の場合
                    // スキップページリスト(skipPages)に追加し、後でindexMapへ格納する。
                    skipPages.add(currentInfo);
                }
            }

            // 白紙ページかつ最終ページの場合の処理(indexMapへ格納)
            i--;
            // Trailing blanks map to the last item's index, or to -1 when no page is non-blank.
            for (int j = 0; j < skipPages.size(); j++) {
                final DifPageStructureInfo info = skipPages.get(j);
                indexMap.put(info.getOffset(), i);
            }
            skipPages.clear();

            // pairPage処理
            for (final DifPageStructureInfo info : pageInfos) {
                // Same pairPage override as in the right-bound single pass.
                if (PageViewHelper.isWhitePage(info)) {
                    pairTgtPage = info.getPairPage();
                    // pairPageが空でない場合
                    if (!StringUtils.isBlank(pairTgtPage)) {
                        // 同ページのインデックスを設定
                        pairIdx = indexMap.get(pairTgtPage);
                        indexMap.put(info.getOffset(), pairIdx);
                    }
                }
            }

            // E.g. 5 items give itemCount 4.
            list.itemCount = list.size() - 1;
        }

        // 見開きのまま表示する場合のインデックス・ページ情報作成
        skipPages.clear();
        // Spread pass: an item groups the two pages of a spread, and indexMap maps each page
        // offset to the index of its item.
        indexMap = adapter.spreadIndexMap;
        i = 0;
        list = adapter.spreadItems;

        // 右綴じか左綴じかでindexMapを作成する条件を場合分け
        if(isRightToLeft){ 
            list.clear();

            final List<DifPageStructureInfo> spreadPageInfos = adapter.pageInfos;

            // 右綴じの場合は逆順にして処理を行う
            for(int k = spreadPageInfos.size() - 1; k >= 0; k--) {
                final DifPageStructureInfo currentInfo = spreadPageInfos.get(k);

                final int spreadPosition = currentInfo.getSpreadPosition();
                // spreadPosition 0 is a page on its own, and 1 starts a pair with the neighbouring
                // page. A page with any other value is skipped unless it is taken as the partner
                // of a position-1 page, so otherwise it gets no indexMap entry and no item.
                switch (spreadPosition) {
                case 0:
                    // 単独のページの場合
                    if(PageViewHelper.isWhitePage(currentInfo)) {
                        skipPages.add(currentInfo);
                    } else {
                        // indexMapにページのoffsetとインデックスをセット
                        indexMap.put(currentInfo.getOffset(), i);

                        // スキップするページがある場合
                        if (skipPages.size() > 0) {
                            for (final DifPageStructureInfo info : skipPages) {
                                int idxLeft;
                                // 直前のインデックスを割り当てる(先頭の場合はそのまま)
                                if (i > 0) {
                                    idxLeft = i - 1;
                                } else {
                                    idxLeft = i;
                                }
                                indexMap.put(info.getOffset(), idxLeft);
                            }
                            skipPages.clear();
                        }

                        final PageItem new_state = new PageItem(adapter.bookMeta, currentInfo, null);
                        list.add(new_state);
                        i++;
                    }
                    break;
                case 1:
                    // 見開きの場合、対のページもここで処理する
                    k--;
                    // Right binding pairs a position-1 page with the one before it in pageInfos,
                    // and the loop's own k-- then passes over that partner. A position-1 page at
                    // index 0 makes get(-1) throw IndexOutOfBoundsException.
                    final DifPageStructureInfo currentInfoEnd = spreadPageInfos.get(k);

                    // 両ページとも白紙ページの場合
                    if (PageViewHelper.isWhitePage(currentInfo) && PageViewHelper.isWhitePage(currentInfoEnd)) {
                        // When both sides are blank the spread adds no item; both pages wait in
                        // skipPages like blank single pages.
                        skipPages.add(currentInfo);
                        skipPages.add(currentInfoEnd);
                    } else {
                        // 現在のページと対のページのどちらかが白紙ページではない場合

                        // indexMapにページのoffsetとインデックスをセット
                        indexMap.put(currentInfo.getOffset(), i);
                        // Both offsets share index i, so looking up either page leads to the same
                        // spread.
                        indexMap.put(currentInfoEnd.getOffset(), i);

                        // スキップするページがある場合
                        if (skipPages.size() > 0) {
                            for (final DifPageStructureInfo  info : skipPages) {
                                int idxLeft;
                                // 直前のインデックスを割り当てる(先頭の場合はそのまま)
                                if (i > 0) {
                                    idxLeft = i - 1;
                                } else {
                                    idxLeft = i;
                                }
                                indexMap.put(info.getOffset(), idxLeft);
                            }
                            skipPages.clear();
                        }

                        // A blank side is dropped: the item then holds only the non-blank page as
                        // left, with right null. With both pages present, left is currentInfo,
                        // which under right binding is the later page in pageInfos.
                        final DifPageStructureInfo left;
                        final DifPageStructureInfo right;

                        // 現在のページが白紙ページの場合
                        if (PageViewHelper.isWhitePage(currentInfo)) {
                            left = currentInfoEnd;
                            right = null;
                        }
                        // 対のページが白紙ページの場合
                        else if (PageViewHelper.isWhitePage(currentInfoEnd)) {
                            left = currentInfo;
                            right = null;
                        }
                        // どちらも白紙ページではない場合
                        else{
                            left = currentInfo;
                            right = currentInfoEnd;
                        }
                        final PageItem new_state = new PageItem(adapter.bookMeta, left, right);
                        list.add(new_state);
                        i++;

                    }
                    break;

                default:
                    break;
                }
            }
            // 白紙ページがラストの場合の処理

            // 見開きインデックスを1つ戻す(右綴じ場合)
            i--;

            // Blanks left after the walk map to the last spread. The spread passes have no
            // pairPage step, unlike the single-page and all-page passes.
            for (int j = 0; j < skipPages.size(); j++) {
                final DifPageStructureInfo info = skipPages.get(j);
                indexMap.put(info.getOffset(), i);
            }
            skipPages.clear();

            list.itemCount = 0;
            final int size = list.size();
        }
        else{ // 左綴じの場合
            list.clear();

            final List<DifPageStructureInfo> spreadPageInfos = adapter.pageInfos;

            // Left binding walks forward. A blank single page, or a spread with both sides blank,
            // takes the index of the next item added, as in the single-page list.
            for(int k = 0; k < spreadPageInfos.size(); k++) {
                final DifPageStructureInfo currentInfo = spreadPageInfos.get(k);

                final int spreadPosition = currentInfo.getSpreadPosition();
                final PageItem new_state;

                switch (spreadPosition) {
                case 0:
                    // 単独のページの場合
                    if(PageViewHelper.isWhitePage(currentInfo)) {
                        skipPages.add(currentInfo);
                    } else {
                        // indexMapにページのoffsetとインデックスをセット
                        indexMap.put(currentInfo.getOffset(), i);

                        // スキップするページがある場合
                        if (skipPages.size() > 0) {
                            for (final DifPageStructureInfo info : skipPages) {
                                // 同じ見開きのインデックスを保持するようにする
                                indexMap.put(info.getOffset(), i);
                            }
                            skipPages.clear();
                        }

                        new_state = new PageItem(adapter.bookMeta, currentInfo, null);
                        list.add(new_state);
                        i++;
                    }
                    break;
                case 1:
                    // 見開きの場合、対のページもここで処理する
                    k++;
                    // The partner is the page after the position-1 page, and k++ makes the loop
                    // skip it; a position-1 page last in pageInfos makes get throw
                    // IndexOutOfBoundsException. E.g. P0 at position 0, P1 at 1, P2, and P3 at 0
                    // give the items (P0), (P1, P2), (P3), with indices 0, 1, 1, 2.
                    final DifPageStructureInfo currentInfoEnd = spreadPageInfos.get(k);

                    // 両ページとも白紙ページの場合
                    if (PageViewHelper.isWhitePage(currentInfo) && PageViewHelper.isWhitePage(currentInfoEnd)) {
                        skipPages.add(currentInfo);
                        skipPages.add(currentInfoEnd);
                    } else {
                        // 現在のページと対のページのどちらかが白紙ページではない場合

                        // indexMapにページのoffsetとインデックスをセット
                        indexMap.put(currentInfo.getOffset(), i);
                        indexMap.put(currentInfoEnd.getOffset(), i);

                        // スキップするページがある場合
                        if (skipPages.size() > 0) {
                            // Blanks waiting before this spread join its index.
                            for (final DifPageStructureInfo info : skipPages) {
                                indexMap.put(info.getOffset(), i);
                            }
                            skipPages.clear();
                        }

                        // Left and right are chosen the same way as in the right-bound spread
                        // pass.
                        final DifPageStructureInfo left;
                        final DifPageStructureInfo right;

                        // 現在のページが白紙ページの場合
                        if (PageViewHelper.isWhitePage(currentInfo)) {
                            left = currentInfoEnd;
                            right = null;
                        }
                        // 対のページが白紙ページの場合
                        else if (PageViewHelper.isWhitePage(currentInfoEnd)) {
                            left = currentInfo;
                            right = null;
                        }
                        // どちらも白紙ページではない場合
                        else{
                            left = currentInfo;
                            right = currentInfoEnd;
                        }
                        new_state = new PageItem(adapter.bookMeta, left, right);
                        list.add(new_state);
                        i++;
                    }

                    break;
                default:
                    break;
                }
            }
            // 白紙ページがラストの場合の処理

            // 見開きインデックスを1つ戻す(左綴じ場合)
            i--;

            // Trailing blanks map to the last spread's index.
            for (int j = 0; j < skipPages.size(); j++) {
                final DifPageStructureInfo info = skipPages.get(j);
                indexMap.put(info.getOffset(), i);
            }
            skipPages.clear();

            list.itemCount = list.size() - 1;
        }

    	// 白紙ページを詰めずに見開きのまま表示する場合のインデックス・ページ情報作成
    	skipPages.clear();
    	// Alternative spread pass: indexing works as above, but a spread with one blank side keeps
    	// both pages in its PageItem; spreads with both sides blank still add no item.
    	indexMap = adapter.altSpreadIndexMap;
    	i = 0;
    	list = adapter.altSpreadItems;

    	if (isRightToLeft) { //右綴じの場合
    		list.clear();

    		final List<DifPageStructureInfo> altSpreadPageInfos = adapter.pageInfos;
    		// 右綴じの場合は逆順にして処理を行う。
    		for (int k = altSpreadPageInfos.size() - 1; k >= 0; k--) {
    			final DifPageStructureInfo currentInfo = altSpreadPageInfos.get(k);

    			final int spreadPosition = currentInfo.getSpreadPosition();
    			switch (spreadPosition) {
    			case 0:
    				// 単独のページの場合
    				if (PageViewHelper.isWhitePage(currentInfo)) {
    					skipPages.add(currentInfo);
    				} else {
    					// indexMapにページのoffsetとインデックスをセット
    					indexMap.put(currentInfo.getOffset(), i);

    					// スキップするページがある場合
    					if (skipPages.size() > 0) {
    	                    for (final DifPageStructureInfo info : skipPages) {
    	                        int idxLeft;
    	                        // 直前のインデックスを割り当てる(先頭の場合はそのまま)
    	                        if (i > 0) {
    	                            idxLeft = i - 1;
    	                        } else {
    	                            idxLeft = i;
    	                        }
    							indexMap.put(info.getOffset(), idxLeft);
    						}
    						skipPages.clear();
    					}

    					final PageItem new_state = new PageItem(adapter.bookMeta, currentInfo, null);
    					list.add(new_state);
    					i++;
    				}
    				break;
    			case 1:
    				// 見開きの場合、対のページもここで処理する
    				k--;
    				// Same partner rule as the right-bound spread pass: the page before it in
    				// pageInfos.
    				final DifPageStructureInfo currentInfoEnd = altSpreadPageInfos.get(k);

    				// 両ページとも白紙ページの場合
    				if (PageViewHelper.isWhitePage(currentInfo) && PageViewHelper.isWhitePage(currentInfoEnd)) {
    					skipPages.add(currentInfo);
    					skipPages.add(currentInfoEnd);
    				} else {
    					// 現在のページと対のページのどちらかが白紙ページではない場合

    					// indexMapにページのoffsetとインデックスをセット
    					indexMap.put(currentInfo.getOffset(), i);
    					indexMap.put(currentInfoEnd.getOffset(), i);

    					// スキップするページがある場合
    					if (skipPages.size() > 0) {
    	                    for (final DifPageStructureInfo info : skipPages) {
    	                        int idxLeft;
    	                        // 直前のインデックスを割り当てる(先頭の場合はそのまま)
    	                        if (i > 0) {
    	                            idxLeft = i - 1;
    	                        } else {
    	                            idxLeft = i;
    	                        }
    							indexMap.put(info.getOffset(), idxLeft);
    						}
    						skipPages.clear();
    					}

    					// 白紙ページを含んでいても両ページをそのまま設定する
    					final PageItem new_state = new PageItem(adapter.bookMeta, currentInfo, currentInfoEnd);
    					// The item holds currentInfo and its partner in that order, even when one
    					// of them is blank.
    					list.add(new_state);
    					i++;
    				}
    			default:
    				break;
    			}
    		}
    		// 白紙ページがラストの場合の処理

    		// 見開きインデックスを1つ戻す(右綴じの場合)
    		i--;

    		// Blanks left at the end map to the last item's index.
    		for (int j = 0; j < skipPages.size(); j++) {
    			final DifPageStructureInfo info = skipPages.get(j);
    			indexMap.put(info.getOffset(), i);
    		}
    		skipPages.clear();

    		list.itemCount = 0;
    		int size = list.size();

    	}
    	else{ // 左綴じの場合
    		list.clear();

    		final List<DifPageStructureInfo> altSpreadPageInfos = adapter.pageInfos;
    		// The left-bound alternative pass walks forward, and blanks take the index of the next
    		// item added.
    		for (int k = 0; k < altSpreadPageInfos.size(); k++) {
    			final DifPageStructureInfo currentInfo = altSpreadPageInfos.get(k);

    			final int spreadPosition = currentInfo.getSpreadPosition();
    			final PageItem new_state;

    			switch (spreadPosition) {
    			case 0:
    				// 単独のページの場合
    				if (PageViewHelper.isWhitePage(currentInfo)) {
    					skipPages.add(currentInfo);
    				} else {
    					// indexMapにページのoffsetとインデックスをセット
    					indexMap.put(currentInfo.getOffset(), i);

    					// スキップするページがある場合
    					if (skipPages.size() > 0) {
    	                    for (final DifPageStructureInfo info : skipPages) {
    							indexMap.put(info.getOffset(), i);
    						}
    						skipPages.clear();
    					}

    					new_state = new PageItem(adapter.bookMeta, currentInfo, null);
    					list.add(new_state);
    					i++;

    				}
    				break;
    			case 1:
    				// 見開きの場合、対のページもここで処理する
    				k++;
    				// The partner is the page after this one, and k++ skips it in the loop.
    				final DifPageStructureInfo currentInfoEnd = altSpreadPageInfos.get(k);

    				// 両ページとも白紙ページの場合
    				if(PageViewHelper.isWhitePage(currentInfo) && PageViewHelper.isWhitePage(currentInfoEnd)) {
    					skipPages.add(currentInfo);
    					skipPages.add(currentInfoEnd);
    				} else {
    					// 現在のページと対のページのどちらかが白紙ページではない場合

    					// indexMapにページのoffsetとインデックスをセット
    					indexMap.put(currentInfo.getOffset(), i);
    					indexMap.put(currentInfoEnd.getOffset(), i);

    					// スキップするページがある場合
    					if (skipPages.size() > 0) {
    	                    for (final DifPageStructureInfo info : skipPages) {
    							indexMap.put(info.getOffset(), i);
    						}
    						skipPages.clear();
    					}

    					// 白紙ページを含んでいても両ページをそのまま設定する
    					new_state = new PageItem(adapter.bookMeta, currentInfo, currentInfoEnd);
    					// Both pages are kept, in pageInfos order.
    					list.add(new_state);
    					i++;
    				}
    				break;
    			default:
    				break;
    			}
    		}
    		// 白紙ページがラストの場合の処理

    		// 見開きインデックスを1つ戻す（左綴じ場合）
    		i--;

    		for (int j = 0; j < skipPages.size(); j++) {
    			final DifPageStructureInfo info = skipPages.get(j);
    			indexMap.put(info.getOffset(), i);
    		}
    		skipPages.clear();

    		list.itemCount = list.size() - 1;
    	}

        // 綴じ方向によらない全ページのインデックス・ページ情報作成
    	skipPages.clear();
    	// The last pass builds pageItems and pageIndexMap in pageInfos order whatever the binding.
    	// It adds one item per non-blank page, gives a blank page the next non-blank page's index
    	// and trailing blanks the last index, then applies the pairPage override.
    	indexMap = adapter.pageIndexMap;
    	i = 0;
    	list = adapter.pageItems;
    	list.clear();

    	final List<DifPageStructureInfo> pages = adapter.pageInfos;
    	for(int k = 0; k < pages.size(); k++) {
    		final DifPageStructureInfo currentInfo = pages.get(k);
    		if(!PageViewHelper.isWhitePage(currentInfo)) {
    			// indexMapにページのoffsetとインデックスをセット
    			indexMap.put(currentInfo.getOffset(), i);
    			// スキップするページがある場合
    			if (skipPages.size() > 0) {
                    for (final DifPageStructureInfo info : skipPages) {
    					indexMap.put(info.getOffset(), i);
    				}
    				skipPages.clear();
    			}

    			final PageItem new_state = new PageItem(adapter.bookMeta, currentInfo, null);
    			list.add(new_state);
    			i++;
    		} else {
    			// 現在のページが白紙ページ（表示しないページ）の場合
    			// スキップページリスト(skipPages)に追加し、後でindexMapへ格納する。
    			skipPages.add(currentInfo);
    		}
    	}

    	// 白紙ページがラストの場合の処理
    	i--;
        for (final DifPageStructureInfo info : skipPages) {
    		indexMap.put(info.getOffset(), i);
    	}
    	skipPages.clear();

    	// pairPage処理
    	for(final DifPageStructureInfo info : pages) {
    		if (PageViewHelper.isWhitePage(info)) {
    			pairTgtPage = info.getPairPage();

    			// pairPageが空でない場合
    			if (!StringUtils.isBlank(pairTgtPage)) {
    				// 同ページのインデックスを設定
    				pairIdx = indexMap.get(pairTgtPage);
    				indexMap.put(info.getOffset(), pairIdx);
    			}
    		}
        }
    	// itemCount here is size - 1 whatever the binding.
    	list.itemCount = list.size() - 1;

        // The cache is cleared and loading stopped again after all lists are rebuilt, so nothing
        // loaded for the old lists stays cached when observers are notified.
        final PageDataLoader pageLoader = adapter.loader;
        pageLoader.clearCache();
        pageLoader.stopLoading();

        // skipNeighbor is cleared and pageReady set only once all lists are in place and the
        // adapter has been notified; pendingZoomState is reset to 0 after the notification.
        skipNeighbor = false;
    	adapter.notifyDataSetChanged();
        adapter.pendingZoomState = 0;
        pageReady = true;
    }

    /**
     * Same as setNeighborDisplay() but with the given initialX instead of adapter.initialX;
     * adapter.initialX itself is left unchanged.
     */
    public void setNeighborDisplay(final float initialX) {
        ((PageAdapter) getAdapter()).showNeighbors(getCurrentItem(), initialX);
    }

    /**
     * 現在表示中のページのリンク領域の位置を、PageViewの表示に合わせて更新します
     */
    public final void updateLinkAreaPosition() {
        // Matches the current position's link layout to the page view's image matrix. Nothing
        // happens without a link layout there; when one exists, a PageView must exist too, because
        // pageView is used without a null check.
        final PageAdapter adapter = (PageAdapter) getAdapter();
        final int position = getCurrentItem();
        final PageView pageView = adapter.pageViews.get(position);
        final LinkLayout linkLayout = adapter.linkLayouts.get(position);
        if (linkLayout != null) {
            linkLayout.setLinkAreaPosition(pageView.getImageViewMatrix());
        }
    }

    /**
     * 指定されたリンクIDのページへ遷移します
     *
     * @param zoomRate 遷移先のページに適用するズーム状態
     * @param linkId リンクID
     * @return 遷移した場合は表示するページのID、遷移しなかった場合は空文字列
     */
    public final String navigateToLink(final int zoomRate, final String linkId) {
        // skipNeighbor is set on every call, even when the link is blank or not found and nothing
        // moves.
        skipNeighbor = true;
        String ret = "";
        if (!StringUtils.isBlank(linkId)) {
	        final PageAdapter adapter = (PageAdapter) getAdapter();
	        // findPosition returns -1 when no item holds linkId.
	        final int position = adapter.findPosition(linkId);
            if (position != -1) {
                final PageItem state = adapter.getPageState(position);
                if (state != null) {
	                // viewId is linkId when the item's matchesId accepts it, otherwise the item's
	                // own getId().
	                final String viewId = state.matchesId(linkId) ? linkId : state.getId();
	                // リンク種別が2のページへは遷移しない
	                final boolean external;
	    			// For a spread, the page whose offset equals viewId supplies the link type;
	    			// every other viewId is judged by subInfo.
	    			if (state.isSpread()) {
	    				if (StringUtils.equalsIgnoreCaseNonBlank(viewId, state.mainInfo.getOffset())) {
	    					external = state.mainInfo.getLinkType() == 2;
	    				}
	    				else {
	    					external = state.subInfo.getLinkType() == 2;
	    				}
	    			}
	    			else {
	    				external = state.mainInfo.getLinkType() == 2;
	    			}
	                if (!external) {
	                    clearLinkLayouts();
	                    // Link animations are stopped first, and the jump is made without
	                    // animation, so the new page is shown at once.
	                    setCurrentItem(position, false);
			    		final boolean initialAnimate;
			    		
						// initialAnimate is false only when a spread is entered on a page other
						// than its main one, e.g. a viewId that differs from mainInfo's offset.
						if (state.isSpread() && !StringUtils.equalsIgnoreCaseNonBlank(viewId, state.mainInfo.getOffset())) {
							initialAnimate = false;
						}
						else {
							initialAnimate = true;
						}
	
						adapter.pendingZoomState = zoomRate;
	                    adapter.initialAnimate = initialAnimate;
	                    // The view is read at getCurrentItem() after setCurrentItem, so it is the
	                    // one for the new position; if it does not exist yet, only the adapter
	                    // fields are set.
	                    final PageAdapter currentAdapter = (PageAdapter) getAdapter();
	                    final PageView view = currentAdapter.pageViews.get(getCurrentItem());
	                    if (view != null) {
	                        // The calls run in this order: configuration position, then initial
	                        // display, then the zoom rate just stored in pendingZoomState.
	                        view.setConfigChangedPosition(currentAdapter.configX, currentAdapter.configY, currentAdapter.configAnimate);
	                        view.setInitialDisplay(currentAdapter.initialX, currentAdapter.initialAnimate);
	                        view.applyZoomAndScroll(currentAdapter.pendingZoomState);
	                    }
	                    // viewId is returned, and pageReady set, only when the pager actually
	                    // moved; in every other case the result is an empty string.
	                    ret = viewId;
                    pageReady = true;
	                }
                }
            }
        }
        return ret;
    }

    /**
     * 現在のページのスクロール（慣性スクロール）を止めます
     */
    public final void stopScroll() {
        // Only the current position's PageView is stopped: forceFinished(true) ends its scroller
        // where it stands, and the view's scroller reference and scrolling flag are then cleared.
        final PageView view = ((PageAdapter) getAdapter()).pageViews.get(getCurrentItem());
        if (view != null && view.scroller != null) {
            view.scroller.scroller.forceFinished(true);
            view.scroller = null;
            view.scrolling = false;
        }
    }

    /**
     * 画面が隠れる間、ページの読み込みを止めます
     */
    public final void pause() {
        // Stops the current page's fling before stopping the loader; in this class only loadBook
        // starts a new load.
        stopScroll();
        ((PageAdapter) getAdapter()).loader.stopLoading();
    }

    /**
     * 隣のページへ移動します (View.FOCUS_LEFT は前の位置、それ以外は次の位置)
     *
     * @return 移動した場合true、端の場合false
     */
    public final boolean moveTo(final int direction) {
        // E.g. with current item 3, FOCUS_LEFT gives 2 and any other direction gives 4. With 4
        // items, a target of 4 is out of range, so the method returns false without moving; moves
        // within range are animated.
        final int target = getCurrentItem() + (direction == View.FOCUS_LEFT ? -1 : 1);
        if (target < 0 || target >= getAdapter().getCount()) {
            return false;
        }
        setCurrentItem(target, true);
        return true;
    }

    /**
     * 現在表示中のPageViewの表示を更新します
     */
    public final void refreshCurrentPage() {
        // Acts only on the view at the current position; other cached PageViews are not touched.
        final PageAdapter adapter = (PageAdapter) getAdapter();
        final int position = getCurrentItem();
        final PageView view = adapter.pageViews.get(position);
        // If no view exists yet for the current item, nothing happens. The page keeps its zoom
        // and position (a double tap's zoom is refreshed here through updateActivityZoom).
        if (view != null) {
            view.applyImageMatrix();
        }
    }
}
