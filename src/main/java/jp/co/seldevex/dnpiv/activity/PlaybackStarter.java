/*
 * Starts playback as soon as the media player reports it is prepared, with no other checks.
 */
package jp.co.seldevex.dnpiv.activity;

import android.media.MediaPlayer;

/**
 * 動画再生準備完了時に再生を開始するイベントリスナー。
 *
 */
public final class PlaybackStarter implements MediaPlayer.OnPreparedListener {
    /** {@inheritDoc} */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }
}
