/*
 * Drives an interactive page-curl over a page bitmap: a touch near an edge starts a flip, a 50 ms
 * timer recomputes the curl geometry into the shared CurlPageFlip object, and a release decides
 * whether the flip completes or snaps back. beginFlip picks the drag origin and arms the timer.
 * Each tick calls updatePage, which on its first pass adds a curl overlay and a shadow overlay to
 * the animation view and then fills pageFlip's vertex states for them to draw. completeFlip sets
 * the final state and target corner. stopAnimation swaps the bitmaps and reports the outcome to
 * the listener.
 */
package jp.co.dalvozo.mcbook.sheet.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import jp.co.dalvozo.mcbook.sheet.SheetView;
import jp.co.dalvozo.mcbook.sheet.animation.CurlPageFlip.MCBVPageFlipFixedSpine;
import jp.co.dalvozo.mcbook.sheet.animation.CurlPageFlip.PageFlipOrigin;

public final class CurlCurrentPageView extends View {

	/**
	 * 手動ページめくり状態
	 */
	public enum PageFlipCurrentState {
		
		/**
		 * ページめくり待ち状態
		 */
		PageFlipCurrentStateNone,
		
		/**
		 * ページめくり開始
		 */
		PageFlipCurrentStateBegin,
		
		/**
		 * ページめくり中
		 */
		PageFlipCurrentStateFlipping,
		
		/**
		 * ページめくりキャンセル
		 */
		PageFlipCurrentStateCancelled,
		
		/**
		 * ページめくり完了
		 */
		PageFlipCurrentStateCompleted,
		
		PageFlipCurrentStateReady
	}
	
	/**
	 * srcRect, dstRect and paint are allocated once and refilled on every onDraw call rather than
	 * created per frame.
	 */
	public final Rect srcRect = new Rect();			// 元描画サイズ設定用
	public final Rect dstRect = new Rect();			// 実際の描画サイズ設定用
	public final Paint paint = new Paint();			// 描画用Paint

	/**
	 * Replaced, not mutated, by the constructor and onSizeChanged. pageFlip.pageBounds is pointed
	 * at the same object, so both always start at (0,0) and span the whole view.
	 */
	public RectF viewRect;					// 自身の座標
	/**
	 * Holds currentBitmap from the moment a flip begins, so the resolve methods can put it back
	 * when the flip is cancelled; both resolve methods then clear it.
	 */
	public Bitmap previousBitmap;			// めくり前の画像
	public Bitmap currentBitmap;			// 現在の画像
	/**
	 * Overlays are built only when this is non-null. After a completed flip it is moved into
	 * currentBitmap and set to null, so a caller must supply it again before the next flip can
	 * show a new page.
	 */
	public Bitmap nextBitmap;				// 次画像
	/**
	 * Written by completeFlip and reset to false by beginFlip; the resolve methods read it to
	 * choose between keeping the new page and restoring the old one.
	 */
	public boolean flipCompleted;			// ページめくり完了フラグ
	/**
	 * Copied into pageFlip.singlePage by the constructor and onSizeChanged, so the value true here
	 * selects the layout whose pageWidth is the full view width.
	 */
	public boolean doublePage;
	/**
	 * While true, animationTask reposts itself every 50 ms. beginFlip sets it and stopAnimation is
	 * the only method that clears it.
	 */
	public boolean animating = false;		// めくり用タイマ動作中
	public final CurlAnimationView animationView;		// アニメーション上のルートView
	public CurlShadowView shadowView;
	public CurlPageView curlPageView;	// PageFlipUIのビュー
	
	public CurlPageFlip pageFlip;							// コントローラのカーネルクラス
	/**
	 * Moves None -> Begin in beginFlip, Begin -> Flipping on the first updatePage pass that builds
	 * the overlays, Flipping -> Completed or Cancelled in completeFlip, and back to None in
	 * stopAnimation.
	 */
	public PageFlipCurrentState state;					// 現在の状態
	
	/**
	 * The point the curl follows: beginFlip stores the clamped touch here, and completeFlip
	 * replaces it with pageFlip's corner point so the remaining ticks animate toward that corner.
	 */
	public PointF touchPoint;						// タッチ座標
	
	public final SheetView sheetView;
	public ImageView imageView;

	// 各種リスナー
	public CurlAnimationListener listener;
	public final CurlEndListener touchHandler;			// タッチイベントリスナー

	/**
	 * Sizes viewRect to the display until onSizeChanged supplies the real view size. Because state
	 * starts as None and currentBitmap as null, beginFlip refuses to start until a caller assigns
	 * a page image.
	 */
	public CurlCurrentPageView(Context context, CurlAnimationView animationView, SheetView sheetView) {
		super(context);

		this.sheetView = sheetView;
		
		// デフォルトは单一ページ表示
		doublePage = true;
		
		// ページめくり仕様デフォルト
		if (null != this.pageFlip) {
			this.pageFlip.singlePage = true;
			this.pageFlip.pageBounds = viewRect;
			this.pageFlip.pageWidth = this.pageFlip.pageBounds.width();
			this.pageFlip.pageHeight = this.pageFlip.pageBounds.height();
			// 見開き表示の場合は、pageWidth を実際の幅の半分に計算
			if (false == this.pageFlip.singlePage) {
				this.pageFlip.pageWidth /= 2.0f;
			}
			
			updateSpine();
		}

		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		
		// 自身の座標設定	
		viewRect = new RectF(0, 0, dm.widthPixels, dm.heightPixels);

		// ページめくり仕様設定
		if (null != this.pageFlip) {
			this.pageFlip.singlePage = doublePage;
			this.pageFlip.pageBounds = viewRect;
			this.pageFlip.pageWidth = this.pageFlip.pageBounds.width();
			this.pageFlip.pageHeight = this.pageFlip.pageBounds.height();
			// 見開き表示の場合は、pageWidth を実際の幅の半分に計算
			if (false == this.pageFlip.singlePage) {
				this.pageFlip.pageWidth /= 2.0f;
			}
			
			updateSpine();
		}
		// The controller takes the display-sized rect and doublePage as its singlePage flag; later
		// size changes update its fields in place instead of recreating it.
		this.pageFlip = new CurlPageFlip(viewRect, doublePage);

		this.animationView = animationView;

		// せっとアニメーション用変数
		curlPageView = null;
		
		shadowView = null;
		
		// 現在のページめくり状態初期化
		state = PageFlipCurrentState.PageFlipCurrentStateNone;
		
		// 現在の画像バッファ初期化
		currentBitmap = null;

		// タッチハンドル生成
		touchHandler = new CurlEndListener(this);
	}
	
