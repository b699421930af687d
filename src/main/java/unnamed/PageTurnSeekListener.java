/*
 * Moves the page-turn tap areas while the user drags a seek bar and stores the chosen position in
 * ReaderSettings. Starting a drag shows the tap-area container, redraws the areas and may dim the
 * settings menu. Each progress change redraws them through TapAreaController.updateAreas.
 * Releasing hides the container, saves the position and restores the menu's opacity.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import jp.co.seldevex.eps.ebook_app.android.R;

// ---------------------------------------------------------------------------
//・PageTurnSeekListener : ページめくりSeekBar操作イベント
// ---------------------------------------------------------------------------
public final class PageTurnSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final TapAreaController _menu;
    public final TapAreaController.TapAreaParams _settings;
    public final Activity _activity;

    public PageTurnSeekListener(TapAreaController menu, TapAreaController.TapAreaParams settings, Activity context) {
        _menu = menu;
        _settings = settings;
        _activity = context;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each redraw uses the screen size cached in DeviceLayoutInfo, and it runs for every
        // progress change, not only those made by the user.
        Point size = DeviceLayoutInfo.getInstance().cachedSize;
        TapAreaController.TapAreaParams settings = this._settings;
        Activity context = this._activity;
        TapAreaController.updateAreas(_menu, size, progress, settings, context);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        TapAreaController menu = this._menu;
        // The tap-area overlay is shown while dragging and hidden (INVISIBLE) on release.
        menu.container.setVisibility(View.VISIBLE);
        Point size = DeviceLayoutInfo.getInstance().cachedSize;
        int progress = seekBar.getProgress();
        TapAreaController.TapAreaParams settings = this._settings;
        Activity context = this._activity;
        TapAreaController.updateAreas(menu, size, progress, settings, context);
        ReaderSettings s = ReaderSettings.INSTANCE;
        // In multi-window, page turn mode 2 or landscape, the settings menu is dimmed to half
        // opacity while dragging.
        if (DeviceLayoutInfo.isInMultiWindow(context) || s.pageTurnMode == 2 || context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout sliderView = (LinearLayout)context.findViewById(R.id.v_dnpiv_page_turning_setting_menu);
            sliderView.setAlpha(0.5f);
        }
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        TapAreaController menu = this._menu;
        menu.container.setVisibility(View.INVISIBLE);
        ReaderSettings s = ReaderSettings.INSTANCE;
        // The saved position adds the area thickness to the progress: progress 40 with thickness
        // 20 stores 60.
        s.tapAreaPosition = seekBar.getProgress() + this._settings.thickness;
        Activity context = this._activity;
        // Keep this condition in step with the one in onStartTrackingTouch, or the menu dimmed
        // there may stay at half opacity.
        if (DeviceLayoutInfo.isInMultiWindow(context) || s.pageTurnMode == 2 || DeviceLayoutInfo.getOrientation(context) == 2) {
            LinearLayout sliderView = (LinearLayout)context.findViewById(R.id.v_dnpiv_page_turning_setting_menu);
            sliderView.setAlpha(1.0f);
        }
    }
}
