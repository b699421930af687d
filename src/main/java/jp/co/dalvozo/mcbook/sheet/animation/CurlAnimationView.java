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

/**
 * Curl page-turn animator. It hosts one CurlCurrentPageView, which holds the page bitmaps and the
 * flip state, and forwards every CurlAnimator call to that child.
 */
public class CurlAnimationView extends RelativeLayout implements CurlAnimator {

	public final CurlCurrentPageView currentPageView;

	public AnimationEventListener pageAnimationListener;


	public CurlAnimationView(Context context, SheetView sheetView)
	{
		super(context);

		currentPageView = new CurlCurrentPageView(context, this, sheetView);

		addView(currentPageView);

		currentPageView.animationListener = new CurlAnimationListener(this);
	}

	/**
	 * Stores the bitmap and redraws both the child and this layout. The listener is told only
	 * after the new bitmap is in place.
	 */
	@Override
	public void setCurrentPage(Bitmap bitmap) {
		CurlCurrentPageView view = currentPageView;
		view.currentPage = bitmap;
		view.invalidate();
		CurlAnimationListener listener = view.animationListener;
		if (listener != null) {
			listener.onStateChanged(3);
		}

		invalidate();
	}

	@Override
	public void setEffectPage(Bitmap bitmap) {
		currentPageView.effectPage = bitmap;
	}

