/*
 * Renders the curling page of a page-flip animation as an Android View, reading all geometry from
 * a shared CurlPageFlip. On each draw, onDraw picks a clip polygon from the flip's initialState
 * points according to layout: computeCurlPointsAlt for two pages, and for a single page either
 * computeCurlPoints or an inline switch, depending on the fixed spine. It then draws a rotated
 * shadow bitmap anchored at dragPoint. Next it clips to the initialState quadrilateral and draws
 * the page bitmap through drawPageBitmap and createTransform, with a gradient over it. The point
 * computations write dragPoint as a side effect, so they must run before the shadow is placed.
 */
package jp.co.dalvozo.mcbook.sheet.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.dalvozo.mcbook.sheet.SheetView;
import jp.co.dalvozo.mecl.BitmapUtils;

import unnamed.FlipDirectionSource;

/**
 * Besides scratch objects reused across draws (paint, clipPath, gradientColors), its only state
 * carried between frames is dragPoint and the two lazily decoded shadow bitmaps; everything else
 * is read from pageFlip on every onDraw.
 */
public final class CurlPageView extends View
{
	/**
	 * Single-page overlay used when negative display is off and the sheet has no background
	 * bitmap: mostly opaque white at both ends with a grey band between. Entry i pairs with
	 * gradientStops[i] along the edgeStateA line.
	 */
	public static final int[] lightGradientColors = new int[] {
		Color.argb(220, 255, 255, 255), Color.argb(220, 192, 192, 192),
		Color.argb(220, 192, 192, 192), Color.argb(208, 255, 255, 255),
	};

	/**
	 * Single-page overlay used when the sheet supplies a background bitmap: a faint band at alpha
	 * 64 that fades to fully transparent by the last stop, so the background drawn in
	 * drawPageBitmap stays visible.
	 */
	public static final int[] fadeGradientColors = new int[] {
		Color.argb(64, 255, 255, 255), Color.argb(64, 0, 0, 0),
		Color.argb(64, 0, 0, 0), Color.argb(0, 0, 0, 0)
	};

	/**
	 * Single-page overlay for negative display, the dark counterpart of lightGradientColors with
	 * the same alphas (220, 220, 220, 208).
	 */
	public static final int[] darkGradientColors = new int[] {
		Color.argb(220, 0, 0, 0), Color.argb(220, 64, 64, 64),
		Color.argb(220, 64, 64, 64), Color.argb(208, 0, 0, 0)
	};

	/**
	 * Shared positions for every four-colour gradient here: the colour changes sit in the first
	 * fifth of the edgeStateA line, and the last colour spans 0.2 to 1. Any colour array used with
	 * it must keep exactly four entries, because LinearGradient rejects colour and position arrays
	 * of different lengths.
	 */
	public static final float[] gradientStops = new float[] {
		0.0f, 0.10f, 0.20f, 1.0f
	};

	/**
	 * Null until onDraw first needs the normal shadow. If the decode yields null, the field stays
	 * null and the decode is attempted again on the next frame.
	 */
	public Bitmap shadowBitmap = null;
	/**
	 * Negative-display twin of shadowBitmap, filled from a different drawable under the same lazy
	 * rule.
	 */
	public Bitmap whiteShadowBitmap = null;

	/**
	 * Declared as FlipDirectionSource, but onDraw casts it to SheetView to read sheetParams.nega,
	 * so it must be null or a SheetView. Null selects the normal shadow and means no background
	 * bitmap is used.
	 */
	public final FlipDirectionSource sheet;
	/**
	 * Own copy of the bounds passed in, so later changes to the caller's RectF do not reach it. It
	 * gives the two-page crop offset and the rectangle the gradient fills.
	 */
	public final RectF pageBounds;
	/**
	 * Shared by the background overlay in drawPageBitmap and the gradient in onDraw. It is reset
	 * before the shader is installed, so the alpha of 190 set for the background does not leak
	 * into the gradient.
	 */
	public final Paint paint = new Paint();
	/**
	 * Source of every geometry input: the initialState and savedState points, savedAngle,
	 * flipOrigin, singlePage, fixedSpine and edgeStateA. This view only reads it.
	 */
	public final CurlPageFlip pageFlip;
	/**
	 * Rebuilt twice per onDraw. Each rebuild starts with reset, otherwise the first polygon's
	 * contour would become part of the second clip shape.
	 */
	public final Path clipPath = new Path();
	/**
	 * Fixed at 2. It is the factor handed to the curl-point computations and the divisor used to
	 * grow the shadow size in onDraw.
	 */
	public final int shadowFactor;

	/**
	 * Shadow anchor, written by whichever branch of the curl-point computation runs and read when
	 * onDraw translates the shadow matrix. Branches or frames that do not set it leave the
	 * previous value in place.
	 */
	public final PointF dragPoint;

	/**
	 * May be null, in which case drawPageBitmap draws nothing. Drawing from it holds its monitor.
	 */
	public final Bitmap pageBitmap;

	/**
	 * Scratch colours for the two-page gradient, overwritten on every two-page draw before the
	 * LinearGradient is built.
	 */
	public final int gradientColors[] = new int[4];

	/**
	 * Only stores collaborators and sets shadowFactor to 2. No bitmaps are decoded here; that
	 * happens on demand in onDraw.
	 */
	public CurlPageView(Context context, RectF pageBounds, CurlPageFlip pageFlip, Bitmap pageBitmap, SheetView sheet)
	{
		super(context);
		this.pageBounds = new RectF(pageBounds);
		this.shadowFactor = 2;
		this.pageFlip = pageFlip;
		this.dragPoint = new PointF();
		this.pageBitmap = pageBitmap;
		this.sheet = sheet;
	}

