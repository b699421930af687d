package jp.co.welrirel.android.config;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.welrirel.android.xmdfbook.dnp.standard.config.ColorDataParcelable;

/**
 * Base of the XMDF viewer's settings store: the built-in font size, colour set, background image
 * and marker colour tables, the marker colour in use, the values being edited on the settings
 * screens, and access to the named preference files.
 */
public class SharedPreferenceDef {

	/** Font size sets: slot 0 is the temporary set, then extra small to extra large. */
	public static final String[] DEF_SIZE_NAME = { "Custom", "XS", "S", "M", "L", "XL" };
	public static final int[] DEF_SIZE = { 20, 14, 17, 20, 24, 28 };
	public static final int[] DEF_LINE_HEIGHT = { 10, 7, 8, 10, 12, 14 };
	public static final int[] DEF_LETTER_SPACE = { 0, 0, 0, 0, 0, 0 };

	/** Colour sets: text and background colours, background image and palette positions. */
	public static final String[] DEF_COLOR_NAME = { "White", "Sepia", "Black", "Green" };
	public static final int[] DEF_TEXT_COLOR = { 0xFF000000, 0xFF3C2814, 0xFFFFFFFF, 0xFF000000 };
	public static final int[] DEF_BG_COLOR = { 0xFFFFFFFF, 0xFFF0E6D2, 0xFF000000, 0xFFDCF0DC };
	public static final int[] DEF_BG_IMAGE_NO = { 0, 0, 0, 0 };
	public static final int[] DEF_TEXT_COLOR_COORDINATES_X = { 0, 0, 0, 0 };
	public static final int[] DEF_TEXT_COLOR_COORDINATES_Y = { 0, 0, 0, 0 };
	public static final int[] DEF_BG_COLOR_COORDINATES_X = { 0, 0, 0, 0 };
	public static final int[] DEF_BG_COLOR_COORDINATES_Y = { 0, 0, 0, 0 };

	/** Background images: entry 0 is "none" (-1, no resource). */
	public static final String[] DEF_BG_IMAGE_NAME_ARRAY = { "None" };
	public static final int[] DEF_VERTICAL_BG_IMAGE_NO_ARRAY = { -1 };
	public static final int[] DEF_HORIZONTAL_BG_IMAGE_NO_ARRAY = { -1 };

	/**
	 * Marker colours by index: yellow, blue, pink, green, orange, the same colours the sync store
	 * keeps (SyncManager.MARK_*).
	 */
	public static final int[] DEF_MARKCOLOR_R = { 0xED, 0x6D, 0xFC, 0x58, 0xD7 };
	public static final int[] DEF_MARKCOLOR_G = { 0xDC, 0xAA, 0x29, 0x8F, 0x77 };
	public static final int[] DEF_MARKCOLOR_B = { 0x48, 0xD8, 0x29, 0x33, 0x0D };

	public static int MarkDefaultColorIndex = 1;
	public static int MarkDefaultColorR = DEF_MARKCOLOR_R[1];
	public static int MarkDefaultColorG = DEF_MARKCOLOR_G[1];
	public static int MarkDefaultColorB = DEF_MARKCOLOR_B[1];

	/** Values being edited on the settings screens; -1 or null means none. */
	public static ColorDataParcelable tmpColorData = null;
	public static boolean isdatachange = false;
	public static int tempFontdata = -1;
	public static int tempGyoukandata = -1;
	public static int tempJikandata = -1;
	public static String tempListName = null;

	protected static SharedPreferences getPreferences(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
