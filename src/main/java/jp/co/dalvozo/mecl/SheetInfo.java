package jp.co.dalvozo.mecl;

/**
 * 組版済みのシートから、文字やラインやフレームなどを含むオブジェクトの情報を管理するクラスです。
 * シートに含まれる文字、ライン、長方形、背景、そしてそのほかオブジェクト情報も内部に保持します。
 * <p>
 * 文字を含む各種オブジェクト群にはテキストオフセット(textNo)が存在します。
 */
public class SheetInfo{
	/** 基本情報配列内の位置：文字情報の数 */
	public static final int DATA_INFO_CHAR_NO = 0;
	/** 基本情報配列内の位置：ライン情報の数 */
	public static final int DATA_INFO_LINE_NO = 1;
	/** 基本情報配列内の位置：フレームライン情報の数 */
	public static final int DATA_INFO_FRAME_LINE_NO = 2;
	/** 基本情報配列内の位置：長方形情報の数 */
	public static final int DATA_INFO_RECT_NO = 3;
	/** 基本情報配列内の位置：文字背景情報の数 */
	public static final int DATA_INFO_CHAR_BG_NO = 4;
	/** 基本情報配列内の位置：フレーム背景情報の数 */
	public static final int DATA_INFO_FRAME_BG_NO = 5;
	/** 基本情報配列内の位置：画像情報の数 */
	public static final int DATA_INFO_IMG_NO = 6;
	/** 基本情報配列内の位置：外字情報の数 */
	public static final int DATA_INFO_GAIJI_NO = 7;
	/** 基本情報配列内の位置：!W 情報の数 */
	public static final int DATA_INFO_WPAGE_NO = 8;
	/** 基本情報配列内の位置：シート番号 */
	public static final int DATA_INFO_SHEET_NO = 9;
	/** 基本情報配列内の位置：先頭テキストオフセット */
	public static final int DATA_INFO_TOP_TEXT_NO = 10;
	/** 基本情報配列内の位置：最後のテキストオフセット */
	public static final int DATA_INFO_LAST_TEXT_NO = 11;
	/** 基本情報配列内の位置：参照画像情報のインデックス */
	public static final int DATA_INFO_REF_INDEX = 12;
	/** 基本情報配列内の位置：最終ページフラグ */
	public static final int DATA_INFO_LAST_PAGE_FLG_NO = 13;
	/** 基本情報配列内の位置：見開きフラグ */
	public static final int DATA_INFO_MIHIRAKI_FLG_NO = 14;
	/** 基本情報配列に含まれる値の数 */
	public static final int DATA_NUM_INFO_NUM = 15;

	/**
	 * リターンコード(負値)：
	 * エンジン内部の実装に依存する場合を含むエラーを表します。
	 */
	public static final int MECL_CERR_FAILURE = -108;
	/**
	 * リターンコード(負値)：
	 * 内部的なエラーを表します。CSV情報に存在しない文字コードを指定しているなどの理由が考えられます。
	 */
	public static final int MECL_CERR_COMMANDPROC = -107;
	/**
	 * リターンコード(負値)：
	 * 組み立て対象データ内に ExcMain コマンドが存在しないエラーを表します。
	 */
	public static final int MECL_CERR_INVALID_EXCMAIN = -106;
	/**
	 * リターンコード(負値)：
	 * IMGPUT コマンドが不正であることを示すエラーを表します。IMGPUT 関連のオプション指定が不正です。
	 */
	public static final int MECL_CERR_INVALID_IMGPUT = -105;
	/**
	 * リターンコード(負値)：
	 * IMGFMT コマンドが不正であることを示すエラーを表します。IMGFMT 関連のオプション指定が不正です。
	 */
	public static final int MECL_CERR_INVALID_IMGFMT = -104;
	/**
	 * リターンコード(負値)：
	 * IMGSIZE コマンドが不正であることを示すエラーを表します。IMGSIZE 関連のオプション指定が不正です。
	 */
	public static final int MECL_CERR_INVALID_IMGSIZE = -103;
	/**
	 * リターンコード(負値)：
	 * RUBYFMT コマンドが不正であることを示すエラーを表します。RUBYFMT 関連のオプション指定が不正です。
	 */
	public static final int MECL_CERR_INVALID_RUBYFMT = -102;
	/**
	 * リターンコード(負値)：
	 * ExcMain コマンド〜 !Ng コマンドまで not-IF 範囲内専用コマンド以外の命令が存在した場合の
	 * エラーを表します。また ExcMain 〜 !Ng の範囲内にIF コマンドが存在するケースもこのエラーに含まれます。
	 */
	public static final int MECL_CERR_INVALID_CONSTRUCTION = -101;
	/**
	 * リターンコード(負値)：
	 * データを組み立てる空きがないことを表すエラーを表します。
	 */
	public static final int MECL_CERR_NO_SPACE = -100;
	/**
	 * リターンコード(負値)：メモリ空間不足。割り当てに失敗した。
	 */
	public static final int MECL_ERR_NO_MEMORY = -1;
	/**
	 * リターンコード(負値)：このシート情報は無い(無効である)。
	 */
	public static final int MECL_ERR_NO_DATA = -2;
	/**
	 * リターンコード(負値)：ページデータを処理していない状態で取得した。
	 */
	public static final int MECL_ERR_NO_PAGE_DATA = -3;

