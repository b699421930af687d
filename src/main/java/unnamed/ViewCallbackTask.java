/*
 * Runnable that branches on action: action 0 casts the target to a LinkArea and, while that area
 * is visible, updates its progress visibility and reposts itself every 500 ms; any other action
 * casts the target to a PageViewActivity and refreshes its pager's current page.
 */
package unnamed;

import android.view.View;

import android.view.KeyEvent;

import jp.co.seldevex.dnpiv.activity.PageViewActivity;
import jp.co.seldevex.dnpiv.view.link.LinkArea;

public final class ViewCallbackTask implements Runnable {
    public final int action;
    public final KeyEvent.Callback target;

    public ViewCallbackTask(KeyEvent.Callback callback, int i) {
        this.action = i;
        this.target = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                // A target that does not match its action makes this cast throw a
                // ClassCastException.
                LinkArea linkArea = (LinkArea) this.target;
                if (linkArea.getVisibility() == View.VISIBLE) {
                    linkArea.updateProgressVisibility();
                    // The loop ends on the first run that finds the area not VISIBLE, because
                    // nothing is posted again.
                    linkArea.visibilityHandler.postDelayed(this, 500L);
                }
                break;
            default:
                PageViewActivity pageViewActivity = (PageViewActivity) this.target;
                pageViewActivity.viewPager.refreshCurrentPage();
                break;
        }
    }
}
