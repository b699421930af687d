/*
 * Runnable that sets the activity's autoHideScheduled flag back to false when it runs.
 */
package jp.co.dalvozo.mcbook;

public final class ResetFlagRunnable implements Runnable {
    public final MainActivity activity;

    public ResetFlagRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        this.activity.autoHideScheduled = false;
    }
}
