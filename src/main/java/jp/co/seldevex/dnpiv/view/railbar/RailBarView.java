/*
 * Shows a horizontal Gallery of page thumbnails for the book. setRailBarParam fetches the rail
 * list from DifViewerManager, groups the two pages of a spread into one item, records in
 * positionMap which item index each page offset lands in, and installs a new PageRailAdapter.
 * setPosition and MainMenuBottomView use that map to move the Gallery. While the view is visible,
 * RailBarHandler refreshes the adapter every second. A vertical swipe switches between small and
 * large thumbnails, and a tap either sends the PageViewActivity listener to the touched page or
 * opens its store prompt.
 */
package jp.co.seldevex.dnpiv.view.railbar;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import unnamed.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.co.seldevex.dnpiv.activity.PageViewActivity;
import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.typesetting.bridgedifference.DifViewerManager;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifChapterInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.DifPageStructureInfo;
import jp.co.seldevex.typesetting.bridgedifference.common.api.IntEx;
import jp.co.seldevex.typesetting.bridgedifference.common.xml.DifBookMeta;

import unnamed.DeviceLayoutInfo;
import unnamed.ReaderSettings;
import content.ContentUtil;
import unnamed.BookPageState;
import unnamed.PageRailAdapter;

public class RailBarView extends LinearLayout {

    /**
     * Chooses which screen-height fraction getThumbnailHeight uses.
     */
    public enum ThumbnailSize {
        SMALL,
        LARGE
    }

    public interface RailBarListener {
    }

    // 本のメタ情報
    public DifBookMeta bookMeta = null;
    /**
     * Assigned by the owner; setRailBarParam and setPosition use it without null checks.
     */
    public Gallery gallery = null;
    public PageRailAdapter adapter = null;
    /**
     * Gallery items in display order; a spread adds one BookPageState that holds both of its
     * pages.
     */
    public ArrayList items = new ArrayList();
    /**
     * Maps each page offset to its Gallery index; both pages of a spread map to the same index. It
     * is rebuilt on every setRailBarParam call.
     */
    public HashMap positionMap = new HashMap<String, Integer>();
    public RailBarListener listener = null;
    /**
     * One handler per view, and it holds the view only weakly.
     */
    public RailBarHandler handler = new RailBarHandler(this);
    public ThumbnailSize thumbnailSize = ThumbnailSize.SMALL;

    public RailBarView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    /**
     * リスナー設定
     * @param _p_listener リスナー
     */
    public void setListener( RailBarListener _p_listener )
    {
        this.listener = _p_listener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Becoming visible reapplies the background transparency setting and starts the one-second
        // refresh loop; any other visibility removes the pending refresh, which ends the loop.
        if( visibility == View.VISIBLE )
        {
            this.setTranslate();
            handler.sendEmptyMessageDelayed( RailBarHandler.MSG_REFRESH_RAIL_BAR, 1000 );
        }
        else
        {
            handler.removeMessages(RailBarHandler.MSG_REFRESH_RAIL_BAR);
        }
    }

