/*
 * Turns gestures reported by the BSTouchEvent base class into scrolling, zooming, page turns and
 * key codes for the reader canvas. Each onBS callback copies its MotionEvents into event1/event2
 * (mirrored in wide mode), passes the canvas's current procedure code to one inner action object,
 * then recycles the copies, so action handlers read those two fields instead of parameters. The
 * actions share per-gesture state: the touch-start flag, a five-slot ring of recent move samples,
 * drag offsets, a pinch scale baseline, page-turn flags and a pending key code. DownAction must
 * claim a gesture before the others run, and FinishAction releases it and delivers the pending
 * key. When a drag is released with speed, a Handler timer keeps moving the view, multiplying the
 * speed by 0.9 each tick until both axes fall below 5.
 */
package jp.co.telteno.android.bsreader.touch;

import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.bs.AbstractBSViewer;
import jp.co.telteno.android.bsreader.bunko.BSBunkoIllust;
import jp.co.telteno.android.bsreader.common.BSDef;
import jp.co.telteno.android.bsreader.common.BSFace;
import jp.co.telteno.android.bsreader.common.BSLib;
import jp.co.telteno.android.bsreader.dl.AbstractBSDL;
import jp.co.telteno.android.bsreader.resource.ResOptionMenu;
import jp.co.telteno.android.bsreader.rscrl.BSRScrl;
import jp.co.telteno.android.bsreader.rscrl.BSRScrlZoom;
import jp.co.telteno.android.bsreader.util.SynchronizedProc;

import unnamed.CommonHelpers;

public class BSTouch extends BSTouchEvent implements BSDef {
    public BSTouch(AbstractBSCanvas canvas) {
        super(canvas);

        // Ring of (x, y) move samples sized by MOVE_AFTER_STACK; the matching timestamps live in
        // m_flMoveStackTime, where a zero time marks an empty slot.
        this.m_ptMoveStackPoint = new int[MOVE_AFTER_STACK][2];
        this.m_nMoveStack = 0;
        this.event1 = null;
        this.event2 = null;
        this.m_rcRealDisp = new int[4];
        this.m_rcDisp = new int[4];
        this.m_rcPlaneRect = new int[4];
        this.m_fTouchPrev = false;
        this.m_fTouchNext = false;
        this.m_dragPaintScrl = new int[2];
        this.m_ptAfterMove = new int[2];
        this.m_touchAfterCoor = null;
        this.m_touchBeforeCoor = null;
        this.m_nTouchEndKey = 0;
        this.m_fMainMenuDisplpay = false;

        m_canvas = canvas;
        // The canvas's context is cast to AbstractBSViewer, so the canvas must come from one; the
        // viewer also supplies the default display used for orientation and height checks.
        m_parent = (AbstractBSViewer) canvas.getContext();
        m_Display = m_parent.getWindowManager().getDefaultDisplay();

        // Every action object is built here once, so the dispatch fields are non-null before the
        // first touch arrives.
        createTouchClass();

        m_syncRScrlProc = new SynchronizedProc();
    }


    public boolean isMainMenuDisplpay() {return m_fMainMenuDisplpay;}


    public boolean isMultiTouch() {return m_fMultiTouch;}




    /**
     * Reads the volatile flag that DownAction sets when it claims a gesture and FinishAction
     * clears when the gesture ends.
     */
    public boolean isTouchStart() {return m_ftouchStart;}




    /**
     * Delivers the pending key to the canvas and resets it to 0, the value FinishAction treats as
     * no pending key.
     */
    public synchronized void keyPressed() {
        m_canvas.keyPressed(m_nTouchEndKey);
        m_nTouchEndKey = 0;
    }

    //------------------------------------------------------------//
    //	BSTouchEvent override method
    //------------------------------------------------------------//
    @Override
    public void onBSDoubleTapDown(MotionEvent e) {
    }
    /**
     * Ignored while touch events are disabled; the copy in event1 is what DoubleTapAction's
     * handlers read for the tap position.
     */
    @Override
    public void onBSDoubleTapUp(MotionEvent e) {
        if (e == null) return;
        if (isTouchEventEnable() == false) return;
        event1 = copyMotionEvent(e);

        m_dtap.touchAction(m_nProc);

        recycleEvent();
    }

    /**
     * Not gated on the enable flag here; DownAction.init performs that check itself and also
     * refuses a second down while a gesture is already claimed.
     */
    @Override
    public void onBSDown(MotionEvent e) {
        if (e == null) return;
        event1 = copyMotionEvent(e);

        m_down.touchAction(m_nProc);

        recycleEvent();
        return;
    }

    /**
     * Ignored while the canvas reports scrolling, so a long press during a drag does not set
     * m_fLongPress and block the rest of the gesture.
     */
    @Override
    public void onBSLongPress(MotionEvent e) {
        if (e == null) return;
        if (m_canvas.isScroll()) return;
        event1 = copyMotionEvent(e);

        m_long.touchAction(m_nProc);

        recycleEvent();
        return;
    }

    @Override
    public void onBSNone(MotionEvent e) {
        if (e == null) return;
        event1 = copyMotionEvent(e);

        m_none.touchAction(m_nProc);

        recycleEvent();
        return;
    }

    /**
     * Carries no event copy, because PinchEndAction works only from the pinch state gathered
     * earlier.
     */
    @Override
    public void onBSPinchEnd(MotionEvent e) {
        if (m_pinchEnd != null) m_pinchEnd.touchAction(m_nProc);
    }

    /**
     * Pinch callbacks copy with plain MotionEvent.obtain rather than copyMotionEvent, leaving
     * coordinates unmirrored; the BSMultiTouch calls receive m_fWideMode as an argument instead.
     */
    @Override
    public void onBSPinchPointUp(MotionEvent e) {
        if (e == null) return;
        event1 = MotionEvent.obtain(e);

        if (m_pinchUp != null) m_pinchUp.touchAction(m_nProc);

        recycleEvent();
        return;
    }

    /**
     * A pinch is refused while scrolling and when no multi-touch helper exists.
     */
    @Override
    public void onBSPinchStart(MotionEvent e) {
        if (e == null) return;
        if (m_canvas.isScroll()) return;
        if (m_multi == null) return;

        event1 = MotionEvent.obtain(e);
        if (m_pinchStart != null) m_pinchStart.touchAction(m_nProc);

        recycleEvent();
        return;
    }

    @Override
    public void onBSPinched(MotionEvent e) {
        if (e == null) return;
        if (m_canvas.isScroll()) return;

        event1 = MotionEvent.obtain(e);
        if (m_pinch != null) {
            m_pinch.touchAction(m_nProc);
        }

        recycleEvent();
        return;
    }

    /**
     * Dropped while the canvas is scrolling; otherwise event1 is the gesture's first point and
     * event2 the current one, from which ScrollAction derives the drag offset.
     */
    @Override
    public void onBSScroll(MotionEvent e1, MotionEvent e2) {
        if (e1 == null) return;
        if (e2 == null) return;
        if (m_canvas.isScroll()) return;

        event1 = copyMotionEvent(e1);
        event2 = copyMotionEvent(e2);

        m_scroll.touchAction(m_nProc);

        recycleEvent();
        return;
    }

    /**
     * Runs even while scrolling, since it is the step that ends a drag and may start inertial
     * scrolling.
     */
    @Override
    public void onBSScrollEnd(MotionEvent e1, MotionEvent e2) {
        if (e1 == null) return;
        if (e2 == null) return;

        event1 = copyMotionEvent(e1);
        event2 = copyMotionEvent(e2);

        m_scrollEnd.touchAction(m_nProc);

        recycleEvent();
    }

    /**
     * The position check runs before the action so SingleTapAction can see whether the tap opens
     * the main menu.
     */
    @Override
    public void onBSSingleTapConfirmed(MotionEvent e) {
        if (e == null) return;
        if (isTouchEventEnable() == false) return;
        event1 = copyMotionEvent(e);

        chkTouchPosition();

        m_stap.touchAction(m_nProc);

        recycleEvent();
        return;
    }

    /**
     * Sets the main-menu flag only when the option menu is visible, no scroll is running and the
     * tap lies in the top fifth of the display height.
     */
    private void chkTouchPosition() {
        if (!m_canvas.isOptionMenuVisible()) {
            setMainMenuDisplpay(false);
            return;
        }
        if (m_canvas.isScroll()) {
            setMainMenuDisplpay(false);
            return;
        }
        int height = m_Display.getHeight();
        int ey = (int) event1.getY();
        // Example: with a display height of 1280, yLimit is 256, so a tap at y = 200 sets the flag
        // and one at y = 300 clears it. The comparison uses the copied event, which is already
        // mirrored in wide mode.
        int yLimit = (int) (height * 0.2);
        if (ey <= yLimit) {
            setMainMenuDisplpay(true);
            return;
        }
        setMainMenuDisplpay(false);
        return;
    }

    /** WIDE表示の場合は座標を反転したコピーを作る */
    private MotionEvent copyMotionEvent(MotionEvent e) {
        // The copy is owned by the caller and must be recycled; recycleEvent does that after each
        // action.
        MotionEvent copy = MotionEvent.obtain(e);
        if (m_fWideMode) {
            // Example: with a real display of 800 x 480, a touch at (100, 50) becomes (700, 430).
            copy.setLocation(m_rcRealDisp[2] - (int) e.getX(), m_rcRealDisp[3] - (int) e.getY());
        }
        return copy;
    }

    @Override
    public void onBSSingleTapUp(MotionEvent e) {
    }