	/** 組版シート番号 */
	private int sheetNo = -1;
	/** シートのテキスト文字列の先頭テキストオフセット */
	private int topTextNo = -1;
	/** シートの最後のテキスト文字列のテキストオフセット */
	private int lastTextNo = -1;
	/** 参照画像情報参照時に使用するインデックス */
	private int refIndex = -1;
	/** ページ最終シートフラグ */
	private int lastPageFlag = -1;
	/** 見開きシートフラグ */
	private int mihiraki = 0;

	/** 組版シートに含まれる文字情報群 */
	private SheetCharInfo[] chars = null;
	/** 組版シートに含まれる文字情報の数 */
	private int charNo = 0;
	/** 組版シートに含まれるライン情報群 */
	private SheetLineInfo[] lines = null;
	/** 組版シートに含まれるライン情報の数 */
	private int lineNo = 0;
	/** 組版シートに含まれるフレームライン情報群 */
	private SheetLineInfo[] frameLines = null;
	/** 組版シートに含まれるフレームライン情報の数 */
	private int frameLineNo = 0;
	/** 組版シートに含まれる長方形情報群 */
	private SheetRectInfo[] rects = null;
	/** 組版シートに含まれる長方形情報の数 */
	private int rectNo = 0;
	/** 組版シートに含まれる文字背景情報群 */
	private SheetBgInfo[] charBgs = null;
	/** 組版シートに含まれる文字背景情報の数 */
	private int charBgNo = 0;
	/** 組版シートに含まれるフレーム背景情報群 */
	private SheetBgInfo[] frameBgs = null;
	/** 組版シートに含まれるフレーム背景情報の数 */
	private int frameBgNo = 0;
	/** 組版シートに含まれる画像情報群 */
	private SheetImgInfo[] imgs = null;

	/** 組版シートに含まれる画像情報の数 */
	private int imgNo = 0;
	/** 組版シートに含まれる外字情報群 */
	private SheetGaijiInfo[] gaijis = null;
	/** 組版シートに含まれる外字情報の数 */
	private int gaijiNo = 0;
	/** 組版シートに含まれる !W 情報群 */
	private SheetWPageInfo[] wPages = null;
	/** 組版シートに含まれる !W 情報の数 */
	private int wPageNo = 0;
	/** 組版シートに含まれる音声情報群 */
	private SheetAudioInfo[] audios = null;
	/** 組版シートに含まれる音声情報の数 */
	private int audioCount = 0;
	/** 組版シートに含まれる動画情報群 */
	private SheetVideoInfo[] videos = null;
	/** 組版シートに含まれる動画情報の数 */
	private int videoCount = 0;

	/** 参照画像情報群の画像ファイル名、タイトル、キャプション */
	private String[] refStrings = null;
	/** MeCL本体のインスタンス */
	private MeCL mecl = null;
	/** 組版シートの組み立てエラーコードを保持する */
	private int errorCode;