	/**
	 * Returns true only when a flip actually starts, which needs a current bitmap and a touch
	 * inside an edge band. Coordinates are first clamped to the view, so a touch just outside it
	 * counts as on the border.
	 */
	public final boolean beginFlip(float x, float y) {

		// タッチ座標設定
		PointF p = clampToView(x, y);
		x = p.x;
		y = p.y;
		
		// 現在の画像バッファがなければ何もしない
		if (null == currentBitmap) {
			return false;
		}
		
		// コントローラ起動
		PointF touch = new PointF(x, y);
		
		PageFlipOrigin flipOrigin = PageFlipOrigin.PageFlipFromNowhere;
		
		// 一時変数
		boolean flipLeft = false;
		boolean flipRight = false;
		boolean flipTop = false;
		boolean flipBottom = false;

		// 各境界チェック
		float dragFactor = pageFlip.dragFactor;
		// An edge band is dragFactor of the page size measured in from each side. For example,
		// with a pageWidth of 1080 and a dragFactor of 0.2, x below 216 is the left band and x
		// above 864 is the right band.
		if (touch.x < (pageFlip.pageBounds.left + pageFlip.pageWidth * dragFactor)) {
			flipLeft = true;
		}
		if (touch.x > (pageFlip.pageBounds.right - pageFlip.pageWidth * dragFactor)) {
			flipRight = true;
		}
		if (touch.y < (pageFlip.pageBounds.top + pageFlip.pageHeight * dragFactor)) {
			flipTop = true;
		}
		if (touch.y > (pageFlip.pageBounds.bottom - pageFlip.pageHeight * dragFactor)) {
			flipBottom = true;
		}

		// タッチ時にエッジ領域ならば上下左右のどこかを決定
		if (flipLeft && flipTop) {
			flipOrigin = PageFlipOrigin.PageFlipFromLeftTop;
		} else if (flipLeft && flipBottom) {
			flipOrigin = PageFlipOrigin.PageFlipFromLeftBottom;
		} else if (flipLeft) {
			flipOrigin = PageFlipOrigin.PageFlipFromLeft;
		} else if (flipRight && flipTop) {
			flipOrigin = PageFlipOrigin.PageFlipFromRightTop;
		} else if (flipRight && flipBottom) {
			flipOrigin = PageFlipOrigin.PageFlipFromRightBottom;
		} else if (flipRight) {
			flipOrigin = PageFlipOrigin.PageFlipFromRight;
		} else {
			// エッジ領域以外を無視
			flipOrigin = PageFlipOrigin.PageFlipFromNowhere;
		}

		// 既に自身でめくっているページ叉はドラッグした角がエッジ領域でない場合は無視
		if ((state == PageFlipCurrentState.PageFlipCurrentStateFlipping) && 
				(flipOrigin == PageFlipOrigin.PageFlipFromNowhere)) {
			// stopAnimation also returns state to None and, if the timer was running, settles the
			// bitmaps and notifies the listener before this touch is rejected.
			stopAnimation();
			invalidate(); // ドラッグ中に、ドラッグ角以外を触った時にドロップ状態になるため
			return false;
		}
		
		// エッジ領域以外ではめくり開始しない
		if (flipOrigin == PageFlipOrigin.PageFlipFromNowhere) {
			// Outside any edge band nothing changes: touchPoint, pageFlip and the timer are left
			// as they were.
			return false;
		}
		
		// タッチ座標格納
		touchPoint = touch;
		
		// めくり中ならば停止
		stopAnimation();
		
		// スワイプ方向設定後に起動
		pageFlip.flipOrigin = flipOrigin;
		// The origin must be stored before updateSpine runs, because updateSpine may collapse a
		// corner origin into the plain edge origin when the spine is fixed.
		updateSpine();

		// タッチ座標とポイントを設定してめくり状態を解除
		pageFlip.touchPoint.set(touchPoint.x, touchPoint.y);
		pageFlip.curlPoint.set(touchPoint.x, touchPoint.y);
		pageFlip.startPoint.set(touchPoint.x, touchPoint.y);
		pageFlip.endPoint.set(touchPoint.x, touchPoint.y);
		pageFlip.anchorPoint.set(touchPoint.x, touchPoint.y);
		// All five pageFlip points start at the touch position, and progress restarts at zero for
		// the new flip.
		pageFlip.progress = 0.0f;

		// めくり中の再更新
		pageFlip.updateCurl(touchPoint, state == PageFlipCurrentState.PageFlipCurrentStateFlipping);
		
		// アニメーション中なら中断
		if (animating) {
			stopAnimation();
		}
		
		// ドラッグ中にセット
		state = PageFlipCurrentState.PageFlipCurrentStateBegin;
		// The updatePage call below sees Begin, builds the overlays and advances the state to
		// Flipping; the timer then keeps calling updatePage for the following frames.
		flipCompleted = false;

		// リスナー通知
		if (null != listener) {
			listener.onFlipStart();
		}
		
		// めくり処理更新
		updatePage();

		// めくり用タイマ始動
		if (!animating) {
			// The animating guard keeps a second timer from being posted. removeCallbacks drops
			// any pending tick first, so only one chain of 50 ms ticks runs.
			animating = true;
			removeCallbacks(animationTask);
			postDelayed(animationTask, 50);
		}
		
		// めくり成功
		return true;
	}

