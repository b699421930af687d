/*
 * Forwards each event from a curl animator to the pageAnimationListener on a CurlAnimationView.
 * Each call is skipped when that listener is null.
 */
package jp.co.dalvozo.mcbook.sheet.animation;

import unnamed.CurlAnimator;

/**
 * ページアニメーションのイベントリスナー
 *
 */
public final class CurlAnimationListener implements CurlAnimator.AnimationEventListener {
	/**
	 * The listener is read from this view at every event, so a listener set or cleared after
	 * construction is still honoured.
	 */
	private final CurlAnimationView curlAnimationView;
	public CurlAnimationListener(CurlAnimationView curlAnimationView) {
		super();
		this.curlAnimationView = curlAnimationView;
	}
	@Override
	public void onFlagChanged(boolean isLeaf) {
		if(null != curlAnimationView.pageAnimationListener) {
			curlAnimationView.pageAnimationListener.onFlagChanged(isLeaf);
		}
	}
	@Override
	public void onPageEvent(int targetPage) {
		// Only target pages 0 through 3 are forwarded, each with the same value. Any other value
		// is dropped without notice.
		if(1 == targetPage) {
			if(null != curlAnimationView.pageAnimationListener) {
				curlAnimationView.pageAnimationListener.onPageEvent(1);
			}
		} else if(2 == targetPage) {
			if(null != curlAnimationView.pageAnimationListener) {
				curlAnimationView.pageAnimationListener.onPageEvent(2);
			}
		} else if(0 == targetPage) {
			if(null != curlAnimationView.pageAnimationListener) {
				curlAnimationView.pageAnimationListener.onPageEvent(0);
			}
		} else if(3 == targetPage) {
			if(null != curlAnimationView.pageAnimationListener) {
				curlAnimationView.pageAnimationListener.onPageEvent(3);
			}
		}
	}
	@Override
	public void onFlipStart() {
		if(null != curlAnimationView.pageAnimationListener) {
			curlAnimationView.pageAnimationListener.onFlipStart();
		}
	}
}
