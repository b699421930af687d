/*
 * Runnable that starts the given Animation on a LinkLayout when run, so the start can be posted to
 * a handler or view.
 */
package linkanim;

import android.view.animation.Animation;

import jp.co.seldevex.dnpiv.view.link.LinkLayout;

/**
 * Starts the blink of a page's link areas.
 */
public final class LinkAnimationRunnable implements Runnable {
	public final LinkLayout layout;
	public final Animation animation;

	public LinkAnimationRunnable(LinkLayout layout, Animation animation) {
		this.layout = layout;
		this.animation = animation;
	}

	@Override
	public final void run() {
		layout.startAnimation(animation);
	}
}