	/**
	 * ひとつの組版シートを扱う {@link SheetInfo}を MeCL 上から取得します。
	 * レイアウトエンジン内の組版シートに対応する各種情報を取得することができます。
	 * @param mecl	MeCL クラスのインスタンス
	 * @param sheetInfo	SheetInfo の基本情報を含む配列
	 * @param dataNum	シートの組み立て結果(正値の場合のみ情報を読み込みます)
	 */
	public SheetInfo(MeCL mecl, int[] sheetInfo, int dataNum){
		// The engine result is kept even when it is zero or negative. Rasterizing and every
		// reference-image getter check errorCode > 0 before touching the engine, so a failed sheet
		// answers null or 0 there.
		this.mecl = mecl;
		this.errorCode = dataNum;

		// Only a positive result is read. On zero or a negative code, every count stays 0 and
		// every array stays null. sheetNo, topTextNo, lastTextNo, refIndex and lastPageFlag keep
		// -1, and mihiraki keeps 0.
		if(dataNum > 0) {
			int index = 0;
			// The reads run in sequence and must follow the DATA_INFO_* positions 0 to 14.
			// sheetInfo therefore needs at least DATA_NUM_INFO_NUM (15) entries. Reordering these
			// lines shifts every later field.
			charNo		= sheetInfo[index++];
			lineNo		= sheetInfo[index++];
			frameLineNo = sheetInfo[index++];
			rectNo		= sheetInfo[index++];
			charBgNo	= sheetInfo[index++];
			frameBgNo	= sheetInfo[index++];
			imgNo		= sheetInfo[index++];
			gaijiNo		= sheetInfo[index++];
			wPageNo		= sheetInfo[index++];

			//シート番号
			sheetNo = sheetInfo[index++];
			topTextNo = sheetInfo[index++];
			lastTextNo = sheetInfo[index++];
			refIndex = sheetInfo[index++];
			lastPageFlag = sheetInfo[index++];
			// mihiraki must be set before the image block below, because each SheetImgInfo is
			// built with isMihiraki().
			mihiraki = sheetInfo[index++];

			// Each object kind below uses the same two calls. The first call passes null buffers
			// and returns the record count. The second call fills a buffer of count times the
			// record stride. A count of 0 or less leaves that array null, and its getter then
			// reports 0.
			int infoNum = 0;
			int[] data = null;
			int itemCount = 0;
			int i = 0;

			//Char
			infoNum = mecl.getCharInfo(-1, null);
			if(infoNum > 0 ) {
				// Each character record is 21 ints. For example, 3 characters need 63 ints, and
				// the records start at 0, 21 and 42.
				data = new int[21 * infoNum];
				itemCount = mecl.getCharInfo(-1, data);
				// If the filling call returns 0 or less, the array stays null even though the
				// first call reported records. itemCount is not compared with infoNum; infoNum
				// entries are always built.
				if(itemCount > 0) {
					index = 0;
					this.chars = new SheetCharInfo[infoNum];
					for(i=0; i<infoNum; i++) {
						chars[i] = new SheetCharInfo(data, index);
						index += 21;
					}
				}
			}

			//Img
			infoNum = mecl.getImgInfo(null, null);
			if(infoNum > 0) {
				// Each image record is 16 ints plus one string. The same i selects both the record
				// and its string.
				data = new int[16 * infoNum];
				String[] strings = new String[infoNum];
				itemCount = mecl.getImgInfo(data, strings);
				if(itemCount > 0) {
					index = 0;
					this.imgs = new SheetImgInfo[infoNum];
					for(i=0; i<infoNum; i++) {
						imgs[i] = new SheetImgInfo(mecl, isMihiraki(), i, data, index, strings, i);
						index += 16;
					}
				}
			}

			//Line
			infoNum = mecl.getLineInfo(-1, null);
			if(infoNum > 0) {
				// Lines and frame lines share the SheetLineInfo layout, so both step by
				// SheetLineInfo.INT_MEMBER_NUM (9).
				data = new int[SheetLineInfo.INT_MEMBER_NUM * infoNum];
				itemCount = mecl.getLineInfo(-1, data);
				if(itemCount > 0) {
					index = 0;
					this.lines = new SheetLineInfo[infoNum];
					for(i=0; i<infoNum; i++) {
						lines[i] = new SheetLineInfo(data, index);
						index += SheetLineInfo.INT_MEMBER_NUM;
					}
				}
			}

			//FrameLine
			infoNum = mecl.getFrameLineInfo(null);
			if(infoNum > 0) {
				data = new int[SheetLineInfo.INT_MEMBER_NUM * infoNum];
				itemCount = mecl.getFrameLineInfo(data);
				if(itemCount > 0) {
					index = 0;
					this.frameLines = new SheetLineInfo[infoNum];
					for(i=0; i<infoNum; i++) {
						frameLines[i] = new SheetLineInfo(data, index);
						index += SheetLineInfo.INT_MEMBER_NUM;
					}
				}
			}

			//Rect
			infoNum = mecl.getRectInfo(-1, null);
			if(infoNum > 0) {
				data = new int[SheetRectInfo.INT_MEMBER_NUM * infoNum];
				itemCount = mecl.getRectInfo(-1, data);
				if(itemCount > 0) {
					index = 0;
					this.rects = new SheetRectInfo[infoNum];
					for(i=0; i<infoNum; i++) {
						rects[i] = new SheetRectInfo(data, index);
						index += SheetRectInfo.INT_MEMBER_NUM;
					}
				}
			}

			//CharBG
			infoNum = mecl.getCharBgInfo(-1, null);
			if(infoNum > 0) {
				// Character backgrounds and frame backgrounds both use 15-int records read by
				// SheetBgInfo.
				data = new int[15 * infoNum];
				itemCount = mecl.getCharBgInfo(-1, data);
				if(itemCount > 0) {
					index = 0;
					this.charBgs = new SheetBgInfo[infoNum];
					for(i=0; i<infoNum; i++) {
						charBgs[i] = new SheetBgInfo(data, index);
						index += 15;
					}
				}
			}

			//FrameBG
			infoNum = mecl.getFrameBgInfo(null);
			if(infoNum > 0) {
				data = new int[15 * infoNum];
				itemCount = mecl.getFrameBgInfo(data);
				if(itemCount > 0) {
					index = 0;
					this.frameBgs = new SheetBgInfo[infoNum];
					for(i=0; i<infoNum; i++) {
						frameBgs[i] = new SheetBgInfo(data, index);
						index += 15;
					}
				}
			}

			//Gaiji
			infoNum = mecl.getGaijiInfo(-1, null, null);
			if(infoNum > 0) {
				// Each gaiji record is 8 ints plus one string at the same position i.
				data = new int[8 * infoNum];
				String[] strings = new String[infoNum];
				itemCount = mecl.getGaijiInfo(-1, data, strings);
				if(itemCount > 0) {
					index = 0;
					this.gaijis = new SheetGaijiInfo[infoNum];
					for(i=0; i<infoNum; i++) {
						gaijis[i] = new SheetGaijiInfo(mecl, data, index, strings, i);
						index += 8;
					}
				}
			}

			//WPage
			infoNum = mecl.getWPageInfo(null, null);
			if(infoNum > 0) {
				// Each !W entry is one int and two strings. For example, entry 2 reads data[2]
				// together with strings[4] and strings[5].
				data = new int[infoNum];
				String[] strings = new String[2 * infoNum];
				itemCount = mecl.getWPageInfo(data, strings);
				if(itemCount > 0) {
					index = 0;
					int strIndex = 0;
					this.wPages = new SheetWPageInfo[infoNum];
					for(i=0; i<infoNum; i++) {
						wPages[i] = new SheetWPageInfo(data, index, strings, strIndex);
						index += 1;
						strIndex += 2;
					}
				}
			}

			//Audio
			infoNum = mecl.getAudioInfo((int[])null, (String[])null);
			if(infoNum > 0) {
				// Each audio record is 8 ints plus one string, so strIndex advances by 1 for every
				// 8 ints.
				data = new int[8*infoNum];
				String[] strings = new String[infoNum];
				itemCount = mecl.getAudioInfo(data, strings);
				if(itemCount > 0) {
					index = 0;
					int strIndex = 0;
					this.audios = new SheetAudioInfo[infoNum];
					for(i=0; i<infoNum; i++) {
						audios[i] = new SheetAudioInfo(data, index, strings, strIndex);
						index+=8;
						strIndex+=1;
					}
				}
			}

			//Video
			infoNum = mecl.getVideoInfo(null, null);
			if(infoNum > 0) {
				// Each video needs INT_MEMBER_NUM (11) ints and STRING_MEMBER_NUM (2) strings.
				// Both buffers are sized from the same count.
				data = new int[SheetVideoInfo.INT_MEMBER_NUM * infoNum];
				String[] strings = new String[SheetVideoInfo.STRING_MEMBER_NUM * infoNum];
				itemCount = mecl.getVideoInfo(data, strings);
				if(itemCount > 0) {
					int dataIndex = 0;
					int strIndex = 0;
					this.videos = new SheetVideoInfo[infoNum];
					for(i=0; i<infoNum; i++) {
						videos[i] = new SheetVideoInfo(data, dataIndex, strings, strIndex);
						dataIndex+=SheetVideoInfo.INT_MEMBER_NUM;
						strIndex+=SheetVideoInfo.STRING_MEMBER_NUM;
					}
				}
			}

		}
	}

