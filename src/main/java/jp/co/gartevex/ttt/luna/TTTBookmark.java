/*
 * Bookmark entry holding a position, a comic page, a date and an icon color from a fixed ten-color
 * palette. A static cursor shared by all bookmarks hands out palette indices in turn, wrapping
 * after the last one, and it can be reset from a count of existing items.
 */
package jp.co.gartevex.ttt.luna;

public class TTTBookmark extends TTTBaseReadingAccsesory {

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
			0xbfb593
	};

	//次の色番号
	static private int NextIconColor;


	static
		{
		NextIconColor = ICON_COLOR_ID_RED;	//初期値は赤
		}

	public TTTBookmark (int a_offset, int a_comicPage, String date, int Color, int a_corresponding_index_at_SyncModule, boolean a_contentCompatibility) {
		offset = a_offset;
		comicPage = a_comicPage;
		inputDate = date;
		setIconColor( Color );
		correspondingIndexAtSyncModule = a_corresponding_index_at_SyncModule;
		contentCompatibility = a_contentCompatibility;
	}

	public static int getColor (int colorID) {
		return ICON_COLORS [colorID];
	}

	// 次の色番号に進め、進めた後の色番号を返す
	public static int getNextIconColorID () {
    	// Increments before returning, so after the static reset to red the first ID handed out is
    	// pink. A cursor at 9 goes to 10 and wraps back to red.
    	NextIconColor++;

		if (NextIconColor >= ICON_COLOR_ID_END) {
	    	NextIconColor = ICON_COLOR_ID_RED;//初期値は赤
		}

		return NextIconColor;
	}

	public static void initiateNextIconColor(int currentItemSize) {
		// A count of 9 or more resets the cursor to red, so the next ID is pink. For example, a
		// count of 3 sets 4, so the next ID is 5.
		if( currentItemSize >= ICON_COLOR_ID_CREAM ){
			NextIconColor = ICON_COLOR_ID_RED;	//クリームで一巡している場合は先頭(赤)から始める
		}else{
			NextIconColor = currentItemSize + 1;	//大元の象徴が一巡していない状態で、シンクモジュールでセットされた状況の場合の処理が
											//この1行
		}
		return;
	}

	@Override
	public void setIconColor (int a_color){
		color = a_color;

		//実際にあり得ない色がセットされることは考えづらいが一応保険
		for (int i = 0; i < ICON_COLORS.length; i++) {
			// Reverse lookup from the RGB value to its index. An unknown value still sets color
			// but leaves colorID at its previous value.
			if (color == ICON_COLORS [i]) {
				colorID = i;
				break;
			}
		}
	}
	@Override
	public void setIconColorID (int ColorID){
		// An ID outside 0 to 9 throws ArrayIndexOutOfBoundsException before either field changes.
		color = ICON_COLORS [ColorID];
		colorID = ColorID;
	}

	//↓同期用機能追加
	public TTTBookmark (){};

	public TTTBookmark (int a_offset, int a_comicPage, int Color){
		offset = a_offset;
		comicPage = a_comicPage;
		this.inputDate = null;
		setIconColor( Color );
		this.contentCompatibility = true;
	}
}
