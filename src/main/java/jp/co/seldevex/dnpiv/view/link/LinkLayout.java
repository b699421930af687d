/*
 * Holds LinkArea children over a page and drives them. addArea attaches an area and starts its
 * three tasks on new Handlers, and clearAreas cancels those callbacks and removes every area.
 * setLinkAreaPosition maps each area's frame and children through the display matrix. Every direct
 * child must be a LinkArea, because the loops cast without checking. As an AnimationListener, the
 * layout shows itself when an animation starts and hides when it ends.
 */
package jp.co.seldevex.dnpiv.view.link;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import unnamed.FloatSize;
import unnamed.LinkAreaPoller;
import unnamed.LinkAreaUpdater;
import unnamed.ViewCallbackTask;

/**
 * 表示行列に合わせてLinkAreaを配置するレイアウト
 */
public class LinkLayout extends FrameLayout implements Animation.AnimationListener {
    // --------------------------- コンストラクタ --------------------------- //
    public LinkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * linkAreaを追加し、各Handlerで処理を開始する
     */
    public final void addArea(LinkArea linkArea) {
        super.addView(linkArea);
        linkArea.setVisibility(VISIBLE);

        // new Handler() binds to the calling thread's Looper, so addArea must run on a thread that
        // has one, and the tasks run there. Each task is stored on the area so clearAreas can
        // remove exactly that callback.
        linkArea.refreshHandler = new Handler();
        linkArea.refreshHandler.post(linkArea.refreshTask = new LinkAreaPoller(linkArea));
        linkArea.visibilityHandler = new Handler();
        linkArea.visibilityHandler.post(linkArea.visibilityTask = new ViewCallbackTask(linkArea, 0));
        linkArea.animationHandler = new Handler();
        linkArea.animationHandler.post(linkArea.animationTask = new LinkAreaUpdater(linkArea));
    }

    /**
     * 中身のアニメーション停止
     * 配下のリンクも破棄
     */
    public final void clearAreas() {
        clearAnimation();
        // Each area's pending callbacks and inner views are removed before the areas themselves
        // are detached.
        for (int i = 0; i < this.getChildCount(); i++) {
            LinkArea linkArea = (LinkArea) this.getChildAt(i);
            // The null checks cover areas that never went through addArea.
            if (linkArea.refreshHandler != null)
                linkArea.refreshHandler.removeCallbacks(linkArea.refreshTask);
            if (linkArea.animationHandler != null)
                linkArea.animationHandler.removeCallbacks(linkArea.animationTask);
            if (linkArea.visibilityHandler != null)
                linkArea.visibilityHandler.removeCallbacks(linkArea.visibilityTask);
            linkArea.removeAllViews();
        }
        removeAllViews();
    }

    // 配下のアニメーションを停止して非表示にする
    public final void stopAnimations() {
        // Clears animations on the inner ProgressBar of progress views and on other children
        // directly. The LinkArea's own animation is left untouched, and the whole layout is hidden
        // afterwards.
        int linkAreaNum = this.getChildCount();
        for (int j = 0; j < linkAreaNum; j++) {
            final LinkArea linkArea = (LinkArea) this.getChildAt(j);
            int childViewNum = linkArea.getChildCount();

            for (int i = 0; i < childViewNum; i++) {

                View progressView = linkArea.getChildAt(i);

                if (progressView instanceof RichProgressView) {
                    ProgressBar progressBar = ((RichProgressView) progressView).progressBar;
                    progressBar.clearAnimation();
                } else if (progressView instanceof RichProgressHorizontalView){
                    ProgressBar progressHorizontalBar = ((RichProgressHorizontalView) progressView).progressBar;
                    progressHorizontalBar.clearAnimation();
                } else {
                    progressView.clearAnimation();
                }

            }
        }
        this.setVisibility(View.INVISIBLE);
    }

    // -------------------------- display matrix --------------------------- //
    /**
     * display_matrixに対する処理。
     */
    public void setLinkAreaPosition(final Matrix displayMatrix) {
        // Example: origin (25,45), baseSize 200x100, matrix scale 1.5, translation (10,0) gives
        // drawPos (47.5,67.5), drawSize 300x150 and background bounds 47, 67, 347, 217.
        int linkAreaNum = this.getChildCount();
        for (int j = 0; j < linkAreaNum; j++) {
            LinkArea linkArea = (LinkArea) this.getChildAt(j);
            View backgroundView = linkArea.backgroundView;
            PointF origin = linkArea.origin;
            FloatSize baseSize = linkArea.baseSize;
            PointF drawPos = linkArea.drawPos;
            FloatSize drawSize = linkArea.drawSize;
            if (backgroundView != null) {
                float[] values = new float[9];
                displayMatrix.getValues(values);
                float px = origin.x * values[Matrix.MSCALE_X] + values[Matrix.MTRANS_X];
                float py = origin.y * values[Matrix.MSCALE_X] + values[Matrix.MTRANS_Y];

                float ex = baseSize.width * values[Matrix.MSCALE_X];
                float ey = baseSize.height * values[Matrix.MSCALE_Y];

                // Kept on the area so LinkArea.onLayout can reapply the same background bounds
                // later.
                drawPos.set(px, py);
                drawSize.width = ex;
                drawSize.height = ey;

                backgroundView.layout((int) drawPos.x, (int) drawPos.y, (int) (drawPos.x + drawSize.width), (int) (drawPos.y + drawSize.height));
            }
            // Children that were never created, such as a progress view skipped because it is
            // hidden, stay null and are skipped.
            LinkAreaChildLayout progressView = linkArea.progressView;
            if (progressView != null) {
                progressView.applyMatrix(displayMatrix);
            }

            LinkAreaChildLayout pendingIcon = linkArea.pendingIcon;
            if (pendingIcon != null) {
                pendingIcon.applyMatrix(displayMatrix);
            }

            LinkAreaChildLayout iconImage = linkArea.readyIcon;
            if (iconImage != null) {
                iconImage.applyMatrix(displayMatrix);
            }

            LinkAreaChildLayout horizontalProgressView = linkArea.horizontalProgressView;
            if (horizontalProgressView != null) {
                horizontalProgressView.applyMatrix(displayMatrix);
            }

        }
    }

    // -------------------------- Animation Callback --------------------------- //
    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        setVisibility(VISIBLE);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        setVisibility(INVISIBLE);
    }
}
