/*
 * Back-press callback for the usage screen. It steps back through the web view's history while any
 * remains, and finishes the activity only once there is none.
 */
package jp.co.dalvozo.mcbook;

import androidx.activity.OnBackPressedCallback;

public final class InfoUsageBackCallback extends OnBackPressedCallback {
    public final InfoUsageActivity activity;

    public InfoUsageBackCallback(InfoUsageActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        if (activity.webView.canGoBack()) {
            activity.webView.goBack();
            return;
        }
        activity.finish();
    }
}