	/**
	 * Builds the clip polygon for a single page with the spine fixed on the right. It starts
	 * p1..p4 as copies of the initialState corner, origin, control and tangent. Then, by the
	 * flipOrigin ordinal and the relative placement of those points, it replaces them with values
	 * from MathUtil.mapValue, and some branches add p5 and p6 for a six-sided shape. It also sets
	 * dragPoint. For an ordinal other than 1 to 4, the four unchanged copies are returned and
	 * dragPoint is not touched.
	 */
	public final PointF[] computeCurlPoints (float factor) {
		PointF corner = this.pageFlip.initialState.corner;
		PointF origin = this.pageFlip.initialState.origin;
		PointF control = this.pageFlip.initialState.control;
		PointF tangent = this.pageFlip.initialState.tangent;
		// These are copies, not aliases: the branches overwrite p1..p4 while still reading the
		// untouched corner, origin, control and tangent.
		PointF p1 = new PointF(this.pageFlip.initialState.corner.x, this.pageFlip.initialState.corner.y);
		PointF p2 = new PointF(this.pageFlip.initialState.origin.x, this.pageFlip.initialState.origin.y);
		PointF p3 = new PointF(this.pageFlip.initialState.control.x, this.pageFlip.initialState.control.y);
		PointF p4 = new PointF(this.pageFlip.initialState.tangent.x, this.pageFlip.initialState.tangent.y);
		PointF p5 = null;
		PointF p6 = null;
		// Scratch point. Most branches set it to one point shifted by the difference of two
		// others, for example tangent - (corner - origin).
		PointF tmp = new PointF();

		// cases are ordinals of the flip origin
		switch (this.pageFlip.flipOrigin.ordinal()) {
		case 1:
			// The sub-branch depends on how origin and control sit relative to the corner. The
			// tests use exact float equality, so points only count as aligned when their
			// coordinates match exactly.
			if (origin.x > control.x && control.y < corner.y) {
				if (tangent.x != corner.x) {
					// tmp is tangent moved by the vector from corner to origin. Example: corner
					// (100, 200), origin (60, 200) and tangent (90, 150) give tmp (50, 150).
					tmp.x = tangent.x - (corner.x - origin.x);
					tmp.y = tangent.y - (corner.y - origin.y);

					p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
					p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

					p2.x = MathUtil.mapValue(origin.x, tangent.x, factor, origin.x);
					p2.y = MathUtil.mapValue(origin.y, tangent.y, factor, origin.y);

					// In the six-point branches, p3 and p4 are the raw origin and control. The
					// extra vertices p5 and p6 carry the mapped control and tangent.
					p3.x = origin.x;
					p3.y = origin.y;

					p4.x = control.x;
					p4.y = control.y;

					p5 = new PointF();
					p5.x = MathUtil.mapValue(control.x, corner.x, factor, control.x);
					p5.y = MathUtil.mapValue(control.y, corner.y, factor, control.y);

					p6 = new PointF();
					p6.x = MathUtil.mapValue(tangent.x, origin.x, factor, tangent.x);
					p6.y = MathUtil.mapValue(tangent.y, origin.y, factor, tangent.y);

					// Here dragPoint is mapped from tmp toward corner rather than copied from one
					// of the vertices.
					this.dragPoint.set(
						MathUtil.mapValue(tmp.x, corner.x, factor, tmp.x),
						MathUtil.mapValue(tmp.y, corner.y, factor, tmp.y));
				} else if (corner.x < origin.x) {
					// tmp is origin moved by the vector from corner to control, which is the same
					// point as control moved by the vector from corner to origin.
					tmp.x = origin.x - (corner.x - control.x);
					tmp.y = origin.y - (corner.y - control.y);

					p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
					p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

					p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
					p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

					p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
					p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

					p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
					p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

					// p2 already holds its mapped value, so dragPoint follows the mapped origin.
					this.dragPoint.set(p2.x, p2.y);
				} else {
					// Reached with tangent.x equal to corner.x and corner not left of origin.
					// Example: corner (100, 300), origin (80, 300) and control (60, 260) give tmp
					// (60 - 20, 260 - 0) = (40, 260).
					tmp.x = control.x - (corner.x - origin.x);
					tmp.y = control.y - (corner.y - origin.y);

					p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
					p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

					p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
					p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

					p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
					p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

					p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
					p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

					this.dragPoint.set(
						MathUtil.mapValue(tmp.x, corner.x, factor, tmp.x),
						MathUtil.mapValue(tmp.y, corner.y, factor, tmp.y));
				}
			} else if (origin.x == control.x && control.y == tangent.y) {
				p1.x = MathUtil.mapValue(corner.x, control.x, factor, corner.x);
				p1.y = MathUtil.mapValue(corner.y, control.y, factor, corner.y);

				p2.x = MathUtil.mapValue(origin.x, tangent.x, factor, origin.x);
				p2.y = MathUtil.mapValue(origin.y, tangent.y, factor, origin.y);

				p3.x = MathUtil.mapValue(control.x, corner.x, factor, control.x);
				p3.y = MathUtil.mapValue(control.y, corner.y, factor, control.y);

				p4.x = MathUtil.mapValue(tangent.x, origin.x, factor, tangent.x);
				p4.y = MathUtil.mapValue(tangent.y, origin.y, factor, tangent.y);

				this.dragPoint.set(p3.x, p3.y);
			} else if (corner.x != tangent.x || corner.y != tangent.y) {
				tmp.x = tangent.x - (corner.x - origin.x);
				tmp.y = tangent.y - (corner.y - origin.y);

				p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
				p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

				p2.x = MathUtil.mapValue(origin.x, tangent.x, factor, origin.x);
				p2.y = MathUtil.mapValue(origin.y, tangent.y, factor, origin.y);

				p3.x = origin.x;
				p3.y = origin.y;

				p4.x = control.x;
				p4.y = control.y;

				p5 = new PointF();
				p5.x = MathUtil.mapValue(control.x, corner.x, factor, control.x);
				p5.y = MathUtil.mapValue(control.y, corner.y, factor, tangent.y);

				p6 = new PointF();
				p6.x = MathUtil.mapValue(tangent.x, origin.x, factor, tangent.x);
				p6.y = MathUtil.mapValue(tangent.y, origin.y, factor, tangent.y);

				this.dragPoint.set(p2.x, p2.y);
			} else if (origin.y < corner.y) {
				// Written as control.x + (origin.x - corner.x) and control.y + (origin.y -
				// corner.y): control shifted by the corner-to-origin vector, only grouped
				// differently from other branches.
				tmp.x = origin.x - corner.x + control.x;
				tmp.y = control.y - (corner.y - origin.y);

				p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
				p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

				p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
				p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

				p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
				p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

				p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
				p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

				this.dragPoint.set(p2.x, p2.y);
			} else if (corner.x < origin.x) {
				tmp.x = origin.x - corner.x + control.x;
				tmp.y = origin.y - corner.y + control.y;

				p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
				p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

				p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
				p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

				p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
				p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

				p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
				p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

				this.dragPoint.set(
					MathUtil.mapValue(tmp.x, corner.x, factor, tmp.x),
					MathUtil.mapValue(tmp.y, corner.y, factor, tmp.y));
			} else {
				// Remaining placement with corner and tangent coincident and corner not left of
				// origin. The vertices match the branch above, so only the branch test differs.
				tmp.x = origin.x - corner.x + control.x;
				tmp.y = origin.y - corner.y + control.y;

				p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
				p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

				p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
				p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

				p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
				p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

				p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
				p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

				this.dragPoint.set(
					MathUtil.mapValue(tmp.x, corner.x, factor, tmp.x),
					MathUtil.mapValue(tmp.y, corner.y, factor, tmp.y));
			}
			break;
		case 2:
			// Ordinal 2 has three shapes. Corner level with origin and sharing tangent's x gives
			// four opposite-mapped vertices; distinct corner and tangent give the six-point shape;
			// coincident ones give four points from control shifted by the corner-to-origin
			// vector. dragPoint is the mapped origin in all three.
			if (corner.x == tangent.x && corner.y == origin.y) {
				p1.x = MathUtil.mapValue(corner.x, control.x, factor, corner.x);
				p1.y = MathUtil.mapValue(corner.y, control.y, factor, corner.y);

				p2.x = MathUtil.mapValue(origin.x, tangent.x, factor, origin.x);
				p2.y = MathUtil.mapValue(origin.y, tangent.y, factor, origin.y);

				p3.x = MathUtil.mapValue(control.x, corner.x, factor, control.x);
				p3.y = MathUtil.mapValue(control.y, corner.y, factor, control.y);

				p4.x = MathUtil.mapValue(tangent.x, origin.x, factor, tangent.x);
				p4.y = MathUtil.mapValue(tangent.y, origin.y, factor, tangent.y);

				this.dragPoint.set(p2.x, p2.y);

			} else if (corner.x != tangent.x || corner.y != tangent.y) {
				tmp.x = tangent.x - (corner.x - origin.x);
				tmp.y = tangent.y - (corner.y - origin.y);

				p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
				p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

				p2.x = MathUtil.mapValue(origin.x, tangent.x, factor, origin.x);
				p2.y = MathUtil.mapValue(origin.y, tangent.y, factor, origin.y);

				p3.x = origin.x;
				p3.y = origin.y;

				p4.x = control.x;
				p4.y = control.y;

				p5 = new PointF();
				p5.x = MathUtil.mapValue(control.x, corner.x, factor, control.x);
				p5.y = MathUtil.mapValue(control.y, corner.y, factor, tangent.y);

				p6 = new PointF();
				p6.x = MathUtil.mapValue(tangent.x, origin.x, factor, tangent.x);
				p6.y = MathUtil.mapValue(tangent.y, origin.y, factor, tangent.y);

				this.dragPoint.set(p2.x, p2.y);

			} else {
				tmp.x = origin.x - (corner.x - control.x);
				tmp.y = origin.y - (corner.y - control.y);

				p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
				p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

				p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
				p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

				p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
				p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

				p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
				p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

				this.dragPoint.set(p2.x, p2.y);
			}

			break;
		case 3:
			// Ordinal 3: an aligned case first, then a split only on whether tangent.y differs
			// from corner.y. The six-point and four-point shapes both put dragPoint at tmp mapped
			// toward corner.
			if (corner.x == tangent.y && corner.y == origin.y) {
				p1.x = MathUtil.mapValue(corner.x, control.x, factor, corner.x);
				p1.y = MathUtil.mapValue(corner.y, control.y, factor, corner.y);

				p2.x = MathUtil.mapValue(origin.x, tangent.x, factor, origin.x);
				p2.y = MathUtil.mapValue(origin.y, tangent.y, factor, origin.y);

				p3.x = MathUtil.mapValue(control.x, corner.x, factor, control.x);
				p3.y = MathUtil.mapValue(control.y, corner.y, factor, control.y);

				p4.x = MathUtil.mapValue(tangent.x, origin.x, factor, tangent.x);
				p4.y = MathUtil.mapValue(tangent.y, origin.y, factor, tangent.y);

				this.dragPoint.set(p2.x, p2.y);

			} else if (corner.y != tangent.y) {
				tmp.x = tangent.x - (corner.x - origin.x);
				tmp.y = tangent.y - (corner.y - origin.y);

				p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
				p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

				p2.x = MathUtil.mapValue(origin.x, tangent.x, factor, origin.x);
				p2.y = MathUtil.mapValue(origin.y, tangent.y, factor, origin.y);

				p3.x = origin.x;
				p3.y = origin.y;

				p4.x = control.x;
				p4.y = control.y;

				p5 = new PointF();
				p5.x = MathUtil.mapValue(control.x, corner.x, factor, control.x);
				p5.y = MathUtil.mapValue(control.y, corner.y, factor, control.y);

				p6 = new PointF();
				p6.x = MathUtil.mapValue(tangent.x, origin.x, factor, tangent.x);
				p6.y = MathUtil.mapValue(tangent.y, origin.y, factor, tangent.y);

				this.dragPoint.set(
					MathUtil.mapValue(tmp.x, corner.x, factor, tmp.x),
					MathUtil.mapValue(tmp.y, corner.y, factor, tmp.y));

			} else {
				tmp.x = origin.x - (corner.x - control.x);
				tmp.y = origin.y - (corner.y - control.y);

				p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
				p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

				p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
				p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

				p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
				p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

				p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
				p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

				this.dragPoint.set(
					MathUtil.mapValue(tmp.x, corner.x, factor, tmp.x),
					MathUtil.mapValue(tmp.y, corner.y, factor, tmp.y));
			}

			break;
		case 4:
			// Control has a smaller y than the corner while origin has a larger one. This gives
			// the six-point shape when tangent is off the corner's row, otherwise four points from
			// control shifted by the corner-to-origin vector.
			if (control.y < corner.y && origin.y > corner.y) {
				if (corner.y != tangent.y) {
					tmp.x = tangent.x - (corner.x - origin.x);
					tmp.y = tangent.y - (corner.y - origin.y);

					p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
					p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

					p2.x = MathUtil.mapValue(origin.x, tangent.x, factor, origin.x);
					p2.y = MathUtil.mapValue(origin.y, tangent.y, factor, origin.y);

					p3.x = origin.x;
					p3.y = origin.y;

					p4.x = control.x;
					p4.y = control.y;

					p5 = new PointF();
					p5.x = MathUtil.mapValue(control.x, corner.x, factor, control.x);
					p5.y = MathUtil.mapValue(control.y, corner.y, factor, control.y);

					p6 = new PointF();
					p6.x = MathUtil.mapValue(tangent.x, origin.x, factor, tangent.x);
					p6.y = MathUtil.mapValue(tangent.y, origin.y, factor, tangent.y);

					this.dragPoint.set(
						MathUtil.mapValue(tmp.x, corner.x, factor, tmp.x),
						MathUtil.mapValue(tmp.y, corner.y, factor, tmp.y));
				} else {
					tmp.x = origin.x - (corner.x - control.x);
					tmp.y = origin.y - (corner.y - control.y);

					p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
					p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

					p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
					p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

					p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
					p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

					p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
					p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

					this.dragPoint.set(
						MathUtil.mapValue(tmp.x, corner.x, factor, tmp.x),
						MathUtil.mapValue(tmp.y, corner.y, factor, tmp.y));
				}
			} else if (corner.y > origin.y && corner.y > control.y) {
				tmp.x = origin.x - corner.x + control.x;
				tmp.y = control.y - (corner.y - origin.y);

				p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
				p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

				p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
				p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

				p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
				p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

				p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
				p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

				this.dragPoint.set(p2.x, p2.y);
			} else {
				// dragLocus records where the corner sits relative to origin on y: -1 for smaller,
				// 0 for equal, 1 for larger. Example: corner.y 120 and origin.y 200 give -1.
				int dragLocus = (corner.y < origin.y) ? -1 : (corner.y == origin.y) ? 0 : 1;

				if (dragLocus < 0 && corner.y < control.y) {
					// p1 and p2 are still the untouched copies of corner and origin here, so tmp
					// is control shifted by the corner-to-origin vector. The following lines read
					// p1..p4 as inputs and overwrite them in place, so each coordinate must be
					// used before it is reassigned.
					tmp.x = control.x - (p1.x - p2.x);
					tmp.y = p2.y - p1.y + control.y;

					p1.x = MathUtil.mapValue(p1.x, tmp.x, factor, p1.x);
					p1.y = MathUtil.mapValue(p1.y, tmp.y, factor, p1.y);

					p2.x = MathUtil.mapValue(p2.x, control.x, factor, p2.x);
					p2.y = MathUtil.mapValue(p2.y, control.y, factor, p2.y);

					p3.x = MathUtil.mapValue(p3.x, origin.x, factor, p3.x);
					p3.y = MathUtil.mapValue(p3.y, origin.y, factor, p3.y);

					p4.x = MathUtil.mapValue(p4.x, tmp.x, factor, p4.x);
					p4.y = MathUtil.mapValue(p4.y, tmp.y, factor, p4.y);

					this.dragPoint.set(
						MathUtil.mapValue(tmp.x, corner.x, factor, tmp.x),
						MathUtil.mapValue(tmp.y, corner.y, factor, tmp.y));

				} else if (control.x == origin.x && control.y == tangent.y) {
					p1.x = MathUtil.mapValue(corner.x, control.x, factor, corner.x);
					p1.y = MathUtil.mapValue(corner.y, control.y, factor, corner.y);

					p2.x = origin.x;
					p2.y = origin.y;

					p3.x = control.x;
					p3.y = control.y;

					p4.x = MathUtil.mapValue(tangent.x, origin.x, factor, tangent.x);
					p4.y = MathUtil.mapValue(tangent.y, origin.y, factor, tangent.y);

					this.dragPoint.set(
						MathUtil.mapValue(control.x, corner.x, factor, p3.x),
						MathUtil.mapValue(control.y, corner.y, factor, p3.y));

				} else if (corner.x != tangent.x || corner.y != tangent.y) {
					// p1 and p2 are still the original copies, so tmp is tangent shifted by the
					// corner-to-origin vector.
					tmp.x = tangent.x - (p1.x - p2.x);
					tmp.y = tangent.y - (p1.y - p2.y);

					p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
					p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

					p2.x = MathUtil.mapValue(origin.x, tangent.x, factor, origin.x);
					p2.y = MathUtil.mapValue(origin.y, tangent.y, factor, origin.y);

					p3.x = origin.x;
					p3.y = origin.y;

					p4.x = control.x;
					p4.y = control.y;

					p5 = new PointF();
					p5.x = MathUtil.mapValue(control.x, corner.x, factor, control.x);
					p5.y = MathUtil.mapValue(control.y, corner.y, factor, control.y);

					p6 = new PointF();
					p6.x = MathUtil.mapValue(tangent.x, origin.x, factor, tangent.x);
					p6.y = MathUtil.mapValue(tangent.y, origin.y, factor, tangent.y);

					this.dragPoint.set(p2.x, p2.y);

				} else if (corner.x == origin.x && corner.y == control.y && dragLocus < 0) {
					tmp.x = origin.x - (corner.x - control.x);
					tmp.y = control.y - corner.y + origin.y;

					p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
					p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

					p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
					p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

					p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
					p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

					p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
					p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

					this.dragPoint.set(
						MathUtil.mapValue(tmp.x, p1.x, factor, tmp.x),
						MathUtil.mapValue(tmp.y, p1.y, factor, tmp.y));

				} else {
					// Fallback for the remaining placements, including dragLocus 0 or 1 without
					// the earlier alignments. dragPoint takes the mapped origin.
					tmp.x = origin.x - (corner.x - control.x);
					tmp.y = control.y - corner.y + origin.y;

					p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
					p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

					p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
					p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

					p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
					p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

					p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
					p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

					this.dragPoint.set(p2.x, p2.y);
				}
			}
			break;
		// Any other ordinal keeps p1..p4 as the initialState copies and returns four points.
		default:
			break;
		}

		// Returns four points, or six when the chosen branch created p5; each branch that creates
		// p5 also creates p6.
		return boundsPoints(p1, p2, p3, p4, p5, p6);
	}

