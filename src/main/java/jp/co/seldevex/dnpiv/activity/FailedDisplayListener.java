package jp.co.seldevex.dnpiv.activity;

import unnamed.PageDataLoader;

/**
 * Told by the page loader when pages can't be shown for lack of memory; the loader has the
 * viewer show its "can't display" dialog.
 */
public final class FailedDisplayListener implements PageDataLoader.PageLoadListener {
	public final PageViewActivity activity;

	public FailedDisplayListener(PageViewActivity activity) {
		this.activity = activity;
	}
}
