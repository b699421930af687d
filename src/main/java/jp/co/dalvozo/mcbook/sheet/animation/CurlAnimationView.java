/*
 * Adapts a page-curl view to the CurlAnimator interface by forwarding each call to one
 * CurlCurrentPageView child that holds the bitmaps, flip state and drawing. A page is first staged
 * with setEffectPage. startFlipAnimation then swaps it in with a short fade, while animateCurl and
 * animateCurlReverse drive a scripted curl toward it. Touch-driven flips go through canFlipAt,
 * updateFlipPoint and runAnimation. Progress is reported through numeric codes and flag changes on
 * the child's CurlAnimationListener, which is always null-checked before use.
 */
package jp.co.dalvozo.mcbook.sheet.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.co.dalvozo.mcbook.sheet.SheetView;

import unnamed.CurlAnimator;
import unnamed.FlipDirectionSource;

public class CurlAnimationView extends RelativeLayout implements CurlAnimator {

	/**
	 * The only child; every interface method reads or changes its fields, so its state is the
	 * state of this view.
	 */
	public final CurlCurrentPageView currentPageView;

	/**
	 * Within this class it is only assigned, by setPageAnimationListener.
	 */
	public AnimationEventListener pageAnimationListener;


	public CurlAnimationView(Context context, SheetView sheetView)
	{
		super(context);

		currentPageView = new CurlCurrentPageView(context, this, sheetView);

		addView(currentPageView);

		// The listener is set after the child is built and added, so it receives events from later
		// calls only.
		currentPageView.listener = new CurlAnimationListener(this);
	}

	@Override
	public void setCurrentPage(Bitmap bitmap) {
		CurlCurrentPageView view = currentPageView;
		view.currentBitmap = bitmap;
		view.invalidate();
		CurlAnimationListener listener = view.listener;
		if (listener != null) {
			// Event 3 is the same code sent after a flip is torn down or a page is swapped while
			// hidden.
			listener.onPageEvent(3);
		}

		invalidate();
	}

	@Override
	public void setEffectPage(Bitmap bitmap) {
		// The page is only staged here; startFlipAnimation, animateCurl and animateCurlReverse use
		// it or refuse to run without it.
		currentPageView.nextBitmap = bitmap;
	}

	@Override
	public final boolean updateFlipPoint(float x, float y) {
		CurlCurrentPageView view = currentPageView;
		PointF point = view.clampToView(x, y);
		// A clamped point is applied only while a flip is in progress; otherwise it is dropped and
		// false tells the caller the move was ignored.
		if (view.state == CurlCurrentPageView.PageFlipCurrentState.PageFlipCurrentStateFlipping) {
			// A fresh PointF is stored because animateCurl later edits touchPoint in place.
			view.touchPoint = new PointF(point.x, point.y);
			return true;
		}
		return false;
	}

	@Override
	public final boolean isInteractive() {
		return true;
	}

	@Override
	public final boolean canFlipAt(float x, float y) {
		return currentPageView.beginFlip(x, y);
	}

	@Override
	public final boolean startFlipAnimation() {
		CurlCurrentPageView view = currentPageView;
		// A flip already under way is torn down and false is returned. nextBitmap is left
		// untouched, so a later call can still use it.
		if (view.state != CurlCurrentPageView.PageFlipCurrentState.PageFlipCurrentStateNone) {
			view.flipCompleted = false;
			view.stopAnimation();
			view.removeOverlays();
			view.invalidate();
			CurlAnimationListener listener = view.listener;
			if (listener != null) {
				listener.onPageEvent(3);
			}
			return false;
		}
		// Staged page present: previous takes current, current takes the staged page, and the
		// stage is cleared, so a second call without a new setEffectPage sends event 0.
		Bitmap effectPage = view.nextBitmap;
		if (effectPage != null) {
			view.previousBitmap = view.currentBitmap;
			view.currentBitmap = effectPage;
			view.nextBitmap = null;
			// A visible view gets an overlay of the old page that fades from 1 to 0 over 120 ms,
			// and touchHandler receives its animation callbacks; a hidden view skips the fade and
			// reports event 3 at once.
			if (view.isShown()) {
				// fade the previous page out over the new one
				view.imageView = new ImageView(view.getContext());
				view.imageView.setImageBitmap(view.previousBitmap);
				view.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				view.animationView.addView(view.imageView, -1, -1);
				Animation animation = new AlphaAnimation(1.0f, 0.0f);
				animation.setAnimationListener(view.touchHandler);
				animation.setDuration(120L);
				view.imageView.startAnimation(animation);
			} else {
				CurlAnimationListener listener = view.listener;
				if (listener != null) {
					listener.onPageEvent(3);
				}
			}
			return true;
		}
		CurlAnimationListener listener = view.listener;
		if (listener != null) {
			listener.onPageEvent(0);
		}
		return false;
	}