	/**
	 * Two-page counterpart of computeCurlPoints, used by onDraw when pageFlip.singlePage is false.
	 * It uses the same copy-then-map scheme and writes dragPoint the same way, but handles
	 * ordinals 1 to 6 with its own branch tests. Depending on the branch, dragPoint lands on p1,
	 * p2, p3, p4, p6 or a mapped tmp. Ordinals outside 1 to 6 return the unchanged initialState
	 * quadrilateral.
	 */
	public final PointF[] computeCurlPointsAlt (float factor) {
		PointF corner = this.pageFlip.initialState.corner;
		PointF origin = this.pageFlip.initialState.origin;
		PointF control = this.pageFlip.initialState.control;
		PointF tangent = this.pageFlip.initialState.tangent;
		PointF p1 = new PointF(this.pageFlip.initialState.corner.x, this.pageFlip.initialState.corner.y);
		PointF p2 = new PointF(this.pageFlip.initialState.origin.x, this.pageFlip.initialState.origin.y);
		PointF p3 = new PointF(this.pageFlip.initialState.control.x, this.pageFlip.initialState.control.y);
		PointF p4 = new PointF(this.pageFlip.initialState.tangent.x, this.pageFlip.initialState.tangent.y);
		PointF p5 = null;
		PointF p6 = null;
		PointF tmp = new PointF();

		// cases are ordinals of the flip origin
		switch (this.pageFlip.flipOrigin.ordinal()) {
		case 1:
			// Same first test as computeCurlPoints, spelled through pageFlip.initialState. The
			// local corner, origin and control refer to those same objects, so the values read are
			// identical.
			if (this.pageFlip.initialState.origin.x > this.pageFlip.initialState.control.x && this.pageFlip.initialState.control.y < this.pageFlip.initialState.corner.y) {
				if (tangent.x != corner.x) {
					tmp.x = tangent.x - (corner.x - origin.x);
					tmp.y = tangent.y - (corner.y - origin.y);

					p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
					p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

					p2.x = MathUtil.mapValue(origin.x, tangent.x, factor, origin.x);
					p2.y = MathUtil.mapValue(origin.y, tangent.y, factor, origin.y);

					p3.x = origin.x;
					p3.y = origin.y;

					p4.x = control.x;
					p4.y = control.y;

					p5 = new PointF();
					p5.x = MathUtil.mapValue(control.x, corner.x, factor, control.x);
					p5.y = MathUtil.mapValue(control.y, corner.y, factor, control.y);

					p6 = new PointF();
					p6.x = MathUtil.mapValue(tangent.x, origin.x, factor, tangent.x);
					p6.y = MathUtil.mapValue(tangent.y, origin.y, factor, tangent.y);

					this.dragPoint.set(
						MathUtil.mapValue(tmp.x, corner.x, factor, tmp.x),
						MathUtil.mapValue(tmp.y, corner.y, factor, tmp.y));
				} else {
					// Both arms compute the same tmp and the same p1..p4. They differ only in
					// dragPoint: the mapped origin when corner is left of origin, and tmp mapped
					// toward corner otherwise.
					if (corner.x < origin.x) {
						tmp.x = origin.x - (corner.x - control.x);
						tmp.y = origin.y - (corner.y - control.y);

						p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
						p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

						p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
						p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

						p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
						p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

						p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
						p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

						this.dragPoint.set(p2.x, p2.y);
					} else {
						tmp.x = origin.x - (corner.x - control.x);
						tmp.y = origin.y - (corner.y - control.y);

						p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
						p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

						p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
						p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

						p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
						p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

						p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
						p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

						this.dragPoint.set(
							MathUtil.mapValue(tmp.x, corner.x, factor, tmp.x),
							MathUtil.mapValue(tmp.y, corner.y, factor, tmp.y));
					}
				}
			} else if ((corner.x != tangent.x || corner.y != origin.y) && (corner.x != origin.x || corner.y != control.y)) {
				// If origin.y is not below corner.y and corner.x is not less than origin.x,
				// neither inner branch runs. p1..p4 then stay as copies and dragPoint keeps its
				// previous value.
				if (origin.y < corner.y) {
					if (corner.x == tangent.x && corner.y == tangent.y) {
						// Corner and tangent coincide. Both arms of this split compute the same
						// tmp, control shifted by the corner-to-origin vector, only written in
						// different order.
						if (corner.x < origin.x) {
							tmp.x = origin.x - corner.x + control.x;
							tmp.y = control.y - (corner.y - origin.y);
						} else {
							tmp.x = control.x - (corner.x - origin.x);
							tmp.y = control.y - (corner.y - origin.y);
						}

						p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
						p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

						p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
						p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

						p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
						p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

						p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
						p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

						this.dragPoint.set(p2.x, p2.y);
					} else {
						tmp.x = tangent.x - (corner.x - origin.x);
						tmp.y = tangent.y - (corner.y - origin.y);

						p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
						p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

						p2.x = MathUtil.mapValue(origin.x, tangent.x, factor, origin.x);
						p2.y = MathUtil.mapValue(origin.y, tangent.y, factor, origin.y);

						p3.x = origin.x;
						p3.y = origin.y;

						p4.x = control.x;
						p4.y = control.y;

						p5 = new PointF();
						p5.x = MathUtil.mapValue(control.x, corner.x, factor, control.x);
						p5.y = MathUtil.mapValue(control.y, corner.y, factor, tangent.y);

						p6 = new PointF();
						p6.x = MathUtil.mapValue(tangent.x, origin.x, factor, tangent.x);
						p6.y = MathUtil.mapValue(tangent.y, origin.y, factor, tangent.y);

						this.dragPoint.set(p2.x, p2.y);
					}
				} else if (corner.x < origin.x) {
					tmp.x = origin.x - (corner.x - control.x);
					tmp.y = control.y - corner.y + origin.y;

					p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
					p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

					p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
					p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

					p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
					p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

					p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
					p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

					this.dragPoint.set(
						MathUtil.mapValue(tmp.x, corner.x, factor, tmp.x),
						MathUtil.mapValue(tmp.y, corner.y, factor, tmp.y));
				}
			} else if (corner.x == tangent.x && corner.y == tangent.y) {
				tmp.x = control.x;
				tmp.y = control.y - (corner.y - origin.y);

				p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
				p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

				p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
				p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

				p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
				p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

				p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
				p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

				this.dragPoint.set(p2.x, p2.y);
			} else {
				// Remaining aligned case: each vertex is mapped toward its opposite point, and
				// dragPoint sits on the mapped control.
				p1.x = MathUtil.mapValue(corner.x, control.x, factor, corner.x);
				p1.y = MathUtil.mapValue(corner.y, control.y, factor, corner.y);

				p2.x = MathUtil.mapValue(origin.x, tangent.x, factor, origin.x);
				p2.y = MathUtil.mapValue(origin.y, tangent.y, factor, origin.y);

				p3.x = MathUtil.mapValue(control.x, corner.x, factor, control.x);
				p3.y = MathUtil.mapValue(control.y, corner.y, factor, control.y);

				p4.x = MathUtil.mapValue(tangent.x, origin.x, factor, tangent.x);
				p4.y = MathUtil.mapValue(tangent.y, origin.y, factor, tangent.y);

				this.dragPoint.set(p3.x, p3.y);
			}
			break;
		case 2:
			// Ordinal 2 puts dragPoint on the mapped origin in every branch. The branches are the
			// aligned case, coincident corner and tangent (four points), and any other placement
			// (six points).
			if (corner.x == tangent.x && corner.y == origin.y) {
				p1.x = MathUtil.mapValue(corner.x, control.x, factor, corner.x);
				p1.y = MathUtil.mapValue(corner.y, control.y, factor, corner.y);

				p2.x = MathUtil.mapValue(origin.x, tangent.x, factor, origin.x);
				p2.y = MathUtil.mapValue(origin.y, tangent.y, factor, origin.y);

				p3.x = MathUtil.mapValue(control.x, corner.x, factor, control.x);
				p3.y = MathUtil.mapValue(control.y, corner.y, factor, control.y);

				p4.x = MathUtil.mapValue(tangent.x, origin.x, factor, tangent.x);
				p4.y = MathUtil.mapValue(tangent.y, origin.y, factor, tangent.y);

				this.dragPoint.set(p2.x, p2.y);

			} else if (corner.x == tangent.x && corner.y == tangent.y) {
				tmp.x = origin.x - (corner.x - control.x);
				tmp.y = origin.y - (corner.y - control.y);

				p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
				p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

				p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
				p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

				p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
				p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

				p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
				p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

				this.dragPoint.set(p2.x, p2.y);

			} else {
				tmp.x = tangent.x - (corner.x - origin.x);
				tmp.y = tangent.y - (corner.y - origin.y);

				p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
				p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

				p2.x = MathUtil.mapValue(origin.x, tangent.x, factor, origin.x);
				p2.y = MathUtil.mapValue(origin.y, tangent.y, factor, origin.y);

				p3.x = origin.x;
				p3.y = origin.y;

				p4.x = control.x;
				p4.y = control.y;

				p5 = new PointF();
				p5.x = MathUtil.mapValue(control.x, corner.x, factor, control.x);
				p5.y = MathUtil.mapValue(control.y, corner.y, factor, tangent.y);

				p6 = new PointF();
				p6.x = MathUtil.mapValue(tangent.x, origin.x, factor, tangent.x);
				p6.y = MathUtil.mapValue(tangent.y, origin.y, factor, tangent.y);

				this.dragPoint.set(p2.x, p2.y);
			}

			break;
		case 3:
			// Same branch tests and dragPoint choices as ordinal 3 in computeCurlPoints.
			if (corner.x == tangent.y && corner.y == origin.y) {
				p1.x = MathUtil.mapValue(corner.x, control.x, factor, corner.x);
				p1.y = MathUtil.mapValue(corner.y, control.y, factor, corner.y);

				p2.x = MathUtil.mapValue(origin.x, tangent.x, factor, origin.x);
				p2.y = MathUtil.mapValue(origin.y, tangent.y, factor, origin.y);

				p3.x = MathUtil.mapValue(control.x, corner.x, factor, control.x);
				p3.y = MathUtil.mapValue(control.y, corner.y, factor, control.y);

				p4.x = MathUtil.mapValue(tangent.x, origin.x, factor, tangent.x);
				p4.y = MathUtil.mapValue(tangent.y, origin.y, factor, tangent.y);

				this.dragPoint.set(p2.x, p2.y);

			} else if (corner.y != tangent.y) {
				tmp.x = tangent.x - (corner.x - origin.x);
				tmp.y = tangent.y - (corner.y - origin.y);

				p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
				p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

				p2.x = MathUtil.mapValue(origin.x, tangent.x, factor, origin.x);
				p2.y = MathUtil.mapValue(origin.y, tangent.y, factor, origin.y);

				p3.x = origin.x;
				p3.y = origin.y;

				p4.x = control.x;
				p4.y = control.y;

				p5 = new PointF();
				p5.x = MathUtil.mapValue(control.x, corner.x, factor, control.x);
				p5.y = MathUtil.mapValue(control.y, corner.y, factor, tangent.y);

				p6 = new PointF();
				p6.x = MathUtil.mapValue(tangent.x, origin.x, factor, tangent.x);
				p6.y = MathUtil.mapValue(tangent.y, origin.y, factor, tangent.y);

				this.dragPoint.set(
					MathUtil.mapValue(tmp.x, corner.x, factor, tmp.x),
					MathUtil.mapValue(tmp.y, corner.y, factor, tmp.y));

			} else {
				tmp.x = origin.x - (corner.x - control.x);
				tmp.y = origin.y - (corner.y - control.y);

				p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
				p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

				p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
				p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

				p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
				p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

				p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
				p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

				this.dragPoint.set(
					MathUtil.mapValue(tmp.x, corner.x, factor, tmp.x),
					MathUtil.mapValue(tmp.y, corner.y, factor, tmp.y));
			}

			break;
		case 4:
			// Ordinal 4 first tests origin left of control with control above the corner. The
			// six-point shape in this branch anchors dragPoint at p6, the mapped tangent.
			if (origin.x < control.x && control.y < corner.y) {
				if (tangent.x != corner.x) {
					// origin.y - (corner.y - tangent.y) equals tangent.y - (corner.y - origin.y),
					// so tmp is again tangent shifted by the corner-to-origin vector.
					tmp.x = tangent.x - corner.x + origin.x;
					tmp.y = origin.y - (corner.y - tangent.y);

					p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
					p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

					p2.x = MathUtil.mapValue(origin.x, tangent.x, factor, origin.x);
					p2.y = MathUtil.mapValue(origin.y, tangent.y, factor, origin.y);

					p3.x = origin.x;
					p3.y = origin.y;

					p4.x = control.x;
					p4.y = control.y;

					p5 = new PointF();
					p5.x = MathUtil.mapValue(control.x, corner.x, factor, control.x);
					p5.y = MathUtil.mapValue(control.y, corner.y, factor, control.y);

					p6 = new PointF();
					p6.x = MathUtil.mapValue(tangent.x, origin.x, factor, tangent.x);
					p6.y = MathUtil.mapValue(tangent.y, origin.y, factor, tangent.y);

					this.dragPoint.set(p6.x, p6.y);
				} else if (corner.x > origin.x) {
					tmp.x = control.x - corner.x + origin.x;
					tmp.y = origin.y - (corner.y - control.y);

					p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
					p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

					p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
					p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

					p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
					p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

					p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
					p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

					// dragPoint is the mapped corner p1 here, and the mapped control p3 in the
					// next arm.
					this.dragPoint.set(p1.x, p1.y);
				} else {
					tmp.x = origin.x - corner.x + control.x;
					tmp.y = origin.y - corner.y + control.y;

					p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
					p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

					p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
					p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

					p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
					p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

					p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
					p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

					this.dragPoint.set(p3.x, p3.y);
				}
			} else if (corner.x == tangent.x && control.y == tangent.y) {
				if (corner.x == tangent.x && corner.y == tangent.y) {
					// tmp.y is origin.y alone because corner.y, tangent.y and control.y are all
					// equal here, so the control.y - corner.y term is zero. Example: origin (30,
					// 380) and control.x - corner.x = -50 give tmp (-20, 380).
					tmp.x = control.x - corner.x + origin.x;
					tmp.y = origin.y;

					p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
					p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

					p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
					p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

					p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
					p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

					p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
					p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

					this.dragPoint.set(p1.x, p1.y);
				} else {
					p1.x = MathUtil.mapValue(corner.x, control.x, factor, corner.x);
					p1.y = MathUtil.mapValue(corner.y, control.y, factor, corner.y);

					p2.x = MathUtil.mapValue(origin.x, tangent.x, factor, origin.x);
					p2.y = MathUtil.mapValue(origin.y, tangent.y, factor, origin.y);

					p3.x = MathUtil.mapValue(control.x, corner.x, factor, control.x);
					p3.y = MathUtil.mapValue(control.y, corner.y, factor, control.y);

					p4.x = MathUtil.mapValue(tangent.x, origin.x, factor, tangent.x);
					p4.y = MathUtil.mapValue(tangent.y, origin.y, factor, tangent.y);

					// The non-coincident aligned case anchors dragPoint at the mapped tangent p4.
					this.dragPoint.set(p4.x, p4.y);
				}
			} else if (corner.x == tangent.x && corner.y == tangent.y) {
				if (corner.x > origin.x) {
					tmp.x = control.x - (corner.x - origin.x);
					tmp.y = origin.y - corner.y + control.y;

					p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
					p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

					p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
					p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

					p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
					p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

					p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
					p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

					this.dragPoint.set(p3.x, p3.y);
				} else {
					tmp.x = origin.x - corner.x + control.x;
					tmp.y = control.y - (corner.y - origin.y);

					p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
					p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

					p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
					p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

					p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
					p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

					p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
					p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

					this.dragPoint.set(p1.x, p1.y);
				}
			} else {
				// General case: tmp is tangent shifted by the corner-to-origin vector, the shape
				// has six points, and dragPoint sits on the mapped corner.
				tmp.x = origin.x - corner.x + tangent.x;
				tmp.y = tangent.y - (corner.y - origin.y);

				p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
				p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

				p2.x = MathUtil.mapValue(origin.x, tangent.x, factor, origin.x);
				p2.y = MathUtil.mapValue(origin.y, tangent.y, factor, origin.y);

				p3.x = origin.x;
				p3.y = origin.y;

				p4.x = control.x;
				p4.y = control.y;

				p5 = new PointF();
				p5.x = MathUtil.mapValue(control.x, corner.x, factor, control.x);
				p5.y = MathUtil.mapValue(control.y, corner.y, factor, control.y);

				p6 = new PointF();
				p6.x = MathUtil.mapValue(tangent.x, origin.x, factor, tangent.x);
				p6.y = MathUtil.mapValue(tangent.y, origin.y, factor, tangent.y);

				this.dragPoint.set(p1.x, p1.y);
			}

			break;
		// Ordinal 5 has one four-point shape whatever the placement. Example: corner (0, 400),
		// origin (30, 380) and control (20, 300) give tmp (20 - 0 + 30, 380 - 100) = (50, 280).
		case 5:
			tmp.x = control.x - corner.x + origin.x;
			tmp.y = origin.y - (corner.y - control.y);

			p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
			p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

			p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
			p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

			p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
			p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

			p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
			p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

			this.dragPoint.set(p1.x, p1.y);

			break;
		// Ordinal 6 splits on whether tangent is off the corner's row. If so, six points with
		// dragPoint on the mapped tangent p6; otherwise four points with dragPoint on the mapped
		// control p3.
		case 6:
			if (corner.y != tangent.y) {
				tmp.x = origin.x - corner.x + tangent.x;
				tmp.y = origin.y - corner.y + tangent.y;

				p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
				p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

				p2.x = MathUtil.mapValue(origin.x, tangent.x, factor, origin.x);
				p2.y = MathUtil.mapValue(origin.y, tangent.y, factor, origin.y);

				p3.x = origin.x;
				p3.y = origin.y;

				p4.x = control.x;
				p4.y = control.y;

				p5 = new PointF();
				p5.x = MathUtil.mapValue(control.x, corner.x, factor, control.x);
				p5.y = MathUtil.mapValue(control.y, corner.y, factor, control.y);

				p6 = new PointF();
				p6.x = MathUtil.mapValue(tangent.x, origin.x, factor, tangent.x);
				p6.y = MathUtil.mapValue(tangent.y, origin.y, factor, tangent.y);

				this.dragPoint.set(p6.x, p6.y);
			} else {
				tmp.x = origin.x - corner.x + control.x;
				tmp.y = origin.y - corner.y + control.y;

				p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
				p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

				p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
				p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

				p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
				p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

				p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
				p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

				this.dragPoint.set(p3.x, p3.y);
			}

			break;
		default:
			break;
		}

		return boundsPoints(p1, p2, p3, p4, p5, p6);
	}

