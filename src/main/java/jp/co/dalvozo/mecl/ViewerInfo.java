/*
 * Holds the reading-view settings and per-book details for a viewer that sits on a MeCL instance.
 * When built with a non-null MeCL, the constructor first fills every setting with a fixed default.
 * It then copies the content sizes, loads the font list through updateFontInfo, overwrites flags
 * and values through set, and finally pushes the link colours back to MeCL. Book metadata, images,
 * texts and links are fetched from MeCL on every call, so those getters need a non-null mecl.
 * Setting getters and setters only touch fields.
 */
package jp.co.dalvozo.mecl;

public class ViewerInfo {

	/**
	 * Fixed record of one font's type, number and label. updateFontInfo reads two ints per font,
	 * matching FONT_INFO_MEMBER_NUM.
	 */
	public static class ViewerFontInfo {
		public static final int FONT_INFO_MEMBER_NUM = 2;
		public static final int KANA = 1;
		public static final int KANJI = 0;

		/**
		 * Used by updateFontInfo to pass a font's number to setAvailableFontFlag; a null argument
		 * throws NullPointerException.
		 */
		public static int fontNoOf(ViewerFontInfo viewerfontinfo) {
			return viewerfontinfo.getFontNo();
		}

		private String fontLabel;

		private int fontNo;
		
		private int fontType;

		public ViewerFontInfo(int fontType, int fontNo, String fontLabel) {
			this.fontType = fontType;
			this.fontNo = fontNo;
			this.fontLabel = fontLabel;
		}

		public String getFontLabel() {
			return this.fontLabel;
		}

		public int getFontNo() {
			return this.fontNo;
		}

		public int getFontType() {
			return this.fontType;
		}
	}

	public static final int VIEWER_DEFAULT_VALUE_NUM = 21;
	/**
	 * set reads validity at indexes 0 through 13, which is this many entries.
	 */
	public static final int VIEWER_INFO_VALIDITY_NUM = 14;

	private boolean autoColumnValidity;

	private int background;

	private boolean backgroundValidity;

	private boolean bgCustomValidity;

	private boolean bgImage1Validity;

	private boolean bgImage2Validity;

	private boolean bgImage3Validity;

	private boolean bgPlainValidity;

	private boolean bgReverseValidity;
	private int charColor;
	private int charFeed;
	private int charSizeIndex;
	private int charSizeLarge;
	private int charSizeMedium;
	private int charSizeSmall;
	private boolean characterSizeValidity;
	private int contentCount;
	/**
	 * Snapshot of each content's size taken once in the constructor and never refreshed; it stays
	 * null when mecl is null, where contentCount stays 0.
	 */
	private int[] contentSizes;
	private int danNum;
	private int deviceRotation;
	private boolean directionValidity;
	private int disableMihiraki;
	private boolean fontValidity;
	private int direction;
	private int fontCount;
	/**
	 * Null until updateFontInfo runs; readers go through getFontInfo, which checks fontCount
	 * first.
	 */
	private ViewerFontInfo[] fontInfos;
	private int fontIdKanji;
	private int fontIdKana;
	private int fontIdRoman;
	private int fontIdRuby;
	private boolean gyookuriValidity;
	private boolean jiokuriValidity;
	private int lineFeed;
	private int lineMode;
	private int linkColor;
	private MeCL mecl;
	private boolean mihirakiValidity;
	private boolean orientationValidity;
	private int otherColor;
	private int pageEffect;
	private boolean pageEffectValidity;
	private int ruby;
	private boolean rubyValidity;
	private int searchEngine;
	private boolean searchWebSiteValidity;
	private boolean showGestureGuideValidity;
	private boolean showMemoIconValidity;
	private boolean showStatusbarValidity;
	private boolean tapAreaValidity;

	private int urlColor;

