/*
 * Plays a content-scheme video on a SurfaceView and serves as the MediaPlayerControl behind an
 * Android MediaController. Two state fields drive everything: currentState records where the
 * MediaPlayer actually is, and targetState records what callers asked for. That is how start,
 * pause and seekTo issued before preparation are remembered and later applied by the prepared or
 * surfaceChanged callbacks. setVideoPath stores the URI and calls openVideo, which builds a player
 * only once both the URI and a surface holder exist; otherwise surfaceCreated opens it when the
 * surface appears. The internal listeners update both states, forward to the caller's listeners
 * and show or hide the controller.
 */
package jp.co.seldevex.dnpiv.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;
import android.widget.MediaController.MediaPlayerControl;

import java.io.IOException;

import unnamed.ErrorLogger;

/**
 * 動画再生用のカスタムView.
 */
public class SimpleVideoView extends SurfaceView implements MediaPlayerControl {

	/**
	 * 定数.
	 */

	/** 状態: エラー. */
	private static final int STATE_ERROR = -1;
	/** 状態: アイドル. */
	public static final int STATE_IDLE = 0;
	/** 状態: 準備中. */
	private static final int STATE_PREPARING = 1;
	/** 状態: 準備完了. */
	private static final int STATE_PREPARED = 2;
	/** 状態: 再生中. */
	private static final int STATE_PLAYING = 3;
	/** 状態: ポーズ. */
	private static final int STATE_PAUSED = 4;
	/** 状態: 再生完了. */
	private static final int STATE_PLAYBACK_COMPLETED = 5;
	/** 状態: サスペンド. */
	private static final int STATE_SUSPEND = 6;
	/** 状態: 再開待ち. */
	private static final int STATE_RESUME = 7;
	/** 状態: サスペンド不可. */
	private static final int STATE_SUSPEND_UNSUPPORTED = 8;

	/**
	 * 変数.
	 */

	/** 再生するURI. */
	public Uri uri = null;
	/** サーフェス. */
	public SurfaceHolder holder = null;
	/** メディアプレイヤー. */
	public MediaPlayer mediaPlayer = null;
	/** 再生完了リスナ. */
	public OnCompletionListener completionListener;
	/** 準備完了リスナ. */
	public OnPreparedListener preparedListener;
	/** エラーリスナ. */
	public OnErrorListener errorListener;
	/** バッファ率. */
	public int bufferPercent;
	/** 現在の状態. */
	public int currentState = STATE_IDLE;
	/** 目的の状態. */
	public int targetState = STATE_IDLE;
	/** setSeekTo時の移動先指定. */
	public int seekWhenPrepared;
	/** 動画の幅. */
	public int videoWidth;
	/** 動画の高さ. */
	public int videoHeight;
	/** 再生時間のキャッシュ. */
	public int durationCache;
	/** サーフェス幅. */
	public int surfaceWidth = 0;
	/** サーフェス高さ. */
	public int surfaceHeight = 0;
	/** メディアコントローラ. */
	public MediaController mediaController;

