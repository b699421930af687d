/*
 * Hosts an audio playback control panel that drives a MediaPlayback given through setAudioMedia.
 * The panel is inflated from a single-line or a multi-line layout chosen by multi-window mode,
 * screen size and orientation, and all of its buttons are routed to onClick. A self-reposting
 * runnable polls the player to refresh the seek bar, time text and rate controls. It runs every 50
 * ms while playing and every 200 ms while only visible. Touches on controls cancel the pending
 * HideMenuTask, and a configuration change re-inflates the layout and copies the widget state
 * across.
 */
package jp.co.dalvozo.mcbook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Method;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.media.MediaPlayLegacy;

import unnamed.MediaPlayback;

public class AudioMenuView extends FrameLayout implements View.OnClickListener {
	
	public MediaPlayback mediaPlayer = null;
	/**
	 * Cleared wherever hideTask is removed (touch down, expand, collapse) and by HideMenuTask
	 * itself.
	 */
	public boolean hideScheduled = false;
	/**
	 * True only while a seek-bar drag that began during playback has paused the player; it lets
	 * onStopTrackingTouch resume and keeps the pause icon in updateControls.
	 */
	public boolean seeking = false;
	public final HideMenuTask hideTask = new HideMenuTask(this);
	/**
	 * Set on the panel backgrounds so touches on empty panel space are consumed instead of
	 * reaching views behind the menu.
	 */
	public final ConsumeTouchListener consumeTouchListener = new ConsumeTouchListener();
	/**
	 * ACTION_DOWN cancels any pending hide; returning false for buttons and the seek bar lets
	 * their own click and drag handling go on, while any other view consumes the event.
	 */
	public final OnTouchListener buttonTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				removeCallbacks(hideTask);
				hideScheduled = false;
			}
			
			if (view instanceof Button
			||  view instanceof ImageButton
			||  view instanceof SeekBar) {
				return false;
			}
			return true;
		}
	};
	
	public final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// A drag started while already paused never set seeking, so it leaves the player
			// paused.
			if (AudioMenuView.this.seeking) {
				if (mediaPlayer != null) {
					mediaPlayer.resume();
				}
				AudioMenuView.this.seeking = false;
			}
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				AudioMenuView.this.seeking = true;
				mediaPlayer.pause();
			}
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// progressUpdater's setProgress calls also arrive here with fromUser false; only real
			// drags seek, and both cases refresh the time text.
			if (fromUser) {
				if (mediaPlayer != null) {
					mediaPlayer.seekTo(progress);
				}
			}
			updatePositionText();
		}
	};
	
	public final Runnable progressUpdater = new Runnable() {
		
		@Override
		public void run() {
			if (mediaPlayer != null) {
				View view = findViewById(R.id.mor_seekbar_audio_menu);
				if (view instanceof SeekBar) {
					SeekBar seekbar = (SeekBar) view;
					int curPos  = mediaPlayer.getCurrentPosition();
					int duration = mediaPlayer.getDuration();
					// A negative position or duration shows an empty bar (max 1, progress 0)
					// instead of feeding negative values to the seek bar.
					if (curPos < 0 || duration < 0) {
						seekbar.setMax(1);
						seekbar.setProgress(0);
					}
					else {
						seekbar.setMax(duration);
						seekbar.setProgress(curPos);
					}
				}
				updatePositionText();
				// Once playback has advanced, a MediaPlayLegacy whose getPlayerKind() returns 1
				// gets the rate button disabled and the rate panel closed; every other player
				// enables it.
				if (mediaPlayer != null && mediaPlayer.getCurrentPosition() > 0) {
					boolean rateEnabled = true;
					if (mediaPlayer instanceof MediaPlayLegacy) {
						MediaPlayLegacy mp = (MediaPlayLegacy) mediaPlayer;
						if (mp.getPlayerKind() == 1) {
							rateEnabled = false;
						}
					}
					View rateButton = findViewById(R.id.mor_btn_audio_menu_rate);
					if (rateButton != null) {
						rateButton.setEnabled(rateEnabled);
					}
					if (rateEnabled == false) {
						hideRateMenu(true);
					}
				}
				// Removing before posting keeps at most one queued copy; when the player is
				// neither playing nor the menu visible, polling stops until updateControls posts
				// it again.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					removeCallbacks(progressUpdater);
					postDelayed(progressUpdater, 50L);
				}
				else if (isShown()) {
					removeCallbacks(progressUpdater);
					postDelayed(progressUpdater, 200L);
				}
			}
		}
	};

	public AudioMenuView(Context context) {
		super(context);
		
		initViews();
	}
	
	@SuppressWarnings("deprecation")
	public final void initViews() {
		Configuration config = getResources().getConfiguration();
		
		boolean inMultiWinMode = false;
		
		Context baseCtx = getContext();
		if (baseCtx instanceof Activity) {
			Activity act = (Activity) baseCtx;
			try {
				inMultiWinMode = act.isInMultiWindowMode();
			}
			catch (NoSuchMethodError e) {
				inMultiWinMode = false;
			}
		}
		
		// is the screen layout size at least size 4 (extra large)?
		boolean isAtLeastLarge = false;
		
		if (inMultiWinMode == false) {
			// Configuration#isLayoutSizeAtLeast(int) is looked up by reflection
			Boolean tmp = null;
			
			try {
				// The Method is cached in a static field across instances; any lookup or invoke
				// failure leaves tmp null and isAtLeastLarge false.
				if (layoutSizeMethod == null) {
					layoutSizeMethod = Configuration.class.getMethod("isLayoutSizeAtLeast", new Class[] { int.class });
				}
				if (layoutSizeMethod != null) {
					tmp = (Boolean)layoutSizeMethod.invoke(config, new Object[] { 0x00000004 });
				}
			}
			catch (Exception e) {
				tmp = null;
			}
			
			if (tmp != null) {
				isAtLeastLarge = tmp.booleanValue();
			}
		}
		
		// Multi-window always gets the multi-line layout; otherwise large screens get single-line,
		// and smaller ones use multi-line in portrait and single-line in landscape.
		if (inMultiWinMode) {
			View.inflate(getContext(), R.layout.mor_audio_menu_multiple_line, this);
		}
		else if (isAtLeastLarge) {
			View.inflate(getContext(), R.layout.mor_audio_menu_single_line, this);
		}
		else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {	// if portrait
			View.inflate(getContext(), R.layout.mor_audio_menu_multiple_line, this);
		}
		else {
			View.inflate(getContext(), R.layout.mor_audio_menu_single_line, this);
		}
		
		findViewById(R.id.mor_btn_audio_menu_expand).setOnClickListener(this);
		findViewById(R.id.mor_btn_audio_menu_collapse).setOnClickListener(this);
		findViewById(R.id.mor_btn_audio_menu_pause).setOnClickListener(this);
		findViewById(R.id.mor_btn_audio_menu_stop).setOnClickListener(this);
		findViewById(R.id.mor_btn_audio_menu_continuous).setOnClickListener(this);
		findViewById(R.id.mor_btn_audio_menu_three_rewind).setOnClickListener(this);
		findViewById(R.id.mor_btn_audio_menu_rate).setOnClickListener(this);
		findViewById(R.id.mor_btn_audio_menu_rate_minus).setOnClickListener(this);
		findViewById(R.id.mor_btn_audio_menu_rate_default).setOnClickListener(this);
		findViewById(R.id.mor_btn_audio_menu_rate_plus).setOnClickListener(this);
		((SeekBar)findViewById(R.id.mor_seekbar_audio_menu)).setOnSeekBarChangeListener(seekBarListener);

		findViewById(R.id.mor_layout_audio_menu_main).setOnTouchListener(consumeTouchListener);
		findViewById(R.id.mor_layout_audio_menu_rate).setOnTouchListener(consumeTouchListener);
		// Pause, stop and three-second rewind get only click listeners, so touching them does not
		// cancel a pending hide.
		findViewById(R.id.mor_btn_audio_menu_expand).setOnTouchListener(buttonTouchListener);
		findViewById(R.id.mor_btn_audio_menu_collapse).setOnTouchListener(buttonTouchListener);
		findViewById(R.id.mor_btn_audio_menu_continuous).setOnTouchListener(buttonTouchListener);
		findViewById(R.id.mor_btn_audio_menu_rate).setOnTouchListener(buttonTouchListener);
		findViewById(R.id.mor_btn_audio_menu_rate_minus).setOnTouchListener(buttonTouchListener);
		findViewById(R.id.mor_btn_audio_menu_rate_default).setOnTouchListener(buttonTouchListener);
		findViewById(R.id.mor_btn_audio_menu_rate_plus).setOnTouchListener(buttonTouchListener);
		findViewById(R.id.mor_seekbar_audio_menu).setOnTouchListener(buttonTouchListener);
	}
	
	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		// keep the visible state of the menus
		View view = findViewById(R.id.mor_layout_audio_menu_expand);
		int visibilityExpand = view != null ? view.getVisibility() : VISIBLE;
		
		view = findViewById(R.id.mor_layout_audio_menu_collapse);
		int visibilityCollapse = view != null ? view.getVisibility() : VISIBLE;
		
		view = findViewById(R.id.mor_layout_audio_menu_rate);
		int visibilityRate = view != null ? view.getVisibility() : VISIBLE;
		
		// keep the pause/play icon
		Drawable iconPause = null;
		
		view = findViewById(R.id.mor_btn_audio_menu_pause);
		if (view instanceof ImageButton) {
			iconPause = ((ImageButton)view).getDrawable();
		}
		
		// keep the repeat icon
		Drawable iconRepeat = null;

		view = findViewById(R.id.mor_btn_audio_menu_continuous);
		if (view instanceof ImageButton) {
			iconRepeat = ((ImageButton)view).getDrawable();
		}

		// keep the seekbar progress
		int progress = 0;
		int max = 0;
		
		view = findViewById(R.id.mor_seekbar_audio_menu);
		if (view instanceof SeekBar) {
			progress = ((SeekBar)view).getProgress();
			max = ((SeekBar)view).getMax();
		}
		
		// keep the current time
		CharSequence timeTextText = null;
		int timeTextGravity = 0;
		
		view = findViewById(R.id.mor_text_audio_menu_position);
		if (view instanceof TextView) {
			timeTextText = ((TextView)view).getText();
			timeTextGravity = ((TextView)view).getGravity();
		}
		
		// keep the playback rate value
		CharSequence rateText = null;
		
		view = findViewById(R.id.mor_btn_audio_menu_rate);
		if (view instanceof Button) {
			rateText = ((Button)view).getText();
		}
		
		// swap in the appropriate layout and restore the state
		removeAllViews();
		initViews();
		
		view = findViewById(R.id.mor_layout_audio_menu_expand);
		if (view != null) {
			view.setVisibility(visibilityExpand);
		}
		
		view = findViewById(R.id.mor_layout_audio_menu_collapse);
		if (view != null) {
			view.setVisibility(visibilityCollapse);
		}
		
		view = findViewById(R.id.mor_layout_audio_menu_rate);
		if (view != null) {
			view.setVisibility(visibilityRate);
		}
		
		view = findViewById(R.id.mor_btn_audio_menu_pause);
		if (view instanceof ImageButton) {
			((ImageButton)view).setImageDrawable(iconPause);
		}
		
		view = findViewById(R.id.mor_btn_audio_menu_continuous);
		if (view instanceof ImageButton) {
			((ImageButton)view).setImageDrawable(iconRepeat);
		}

		view = findViewById(R.id.mor_seekbar_audio_menu);
		// setMax comes first because SeekBar clamps progress to the current max, which would cut a
		// restored progress larger than the new layout's default.
		if (view instanceof SeekBar) {
			((SeekBar)view).setMax(max);
			((SeekBar)view).setProgress(progress);
		}
		
		view = findViewById(R.id.mor_text_audio_menu_position);
		if (view instanceof TextView) {
			((TextView)view).setText(timeTextText);
			((TextView)view).setGravity(timeTextGravity);
		}
		
		view = findViewById(R.id.mor_btn_audio_menu_rate);
		if (view instanceof Button) {
			((Button)view).setText(rateText);
		}
		
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Reapplies the player's own rate through the clamping path, which also refreshes the controls
	 * and starts polling; a null player is stored and polling ends at its next tick.
	 */
	public void setAudioMedia(MediaPlayback mp) {
		this.mediaPlayer = mp;
		if (mediaPlayer != null) {
			float rate = mediaPlayer.getPlaybackRate();
			setPlaybackRate(rate);
		}
	}
	
	/**
	 * Clamps to the player's range before applying: with a max of 2.0, a request of 2.1 becomes
	 * 2.0. Nothing happens when no player is set.
	 */
	private void setPlaybackRate(float rate) {
		if (mediaPlayer != null) {
			final float c_min = mediaPlayer.getMinPlaybackRate();
			final float c_max = mediaPlayer.getMaxPlaybackRate();
			if (rate < c_min) {
				rate = c_min;
			}
			if (rate > c_max) {
				rate = c_max;
			}
			mediaPlayer.setPlaybackRate(rate);
			updateControls();
		}
	}
	
	@Override
	public final boolean isShown() {
		return getVisibility() == VISIBLE;
	}
	
	/**
	 * INVISIBLE keeps the panel's layout space; an already hidden panel is left alone, so repeated
	 * calls from progressUpdater do not restart the fade.
	 */
	public final void hideRateMenu(boolean animate) {
		final View rate_layout = findViewById(R.id.mor_layout_audio_menu_rate);
		if (rate_layout != null) {
			if (rate_layout.getVisibility() == VISIBLE) {
				rate_layout.setVisibility(View.INVISIBLE);
				if (animate) {
					rate_layout.startAnimation(AnimationUtils.loadAnimation(
							getContext(), R.anim.mor_fade_out));
				}
			}
		}
	}
	
	/** Cached Configuration#isLayoutSizeAtLeast(int), looked up by reflection */
	public static Method layoutSizeMethod = null;

	/**
	 * The pause icon also shows while seeking, because playback is expected to resume when the
	 * drag ends; the trailing reschedule restarts polling after the timer has stopped.
	 */
	public final void updateControls() {
		if (mediaPlayer != null) {
			final boolean state =  mediaPlayer.isPlaying();
			
			View view = findViewById(R.id.mor_btn_audio_menu_pause);
			if (view instanceof ImageButton) {
				final ImageButton button = (ImageButton) view;
				if (state || seeking) {
					button.setImageResource(R.drawable.mor_media_pause);
				}
				else {
					button.setImageResource(R.drawable.mor_media_play);
				}
			}
			view = findViewById(R.id.mor_btn_audio_menu_rate);
			if (view instanceof TextView) {
				final TextView textView = (TextView) view;
				
				final float rate = mediaPlayer.getPlaybackRate();
				
				final String text = getResources().getString(R.string.mor_audio_rate_format, rate);
				
				textView.setText(text);
			}
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				removeCallbacks(progressUpdater);
				postDelayed(progressUpdater, 50L);
			}
			else if (isShown()) {
				removeCallbacks(progressUpdater);
				postDelayed(progressUpdater, 200L);
			}
		}
	}
	
	/**
	 * Hides the rate panel without animation, then swaps the collapsed panel for the expanded one;
	 * fades run only when a panel's visibility actually changes.
	 */
	public final void expand(boolean animate) {
		removeCallbacks(hideTask);
		hideScheduled = false;
		hideRateMenu(false);
		
		final View expand = findViewById(R.id.mor_layout_audio_menu_expand);
		if (expand != null) {
			if (expand.getVisibility() != VISIBLE) {
				expand.setVisibility(VISIBLE);
				if (animate) {
					expand.startAnimation(AnimationUtils.loadAnimation(
							getContext(), R.anim.mor_fade_in));
				}
			}
		}
		
		final View collapse = findViewById(R.id.mor_layout_audio_menu_collapse);
		if (collapse != null) {
			if (collapse.getVisibility() == VISIBLE) {
				collapse.setVisibility(INVISIBLE);
				if (animate) {
					collapse.startAnimation(AnimationUtils.loadAnimation(
							getContext(), R.anim.mor_fade_out));
				}
			}
		}
	}
	
	/**
	 * The reverse swap of expand, always animated; HideMenuTask calls it when a scheduled hide
	 * fires.
	 */
	public final void collapse() {
		removeCallbacks(hideTask);
		hideScheduled = false;
		
		final View expand = findViewById(R.id.mor_layout_audio_menu_expand);
		if (expand != null) {
			if (expand.getVisibility() == VISIBLE) {
				expand.setVisibility(INVISIBLE);
				expand.startAnimation(AnimationUtils.loadAnimation(
						getContext(), R.anim.mor_fade_out));
			}
		}
		
		final View collapse = findViewById(R.id.mor_layout_audio_menu_collapse);
		if (collapse != null) {
			if (collapse.getVisibility() != VISIBLE) {
				collapse.setVisibility(VISIBLE);
				collapse.startAnimation(AnimationUtils.loadAnimation(
						getContext(), R.anim.mor_fade_in));
			}
		}
	}
	
	public final void updatePositionText() {
		if (mediaPlayer != null) {
			View view = findViewById(R.id.mor_text_audio_menu_position);
			if (view instanceof TextView) {
				final TextView textView = (TextView) view;
				// update the text to show
				
				int curMSec = mediaPlayer.getCurrentPosition();
				int maxMSec = mediaPlayer.getDuration();
				// A zero duration returns early and leaves the previous text in place.
				if (maxMSec == 0)
					return;
				
				// Text aligns right in the first half of the track and left in the second.
				if (curMSec <= maxMSec / 2) {
					textView.setGravity(Gravity.RIGHT);
				}
				else {
					textView.setGravity(Gravity.LEFT);
				}
				
				// Integer division truncates: 125,500 ms gives 2 minutes 5 seconds.
				int curMin = curMSec / 1000 / 60;
				int curSec = curMSec / 1000 % 60;
				int maxMin = maxMSec / 1000 / 60;
				int maxSec = maxMSec / 1000 % 60;
				
				final String text = getResources().getString(R.string.mor_audio_position_format,
						curMin, curSec, maxMin, maxSec);
				
				textView.setText(text);
			}
		}
	}
	
	@Override
	public final void onClick(View view) {
		int id = view.getId();
		if (id == R.id.mor_btn_audio_menu_expand) {
			expand(true);
		}
		else if (id == R.id.mor_btn_audio_menu_collapse) {
			collapse();
		}
		else if (id == R.id.mor_btn_audio_menu_pause) {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
				}
				else {
					mediaPlayer.resume();
				}
			}
		}
		else if (id == R.id.mor_btn_audio_menu_stop) {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
			}
		}
		else if (id == R.id.mor_btn_audio_menu_continuous) {
			if (mediaPlayer != null) {
				// The icon is chosen from the value read back from the player after the toggle.
				mediaPlayer.setContinuous(! mediaPlayer.isContinuous());
				
				View view1 = findViewById(R.id.mor_btn_audio_menu_continuous);
				if (view1 instanceof ImageView) {
					if (mediaPlayer.isContinuous()) {
						((ImageView)view1).setImageResource(R.drawable.mor_btn_continuou_on);
					}
					else{
						((ImageView)view1).setImageResource(R.drawable.mor_btn_continuou_off);
					}
				}
			}
		}
		else if (id == R.id.mor_btn_audio_menu_three_rewind) {
			if (mediaPlayer != null) {
				int curMSec = mediaPlayer.getCurrentPosition();
				
				// From 2,000 ms the result is -1,000, which is clamped to 0.
				curMSec -= 3000; //3 second
				
				if (curMSec <= 0) {
					curMSec = 0;
				}
				mediaPlayer.seekTo(curMSec);
				
				if (mediaPlayer != null) {
					// Refreshes the seek bar at once with the same rules as progressUpdater
					// instead of waiting for the next poll.
					View view1 = findViewById(R.id.mor_seekbar_audio_menu);
					if (view1 instanceof SeekBar) {
						SeekBar seekbar = (SeekBar) view1;
						int curPos  = mediaPlayer.getCurrentPosition();
						int duration = mediaPlayer.getDuration();
						if (curPos < 0 || duration < 0) {
							seekbar.setMax(1);
							seekbar.setProgress(0);
						}
						else {
							seekbar.setMax(duration);
							seekbar.setProgress(curPos);
						}
					}
				}
			}
		}
		else if (id == R.id.mor_btn_audio_menu_rate) {
			// Toggles the rate panel: fades it out if visible, otherwise makes it visible with a
			// fade-in.
			View rate_layout = findViewById(R.id.mor_layout_audio_menu_rate);
			if (rate_layout != null) {
				if (rate_layout.getVisibility() == VISIBLE) {
					hideRateMenu(true);
				}
				else {
					rate_layout = findViewById(R.id.mor_layout_audio_menu_rate);
					if (rate_layout != null) {
						if (rate_layout.getVisibility() != VISIBLE) {
							rate_layout.setVisibility(VISIBLE);
							rate_layout.startAnimation(AnimationUtils.loadAnimation(
									getContext(), R.anim.mor_fade_in));
						}
					}
				}
			}
		}
		else if (id == R.id.mor_btn_audio_menu_rate_plus) {
			if (mediaPlayer != null) {
				// Steps of 0.1 with no rounding; setPlaybackRate clamps the result to the player's
				// range.
				setPlaybackRate(mediaPlayer.getPlaybackRate() + 0.1f);
			}
		}
		else if (id == R.id.mor_btn_audio_menu_rate_default) {
			// setPlaybackRate does nothing when no player is set.
			setPlaybackRate(1.0f);
		}
		else if (id == R.id.mor_btn_audio_menu_rate_minus) {
			if (mediaPlayer != null) {
				setPlaybackRate(mediaPlayer.getPlaybackRate() - 0.1f);
			}
		}
	}
}