	@Override
	public final boolean updateFlipPoint(float x, float y) {
		CurlCurrentPageView view = currentPageView;
		// The touch is converted to page coordinates first. It is stored only while a flip is in
		// progress; in any other state it is dropped and false is returned.
		PointF point = view.toPagePoint(x, y);
		if (view.currentState == CurlCurrentPageView.PageFlipCurrentState.PageFlipCurrentStateFlipping) {
			// A fresh PointF is stored because animateCurl later edits flipPoint in place.
			view.flipPoint = new PointF(point.x, point.y);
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
		// A flip already under way is torn down and false is returned. effectPage is left
		// untouched, so a later call can still use it.
		if (view.currentState != CurlCurrentPageView.PageFlipCurrentState.PageFlipCurrentStateNone) {
			view.isCompleting = false;
			view.resetFlip();
			view.refreshPages();
			view.invalidate();
			CurlAnimationListener listener = view.animationListener;
			if (listener != null) {
				listener.onStateChanged(3);
			}
			return false;
		}
		// The pending effect page becomes the current page and is cleared. A second call with no
		// new effect page reports state 0 and returns false.
		Bitmap effectPage = view.effectPage;
		if (effectPage != null) {
			view.previousPage = view.currentPage;
			view.currentPage = effectPage;
			view.effectPage = null;
			// The old page fades out over the new one only while the view is shown. Otherwise the
			// state change is reported at once, with no fade.
			if (view.isShown()) {
				// fade the previous page out over the new one
				view.fadeView = new ImageView(view.getContext());
				view.fadeView.setImageBitmap(view.previousPage);
				view.fadeView.setScaleType(ImageView.ScaleType.FIT_XY);
				// -1 is MATCH_PARENT, so the fading copy covers the whole parent.
				view.parentLayout.addView(view.fadeView, -1, -1);
				Animation animation = new AlphaAnimation(1.0f, 0.0f);
				animation.setAnimationListener(view.fadeListener);
				animation.setDuration(120L);
				view.fadeView.startAnimation(animation);
			} else {
				CurlAnimationListener listener = view.animationListener;
				if (listener != null) {
					listener.onStateChanged(3);
				}
			}
			return true;
		}
		CurlAnimationListener listener = view.animationListener;
		if (listener != null) {
			listener.onStateChanged(0);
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
		view.isCompleting = false;
		view.pageFlip.resetToInitial();
		view.flipPoint = view.pageFlip.getCornerPoint(view.isCompleting);
		CurlCurrentPageView.PageFlipCurrentState state;
		if (view.isCompleting) {
			state = CurlCurrentPageView.PageFlipCurrentState.PageFlipCurrentStateCompleted;
		} else {
			state = CurlCurrentPageView.PageFlipCurrentState.PageFlipCurrentStateCancelled;
		}
		view.currentState = state;
		CurlAnimationListener listener = view.animationListener;
		if (listener != null) {
			listener.onFlipFinished(state == CurlCurrentPageView.PageFlipCurrentState.PageFlipCurrentStateCancelled);
		}
		view.resetFlip();
		view.refreshPages();
		view.postInvalidate();
		return view.isCompleting;
	}

	@Override
	public final boolean animateCurl() {
		CurlCurrentPageView view = currentPageView;
		if (view.effectPage == null) {
			CurlAnimationListener listener = view.animationListener;
			if (listener != null) {
				listener.onStateChanged(0);
			}
			return false;
		}
		FlipDirectionSource directionSource = view.directionSource;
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
		// For pageWidth 400 and dragFactor 0.1: dragWidth is 40, the start is 20 px in from the
		// bottom-right edge, and each call moves 100 px.
		float step = pageWidth / 4.0f;
		PointF startPoint = new PointF();
		RectF pageRect = view.pageRect;
		if (closeType == CurlCurrentPageView.CloseType.LeftCloseType) {
			startPoint.x = pageRect.right - dragWidth / 2.0f;
			startPoint.y = pageRect.bottom - dragHeight / 2.0f;
		} else {
			startPoint.x = dragWidth / 2.0f + pageRect.left;
			startPoint.y = pageRect.bottom - dragHeight / 2.0f;
		}
		try {
			// beginFlip runs only when not already animating. Repeated calls keep moving the same
			// flipPoint one step and 1 px up each time.
			if (!view.animating) {
				view.beginFlip(startPoint.x, startPoint.y);
			}
			PointF flipPoint = view.flipPoint;
			if (closeType == CurlCurrentPageView.CloseType.LeftCloseType) {
				flipPoint.x -= step;
			} else {
				flipPoint.x += step;
			}
			flipPoint.y -= 1.0f;
			view.applyFlipPoint();
			view.completeFlip();
		} catch (Exception e) {
			e.printStackTrace();
			view.completeFlip();
			view.resetFlip();
		}
		return true;
	}

	@Override
	public final boolean isAnimating() {
		return currentPageView.animating;
	}

	/**
	 * Mirror of animateCurl. It starts at the opposite bottom corner and steps in the opposite
	 * direction.
	 */
	@Override
	public final boolean animateCurlReverse() {
		CurlCurrentPageView view = currentPageView;
		if (view.effectPage == null) {
			CurlAnimationListener listener = view.animationListener;
			if (listener != null) {
				listener.onStateChanged(0);
			}
			return false;
		}
		FlipDirectionSource directionSource = view.directionSource;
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
		RectF pageRect = view.pageRect;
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
			PointF flipPoint = view.flipPoint;
			if (closeType == CurlCurrentPageView.CloseType.LeftCloseType) {
				flipPoint.x += step;
			} else {
				flipPoint.x -= step;
			}
			flipPoint.y -= 1.0f;
			view.applyFlipPoint();
			view.completeFlip();
		} catch (Exception e) {
			e.printStackTrace();
			view.completeFlip();
			view.resetFlip();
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
		view.singlePage = !flag;
		CurlPageFlip pageFlip = view.pageFlip;
		if (pageFlip != null) {
			pageFlip.singlePage = view.singlePage;
			pageFlip.pageWidth = (pageFlip.pageBounds = view.pageRect).width();
			pageFlip.pageHeight = pageFlip.pageBounds.height();
			if (!pageFlip.singlePage) {
				pageFlip.pageWidth /= 2.0f;
			}
			view.updateFlipBounds();
		}
	}

	/**
	 * Has no effect for this animator.
	 */
	@Override
	public void setVertical(boolean vertical) {
	}

	public CurlAnimator getInterface() {

		return this;
	}

}
