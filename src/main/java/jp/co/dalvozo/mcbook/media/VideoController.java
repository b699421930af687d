/*
 * Builds a video control bar from an inflated layout and manages how it looks: a play and a
 * fullscreen button, a seek bar, and position texts formatted by formatTime. The bar starts
 * hidden, and setControlsShown fades it in or out. After each layout change it switches between a
 * long and a short switch row depending on width. Clicks and seek changes are not handled here but
 * passed to listeners given by the caller.
 */
package jp.co.dalvozo.mcbook.media;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.Constants;

public class VideoController extends LinearLayout {
    
    /**
     * Inflated bar holding all child widgets; its visibility, not this layout's, is what
     * setControlsShown changes.
     */
    public final LinearLayout controllerView;
    /**
     * Two alternative switch rows; layoutUpdater makes one visible and the other invisible.
     */
    public final LinearLayout shortSwitchLayout;
    public final LinearLayout longSwitchLayout;
    /**
     * Pixels per dp, used for the 200 dp width limit.
     */
    public final float density;
    public final ImageButton playButton;
    public final ImageButton fullscreenButton;
    public final SeekBar seekBar;
    public final TextView currentPositionText;
    public final TextView totalPositionText;
    public final TextView compositePositionText;
    /**
     * Last requested state, set even when the visibility already matched.
     */
    public boolean controlsShown;
    
    public final Runnable layoutUpdater = new Runnable() {
        
        @Override
        public void run() {
            if (controllerView != null) {
                // Below 200 dp the short row is used: with density 2.0 the limit is 400 px, so a
                // 360 px wide controller shows the short row. INVISIBLE keeps both rows' space in
                // the layout.
                float desiredControlerWidth = density * 200f;
                float currentControlerWidth = getWidth();
                if (currentControlerWidth < desiredControlerWidth) {
                    longSwitchLayout.setVisibility(INVISIBLE);
                    shortSwitchLayout.setVisibility(VISIBLE);
                } else {
                    longSwitchLayout.setVisibility(VISIBLE);
                    shortSwitchLayout.setVisibility(INVISIBLE);
                }
            }
        }
    };
    
    public VideoController(Context context) {
        super(context);
        controlsShown = false;
        density = context.getResources().getDisplayMetrics().density;
        // Inflated with no parent and added below with explicit params.
        controllerView = (LinearLayout) View.inflate(context, R.layout.mor_video_controller, null);
        // Touches on the bar stop there and do not reach views behind it.
        controllerView.setOnTouchListener(new TouchBlocker());
        // Hidden until setControlsShown(true).
        controllerView.setVisibility(INVISIBLE);
        longSwitchLayout = (LinearLayout) controllerView.findViewById(R.id.mor_video_controller_switch_layout_long);
        shortSwitchLayout = (LinearLayout) controllerView.findViewById(R.id.mor_video_controller_switch_layout_short);
        playButton = (ImageButton) controllerView.findViewById(R.id.mor_video_controller_play);
        fullscreenButton = (ImageButton) controllerView.findViewById(R.id.mor_video_controller_fullscreen);
        currentPositionText = (TextView) controllerView.findViewById(R.id.mor_video_controller_current_position);
        currentPositionText.setText(formatTime(0));
        seekBar = (SeekBar) controllerView.findViewById(R.id.mor_video_controller_seekbar);
        totalPositionText = (TextView) controllerView.findViewById(R.id.mor_video_controller_total_position);
        totalPositionText.setText(formatTime(0));
        compositePositionText = (TextView) controllerView.findViewById(R.id.mor_video_controller_composite_position);
        // The composite text holds both positions as current/total.
        String text = (new StringBuilder(String.valueOf(formatTime(0)))).append("/").append(formatTime(0)).toString();
        compositePositionText.setText(text);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; rule 12 is
        // ALIGN_PARENT_BOTTOM.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
        layoutParams.addRule(12);
        addView(controllerView, layoutParams);
    }
    
    /**
     * Converts milliseconds to minutes and seconds, with minutes first holding total seconds.
     * 125000 gives 125 s, then 2 min 5 s, so 02:05. Minutes are not capped at 59, so 6000000 gives
     * 100:00, and negative input gives zero for both.
     */
    public static String formatTime(int time) {
        int minutes = 0;
        int seconds = 0;
        if (time >= 0) {
            minutes = time / 1000;
            time = minutes / 60;
            seconds = minutes % 60;
            minutes = time;
        }
        return String.format(Constants.locale, "%02d:%02d", 
                new Object[]{Integer.valueOf(minutes), Integer.valueOf(seconds)});
    }
    
    public final void setControlsShown(boolean shown) {
        if (shown) {
            controlsShown = true;
            // Only a change of visibility starts a fade, so repeated calls do not restart it.
            if (controllerView.getVisibility() != 0) {
                controllerView.setVisibility(VISIBLE);
                // Any running fade is cleared so the new 200 ms fade starts from its own first
                // alpha.
                controllerView.clearAnimation();
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(200L);
                controllerView.startAnimation(alphaAnimation);
            }
        } else {
            controlsShown = false;
            if (controllerView.getVisibility() != INVISIBLE) {
                // Visibility becomes INVISIBLE at once; the fade-out is still drawn because the
                // view carries an animation.
                controllerView.setVisibility(INVISIBLE);
                controllerView.clearAnimation();
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(200L);
                controllerView.startAnimation(alphaAnimation);
            }
        }
    }
    
    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // The width check is posted so it runs after this layout pass, when getWidth reflects
            // the new size, and no visibility changes happen mid-layout.
            post(layoutUpdater);
        }
    }
    
    public void setDuration(int duration) {
        // Seek bar progress runs from 0 to this value, so positions set on it must use the same
        // unit.
        seekBar.setMax(duration);
    }
    
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        playButton.setOnClickListener(listener);
        fullscreenButton.setOnClickListener(listener);
    }
    
    public void setOnSeekBarChnageListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        // Seek changes go straight to the caller's listener.
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }
}
