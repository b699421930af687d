/*
 * Comment entry with a position, a comic page, creation and update dates, text, and an icon color
 * from the same ten-color palette as bookmarks. It also keeps a static color cursor shared by all
 * comments. Whatever the cursor held, getNextIconColorID leaves it at HONTO_BLUE and returns that,
 * so every color obtained through getNextIconColor is the HONTO_BLUE entry.
 */
package jp.co.gartevex.ttt.luna;

public class TTTComment extends TTTBaseReadingAccsesory {

	//設定する色番号。分かりやすくするように振っておく
	public static final int ICON_COLOR_ID_RED 		= 0;
	public static final int ICON_COLOR_ID_PINK 		= 1;
	public static final int ICON_COLOR_ID_ORANGE 	= 2;
	public static final int ICON_COLOR_ID_YELLOW 	= 3;
	public static final int ICON_COLOR_ID_GREEN 	= 4;
	public static final int ICON_COLOR_ID_HONTO_BLUE 	= 5;
	public static final int ICON_COLOR_ID_BLUE 	= 6;
	public static final int ICON_COLOR_ID_PURPLE 	= 7;
	public static final int ICON_COLOR_ID_MAGENTA 	= 8;
	public static final int ICON_COLOR_ID_CREAM 	= 9;
	public static final int ICON_COLOR_ID_END 	= 10;

	//色配列。
	private static final int [] ICON_COLORS = new int [] {
			0xfc2929,
			0xdd6d7d,
			0xd7760d,
			0xeddb48,
			0x588f33,
			0x6daad8,
			0x244686,
			0xb494c4,
			0xe81679,
			0xbfb593,
	};

	//次の色番号
	static private int NextIconColorID;

	static {
		NextIconColorID = ICON_COLOR_ID_RED;//初期値は赤
	}

	protected String commentString = null;

	public TTTComment (int a_offset, int a_comicPage, String date, String update_date, int Color, String comment, boolean contentCompatibility) {
		offset = a_offset;
		comicPage = a_comicPage;
		inputDate = date;
		updateDate = update_date;
		setIconColor(Color);
		// comment must not be null here, because new String(null) throws. setCommentString instead
		// maps null to an empty string.
		commentString = new String (comment);
		this.contentCompatibility = contentCompatibility;
	}

	public static int getColor (int colorID) {
		return ICON_COLORS [colorID];
	}

	public static int getNextIconColor (boolean first_sync) {
		getNextIconColorID( first_sync );
		// The index is always in range because the call above first sets the cursor to 5, even
		// after initiateNextIconColor stored 10.
		return ICON_COLORS [NextIconColorID];
	}



	public static int getNextIconColorID (boolean first_sync) {
		// With first_sync the step wraps from 10 to red. Otherwise it cycles from pink up to
		// HONTO_BLUE and skips red. The final assignment below overrides either result.
		if( first_sync == true ){
			NextIconColorID++;

			if (NextIconColorID >= ICON_COLOR_ID_END) {
				NextIconColorID = ICON_COLOR_ID_RED;//初期値は赤
		    }
		}else{
			NextIconColorID++;

			if (NextIconColorID >= ICON_COLOR_ID_BLUE) {
				NextIconColorID = ICON_COLOR_ID_PINK;//初期値は桜
		    }
			if( NextIconColorID == ICON_COLOR_ID_RED ){
		    	NextIconColorID = ICON_COLOR_ID_PINK;//赤は無しになる。初期値は桜
			}
		}

		// 最終的には常にHONTO_BLUEを使う
		return NextIconColorID = ICON_COLOR_ID_HONTO_BLUE;
	}

	public static void initiateNextIconColor(int CurrentItemSize, boolean first_sync){
		//大元の象徴がクリームで一巡している場合は、終端の番号にする。
		if( CurrentItemSize >= ICON_COLOR_ID_CREAM){
			// Stores one past the last palette index. A smaller count stores count plus one; for
			// example, 4 stores 5.
			NextIconColorID = ICON_COLOR_ID_END;
		}else{
			NextIconColorID = CurrentItemSize + 1;	//大元の象徴が一巡していない状態で、シンクモジュールでセットされた状況の場合の処理がこの1行
		}
		return;
	}

	public String getCommentString() {
		return commentString;
	}

	public void setCommentString (String a_comment) {
		if (a_comment == null) {
			commentString = new String ();
			return;
		}
		commentString = new String (a_comment);
	}

	@Override
	public void setIconColor (int a_color) {
		color = a_color;

		//実際にあり得ない色がセットされることは考えづらいが一応保険
		for (int i = 0; i < ICON_COLORS.length; i++) {
			// Reverse lookup as in the bookmark version; an unmatched value keeps the previous
			// colorID.
			if (color == ICON_COLORS [i]) {
				colorID = i;
				break;
			}
		}
	}

	@Override
	public void setIconColorID (int a_ColorID) {
		color = ICON_COLORS [a_ColorID];
		colorID = a_ColorID;
	}

	//↓同期用機能追加
	public TTTComment (){};

	public TTTComment (int a_offset, int a_comicPage, int Color, String comment){
		offset = a_offset;
		comicPage = a_comicPage;
		this.inputDate = null;
		setIconColor( Color );
		commentString = new String (comment);
		this.contentCompatibility = true;
	}
}
