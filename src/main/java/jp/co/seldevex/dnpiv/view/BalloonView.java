/*
 * A tutorial balloon that shows one of three triangle pointers and either centers its body or pins
 * it to the top right. setOrientation does that placement from the topRightTriangle and
 * fixedTriangle flags and the device orientation. It runs again on inflate, on a configuration
 * change and from each flag setter. Clicks on the balloon or its close button hide it through the
 * PageViewActivity that the listener must be. Any change away from VISIBLE plays an exit
 * animation.
 */
package jp.co.seldevex.dnpiv.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.seldevex.dnpiv.activity.PageViewActivity;
import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.DeviceLayoutInfo;
import unnamed.ToolbarAlignTask;

public class BalloonView extends RelativeLayout implements View.OnClickListener {
    public BalloonListener listener;
    /**
     * Read only while topRightTriangle is false; when set, the bottom triangle shows in both
     * orientations.
     */
    public boolean fixedTriangle = false;
    /**
     * Overrides fixedTriangle and orientation: only the top-right triangle shows, and the body is
     * pinned to the parent's top right.
     */
    public boolean topRightTriangle = false;

    public BalloonView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Exactly one triangle ends VISIBLE, and the others become INVISIBLE rather than GONE, so they
     * still take layout space. Example: both flags false gives the top triangle in landscape and
     * the bottom triangle in portrait.
     */
    private void setOrientation(final int orientation) {
        final View t = this.findViewById(R.id.v_dnpiv_balloon_triangle_top );
        final View b = this.findViewById(R.id.v_dnpiv_balloon_triangle_bottom );
        final View tr = this.findViewById(R.id.v_dnpiv_balloon_triangle_top_right );
        if (this.topRightTriangle) {
            tr.setVisibility(VISIBLE);
            t.setVisibility(INVISIBLE);
            b.setVisibility(INVISIBLE);
        }
        else {
            tr.setVisibility(INVISIBLE);
            if (fixedTriangle) { // 下に固定
                t.setVisibility(INVISIBLE);
                b.setVisibility(VISIBLE);
            }
            else {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    t.setVisibility(VISIBLE);
                    b.setVisibility(INVISIBLE);
                } else {
                    t.setVisibility(INVISIBLE);
                    b.setVisibility(VISIBLE);
                }
            }
        }

        final View layout = this.findViewById(R.id.v_dnpiv_balloon_layout);
        final RelativeLayout.LayoutParams params = (LayoutParams) layout.getLayoutParams();
        if (this.topRightTriangle) { // 右上
            params.removeRule(RelativeLayout.CENTER_IN_PARENT);
            params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            // After removeRule, addRule with 0 keeps CENTER_IN_PARENT off, while -1
            // (RelativeLayout.TRUE) turns the top and right alignment on.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            // Only the left and bottom margins are reset here; the top and right margins keep
            // whatever values they had.
            params.leftMargin = 0;
            params.bottomMargin = 0;
            layout.setLayoutParams(params);
            // レイアウト配置後にupdate
            final View up = this.findViewById(R.id.v_dnpiv_balloon_triangle_top_right);
            // The post lets the ToolbarAlignTask run after the layout pass that setLayoutParams
            // requests, and it receives this view, the body and the top-right triangle.
            layout.post( new ToolbarAlignTask(this, layout, up));
        }
        else { // 中央
            // Clears the top-right pinning so it can't combine with centering, and zeroes all four
            // margins.
            params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            params.topMargin = 0;
            params.rightMargin = 0;
            params.leftMargin = 0;
            params.bottomMargin = 0;
            layout.setLayoutParams(params);
        }
    }

    @Override
    public final void onClick(final View v) {
        // The balloon's own background and the close button both close it. The listener is cast to
        // PageViewActivity, so any other BalloonListener throws ClassCastException here; with no
        // listener the click does nothing.
        switch (v.getId()) {
            case R.id.v_dnpiv_tutorial_balloon_view:
            case R.id.v_dnpiv_balloon_close:
                if (this.listener != null) {
                    final PageViewActivity activity = (PageViewActivity) this.listener;
                    // Hides the view held in the activity's tutorialBalloonView field, then
                    // notifies the activity.
                    activity.tutorialBalloonView.setVisibility(GONE);
                    activity.onTutorialBalloonClosed();
                }
                break;
        }
    }

    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.setOrientation(newConfig.orientation);
    }

    @Override
    public final void onFinishInflate() {
        // Child views from the layout XML exist only after inflation, so the first placement and
        // the click wiring happen here rather than in the constructor.
        super.onFinishInflate();

        final Context context = this.getContext();
        final int orientation = DeviceLayoutInfo.getOrientation(context);
        this.setOrientation(orientation);

        this.findViewById(R.id.v_dnpiv_balloon_close).setOnClickListener(this);
        this.setOnClickListener(this);
    }

    @Override
    public final void onVisibilityChanged(final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Fires for INVISIBLE and GONE, including a change on an ancestor, and animates whichever
        // view's visibility changed.
        if (visibility != VISIBLE) {
            final Context context = this.getContext();
            changedView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.v_dnpiv_balloon_out_invisible));
        }
    }

    /**
     * Places the triangles again right away, so the new flag takes effect without waiting for a
     * configuration change.
     */
    public void setFixedTriangle(final boolean fixedTriangle) {
        this.fixedTriangle = fixedTriangle;
        final Context context = this.getContext();
        final int orientation = DeviceLayoutInfo.getOrientation(context);
        this.setOrientation(orientation);
    }

    public void setListener(final BalloonListener listener) {
        this.listener = listener;
    }

    public void setText(final int titleResId, final int contentResId, final int contentNoteResId) {
        final TextView title = this.findViewById(R.id.v_dnpiv_balloon_title);
        title.setText(titleResId);
        final TextView content = this.findViewById(R.id.v_dnpiv_balloon_content);
        content.setText(contentResId);

        final TextView contentNote = this.findViewById(R.id.v_dnpiv_balloon_content_note);
        // A resource id of 0 means no note: the note view is set GONE instead of showing empty
        // text.
        if (contentNoteResId != 0) {
            contentNote.setText(contentNoteResId);
            contentNote.setVisibility(VISIBLE);
        } else {
            contentNote.setVisibility(GONE);
        }
    }

    public void setTopRightTriangle(final boolean topRightTriangle) {
        this.topRightTriangle = topRightTriangle;
        final Context context = this.getContext();
        final int orientation = DeviceLayoutInfo.getOrientation(context);
        this.setOrientation(orientation);
    }

    public interface BalloonListener {
    }
}
