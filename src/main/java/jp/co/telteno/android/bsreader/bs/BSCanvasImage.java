/*
 * Holds the viewer's drawing surfaces and works out where a page is drawn on screen and how large.
 * Layer images and their Graphics are public fields filled in elsewhere, and recycleImages and
 * recycleALLImages release them. Sizing starts with initDisplay, which stores the Context and
 * reads the device size, minus any system bar height. Next, setDisplaySize or resetDisplaySize
 * picks the orientation and turns the real size and the face's clip frame into a percentage scale.
 * Finally, calcDisplay fills the centred screen area and the visible source area, and getters hand
 * out copies of these rectangles.
 */
package jp.co.telteno.android.bsreader.bs;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.error.BSException;
import jp.co.telteno.android.bsreader.error.ErrorCode;
import jp.co.telteno.android.bsreader.graphics.Graphics;
import jp.co.telteno.android.bsreader.graphics.Image;

public class BSCanvasImage implements BSDef{
	/*****************************************************
	 * finalデータ
	 */
	private final static int SYSTEMBAR_HEIGHT_INITIAL_VALUE = -1;		//SystemBar高さの初期値

	/**
	 * Upper bound on the scale factor in setDisplaySize, so a small clip frame is never enlarged
	 * past 400 percent.
	 */
	private final static float MAX_SCALE_FLOAT = 4.0f;
	private final static float MIN_SCALE_FLOAT = 2.0f;
	private final static float SCREEN_BORDER_INCH = 5.0f;
	private final static float DISPLAY_2INCH = 2.0f;
	private final static float DISPLAY_4INCH = 4.0f;

	/**
	 * Display#getHeight() deprecated method 例外処理用の Methodオブジェクト
	 */
	private static Method m_getSize =null;

	static {
		//例外用のMethodオブジェクトを準備
		try {
			// Looks up Display.getSize(Point) by reflection; if the lookup fails, m_getSize stays
			// null and every size getter falls back to the older Display width and height calls.
			final Class<?>[] methodArgs = new Class[1];
			methodArgs[0] = Point.class;
			m_getSize = Display.class.getMethod("getSize", methodArgs);
		} catch (final SecurityException e) {
		} catch (final NoSuchMethodException e) {
		}
	}

	/*****************************************************
	 * 変数、定数
	 */
	/**
	 * mContextのContext
	 */
	private Context	context;

	/**
	 * BitmapImage for画面表示
	 */
	public Image			m_imgDisp		=	null;
	public Graphics			m_graDisp		=	null;
	/**
	 * BitmapImage for Cross-Face
	 */
	public Image			m_imgBf			=	null;
	public Graphics			m_graBf			=	null;
	/**
	 * BitmapImage for BalloonFace
	 */
	public Image			m_imgBalloon		=	null;
	public	Graphics		m_graBallon		=	null;
	/**
	 * BitmapImage for ForeFace
	 */
	public Image			m_imgFore		=	null;
	public Graphics			m_graFore		=	null;
	/**
	 * BitmapImage for BackFace
	 */
	public Image			m_imgBack		=	null;
	public Graphics			m_graBack		=	null;

	/**
	 * BitmapImage for SheetFace
	 */
	public Image[]			m_imgSheet		=	null;
	/**
	 * BitmapImage for offscreen
	 */
	public Image			m_imgOff			=	null;
	public Graphics			m_graOff			=	null;
	/**
	 * BitmapImage for RealSpriteFace Page
	 */
	public Image			m_imgRSPage			=	null;
	public Graphics			m_graRSPage			=	null;
	/**
	 * BitmapImage for RealSpriteFace Cash
	 */
	public Image			m_imgCash			=	null;
	/**
	 * BitmapImage for RealSpriteFace Imgcache Cash
	 */
	public Image[]			m_imgRSImgcash		=	null;

	/**
	 * イラストイメージ
	 */
	public Image[]			m_imgIllust		=	null;
	/**
	 * 多画面イメージ
	 */
	public Image[]			m_chImg			=	null;

	/**
	 * リソースイメージ
	 */
	public Image[]			m_resImg		=	null;

