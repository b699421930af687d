/*
 * Plays a local video file on a SurfaceView and exposes the player to a MediaController.
 * setVideoUri stores the URI and calls openVideo, which needs both that URI and a live surface;
 * the surface callbacks reopen or release the player as the surface comes and goes. Player
 * callbacks and the MediaPlayerControl methods share playState (what the player has reached) and
 * targetState (what the caller asked for). Because of that split, start, pause and seekTo called
 * before preparation finishes are recorded and applied later in onPrepared or surfaceChanged.
 * onMeasure letterboxes the view to the video's aspect ratio.
 */
package jp.co.dalvozo.mcbook.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import unnamed.ErrorLogger;

public class SimpleVideoView extends SurfaceView implements MediaController.MediaPlayerControl {
    /**
     * Cached length from the player in ms; -1 means not yet read, and openVideo resets it for each
     * new player.
     */
    public int duration;
    public MediaController mediaController;
    public MediaPlayer mediaPlayer;
    /**
     * Outside listeners; the internal listeners below call them after this view has updated its
     * own state.
     */
    public MediaPlayer.OnCompletionListener completionListener;
    public MediaPlayer.OnErrorListener errorListener;
    public MediaPlayer.OnPreparedListener preparedListener;
    /**
     * Position in ms to seek to once the player can seek, with 0 meaning none. seekTo fills it
     * while not in playback state, and onPrepared and surfaceChanged apply it.
     */
    public int seekPosition;
    /**
     * Latest buffering percentage from the player, reset to 0 for each new player.
     */
    public int bufferPercent;

    public int videoWidth;
    public int videoHeight;
    /**
     * State values set in this class are -1 error, 0 no player, 1 preparing, 2 prepared, 3
     * started, 4 paused and 5 completed. playState follows the player, while targetState holds
     * what start, pause or the callbacks last asked for.
     */
    public int playState = 0;
    public int targetState = 0;
    /**
     * Size from the last surfaceChanged; playback starts only once it equals the video size.
     */
    public int surfaceWidth = 0;
    public int surfaceHeight = 0;
    /**
     * Current surface, null until surfaceCreated and again after surfaceDestroyed.
     */
    public SurfaceHolder surfaceHolder;
    
    public Uri videoUri;
    
    public SimpleVideoView(Context context) {
        this(context, null);
    }
    
