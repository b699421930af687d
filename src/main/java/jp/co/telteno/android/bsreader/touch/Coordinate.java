package jp.co.telteno.android.bsreader.touch;

import android.view.MotionEvent;

import jp.co.telteno.android.bsreader.common.BSLib;

/**
 *
 * 座標情報を扱うクラス。
 *
 */
public class Coordinate {
	/**
	 * 移動先の方向(右方向)
	 */
	public final static int MOVE_RIGHT = 0;
	/**
	 * 移動先の方向(上方向)
	 */
	public final static int MOVE_UP = 1;
	/**
	 * 移動先の方向(左方向)
	 */
	public final static int MOVE_LEFT = 2;
	/**
	 * 移動先の方向(下方向)
	 */
	public final static int MOVE_DOWN = 3;

	/**
	 * These index an int[4] rectangle laid out as {x, y, w, h}.
	 */
	private final static int RECT_X = 0;
	private final static int RECT_Y = 1;
	private final static int RECT_W = 2;
	private final static int RECT_H = 3;

	/**
	 * x座標値(物理端末の左上を原点とする)
	 */
	private int m_nX;
	/**
	 * y座標値(物理端末の左上を原点とする)
	 */
	private int m_nY;
	/**
	 * 移動方向。
	 */
	private int m_nMoveDirection = 0;
	/**
	 * 移動・スクロールが動かされた距離
	 */
	private int m_nMoveDistance = 0;
	
	/**
	 * コンストラクタ
	 */
	public Coordinate() {
		m_nX = 0;
		m_nY = 0;
	}
	
	/**
	 * コンストラクタ
	 * @param nX x座標値
	 * @param nY y座標値
	 */
	public Coordinate(int nX, int nY) {
		m_nX = nX;
		m_nY = nY;
	}

	/**
	 * コンストラクタ
	 * 
	 * @param  nX  x座標値
	 * @param  nY  y座標値
	 * @param  nMd 移動方向
     * @param  nMs 移動距離
	 */
	public Coordinate(int nX, int nY,
			int nMd, int nMs ) {
		m_nX = nX;
		m_nY = nY;
		m_nMoveDirection = nMd;
		m_nMoveDistance = nMs;
	}
	
	/**
	 * コンストラクタ
	 * @param event MotionEvent 
	 */
	public Coordinate(MotionEvent event){
		m_nMoveDirection = 0;
		m_nMoveDistance = 0;
		// Coordinates are truncated to int.
		m_nX = (int)event.getX();
		m_nY = (int)event.getY();
	}
	/**
	 * 前回位置との動いている方向値
	 * @param beforeEvent MotionEvent
	 * @param nextEvent   MotionEvent
	 * @return 移動方向値
	 */
	public static int getMoveDirection(MotionEvent beforeEvent, MotionEvent nextEvent ){
		// The difference is before minus next, so a positive dx means the finger moved left. A tie
		// in magnitude goes to the vertical axis, and no movement at all reports MOVE_UP.
		int dx = (int)(beforeEvent.getX() - nextEvent.getX());
		int dy = (int)(beforeEvent.getY() - nextEvent.getY());
		
		if (Math.abs(dx) > Math.abs(dy)) {
			return (dx >= 0) ? MOVE_LEFT : MOVE_RIGHT;
		} else {
			return (dy >= 0) ? MOVE_UP : MOVE_DOWN;
		}		
	}
	
	/**
	 * 引数のMotionEvent位置から、相対座標を計算する。
	 * @param event MotionEvent 
	 * @return 相対座標
	 */
	public Coordinate getOffset(MotionEvent event){
		return getOffset( (int)event.getX(), (int)event.getY() );
	}
	
	/**
	 * 引数のx, y座標値から、相対座標を計算する。
	 * @param x x座標
	 * @param y y座標
	 * @return 相対座標
	 */
	private Coordinate getOffset(int x, int y){
		// The result is this position minus the argument, so its x and y are the negated motion.
		// The distance is the larger axis, not the Euclidean length. Example: (100,100) to
		// (130,90) gives dx=-30, dy=10, distance 30 and MOVE_RIGHT.
		int dx = m_nX - x;
		int dy = m_nY - y;
		int dx_abs = Math.abs(dx);
		int dy_abs = Math.abs(dy);
		int distance = ( dx_abs > dy_abs ) ? dx_abs : dy_abs;
		int direction = ( dx_abs > dy_abs) ? ((dx >= 0) ? MOVE_LEFT : MOVE_RIGHT ) : ((dy >= 0) ? MOVE_UP : MOVE_DOWN );
		
		return new Coordinate(dx, dy, direction, distance);
	}
	
	/**
	 * 移動した距離を取得する
	 * @return 移動距離
	 */
	public int getMoveDistance(){
		return m_nMoveDistance;
	}
	
	/**
	 * 移動方向を取得する
	 * @return 移動方向
	 */
	public int getMoveDirection(){
		return m_nMoveDirection;
	}
	
    /**
     * 現在のx座標値を返す
     * @return x座標値
     */
    public int getX(){
    	return m_nX;
    }
    /**
     * 現在のy座標値を返す
     * @return y座標値
     */
    public int getY(){
    	return m_nY;
    }

	/**
	 * 指定した範囲の内側かどうか。
	 * @param rect  矩形情報
	 * @param point 座標情報
	 * @return 範囲内の場合       は true 、そうでない場合は false
	 */
	public boolean isInsideRect(int[] rect, int[] point) {
		// point is an offset added to the rectangle origin. The edges are inclusive: x=10 and w=5
		// accept 10 through 15.
		int x = rect[RECT_X] + point[0]; 
		int y = rect[RECT_Y] + point[1];
		int w = rect[RECT_W];
		int h = rect[RECT_H];
		return (x <= m_nX && x + w >= m_nX 
				&& y <= m_nY && y + h >= m_nY);
	}

	/**
	 * 配置情報を考慮して、指定範囲の座標値の内側かどうか。
	 * @param rect   矩形情報
	 * @param pt     座標値
	 * @param nAlign 配置情報
	 * @return 範囲内の場合は true 、そうでない場合は false
	 */
	public boolean isInsideRect(int[] rect, int[] pt, int nAlign) {
		int[] rc = new int[4];
		// The alignment adjusts a copy, so the caller's rect stays unchanged.
		BSLib.copyRECT(rc, rect);
		// 水平中央揃え
		if ((nAlign & 0x01) != 0)
			rc[RECT_X] = rect[RECT_X] - rect[RECT_W] / 2;
		// 右揃え
		if ((nAlign & 0x02) != 0)
			rc[RECT_X] = rect[RECT_X] - rect[RECT_W];
		// 垂直中央揃え
		if ((nAlign & 0x10) != 0)
			rc[RECT_Y] = rect[RECT_Y] - rect[RECT_H] / 2;
		// 下揃え
		if ((nAlign & 0x20) != 0)
			rc[RECT_Y] = rect[RECT_Y] - rect[RECT_H];
		// rect x and y act as an anchor. Example: x=100, w=40 with 0x01 covers 80 to 120. If both
		// horizontal flags are set, the right alignment is applied last and wins; the same holds
		// for the vertical flags.
		return isInsideRect(rc, pt);
	}
	
	/**
	 * Only the position is copied; direction and distance are cleared.
	 */
	public void reset(Coordinate coord){
		m_nX = coord.getX();
		m_nY = coord.getY();
		m_nMoveDirection = 0;
		m_nMoveDistance = 0;
	}
	
}
