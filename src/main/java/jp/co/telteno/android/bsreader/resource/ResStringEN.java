/*
 * Holds the English text for the viewer's dialogs, menus, settings and warnings as enum constants.
 * Each constant carries either one string or a list of two to four strings, depending on which
 * constructor its arguments select. ResourceString finds a constant here by the name of the
 * matching ResString constant through valueOf, and falls back to the ResString text when no
 * constant of that name exists.
 */
package jp.co.telteno.android.bsreader.resource;

/**
 * 英語文字列定数の定義
 *
 */
public enum ResStringEN {

	/**
	 * Constants with one argument fill only the single string, and those with two to four
	 * arguments fill only the list. A name added here is only used if a ResString constant has
	 * exactly the same name.
	 */
	DIALOG_YES ("Yes")
,	DIALOG_NO ("No")
,	DIALOG_OK ("OK")
,	DIALOG_CANCEL ("Cancel")
,	DIALOG_BROWSER_BUTTON ("ブラウザ起動")
,	DIALOG_NEXTREAD_BUTTON ("閲覧開始")
,	DEFALUT_DIALOG_TITLE ("Select")
,	CONTENTSEND_DIALOG_LIST ("End Story", "Back to Top")
,	INTENT_BRWSCHK_TITLE ("Run Browser?")
,	INTENT_PHONECHK_TITLE ("Make a Call?")
,	INTENT_MAILCHK_TITLE ("Start Mailer?")
,	MENU_INDEX_TITLE ("Table of Contents")
,	MENU_LINK_TITLE ("Back to Link")
,	MENU_ABOUNT_CONTENTS_TITLE ("About this Story")
,	MENU_HELP_TITLE ("Help")
,	MENU_APP_VERSION_TITLE ("Version Info")
,	MENU_SETTINGS_TITLE ("Operation Settings")
,	MENU_BOOKMARK_USE_TITLE ("Reopen Bookmarks")
,	MENU_BOOKMARK_SAVE_TITLE ("Put a Bookmark")
,	MENU_APP_FINISH_TITLE ("End Application")
,	MENU_INDEX_SUMMARY ("Show Contents of this Story")
,	MENU_ABOUNT_CONTENTS_SUMMARY ("Show Info About this Story")
,	MENU_HELP_SUMMARY ("Show Viewer’s Manual Help")
,	MENU_APP_VERSION_SUMMARY ("Show Version Info of this Viewer")
,	MENU_SETTINGS_SUMMARY ("Operation Settings of this Viewer")
,	MENU_BOOKMARK_USE_SUMMARY ("Use Saved Bookmarks")
,	MENU_BOOKMARK_SAVE_SUMMARY ("Put a Bookmark（At Most Two)")
,	INDEX_JUMPMENU_OPTSTR ("Page", "Frame")
,	ABOUNT_CONTENTS_VERSION ("Version：")
,	ABOUNT_CONTENTS_WARNING ("Don't Reprint, Duplicate or Transfer this File without Permission.")
,	APP_VERSION_VIEWER ("Viewer Engine")
,	APP_VERSION_APPLICATION ("Application")
,	APP_VERSION_COPYRIGTH1 ("(c) Example Software Co.")
,	APP_VERSION_COPYRIGTH2 ("(c) Sample Publishing Co.")
,	SETTINGS_SOUND_TILTE ("Sound Volume")
,	SETTINGS_SOUND_DIALOG_TITLE ("Switch Sound Volume Settings")
,	SETTINGS_SOUND_DIALOG_LIST ("High", "Medium", "Low", "Silent")
,	SETTINGS_SOUND_VALUE_LIST ("high", "middle", "low", "mute")
,	SETTINGS_VIBRATION_TILTE ("Vibration Effect")
,	SETTINGS_BACKLIGHT_TITLE ("Backlight Effect")
,	SETTINGS_TEXT_GUAGE_TITLE ("Text Gauge")
,	SETTINGS_TEXT_TURNOVER_TITLE ("Switching Effect")
,	SETTINGS_NOW_VALUE ("Current Status：")
,	SETTINGS_NOW_VALUE_LIST ("ON", "OFF")
,	BOOKMARK_USE_DIALOG_TITLE ("Select a Bookmark")
,	BOOKMARK_USE_DIALOG_LIST ("Last Time", "Bookmark1", "Bookmark2")
,	BOOKMARK_SAVE_DIALOG_TITLE ("Select a Bookmark You Want to Save")
,	BOOKMARK_SAVE_DIALOG_LIST ("Bookmark1", "Bookmark2")
,	BOOKMARK_SAVE_DIALOG_ITEM_EXISTS ("Page")
,	BOOKMARK_SAVE_DIALOG_ITEM_NO_EXISTS ("Unused")
,	BOOKMARK_SAVE_DIALOG_UPDATE_TITLE ("Check")
,	BOOKMARK_SAVE_DIALOG_UPDATE_MESSAGE ("Overwrite a Bookmark?")
,	APP_FINISH_DIALOG_TITLE ("Check")
,	APP_FINISH_DIALOG_MESSAGE ("End Application?\nIs it OK?")
,	RSCRL_SEQSCRL_START_MESSAGE ("Free Scroll Mode")
,	RSCRL_SEQSCRL_END_MESSAGE ("Deactivate Free Scroll Mode")
,	RSCRL_SEQSCRL_CONST_MESSAGE ("Story in Free Scroll")
,	APP_START_WARNING ("Can't Multi View Contents\nExit Now Contents")
,	APP_ICON_START_WARNING ("Can't Run Viewer Only.Select Contents For Web Browser")
,	APP_AUTH_WARNING ("Failed in the Terminal Certification\nIt is not possible to read from the terminal used")
,	APP_PARAM_WARNING ("Failed in the Start of the Application(Start Parameter Error)\nPlease Inform a Contents Site of This Message."),

