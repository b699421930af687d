/*
 * A splash panel with a progress bar and a cancel button that hides after a delay.
 * setVisibility(GONE) fills the bar and schedules a SplashTimerTask one second later on a Timer
 * instead of hiding at once. While that timer is pending, getVisibility already reports GONE, and
 * any other setVisibility call cancels the pending task. hideView goes around the override and
 * hides at once through the superclass.
 */
package jp.co.seldevex.dnpiv.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * スプラッシュView.
 */
public class SplashView extends LinearLayout {

    /**
     * 変数.
     */

    /** 遅延実行用のタイマ. */
    public Timer timer = null;
    /** タイマで実行するタスク. */
    public SplashTimerTask task = null;

    /** プログレスバー実体. */
    public ProgressBar progressBar = null;
    /** キャンセルボタン. */
    public Button cancelButton = null;

    /** リスナ. */
    public Listener listener = null;

    /**
     * コンストラクタ.
     * 
     * @param context
     *            コンテキスト
     * @param attrs
     *            アトリビュートセット
     */
    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * オーバーライドした setVisibility を経由せずに非表示にする.
     * 
     * @param view
     *            ビュー
     */
    public static void hideView(SplashView view) {
        // Hides immediately without scheduling a task; any pending timer is left as it is.
        view.superSetVisibility(GONE);
    }

    /**
     * {@link #timer}, {@link #task} をキャンセルする.
     */
    public final void cancelTimers() {
        // The task and the timer are cancelled and cleared separately. Clearing timer is what
        // makes getVisibility report the real visibility again.
        TimerTask task = this.task;
        if (task != null) {
            task.cancel();
            this.task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public int getVisibility() {
        // タイマがまだ cancel されていないというときは、
        // こいつの visibility が GONE になったと見なします
        if (timer == null) {
            // A non-null timer means a delayed hide is pending, so GONE is reported even while the
            // view is still on screen.
            return super.getVisibility();
        }
        return GONE;
    }

    /**
     * 起動中ステップを設定します。プログレスバーが満ちている場合は何もしません。
     * 
     * @param step
     *            最大ステップ数
     * @param dynamicSteps
     *            現在のステップ数
     */
    public void setBootStep(int step, int dynamicSteps) {
        // Updates only while the bar is not full, so once setVisibility(GONE) has filled it, later
        // step updates are ignored. With max 10 and progress 4, setBootStep(12, 6) sets 6 of 12;
        // with progress 10 of 10 it does nothing.
        if (progressBar != null && progressBar.getProgress() < progressBar.getMax()) {
            progressBar.setMax(step);
            progressBar.setProgress(dynamicSteps);
        }
    }

    /**
     * キャンセルボタンの有効・無効を設定します.
     * 
     * @param b
     *            利用可能とするなら true
     */
    public void setEnableCancel(boolean b) {
        // cancelButton must have been assigned before this is called.
        cancelButton.setEnabled(b);
    }

    /**
     * リスナの設定.
     * 
     * @param listener
     *            リスナ
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * GONE が指定された場合はプログレスバーを満たし、1秒後にタスクを実行する.
     * それ以外は通常どおり設定する.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == GONE) {
            // Any earlier pending task is cancelled first, so repeated GONE calls restart the
            // one-second delay instead of stacking tasks.
            cancelTimers();
            // プログレスバーは完全に満ちる.
            progressBar.setProgress(progressBar.getMax());
            // 1秒後にタスクを実行
            final Handler handler = new Handler();
            task = new SplashTimerTask(this, handler);
            timer = new Timer();
            timer.schedule(task, 1000);
        } else {
            // Any other visibility cancels a pending delayed hide before it is applied.
            cancelTimers();
            super.setVisibility(visibility);
        }
    }

    /**
     * オーバーライドしていない setVisibility を呼び出す.
     * 
     * @param visibility
     *            可視化状態
     */
    private void superSetVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public interface Listener {
    }

}
