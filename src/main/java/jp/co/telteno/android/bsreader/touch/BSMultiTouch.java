package jp.co.telteno.android.bsreader.touch;

import android.view.MotionEvent;

/**
 *
 * Multi Touchの情報を保持するクラス。
 *
 */
public class BSMultiTouch {
	/**
	 * マルチタッチの場合の2つのポイント情報
	 */
	private float m_ptMultiPoint[][] = new float[2][2];
	/**
	 * マルチタッチの場合の2つのポイントの中心位置
	 */
	private float m_dCenterPoint[] = new float[2];
	
	/**
	 * MultiPointかどうかチェックする
	 * @param event		MotionEvent 
	 * @return マルチタッチの場合はtrue、そうでない場合はfalse
	 */
	public static boolean chkMultiPoint( MotionEvent event ){
		// Exactly two pointers count; three or more fingers are not treated as multi-point.
		return (event.getPointerCount() == 2)? true : false;
	}
	
	/**
	 * 2点間の距離の2乗を取得する。なお、x, y軸のオフセットは考慮しない。
	 * @return 2点間の距離の2乗
	 */
	private float getMultiDistance(){
		// The squared distance is enough because callers only take a ratio of two of these values
		// and apply one square root to the result.
		float dx = m_ptMultiPoint[0][0] - m_ptMultiPoint[1][0];
		dx *= dx;
		float dy = m_ptMultiPoint[0][1] - m_ptMultiPoint[1][1];
		dy *= dy;
		return ( dx + dy );
	}
	
	/**
	 * MultiPointをセットする。
	 * @param event		MotionEvent 
	 * @param dx		X座標のオフセット
	 * @param dy		Y座標のオフセット
     * @param fNormal   座標を反転する場合はtrue、そうでなければfalse
     * @return 成功したらtrue、そうでなければfalse
	 */
	private boolean setMultiPoint( MotionEvent event, int dx, int dy, boolean fNormal ){
		// 現状、pointerCountが2以外の場合はセットしない。
		int pointerCount = event.getPointerCount();
		if ( pointerCount != 2 ) return false;
		
		for ( int i = 0; i < pointerCount; i++ ){
			// With fNormal set, each point is mirrored as offset minus coordinate. Mirroring both
			// points leaves their distance, and so the scale, unchanged, but the centre is then in
			// mirrored coordinates.
			m_ptMultiPoint[i][0] = (fNormal)? dx - event.getX(i) : event.getX(i);
			m_ptMultiPoint[i][1] = (fNormal)? dy - event.getY(i) : event.getY(i);
		}
		// ２つのポイントの中心値を求める
		m_dCenterPoint[0] = (m_ptMultiPoint[0][0] + m_ptMultiPoint[1][0]) / 2;
		m_dCenterPoint[1] = (m_ptMultiPoint[0][1] + m_ptMultiPoint[1][1]) / 2;
		
		return true;
	}
	
	/**
	 * 2点間の中心の座標値を取得する。
	 * @return  2点間の中心のx, y座標値
	 */
	public int[] getCenterPoint(){
		int position[] = new int[2];
		// The cast truncates toward zero.
		position[0] = (int)m_dCenterPoint[0];
		position[1] = (int)m_dCenterPoint[1];
		return position;
	}
	
	/**
	 * 2点の位置情報から移動倍率を計算する。
	 * @param event MostionEvent
	 * @param dx    X座標値のオフセット
	 * @param dy    Y座標値のオフセット
	 * @param fNormal  座標を反転する場合はtrue、そうでなければfalse
	 * @return 移動倍率
	 */
	public float getMultiMoveScale( MotionEvent event, int dx, int dy, boolean fNormal ){				    
		// The new event is measured in a temporary instance, and this instance is not updated. The
		// scale is therefore relative to the last setMultiPointPressed, not to the previous move.
		// Example: points 100 px apart at the press and 200 px now give 40000/10000, and sqrt(4)
		// gives 2.0.
		BSMultiTouch nextTouch = new BSMultiTouch();
		boolean fResult = nextTouch.setMultiPoint( event, dx, dy, fNormal );
		if (fResult) {			
			float dPreDistance = getMultiDistance();
			float dNextDistance = nextTouch.getMultiDistance();
			// 0 is returned when the stored points coincide or were never set, or when the event
			// does not have two pointers. Callers must treat 0 as "no scale" rather than as
			// shrinking.
			if ( dPreDistance != 0 ){
				return (float)Math.sqrt( dNextDistance / dPreDistance );
			}		    
		}
		return 0;
	}
	
	/**
	 * 押下された場合のMultPointのセット
	 * @param event		MotionEvent 
	 * @param dx		X座標のオフセット
	 * @param dy		Y座標のオフセット
     * @param fNormal   座標を反転する場合はtrue、そうでなければfalse
     * @return 成功したらtrue、そうでなければfalse
	 */
	public boolean setMultiPointPressed( MotionEvent event, int dx, int dy, boolean fNormal ){
		return setMultiPoint( event, dx, dy, fNormal );
	}
}
