/*
 * Turns raw MotionEvents into gestures (down, single tap, double tap, long press, scroll, swipe
 * and pinch) and reports each one through an abstract onBS callback. onTouchEvent routes each
 * action code to a touch* method, which advances the shared state m_nEvent and returns an ACTION_
 * code; touchActionEvent then dispatches that code. Two Handler timers run alongside: a 200 ms
 * single-tap timer that separates single from double taps, and a 1000 ms long-press timer. Copies
 * of the down, previous and tapped events are kept until the state reaches EVENT_FINISH. At that
 * point they are recycled, both timers are stopped, onBSTouchFinish is called and the state
 * returns to EVENT_NONE.
 */
package jp.co.telteno.android.bsreader.touch;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;

/**
 *
 * BSタッチイベントを処理するクラス。
 *
 */
public abstract class BSTouchEvent {

	/**
	 * Single-tap timer, started on each fresh press. If it fires after a released tap, it confirms
	 * the single tap and ends the gesture. If the finger is still down, it only marks itself
	 * ended, so the later release is reported as ACTION_SINGLETAP_END.
	 */
	public class SingleTapHandler extends Handler {
		private boolean m_fTimerEnd = true;

		public void handleMessage(Message msg) {
			MotionEvent eventTap = getTapEvent(BSTouchEvent.this);

			if ( eventTap != null ){
				onBSSingleTapConfirmed( getTapEvent(BSTouchEvent.this) );
				setEventState(BSTouchEvent.this, EVENT_FINISH);
			}else if ( getEventState(BSTouchEvent.this) == EVENT_FINISH ){
				// なにもしない.。
			}else{
				// なにもしない。
			}
			
			// This is the same cleanup as the finish branch of touchActionEvent, needed because
			// the confirmation here happens outside any touch event.
			if ( getEventState(BSTouchEvent.this) == EVENT_FINISH ){
				finishTouchAction(BSTouchEvent.this);
				getPressLongHandler(BSTouchEvent.this).stop();
				onBSTouchFinish();
			}
			// This flag is how touchPressed and touchReleased tell whether the 200 ms window has
			// passed.
			m_fTimerEnd = true;
			this.removeMessages(0);
		}

		/**
		 * 開始しているかどうか
		 * @return タイマー終了(停止中)の場合は true 、そうでない場合はfalse
		 */
		public boolean isFinish(){
			return m_fTimerEnd;
		}

		/**
		 * Clears any stored tap so that this timer can only confirm a tap from the current
		 * gesture.
		 */
		public void start() {
			BSTouchEvent.clearTapEvent(BSTouchEvent.this);
			m_fTimerEnd = false;
			sendMessageDelayed(obtainMessage(0), TIME_TAP);
		}

		/**
		 * Removing the pending message also keeps handleMessage from confirming a tap that has
		 * turned into a double tap.
		 */
		public void stop() {
			if (!m_fTimerEnd) {
				m_fTimerEnd = true;
				this.removeMessages(0);
			}
		}
	}
	
	/**
	 * Long-press timer. After TIME_PRESSLONG it reports a long press only if the state is still
	 * EVENT_DOWN, so a press that has become a scroll, pinch or tap is ignored.
	 */
	public class PressLongHandler extends Handler {
		public void handleMessage(Message msg) {
			if ((getDownEvent(BSTouchEvent.this) != null)
					&& (getEventState(BSTouchEvent.this)== EVENT_DOWN)) {
				setEventState(BSTouchEvent.this, EVENT_PRESSLONG);
				onBSLongPress(getDownEvent(BSTouchEvent.this));
			}
		}
		public void start() {
			sendMessageDelayed(obtainMessage(0), TIME_PRESSLONG);
		}
		public void stop() {
			this.removeMessages(0);
		}
	}

	/**
	 * SingleTapHandlerのインスタンス
	 */
	private SingleTapHandler m_SingleTapHandler = null;
	/**
	 * PressLongHandlerのインスタンス
	 */
	private PressLongHandler m_PressLongHandler = null;

