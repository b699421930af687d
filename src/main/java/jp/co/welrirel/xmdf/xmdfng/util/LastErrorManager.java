/*
 * Records errors in a static list shared by all callers and packs each one into a single int code.
 * setLastError appends an ErrorEntry and returns its code. getTopError reads the earliest entry,
 * and getTailError reads the entry ErrorLogger.getFromEnd picks; both fall back to 0x20000 when
 * the list is empty. clear empties the list, and outLog writes every code in binary.
 */
package jp.co.welrirel.xmdf.xmdfng.util;

import android.util.Log;

import java.util.ArrayList;

import unnamed.ErrorLogger;

public class LastErrorManager {
	public static final int KIND_ENGINE = 0;
	public static final int KIND_VIEWER = 1;
	public static final int ENGINE_ERROR_NORMAL = 0;
	public static final int ENGINE_ERROR_PARAM = 1;
	public static final int ENGINE_ERROR_COMMAD = 2;
	public static final int ENGINE_ERROR_API = 3;
	public static final int ENGINE_ERROR_VERSION = 10;
	public static final int ENGINE_ERROR_PASSWORD = 11;
	public static final int ENGINE_ERROR_EXPIRATION = 12;
	public static final int ENGINE_ERROR_MODEL = 13;
	public static final int ENGINE_ERROR_UNSUPPORT = 14;
	public static final int ENGINE_ERROR_ALLOCATE = 15;
	public static final int ENGINE_ERROR_FILE_ALLOCATE = 16;
	public static final int ENGINE_ERROR_PASSWORD_CANCEL = 17;
	public static final int ENGINE_ERROR_KEYFILE = 18;
	public static final int ENGINE_ERROR_CCS = 19;
	public static final int ENGINE_ERROR_TICKET = 20;
	public static final int ENGINE_ERROR_OTHER = 31;
	public static final int NEXT_XMDF_VIEWER_JAVA = 125;
	public static final int NEXT_XMDF_VIEWER_JAVA_2 = 220;
	public static final int NEXT_BOOK_VIEW_JAVA = 1;
	public static final int NEXT_BASE_WEB_VIEW_JAVA = 1;

	public static final int NEXT_LINK_JUMP_EFFECT_JAVA = 450;
	public static final int NEXT_MENU_MANAGE_VIEW_JAVA = 130;
	public static final int NEXT_SEARCH_LIST_VIEW_JAVA = 170;
	public static final int NEXT_TITLE_BAR_VIEW_JAVA = 140;
	public static final int NEXT_XMDF_FILE_PROVIDER_FOR_DNP_JAVA = 60;
	public static final int NEXT_XMDF_UI_ACTIVITY_JAVA = 65;
	public static final int NEXT_BIG_IMAGE_VIEW_JAVA = 150;
	public static final int NEXT_BOOK_MOVIE_CONTROLLER_JAVA = 160;
	public static final int NEXT_BOOK_MOVIE_VIEW_JAVA = 175;
	public static final int NEXT_COMIC_CONTROLLER_IMPL_JAVA = 65;
	public static final int NEXT_KEY_CONTROLLER_IMPL_JAVA = 75;
	public static final int NEXT_SOUND_CONTROLLER_IMPL_JAVA = 205;
	public static final int NEXT_POINTER_CONTROLLER_IMPL_JAVA = 145;
	public static final int NEXT_PAGE_CONTROLLER_IMPL_JAVA = 120;
	public static final int NEXT_PAGING_EFFECT_JAVA = 310;
	public static final int NEXT_PAGE_MOVE_ICON_VIEW_JAVA = 305;
	public static final int NEXT_DICT_SEARCH_MANAGER_JAVA = 190;
	public static final int NEXT_HTML_CACHE_VIEW_JAVA = 200;
	public static final int NEXT_HTML_CAPTURE_VIEW_JAVA = 210;
	public static final int NEXT_HTML_WEB_BASIC_VIEW_JAVA = 220;
	public static final int NEXT_HTML_WEB_VIEW_JAVA = 250;
	public static final int NEXT_XMDF_APP_JAVA = 215;
	public static final int NEXT_INLINE_VIDEO_VIEW_JAVA = 300;

	public static final int NEXT_SEARCH_RESULT_VIEW_JAVA = 330;
	public static final int NEXT_SEARCH_RESULT_XMDF_VIEW_JAVA = 355;
	public static final int NEXT_THUMBNAIL_VIEWER_JAVA = 360;
	public static final int NEXT_XMDF_CHAR_SELECT_CHANGE_POINT_VIEW_JAVA = 365;
	public static final int NEXT_XMDF_CHAR_SELECT_VIEW_JAVA = 370;
	public static final int NEXT_XMDF_DICT_LIST_VIEW_JAVA = 375;
	public static final int NEXT_XMDF_DICT_VIEW_JAVA = 380;
	public static final int NEXT_XMDF_VIEW_JAVA = 385;
	public static final int NEXT_DATA_CHECKTBL_VIEWID_JAVA = 525;
	public static final int NEXT_GIM_BEEN_JAVA = 455;
	public static final int NEXT_GIM_LINK_BOX_JAVA = 465;
	public static final int NEXT_GIM_PAGE_MNG_JAVA = 460;
	public static final int NEXT_GIM_SURFACE_VIEW_JAVA = 470;
	public static final int NEXT_KJUTIL_JAVA = 495;
	public static final int NEXT_RANDOM_ACCESS_LVF_JAVA = 500;
	public static final int NEXT_UI_PROVIDER_FOR_DNP_JAVA = 505;
	public static final int NEXT_UNLINK_UTIL_JAVA = 510;

