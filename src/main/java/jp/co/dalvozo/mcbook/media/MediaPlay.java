/*
 * Plays one audio clip at a time through an Android MediaPlayer and reports start, error and
 * completion to a listener cast to MainActivity.MediaErrorHandler. play() releases any previous
 * player, builds a fresh one with the completion, error and prepared callbacks, prepares it
 * synchronously, then seeks and starts it. stop() releases the player and sets the field to null.
 * The flags prepared, paused and completed are shared by the methods: isStarted() counts a paused
 * clip as started, and setPlaybackRate() only touches the player once prepared is set. startTime
 * lets a failed rate change rebuild the elapsed position and replay the clip from there.
 */
package jp.co.dalvozo.mcbook.media;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.View;
import android.widget.MediaController;

import jp.co.dalvozo.mcbook.MainActivity.MediaErrorHandler;
import jp.co.dalvozo.mcbook.widget.AudioMenuView;

import unnamed.MediaPlayback;
import kotlin.Unit;

public final class MediaPlay extends MediaController implements MediaPlayback {

    /**
     * Prefix joined in front of the clip path in play(); it is final, so nothing can change it
     * after construction.
     */
    public final String basePath = "";
    public MediaPlayback.MediaEventListener mediaEventListener = null;
    public String path = "";
    public boolean looping = false;
    public boolean continuous = false;
    public float playbackRate = 1.0f;
    public boolean prepared = false;
    public boolean paused = false;
    public boolean completed = false;
    public int textNo = -1;
    /**
     * Replaced by a new instance on each play() and set to null by stop(), so readers check it for
     * null first.
     */
    public MediaPlayer player = new MediaPlayer();
    /**
     * Wall-clock time at which position 0 of the clip would have played, stored as now minus the
     * start offset. For example, play at offset 5000 ms at time T stores T-5000, so 2000 ms later
     * setPlaybackRate() computes 7000 ms elapsed.
     */
    public long startTime = System.currentTimeMillis();

    public MediaPlay(Context context) {
        super(context);
    }

    @Override
    public final void play(String path, int msec, boolean looping, int textNo) {
        completed = false;
        // Stays false until the new player's prepared callback runs, which keeps setPlaybackRate()
        // away from the player during setup.
        prepared = false;
        paused = false;

        MediaPlayer player = this.player;

        if (player != null && isPlaying()) {
            player.stop();
        }
        if (player != null) {
            player.release();
        }

        this.textNo = textNo;
        this.path = path;
        this.looping = looping;
        startTime = System.currentTimeMillis() - msec;

        MediaPlayer mp = new MediaPlayer();
        mp.reset();
        mp.setOnCompletionListener(completionListener);
        mp.setOnErrorListener(errorListener);
        mp.setOnPreparedListener(mediaPlayer -> onPrepared(MediaPlay.this, mediaPlayer));

        // Because prepared was just cleared, this call only stores the current rate and touches
        // neither player.
        setPlaybackRate(playbackRate);
        this.player = mp;

        try {
            mp.setDataSource(basePath + this.path);
            MediaPlayback.MediaEventListener mediaEventListener;
            // prepare() blocks until the clip is ready, so seeking and starting can follow
            // directly.
            mp.prepare();
            // An offset of 0 or less skips the seek and starts the clip from the beginning.
            if (msec > 0) {
                mp.seekTo(msec);
            }
            mp.start();
            // onStarted fires only after start() returned without throwing.
            if ((mediaEventListener = this.mediaEventListener) != null) {
                ((MediaErrorHandler) mediaEventListener).onStarted(MediaPlay.this);
            }
        } catch (Exception e) {
            MediaPlayback.MediaEventListener mediaEventListener;
            if ((mediaEventListener = this.mediaEventListener) != null) {
                ((MediaErrorHandler) mediaEventListener).onError(MediaPlay.this, 1);
            }
        }
    }

    @Override
    public final boolean isStarted() {
        MediaPlayer mediaPlayer = player;
        if (mediaPlayer != null) {
            return isPlaying() || paused;
        } else {
            return false;
        }
    }

