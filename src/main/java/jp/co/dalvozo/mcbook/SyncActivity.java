/*
 * Runs a DownloadTask for the content path from the intent while a sliding panel shows a syncing
 * message and a progress bar. The task or the cancel button sends a SYNC_FINISHED message whose
 * Integer code picks the final text. The message then fades out over messageLingerTime
 * milliseconds, and the activity finishes with RESULT_OK and its own starting intent. The finished
 * flag makes sure only the first result is shown. Content that is not purchased, or a task that
 * cannot start, is reported as code 3 and the screen closes at once.
 */
package jp.co.dalvozo.mcbook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.BookshelfStore;
import unnamed.DownloadTask;

/*
 * コンテンツの同期を実行し、結果のメッセージを表示して終了する画面
 */
public class SyncActivity extends Activity {

    public View topLayout;
    public TextView messageText;
    public ImageButton cancelButton;

    public String contentPath = null;

    /**
     * Given in milliseconds, default 3000, and used as the fade-out duration; 0 hides the panel
     * from the start.
     */
    public int messageLingerTime = 3000;

    public ProgressBar progressBar;

    public DownloadTask syncTask = null;

    /**
     * Once true, any further SYNC_FINISHED message is ignored, so a late report after a cancel
     * cannot replace the message.
     */
    public boolean finished = false;

    public Handler handler = null;

    /**
     * The what code passed to DownloadTask and matched by the handler.
     */
    static final int SYNC_FINISHED = 100;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // タイトルバー非表示
        getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mor_sync_activity);

        topLayout = findViewById(R.id.mor_sync_layout_top);

        progressBar = (ProgressBar) findViewById(R.id.mor_sync_processing_progress);

        final Intent intent = this.getIntent();
        contentPath = intent.getStringExtra("CONTENT_PATH");

        messageLingerTime = intent.getIntExtra("MESSAGE_LINGER_TIME", 3000);

        this.finished = false;
        try {
            // The no-argument Handler binds to this thread's looper, so handleMessage and its
            // posts run on the UI thread.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        if (msg.what != SYNC_FINISHED)
                            return;

                        // Example: cancel posts code 1 and sets finished; a code later sent by the
                        // task is dropped here.
                        if (finished)
                            return;

                        progressBar.setVisibility(android.view.View.INVISIBLE);

                        Object resultCode = msg.obj;

                        // Codes: 0 success, 2 success with the maximum stored, 1 cancelled, 3
                        // network error; anything else, including a null obj, gets the general
                        // error text.
                        if (Integer.valueOf(0).equals(resultCode)) {
                            // 同期成功
                            messageText.setText(getText(R.string.mor_sync_messege_success));
                        } else if (Integer.valueOf(2).equals(resultCode)) {
                            // 同期成功、上限格納
                            messageText.setText(getText(R.string.mor_sync_messege_success_max));
                        } else if (Integer.valueOf(1).equals(resultCode)) {
                            // 同期中止、強制終了
                            messageText.setText(getText(R.string.mor_sync_messege_error));
                        } else if (Integer.valueOf(3).equals(resultCode)) {
                            // 同期エラー、ネットワークエラー
                            messageText.setText(getText(R.string.mor_sync_messege_network_error));
                        } else {
                            // 同期エラー発生
                            messageText.setText(getText(R.string.mor_sync_messege_error));
                        }

                        finished = true;

                        // Stops the slide-in if it is still running, so the fade-out starts from
                        // the panel's current state.
                        topLayout.clearAnimation();

                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                // Animation
                                Animation anime = AnimationUtils.loadAnimation(
                                        getApplicationContext(),
                                        R.anim.mor_sync_fade_out);
                                // The fade length is taken from the intent, overriding whatever
                                // the animation resource sets.
                                anime.setDuration(messageLingerTime);
                                anime.setAnimationListener(new Animation.AnimationListener() {

                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // Animationが終わったら親クラスを終了させる。
                                        post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Returns the same intent that started the screen,
                                                // so the caller gets its own extras back.
                                                Intent intent = SyncActivity.this.getIntent();
                                                setResult(RESULT_OK, intent);
                                                SyncActivity.this.finish();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                });

                                topLayout.startAnimation(anime);
                            }
                        });
                    } catch (Throwable e) {
                    }
                }
            };
            // The task reports to this handler with SYNC_FINISHED; if the handler or task cannot
            // be built, the screen ends at once.
            this.syncTask = new DownloadTask(this, handler, SYNC_FINISHED);
        } catch (Throwable e) {
            setResult(RESULT_OK, intent);
            finish();
            return;
        }

        // Animation
        Animation anime = AnimationUtils.loadAnimation(this,
                R.anim.mor_slide_in_from_top);

        if (messageLingerTime == 0) {
            topLayout.setVisibility(View.INVISIBLE);
        } else {
            topLayout.setVisibility(View.VISIBLE);
            topLayout.startAnimation(anime);
        }

        // Looked up after the handler exists; the handler reads it only when a message arrives,
        // after onCreate returns.
        messageText = (TextView) findViewById(R.id.mor_sync_tv_message);
        cancelButton = (ImageButton) findViewById(R.id.mor_sync_btn_cancel);

        this.messageText.setText(this.getText(R.string.mor_sync_messege_syncing));

        this.cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The cancel result is posted as code 1 straight away rather than waiting for
                    // the task to report.
                    SyncActivity.this.syncTask.cancel(true);
                    SyncActivity.this.handler.sendMessage(SyncActivity.this.handler.obtainMessage(SYNC_FINISHED, Integer.valueOf(1)));
                } catch (Throwable e) {
                }

            }
        });

        // ダウンロード実行
        BookshelfStore stor = new BookshelfStore(this.getApplicationContext());

        stor.setContent(contentPath);
        // Only purchased content is synced; execute returns immediately and the result comes back
        // later through the handler.
        if (stor.isPurchased()) {
            try {
                this.syncTask.execute(contentPath);
                return;
            } catch (Throwable e) {
            }
        }

        // Reached when the content is not purchased or execute threw; code 3 is queued and the
        // activity finishes without waiting for the fade.
        handler.sendMessage(handler.obtainMessage(SYNC_FINISHED, Integer.valueOf(3)));
        setResult(RESULT_OK, intent);
        finish();
    }
}