	/**
	 * The defaults are assigned before the mecl check, so a null mecl still leaves usable values.
	 * Flags that are not listed here, such as directionValidity, start false until set assigns
	 * them.
	 */
	public ViewerInfo(MeCL mecl) {
		this.charSizeIndex = 1;
		this.fontInfos = null;
		this.fontCount = 0;
		this.fontValidity = true;
		this.characterSizeValidity = true;
		this.showStatusbarValidity = true;
		this.showGestureGuideValidity = true;
		this.showMemoIconValidity = true;
		this.pageEffectValidity = true;
		this.searchWebSiteValidity = true;
		this.tapAreaValidity = true;
		this.direction = 1;
		this.ruby = 1;
		this.background = 0;
		this.pageEffect = 0;
		this.searchEngine = 0;
		this.fontIdKanji = 1;
		this.fontIdKana = 0;
		this.fontIdRoman = 0;
		this.fontIdRuby = 0;
		this.charSizeSmall = 120;
		this.charSizeMedium = 120;
		this.charSizeLarge = 120;
		this.charFeed = 10;
		this.lineFeed = 15;
		this.lineMode = 0;
		this.charColor = 0;
		this.linkColor = 0;
		this.urlColor = 0;
		this.otherColor = 0;
		this.disableMihiraki = 0;
		this.danNum = 1;
		this.deviceRotation = 1;
		this.mecl = mecl;
		if (mecl != null) {
			// Chooses which of the small, medium or large sizes getCharSize returns.
			this.charSizeIndex = this.mecl.getDisplaySizeType();
			this.contentCount = this.mecl.getContentNum();
			this.contentSizes = new int[this.contentCount];
			for (int i = 0; i < this.contentCount; i++)
				this.contentSizes[i] = this.mecl.getContentSize(i);
			updateFontInfo();
			set(this.mecl.getViewerValidity(), this.mecl.getViewerDefaultValue());
			// Called after set so MeCL receives the colours from the default-value array rather
			// than the zeros assigned above.
			this.mecl.setLinkColors(this.linkColor, this.urlColor, this.otherColor);
		}
	}

	/**
	 * Maps codes 0 to 4 onto 10 to 14, so code 3 gives 13; any other code keeps 10.
	 */
	private int decodeCharFeed(int i) {
		int j = 10;
		switch (i) {
		case 0:
			j = 10;
			break;

		case 1:
			j = 11;
			break;

		case 2:
			j = 12;
			break;

		case 3:
			j = 13;
			break;

		case 4:
			j = 14;
			break;
		}
		return j;
	}

	/**
	 * Maps 0 to 80, 1 to 100, 3 to 140 and 4 to 160; code 2 and any unlisted code, such as 7 or
	 * -1, give 120.
	 */
	private int decodeCharSize(int i) {
		int j;
		switch (i) {
		case 0:
			j = 80;
			break;

		case 1:
			j = 100;
			break;

		case 2:
		default:
			j = 120;
			break;

		case 3:
			j = 140;
			break;

		case 4:
			j = 160;
			break;
		}
		return j;
	}

	/**
	 * Maps codes 0 to 4 onto 15 to 19; any other code keeps 15.
	 */
	private int decodeLineFeed(int i) {
		int j = 15;
		switch (i) {
		case 0:
			j = 15;
			break;

		case 1:
			j = 16;
			break;

		case 2:
			j = 17;
			break;

		case 3:
			j = 18;
			break;

		case 4:
			j = 19;
			break;
		}
		return j;
	}

	/**
	 * Each book-info getter passes a fixed index to getBookInfo and returns whatever MeCL gives
	 * back.
	 */
	public String getBIAuthor1() {
		return this.mecl.getBookInfo(2);
	}

	public String getBIAuthor2() {
		return this.mecl.getBookInfo(4);
	}

	public String getBIAuthorKana1() {
		return this.mecl.getBookInfo(3);
	}

	public String getBIAuthorKana2() {
		return this.mecl.getBookInfo(5);
	}

	public String getBIContentKana() {
		return this.mecl.getBookInfo(1);
	}

	public String getBIContentName() {
		return this.mecl.getBookInfo(0);
	}

	public String getBICover() {
		return this.mecl.getBookInfo(11);
	}

	public String getBICoverThumbnail() {
		return this.mecl.getBookInfo(12);
	}

	public String getBIGenre() {
		return this.mecl.getBookInfo(10);
	}

	public String getBIKeyWord() {
		return this.mecl.getBookInfo(8);
	}

	public String getBIPublisher() {
		return this.mecl.getBookInfo(6);
	}

	public String getBIPublisherKana() {
		return this.mecl.getBookInfo(7);
	}

	public String getBITarget() {
		return this.mecl.getBookInfo(9);
	}

	public int getBackground() {
		return this.background;
	}

	/**
	 * The image getters pass a fixed file name, or a directory plus a fixed name, to getImage.
	 */
	public byte[] getBackgroundImage() {
		return this.mecl.getImage("aBackImage.dat");
	}

	public int getCharColor() {
		return this.charColor;
	}

	public int getCharFeed() {
		return this.charFeed;
	}