    @Override
    public final void resume() {
        completed = false;

        MediaPlayer mp = player;
        if (mp != null) {
            try {
                mp.start();
                MediaPlayback.MediaEventListener mediaEventListener;
                if ((mediaEventListener = this.mediaEventListener) != null) {
                    MediaErrorHandler mediaErrorHandler = (MediaErrorHandler) mediaEventListener;
                    // getType() returns 1 in this class, so only the audio menu view's null check
                    // decides whether its controls are refreshed.
                    if (getType() == 1 && mediaErrorHandler.activity.audioMenuView != null) {
                        AudioMenuView audioMenuView = mediaErrorHandler.activity.audioMenuView;
                        audioMenuView.updateControls();
                    }

                    Unit unit = Unit.INSTANCE;
                }
            } catch (Exception e) {
                MediaPlayback.MediaEventListener mediaEventListener;
                if ((mediaEventListener = this.mediaEventListener) != null) {
                    ((MediaErrorHandler) mediaEventListener).onError(MediaPlay.this, 1);
                    Unit unit = Unit.INSTANCE;
                }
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
        MediaPlayer mp = player;
        // Returns -1 when there is no player, for example after stop().
        return mp != null ?
                player.getCurrentPosition() : -1;
    }

    @Override
    public int getDuration() {
        MediaPlayer mp = player;
        return mp != null ?
                player.getDuration() : -1;
    }

    @Override
    public float getMaxPlaybackRate() {
        return 2f;
    }

    @Override
    public float getMinPlaybackRate() {
        return 0.5f;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public float getPlaybackRate() {
        return playbackRate;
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
        MediaPlayer mp = player;
        if (mp != null) {
            try {
                return mp.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public final void pause() {
        MediaPlayer mp = player;
        if (mp != null && isPlaying()) {
            player.pause();
            paused = true;
            MediaPlayback.MediaEventListener mediaEventListener;
            if ((mediaEventListener = this.mediaEventListener) != null) {
                MediaErrorHandler mediaErrorHandler = (MediaErrorHandler) mediaEventListener;
                if (getType() == 1 && mediaErrorHandler.activity.audioMenuView != null) {
                    AudioMenuView audioMenuView = mediaErrorHandler.activity.audioMenuView;
                    audioMenuView.updateControls();
                }
            }
        }
    }

    @Override
    public final void seekTo(int msec) {
        MediaPlayer mp = player;
        if (mp != null) {
            player.seekTo(msec);
            Unit unit = Unit.INSTANCE;
        }

        // startTime moves even when there is no player, keeping the elapsed estimate aligned with
        // the requested position.
        startTime = System.currentTimeMillis() - msec;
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
        float rater = playbackRate;
        int textNo = this.textNo;
        String path = this.path;
        boolean looping = this.looping;
        long elapsed = System.currentTimeMillis() - startTime;

        try {
            playbackRate = rate;

            if (prepared) {
                MediaPlayer mp = player;
                if (mp != null) {
                    mp.setPlaybackParams((new PlaybackParams()).setSpeed(rate));
                    // A non-zero speed can start a paused MediaPlayer, so it is paused again to
                    // keep the paused state.
                    if (paused) {
                        mp.pause();
                    }
                }
            }
        } catch (Exception e) {
            playbackRate = rater;
            MediaPlayback.MediaEventListener mediaEventListener;
            if ((mediaEventListener = this.mediaEventListener) != null) {
                ((MediaErrorHandler) mediaEventListener).onError(MediaPlay.this, 9758603);
            }

            // restart the current clip from where it was
            play(path, (int) elapsed, looping, textNo);
        }
    }

    @Override
    public void setRect(View view, Rect rect) {
    }

    @Override
    public final void stop() {
        MediaPlayer mp = player;
        if (player != null) {
            if (isPlaying()) {
                player.stop();
            }

            player.release();
            player = null;
        }

        prepared = false;
        paused = false;
        MediaPlayback.MediaEventListener mediaEventListener;
        if ((mediaEventListener = this.mediaEventListener) != null) {
            ((MediaErrorHandler) mediaEventListener).onCompleted(MediaPlay.this);
        }
    }

    @Override
    public final boolean isContinuous() {
        return continuous;
    }

    /**
     * Called from the prepared lambda to mark the clip ready for rate changes.
     */
    public final static void onPrepared(MediaPlay play, MediaPlayer mediaPlayer) {
        play.prepared = true;
    }

    /**
     * Ends in stop(), so a finished clip releases its player and sends onCompleted.
     */
    public final MediaPlayer.OnCompletionListener completionListener = mediaPlayer -> {
        // This is set before stop(), so onCompleted handlers can already read isCompleted() as true.
        completed = true;
        stop();
    };

    /**
     * Returns true only when a listener took the error; returning false lets MediaPlayer go on to
     * call the completion listener.
     */
    public final MediaPlayer.OnErrorListener errorListener = (mediaPlayer, what, extra) -> {
        MediaPlayback.MediaEventListener mediaEventListener;
        boolean result = false;
        if ((mediaEventListener = this.mediaEventListener) != null) {
            ((MediaErrorHandler) mediaEventListener).onError(MediaPlay.this, what);
            result = true;
        }

        return result;
    };
}
