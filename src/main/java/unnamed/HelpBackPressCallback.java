package unnamed;

import androidx.activity.OnBackPressedCallback;

import jp.co.seldevex.dnpiv.activity.HelpActivity;

/**
 * Back in the help screen: goes back in the help pages while the WebView can, else closes the
 * screen.
 */
public final class HelpBackPressCallback extends OnBackPressedCallback {
    public final HelpActivity activity;

    public HelpBackPressCallback(HelpActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        if (activity.webView != null && activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            activity.finish();
        }
    }
}