    /**
     * レールバーパラメータ設定
     * @param _bookMeta 書籍メタ情報
     * @param _chapterList 章リスト
     */
    public void setRailBarParam(DifBookMeta _bookMeta, List<DifChapterInfo> _chapterList) {

        // The old adapter is cleared before a new one replaces it below.
        if (this.adapter != null) {
            this.adapter.clear();
        }

        this.bookMeta = _bookMeta;

        // Binding position 1 reverses the rail: items are built from the last page back, the left
        // arrow is shown, and the first selection is the last item, which holds the first page.
        int bindPosition = this.bookMeta.getBindPosition().getValue();

        ImageView arrowLeft = (ImageView) findViewById(R.id.v_dnpiv_rail_bar_arrow_left);
        ImageView arrowRight = (ImageView) findViewById(R.id.v_dnpiv_rail_bar_arrow_right);
        if (bindPosition == 1) {
            arrowLeft.setVisibility(VISIBLE);
            arrowRight.setVisibility(INVISIBLE);
        } else {
            arrowLeft.setVisibility(INVISIBLE);
            arrowRight.setVisibility(VISIBLE);
        }

        ArrayList<DifPageStructureInfo> RailBarList = new ArrayList<DifPageStructureInfo>();

        // レールバーリストの取得
        DifViewerManager.getV2Instance().getRailBarList(RailBarList, new IntEx());

        // chapterListからハッシュを作成
        HashMap chapterMap = new HashMap<String, DifChapterInfo>();
        // Only the keys matter; a page counts as a section start when its offset equals a chapter
        // offset.
        Iterator chapterIter = _chapterList.iterator();
        while (chapterIter.hasNext()) {
            DifChapterInfo chapterInfo = (DifChapterInfo)chapterIter.next();
            chapterMap.put(chapterInfo.getOffset(), null);
        }

        // 綴じ位置に応じたリスト生成(単ページ・見開き)
        positionMap.clear();
        if (bindPosition == 1) {
            items.clear();
            // Walking backwards, an entry with spreadPosition 1 is paired with the entry before
            // it: list [A(0), B(0), C(1)] gives items [C+B, A], with C and B at index 0 and A at
            // 1. Entries with any other spreadPosition are left out of items and positionMap.
            for (int i = RailBarList.size() - 1; i >= 0; i--) {

                DifPageStructureInfo pso0 = RailBarList.get(i);

                int spreadPosition = pso0.getSpreadPosition();
                if (spreadPosition == 0) {

                    boolean isSection = chapterMap.containsKey(pso0.getOffset());
                    // The index is recorded before add, so it is the new item's position.
                    positionMap.put(pso0.getOffset(), items.size());
                    BookPageState p = new BookPageState(this.bookMeta, pso0, null, isSection);
                    items.add(p);
                }
                else if (spreadPosition == 1) {

                    DifPageStructureInfo pso1 = RailBarList.get(--i);

                    // For a reversed spread the section flag comes from pso1, the earlier entry in
                    // the list.
                    boolean isSection = chapterMap.containsKey(pso1.getOffset());
                    positionMap.put(pso0.getOffset(), items.size());
                    positionMap.put(pso1.getOffset(), items.size());
                    BookPageState p = new BookPageState(this.bookMeta, pso0, pso1, isSection);
                    items.add(p);
                }
            }
        } else {
            items.clear();
            // In forward order an entry with spreadPosition 1 takes the next entry as its partner,
            // whatever that entry's own spreadPosition is; if it is the last entry, the item holds
            // a single page. List [A(0), B(1), C(0)] gives items [A, B+C].
            for (int i = 0; i < RailBarList.size(); i++) {

                DifPageStructureInfo pso0 = RailBarList.get(i);

                int spreadPosition = pso0.getSpreadPosition();
                if (spreadPosition == 0) {

                    boolean isSection = chapterMap.containsKey(pso0.getOffset());
                    positionMap.put(pso0.getOffset(), items.size());
                    BookPageState p = new BookPageState(this.bookMeta, pso0, null, isSection);
                    items.add(p);
                }
                else if (spreadPosition == 1) {

                    DifPageStructureInfo pso1 = (i + 1 < RailBarList.size()) ? RailBarList.get(++i) : null;

                    // Here the section flag comes from pso0, the first page of the spread.
                    boolean isSection = chapterMap.containsKey(pso0.getOffset());
                    positionMap.put(pso0.getOffset(), items.size());
                    if (pso1 != null) {
                        positionMap.put(pso1.getOffset(), items.size());
                    }
                    BookPageState p = new BookPageState(this.bookMeta, pso0, pso1, isSection);
                    items.add(p);
                }
            }
        }

        // A fresh adapter is built on each call; applyThumbnailSize needs one, so the stored size
        // is applied again right after.
        this.adapter = new PageRailAdapter(getContext(), this.items);
        this.gallery.setAdapter(this.adapter);

        this.applyThumbnailSize(this.thumbnailSize);

        if (bindPosition == 1) {
            this.gallery.setSelection(this.adapter.getCount() - 1);
        }
        else {
            this.gallery.setSelection(0);
        }
    }