	/**
	 * コンストラクタ.
	 * 
	 * @param context
	 *            コンテキスト
	 * @param attrs
	 *            アトリビュートセット
	 * @param defStyle
	 *            デフォルトスタイル
	 */
	public SimpleVideoView(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// デフォルトパラメータの初期化
		this.videoWidth = 0;
		this.videoHeight = 0;
		// The surface callback ties the player to the surface: openVideo returns early without a
		// holder, so opening waits for surfaceCreated when the URI is set first.
		this.getHolder().addCallback(new Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// The holder is stored before anything else so that openVideo, called below, gets
				// past its null check.
				SimpleVideoView.this.holder = holder;
				// サスペンド中で再開待ちの場合は表示先を設定し直し、それ以外はopenVideo
				boolean fRestorePlayback = SimpleVideoView.this.mediaPlayer != null //
						&& SimpleVideoView.this.currentState == STATE_SUSPEND //
						&& SimpleVideoView.this.targetState == STATE_RESUME;
				// When a suspended player is waiting to resume, only the display is reattached to
				// the new surface instead of reopening the source.
				if (fRestorePlayback) {
					SimpleVideoView.this.mediaPlayer.setDisplay(holder);
					if (SimpleVideoView.this.holder == null && SimpleVideoView.this.currentState == STATE_SUSPEND) {
						SimpleVideoView.this.targetState = STATE_RESUME;
					} else if (SimpleVideoView.this.mediaPlayer == null || SimpleVideoView.this.currentState != STATE_SUSPEND) {
						if (SimpleVideoView.this.currentState == STATE_SUSPEND_UNSUPPORTED) {
							SimpleVideoView.this.openVideo();
						}
					}
				} else {
					// In every other case a new player is built; openVideo still returns at once
					// if no URI has been set yet.
					SimpleVideoView.this.openVideo();
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				SimpleVideoView.this.surfaceWidth = width;
				SimpleVideoView.this.surfaceHeight = height;
				// Playback starts here only if start was requested and the surface already has the
				// video's size. For a 640x360 video, a surface changed to 640x360 starts playing,
				// while one changed to 1280x720 does not.
				boolean fIsValidState = SimpleVideoView.this.targetState == STATE_PLAYING;
				boolean fHasValidSize = SimpleVideoView.this.videoWidth == width && SimpleVideoView.this.videoHeight == height;
				if (SimpleVideoView.this.mediaPlayer != null && fIsValidState && fHasValidSize) {
					// A seek requested before preparation is applied before starting, so playback
					// begins at that position.
					if (SimpleVideoView.this.seekWhenPrepared != 0) {
						SimpleVideoView.this.seekTo(SimpleVideoView.this.seekWhenPrepared);
					}
					SimpleVideoView.this.start();
					if (SimpleVideoView.this.mediaController != null) {
						SimpleVideoView.this.mediaController.show();
					}
				}
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// The player is stopped and marked idle only when it is past preparation; it is
				// not released here, so isInPlaybackState stays false until a new player is
				// opened.
				if (SimpleVideoView.this.isInPlaybackState()) {
					SimpleVideoView.this.mediaPlayer.stop();
					SimpleVideoView.this.currentState = STATE_IDLE;
				}
				// With the holder cleared, later openVideo calls return early until a new surface
				// is created.
				SimpleVideoView.this.holder = null;
			}
		});
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.requestFocus();
		// 状態を初回化
		this.currentState = STATE_IDLE;
		this.targetState = STATE_IDLE;
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param context
	 *            コンテキスト
	 * @param attrs
	 *            アトリビュートセット
	 */
	public SimpleVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public SimpleVideoView(Context context) {
		this(context, null, 0);
	}

