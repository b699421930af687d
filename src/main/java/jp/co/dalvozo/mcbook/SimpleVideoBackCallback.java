/*
 * Back-press handler for the video screen, active from the moment it is created. It first hides
 * the video view's media controller if that controller is showing, then finishes the activity. The
 * activity is finished every time, even when the view or its controller is null.
 */
package jp.co.dalvozo.mcbook;

import android.widget.MediaController;

import androidx.activity.OnBackPressedCallback;

import jp.co.dalvozo.mcbook.media.SimpleVideoView;

public final class SimpleVideoBackCallback extends OnBackPressedCallback {
    public final SimpleVideoActivity activity;

    public SimpleVideoBackCallback(SimpleVideoActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        SimpleVideoView videoView = this.activity.videoView;
        if (videoView != null) {
            MediaController mediaController = videoView.mediaController;
            if (mediaController != null && mediaController.isShowing()) {
                videoView.mediaController.hide();
            }
        }
        this.activity.finish();
    }
}
