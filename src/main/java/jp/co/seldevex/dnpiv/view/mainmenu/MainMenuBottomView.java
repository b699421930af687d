/*
 * Drives the bottom page-navigation bar: a SeekBar over the book's pages, previous and next
 * chapter buttons, and a history button. The owner assigns the public view fields and the
 * listener, then calls setSeekBarParam before setSeekBarProgress, because the progress mapping and
 * the chapter-button limits depend on the stored page count, limits and direction. While the user
 * drags, seekBarListener shows a floating page preview and from time to time moves the rail bar's
 * selection to the same page. On release it turns the page number into an offset and asks the
 * PageViewActivity listener to navigate there.
 */
package jp.co.seldevex.dnpiv.view.mainmenu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import unnamed.BridgeFileUtils;



import jp.co.seldevex.dnpiv.activity.PageViewActivity;
import jp.co.seldevex.dnpiv.view.railbar.RailBarView;
import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.seldevex.typesetting.bridgedifference.common.api.StringEx;

public class MainMenuBottomView extends LinearLayout {
    /**
     * NONE disables the history button; PREV and NEXT enable it and choose its icon in
     * setHistoryButtonDrawable.
     */
    public enum HistoryState {
        NONE,
        PREV,
        NEXT
    }

    public interface MainMenuBottomViewListener {
    }

    // region フィールド
    public boolean isTracking = false;
    public int pageCount = 0;
    /**
     * Both chapter limits are compared with raw SeekBar progress in setDisabledChapterButton, not
     * with page numbers.
     */
    public int prevChapterLimit = 0;
    public int nextChapterLimit = 0;
    /**
     * A value of 1 mirrors the bar (page = pageCount - progress); any other value maps page =
     * progress + 1.
     */
    public int direction = 0;
    /**
     * Counts updatePreview calls; the rail bar focus moves only when this is a multiple of 10,
     * that is on the first call and every tenth after.
     */
    public int changeCount = 0;
    /**
     * These view references start null and must be assigned by the owner before the setters or the
     * SeekBar listener run, because those dereference them without checks.
     */
    public SeekBar seekBar = null;
    public ImageButton historyButton = null;
    public ImageButton prevButton = null;
    public ImageButton nextButton = null;
    public LinearLayout previewLayout = null;
    public FrameLayout previewFrame = null;
    public TextView previewText = null;
    /**
     * popupX, popupY and pageScale are computed in onStartTrackingTouch: the preview's screen
     * position at progress 0 and the pixels per progress step, used by updatePreview to slide the
     * preview along the thumb.
     */
    public int popupX = 0;
    public int popupY = 0;
    public double pageScale = 0;
    /**
     * Besides being stored, it is cast to PageViewActivity by the SeekBar listener, so it must be
     * that activity.
     */
    public MainMenuBottomViewListener listener = null;
    public HistoryState historyState = HistoryState.NONE;
    // endregion

    public MainMenuBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // region セッター

    /**
     * リスナー設定
     * @param _p_listener リスナー
     */
    public void setListener(MainMenuBottomViewListener _p_listener)
    {
        this.listener = _p_listener;
    }

    /**
     * 履歴ボタン設定
     * @param _p_historyState 履歴の状態
     */
    public void setHistoryButton( HistoryState _p_historyState )
    {
        this.historyState = _p_historyState;
        if( this.historyState == HistoryState.NONE )
        {
            this.historyButton.setEnabled(false);
        }
        else
        {
            this.historyButton.setEnabled(true);
        }
        this.setHistoryButtonDrawable(this.historyState);
    }

    /**
     * ページ情報設定
     * @param _pageNum      現在ページ
     * @param _pageCount    全ページ数
     */
    public void setPageInfo(int _pageNum, int _pageCount)
    {
        // Only updates the label; the numbers are not stored and do not affect the SeekBar.
        TextView textView = (TextView) findViewById(R.id.v_dnpiv_main_menu_bottom_current_page);
        textView.setText(getResources().getString(R.string.v_dnpiv_menu_page, _pageNum, _pageCount));
    }

