/*
 * Shows one video full screen and closes when it ends or fails. onCreate makes a SimpleVideoView
 * the whole content and wires its listeners: start once prepared, finish on completion, and an
 * alert on error. It then hands the view the intent's URI. onDestroy releases the view's
 * MediaPlayer so the player doesn't outlive the activity.
 */
package jp.co.dalvozo.mcbook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;

import androidx.activity.ComponentActivity;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.media.SimpleVideoView;

/**
 * Plays the video of a video anchor (the intent data) full screen and closes itself when playback
 * ends, or after a failure has been confirmed.
 */
public class SimpleVideoActivity extends ComponentActivity {
    public SimpleVideoView videoView = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new SimpleVideoView(this);
        setContentView(videoView);
        // Registering with this activity as lifecycle owner ties the back callback to the
        // activity, so it is dropped when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, new SimpleVideoBackCallback(this));

        // All three listeners are set before the URI is handed over at the end of onCreate, so
        // they are already in place when the first event arrives.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SimpleVideoActivity.this);
                builder.setMessage(getString(R.string.mor_alert_video_failed));
                // Not cancelable, so OK is the only way out of the alert, and OK finishes the
                // activity.
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.mor_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.create().show();
                // Returning true reports the error as handled by this alert.
                return true;
            }
        });
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoUri(getIntent().getData());
    }

    @Override
    public final void onDestroy() {
        if (videoView != null && videoView.mediaPlayer != null) {
            videoView.mediaPlayer.release();
            // Nulling the field after release means a second pass, or another holder checking for
            // null, won't release the same player again.
            videoView.mediaPlayer = null;
        }
        super.onDestroy();
    }
}
