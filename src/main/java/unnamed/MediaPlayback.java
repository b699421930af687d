package unnamed;

import android.graphics.Rect;
import android.view.View;

/**
 * An audio or video player of the MCBook viewer (MediaPlay, MediaPlayLegacy): plays a media file
 * for a text position, reports its state and tells its listener when it starts, completes or
 * fails.
 */
public interface MediaPlayback {
    interface MediaEventListener {
        void onStarted(MediaPlayback playback);

        void onCompleted(MediaPlayback playback);

        void onError(MediaPlayback playback, int errorCode);
    }

    void play(String path, int msec, boolean looping, int textNo);

    boolean isStarted();

    void resume();

    boolean isLooping();

    boolean isCompleted();

    int getCurrentPosition();

    int getDuration();

    float getMaxPlaybackRate();

    float getMinPlaybackRate();

    String getPath();

    float getPlaybackRate();

    int getTextNo();

    int getType();

    boolean isPlaying();

    void pause();

    void seekTo(int msec);

    void setContinuous(boolean continuous);

    void setMediaEventListener(MediaEventListener mediaEventListener);

    void setPlaybackRate(float rate);

    void setRect(View view, Rect rect);

    void stop();

    boolean isContinuous();
}