	/**
	 * オプションメニューイメージ
	 */
	public Image[]			m_OptionMenuImg	=	null;

	/**
	 * Entries 2 and 3 are read as width and height throughout; getRealDisp refills this array in
	 * place, and initDisplay copies it into the other two.
	 */
	private int[]			m_rcRealDisp	= new int[4];	//!< Java側で作成した実際の表示大きさ

	//Def.java領域の変数化
	private int[]			m_rcScrDisp		= new int[4];	//!< 実際の表示（スクロール分を考慮）
	private int[]			m_rcDisp		= new int[4];	//!< クリップフレームをスケール倍率に応じた大きさ
	/**
	 * 1 for portrait, 0 otherwise, and -1 until first set; chkScrOrientation swaps width and
	 * height for any value other than 0 or 1.
	 */
	private int				m_nOrientation	=-1;			//!< おモード
	/**
	 * 1 when the face's clip frame is at least as tall as it is wide, else 0; -1 before
	 * setScrOrientation runs.
	 */
	private int				m_nScrOrientation=-1;			//!< スクリーンモード
	/**
	 * Percentage, so 100 means one-to-one; calcDisplay multiplies the clip frame sizes by it and
	 * divides by 100.
	 */
	private int				m_nScale		= 100;			//!< 表示スケール

	/**
	 * ステータスバーの高さを格納する変数
	 * 高さが初期値以外の時は、リアルに表示される描画領域から引き算する
	 */
	private int				m_nSystemBarHeight = SYSTEMBAR_HEIGHT_INITIAL_VALUE;
	//+++++++++++++++++++++++++++++++++++++++++++++++++++


	/**
	 * 表示サイズを計算する
	 * @param face 設定ファイル
	 * @param disp 表示サイズ格納用変数
	 * @param scrDisp 実際に表示する画面サイズ格納用変数
	 * @param realDisp
	 */
	private void calcDisplay(BSFace face, final int[] disp, final int[] scrDisp, int[] realDisp){
		int[] clipRect = new int[4];	// クリップ領域

		int w = face.getClipFrameW();
		int h = face.getClipFrameH();

		// disp starts as the unscaled clip frame at origin 0.
		disp[0] = 0;
		disp[1] = 0;
		disp[2] = w;
		disp[3] = h;

		// 画面BUFのサイズを算出
		w = w*m_nScale/100;
		h = h*m_nScale/100;

		// Only viewer mode 3 makes disp carry the scaled size; other modes keep the unscaled size
		// set above.
		if(face.getViewerMode() == 3){
			disp[2] = w;
			disp[3] = h;
		}
		// 画面中央に表示する座標を求める
		scrDisp[0] = (realDisp[2]-w)/2;
		scrDisp[1] = (realDisp[3]-h)/2;
		scrDisp[2] = w;
		scrDisp[3] = h;

		// The centred area is intersected with the real display, and the visible source area is
		// then bounded by a rectangle of that resulting size at origin 0.
		BSLib.intersectRect(scrDisp, scrDisp, realDisp);

		// 表示座標をクリップ座標にセット
		BSLib.setRECT(clipRect, 0, 0, scrDisp[2], scrDisp[3]);

		// 表示範囲を求める
		BSLib.intersectRect(disp, disp, clipRect);
	}


	/**
	 * Forces src's width and height into the current orientation and writes them to dst; with
	 * portrait, 1920x1080 becomes 1080x1920. dst may be the same array as src because both sizes
	 * are read first. Returns false, leaving dst untouched, when either size is 0.
	 */
	private boolean chkScrOrientation(int[] dst, int[] src){
		int w = src[2];
		int h = src[3];
		if(w == 0 || h == 0){
			return false;
		}else{
			if(m_nOrientation == 1){
				if(h >= w) {
					BSLib.copyRECT(dst, src);
				} else {
					BSLib.setRECT(dst, src[0], src[1], h, w);
				}
			} else if(m_nOrientation == 0){
				if(h <= w) {
					BSLib.copyRECT(dst, src);
				} else {
					BSLib.setRECT(dst,src[0], src[1],  h, w);
				}
			} else {
				// Orientation still -1, or any other value: the dimensions are swapped
				// unconditionally.
				BSLib.setRECT(dst, src[0], src[1], h, w);
			}
		}
		return true;
	}

