/*
 * Overlays interactive media controls on a sheet: paging buttons for multi-page images, audio
 * buttons, and video containers, all rebuilt by updateSheet each time a sheet is shown.
 * updateSheet removes the views it added on the previous call, creates new ones from the SheetInfo
 * and from sheetView's image items, and may start auto-play audio or video through the shared
 * audioPlayer and videoPlayer. Click and gesture listeners send playback to those same players,
 * with paths looked up through resolver, so the players, resolver and sheetView must be set before
 * updateSheet for media and paging to work. After each layout pass, layoutRunnable hands the
 * playing video its recomputed rectangle.
 */
package media.sheet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.GestureUtils;
import jp.co.dalvozo.mcbook.MainActivity;
import jp.co.dalvozo.mcbook.sheet.SheetView;
import jp.co.dalvozo.mcbook.widget.ScaledBitmapDrawable;
import jp.co.dalvozo.mecl.SheetAudioInfo;
import jp.co.dalvozo.mecl.SheetDrawUtils;
import jp.co.dalvozo.mecl.SheetImgInfo;
import jp.co.dalvozo.mecl.SheetInfo;
import jp.co.dalvozo.mecl.SheetVideoInfo;

import unnamed.ContentTableCallback;
import unnamed.SheetImageItem;
import unnamed.MediaPlayback;
import unnamed.PageController;

public final class SheetMediaView extends RelativeLayout {
	public final float density;
	public final ArrayList<ImageButton> transitionButtons = new ArrayList<ImageButton>();		// シート上の左右移動ボタン
	public final ArrayList<AudioButton> audioButtons = new ArrayList<>();			// シート上の音声ボタン
	/**
	 * When null, this view itself is used as the reference view passed to the players' setRect.
	 */
	public View rectTarget = null;									// Rect計算をする基準のView
	public ContentTableCallback resolver = null;
	public SheetDrawUtils.SheetDrawCallback callback;
	public SheetView sheetView = null;
	public final ArrayList<VideoContainer> videoViews = new ArrayList<>();	//シート上のビデオView
    /**
     * Shared by the click handler, sheet auto-play and updateAudioIcons, which all read its path
     * or text number to tell which audio entry is active.
     */
    public MediaPlayback audioPlayer = null;
    /**
     * A video counts as current when the player's getTextNo equals an entry's text number and that
     * number is zero or more.
     */
    public MediaPlayback videoPlayer = null;

	static {
		Color.argb(179, 255, 255, 255);
		Color.argb(179, 0, 0, 0);
		Color.argb(217, 0, 0, 0);
		Color.argb(217, 255, 255, 255);
	}

