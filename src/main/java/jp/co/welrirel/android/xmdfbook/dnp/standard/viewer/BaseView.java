package jp.co.welrirel.android.xmdfbook.dnp.standard.viewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import jp.co.welrirel.android.utility.TouchManager;
import jp.co.welrirel.android.utility.LogManager;
import jp.co.welrirel.android.utility.TouchManagerListener;

/**
 * 各ビューコンポーネントの基本クラス
 * アプリケーションごとのカスタム部分はこのクラスを継承して作成する
 */
public abstract class BaseView extends SurfaceView implements SurfaceHolder.Callback, TouchManagerListener{

	// サーフェス領域
	protected SurfaceHolder surfaceholder;

	// キャンバス
	protected Canvas canvas;

	// ビュー領域
	protected int viewWidth;
	protected int viewHeight;

	// 表示サイズ（ディスプレイサイズ）
	private int mDisplayWidth = 0;
	/**
	 * Every buffer bitmap is sized from these values, not from the width and height passed to
	 * createBuffers. Until setDisplaySize runs, they are 0.
	 */
	private int mDisplayHeight = 0;

	// 表示バッファ数
	protected int bufferNum;

	// 画像バッファ
	protected ScreenBuffer[] buffer;

	// ジェスチャーマネージャー
	protected TouchManager gestureManager;

	// サスペンドフラグ
	private boolean mSuspend = false;

	/**
	 * コンストラクタ
	 */
	public BaseView(final Context context) {
		super(context);

		LogManager.push("BaseView#BaseView()");

		// Surfaceホルダーの取得
		surfaceholder = getHolder();
		surfaceholder.addCallback(this);

		// 各種バッファの初期化
		canvas = null;
		// With bufferNum at 0, surfaceChanged creates no buffers. The two-argument constructor
		// overrides this after this constructor returns.
		viewWidth = 0;
		viewHeight = 0;
		bufferNum = 0;
		buffer = null;

		gestureManager = new TouchManager(this);

		// ViewがKeyEventを受け付けるようにする
		setFocusable(true);

		LogManager.pop();
	}

	/**
	 * コンストラクタ
	 * @param bNum 画像バッファ数
	 */
	public BaseView(final Context context, final int bNum) {
		this(context);

		LogManager.push("BaseView#BaseView()");

		// Stored so that surfaceChanged creates this many buffers once the surface first gets a
		// size.
		bufferNum = bNum;

		LogManager.pop();
	}

	/**
	 * バッファ数取得
	 * @return バッファ数
	 */
	public int bufferCount() {
		return (buffer == null) ? 0 : buffer.length;
	}

	/**
	 * 画像バッファを生成する<BR>
	 * 表示サイズ・デフォルトのピクセル情報のビットマップが生成される
	 * @return 実行ステータス
	 */
	public boolean createBuffer() {
		// viewWidth and viewHeight are only logged. The bitmap size comes from the display size.
		return (createBuffers(viewWidth, viewHeight, ScreenBuffer.DEFAULT_CONFIG,
				1));
	}

	/**
	 * 画像バッファを生成する<BR>
	 * 表示サイズ・デフォルトのピクセル情報のビットマップが生成される
	 * @param width 画像バッファ幅
	 * @param height 画像バッファ高さ
	 * @return 実行ステータス
	 */
	public boolean createBuffer(final int width, final int height) {
		return (createBuffers(width, height, 1));
	}

	/**
	 * 画像バッファを生成する<BR>
	 * 表示サイズ・指定されたピクセル情報のビットマップが生成される
	 * @param width 画像バッファ幅
	 * @param height 画像バッファ高さ
	 * @param config ビットマップピクセル情報
	 * @return 実行ステータス
	 */
	public boolean createBuffer(final int width, final int height,
			final Bitmap.Config config) {
		return (createBuffers(width, height, config, 1));
	}

	/**
	 * 画像バッファ配列を生成する<BR>
	 * 表示サイズ・デフォルトのピクセル情報のビットマップが生成される<BR>
	 * @param num 画像バッファ数
	 * @return 実行ステータス
	 */
	public boolean createBuffers(final int num) {
		return (createBuffers(viewWidth, viewHeight, ScreenBuffer.DEFAULT_CONFIG, num));
	}

	/**
	 * 画像バッファ配列を生成する<BR>
	 * 表示サイズ・デフォルトのピクセル情報のビットマップが生成される
	 * @param width 画像バッファ幅
	 * @param height 画像バッファ高さ
	 * @param num 画像バッファ数
	 * @return 実行ステータス
	 */
	public boolean createBuffers(final int width, final int height, final int num) {
		return (createBuffers(width, height, ScreenBuffer.DEFAULT_CONFIG, num));
	}