	/**
	 * Display#getHeight() deprecated method 対策
	 *
	 * APIレベルの向上を許さないので深いモード対策
	 * Reflection を利用して,Display#getSize() の取得に対応する. 取得に失敗したり,情報が異常な場合は
	 * getHeight() の結果をそのまま返す
	 *
	 * @param display
	 */
	public static int getHeight( Display display ){
		// Starting at -1 means a missing method or a failed invoke leaves it negative, which
		// triggers the fallback below.
		int val = -1;

		if (m_getSize != null){
			final Point obj = new Point();
			try {
				m_getSize.invoke(display, obj );
				val = obj.y;
			}catch(IllegalArgumentException e){
				val = -1;
			}catch(IllegalAccessException e){
				val = -1;
			}catch(InvocationTargetException e){
				val = -1;
			}
		}

		// エラーの場合は、
		if (val < 0 ){
			// The fallback also applies when getSize itself reports a negative height.
			val = display.getHeight();
		}

		return val;
	}

	/**
	 * Writes into and returns the m_rcRealDisp array itself, not a copy, so callers holding it see
	 * later updates.
	 */
	private int[] getRealDisp(Context context) {

		// 表示サイズ取得
		WindowManager window = (WindowManager)context.getSystemService( Context.WINDOW_SERVICE );
		Display disp = window.getDefaultDisplay();

		int width = getWidth(disp);
		int height = getHeight(disp);

		if(width == 0 || height == 0){
			// エミュレーターでの神矩形がおかしい対策
			BSLib.setRECT(m_rcRealDisp, 0, 0, 240, 240);

		}else{
			// Subtracts the stored system bar height once one has been set, for example 1920 tall
			// with a 72 bar gives 1848; the -1 default means no subtraction.
			if ( m_nSystemBarHeight != SYSTEMBAR_HEIGHT_INITIAL_VALUE ){
				height = height - m_nSystemBarHeight;
			}
			BSLib.setRECT(m_rcRealDisp, 0, 0, width, height);
		}

		return m_rcRealDisp;
	}

	/**
	 * Display#getHeight() deprecated method 対策
	 *
	 * APIレベルの向上を許さないので深いモード対策
	 * Reflection を利用して,Display#getSize() の取得に対応する. 取得に失敗したり,情報が異常な場合は
	 * getHeight() の結果をそのまま返す
	 *
	 * @param display
	 */
	public static int[] getSize( Display display ){
		// Returns {width, height}; if either value is negative, both are taken from the older
		// getters so they come from the same source.
		int val[] = new int[]{-1, -1};

		if (m_getSize != null){
			final Point obj = new Point();
			try {
				m_getSize.invoke(display, obj );
				val[0] = obj.x;
				val[1] = obj.y;

			}catch(IllegalArgumentException e){
				// 失敗の場合は、初期値
			}catch(IllegalAccessException e){
				// 失敗の場合は、初期値
			}catch(InvocationTargetException e){
				// 失敗の場合は、初期値
			}
		}

		// エラーの場合は、
		if (val[0] <0 || val[1] <0 ){
			val[0] = display.getWidth();
			val[1] = display.getHeight();
		}

		return val;
	}

	/**
	 * Display#getHeight() deprecated method 対策
	 *
	 * APIレベルの向上を許さないので深いモード対策
	 * Reflection を利用して,Display#getSize() の取得に対応する. 取得に失敗したり,情報が異常な場合は
	 * getHeight() の結果をそのまま返す
	 *
	 * @param display
	 */
	public static int getWidth( Display display ){
		int val = -1;

		if (m_getSize != null){
			final Point obj = new Point();
			try {
				m_getSize.invoke(display, obj );
				val = obj.x;
			}catch(IllegalArgumentException e){
				val = -1;
			}catch(IllegalAccessException e){
				val = -1;
			}catch(InvocationTargetException e){
				val = -1;
			}
		}

		// エラーの場合は、
		if (val < 0 ){
			val = display.getWidth();
		}

		return val;
	}