	/**
	 * 参照画像情報群の画像ファイル名、タイトル、キャプションを未取得の場合に読み込みます。
	 */
	private void loadRefStrings() {
		// The strings are fetched once. After the first call, refStrings is reused and never
		// reloaded. Slot 0 is read as the file name, slot 1 as the title and slot 2 as the
		// caption.
		if(refStrings == null) {
			refStrings = new String[3];
			mecl.getRefImageInfo(mecl.getDataSourcePath(), refIndex, refStrings);
		}
	}

	/**
	 * 音声情報の数を取得します。
	 * @return	音声情報の数
	 */
	public int getAudioCount() {
		return audios != null ? audios.length : 0;
	}

	/**
	 * 音声情報群から引数で指定したインデックスに対応する音声情報を取得します。
	 * @param index 音声情報群から取得したい音声情報のインデックス。正値または0。
	 * @return	音声情報(引数が不正または {@link #getAudioCount()} 以上の値の場合 null)
	 */
	public SheetAudioInfo getAudioInfo(int index) {
		SheetAudioInfo retObj = null;
		//true:	コンストラクタに渡されたデータがある
		//true: 引数のindexが格納数
		if( (audios != null) && (0<=index) && (index<audios.length) ) {
			retObj = audios[index];
		}
		return retObj;
	}

	/**
	 * 引数で指定したインデックスに対応する自動組みキャプションのサイズを取得します。
	 * @param nIndex	大きさを表すインデックス
	 * @return 指定されたインデックスに対応するキャプションのサイズ
	 */
	public int getCaptionHeight(int nIndex) {
		return mecl.getCaptionHeight(nIndex);
	}

	/**
	 * 組版対象となっている自動組みキャプションデータをラスタライズします。<br>
	 * 第一引数のバッファにラスタライズ結果の Pixel 情報を格納します。
	 * @param argv	キャプションがラスタライズされた結果を格納するバッファ
	 * @param index	ラスタライズ処理時に使用するインデックス
	 */
	public void getCaptionPixels(int[] argv, int index) {
		mecl.rasterizeCaptionChar(argv, index);
	}