	@Override
	public final boolean runAnimation() {
		return currentPageView.completeFlip();
	}

	@Override
	public final boolean finishFlip() {
		CurlCurrentPageView view = currentPageView;
		// flipCompleted is cleared first, so the corner is taken for the not-completed case, the
		// state becomes Cancelled, the listener gets true and the method returns false.
		view.flipCompleted = false;
		view.pageFlip.resetToInitial();
		view.touchPoint = view.pageFlip.getCornerPoint(view.flipCompleted);
		CurlCurrentPageView.PageFlipCurrentState state;
		if (view.flipCompleted) {
			state = CurlCurrentPageView.PageFlipCurrentState.PageFlipCurrentStateCompleted;
		} else {
			state = CurlCurrentPageView.PageFlipCurrentState.PageFlipCurrentStateCancelled;
		}
		view.state = state;
		CurlAnimationListener listener = view.listener;
		if (listener != null) {
			listener.onFlagChanged(state == CurlCurrentPageView.PageFlipCurrentState.PageFlipCurrentStateCancelled);
		}
		view.stopAnimation();
		view.removeOverlays();
		view.postInvalidate();
		return view.flipCompleted;
	}

	@Override
	public final boolean animateCurl() {
		CurlCurrentPageView view = currentPageView;
		// With no staged page, no flip starts: event 0 is sent and false returned.
		if (view.nextBitmap == null) {
			CurlAnimationListener listener = view.listener;
			if (listener != null) {
				listener.onPageEvent(0);
			}
			return false;
		}
		FlipDirectionSource directionSource = view.sheetView;
		CurlCurrentPageView.CloseType closeType;
		// A null sheetView counts as direction 0, giving LeftCloseType; any nonzero direction
		// gives RightCloseType.
		if ((directionSource != null ? directionSource.getDirection() : 0) == 0) {
			closeType = CurlCurrentPageView.CloseType.LeftCloseType;
		} else {
			closeType = CurlCurrentPageView.CloseType.RightCloseType;
		}
		CurlPageFlip pageFlip = view.pageFlip;
		float pageWidth = pageFlip.pageWidth;
		float dragFactor = pageFlip.dragFactor;
		// Example: pageWidth 400 and height 600 with dragFactor 0.1 give a 40 by 60 drag area, so
		// Left starts 20 px left of the right edge and 30 px above the bottom, and step is 100.
		float dragWidth = pageWidth * dragFactor;
		float dragHeight = pageFlip.pageHeight * dragFactor;
		float step = pageWidth / 4.0f;
		PointF startPoint = new PointF();
		RectF pageRect = view.viewRect;
		if (closeType == CurlCurrentPageView.CloseType.LeftCloseType) {
			startPoint.x = pageRect.right - dragWidth / 2.0f;
			startPoint.y = pageRect.bottom - dragHeight / 2.0f;
		} else {
			startPoint.x = dragWidth / 2.0f + pageRect.left;
			startPoint.y = pageRect.bottom - dragHeight / 2.0f;
		}
		try {
			// A flip is begun only when none is running; later calls keep moving the existing
			// touch point.
			if (!view.animating) {
				view.beginFlip(startPoint.x, startPoint.y);
			}
			PointF flipPoint = view.touchPoint;
			// Each call moves the touch point a quarter page toward the far side and 1 px up, then
			// redraws and completes.
			if (closeType == CurlCurrentPageView.CloseType.LeftCloseType) {
				flipPoint.x -= step;
			} else {
				flipPoint.x += step;
			}
			flipPoint.y -= 1.0f;
			view.updatePage();
			view.completeFlip();
		} catch (Exception e) {
			e.printStackTrace();
			view.completeFlip();
			view.stopAnimation();
		}
		return true;
	}

