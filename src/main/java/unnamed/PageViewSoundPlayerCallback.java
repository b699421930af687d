package unnamed;

import jp.co.seldevex.dnpiv.activity.PageViewActivity;
import jp.co.seldevex.dnpiv.view.SoundPlayerView;

/**
 * Lets the sound player place its layout below the status bar of the viewer it plays in.
 */
public final class PageViewSoundPlayerCallback implements SoundPlayerView.ViewPositionAdjustmentCallback {
    public final PageViewActivity activity;

    public PageViewSoundPlayerCallback(PageViewActivity activity) {
        this.activity = activity;
    }
}