	/**
	 * 文字背景の情報の数を取得します。
	 * @return	文字背景の情報の数
	 */
	public int getCharBgCount() {
		return charBgs != null ? charBgs.length : 0;
	}

	/**
	 * 文字背景の情報群から引数で指定したインデックスに対応する文字背景の情報を取得します。
	 * @param index 文字背景の情報群から取得したい文字背景の情報のインデックス。正値または0。
	 * @return	文字背景の情報(引数が不正または {@link #getCharBgCount()} 以上の値の場合 null)
	 */
	public SheetBgInfo getCharBgInfo(int index) {
		SheetBgInfo retObj = null;
		//true:	コンストラクタに渡されたデータがある
		//true: 引数のindexが格納数
		if( (charBgs != null) && (0<=index) && (index<charBgs.length) ) {
			retObj = charBgs[index];
		}
		return retObj;
	}

	/**
	 * 組版シートに含まれる文字データの数を取得します。
	 * @return	文字データの数
	 */
	public int getCharCount() {
		// This returns the count from the header array, not chars.length. It can be nonzero while
		// getCharInfo returns null, for example when the filling call returned nothing.
		return charNo;
	}

	/**
	 * 文字情報群から引数で指定したインデックスに対応する文字情報を取得します。
	 * @return	文字情報(引数が不正または {@link #getCharCount()} 以上の値の場合 null)
	 */
	public SheetCharInfo getCharInfo(int index) {
		SheetCharInfo retObj = null;
		//true:	コンストラクタに渡されたデータがある
		//true: 引数のindexが格納数
		if( (chars != null) && (0<=index) && (index<chars.length) ) {
			retObj = chars[index];
		}
		return retObj;
	}

	/**
	 * 引数で指定したテキストオフセットに対応する文字情報を取得します。
	 * 該当する情報が取得できなかった場合は null を返却します。
	 * @param textNo	文字テキストオフセット
	 * @return	文字情報
	 */
	public SheetCharInfo getCharInfoByTextNo(int textNo) {
		SheetCharInfo retObj = null;
		// The lookup goes to the engine instead of the cached chars array, so every call builds a
		// new object from offset 0 of the returned record.
		int[] data = mecl.getCharInfoByTextNo(textNo);
		if(data != null) {
			retObj = new SheetCharInfo(data, 0);
		}

		return retObj;
	}

	/**
	 * 組版シートの組み立て結果のコードを取得します。
	 * @return	組み立て結果のコード。正値の場合は正常に組版されたシート。
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * フレーム背景の情報の数を取得します。
	 * @return	フレーム背景の情報の数
	 */
	public int getFrameBgCount() {
		return frameBgs != null ? frameBgs.length : 0;
	}

	/**
	 * フレーム背景の情報群から引数で指定したインデックスに対応するフレーム背景の情報を取得します。
	 * @param index フレーム背景の情報群から取得したいフレーム背景の情報のインデックス。正値または0。
	 * @return	フレーム背景の情報(引数が不正または {@link #getFrameBgCount()} 以上の値の場合 null)
	 */
	public SheetBgInfo getFrameBgInfo(int index) {
		SheetBgInfo retObj = null;
		//true:	コンストラクタに渡されたデータがある
		//true: 引数のindexが格納数
		if( (frameBgs != null) && (0<=index) && (index<frameBgs.length) ) {
			retObj = frameBgs[index];
		}
		return retObj;
	}

	/**
	 * フレームラインデータの数を取得します。
	 * @return	フレームライン情報の数
	 */
	public int getFrameLineCount() {
		return frameLines != null ? frameLines.length : 0;
	}

	/**
	 * フレームラインデータの情報群から引数で指定したインデックスに対応するフレームラインデータの情報を取得します。
	 * @param index フレームラインデータの情報群から取得したいフレームラインデータの情報のインデックス。正値または0。
	 * @return	フレームラインデータの情報(引数が不正または {@link #getFrameLineCount()} 以上の値の場合 null)
	 */
	public SheetLineInfo getFrameLineInfo(int index) {
		SheetLineInfo retObj = null;
		//true:	コンストラクタに渡されたデータがある
		//true: 引数のindexが格納数
		if( (frameLines != null) && (0<=index) && (index<frameLines.length) ) {
			retObj = frameLines[index];
		}
		return retObj;
	}

	/**
	 * 組版シートに含まれる外字データの数を取得します。
	 * @return	外字データの数
	 */
	public int getGaijiCount() {
		return gaijis != null ? gaijis.length : 0;
	}