	/**
	 * シートスタイルとページめくり方向とも連動してページめくり向きを設定する
	 */
	public final void updateSpine() {
		
		// めくり方向を確認
		int flipDirection = (null != sheetView) ? sheetView.getDirection() : 0;
		
		// めくり向きをセット
		pageFlip.fixedSpine = (true == pageFlip.singlePage) ?
				((0 == flipDirection) ? MCBVPageFlipFixedSpine.MCBVPageFlipFixedSpineLeft : MCBVPageFlipFixedSpine.MCBVPageFlipFixedSpineRight) :
					MCBVPageFlipFixedSpine.MCBVPageFlipFixedSpineFree;

		// めくり向きに応じてめくり向きの設定
		if (MCBVPageFlipFixedSpine.MCBVPageFlipFixedSpineRight == pageFlip.fixedSpine) {
			// fixedSpine was just chosen: single page with direction 0 gives Left, single page
			// with any other direction gives Right, and double page gives Free. With a Right
			// spine, any right-side origin is stored back as plain FromRight. Other origins are
			// normalized only in the local copy, so the field keeps them unchanged.
			PageFlipOrigin flipOrigin = pageFlip.flipOrigin;
			if (flipOrigin != PageFlipOrigin.PageFlipFromNowhere) {
				if ((flipOrigin == PageFlipOrigin.PageFlipFromRight) ||
						(flipOrigin == PageFlipOrigin.PageFlipFromRightTop) ||
						(flipOrigin == PageFlipOrigin.PageFlipFromRightBottom)) {
					flipOrigin = PageFlipOrigin.PageFlipFromRight;
				} else {
					flipOrigin = PageFlipOrigin.PageFlipFromLeft;
				}
			}
			
			if (flipOrigin == PageFlipOrigin.PageFlipFromRight) {
				pageFlip.flipOrigin = PageFlipOrigin.PageFlipFromRight;
			}
		}
		if (MCBVPageFlipFixedSpine.MCBVPageFlipFixedSpineLeft == pageFlip.fixedSpine) {
			// With a Left spine, any origin that is neither a right-side one nor Nowhere is stored
			// back as plain FromLeft, while right-side origins keep their corner value.
			PageFlipOrigin flipOrigin = pageFlip.flipOrigin;
			if (flipOrigin != PageFlipOrigin.PageFlipFromNowhere) {
				if ((flipOrigin == PageFlipOrigin.PageFlipFromRight) ||
						(flipOrigin == PageFlipOrigin.PageFlipFromRightTop) ||
						(flipOrigin == PageFlipOrigin.PageFlipFromRightBottom)) {
					flipOrigin = PageFlipOrigin.PageFlipFromRight;
				} else {
					flipOrigin = PageFlipOrigin.PageFlipFromLeft;
				}
			}
			if (flipOrigin == PageFlipOrigin.PageFlipFromLeft) {
				pageFlip.flipOrigin = PageFlipOrigin.PageFlipFromLeft;
			}
		}
	}