	/**
	 * This semicolon closes the constant list after the trailing comma, so the fields and
	 * constructors can follow.
	 */
	;

	/**
	 * Set only by the one-argument constructor, so it stays null for list constants.
	 */
	private String string;
	/**
	 * Set only by the list constructors, with a length equal to the argument count, so it stays
	 * null for single-string constants.
	 */
	private String[] strItem;

	/**
	 * 文字列を取得します。
	 * @return 文字列
	 */
	public String getString() {
		// Returns null for a list constant such as SETTINGS_SOUND_DIALOG_LIST.
		return string;
	}

	/**
	 * 文字列を取得します。
	 * @return 文字列一覧
	 */
	public String[] getStringList() {
		// Returns the array held by the constant itself, so a caller that writes into it changes
		// what every later caller sees. It returns null for single-string constants.
		return strItem;
	}

	/**
	 * 文字列を設定します。
	 * @param str_ 文字列
	 */
	private ResStringEN(String str_) {
		// Leaves strItem null.
		string = str_;
	}

	/**
	 * 文字列を設定します。
	 * @param str_1 文字列1
	 * @param str_2 文字列2
	 */
	private ResStringEN(String str_1, String str_2) {
		// Two-entry list, for example the two bookmark names.
		strItem = new String[2];
		strItem[0] = str_1;
		strItem[1] = str_2;
	}

	/**
	 * 文字列を設定します。
	 * @param str_1 文字列1
	 * @param str_2 文字列2
	 * @param str_3 文字列3
	 */
	private ResStringEN(String str_1, String str_2, String str_3) {
		// Three-entry list, for example the last-time entry and the two bookmarks.
		strItem = new String[3];
		strItem[0] = str_1;
		strItem[1] = str_2;
		strItem[2] = str_3;
	}

	/**
	 * 文字列を設定します。
	 * @param str_1 文字列1
	 * @param str_2 文字列2
	 * @param str_3 文字列3
	 * @param str_4 文字列4
	 */
	private ResStringEN(String str_1, String str_2, String str_3, String str_4) {
		// Four-entry list, used by the sound display names and the matching sound values.
		strItem = new String[4];
		strItem[0] = str_1;
		strItem[1] = str_2;
		strItem[2] = str_3;
		strItem[3] = str_4;
	}

}  // END