    /**
     * レールバーの表示位置を更新する
     * @param pageOffset ページオフセット
     */
    public void setPosition( String pageOffset )
    {
        // Unknown offsets are ignored, which leaves the selection and highlight as they were.
        if( this.positionMap.containsKey( pageOffset ) )
        {
            int index = (int)this.positionMap.get( pageOffset );
            this.gallery.setSelection( index );
            // The highlight is stored on the adapter and appears once the data-changed notice
            // redraws the items.
            this.adapter.highlightOffset = pageOffset;
            this.adapter.notifyDataSetChanged();
        }
    }

    private int getThumbnailHeight() {
        float rate = 0;
        // Fraction of the cached screen height: LARGE uses 0.35 or 0.40 and SMALL uses 0.15 or
        // 0.25, taking the first value when getOrientation returns 1.
        if (this.thumbnailSize == ThumbnailSize.LARGE) {
            if (DeviceLayoutInfo.getOrientation(getContext()) == 1) {
                rate = 0.35f;
            } else {
                rate = 0.40f;
            }
        } else {
            if (DeviceLayoutInfo.getOrientation(getContext()) == 1) {
                rate = 0.15f;
            } else {
                rate = 0.25f;
            }
        }

        // Example: a height of 1920 with SMALL and orientation 1 gives 288. Anything under 150 is
        // raised to 150 before the fixed page, line and title heights are subtracted.
        int height = (int) (DeviceLayoutInfo.getInstance().cachedSize.y * rate);
        if (height < 150) {
            height = 150;
        }

        int ex = getResources().getDimensionPixelSize(R.dimen.v_dnpiv_rail_bar_page_height);
        ex += getResources().getDimensionPixelSize(R.dimen.v_dnpiv_rail_bar_line_height) * 2;
        ex += getResources().getDimensionPixelSize(R.dimen.v_dnpiv_rail_bar_title_height) * 2;

        return height - ex;
    }

    private void setRailBarSize(ThumbnailSize size) {
        this.thumbnailSize = size;
    }

    public final void applyThumbnailSize(ThumbnailSize size) {

        // Before setRailBarParam has built an adapter, the call does nothing, not even storing the
        // size.
        if (this.adapter == null) {
            return;
        }

        this.setRailBarSize(size);

        int thumbnailHeight = this.getThumbnailHeight();
        this.adapter.viewHeight = thumbnailHeight;
        this.adapter.notifyDataSetChanged();
    }

    public void setTranslate() {
        // railBarProgress acts as a transparency percentage: 0 gives alpha 255 (opaque), 100 gives
        // 0, and 40 gives 153.
        float alpha = (100 - ReaderSettings.INSTANCE.railBarProgress) * 255.0F / 100.0F;
        this.setBackgroundColor(Color.argb((int) alpha, 41, 41, 41));
    }

    // region リスナー

    /**
     * アイテムクリックリスナー
     */
    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (view == null) {
                return;
            }

            // The target page comes from adapter.touchedPage rather than from position, since one
            // item may hold two pages.
            DifPageStructureInfo pageBackward = RailBarView.this.adapter.touchedPage;
            if (pageBackward == null) {
                return;
            }
            String offset = pageBackward.getOffset();
            if (StringUtils.isEmpty(offset)) {
                return;
            }

            // Pages flagged as coming soon, like pages with an empty offset, are ignored.
            boolean isCommingSoon = ContentUtil.isComingSoon(pageBackward);
            if( isCommingSoon )
            {
                return;
            }