	/**
	 * An index of 0, 1 or 2 picks small, medium or large. For example, index 2 with a large size
	 * of 140 gives 140. Any other index falls back to the small size.
	 */
	public int getCharSize() {
		int charSize = this.charSizeSmall;
		switch (this.charSizeIndex) {
		case 0:
			charSize = this.charSizeSmall;
			break;
			
		case 1:
			charSize = this.charSizeMedium;
			break;
			
		case 2:
			charSize = this.charSizeLarge;
			break;
		}
		return charSize;
	}

	/**
	 * This path starts at MeCL's data source path, while getDescriptionText and getContentImage
	 * take their directory prefix from the caller, for example from getContentDir.
	 */
	public String getColophoneText() {
		return this.mecl.getUtf16Text(this.mecl.getDataSourcePath() + "/Info/aColophone.txt");
	}

	public int getContentCount() {
		return this.contentCount;
	}

	/**
	 * Only the upper bound is checked, so a negative i is passed on to mecl.getContentDir.
	 */
	public String getContentDir(int i) {
		String s = null;
		if (i < this.contentCount)
			s = mecl.getContentDir(i);
		return s;
	}

	public byte[] getContentImage(String s) {
		return this.mecl.getImage(s + "/Info/aContent.dat");
	}

	public String getContentName(int i) {
		String s = null;
		if (i < this.contentCount)
			s = mecl.getContentName(i);
		return s;
	}

	/**
	 * Returns 0 for i at or beyond contentCount; a negative i throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int getContentSize(int i) {
		int j = 0;
		if (i < this.contentCount)
			j = this.contentSizes[i];
		return j;
	}

	public byte[] getCoverImage() {
		return this.mecl.getImage("aCover.dat");
	}

	public int getDanNum() {
		return this.danNum;
	}

	public String getDescriptionText(String s) {
		return this.mecl.getUtf16Text(s + "/Info/aDescription.txt");
	}

	public int getDeviceRotation() {
		return this.deviceRotation;
	}

	public int getDirection() {
		return this.direction;
	}

	public int getDisableMihiraki() {
		return this.disableMihiraki;
	}

	public int getFontCount() {
		return fontCount;
	}

	public int getFontIdKana() {
		return this.fontIdKana;
	}

	public int getFontIdKanji() {
		return this.fontIdKanji;
	}

	public int getFontIdRoman() {
		return this.fontIdRoman;
	}

	public int getFontIdRuby() {
		return this.fontIdRuby;
	}

	/**
	 * Returns null for i at or beyond fontCount, and therefore for every i before updateFontInfo
	 * has run with a non-null mecl.
	 */
	public ViewerFontInfo getFontInfo(int i) {
		ViewerFontInfo viewerfontinfo = null;
		if (i < this.fontCount)
			viewerfontinfo = this.fontInfos[i];
		return viewerfontinfo;
	}

	public int getLineFeed() {
		return this.lineFeed;
	}

	public int getLineMode() {
		return this.lineMode;
	}

	public int getLinkColor() {
		return this.linkColor;
	}

	/**
	 * MeCL returns the count through the one-element array. A null positions array yields 0
	 * whatever was written into ai.
	 */
	public int getLinkCount(String s) {
		int[] ai = new int[1];
		int[] ai1 = this.mecl.getLinkPos(s, ai);
		if (ai1 == null)
			return 0;
		else
			return ai[0];
	}

	/**
	 * The count written into ai is discarded; the result may be null.
	 */
	public int[] getLinkPositions(String s) {
		int[] ai = new int[1];
		return this.mecl.getLinkPos(s, ai);
	}

	public String getLinkTitle(String s, int i) {
		return this.mecl.getLinkTitle(s, i);
	}

	/**
	 * For positions {5, 20, 40} and i = 25, the loop stops at j = 2 because 40 is greater than 25,
	 * and the title of link 1 is returned. For i = 3 it stops at j = 0 and null is returned. The
	 * loop stops at the first position above i, so this relies on ascending positions.
	 */
	public String getLinkTitleFromTextPos(String s, int i) {
		int[] ai = getLinkPositions(s);
		if (ai == null)
			return null;
		int j;
		// find the last link that starts at or before the given position
		for (j = 0; j < ai.length && ai[j] <= i; j++)
			;
		if (j == 0)
			return null;
		else
			return this.mecl.getLinkTitle(s, j - 1);
	}

	public String getMccVersion() {
		return this.mecl.getMccVersion();
	}

	public int getOtherColor() {
		return this.otherColor;
	}

	public int getPageEffect() {
		return this.pageEffect;
	}

	public int getRuby() {
		return this.ruby;
	}

	public int getSearchEngine() {
		return this.searchEngine;
	}