	/**
	 * Draws one frame in layers: the shadow inside the curl polygon, then the page bitmap and a
	 * gradient inside the intersection of that polygon and the initialState quadrilateral. This
	 * method never saves or restores the canvas, so every later drawing in the call stays inside
	 * all clips applied so far.
	 */
	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Stays null when singlePage is true and fixedSpine is neither Right nor Left. In that
		// case no curl clip is applied, and dragPoint is not updated this frame.
		PointF[] spinePoints = null;

		// The int shadowFactor of 2 is widened to the float factor.
		if (!this.pageFlip.singlePage)
			spinePoints = computeCurlPointsAlt(this.shadowFactor);

		else{
			if(this.pageFlip.fixedSpine == CurlPageFlip.MCBVPageFlipFixedSpine.MCBVPageFlipFixedSpineRight){
				spinePoints = computeCurlPoints(this.shadowFactor);
			}
			else if(this.pageFlip.fixedSpine == CurlPageFlip.MCBVPageFlipFixedSpine.MCBVPageFlipFixedSpineLeft){
				// Left-spine single-page geometry is computed inline, using the same copy-then-map
				// scheme as computeCurlPoints, for flip-origin ordinals 1, 4, 5 and 6.
				float factor = this.shadowFactor;
				PointF corner = this.pageFlip.initialState.corner;
				PointF origin = this.pageFlip.initialState.origin;
				PointF control = this.pageFlip.initialState.control;
				PointF tangent = this.pageFlip.initialState.tangent;
				PointF p1 = new PointF(this.pageFlip.initialState.corner.x, this.pageFlip.initialState.corner.y);
				PointF p2 = new PointF(this.pageFlip.initialState.origin.x, this.pageFlip.initialState.origin.y);
				PointF p3 = new PointF(this.pageFlip.initialState.control.x, this.pageFlip.initialState.control.y);
				PointF p4 = new PointF(this.pageFlip.initialState.tangent.x, this.pageFlip.initialState.tangent.y);
				PointF p5 = null;
				PointF p6 = null;
				PointF tmp = new PointF();

				// cases are ordinals of the flip origin
				switch (this.pageFlip.flipOrigin.ordinal()) {
				case 1:
					// Corner not above origin (corner.y >= origin.y). Three shapes follow: the
					// aligned one with dragPoint on the mapped tangent, and two four-point shapes
					// with dragPoint on the mapped corner.
					if (!(corner.y < origin.y)) {
						if (corner.x == tangent.x && corner.y == origin.y) {
							p1.x = MathUtil.mapValue(corner.x, control.x, factor, corner.x);
							p1.y = MathUtil.mapValue(corner.y, control.y, factor, corner.y);

							// In this aligned case origin and control stay unmapped; only corner
							// and tangent move.
							p2.x = origin.x;
							p2.y = origin.y;

							p3.x = control.x;
							p3.y = control.y;

							p4.x = MathUtil.mapValue(tangent.x, origin.x, factor, tangent.x);
							p4.y = MathUtil.mapValue(tangent.y, origin.y, factor, tangent.y);

							this.dragPoint.set(p4.x, p4.y);
						} else if (corner.x == tangent.x) {
							tmp.x = control.x - corner.x + origin.x;
							tmp.y = origin.y - (corner.y - control.y);

							p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
							p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

							p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
							p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

							p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
							p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

							p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
							p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

							this.dragPoint.set(p1.x, p1.y);
						} else {
							tmp.x = tangent.x - corner.x + origin.x;
							tmp.y = origin.y - (corner.y - tangent.y);

							p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
							p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

							p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
							p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

							p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
							p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

							p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
							p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

							this.dragPoint.set(p1.x, p1.y);
						}
					} else if (corner.x != tangent.x) {
						tmp.x = tangent.x - corner.x + origin.x;
						tmp.y = origin.y - (corner.y - tangent.y);

						p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
						p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

						p2.x = MathUtil.mapValue(origin.x, tangent.x, factor, origin.x);
						p2.y = MathUtil.mapValue(origin.y, tangent.y, factor, origin.y);

						p3.x = origin.x;
						p3.y = origin.y;

						p4.x = control.x;
						p4.y = control.y;

						p5 = new PointF();
						p5.x = control.x;
						p5.y = control.y;

						p6 = new PointF();
						p6.x = MathUtil.mapValue(tangent.x, origin.x, factor, tangent.x);
						p6.y = MathUtil.mapValue(tangent.y, origin.y, factor, tangent.y);

						this.dragPoint.set(
							MathUtil.mapValue(tmp.x, corner.x, factor, tmp.x),
							MathUtil.mapValue(tmp.y, corner.y, factor, tmp.y));

						this.dragPoint.set(p6.x, p6.y);
					} else {
						// Corner above origin and sharing tangent's x: tmp is control shifted by
						// the corner-to-origin vector, and dragPoint sits on the mapped control
						// p3.
						tmp.x = control.x - corner.x + origin.x;
						tmp.y = control.y - corner.y + origin.y;

						p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
						p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

						p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
						p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

						p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
						p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

						p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
						p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

						this.dragPoint.set(p3.x, p3.y);
					}
					break;
				// Ordinal 4 largely repeats the two-page ordinal 4 tests. In the first six-point
				// shape dragPoint is p6; in the later one it is the mapped corner p1.
				case 4:
					if (origin.x < control.x && control.y < corner.y) {
						if (tangent.x != corner.x) {
							// tangent shifted by the corner-to-origin vector. Example: corner
							// (100, 50), origin (70, 90) and tangent (130, 40) give (100, 80).
							tmp.x = origin.x - corner.x + tangent.x;
							tmp.y = origin.y - corner.y + tangent.y;

							p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
							p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

							p2.x = MathUtil.mapValue(origin.x, tangent.x, factor, origin.x);
							p2.y = MathUtil.mapValue(origin.y, tangent.y, factor, origin.y);

							p3.x = origin.x;
							p3.y = origin.y;

							p4.x = control.x;
							p4.y = control.y;

							p5 = new PointF();
							p5.x = MathUtil.mapValue(control.x, corner.x, factor, control.x);
							p5.y = MathUtil.mapValue(control.y, corner.y, factor, control.y);

							p6 = new PointF();
							p6.x = MathUtil.mapValue(tangent.x, origin.x, factor, tangent.x);
							p6.y = MathUtil.mapValue(tangent.y, origin.y, factor, tangent.y);

							this.dragPoint.set(p6.x, p6.y);
						} else if (corner.x > origin.x) {
							tmp.x = control.x - corner.x + origin.x;
							tmp.y = origin.y - (corner.y - control.y);

							p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
							p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

							p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
							p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

							p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
							p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

							p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
							p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

							this.dragPoint.set(p1.x, p1.y);
						} else {
							tmp.x = origin.x - corner.x + control.x;
							tmp.y = origin.y - corner.y + control.y;

							p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
							p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

							p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
							p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

							p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
							p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

							p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
							p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

							this.dragPoint.set(p3.x, p3.y);
						}
					} else if (corner.x == tangent.x && control.y == tangent.y) {
						// corner.x already equals tangent.x inside this branch, so this test
						// checks full coincidence.
						if (corner.y == tangent.y) {
							tmp.x = control.x - corner.x + origin.x;
							tmp.y = control.y - corner.y + origin.y;

							p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
							p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

							p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
							p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

							p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
							p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

							p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
							p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

							this.dragPoint.set(p1.x, p1.y);
						} else {
							p1.x = MathUtil.mapValue(corner.x, control.x, factor, corner.x);
							p1.y = MathUtil.mapValue(corner.y, control.y, factor, corner.y);

							p2.x = MathUtil.mapValue(origin.x, tangent.x, factor, origin.x);
							p2.y = MathUtil.mapValue(origin.y, tangent.y, factor, origin.y);

							p3.x = MathUtil.mapValue(control.x, corner.x, factor, control.x);
							p3.y = MathUtil.mapValue(control.y, corner.y, factor, control.y);

							p4.x = MathUtil.mapValue(tangent.x, origin.x, factor, tangent.x);
							p4.y = MathUtil.mapValue(tangent.y, origin.y, factor, tangent.y);

							this.dragPoint.set(p4.x, p4.y);
						}
					} else if (corner.x != tangent.x || corner.y != tangent.y) {
						tmp.x = tangent.x - corner.x + origin.x;
						tmp.y = origin.y - (corner.y - tangent.y);

						p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
						p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

						p2.x = MathUtil.mapValue(origin.x, tangent.x, factor, origin.x);
						p2.y = MathUtil.mapValue(origin.y, tangent.y, factor, origin.y);

						p3.x = origin.x;
						p3.y = origin.y;

						p4.x = control.x;
						p4.y = control.y;

						p5 = new PointF();
						p5.x = MathUtil.mapValue(control.x, corner.x, factor, control.x);
						p5.y = MathUtil.mapValue(control.y, corner.y, factor, control.y);

						p6 = new PointF();
						p6.x = MathUtil.mapValue(tangent.x, origin.x, factor, tangent.x);
						p6.y = MathUtil.mapValue(tangent.y, origin.y, factor, tangent.y);

						this.dragPoint.set(p1.x, p1.y);
					} else if (corner.x > origin.x) {
						tmp.x = control.x - (corner.x - origin.x);
						tmp.y = origin.y - corner.y + control.y;

						p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
						p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

						p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
						p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

						p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
						p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

						p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
						p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

						this.dragPoint.set(p3.x, p3.y);
					} else {
						tmp.x = origin.x - corner.x + control.x;
						tmp.y = control.y - (corner.y - origin.y);

						p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
						p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

						p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
						p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

						p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
						p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

						p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
						p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

						this.dragPoint.set(p1.x, p1.y);
					}
					break;
				case 5:
					// The six-point shape needs tangent to differ from the corner in both x and y;
					// sharing either coordinate selects the four-point shape. dragPoint is the
					// mapped corner in both.
					if (corner.x != tangent.x && corner.y != tangent.y) {
						tmp.x = origin.x - corner.x + tangent.x;
						tmp.y = tangent.y - (corner.y - origin.y);

						p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
						p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

						p2.x = MathUtil.mapValue(origin.x, tangent.x, factor, origin.x);
						p2.y = MathUtil.mapValue(origin.y, tangent.y, factor, origin.y);

						p3.x = origin.x;
						p3.y = origin.y;

						p4.x = control.x;
						p4.y = control.y;

						p5 = new PointF();
						p5.x = MathUtil.mapValue(control.x, corner.x, factor, control.x);
						p5.y = MathUtil.mapValue(control.y, corner.y, factor, control.y);

						p6 = new PointF();
						p6.x = MathUtil.mapValue(tangent.x, origin.x, factor, tangent.x);
						p6.y = MathUtil.mapValue(tangent.y, origin.y, factor, tangent.y);

						this.dragPoint.set(p1.x, p1.y);
					} else {
						tmp.x = control.x - corner.x + origin.x;
						tmp.y = origin.y - (corner.y - control.y);

						p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
						p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

						p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
						p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

						p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
						p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

						p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
						p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

						this.dragPoint.set(p1.x, p1.y);
					}
					break;
				case 6:
					// Same branches and dragPoint choices as ordinal 6 in computeCurlPointsAlt.
					if (corner.y != tangent.y) {
						tmp.x = tangent.x - corner.x + origin.x;
						tmp.y = tangent.y - corner.y + origin.y;

						p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
						p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

						p2.x = MathUtil.mapValue(origin.x, tangent.x, factor, origin.x);
						p2.y = MathUtil.mapValue(origin.y, tangent.y, factor, origin.y);

						p3.x = origin.x;
						p3.y = origin.y;

						p4.x = control.x;
						p4.y = control.y;

						p5 = new PointF();
						p5.x = MathUtil.mapValue(control.x, corner.x, factor, control.x);
						p5.y = MathUtil.mapValue(control.y, corner.y, factor, control.y);

						p6 = new PointF();
						p6.x = MathUtil.mapValue(tangent.x, origin.x, factor, tangent.x);
						p6.y = MathUtil.mapValue(tangent.y, origin.y, factor, tangent.y);

						this.dragPoint.set(p6.x, p6.y);
					} else {
						tmp.x = origin.x - corner.x + control.x;
						tmp.y = origin.y - corner.y + control.y;

						p1.x = MathUtil.mapValue(corner.x, tmp.x, factor, corner.x);
						p1.y = MathUtil.mapValue(corner.y, tmp.y, factor, corner.y);

						p2.x = MathUtil.mapValue(origin.x, control.x, factor, origin.x);
						p2.y = MathUtil.mapValue(origin.y, control.y, factor, origin.y);

						p3.x = MathUtil.mapValue(control.x, origin.x, factor, control.x);
						p3.y = MathUtil.mapValue(control.y, origin.y, factor, control.y);

						p4.x = MathUtil.mapValue(tangent.x, tmp.x, factor, tangent.x);
						p4.y = MathUtil.mapValue(tangent.y, tmp.y, factor, tangent.y);

						this.dragPoint.set(p3.x, p3.y);
					}
					break;
				default:
					break;
				}

				// Same four-or-six rule as computeCurlPoints.
				spinePoints = boundsPoints(p1, p2, p3, p4, p5, p6);
			}
		}

