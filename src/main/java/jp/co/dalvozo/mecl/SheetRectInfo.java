package jp.co.dalvozo.mecl;

/**
 * 組版シートに含まれる長方形オブジェクトの情報を保持します。
 * 各種長方形の属性情報・その座標や描画順などを保持します。<br>
 */
public class SheetRectInfo {
	/**
	 * 長方形の種類を表す数値情報。
	 * {@link #getRectType()} メソッドの値を評価するのに使用します。
	 */
	public static final int MECL_RECT_LR = 5;
	/**
	 * 長方形の種類を表す数値情報。
	 * {@link #getRectType()} メソッドの値を評価するのに使用します。
	 */
	public static final int MECL_RECT_LTR = 7;
	/**
	 * 長方形の種類を表す数値情報。
	 * {@link #getRectType()} メソッドの値を評価するのに使用します。
	 */
	public static final int MECL_RECT_TB = 10;
	/**
	 * 長方形の種類を表す数値情報。
	 * {@link #getRectType()} メソッドの値を評価するのに使用します。
	 */
	public static final int MECL_RECT_LRB = 13;
	/**
	 * 長方形の種類を表す数値情報。
	 * {@link #getRectType()} メソッドの値を評価するのに使用します。
	 */
	public static final int MECL_RECT_LTB = 11;
	/**
	 * 長方形の種類を表す数値情報。
	 * {@link #getRectType()} メソッドの値を評価するのに使用します。
	 */
	public static final int MECL_RECT_LTRB = 15;
	/**
	 * 長方形の種類を表す数値情報。
	 * {@link #getRectType()} メソッドの値を評価するのに使用します。
	 */
	public static final int MECL_RECT_TRB = 14;

	/** テキストオフセット */
	private final int textNo;
	/** 線の太さ */
	private final int lineWidth;
	/** 左端座標 */
	private final int left;
	/** 上端座標 */
	private final int top;
	/** 右端座標 */
	private final int right;
	/** 下端座標 */
	private final int bottom;
	/** 左上角X半径 */
	private final int radiusLeftTopX;
	/** 左上角Y半径 */
	private final int radiusLeftTopY;
	/** 右上角X半径 */
	private final int radiusRightTopX;
	/** 右上角Y半径 */
	private final int radiusRightTopY;
	/** 左下角X半径 */
	private final int radiusLeftBottomX;
	/** 左下角Y半径 */
	private final int radiusLeftBottomY;
	/** 右下角X半径 */
	private final int radiusRightBottomX;
	/** 右下角Y半径 */
	private final int radiusRightBottomY;
	/** 線の色 */
	private final int lineColor;
	/** 線種 */
	private final int lineStyle;
	/** 四角属性(上記種別の数値定義の結果が格納されている) */
	private final int rectType;
	/** 描画順 */
	private final int drawOrder;

	/**
	 * This must match the 18 reads in the constructor. SheetInfo sizes the rectangle buffer as
	 * this value times the count and advances by it. For example, the third rectangle starts at
	 * 36.
	 */
	public static final int INT_MEMBER_NUM = 18;

	/**
	 * 長方形要素の属性情報、座標情報をもつインスタンスを作成します。
	 */
	public SheetRectInfo(int[] data, int startIndex) {
		// The read order, with lineWidth before textNo, is what matches the buffer layout. The
		// field declaration order differs and does not matter. Reordering these reads silently
		// swaps values between fields.
		int index = startIndex;
		this.lineWidth = data[index++];
		this.textNo = data[index++];
		this.left = data[index++];
		this.top = data[index++];
		this.right = data[index++];
		this.bottom = data[index++];
		this.radiusLeftTopX = data[index++];
		this.radiusLeftTopY = data[index++];
		this.radiusRightTopX = data[index++];
		this.radiusRightTopY = data[index++];
		this.radiusLeftBottomX = data[index++];
		this.radiusLeftBottomY = data[index++];
		this.radiusRightBottomX = data[index++];
		this.radiusRightBottomY = data[index++];
		this.lineColor = data[index++];
		this.lineStyle = data[index++];
		// The type is stored as given and is not checked against the MECL_RECT_* constants, so
		// callers may see other values.
		this.rectType = data[index++];
		this.drawOrder = data[index++];
	}