	/**
	 * ページめくり状態を更新し、めくり形状を計算する
	 */
	public final void updatePage() {

		// スワイプが終了している
		if (!pageFlip.updateCurl(touchPoint, state == PageFlipCurrentState.PageFlipCurrentStateFlipping)) {
			// Once updateCurl reports that the curl has settled after completeFlip, the flip is
			// wound up. stopAnimation swaps the bitmaps, the overlays are detached and the base
			// view redraws. While the state is still Begin or Flipping, a false result only falls
			// through to the geometry below.
			if ((state == PageFlipCurrentState.PageFlipCurrentStateCompleted) ||
					(state == PageFlipCurrentState.PageFlipCurrentStateCancelled)) {
				// アニメーション停止
				stopAnimation();
				removeOverlays();
				invalidate();
				return;
			}
		}

		// 現在アクティブのページを決定する
		if (state == PageFlipCurrentState.PageFlipCurrentStateBegin) {	
			
			// めくり中ページの分割ページを削除
			removeOverlays();

			// 現在の画像を前の画像にセット
			previousBitmap = currentBitmap;

			// A direction of 0, or no sheetView at all, means LeftCloseType; any other value means
			// RightCloseType.
			int flipDirection = (null != sheetView) ? sheetView.getDirection() : 0;
			CloseType closeType = (0 == flipDirection) ? CloseType.LeftCloseType : CloseType.RightCloseType;

			// In the double-page layout every branch builds both overlays from nextBitmap, and
			// currentBitmap stays as it is. Nothing is built when nextBitmap is null.
			if (!pageFlip.singlePage) {
				// 現在の表側と次の裏側をアクティブ画像にセット
				if (CloseType.RightCloseType == closeType) {
					PageFlipOrigin flipOrigin = pageFlip.flipOrigin;
					if ((flipOrigin == PageFlipOrigin.PageFlipFromRightTop) ||
							(flipOrigin == PageFlipOrigin.PageFlipFromRight) ||
							(flipOrigin == PageFlipOrigin.PageFlipFromRightBottom)) {

						if (null != nextBitmap) {
							// 表裏のページを表示
							curlPageView = new CurlPageView(getContext(), viewRect, pageFlip, nextBitmap, sheetView);
							
							shadowView = new CurlShadowView(getContext(), viewRect, pageFlip, nextBitmap, sheetView);
						}
					} else {

						if (null != nextBitmap) {
							// 表裏のページを表示
							curlPageView = new CurlPageView(getContext(), viewRect, pageFlip, nextBitmap, sheetView);
							
							shadowView = new CurlShadowView(getContext(), viewRect, pageFlip, nextBitmap, sheetView);
						}
					}
				} else if (CloseType.LeftCloseType == closeType) {
					PageFlipOrigin flipOrigin = pageFlip.flipOrigin;
					if ((flipOrigin == PageFlipOrigin.PageFlipFromLeftTop) ||
							(flipOrigin == PageFlipOrigin.PageFlipFromLeft) ||
							(flipOrigin == PageFlipOrigin.PageFlipFromLeftBottom)) {

						if (null != nextBitmap) {
							// 表裏のページを表示
							curlPageView = new CurlPageView(getContext(), viewRect, pageFlip, nextBitmap, sheetView);
							
							shadowView = new CurlShadowView(getContext(), viewRect, pageFlip, nextBitmap, sheetView);
						}
					} else {

						if (null != nextBitmap) {
							// 表裏のページを表示
							curlPageView = new CurlPageView(getContext(), viewRect, pageFlip, nextBitmap, sheetView);
						
							shadowView = new CurlShadowView(getContext(), viewRect, pageFlip, nextBitmap, sheetView);
						}
					}
				}
			} else {
				
				// 現在の表側と次の裏側をアクティブ画像にセット
				if (CloseType.RightCloseType == closeType) {
					PageFlipOrigin flipOrigin = pageFlip.flipOrigin;
					if ((flipOrigin == PageFlipOrigin.PageFlipFromRightTop) ||
							(flipOrigin == PageFlipOrigin.PageFlipFromRight) ||
							(flipOrigin == PageFlipOrigin.PageFlipFromRightBottom)) {

						if (null != nextBitmap) {
							// 表裏のページを表示
							curlPageView = new CurlPageView(getContext(), viewRect, pageFlip, nextBitmap, sheetView);
							
							// Single page, dragged from the close side: the curl shows the
							// incoming page, the shadow keeps the old page, and the base view
							// switches to nextBitmap at once. previousBitmap still holds the old
							// image, so a cancel can restore it.
							shadowView = new CurlShadowView(getContext(), viewRect, pageFlip, currentBitmap, sheetView);
							currentBitmap = nextBitmap;
						}
					} else {

						// Single page, dragged from the other side: the curl carries the current
						// page, the shadow carries nextBitmap, and the base view keeps
						// currentBitmap.
						if (null != nextBitmap) {
							// 表裏のページを表示
							curlPageView = new CurlPageView(getContext(), viewRect, pageFlip, currentBitmap, sheetView);
							
							shadowView = new CurlShadowView(getContext(), viewRect, pageFlip, nextBitmap, sheetView);
						}
					}
				} else if (CloseType.LeftCloseType == closeType) {
					PageFlipOrigin flipOrigin = pageFlip.flipOrigin;
					if ((flipOrigin == PageFlipOrigin.PageFlipFromLeftTop) ||
							(flipOrigin == PageFlipOrigin.PageFlipFromLeft) ||
							(flipOrigin == PageFlipOrigin.PageFlipFromLeftBottom)) {

						if (null != nextBitmap) {
							// 表裏のページを表示
							curlPageView = new CurlPageView(getContext(), viewRect, pageFlip, nextBitmap, sheetView);
							
							shadowView = new CurlShadowView(getContext(), viewRect, pageFlip, currentBitmap, sheetView);
							currentBitmap = nextBitmap;
						}
					} else {

						if (null != nextBitmap) {
							// 表裏のページを表示
							curlPageView = new CurlPageView(getContext(), viewRect, pageFlip, currentBitmap, sheetView);
						
							shadowView = new CurlShadowView(getContext(), viewRect, pageFlip, nextBitmap, sheetView);
						}
					}
				}
			}

			// シャドウを一番下にしてシャドウ発生用のバックビューの最前面にする
			if ((null != shadowView) && (null != curlPageView)) {
				// addView stacks later children on top, so the shadow is drawn beneath the curl.
				// Both overlays are attached only if both were created.
				animationView.addView(shadowView);
				animationView.addView(curlPageView);
			}
		
			// 滑動中にセット
			state = PageFlipCurrentState.PageFlipCurrentStateFlipping;
		}

		//--------------------------------------------------------------------------------------
		// めくり形状の計算

		pageFlip.flipUpward = false;
		// From here the curl is computed as if the bottom-right corner were being dragged: inputs
		// are mirrored into that frame, solved, then mirrored back at the end using flipUpward and
		// flipFromRight. Both flags are reset first, so a path that does not set them leaves them
		// false.
		pageFlip.flipFromRight = false;
		PointF startPoint = pageFlip.startPoint;
		PointF currentPoint = pageFlip.touchPoint;
		PageFlipOrigin flipOrigin = pageFlip.flipOrigin;

		// 角からのめくりかどうか
		boolean fromCorner = (flipOrigin != PageFlipOrigin.PageFlipFromLeft) &&
				(flipOrigin != PageFlipOrigin.PageFlipFromRight);
		// mirrorX starts true for the three left-side origins. fromCorner is true for every origin
		// except the plain Left and Right edges.
		boolean mirrorX = (flipOrigin == PageFlipOrigin.PageFlipFromLeft) ||
				(flipOrigin == PageFlipOrigin.PageFlipFromLeftTop) ||
				(flipOrigin == PageFlipOrigin.PageFlipFromLeftBottom);
		MCBVPageFlipFixedSpine fixedSpine = pageFlip.fixedSpine;

		// めくられる角の目標座標
		PointF cornerTarget;
		if ((fixedSpine == MCBVPageFlipFixedSpine.MCBVPageFlipFixedSpineLeft) &&
				(flipOrigin == PageFlipOrigin.PageFlipFromLeft)) {
			// When the drag comes from the plain edge on the same side as a fixed spine, the
			// corner target comes straight from computeCurlPoint with no mirroring, and both flags
			// stay false.
			cornerTarget = pageFlip.computeCurlPoint(startPoint, currentPoint, flipOrigin);
		} else if ((fixedSpine == MCBVPageFlipFixedSpine.MCBVPageFlipFixedSpineRight) &&
				(flipOrigin == PageFlipOrigin.PageFlipFromRight)) {
			cornerTarget = pageFlip.computeCurlPoint(startPoint, currentPoint, flipOrigin);
		} else {
			// With a Left spine a left-side origin ends unmirrored, and with a Right spine a
			// right-side origin becomes mirrored. A Free spine keeps the value derived from the
			// origin.
			if (((fixedSpine == MCBVPageFlipFixedSpine.MCBVPageFlipFixedSpineLeft) && mirrorX) ||
					((fixedSpine == MCBVPageFlipFixedSpine.MCBVPageFlipFixedSpineRight) && !mirrorX)) {
				mirrorX = !mirrorX;
			}
			// For corners, only the two top corners mirror vertically. For a plain edge drag, it
			// depends on motion: mirrorY is true when the start point lies below the current point
			// in screen coordinates, that is, when the finger has moved up.
			boolean mirrorY = fromCorner
					? ((flipOrigin == PageFlipOrigin.PageFlipFromLeftTop) ||
							(flipOrigin == PageFlipOrigin.PageFlipFromRightTop))
					: (startPoint.y > currentPoint.y);

			// 右下角からのめくりとして計算するため座標を反転
			PointF mirroredCurrent = pageFlip.mirrorPoint(currentPoint, mirrorY, mirrorX);
			PointF mirroredStart = pageFlip.mirrorPoint(startPoint, mirrorY, mirrorX);
			// A corner drag uses the mirrored start point directly as the target. An edge drag
			// derives it from the finger's vertical offset from the bottom-right corner, rotated
			// about the start.
			if (fromCorner) {
				cornerTarget = new PointF(mirroredStart.x, mirroredStart.y);
			} else {
				// 辺からのめくりは右下角を基準に回転させる
				PointF bottomRight = new PointF(pageFlip.pageBounds.left + pageFlip.pageBounds.width(),
						pageFlip.pageBounds.top + pageFlip.pageBounds.height());
				PointF cornerOffset = CurlPageFlip.subtractPoints(mirroredCurrent, bottomRight);
				cornerOffset.x = 0.0f;
				PointF startOffset = CurlPageFlip.subtractPoints(mirroredStart, CurlPageFlip.addPoints(cornerOffset, bottomRight));
				double startAngle = Math.atan2(startOffset.y, startOffset.x);
				// rotation equals 2*startAngle - 3π/2. For example, if startOffset points straight
				// left (angle π), rotation is π/2, so the target is the mirrored start moved down
				// by the full vertical offset with no horizontal shift.
				double rotation = startAngle - (Math.PI - startAngle + Math.PI / 2.0);
				cornerTarget = new PointF((float) Math.abs(Math.cos(rotation) * cornerOffset.y),
						(float) Math.abs(Math.sin(rotation) * cornerOffset.y));
				cornerTarget.x = mirroredStart.x - cornerTarget.x;
				cornerTarget.y = mirroredStart.y + cornerTarget.y;
			}
			pageFlip.flipUpward = mirrorY;
			pageFlip.flipFromRight = mirrorX;
		}

		// 背表紙の下端
		PointF spineBottom;
		// The spine's bottom end is the left edge for a single page and the middle (left +
		// pageWidth) for a double page.
		if (pageFlip.singlePage) {
			spineBottom = new PointF(pageFlip.pageBounds.left, pageFlip.pageBounds.top + pageFlip.pageHeight);
		} else {
			spineBottom = new PointF(pageFlip.pageBounds.left + pageFlip.pageWidth, pageFlip.pageBounds.top + pageFlip.pageHeight);
		}

		// 背表紙からページ幅を超えないように制限
		PointF cornerFromSpine = CurlPageFlip.subtractPoints(cornerTarget, spineBottom);
		// The corner may lie at most pageWidth from the spine bottom along its own direction. For
		// example, with a pageWidth of 1000, a target 1200 px to the right on the same row (angle
		// 0) is clamped to 1000.
		double spineAngle = Math.atan2(cornerFromSpine.y, cornerFromSpine.x);
		PointF maxOffset = new PointF((float) (Math.cos(spineAngle) * pageFlip.pageWidth),
				(float) (Math.sin(spineAngle) * pageFlip.pageWidth));
		if (Math.abs(cornerFromSpine.x) > Math.abs(maxOffset.x)) {
			cornerFromSpine.x = maxOffset.x;
		}
		if (Math.abs(cornerFromSpine.y) > Math.abs(maxOffset.y)) {
			cornerFromSpine.y = maxOffset.y;
		}
		PointF corner = CurlPageFlip.addPoints(cornerFromSpine, spineBottom);
		// A corner above the bottom edge is also kept within one page diagonal of the spine top.
		// For example, a 600 by 800 page has a diagonal of 1000.
		if (cornerFromSpine.y < 0.0f) {
			// 背表紙の上端から対角線の長さを超えないように制限
			PointF spineTop;
			if (pageFlip.singlePage) {
				spineTop = new PointF(pageFlip.pageBounds.left, pageFlip.pageBounds.top);
			} else {
				spineTop = new PointF(pageFlip.pageBounds.left + pageFlip.pageWidth, pageFlip.pageBounds.top);
			}
			float diagonal = (float) Math.sqrt(pageFlip.pageHeight * pageFlip.pageHeight + pageFlip.pageWidth * pageFlip.pageWidth);
			PointF cornerFromTop = CurlPageFlip.subtractPoints(corner, spineTop);
			double topAngle = Math.atan2(cornerFromTop.y, cornerFromTop.x);
			PointF limit = CurlPageFlip.subtractPoints(CurlPageFlip.addPoints(new PointF((float) (Math.cos(topAngle) * diagonal),
					(float) (Math.sin(topAngle) * diagonal)), spineTop), spineBottom);
			if (Math.abs(cornerFromSpine.x) > Math.abs(limit.x)) {
				cornerFromSpine.x = limit.x;
			}
			if (Math.abs(cornerFromSpine.y) > Math.abs(limit.y)) {
				cornerFromSpine.y = limit.y;
			}
			corner = CurlPageFlip.addPoints(cornerFromSpine, spineBottom);
		}

		// 折り目の計算
		PointF bottomRight = new PointF(pageFlip.pageBounds.left + pageFlip.pageBounds.width(),
				pageFlip.pageBounds.top + pageFlip.pageBounds.height());
		// The fold is the perpendicular bisector between the bottom-right corner and the dragged
		// corner. halfway is its midpoint, and foldBottom is where the bisector meets the bottom
		// edge.
		PointF cornerFromBottomRight = CurlPageFlip.subtractPoints(corner, bottomRight);
		PointF halfway = new PointF(cornerFromBottomRight.x / 2.0f, cornerFromBottomRight.y / 2.0f);
		float halfX = halfway.x;
		float extension;
		if (halfX == 0.0f) {
			extension = 0.0f;
		} else {
			// The bisector crosses the bottom line at halfX + halfY²/halfX. For example, with a
			// corner 400 left and 200 up, halfway is (-200,-100), extension is 10000/-200 = -50,
			// and foldBottom lies 250 left of the corner, 250 px from both points. A zero halfX
			// skips the division.
			extension = halfway.y * halfway.y / halfX;
		}
		PointF foldOffset = new PointF(halfX + extension, 0.0f);
		PointF foldMid = CurlPageFlip.addPoints(halfway, bottomRight);
		PointF foldBottom = CurlPageFlip.addPoints(foldOffset, bottomRight);
		PointF foldToCorner = CurlPageFlip.subtractPoints(corner, foldBottom);
		// The dragged page edge runs a quarter turn from the fold-bottom-to-corner direction.
		// topCorner is found by walking pageHeight from corner along that angle.
		double foldAngle = Math.atan2(foldToCorner.y, foldToCorner.x) - Math.PI / 2.0;

		// めくれたページの上端の角
		PointF topCorner;
		if (foldAngle == -4.71238898038469) {
			topCorner = new PointF(corner.x, corner.y - pageFlip.pageHeight);
		} else {
			topCorner = new PointF(corner.x + (float) (pageFlip.pageHeight * Math.cos(foldAngle)),
					corner.y - (float) (pageFlip.pageHeight * Math.sin(foldAngle)));
		}
		PointF foldVector = CurlPageFlip.subtractPoints(foldMid, foldBottom);
		PointF foldFromBottomRight = CurlPageFlip.subtractPoints(foldBottom, bottomRight);
		float sideHeight;
		// Ratios of the fold vector's components give how far the fold travels across the
		// remaining height or width. Each zero denominator yields 0 instead of dividing.
		if (Math.abs(foldVector.x) == 0.0f) {
			sideHeight = 0.0f;
		} else {
			sideHeight = Math.abs(foldVector.y) * Math.abs(foldFromBottomRight.x) / Math.abs(foldVector.x);
		}
		PointF sidePoint = CurlPageFlip.addPoints(new PointF(0.0f, sideHeight), bottomRight);
		float topShift;
		if (foldVector.y == 0.0f) {
			topShift = 0.0f;
		} else {
			// topShift is the horizontal drift of the fold over one page height. For example, with
			// a fold vector of (50,-100) and a pageHeight of 800, it is 400, so the fold's
			// top-edge candidates are foldBottom.x ± 400.
			topShift = Math.abs(foldVector.x) * pageFlip.pageHeight / Math.abs(foldVector.y);
		}
		PointF topFoldLeft = new PointF(foldBottom.x - topShift, pageFlip.pageBounds.top);
		PointF topFoldRight = new PointF(foldBottom.x + topShift, pageFlip.pageBounds.top);

		// めくれた部分の頂点
		boolean triangle;
		// If the top corner lands past the right edge, the folded part is a triangle. tangent then
		// repeats corner, and the top edges used for the centres are zero.
		if (topCorner.x > pageFlip.pageBounds.left + pageFlip.pageBounds.width()) {
			// めくれた部分が三角形になる
			pageFlip.initialState.corner.set(corner);
			pageFlip.initialState.origin.set(foldBottom);
			pageFlip.initialState.control.set(sidePoint);
			pageFlip.initialState.tangent.set(corner);
			triangle = true;
		} else {
			// The flap's fourth vertex uses the right-hand top intersection when its top corner
			// rises above the page, and the left-hand one otherwise.
			if (topCorner.y < pageFlip.pageBounds.top) {
				pageFlip.initialState.corner.set(corner);
				pageFlip.initialState.origin.set(foldBottom);
				pageFlip.initialState.control.set(topFoldRight);
				pageFlip.initialState.tangent.set(topCorner);
			} else {
				pageFlip.initialState.corner.set(corner);
				pageFlip.initialState.origin.set(foldBottom);
				pageFlip.initialState.control.set(topFoldLeft);
				pageFlip.initialState.tangent.set(topCorner);
			}
			triangle = false;
		}
		// The flap's rotation is stored relative to a full turn. The anchor (0,-pageHeight) and
		// last (0,1) describe the unflipped bottom-right case and are adjusted below for other
		// orientations.
		pageFlip.initialState.savedAngle = 2.0 * Math.PI - (foldAngle - Math.PI / 2.0);
		pageFlip.initialState.anchor.set(0.0f, -pageFlip.pageHeight);
		pageFlip.initialState.last.set(0.0f, 1.0f);
		PointF foldEdge = CurlPageFlip.subtractPoints(pageFlip.initialState.origin, pageFlip.initialState.corner);
		PointF foldTopEdge;
		if (triangle) {
			foldTopEdge = new PointF(0.0f, 0.0f);
		} else {
			foldTopEdge = CurlPageFlip.subtractPoints(pageFlip.initialState.tangent, pageFlip.initialState.control);
		}
		PointF foldEdgeEnd = CurlPageFlip.addPoints(foldEdge, pageFlip.initialState.corner);
		PointF foldDiagonal = CurlPageFlip.subtractPoints(CurlPageFlip.addPoints(foldTopEdge, pageFlip.initialState.control), foldEdgeEnd);
		// The added and subtracted corner terms cancel, so current becomes the midpoint between
		// origin and tangent, or between origin and control for a triangle.
		pageFlip.initialState.current = CurlPageFlip.addPoints(new PointF(foldDiagonal.x / 2.0f, foldDiagonal.y / 2.0f), foldEdgeEnd);

		// 残りのページ部分の頂点
		pageFlip.savedState.savedAngle = 0.0;
		pageFlip.savedState.anchor.set(0.0f, 0.0f);
		pageFlip.savedState.last.set(0.0f, 0.0f);
		// The base page's remaining polygon always starts from the unmirrored bottom-right corner
		// and shares the fold vertices with the flap; its current is again the midpoint of origin
		// and tangent, or of origin and control.
		pageFlip.savedState.corner.set(pageFlip.pageBounds.left + pageFlip.pageBounds.width(),
				pageFlip.pageBounds.top + pageFlip.pageBounds.height());
		pageFlip.savedState.origin.set(pageFlip.initialState.origin);
		pageFlip.savedState.control.set(pageFlip.initialState.control);
		if (triangle) {
			pageFlip.savedState.tangent.set(pageFlip.savedState.corner);
		} else {
			pageFlip.savedState.tangent.set(pageFlip.pageBounds.left + pageFlip.pageBounds.width(), pageFlip.pageBounds.top);
		}
		PointF baseEdge = CurlPageFlip.subtractPoints(pageFlip.savedState.origin, pageFlip.savedState.corner);
		PointF baseTopEdge;
		if (triangle) {
			baseTopEdge = new PointF(0.0f, 0.0f);
		} else {
			baseTopEdge = CurlPageFlip.subtractPoints(pageFlip.savedState.tangent, pageFlip.savedState.control);
		}
		PointF baseEdgeEnd = CurlPageFlip.addPoints(baseEdge, pageFlip.savedState.corner);
		PointF baseDiagonal = CurlPageFlip.subtractPoints(CurlPageFlip.addPoints(baseTopEdge, pageFlip.savedState.control), baseEdgeEnd);
		pageFlip.savedState.current = CurlPageFlip.addPoints(new PointF(baseDiagonal.x / 2.0f, baseDiagonal.y / 2.0f), baseEdgeEnd);

		// 折り目から角へ向かう線
		PointF foldHalf = CurlPageFlip.subtractPoints(corner, foldMid);
		foldHalf.x /= 2.0f;
		foldHalf.y /= 2.0f;
		// edgeStateA runs from the fold midpoint halfway toward the dragged corner, and edgeStateB
		// only a quarter of the way. edgeStateC is not computed here; it is only mirrored below
		// along with the other points.
		PointF foldLineEnd = CurlPageFlip.addPoints(foldHalf, foldMid);
		pageFlip.edgeStateA.first = foldMid;
		pageFlip.edgeStateA.second = foldLineEnd;
		pageFlip.edgeStateB.first = foldMid;
		PointF foldQuarter = CurlPageFlip.subtractPoints(corner, foldMid);
		foldQuarter.x /= 4.0f;
		foldQuarter.y /= 4.0f;
		PointF shadowLineEnd = CurlPageFlip.addPoints(foldQuarter, foldMid);
		pageFlip.edgeStateB.second = shadowLineEnd;

		// 実際のめくり方向に合わせて反転する
		boolean flipRight = pageFlip.flipFromRight;
		// The anchor, weight and angle are reflected first; then every point is mirrored with the
		// same flags used to enter the bottom-right frame.
		if (flipRight) {
			pageFlip.initialState.anchor.x -= pageFlip.pageWidth;
			pageFlip.initialState.last.x = (float) (pageFlip.initialState.last.x + 1.0);
			pageFlip.initialState.savedAngle = 2.0 * Math.PI - pageFlip.initialState.savedAngle;
		}
		boolean flipUpward = pageFlip.flipUpward;
		if (flipUpward) {
			pageFlip.initialState.anchor.y = 0.0f;
			pageFlip.initialState.last.y = 0.0f;
			pageFlip.initialState.savedAngle = 2.0 * Math.PI - pageFlip.initialState.savedAngle;
		}
		if (flipUpward || flipRight) {
			pageFlip.initialState.corner = pageFlip.mirrorPoint(pageFlip.initialState.corner, flipUpward, flipRight);
			pageFlip.initialState.origin = pageFlip.mirrorPoint(pageFlip.initialState.origin, pageFlip.flipUpward, pageFlip.flipFromRight);
			pageFlip.initialState.control = pageFlip.mirrorPoint(pageFlip.initialState.control, pageFlip.flipUpward, pageFlip.flipFromRight);
			pageFlip.initialState.tangent = pageFlip.mirrorPoint(pageFlip.initialState.tangent, pageFlip.flipUpward, pageFlip.flipFromRight);
			pageFlip.initialState.current = pageFlip.mirrorPoint(pageFlip.initialState.current, pageFlip.flipUpward, pageFlip.flipFromRight);
			pageFlip.savedState.corner = pageFlip.mirrorPoint(pageFlip.savedState.corner, pageFlip.flipUpward, pageFlip.flipFromRight);
			pageFlip.savedState.origin = pageFlip.mirrorPoint(pageFlip.savedState.origin, pageFlip.flipUpward, pageFlip.flipFromRight);
			pageFlip.savedState.control = pageFlip.mirrorPoint(pageFlip.savedState.control, pageFlip.flipUpward, pageFlip.flipFromRight);
			pageFlip.savedState.tangent = pageFlip.mirrorPoint(pageFlip.savedState.tangent, pageFlip.flipUpward, pageFlip.flipFromRight);
			pageFlip.savedState.current = pageFlip.mirrorPoint(pageFlip.savedState.current, pageFlip.flipUpward, pageFlip.flipFromRight);
			pageFlip.edgeStateA.first = pageFlip.mirrorPoint(pageFlip.edgeStateA.first, pageFlip.flipUpward, pageFlip.flipFromRight);
			pageFlip.edgeStateA.second = pageFlip.mirrorPoint(pageFlip.edgeStateA.second, pageFlip.flipUpward, pageFlip.flipFromRight);
			pageFlip.edgeStateB.first = pageFlip.mirrorPoint(pageFlip.edgeStateB.first, pageFlip.flipUpward, pageFlip.flipFromRight);
			pageFlip.edgeStateB.second = pageFlip.mirrorPoint(pageFlip.edgeStateB.second, pageFlip.flipUpward, pageFlip.flipFromRight);
			pageFlip.edgeStateC.first = pageFlip.mirrorPoint(pageFlip.edgeStateC.first, pageFlip.flipUpward, pageFlip.flipFromRight);
			pageFlip.edgeStateC.second = pageFlip.mirrorPoint(pageFlip.edgeStateC.second, pageFlip.flipUpward, pageFlip.flipFromRight);
		}
		
		//--------------------------------------------------------------------------------------
		
		invalidate();
	}
	
