package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import jp.co.seldevex.dnpiv.activity.PageViewActivity;
import jp.co.seldevex.typesetting.bridgedifference.DifViewerManager;
import jp.co.seldevex.typesetting.bridgedifference.IDifViewer;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifPageStructureInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.IntEx;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifBookMeta;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifPage;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifPageMeta;

/**
 * PageViewActivityの処理を集めたヘルパークラス
 */
public final class PageViewHelper extends DatabaseUtils {
    /**
     * ページデータを生成する.
     *
     * @param aContext Activityのコンテキスト
     * @param aState ページの情報
     * @param aOrientation 向き
     * @param aNewPageData ページデータ(出力用)
     * @param aFoneCount レイアウトに渡す値
     * @return 処理結果(0以外はエラーコード)
     */
    public static int renderPage(final Context aContext,

            final PageItem aState,
            final int aOrientation,
            final PageData aNewPageData,
            final int aFoneCount) {
        // Starts at 0 and takes whatever applyPageLayout returns; shouldUseSpreadLayout picks the
        // spread branch or the single-page branch.
        int result = 0;

        final DifBookMeta theBookMeta = aState.bookMeta;

        // Spread branch: a non-split state renders one image with PageLoader from the left page
        // offset, while a split state builds a SpreadPageLayout from both offsets and picks one of
        // four spread types.
        if (shouldUseSpreadLayout(aContext)) {
            // 見開き表示
            final PageLayout.LayoutSpec spec = new PageLayout.LayoutSpec();
            spec.orientation = aOrientation;
            spec.backgroundColor = theBookMeta.getBackGroundColor();
            spec.blankColor = theBookMeta.getBlankColor();
            spec.foneCount = aFoneCount;

            final DifPageStructureInfo theLeft = aState.leftPage;
            final DifPageStructureInfo theRight = aState.rightPage;
            PageLayout pl;
            // When isSplit() is false, one page file covers the whole view, so only the left
            // structure's offset is read.
            if (!aState.isSplit()) {
                // white or fulldata
                spec.pageFile = theLeft.getOffset();
                spec.pageType = PageType.SINGLE_PAGE_FULL;
                pl = new PageLoader(spec);
            }
            else {
                // splitdata
                spec.pageFile = theLeft.getOffset();
                // The right offset feeds the second page of the spread.
                spec.secondOffset = theRight.getOffset();

                //片ページが白の場合の固有Layoutクラス
                final DifPageStructureInfo theSplitInfo = aState.isSplit()
                        ? (theBookMeta.getBindPosition().getValue() == 1 ? theRight : theLeft)
                        : theLeft;
                // isSplit() is always true here, so theSplitInfo is the right page when the bind
                // position value is 1 and the left page otherwise; the spread counts as the top
                // one when that page has a blank previous page.
                final boolean isTopSpread = StringUtils.isBlank(theSplitInfo.getPrevPage());

                // Left is tested before right, so when both pages are white and not blank, the
                // left-white type wins; a null page also counts as white here through
                // isWhitePageNotBlank.
                if (isWhitePageNotBlank(theLeft)) {
                    spec.pageType = isTopSpread ? PageType.SPREAD_PAGE_LEFT_PAGE_WHITE_TOP : PageType.SPREAD_PAGE_LEFT_PAGE_WHITE;
                }
                else if (isWhitePageNotBlank(theRight)) {
                    spec.pageType = isTopSpread ? PageType.SPREAD_PAGE_RIGHT_PAGE_WHITE_TOP : PageType.SPREAD_PAGE_RIGHT_PAGE_WHITE;
                }
                else {
                    // Neither side is white-not-blank, so both pages are drawn in full.
                    spec.pageType = PageType.SPREAD_PAGE_FULL;
                }
                final SpreadPageLayout spreadLayout = new SpreadPageLayout();
                pl = spreadLayout;
                // 初期値
                spreadLayout.firstSize = new Size(874, 1240);
                spreadLayout.secondSize = new Size(874, 1240);
                spreadLayout.firstScale = new FloatSize();
                spreadLayout.secondScale = new FloatSize();
                spreadLayout.spreadScale = new FloatSize();
                spreadLayout.firstPosition = new PointF(0.0F, 0.0F);
                spreadLayout.secondPosition = new PointF(0.0F, 0.0F);
                spreadLayout.firstPageMeta = new DifPageMeta();
                spreadLayout.secondPageMeta = new DifPageMeta();
                spreadLayout.firstVisible = true;
                spreadLayout.secondVisible = true;
                // The spec is attached through the field here because SpreadPageLayout is built
                // with no arguments, whereas PageLoader receives it in its constructor.
                pl.spec = spec;
            }

            // A nonzero code from applyPageLayout is returned to the caller unchanged.
            result = applyPageLayout(aContext, aNewPageData, pl);
        } else {
            // 単ページ表示
            final PageLayout.LayoutSpec spec = new PageLayout.LayoutSpec();
            spec.pageType = PageType.SINGLE_PAGE_FULL;
            spec.foneCount = aFoneCount;

            spec.pageFile = aState.getOffset();
            spec.blankColor = theBookMeta.getBlankColor();

            result = applyPageLayout(aContext, aNewPageData, new PageLoader(spec));
        }

        return result;
    }