	/**
	 * 表示サイズと、向きをセットする
	 * @param nOrientation
	 * @param face
	 * @param rcDisp
	 * @param rcScrDisp
	 * @param rcRealDisp
	 */
	public void getDisplaySizeOrientation(int nOrientation,
			BSFace face,
			int[] rcDisp,
			int[] rcScrDisp,
			int[] rcRealDisp){

		// Recomputes only when the requested orientation equals the stored one; otherwise the
		// current rectangles are copied out unchanged.
		if (m_nOrientation == nOrientation){
			setDisplaySize(face);
		}
		getAllDispSize(rcDisp, rcScrDisp, rcRealDisp);
	}
	/**
	 * 表示倍率を取得する
	 * @return 表示倍率
	 */
	public int getScale() {
		return m_nScale;
	}

	/**
	 * Systembarを取得する
	 * @return systemBar_heightを返す
	 */
	public int getSystemBarHeight() {
		return m_nSystemBarHeight;
	}
	//+++++++++++++++++++++++++++++++++++++++++++++++++++
	/***********************************************************
	 * 表示的な処理部
	 */
	public void 	initDisplay(Context context){
		// Stored for setDisplaySize and setScrOrientation, which read resources from it, so
		// initDisplay must run before either.
		this.context = context;

		getRealDisp(context);
		// getRealDisp substitutes 240x240 for a zero-sized display, so this fires when the height
		// left after subtracting the system bar is 0.
		if(m_rcRealDisp[2] == 0 || m_rcRealDisp[3] == 0){
			// 検査例外を宣言せずにそのまま投げる
			throw rethrow(new BSException(ErrorCode.ERRCODE_DISPSIZE));
		}

		// Until setDisplaySize runs, the screen and visible areas both equal the whole real
		// display.
		BSLib.copyRECT(m_rcScrDisp, m_rcRealDisp);
		BSLib.copyRECT(m_rcDisp, m_rcRealDisp);
	}

	/**
	 * 画像をすべて解放
	 */
	public void recycleALLImages(){
		// The layer images go first, then the display image and the resource and option-menu
		// arrays, which recycleImages leaves alone.
		recycleImages();

		// 表示系は領域を再生成するため初期化
		if(m_imgDisp != null)
		{
			m_imgDisp.recycle();
			m_graDisp = null;
		}

		//XML画像を解放
		BSLib.releaseRSImgcash(m_resImg);

		//リソースデータを破棄する
		BSLib.releaseRSImgcash(m_OptionMenuImg);


		// Requests a collection so the memory of recycled bitmaps can be reclaimed sooner; the
		// runtime may ignore it.
		System.gc();
	}

	/**
	 * 画像を解放
	 */
	public void recycleImages(){

		// Each layer is recycled and then nulled together with its Graphics, so a second call
		// skips layers already released.
		if(m_imgBf != null)
		{
			m_imgBf.recycle();
			m_imgBf = null;
			m_graBf = null;
		}

		if(m_imgFore != null)
		{
			m_imgFore.recycle();
			m_imgFore = null;
			m_graFore = null;
		}

		if(m_imgBack != null)
		{
			m_imgBack.recycle();
			m_imgBack = null;
			m_graBack = null;
		}

		if(m_imgBalloon != null)
		{
			m_imgBalloon.recycle();
			m_imgBalloon = null;
			m_graBallon = null;
		}

		if(m_imgOff != null)
		{
			m_imgOff.recycle();
			m_imgOff = null;
			m_graOff = null;
		}

		if(m_imgRSPage != null)
		{
			m_imgRSPage.recycle();
			m_imgRSPage = null;
			m_graRSPage = null;
		}

		if(m_imgCash != null)
		{
			m_imgCash.recycle();
			m_imgCash = null;
		}

		//RealSpriteFaceのキャッシュイメージ領域を解放
		BSLib.releaseRSImgcash(m_imgRSImgcash);

		// SheetFaceイメージを解放
		BSLib.releaseRSImgcash(m_imgSheet);
		//内蔵イラストデータを解放する
		BSLib.releaseRSImgcash(m_imgIllust);
		//多画面データを解放する
		BSLib.releaseRSImgcash(m_chImg);

		System.gc();
	}

