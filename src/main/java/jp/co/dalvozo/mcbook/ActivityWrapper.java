/*
 * Keeps one final MainActivity reference, fixed at construction.
 */
package jp.co.dalvozo.mcbook;

public final class ActivityWrapper {
    public final MainActivity activity;

    public ActivityWrapper(MainActivity activity) {
        this.activity = activity;
    }
}