	@Override
	public final boolean isAnimating() {
		return currentPageView.animating;
	}

	@Override
	public final boolean animateCurlReverse() {
		// Mirror of animateCurl: the start corner and the step direction are swapped for each
		// close type.
		CurlCurrentPageView view = currentPageView;
		if (view.nextBitmap == null) {
			CurlAnimationListener listener = view.listener;
			if (listener != null) {
				listener.onPageEvent(0);
			}
			return false;
		}
		FlipDirectionSource directionSource = view.sheetView;
		CurlCurrentPageView.CloseType closeType;
		if ((directionSource != null ? directionSource.getDirection() : 0) == 0) {
			closeType = CurlCurrentPageView.CloseType.LeftCloseType;
		} else {
			closeType = CurlCurrentPageView.CloseType.RightCloseType;
		}
		CurlPageFlip pageFlip = view.pageFlip;
		float pageWidth = pageFlip.pageWidth;
		float dragFactor = pageFlip.dragFactor;
		float dragWidth = pageWidth * dragFactor;
		float dragHeight = pageFlip.pageHeight * dragFactor;
		float step = pageWidth / 4.0f;
		PointF startPoint = new PointF();
		RectF pageRect = view.viewRect;
		if (closeType == CurlCurrentPageView.CloseType.LeftCloseType) {
			startPoint.x = dragWidth / 2.0f + pageRect.left;
			startPoint.y = pageRect.bottom - dragHeight / 2.0f;
		} else {
			startPoint.x = pageRect.right - dragWidth / 2.0f;
			startPoint.y = pageRect.bottom - dragHeight / 2.0f;
		}
		try {
			if (!view.animating) {
				view.beginFlip(startPoint.x, startPoint.y);
			}
			PointF flipPoint = view.touchPoint;
			if (closeType == CurlCurrentPageView.CloseType.LeftCloseType) {
				flipPoint.x += step;
			} else {
				flipPoint.x -= step;
			}
			flipPoint.y -= 1.0f;
			view.updatePage();
			view.completeFlip();
		} catch (Exception e) {
			e.printStackTrace();
			view.completeFlip();
			view.stopAnimation();
		}
		return true;
	}

	@Override
	public void setPageAnimationListener(AnimationEventListener eventListener) {
		pageAnimationListener = eventListener;
	}

	@Override
	public void setSheetFlag(boolean flag) {
		CurlCurrentPageView view = currentPageView;
		// The flag inverts into doublePage, which becomes pageFlip.singlePage; true therefore
		// gives a half-width page, e.g. an 800 px wide viewRect yields pageWidth 400, and false
		// yields 800.
		view.doublePage = !flag;
		CurlPageFlip pageFlip = view.pageFlip;
		if (pageFlip != null) {
			pageFlip.singlePage = view.doublePage;
			// pageBounds now refers to the viewRect object itself, and widths are recomputed
			// before updateSpine.
			pageFlip.pageWidth = (pageFlip.pageBounds = view.viewRect).width();
			pageFlip.pageHeight = pageFlip.pageBounds.height();
			if (!pageFlip.singlePage) {
				pageFlip.pageWidth /= 2.0f;
			}
			view.updateSpine();
		}
	}

	@Override
	public void setVertical(boolean vertical) {
	}

	public CurlAnimator getInterface() {

		return this;
	}

}