	public byte[] getThumbnailImage() {
		return this.mecl.getImage("aThumbnail.dat");
	}

	public int getUrlColor() {
		return this.urlColor;
	}

	public int getUserId() {
		return this.mecl.getUserId();
	}

	public boolean isAutoColumnValidity() {
		return this.autoColumnValidity;
	}

	public boolean isBackgroundValidity() {
		return this.backgroundValidity;
	}

	public boolean isBgCustomValidity() {
		return this.bgCustomValidity;
	}

	public boolean isBgImage1Validity() {
		return this.bgImage1Validity;
	}

	public boolean isBgImage2Validity() {
		return this.bgImage2Validity;
	}

	public boolean isBgImage3Validity() {
		return this.bgImage3Validity;
	}

	public boolean isBgPlainValidity() {
		return this.bgPlainValidity;
	}

	public boolean isBgReverseValidity() {
		return this.bgReverseValidity;
	}

	public boolean isCharacterSizeValidity() {
		return this.characterSizeValidity;
	}

	public boolean isDirectionValidity() {
		return this.directionValidity;
	}

	public boolean isFontValidity() {
		return this.fontValidity;
	}

	public boolean isGyookuriValidity() {
		return this.gyookuriValidity;
	}

	public boolean isJiokuriValidity() {
		return this.jiokuriValidity;
	}

	public boolean isMihirakiValidity() {
		return this.mihirakiValidity;
	}

	public boolean isOrientationValidity() {
		return this.orientationValidity;
	}

	public boolean isPageEffectValidity() {
		return this.pageEffectValidity;
	}

	public boolean isRubyValidity() {
		return this.rubyValidity;
	}

	public boolean isSearchWebSiteValidity() {
		return this.searchWebSiteValidity;
	}

	public boolean isShowGestureGuideValidity() {
		return this.showGestureGuideValidity;
	}

	public boolean isShowMemoIconValidity() {
		return this.showMemoIconValidity;
	}

	public boolean isShowStatusbarValidity() {
		return this.showStatusbarValidity;
	}

	public boolean isTapAreaValidity() {
		return this.tapAreaValidity;
	}

	/**
	 * A nonzero validity entry becomes true. fontValidity, characterSizeValidity and the other
	 * flags assigned true in the constructor are not touched here. Default values 0 to 8 and 14 to
	 * 19 are stored as given; values 9 to 13 go through the decode tables, so defaultValue[9] = 0
	 * makes charSizeSmall 80.
	 */
	public void set(int[] validity, int[] defaultValue) {
		int i = 0;
		this.directionValidity = validity[0] != 0;
		this.rubyValidity = validity[1] != 0;
		this.jiokuriValidity = validity[2] != 0;
		this.orientationValidity = validity[3] != 0;
		this.backgroundValidity = validity[4] != 0;
		this.autoColumnValidity = validity[5] != 0;
		this.bgPlainValidity = validity[6] != 0;
		this.bgImage1Validity = validity[7] != 0;
		this.bgImage2Validity = validity[8] != 0;
		this.bgImage3Validity = validity[9] != 0;
		this.bgReverseValidity = validity[10] != 0;
		this.bgCustomValidity = validity[11] != 0;
		this.mihirakiValidity = validity[12] != 0;
		this.gyookuriValidity = validity[13] != 0;
		for (i = 0; i < VIEWER_INFO_VALIDITY_NUM; ++i) {
			
		}
		this.direction = defaultValue[0];
		this.ruby = defaultValue[1];
		this.background = defaultValue[2];
		this.pageEffect = defaultValue[3];
		this.searchEngine = defaultValue[4];
		this.fontIdKanji = defaultValue[5];
		this.fontIdKana = defaultValue[6];
		this.fontIdRoman = defaultValue[7];
		this.fontIdRuby = defaultValue[8];
		this.charSizeSmall = decodeCharSize(defaultValue[9]);
		this.charSizeMedium = decodeCharSize(defaultValue[10]);
		this.charSizeLarge = decodeCharSize(defaultValue[11]);
		this.charFeed = decodeCharFeed(defaultValue[12]);
		this.lineFeed = decodeLineFeed(defaultValue[13]);
		this.lineMode = defaultValue[14];
		this.charColor = defaultValue[15];
		this.linkColor = defaultValue[16];
		this.urlColor = defaultValue[17];
		this.otherColor = defaultValue[18];
		this.disableMihiraki = defaultValue[19];
		// For example, j = 2 with k = 3 gives danNum 3, j = 2 with k = 1 gives 0, and j = 1 gives
		// 1.
		int j = defaultValue[20];
		int k = defaultValue[21];
		// mode 2 takes the column count from the next value; anything else unknown means 0
		switch (j) {
			case 0:
				this.danNum = 0;
				break;

			case 1:
				this.danNum = 1;
				break;

			case 2:
				if (k > 1) {
					this.danNum = k;
				} else {
					this.danNum = 0;
				}
				break;

			default:
				this.danNum = 0;
				break;
		}
		for (i = 0; i < VIEWER_DEFAULT_VALUE_NUM; ++i) {
			
		}
	}