	/**
	 * 画像バッファ配列を生成する<BR>
	 * 表示サイズ・指定されたピクセル情報のビットマップが生成される
	 * @param width 画像バッファ幅（ログ出力のみ）
	 * @param height 画像バッファ高さ（ログ出力のみ）
	 * @param config ビットマップピクセル情報
	 * @param num 画像バッファ数
	 * @return 実行ステータス
	 */
	public boolean createBuffers(final int width, final int height,
			final Bitmap.Config config,
			final int num) {

		LogManager.push("BaseView#createBuffers()");
		LogManager.log(width + ", " + height + ", " + config + ", " + num);

		boolean bRet = false;

		// Existing buffers are never replaced, and false is returned. To change the count or
		// config, call releaseBuffer first.
		if (buffer != null) {
			LogManager.log("Buffer is existed.");
		} else {
			// バッファ生成
			bufferNum = num;
			buffer = new ScreenBuffer[bufferNum];
			for (int index = 0; index < bufferNum; index++) {
				buffer[index] = new ScreenBuffer(mDisplayWidth, mDisplayHeight, config);
			}
			bRet = true;
		}

		LogManager.pop();

		return bRet;
	}

	/**
	 * 画像バッファを返す
	 * @param bNo 画像バッファ番号
	 * @return 画像バッファ
	 */
	public ScreenBuffer getBuffer(final int bNo) {
		// A missing array or an out-of-range number gives null instead of an exception.
		return ((buffer != null) && (0 <= bNo) && (bNo < bufferNum)) ? buffer[bNo] : null;
	}

	/**
	 * 画像バッファ配列を返す
	 * @return 画像バッファ配列
	 */
	public ScreenBuffer[] getBufferArray() {
		return buffer;
	}

	/**
	 * サーフェス領域を返す
	 * @return サーフェス領域
	 */
	public Rect getSurfaceRect() {
		return surfaceholder.getSurfaceFrame();
	}

	/**
	 * ビュー高さを返す
	 * @return ビュー高さ
	 */
	public int getViewHeight() {
		return viewHeight;
	}

	/**
	 * ビュー幅を返す
	 * @return ビュー幅
	 */
	public int getViewWidth() {
		return viewWidth;
	}

	/**
	 * キャンバスをロックする（サスペンド中はnullを返す）<BR>
	 * @return キャンバス
	 */
	public android.graphics.Canvas lockCanvas() {
		// Callers must check for null while suspended. Repeated calls return the same canvas until
		// unlockCanvas clears it, so the surface is locked only once.
		if (mSuspend) {
			return null;
		}

		if (canvas == null) {
			try {
				// On failure canvas stays null and the next call tries again. This includes the
				// case where surfaceholder was cleared by surfaceDestroyed.
				canvas = surfaceholder.lockCanvas();
			} catch (Exception e) {
				// キャンバスの取得に失敗した場合はnullを返す
			}
		}

		return canvas;
	}

	/**
	 * 変更前座標から変更後座標までの移動方向を求める
	 * @param before 変更前座標
	 * @param after 変更後座標
	 * @return 移動方向（0〜359[deg]）　-1でエラー
	 */
	public int moveDirDegree(final MotionEvent before, final MotionEvent after) {
		LogManager.push("BaseView#moveDirDegree()");

		// 移動方向
		int ret = -1;
		if ((before != null) && (after != null)) {

			// The vector points from after back to before. So 0 means a move to the left, 90
			// upward, 180 to the right and 270 downward, in screen coordinates where y grows
			// downward.
			double dx = before.getX() - after.getX();
			double dy = before.getY() - after.getY();
			ret = (int) (Math.atan2(dy, dx) * 180 / Math.PI);
			// The cast truncates toward zero before wrapping. For example, -45.7 becomes -45, then
			// 315, and -90 becomes 270.
			ret = (ret + 360) % 360;
		} else {
			LogManager.log("MotionEvent is null.");
		}

		LogManager.log("degree = " + ret);

		LogManager.pop();

		return ret;
	}

