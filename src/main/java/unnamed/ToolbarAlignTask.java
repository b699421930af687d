/*
 * Runnable that lays out two views relative to the toolbar found in the balloon's root view. It
 * pushes anchorView below the toolbar, then sets targetView's right margin so the target centres
 * under the display-setting button. It does nothing until the toolbar has a height, so it must run
 * after layout.
 */
package unnamed;

import android.view.View;
import android.widget.RelativeLayout;

import jp.co.seldevex.dnpiv.view.BalloonView;
import jp.co.seldevex.eps.ebook_app.android.R;

public final class ToolbarAlignTask implements Runnable {
    public final View anchorView;
    public final View targetView;
    public final BalloonView balloonView;

    public ToolbarAlignTask(BalloonView balloonView, View anchorView, View targetView) {
        this.anchorView = anchorView;
        this.targetView = targetView;
        this.balloonView = balloonView;
    }

    @Override
    public final void run() {
        View toolbarView = balloonView.getRootView().findViewById(R.id.v_dnpiv_toolbar);
        // A missing toolbar or one not yet measured (height 0) skips all changes.
        if (toolbarView != null && toolbarView.getHeight() > 0) {
            //Toolbarの直下に配置
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) anchorView.getLayoutParams();
            layoutParams.topMargin = toolbarView.getHeight();
            anchorView.setLayoutParams(layoutParams);

            View displaySettingButton = balloonView.getRootView().findViewById(R.id.v_dnpiv_toolbar_menu_01_display_setting);
            if (displaySettingButton != null) {

                //表示設定ボタンの中央にターゲットの位置を合わせる
                int[] buttonLocation = new int[2];
                displaySettingButton.getLocationOnScreen(buttonLocation);
                int[] anchorLocation = new int[2];
                anchorView.getLocationOnScreen(anchorLocation);

                RelativeLayout.LayoutParams targetLp = (RelativeLayout.LayoutParams) targetView.getLayoutParams();
                // Example: a button at x 300 and 100 wide has its centre at 350; an anchor at x 0
                // and 600 wide has its right edge at 600; a target 40 wide then gets a margin of
                // 600 - 350 - 20 = 230.
                int toolbarButtonCenterPoint = (buttonLocation[0] + (displaySettingButton.getWidth() / 2));
                int anchorRight = anchorLocation[0] + anchorView.getWidth();
                int marginRight = anchorRight - toolbarButtonCenterPoint - targetView.getWidth()/2;
                targetLp.rightMargin = marginRight;
                targetView.setLayoutParams(targetLp);
            }

        }
    }
}