    public static String getFirstPageOffset(final DifPageMeta aPageMeta) {
        // Returns the offset of the first DifPage; a null meta, a null list or an empty list gives
        // an empty string.
        if (aPageMeta != null) {
            final List<DifPage> thePages = aPageMeta.getPageList();
            if ((thePages != null) && (0 < thePages.size())) {
                return thePages.get(0).getOffset();
            }
        }
        return "";
    }

    /**
     * 表示中のページの先頭の項目を取得する.
     * 縦向きの見開きではleftShootで片側のページだけを対象にする.
     *
     * @param leftShoot 左側ページか否か
     */
    public static BookmarkRecord getFirstPageItem(PageViewActivity activity, PageItem state, boolean leftShoot) {
        // A null state returns null without touching the activity.
        if(state != null) {
            final DifPageStructureInfo theLeft = state.leftPage;
            final DifPageStructureInfo theRight = state.rightPage;

            ArrayList<BookmarkRecord> left = null;
            ArrayList<BookmarkRecord> right = null;

            // A split state reads bookmarks for both offsets, and in portrait only one side is
            // kept: left when leftShoot is true, right otherwise. Example: portrait with leftShoot
            // false leaves only the right page's bookmarks.
            if (state.isSplit()) {
                left = LinkAreaUtils.getBookmarks(theLeft.getOffset());
                right = LinkAreaUtils.getBookmarks(theRight.getOffset());

                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (leftShoot) {
                        right = null;
                    } else {
                        left = null;
                    }
                }
            }else{
                left = LinkAreaUtils.getBookmarks(theLeft.getOffset());
            }

            // Right is checked first, so in landscape with bookmarks on both pages the right
            // page's first bookmark wins; a non-split state only ever fills left.
            if (right != null && right.size() > 0) {
                return right.get(0);
            } else if (left != null && left.size() > 0) {
                return left.get(0);
            }
        }