	/**
	 * Each tick recomputes the curl and reposts itself. When updatePage stops the animation, the
	 * posted tick finds animating false and ends the chain.
	 */
	public final Runnable animationTask = new Runnable() {
		@Override
		public void run() {
			if (animating) {
				updatePage();
				postDelayed(animationTask, 50);
			}
		}
	};
	
	/**
	 * 閉じ方向
	 */
	public enum CloseType {
		
		LeftCloseType, 
		
		RightCloseType
	};
	
	/**
	 * The state becomes None unconditionally. Bitmap swapping and the listener call happen only if
	 * the timer was running, so calling this twice reports the result once.
	 */
	public final void stopAnimation() {

		// 待ち状態にセット
		state = PageFlipCurrentState.PageFlipCurrentStateNone;

        if (animating) {
			// めくり解除
            animating = false;
            invalidate();

			// 現在のページめくり状態に応じて画像を入れ替える
			int flipDirection = (null != sheetView) ? sheetView.getDirection() : 0;
			CloseType closeType = (0 == flipDirection) ? CloseType.LeftCloseType : CloseType.RightCloseType;
			// An origin on the close side (right-side origins with RightCloseType, left-side ones
			// with LeftCloseType) goes through resolveRightFlip, and any other origin through
			// resolveLeftFlip. Both layouts use the same mapping.
			int flipResult = (pageFlip.singlePage ? 
					((CloseType.RightCloseType == closeType) ? (((pageFlip.flipOrigin == PageFlipOrigin.PageFlipFromRightTop) || (pageFlip.flipOrigin == PageFlipOrigin.PageFlipFromRight) || (pageFlip.flipOrigin == PageFlipOrigin.PageFlipFromRightBottom)) ? resolveRightFlip() : resolveLeftFlip()) : 
						(((pageFlip.flipOrigin == PageFlipOrigin.PageFlipFromLeftTop) || (pageFlip.flipOrigin == PageFlipOrigin.PageFlipFromLeft) || (pageFlip.flipOrigin == PageFlipOrigin.PageFlipFromLeftBottom)) ? resolveRightFlip() : resolveLeftFlip()) ) : 
						((CloseType.RightCloseType == closeType) ? (((pageFlip.flipOrigin == PageFlipOrigin.PageFlipFromRightTop) || (pageFlip.flipOrigin == PageFlipOrigin.PageFlipFromRight) || (pageFlip.flipOrigin == PageFlipOrigin.PageFlipFromRightBottom)) ? resolveRightFlip() : resolveLeftFlip()) : 
							(((pageFlip.flipOrigin == PageFlipOrigin.PageFlipFromLeftTop) || (pageFlip.flipOrigin == PageFlipOrigin.PageFlipFromLeft) || (pageFlip.flipOrigin == PageFlipOrigin.PageFlipFromLeftBottom)) ? resolveRightFlip() : resolveLeftFlip()) ));

			// アニメーション終了の場合、アニメーションリスナーに通知
            if (null != listener) {
				listener.onPageEvent(flipResult);
            }
        }
	}

