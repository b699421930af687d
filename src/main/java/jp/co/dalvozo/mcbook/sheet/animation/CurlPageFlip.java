/*
 * Holds the geometry and timing of one page curl for a page rectangle shown either alone or as one
 * half of a spread. computeCurlPoint works in y-up coordinates made by subtractPoints and
 * addPoints: it normalises the touch to a left, bottom-anchored case and then places the curled
 * corner by reflecting it about a fold line. updateCurl moves curlPoint either straight to the
 * touch or, over calls, eased from startPoint toward the latest touch. resetToInitial and
 * getCornerPoint decide the resting corner from flipOrigin and fixedSpine. All public PointF
 * fields are mutable and are shared with callers.
 */
package jp.co.dalvozo.mcbook.sheet.animation;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.animation.DecelerateInterpolator;

public final class CurlPageFlip {

	/**
	 * resetToInitial turns a plain Left or Right origin into a Top or Bottom variant;
	 * PageFlipFromNowhere is never turned into another value.
	 */
	public enum PageFlipOrigin {
		PageFlipFromNowhere,
		PageFlipFromLeft,
		PageFlipFromLeftTop,
		PageFlipFromLeftBottom,
		PageFlipFromRight,
		PageFlipFromRightTop,
		PageFlipFromRightBottom,
	};

	/**
	 * Free by default; it changes which corners resetToInitial resolves and where getCornerPoint
	 * puts the resting corner.
	 */
	public enum MCBVPageFlipFixedSpine
	{
	    MCBVPageFlipFixedSpineFree,
	    MCBVPageFlipFixedSpineLeft,
	    MCBVPageFlipFixedSpineRight
	};

	public final DecelerateInterpolator INTERPOLATE = new DecelerateInterpolator();

	/**
	 * Zero until the first updateCurl, so the first eased call sees the whole epoch time as
	 * elapsed and progress clamps to 1 at once.
	 */
	public long lastUpdateTime = 0;

	public final PointState initialState;
	public final PointState savedState;
	// 描画設定
	public final PointF anchorPoint;
	public final PointF touchPoint;
	public final PointF curlPoint;
	public final PointF startPoint;
	public final PointF endPoint;
	/**
	 * Eased-animation fraction, kept within 0 to 1 by updateCurl.
	 */
	public float progress = 0;

	public boolean flipUpward = false;
	public boolean flipFromRight = false;

	public RectF pageBounds;
	public float pageWidth;
	public float pageHeight;
	/**
	 * Fixed at 0.1; callers scale page size by it to inset a scripted flip's start point from the
	 * corner.
	 */
	public final float dragFactor;

	public MCBVPageFlipFixedSpine fixedSpine = MCBVPageFlipFixedSpine.MCBVPageFlipFixedSpineFree;
	public PageFlipOrigin flipOrigin;
	public boolean singlePage;

	public final EdgePoints edgeStateA;
	public final EdgePoints edgeStateB;
	public final EdgePoints edgeStateC;


	public CurlPageFlip(RectF bounds, boolean flag)
	{
		singlePage = flag;
		pageBounds = bounds;

		pageWidth = pageBounds.width();
		pageHeight = pageBounds.height();
		// In spread mode the page is half the bounds, e.g. 800 px wide bounds give pageWidth 400.
		if (false == singlePage) {
			pageWidth /= 2.0f;
		}

		flipOrigin = PageFlipOrigin.PageFlipFromRightBottom;
		dragFactor = 0.1f;

		initialState = new PointState();
		savedState = new PointState();
		anchorPoint = new PointF();
		touchPoint = new PointF();
		curlPoint = new PointF();
		startPoint = new PointF();
		endPoint = new PointF();
		new PointF();
		new PointF();
		new PointF();
		new PointF();
		new PointF();
		new PointF();
		new PointF();
		new PointF();
		new PointF();
		new PointF();
		new PointF();
		new PointF();
		new PointF();
		new PointF();
		edgeStateA = new EdgePoints();
		edgeStateB = new EdgePoints();
		edgeStateC = new EdgePoints();
		new PointF();
		new PointF();
	}

