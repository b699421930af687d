package jp.co.welrirel.android.xmdfbook.dnp.standard.depend;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import jp.co.welrirel.android.xmdfbook.dnp.standard.viewer.ScreenBuffer;
import jp.co.welrirel.xmdf.xmdfng.util.LastErrorManager;

/**
 * 描画系ラッパークラス ルートディレクトリパッケージ依存
 */
public class DRx_depend {

	/**
	 * 内部バッファを指定座標を起点に画面に出力する
	 * 
	 * @param x 転送先x座標
	 * @param y 転送先y座標
	 * @param width 転送するwidth
	 * @param height 転送するheight
	 * @param sx バッファから転送する座標x
	 * @param sy バッファから転送する座標y
	 * @param scrbuf 内部バッファ
	 * @return 0 正常
	 */
	public static int DRx_BitBlt2(int x, int y, int width, int height, int sx,
			int sy, ScreenBuffer scrbuf) {
		
		// The region is copied into a separate bitmap before drawing, so a source and destination
		// that overlap in this same buffer are read before any of their pixels are overwritten.
		Bitmap bitmap = scrbuf.getBitmap();

		int drawWidth = width;
		// Clamp the width to what the buffer holds right of sx; for a 480-wide buffer, sx 400 and
		// width 200 give drawWidth 80.
		if (bitmap.getWidth() < sx + width) {
			drawWidth = bitmap.getWidth() - sx;
		}

		int drawHeight = height;
		if (bitmap.getHeight() < sy + height) {
			drawHeight = bitmap.getHeight() - sy;
		}
		
		Canvas canvas = scrbuf.getCanvas();
		Paint paint = new Paint();
		Bitmap bitmap2 = Bitmap.createBitmap(scrbuf.getBitmap(), sx, sy, drawWidth, drawHeight);
		canvas.drawBitmap(bitmap2, x, y, paint);
		bitmap2.recycle();
		return 0;
	}

	/**
	 * 自由にスケーリングや回転を含んだ文字列、文字の描画を許可する
	 * 
	 * @param dx x座標
	 * @param dy y座標
	 * @param dw 拡大横
	 * @param dh 拡大縦
	 * @param fBend クリッピングするときtrue
	 * @param x1 クリッピング用
	 * @param y1 クリッピング用
	 * @param x2 クリッピング用
	 * @param y2 クリッピング用
	 * @param wContene 文字のコード
	 * @param wSrc 文字色 地に当たる色
	 * @param wDest 文字色 枠に当たる色
	 * @param wTheta 0 ～ 360まで
	 * @param fBold 太字
	 * @param fMirror ミラー
	 * @param scrbuf 内部バッファ
	 * @return 0 正常
	 */
	public static int DRx_drawCharXY2(float dx, float dy, int dw, int dh,
			boolean fBend, int x1, int y1, int x2, int y2, int wContene,
			int wSrc, int wDest, int wTheta, boolean fBold, boolean fMirror, ScreenBuffer scrbuf) {

		Paint paint = null;
		Canvas canvas = scrbuf.getCanvas();
	
		// This is the only drawing method here that checks the canvas; it records error 1/735/0
		// and returns -1.
		if( canvas == null ){
			LastErrorManager.setLastError( 1, 735, 0 );
			return -1;
		}
		
		try {
			
			// The cast keeps only the low 16 bits, so wContene is drawn as one UTF-16 code unit.
			char[] textData = { (char)wContene };
			String text = new String(textData);

			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTypeface(DependManager.instance().getTypeface());
			// Text size comes from dh alone; dw is used only to centre the cell.
			paint.setTextSize(dh);
			paint.setAntiAlias(true);
			paint.setColor(wSrc);
			
			// Save before the clip and the matrix so restore() undoes both for later drawing.
			canvas.save();
			if(fBend){
				canvas.clipRect(new Rect(x1,y1,x2,y2));
			}
			// Order matters: move the cell centre to the origin, rotate about it, optionally
			// mirror, then move to (dx,dy). With dw=dh=24 the first shift is (-12,-12). Integer
			// division makes 25 shift by 12 too.
			Matrix m = new Matrix();
			m.postTranslate(-dw / 2, -dh / 2);
			m.postRotate(wTheta);
			if(fMirror){
				m.postScale(-1, 1);
			}
			m.postTranslate(dx,dy);
			// setMatrix replaces the canvas matrix rather than adding to it.
			canvas.setMatrix(m);
			
			// Baseline at -ascent puts the top of the glyph at the top of the cell.
			canvas.drawText(text, 0, -paint.ascent(), paint);
			if( fBold )
				canvas.drawText(text, 1, -paint.ascent(), paint);
			
			canvas.restore();
		} catch (Exception e) {
		}
		// An exception during drawing still returns 0.
		return 0;
	}