    /**
     * SeekBarパラメータ設定
     * @param _pageCount ページ数
     * @param _prevChapterLimit 前の章の開始ページ
     * @param _nextChapterLimit 次の章の開始ページ
     * @param _direction 読み進め方向
     */
    public void setSeekBarParam(int _pageCount, int _prevChapterLimit, int _nextChapterLimit, int _direction)
    {
        this.pageCount = _pageCount;
        this.prevChapterLimit = _prevChapterLimit;
        this.nextChapterLimit = _nextChapterLimit;
        this.direction = _direction;

        Resources resources = getResources();
        int progress = 0;
        Drawable drawable = null;
        // The starting position is page 1 in both modes: with direction 1 and pageCount 10,
        // progress 9 maps back to 10 - 9 = 1.
        if (_direction == 1) {
            drawable = resources.getDrawable(R.drawable.v_dnpiv_seek_bar_right);
            progress = this.pageCount - 1;
        } else {
            drawable = resources.getDrawable(R.drawable.v_dnpiv_seek_bar_left);
            progress = 0;
        }
        if (drawable != null) {
            // Copying the old drawable's bounds lets the replacement draw in the same area without
            // waiting for a new layout pass.
            drawable.setBounds(this.seekBar.getProgressDrawable().getBounds());
            this.seekBar.setProgressDrawable(drawable);
        }
        // Max is pageCount - 1, so progress 0..max covers pages 1..pageCount.
        this.seekBar.setMax(this.pageCount - 1);
        this.seekBar.setProgress(progress);
    }

    /**
     * SeekBar進捗設定
     * @param _seekBarProgress ページ進捗
     */
    public void setSeekBarProgress(int _seekBarProgress)
    {
        int progress = 0;
        // Converts a 1-based page to progress: with pageCount 10, page 3 gives 7 when direction is
        // 1 and 2 otherwise.
        if (this.direction == 1) {
            progress = this.pageCount - _seekBarProgress;
        } else {
            progress = _seekBarProgress - 1;
        }
        this.seekBar.setProgress(progress);
        // SeekBarを1pxずつずらして再レイアウトさせる
        this.seekBar.layout(this.seekBar.getLeft() - 1, this.seekBar.getTop(), this.seekBar.getRight(), this.seekBar.getBottom());
        this.seekBar.layout(this.seekBar.getLeft() + 1, this.seekBar.getTop(), this.seekBar.getRight(), this.seekBar.getBottom());
        // The right-edge pair mirrors the left-edge pair; after all four calls the bounds are back
        // where they started.
        this.seekBar.layout(this.seekBar.getLeft(), this.seekBar.getTop(), this.seekBar.getRight() - 1, this.seekBar.getBottom());
        this.seekBar.layout(this.seekBar.getLeft(), this.seekBar.getTop(), this.seekBar.getRight() + 1, this.seekBar.getBottom());

        // The chapter buttons are updated here because onProgressChanged skips them when the user
        // is not dragging.
        this.setDisabledChapterButton(this.seekBar.getProgress());
    }
    // endregion

    // region プライベートメソッド

    /**
     * 章ボタンの無効化/有効化
     * @param _progress 現在値
     */
    private void setDisabledChapterButton(int _progress) {

        boolean prevIsEnabled = false;
        // With prevChapterLimit 5 and nextChapterLimit 8, previous is enabled from progress 5 up,
        // and next only below progress 7.
        if (_progress > (this.prevChapterLimit - 1)) {
            prevIsEnabled = true;
        }

        boolean nextIsEnabled = false;
        if (_progress < (this.nextChapterLimit - 1)) {
            nextIsEnabled = true;
        }

        this.prevButton.setEnabled(prevIsEnabled);
        this.nextButton.setEnabled(nextIsEnabled);
    }

    /**
     * 履歴ボタンの画像設定
     * @param _p_historyState 履歴の状態
     */
    private void setHistoryButtonDrawable( HistoryState _p_historyState )
    {
        if( _p_historyState == HistoryState.PREV )
        {
            this.historyButton.setImageResource( R.drawable.v_dnpiv_menu_history_prev );
        }
        else if( _p_historyState == HistoryState.NEXT )
        {
            this.historyButton.setImageResource( R.drawable.v_dnpiv_menu_history_next );
        }
        else
        {
            this.historyButton.setImageResource( R.drawable.v_dnpiv_menu_history_none );
        }
    }
    // endregion

    // region リスナー