	/**
	 * Also flips y to point upward; example (5,3) minus (2,1) gives (3,-2).
	 */
	public static PointF subtractPoints(PointF paramPointF1, PointF paramPointF2)
	{
		return new PointF(paramPointF1.x - paramPointF2.x, -(paramPointF1.y - paramPointF2.y));
	}

	/**
	 * Inverse of subtractPoints: addPoints((3,-2),(2,1)) gives back (5,3), so subtract-then-add
	 * with the same base point is a round trip.
	 */
	public static PointF addPoints(PointF paramPointF1, PointF paramPointF2)
	{
		return new PointF(paramPointF1.x + paramPointF2.x, paramPointF2.y - paramPointF1.y);
	}

	public final PointF computeCurlPoint(PointF cornerPt, PointF touchPt, PageFlipOrigin flipOrgn)
	{
		boolean isLeft = ((flipOrgn == PageFlipOrigin.PageFlipFromLeft)
				|| (flipOrgn == PageFlipOrigin.PageFlipFromLeftTop) ||
				(flipOrgn == PageFlipOrigin.PageFlipFromLeftBottom));
		boolean isRight = !isLeft;
		// Screen y grows downward, so isTop means the corner lies above the touch.
		boolean isTop = (cornerPt.y < touchPt.y);
		PointF anchor;
		PointF pivot;
		// Pivot is the bottom of the spine edge, and anchor is its vertical middle, around which
		// points are mirrored.
		if (isLeft) {
			float pivotXIfLeft = pageBounds.left;
			float pivotYIfLeft = pageBounds.top + pageBounds.height();
			pivot = new PointF(pivotXIfLeft, pivotYIfLeft);

			pivotXIfLeft = pageBounds.left;
			pivotYIfLeft = pageBounds.top + pageBounds.height() / 2.0f;
			anchor = new PointF(pivotXIfLeft, pivotYIfLeft);
		} else {
			float pivotXIfLeft = pageBounds.left + pageWidth;
			float pivotYIfLeft = pageBounds.top + pageBounds.height();
			pivot = new PointF(pivotXIfLeft, pivotYIfLeft);

			pivotXIfLeft = pageBounds.left + pageWidth;
			pivotYIfLeft = pageBounds.top + pageBounds.height() / 2.0f;
			anchor = new PointF(pivotXIfLeft, pivotYIfLeft);
		}
		touchPt = subtractPoints(touchPt, anchor);
		cornerPt = subtractPoints(cornerPt, anchor);

		// Mirroring x for right origins and y for top cases lets the rest of the maths handle only
		// the left, bottom-anchored case.
		if (isRight) {
			touchPt.x = -touchPt.x;
			cornerPt.x = -cornerPt.x;
		}
		if (isTop) {
			touchPt.y = -touchPt.y;
			cornerPt.y = -cornerPt.y;
		}
		touchPt = addPoints(touchPt, anchor);
		cornerPt = addPoints(cornerPt, anchor);

		// pointA ends up as the corner relative to (pivot.x, touch.y), and pointB as the corner
		// relative to the pivot.
		PointF pointA = subtractPoints(touchPt, pivot);
		pointA.x = 0.0F;
		pointA = subtractPoints(cornerPt, addPoints(pointA, pivot));
		PointF pointB = subtractPoints(cornerPt, pivot);

		float offsetX;
		// A zero horizontal distance would divide by zero, so the offset is taken as 0.
		if (Math.abs(pointA.x) == 0.0f) {
			offsetX = 0.0f;
		} else {
			offsetX = Math.abs(pointA.y) * Math.abs(pointB.y) / Math.abs(pointA.x);
		}

		PointF curlPt = new PointF(Math.abs(pointA.x) - offsetX, 0.0f);
		// Clamping keeps the fold on the page, e.g. with pageWidth 400 a computed 450 becomes 400
		// and -10 becomes 0.
		if (curlPt.x < 0.0F) {
			curlPt.x = 0.0F;
		}
		if (curlPt.x > pageWidth) {
			curlPt.x = pageWidth;
		}

		PointF curlOrigin = addPoints(curlPt, pivot);
		PointF curlDelta = subtractPoints(cornerPt, curlOrigin);
		// Doubling the corner's angle around the fold origin reflects the page across the fold,
		// and the curled corner sits pageWidth minus curl x from the fold.
		double angle = 2.0D * Math.atan2(curlDelta.y, curlDelta.x);
		double curlDist = pageWidth - curlPt.x;
		float resultX = (float)(curlDist * Math.cos(angle));
		float resultY = (float)(curlDist * Math.sin(angle));
		PointF result = addPoints(new PointF(resultX, resultY), curlOrigin);

		if (isLeft) {
			// nothing to adjust
		} else {
			// Right-origin results are shifted back by one page width.
			result.x -= pageWidth;
		}
		
		// Side effects read by callers after this returns.
		flipUpward = isTop;
		flipFromRight = isRight;

		return result;
	}