	/**
	 * 指定された色で矩形を塗りつぶす
	 * 
	 * @param x1 始点x座標
	 * @param y1 始点y座標
	 * @param x2 終点x座標
	 * @param y2 終点y座標
	 * @param wColor 描画色
	 * @param scrbuf 内部バッファ
	 * @return 0 正常
	 */
	public static int DRx_drawFillRectXY2(int x1, int y1, int x2, int y2,
			int wColor, ScreenBuffer scrbuf) {
		
		Canvas canvas = scrbuf.getCanvas();
		Paint paint = new Paint();
		paint.setColor(wColor);
		canvas.drawRect(x1, y1, x2, y2, paint);
		
		return 0;
	}

	/**
	 * 自由にスケーリングや回転を含んだ4ビット内部形式の文字列、文字の描画を許可する
	 * 
	 * @param lpGCharAdr グレースケールデータ
	 * @param dx x座標
	 * @param dy y座標
	 * @param dw 拡大横
	 * @param dh 拡大縦
	 * @param x1 クリッピング用
	 * @param y1 クリッピング用
	 * @param x2 クリッピング用
	 * @param y2 クリッピング用
	 * @param wTheta 0 ～ 360まで
	 * @param wDouble 倍角へ
	 * @param scrbuf 内部バッファ
	 * @return 0 正常
	 */
	public static int DRx_drawGCharXY2(int[] lpGCharAdr, int dx, int dy, int dw,
			int dh, int x1, int y1, int x2, int y2, int wTheta,
			boolean wDouble, ScreenBuffer scrbuf) {
		Canvas canvas = scrbuf.getCanvas();
		
		canvas.save();
		// lpGCharAdr must hold at least dw*dh ARGB pixels, row by row, or createBitmap throws.
		Bitmap bitmap = Bitmap.createBitmap(lpGCharAdr, dw, dh, Bitmap.Config.ARGB_8888);
		// The clip is set before setMatrix, so it uses the canvas coordinates in force at that
		// point, not the rotated ones.
		canvas.clipRect(new Rect(x1,y1,x2,y2));
		
		Matrix m = new Matrix();
		m.postTranslate(-dw / 2,-dh /2);
		m.postRotate(wTheta);
		if(wDouble){
			// Scaling after the rotation doubles the image about its centre, which stays at
			// (dx,dy).
			m.postScale(2, 2);
		}
		m.postTranslate(dx, dy);
		canvas.setMatrix(m);
		canvas.drawBitmap(bitmap, 0, 0, new Paint());
		canvas.restore();
		bitmap.recycle();
		
		return 0;
	}

	/**
	 * 自由にスケーリングや回転を含んだ4ビットRGB形式の画像の描画を許可する
	 * 
	 * @param lpGCharAdr 画像データ
	 * @param dx x座標
	 * @param dy y座標
	 * @param dw 拡大横
	 * @param dh 拡大縦
	 * @param x1 クリッピング用
	 * @param y1 クリッピング用
	 * @param x2 クリッピング用
	 * @param y2 クリッピング用
	 * @param wDouble 倍角へ
	 * @param scrbuf 内部バッファ
	 * @return 0 正常
	 */
	public static int DRx_drawImageXY2(int[] lpGCharAdr, int dx, int dy, int dw,
			int dh, int x1, int y1, int x2, int y2, boolean wDouble, ScreenBuffer scrbuf) {
		Canvas canvas = scrbuf.getCanvas();
		canvas.save();
		Bitmap bitmap = Bitmap.createBitmap(lpGCharAdr, dw, dh, Bitmap.Config.ARGB_8888);
		canvas.clipRect(new Rect(x1,y1,x2,y2));
		
		Matrix m = new Matrix();
		// Unlike DRx_drawGCharXY2 there is no centring: the image's top-left lands on (dx,dy), and
		// doubling grows it right and down from there.
		if(wDouble){
			m.postScale(2, 2);
		}
		m.postTranslate(dx, dy);
		canvas.setMatrix(m);
		canvas.drawBitmap(bitmap, 0, 0, new Paint());
		canvas.restore();
		bitmap.recycle();
		
		return 0;
	}

	/**
	 * 指定された色で任意の点に線を描画する
	 * 
	 * @param x1 始点x座標
	 * @param y1 始点y座標
	 * @param x2 終点x座標
	 * @param y2 終点y座標
	 * @param wColor 描画色
	 * @param scrbuf 内部バッファ
	 * @return 0 正常
	 */
	public static int DRx_drawLineXY2(int x1, int y1, int x2, int y2,
			int wColor, ScreenBuffer scrbuf) {
		
		Canvas canvas = scrbuf.getCanvas();
		Paint paint = new Paint();
		paint.setColor(wColor);
		canvas.drawLine(x1, y1, x2, y2, paint);
		// The extra point draws the end pixel, which the line alone may leave out.
		canvas.drawPoint(x2, y2, paint);
		
		return 0;
	}

}
