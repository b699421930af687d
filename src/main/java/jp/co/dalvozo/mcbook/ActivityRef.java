/*
 * Holds a fixed reference to a MainActivity and does nothing else.
 */
package jp.co.dalvozo.mcbook;

public final class ActivityRef {
    public final MainActivity activity;

    public ActivityRef(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
