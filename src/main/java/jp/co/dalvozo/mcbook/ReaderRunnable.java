/*
 * Runnable that asks the session held in the activity's viewer state for its find-alttext results.
 */
package jp.co.dalvozo.mcbook;

public final class ReaderRunnable implements Runnable {
    public final MainActivity activity;

    public ReaderRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        System.currentTimeMillis();
        this.activity.viewerState.meclSession.getFindAlttextResults();
    }
}