	public void setAutoColumnValidity(boolean flag) {
		this.autoColumnValidity = flag;
	}

	public void setBackground(int i) {
		this.background = i;
	}

	public void setBackgroundValidity(boolean flag) {
		this.backgroundValidity = flag;
	}

	public void setCharFeed(int i) {
		this.charFeed = i;
	}

	/**
	 * All three sizes get the same value, so getCharSize returns i whatever charSizeIndex is.
	 */
	public void setCharSize(int i) {
		this.charSizeSmall = this.charSizeMedium = this.charSizeLarge = i;
	}

	public void setCharacterSizeValidity(boolean flag) {
		this.characterSizeValidity = flag;
	}

	/**
	 * Stored as given, without the mode rules that set applies.
	 */
	public void setDanNum(int i) {
		this.danNum = i;
	}

	public void setDeviceRotation(int i) {
		this.deviceRotation = i;
	}

	public void setDirection(int i) {
		this.direction = i;
	}

	public void setDirectionValidity(boolean flag) {
		this.directionValidity = flag;
	}

	public void setDisableMihiraki(int i) {
		this.disableMihiraki = i;
	}

	public void setFontValidity(boolean flag) {
		this.fontValidity = flag;
	}

	public void setGyookuriValidity(boolean flag) {
		this.gyookuriValidity = flag;
	}

	public void setJiokuriValidity(boolean flag) {
		this.jiokuriValidity = flag;
	}

	public void setLineFeed(int i) {
		this.lineFeed = i;
	}

	public void setMihirakiValidity(boolean flag) {
		this.mihirakiValidity = flag;
	}

	public void setOrientationValidity(boolean flag) {
		this.orientationValidity = flag;
	}

	public void setPageEffect(int i) {
		this.pageEffect = i;
	}

	public void setPageEffectValidity(boolean flag) {
		this.pageEffectValidity = flag;
	}

	public void setRuby(int i) {
		this.ruby = i;
	}

	public void setRubyValidity(boolean flag) {
		this.rubyValidity = flag;
	}

	public void setSearchEngine(int i) {
		this.searchEngine = i;
	}

	public void setSearchWebSiteValidity(boolean flag) {
		this.searchWebSiteValidity = flag;
	}

	public void setShowGestureGuideValidity(boolean flag) {
		this.showGestureGuideValidity = flag;
	}

	public void setShowMemoIconValidity(boolean flag) {
		this.showMemoIconValidity = flag;
	}

	public void setShowStatusbarValidity(boolean flag) {
		this.showStatusbarValidity = flag;
	}

	public void setTapAreaValidity(boolean flag) {
		this.tapAreaValidity = flag;
	}

	/**
	 * With a null mecl nothing changes and any earlier list remains. Otherwise the array is
	 * rebuilt from MeCL's flat pairs: for count 2 and {0, 3, 1, 5}, font 0 gets type 0 and number
	 * 3, and font 1 gets type 1 and number 5. Each font's number is reported back through
	 * setAvailableFontFlag.
	 */
	public void updateFontInfo() {
		if (this.mecl != null) {
			int j = 0;
			// the count comes back in ai; ai1 holds (type, number) pairs per font
			int ai[] = new int[1];
			int ai1[] = this.mecl.getFontInfo(ai);
			this.fontCount = ai[0];
			this.fontInfos = new ViewerFontInfo[this.fontCount];
			for (int k = 0; k < this.fontCount; k++) {
				ViewerFontInfo aviewerfontinfo[] = this.fontInfos;
				// j advances by two per font: l points at the number and j moves on to the next
				// pair's type.
				int l = j + 1;
				int fontType = ai1[j];
				j = l + 1;
				int fontNo = ai1[l];
				// The label is fetched by font position k, not by font number.
				String fontLabel = this.mecl.getFontLabel(k);
				aviewerfontinfo[k] = new ViewerFontInfo(fontType, fontNo, fontLabel);
				this.mecl.setAvailableFontFlag(ViewerFontInfo.fontNoOf(this.fontInfos[k]));
			}
		}
	}
}