	/**
	 * 表示矩形を解放
	 */
	public void releaseDispRECT() {
		// Afterwards any method that reads these rectangles would throw NullPointerException.
		m_rcRealDisp = null;
		m_rcScrDisp = null;
		m_rcDisp = null;
	}

	public boolean resetDisplaySize(Context context, BSFace face){
		// Same as the three-argument form, with no earlier size change reported.
		return resetDisplaySize(  context,  face, false);
	}

	/**
	 * 端末の向きの更新が必要か確認し、必要であれば更新する
	 * @param sizeChanged
	 * @return
	 */
	public boolean resetDisplaySize(Context context, BSFace face, boolean sizeChanged){
		boolean changed = sizeChanged;

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int dmWidth = metrics.widthPixels;
		int dmHeight = metrics.heightPixels;

		int w = m_rcRealDisp[2] - m_rcRealDisp[0];
		int h = m_rcRealDisp[3] - m_rcRealDisp[1];

		// Compares the stored real size with the current DisplayMetrics; any difference forces a
		// recompute. A difference includes the height reduced by a set system bar.
		if(w != dmWidth || h != dmHeight){
			// 一致していなくても設定済みの値があるので更新しない
			changed = true;
		}

		// Portrait maps to 1; landscape, square and undefined all map to 0, matching
		// setScrOrientation.
		int orientation = 0;
		Configuration curConfig = context.getResources().getConfiguration();
		if ( curConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			orientation = 1;
		}

		if(m_nOrientation != orientation){
			m_nOrientation = orientation;
			changed = true;
		}

		// 更新の必要があれば再計算
		if(changed) setDisplaySize(face);
		// True when a size or orientation change forced setDisplaySize, or when the caller passed
		// sizeChanged as true.
		return changed;
	}

	/**
	 * 表示サイズを決定する
	 * @param face
	 * @return 内部変数を再計算したか
	 */
	public boolean setDisplaySize(BSFace face){
		// スクリーンの向き
		setScrOrientation(face);

		// Java側で作った表示サイズを取得
		getRealDisp(context);

		float rateX, rateY, rate;
		// Takes the largest factor that fits both axes. A real 1200x1848 against a 600x800 clip
		// frame gives rateX 2.0 and rateY 2.31, so 2.0, that is 200 percent. The int cast
		// truncates, and anything over 4.0 is capped at 400.
		rateX = (1.0f*m_rcRealDisp[2]/face.getClipFrameW());
		rateY = (1.0f*m_rcRealDisp[3]/face.getClipFrameH());
		rate = Math.min(rateX, rateY);
		if(rate>MAX_SCALE_FLOAT){
			rate=MAX_SCALE_FLOAT;
		}
		setScale((int)(rate*100));

		// 表示サイズ、クリップ座標を計算(表示サイズは表画面 0〜)
		calcDisplay(face, m_rcDisp, m_rcScrDisp, m_rcRealDisp);

		return true;
	}

	/**
	 * Adopts the caller's array as m_rcRealDisp, so later in-place updates by getRealDisp change
	 * the caller's array too. The first copy is onto itself, and the visible area is reset to the
	 * whole display.
	 */
	public void setM_rcRealDisp(int[] rcRealDisp) {
		this.m_rcRealDisp = rcRealDisp;
		BSLib.copyRECT(m_rcRealDisp, rcRealDisp);
		BSLib.copyRECT(m_rcDisp, m_rcRealDisp);
	}

	private void setScrOrientation(BSFace face){
		// スクリーンモードを設定
		if(face.getClipFrameH() >= face.getClipFrameW()){
			m_nScrOrientation =1;
		}else{
			m_nScrOrientation =0;
		}

		// The device orientation is re-read from the Configuration and overwrites m_nOrientation
		// on every call.
		int orientation = 0;
		Configuration curConfig = context.getResources().getConfiguration();
		if ( curConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			orientation = 1;
		}

		m_nOrientation = orientation;

	}

	/***
	 * 表示倍率を設定する
	 * @param rate 表示倍率
	 */
	public void setScale(int rate) {
		m_nScale = rate;
	}

