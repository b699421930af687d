package unnamed;

import android.graphics.Bitmap;

/**
 * A page-turn animation that SheetView drives (implemented by CurlAnimationView for the curl and by
 * SimpleAnimator for the slide): it shows the current page, takes the next one as the effect page,
 * follows a drag and turns forward or backward, reporting back through an AnimationEventListener.
 */
public interface CurlAnimator {
	/** Commits the effect page without a turn (a refresh); reports event 3. */
	boolean startFlipAnimation();

	boolean updateFlipPoint(float x, float y);

	/** Gives up the drag and lets the page fall back. */
	boolean finishFlip();

	/** Lets go of the drag and completes the turn. */
	boolean runAnimation();

	boolean canFlipAt(float x, float y);

	boolean animateCurl();

	boolean animateCurlReverse();

	/** Whether the animation follows the finger. */
	boolean isInteractive();

	void setCurrentPage(Bitmap bitmap);

	void setEffectPage(Bitmap bitmap);

	boolean isAnimating();

	void setPageAnimationListener(AnimationEventListener listener);

	void setVertical(boolean vertical);

	void setSheetFlag(boolean flag);

	/** What the animation reports to its sheet. */
	interface AnimationEventListener {
		void onFlagChanged(boolean flag);

		/** 0: nothing turned, 1: turned forward, 2: turned backward, 3: refreshed. */
		void onPageEvent(int event);

		/** A turn has started moving. */
		void onFlipStart();
	}
}