		// The path uses only moveTo and lineTo with no close. Clipping uses its filled area, which
		// treats the open contour as closed back to the first point.
		if (spinePoints != null) {
			this.clipPath.reset();
			for (int i=0; i < spinePoints.length; i++) {
				if (i == 0)
					this.clipPath.moveTo(spinePoints[i].x, spinePoints[i].y);
				else
					this.clipPath.lineTo(spinePoints[i].x, spinePoints[i].y);
			}
			// This intersects with the current clip and is never undone here, so the shadow and
			// everything drawn after it stay inside this polygon.
			canvas.clipPath(this.clipPath);
		}

		// The shadow is sized from savedState, while the clips and all placement come from
		// initialState.
		PointF[] cornerList = new PointF[] {
				new PointF(this.pageFlip.savedState.corner.x, this.pageFlip.savedState.corner.y),
				new PointF(this.pageFlip.savedState.origin.x, this.pageFlip.savedState.origin.y),
				new PointF(this.pageFlip.savedState.control.x, this.pageFlip.savedState.control.y),
				new PointF(this.pageFlip.savedState.tangent.x, this.pageFlip.savedState.tangent.y)
		};

		// boundsOf truncates toward zero. A savedState whose bounding box has zero width or height
		// skips the shadow entirely.
		int shadowWidth = boundsOf(cornerList).width();
		int shadowHeight = boundsOf(cornerList).height();

