package jp.co.dalvozo.mecl;

/**
 * Holds one anchor: its kind (one of the constants below), its text or link target, and a text
 * position.
 */
public class AnchorInfo {
	
	/** 未対応を示す */
	public static final int NO_SUPPORT = 0;
	
	/** アンカータグに属する文字列を示す */
	public static final int LABEL = 1;

	/** URLを示す */
	public static final int HTTP = 2;
	
	/** E-mailを示す */
	public static final int EMAIL = 3;

	/** 電話番号を示す */
	public static final int TEL = 4;

	/** SMSを示す */
	public static final int SMS = 5;
	
	/** 音声の録音/再生を示す */
	public static final int AUDIO = 6;
	
	/** 文字入力を示す */
	public static final int NOTE = 7;
	
	/** 動画を再生を示す */
	public static final int MOVIE = 8;
	
	/** 代替テキストを示す */
	public static final int ALTINFO = 9;
	
	/** AnchorInfoのメンバ数を示す */
	public static final int ANCHOR_INFO_MEMBER_NUM = 3;
	
	/** テキスト位置を示す */
	public static final int TEXT_POSITION = 0x65;
		
	/** アンカータグの種類 */
	private final int attrType;
	
	/** テキストまたはリンク先URL */
	private final String attrText;
	/** テキストの位置 */
	private final int textPos;
	
	/**
	 * 
	 * アンカーの種類とテキストを指定して、AnchorInfoを生成する。
	 * 
	 * @param text テキスト
	 * @param type アンカーの種類
	 * @param txtPos テキストの位置
	 */
	public AnchorInfo(String text, int type, int txtPos) {
		
		attrText = text;
		attrType = type;
		textPos = txtPos;
	}
	
	/**
	 * Reads the kind from info[0] and the text position from info[1], so info needs at least two
	 * elements. Any further elements are ignored.
	 */
	public AnchorInfo(String text, int info[]) {
		
		attrText = text;
		attrType = info[0];
		textPos = info[1];
	}
	
	/**
	 * アンカータグのテキストまたはリンク先URLを返す。
	 * 
	 * @return テキストまたはリンク先URLを示すString型インスタンス
	 */
	public String getAttrText() {
		return attrText;		
	}
	
	/**
	 * アンカータグの種類を返す。
	 * 
	 * @return アンカータグの種類
	 */
	public int getAttrType() {
		return attrType;
	}
	
	/**
	 * テキストの位置を返却する
	 * 
	 * @return int型 テキストの位置
	 * 
	 * @deprecated
	 */
	@Deprecated
	public int getTextPos() {
		return textPos;
	}

}