	/**
	 * @brief ページめくり完了をコントローラに終了指示を送る
	 */
	public final boolean completeFlip() {

		// A release with the curl point still at the touch point counts as complete. Otherwise the
		// curl point must have travelled past a quarter page: for example, with pageBounds width
		// 1080 and pageWidth 1080, x below 810 or above 270 depending on the origin.
		boolean b = false;

		// タッチ位置が動いていない、または十分にめくられていればめくり完了
		if (pageFlip.touchPoint.equals(pageFlip.curlPoint)) {
			b = true;
		} else if (!pageFlip.singlePage ||
				(pageFlip.fixedSpine == MCBVPageFlipFixedSpine.MCBVPageFlipFixedSpineLeft) ||
				(pageFlip.fixedSpine == MCBVPageFlipFixedSpine.MCBVPageFlipFixedSpineRight)) {
			// Ordinals 1 to 3 use the left-based threshold and all others the right-based one. A
			// single page with a Free spine skips both tests and is cancelled.
			int ordinal = pageFlip.flipOrigin.ordinal();
			if (ordinal != 1 && ordinal != 2 && ordinal != 3) {
				b = pageFlip.curlPoint.x < pageFlip.pageBounds.left + pageFlip.pageBounds.width() - pageFlip.pageWidth / 4.0f;
			} else {
				b = pageFlip.curlPoint.x > pageFlip.pageBounds.left + pageFlip.pageWidth / 4.0f;
			}
		}

		flipCompleted = b;
		
		// Finish flip
		pageFlip.resetToInitial();
		// After resetToInitial, the curl target becomes the corner chosen by the outcome, and the
		// new state lets updatePage stop once updateCurl reports that the curl has reached it.
		touchPoint = pageFlip.getCornerPoint(flipCompleted);
		state = (flipCompleted ? PageFlipCurrentState.PageFlipCurrentStateCompleted : PageFlipCurrentState.PageFlipCurrentStateCancelled);

		// アニメーション終了の場合、アニメーションリスナーに通知
		if (null != listener) {
			// The flag passed to onFlagChanged is true for a cancelled flip.
			listener.onFlagChanged((state == PageFlipCurrentState.PageFlipCurrentStateCancelled ? true : false));
		}
		
		return flipCompleted;
	}
	
