/*
 * When a view animation ends, removes the CurlCurrentPageView's image view from its animation
 * view, clears the reference and reports page event 3 to that view's listener.
 */
package jp.co.dalvozo.mcbook.sheet.animation;

import android.view.animation.Animation;

public final class CurlEndListener implements Animation.AnimationListener {
	private final CurlCurrentPageView curlCurrentPageView;
	public CurlEndListener(CurlCurrentPageView curlCurrentPageView) {
		super();
		this.curlCurrentPageView = curlCurrentPageView;
	}
	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Since imageView is cleared here, a second end callback does nothing and page event 3 is
		// reported only once.
		if(null != curlCurrentPageView.imageView) {
			curlCurrentPageView.animationView.removeView(curlCurrentPageView.imageView);
			curlCurrentPageView.imageView = null;
			if(null != curlCurrentPageView.listener) {
				curlCurrentPageView.listener.onPageEvent(3);
			}
		}
	}
}