	/**
	 * Toggles playback: a tap on a button whose resolved path equals the path now playing stops it
	 * and returns; any other tap plays the button's track from position 0 with its loop flag and
	 * text number. The stop check uses resolver.audioPath while playback uses
	 * resolver.audioPathFromTable.
	 */
	public final OnClickListener audioClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!(v instanceof AudioButton)) {
				return;
			}
			final AudioButton ab = (AudioButton) v;
			final SheetAudioInfo sinfo = ab.audioInfo;
			if(sinfo == null) {
				return;
			}

			if(audioPlayer != null) {
				if(audioPlayer.isPlaying()) {
					final String path = audioPlayer.getPath();
					if(path != null && resolver != null) {
						if(TextUtils.equals(path, resolver.audioPath(sinfo.getpAudio()))) {
							// 停止する
							if(audioPlayer != null) {
								audioPlayer.stop();
							}

							return;
						}
					}
				}
			}

			if(audioPlayer != null && resolver != null) {
				// The rate is set back to 1.0 before each play, so every track started here begins
				// at normal speed.
				audioPlayer.setPlaybackRate(1.0f);
				final String path = resolver.audioPathFromTable(sinfo.getpAudio());
				audioPlayer.play(path, 0, sinfo.isbLoop(), sinfo.getTextNo());
			}
		}
	};

	/**
	 * Image view tagged with the SheetAudioInfo it controls; the click listener and
	 * updateAudioIcons read audioInfo to choose the track and the icon.
	 */
	public static final class AudioButton extends ImageView {
		public final SheetAudioInfo audioInfo;

		public AudioButton(Context context, SheetAudioInfo info) {
			super(context);

			audioInfo = info;
		}
	}

	/**
	 * Returns a video's rectangle in screen coordinates: sheet position and size, adjusted for
	 * spread videos, then shifted by target's global visible origin. For a non-fit spread video
	 * 400 wide in a 1000-wide target, x becomes (1000 - 400) / 2 = 300; with the target visible at
	 * (0, 80), y = 50 and h = 225, the result is (300, 130, 700, 355). If target has no visible
	 * part the offset is skipped and the rect stays in target-local coordinates.
	 */
	public static Rect computeVideoRect(View target, SheetVideoInfo vInfo) {
		int x = vInfo.getPosX();
		int y = vInfo.getPosY();
		int w = vInfo.getWidth();
		int h = vInfo.getHeight();

		// A spread video takes the full target width when isHonto() or the fit-to-screen setting
		// is true, otherwise it is centered at its own width; y and h are never changed.
		if(vInfo.getSpreadPos() == 1) {
			// 動画が見開きの場合の座標計算
			if(SheetDrawUtils.isHonto()) {
				x = 0;
				w = target.getWidth();
			} else {
				if(SheetDrawUtils.isFitPageSpreadCenterImageToScreen()) {

					// 見開きでセンタリングがONの場合は画像を拡大してフル表示させる
					x = 0;
					w = target.getWidth();
				} else {
					x = (target.getWidth() - w) / 2;
				}
			}
		}

		final Rect rect = new Rect(x, y, x + w, y + h);
		final Rect parentRect = new Rect();
		if(target.getGlobalVisibleRect(parentRect)) {
			rect.offset(parentRect.left, parentRect.top);
		}

		return rect;
	}

	/**
	 * Runs after layout, when sizes are final: finds the container whose text number matches the
	 * one the player is playing and passes the player that video's new rectangle, or passes null
	 * when no video plays or none matches.
	 */
	public final Runnable layoutRunnable = new Runnable() {
		@Override
		public void run() {
			final MediaPlayback vp = videoPlayer;
			final ArrayList<VideoContainer> vviews = videoViews;
			if(vp != null) {
				final View target = rectTarget != null ? rectTarget : SheetMediaView.this;
				SheetVideoInfo info = null;
				if(vp.isPlaying()) {
					final int textNo = vp.getTextNo();
					for(int i = 0, size = vviews.size(); i < size; i++) {
						final SheetVideoInfo vi = vviews.get(i).videoInfo;
						if(vi != null) {
							// A text number below zero never matches, so a player reporting -1
							// gets a null rect.
							if(textNo >= 0 && textNo == vi.getTextNo()) {
								info = vi;
								break;
							}
						}
					}
				}

				if(info != null) {
					// The rectangle is always computed from this view's size and position;
					// rectTarget only changes the reference view given to setRect.
					vp.setRect(target, computeVideoRect(SheetMediaView.this, info));
				} else {
					vp.setRect(target, null);
				}
			}
		}
	};

	public SheetMediaView(Context context) {
		super(context);

		new ArrayList<>();
		new ArrayList<>();
		density = context.getResources().getDisplayMetrics().density;
	}

	@Override
	public final void onLayout(boolean changed, int l, int t, int r, int b) {
		// Posting defers the rect update until this layout pass is done, so computeVideoRect reads
		// the new width and global position.
		post(layoutRunnable);

		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * Rebuilds every overlay in three passes: paging buttons, audio buttons, video containers. A
	 * null info removes all overlays and passes a null video rect. wasPlaying true disables
	 * auto-play for both audio and video; vDirection is handed to the paging listeners and decides
	 * which button moves the index forward.
	 */
	public final void updateSheet(SheetInfo info, int vDirection, boolean wasPlaying) {
		ArrayList<ImageButton> buttons;
		View view;

		// 左右移動ボタン
		buttons = transitionButtons;
		// Views are detached before the list is cleared; clearing first would leave them attached
		// with no reference to remove them later.
		for (int i = 0, imax = buttons.size(); i < imax; i++) {
			view = buttons.get(i);
			removeView(view);
		}
		buttons.clear();
		if(info != null) {
			final int threshold = Math.round(density * 60.0f);
			final ArrayList<SheetImageItem> dimages = sheetView != null ? sheetView.getSheetImages() : null;
			if(dimages != null) {
				for(SheetImageItem dimageObj : dimages) {
					final SheetImageItem dimage = dimageObj;

					final int pageCount = dimage.count;
					// Only items with more than one page get buttons, and only when the view
					// position is 1, 2 or 3; an item without imgInfo counts as position 0 and is
					// skipped.
					if(pageCount > 1) {
						final SheetImgInfo imgInfo = dimage.imgInfo;
						final int viewPos = imgInfo != null ? imgInfo.getViewPosition() : 0;
						if(viewPos == 1 || viewPos == 2 || viewPos == 3) {
							final Rect imgRect = imgInfo == null ? null : imgInfo.getImgRect();
							final ImageButton left = new ImageButton(getContext());
							// Every pair uses ids 1 and 2, which TransitionButtonListener compares
							// through getId to tell the two buttons apart.
							left.setId(1);
							left.setImageResource(R.drawable.mor_btn_transition_left);
							left.setBackgroundDrawable(null);
							left.setPadding(0, 0, 0, 0);
							final ImageButton right = new ImageButton(getContext());
							right.setId(2);
							right.setImageResource(R.drawable.mor_btn_transition_right);
							right.setBackgroundDrawable(null);
							right.setPadding(0, 0, 0, 0);
							// One listener serves both buttons so a click can refresh the enabled
							// state of both.
							final TransitionButtonListener listener = new TransitionButtonListener(dimage, left, right, sheetView, vDirection);
							left.setOnClickListener(listener);
							right.setOnClickListener(listener);
							final int height = getHeight();
							final RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							// Both buttons sit at the bottom; the left margin lines the left
							// button up with the image's left edge, and the right margin
							// getWidth() minus imgRect.right lines the right button up with its
							// right edge. getWidth is read now, so placement is only correct once
							// this view has been laid out.
							params1.setMargins(imgRect.left, 0, 0, 0);
			                params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							addView(left, params1);
			                final RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
			                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			                params2.setMargins(0, 0, getWidth() - imgRect.right, 0);
			                params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			                params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							addView(right, params2);
							// Sets the initial enabled state and alpha from the item's current
							// index.
							updateTransitionButtons(dimage, left, right, vDirection);
							buttons.add(left);
							buttons.add(right);
						}
					}
				}
			}
		}

		// 音声ボタン
		final ArrayList<AudioButton> aButtons = audioButtons;
		for (int i = 0, imax = aButtons.size(); i < imax; i++) {
			view = aButtons.get(i);
			removeView(view);
		}
		aButtons.clear();
		if(info != null) {
			SheetAudioInfo autoplay = null;	// 自動再生する音声
			// Only the first auto-play entry is kept, and only entries with isbControls get a
			// visible button, sized and placed by absolute margins from the entry.
			for(int i = 0, max = info.getAudioCount(); i < max; ++i) {
				final SheetAudioInfo ainfo = info.getAudioInfo(i);
				if(autoplay == null) {
					if(ainfo.isbAutoplay() && !wasPlaying) {
						autoplay = ainfo;
					}
				}
				if(ainfo.isbControls()) {
					final AudioButton btn = new AudioButton(getContext(), ainfo);
					btn.setOnClickListener(audioClickListener);
					btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
					final MarginLayoutParams lp = new LayoutParams(ainfo.getWidth(), ainfo.getHeight());
					lp.setMargins(ainfo.getPosX(), ainfo.getPosY(), 0, 0);
					this.addView(btn, lp);
					aButtons.add(btn);
				}
			}
			// Icons depend on which path is playing, so they are refreshed once all buttons exist.
			updateAudioIcons();

			// シート開始時に自動再生
			if(autoplay != null && audioPlayer != null) {
				// Auto-play is skipped when the player is already playing the same text number, so
				// that sound keeps going instead of restarting from 0.
				final boolean playing;
				if(audioPlayer.isPlaying()) {
					final int textNo = audioPlayer.getTextNo();
					playing = textNo >= 0 && textNo == autoplay.getTextNo();
				} else {
					playing = false;
				}

				if(!playing && resolver != null) {
					audioPlayer.setPlaybackRate(1.0f);
					final String path = resolver.audioPathFromTable(autoplay.getpAudio());
					audioPlayer.play(path, 0, autoplay.isbLoop(), autoplay.getTextNo());
				}
			}
		}

		// ビデオ
		final View target = rectTarget != null ? rectTarget : this;
		final ArrayList<VideoContainer> vviews = videoViews;
		for(int i = 0, size = vviews.size(); i < size; i++) {
			removeView(vviews.get(i));
		}
		vviews.clear();
		final MediaPlayback vp = videoPlayer;
		if(info != null) {
			// 再生中かどうかで処理を分岐
			final int currentTextNo;
			// -1 marks that no video is playing; the matches below need a text number of zero or
			// more.
			if (vp != null && vp.isPlaying()) {
				currentTextNo = vp.getTextNo();
			} else {
				currentTextNo = -1;
			}

			SheetVideoInfo currentVideo = null;	// 現在再生中のビデオ、なければnull
			SheetVideoInfo autoplay = null;	// 自動再生するビデオ、なければnull
			for(int i = 0, max = info.getVideoCount(); i < max; ++i) {
				final SheetVideoInfo vinfo = info.getVideoInfo(i);

				// 再生中のビデオを探す
				if(currentVideo == null && currentTextNo >= 0 && currentTextNo == vinfo.getTextNo()) {
					currentVideo = vinfo;
				}

				// 自動再生のビデオを探す
				if(autoplay == null && vinfo.isbAutoplay() && !wasPlaying) {
					autoplay = vinfo;
				}

				final VideoContainer vc = new VideoContainer(getContext(), vinfo);
				// The touch listener keeps the rect computed at this moment; after a resize only
				// layoutRunnable updates the playing video's rect.
				vc.setOnTouchListener(new VideoTouchListener(getContext(), target, computeVideoRect(this, vinfo), vinfo, sheetView, resolver, vp));

				// setLayoutParams
				int x = vinfo.getPosX();
				int y = vinfo.getPosY();
				int w = vinfo.getWidth();
				int h = vinfo.getHeight();
				if(vinfo.getSpreadPos() == 1) {
					// 動画が見開きの場合の座標計算
					if(SheetDrawUtils.isHonto()) {
						x = 0;
						w = getWidth();
					} else {
						if(SheetDrawUtils.isFitPageSpreadCenterImageToScreen()) {

							// 見開きでセンタリングがONの場合は画像を拡大してフル表示させる
							x = 0;
							w = getWidth();
						} else {
							x = (getWidth() - w) / 2;
						}
					}
				}

				final MarginLayoutParams lp = new LayoutParams(w, h);
				lp.setMargins(x, y, 0, 0);
				this.addView(vc, lp);
				vviews.add(vc);
			}

			// ビデオ再生中として再生ボタンを表示するのみ
			if(currentVideo != null) {
				if(vp != null) {
					vp.setRect(target, computeVideoRect(this, currentVideo));
				}
				return;
			}

			// ビデオ自動再生
			if(autoplay != null) {
				final boolean resume = currentTextNo >= 0 && currentTextNo == autoplay.getTextNo();
				if(vp != null) {
					vp.setRect(target, computeVideoRect(this, autoplay));
					if(!resume && resolver != null) {
						final String path = resolver.videoPathFromTable(autoplay.getpVideoFile());
						vp.play(path, 0, autoplay.isbLoop(), autoplay.getTextNo());
					}
				}
			} else {
				if(vp != null) {
					vp.setRect(target, null);
				}
			}
		} else {
			// 再生中ビデオを閉じる
			if(vp != null) {
				vp.setRect(target, null);
			}
		}
	}

    /**
     * Chooses each audio button's icon from player state: the stop icon when the player is playing
     * the button's resolved path, the play icon when any player exists, and the interdict icon
     * when audioPlayer is null. Bitmap drawables are wrapped in ScaledBitmapDrawable; other
     * drawable types are set as loaded. Icons reflect player state only at the time of the call.
     */
    public final void updateAudioIcons() {
    	final ArrayList<AudioButton> buttons = audioButtons;
    	for (int i = 0, imax = buttons.size(); i < imax; i++) {
    		final AudioButton ab = buttons.get(i);
    		final SheetAudioInfo sinfo = ab.audioInfo;
    		final MediaPlayback audioPlayer = this.audioPlayer;

    		final boolean isSamePath;
    		final boolean isPlayable;
    		if(audioPlayer != null) {
    			isPlayable = true;
    			if(audioPlayer.isPlaying()) {
    				final String path = this.audioPlayer.getPath();
	    			if(path != null && sinfo != null) {
	    				isSamePath = TextUtils.equals(path, resolver.audioPath(sinfo.getpAudio()));
	    			} else {
	    				isSamePath = false;
	    			}
	    		} else {
	    			isSamePath = false;
	    		}
    		} else {
    			isSamePath = isPlayable = false;
    		}

    		final Drawable drawable;
            if(isSamePath) {
                drawable = getResources().getDrawable(R.drawable.mor_btn_audio_stop, getContext().getTheme());
            } else {
            	if (isPlayable) {
                    drawable = getResources().getDrawable(R.drawable.mor_btn_audio_play, getContext().getTheme());
            	} else {
            		drawable = getResources().getDrawable(R.drawable.mor_btn_audio_interdict, getContext().getTheme());
            	}
            }
            Drawable sdrawable = drawable;
            if(drawable instanceof BitmapDrawable) {
            	sdrawable = new ScaledBitmapDrawable(((BitmapDrawable)drawable).getBitmap());
            }
	    	ab.setImageDrawable(sdrawable);
    	}
    }

	// 前後ページ移動ボタン
	public static final class TransitionButtonListener implements OnClickListener {
		public final SheetImageItem sheetImage;
		public final ImageButton button;
		public final ImageButton otherButton;
		public final SheetView sheetView;
		public final int direction;

		/**
		 * button is the one that advances the index when direction is 1; otherButton advances it
		 * for any other direction.
		 */
		public TransitionButtonListener(SheetImageItem image, ImageButton btn, ImageButton oBtn, SheetView view, int dir) {
			sheetImage = image;
			button = btn;
			otherButton = oBtn;
			sheetView = view;
			direction = dir;
		}

		// ボタンが押されたとき
		@Override
		public void onClick(View view) {
			// Moves the item's index by one, kept inside 0 to count - 1. Example with count 3,
			// index 2, direction 1: the first button leaves the index at 2, the other lowers it to
			// 1. Both buttons are refreshed and prepareTurnPage runs even when the index did not
			// change.
			SheetImageItem image = sheetImage;
			int i = image.count;
			if(view.getId() == button.getId()){
				int j = image.index;
				if(direction == 1)
				{
					if (j < i - 1) { image.index=j + 1; }
				}
				else
				{
					if (j > 0) { image.index=j - 1; }
				}
				updateTransitionButtons(image, button, otherButton, direction);
				if(sheetView != null) { sheetView.prepareTurnPage(); }
			}else if(view.getId() == otherButton.getId()){
				int j = image.index;
				if(direction == 1)
				{
					if (j > 0) { image.index=j - 1; }
				}
				else
				{
					if (j < i - 1) { image.index=j + 1; }
				}
				updateTransitionButtons(image, button, otherButton, direction);
				if(sheetView != null) { sheetView.prepareTurnPage(); }
			}
			return;
		}
	}

	// ボタン表示更新
	public static void updateTransitionButtons(SheetImageItem image, ImageButton left, ImageButton right, int direction) {
		// With direction 1, left is enabled while the index can grow and right while it can
		// shrink; any other direction swaps the two buttons. Disabled buttons drop to alpha 128
		// out of 255, and NoSuchMethodError is caught so platforms without setImageAlpha still get
		// the enabled state.
		ImageButton leftBtn = left;
		ImageButton rightBtn = right;
		int j;
		if(direction != 1)
		{
			rightBtn = left;
			leftBtn = right;
		}
		j = image.count;
		if(image.index < j - 1) {
			// 次へ
			leftBtn.setEnabled(true);
			try {
				leftBtn.setImageAlpha(255);
			} catch (NoSuchMethodError e) {}
		} else {
			// 次へ
			leftBtn.setEnabled(false);
			try {
				leftBtn.setImageAlpha(128);
			} catch (NoSuchMethodError e) {}
		}
		if(image.index > 0) {
			// 前へ
			rightBtn.setEnabled(true);
			try {
			rightBtn.setImageAlpha(255);
			} catch (NoSuchMethodError e) {}
		} else {
			// 前へ
			rightBtn.setEnabled(false);
			try {
			rightBtn.setImageAlpha(128);
			} catch (NoSuchMethodError e) {}
		}
	}

	// ビデオ再生ボタン
	public static final class VideoContainer extends RelativeLayout {
		public final SheetVideoInfo videoInfo;

		/**
		 * Sits over the video area; with isbControls it shows a centered play icon, otherwise it
		 * stays empty but still takes the touch listener set in updateSheet.
		 */
		public VideoContainer(Context context, SheetVideoInfo info) {
			super(context);

			videoInfo = info;

			if(info.isbControls()) {
				final ImageView btn = new ImageView(context);
				btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
				btn.setImageResource(R.drawable.mor_btn_video_play);
				final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				this.addView(btn, params);
			}
		}
	}

	// ビデオ再生ボタンのタッチ
	public static final class VideoTouchListener implements OnTouchListener {
		public final GestureDetector gestureDetector;

		public VideoTouchListener(Context context, View target, Rect rect, SheetVideoInfo info, SheetView sheetView, ContentTableCallback resolver, MediaPlayback videoPlayer) {
			gestureDetector = new GestureDetector(context, new VideoGestureListener(target, rect, info, sheetView, resolver, videoPlayer));
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes the whole gesture, so the detector also sees the later move
			// and up events and the touches do not reach views underneath.
			gestureDetector.onTouchEvent(event);
			return true;
		}
	}

	/**
	 * Turns horizontal flings on a video into sheet moves and single taps into playback.
	 */
	public static final class VideoGestureListener implements GestureDetector.OnGestureListener {
		public final View view;
		public final Rect bounds;
		public final SheetVideoInfo videoInfo;
		/**
		 * Typed as PageController but cast to SheetView in onFling; the constructor only accepts a
		 * SheetView, so the cast holds.
		 */
		public final PageController sheetView;
		public final ContentTableCallback resolver;
		public final MediaPlayback player;

		public VideoGestureListener(View target, Rect rect, SheetVideoInfo info, SheetView sheetView, ContentTableCallback resolver, MediaPlayback videoPlayer) {
			view = target;
			bounds = rect;
			videoInfo = info;
			this.sheetView = sheetView;
			this.resolver = resolver;
			player = videoPlayer;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if(e1 != null && e2 != null && sheetView != null) {
				final Context context = view.getContext();
				// Swipe code 21 calls moveRight and 22 calls moveLeft; any other code returns
				// false and the fling is not consumed.
				final int swipe = GestureUtils.getSwipeDirection(context , e1, e2, velocityX, velocityY);
				if(swipe == 21) {
					((SheetView) sheetView).moveRight();
					return true;
				}
				if(swipe == 22) {
					((SheetView) sheetView).moveLeft();
					return true;
				}
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Taps play only entries with controls; the rect captured at creation is set first,
			// and playback starts at position 0 even when this video is already playing.
			if(player != null && videoInfo.isbControls()) {
				player.setRect(view, bounds);
				final String path = resolver.videoPathFromTable(videoInfo.getpVideoFile());
				player.play(path, 0, videoInfo.isbLoop(), videoInfo.getTextNo());
				return true;
			}
			return false;
		}
	}
}