    public SimpleVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public SimpleVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        videoWidth = 0;
        videoHeight = 0;
        getHolder().addCallback(new SurfaceHolder.Callback() {
            
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The holder is stored first because openVideo returns early without one.
                surfaceHolder = holder;
                // Unless the view is in state 6 with target 7, a new surface opens the player
                // again from videoUri. onPrepared then seeks to any seekPosition that
                // surfaceDestroyed saved.
                if (mediaPlayer == null || playState != 6 || targetState != 7) {
                    openVideo();
                } else {
                    // Otherwise the existing player is given the new surface.
                    mediaPlayer.setDisplay(holder);
                    if (surfaceHolder == null && playState == 6) {
                        targetState = 7;
                    } else if ((mediaPlayer == null || playState != 6) && playState == 8) {
                        openVideo();
                    }
                }
            }
            
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                surfaceWidth = width;
                surfaceHeight = height;
                // Start here only if playback was requested and the surface now has the video's
                // size, which onPrepared asked for with setFixedSize. For a 640x360 video,
                // onPrepared waits, and the later surfaceChanged with 640x360 starts it.
                boolean isValidState = targetState == 3;
                boolean hasValidSize = videoWidth == width && videoHeight == height;
                if (mediaPlayer != null && isValidState && hasValidSize) {
                    if (seekPosition != 0) {
                        seekTo(seekPosition);
                    }
                    start();
                    if (mediaController != null) {
                        mediaController.show();
                    }
                }
            }
            
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The player loses its display with the surface, so its position is kept for
                // onPrepared to seek to, and it is stopped and released. surfaceHolder is cleared
                // so openVideo will not reuse the dead surface.
                if (isInPlaybackState()) {
                    seekPosition = mediaPlayer.getCurrentPosition();
                    mediaPlayer.stop();
                }
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    playState = 0;
                }
                surfaceHolder = null;
            }
        });
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Focus lets onKeyDown receive key events.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        playState = 0;
        targetState = 0;
    }
    
    /**
     * True once the player has finished preparing, so it excludes -1 (error), 0 (no player) and 1
     * (preparing). Completed (5) counts, so seeking and restarting work after the end.
     */
    public final boolean isInPlaybackState() {
        return mediaPlayer != null && playState != -1 && playState != 0 && playState != 1;
    }
    
    public final void openVideo() {
        // Both a URI and a surface are needed. setVideoUri and surfaceCreated each call this, so
        // whichever comes second opens the player.
        if (videoUri == null || surfaceHolder == null) {
            return;
        }
        
        // An earlier player is reset and released so only one player holds the surface.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            playState = 0;
        }
        
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
            // Buffer and duration are reset so values of an earlier player are not reported.
            bufferPercent = 0;
            mediaPlayer.setOnCompletionListener(internalCompletionListener);
            mediaPlayer.setOnErrorListener(internalErrorListener);
            mediaPlayer.setOnPreparedListener(internalPreparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(internalSizeChangedListener);
            // -1 makes getDuration ask the new player once it is prepared.
            duration = -1;
            
            // Only the URI's path is opened, so only file URIs and plain paths work. setVideoUri
            // checks the scheme before calling this.
            FileInputStream stream = new FileInputStream(videoUri.getPath());
            // The finally closes the stream whether or not setDataSource throws.
            try {
                mediaPlayer.setDataSource(stream.getFD());
            } finally {
                stream.close();
            }

            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // Preparation completes in internalPreparedListener; until then playState stays 1 and
            // isInPlaybackState is false.
            mediaPlayer.prepareAsync();
            playState = 1;
            
            if (mediaPlayer != null && mediaController != null) {
                mediaController.setMediaPlayer(this);
                // The controller is anchored to the parent view when there is one, else to this
                // view.
                View anchor = getParent() instanceof View ? (View) getParent() : this;
                mediaController.setAnchorView(anchor);
                // This is false while preparing; onPrepared enables the controller.
                mediaController.setEnabled(isInPlaybackState());
            }
        } catch (IllegalArgumentException e) {
            playState = -1;
            targetState = -1;
            internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IOException e) {
            playState = -1;
            targetState = -1;
            internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }
    
    public final MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Kept for getBufferPercentage.
            bufferPercent = percent;
        }
    };
    
    public final MediaPlayer.OnCompletionListener internalCompletionListener = new MediaPlayer.OnCompletionListener() {
        
        @Override
        public void onCompletion(MediaPlayer mp) {
            // 5 still counts as playback state, so the controller can seek or restart.
            playState = 5;
            targetState = 5;
            if (mediaController != null) {
                mediaController.hide();
            }
            if (completionListener != null) {
                completionListener.onCompletion(mediaPlayer);
            }
        }
    };
    
    public final MediaPlayer.OnErrorListener internalErrorListener = new MediaPlayer.OnErrorListener() {
        
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            playState = -1;
            targetState = -1;
            if (mediaController != null) {
                mediaController.hide();
            }
            if (errorListener != null) {
                errorListener.onError(mediaPlayer, what, extra);
            }
            // Returning true tells MediaPlayer the error is handled, so it does not also call the
            // completion listener.
            return true;
        }
    };
    
    public final MediaPlayer.OnPreparedListener internalPreparedListener = new MediaPlayer.OnPreparedListener() {
        
        @Override
        public void onPrepared(MediaPlayer mp) {
            // 2 makes isInPlaybackState true, so seekTo and start below act on the player.
            playState = 2;
            if (preparedListener != null) {
                preparedListener.onPrepared(mediaPlayer);
            }
            if (mediaController != null) {
                mediaController.setEnabled(true);
            }
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            // seekTo() clears seekPosition, so the requested position is kept here
            int position = seekPosition;
            if (position != 0) {
                seekTo(position);
            }
            // With a known size the surface is resized first. Starting waits until the surface
            // reports that size, either here or later in surfaceChanged.
            if (videoWidth != 0 && videoHeight != 0) {
                getHolder().setFixedSize(videoWidth, videoHeight);
                if (surfaceWidth == videoWidth && surfaceHeight == videoHeight) {
                    if (targetState == 3) {
                        start();
                        if (mediaController != null) {
                            mediaController.show();
                        }
                    } else if (!isPlaying() && (position != 0 || getCurrentPosition() > 0) && mediaController != null) {
                        mediaController.show(0);
                    }
                }
            } else if (targetState == 3) {
                start();
            }
            
        }
    };
    
    public final MediaPlayer.OnVideoSizeChangedListener internalSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            // Sizes of 0 are skipped so the surface keeps its last fixed size.
            if (videoWidth != 0 && videoHeight != 0) {
                getHolder().setFixedSize(videoWidth, videoHeight);
            }
        }
    };
    
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }
    
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }
    
    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        errorListener = l;
    }
    
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, volume, menu and call keys are never handled here and go straight to super.
        boolean isKeyCodeSupported = keyCode != KeyEvent.KEYCODE_BACK 
            && keyCode != KeyEvent.KEYCODE_VOLUME_UP 
            && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN 
            && keyCode != KeyEvent.KEYCODE_MENU 
            && keyCode != KeyEvent.KEYCODE_CALL 
            && keyCode != KeyEvent.KEYCODE_ENDCALL;
        if (isInPlaybackState() && isKeyCodeSupported && mediaController != null) {
            // Play/pause and the headset button toggle playback and are the only keys consumed.
            // Pausing shows the controller and resuming hides it.
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE 
                || keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
                if (mediaPlayer.isPlaying()) {
                    pause();
                    mediaController.show();
                } else {
                    start();
                    mediaController.hide();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP 
                && mediaPlayer.isPlaying()) {
                // Stop pauses a playing video. A stop while paused falls to the last branch and
                // toggles the controller like any other key.
                pause();
                mediaController.show();
            } else {
                if (mediaController != null) {
                    if (mediaController.isShowing()) {
                        mediaController.hide();
                    } else {
                        mediaController.show();
                    }
                }
            }
            
        }
        // Every key but play/pause and headset reaches super, so other keys are not consumed here.
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // Returns false, so the view does not take the gesture. The controller toggles once per
        // touch, on its first event, because later events of that gesture are not delivered here.
        if (isInPlaybackState() && mediaController != null) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
        }
        return false;
    }
    
    @Override
    public final boolean onTrackballEvent(MotionEvent ev) {
        // Same controller toggle as for touch.
        if (isInPlaybackState() && mediaController != null) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            } else {
                mediaController.show();
            }
        }
        return false;
    }
    
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize uses the video size only when the spec is UNSPECIFIED; otherwise it uses
        // the offered size.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // Cross-multiplying compares aspect ratios without division. For a 1280x720 video
            // offered 1000x1000, 1280*1000 > 1000*720, so height becomes 1000*720/1280 = 562 by
            // integer division.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else if (videoWidth * height < width * videoHeight) {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
    
    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Hiding and showing again makes the controller place itself against the new size.
        if (mediaController != null && mediaController.isShowing()) {
            mediaController.hide();
            mediaController.show();
        }
    }
    
    @Override
    public final boolean canPause() {
        return true;
    }
    
    @Override
    public final boolean canSeekBackward() {
        return true;
    }
    
    @Override
    public final boolean canSeekForward() {
        return true;
    }
    
    @Override
    public int getAudioSessionId() {
        return 0;
    }
    
    @Override
    public int getBufferPercentage() {
        // 0 without a player; otherwise the last buffering update.
        return mediaPlayer != null ? bufferPercent : 0;
    }
    
    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }
    
    @Override
    public int getDuration() {
        if (isInPlaybackState()) {
            // Only a positive length is cached, so 0 or negative values are read again on the next
            // call. Outside playback the cache is cleared to -1.
            if (duration > 0) {
                return duration;
            }
            duration = mediaPlayer.getDuration();
            return duration;
        }
        duration = -1;
        return duration;
    }
    
    @Override
    public final boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }
    
    @Override
    public final void pause() {
        // targetState is set even before preparation, so a pause stops onPrepared or
        // surfaceChanged from starting playback.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playState = 4;
        }
        targetState = 4;
    }
    
    @Override
    public final void seekTo(int i) {
        // Before preparation the position is kept and applied later; once applied it is cleared so
        // it is not used twice.
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(i);
            seekPosition = 0;
        } else {
            seekPosition = i;
        }
    }
    
    @Override
    public final void start() {
        // Before preparation this only sets targetState to 3, and onPrepared or surfaceChanged
        // starts the player then.
        if (isInPlaybackState()) {
            mediaPlayer.start();
            playState = 3;
        }
        targetState = 3;
    }
    
    public void setVideoFile(File videoFile) {
        setVideoUri(Uri.fromFile(videoFile));
    }
    
    public void setVideoPath(String videoPath) {
        setVideoFile(new File(videoPath));
    }
    
    public void setVideoUri(Uri uri) {
        // Only file URIs and plain paths (no scheme) are opened. Other schemes are logged and no
        // player is opened here.
        boolean isFileScheme = uri.getScheme() == null || "file".equals(uri.getScheme());
        if (isFileScheme) {
            videoUri = uri;
            // A new video starts from 0, not from a seek kept for the previous one.
            seekPosition = 0;
            // Without a surface yet this does nothing, and surfaceCreated opens the player later.
            openVideo();
            // Re-measure so onMeasure applies the video size.
            requestLayout();
            invalidate();
        } else {
            ErrorLogger.log("uri is not file.");
        }
    }
    
    public void setMediaController(MediaController controller) {
        // The old controller is hidden before it is dropped.
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        // With no player yet, openVideo wires the controller when it creates one.
        if (mediaPlayer != null && controller != null) {
            mediaController.setMediaPlayer(this);
            View anchor = getParent() instanceof View ? (View) getParent() : this;
            mediaController.setAnchorView(anchor);
            mediaController.setEnabled(isInPlaybackState());
        }
    }
}