	/**
	 * Keeps the latest percentage reported by the player; getBufferPercentage hands it to the
	 * controller.
	 */
	public final OnBufferingUpdateListener bufferingUpdateListener = new OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			SimpleVideoView.this.bufferPercent = percent;
		}
	};

	/**
	 * 再生完了時の処理.
	 */
	public final OnCompletionListener internalCompletionListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Both states move to completed, so a later surfaceChanged does not restart playback,
			// because it restarts only when targetState is playing.
			SimpleVideoView.this.currentState = STATE_PLAYBACK_COMPLETED;
			SimpleVideoView.this.targetState = STATE_PLAYBACK_COMPLETED;
			if (SimpleVideoView.this.mediaController != null) {
				SimpleVideoView.this.mediaController.hide();
			}
			if (SimpleVideoView.this.completionListener != null) {
				SimpleVideoView.this.completionListener.onCompletion(SimpleVideoView.this.mediaPlayer);
			}
		}
	};

	/**
	 * エラー時の処理.
	 */
	public final OnErrorListener internalErrorListener = new OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
			// Both states become error, which makes isInPlaybackState false, so later control
			// calls no longer reach the player.
			SimpleVideoView.this.currentState = STATE_ERROR;
			SimpleVideoView.this.targetState = STATE_ERROR;
			if (SimpleVideoView.this.mediaController != null) {
				SimpleVideoView.this.mediaController.hide();
			}
			if (SimpleVideoView.this.errorListener != null) {
				SimpleVideoView.this.errorListener.onError(SimpleVideoView.this.mediaPlayer, framework_err, impl_err);
			}
			// Returning true tells MediaPlayer the error was handled, so it does not also call the
			// completion listener.
			return true;
		}
	};

	/**
	 * 準備完了時の処理.
	 */
	public final OnPreparedListener internalPreparedListener = new OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// 準備完了状態へ移行
			SimpleVideoView.this.currentState = STATE_PREPARED;
			// The caller's prepared listener runs before size and seek handling, and sees the view
			// already in the prepared state.
			if (SimpleVideoView.this.preparedListener != null) {
				SimpleVideoView.this.preparedListener.onPrepared(SimpleVideoView.this.mediaPlayer);
			}
			if (SimpleVideoView.this.mediaController != null) {
				SimpleVideoView.this.mediaController.setEnabled(true);
			}
			SimpleVideoView.this.videoWidth = mp.getVideoWidth();
			SimpleVideoView.this.videoHeight = mp.getVideoHeight();
			// The pending seek is copied to a local before seekTo, because seekTo now takes its
			// playback branch and resets seekWhenPrepared to 0. The local still tells the branch
			// below that a seek happened.
			int seekToPosition = SimpleVideoView.this.seekWhenPrepared;
			if (seekToPosition != 0) {
				SimpleVideoView.this.seekTo(seekToPosition);
			}
			// When the video size is known, the surface is fixed to it. Playback starts here only
			// if the surface already matches; otherwise surfaceChanged starts it when the resized
			// surface arrives.
			if (SimpleVideoView.this.videoWidth != 0 && SimpleVideoView.this.videoHeight != 0) {
				SimpleVideoView.this.getHolder().setFixedSize(SimpleVideoView.this.videoWidth, SimpleVideoView.this.videoHeight);
				boolean fSurfaceEqualsVideo = SimpleVideoView.this.surfaceWidth == SimpleVideoView.this.videoWidth //
						&& SimpleVideoView.this.surfaceHeight == SimpleVideoView.this.videoHeight;
				if (fSurfaceEqualsVideo) {
					if (SimpleVideoView.this.targetState == STATE_PLAYING) {
						SimpleVideoView.this.start();
						if (SimpleVideoView.this.mediaController != null) {
							SimpleVideoView.this.mediaController.show();
						}
					} else if (!SimpleVideoView.this.isPlaying() && (seekToPosition != 0 //
							|| SimpleVideoView.this.getCurrentPosition() > 0)) {
						if (SimpleVideoView.this.mediaController != null) {
							// Show the media controls when we're paused into a
							// video and make 'em stick.
							SimpleVideoView.this.mediaController.show(0);
						}
					}
				}
			} else if (SimpleVideoView.this.targetState == STATE_PLAYING) {
				// When the player reports a zero width or height there is no surface resize to
				// wait for, so playback starts at once if it was requested.
				SimpleVideoView.this.start();
			}
		}
	};

	public final OnVideoSizeChangedListener internalVideoSizeListener = new OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			// The size is read back from the player, not taken from the arguments. The fixed
			// surface size changes only when both values are non-zero, and onMeasure uses these
			// fields on the next measure pass.
			SimpleVideoView.this.videoWidth = mp.getVideoWidth();
			SimpleVideoView.this.videoHeight = mp.getVideoHeight();
			if (SimpleVideoView.this.videoWidth != 0 && SimpleVideoView.this.videoHeight != 0) {
				SimpleVideoView.this.getHolder().setFixedSize(SimpleVideoView.this.videoWidth, SimpleVideoView.this.videoHeight);
			}
		}
	};

	/**
	 * 再生する動画を設定する. content スキーム以外は受け付けない.
	 * 
	 * @param uri
	 *            ファイルアドレス
	 */
	public void setVideoPath(Uri uri) {
		this.uri = uri;
		// uri must be non-null, since getScheme is called on it. Only the content scheme is
		// opened; any other scheme is just logged and nothing is opened.
		if ("content".equals(this.uri.getScheme())) {
			// Clearing the pending seek keeps a position meant for the previous video from being
			// applied to the new one.
			this.seekWhenPrepared = 0;
			this.openVideo();
			// Asks for a fresh measure and redraw for the new source.
			this.requestLayout();
			this.invalidate();
		} else {
			ErrorLogger.log("uri is not content.");
		}
	}

	/**
	 * メディアプレイヤーを生成して動画を開く.
	 */
	public final void openVideo() {
		// Opening needs both a source and a surface. If either is missing this returns, and the
		// open is retried from setVideoPath or surfaceCreated.
		if (this.uri == null || this.holder == null) {
			return;
		}
		OnErrorListener derror = this.internalErrorListener;
		// Any previous player is reset and released first, and targetState is kept, so a start
		// requested earlier still takes effect after the new player prepares.
		this.release(false);
		try {
			MediaPlayer player = new MediaPlayer();
			this.mediaPlayer = player;
			this.mediaPlayer.setOnBufferingUpdateListener(this.bufferingUpdateListener);
			// The buffer percentage restarts at 0 for the new source.
			this.bufferPercent = 0;
			// リスナはフィールドの内容を設定
			this.mediaPlayer.setOnCompletionListener(this.internalCompletionListener);
			this.mediaPlayer.setOnErrorListener(derror);
			this.mediaPlayer.setOnPreparedListener(this.internalPreparedListener);
			this.mediaPlayer.setOnVideoSizeChangedListener(this.internalVideoSizeListener);
			// -1 marks the duration as unknown until getDuration queries the prepared player.
			this.durationCache = -1;
			// ユーザよりの情報はパラメータの内容を設定
			this.mediaPlayer.setDataSource(this.getContext(), this.uri);
			this.mediaPlayer.setDisplay(this.holder);
			this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			this.mediaPlayer.setScreenOnWhilePlaying(true);
			// Preparation is asynchronous. The state is preparing until onPrepared moves it on,
			// and until then control calls only record targets.
			this.mediaPlayer.prepareAsync();
			// 準備中の状態へ移行
			this.currentState = STATE_PREPARING;
			// Now that a player exists, a controller set earlier can be attached; it stays
			// disabled because the state is still preparing.
			this.attachMediaController();
		} catch (IllegalArgumentException ex) {
			this.currentState = STATE_ERROR;
			this.targetState = STATE_ERROR;
			// Failures while setting up take the same path as a player error: MEDIA_ERROR_UNKNOWN
			// is reported through the internal error listener, which also notifies the caller's
			// error listener.
			derror.onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IOException ex) {
			this.currentState = STATE_ERROR;
			this.targetState = STATE_ERROR;
			derror.onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/**
	 * メディアコントローラを設定する.
	 * 
	 * @param controller
	 *            メディアコントローラ
	 */
	public void setMediaController(MediaController controller) {
		// The old controller is hidden before it is replaced, so it does not stay on screen with
		// nothing driving it.
		if (this.mediaController != null) {
			this.mediaController.hide();
		}
		this.mediaController = controller;
		this.attachMediaController();
	}

	/**
	 * メディアコントローラをこのViewに結び付ける.
	 */
	public final void attachMediaController() {
		// Nothing is attached until both a player and a controller exist. The controller is
		// anchored to the parent view when there is one, otherwise to this view, and it is enabled
		// only in a playback state; onPrepared enables it later.
		if (this.mediaPlayer != null && this.mediaController != null) {
			this.mediaController.setMediaPlayer(this);
			View anchorView = this.getParent() instanceof View ? (View) this.getParent() : this;
			this.mediaController.setAnchorView(anchorView);
			this.mediaController.setEnabled(this.isInPlaybackState());
		}
	}

	/**
	 * Register a callback to be invoked when the media file is loaded and ready
	 * to go.
	 * 
	 * @param l
	 *            The callback that will be run
	 */
	public void setOnPreparedListener(OnPreparedListener l) {
		this.preparedListener = l;
	}

	/**
	 * Register a callback to be invoked when the end of a media file has been
	 * reached during playback.
	 * 
	 * @param l
	 *            The callback that will be run
	 */
	public void setOnCompletionListener(OnCompletionListener l) {
		this.completionListener = l;
	}

	/**
	 * Register a callback to be invoked when an error occurs during playback or
	 * setup.
	 * 
	 * @param l
	 *            The callback that will be run
	 */
	public void setOnErrorListener(OnErrorListener l) {
		this.errorListener = l;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.widget.MediaController.MediaPlayerControl#isPlaying()
	 */
	@Override
	public final boolean isPlaying() {
		// The state check runs first, so the player is never queried while it is null, idle,
		// preparing or in error.
		return this.isInPlaybackState() && this.mediaPlayer.isPlaying();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.widget.MediaController.MediaPlayerControl#pause()
	 */
	@Override
	public final void pause() {
		// The player is paused only if it is really playing, so currentState stays unchanged when
		// paused, completed or not yet prepared.
		if (this.isInPlaybackState()) {
			if (this.mediaPlayer.isPlaying()) {
				this.mediaPlayer.pause();
				this.currentState = STATE_PAUSED;
			}
		}
		// targetState is set even when nothing was paused, so a pause before preparation stops the
		// automatic start in onPrepared and surfaceChanged.
		this.targetState = STATE_PAUSED;
	}

	/**
	 * Sets current state to STATE_PLAYING and start playing. (non-Javadoc)
	 * 
	 * @see android.widget.MediaController.MediaPlayerControl#start()
	 */
	@Override
	public final void start() {
		// Before preparation only targetState changes; onPrepared or surfaceChanged call start
		// again once playback is possible.
		if (this.isInPlaybackState()) {
			this.mediaPlayer.start();
			this.currentState = STATE_PLAYING;
		}
		this.targetState = STATE_PLAYING;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.widget.MediaController.MediaPlayerControl#getDuration()
	 */
	@Override
	public int getDuration() {
		if (this.isInPlaybackState()) {
			// Only a positive cached duration is reused, so 0 or -1 causes a fresh query. Outside
			// a playback state the cache is reset and -1 is returned.
			if (this.durationCache > 0) {
				return this.durationCache;
			}
			this.durationCache = this.mediaPlayer.getDuration();
			return this.durationCache;
		}
		this.durationCache = -1;
		return this.durationCache;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.MediaController.MediaPlayerControl#getCurrentPosition()
	 */
	@Override
	public int getCurrentPosition() {
		if (this.isInPlaybackState()) {
			// Reports 0 while there is no prepared player.
			return this.mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	/**
	 * 指定位置へシークする. 再生可能でない場合は準備完了時に移動する.
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.MediaController.MediaPlayerControl#seekTo(int)
	 */
	@Override
	public final void seekTo(int msec) {
		// In a playback state the seek happens now and the pending value is cleared.
		if (this.isInPlaybackState()) {
			this.mediaPlayer.seekTo(msec);
			this.seekWhenPrepared = 0;
		} else {
			// The position is stored and applied by onPrepared or surfaceChanged. Because 0 means
			// no pending seek, a seek to 0 before preparation is not remembered.
			this.seekWhenPrepared = msec;
		}
	}

	/**
	 * Releases resources held by the MediaPlayer.
	 * 
	 * @param cleartargetstate
	 *            目的の状態もクリアする場合は true
	 */
	public final void release(boolean cleartargetstate) {
		if (this.mediaPlayer != null) {
			// The player is reset, then released, then the field is nulled, so no later call
			// reaches a released player.
			this.mediaPlayer.reset();
			this.mediaPlayer.release();
			this.mediaPlayer = null;
			this.currentState = STATE_IDLE;
			// openVideo passes false so a requested start survives reopening; true also forgets
			// what the caller asked for.
			if (cleartargetstate) {
				this.targetState = STATE_IDLE;
			}
		}
	}

	/**
	 * 動画の縦横比に合わせてサイズを決める.
	 * 
	 * @see
	 * android.view.SurfaceView#onMeasure(int, int)
	 */
	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Starts from the size the layout allows, with the video size as the preferred size, then
		// shrinks one side to keep the video's aspect ratio.
		int width = getDefaultSize(this.videoWidth, widthMeasureSpec);
		int height = getDefaultSize(this.videoHeight, heightMeasureSpec);
		if (this.videoWidth > 0 && this.videoHeight > 0) {
			// The cross-multiplied comparison avoids division. For a 640x360 video in 1000x1000:
			// 640*1000 > 1000*360, so height becomes 1000*360/640 = 562 in integer math, giving
			// 1000x562.
			if (this.videoWidth * height > width * this.videoHeight) {
				height = width * this.videoHeight / this.videoWidth;
			} else if (this.videoWidth * height < width * this.videoHeight) {
				width = height * this.videoWidth / this.videoHeight;
			}
		}
		this.setMeasuredDimension(width, height);
	}

	/**
	 * 表示中のコントローラを表示し直す.
	 * 
	 * @see android.view.View#onSizeChanged(int, int, int, int)
	 */
	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Hiding and showing again makes a visible controller lay itself out for the new size; a
		// hidden controller stays hidden.
		if (this.mediaController == null || !this.mediaController.isShowing()) {
			return;
		}
		this.mediaController.hide();
		this.mediaController.show();
	}

	/**
	 * getAudioSessionId
	 * 
	 * @see android.widget.MediaController.MediaPlayerControl#getAudioSessionId()
	 */
	@Override
	public int getAudioSessionId() {
		// Reports 0 as the audio session id whatever the player's state.
		return 0;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.MediaController.MediaPlayerControl#getBufferPercentage()
	 */
	@Override
	public int getBufferPercentage() {
		// Reports 0 when there is no player; otherwise it reports the last buffering update, which
		// openVideo resets to 0.
		if (this.mediaPlayer != null) {
			return this.bufferPercent;
		}
		return 0;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.widget.MediaController.MediaPlayerControl#canPause()
	 */
	@Override
	public final boolean canPause() {
		// Pause and both seek directions are always offered to the controller.
		return true;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.widget.MediaController.MediaPlayerControl#canSeekBackward()
	 */
	@Override
	public final boolean canSeekBackward() {
		return true;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.widget.MediaController.MediaPlayerControl#canSeekForward()
	 */
	@Override
	public final boolean canSeekForward() {
		return true;
	}

	/**
	 * 画面がタッチされたらコントローラの表示状態を反転させる.
	 * 
	 * @see android.view.SurfaceView#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent ev) {
		// Touches toggle the controller only in a playback state. Returning false leaves the event
		// unconsumed.
		if (this.isInPlaybackState()) {
			this.toggleMediaControlsVisibility();
		}
		return false;
	}

	/**
	 * トラックボール操作時もコントローラの表示状態を反転させる.
	 * 
	 * @see android.view.SurfaceView#onTrackballEvent(android.view.MotionEvent)
	 */
	@Override
	public final boolean onTrackballEvent(MotionEvent ev) {
		if (this.isInPlaybackState()) {
			this.toggleMediaControlsVisibility();
		}
		return false;
	}

	/**
	 * メディアキーで再生・一時停止を行い、その他のキーでコントローラの表示を切り替える.
	 * 
	 * @see android.view.SurfaceView#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent ev) {
		// Back, volume, menu and call keys are never handled here, so they always fall through to
		// the default handling.
		boolean fIsValidState = keyCode != KeyEvent.KEYCODE_BACK //
				&& keyCode != KeyEvent.KEYCODE_VOLUME_UP //
				&& keyCode != KeyEvent.KEYCODE_VOLUME_DOWN //
				&& keyCode != KeyEvent.KEYCODE_MENU //
				&& keyCode != KeyEvent.KEYCODE_CALL //
				&& keyCode != KeyEvent.KEYCODE_ENDCALL;
		if (this.isInPlaybackState() && fIsValidState && this.mediaController != null) {
			// Headset hook and play/pause switch between playing and paused and consume the key.
			// Stop pauses only while playing; any other key toggles the controller.
			if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK //
					|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
				if (this.mediaPlayer.isPlaying()) {
					this.pause();
					this.mediaController.show();
				} else {
					this.start();
					this.mediaController.hide();
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP && this.mediaPlayer.isPlaying()) {
				this.pause();
				this.mediaController.show();
			} else {
				this.toggleMediaControlsVisibility();
			}
		}
		// Every key except the consumed play/pause case also goes to the superclass.
		return super.onKeyDown(keyCode, ev);
	}

	/**
	 * コントローラの表示状態を反転させる.
	 */
	public final void toggleMediaControlsVisibility() {
		if (this.mediaController == null) {
			return;
		}
		if (this.mediaController.isShowing()) {
			this.mediaController.hide();
		} else {
			this.mediaController.show();
		}
	}

	/**
	 * 再生可能な状態かどうか.
	 * 
	 * @return true:プレイヤーがあり、エラー・アイドル・準備中のいずれでもない場合
	 */
	public final boolean isInPlaybackState() {
		// Every state except error, idle and preparing counts, so prepared, playing, paused and
		// completed players all accept control calls.
		return this.mediaPlayer != null //
				&& this.currentState != STATE_ERROR //
				&& this.currentState != STATE_IDLE //
				&& this.currentState != STATE_PREPARING;
	}
}