	/**
	 * Returns 2 when a flip completed with a next page, and 0 when it was cancelled or nextBitmap
	 * is null. With a null nextBitmap nothing is swapped.
	 */
	public final int resolveRightFlip() {
        int resolved = 0;
        
        if (null != nextBitmap) {
			if (flipCompleted) {
				// 画像を入れ替える
				previousBitmap = null;
				currentBitmap = nextBitmap;
				nextBitmap = null;
				
				// モードを伝える
				resolved = 2;
			} else {
				// 画像を入れ替える
				currentBitmap = previousBitmap;
				previousBitmap = null;
			}
			
        }
        
        return resolved;
    }
	/**
	 * Same swap as resolveRightFlip, but reports 1 on completion, so the listener can tell which
	 * side the finished flip belonged to.
	 */
	public final int resolveLeftFlip() {
        
		int resolved = 0;
        
        if (null != nextBitmap) {
            if (flipCompleted) {
				// 画像を入れ替える
				previousBitmap = null;
				currentBitmap = nextBitmap;
				nextBitmap = null;
                
                // モードを伝える
				resolved = 1;
            } else {
				// 画像を入れ替える
				currentBitmap = previousBitmap;
				previousBitmap = null;
			}
			
        }
        
        return resolved;
    }
	
	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// ページ画像描画
		if (null != currentBitmap) {
			// Locks on the bitmap object itself, so other code holding the same lock cannot run
			// while the frame is drawn. The whole image is stretched to the view's current size.
			synchronized (currentBitmap) {

				// ソース画像の表示サイズ設定
				srcRect.set(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight());
				dstRect.set(0, 0, getWidth(), getHeight());
				
				// ペイン設定
				paint.reset();
				paint.setFilterBitmap(true);

				canvas.drawBitmap(currentBitmap, srcRect, dstRect, paint);
				
			}
		}
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {

		// 自身の座標設定
		viewRect = new RectF(0, 0, w, h);
		
		// ページめくり仕様設定
		if (null != pageFlip) {
			// pageFlip keeps its identity; only its bounds and sizes change. For example, w=2000
			// and h=1500 in the double-page layout give a pageWidth of 1000 and a pageHeight of
			// 1500.
			pageFlip.singlePage = doublePage;
			pageFlip.pageBounds = viewRect;
			pageFlip.pageWidth = pageFlip.pageBounds.width();
			pageFlip.pageHeight = pageFlip.pageBounds.height();
			// 見開き表示の場合は、pageWidth を実際の幅の半分に計算
			if (false == pageFlip.singlePage) {
				pageFlip.pageWidth /= 2.0f;
			}
			
			updateSpine();
		}
	}
	
	/**
	 * Each axis is clamped to [0, size] independently. For example, in a 1080-wide view x=-5
	 * becomes 0 and x=1200 becomes 1080. Before layout both sizes are 0, so any positive
	 * coordinate clamps to 0.
	 */
	public final PointF clampToView(float x, float y) {
		// 新しいページ座標を生成
		PointF p = new PointF(x, y);
		
		// 範囲内に情報を把持
		float left = 0.0f;
		float right = getWidth();
		float top = 0.0f;
		float bottom = getHeight();
				
		// 範囲正周りこみ
		if (left > x) {
			p.x = left;
		}else if (right < x) {
			p.x = right;
		}
			
		if (top > y) {
			p.y = top;
		} else if (bottom < y) {
			p.y = bottom;
		}
		
		// 範囲内座標位返す
		return p;
	}

	/**
	 * Detaches both overlays and clears the fields, so the next Begin pass creates fresh ones and
	 * repeated calls do nothing.
	 */
	public final void removeOverlays() {
		if (null != curlPageView) {
			animationView.removeView(curlPageView);
			curlPageView = null;
		}
		if (null != shadowView) {
			animationView.removeView(shadowView);
			shadowView = null;
		}
	}
}