            if( pageBackward.getLinkType() == 2 )
            {
                // リンク種別2の場合はストア誘導を表示する
                ((PageViewActivity)RailBarView.this.listener).showStoreInduction(2);
            }
            else
            {
                ((PageViewActivity)RailBarView.this.listener).navigateToOffset( offset, 2 );
            }
        }
    };

    /**
     * タッチリスナー
     */
    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Once a vertical swipe has changed the thumbnail size, every event returns true until
        // ACTION_UP or ACTION_CANCEL. This consumes the rest of the gesture.
        private boolean isScrolling = false;
        // Touch-down coordinates; each later move is measured from these.
        private float downX = 0;
        private float downY = 0;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    this.isScrolling = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // After a size change the rest of the moves are ignored, so one swipe changes
                    // the size at most once.
                    if (this.isScrolling) {
                        break;
                    }

                    float x = event.getX();
                    float y = event.getY();

                    // More than 50 pixels of horizontal travel counts as a Gallery scroll: no
                    // resize happens and the event is not consumed.
                    if ((x + 50 < downX) || (downX < x - 50)) {
                        this.isScrolling = false;
                        break;
                    }
                    // Dragging up more than 100 pixels enlarges small thumbnails, and dragging
                    // down more than 100 shrinks large ones; for example, down at y 400 and a move
                    // to y 290 enlarges them.
                    if ((y + 100 < downY) && (thumbnailSize == ThumbnailSize.SMALL)) {
                        applyThumbnailSize(ThumbnailSize.LARGE);
                        this.isScrolling = true;
                        break;
                    }
                    if ((downY < y - 100) && (thumbnailSize == ThumbnailSize.LARGE)) {
                        applyThumbnailSize(ThumbnailSize.SMALL);
                        this.isScrolling = true;
                        break;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Reset so the next gesture starts out unconsumed.
                    this.isScrolling = false;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    break;
                default:
                    // Every action other than down, move, up, cancel and pointer changes
                    // triggers performClick.
                    view.performClick();
                    break;
            }

            // Returning false lets the Gallery go on handling taps and horizontal scrolls.
            return this.isScrolling;
        }
    };
    // endregion

    /**
     * レールバーハンドラー
     */
    public static final class RailBarHandler extends Handler {

        /**
         * MSG_REFRESH_RAIL_BAR re-posts itself every second while autoRefresh is true;
         * MSG_STOP_REFRESH_RAIL_BAR clears that flag.
         */
        public final static int MSG_REFRESH_RAIL_BAR = 1;

        public final static int MSG_STOP_REFRESH_RAIL_BAR = 2;
        /**
         * A weak reference, so queued messages do not keep a detached view alive; handleMessage
         * returns once the view has been collected.
         */
        public final WeakReference<RailBarView> railBarRef;
        /**
         * Static, so every RailBarHandler shares it; nothing in this class sets it back to true
         * after a stop message clears it.
         */
        public static boolean autoRefresh = true;

        public RailBarHandler(RailBarView _railBarView) {
            railBarRef = new WeakReference<RailBarView>(_railBarView);
        }

        @Override
        public void handleMessage(Message msg) {

            RailBarView railBarView = railBarRef.get();
            if (railBarView == null) {
                return;
            }

            switch (msg.what) {
                case MSG_REFRESH_RAIL_BAR:
                    if (railBarView.adapter != null) {
                        railBarView.adapter.notifyDataSetChanged();
                    }
                    if (RailBarHandler.autoRefresh) {
                        // Re-posting through the view's own handler keeps the loop running until
                        // setVisibility removes the message or autoRefresh turns false.
                        railBarView.handler.sendEmptyMessageDelayed(MSG_REFRESH_RAIL_BAR, 1000);
                    }
                    break;
                case MSG_STOP_REFRESH_RAIL_BAR:
                    RailBarHandler.autoRefresh = false;
                    break;
                default:
                    break;
            }
        }
    }
}
