package jp.co.dalvozo.mecl;

/**
 * 組版シートに含まれる動画オブジェクトの情報を保持します。
 */
public class SheetVideoInfo {
	/** テキストオフセット */
	private final int textNo;
	/** 動画の位置(X) */
	private final int posX;
	/** 動画の位置(Y) */
	private final int posY;
	/** 動画の横幅 */
	private final int width;
	/** 動画の縦幅 */
	private final int height;
	/** 動画のモード */
	private final int viewmode;
	/** 動画のコントロール表示有無（true=表示する） */
	private final boolean controls;
	/** 自動再生の有無（true=自動再生する） */
	private final boolean autoplay;
	/** ループ再生の有無（true=ループ再生する） */
	private final boolean loop;
	/** インライン動画化フラグ */
	private final boolean lineText;
	/** 見開き時の動画位置 */
	private final int spreadPos;

	private final String videoFile;
	private final String posterFile;


	/**
	 * This must match the 11 int reads, and STRING_MEMBER_NUM must match the 2 string reads.
	 * SheetInfo steps both buffers by these values.
	 */
	public static final int INT_MEMBER_NUM = 11;
    public static final int STRING_MEMBER_NUM = 2;

	/**
	 * 動画の描画要素を表すインスタンスを作成します。
	 */
    public SheetVideoInfo(int[] intData, int startIndex, String[] stringData, int stringStartIndex) {
		// For example, the third video (i = 2) reads ints 22 to 32 and strings 4 and 5.
		int index = startIndex;
		this.textNo = intData[index++];
		this.posX = intData[index++];
		this.posY = intData[index++];
		this.width = intData[index++];
		this.height = intData[index++];
		this.viewmode = intData[index++];
		// Any nonzero value counts as true for the four flags.
		this.controls = intData[index++] != 0;
		this.autoplay = intData[index++] != 0;
		this.loop = intData[index++] != 0;
		this.lineText = intData[index++] != 0;
		this.spreadPos = intData[index++];

		// Slot stringStartIndex is taken as the video file and the next slot as the poster file.
		this.videoFile = stringData[stringStartIndex];
		this.posterFile = stringData[stringStartIndex+1];
	}


	/**
	 * 描画要素の縦幅を取得します。
	 * @return 縦幅
	 */
	public int getHeight(){
		return height;
	}

	/**
	 * 描画要素の位置(左上x)を取得します。
	 * @return 位置
	 */
	public int getPosX(){
		return posX;
	}

	/**
	 * 描画要素の位置(左上y)を取得します。
	 * @return 位置
	 */
	public int getPosY(){
		return posY;
	}

	/**
	 * 見開きページ上での位置を取得します。
	 * @return 見開きページ上での位置
	 */
	public int getSpreadPos(){
		return spreadPos;
	}

	/**
	 * テキストオフセットを取得します。
	 * @return	テキストオフセット
	 */
	public int getTextNo() {
		return textNo;
	}

	/**
	 * 組版モードを取得します。
	 * @return 動画のモード
	 */
	public int getViewmode() {
		return viewmode;
	}

	/**
	 * 描画要素の横幅を取得します。
	 * @return 横幅
	 */
	public int getWidth(){
		return width;
	}

	/**
	 * ポスターファイルへのパスを取得します。
	 * @return ポスターファイルへのパス
	 */
	public String getpPosterFile() {
		return posterFile;
	}

	/**
	 * 動画ファイルへのパスを取得します。
	 * @return 動画ファイルへのパス
	 */
	public String getpVideoFile() {
		return videoFile;
	}


	/**
	 * インライン動画化フラグを取得します。
	 * @return インライン動画の場合は true、それ以外は false
	 */
	public boolean isLinetext(){
		return lineText;
	}

	/**
	 * 自動再生有効を取得します。
	 * @return 自動再生の場合は true、それ以外は false
	 */
	public boolean isbAutoplay() {
		return autoplay;
	}


	/**
	 * コントロールの表示有無を取得します。
	 * @return コントロールの表示有無を取得(true=表示する)
	 */
	public boolean isbControls() {
		return controls;
	}

	/**
	 * ループ再生有効を取得します。
	 * @return ループ再生の場合は true、それ以外は false
	 */
	public boolean isbLoop() {
		return loop;
	}


	@Override
	public String toString() {
		return super.toString();
	}
}
