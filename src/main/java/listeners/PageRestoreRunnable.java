package listeners;

import jp.co.seldevex.dnpiv.activity.PageViewActivity;

/**
 * Shows the current page again after a touch was cancelled.
 */
public final class PageRestoreRunnable implements Runnable {
	public final PageViewActivity activity;

	public PageRestoreRunnable(PageViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.viewPager != null && activity.pagePosition != null) {
			activity.moveToOffset(activity.pagePosition.getCurrentOffset());
		}
	}
}
