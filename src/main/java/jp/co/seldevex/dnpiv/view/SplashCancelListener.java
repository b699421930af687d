/*
 * Handles a click on the splash's cancel control. It tells the page activity that the splash was
 * cancelled, then turns cancelling off on the splash; the listener must be a PageViewActivity.
 */
package jp.co.seldevex.dnpiv.view;

import android.view.View;

import jp.co.seldevex.dnpiv.activity.PageViewActivity;

public final class SplashCancelListener implements View.OnClickListener {
    public final SplashView splash;

    public SplashCancelListener(final SplashView splash) {
        this.splash = splash;
    }

    @Override
    public final void onClick(final View v) {
        ((PageViewActivity)this.splash.listener).onSplashCancel();
        this.splash.setEnableCancel(false);
    }
}
