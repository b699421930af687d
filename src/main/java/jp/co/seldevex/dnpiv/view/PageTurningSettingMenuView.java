/*
 * A page-turning settings menu. setupViews runs on every attach: it wires click handling, loads
 * four checkboxes from ReaderSettings.INSTANCE, then installs change listeners that write each new
 * state straight back. Row clicks flip their checkbox, and the change listener stores the value.
 * For the slide and vertical options, the PageViewActivity that the listener must be is also told
 * through onPageTurningSettingChanged. A click on the backdrop closes the menu.
 */
package jp.co.seldevex.dnpiv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import jp.co.seldevex.dnpiv.activity.PageViewActivity;
import jp.co.seldevex.eps.ebook_app.android.R;

import kotlin.jvm.internal.Intrinsics;
import unnamed.ReaderSettings;

/**
 * Page-turning sub-menu. Each checkbox mirrors a ReaderSettings.INSTANCE value where 2 means on and
 * 1 means off.
 */
public final class PageTurningSettingMenuView extends LinearLayout implements View.OnClickListener {

    /**
     * Must be set before clicks on the backdrop, slide or vertical entries, and must be a
     * PageViewActivity, or onClick throws.
     */
    public PageTurningListener listener;

    public PageTurningSettingMenuView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setupViews() {
        // Runs on every attach, so click listeners are set again each time. Each checkbox gets its
        // state before its change listener, so loading the values writes nothing back.
        this.findViewById(R.id.v_dnpiv_page_turning_setting_menu).setOnClickListener(this);

        final LinearLayout tapSetting = this.findViewById(R.id.v_dnpiv_tap_area_setting_layout);
        // Disabled but given a click listener: a disabled view does not perform clicks, so this
        // handler is not called for it while it stays disabled.
        tapSetting.setEnabled(false);
        tapSetting.setOnClickListener(this);

        this.findViewById(R.id.v_dnpiv_slide_page_turning_layout).setOnClickListener(this);
        {
            final CheckBox checkBox = this.findViewById(R.id.v_dnpiv_checkbox_slide_page_turning);
            // The slide and vertical checkboxes also get this click listener, so a direct tap
            // reaches the activity. The volume-key and anywhere checkboxes get none, so tapping
            // them only updates the setting.
            checkBox.setOnClickListener(this);
            final int slidePageTurning = ReaderSettings.INSTANCE.slidePageTurning;
            // On a later attach the earlier change listener is still installed, but setChecked
            // only notifies on a real state change, so a matching value writes nothing.
            if (slidePageTurning == 2) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            checkBox.setOnCheckedChangeListener(new SlidePageTurningListener());
        }

        this.findViewById(R.id.v_dnpiv_vertical_page_turning_layout).setOnClickListener(this);
        {
            final CheckBox checkBox = this.findViewById(R.id.v_dnpiv_checkbox_vertical_page_turning);
            checkBox.setOnClickListener(this);
            final int verticalPageTurning = ReaderSettings.INSTANCE.verticalPageTurning;
            if (verticalPageTurning == 2) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            checkBox.setOnCheckedChangeListener(new VerticalPageTurningListener());
        }

        this.findViewById(R.id.v_dnpiv_volume_key_page_turning_layout).setOnClickListener(this);
        {
            final CheckBox checkBox = this.findViewById(R.id.v_dnpiv_checkbox_volume_key_page_turning);
            final int volumeKeyPageTurning = ReaderSettings.INSTANCE.volumeKeyPageTurning;
            if (volumeKeyPageTurning == 2) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            checkBox.setOnCheckedChangeListener(new VolumeKeyListener());
        }

        this.findViewById(R.id.v_dnpiv_anywhere_move_to_next_page_layout).setOnClickListener(this);
        {
            final CheckBox checkBox = this.findViewById(R.id.v_dnpiv_checkbox_anywhere_move_to_next_page);
            final int anywhereMoveToNextPage = ReaderSettings.INSTANCE.anywhereMoveToNextPage;
            if (anywhereMoveToNextPage == 2) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            checkBox.setOnCheckedChangeListener(new AnywhereMoveListener());
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.setupViews();
    }

    @Override
    public final void onClick(final View v) {
        switch (v.getId()) {
            case R.id.v_dnpiv_page_turning_setting_menu:
                {
                    final PageTurningListener l = this.listener;
                    // Same close order as the display menu: the view is hidden and
                    // isSettingMenuShown is cleared before onSettingMenuClosed runs.
                    if(l == null) { Intrinsics.throwUninitializedPropertyAccessException("_listener"); throw null; }

                    final PageViewActivity activity = (PageViewActivity) l;
                    activity.pageTurningSettingMenuView.setVisibility(GONE);
                    activity.isSettingMenuShown = false;
                    activity.onSettingMenuClosed();
                }
                break;
            case R.id.v_dnpiv_slide_page_turning_layout:
                {
                    final CheckBox view = this.findViewById(R.id.v_dnpiv_checkbox_slide_page_turning);
                    final boolean checked = view.isChecked();
                    // Flipping the box fires its change listener, which stores the value, so the
                    // setting is already updated when onPageTurningSettingChanged runs below.
                    view.setChecked(!checked);

                    final PageTurningListener l = this.listener;
                    if(l == null) { Intrinsics.throwUninitializedPropertyAccessException("_listener"); throw null; }

                    final PageViewActivity activity = (PageViewActivity) l;
                    activity.onPageTurningSettingChanged();
                }
                break;
            case R.id.v_dnpiv_checkbox_slide_page_turning:
                {
                    // A direct tap has already toggled the box and stored the value through its
                    // change listener before onClick runs, so only the notification is left.
                    final PageTurningListener l = this.listener;
                    if(l == null) { Intrinsics.throwUninitializedPropertyAccessException("_listener"); throw null; }

                    final PageViewActivity activity = (PageViewActivity) l;
                    activity.onPageTurningSettingChanged();
                }
                break;
            case R.id.v_dnpiv_vertical_page_turning_layout:
                {
                    final CheckBox view = this.findViewById(R.id.v_dnpiv_checkbox_vertical_page_turning);
                    final boolean checked = view.isChecked();
                    // Same flow as the slide row: toggle, store through the change listener, then
                    // notify the activity.
                    view.setChecked(!checked);

                    final PageTurningListener l = this.listener;
                    if(l == null) { Intrinsics.throwUninitializedPropertyAccessException("_listener"); throw null; }

                    final PageViewActivity activity = (PageViewActivity) l;
                    activity.onPageTurningSettingChanged();
                }
                break;
            case R.id.v_dnpiv_checkbox_vertical_page_turning:
                {
                    final PageTurningListener l = this.listener;
                    if(l == null) { Intrinsics.throwUninitializedPropertyAccessException("_listener"); throw null; }

                    final PageViewActivity activity = (PageViewActivity) l;
                    activity.onPageTurningSettingChanged();
                }
                break;
            case R.id.v_dnpiv_volume_key_page_turning_layout:
                {
                    final CheckBox view = this.findViewById(R.id.v_dnpiv_checkbox_volume_key_page_turning);
                    final boolean checked = view.isChecked();
                    // Only toggles the box; its change listener stores the value, and the activity
                    // gets no callback for this option.
                    view.setChecked(!checked);
                }
                break;
            case R.id.v_dnpiv_anywhere_move_to_next_page_layout:
                {
                    final CheckBox view = this.findViewById(R.id.v_dnpiv_checkbox_anywhere_move_to_next_page);
                    final boolean checked = view.isChecked();
                    // Same as the volume-key row: the toggle is stored through the change listener
                    // with no activity callback.
                    view.setChecked(!checked);
                }
                break;
        }
    }

    public final void setListener(final PageTurningListener listener) {
        this.listener = listener;
    }

    public interface PageTurningListener {
    }

    // ================ inner classes

    public static final class AnywhereMoveListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // Runs for user taps and for any setChecked call that changes the state, so row clicks
            // are stored through here as well.
            final int value = isChecked ? 2 : 1;
            ReaderSettings.INSTANCE.anywhereMoveToNextPage = value;
        }
    }

    public static final class SlidePageTurningListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // Unchecked stores 1, not 0, matching how setupViews treats any value other than 2 as
            // unchecked.
            final int value = isChecked ? 2 : 1;
            ReaderSettings.INSTANCE.slidePageTurning = value;
        }
    }

    public static final class VerticalPageTurningListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // Reached from both the row toggle and a direct tap, before onClick notifies the
            // activity in the direct-tap case.
            final int flag = isChecked ? 2 : 1;
            ReaderSettings.INSTANCE.verticalPageTurning = flag;
        }
    }

    public static final class VolumeKeyListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
            // This class, like the other three, is static and writes only the ReaderSettings
            // singleton, so it holds no reference to the menu.
            final int value = isChecked ? 2 : 1;
            ReaderSettings.INSTANCE.volumeKeyPageTurning = value;
        }
    }
}
