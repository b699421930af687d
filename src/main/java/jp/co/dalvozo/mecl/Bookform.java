/*
 * Keeps a book's page format as a fixed 26-slot int array indexed by the constants, so the engine
 * can exchange it as a plain array. Each getter and setter reads or writes a single slot.
 */
package jp.co.dalvozo.mecl;

/**
 * Page format of a book (text direction, columns, character size and pitch, running heads...).
 * It travels to and from the layout engine as one int array in the slot order below.
 */
public class Bookform {
	public static final int TEXT_DIR = 0;
	public static final int DAN_NUM = 1;
	public static final int CHAR_SIZE_W = 2;
	public static final int CHAR_SIZE_H = 3;
	public static final int JI_OKURI = 4;
	public static final int GYO_OKURI = 5;
	public static final int CHAR_COLOR = 6;
	public static final int SHOW_HASHIRA = 7;
	public static final int PLACE_HASHIRA = 8;
	public static final int PLACE_NOMBRE = 9;
	public static final int VERT_REV = 10;
	public static final int MIHIRAKI = 11;
	public static final int TOJI = 12;
	public static final int KINSOKU = 13;
	public static final int RUBY = 14;
	public static final int LOGIC_HYPHEN = 15;
	public static final int AUTO_REP_QUOTE = 16;
	public static final int NO_ADJUST_BOXLINE = 17;
	public static final int COMPATI_MCBOOK = 18;
	public static final int FNO_KANJI = 19;
	public static final int FNO_KANA = 20;
	public static final int FNO_ROMAN = 21;
	public static final int FNO_KJ_HASHIRA = 22;
	public static final int FNO_KN_HASHIRA = 23;
	public static final int FNO_RO_HASHIRA = 24;
	public static final int FNO_NOMBRE = 25;
	/**
	 * SIZE is the slot count; the index constants run densely from 0 to 25 and must stay below it.
	 */
	public static final int SIZE = 26;

	/**
	 * A new Bookform has every slot 0 until it is set or copied in.
	 */
	private final int[] values = new int[SIZE];

	public Bookform() {
	}

	public Bookform(int[] array) {
		// Copies at most SIZE values: a 20-element array fills slots 0 to 19 and leaves 20 to 25
		// at 0, and extra elements past 26 are ignored.
		System.arraycopy(array, 0, values, 0, Math.min(array.length, SIZE));
	}

	public int[] toArray() {
		// A copy, so changes the caller makes to the returned array don't reach this object.
		return values.clone();
	}

	/**
	 * Only six slots have getters: text direction, columns, character width and height, and the
	 * two running-head settings.
	 */
	public int getTextDir() { return values[TEXT_DIR]; }
	public void setTextDir(int v) { values[TEXT_DIR] = v; }
	public int getDanNum() { return values[DAN_NUM]; }
	public void setDanNum(int v) { values[DAN_NUM] = v; }
	public int getCharSizeW() { return values[CHAR_SIZE_W]; }
	public void setCharSizeW(int v) { values[CHAR_SIZE_W] = v; }
	public int getCharSizeH() { return values[CHAR_SIZE_H]; }
	public void setCharSizeH(int v) { values[CHAR_SIZE_H] = v; }
	/**
	 * From here most slots are set only; their values leave this object through toArray.
	 */
	public void setJiOkuri(int v) { values[JI_OKURI] = v; }
	public void setGyoOkuri(int v) { values[GYO_OKURI] = v; }
	public void setCharColor(int v) { values[CHAR_COLOR] = v; }
	public int getShowHashira() { return values[SHOW_HASHIRA]; }
	public void setShowHashira(int v) { values[SHOW_HASHIRA] = v; }
	public int getPlaceHashira() { return values[PLACE_HASHIRA]; }
	public void setPlaceHashira(int v) { values[PLACE_HASHIRA] = v; }
	public void setPlaceNombre(int v) { values[PLACE_NOMBRE] = v; }
	public void setVertRev(int v) { values[VERT_REV] = v; }
	public void setbMihiraki(int v) { values[MIHIRAKI] = v; }
	public void setnToji(int v) { values[TOJI] = v; }
	public void setnKinsoku(int v) { values[KINSOKU] = v; }
	public void setbRuby(int v) { values[RUBY] = v; }
	public void setbLogicHyphen(int v) { values[LOGIC_HYPHEN] = v; }
	public void setbAutoRepQuote(int v) { values[AUTO_REP_QUOTE] = v; }
	public void setbNoAdjustBoxline(int v) { values[NO_ADJUST_BOXLINE] = v; }
	public void setbCompati_MCBook(int v) { values[COMPATI_MCBOOK] = v; }
	public void setfNoKanji(int v) { values[FNO_KANJI] = v; }
	public void setfNoKana(int v) { values[FNO_KANA] = v; }
	public void setfNoRoman(int v) { values[FNO_ROMAN] = v; }
	public void setfNoKjHashira(int v) { values[FNO_KJ_HASHIRA] = v; }
	public void setfNoKnHashira(int v) { values[FNO_KN_HASHIRA] = v; }
	public void setfNoRoHashira(int v) { values[FNO_RO_HASHIRA] = v; }
	public void setfNoNombre(int v) { values[FNO_NOMBRE] = v; }
}
