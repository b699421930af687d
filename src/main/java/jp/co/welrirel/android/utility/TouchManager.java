package jp.co.welrirel.android.utility;

import android.os.Handler;
import android.view.MotionEvent;

// タッチイベントを管理します
public class TouchManager {

	// タッチ状態
	public static final int TOUCH_STATE_RELEASE = 0;
	public static final int TOUCH_STATE_PRESS = 1;
	public static final int TOUCH_STATE_MOVE = 2;

	// タッチイベントリスナ
	private TouchManagerListener listener;
	public static TouchManagerListener getListener(TouchManager t){return t.listener;};

	protected Handler handler;

	protected LongPushEvent longPushEvent;

	protected TapCountFormatEvent tapCountFormatEvent;

	protected int tapCount;

	protected int touchState;

	protected TouchEvent touchEvent;

	// コンストラクタ
	public TouchManager(final TouchManagerListener listener) {
		this.listener = listener;

		touchEvent = null;
		handler = new Handler();

		longPushEvent = new LongPushEvent();
		tapCountFormatEvent = new TapCountFormatEvent();

		tapCount = 0;
		touchState = TOUCH_STATE_RELEASE;
	}

	// デストラクタ
	public void destroy() {
		if (handler != null) {
			handler . removeCallbacks(tapCountFormatEvent);
			handler . removeCallbacks(longPushEvent);
		}
	}

	// タッチイベント直後に呼び出されるイベントハンドラ
	public boolean onTouchEvent(MotionEvent event) {

		LogManager.push("TouchManager#onTouchEvent()");
		LogManager.log("Thread=" + Thread.currentThread());

		// タッチ情報記憶
		touchEvent = new TouchEvent(event, touchEvent);

		// 前回キューに登録されているタップためのイベントをクリア
		handler . removeCallbacks(tapCountFormatEvent);
		// Every event cancels both pending runnables, and only DOWN or UP posts them again. A long
		// press fires only if nothing follows a DOWN for 1000 ms, and a tap is delivered only 500
		// ms after the last DOWN or UP.
		handler . removeCallbacks(longPushEvent);

		// リスナ発動
		boolean isEnable = false;
		if (event . getAction() == MotionEvent.ACTION_DOWN) {
			LogManager.log("ACTION_DOWN");

			// Counts DOWNs until the tap runnable resets the count or a MOVE clears it. Two quick
			// taps give 2.
			tapCount++;

			touchEvent . tapCount = tapCount;
			touchEvent . touchState = TOUCH_STATE_PRESS;

			// 長押し処理の発動をキューに登録
			longPushEvent.setTouchEvent(touchEvent);
			tapCountFormatEvent.setTouchEvent(touchEvent);
			handler . postDelayed(longPushEvent, longPushEvent.interval);

			// タップ処理の発動をキューに登録
			handler . postDelayed(tapCountFormatEvent, tapCountFormatEvent.interval);

			// タッチ処理の発動
			isEnable = listener . onPressed(touchEvent . motionEvent);

		} else if (event . getAction() == MotionEvent.ACTION_MOVE) {
			LogManager.log("ACTION_MOVE");

			// タップ回数クリア
			tapCount = 0;

			// tapCount is now 0, which the following UP needs before isFrick measures distance.
			touchEvent . touchState = TOUCH_STATE_MOVE;

			// タッチ処理の発動
			isEnable = listener . onMoved(
					touchEvent . motionEvent,
					touchEvent . oldTouchEvent . motionEvent);

		} else if (event . getAction() == MotionEvent.ACTION_UP) {
			LogManager.log("ACTION_UP (TAP:"+tapCount+")");

			// Copies the running count; after a MOVE it is 0.
			touchEvent . tapCount = tapCount;
			touchEvent . touchState = TOUCH_STATE_RELEASE;

			// タップ処理の発動をキューに登録
			tapCountFormatEvent.setTouchEvent(touchEvent);
			handler . postDelayed(tapCountFormatEvent, tapCountFormatEvent.interval);

			// フリーク判定
			if (touchEvent . isFrick()) {
				isEnable = listener . onFrick(
						touchEvent . motionEvent,
						touchEvent . oldTouchEvent . motionEvent);
			} else {
				isEnable = listener . onReleased(touchEvent . motionEvent);
			}

		} else if (event . getAction() == MotionEvent.ACTION_OUTSIDE) {
			LogManager.log("ACTION_OUTSIDE");

		} else if (event . getAction() == MotionEvent.ACTION_CANCEL) {
			LogManager.log("ACTION_CANCEL");
			// タップ回数クリア
			tapCount = 0;
			// 前回キューに登録されているタップためのイベントをクリア
			handler . removeCallbacks(tapCountFormatEvent);
			handler . removeCallbacks(longPushEvent);
		}

		if ((event . getEdgeFlags() & MotionEvent.EDGE_TOP) != 0) {
			LogManager.log("EDGE_TOP");
		} else if ((event . getEdgeFlags() & MotionEvent.EDGE_BOTTOM) != 0) {
			LogManager.log("EDGE_BOTTOM");
		} else if ((event . getEdgeFlags() & MotionEvent.EDGE_LEFT) != 0) {
			LogManager.log("EDGE_LEFT");
		} else if ((event . getEdgeFlags() & MotionEvent.EDGE_RIGHT) != 0) {
			LogManager.log("EDGE_RIGHT");
		}

		LogManager.log("(" + event . getX() + ", " + event . getY() + ")");
		LogManager.log("" + event . getEventTime());
		LogManager.pop();
		return isEnable;
	}