    @Override
    public void onBSSwipe(MotionEvent e1, MotionEvent e2) {
        if (e1 == null) return;
        if (e2 == null) return;

        event1 = copyMotionEvent(e1);
        event2 = copyMotionEvent(e2);

        m_swipe.touchAction(m_nProc);

        recycleEvent();
        return;
    }

    /**
     * Has no event to copy; FinishAction's init releases the gesture and sends any pending key.
     */
    @Override
    public void onBSTouchFinish() {
        m_finish.touchAction(m_nProc);
    }

    /**
     * Returns false without passing the event on when touch is disabled. The checks guarded by
     * isTouchStart apply only to a new gesture, so events of a gesture that has already begun
     * still get through.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouchEventEnable()) {
            return false;
        }

        if (!isTouchStart()) {
            // A pending page turn blocks new gestures until both page flags are cleared.
            if (m_fTouchNext || m_fTouchPrev) return false;
        }

        if (!isTouchStart()) {
            if (m_canvas.isRotationExec()) {
                return false;
            }
        }

        if (!isTouchStart()) {
            if (m_canvas.getActionOptionMenuCode() != -1) {
                // オプションメニューを選択している場合はタッチイベントを無視
                return false;
            }
        }


        // Any new touch halts inertial scrolling at once; passing true forces the stop path in
        // both scroll modes.
        if (m_fdragScrollAfter) {
            dragScrollAfterMove(true);
            dragScrollBunkoIllustAfterMove(true);
        }

        // init refreshes the procedure code, scroller and illustration references on each event;
        // if the scroller is not ready the event is refused.
        if (!init()) return false;

        BSFace face = m_canvas.m_face;
        if (null != face && face.isRotation()) {
            int rotation = m_Display.getOrientation();
            // When the display orientation no longer matches the canvas rotation, the event is
            // dropped. If both orientation codes have the same parity, for example 0 and 2, the
            // configuration handler is called directly to refresh the UI.
            if (m_canvas.BSgetRotation() != rotation) {
                // 同様なったらUIを更新
                if ((m_canvas.BSgetRotation() % 2) == (rotation % 2)) {
                    m_parent.onConfigurationChanged(m_parent.getResources().getConfiguration());
                }
                // タッチ無効
                return false;
            }
        }

        // Only events that pass every gate reach the base class handler, and only for them is true
        // returned.
        super.onTouchEvent(event);
        return true;
    }



    //------------------------------------------------------------//
    //	public method
    //------------------------------------------------------------//
    /**
     * 画面の回転後のリスナー
     */
    public boolean onTouchRScrlRotaiton() {
        // タッチイベント無効
        setTouchEventEnable(false);
        // タッチイベントのリセット
        resetTouchEvent();
        return true;
    }

    /**
     * Ends a pinch without a redraw, unlike PinchEndAction, and copies the final scroller scale
     * back to the canvas. Does nothing unless a pinch is in progress.
     */
    public void pinchEnd() {
        if (!m_fMultiTouch) return;

        touchRScrlScalingEnd(false);
        touchRScrlScalingSeqScrl();
        m_rscrl.exitRScrlZoom();
        m_canvas.m_nScale = m_rscrl.getScale();
    }

    /**
     * Stores the key for later delivery rather than sending it; FinishAction or keyPressed sends
     * it.
     */
    public void setKeyPressed(int nKey) {
        // WIDE表示時は方向キーを変換
        if (m_fWideMode) {
            // In wide mode key 20 becomes 21 and 19 becomes 22; every other code is kept.
            if (nKey == 20) {
                nKey = 21;
            } else if (nKey == 19) {
                nKey = 22;
            }
        }
        m_nTouchEndKey = nKey;
    }

    public void setMainMenuDisplpay(boolean fMainMenuDisplpay) {m_fMainMenuDisplpay = fMainMenuDisplpay;}

    public void setTouchDragEnable(boolean fEnable) {m_fTouchDragEnable = fEnable;}

    /**
     * Blocks the calling thread, polling every 40 ms, until the current gesture is finished; an
     * interrupt ends the wait early and the flag is set anyway.
     */
    public void setTouchEventEnable(boolean fEnable) {
        while (isTouchStart()) {
            try {
                Thread.sleep(40);
            } catch (Exception e) {
                break;
            }
        }
        setTouchEventEnableFlag(fEnable);
        // Disabling also ends any pinch without redraw and stops drag and inertial scrolling, so
        // no drag state survives the disable.
        if (!fEnable) {
            touchRScrlScalingEnd(false);
            // イベント無効の場合にスクロールを停止
            stopTouchDragScrl();
        }
    }

    public void stopTouchDragScrl() {
        if (m_canvas.m_rscrl != null) {
            // While the canvas is scrolling the draw thread is released before the drag is
            // finished.
            if (m_canvas.isScroll()) m_canvas.m_dl.setDLThreadWaitFlag(false);
            stopDrabScrllRScrl();
        }
        if (getBunkoIllustClass() != null) {
            stopDrabScrllBunkoIllust();
        }
        // タッチ系のフラグクリア
        super.stopTouchEvent();
    }




    /**
     * Clears the drag flag and releases the draw thread that drag and pinch handling paused, then
     * ends the multi-touch state. Only with fRedraw is the canvas marked for update and repainted.
     */
    public void touchRScrlScalingEnd(boolean fRedraw) {
        m_syncRScrlProc.setTouchDrag(false);
        AbstractBSDL dl = m_canvas.m_dl;
        if (dl != null) dl.setDLThreadWaitFlag(false);
        m_fMultiTouch = false;
        if (!fRedraw) return;
        m_canvas.setUpdate(true);
        m_canvas.repaint();
    }

    /**
     * Sends the key at once, with the same wide-mode key mapping as setKeyPressed; any key queued
     * before is overwritten and never sent.
     */
    public void keyPressed(int nKey) {
        setKeyPressed(nKey);
        keyPressed();
        m_nTouchEndKey = 0;
    }

    public void touchRScrlScalingEnd() {touchRScrlScalingEnd(true);}




    //------------------------------------------------------------//
    //	private method
    //------------------------------------------------------------//

    /** 各タッチイベントクラスの生成                                       */
    private void createTouchClass() {
        // Each action matches the onBS callback that dispatches to it.
        m_none = new NoneAction();
        m_down = new DownAction();
        m_stap = new SingleTapAction();
        m_dtap = new DoubleTapAction();
        m_long = new LongPressAction();
        m_scroll = new ScrollAction();
        m_scrollEnd = new ScrollEndAction();
        m_swipe = new SwipeAction();
        m_finish = new FinishAction();

        // マルチタッチクラスの生成
        m_multi = new BSMultiTouch();
        // The pinch actions are created together with the BSMultiTouch helper their handlers rely
        // on.
        m_pinchStart = new PinchStartAction();
        m_pinch = new PinchAction();
        m_pinchUp = new PinchUpAction();
        m_pinchEnd = new PinchEndAction();
    }


    /**
     * One inertia step for the scroller: the stored speed is reused as the drag offset, so the
     * view moves as if dragged by that many pixels. Does nothing once the inertia flag is cleared,
     * so a timer tick after an outside stop only lets the speed decay.
     */
    private void dragScrollAfter(boolean fStop) {
        if (!m_fdragScrollAfter) return;
        m_touchAfterCoor = null;
        m_touchAfterCoor = new Coordinate(this.m_ptAfterMove[0], this.m_ptAfterMove[1]);
        if (fStop) {
            dragScrollRScrlEnd();
        } else {
            dragScrollRScrl();
        }
        // After the final step the scroller is asked for its next continuous-scroll step.
        if (fStop) {
            m_rscrl.getNextStepRScrlSeqScrl();
        }
    }


    /**
     * スクロール停止時の吹き出しスクロールの再開
     */
    private void dragScrollAfterBalloon() {
        // ドラッグしている場合は吹き出しの再生成
        if (m_fBalloonDrag) {
            // Clearing the flag first makes this run once per balloon drag.
            m_fBalloonDrag = false;
            // 吹き出し画面の場合は吹き出しリストを生成
            if (m_rscrl.createRScrlballoonList(false, false)) {
                // The search starts at the current balloon index and takes the first balloon that
                // accepts a click, so balloons before the current one are never chosen.
                int i = m_rscrl.m_nBalloonIndex;
                boolean fIndex = false;
                for (; i < m_rscrl.m_nBalloonListCount; i++) {
                    if (m_rscrl.isScrlBalloonClickEvent(i)) {
                        m_rscrl.m_nBalloonIndex = i;
                        fIndex = true;
                        break;
                    }
                }
                if (fIndex) return;
            }
            // Reached when the list cannot be built or no clickable balloon remains; the back key
            // is sent immediately.
            keyPressed(ResOptionMenu.BACK.getKeyCode());
        }
    }


    /**
     * Chooses the reference sample for the release speed and sets m_touchAfterCoor to the offset
     * from it to the release point; the chosen slot is left in m_nMoveStack for the caller to
     * read.
     */
    private boolean dragScrollAfterInterval(MotionEvent e2) {
        // 最新のスタックから遡り、Δtを超えるまでの最古のスタックを参照点として使う
        int i = (m_nMoveStack + MOVE_AFTER_STACK - 1);
        for (int nIndex = 0; nIndex < MOVE_AFTER_STACK; nIndex++) {
            // The walk starts at the most recently written slot and goes back. Example: with
            // m_nMoveStack at 3, slot 2 was written last, so i is 7 and the slots visited are 2,
            // 1, 0, 4, 3.
            int nStack = (i - nIndex) % MOVE_AFTER_STACK;
            // Empty slots, marked by a zero time, are skipped and never chosen.
            if (m_flMoveStackTime[nStack] == 0) continue;
            m_nMoveStack = nStack;
            float fOffsetTime = e2.getEventTime() - m_flMoveStackTime[nStack];
            // The newest sample more than MOVE_AFTER_TIME_INTERVAL ms older than the release is
            // used; if none is that old, the walk ends on the oldest non-empty slot it saw.
            if (fOffsetTime <= MOVE_AFTER_TIME_INTERVAL) continue;
            break;
        }
        m_touchBeforeCoor = new Coordinate(m_ptMoveStackPoint[m_nMoveStack][0], m_ptMoveStackPoint[m_nMoveStack][1]);
        // 参照点からの移動量
        m_touchAfterCoor = m_touchBeforeCoor.getOffset(e2);
        return true;
    }