	/**
	 * 押下時のMotionEventの保持
	 */
	private MotionEvent down = null;
	/**
	 * wScroll/PinchStart後のMotionEventの保持
	 */
	private MotionEvent scroll = null;
	/**
	 * タップのMotionEventの保持
	 */
	private MotionEvent tap = null;
	/**
	 * 未操作状態
	 */
	private final static int EVENT_NONE       = 0;
	/**
	 * 押下状態
	 */
	private final static int EVENT_DOWN       = 1;
	/**
	 * 押下長押し状態
	 */
	private final static int EVENT_PRESSLONG  = 2;
	/**
	 * PINCHスクロール状態
	 */
	private final static int EVENT_PINCH      = 3;
	/**
	 * スクロール状態
	 */
	private final static int EVENT_SCROLL     = 4;
	/**
	 * タップ後状態
	 */
	private final static int EVENT_SINGLETAP  = 5;
	/**
	 * ダブルタップ押下中状態
	 */
	private final static int EVENT_DOUBLETAP  = 6;
	/**
	 * 終了状態(押上最終状態)
	 */
	private final static int EVENT_FINISH     = 7;
	/**
	 * タッチなしの場合。
	 */
	private final static int ACTION_NONE = 0;
	/**
	 * タッチ　押下状態。
	 */
	private final static int ACTION_DOWN = 1;
	/**
	 * タッチ　押上状態。
	 */
	private final static int ACTION_SINGLETAP_UP = 2;
	/**
	 * タッチ　タップ最終状態。
	 */
	private final static int ACTION_SINGLETAP_END = 3;
	/**
	 * タッチ　ダブルタップ開始状態。
	 */
	private final static int ACTION_DOUBLETAP_DOWN = 4;
	/**
	 * タッチ　ダブルタップ完了状態
	 */
	private final static int ACTION_DOUBLETAP_UP = 5;
	/**
	 * タッチ　押下長時間状態。
	 */
	private final static int ACTION_PRESSLONG = 6;
	/**
	 * タッチ　押下しながら移動　移動状態。
	 */
	private final static int ACTION_SCROLL_MOVE = 7;
	/**
	 * タッチ　押下しながら移動　移動完了状態。
	 */
	private final static int ACTION_SCROLL_UP = 8;
	/**
	 * タッチ　スワイプ状態。
	 */
	private final static int ACTION_SWIPE = 9;
	/**
	 * タッチ　MultiPointPressed状態
	 */
	private final static int ACTION_PINCH_DOWN = 10;
	/**
	 * タッチ　Pinch状態
	 */
	private final static int ACTION_PINCH_MOVE = 11;
	/**
	 * タッチ　MultiPointReleased後、まだPressing状態
	 */
	private final static int ACTION_PINCH_PUP = 12;
	/**
	 * タッチ　Pinch完了状態
	 */
	private final static int ACTION_PINCH_UP = 13;
	
	/**
	 * シングルタップの判定時間
	 */
	private final static int TIME_TAP = 200;
	/**
	 * slideの判定時間
	 */
	private final static int TIME_SWIPE = 360;
	/**
	 * slideの判定移動距離
	 */
	private final static int RANGE_SWIPE_MM = 2;
	/**
	 * タップの判定移動距離
	 */
	private final static int RANGE_TAP_MM = 2;
	/**
	 * 押下長押しの判定時間
	 */
	public final static int TIME_PRESSLONG = 1000;
	/**
	 * 1インチ　＝　25.4mm
	 */
	private final static float RANGE_INCH_MM = 25.4f;
	/**
	 * slideの判定距離
	 */
	private final int RANGE_SWIPE;
	/**
	 * タップの判定距離
	 */
	private final int RANGE_TAP;
	/**
	 * Current gesture state, one of the EVENT_ constants, written by the touch* methods and by
	 * both handlers. The handlers are built in the constructor, so they post to the constructing
	 * thread's Looper.
	 */
	private int m_nEvent = EVENT_NONE;

	public BSTouchEvent(AbstractBSCanvas bsCanvas) {
		m_SingleTapHandler = new SingleTapHandler();
		m_PressLongHandler = new PressLongHandler();
		// Tap and swipe thresholds in pixels, computed as millimetres times getInch divided by
		// 25.4 and truncated. If getInch returns 160, both become (int)(160 / 25.4 * 2) = 12.
		float scale = bsCanvas.getInch();
		RANGE_TAP = (int) ((scale / RANGE_INCH_MM) * RANGE_TAP_MM);
		RANGE_SWIPE = (int) ((scale / RANGE_INCH_MM) * RANGE_SWIPE_MM);
	}

	/**
	 * These static accessors take the instance explicitly; the inner handlers call them with
	 * BSTouchEvent.this.
	 */
	private static MotionEvent getDownEvent(BSTouchEvent o) {
		return o.down;
	}