	/**
	 * 外字データの情報群から引数で指定したインデックスに対応する外字データの情報を取得します。
	 * @param index 外字データの情報群から取得したい外字データの情報のインデックス。正値または0。
	 * @return	外字データの情報(引数が不正または {@link #getGaijiCount()} 以上の値の場合 null)
	 */
	public SheetGaijiInfo getGaijiInfo(int index) {
		SheetGaijiInfo retObj = null;
		//true:	コンストラクタに渡されたデータがある
		//true: 引数のindexが格納数
		if( (gaijis != null) && (0<=index) && (index<gaijis.length) ) {
			retObj = gaijis[index];
		}
		return retObj;
	}

	/**
	 * 引数で指定したテキストオフセットに対応する外字の情報を取得します。
	 * 該当する外字が存在しなかった場合は null を返却します。
	 * @param textNo	テキストオフセット
	 * @return	外字情報
	 */
	public SheetGaijiInfo getGaijiInfoByTextNo(int textNo) {
		SheetGaijiInfo ret = null;

		// This is a linear scan that returns the first match and skips null slots. It returns null
		// when no gaiji matches or none were loaded.
		if( gaijis != null )
		{
			for (int i = 0; i < gaijis.length; i++)
			{
				if( (gaijis[i] != null) && (gaijis[i].getTextNo() == textNo) )
				{
					ret = gaijis[i];
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * 組版シートに含まれる画像情報の数を取得します。
	 * @return	画像情報の数
	 */
	public int getImgCount() {
		return imgs != null ? imgs.length : 0;
	}

	/**
	 * 画像情報群から引数で指定したインデックスに対応する画像情報を取得します。
	 * @param index 画像情報群から取得したい画像情報のインデックス。正値または0。
	 * @return	画像情報(引数が不正または {@link #getImgCount()} 以上の値の場合 null)
	 */
	public SheetImgInfo getImgInfo(int index) {
		SheetImgInfo retObj = null;
		//true:	コンストラクタに渡されたデータがある
		//true: 引数のindexが格納数
		if( (imgs != null) && (0<=index) && (index<imgs.length) ) {
			retObj = imgs[index];
		}
		return retObj;
	}

	/**
	 * このシートの最後のテキストオフセットを取得します。
	 * @return	シートの最後のテキストオフセット
	 */
	public int getLastTextNo() {
		return lastTextNo;
	}

	/**
	 * 本シート内のラインデータの数を取得します。
	 * @return	ライン情報の数
	 */
	public int getLineCount() {
		return lines != null ? lines.length : 0;
	}

	/**
	 * ラインデータの情報群から引数で指定したインデックスに対応するラインデータの情報を取得します。
	 * @param index ラインデータの情報群から取得したいラインデータの情報のインデックス。正値または0。
	 * @return	ラインデータの情報(引数が不正または {@link #getLineCount()} 以上の値の場合 null)
	 */
	public SheetLineInfo getLineInfo(int index) {
		SheetLineInfo retObj = null;
		//true:	コンストラクタに渡されたデータがある
		//true: 引数のindexが格納数
		if( (lines != null) && (0<=index) && (index<lines.length) ) {
			retObj = lines[index];
		}
		return retObj;
	}


	/**
	 * @deprecated getPixels(int[] argv, int width, int height, int xPos, int yPos, float rate, RangeColor[] rCol, boolean bUseNatImg) を使用してください。
	 */
	@Deprecated
	public int[] getPixels(RangeColor[] group, boolean bUseNativeImg) {
		int[] ret = null;

		// The deprecated form returns null for a failed sheet. Otherwise it allocates the whole
		// area, for example 600 by 800 gives 480000 ints, and rasterizes at rate 1.0.
		if(errorCode > 0) {
			int imgW = mecl.getAreaWidth();
			int imgH = mecl.getAreaHeight();

			ret = new int[imgW*imgH];
			mecl.rasterizeChar(ret, imgW, imgH, 0, 0, 1.0f, group, bUseNativeImg);
		}

		return ret;
	}


	/**
	 * 本シート内の長方形データの数を取得します。
	 * @return	長方形情報の数
	 */
	public int getRectCount() {
		return rects != null ? rects.length : 0;
	}

	/**
	 * 長方形データの情報群から引数で指定したインデックスに対応する長方形データの情報を取得します。
	 * @param index 長方形データの情報群から取得したい長方形データの情報のインデックス。正値または0。
	 * @return	長方形データの情報(引数が不正または {@link #getRectCount()} 以上の値の場合 null)
	 */
	public SheetRectInfo getRectInfo(int index) {
		SheetRectInfo retObj = null;
		//true:	コンストラクタに渡されたデータがある
		//true: 引数のindexが格納数
		if( (rects != null) && (0<=index) && (index<rects.length) ) {
			retObj = rects[index];
		}
		return retObj;
	}

	/**
	 * 参照画像情報のうち、引数で指定したインデックスにあたる画像データを byte 配列として取得します。
	 * 引数 index はページ内の画像位置ではなく、参照画像群のインデックスである点に注意してください。
	 * @param index	参照画像群のインデックス(正値または0)
	 * @return	参照画像の byte 配列
	 */
	public byte[] getRefGroupImageBytes(int index) {
		byte[] ret = null;

		// loadRefStrings must run first, because refStrings[0] is null until it does.
		if(errorCode > 0) {
			loadRefStrings();
			// refStrings[0] は画像ファイル名
			ret = mecl.getGroupImage(mecl.getDataSourcePath(),
					refStrings[0],
					3,
					index);
		}
		return ret;
	}

	/**
	 * 参照画像情報群の参照画像の数を取得します。
	 * @return	参照画像情報群に含まれる画像の数
	 */
	public int getRefGroupImageCount() {
		int ret = 0;

		// A failed sheet reports 0 reference images without asking the engine.
		if(errorCode> 0) {
			loadRefStrings();
			ret = mecl.getGroupImageCount(mecl.getDataSourcePath(),
					refStrings[0]);
		}
		return ret;
	}

	/**
	 * 参照画像情報のうち、参照画像群の先頭の画像データを byte 配列として取得します。
	 * @return	参照画像データの byte 配列
	 */
	public byte[] getRefImageBytes() {
		byte[] ret = null;

		if(errorCode > 0) {
			loadRefStrings();
			ret = mecl.getGroupImage(mecl.getDataSourcePath(),
					refStrings[0],
					0,
					0);
		}

		return ret;
	}

	/**
	 * 参照画像情報のうち、参照画像データのキャプションを取得します。
	 * @return	ひとつの参照画像データに対するキャプション
	 */
	public String getRefImageCaption() {
		String ret = null;

		if(errorCode > 0) {
			loadRefStrings();
			ret = refStrings[2];
		}

		return ret;
	}

	/**
	 * 参照画像情報のうち、参照画像データのタイトルを取得します。
	 * @return ひとつの参照画像データに対するタイトル
	 */
	public String getRefImageTitle() {
		String ret = null;

		if(errorCode > 0) {
			loadRefStrings();
			ret = refStrings[1];
		}

		return ret;
	}

	/** 参照画像情報参照時に使用するインデックス*/
	public int getRefIndex() {
		return refIndex;
	}

	/**
	 * 指定した文字が表す字形のCIDを取得します。
	 * @param index	文字の指定
	 * @return	CID
	 */
	public int getSheetCharCID(int index) {
		return mecl.getSheetCharCid(index);
	}

	/** 組版シートのインデックス */
	public int getSheetNo() {
		return sheetNo;
	}

	/** トップテキストオフセットを取得する */
	public int getTopTextNo() {
		return topTextNo;
	}

	/**
	 * このシートで使用される Font の一覧を取得します。<br>
	 * 配列は事前に作成しておき、Font 数より小さい配列を与えた場合、処理の戻り値は
	 * エラーを返します。<br>
	 * 引数に null を指定した場合は、描画で使用されている Font 数を返します。<br>
	 * 戻り値に {@link #MECL_CERR_NO_SPACE} を返したときは、FontNo を格納する配列が小さすぎます。<br>
	 * @param argv	組版シートで使用される Font 番号を格納する配列
	 * @return	処理結果を int 値で返します。<br>
	 * 	正値以上の場合は組版シートで使用されている Font 数を表します。<br>
	 * 	{@link #MECL_CERR_NO_SPACE} が返された場合は、FontNo を格納する配列が不足しています。
	 */
	public int getUsedFontNoList(int[] argv) {
		return mecl.getSheetUsedFontNoList(argv);
	}

	/**
	 * 動画情報の数を取得します。
	 * @return	動画情報の数
	 */
	public int getVideoCount() {
		return videos != null ? videos.length : 0;
	}

	/**
	 * 動画情報の情報群から引数で指定したインデックスに対応する動画データの情報を取得します。
	 * @param index 動画情報の情報群から取得したい動画情報のインデックス。正値または0。
	 * @return	動画データの情報(引数が不正または {@link #getVideoCount()} 以上の値の場合 null)
	 */
	public SheetVideoInfo getVideoInfo(int index) {
		SheetVideoInfo retObj = null;
		//true:	コンストラクタに渡されたデータがある
		//true: 引数のindexが格納数
		if( (videos != null) && (0<=index) && (index<videos.length) ) {
			retObj = videos[index];
		}
		return retObj;
	}


	/**
	 * !W 情報の数を取得します。
	 * 詳細は {@link SheetWPageInfo} クラスを参照してください。
	 * @return	!W 情報の数
	 */
	public int getWPageCount() {
		return wPages != null ? wPages.length : 0;
	}

	/**
	 * !W 情報の情報群から引数で指定したインデックスに対応する !W 情報を取得します。
	 * @param index !W 情報の情報群から取得したい !W 情報のインデックス。正値または0。
	 * @return	!W 情報の情報(引数が不正または {@link #getWPageCount()} 以上の値の場合 null)
	 */
	public SheetWPageInfo getWPageInfo(int index) {
		SheetWPageInfo retObj = null;
		//true:	コンストラクタに渡されたデータがある
		//true: 引数のindexが格納数
		if( (wPages != null) && (0<=index) && (index<wPages.length) ) {
			retObj = wPages[index];
		}
		return retObj;
	}

	/**
	 * 見開きの画像のみのシートで、全ての画像が見開き位置1以外かつ
	 * フィットモードが 1〜3 のいずれかであるかどうかを取得します。
	 * @return 条件を満たす場合は true
	 */
	public boolean isDisplayCentered() {
		// The checks run from cheapest to dearest. Because isImageOnlySheet needs at least one
		// image, the loop below never passes on an empty set.
		if(!isMihiraki()) {
			return false;
		}
		if(!isImageOnlySheet()) {
			return false;
		}
		int imgCount = getImgCount();
		for(int i = 0; i < imgCount; i++) {
			SheetImgInfo imgInfo = getImgInfo(i);
			// A single image at spread position 1, or with a fit mode outside 1 to 3, makes the
			// whole sheet return false.
			if(imgInfo.getSpreadPos() == 1
					|| (imgInfo.getFitmode() != 1 && imgInfo.getFitmode() != 2 && imgInfo.getFitmode() != 3)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 組版されたシートのコンテンツが画像のみであるかどうかを取得します。
	 * <p>
	 * 文字、ライン、フレームライン、長方形、文字背景、フレーム背景、外字、!W、音声、動画の
	 * いずれも含まず、画像が1枚以上含まれる場合に true を返します。
	 */
	public boolean isImageOnlySheet() {
		// The method starts from true, and the first non-empty kind clears it. The last branch
		// also clears it when there are no images, so a sheet with no content is not image-only.
		boolean imgOnly = true;

		if(chars != null && chars.length > 0) {
			imgOnly = false;
		}else if(lines != null && lines.length > 0) {
			imgOnly = false;
		}else if(frameLines != null && frameLines.length > 0) {
			imgOnly = false;
		}else if(rects != null && rects.length > 0) {
			imgOnly = false;
		}else if(charBgs != null && charBgs.length > 0) {
			imgOnly = false;
		}else if(frameBgs != null && frameBgs.length > 0) {
			imgOnly = false;
		}else if(gaijis != null && gaijis.length > 0) {
			imgOnly = false;
		}else if(wPages != null && wPages.length > 0) {
			imgOnly = false;
		}else if(audios != null && audios.length > 0) {
			imgOnly = false;
		}else if(videos != null && videos.length > 0) {
			imgOnly = false;
		}else if(imgs == null || imgs.length == 0) {
			imgOnly = false;
		}

		return imgOnly;
	}

	/**
	 * 画像モード(見開き/通常)
	 * 【真】 ：見開きモード
	 * 【偽】 ：通常モード
	 */
	public boolean isMihiraki() {
		return mihiraki != 0;
	}

	/**
	 * 最終ページフラグ
	 * 【真】：最終ページ
	 * 【偽】：非最終ページ
	 */
	public boolean isLastPage() {
		return lastPageFlag != 0;
	}

	/**
	 * シート全体を等倍でラスタライズします。
	 * @param argv ラスタライズ処理を実行した際の描画イメージを保持するデータ
	 */
	public void getPixels(int[] argv) {
		// This rasterizes the full engine area at rate 1.0, with no range colors and without
		// native images.
		getPixels(argv, mecl.getAreaWidth(), mecl.getAreaHeight(), 0, 0, 1.0f, null, false);
	}

	/**
	 * 指定した矩形範囲の文字、背景、外線等をラスタライズし、結果を取得します。<br>
	 * 配列の大きさが width * height に満たない場合は何もしません。
	 * @param argv	ラスタライズ結果を格納する配列
	 * @param width	ラスタライズ出力イメージの横幅
	 * @param height ラスタライズ出力イメージの縦幅
	 * @param xPos ラスタライズ対象の矩形左上座標(X成分)
	 * @param yPos ラスタライズ対象の矩形左上座標(Y成分)
	 * @param rate 拡大率。1.0が等倍、2.0が2倍サイズ、0.5が1/2サイズ
	 * @param rCol 範囲開きのための情報群
	 * @param bUseNativeImg 写真などを含むビットマップ形式の画像を含めて描画する場合は true、それ以外(画像枠など)の場合は false
	 */
	public void getPixels(int[] argv, int width, int height, int xPos, int yPos,
			float rate, RangeColor[] rCol, boolean bUseNativeImg) {
		//true:	コンストラクタに渡されたデータがある
		//true: データ保持領域に引数の大きさと同じ領域が確保されている
		if( (errorCode > 0) && (argv.length >= width * height) )
		{
			// This runs only for a successful sheet and a buffer of at least width * height ints,
			// for example 5000 for 100 by 50. Otherwise nothing is written. argv is dereferenced
			// only when errorCode > 0.
			mecl.rasterizeChar(argv, width, height, xPos, yPos, rate, rCol, bUseNativeImg);
		}
	}
}