	/**
	 * 下端の座標を取得します。
	 * @return 下端の座標
	 */
	public int getBottom() {
		return bottom;
	}

	/**
	 * 描画順を取得します。
	 * @return 描画順
	 */
	public int getDrawOrder() {
		return drawOrder;
	}

	/**
	 * 左端の座標を取得します。
	 * @return 左端の座標
	 */
	public int getLeft() {
		return left;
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
	 * @return	線種
	 */
	public int getLineStyle() {
		return lineStyle;
	}

	/**
	 * 線の太さを取得します。
	 * @return	線の太さ
	 */
	public int getLineWidth() {
		return lineWidth;
	}

	/**
	 * 左下角の楕円の半径の X 方向の大きさを取得します。
	 * @return	左下角の楕円の半径の X 方向の大きさ
	 */
	public int getRadiusLeftBottomX() {
		return radiusLeftBottomX;
	}

	/**
	 * 左下角の楕円の半径の Y 方向の大きさを取得します。
	 * @return	左下角の楕円の半径の Y 方向の大きさ
	 */
	public int getRadiusLeftBottomY() {
		return radiusLeftBottomY;
	}

	/**
	 * 左上角の楕円の半径の X 方向の大きさを取得します。
	 * @return	左上角の楕円の半径の X 方向の大きさ
	 */
	public int getRadiusLeftTopX() {
		return radiusLeftTopX;
	}

	/**
	 * 左上角の楕円の半径の Y 方向の大きさを取得します。
	 * @return	左上角の楕円の半径の Y 方向の大きさ
	 */
	public int getRadiusLeftTopY() {
		return radiusLeftTopY;
	}

	/**
	 * 右下角の楕円の半径の X 方向の大きさを取得します。
	 * @return	右下角の楕円の半径の X 方向の大きさ
	 */
	public int getRadiusRightBottomX() {
		return radiusRightBottomX;
	}

	/**
	 * 右下角の楕円の半径の Y 方向の大きさを取得します。
	 * @return	右下角の楕円の半径の Y 方向の大きさ
	 */
	public int getRadiusRightBottomY() {
		return radiusRightBottomY;
	}

	/**
	 * 右上角の楕円の半径の X 方向の大きさを取得します。
	 * @return	右上角の楕円の半径の X 方向の大きさ
	 */
	public int getRadiusRightTopX() {
		return radiusRightTopX;
	}

	/**
	 * 右上角の楕円の半径の Y 方向の大きさを取得します。
	 * @return	右上角の楕円の半径の Y 方向の大きさ
	 */
	public int getRadiusRightTopY() {
		return radiusRightTopY;
	}

	/**
	 * 長方形の種類を取得します。
	 * 長方形の種類は以下の値で比較可能です。<br>
	 * ・MECL_RECT_LR <br>
	 * ・MECL_RECT_LTR <br>
	 * ・MECL_RECT_TB <br>
	 * ・MECL_RECT_LRB <br>
	 * ・MECL_RECT_LTB <br>
	 * ・MECL_RECT_LTRB <br>
	 * ・MECL_RECT_TRB <br>
	 * @return	長方形の種類
	 */
	public int getRectType() {
		return rectType;
	}

	/**
	 * 右端の座標を取得します。
	 * @return 右端の座標
	 */
	public int getRight() {
		return right;
	}

	/**
	 * テキストオフセットを取得します。
	 * @return	テキストオフセット
	 */
	public int getTextNo() {
		return textNo;
	}

	/**
	 * 上端の座標を取得します。
	 * @return 上端の座標
	 */
	public int getTop() {
		return top;
	}


	/**
	 * This returns the default Object form and includes no field values.
	 */
	@Override
	public String toString() {
		return super.toString();
	}
}
