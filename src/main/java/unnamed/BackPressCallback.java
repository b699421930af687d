/*
 * Handles the system back press for three activities, choosing the behaviour by the mode given at
 * construction. Mode 0 hands off to the comment editor's cancel handling. Mode 1 releases the
 * video view and then finishes the video activity. Any other mode closes the tab list's store
 * induction view first, and finishes the activity only when that view is not showing. The activity
 * passed in must match the mode, because each branch casts it.
 */
package unnamed;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import jp.co.seldevex.dnpiv.activity.CommentEditActivity;
import jp.co.seldevex.dnpiv.activity.SimpleVideoActivity;
import jp.co.seldevex.dnpiv.activity.TabListActivity;
import jp.co.seldevex.dnpiv.view.SimpleVideoView;

public final class BackPressCallback extends OnBackPressedCallback {
    public final int mode;
    public final ComponentActivity activity;

    public BackPressCallback(ComponentActivity activity, int mode) {
        // Passing true makes the callback enabled from the start, so it intercepts back presses as
        // soon as it is registered.
        super(true);
        this.mode = mode;
        this.activity = activity;
    }

    @Override // androidx.activity.OnBackPressedCallback
    public final void handleOnBackPressed() {
        int i = this.mode;
        ComponentActivity componentActivity = this.activity;
        switch (i) {
            case 0:
                CommentEditActivity.handleCancel((CommentEditActivity) componentActivity);
                return;
            case 1:
                SimpleVideoActivity simpleVideoActivity = (SimpleVideoActivity) componentActivity;
                SimpleVideoView simpleVideoView = simpleVideoActivity.videoView;
                if (simpleVideoView != null) {
                    simpleVideoView.release(true);
                    // Clearing the field means a repeated back press skips the release step.
                    simpleVideoActivity.videoView = null;
                }
                simpleVideoActivity.finish();
                return;
            default:
                TabListActivity tabListActivity = (TabListActivity) componentActivity;
                // While the view is showing, leaving takes two presses: the first hides the view,
                // the second finishes the activity.
                if (tabListActivity.storeInductionView.isVisibleNow()) {
                    tabListActivity.storeInductionView.hide();
                    return;
                } else {
                    tabListActivity.finish();
                    return;
                }
        }
    }
}