		Bitmap bitmap = null;

		if (shadowWidth > 0 && shadowHeight > 0) {
			// Each side grows by twice its integer quotient by shadowFactor. For example, width
			// 100 becomes 100 + 50*2 = 200, and width 7 becomes 7 + 3*2 = 13. With factor 2 the
			// shadow is therefore about double the box of the savedState points.
			shadowWidth+= (shadowWidth/this.shadowFactor)*2;
			shadowHeight+= (shadowHeight/this.shadowFactor)*2;

			// The cast requires sheet to be a SheetView; the null check before it covers the only
			// other value this view accepts.
			if ((this.sheet != null) && ((SheetView) this.sheet).sheetParams.nega) {
				// Decoded once per view and kept. The white and dark shadows are cached in
				// separate fields, so toggling nega between frames costs at most one
				// decode per variant.
				if (this.whiteShadowBitmap == null) {
					this.whiteShadowBitmap = BitmapUtils.decodeResource(getContext().getResources(), R.drawable.mor_shadow_white);
				}

				bitmap = this.whiteShadowBitmap;

			} else {
				if (this.shadowBitmap == null) {
					this.shadowBitmap = BitmapUtils.decodeResource(getContext().getResources(), R.drawable.mor_shadow);
				}

				bitmap = this.shadowBitmap;
			}

			if (bitmap != null) {
				// Stretches the decoded image to the grown shadow size. Example: a 50x100 bitmap
				// with a 200x300 shadow gives scaleX 4 and scaleY 3.
				float scaleX = (float) shadowWidth / (float) bitmap.getWidth();
				float scaleY = (float) shadowHeight / (float) bitmap.getHeight();
				Matrix matrix = new Matrix();
				matrix.postScale(scaleX, scaleY);
				// The order is scale, rotate about the canvas origin, then translate, so the
				// scaled shadow turns about its own top-left corner before that corner moves to
				// dragPoint. savedAngle is in radians: 0.5 becomes about 28.6 degrees.
				matrix.postRotate((float) (this.pageFlip.initialState.savedAngle * (180 / Math.PI)));
				matrix.postTranslate(this.dragPoint.x, this.dragPoint.y);
				canvas.drawBitmap(bitmap, matrix, null);
			}
		}

		// Second clip: the initialState quadrilateral, intersected with the curl polygon clip,
		// bounds the page bitmap and the gradient.
		PointF[] clipList = new PointF[] {
				new PointF(this.pageFlip.initialState.corner.x, this.pageFlip.initialState.corner.y),
				new PointF(this.pageFlip.initialState.origin.x, this.pageFlip.initialState.origin.y),
				new PointF(this.pageFlip.initialState.control.x, this.pageFlip.initialState.control.y),
				new PointF(this.pageFlip.initialState.tangent.x, this.pageFlip.initialState.tangent.y)
		};

		this.clipPath.reset();
		for (int i=0; i<4; i++) {
			if (i == 0)
				this.clipPath.moveTo(clipList[i].x, clipList[i].y);
			else
				this.clipPath.lineTo(clipList[i].x, clipList[i].y);
		}
		canvas.clipPath(this.clipPath);