	private static PressLongHandler getPressLongHandler(BSTouchEvent o) {
		return o.m_PressLongHandler;
	}

	private static int getEventState(BSTouchEvent o) {
		return o.m_nEvent;
	}
	
	/**
	 * tapEvent のMotionEventを取得する。
	 * @param o タッチイベント(BSTouchEvent)
	 * @return tapEventのMotionEvent(MotionEvent)
	 */
	private static MotionEvent getTapEvent(BSTouchEvent o) {
		return o.tap;
	}

	private static void setEventState(BSTouchEvent o, int nEvent) {
		o.m_nEvent = nEvent;
	}
	
	private static void clearTapEvent(BSTouchEvent o) {
		o.tap = null;
	}

	private static void finishTouchAction(BSTouchEvent o) {
		o.touchActionFinish();
	}

	/**
	 * Scroll callbacks receive scroll, which holds the event stored after the previous dispatch;
	 * swipe receives the original down event.
	 */
	private void touchActionEvent( int nAction, MotionEvent event )
	{
		switch (nAction) {
		case ACTION_NONE:
			onBSNone(event);
			break;
		case ACTION_DOWN:
			onBSDown(event);
			break;
		case ACTION_SINGLETAP_UP:
			onBSSingleTapUp(event);
			break;
		case ACTION_SINGLETAP_END:
			onBSSingleTapConfirmed(event);
			break;
		case ACTION_DOUBLETAP_DOWN:
			onBSDoubleTapDown(event);
			break;
		case ACTION_DOUBLETAP_UP:
			onBSDoubleTapUp(event);
			break;
		case ACTION_PRESSLONG:
			onBSLongPress(event);
			break;
		case ACTION_SCROLL_MOVE:
			onBSScroll(scroll, event);
			break;
		case ACTION_SWIPE:
			onBSSwipe(down, event);
			break;
		case ACTION_SCROLL_UP:
			onBSScrollEnd(scroll, event);
			break;
		case ACTION_PINCH_DOWN:
			onBSPinchStart(event);
			break;
		case ACTION_PINCH_MOVE:
			onBSPinched(event);
			break;
		case ACTION_PINCH_PUP:
			onBSPinchPointUp(event);
			break;
		case ACTION_PINCH_UP:
			onBSPinchEnd(event);
			break;
		default:
			break;
		}
		// 終了状態なら後処理を行い EVENT_NONE に戻す
		if (m_nEvent == EVENT_FINISH) {
			// Recycling runs only after the callback above has returned, so the events passed to
			// it stay valid during the call.
			touchActionFinish();
			m_SingleTapHandler.stop();
			m_PressLongHandler.stop();
			onBSTouchFinish();
		} else {
			// Keeps a copy of this event so that the next scroll callback receives it as its
			// earlier event.
			if (scroll != null) {
				scroll.recycle();
			}
			scroll = MotionEvent.obtain(event);
		}
	}

	/**
	 * MotionEventの後処理（各MotionEventをrecycleする）
	 */
	private void touchActionFinish() {
		if (tap != null) {
			tap.recycle();
			tap = null;
		}
		if (down != null) {
			down.recycle();
			down = null;
		}
		if (scroll != null) {
			scroll.recycle();
			scroll = null;
		}
		m_nEvent = EVENT_NONE;
	}

	/**
	 * タッチ処理　移動処理
	 * @param event	MotionEvent
	 * @return タッチの状態値
	 */
	private int touchMove(MotionEvent event) {
		// Moves with no recorded press, such as those after a finished gesture, are ignored.
		if (down == null) { return ACTION_NONE; }
		if (m_nEvent == EVENT_PINCH) {
			return ACTION_PINCH_MOVE;
		}
		if (m_nEvent == EVENT_SCROLL) {
			return ACTION_SCROLL_MOVE;
		}
		// Distance is the larger of |dx| and |dy| from the press point. Moving past RANGE_TAP
		// turns the press into a scroll, and scroll is seeded with the down event so the first
		// onBSScroll spans from the press point to the current point.
		Coordinate posSc = new Coordinate(down).getOffset(event);
		if (posSc.getMoveDistance() > RANGE_TAP) {
			m_nEvent = EVENT_SCROLL;
			if (scroll != null) {
				scroll.recycle();
			}
			scroll = MotionEvent.obtain(down);
			return ACTION_SCROLL_MOVE;
		}
		// A move that stays within tap range after 1000 ms switches to EVENT_PRESSLONG. Because
		// the long-press timer requires EVENT_DOWN, it then reports nothing.
		long downTime = event.getEventTime() - event.getDownTime();
		if (downTime >= TIME_PRESSLONG) {
			m_nEvent = EVENT_PRESSLONG;
			return ACTION_PRESSLONG;
		}
		return ACTION_NONE;
	}
	