	public final PointF mirrorPoint(PointF point, boolean flipY, boolean flipX) {
		PointF mirrored = new PointF(point.x, point.y);

		if (flipX) {
			// Reflects within pageBounds, e.g. left 10 and width 100 map x 40 to 80.
			mirrored.x = pageBounds.width() - (point.x - pageBounds.left) + pageBounds.left;
		}
		if (flipY) {
			mirrored.y = pageBounds.height() - (point.y - pageBounds.top) + pageBounds.top;
		}
		return mirrored;
	}

	public final boolean updateCurl(PointF touchPt, boolean directFollow) {
		touchPoint.set(touchPt.x, touchPt.y);
		endPoint.set(touchPt.x, touchPt.y);

		long currentMillis = System.currentTimeMillis();
		long elapsed = currentMillis - lastUpdateTime;
		lastUpdateTime = currentMillis;

		// Direct follow snaps the curl to the touch, makes the touch the new animation start and
		// resets progress.
		if (directFollow) {
			curlPoint.x = touchPoint.x;
			curlPoint.y = touchPoint.y;
			startPoint.set(touchPt.x, touchPt.y);
			progress = 0.0f;
			return true;
		} else {
			float timeStep = 400.0f;
			// Each call adds elapsed ms divided by 400, e.g. 100 ms adds 0.25, so an eased move
			// takes about 400 ms in all.
			progress = (progress + (float)elapsed / timeStep);
			if (progress > 1.0f) {
				progress = 1.0f;
			}
			float t = progress;
			float interpolated = INTERPOLATE.getInterpolation(t);

			curlPoint.x = startPoint.x * (1.0F - interpolated) + endPoint.x * interpolated;
			curlPoint.y = startPoint.y * (1.0F - interpolated) + endPoint.y * interpolated;

			// True while the eased move is still under way, false once progress reaches 1.
			return !(progress >= 1.0f);
		}
	}

	/**
	 * Snapshot of curl points; here only initialState.corner is read, as the reset target.
	 */
	public final class PointState
	{
		public PointF corner = new PointF();
		public PointF origin = new PointF();
		public PointF control = new PointF();
		public PointF tangent = new PointF();

		public final PointF anchor = new PointF();

		public double savedAngle = 0;

		public PointF current = new PointF();
		public final PointF last = new PointF();

	}

	public final class EdgePoints
	{
		public PointF first = new PointF();
		public PointF second = new PointF();
	}


