/*
 * A pannable, zoomable View base: it keeps a content size, a scroll position in scaled pixels and
 * a zoom split into fitScale (the zoom at which the whole content fits the view) times a relative
 * scale. onTouchEvent turns one-finger drags and two-finger pinches into scroll and scale changes,
 * then feeds a GestureDetector whose double-tap listener steps targetScale through scaleStages.
 * The frameProc runnable, posted on the view's own queue, animates scale toward targetScale around
 * zoomCenter, decays release velocity, eases the position back into range and fades the scrollbars
 * that onDraw paints. Relative scales are in units of fitScale, so updateScaleStages must run
 * again whenever view size, content size or zoom limits change.
 */
package jp.co.dalvozo.mcbook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class FreeScrollView extends View {
	/**
	 * 40 ms per animation step, giving 25 steps per second; frameProc converts elapsed wall time
	 * into whole steps of this length.
	 */
	private static final int 	FRAME_INTERVAL = (1000 / 25);
	private static final int 	SCROLLBAR_WIDTH = 4;
	private static final int 	SCROLLBAR_RADIUS = 2;
	private static final int	SCROLLBAR_PADDING = 2;
	private static final int	SCROLLBAR_MARGIN = 1;
	private static final int	SCROLLBAR_MIN_LENGTH = 24;
	/**
	 * The alpha byte is zero; onDraw ORs showness << 24 into it, so both bar colours fade together
	 * as showness goes from 0 to 255.
	 */
	public static final int 	SCROLLBAR_STROKE_COLOR = Color.argb(0, 192, 192, 192);
	public static final int 	SCROLLBAR_FILL_COLOR = Color.argb(0, 64, 64, 64);

	public GestureDetector 		gestureDetector = null;

	public boolean 				overScrollableHorizontal = true;
	public boolean 				overScrollableVertical = true;

	public int 					contentWidth = 1024;	// 内部コンテンツの幅
	public int 					contentHeight = 1024;	// 内部コンテンツの高さ
	/**
	 * Offset of the view's top-left corner within the scaled content, in pixels; negative values
	 * centre content smaller than the view.
	 */
	public final PointF 		scrollPos = new PointF(); // スクロール位置
	public float 				fitScale = 1.0f;		// 画面にフィットするための拡大率
	public float 				scale = 1.0f;			// 現在の拡大率
	public float 				maxScaleRate = 1.0f;	// ユーザによる最大拡大率（絶対値で指定）
	public float 				minScaleRate = 0.125f;	// ユーザによる最小拡大率（絶対値で指定）

	public float				maxScale = 4.0f;		// ユーザによる最大拡大率（fitScaleに対する相対値）
	public float				minScale = 1.0f;		// ユーザによる最小拡大率（fitScaleに対する相対値）
	public float[] 				scaleStages = { 1.0f, 2.0f, 4.0f, 8.0f }; // ダブルタップによる段階的拡大率
	/**
	 * Milliseconds left over after the last whole step; frameTime is the time of the last run, and
	 * 0 marks the loop as idle.
	 */
	public int 					frameRemainder = 0;
	public long 				frameTime = 0;
	public final PointF 		touchDownPos = new PointF();
	/**
	 * Updated on every pinch move, so each move scales by the ratio to the previous move, not to
	 * the start.
	 */
	public float 				pinchStartDistance = 0.0f;
	/**
	 * Holds the last drag delta per move event and serves as the release velocity that frameProc
	 * decays.
	 */
	public final PointF			scrollVel = new PointF();
	public float 				targetScale = 1.0f;		// アニメーションの目標拡大率
	/**
	 * Point in scaled content coordinates that stays still on screen while scale changes; it is
	 * rescaled with every scale step.
	 */
	public final PointF 		zoomCenter = new PointF();	// ズームの中心となるスクロール位置
	public boolean 				isDragging = false;
	public boolean 				doubleTapPending = false;	// ダブルタップ処理中を示す
	public int 					touchMode = 0;				// タッチモード（0=非タッチ、1=スクロール、2=ピンチ操作）
	public boolean 				needInvalidate = false;		// 描画更新を要求されたことを示す
	/**
	 * Milliseconds before the scrollbars start fading; 50 outlasts one 40 ms step, so bars stay
	 * fully shown for two steps after the last activity.
	 */
	public int 					hideScrollbar = 0;
	public int 					showness = 0;
	public final Paint 			paint = new Paint();
	public final RectF 			rect = new RectF();
	public final float 			unitsPerDips;

	/**
	 * スクロール位置を表示可能な範囲に収める
	 * @param size コンテンツサイズ
	 * @param scrollPos スクロール位置
	 * @param windowSize 画面サイズ
	 * @return 調整後のスクロール位置
	 */
	public static float clampScroll(int size, float scrollPos, int windowSize) {
		// Content smaller than the window is centred by returning a negative offset: size 600,
		// window 1000 gives 300 - 500 = -200. Larger content is clamped to 0..size-windowSize, so
		// size 2000, window 1000, position 1500 gives 1000.
		if (size < windowSize) {
			return size / 2 - windowSize / 2;
		}
		if (scrollPos < 0) {
			return 0;
		}
		int maxScrollPos = size - windowSize;
		if (scrollPos > maxScrollPos) {
			return maxScrollPos;
		}
		return scrollPos;
	}

	/**
	 * スケールステージを更新する
	 */
	public final void updateScaleStages() {
		// With no size yet, fitScale keeps its old value and only the limits and stages are
		// recomputed.
		if (getWidth() > 0 &&
			getHeight() > 0 &&
			contentWidth > 0 &&
			contentHeight > 0) {
			final float scaleX = (float)getWidth() / contentWidth;
			final float scaleY = (float)getHeight() / contentHeight;
			// fitScaleを変更する
			targetScale *= fitScale;
			scale *= fitScale;
			fitScale = Math.min(scaleX, scaleY);
			targetScale /= fitScale;
			scale /= fitScale;
		}
		// The rate limits are absolute; dividing by fitScale turns them into relative bounds.
		maxScale = maxScaleRate / fitScale;
		minScale = minScaleRate / fitScale;
		final float rate = (maxScale / minScale);
		for (int i = 0; i < scaleStages.length; i++) {
			// Stages are spaced geometrically from minScale to maxScale: minScale 0.25, maxScale 2
			// and four stages give a rate of 8 and stages 0.25, 0.5, 1, 2.
			scaleStages[i] = (float)Math.pow(rate, i / (float)(scaleStages.length - 1)) * minScale;
		}
		// Starts a frame so the new limits are drawn.
		setInvalidate();
	}

	/**
	 * シングルタップの処理
	 * @return 処理済みの場合はtrue
	 */
	public abstract boolean handleSingleTap();

	/**
	 * スクロールに関わるユーザ操作をロック中かチェックする
	 * @return ロックされている場合はtrue
	 */
	public abstract boolean isScrollLocked();

	/**
	 * 位置情報や拡大率の変化通知を受け取る
	 * @param force タッチ操作による変更の場合はtrue
	 */
	public abstract void notifyScrollChanged(boolean force);

	public FreeScrollView(Context context) {
		super(context);
		final DisplayMetrics disp = context.getResources().getDisplayMetrics();
		// Pixels per dip, read once and used to size the scrollbars and the drag threshold.
		unitsPerDips = disp.density;
	}

	/**
	 * コンテンツの高さを返す
	 * @return コンテンツの高さ
	 */
	public int getContentHeight() {
		return contentHeight;
	}

	/**
	 * コンテンツの幅を返す
	 * @return コンテンツの幅
	 */
	public int getContentWidth() {
		return contentWidth;
	}

	/**
	 * 目標拡大率を返す
	 * @return 目標拡大率
	 */
	public float getDestScale() {
		// Absolute zoom the animation is heading for, as opposed to getScale's current absolute
		// zoom.
		return fitScale * targetScale;
	}

	/**
	 * 現在の拡大率を返す
	 * @return 現在の拡大率
	 */
	public float getScale() {
		return fitScale * scale;
	}

	/**
	 * 現在のスクロール位置を返す
	 * @return 現在のスクロール位置
	 */
	public PointF getScrollPos() {
		// Returns the field itself, so changes made by the caller move the view.
		return scrollPos;
	}

	@Override
	public void onDraw(Canvas canvas) {
		paint.reset();
		final int canvasWidth = getWidth();
		final int canvasHeight = getHeight();
		// Converts dip constants to pixels; mar holds the bar thickness from SCROLLBAR_WIDTH and
		// wildth the edge gap from SCROLLBAR_MARGIN.
		final int len = Math.round(SCROLLBAR_MIN_LENGTH * unitsPerDips);
		final int mar = Math.round(SCROLLBAR_WIDTH * unitsPerDips);
		final int pad = Math.round(SCROLLBAR_PADDING * unitsPerDips);
		final int wildth = Math.round(SCROLLBAR_MARGIN * unitsPerDips);
		final int radius = Math.round(SCROLLBAR_RADIUS * unitsPerDips);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1.0f * unitsPerDips);
		if (showness > 0) {
			// x軸
			final float totalWidth = scale * fitScale * contentWidth;
			// A horizontal bar is drawn only when the scaled content is wider than the view.
			if (totalWidth > canvasWidth) {
				// Fraction of the scroll range, clamped because over-scroll can push the position
				// past either end.
				float pos = scrollPos.x / (totalWidth - canvasWidth);
				if (pos > 1) {
					pos = 1;
				} else
				if (pos < 0) {
					pos = 0;
				}
				// Thumb length is proportional to the visible fraction, but at least len: a 1000
				// px view over 4000 px of content gives 250 px.
				int displaySize = Math.round(canvasWidth * canvasWidth / totalWidth);
				if (displaySize < len) {
					displaySize = len;
				}
				// The thumb travels over the width minus padding at both ends and minus its own
				// length.
				pos = Math.round(pos * (canvasWidth - pad * 2 - displaySize));
				rect.set(pos + pad,
						 canvasHeight - (wildth * 2 + mar),
						 pos + pad + displaySize,
					 	 canvasHeight - (wildth));
				paint.setStyle(Paint.Style.FILL);
				// Fill and outline share the current showness as alpha.
				paint.setColor(SCROLLBAR_FILL_COLOR | (showness << 24));
				canvas.drawRoundRect(rect, radius, radius, paint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(SCROLLBAR_STROKE_COLOR | (showness << 24));
				canvas.drawRoundRect(rect, radius, radius, paint);
			}
			// y軸
			final float totalHeight = scale * fitScale * contentHeight;
			if (totalHeight > canvasHeight) {
				float pos = scrollPos.y / (totalHeight - canvasHeight);
				if (pos > 1) {
					pos = 1;
				} else
				if (pos < 0) {
					pos = 0;
				}
				int displaySize = Math.round(canvasHeight * canvasHeight / totalHeight);
				if (displaySize < len) {
					displaySize = len;
				}
				pos = Math.round(pos * (canvasHeight - pad * 2 - displaySize));
				rect.set(canvasWidth - (wildth * 2 + mar),
						 pos + pad,
						 canvasWidth - (wildth),
						 pos + pad + displaySize);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(SCROLLBAR_FILL_COLOR | (showness << 24));
				canvas.drawRoundRect(rect, radius, radius, paint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(SCROLLBAR_STROKE_COLOR | (showness << 24));
				canvas.drawRoundRect(rect, radius, radius, paint);
			}
		}
		super.onDraw(canvas);
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		// 拡大率を更新する
		updateScaleStages();
		// スクロール位置を再設定する
		scrollPos.x += oldw / 2 - w / 2;
		scrollPos.y += oldh / 2 - h / 2;
		scrollPos.x = clampScroll(Math.round(scale * fitScale * contentWidth), scrollPos.x, getWidth());
		scrollPos.y = clampScroll(Math.round(scale * fitScale * contentHeight), scrollPos.y, getHeight());
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Every callback here does nothing and returns false; taps are handled by doubleTapListener.
	 */
	public final GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// 当メソッドは、シングルタップ、ダブルタップで呼び出される
			return false;
		}
	};

	public final GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			// While locked the event is consumed without zooming.
			if (isScrollLocked()) {
				return true;
			}
			switch (e.getAction()) {
			// A second tap's down arms the zoom; onTouchEvent clears it once that tap turns into a
			// drag.
			case MotionEvent.ACTION_DOWN:
				// 追加のタップを待機する
				doubleTapPending = true;
				break;
			case MotionEvent.ACTION_UP:
				// 追加のタップを待機中か
				if (doubleTapPending) {
					doubleTapPending = false;
					if (scaleStages != null) {
						if (scaleStages.length > 0) {
							// ステージを選択
							float tmpScale = scaleStages[0];
							for (int i = 1; i < scaleStages.length; i++) {
								if (targetScale < scaleStages[i] * 0.99f) {
									tmpScale = scaleStages[i];
									break;
								}
							}
							// スケールを設定
							targetScale = (tmpScale < minScale ? minScale : tmpScale);
						}
						// Zoom centres on the tapped point in scaled content coordinates.
						// onTouchEvent posts frameProc on this same up event, so the animation
						// picks up the new target.
						zoomCenter.set(
								e.getX() + scrollPos.x,
								e.getY() + scrollPos.y);
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// タップ待機をクリアする
				doubleTapPending = false;
				break;
			}
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Single taps reach the subclass only once the detector has ruled out a double tap.
			return handleSingleTap();
		}
	};

	@Override
	public final boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// タッチダウン
			touchMode = 1;
			scrollVel.set(0, 0);
			touchDownPos.set(e.getX(), e.getY());
			break;
		// Second finger down; the starting distance between the two pointers becomes the pinch
		// reference.
		case MotionEvent.ACTION_POINTER_2_DOWN:
			// マルチタッチ
			touchMode = 2;
			scrollVel.set(0, 0);
			{
				final float dx = e.getX(0) - e.getX(1);
				final float dy = e.getY(0) - e.getY(1);
				pinchStartDistance = (float)Math.sqrt(dx * dx + dy * dy);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// タッチムーブ
			if (touchMode == 1) {
				// Previous minus current position, so moving the finger left gives a positive dx
				// and scrolls right.
				float dx = touchDownPos.x - e.getX();
				float dy = touchDownPos.y - e.getY();
				if (isDragging || Math.abs(dx) >= 8 * unitsPerDips || Math.abs(dy) >= 8 * unitsPerDips) {
					int canvasWidth = getWidth();
					int canvasHeight = getHeight();
					int totalWidth = Math.round(scale * fitScale * contentWidth);
					int totalHeight = Math.round(scale * fitScale * contentHeight);
					isDragging = true;
					doubleTapPending = false;
					scrollVel.set(dx, dy);
					scrollPos.offset(scrollVel.x, scrollVel.y);
					// Resets the anchor so the next delta is measured from this event.
					touchDownPos.set(e.getX(), e.getY());
					// Clamps at once only when the content fits or over-scroll is off; otherwise
					// the position may overshoot and frameProc eases it back after release.
					if (totalWidth <= canvasWidth || !overScrollableHorizontal) {
						float clampedX = clampScroll(totalWidth, scrollPos.x, canvasWidth);
						if (scrollPos.x != clampedX) {
							scrollPos.x = clampedX;
						}
					}
					if (totalHeight <= canvasHeight || !overScrollableVertical) {
						float clampedY = clampScroll(totalHeight, scrollPos.y, canvasHeight);
						if (scrollPos.y != clampedY) {
							scrollPos.y = clampedY;
						}
					}
					hideScrollbar = 50;
					notifyScrollChanged(true);
					removeCallbacks(frameProc);
					post(frameProc);
					needInvalidate = true;
				}
			} else
			if (touchMode == 2) {
				if (e.getPointerCount() >= 2) {
					final float dx = e.getX(0) - e.getX(1);
					final float dy = e.getY(0) - e.getY(1);
					final float dist = (float)Math.sqrt(dx * dx + dy * dy);
					// スケールの更新
					final float scaleDiff = dist / pinchStartDistance;
					scale *= scaleDiff;
					targetScale = scale;
					if (scale < minScale) {
						targetScale = minScale;
					} else
					if (scale > maxScale) {
						targetScale = maxScale;
					}
					// 中心位置の移動
					zoomCenter.x = scrollPos.x + (e.getX(0) + e.getX(1)) / 2;
					zoomCenter.y = scrollPos.y + (e.getY(0) + e.getY(1)) / 2;
					// スクロール位置の更新
					scrollPos.x += (scaleDiff - 1) * zoomCenter.x;
					scrollPos.y += (scaleDiff - 1) * zoomCenter.y;
					zoomCenter.set(
							zoomCenter.x * scaleDiff,
							zoomCenter.y * scaleDiff);
					// 描画領域外のチェック
					scrollPos.set(
							clampScroll(Math.round(scale * fitScale * contentWidth), scrollPos.x, getWidth()),
							clampScroll(Math.round(scale * fitScale * contentHeight), scrollPos.y, getHeight()));
					pinchStartDistance = dist;
					hideScrollbar = 50;
					notifyScrollChanged(true);
					removeCallbacks(frameProc);
					post(frameProc);
					needInvalidate = true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// リリース
			touchMode = 0;
			isDragging = false;
			removeCallbacks(frameProc);
			post(frameProc);
			break;
		case MotionEvent.ACTION_CANCEL:
			// キャンセル
			touchMode = 0;
			isDragging = false;
			doubleTapPending = false;
			break;
		}
		// The detector is created on first use and sees every event after this view's own
		// handling; returning true keeps the rest of the gesture coming here.
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(getContext(), gestureListener);
			gestureDetector.setOnDoubleTapListener(doubleTapListener);
		}
		gestureDetector.onTouchEvent(e);
		return true;
	}

	public final Runnable frameProc = new Runnable() {
		@Override
		public void run() {
			// Fixed-step timing: elapsed milliseconds accumulate and one step runs per full 40 ms,
			// so 95 ms gives two steps and leaves 15. The first run after idle counts as exactly
			// one step.
			final long currentTime = System.currentTimeMillis();
			if (frameTime == 0) {
				frameRemainder = FRAME_INTERVAL;
			} else {
				frameRemainder += (int)(currentTime - frameTime);
			}
			final int frames = frameRemainder / FRAME_INTERVAL;
			frameRemainder %= FRAME_INTERVAL;
			frameTime = currentTime;
			// With no whole step due yet, the loop stays active and posts again.
			boolean active = (frames == 0);
			boolean modifyScale = false;
			boolean work = false;
			for (int c = 0; c < frames; c++) {
				// Zoom animation pauses during a pinch and stops once the drawn width differs by
				// under about half a pixel. Each step closes 30% of the gap: 1 toward 2 goes 1.3,
				// 1.51, 1.657.
				if (touchMode < 2 &&
					Math.round((scale - targetScale) * fitScale * contentWidth) != 0) {
					// スケーリング
					modifyScale = true;
					work = true;
					float newScale = scale * 0.7f + targetScale * 0.3f;
					float factor = newScale / scale;
					// Shifts by zoomCenter times the change so the zoom centre stays put on
					// screen.
					scrollPos.x += zoomCenter.x * (factor - 1);
					scrollPos.y += zoomCenter.y * (factor - 1);
					scale *= factor;
					zoomCenter.set(
							zoomCenter.x * factor,
							zoomCenter.y * factor);
				}
				// While a finger is down the position follows the touch, so inertia and range
				// correction wait.
				if (touchMode >= 1) {
					// スクロールアニメはスキップ
				} else {
					// スクロールアニメ
					final int width = getWidth();
					final int height = getHeight();
					final int totalWidth = Math.round(scale * fitScale * contentWidth);
					final int totalHeight = Math.round(scale * fitScale * contentHeight);
					// Velocity loses 15% per step (20, 17, 14.45) and stops below 0.01.
					scrollVel.x *= 0.85f;
					scrollVel.y *= 0.85f;
					if (Math.abs(scrollVel.x) >= 0.01f || Math.abs(scrollVel.y) >= 0.01f) {
						scrollPos.x += scrollVel.x;
						scrollPos.y += scrollVel.y;
						if (totalWidth <= width || !overScrollableHorizontal) {
							float clampedX = clampScroll(totalWidth, scrollPos.x, width);
							if (scrollPos.x != clampedX) {
								scrollPos.x = clampedX;
							}
						}
						if (totalHeight <= height || !overScrollableVertical) {
							float clampedY = clampScroll(totalHeight, scrollPos.y, height);
							if (scrollPos.y != clampedY) {
								scrollPos.y = clampedY;
							}
						}
						work = true;
					}
					// If the position is off its in-range value by about a pixel or more, it moves
					// 30% of the way per step, or snaps there in a step that also changed the
					// scale; the velocity on that axis is dropped.
					final float destX = clampScroll(totalWidth, scrollPos.x, width);
					final float destY = clampScroll(totalHeight, scrollPos.y, height);
					if (Math.round(destX - scrollPos.x) != 0) {
						if (modifyScale) {
							scrollPos.x = destX;
						} else {
							scrollPos.x = destX * 0.3f + scrollPos.x * 0.7f;
						}
						scrollVel.x = 0;
						work = true;
					}
					if (Math.round(destY - scrollPos.y) != 0) {
						if (modifyScale) {
							scrollPos.y = destY;
						} else {
							scrollPos.y = destY * 0.3f + scrollPos.y * 0.7f;
						}
						scrollVel.y = 0;
						work = true;
					}
				}
				if (work) {
					final float scrollX = scrollPos.x;
					// false marks a change made by animation rather than by touch.
					notifyScrollChanged(false);
					hideScrollbar = 50;
					needInvalidate = true;
					active = true;
				}
				// The countdown only runs once no finger is down. Bars fade in by 51 per step,
				// reaching 255 in five steps, then fade out the same way.
				if (hideScrollbar > 0) {
					if (touchMode == 0) {
						hideScrollbar -= FRAME_INTERVAL;
					}
					if (showness < 255) {
						showness += 51; // +20%
						if (showness > 255) {
							showness = 255;
						}
						needInvalidate = true;
					}
					active = true;
				} else
				if (showness > 0) {
					showness -= 51; // -20%
					if (showness < 0) {
						showness = 0;
					}
					needInvalidate = true;
					active = true;
				}
			}
			if (needInvalidate) {
				needInvalidate = false;
				invalidate();
			}
			// Keeps running while anything moved or faded; otherwise it resets the timing so the
			// next start counts from one step.
			if (active) {
				postDelayed(frameProc, FRAME_INTERVAL);
			} else {
				frameRemainder = 0;
				frameTime = 0;
			}
		}
	};

	/**
	 * 指定位置を中心にスクロールする
	 * @param x 中心に設定する位置の左からの距離
	 * @param y 中心に設定する位置の上からの距離
	 */
	public void setCenter(int x, int y) {
		// Takes unscaled content coordinates: x 500 at absolute zoom 2 in a 1000 px view gives
		// 1000 - 500 = 500.
		scrollPos.set(
				clampScroll(Math.round(scale * fitScale * contentWidth), x * scale * fitScale - getWidth() / 2, getWidth()),
				clampScroll(Math.round(scale * fitScale * contentHeight), y * scale * fitScale - getHeight() / 2, getHeight()));
		hideScrollbar = 50;
		notifyScrollChanged(false);
		removeCallbacks(frameProc);
		post(frameProc);
	}

	/**
	 * コンテンツサイズを設定する
	 * @param width コンテンツの幅
	 * @param height コンテンツの高さ
	 */
	public void setContentSize(int width, int height) {
		contentWidth = width;
		contentHeight = height;
		// Recomputes fitScale for the new size; updateScaleStages also requests a redraw.
		updateScaleStages();
		scrollPos.set(
				clampScroll(Math.round(scale * fitScale * contentWidth), scrollPos.x, getWidth()),
				clampScroll(Math.round(scale * fitScale * contentHeight), scrollPos.y, getHeight()));
	}

	/**
	 * 描画更新を要求する
	 */
	public void setInvalidate() {
		needInvalidate = true;
		// Removing first leaves a single pending frameProc.
		removeCallbacks(frameProc);
		post(frameProc);
	}

	/**
	 * 最大拡大率を設定する	<br>
	 * 実際の最大拡大率は、fitScaleに対する相対値として設定される
	 * @param rate 最大拡大率
	 */
	public void setMaxScaleRate(float rate) {
		// The current scale is not clamped to the new limit here.
		maxScaleRate = rate;
		updateScaleStages();
	}

	/**
	 * 最小拡大率を設定する	<br>
	 * 実際の最小拡大率は、fitScaleに対する相対値として設定される
	 * @param rate 最小拡大率
	 */
	public void setMinScaleRate(float rate) {
		minScaleRate = rate;
		updateScaleStages();
	}

	/**
	 * 横方向について画面外へのスクロールが許可されるかを設定する
	 * @param enabled 画面外へのスクロールが許可される場合はtrue
	 */
	public void setOverScrollableHorizontal(boolean enabled) {
		overScrollableHorizontal = enabled;
	}

	/**
	 * 縦方向について画面外へのスクロールが許可されるかを設定する
	 * @param enabled 画面外へのスクロールが許可される場合はtrue
	 */
	public void setOverScrollableVertical(boolean enabled) {
		overScrollableVertical = enabled;
	}

	/**
	 * 拡大率を設定する
	 * @param scale 拡大率
	 */
	public void setScale(float scale) {
		// Converts the absolute zoom to a relative one and clamps it; unlike a double tap, the
		// change takes effect at once.
		targetScale = scale / fitScale;
		if (targetScale < minScale) {
			targetScale = minScale;
		} else
		if (targetScale > maxScale) {
			targetScale = maxScale;
		}
		float factor = targetScale / this.scale;
		// Keeps the view's centre point fixed: position 100, width 1000 and factor 2 give 100 +
		// 600 = 700. The result is not clamped; the posted frameProc eases it into range.
		scrollPos.x += (scrollPos.x + getWidth() / 2) * (factor - 1);
		scrollPos.y += (scrollPos.y + getHeight() / 2) * (factor - 1);
		this.scale = targetScale;
		hideScrollbar = 50;
		notifyScrollChanged(false);
		removeCallbacks(frameProc);
		post(frameProc);
	}

	/**
	 * スケーリングの段階数を設定する
	 * @param count スケーリングの段階数
	 */
	public void setScaleStageCount(int count) {
		// Counts of zero or less are ignored; the array is only replaced when its length changes.
		if (count > 0) {
			if (scaleStages == null || scaleStages.length != count) {
				scaleStages = new float[count];
			}
			updateScaleStages();
		}
	}
}
