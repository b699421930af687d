/*
 * Back-press handler for the main reader screen that closes open overlays before leaving. One
 * check covers the separation image or else the bottom settings. The store induction view and the
 * selection menu are checked separately. These three checks are not chained, so several can close
 * on the same press. After that, audio playback, video, the float window and back navigation in
 * the web layout are tried one at a time, each only if nothing closed yet. The activity finishes
 * with a null result only when nothing applied and no auto-hide is scheduled.
 */
package jp.co.dalvozo.mcbook;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.activity.OnBackPressedCallback;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.sheet.TopLayerView;
import jp.co.dalvozo.mcbook.widget.BottomSettingView;
import jp.co.dalvozo.mcbook.widget.FloatWindowView;
import jp.co.dalvozo.mcbook.widget.AccessibilityEventRunnable;

import unnamed.LayerHolder;

public final class MainBackCallback extends OnBackPressedCallback {
    public final MainActivity activity;

    public MainBackCallback(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        boolean closed = false;

        View sepImg = this.activity.separationImageView;
        if (sepImg != null && sepImg.isShown()) {
            // Fade out the separation image
            MainActivity mainActivity = this.activity;
            View imageView = mainActivity.separationImageView;
            if (imageView != null) {
                imageView.setVisibility(View.INVISIBLE);
                Animation animation = AnimationUtils.loadAnimation(mainActivity, R.anim.mor_fade_out);
                animation.setAnimationListener(new ZoomPopAnimationListener(mainActivity));
                mainActivity.separationImageView.startAnimation(animation);
            }
            closed = true;
        } else if (this.activity.bottomSettingView != null && this.activity.bottomSettingView.isShown()) {
            BottomSettingView settingView = this.activity.bottomSettingView;
            View currentPage = settingView.currentPanel;
            // From one of the five setting sub-panels, the press returns to the main panel and
            // posts an accessibility event on its title. From any other panel, or with no current
            // panel, it hides the whole bottom setting.
            if (currentPage != null && (currentPage.equals(settingView.screenPanel)
                    || settingView.currentPanel.equals(settingView.effectPanel)
                    || settingView.currentPanel.equals(settingView.fontPanel)
                    || settingView.currentPanel.equals(settingView.colorPanel)
                    || settingView.currentPanel.equals(settingView.pageTurningPanel))) {
                // Go back from a sub page to the display setting page
                settingView.showPanel(settingView.mainPanel, true);
                View title = settingView.mainPanel.findViewById(R.id.mor_setting_display_title);
                settingView.post(new AccessibilityEventRunnable(title));
            } else {
                this.activity.hideBottomSetting();
            }
            closed = true;
        }
        if (this.activity.storeInductionView.isContentVisible()) {
            View storeView = this.activity.storeInductionView;
            synchronized (storeView) {
                storeView.setVisibility(View.GONE);
                closed = true;
            }
        }
        if (this.activity.selectMenuView != null && this.activity.selectMenuView.isShown()) {
            this.activity.hideSelectionMenu();
            if (this.activity.sheetView != null) {
                LayerHolder selection = this.activity.sheetView.sheetSelection;
                if (selection != null) {
                    // The selection holder is cast to TopLayerView so its selection can be cleared
                    // along with the menu.
                    TopLayerView layer = (TopLayerView) selection;
                    layer.clearSelection();
                }
            }
            closed = true;
        }

        // Audio is stopped, with a toast, only when no overlay closed above. So one press never
        // both closes an overlay and stops playback.
        if (!closed && this.activity.mediaPlayer != null && this.activity.mediaPlayer.isStarted()) {
            this.activity.mediaPlayer.stop();
            this.activity.showToast(this.activity.getString(R.string.mor_toast_audio_stop), (Integer) null);
            closed = true;
        }
        if (!closed && this.activity.videoView != null && this.activity.videoView.isOpened()) {
            this.activity.videoView.close();
            closed = true;
        }
        if (!closed && this.activity.popupHost != null) {
            View floatView = this.activity.popupHost.floatWindow;
            if (floatView != null && floatView.isShown()) {
                if (this.activity.popupHost != null) {
                    FloatWindowView floatWindow = this.activity.popupHost.floatWindow;
                    if (floatWindow != null) {
                        floatWindow.hide();
                    }
                }
                closed = true;
            }
        }
        // A true result from goBackInWebLayout counts as handling the press.
        if (!closed && this.activity.sheetView != null && this.activity.sheetView.goBackInWebLayout()) {
            closed = true;
        }

        // A scheduled auto-hide also prevents finishing, even when nothing else was closed.
        if (this.activity.autoHideScheduled) {
            closed = true;
        }
        if (closed) {
            return;
        }
        // The cast selects the Intent overload of finishWithResult.
        this.activity.finishWithResult((Intent) null);
    }
}