	// タッチイベント状態保持クラス
	public class TouchEvent {

		// フリーク価、この値を超える移動距離があった場合フリークとみなされます
		public static final float FRICK_LENGTH = 50f;

		// タッチした素通のイベント
		public MotionEvent motionEvent;
		// タッチした座標
		public float touchX,touchY;
		// タッチ回数（ACTION_DOWN～ACTION_UP間にあるACTION_MOVEは数えない）
		public int tapCount;
		// タッチ状態
		public int touchState;

		// ひとつ前のタッチイベント
		public TouchEvent oldTouchEvent;

		// コンストラクタ
		public TouchEvent(MotionEvent motionEvent, TouchEvent oldTouchEvent) {
			LogManager.push("TouchManager.TouchEvent#TouchEvent()");

			tapCount = 0;
			touchState = TOUCH_STATE_RELEASE;

			// a copy: the framework recycles the event once it is dispatched
			this.motionEvent = MotionEvent.obtain(motionEvent);
			// タッチした座標
			touchX = motionEvent . getX();
			touchY = motionEvent . getY();

			if (oldTouchEvent == null) {
				this.oldTouchEvent = null;
			} else {

				// If the new point equals the previous one, the link skips to the event before it,
				// so a stationary repeat does not hide the earlier position, but not past the press
				// that began the gesture. Only one back link is kept, and older links are cut below.
				if (touchX == oldTouchEvent.touchX && touchY == oldTouchEvent.touchY
						&& oldTouchEvent.touchState != TOUCH_STATE_PRESS) {
					this.oldTouchEvent = oldTouchEvent . oldTouchEvent;
				} else {
					this.oldTouchEvent = oldTouchEvent;
				}

				// 今回イベントノードの真後ろにあるノードを切り離す
				oldTouchEvent . oldTouchEvent = null;
			}

			LogManager.log("x="+touchX+" y="+touchY+" oldEvent="+this.oldTouchEvent+
	                (this.oldTouchEvent==null?"":" oldX="+this.oldTouchEvent.touchX+" oldY="+this.oldTouchEvent.touchY));
			LogManager.pop();
		}

		// フリックかチェックする
		public boolean isFrick() {
			LogManager.push("TouchManager.TouchEvent#isFrick()");

			boolean ret = false;
			if ( touchState != TOUCH_STATE_RELEASE ) {
				LogManager.log("Status is not RELEASE.");
			} else if ( tapCount != 0 ) {
				LogManager.log("tapCount is not 0.");
			} else {

				// Reached on an UP after a MOVE, or after a press held past the tap time (RELEASE
				// with tapCount 0); oldTouchEvent is then an event of this gesture. Example: dx 30,
				// dy 40 gives 50, which is not greater than 50, so it is no flick.
				float x = touchX - oldTouchEvent.touchX;
				float y = touchY - oldTouchEvent.touchY;
				float value = (float) Math.sqrt(x * x + y * y);

				// UPが発生したときの座標が、長さの制限値を超えていた場合フリックイベントを発生
				ret = (value > FRICK_LENGTH);
			}

			LogManager.log("Frick is " + ret);
			LogManager.pop();
			return ret;
		}

		// 前回のイベントからの移動値を返す
		public float moveX() {
			float ret = 0;
			if (oldTouchEvent != null) {
				ret = touchX - oldTouchEvent.touchX;
			}
			return ret;
		}

		// 前回のイベントからの移動値を返す
		public float moveY() {
			float ret = 0;
			if (oldTouchEvent != null) {
				ret = touchY - oldTouchEvent.touchY;
			}
			return ret;
		}

		// 素通されたイベントのタップ回数を返す
		public int tapCount(){
			return tapCount;
		}
	}

	// 長押しイベント
	public class LongPushEvent implements Runnable {

		/**
		 * Milliseconds from DOWN to onLongPushed.
		 */
		public final int interval = 1000;

		protected TouchEvent event;

		public void setTouchEvent(TouchEvent event){
			this.event = event;
		}

		@Override
		public void run() {
			LogManager.push("TouchManager.LongPushEvent#run()");

			// 長押しの発光が確定したので、リスナのコールバックをコール
			getListener(TouchManager.this) . onLongPushed(this . event . motionEvent);

			LogManager.pop();
		}

	}

	// タップイベントカウントフォーマットイベント
	public class TapCountFormatEvent implements Runnable {

		/**
		 * Milliseconds of quiet after a DOWN or UP before onTapped.
		 */
		public final int interval = 500;

		protected TouchEvent event;

		// タップ回数をフォーマットするイベント
		public TapCountFormatEvent(){
			event = null;
		}

		public void setTouchEvent(TouchEvent event){
			this.event = event;
		}

		@Override
		public void run() {
			LogManager.push("TouchManager.TapCountFormatEvent#run()");

			// タップカウント終了
			TouchManager.this.tapCount = 0;
			// event.tapCount and event.touchState are the values set at the last DOWN or UP: no tap
			// while the finger is held.
			if ( event.tapCount != 0 && event.touchState==TOUCH_STATE_RELEASE ) {
				// タップ回数発令後にタップカウントディレイを発光する
				getListener(TouchManager.this).onTapped(event . motionEvent, event.tapCount);
			}

			LogManager.pop();
		}

	}

}