        return null;

    }

    /**
     * Same selection as getFirstPageItem, but using marks from LinkAreaUtils.getMarks instead of
     * bookmarks: a null state gives null, a portrait split keeps one side, and right wins over
     * left when both have entries.
     */
    public static Mark getFirstPageItemV2(PageViewActivity activity, PageItem state, boolean leftShoot) {
        if(state != null) {
            final DifPageStructureInfo theLeft = state.leftPage;
            final DifPageStructureInfo theRight = state.rightPage;

            ArrayList<Mark> left = null;
            ArrayList<Mark> right = null;

            if (state.isSplit()) {
                left = LinkAreaUtils.getMarks(theLeft.getOffset());
                right = LinkAreaUtils.getMarks(theRight.getOffset());

                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (leftShoot) {
                        right = null;
                    } else {
                        left = null;
                    }
                }
            }else{
                left = LinkAreaUtils.getMarks(theLeft.getOffset());;
            }

            if (right != null && right.size() > 0) {
                return right.get(0);
            } else if (left != null && left.size() > 0) {
                return left.get(0);
            }
        }

        return null;

    }

    /**
     * All three must hold: no fone layout, spreadDisplay not 1, and not portraitDisplayMode 1 while
     * the device is in portrait.
     */
    public static boolean shouldUseSpreadLayout(final Context context){
        // Example: fone layout off, spreadDisplay 0 and portraitDisplayMode 1 gives true in
        // landscape, while the same settings in portrait give false.
        return !isFoneLayout(context)
                && ReaderSettings.INSTANCE.spreadDisplay != 1
                && (ReaderSettings.INSTANCE.portraitDisplayMode != 1 || context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * Whether a two-up spread's item (bookmark, comment) goes on the main page: when its sub page
     * is white (or missing).
     */
    public static boolean isMainSide(final DifPageStructureInfo subPage) {
        // A null subPage counts as white, so it also places the item on the main page.
        return isWhitePage(subPage);
    }

    /** Pages are turned by scrolling vertically (the vertical page turning setting is on). */
    public static boolean isVerticalScroll(final Context context) {
        // True only when verticalPageTurning is 2; any other value gives false.
        return ReaderSettings.INSTANCE.verticalPageTurning == 2;
    }

    /** The screen's orientation (Configuration.ORIENTATION_*). */
    public static int getOrientation(final Context context) {
        return DeviceLayoutInfo.getOrientation(context);
    }

    public static boolean isFoneLayout(final Context context){
        // Needs both orientation 1 from DeviceLayoutInfo and portraitLayout 2; when this is true,
        // shouldUseSpreadLayout always returns false.
        return DeviceLayoutInfo.getOrientation(context) == 1
                && ReaderSettings.INSTANCE.portraitLayout == 2;
    }

    public static boolean isWhitePageNotBlank(final DifPageStructureInfo aInfo) {
        // A missing page is treated as white and not blank, so in renderPage it selects a white
        // spread type.
        if (aInfo == null) {
            return true;
        } else {
            // Both flags must match, white flag 1 and layout-blank flag 0; a white page marked
            // blank, with flags 1 and 1, gives false.
            return aInfo.getIsWhitePage() == 1
                    && aInfo.getIsLayoutBlank() == 0;
        }
    }

    public static boolean isWhitePage(final DifPageStructureInfo aInfo) {

        // Unlike isWhitePageNotBlank, the layout-blank flag is ignored here; null still counts as
        // white.
        if (aInfo == null) {
            return true;
        } else {
            return aInfo.getIsWhitePage() == 1;
        }
    }

    /**
     * 表示している見開き領域における絶対ページを取得
     *
     * @param aOffset 目次情報からの絶対ページオフセットを取得
     * @param aBookMeta 見開きページのリスト
     * @return ページ番号 失敗時は0
     */
    public static int getAbsolutePageIndex(final String aOffset, final DifPageMeta aBookMeta) {
        int theAbsoluteIdx = 0;

        // エラーコードが帰ってきた場合は0とする（後続ルーチンがエラーを返さずエラーレベル低いため）
        final IntEx theStopLevel = new IntEx();

        // A blank offset asks BridgeFileUtils for the book's top page and never consults the
        // viewer.
        if (StringUtils.isBlank(aOffset) == true) {
            // オフセット指定なし
            theAbsoluteIdx = BridgeFileUtils.getTopPage(aBookMeta, theStopLevel);
        } else {
            // viewer
            final IDifViewer theViewer = DifViewerManager.getV2Instance();
            // The first lookup uses stop level 500, and its result is then checked against the
            // viewer's overflow and not-found tests.
            theStopLevel.set(500);

            theAbsoluteIdx = theViewer.getAbsolutelyPageAt((byte) 0, aOffset, null, null, aBookMeta, theStopLevel);

            // A result of 0 skips every check and comes back as 0.
            if (theAbsoluteIdx != 0) {
                // In the first overflow case the lookup is retried with theStopLevel not reset by
                // this method; a retry that gives 0 or not-found yields 0.
                if(theViewer.isPageBufferSizeOver(theAbsoluteIdx)){ // 500 では足りない場合再処理させてもらう.

                    theAbsoluteIdx = theViewer.getAbsolutelyPageAt((byte) 0, aOffset, null, null, aBookMeta, theStopLevel);
                    if (theAbsoluteIdx == 0 || theViewer.isPageNoFound(theAbsoluteIdx)) {
                        theAbsoluteIdx = 0;
                    }
                } else if (theViewer.isPageBufferSizeOverForIV2(theAbsoluteIdx)) {
                    // 500 では足りない場合再処理させてもらう
                    theStopLevel.set(30000);
                    // The second overflow case raises the stop level to 30000 before retrying,
                    // with the same fallback to 0 on a 0 or not-found result.
                    theAbsoluteIdx = theViewer.getAbsolutelyPageAt((byte) 0, aOffset, null, null, aBookMeta, theStopLevel);
                    if (theAbsoluteIdx == 0 || theViewer.isPageNoFound(theAbsoluteIdx)) {
                        theAbsoluteIdx = 0;
                    }
                } else if (theViewer.isPageNoFound(theAbsoluteIdx)) {
                    // A first result that is within the buffer but names no page becomes 0, the
                    // documented failure value.
                    theAbsoluteIdx = 0;
                }
            }
        }

        if(theAbsoluteIdx != 0){
            return theAbsoluteIdx;
        }else{
            return 0;
        }

    }

    /**
     * ビューアステートの保存
     *
     * @param aViewerState 現在ページ
     * @param aIsSpreadMode true: 見開きモード false: 単ページモード
     * @param uuid 形式名
     */
    public static void saveViewerState(final Context aContext,
                                       final DifBookMeta aMeta,
                                       final PageItem aViewerState, final boolean aIsSpreadMode, final boolean isOrientationEnable, final String uuid) {
        // A null state saves nothing.
        if (aViewerState != null)
        {
            final String theFile = aViewerState.getFileName(aIsSpreadMode);
            int theProperties;
            // With orientation handling on, the stored value defaults to 100, and only a split
            // state outside landscape reads getProperties: with bind position 1 only in
            // single-page mode (false), otherwise only in spread mode (true). Example: portrait,
            // split, bind 1 and spread mode keeps 100.
            if(isOrientationEnable){
                final int theOrientation = aContext.getResources().getConfiguration().orientation;
                theProperties = 100;
                if(theOrientation != Configuration.ORIENTATION_LANDSCAPE && aViewerState.isSplit()){
                    if(aMeta.getBindPosition().getValue() == 1){
                        if(!aIsSpreadMode){
                            theProperties = aViewerState.getProperties(false);
                        }
                    }else if(aIsSpreadMode){
                        theProperties = aViewerState.getProperties(true);
                    }
                }
            }else{
                // Without orientation handling, the value always comes from getProperties for the
                // current mode.
                theProperties = aViewerState.getProperties(aIsSpreadMode);
            }

            final PageCacheUpdater updater = PageCacheUpdater.INSTANCE;
            // A blank file name stops here, before the cached record is read or changed.
            if(StringUtils.isBlank(theFile)){
                return;
            }
            // Reuses the record already in the updater's cache or starts a new one, then edits it
            // in place before handing it to computeOnWorker.
            VolumeRecord tmp = (VolumeRecord) updater.cache.cache;
            if(tmp == null){
                tmp = new VolumeRecord();
            }

            final LabeledCount body = tmp.label;
            // DIVF2 is stored when uuid matches DIVF2 or EPUB2IV under equalsIgnoreCaseNonBlank;
            // any other uuid stores DIVF4.
            final String thisDebug = !StringUtils.equalsIgnoreCaseNonBlank("DIVF2", uuid) && !StringUtils.equalsIgnoreCaseNonBlank("EPUB2IV", uuid) ? "DIVF4" : "DIVF2";
            body.label = theFile;
            tmp.setPercent(theProperties);
            body.contentType = thisDebug;
            updater.computeOnWorker(tmp);
        }
    }

    /**
     * ページデータ生成
     *
     * @param pageLayout 見開きか単ページか
     * @return エラーコード
     */
    public static int applyPageLayout(Context context, PageData pageData, PageLayout pageLayout) {
        // On a nonzero create code, pageData is left untouched and that code is returned.
        int theResultCode = pageLayout.create(context);
        if (theResultCode != 0) {
            return theResultCode;
        }

        {
            // 新規描画イメージ
            final Bitmap image = pageLayout.bitmap;
            // A successful create that leaves no bitmap is reported as 4334592, again before
            // pageData changes.
            if (image == null) {
                return 4334592;
            }
            pageData.bitmap = image;
        }
        {
            // 新規メタ情報
            pageData.firstMeta = pageLayout.getPageMeta();
        }
        {
            // Values are copied field by field into pageData's existing size and point objects
            // rather than replacing them, so those objects must already be non-null.
            final FloatSize size = pageLayout.getScale();
            final FloatSize ps = pageData.scale;
            ps.width = size.width;
            ps.height = size.height;
        }

        {

            final PointF pt = pageLayout.getPosition();
            pageData.firstOrigin.set(pt);
        }

        {
            final Size s = pageLayout.getFrameSize();
            final Size size = pageData.firstSize;
            size.width = s.width;
            size.height = s.height;
        }
        // Cleared before the spread check, so a single-page layout leaves no second meta from an
        // earlier fill of the same pageData.
        pageData.secondMeta = null;
        // Per-page sizes replace the frame size copied into firstSize above, while firstOrigin
        // still comes from getPosition even for a spread.
        if (pageLayout instanceof SpreadPageLayout) {
            // A spread reports each page's own size, origin and meta.
            final SpreadPageLayout spread = (SpreadPageLayout) pageLayout;
            pageData.firstSize.width = spread.firstSize.width;
            pageData.firstSize.height = spread.firstSize.height;
            pageData.secondSize.width = spread.secondSize.width;
            pageData.secondSize.height = spread.secondSize.height;
            pageData.secondOrigin.set(spread.secondPosition);
            pageData.secondMeta = spread.secondPageMeta;
        }
        // Links follow the metas just chosen, so for a single page secondLinks is set from null.
        pageData.firstLinks.set(pageData.firstMeta);
        pageData.secondLinks.set(pageData.secondMeta);

        {
            pageData.reducedPageMeta = pageLayout.getReducedPageMeta();
        }

        {
            final FloatSize size = pageLayout.getReducedScale();
            final FloatSize size1 = pageData.reducedScale;
            size1.width = size.width;
            size1.height = size.height;
        }
        {
            final PointF pt = pageLayout.getReducedPosition();
            pageData.reducedPosition.set(pt);
        }
        {
            final Size s = pageLayout.getReducedFrameSize();
            final Size size = pageData.reducedFrameSize;
            size.width = s.width;
            size.height = s.height;
        }

        final PageLayout.LayoutSpec spec = pageLayout.spec;
        {
            // True only for the five spread page types; SINGLE_PAGE_FULL, used by every PageLoader
            // built in renderPage, gives false, as does a null spec.
            final boolean isSpreadPage = (spec != null) &&
                    (
                            (spec.pageType == PageType.SPREAD_PAGE_FULL)
                                    || (spec.pageType == PageType.SPREAD_PAGE_LEFT_PAGE_WHITE)
                                    || (spec.pageType == PageType.SPREAD_PAGE_RIGHT_PAGE_WHITE)
                                    || (spec.pageType == PageType.SPREAD_PAGE_LEFT_PAGE_WHITE_TOP)
                                    || (spec.pageType == PageType.SPREAD_PAGE_RIGHT_PAGE_WHITE_TOP)
                    );
            pageData.spread = isSpreadPage;
        }
        {
            // Falls back to 1 when the layout has no spec.
            pageData.foneCount = (spec != null) ? spec.foneCount : 1;
        }

        {
            PageMetaEx metaEx = pageData.pageMetaEx;
            final DifPageMeta target = pageLayout.getPageMeta();
            final Size size = pageLayout.getFrameSize();
            final int paper = (spec != null) ? spec.foneCount : 1;
            // The full-size meta extension gets the layout's meta, frame size and foneCount (1
            // without a spec), and the reduced one below mirrors it with the reduced values.
            metaEx.update(target, size, paper);
        }

        {
            PageMetaEx metaEx = pageData.reducedPageMetaEx;
            final DifPageMeta target = pageLayout.getReducedPageMeta();
            final Size size = pageLayout.getReducedFrameSize();
            final int paper = (spec != null) ? spec.foneCount : 1;
            metaEx.update(target, size, paper);
        }

        // Reaching this point means every step succeeded, so 0 is returned.
        return 0;
    }

}
