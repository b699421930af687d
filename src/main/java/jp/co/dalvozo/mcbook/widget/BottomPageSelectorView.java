/*
 * Bottom reading bar that ties a page seek bar, a percentage label, two edge buttons and a history
 * button to a PageController. refreshState copies the controller's direction, position and section
 * length into the seek bar, label and edge buttons, so pageController and contentSize must be set
 * before it runs. Seek bar events are handled here first, updating the label on user drags, and
 * then passed on to seekListener. Button clicks go straight to the listener given to
 * setOnMenuItemClickListener.
 */
package jp.co.dalvozo.mcbook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.PageHistory;
import jp.co.dalvozo.mcbook.sheet.SheetView;
import jp.co.dalvozo.mecl.SheetInfo;

import unnamed.PageController;

public class BottomPageSelectorView extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    public final ImageButton leftEdgeButton;
    public final ImageButton rightEdgeButton;
    public final PageSelector pageSelector;
    public final TextView statusText;
    public PageController pageController;
    public SeekBar.OnSeekBarChangeListener seekListener = null;
    /**
     * Seek bar maximum that refreshState applies. It stays zero until setContentSize is called.
     */
    public int contentSize = 0;

    public BottomPageSelectorView(Context context) {
        this(context, null);
    }

    public BottomPageSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomPageSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The layout must be added before the findViewById calls below, because they search this
        // view's own children.
        addView(View.inflate(getContext(), R.layout.mor_bottom_page_selector, null));

        leftEdgeButton = (ImageButton) findViewById(R.id.mor_btn_page_left_edge);
        rightEdgeButton = (ImageButton) findViewById(R.id.mor_btn_page_right_edge);
        pageSelector = (PageSelector) findViewById(R.id.mor_page_selector);
        // The view listens to its own seek bar so it can update the label before passing each
        // event on to seekListener.
        pageSelector.setOnSeekBarChangeListener(this);
        // The seek bar starts hidden and this class never shows it; callers can show it through
        // the public pageSelector field.
        pageSelector.setVisibility(View.GONE);
        statusText = (TextView) findViewById(R.id.mor_page_status);
    }

    /**
     * Consumes every touch so taps on the bar's empty areas do not reach the views underneath.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public void setContentSize(int size) {
        contentSize = size;
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.seekListener = listener;
    }

    /**
     * One listener serves the history button and both edge buttons, so it must tell them apart by
     * view id.
     */
    public void setOnMenuItemClickListener(View.OnClickListener listener) {
        findViewById(R.id.mor_btn_history).setOnClickListener(listener);
        findViewById(R.id.mor_btn_page_left_edge).setOnClickListener(listener);
        findViewById(R.id.mor_btn_page_right_edge).setOnClickListener(listener);
    }

    public final void refreshState() {
        // シークバーの状態更新
        pageSelector.setDirection(pageController.getParams().direction);
        // The maximum is set before the progress so the new position is not clamped to an old
        // maximum.
        pageSelector.setMax(contentSize);
        pageSelector.setProgress(pageController.getDisplayTextPosition());

        // ページステータスの更新
        String status;
        int displayTextPosition = pageController.getDisplayTextPosition();
        int sectionLength = pageController.getSectionLength();
        // The label shows position over section length as a percentage; for example, position 250
        // of 1000 gives 25.0, formatted by the string resource.
        status = String.format(getContext().getString(R.string.mor_text_pos_percent_format),displayTextPosition * 100.0f / sectionLength);
        statusText.setText(status);

        // 左端ボタン・右端ボタンの更新
        updateEdgeButtons();
    }

    public final void updateEdgeButtons() {
        SheetInfo sheetInfo;
        // Direction 0 puts "previous" on the left button and direction 1 puts it on the right. Any
        // other value leaves both buttons unchanged.
        switch (pageController.getParams().direction) {
            case 0:
                // 左端ボタンが前ページ側
                leftEdgeButton.setEnabled(pageController.getPageNumber() > 1);
                // These branches require the controller to be a SheetView. A null sheetInfo counts
                // as not the last page, so the next-side button stays enabled.
                sheetInfo = ((SheetView) pageController).sheetInfo;
                rightEdgeButton.setEnabled(!(sheetInfo != null && sheetInfo.isLastPage()));
                leftEdgeButton.setContentDescription(getResources().getString(R.string.mor_content_description_previous));
                rightEdgeButton.setContentDescription(getResources().getString(R.string.mor_content_description_next));
                break;

            case 1:
                // 左端ボタンが次ページ側
                sheetInfo = ((SheetView) pageController).sheetInfo;
                leftEdgeButton.setEnabled(!(sheetInfo != null && sheetInfo.isLastPage()));
                rightEdgeButton.setEnabled(pageController.getPageNumber() > 1);
                leftEdgeButton.setContentDescription(getResources().getString(R.string.mor_content_description_next));
                rightEdgeButton.setContentDescription(getResources().getString(R.string.mor_content_description_previous));
                break;
        }
    }

    /**
     * Re-applies the controller's position to the seek bar. Setting an unchanged progress does
     * nothing in ProgressBar, so stepping back by one first makes the second call a real change
     * that redraws the bar and notifies listeners with fromUser false.
     */
    public final Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (pageController != null && pageSelector != null) {
                // 進捗を一度ずらしてから再設定する
                pageSelector.setProgress(pageController.getDisplayTextPosition() - 1);
                pageSelector.setProgress(pageController.getDisplayTextPosition());
            }
        }
    };

    // SeekBar.OnSeekBarChangeListener callbacks -->

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        String status;
        // Only user drags update the label here, and the ratio uses the seek bar maximum
        // (contentSize). Programmatic changes rely on refreshState for the label.
        if (fromUser) {
            int max = seekBar.getMax();
            status = String.format(getContext().getString(R.string.mor_text_pos_percent_format),progress * 100.0f / max);
            statusText.setText(status);
        }

        // Every change is forwarded, whether or not the user made it.
        if (seekListener != null) {
            seekListener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
        if (seekListener != null) {
            seekListener.onStartTrackingTouch(seekBar);
        }
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (seekListener != null) {
            seekListener.onStopTrackingTouch(seekBar);
        }
    }

    public final void updateHistoryButton(PageHistory pageHistory) {
        ImageButton historyButton = (ImageButton) findViewById(R.id.mor_btn_history);
        // Forward is preferred: the icon shows forward if an entry exists after position, back if
        // one exists only before it, and none otherwise. For example, stack size 3 at position 2
        // gives back, and stack size 1 at position 0 gives none with the button disabled.
        if (pageHistory.position + 1 >= 0 && pageHistory.position + 1 < pageHistory.pageStack.size()) {
            historyButton.setImageResource(R.drawable.v_mcc_menu_history_forward);
            historyButton.setEnabled(true);
        } else if (pageHistory.position - 1 >= 0 && pageHistory.position - 1 < pageHistory.pageStack.size()) {
            historyButton.setImageResource(R.drawable.v_mcc_menu_history_back);
            historyButton.setEnabled(true);
        } else {
            historyButton.setImageResource(R.drawable.v_mcc_menu_history_none);
            historyButton.setEnabled(false);
        }
    }
}