	/*
	 * (非 Javadoc)
	 * @see
	 * android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// The view keeps the gesture it was pressed in (moves, release): the listener's result tells whether it
		// acted on the event, not whether the rest of the gesture is wanted.
		gestureManager.onTouchEvent(event);
		return true;
	}

	/**
	 * 画像バッファーを解放する
	 */
	public void releaseBuffer() {
		LogManager.push("BaseView#releaseBuffer()");
		if (buffer != null) {
			for (int index = 0; index < buffer.length; index++) {
				buffer[index].release();
				buffer[index] = null;
			}
		}

		buffer = null;
		bufferNum = 0;

		LogManager.pop();
	}

	/**
	 * Height comes first, then width.
	 */
	public void setDisplaySize(int height, int width) {
		mDisplayHeight = height;
		mDisplayWidth = width;
	}

	/**
	 * イベントの受け取りを開始する<BR>
	 */
	public void setForcus() {
		LogManager.push("BaseView#setForcus()");

		requestFocus();

		LogManager.pop();
	}

	/**
	 * One flag is cleared while the other is set, so the two flags are never both present.
	 * getContext() must be an Activity.
	 */
	public void setFullScreenMode(boolean enabled) {
		if (enabled) {
			((Activity) getContext()).getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			((Activity) getContext()).getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			((Activity) getContext()).getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			((Activity) getContext()).getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}

	/**
	 * 描画を開始する
	 */
	public void start() {
		mSuspend = false;
	}

	/*
	 * (非 Javadoc)
	 * @see
	 * android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder
	 * , int, int, int)
	 */
	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {

		LogManager.push("BaseView#surfaceChanged() " + this);
		LogManager.log("width(" + width + ") height(" + height + ") format("
				+ format + ")");

		// ビュー幅・高さ更新
		viewWidth = width;
		viewHeight = height;

		// 変更前後のSurfaceHolderを確認
		if (surfaceholder != holder) {

			// unlockCanvas posts through the current surfaceholder, so a canvas locked from the
			// old holder is released before the field is switched.
			LogManager.log("SurfaceHolder changed.");

			// すでにキャンバスが取得されていたらアンロックする
			if (canvas != null) {
				unlockCanvas();
			}

			surfaceholder = holder;
		}

		// 表示バッファの生成
		if (buffer != null) {
			// Buffers are resized only when the surface grows beyond the first bitmap, so
			// shrinking keeps the larger bitmaps. Only buffer[0] is checked for the whole array.
			if ((buffer.length > 0) && ((buffer[0].getBitmap().getWidth() < width) || (buffer[0].getBitmap().getHeight() < height))) {
				// 作成済みの画像バッファがある場合は、サイズが変わっている可能性がある
				for (int index = 0; index < buffer.length; index++) {
					buffer[index].resizeBuffer(width, height);
				}
			}
		} else if (bufferNum > 0) {
			// This is deferred creation for a view constructed with a buffer count.
			createBuffers(bufferNum);
		}

		LogManager.pop();
	}

	/*
	 * (非 Javadoc)
	 * @see
	 * android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder
	 * )
	 */
	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		LogManager.push("BaseView#surfaceCreated()");

		LogManager.pop();
	}

	/*
	 * (非 Javadoc)
	 * @see
	 * android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder
	 * )
	 */
	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
		LogManager.push("BaseView#surfaceDestroyed()");

		// 変更したSurfaceHolderを解放
		if (surfaceholder == holder) {
			LogManager.log("SurfaceHolder destroyed.");

			// すでにキャンバスが取得されていたら開放する
			if (canvas != null) {
				// This must run before surfaceholder is set to null, because the canvas is posted
				// through it, also while suspended.
				postCanvas();
			}

			surfaceholder = null;
		}

		LogManager.pop();
	}

	/**
	 * 描画を停止する
	 */
	public void suspend() {
		mSuspend = true;
	}

	/**
	 * キャンバスをアンロックして描画内容を反映する
	 */
	public void unlockCanvas() {

		LogManager.push("BaseView#unlockCanvas()");

		// While suspended this does nothing, so a canvas locked before suspend() stays held until
		// unlockCanvas runs after start().
		if ((canvas != null) && (!mSuspend)) {
			postCanvas();
		}

		LogManager.pop();
	}

	/** Posts the locked canvas through the holder. */
	private void postCanvas() {
		try {
			// キャンバスの更新
			surfaceholder.unlockCanvasAndPost(canvas);
		} catch (Exception e) {
			// キャンバスの更新に失敗した場合はログを出力する
			LogManager.log("Can't unlock canvas");
		} finally {
			// The canvas is cleared even if posting fails, so the next lockCanvas locks
			// afresh.
			canvas = null;
		}
	}
}