	public static final int LEGACY_XMDF_VIEW_JAVA = 700;
	public static final int LEGACY_DATA_MANAGER_JAVA = 715;
	public static final int LEGACY_SYNC_MANAGER_JAVA = 720;
	public static final int LEGACY_DRX_DEPEND_JAVA = 735;
	public static final int LEGACY_UTX_DEPEND_JAVA = 740;
	public static final int LEGACY_BOOKMARK_ACTIVITY_JAVA = 745;
	public static final int LEGACY_FILE_MANAGER_JAVA = 755;
	public static final int LEGACY_CUSTOM_POPUP_WINDOW_JAVA = 750;
	public static final int LEGACY_GIF_VIEW_JAVA = 765;
	public static final int LEGACY_MEDIA_MANAGER_JAVA = 775;
	public static final int LEGACY_VIEWER_ACTIVITY_JAVA = 785;
	public static final int LEGACY_ENGINE_XMDF_VIEW_JAVA = 400;

	public static final int RESERVE_ERROR_UNKNOWN = 0x0080;
	public static final int RESERVE_ERROR_OPEN = 0x0090;
	public static final int RESERVE_ERROR_DRM = 0x0098;
	public static final int RESERVE_ERROR_UNSUPPORTED = 0x0088;
	public static final int RESERVE_ERROR_HAS_NO_LIMITED_STRING = 0x00a0;
	public static final int RESERVE_ERROR_CONTENTS = 0x00a8;
	public static final int RESERVE_ERROR_MEMORY = 0x0100;
	public static final int RESERVE_ERROR_SYNC = 0x0180;

	/**
	 * One recorded error; setLastError writes its public fields directly.
	 */
	public static class ErrorEntry {
		public int kind;
		public int place;
		public int errCode;

		/**
		 * Packs the fields into bits: errCode in bits 0–4, place in bits 5–14 and kind in bit 15,
		 * masked to 16 bits and offset by 0x20000. A value wider than its field carries into the
		 * next one, and any bits of kind above bit 0 are masked away. Example: kind 0, place 130
		 * and errCode 3 give 130*32+3 = 4163, so the code is 135235.
		 */
		public int getCode() {
			return (0xFFFF & ((0x1 << 15) * kind + (0x20 * place) + errCode)) + 0x20000;
		}
	}

	/**
	 * Grows with each setLastError call and shrinks only through clear.
	 */
	private static ArrayList<ErrorEntry> mErrorList = new ArrayList<ErrorEntry>();

	public static void clear() {
		mErrorList.clear();
	}

	/**
	 * Makes an error number fit the five errCode bits: a negative value becomes positive, and
	 * anything 32 or above becomes ENGINE_ERROR_OTHER. Example: -3 gives 3, while -40 gives 40 and
	 * then 31.
	 */
	public static int convertEngineErrCode(int error) {
		int ret = error;
		if (ret < 0) {
			ret *= (-1);
		}
		if (ret >= 0x20) {
			ret = ENGINE_ERROR_OTHER;
		}
		return ret;
	}

	/**
	 * Returns the code of the entry ErrorLogger.getFromEnd(1, ...) gives from the list, or 0x20000
	 * when the list is empty.
	 */
	public static int getTailError() {
		if (mErrorList.isEmpty() == false) {
			ErrorEntry target = (ErrorEntry) ErrorLogger.getFromEnd(1, mErrorList);
			return target.getCode();
		}
		return (0x20000);
	}

	/**
	 * Returns the code of the earliest recorded entry, or 0x20000 when the list is empty.
	 */
	public static int getTopError() {
		if (mErrorList.isEmpty() == false) {
			ErrorEntry target = mErrorList.get(0);
			return target.getCode();
		}
		return (0x20000);
	}

	/**
	 * Logs each code as a binary string with a trailing "B", between two separator lines under the
	 * tag LastError.
	 */
	public static void outLog() {
		Log.d("LastError", "--:++++++++++-----");
		for (int i = 0; i < mErrorList.size(); ++i) {
			Log.d("LastError", Integer.toBinaryString(mErrorList.get(i).getCode()) + "B");
		}
		Log.d("LastError", "------------------");
	}

	/**
	 * Records a fixed catch-all entry that fills all sixteen bits: 32768 for KIND_VIEWER, plus
	 * 0x3FF*32 = 32736, plus 31 makes 65535, so the code is 0x2FFFF.
	 */
	public static int setLastError() {
		ErrorEntry Entry = new ErrorEntry();
		Entry.kind = KIND_VIEWER;
		Entry.place = 0x3FF;
		Entry.errCode = ENGINE_ERROR_OTHER;
		mErrorList.add(Entry);
		return Entry.getCode();
	}

	/**
	 * Same as the four-argument form with error 0, so errCode is 0.
	 */
	public static int setLastError(int kind, int place, int place2) {
		return setLastError(kind, place, place2, 0);
	}

	/**
	 * place and place2 are summed into a single place, and a sum above 1023 carries into the kind
	 * bit. Example: place 125, place2 5 and error -3 give place 130 and errCode 3.
	 */
	public static int setLastError(int kind, int place, int place2, int error) {
		ErrorEntry Entry = new ErrorEntry();
		Entry.kind = kind;
		Entry.place = place + place2;
		Entry.errCode = convertEngineErrCode(error);
		mErrorList.add(Entry);
		return Entry.getCode();
	}
}