    /**
     * スクロール停止後の画面表示の位置変更
     */
    private boolean dragScrollAfterMove(boolean fStop) {
        // Returns false with no scroller, which also ends a running timer.
        if (m_rscrl == null) return false;
        if (m_canvas.m_rscrl == null) return false;
        // 速度を減衰させる
        int[] ptAfterMove = new int[2];
        // The decay works on a copy, and the undecayed speed stays in m_ptAfterMove during
        // dragScrollAfter, so each tick moves by the previous speed. Example: a speed of 100 moves
        // by 100 on this tick and the stored speed becomes 90. A stored 5 decays to 4 on both
        // axes, so that tick stops instead of moving.
        BSLib.copyPOINT(ptAfterMove, m_ptAfterMove);
        ptAfterMove[0] = (int) (ptAfterMove[0] * 0.9);
        ptAfterMove[1] = (int) (ptAfterMove[1] * 0.9);
        // 移動量がしきい値を切った場合は停止
        if (((Math.abs(ptAfterMove[0]) < 5)) &&
                ((Math.abs(ptAfterMove[1]) < 5))) fStop = true;
        dragScrollAfter(fStop);
        m_ptAfterMove = ptAfterMove;
        // スクロール停止なら以降の処理を行わない
        if (fStop) {
            // The stop path clears the inertia flag, rebuilds balloon state after a balloon drag
            // and requests garbage collection; returning false tells the timer to stop.
            m_fdragScrollAfter = false;
            dragScrollAfterBalloon();
            System.gc();
            return false;
        }
        return true;
    }

    /**
     * Moves the illustration view by the current drag offset, clamped to the illustration bounds,
     * and asks the illustration to draw at the result.
     */
    private void dragScrollBunkoIllust() {
        if (m_bunkoIll == null) return;
        // Skipped unless the canvas reports the top procedure as looping, and while the
        // synchronized procedure is busy.
        if (!m_canvas.isProcLoop(m_canvas.getProcSP() - 1)) return;
        if (m_syncRScrlProc.isProcJudge()) return;

        int[] ptDisp = new int[2];
        // ドラッグ開始

        setupTouchBunkoIllust(ptDisp);
        // Scaling converts a screen offset into image pixels: at m_nScale 200 a 60 pixel drag
        // moves 30 pixels. It is applied only when BSLib.isZoom returns something other than 1.
        int[] ptPaint = new int[2];
        int nScale = BSLib.isZoom(m_nScale);
        if (nScale != 1) {
            ptPaint[0] = ptDisp[0] + m_touchAfterCoor.getX() * 100 / m_nScale;
            ptPaint[1] = ptDisp[1] + m_touchAfterCoor.getY() * 100 / m_nScale;
        } else {
            ptPaint[0] = ptDisp[0] + m_touchAfterCoor.getX();
            ptPaint[1] = ptDisp[1] + m_touchAfterCoor.getY();
        }

        // Clamping is done in the turned frame, where x and y are swapped in wide mode, and the
        // result is turned back afterwards.
        int[] rcDisp = new int[4];
        int[] rcPlaneRect = new int[4];
        // WIDE表示の場合は座標を変換
        widePointTurn(ptPaint, ptPaint);
        wideRectTurn(rcDisp, m_rcDisp);
        wideRectTurn(rcPlaneRect, m_rcPlaneRect);
        // Keeps the view inside the illustration. Example: plane at x 0 with width 1000 and view
        // width 400: an x of -20 becomes 0 and 700 becomes 600.
        if (ptPaint[0] < rcPlaneRect[0]) {
            ptPaint[0] = rcPlaneRect[0];
        } else if ((ptPaint[0] + rcDisp[2]) > (rcPlaneRect[0] + rcPlaneRect[2])) {
            ptPaint[0] = rcPlaneRect[0] + rcPlaneRect[2] - rcDisp[2];
        }
        if (ptPaint[1] < rcPlaneRect[1]) {
            ptPaint[1] = rcPlaneRect[1];
        } else if ((ptPaint[1] + rcDisp[3]) > (rcPlaneRect[1] + rcPlaneRect[3])) {
            ptPaint[1] = rcPlaneRect[1] + rcPlaneRect[3] - rcDisp[3];
        }
        // 画像が表示領域より小さい場合は中央に寄せる
        if (rcPlaneRect[2] < rcDisp[2]) {
            // When the illustration is narrower or shorter than the view, this replaces the
            // clamped value on that axis.
            ptPaint[0] = CommonHelpers.mapIndex(rcPlaneRect[2], rcDisp[2], 2, rcPlaneRect[0]);
        }
        if (rcPlaneRect[3] < rcDisp[3]) {
            ptPaint[1] = CommonHelpers.mapIndex(rcPlaneRect[3], rcDisp[3], 2, rcPlaneRect[1]);
        }
        // 表示で扱う座標を実座標系に戻す
        widePointTurn(ptPaint, ptPaint);
        // m_dragPaintScrlを使って再描画
        BSLib.setPOINT(m_dragPaintScrl, ptPaint[0], ptPaint[1]);
        // m_dragPaintScrl keeps the last painted position; the page-over check and the end of the
        // drag read it later.
        m_bunkoIll.drawIllustImage(m_dragPaintScrl);
    }

    /**
     * Starts inertial scrolling of the illustration after a release, only if the release path set
     * the inertia flag.
     */
    private boolean dragScrollBunkoIllustAfter(MotionEvent e2) {
        if (m_fdragScrollAfter == true) {
            dragScrollAfterInterval(e2);
            // Time between the release and the reference sample chosen by dragScrollAfterInterval.
            float fOffsetTime = e2.getEventTime() - m_flMoveStackTime[m_nMoveStack];
            // 経過時間から速度を算出する
            if (fOffsetTime > 0) {
                int x = m_touchAfterCoor.getX();
                int y = m_touchAfterCoor.getY();
                int[] tmp = new int[2];
                tmp[0] = x;
                tmp[1] = y;
                // Speed is offset times MOVE_AFTER_TIMEOUT divided by the elapsed ms. Example: 200
                // pixels in 120 ms gives 200 * 60 / 120 = 100 per tick. The first step runs at
                // once, and the timer starts only if that step did not already stop.
                m_ptAfterMove[0] = tmp[0] * MOVE_AFTER_TIMEOUT / (int) fOffsetTime;
                m_ptAfterMove[1] = tmp[1] * MOVE_AFTER_TIMEOUT / (int) fOffsetTime;
                if (dragScrollBunkoIllustAfterMove(false)) SetBunkoIllustTimer(20);
            } else {
                // 慣性スクロールしない
                m_fdragScrollAfter = false;
                System.gc();
            }
        }
        return true;
    }

