/*
 * Draws the shadow shown while a page curls, using the shared CurlPageFlip state at each draw. The
 * canvas is clipped to the quadrilateral formed by the flip's saved corner, origin, control and
 * tangent points. The top-left part of the bitmap, the size of the view bounds, is copied
 * unscaled. The bounds are then filled with a linear gradient along edgeStateA that fades from
 * alpha 80 to 0. The shade is white when the SheetView's sheetParams.nega is set and black
 * otherwise.
 */
package jp.co.dalvozo.mcbook.sheet.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import jp.co.dalvozo.mcbook.sheet.SheetView;

import unnamed.FlipDirectionSource;

/**
 * めくりアニメーション時の影ビュー
 *
 */
public final class CurlShadowView extends View {

	/** 影用描画ペイント */
	private final Paint shadowPaint = new Paint();
	
	/**
	 * Holds the SheetView given to the constructor; onDraw casts it back to SheetView to read the
	 * negative-display flag.
	 */
	protected final FlipDirectionSource  pageState;
	/** ビューのサイズ */
	private final RectF bounds;
	
	/** めくりオブジェクト */
	private final CurlPageFlip flip;
	
	/** 表示するBitmap */
	private final Bitmap bitmap;
	
	/** 描画領域バッファ */
	private final Path curlPath = new Path();
	
	/** 4角の座標バッファ */
	private final PointF[] corners = new PointF[4];
	
	/** 表示領域用バッファ */
	private final Rect bitmapRect = new Rect(); 
	
	/**
     * 影View用のCurlPageFlipとView領域を受け取るコンストラクタ
     * 
     *  @param context アプリケーションコンテキスト
     *  @param bounds View表示領域
     *  @param flip 影の表示情報を管理するオブジェクト
     *  @param bitmap 影表示用のbitmapデータ
     */	
	public CurlShadowView(Context context, RectF bounds, CurlPageFlip flip, Bitmap bitmap, SheetView pageState) {
		super(context);

		// The four points are allocated once and refilled on every draw, so onDraw creates no new
		// points.
		corners[0] = new PointF();
		corners[1] = new PointF();
		corners[2] = new PointF();
		corners[3] = new PointF();
		
		// A copy is taken, so later changes to the caller's RectF do not move or resize the
		// shadow.
		this.bounds = new RectF(bounds);
		this.flip = flip;
		this.bitmap = bitmap;
		
		this.pageState = pageState;
	}
	
	@Override
	public void onDraw(Canvas canvas) {

    	super.onDraw(canvas);

        // Clears the canvas to fully transparent before anything is drawn.
        canvas.drawColor(0);	
        
		corners[0].set(flip.savedState.corner.x, flip.savedState.corner.y);
		corners[1].set(flip.savedState.origin.x, flip.savedState.origin.y);
		corners[2].set(flip.savedState.control.x, flip.savedState.control.y);
		corners[3].set(flip.savedState.tangent.x, flip.savedState.tangent.y);
		
		@SuppressWarnings("UnnecessaryLocalVariable")
		PointF[]vertices = corners;
		
		if(null != vertices) {
			// The path runs corner, origin, control, tangent; clipPath treats it as a filled
			// polygon, so both the bitmap and the gradient are drawn only inside it.
			curlPath.reset();
			for(int i = 0; i < vertices.length; i++) {
        		if(0 == i) {
        			curlPath.moveTo(vertices[i].x, vertices[i].y);
        		} else {
        			curlPath.lineTo(vertices[i].x, vertices[i].y);
        		}
			}
			canvas.clipPath(curlPath);
		}

		if(null != bitmap) {
	        // Holds the bitmap's lock while drawing, the same lock PageImageView takes, so the two
	        // never draw that bitmap at once.
	        synchronized (bitmap) {
		        bitmapRect.left = 0;
		        bitmapRect.top = 0;
		        bitmapRect.right = (int) bounds.width();
		        bitmapRect.bottom = (int) bounds.height();
		        // Source and destination rects are identical, so pixels are copied unscaled; e.g.
		        // bounds of 800 by 600 copy (0,0)-(800,600) to the same place. Fractional sizes
		        // are truncated by the int cast.
		        canvas.drawBitmap(bitmap, bitmapRect, bitmapRect, null);
	        }
    	}
		
    	//エッジ部分と角部分の座標の差分を利用して影の色を段階的に薄くする
    	float x = flip.edgeStateA.first.x;
    	float y = flip.edgeStateA.first.y;
    	// The gradient ends one edge length beyond the first point, away from the second; e.g.
    	// first (100,50) and second (90,50) give an end point of (110,50).
    	float x2 = x + ((flip.edgeStateA.first.x - flip.edgeStateA.second.x));
    	float y2 = y + ((flip.edgeStateA.first.y - flip.edgeStateA.second.y));
    	LinearGradient lg;
		// In negative display the shade is white, otherwise black. Both fade from alpha 80 to
		// 0.
		boolean r2l = pageState != null? ((SheetView)pageState).sheetParams.nega:false;
    	
      if (!flip.singlePage){
	        lg = r2l ?
	            	new LinearGradient(x, y, x2, y2, Color.argb(80, 255, 255, 255), Color.argb(0,255,255,255), Shader.TileMode.CLAMP): 
	            	new LinearGradient(x, y, x2, y2, Color.argb(80, 0, 0, 0), Color.argb(0,0,0,0), Shader.TileMode.CLAMP);
      }
      else{
	        lg = r2l ?
	            	new LinearGradient(x, y, x2, y2, Color.argb(80, 255, 255, 255), Color.argb(0,255,255,255), Shader.TileMode.CLAMP): 
	            	new LinearGradient(x, y, x2, y2, Color.argb(80, 0, 0, 0), Color.argb(0,0,0,0), Shader.TileMode.CLAMP);
      }
  	
        // With CLAMP the area past the end point stays at alpha 0 and the area behind the start
        // point stays at alpha 80; the fill is still limited to the curl path.
        shadowPaint.setShader(lg);
        canvas.drawRect(
        		bounds.left,
        		bounds.top,
        		bounds.right,
        		bounds.bottom,
        		shadowPaint);
   
	}

}
