/*
 * Holds one final MainActivity reference, set once by the constructor.
 */
package jp.co.dalvozo.mcbook;

public final class ActivityHolder {
    public final MainActivity activity;

    public ActivityHolder(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
