/*
 * Plays clips through an OpenSLESPlayer and reports start, error and completion to a listener cast
 * to MainActivity.MediaErrorHandler. A single player is created along with this object and reused.
 * play() resets it, reattaches the completion and error listeners and the current rate, then
 * prepares, seeks and starts it. stop() halts playback but never releases the player, so later
 * play() and resume() calls use the same instance. The shared flags prepared, paused and completed
 * drive isStarted() and the position and duration queries.
 */
package jp.co.dalvozo.mcbook.media;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.MediaController;

import java.io.IOException;

import jp.co.dalvozo.mcbook.MainActivity.MediaErrorHandler;
import jp.co.dalvozo.opensles.IMediaPlayer;
import jp.co.dalvozo.opensles.OpenSLESPlayer;

import unnamed.MediaPlayback;

public class MediaPlayLegacy extends MediaController implements MediaPlayback {
    /**
     * An inner class, so it can set the enclosing object's completed flag and call its stop(),
     * which sends onCompleted.
     */
    public final class CompletionListener implements IMediaPlayer.OnCompletionListener {
        public CompletionListener() {
        }

        @Override
        public void onCompletion(IMediaPlayer mp) {
            // This is set before stop(), so onCompleted handlers see the clip as completed.
            completed = true;
            stop();
        }
    }