		// drawPageBitmap returns true on every path, so the gradient is drawn even when the page
		// bitmap was skipped.
		if( drawPageBitmap(canvas) ){
			this.paint.reset();

			// edgeStateA supplies the gradient line. Colours run from first to second, and CLAMP
			// extends the end colours beyond both ends.
			CurlPageFlip.EdgePoints edgeStateA = this.pageFlip.edgeStateA;

			LinearGradient linearGradient = null;
			// True in negative display. It selects the white-tinted two-page colours or the dark
			// single-page colours.
			boolean isBlackTextDisplayed = (this.sheet != null) && ((SheetView) this.sheet).sheetParams.nega;
			if(!this.pageFlip.singlePage){
				// Two-page overlay runs transparent, alpha 64, alpha 64, transparent at stops 0,
				// 0.1, 0.2 and 1. It is tinted white in negative display and black
				// otherwise.
				this.gradientColors[0] = isBlackTextDisplayed ? Color.argb(0, 255, 255, 255) : Color.argb(0, 0, 0, 0);
				this.gradientColors[1] = isBlackTextDisplayed ? Color.argb(64, 255, 255, 255) : Color.argb(64, 0, 0, 0);
				this.gradientColors[2] = isBlackTextDisplayed ? Color.argb(64, 255, 255, 255) : Color.argb(64, 0, 0, 0);
				this.gradientColors[3] = isBlackTextDisplayed ? Color.argb(0, 255, 255, 255) : Color.argb(0, 0, 0, 0);

				linearGradient = new LinearGradient(
					edgeStateA.first.x, edgeStateA.first.y,
					edgeStateA.second.x, edgeStateA.second.y,
					this.gradientColors, gradientStops, Shader.TileMode.CLAMP);
			}else if(isBlackTextDisplayed){
				linearGradient = new LinearGradient(
					edgeStateA.first.x, edgeStateA.first.y,
					edgeStateA.second.x, edgeStateA.second.y,
					darkGradientColors, gradientStops,	Shader.TileMode.CLAMP);
			}else{
				// With no sheet there is no background bitmap, so the light gradient is used.
				Bitmap bgBitmap = (this.sheet != null) ? this.sheet.getBackgroundBitmap() : null;
				if(bgBitmap == null){
					linearGradient = new LinearGradient(
						edgeStateA.first.x, edgeStateA.first.y,
						edgeStateA.second.x, edgeStateA.second.y,
						lightGradientColors, gradientStops, Shader.TileMode.CLAMP);
				}
				else{
					linearGradient = new LinearGradient(
						edgeStateA.first.x, edgeStateA.first.y,
						edgeStateA.second.x, edgeStateA.second.y,
						fadeGradientColors, gradientStops, Shader.TileMode.CLAMP);
				}
			}

			this.paint.setShader(linearGradient);
			// Fills the whole pageBounds rectangle; the two clips leave only their intersection
			// visible.
			canvas.drawRect(pageBounds.left, pageBounds.top, pageBounds.right, pageBounds.bottom, this.paint);
		}
	}

	/**
	 * Returns the integer bounding box of the points. Coordinates are cast to int, which truncates
	 * toward zero: x values -1.5 and 10.7 give left -1 and right 10. The array must be non-null
	 * and non-empty, since element 0 seeds the extremes before the loop compares every element,
	 * index 0 included.
	 */
	public static Rect boundsOf (PointF[] pointList) {
		PointF point = pointList[0];
		float maxX = point.x, minX = point.x;
		float maxY = point.y, minY = point.y;

		for (int i=0; i<pointList.length; i++) {
			point = pointList[i];

			if (minX > point.x) minX = point.x;
			if (minY > point.y) minY = point.y;
			if (maxX < point.x) maxX = point.x;
			if (maxY < point.y) maxY = point.y;
		}

		return new Rect((int) minX, (int) minY, (int) maxX, (int) maxY);
	}

	/**
	 * Packs the polygon vertices in drawing order. The length is 6 when point5 is non-null and 4
	 * otherwise; point6 is copied without a check, so callers pass p5 and p6 together. The array
	 * holds the same PointF objects that were passed in.
	 */
	public static PointF[] boundsPoints (PointF point1, PointF point2, PointF point3, PointF point4, PointF point5, PointF point6) {
		PointF[] result  = (point5 != null) ? new PointF[6] : new PointF[4];

		result[0] = point1;
		result[1] = point2;
		result[2] = point3;
		result[3] = point4;

		if (point5 != null) {
			result[4] = point5;
			result[5] = point6;
		}

		return result;
	}

	/**
	 * Draws the page image, and for single pages a translucent background image, positioned by
	 * createTransform. The crop rectangle is only checked against the bitmap size and used to
	 * offset the matrix: the whole bitmap is drawn, and the canvas clips decide what shows. Every
	 * exit returns true, including those that draw nothing.
	 */
	public final boolean drawPageBitmap(Canvas canvas){
		// The crop size comes from the savedState points, while createTransform places the crop
		// using initialState.
		PointF[] cornerList = new PointF[] {
			new PointF(this.pageFlip.savedState.corner.x, this.pageFlip.savedState.corner.y),
			new PointF(this.pageFlip.savedState.origin.x, this.pageFlip.savedState.origin.y),
			new PointF(this.pageFlip.savedState.control.x, this.pageFlip.savedState.control.y),
			new PointF(this.pageFlip.savedState.tangent.x, this.pageFlip.savedState.tangent.y)
		};

		float minX;
		float minY;
		float maxY;
		float maxX;

		PointF point = cornerList[0];

		// The extremes stay as floats and are truncated to int only when the crop is built.
		minX = maxX = point.x;
		minY = maxY = point.y;

		for (int i=0; i < 4; i++) {
			point = cornerList[i];

			if (minX > point.x) minX = point.x;
			if (minY > point.y) minY = point.y;
			if (maxX < point.x) maxX = point.x;
			if (maxY < point.y) maxY = point.y;
		}

		// crop and translate page bitmap before drawing on the canvas
		if (this.pageBitmap == null)
			return true;

		// Holds the bitmap's monitor while reading its size and drawing it, so other code that
		// synchronizes on the same bitmap cannot run during this draw.
		synchronized (this.pageBitmap) {
			if (this.pageFlip.singlePage) {

				// The casts truncate toward zero, and the width is measured from the truncated
				// left edge. Example: minX 40.8 and maxX 100.3 give cropX 40 and cropWidth 60.
				int cropX = (int)minX;
				int cropY = (int)minY;
				int cropWidth = (int)maxX - cropX;
				int cropHeight = (int)maxY - cropY;

				// A crop that starts left of or above the bitmap, or has no area, skips drawing.
				if (cropX < 0 || cropY < 0 || cropWidth <= 0 || cropHeight <= 0)
					return true;

				// The crop must fit inside the bitmap; a right or bottom edge exactly equal to the
				// bitmap size is allowed.
				if (this.pageBitmap.getWidth() < (cropX + cropWidth) ||
					this.pageBitmap.getHeight() < (cropY + cropHeight))
					return true;

				// Scale -1 mirrors the page horizontally, and translating by cropX + cropWidth
				// brings the crop's right edge to x 0. With cropX 40 and cropWidth 60, bitmap
				// column 100 lands at 0 and column 40 at 60. The y shift puts row cropY at 0
				// before rotation.
				Matrix singlePageMatrix = createTransform(-1, 1, cropX+cropWidth,-cropY );
				canvas.drawBitmap(this.pageBitmap, singlePageMatrix, null);

				Bitmap bgBitmap = (this.sheet != null) ? this.sheet.getBackgroundBitmap() : null;
				if(bgBitmap != null){

					// The background is stretched to the crop size and drawn with the same
					// rotation and anchor, but unmirrored and starting from x 0. Example: a
					// 300-wide background with cropWidth 60 gets a scale of 0.2.
					float rate = ((float)cropWidth)/(float)bgBitmap.getWidth();
					float scaleY = (float) cropHeight / (float) bgBitmap.getHeight();
					Matrix bgMatrix = createTransform(rate, scaleY, 0,0);
					this.paint.reset();
					// Alpha 190 of 255 lets the page beneath show through. onDraw resets this
					// paint before installing the gradient.
					this.paint.setAlpha(190);
					canvas.drawBitmap(bgBitmap, bgMatrix, this.paint);
				}

			}
			else{
				int cropWidth = (int) maxX - (int) minX;
				int cropY = (int) minY;
				int cropHeight = (int) maxY - cropY;
				int cropX = 0;

				// For origins other than PageFlipFromRightTop, PageFlipFromRight and
				// PageFlipFromRightBottom, the crop is measured from the page's right edge.
				// Example: a pageBounds width of 500 and cropWidth 120 give cropX 380.
				if ((pageFlip.flipOrigin != CurlPageFlip.PageFlipOrigin.PageFlipFromRightTop) &&
					(pageFlip.flipOrigin != CurlPageFlip.PageFlipOrigin.PageFlipFromRight) &&
					(pageFlip.flipOrigin != CurlPageFlip.PageFlipOrigin.PageFlipFromRightBottom))
					cropX = (int) (pageBounds.width() - cropWidth);

				if (cropX < 0 || cropY < 0 || cropWidth <= 0 || cropHeight <= 0)
					return true;

				if (this.pageBitmap.getWidth() < (cropX + cropWidth) || this.pageBitmap.getHeight() < (cropY + cropHeight))
					return true;

				// A plain offset moves the crop's top-left to the canvas origin, so the rotation
				// in createTransform pivots around it.
				Matrix matrix = createTransform(1, 1, -cropX, -cropY);
				canvas.drawBitmap(this.pageBitmap, matrix, null);
			}
		}

		return true;
	}

	/**
	 * Builds the page-bitmap matrix in this order: scale, translate, rotate by savedAngle about
	 * the canvas origin, then translate to an anchor. The anchor is chosen from the initialState
	 * points by layout (two pages, right spine or left spine) and flip-origin ordinal. Because the
	 * first translate moves the crop corner to (0, 0), the rotation pivots there, and the final
	 * translate places that pivot at the anchor.
	 */
	public final Matrix createTransform(float scaleX, float scaleY, float translationX, float translationY) {
		Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);
		matrix.postTranslate(translationX, translationY);
		matrix.postRotate((float) (this.pageFlip.initialState.savedAngle * (180 / Math.PI)));

		// Starts at (0, 0) and stays there for unhandled ordinals, or for a single page with
		// neither spine.
		PointF translation = new PointF();

		if (!this.pageFlip.singlePage){
			translation = new PointF();
			PointF corner = this.pageFlip.initialState.corner;
			PointF origin = this.pageFlip.initialState.origin;
			PointF control = this.pageFlip.initialState.control;
			PointF tangent = this.pageFlip.initialState.tangent;

			// cases are ordinals of the flip origin
			switch (this.pageFlip.flipOrigin.ordinal()) {
			// Anchor coordinates are truncated per operand before the arithmetic. Example:
			// tangent.x 10.7, corner.x 5.2 and origin.x 3.9 give 10 - (5 - 3) = 8 rather than 9.4.
			// The first anchor equals the tmp built by the matching branch of
			// computeCurlPointsAlt.
			case 1:
				if (origin.x > control.x && control.y < corner.y) {
					if (tangent.x != corner.x) {
						translation.x = (int)tangent.x - ((int)corner.x - (int)origin.x);
						translation.y = (int)tangent.y - ((int)corner.y - (int)origin.y);
					} else {
						if (corner.x < origin.x) {
							translation.x = (int)origin.x;
							translation.y = (int)origin.y;
						} else {
							translation.x = (int)origin.x - ((int)corner.x - (int) control.x);
							translation.y = (int)origin.y - ((int)corner.y - (int) control.y);
						}
					}
				} else {
					// && binds tighter than ||, so this holds when corner shares tangent's x and
					// origin's y, or shares origin's x and control's y.
					if (corner.x == tangent.x && corner.y == origin.y || corner.x == origin.x && corner.y == control.y) {
						if (corner.x == tangent.x && corner.y == tangent.y) {
							translation.x = (int)origin.x;
							translation.y = (int)origin.y;
						} else {
							translation.x = (int)control.x;
							translation.y = (int)control.y;
						}
					} else if (corner.x < origin.x && corner.y < origin.y) {
						translation.x = (int)origin.x - ((int)corner.x - (int)control.x);
						translation.y = (int)control.y - (int)corner.y + (int)origin.y;
					} else {
						translation.x = (int)origin.x;
						translation.y = (int)origin.y;
					}
				}
				break;
			case 2:
				// Ordinal 2 anchors on origin in every placement.
				translation.x = (int)origin.x;
				translation.y = (int)origin.y;
				break;
			case 3:
				// Ordinal 3 anchors on tangent shifted by the corner-to-origin vector when tangent
				// is off the corner's row, and otherwise on control shifted by the same vector.
				if (corner.y != tangent.y) {
					translation.x = (int)tangent.x - ((int)corner.x - (int)origin.x);
					translation.y = (int)origin.y - (int)corner.y + (int)tangent.y;
				} else {
					translation.x = (int)origin.x - ((int)corner.x - (int)control.x);
					translation.y = (int)control.y - (int)corner.y + (int)origin.y;
				}
				break;
			case 4:
				// Each ordinal 4 branch anchors on a single raw vertex: tangent, corner or
				// control.
				if (origin.x < control.x && control.y < corner.y) {
					if (tangent.x != corner.x) {
						translation.x = (int)tangent.x;
						translation.y = (int)tangent.y;
					} else if (corner.x > origin.x) {
						translation.x = (int)corner.x;
						translation.y = (int)corner.y;
					} else {
						translation.x = (int)control.x;
						translation.y = (int)control.y;
					}
				} else if (corner.x == tangent.x && control.y == tangent.y) {
					translation.x = (int)tangent.x;
					translation.y = (int)tangent.y;
				} else if (corner.x > origin.x) {
					translation.x = (int)control.x;
					translation.y = (int)control.y;
				} else {
					translation.x = (int)corner.x;
					translation.y = (int)corner.y;
				}
				break;
			case 5:
				// Ordinal 5 anchors on corner in every placement.
				translation.x = (int)corner.x;
				translation.y = (int)corner.y;
				break;
			case 6:
				// Ordinal 6 anchors on tangent when it is off the corner's row, otherwise on
				// control.
				if (corner.y != tangent.y) {
					translation.x = (int)tangent.x;
					translation.y = (int)tangent.y;
				} else {
					translation.x = (int)control.x;
					translation.y = (int)control.y;
				}
				break;
			default:
				break;
			}
		} else if (this.pageFlip.fixedSpine == CurlPageFlip.MCBVPageFlipFixedSpine.MCBVPageFlipFixedSpineRight) {
			translation = new PointF();
			PointF corner = this.pageFlip.initialState.corner;
			PointF origin = this.pageFlip.initialState.origin;
			PointF control = this.pageFlip.initialState.control;
			PointF tangent = this.pageFlip.initialState.tangent;

			switch (this.pageFlip.flipOrigin.ordinal()) {
			case 1:
				if (origin.x > control.x && control.y < corner.y) {
					if (tangent.x != corner.x) {
						translation.x = (int)tangent.x - ((int)corner.x - (int)origin.x);
						translation.y = (int)tangent.y - ((int)corner.y - (int)origin.y);
					} else if (corner.x < origin.x) {
						translation.x = (int)origin.x;
						translation.y = (int)origin.y;
					} else {
						translation.x = (int)origin.x - ((int)corner.x - (int)control.x);
						translation.y = (int)origin.y - ((int)corner.y - (int)control.y);
					}
				} else if (origin.x == control.x && control.y == tangent.y) {
					translation.x = (int)control.x;
					translation.y = (int)control.y;
				} else {
					if (corner.x < origin.x) {
						translation.x = (int)origin.x - ((int)corner.x - (int)control.x);
						translation.y = (int)control.y - (int)corner.y + (int)origin.y;
					} else if (corner.x == origin.x && corner.y == control.y) {
						if (corner.y < origin.y) {
							translation.x = (int)origin.x - ((int)corner.x - (int)control.x);
							translation.y = (int)control.y - (int)corner.y + (int)origin.y;
						} else {
							translation.x = (int)origin.x;
							translation.y = (int)origin.y;
						}
					} else {
						translation.x = (int)origin.x;
						translation.y = (int)origin.y;
					}
				}
				break;
			case 2:
				translation.x = (int)origin.x;
				translation.y = (int)origin.y;
				break;
			case 3:
				if (corner.y != tangent.y) {
					translation.x = (int)tangent.x - ((int)corner.x - (int)origin.x);
					translation.y = (int)origin.y - (int)corner.y + (int)tangent.y;
				} else {
					translation.x = (int)origin.x - ((int)corner.x - (int)control.x);
					translation.y = (int)control.y - (int)corner.y + (int)origin.y;
				}
				break;
			case 4:
				// The corner's y compared with origin and control picks the main placement; the
				// later tests look at x alignment.
				if (control.y < corner.y && origin.y > corner.y) {
					if (corner.y != tangent.y) {
						translation.x = (int)origin.x - ((int)corner.x - (int)tangent.x);
						translation.y = (int)origin.y - ((int)corner.y - (int)tangent.y);
					} else {
						translation.x = (int)origin.x - ((int)corner.x - (int)control.x);
						translation.y = (int)origin.y - ((int)corner.y - (int)control.y);
					}
				} else if (corner.y > origin.y && corner.y > control.y) {
					translation.x = (int)origin.x;
					translation.y = (int)origin.y;
				} else if (corner.y < origin.y && corner.y < control.y) {
					if (corner.x < origin.x && control.x < control.y) {
						translation.x = (int)origin.x - (int)corner.x + (int)control.x;
						translation.y = (int)origin.y - (int)corner.y + (int)control.y;
					} else {
						translation.x = (int)origin.x - ((int)corner.x - (int)tangent.x);
						translation.y = (int)origin.y - ((int)corner.y - (int)tangent.y);
					}
				} else if (control.x == origin.x && control.y == tangent.y) {
					translation.x = (int)control.x;
					translation.y = (int)control.y;
				} else if (corner.x == origin.x && corner.y == control.y) {
					translation.x = (int)origin.x - ((int)corner.x - (int)control.x);
					translation.y = (int)control.y - (int)corner.y + (int)origin.y;
				} else if (corner.x == origin.x && corner.y == control.y && corner.y < origin.y) {
					translation.x = (int)origin.x - ((int)control.x - (int)corner.x);
					translation.y = (int)origin.y - ((int)control.y - (int)corner.y);
				} else {
					translation.x = (int)origin.x;
					translation.y = (int)origin.y;
				}
				break;
			default:
				break;
			}
		} else if (this.pageFlip.fixedSpine == CurlPageFlip.MCBVPageFlipFixedSpine.MCBVPageFlipFixedSpineLeft) {
			// Left-spine anchors cover ordinals 1, 4, 5 and 6, matching the inline switch in
			// onDraw; any other ordinal keeps (0, 0).
			translation = new PointF();
			PointF corner = this.pageFlip.initialState.corner;
			PointF origin = this.pageFlip.initialState.origin;
			PointF control = this.pageFlip.initialState.control;
			PointF tangent = this.pageFlip.initialState.tangent;

			switch (this.pageFlip.flipOrigin.ordinal()) {
			case 1:
				// Corner above origin: anchor on control when corner and tangent share x,
				// otherwise on tangent.
				if (corner.y < origin.y) {
					if (corner.x == tangent.x) {
						translation.x = (int)control.x;
						translation.y = (int)control.y;
					} else {
						translation.x = (int)tangent.x;
						translation.y = (int)tangent.y;
					}
				} else if (corner.x == tangent.x && corner.y == origin.y) {
					translation.x = (int)tangent.x;
					translation.y = (int)tangent.y;
				} else {
					translation.x = (int)corner.x;
					translation.y = (int)corner.y;
				}
				break;
			case 4:
				if (origin.x < control.x && control.y < corner.y) {
					if (tangent.x != corner.x) {
						translation.x = (int)tangent.x;
						translation.y = (int)tangent.y;
					} else if (corner.x > origin.x) {
						translation.x = (int)corner.x;
						translation.y = (int)corner.y;
					} else {
						translation.x = (int)control.x;
						translation.y = (int)control.y;
					}
				} else if (corner.x == tangent.x && control.y == tangent.y) {
					translation.x = (int)tangent.x;
					translation.y = (int)tangent.y;
				} else if (corner.x != tangent.x && corner.y != tangent.y) {
					translation.x = (int)corner.x;
					translation.y = (int)corner.y;
				} else if (corner.x > origin.x) {
					translation.x = (int)control.x;
					translation.y = (int)control.y;
				} else {
					translation.x = (int)corner.x;
					translation.y = (int)corner.y;
				}
				break;
			case 5:
				translation.x = (int)corner.x;
				translation.y = (int)corner.y;
				break;
			case 6:
				if (corner.y != tangent.y) {
					translation.x = (int)tangent.x;
					translation.y = (int)tangent.y;
				} else {
					translation.x = (int)control.x;
					translation.y = (int)control.y;
				}
				break;
			default:
				break;
			}
		}
		// Applied after the rotation, so the anchor is not rotated and the pivot lands exactly on
		// its computed canvas coordinates.
		matrix.postTranslate(translation.x, translation.y);

		return matrix;
	}
}
