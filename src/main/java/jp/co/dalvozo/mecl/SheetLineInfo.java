package jp.co.dalvozo.mecl;

/**
 * 組版シートに含まれる直線オブジェクトの情報を保持します。
 * 直線の属性とその座標、そしてオブジェクトの描画順などを保持します。<br>
 * 本クラスは {@link MeCL#getLineInfo(int, int[])} メソッドで取得するライン情報と、
 * {@link MeCL#getFrameLineInfo(int[])} メソッドで取得するフレーム線の情報の両方を扱います。<br>
 *
 * パラメータに関して<br>
 * 各パラメータの座標値は文字単位で表現されています。これらを画像の Pixel に変換する場合は、
 * 座標値に文字単位の値を乗じ、11bit右シフトします。<br>
 * <br>
 * 例えば最終的な左上座標を求める場合は以下のとおりとなります。<br>
 * 左上位置Xを左上文字Xに変換する:<br>
 * 		i_frame_line_m_left_x * m_char_pitch_x >> 11;<br>
 * 左上位置Yを左上文字Yに変換する:<br>
 * 		i_frame_line_m_left_y * m_char_pitch_y >> 11;<br>
 * 右下位置Xを右下文字Xに変換する:<br>
 * 		i_frame_line_m_right_x * m_char_pitch_x >> 11;<br>
 * 右下位置Yを右下文字Yに変換する:<br>
 * 		i_frame_line_m_right_y * m_char_pitch_y >> 11;
 */
public class SheetLineInfo {
	/** 線の太さ */
	private final int lineWidth;
	/** テキストオフセット */
	private final int textNo;
	/** 始点X座標 */
	private final int startPosX;
	/** 始点Y座標 */
	private final int startPosY;
	/** 終点X座標 */
	private final int endPosX;
	/** 終点Y座標 */
	private final int endPosY;
	/** 線の色 */
	private final int lineColor;
	/** 線種 */
	private final int lineStyle;
	/** 描画順 */
	private final int drawOrder;

	/**
	 * This must equal the number of reads in the constructor. SheetInfo sizes its buffers and
	 * steps through them by this value for both lines and frame lines.
	 */
	public static final int INT_MEMBER_NUM = 9;

	/**
	 * 線の描画要素を表すインスタンスを作成します。
	 */
	public SheetLineInfo(int[] data, int startIndex) {
		// This reads 9 consecutive ints from startIndex: width, textNo, start X and Y, end X and
		// Y, color, style, then draw order. data needs at least startIndex + 9 entries, or an
		// ArrayIndexOutOfBoundsException is thrown.
		int index = startIndex;
		this.lineWidth = data[index++];
		this.textNo = data[index++];
		this.startPosX = data[index++];
		this.startPosY = data[index++];
		this.endPosX = data[index++];
		this.endPosY = data[index++];
		this.lineColor = data[index++];
		this.lineStyle = data[index++];
		this.drawOrder = data[index++];
	}

   /**
    * 描画順を取得します。
    * @return 描画順
    */
  public int getDrawOrder() {
       return drawOrder;
   }


   /**
    * 終点X座標を取得します。
    * @return 終点X座標
    */
  public int getEndPosX() {
       return endPosX;
   }


   /**
    * 終点Y座標を取得します。
    * @return 終点Y座標
    */
  public int getEndPosY() {
       return endPosY;
   }


   /**
    * 線色を取得します。
    * <br>
    * 各 8bit の RGB 成分を算出したい場合は以下のようにします。<br>
    * R: (lineColor >>> 16) & 0xFF<br>
    * G: (lineColor >>>  8) & 0xFF<br>
    * B: (lineColor       ) & 0xFF<br>
    * @return 線色
    */
  public int getLineColor() {
       return lineColor;
   }


   /**
    * 線種を取得します。
    * @return 線種
    */
  public int getLineStyle() {
       return lineStyle;
   }


   /**
    * 線幅を取得します。
    * @return 線幅
    */
  public int getLineWidth() {
       return lineWidth;
   }


   /**
    * 始点X座標を取得します。
    * @return 始点X座標
    */
  public int getStartPosX() {
       return startPosX;
   }


   /**
    * 始点Y座標を取得します。
    * @return 始点Y座標
    */
  public int getStartPosY() {
       return startPosY;
   }


   /**
    * テキストオフセットを取得します。
    * @return テキストオフセット
    */
  public int getTextNo() {
		return textNo;
	}


	/**
	 * This returns the default Object form and includes no field values.
	 */
	@Override
	public String toString() {
		return super.toString();
	}
}