    /**
     * Seekbarリスナー.
     */
    public final SeekBar.OnSeekBarChangeListener seekBarListener
        = new SeekBar.OnSeekBarChangeListener() {

        /**
         * プレビュー表示とレールバーのフォーカス位置を更新する
         * @param progress 現在値
         */
        public void updatePreview(int progress) {

            // Same page mapping as onStopTrackingTouch; with pageCount 10 and direction 1,
            // progress 0 shows page 10.
            int value = progress + 1;
            if (MainMenuBottomView.this.direction == 1) {
                value = MainMenuBottomView.this.pageCount - progress;
            }

            // The horizontal offset grows linearly with progress so the preview follows the thumb;
            // the negative right and bottom padding below shift the content rather than shrink it.
            int pointX = MainMenuBottomView.this.popupX + (int)(MainMenuBottomView.this.pageScale * progress);

            String currPageStr = String.valueOf(value);

            MainMenuBottomView.this.previewText.setText(getResources().getString(R.string.v_dnpiv_page, currPageStr));
            MainMenuBottomView.this.previewLayout.setPadding(pointX, MainMenuBottomView.this.popupY, -pointX, -MainMenuBottomView.this.popupY);

            // レールバーのフォーカス位置を変更する
            boolean isUpdateFocus = MainMenuBottomView.this.changeCount % 10 == 0;
            if( isUpdateFocus )
            {
                // The page number is turned into an offset because positionMap is keyed by page
                // offsets; a page with no rail entry leaves the selection unchanged.
                StringEx generalPageId = new StringEx();
                BridgeFileUtils.convertPageToOffset(String.valueOf(value), generalPageId);
                String pageId = generalPageId.get();
                RailBarView railBarView = ((PageViewActivity)MainMenuBottomView.this.listener).railBarView;
                if (railBarView.positionMap.containsKey(pageId)) {
                    int index = (Integer) railBarView.positionMap.get(pageId);
                    railBarView.gallery.setSelection(index);
                }
            }
            MainMenuBottomView.this.changeCount++;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

            if (seekBar == null) {
                return;
            }

            // Ends of the thumb track in screen coordinates: x 0, width 500 and paddings of 20
            // give startX 30 and endX 468.
            int[] position = new int[2];
            MainMenuBottomView.this.seekBar.getLocationOnScreen(position);

            int seekBarWidth = MainMenuBottomView.this.seekBar.getMeasuredWidth();
            int seekBarPL = MainMenuBottomView.this.seekBar.getPaddingLeft();
            int seekBarPR = MainMenuBottomView.this.seekBar.getPaddingRight();

            int pointX = position[0] + seekBarPL + 10;
            int startX = pointX;
            int endX = position[0] + seekBarWidth - seekBarPR - 12;

            // Centres the preview frame on the start of the track and places it above the bar,
            // overlapping it by 10 pixels.
            MainMenuBottomView.this.popupX = startX - (MainMenuBottomView.this.previewFrame.getMeasuredWidth() / 2);
            MainMenuBottomView.this.popupY = position[1] - MainMenuBottomView.this.previewFrame.getMeasuredHeight() + 10;

            double pageDiff = startX - endX;
            // Pixels per progress step; with the example above and max 99, 438 / 99 ≈ 4.42. The
            // absolute value is needed because startX - endX is negative.
            MainMenuBottomView.this.pageScale = Math.abs(pageDiff / MainMenuBottomView.this.seekBar.getMax());

            // Positions the preview before it is made visible, so it does not first appear at an
            // old spot.
            updatePreview(seekBar.getProgress());

            MainMenuBottomView.this.previewLayout.setVisibility(View.VISIBLE);

            // Set last, so onProgressChanged stays inactive until the popup geometry above is
            // ready.
            MainMenuBottomView.this.isTracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            MainMenuBottomView.this.previewLayout.setVisibility(View.INVISIBLE);

            MainMenuBottomView.this.isTracking = false;

            StringEx generalPageId = new StringEx();

            // Progress at release time, mapped back to a 1-based page with the same rule as
            // updatePreview.
            int value = seekBar.getProgress();
            if (MainMenuBottomView.this.direction == 1) {
                value = MainMenuBottomView.this.pageCount - value;
            } else {
                value = value + 1;
            }

            BridgeFileUtils.convertPageToOffset(String.valueOf(value), generalPageId);

            ((PageViewActivity)MainMenuBottomView.this.listener).navigateToOffset(generalPageId.get(), 2);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            if (seekBar == null) {
                return;
            }
            // Drops changes made by setProgress from code and any that arrive before
            // onStartTrackingTouch.
            if (!MainMenuBottomView.this.isTracking) {
                return;
            }

            updatePreview(progress);

            // ChapterButtonの更新
            MainMenuBottomView.this.setDisabledChapterButton(progress);

        }
    };
    // endregion

}