	private int touchMultiPressed(MotionEvent event) {
		if (down == null) { return ACTION_NONE; }
		// MultiPinch開始可能かチェックする。
		// 2点以外の場合は動作しない
		if (BSMultiTouch.chkMultiPoint(event) ){
			// Only a down with exactly two pointers starts a pinch. A third pointer returns
			// ACTION_NONE and leaves the state unchanged.
			m_nEvent = EVENT_PINCH;
			return ACTION_PINCH_DOWN;
		}else{
			// 何もさせない。
		}
		return ACTION_NONE;
	}
	
	private int touchMultiReleased(MotionEvent event) {
		if (down == null) { return ACTION_NONE; }
		// Lifting one pinch finger keeps EVENT_PINCH; the gesture finishes only on the final
		// ACTION_UP.
		if (m_nEvent == EVENT_PINCH) {
			return ACTION_PINCH_PUP;
		}
		return ACTION_NONE;
	}
	

	/**
	 * タッチ処理　押し込み処理
	 * @param event	MotionEvent
	 * @return タッチの状態値
	 */
	private int touchPressed(MotionEvent event) {
		// The press is copied with obtain so it stays valid after this call returns; any earlier
		// copy is recycled first.
		int nAction = ACTION_DOWN;
		if (down != null) {
			down.recycle();
		}
		down = MotionEvent.obtain(event);
		// A press while the tap timer is running becomes a double tap if a released tap is waiting
		// (EVENT_SINGLETAP), and then no timers are started. Otherwise the timer is restarted
		// below as for a fresh press.
		if (!m_SingleTapHandler.isFinish()) {
			if (m_nEvent == EVENT_SINGLETAP) {
				m_SingleTapHandler.stop();
				m_nEvent = EVENT_DOUBLETAP;
				nAction = ACTION_DOUBLETAP_DOWN;
			} else {
				m_SingleTapHandler.stop();
			}
		}
		if (nAction == ACTION_DOWN) {
			m_SingleTapHandler.start();
			m_PressLongHandler.start();
			m_nEvent = EVENT_DOWN;
		}
		return nAction;
	}
	
	/**
	 * タッチ処理　開放処理
	 * @param event	MotionEvent
	 * @return タッチの状態値
	 */
	private int touchReleased(MotionEvent event) {
		int nAction = ACTION_NONE;
		// A release with no recorded press is ignored.
		if (down == null) { return ACTION_NONE; }
		Coordinate posSc;
		long downTime;
		// Releasing after a long press dispatches ACTION_PRESSLONG again, with the up event, and
		// then ends the gesture.
		if (m_nEvent == EVENT_PRESSLONG ) {
			nAction = ACTION_PRESSLONG;
			m_nEvent = EVENT_FINISH;
		} else if (m_nEvent == EVENT_PINCH) {
			nAction = ACTION_PINCH_UP;
			m_nEvent = EVENT_FINISH;
		} else {
			posSc = new Coordinate(down).getOffset(event);
			downTime = event.getEventTime() - event.getDownTime();
			if (m_nEvent == EVENT_SCROLL) {
				// A scroll ends as a swipe only if it moved at least RANGE_SWIPE within
				// TIME_SWIPE. With RANGE_SWIPE 12, a 40-pixel move released after 200 ms is a
				// swipe; released after 500 ms, or moved only 10 pixels, it is a scroll end.
				if (posSc.getMoveDistance() < RANGE_SWIPE
						|| downTime > TIME_SWIPE) {
					nAction = ACTION_SCROLL_UP;
				} else {
					nAction = ACTION_SWIPE;
				}
				m_nEvent = EVENT_FINISH;
			} else if (m_nEvent == EVENT_DOUBLETAP) {
				nAction = ACTION_DOUBLETAP_UP;
				m_nEvent = EVENT_FINISH;
			} else {
				// If the tap timer has already fired, the tap is confirmed at once. Otherwise it
				// is stored in tap for the timer to confirm, so a second press within the window
				// can still become a double tap.
				if (m_SingleTapHandler.isFinish()) {
					nAction = ACTION_SINGLETAP_END;
					m_nEvent = EVENT_FINISH;
				} else {
					nAction = ACTION_SINGLETAP_UP;
					m_nEvent = EVENT_SINGLETAP;
					tap = MotionEvent.obtain(event);
				}
			}
		}
		return nAction;
	}
	
