/*
 * Plays a single video taken from the launching intent's data URI. Playback starts once the video
 * is prepared, and the screen closes when playback ends, when the player reports an error, or when
 * the path is rejected. Each exit path releases the video view and sets the field to null before
 * calling finish. onDestroy releases the view only if the field is still non-null, so the view is
 * released once. Both error cases show a non-cancelable dialog whose single button runs that same
 * release and finish.
 */
package jp.co.seldevex.dnpiv.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.core.view.ViewCompat;

import jp.co.seldevex.dnpiv.view.SimpleVideoView;
import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.BackPressCallback;

public class SimpleVideoActivity extends ComponentActivity  {
    public static final int INITIAL_INDEX = 0;

    /** 動画再生用View */
    public SimpleVideoView videoView = null;

    /*--------------------------------------------------------------
     * 実装用メソッド
      --------------------------------------------------------------*/

    // Activityが最初に生成された時、もしくはActivityが終了して再生成された時に呼ばれる
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v_dnpiv_simple_video);

        // Insets padding is applied only from API 35 up, matching BaseViewerActivity.setInsets,
        // which this class cannot call because it extends ComponentActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View contentView = findViewById(R.id.root_iv_simple_video);
            ViewCompat.setOnApplyWindowInsetsListener(contentView, new InsetsPaddingListener());
        }

        OnBackPressedCallback backPressCallback = new BackPressCallback(this, 1);
        getOnBackPressedDispatcher().addCallback(this, backPressCallback);

        videoView = findViewById(R.id.v_dnpiv_simple_video_view);
        videoView.setOnPreparedListener(new PlaybackStarter());
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // メッセージダイアログの表示
                String errMsg = getString(R.string.v_dnpiv_alert_video_failed);
                DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Activityの終了
                        if (videoView != null) {
                            videoView.release(true);
                            videoView = null;
                        }
                        finish();
                    }
                };
                // The builder needs the activity as its context, so SimpleVideoActivity.this is
                // used inside the anonymous listener.
                AlertDialog.Builder builder = new AlertDialog.Builder(SimpleVideoActivity.this);
                builder.setMessage(errMsg);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.v_dnpiv_alert_button_confirm, btnListener);
                builder.create().show();
                return false;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Activityの終了
                if (videoView != null) {
                    videoView.release(true);
                    videoView = null;
                }
                finish();
            }
        });

        // A MediaController gives the user play, pause and seek controls over the view.
        videoView.setMediaController(new MediaController(this));

        // If setVideoPath throws IllegalArgumentException, the same failure dialog appears and the
        // activity stays open until its button is pressed.
        try {
            Uri uri = getIntent().getData();
            videoView.setVideoPath(uri);
        } catch (IllegalArgumentException ex) {
            String errMsg = getString(R.string.v_dnpiv_alert_video_failed);
            DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Activityの終了
                    if (videoView != null) {
                        videoView.release(true);
                        videoView = null;
                    }
                    finish();
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(errMsg);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.v_dnpiv_alert_button_confirm, btnListener);
            builder.create().show();
        }
    }

    @Override
    public final void onDestroy() {
        // A null field here means a completion or error path already released the view, so it is
        // not released a second time.
        if (videoView != null) {
            videoView.release(true);
            videoView = null;
        }
        super.onDestroy();
    }
}
