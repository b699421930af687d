/*
 * Plays one video in place over a sheet as a MediaPlayback. setRect records the target view and
 * the rect; play frees any earlier video, builds a fresh SimpleVideoView, adds this frame to the
 * target at the rect, starts playback and calls onStarted. stop frees the player and detaches the
 * frame, then calls onCompleted only if a video was open. When a video ends it is played again
 * from the start if looping, and stopped otherwise. The playback queries read the stored path,
 * textNo, paused and completed state.
 */
package jp.co.dalvozo.mcbook.media;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;

import unnamed.MediaPlayback;
import unnamed.PanelController;

/**
 * Plays a video of a sheet in place: the video view is laid over the video's rect on the view that
 * rect is measured on (set with setRect before play), with a media controller. It is a
 * MediaPlayback of type 2; open while it is attached over the sheet.
 */
public final class VideoMediaView extends FrameLayout implements MediaPlayback {

    /** What the screen is told about the in-place video. */
    public interface VideoMediaViewCallback {
    }

    public MediaPlayback.MediaEventListener mediaEventListener = null;
    public PanelController panelController = null;
    public VideoMediaViewCallback callback = null;
    /**
     * False by default, so touches on the video fall through to the sheet until
     * setTouchable(true).
     */
    public boolean touchable = false;
    public SimpleVideoView videoView = null;
    public View target = null;
    public final Rect rect = new Rect();
    public String path = null;
    public boolean looping = false;
    public boolean continuous = false;
    /**
     * Set when a video ends on its own; only play clears it again, so stop leaves it as it was.
     */
    public boolean completed = false;
    public boolean paused = false;
    /**
     * -1 until play stores the caller's text number.
     */
    public int textNo = -1;

    public VideoMediaView(Context context) {
        super(context);
    }

    public void setPanelController(PanelController panelController) {
        this.panelController = panelController;
    }

    public void setVideoMediaViewCallback(VideoMediaViewCallback callback) {
        this.callback = callback;
    }

    /** Whether touches on the video reach it (the controller); otherwise they pass to the sheet. */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when not touchable declines the event, so it goes to the views beneath
        // this frame.
        return touchable && super.onTouchEvent(event);
    }

    public boolean isOpened() {
        // Counts as open only while a video view exists and this frame is attached; release clears
        // both.
        return videoView != null && getParent() != null;
    }

    /** Stops the video and takes the view off the sheet. */
    public void close() {
        // stop already releases the player and detaches the frame, so close needs nothing more.
        stop();
    }

    /** Gives up the player and the view. */
    public void release() {
        // The player is released before its view is removed, and the field is nulled, so a
        // repeated release does nothing.
        if (videoView != null) {
            MediaPlayer player = videoView.mediaPlayer;
            if (player != null) {
                player.release();
                videoView.mediaPlayer = null;
            }
            removeView(videoView);
            videoView = null;
        }
        // Detaching here matters: play adds this frame to the target again, and addView throws
        // when a child still has a parent.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        paused = false;
    }

    @Override
    public void play(String path, int msec, boolean looping, int textNo) {
        // Each play starts clean: any earlier player is freed and the frame detached before a new
        // video view is built.
        release();
        completed = false;
        this.path = path;
        this.looping = looping;
        this.textNo = textNo;
        // Without a path, or when setRect has not yet given a ViewGroup target, nothing is shown
        // and the listener gets error 1.
        if (path == null || !(target instanceof ViewGroup)) {
            if (mediaEventListener != null) {
                mediaEventListener.onError(this, 1);
            }
            return;
        }
        videoView = new SimpleVideoView(getContext());
        // this.looping and this.path are the fields, so a looping video restarts from 0 with the
        // same path and text number; otherwise stop detaches it and reports onCompleted.
        videoView.setOnCompletionListener(mp -> {
            completed = true;
            if (this.looping) {
                play(this.path, 0, true, this.textNo);
            } else {
                stop();
            }
        });
        // With no listener the error is returned as unhandled (false).
        videoView.setOnErrorListener((mp, what, extra) -> {
            if (mediaEventListener != null) {
                mediaEventListener.onError(this, what);
                return true;
            }
            return false;
        });
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The frame takes the rect's size, and its left and top as margins in the target: rect
        // (10,20,330,260) gives a 320x240 frame at 10,20.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(rect.width(), rect.height());
        params.leftMargin = rect.left;
        params.topMargin = rect.top;
        ((ViewGroup) target).addView(this, new FrameLayout.LayoutParams(params));
        videoView.setMediaController(new MediaController(getContext()));
        videoView.setVideoPath(path);
        // An msec of 0 or less starts from the beginning.
        if (msec > 0) {
            videoView.seekTo(msec);
        }
        videoView.start();
        if (mediaEventListener != null) {
            mediaEventListener.onStarted(this);
        }
    }

    @Override
    public boolean isStarted() {
        // A paused video still counts as started, because pause sets paused while the view is
        // kept.
        return videoView != null && (videoView.isPlaying() || paused || videoView.targetState == 3);
    }

    @Override
    public void resume() {
        if (videoView != null) {
            videoView.start();
        }
        // paused is cleared even when there is no view to resume.
        paused = false;
    }

    @Override
    public boolean isLooping() {
        return looping;
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public int getCurrentPosition() {
        // -1 stands for no open video, here and in getDuration.
        return videoView != null ? videoView.getCurrentPosition() : -1;
    }

    @Override
    public int getDuration() {
        return videoView != null ? videoView.getDuration() : -1;
    }

    @Override
    public float getMaxPlaybackRate() {
        // The rate is fixed at 1.0, and setPlaybackRate ignores what it is given.
        return 1.0f;
    }

    @Override
    public float getMinPlaybackRate() {
        return 1.0f;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public float getPlaybackRate() {
        return 1.0f;
    }

    @Override
    public int getTextNo() {
        return textNo;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    @Override
    public void pause() {
        // paused is set only when a video was actually playing, so pausing a stopped or finished
        // video changes nothing.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            paused = true;
        }
    }

    @Override
    public void seekTo(int msec) {
        if (videoView != null) {
            videoView.seekTo(msec);
        }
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
    }

    /**
     * The video's rect, in the coordinates of view, which the video view is then laid over; a null
     * rect hides the video (its sheet is not shown).
     */
    @Override
    public void setRect(View view, Rect rect) {
        // The target is kept even for a null rect, so a later play still knows where to attach.
        target = view;
        // A null rect only hides the frame; playback goes on.
        if (rect == null) {
            setVisibility(GONE);
            return;
        }
        this.rect.set(rect);
        // When attached, the frame is moved at once; otherwise the rect waits until play lays it
        // out.
        if (getParent() != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.width(), rect.height());
            params.leftMargin = rect.left;
            params.topMargin = rect.top;
            setLayoutParams(params);
        }
        setVisibility(VISIBLE);
    }

    @Override
    public void stop() {
        // Read before release nulls the view, so onCompleted is sent only when a video was open,
        // and a second stop reports nothing.
        boolean opened = videoView != null;
        release();
        if (opened && mediaEventListener != null) {
            mediaEventListener.onCompleted(this);
        }
    }

    @Override
    public boolean isContinuous() {
        return continuous;
    }
}
