/*
 * A display-settings menu with three entries and a backdrop. onClick dispatches on view id, hides
 * this menu through the PageViewActivity that the listener must be, and opens the chosen
 * sub-screen. The screen-effect entry connects a 0–100 brightness SeekBar to the activity's
 * DimmingControl, starting from ReaderSettings. The page-turning entry rebuilds two TapAreaView
 * instances and sizes a SeekBar from the cached screen size. setListener must run before any
 * click, or onClick throws Kotlin's uninitialized-property exception.
 */
package jp.co.seldevex.dnpiv.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.seldevex.dnpiv.activity.PageViewActivity;
import jp.co.seldevex.dnpiv.view.taparea.TapAreaView;
import jp.co.seldevex.eps.ebook_app.android.R;

import kotlin.jvm.internal.Intrinsics;
import unnamed.DeviceLayoutInfo;
import unnamed.DimmingControl;
import unnamed.DisplaySettingsClickListener;
import unnamed.OpacitySeekListener;
import unnamed.PageTurnSeekListener;
import unnamed.ReaderSettings;
import unnamed.TapAreaController;

public final class DisplaySettingMenuView extends LinearLayout implements View.OnClickListener {

    public DisplaySettingMenuListener listener;

    public DisplaySettingMenuView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onClick(final View v) {
        switch (v.getId()) {
            case R.id.v_dnpiv_display_setting_menu:
                {
                    final DisplaySettingMenuListener l = this.listener;
                    // The trailing throw null is never reached, because the call before it always
                    // throws; it only marks the branch as ending.
                    if(l == null) { Intrinsics.throwUninitializedPropertyAccessException("_listener"); throw null; }

                    final PageViewActivity activity = (PageViewActivity) l;
                    activity.displaySettingMenuView.setVisibility(GONE);
                    activity.isSettingMenuShown = false;
                    activity.onSettingMenuClosed();
                }
                break;
            case R.id.v_dnpiv_display_setting_screen_layout:
                {
                    final DisplaySettingMenuListener l = this.listener;
                    if(l == null) { Intrinsics.throwUninitializedPropertyAccessException("_listener"); throw null; }

                    final PageViewActivity activity = (PageViewActivity) l;
                    // Shows the screen settings before hiding this menu. isSettingMenuShown and
                    // onSettingMenuClosed are left untouched, so the activity still treats a
                    // setting menu as shown.
                    activity.screenSettingView.setVisibility(VISIBLE);
                    activity.displaySettingMenuView.setVisibility(GONE);
                }
                break;
            case R.id.v_dnpiv_display_setting_screen_effect_layout:
                {
                    final DisplaySettingMenuListener l = this.listener;
                    if(l == null) { Intrinsics.throwUninitializedPropertyAccessException("_listener"); throw null; }

                    final PageViewActivity activity = (PageViewActivity) l;
                    // bindViews runs before the sub-screen is shown. The lookups below go through
                    // the activity because these views are outside this menu.
                    activity.screenEffectSettingView.bindViews();
                    activity.screenEffectSettingView.setVisibility(VISIBLE);

                    final View layerView = activity.findViewById(R.id.v_dnpiv_brightness_layer_layout);
                    final DimmingControl control = activity.dimmingControl;
                    final SeekBar seekBar = activity.findViewById(R.id.v_dnpiv_brightness_adjust_seek_bar);
                    // The control's seek bar and layer references are reassigned on every open, so
                    // views from an earlier open are replaced.
                    control.seekBar = seekBar;
                    control.view = layerView;
                    // The stored brightness goes straight onto the 0–100 scale; SeekBar clamps any
                    // value outside that range.
                    seekBar.setMax(100);
                    final int val = ReaderSettings.INSTANCE.brightness;
                    seekBar.setProgress(val);
                    seekBar.setOnSeekBarChangeListener(new OpacitySeekListener(control));

                    final TextView textView = activity.findViewById(R.id.v_dnpiv_system_setting_screen);
                    textView.setOnClickListener(new DisplaySettingsClickListener(activity));
                    DimmingControl.applyDimming(layerView);

                    activity.displaySettingMenuView.setVisibility(View.GONE);
                }
                break;
            case R.id.v_dnpiv_display_setting_page_turning_layout:
                {
                    final DisplaySettingMenuListener l = this.listener;
                    if(l == null) { Intrinsics.throwUninitializedPropertyAccessException("_listener"); throw null; }

                    final PageViewActivity activity = (PageViewActivity) l;
                    activity.pageTurningSettingMenuView.setVisibility(VISIBLE);

                    final TapAreaController controller = activity.tapAreaController;
                    // New TapAreaView instances replace those from an earlier open, and
                    // removeAllViews first keeps the container from collecting old areas.
                    controller.leftArea = new TapAreaView(activity);
                    controller.rightArea = new TapAreaView(activity);
                    final RelativeLayout layout = activity.findViewById(R.id.v_dnpiv_tap_area_adjust_layout);
                    controller.container = layout;
                    layout.removeAllViews();
                    layout.addView(controller.leftArea);
                    layout.addView(controller.rightArea);

                    final SeekBar tapAdjustSeekBar = activity.findViewById(R.id.v_dnpiv_tap_area_adjust_seek_bar);

                    // Thickness is 10% and margin 40% of the cached height in landscape, or of the
                    // cached width otherwise, using integer division. Example: width 1080 in
                    // portrait gives thickness 108 and margin 432.
                    final TapAreaController.TapAreaParams param = new TapAreaController.TapAreaParams();
                    param.thickness = 0;
                    param.margin = 0;
                    final Point size = DeviceLayoutInfo.getInstance().cachedSize;
                    final int orientation = activity.getResources().getConfiguration().orientation;
                    if ( orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        final int y = size.y;
                        param.thickness = (y * 10) / 100;
                        param.margin = (y * 40) / 100;
                    }
                    else { // 縦向き時
                        final int x = size.x;
                        param.thickness = (x * 10) / 100;
                        param.margin = (x * 40) / 100;
                    }

                    final int val = ReaderSettings.INSTANCE.tapAreaPosition;
                    // The bar maps thickness..margin onto 0..(margin - thickness), so the stored
                    // position is shifted down by thickness. Example: thickness 108, margin 432
                    // and stored 200 give max 324 and progress 92.
                    tapAdjustSeekBar.setMax(param.margin - param.thickness);
                    tapAdjustSeekBar.setProgress(val - (param.thickness));
                    tapAdjustSeekBar.setOnSeekBarChangeListener(new PageTurnSeekListener(controller, param, activity));

                    activity.displaySettingMenuView.setVisibility(GONE);
                }
                break;
        }
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();

        // findViewById checks the view itself before its children, so this can return this menu.
        // The assignment needs the match to be a DisplaySettingMenuView.
        final DisplaySettingMenuView menuLayout = this.findViewById(R.id.v_dnpiv_display_setting_menu);
        menuLayout.setOnClickListener(this);
        this.findViewById(R.id.v_dnpiv_display_setting_screen_layout).setOnClickListener(this);
        this.findViewById(R.id.v_dnpiv_display_setting_screen_effect_layout).setOnClickListener(this);
        this.findViewById(R.id.v_dnpiv_display_setting_page_turning_layout).setOnClickListener(this);
    }

    public final void setListener(final DisplaySettingMenuListener listener) {
        this.listener = listener;
    }

    public interface DisplaySettingMenuListener {
    }
}
