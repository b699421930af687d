/*
 * Offers a drawing API of fixed-size images, regions, lines, rectangles and text on an Android
 * Canvas that callers can swap with setGraphics. One shared Paint carries color, text size and
 * style between calls, so setColor and setFont must come before the draw they affect, and each
 * draw method sets the style it needs (stroke or fill) before drawing. Rectangles are given as x,
 * y, width and height and are turned into left, top, right, bottom edges. Rotation uses save then
 * rotate, so drawCanvasTurn needs a later drawCanvasRestore to undo it.
 */
package jp.co.telteno.android.bsreader.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

public class Graphics {
    // アンカーポイント
    public static int LEFT = 0;
    // アンカーポイント
	public static int TOP = 1;
	public Canvas canvas;
	private final Paint paint = new Paint();

	// 空のCanvasで生成
	public Graphics() {
		canvas = new Canvas();
	}

	public void drawCanvasRestore() {
		canvas.restore();
	}

	public void drawCanvasSave() {
		canvas.save();
	}

	/**
	 * Saves the canvas state before rotating about (x, y), so a matching drawCanvasRestore returns
	 * to the unrotated state; skipping it leaves every later draw rotated.
	 */
	public void drawCanvasTurn(float fDegree, int x, int y) {
		canvas.save();
		canvas.rotate(fDegree, x, y);
	}

	public void drawImage(Image _imgSrc, int nX, int nY, int nAnchor) {
		// Copies the whole image at its own size with its top-left corner at (nX, nY).
		Rect rectSrc = new Rect(0, 0, _imgSrc.getWidth(), _imgSrc.getHeight());
		Rect rectDst = new Rect(nX, nY, nX + _imgSrc.getWidth(),
				nY + _imgSrc.getHeight());
		canvas.drawBitmap(_imgSrc.getBitmap(), rectSrc, rectDst, null);
	}

	public void drawLine(int nXBeg, int nYBeg, int nXEnd, int nYEnd) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawLine(nXBeg, nYBeg, nXEnd, nYEnd, paint);

	}

	public void drawRect(int nX, int nY, int nWidth, int nHeight) {
		paint.setStyle(Paint.Style.STROKE);
		Rect rectDst = new Rect(nX, nY, (nX + nWidth), (nY + nHeight));
		canvas.drawRect(rectDst, paint);
	}

	public void drawRegion(Image _imgSrc, int nXSrc, int nYSrc,
			int nWidthSrc, int nHeightSrc, int nTransform, int nXDst, int nYDst,
			int nAnchor) {
		// Despite the names, rectDst holds the region taken from the image and rectSrc the place
		// on the canvas, as their order in drawBitmap shows; both share one width and height, so
		// no scaling happens.
		Rect rectDst = new Rect(nXSrc, nYSrc, nXSrc+nWidthSrc, nYSrc+ nHeightSrc);
		Rect rectSrc = new Rect(nXDst, nYDst, nXDst + nWidthSrc, nYDst
				+ nHeightSrc);
		canvas.drawBitmap(_imgSrc.getBitmap(), rectDst, rectSrc, null);
	}

	/**
	 * Each array is {x, y, width, height}; the image region is stretched to fill the destination
	 * rectangle, e.g. {0,0,10,10} into {0,0,20,20} doubles it.
	 */
	public void drawRegionScaleSize(Image _imgSrc, int[] rcSrc, int[] rcDst) {
		Rect rectSrc = new Rect(rcSrc[0], rcSrc[1], rcSrc[0] + rcSrc[2],
				rcSrc[1] + rcSrc[3]);
		Rect rectDst = new Rect(rcDst[0], rcDst[1], rcDst[0] + rcDst[2],
				rcDst[1] + rcDst[3]);
		canvas.drawBitmap(_imgSrc.getBitmap(), rectSrc, rectDst, null);
	}

	public void drawString(String strText, int nX, int nY, int nAnchor) {
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(null);
		// Shifting the baseline down by the ascent, which is negative, makes nY the top of the
		// text: with ascent -12, nY 10 draws the baseline at 22.
		Paint.FontMetricsInt ret = paint.getFontMetricsInt();
		canvas.drawText(strText, nX, nY-ret.ascent, paint);
	}

	public void fillRect(int nX, int nY, int nWidth, int nHeight) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(nX, nY, nX + nWidth, nY + nHeight, paint);
	}

	public void setClip(int nX, int nY, int nWidth, int nHeight) {
		canvas.clipRect(nX, nY, nX + nWidth, nY + nHeight);
	}

	public void setColor(int rgb, int alpha) {
		// Splits a 0xRRGGBB value into its channels, so 0x336699 with alpha 128 gives red 0x33,
		// green 0x66, blue 0x99 at half opacity.
		paint.setColor(Color.argb(alpha, (rgb >> 16) & 0xff,
				(rgb >> 8) & 0xff, rgb & 0xff));
	}

	public void setFont(Font _fntFont) {
		 paint.setTextSize(_fntFont.getSize());
	}
	public void setGraphics(Canvas _canvas) {
		canvas = _canvas;
	}

	public void setFont(int _intSize) {
		paint.setTextSize(_intSize);
	}
	
	// Bitmapから直接コンストラクタ生成
	public Graphics(Bitmap _targetImage){
		canvas = new Canvas(_targetImage);
	}
	// Canvasから直接コンストラクタ生成
	public Graphics(Canvas _targetCanvas){
		canvas = _targetCanvas;
	}
	// Bitmapを指定位置に描画
	public void drawRegion(Bitmap bmpSrc, float x, float y){
		canvas.drawBitmap(bmpSrc, x, y, null);
	}
	// Bitmapを回転して描画
	public void drawRegion(Bitmap bmpSrc, float fDegree){
		Matrix matrix = new Matrix();
		matrix.postRotate(fDegree);
		// Rotates about the bitmap's own origin and draws at the canvas origin, using the shared
		// paint rather than null.
		canvas.drawBitmap(bmpSrc, matrix, paint);
	}

	public void drawRegionScaleSize(Image _imgSrc, int sx, int sy, int sw,
			int sh, int Transform, int dx, int dy, int dstWidth, int dstHeight,
			int Anchor) {
		// Unlike drawRegion, the destination size can differ from the source size, so the region
		// is scaled to dstWidth by dstHeight.
		Rect rectSrc = new Rect(sx, sy, sx + sw, sy + sh);
		Rect rectDst = new Rect(dx, dy, dx + dstWidth, dy + dstHeight);

		canvas.drawBitmap(_imgSrc.getBitmap(), rectSrc, rectDst, null);
	}





}
