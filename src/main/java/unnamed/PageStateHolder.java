package unnamed;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * The sound player of the viewer's pages: a MediaPlayer over the sound file a sound link names.
 * Lock on the holder while reading or changing its state.
 */
public final class PageStateHolder {
    /** Error code of a sound that cannot be opened. */
    public static final int ERROR_PREPARE = -1;

    /** Told of the player's state; the player view listens. */
    public interface Listener {
    }

    /** The sound's link url, its path in the book, and the file handed to the MediaPlayer. */
    public static final class Source {
        public String url = "";
        public String fullPath = "";
        public String dataSource = "";
    }

    /** The sound link (page and link id) the player holds. */
    public static final class Target {
        public String pageId = "";
        public String linkId = "";
    }

    public final Source source = new Source();
    public final Target target = new Target();
    public MediaPlayer mediaPlayer = null;
    /** The MediaPlayer has prepared the source. */
    public volatile boolean prepared = false;
    /** Playing or paused: the player is shown. */
    public volatile boolean active = false;
    /** The source set again is the one held: it is restored, not prepared again. */
    public boolean restoreNow = false;

    /** A link is held. */
    public synchronized boolean hasTarget() {
        return !StringUtils.isBlank(target.pageId) && !StringUtils.isBlank(target.linkId);
    }

    /** Opens source.fullPath; playback can start once it is prepared. 0 on success. */
    public synchronized int prepare() {
        release();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(source.fullPath);
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            player.release();
            return ERROR_PREPARE;
        }
        source.dataSource = source.fullPath;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                synchronized (PageStateHolder.this) {
                    if (mediaPlayer == mp) {
                        prepared = true;
                    }
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                synchronized (PageStateHolder.this) {
                    if (mediaPlayer == mp) {
                        active = false;
                    }
                }
            }
        });
        mediaPlayer = player;
        active = true;
        player.prepareAsync();
        return 0;
    }

    /** Starts or resumes playback once prepared; pauses it while it plays. */
    public synchronized void play() {
        if (mediaPlayer == null || !prepared) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
        active = true;
    }

    /** Stops playback and goes back to the start; the player is hidden. */
    public synchronized void stop() {
        if (mediaPlayer != null && prepared) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            mediaPlayer.seekTo(0);
        }
        active = false;
    }

    public synchronized boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    /** Gives up the MediaPlayer. */
    public synchronized void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        active = false;
    }
}
