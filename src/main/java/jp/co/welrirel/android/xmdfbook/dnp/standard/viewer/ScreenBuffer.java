package jp.co.welrirel.android.xmdfbook.dnp.standard.viewer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import jp.co.welrirel.android.utility.LogManager;

/**
 * スクリーンバッファ管理クラス
 */
public class ScreenBuffer {
	/**
	 * バッファイメージ
	 */
	protected Bitmap bitmap;
	
	/**
	 * バッファイメージへの描画系
	 */
	protected Canvas canvas;
	
	/**
	 * バッファイメージのColor形式
	 */
	protected Bitmap.Config config;	//ColorType
	
	/**
	 * True only when this instance allocated the bitmap and so owns it; when false, release() and
	 * finalize() leave the bitmap to whoever supplied it.
	 */
	protected boolean bOriginalBitmap = true;
	
	/** Defalut Config(ARGB8888) */
	public static final Bitmap.Config DEFAULT_CONFIG = Bitmap.Config.ARGB_8888;

	/* (非 Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	@Override
	public void finalize() throws Throwable {
		if (bOriginalBitmap) {
			if (bitmap != null) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
				bitmap = null;
			}
		}
		super.finalize();
	}
	
	/**
	 * スクリーンバッファクラスを生成
	 * depth：Bitmap.Config.ARGB_8888
	 */
	public ScreenBuffer() {
		bitmap = null;
		canvas = null;
		config = DEFAULT_CONFIG;
	}

	/**
	 * スクリーンバッファクラスを生成
	 * depth：Bitmap.Config.ARGB_8888
	 * @param width バッファイメージの幅
	 * @param height バッファイメージの高さ
	 */
	public ScreenBuffer(int width, int height) {
		this(width, height, DEFAULT_CONFIG);
	}

	/**
	 * スクリーンバッファクラスを生成
	 * @param width バッファイメージの幅
	 * @param height バッファイメージの高さ
	 * @param config バッファイメージのColor形式
	 */
	public ScreenBuffer(int width, int height, Bitmap.Config config) {
		LogManager.push("ScreenBuffer#ScreenBuffer()");
		this.config = config;
		
		LogManager.log("Before createBitmap." );
		
		bitmap = Bitmap.createBitmap(width, height, this.config);
		
		LogManager.log("After createBitmap." );
		
		// The new bitmap is filled black before a Canvas wraps it, so the buffer starts opaque
		// black.
		bitmap.eraseColor(Color.BLACK);
		canvas = new Canvas( bitmap );
		
		LogManager.pop();
	}

	/**
	 * 親ActivityからBitmap引渡し
	 * @param bitmap ScreenBufferとして使用するBitmap
	 */
	public ScreenBuffer(Bitmap bitmap) {
		// The bitmap belongs to the caller, so release() and finalize() never recycle it.
		this.bOriginalBitmap = false;
		config = bitmap.getConfig();
		this.bitmap = bitmap;
		canvas = new Canvas( this.bitmap );
	}
	
	/**
	 * スクリーンバッファインスタンス生成時に指定されたカラーフォーマット(ColorType)を取得
	 * @return カラーフォーマット
	 */
	public Bitmap.Config getConfig(){
		return config;
	}
	
	/**
	 * バッファクリア
	 */
	public void release(){
		// After release(), getConfig() and getCanvas() always return null, and getBitmap() also
		// returns null when the bitmap was owned.
		config = null;
		canvas = null;
		if (bOriginalBitmap) {
			if (bitmap != null) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
				bitmap = null;
			}
		}
	}

	/**
	 * バッファサイズの再割り当て
	 * @param width バッファイメージの幅
	 * @param height バッファイメージの高さ
	 */
	public void resizeBuffer(int width, int height){
		resizeBuffer(width, height, config);
	}

	/**
	 * バッファサイズの再割り当て
	 * @param width バッファイメージの幅
	 * @param height バッファイメージの高さ
	 * @param config バッファイメージのColor形式
	 */
	public void resizeBuffer(int width, int height, Bitmap.Config config){
		// This must be set before createBitmap(), which allocates with this.config rather than
		// with its own parameter.
		this.config = config;
		LogManager.push("ScreenBuffer#resizeBuffer()");
		
		if (bOriginalBitmap) {
			if (bitmap != null) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
				bitmap = null;
			}
		}
		// The buffer now holds a bitmap it allocates itself, so ownership becomes true even if it
		// previously wrapped a caller's bitmap.
		bOriginalBitmap = true;
		LogManager.log("Before createBitmap." );
		createBitmap(width, height, config);
		LogManager.log("After createBitmap." );
		bitmap.eraseColor(Color.BLACK);
		// The old canvas still draws into the old bitmap, so a new one must wrap the new bitmap.
		canvas = new Canvas( bitmap );
		LogManager.pop();
	}
	
	/**
	 * ScreenBufferが持つBitmapの確保
	 * @param width 幅
	 * @param height 高さ
	 * @param config Bitmap.Config ピクセル設定
	 */
	private void createBitmap(int width, int height, Bitmap.Config config) {
		// OutOfMemoryErrorを検出したら待機後に再試行してBitmapを獲得する
		System.gc();
		
		try {
			if (bOriginalBitmap) {
				if (bitmap != null) {
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
					bitmap = null;
				}
			}
			bitmap = Bitmap.createBitmap(width, height, this.config);
		} catch (OutOfMemoryError e) {
			// 再試行前の待ち時間
			try {
				Thread.sleep(50);
			} catch (InterruptedException e2) {
				
			}
			bitmap = Bitmap.createBitmap(width, height, this.config);
		}
	}
	
	/**
	 * バッファイメージ取得
	 * @return バッファイメージ
	 */
	public Bitmap getBitmap(){
		return bitmap;
	}
	
	/**
	 * バッファイメージ描画系取得
	 * @return バッファイメージ描画系
	 */
	public Canvas getCanvas(){
		return canvas;
	}
}