    /** 慣性スクロールが止まるまで定期的に移動させる */
    private void SetBunkoIllustTimer(final long timeout) {
        // Handler() with no looper binds to the calling thread's looper, so ticks run on the
        // thread that released the drag; each tick reschedules itself every timeout ms until the
        // move step returns false.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (!dragScrollBunkoIllustAfterMove(false)) {
                    removeMessages(0);
                    return;
                }
                sendMessageDelayed(obtainMessage(0), timeout);
            }
        };
        // Each call creates a new Handler, so overlapping calls give independent timers.
        handler.sendMessageDelayed(handler.obtainMessage(0), timeout);
    }

    /**
     * One illustration inertia step: stop finishes the drag, otherwise the speed becomes the drag
     * offset. No effect when inertia is off.
     */
    private void dragScrollBunkoIllustAfter(boolean fStop) {
        if (m_fdragScrollAfter) {
            if (fStop) {
                dragScrollBunkoIllustEnd();
            } else {
                m_touchAfterCoor = null;
                m_touchAfterCoor = new Coordinate(m_ptAfterMove[0], m_ptAfterMove[1]);
                dragScrollBunkoIllust();
            }
        }
    }

    /**
     * Same decay as dragScrollAfterMove, 0.9 per tick with a stop below 5 on both axes, applied to
     * the illustration; the previous speed is used for the move before the decayed value is
     * stored.
     */
    private boolean dragScrollBunkoIllustAfterMove(boolean fStop) {
        if (m_bunkoIll == null) return false;
        if (getBunkoIllustClass() == null) return false;
        // 速度を減衰させる
        int[] ptAfterMove = new int[2];
        BSLib.copyPOINT(ptAfterMove, m_ptAfterMove);
        ptAfterMove[0] = (int) (ptAfterMove[0] * 0.9);
        ptAfterMove[1] = (int) (ptAfterMove[1] * 0.9);
        // 移動量がしきい値を切った場合は停止
        if (((Math.abs(ptAfterMove[0]) < 5)) &&
                ((Math.abs(ptAfterMove[1]) < 5))) fStop = true;
        dragScrollBunkoIllustAfter(fStop);
        m_ptAfterMove = ptAfterMove;
        // スクロール停止なら以降の処理を行わない
        if (fStop) {
            m_fdragScrollAfter = false;
            System.gc();
            return false;
        }
        return true;
    }


    /**
     * Releases the draw thread and clears the drag flag, only when a drag is in progress. Returns
     * true when no inertia is running, which the release path uses to turn inertia on.
     */
    private boolean dragScrollBunkoIllustEnd() {
        if (m_bunkoIll == null) return false;
        if (m_syncRScrlProc.getTouchDrag() == false) return false;
        m_canvas.m_dl.setDLThreadWaitFlag(false);
        // ドラッグフラグOFF
        m_syncRScrlProc.setTouchDrag(false);
        return (!m_fdragScrollAfter);
    }

    /**
     * Records a page turn for an overshoot and returns the paint position. nIndex 0 means the
     * right end was passed and 1 the left end; wide mode and left binding each add 2, so with both
     * set the direction is unchanged after the modulo.
     */
    private int dragScrollChangePage(int nPos, int nPlane, int nPlaneLen, int nDispLen, int nIndex) {
        int nRet = nPos;
        int nPageNo = m_rscrl.getRScrlPageNo();
        int nPageCount = m_canvas.m_face.getFileMax();
        // WIDE表示・左とじの場合は方向を変換
        if (m_fWideMode) nIndex += 2;
        if (m_fLeftBinding) nIndex += 2;
        nIndex %= 4;
        // Cases 0 and 3 request the previous page, 1 and 2 the next. When that page exists, nPos
        // is returned unchanged; on the first or last page the flag is still set, but the view
        // snaps to one end instead.
        switch (nIndex) {
            case 0 : { // ページ戻し
                m_fTouchPrev = true;
                if (nPageNo > 0) break;
                // Example on page 0: plane 0, length 1000, view 400 gives 600, the right end.
                nRet = nPlane + nPlaneLen - nDispLen;
            }
            break;
            case 1 : { // ページ送り
                m_fTouchNext = true;
                if (nPageCount - 1 > nPageNo) break;
                nRet = nPlane;
            }
            break;
            case 2 : { // ページ送り
                m_fTouchNext = true;
                if (nPageCount - 1 > nPageNo) break;
                nRet = nPlane + nPlaneLen - nDispLen;
            }
            break;
            case 3 : { // ページ戻し
                m_fTouchPrev = true;
                if (nPageNo > 0) break;
                nRet = nPlane;
            }
            break;
            default :
                break;
        }
        return nRet;
    }

    /**
     * Corrects the x of the drag end position in the turned frame. A margin of half the view width
     * lets the view run past either end before a page turn is requested.
     */
    private int dragScrollCheckPageOver() {
        // ドラッグ終了時の座標がページオーバーしている場合
        int i = 0;
        int[] disp = new int[4];
        int[] plane = new int[4];
        wideRectTurn(disp, m_rcDisp);
        wideRectTurn(plane, m_rcPlaneRect);
        int nPaintX = m_dragPaintScrl[0];
        int nPlaneLen = plane[2];
        int nDispLen = disp[2];
        int nPlane = plane[0];
        int nMar = nDispLen / 2;
        // 画像領域が表示領域より小さい場合の補正
        if (nPlaneLen < nDispLen) {
            nMar = CommonHelpers.mapIndex(nDispLen, nPlaneLen, 2, nMar);
        }
        // Example: plane 0 to 1000, view 400, margin 200. x 900 ends at 1300 >= 1200, a page turn.
        // x 700 ends at 1100 and is pulled back to 600. x -100 is within the margin and becomes 0.
        // x -250 is past the margin, a page turn the other way.
        if (nPaintX + nDispLen >= nPlane + nPlaneLen + nMar) {
            i = dragScrollChangePage(nPaintX, nPlane, nPlaneLen, nDispLen, 0);
            // An unchanged value means a turn was requested, so it is returned without the
            // small-plane correction below.
            if (i == nPaintX ) return i;
            nPaintX = i;
        } else if (nPaintX + nDispLen >  nPlane + nPlaneLen) {
            nPaintX = nPlane + nPlaneLen - nDispLen;
        } else if (nPaintX > nPlane - nMar) {
            if (nPaintX < nPlane) nPaintX = nPlane;
        } else {
            i = dragScrollChangePage(nPaintX, nPlane, nPlaneLen, nDispLen, 1);
            if ( i == nPaintX) return i;
            nPaintX = i;
        }
        // 画像領域が表示領域より小さい場合の補正
        if (nPlaneLen < nDispLen) {
            // Same small-plane correction as in dragging, overriding the end position.
            nPaintX = CommonHelpers.mapIndex(nPlaneLen, nDispLen, 2, nPlane);
        }
        return nPaintX;
    }

    /**
     * Moves the scroller view by the drag offset: the two-bank page is set up first, then the
     * paint point is clamped and rendered to the current bank.
     */
    private void dragScrollRScrl() {
        if (m_rscrl  == null) return;
        if (m_syncRScrlProc.isProcJudge()) return;
        int nBank = m_rscrl.getRScrlBank();

        int[] ptDisp = new int[2];

        // On the first call of a drag this also captures scale and view size.
        setupTouchRScrlScroll(ptDisp, nBank);
        int[] ptPaint = new int[2];
        // m_nScale is treated as a percentage: at 150 a drag of 90 screen pixels moves 60 page
        // pixels.
        ptPaint[0] = ptDisp[0] + m_touchAfterCoor.getX() * 100 / m_nScale;
        ptPaint[1] = ptDisp[1] + m_touchAfterCoor.getY() * 100 / m_nScale;
        int[] rcDisp = new int[4];
        int[] rcPlaneRect = new int[4];
        widePointTurn(ptPaint, ptPaint);
        wideRectTurn(rcDisp, m_rcDisp);
        wideRectTurn(rcPlaneRect, m_rcPlaneRect);
        // Vertical clamp and small-plane correction come before horizontal; the axes are
        // independent, so the order does not change the result.
        if (ptPaint[1] < rcPlaneRect[1]) {
            ptPaint[1] = rcPlaneRect[1];
        } else if ((ptPaint[1] + rcDisp[3]) > (rcPlaneRect[1] + rcPlaneRect[3])) {
            ptPaint[1] = rcPlaneRect[1] + rcPlaneRect[3] - rcDisp[3];
        }
        if (rcPlaneRect[3] < rcDisp[3]) {
            ptPaint[1] = CommonHelpers.mapIndex(rcPlaneRect[3], rcDisp[3], 2, rcPlaneRect[1]);
        }
        if (ptPaint[0] < rcPlaneRect[0]) {
            ptPaint[0] = rcPlaneRect[0];
        } else if ((ptPaint[0] + rcDisp[2]) > (rcPlaneRect[0] + rcPlaneRect[2])) {
            ptPaint[0] = rcPlaneRect[0] + rcPlaneRect[2] - rcDisp[2];
        }
        if (rcPlaneRect[2] < rcDisp[2]) {
            ptPaint[0] = CommonHelpers.mapIndex(rcPlaneRect[2], rcDisp[2], 2, rcPlaneRect[0]);
        }
        // 表示で扱う座標を実座標系に戻す
        widePointTurn(ptPaint, ptPaint);
        // m_dragPaintScrlを使って再描画
        BSLib.setPOINT(m_dragPaintScrl, ptPaint[0], ptPaint[1]);
        // The drag is finished later by dragScrollRScrlRenderEnd in dragScrollRScrlEnd.
        m_rscrl.dragScrollRScrlRender(m_dragPaintScrl, nBank, false);
    }

    /**
     * Scroller counterpart of dragScrollBunkoIllustAfter; when the elapsed time is zero or
     * negative it also ends any balloon drag instead of starting inertia.
     */
    private boolean dragScrollRScrlAfter(MotionEvent e2) {
        if (m_fdragScrollAfter == true) {
            dragScrollAfterInterval(e2);
            float fOffsetTime = e2.getEventTime() - m_flMoveStackTime[m_nMoveStack];
            if (fOffsetTime > 0) {
                int x = m_touchAfterCoor.getX();
                int y = m_touchAfterCoor.getY();
                int[] tmp = new int[2];
                tmp[0] = x;
                tmp[1] = y;
                // Example: an offset of 150 over 90 ms gives 150 * 60 / 90 = 100 per 20 ms tick.
                m_ptAfterMove[0] = tmp[0] * MOVE_AFTER_TIMEOUT / (int) fOffsetTime;
                m_ptAfterMove[1] = tmp[1] * MOVE_AFTER_TIMEOUT / (int) fOffsetTime;
                if (dragScrollAfterMove(false)) SetRScrlTimer(20);
            } else {
                // 慣性スクロールしない
                m_fdragScrollAfter = false;
                dragScrollAfterBalloon();
                System.gc();
            }
        }
        return true;
    }

    /** 慣性スクロールが止まるまで定期的に移動させる */
    private void SetRScrlTimer(final long timeout) {
        // Same self-rescheduling pattern as SetBunkoIllustTimer, driving dragScrollAfterMove.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (!dragScrollAfterMove(false)) {
                    removeMessages(0);
                    return;
                }
                sendMessageDelayed(obtainMessage(0), timeout);
            }
        };
        handler.sendMessageDelayed(handler.obtainMessage(0), timeout);
    }

    /**
     * Ends a scroller drag. Returns true only when no page turn is pending, no pinch is active and
     * no inertia is running; then the drag flag stays set so the inertia steps can keep dragging.
     * Otherwise the flag is cleared and false is returned.
     */
    private boolean dragScrollRScrlEnd() {
        if (m_rscrl == null) return false;
        if (m_syncRScrlProc.getTouchDrag() == false) return false;
        int nBank = m_rscrl.getRScrlBank();
        // Both banks lose their offscreen flag on every path.
        m_rscrl.m_fEnableOffscr[nBank] = false;
        m_rscrl.m_fEnableOffscr[nBank ^1] = false;
        m_canvas.m_dl.setDLThreadWaitFlag(false);
        // The point is turned into the display frame so dragScrollCheckPageOver can correct its x
        // there, then turned back; in wide mode that x is the stored y.
        widePointTurn(m_dragPaintScrl, m_dragPaintScrl);
        m_dragPaintScrl[0] = dragScrollCheckPageOver();
        widePointTurn(m_dragPaintScrl, m_dragPaintScrl);
        if (m_fTouchNext || m_fTouchPrev) {
            // A page turn during a balloon drag queues the back key and ends the balloon drag.
            if (m_fBalloonDrag) {
                // ドラッグを吹き出しではなくポップアップにする
                setKeyPressed(ResOptionMenu.BACK.getKeyCode());
                m_fBalloonDrag = false;
            }
        } else if (!m_fMultiTouch) {
            // The only path that leaves the drag flag set; it is the case dragScrollReleasedRScrl
            // turns into inertial scrolling.
            if (!m_fdragScrollAfter) {
                m_rscrl.dragScrollRScrlRenderEnd(m_dragPaintScrl, nBank);
                return true;
            }
        }
        // ドラッグフラグOFF
        m_syncRScrlProc.setTouchDrag(false);
        m_rscrl.dragScrollRScrlRenderEnd(m_dragPaintScrl, nBank);
        return false;
    }

    /**
     * Turns inertia on exactly when dragScrollBunkoIllustEnd reports that none is running.
     */
    private void dragScrollReleasedBunkoIllust() {
        boolean nRet = dragScrollBunkoIllustEnd();
        m_fdragScrollAfter = nRet;
    }

    private void dragScrollReleasedRScrl(MotionEvent e2) {
        // 連続スクロール中でページ移動していない場合のみ
        if (!m_fRScrlSeqScrl) return;
        // Only in continuous-scroll mode and with no page turn pending is the drag ended here and
        // its result made the inertia flag.
        if (m_fTouchPrev || m_fTouchNext) return;
        boolean nRet = dragScrollRScrlEnd();
        m_fdragScrollAfter = nRet;
    }



    /**
     * Returns the bunko illustration object, or null when any link of the chain is null.
     */
    private BSBunkoIllust getBunkoIllustClass() {
        if (m_canvas.m_bunko == null) return null;
        if (m_canvas.m_bunko.m_bunkoEvt == null) return null;
        if (m_canvas.m_bunko.m_bunkoEvt.m_bunkoIllust == null) return null;
        return (m_canvas.m_bunko.m_bunkoEvt.m_bunkoIllust);
    }


    /**
     * 利用するEvent,Modelのリソースの取得
     * また、Event処理の有効・無効フラグを取得
     * @return TRUE : 処理可能
     *		  FALSE : Eventに空がある場合等は処理できない
     */
    private boolean init() {
        // The procedure code is the entry below the stack pointer, the top of the canvas's
        // procedure stack; it is what every action receives through touchAction.
        int nIndex = m_canvas.getProcSP();
        m_nProc = m_canvas.getProcStack(nIndex - 1);
        m_rscrl = m_canvas.m_rscrl;
        m_bunkoIll = getBunkoIllustClass();
        // スクロール機能が必要は処理のみチェック
        m_fRScrlSeqScrl = false;
        // Left binding comes from the face when a scroller exists, and is overridden by the bunko
        // setting when a bunko object exists.
        m_fLeftBinding = false;

        if (m_rscrl != null) {
            // Event処理の有効・無効チェック
            if (m_rscrl.isEventReady() == true) return false;
            // Continuous-scroll state is cached per event; touchMoveRScrlDrag, the tap handlers
            // and the pinch end read this cached value.
            m_fRScrlSeqScrl = m_rscrl.isRScrlSeqScrl();
            // 綴じ方向
            m_fLeftBinding = m_canvas.m_face.isLeftBinding();
        }
        if ( m_canvas.m_bunko != null ) {
            m_fLeftBinding = m_canvas.m_bunko.isLeftBinding();
        }

        // Returns true even with neither a scroller nor a bunko object.
        return true;
    }

    private synchronized boolean isTouchEventEnable() {return m_fTouchEventEnable;}

    /**
     * Double-tap and every pinch step need both drag and pinch enabled.
     */
    private boolean isTouchPinchEnable() {
        if (!m_fTouchDragEnable) return false;
        return m_fTouchPinchEnable;
    }


    /**
     * Each -1 argument disables that direction; the switch cases match the SWIPE constants.
     */
    private void onSwipeToKeypressed(int nDirection, int nRight, int nUp, int nLeft, int nDown) {
        // Example: in wide mode a swipe up (1) becomes right (0) and picks nRight; setKeyPressed
        // then remaps the key again if it is 20 or 19.
        nDirection = wideKeyTurn(nDirection);
        switch (nDirection) {
            case 0 : // 右
                if (nRight == -1) break;
                setKeyPressed(nRight);
                break;
            case 1 : // 上
                if (nUp == -1) break;
                setKeyPressed(nUp);
                break;
            case 2 : // 左
                if (nLeft == -1) break;
                setKeyPressed(nLeft);
                break;
            case 3 : // 下
                if (nDown == -1) break;
                setKeyPressed(nDown);
                break;
        }
    }


    /**
     * Synchronized so pinch updates do not interleave; computes a new scale from the finger spread
     * and applies it only when it differs from the current one.
     */
    private synchronized void pinchRScrlScaling(MotionEvent e1) {
        // ローテーション動作時にタッチを止める
        if (m_canvas.isRotationExec()) return;
        // Runs only after setupRScrlPinch set the multi-touch flag.
        if (m_fMultiTouch == false) return;
        if (m_syncRScrlProc.isProcJudge()) return;
        // ドラッグ開始フラグ
        m_syncRScrlProc.setTouchDrag(true);

        ////////////////////////////////////////////////////////////////////////
        // スケール率の算出
        int nScale = 0;

        int nRealWidth = m_rcRealDisp[2];
        int nRealHeight = m_rcRealDisp[3];

        // 描画スレッドを一時止める
        m_canvas.m_dl.setDLThreadWaitFlag(true);
        // スケール率の算出
        nScale = (int) (m_multi.getMultiMoveScale(e1, nRealWidth, nRealHeight, m_fWideMode) * 100);
        // A zero ratio is ignored; the drag flag and the paused draw thread stay set until
        // touchRScrlScalingEnd clears them.
        if (nScale == 0) return;
        // The ratio is applied to the baseline from pinch start or the last finger lift, not to
        // the current scale. Example: baseline 150 and ratio 1.2 give 120 * 150 / 100 = 180, cut
        // to m_nScaleMAX if that is 160.
        nScale = (nScale * m_nScale) / 100;
        if (nScale > m_nScaleMAX) {
            nScale = m_nScaleMAX;
        } else if (nScale < m_nScaleMIN) {
            nScale = m_nScaleMIN;
        }

        //////////////////////////////////////////////////////////////////////////////
        // ポインタの中心を基点にZOOM処理
        // スケール率が現在値と異なる場合のみ処理
        int nOldScale = m_rscrl.getScale();
        // Equal scales skip the page reset and repaint.
        if (nOldScale != nScale) {
            // RSCRLのZOOM処理
            int nBank = m_rscrl.getRScrlBank();
            // The current bank's page offset is adjusted for the change from old to new scale
            // about the multi-touch centre point and then applied with the new scale.
            int[] ptrZoom = m_rscrl.getPageOffset( nBank );
            BSRScrlZoom.getRScrlZoomPointOffset(ptrZoom, m_multi.getCenterPoint(), nOldScale, nScale);
            m_rscrl.resetRScrlPage(ptrZoom, nScale);

            m_canvas.setUpdate(true);
            m_canvas.repaint();
        }
    }

    /**
     * Recycles and clears both copied events; every onBS callback that copies events calls this
     * after its action, so the copies do not outlive one callback.
     */
    private void recycleEvent() {
        if (event1 != null) {
            event1.recycle();
            event1 = null;
        }
        if (event2 != null) {
            event2.recycle();
            event2 = null;
        }
    }

    /**
     * Clears drag offsets and the zoom-button long-press state after a rotation.
     */
    private void resetTouchEvent() {
        m_touchBeforeCoor = null;
        m_touchAfterCoor = null;
        m_fZoomButtonLongPress = false;
    }

    /**
     * Writes one sample at the write index and advances it, wrapping from 4 to 0.
     */
    private void setMoveStack(MotionEvent event) {
        this.m_ptMoveStackPoint[this.m_nMoveStack][0] = (int) event.getX();
        this.m_ptMoveStackPoint[this.m_nMoveStack][1] = (int) event.getY();
        this.m_flMoveStackTime[this.m_nMoveStack] = event.getEventTime();
        if (this.m_nMoveStack < MOVE_AFTER_STACK - 1) {
            this.m_nMoveStack += 1;
        } else {
            this.m_nMoveStack = 0;
        }
    }

    private void setScrollFlag(boolean fFlag) {
        m_canvas.setScroll(fFlag);
    }

    /**
     * Synchronized with isTouchEventEnable so the flag is read and written under the same lock.
     */
    private synchronized void setTouchEventEnableFlag(boolean fEnable) {
        m_fTouchEventEnable = fEnable;
    }

    private void setTouchStart(boolean fStart) {
        m_ftouchStart = fStart;
    }


    /**
     * On the first call of a drag, reads the view rectangle scaled by zoomScrtoDisp and the
     * illustration size; later calls reuse them. Every call reads the current illustration
     * position and marks the drag begun.
     */
    private void setupTouchBunkoIllust(int[] ptDisp) {
        if (m_syncRScrlProc.getTouchDrag() == false) {
            int[] rect = m_canvas.m_BSImage.getDisp();
            m_rcDisp = rect;
            BSLib.zoomScrtoDisp(m_rcDisp, m_rcDisp, m_nScale, 3);
            m_bunkoIll.getIllustSize(m_rcPlaneRect);
        }
        m_bunkoIll.getIllustPoint(ptDisp);

        // ドラッグ開始フラグ
        m_syncRScrlProc.setTouchDrag(true);
        // 描画スレッドを一時止める
        m_canvas.m_dl.setDLThreadWaitFlag(true);
        // スクロールフラグ
        setScrollFlag(false);
        // マーク処理を行うかどうかのタッチマーク処理
        m_canvas.resetKeyCode();
    }

    /**
     * Scroller counterpart of setupTouchBunkoIllust: the other bank (nBank ^ 1, so 0 and 1 swap)
     * is marked for offscreen use, the scroll page is set up, and the scroll start point becomes
     * the base of the drag.
     */
    private void setupTouchRScrlScroll(int[] ptDisp, int nBank) {
        int nDivBank = (nBank ^1);
        if (m_syncRScrlProc.getTouchDrag() == false) {
            m_nScale = m_rscrl.getScale();
            m_rcDisp = m_rscrl.getDisp();
            BSLib.zoomScrtoDisp(m_rcDisp, m_rcDisp, m_nScale, 0);
        }
        m_rscrl.m_fEnableOffscr[nDivBank] = true;
        m_rscrl.setupRScrlScrollPage();
        // スクロール開始点を取得する
        BSLib.copyPOINT(ptDisp, m_rscrl.m_ptScrlBegin);
        // ドラッグ開始フラグ
        m_syncRScrlProc.setTouchDrag(true);
        // 描画スレッドを一時止める
        m_canvas.m_dl.setDLThreadWaitFlag(true);
        // スクロールフラグ
        setScrollFlag(false);
        // マーク処理を行うかどうかのタッチマーク処理
        m_canvas.resetKeyCode();
    }



    /**
     * Ends an illustration drag if one is active, then forces its inertia to stop if running.
     */
    private void stopDrabScrllBunkoIllust() {
        if (m_syncRScrlProc.getTouchDrag()) {
            dragScrollBunkoIllustEnd();
        }
        if (m_fdragScrollAfter) {
            dragScrollBunkoIllustAfterMove(true);
        }
    }

    /**
     * Ends a scroller drag if one is active, then forces inertia to stop if running.
     */
    private void stopDrabScrllRScrl() {
        if (m_syncRScrlProc.getTouchDrag()) {
            dragScrollRScrlEnd();
        }
        if (m_fdragScrollAfter) {
            dragScrollAfterMove(true);
        }
    }

    /**
     * Called for each drag move of the scroller. Moves apply only once continuous scroll is on, or
     * after a switch to it succeeds, and not after a page turn was requested.
     */
    private void touchMoveRScrlDrag() {
        if (!m_fRScrlSeqScrl) {
            // 連続スクロールに切り替えられない場合はスクロールしない
            if (!m_rscrl.chgRScrlSeqScrl()) return;
        }
        if (m_fTouchPrev == false) {
            if (m_fTouchNext == false) dragScrollRScrl();
        }
    }

    /**
     * Calls chgRScrlSeqScrl only when the minimum scale meets continuous scroll on, or a larger
     * scale meets it off, using the values cached earlier.
     */
    private void touchRScrlScalingSeqScrl() {
        int nScale = m_nScale;
        int nScaleMIN = m_nScaleMIN;
        boolean fRScrlSeqScrl = m_fRScrlSeqScrl;
        if (nScale == nScaleMIN) {
            if (fRScrlSeqScrl) m_rscrl.chgRScrlSeqScrl();
            return;
        }
        if (!fRScrlSeqScrl) m_rscrl.chgRScrlSeqScrl();
    }

    /**
     * In wide mode turns a swipe direction a quarter: right to down, up to right, left to up, down
     * to left.
     */
    private int wideKeyTurn(int nDirection) {
        if (!m_fWideMode) return nDirection;
        switch (nDirection) {
            case SWIPE_RIGHT :
                nDirection = SWIPE_DOWN;
                break;
            case SWIPE_UP :
                nDirection = SWIPE_RIGHT;
                break;
            case SWIPE_LEFT :
                nDirection = SWIPE_UP;
                break;
            case SWIPE_DOWN :
                nDirection = SWIPE_LEFT;
                break;
            default :
                break;
        }
        return nDirection;
    }

    /**
     * Swaps x and y in wide mode; doing it twice restores the point, which the drag code relies
     * on. Works in place because the source is copied first.
     */
    private void widePointTurn(int[] ptDst, int[] ptSrc) {
        if (m_fWideMode) {
            int[] ptPoint = new int[2];
            BSLib.copyPOINT(ptPoint, ptSrc);
            ptDst[0] = ptPoint[1];
            ptDst[1] = ptPoint[0];
            return;
        }
        BSLib.copyPOINT(ptDst, ptSrc);
    }

    /**
     * Swaps x with y and width with height in wide mode, in place like widePointTurn.
     */
    private void wideRectTurn(int[] rcDst, int[] rcSrc) {
        if (m_fWideMode) {
            int[] rcRect = new int[4];
            BSLib.copyRECT(rcRect, rcSrc);
            rcDst[0] = rcRect[1];
            rcDst[1] = rcRect[0];
            rcDst[2] = rcRect[3];
            rcDst[3] = rcRect[2];
            return;
        }
        BSLib.copyRECT(rcDst, rcSrc);
    }

    //------------------------------------------------------------//
    //	public and protected field
    //------------------------------------------------------------//
    public SynchronizedProc m_syncRScrlProc = null;// 非同期化プロシージャ

    //------------------------------------------------------------//
    //	private field
    //------------------------------------------------------------//
    /** キーが押されていない状態                                        */
    private static final int KEY_NULL = -1;
    /** スタックを使ってフリック動作完了を判定する                               */
    private static final int MOVE_AFTER_STACK = 5;
    /** 慣性スクロール速度の算出に用いる係数 */
    private static final int MOVE_AFTER_TIMEOUT = 60;
    /** 参照点とするスタックのサンプリング間隔(ms) */
    private static final int MOVE_AFTER_TIME_INTERVAL = 100;
    /** スワイプ動作 右                                               */
    private static final int SWIPE_RIGHT = 0;
    /** スワイプ動作 上                                               */
    private static final int SWIPE_UP = 1;
    /** スワイプ動作 左                                               */
    private static final int SWIPE_LEFT = 2;
    /** スワイプ動作 下                                               */
    private static final int SWIPE_DOWN = 3;
    /** ズームボタン長押しの間隔(ms) */
    private static final int TIME_PRESSLONG_ZOOM = 500;

    /** 処理中のタッチイベント                                        */
    private MotionEvent event1;
    /** 処理中のタッチイベント                                        */
    private MotionEvent event2;
    // モデルクラス
    /** 表示枠情報                                                    */
    private int[] m_rcRealDisp;
    /** 表示枠情報                                                    */
    private int[] m_rcDisp;
    /** map枠情報                                                    */
    private int[] m_rcPlaneRect;
    /** ドラッグスクロール中のタッチフラグ                                 */
    public boolean m_fTouchPrev;
    /**
     * Set by page-turn detection and swipes; while either is set, drag moves are ignored and new
     * gestures are refused.
     */
    public boolean m_fTouchNext;
    /** ドラッグスクロール中の座標 x_y                                   */
    private int[] m_dragPaintScrl;
    /** ドラッグスクロール後の速度                                      */
    private int[] m_ptAfterMove;


    /**
     * Offset of the current or reference drag position; dragging reads it as the movement to
     * apply.
     */
    private Coordinate m_touchAfterCoor;
    private Coordinate m_touchBeforeCoor;


    /** 処理中のプロシージャ                                          */
    private int m_nProc = 0;
    /** 作業中ズーム率                                               */
    private int m_nScale;
    /** イベント有効フラグ                                             */
    private boolean m_fTouchEventEnable = false;
    /** ドラッグイベント有効フラグ                                       */
    private boolean m_fTouchDragEnable = true;
    /** マルチタッチイベント有効フラグ                                    */
    private boolean m_fTouchPinchEnable = true;
    /** 多重起動抑止                                                   */
    private volatile boolean m_ftouchStart = false;
    /** 慣性スクロール中のフラグ                                         */
    private boolean m_fdragScrollAfter = false;
    /** マルチタッチ状態フラグ                                      */
    private boolean m_fMultiTouch = false;

    /** 吹き出しをドラッグ操作中                                  */
    private boolean m_fBalloonDrag = false;

    private AbstractBSCanvas m_canvas = null;

    /**
     * 各タッチイベントクラス
     */
    private NoneAction m_none = null;
    private DownAction m_down = null;
    private SingleTapAction m_stap = null;
    private DoubleTapAction m_dtap = null;
    private LongPressAction m_long = null;
    private ScrollAction m_scroll = null;
    private ScrollEndAction m_scrollEnd = null;
    private SwipeAction m_swipe = null;

    private PinchStartAction m_pinchStart = null;
    private PinchAction m_pinch = null;
    private PinchUpAction m_pinchUp = null;
    private PinchEndAction m_pinchEnd = null;
    private FinishAction m_finish = null;

    /**
     * Has no overrides, so touches with no specific gesture get the base action behaviour.
     */
    public class NoneAction extends AbstractBSTouchAction {
    }

    /**
     * Claims the gesture and resets per-gesture state on a finger down.
     */
    public class DownAction extends AbstractBSTouchAction {
        /**
         * Tests and sets the start flag under one lock, this DownAction, so only one down claims a
         * gesture.
         */
        private boolean checkTouchStart() {
            synchronized (this) {
                if (isTouchStart() == false) {
                    setTouchStart(true);
                    return true;
                }
            }
            return false;
        }

        @Override
        public synchronized boolean init() {
            if (isTouchEventEnable() == false) return false;
            if (!checkTouchStart()) return false;
            m_touchBeforeCoor = null;
            m_touchAfterCoor = null;
            // The ring write index restarts at 0; FinishAction cleared the slots at the end of the
            // previous gesture.
            m_nMoveStack = 0;
            m_nScale = m_canvas.m_nScale;
            m_fWideMode = m_canvas.m_face.isWideMode();
            m_fLongPress = false;
            m_fZoomButtonLongPress = false;
            // Real display size used for mirroring in copyMotionEvent and for pinch measurements.
            m_rcRealDisp = m_canvas.m_BSImage.getRealDisp();
            m_nTouchEndKey = 0;
            // The down point is the first ring sample, so a short drag still has a reference for
            // its release speed.
            setMoveStack(event1);
            return super.init();
        }

        /**
         * Each scroller handler copies the first plane rectangle, the bounds that drag clamping
         * uses.
         */
        @Override
        public void touchRScrlBalloon() {
            BSLib.copyRECT(m_rcPlaneRect, m_rscrl.m_rcPlaneRect[0]);
        }

        @Override
        public void touchRScrlEvent() {
            BSLib.copyRECT(m_rcPlaneRect, m_rscrl.m_rcPlaneRect[0]);
        }

        @Override
        public void touchRScrlView() {
            BSLib.copyRECT(m_rcPlaneRect, m_rscrl.m_rcPlaneRect[0]);
        }

        @Override
        public void touchRScrlZoom() {
            BSLib.copyRECT(m_rcPlaneRect, m_rscrl.m_rcPlaneRect[0]);
        }
    }

    public class DoubleTapAction extends AbstractBSTouchAction {
        @Override
        public boolean init() {
            return isTouchPinchEnable();
        }

        /**
         * Bunko and JPEG double taps behave as single taps.
         */
        @Override
        public void touchBunkoIllust() {
            m_stap.touchBunkoIllust();
        }

        @Override
        public void touchBunkoView() {
            m_stap.touchBunkoView();
        }

        @Override
        public void touchJpegView() {
            m_stap.touchJpegView();
        }

        /**
         * Records the tap position and queues the back key; setBlnEndKey is called with code 206.
         */
        @Override
        public void touchRScrlBalloon() {
            m_rscrl.setTouchDoubleEndKey(true, (int) event1.getX(), (int) event1.getY());
            setKeyPressed(ResOptionMenu.BACK.getKeyCode());
            m_rscrl.setBlnEndKey(206, true);
        }

        /**
         * Skipped while scrolling; otherwise records the position and queues the whole-page key.
         */
        @Override
        public void touchRScrlView() {
            if (m_canvas.isScroll()) return;
            m_rscrl.setTouchDoubleEndKey(true, (int) event1.getX(), (int) event1.getY());
            setKeyPressed(ResOptionMenu.WHOLE_ON.getKeyCode());
        }

        @Override
        public void touchRScrlZoom() {
            m_rscrl.setTouchDoubleEndKey(true, (int) event1.getX(), (int) event1.getY());
            setKeyPressed(ResOptionMenu.ZOOM.getKeyCode());
            m_rscrl.setBlnEndKey(206, true);
        }
    }

    /**
     * Maps a confirmed tap to a queued key, delivered when the gesture finishes.
     */
    public class SingleTapAction extends AbstractBSTouchAction {
        @Override
        public void touchBunkoIllust() {
            // Illustration taps queue key 23.
            setKeyPressed(23);
        }

        @Override
        public void touchBunkoView() {
            int nKey = m_canvas.m_bunko.touchReleasedBunkoTap(new Coordinate(event1));
            setKeyPressed(nKey);
        }

        @Override
        public void touchJpegView() {
            int nKey = m_canvas.m_koma.touchReleasedJpegTap(new Coordinate(event1));
            setKeyPressed(nKey);
        }

        @Override
        public void touchRScrlBalloon() {
            // The balloon tap handler is told to scroll only when continuous scroll is off.
            boolean fScrl = !m_fRScrlSeqScrl;
            int nKey = m_rscrl.touchReleasedRScrlTapBalloon(new Coordinate(event1), fScrl);
            setKeyPressed(nKey);
        }

        @Override
        public void touchRScrlView() {
            // In continuous scroll, a failed balloon list build queues the sequence-off key,
            // otherwise key 23.
            if (m_fRScrlSeqScrl) {
                if (!m_rscrl.createRScrlballoonList(false, true)) {
                    setKeyPressed(ResOptionMenu.SEQUENCE_OFF.getKeyCode());
                } else {
                    setKeyPressed(23);
                }
                if (isMainMenuDisplpay()) {
                    // Queuing 0 cancels the earlier key, since FinishAction only sends non-zero
                    // keys, and the main menu is opened instead.
                    setKeyPressed(0);
                    m_parent.createMainMenu();
                }
            } else if (isMainMenuDisplpay()) {
                setKeyPressed(0);
                m_parent.createMainMenu();
            } else {
                setKeyPressed(23);
            }
        }

        @Override
        public void touchRScrlZoom() {
            int nKey = m_rscrl.m_rscrlZoom.touchReleasedRScrlTapZoom(new Coordinate(event1));
            setKeyPressed(nKey);
        }
    }

    /**
     * Long press opens the toolbar menu, except on the zoom screen's button, where it calls the
     * zoom's long-touch handler at intervals.
     */
    public class LongPressAction extends AbstractBSTouchAction {
        private void onLongTouch() {
            m_parent.showToolbarMaeu();
        }

        /**
         * Setting m_fLongPress makes the scroll, scroll end and pinch start actions refuse the
         * rest of the gesture until the next down resets it.
         */
        @Override
        public boolean init() {
            m_fLongPress = true;
            return m_fLongPress;
        }

        @Override
        public void touchBunkoIllust() {
            onLongTouch();
        }

        @Override
        public void touchBunkoView() {
            onLongTouch();
        }

        @Override
        public void touchJpegView() {
            onLongTouch();
        }

        @Override
        public void touchRScrlBalloon() {
            onLongTouch();
        }

        @Override
        public void touchRScrlView() {
            onLongTouch();
        }

        @Override
        public void touchRScrlZoom() {
            final boolean fZoomButton = m_rscrl.m_rscrlZoom.isRScrlZoomTouchButton(new Coordinate(event1));
            if (fZoomButton) {
                // The first long press on the button sets the time to now plus
                // TIME_PRESSLONG_ZOOM.
                if (!m_fZoomButtonLongPress) {
                    m_flLongTouchTime = event1.getEventTime() + TIME_PRESSLONG_ZOOM;
                    m_fZoomButtonLongPress = true;
                }
                final long flNowTime = event1.getEventTime();
                // Fires once more than 500 ms past that time, then re-arms 500 ms ahead. Example:
                // a first call at 1000 sets 1500, so it fires on a call after 2000, and again only
                // a further 1000 ms later.
                if ((flNowTime - m_flLongTouchTime) > TIME_PRESSLONG_ZOOM) {
                    m_rscrl.m_rscrlZoom.touchReleasedRScrlLongTouchZoom(new Coordinate(event1));
                    m_flLongTouchTime = flNowTime + TIME_PRESSLONG_ZOOM;
                }
            } else {
                // Once the button was long-pressed, leaving it does not open the toolbar in the
                // same gesture.
                if (!m_fZoomButtonLongPress) {
                    onLongTouch();
                }
            }
        }
    }

    public class ScrollAction extends AbstractBSTouchAction {
        /**
         * The offset runs from the gesture's first point (event1) to the current one (event2), and
         * event2 is added to the ring for the release speed.
         */
        @Override
        public boolean init() {
            if (m_fLongPress) return false;
            m_touchBeforeCoor = new Coordinate(event1);
            m_touchAfterCoor = m_touchBeforeCoor.getOffset(event2);
            setMoveStack(event2);
            return m_fTouchDragEnable;
        }

        @Override
        public void touchBunkoIllust() {
            dragScrollBunkoIllust();
        }

        @Override
        public void touchRScrlBalloon() {
            // A drag that starts on a clickable balloon scrolls the page; otherwise the back key
            // is sent at once.
            boolean nRet = m_rscrl.isScrlBalloonClickEvent();
            if (nRet) {
                m_fBalloonDrag = true;
                touchMoveRScrlDrag();
            } else {
                keyPressed(ResOptionMenu.BACK.getKeyCode());
            }
        }

        @Override
        public void touchRScrlView() {
            touchMoveRScrlDrag();
        }

        /**
         * Any drag on the zoom screen sends the back key at once.
         */
        @Override
        public void touchRScrlZoom() {
            keyPressed(ResOptionMenu.BACK.getKeyCode());
        }
    }

    /**
     * Finishes a drag on release and then starts inertial scrolling when the release path enabled
     * it.
     */
    public class ScrollEndAction extends AbstractBSTouchAction {
        /**
         * The order matters: the release sets the inertia flag that dragScrollRScrlAfter checks.
         */
        private void dragScrollRScrlEnd(MotionEvent e) {
            dragScrollReleasedRScrl(e);
            dragScrollRScrlAfter(e);
        }

        @Override
        public boolean init() {
            if (m_fLongPress) return false;
            return super.init();
        }

        @Override
        public void touchBunkoIllust() {
            dragScrollReleasedBunkoIllust();
            dragScrollBunkoIllustAfter(event2);
        }

        @Override
        public void touchRScrlBalloon() {
            dragScrollRScrlEnd(event2);
        }

        @Override
        public void touchRScrlView() {
            dragScrollRScrlEnd(event2);
        }
    }

    public class SwipeAction extends AbstractBSTouchAction {
        /**
         * Direction of the current swipe, set from event1 and event2 in init and turned by the
         * handlers.
         */
        int direction = SWIPE_RIGHT;

        @Override
        public boolean init() {
            direction = Coordinate.getMoveDirection(event1, event2);
            return super.init();
        }

        /**
         * With left binding every direction is reversed.
         */
        private int touchSwipeLeftBindingTurn(int nDirection) {
            if (m_fLeftBinding) {
                switch (nDirection) {
                    case SWIPE_RIGHT :
                        return SWIPE_LEFT;
                    case SWIPE_LEFT :
                        return SWIPE_RIGHT;
                    case SWIPE_UP :
                        return SWIPE_DOWN;
                    case SWIPE_DOWN :
                        return SWIPE_UP;
                    default :
                        break;
                }
            }
            return nDirection;
        }

        @Override
        public void touchBunkoIllust() {
            dragScrollReleasedBunkoIllust();
            dragScrollBunkoIllustAfter(event2);
        }

        @Override
        public void touchBunkoView() {
            direction = touchSwipeLeftBindingTurn(direction);
            // Swiping right queues key 20 and left queues 19; up and down queue nothing.
            onSwipeToKeypressed(direction, 20, -1, 19, -1);
        }

        @Override
        public void touchJpegView() {
            onSwipeToKeypressed(direction, 20, -1, 19, -1);
        }

        /**
         * After the view handling, a swipe that requested a page turn also queues the back key and
         * ends the balloon drag.
         */
        @Override
        public void touchRScrlBalloon() {
            touchRScrlView();
            if (m_fTouchPrev || m_fTouchNext) {
                setKeyPressed(ResOptionMenu.BACK.getKeyCode());
                m_fBalloonDrag = false;
            }
        }

        /**
         * Releases the drag first, then treats the swipe as a page turn or as a fling.
         */
        @Override
        public void touchRScrlView() {
            dragScrollReleasedRScrl(event2);
            // Binding reversal comes before the wide rotation.
            direction = touchSwipeLeftBindingTurn(direction);
            direction = wideKeyTurn(direction);
            int nPageNum = m_rscrl.getRScrlPageNo();

            if (!m_fTouchNext && !m_fTouchPrev) {
                // Right always requests the next page; left requests the previous one only when
                // there is an earlier page or segment. Both clear the drag flag and return.
                if (direction == SWIPE_RIGHT) {
                    // 次のページへ
                    m_fTouchNext = true;
                    m_syncRScrlProc.setTouchDrag(false);
                    return;
                } else if (direction == SWIPE_LEFT) {
                    if ((nPageNum  > 0) || ((m_canvas.m_master != null) && (m_canvas.m_master.getSegmentNo()  > 0))) {
                        // 前のページへ
                        m_fTouchPrev = true;
                        m_syncRScrlProc.setTouchDrag(false);
                        return;
                    }
                }

                // Otherwise the offset is recomputed from the swipe end and inertial scrolling
                // starts when the release enabled it.
                if (m_touchBeforeCoor != null) {
                    m_touchAfterCoor = m_touchBeforeCoor.getOffset(event2);
                }
                dragScrollRScrlAfter(event2);
            }
        }
    }

    public class PinchStartAction extends AbstractBSTouchAction {
        @Override
        public boolean init() {
            if (m_fLongPress) return false;
            return isTouchPinchEnable();
        }

        /**
         * Runs only when the multi-touch helper accepts the points, and only once per pinch. If a
         * drag is in progress it is ended and both page flags cleared. The scale at start becomes
         * the baseline, together with the canvas limits.
         */
        private void setupRScrlPinch(MotionEvent event) {
            if (m_multi.setMultiPointPressed(event,
                    m_rcRealDisp[2], m_rcRealDisp[3],
                    m_fWideMode) == false) return;
            if (m_fMultiTouch) return;
            m_fMultiTouch = true;
            if (m_syncRScrlProc.getTouchDrag()) {
                dragScrollRScrlEnd();
                m_fTouchNext = false;
                m_fTouchPrev = false;
            }
            m_nScale = m_rscrl.getScale();
            m_nScaleMAX = m_canvas.getScaleMAX();
            m_nScaleMIN = m_canvas.getScaleMIN();
        }

        @Override
        public void touchRScrlBalloon() {
            setupRScrlPinch(event1);
            // A pinch on the balloon screen also sends the back key at once.
            keyPressed(ResOptionMenu.BACK.getKeyCode());
        }

        @Override
        public void touchRScrlView() {
            setupRScrlPinch(event1);
        }

        @Override
        public void touchRScrlZoom() {
            setupRScrlPinch(event1);
        }
    }

    /**
     * Each pinch move recomputes the scale from the baseline.
     */
    public class PinchAction extends AbstractBSTouchAction {
        @Override
        public synchronized boolean init() {
            return isTouchPinchEnable();
        }

        @Override
        public void touchRScrlView() {
            pinchRScrlScaling(event1);
        }

        @Override
        public void touchRScrlZoom() {
            pinchRScrlScaling(event1);
        }
    }

    /**
     * When one finger lifts, the baseline becomes the current scale so the next spread ratio is
     * applied from there.
     */
    public class PinchUpAction extends AbstractBSTouchAction {
        @Override
        public boolean init() {
            return isTouchPinchEnable();
        }

        @Override
        public void touchRScrlView() {
            m_nScale = m_rscrl.getScale();
        }

        @Override
        public void touchRScrlZoom() {
            m_nScale = m_rscrl.getScale();
        }

    }

    public class PinchEndAction extends AbstractBSTouchAction {
        @Override
        public boolean init() {
            return isTouchPinchEnable();
        }

        /**
         * Ends the pinch with a redraw, applies the continuous-scroll rule, exits zoom and copies
         * the scale to the canvas.
         */
        @Override
        public void touchRScrlView() {
            if (!m_fMultiTouch) return;

            touchRScrlScalingEnd();
            touchRScrlScalingSeqScrl();
            m_rscrl.exitRScrlZoom();
            m_canvas.m_nScale = m_rscrl.getScale();
        }

        @Override
        public void touchRScrlZoom() {
            if (!m_fMultiTouch) return;

            touchRScrlScalingEnd();
            // On the zoom screen the zoom view is set up again and the zoom key queued.
            m_rscrl.m_rscrlZoom.setupRScrlZoom();
            setKeyPressed(ResOptionMenu.ZOOM.getKeyCode());
            touchRScrlScalingSeqScrl();
        }
    }


    /**
     * Releases the gesture claimed by DownAction.
     */
    public class FinishAction extends AbstractBSTouchAction {
        @Override
        public boolean init() {
            m_fMultiTouch = false;
            // Zero times mark all ring slots empty for the next gesture.
            for (int i = 0; i < MOVE_AFTER_STACK; i++) {
                m_flMoveStackTime[i] = 0;
                m_ptMoveStackPoint[i][0] = 0;
                m_ptMoveStackPoint[i][1] = 0;
            }
            // Clearing the start flag lets the next down claim a gesture and ends the wait in
            // setTouchEventEnable.
            setTouchStart(false);
            // A queued key is delivered once, when the gesture finishes.
            if (m_nTouchEndKey != 0) {
                keyPressed();
            }
            return super.init();
        }
    }

    /**
     * マルチタッチイベント
     */
    private BSMultiTouch m_multi = null;


    private AbstractBSViewer m_parent = null;

    private Display m_Display = null;


    private BSRScrl m_rscrl = null;
    private BSBunkoIllust m_bunkoIll = null;

    /**
     * Refreshed per event by init; m_fWideMode and m_fLongPress are reset at each down.
     */
    private boolean m_fRScrlSeqScrl = false;
    private boolean m_fLeftBinding = false;
    private boolean m_fWideMode = false;
    private boolean m_fLongPress = false;
    private boolean m_fZoomButtonLongPress = false;


    /**
     * Time after which the zoom button's long press may repeat.
     */
    private long m_flLongTouchTime = 0L;
    private long[] m_flMoveStackTime = new long[MOVE_AFTER_STACK];
    /**
     * 前方のドラック座標
     */
    private int[][] m_ptMoveStackPoint;

    /**
     * 処理中のスタック
     */
    private int m_nMoveStack;

    /**
     * Set by chkTouchPosition on each confirmed tap.
     */
    private boolean m_fMainMenuDisplpay;
    /**
     * Scale limits read from the canvas at pinch start; the computed scale is clamped to them.
     */
    private int m_nScaleMIN;
    private int m_nScaleMAX;
    /**
     * Key queued by setKeyPressed; 0 means none.
     */
    private int m_nTouchEndKey;
}