	public final void resetToInitial() {
		// Returns early, leaving every point untouched, unless flipOrigin is a plain Left or Right
		// that this spine setting allows to resolve; a single page with a free spine never
		// resolves.
		if (singlePage) {
			if (fixedSpine == MCBVPageFlipFixedSpine.MCBVPageFlipFixedSpineLeft) {
				switch (flipOrigin)
				{
					case PageFlipFromRight:
						// curlPoint.y above anchorPoint.y in value, i.e. lower on screen, selects
						// the Top variant.
						if (curlPoint.y > anchorPoint.y)
							flipOrigin = PageFlipOrigin.PageFlipFromRightTop;
						else {
							flipOrigin = PageFlipOrigin.PageFlipFromRightBottom;
						}
						break;
					default:
						return;
				}

			} else if (fixedSpine == MCBVPageFlipFixedSpine.MCBVPageFlipFixedSpineRight) {
				switch (flipOrigin)
				{
					case PageFlipFromLeft:
						if (curlPoint.y > anchorPoint.y)
							flipOrigin = PageFlipOrigin.PageFlipFromLeftTop;
						else {
							flipOrigin = PageFlipOrigin.PageFlipFromLeftBottom;
						}
						break;
					default:
						return;
				}

			} else {
				return;
			}

		} else {
			switch (flipOrigin)
			{
				case PageFlipFromLeft:
					if (curlPoint.y > anchorPoint.y)
						flipOrigin = PageFlipOrigin.PageFlipFromLeftTop;
					else {
						flipOrigin = PageFlipOrigin.PageFlipFromLeftBottom;
					}
					break;
				case PageFlipFromRight:
					if (curlPoint.y > anchorPoint.y)
						flipOrigin = PageFlipOrigin.PageFlipFromRightTop;
					else {
						flipOrigin = PageFlipOrigin.PageFlipFromRightBottom;
					}
					break;
				default:
					return;
			}
		}

		// All tracking points collapse onto the initial corner and easing restarts from 0.
		anchorPoint.set(initialState.corner.x, initialState.corner.y);
		touchPoint.set(initialState.corner.x, initialState.corner.y);
		curlPoint.set(initialState.corner.x, initialState.corner.y);
		startPoint.set(initialState.corner.x, initialState.corner.y);
		endPoint.set(initialState.corner.x, initialState.corner.y);
		progress = 0.0f;
	}

	/**
	 * boolFlag picks the completed-flip corner when true and the cancelled one when false.
	 */
	public final PointF getCornerPoint(boolean boolFlag) {
		PointF cornerPoint = new PointF();
		switch (flipOrigin) {
		case PageFlipFromLeft:
		case PageFlipFromLeftTop:
		case PageFlipFromLeftBottom:
			if (singlePage && fixedSpine == MCBVPageFlipFixedSpine.MCBVPageFlipFixedSpineLeft
					&& flipOrigin != PageFlipOrigin.PageFlipFromLeft) {
				cornerPoint.x = boolFlag ? pageBounds.left + pageBounds.width() : pageBounds.left - pageBounds.width();
			} else if (fixedSpine == MCBVPageFlipFixedSpine.MCBVPageFlipFixedSpineRight) {
				cornerPoint.x = boolFlag ? pageBounds.left + 2.0f * pageBounds.width() : pageBounds.left;
			} else {
				cornerPoint.x = boolFlag ? pageBounds.left + pageBounds.width() : pageBounds.left;
			}
			break;
		default:
			if (singlePage && fixedSpine == MCBVPageFlipFixedSpine.MCBVPageFlipFixedSpineRight
					&& flipOrigin != PageFlipOrigin.PageFlipFromRight) {
				cornerPoint.x = boolFlag ? pageBounds.left : pageBounds.left + 2.0f * pageBounds.width();
			} else if (fixedSpine == MCBVPageFlipFixedSpine.MCBVPageFlipFixedSpineLeft) {
				cornerPoint.x = boolFlag ? pageBounds.left - pageBounds.width() : pageBounds.left + pageBounds.width();
			} else {
				// Example: left 0, width 200, free spine and a right origin give x 0 when
				// completed and 200 when cancelled.
				cornerPoint.x = boolFlag ? pageBounds.left : pageBounds.left + pageBounds.width();
			}
			break;
		}

		// Top and Bottom variants pin y to the page edge, while plain or Nowhere origins keep
		// anchorPoint.y.
		switch (flipOrigin) {
		case PageFlipFromLeftTop:
		case PageFlipFromRightTop:
			cornerPoint.y = pageBounds.top;
			break;
		case PageFlipFromLeftBottom:
		case PageFlipFromRightBottom:
			cornerPoint.y = pageBounds.top + pageBounds.height();
			break;
		default:
			cornerPoint.y = anchorPoint.y;
			break;
		}

		return cornerPoint;
	}

}