	/**
	 * タッチイベントの処理
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int nAction = ACTION_NONE;
		// Masking drops the pointer-index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match
		// for any pointer.
		int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
		switch (actionCode) {
		// 1点が押されたときの処理
		case MotionEvent.ACTION_DOWN:
			// pointerCountは常に１				
			nAction = touchPressed(event);
			break;
		// 2点以上が検出されたときの処理
		case MotionEvent.ACTION_POINTER_DOWN:
			nAction = touchMultiPressed(event);
			break;
		case MotionEvent.ACTION_MOVE:
			nAction = touchMove(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			nAction = touchMultiReleased(event);
			break;
		case MotionEvent.ACTION_UP:
			nAction = touchReleased(event);
			break;
		// Other codes, such as ACTION_CANCEL, dispatch onBSNone and do not finish the gesture.
		default:
			nAction = ACTION_NONE;
			break;
		}
		touchActionEvent( nAction, event );
		return true;
	}
	/**
	 * タッチイベントに関して終了処理を行う。
	 */
	public void stopTouchEvent(){
		// Runs the same cleanup as a finished gesture, even when no gesture is active.
		touchActionFinish();
		m_SingleTapHandler.stop();
		m_PressLongHandler.stop();
		onBSTouchFinish();
	}

	/**
	 * 何もしない処理
	 * @param event イベントの MotionEvent
	 */
	public abstract void onBSNone(MotionEvent event);

	/**
	 * 押したときの処理。
	 * @param event イベントの MotionEvent
	 */
	public abstract void onBSDown(MotionEvent event);

	/**
	 * シングルタップ終了時の処理
	 * @param event イベントの MotionEvent
	 */
	public abstract void onBSSingleTapUp(MotionEvent event);

	/**
	 * シングルタップ確定時の処理
	 * @param event イベントの MotionEvent
	 */
	public abstract void onBSSingleTapConfirmed(MotionEvent event);

	/**
	 * ダブルタップ開始処理
	 * @param event イベントの MotionEvent
	 */
	public abstract void onBSDoubleTapDown(MotionEvent event);

	/**
	 * ダブルタップ中の処理
	 * @param event イベントの MotionEvent
	 */
	public abstract void onBSDoubleTapUp(MotionEvent event);

	/**
	 * 長押し時の処理
	 * @param event イベントの MotionEvent
	 */
	public abstract void onBSLongPress(MotionEvent event);

	/**
	 * スクロール中の処理
	 * @param eventStart 前回の MotionEvent
	 * @param event      現在の MotionEvent
	 */
	public abstract void onBSScroll(MotionEvent eventStart, MotionEvent event);

	/**
	 * 指を離してスワイプした時の処理
	 * @param eventStart 押下時点の MotionEvent
	 * @param event      離した時点の MotionEvent
	 */
	public abstract void onBSSwipe(MotionEvent eventStart, MotionEvent event);

	/**
	 * スクロールを終了したときの処理。
	 * @param eventStart 前回の MotionEvent
	 * @param event 指を離した時点の MotionEvent
	 */
	public abstract void onBSScrollEnd(MotionEvent eventStart, MotionEvent event);

	/**
	 * 複数以上のタッチを検出した場合の処理
	 * @param event イベントの MotionEvent
	 */
	public abstract void onBSPinchStart(MotionEvent event);
	
	/**
	 * 複数以上の押下からタッチを一つ解除した場合の処理を行う。
	 * @param event イベントの MotionEvent
	 */
	public abstract void onBSPinchPointUp(MotionEvent event);

	/**
	 * 複数以上の押下がある場合の処理
	 * @param event イベントの MotionEvent
	 */
	public abstract void onBSPinched(MotionEvent event);
	
	/**
	 * 複数以上から元に戻る場合の処理
	 * @param event イベントの MotionEvent
	 */
	public abstract void onBSPinchEnd(MotionEvent event);
	
	/**
	 * タッチイベントが終了するときの処理。
	 */
	public abstract void onBSTouchFinish();

}