    public final class ErrorListener implements IMediaPlayer.OnErrorListener {
        public ErrorListener() {
        }

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // Reports the player's what code and returns true only when a listener took the error.
            boolean result = false;
            if (mediaEventListener != null) {
                ((MediaErrorHandler) mediaEventListener).onError(MediaPlayLegacy.this, what);
                result = true;
            }
            return result;
        }
    }

    public MediaPlayback.MediaEventListener mediaEventListener = null;
    /**
     * Prefix joined in front of the clip path in play(); it can be changed through setBasePath().
     */
    public String basePath = "";
    public String path = "";
    public boolean looping = false;
    public boolean continuous = false;
    public float playbackRate = 1.0f;
    public boolean prepared = false;
    public boolean paused = false;
    public boolean completed = false;
    public int textNo = -1;
    /**
     * Each listener instance is created once and attached to the player again after every reset()
     * in play().
     */
    public final CompletionListener completionListener = new CompletionListener();
    public final ErrorListener errorListener = new ErrorListener();
    /**
     * Final and created along with this object, so it is never replaced or set to null.
     */
    public final OpenSLESPlayer player = new OpenSLESPlayer();

    public MediaPlayLegacy(Context context) {
        super(context);
    }

    @Override
    public final void play(String path, int msec, boolean looping, int textNo) {
        completed = false;
        if (player != null && isPlaying()) {
            player.stop();
        }

        this.textNo = textNo;
        this.path = path;
        this.looping = looping;
        player.reset();
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
        player.setPlaybackRate(playbackRate);

        try {
            // keeps the IOException handler below legal for the compiler
            if (false) {
                throw (IOException) null;
            }
            player.setDataSource(basePath + this.path);
            // prepared is set before prepare() runs, so from here on getCurrentPosition() and
            // getDuration() query the player.
            prepared = true;
            player.prepare();
            // An offset of 0 or less starts the clip from the beginning.
            if (msec > 0) {
                player.seekTo(msec);
            }
            player.start();
            MediaPlayback.MediaEventListener listener = mediaEventListener;
            if (listener != null) {
                ((MediaErrorHandler) listener).onStarted(MediaPlayLegacy.this);
            }
        } catch (IOException e) {
            e.printStackTrace();
            MediaPlayback.MediaEventListener listener = mediaEventListener;
            if (listener != null) {
                ((MediaErrorHandler) listener).onError(MediaPlayLegacy.this, 1);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            MediaPlayback.MediaEventListener listener = mediaEventListener;
            if (listener != null) {
                ((MediaErrorHandler) listener).onError(MediaPlayLegacy.this, 1);
            }
        }
        // Reached after success or after either caught failure.
        paused = false;
    }

    @Override
    public final boolean isStarted() {
        if (player != null) {
            return isPlaying() || paused;
        } else {
            return false;
        }
    }

    @Override
    public final void resume() {
        completed = false;
        OpenSLESPlayer tmp = player;
        if (tmp != null) {
            try {
                tmp.start();
                MediaPlayback.MediaEventListener listener = mediaEventListener;
                if (listener != null) {
                    MediaErrorHandler handler = (MediaErrorHandler) listener;
                    if (getType() == 1) {
                        if (handler.activity.audioMenuView != null) {
                            handler.activity.audioMenuView.updateControls();
                        }
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        paused = false;
    }

    @Override
    public final boolean isLooping() {
        return looping;
    }

    @Override
    public final boolean isCompleted() {
        return completed;
    }

    @Override
    public int getCurrentPosition() {
        // Returns -1 until the first play() sets prepared. Nothing in this class clears it again,
        // so later calls always query the player.
        if (prepared) {
            OpenSLESPlayer tmp = player;
            if (tmp != null) {
                return tmp.getCurrentPosition();
            }
        }
        return -1;
    }

    @Override
    public int getDuration() {
        if (prepared) {
            OpenSLESPlayer tmp = player;
            if (tmp != null) {
                return tmp.getDuration();
            }
        }
        return -1;
    }

    @Override
    public float getMaxPlaybackRate() {
        // The player supplies the rate limits, with 1.0 as the value when there is no player.
        OpenSLESPlayer tmp = player;
        if (tmp != null) {
            return tmp.getMaxPlaybackRate();
        } else {
            return 1.0f;
        }
    }

    @Override
    public float getMinPlaybackRate() {
        OpenSLESPlayer tmp = player;
        if (tmp != null) {
            return tmp.getMinPlaybackRate();
        } else {
            return 1.0f;
        }
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public float getPlaybackRate() {
        return playbackRate;
    }

    public int getPlayerKind() {
        OpenSLESPlayer tmp = player;
        if (tmp != null) {
            return tmp.getPlayerKind();
        } else {
            return 0;
        }
    }

    @Override
    public int getTextNo() {
        return textNo;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public final boolean isPlaying() {
        OpenSLESPlayer tmp = player;
        if (tmp == null) {
            return false;
        } else {
            try {
                return player.isPlaying();
            } catch (IllegalStateException e) {
                return false;
            }
        }
    }

    @Override
    public final void pause() {
        OpenSLESPlayer tmp = player;
        if (tmp != null) {
            if (isPlaying()) {
                player.pause();
                paused = true;
                MediaPlayback.MediaEventListener listener = mediaEventListener;
                if (listener != null) {
                    MediaErrorHandler handler = (MediaErrorHandler) listener;
                    if (getType() == 1) {
                        if (handler.activity.audioMenuView != null) {
                            handler.activity.audioMenuView.updateControls();
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void seekTo(int msec) {
        OpenSLESPlayer tmp = player;
        if (tmp != null) {
            player.seekTo(msec);
        }
    }

    public void setBasePath(String path) {
        basePath = path;
    }

    @Override
    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    @Override
    public void setMediaEventListener(MediaPlayback.MediaEventListener mediaEventListener) {
        this.mediaEventListener = mediaEventListener;
    }

    @Override
    public void setPlaybackRate(float rate) {
        playbackRate = rate;
        OpenSLESPlayer tmp = player;
        if (tmp != null) {
            player.setPlaybackRate(rate);
        }
    }

    @Override
    public void setRect(View view, Rect rect) {
    }

    @Override
    public final void stop() {
        OpenSLESPlayer tmp = player;
        if (tmp != null) {
            if (isPlaying()) {
                player.stop();
            }
        }
        paused = false;
        MediaPlayback.MediaEventListener listener = mediaEventListener;
        if (listener != null) {
            ((MediaErrorHandler) listener).onCompleted(MediaPlayLegacy.this);
        }
    }

    @Override
    public final boolean isContinuous() {
        return continuous;
    }
}
