/*
 * Serializable record of one bookmark: a position in the content (flow, character, block and
 * offset values), display data (name, top text, date, icon, rating) and content parameters. It can
 * be built from defaults, from explicit values or by copying another record.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.viewer;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * ブックマーク情報配列のクラス
 */
public class BookmarkInfo implements Serializable {

	// モデファイドデート
	public Date modifiedDate;
	// 評価
	public int rate;
	// アイコン番号
	public int iconNo;
	// しおりファイルのFlowID
	public long flowID;
	// しおりファイルのCharID
	public long charID;
	public int wordID;
	// しおりファイルのブロック番号
	public int blockNo;
	// しおり位置(block内の位置)
	public long offset;
	// ブックマーク名
	public String sioriString;
	// 対応するセクションディレクション情報の位置
	public int secDirStartPos;
	// フロー内(セクション内)オフセット
	public int secClippingOffset;
	// 最上部位置の文字列
	public String topString;
	// 最終参照文字列
	public String wordString;
	public String contentsName;
	public String contentsPassword;
	public long flowIndex;
	public String paramString;

	/**
	 * コンストラクタ
	 */
	public BookmarkInfo() {
		// The defaults are zeros and empty strings, except blockNo, which is 0xFFFF.
		this(0, 0, 0, 0xFFFF, 0, "", 0, 0, "", "", "", "", 0, "");
	}

	/**
	 * コンストラクタ
	 */
	public BookmarkInfo(final long _flowID, final long _charID, final int _wordID, final int _blockNo, final long _offset,
			final String _sioriString, final int _secDirStartPos, final int _secClippingOffset,
			final String _topString, final String _wordString, final String _contentsName,
			final String _contentsPassword, final long _flowIndex, final String _paramString) {
		// The date is taken at construction, and rate and iconNo always start at 0 whatever values
		// are passed.
		modifiedDate = Calendar.getInstance().getTime();
		rate = 0;
		iconNo = 0;
		flowID = _flowID;
		charID = _charID;
		wordID = _wordID;
		blockNo = _blockNo;
		offset = _offset;
		sioriString = _sioriString;
		secDirStartPos = _secDirStartPos;
		secClippingOffset = _secClippingOffset;
		topString = _topString;
		wordString = _wordString;
		contentsName = _contentsName;
		contentsPassword = _contentsPassword;
		flowIndex = _flowIndex;
		paramString = _paramString;
	}

	/**
	 * コンストラクタ
	 * @param info コピー元のブックマーク情報
	 */
	public BookmarkInfo(final BookmarkInfo info) {
		// Copies the fields one by one; the Date reference is shared, so both records point to the
		// same Date object.
		modifiedDate = info.modifiedDate;
		rate = info.rate;
		iconNo = info.iconNo;
		flowID = info.flowID;
		charID = info.charID;
		wordID = info.wordID;
		blockNo = info.blockNo;
		offset = info.offset;
		sioriString = info.sioriString;
		secDirStartPos = info.secDirStartPos;
		secClippingOffset = info.secClippingOffset;
		topString = info.topString;
		wordString = info.wordString;
		contentsName = info.contentsName;
		contentsPassword = info.contentsPassword;
		flowIndex = info.flowIndex;
		paramString = info.paramString;
	}

	/**
	 * A fixed serialVersionUID keeps earlier serialized records readable as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 5253833703421451822L;
}