	/**
	 * ステータスバーの高さを設定する
	 * @param systemBar_height ステータスバーの高さ
	 */
	public void setSystemBarHeight(Context context,int systemBar_height) {
		// Storing the height and re-running initDisplay subtracts the bar from the real display
		// and resets the screen and visible areas to that size; the scaled rectangles are not
		// recalculated here.
		this.m_nSystemBarHeight = systemBar_height;
		initDisplay(context);
	}

	/**
	 * Picks a percentage scale from integer ratios of the orientation-adjusted real size to the
	 * clip and safety frames. A real 1200x1848 against a 600x800 clip frame gives 200 and 231;
	 * both are over 100, so the smaller, 200, is used, within the 200 cap. If the clip frame does
	 * not fit, 100 is used when the safety frame fits, else the smaller safety ratio.
	 */
	private boolean setWideMode(BSFace face){
		//真っ黒なサイズの対策
		if(m_rcRealDisp[2] == 0 || m_rcRealDisp[3] == 0){
			return false;
		}

		// 座標をモードにもとづきセット
		if(!chkScrOrientation(m_rcRealDisp,m_rcRealDisp)){
			return false;
		}

		// Multiplying by 100 first keeps the integer division in percent; for example, 500x700
		// against a 480x640 safety frame gives 104 and 109.
		int width = m_rcRealDisp[2] * 100;
		int height = m_rcRealDisp[3] * 100;

		int clipFrameW = face.getClipFrameW();
		int clipFrameH = face.getClipFrameH();
		int safetyFrameW = face.getSafetyFrameW();
		int safetyFrameH = face.getSafetyFrameH();

		int clipRateWidth = width / clipFrameW;
		int clipRateHeight = height / clipFrameH;

		int safetyRateWidth = width / safetyFrameW;
		int safetyRateHeight = height / safetyFrameH;

		if(clipRateWidth > 100 && clipRateHeight > 100){
			if(clipRateWidth > clipRateHeight){
				m_nScale = clipRateHeight;
			}else{
				m_nScale = clipRateWidth;
			}

			//究極原稿は200%が拡大上限
			if(m_nScale > 200){
				m_nScale = 200;
			}

		}else{
			if(safetyRateWidth >= 100 && safetyRateHeight >= 100){
				m_nScale = 100;
			}else{
				if(safetyRateWidth > safetyRateHeight){
					m_nScale = safetyRateHeight;
				}else{
					m_nScale = safetyRateWidth;
				}
			}
		}
		// Returns false when the result is 0 or less, such as a display under one hundredth of the
		// safety frame in width or height.
		if(m_nScale <= 0){
			return false;
		}
		return true;
	}
	/***********************************************************
	 * 以下一群共有型
	 */
	public void getAllDispSize(int[] rcDisp, int[] rcScrDisp, int[] rcRealDisp){
		// Copies into arrays the caller supplies, each needing at least four entries.
		BSLib.copyRECT(rcDisp, m_rcDisp);
		BSLib.copyRECT(rcScrDisp, m_rcScrDisp);
		BSLib.copyRECT(rcRealDisp, m_rcRealDisp);

	}

	/**
	 * Returns a fresh copy so callers cannot alter the stored rectangle.
	 */
	public int[] getDisp(){
		int rect[] = new int [4];
		BSLib.copyRECT(rect, m_rcDisp);
		return rect;
	}
	/**
	 * @return orientation
	 */
	public int getOrientation() {
		return m_nOrientation;
	}

	public int[] getRealDisp() {
		int rect[] = new int [4];
		BSLib.copyRECT(rect, m_rcRealDisp);
		return rect;
	}

	public int[] getScrDisp(){
		int rect[] = new int [4];
		BSLib.copyRECT(rect, m_rcScrDisp);
		return rect;
	}
	/**
	 * @return screenモード
	 */
	public int getScrOrientation() {
		return m_nScrOrientation;
	}

	/**
	 * 検査例外を非検査例外として投げる
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so the checked BSException leaves
		// without a throws clause. The unchecked cast has no runtime effect, so the original
		// exception is thrown as is. The declared return type lets callers write throw
		// rethrow(...).
		throw (T) thrown;
	}

}
