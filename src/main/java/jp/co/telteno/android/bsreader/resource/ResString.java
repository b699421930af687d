/*
 * Holds the viewer's fixed Japanese UI texts as enum constants. A constant built from one string
 * is read with getString, and one built from two or more strings is read with getStringList, while
 * the other getter returns null. Callers must therefore know which form each constant takes.
 */
package jp.co.telteno.android.bsreader.resource;

public enum ResString {
	DIALOG_YES("はい"),
	DIALOG_NO("いいえ"),
	DIALOG_OK("OK"),
	DIALOG_CANCEL("キャンセル"),
	DIALOG_BROWSER_BUTTON("ブラウザ起動"),
	DIALOG_NEXTREAD_BUTTON("閲覧開始"),
	DEFALUT_DIALOG_TITLE("選択"),
	/**
	 * Two arguments pick the varargs constructor, so this constant is read with getStringList and
	 * its getString returns null.
	 */
	CONTENTSEND_DIALOG_LIST("ライブラリに戻る", "先頭に戻る"),
	INTENT_BRWSCHK_TITLE("ブラウザを起動しますか？"),
	INTENT_PHONECHK_TITLE("電話を発信しますか？"),
	INTENT_MAILCHK_TITLE("メーラーを起動しますか？"),
	MENU_INDEX_TITLE("目次"),
	MENU_LINK_TITLE("リンクを戻る"),
	MENU_ABOUNT_CONTENTS_TITLE("書誌情報"),
	MENU_HELP_TITLE("ビューアのヘルプ"),
	MENU_APP_VERSION_TITLE("バージョン"),
	MENU_SETTINGS_TITLE("動作設定"),
	MENU_BOOKMARK_USE_TITLE("しおりをひらく"),
	MENU_BOOKMARK_SAVE_TITLE("しおりをはさむ"),
	MENU_APP_FINISH_TITLE("アプリ終了"),
	MENU_INDEX_SUMMARY("この作品の目次を表示"),
	MENU_ABOUNT_CONTENTS_SUMMARY("この作品の情報を表示"),
	MENU_HELP_SUMMARY("ビューア操作のヘルプを表示"),
	MENU_APP_VERSION_SUMMARY("ビューアのバージョン情報を表示"),
	MENU_SETTINGS_SUMMARY("ビューアの動作設定"),
	MENU_BOOKMARK_USE_SUMMARY("保存されているしおりを使用"),
	MENU_BOOKMARK_SAVE_SUMMARY("ページにしおりをはさむ（最大２つ）"),
	/**
	 * Although both strings are the same, two arguments still make this a list constant.
	 */
	INDEX_JUMPMENU_OPTSTR("ページ", "ページ"),
	ABOUNT_CONTENTS_VERSION("バージョン："),
	ABOUNT_CONTENTS_WARNING("本ファイルの内容を無断で転載、複製、又は転送することを禁じます。"),
	APP_VERSION_VIEWER("ビューアエンジン"),
	APP_VERSION_APPLICATION("アプリケーション"),
	APP_VERSION_COPYRIGTH1("(c) Examplesoft Co."),
	APP_VERSION_COPYRIGTH2("(c) Samplemedia Ltd."),
	SETTINGS_SOUND_TILTE("サウンド音量"),
	SETTINGS_SOUND_DIALOG_TITLE("サウンド音量設定を切り替えます"),
	/**
	 * Has four entries, like the value list below, so an index chosen in this list is also valid
	 * in that one.
	 */
	SETTINGS_SOUND_DIALOG_LIST("大", "中", "小", "消音"),
	SETTINGS_SOUND_VALUE_LIST("high", "middle", "low", "mute"),
	SETTINGS_VIBRATION_TILTE("バイブ効果"),
	SETTINGS_BACKLIGHT_TITLE("バックライト効果"),
	SETTINGS_NOW_VALUE("現在："),
	SETTINGS_NOW_VALUE_LIST("ON", "OFF"),
	BOOKMARK_USE_DIALOG_TITLE("使用するしおりを指定してください"),
	/**
	 * Three entries here but two in the save list below.
	 */
	BOOKMARK_USE_DIALOG_LIST("前回終了時", "しおり１", "しおり２"),
	BOOKMARK_SAVE_DIALOG_TITLE("保存するしおりを指定してください"),
	BOOKMARK_SAVE_DIALOG_LIST("しおり１", "しおり２"),
	BOOKMARK_SAVE_DIALOG_ITEM_EXISTS("ページ"),
	BOOKMARK_SAVE_DIALOG_ITEM_NO_EXISTS("未使用"),
	BOOKMARK_SAVE_DIALOG_UPDATE_TITLE("確認"),
	BOOKMARK_SAVE_DIALOG_UPDATE_MESSAGE("しおりを上書きして\nよろしいですか？"),
	BOOKMARK_NO_EXISTS("しおりが設定されていません"),
	APP_FINISH_DIALOG_TITLE("確認"),
	APP_FINISH_DIALOG_MESSAGE("アプリを終了します\nよろしいですか？"),
	RSCRL_SEQSCRL_START_MESSAGE("フリースクロールモード"),
	RSCRL_SEQSCRL_END_MESSAGE("フリースクロールモード\n解除されました"),
	RSCRL_SEQSCRL_CONST_MESSAGE("「フリースクロール作品」"),
	APP_START_WARNING("複数コンテンツの同時閲覧は出来ません。\n現在閲覧中のコンテンツを終了してから再度コンテンツを選択して下さい。"),
	APP_ICON_START_WARNING("アプリケーションの単体起動は出来ません。コンテンツサイトから閲覧コンテンツを選択して下さい。"),
	APP_AUTH_WARNING("端末認証に失敗しました。\nご利用の携帯端末からの閲覧はできません。"),
	APP_PARAM_WARNING("アプリケーション起動に失敗しました(起動パラメータエラー)。\n本メッセージをコンテンツサイトへご連絡下さい。"),
	NS_DIALOG_TITLE("次話検索結果"),
	NS_FAILED_MESSAGE("次話検索失敗"),
	NS_NOEXIST_MESSAGE("次話はありません"),
	NS_EXIST_MESSAGE("次話があります"),
	NS_BUYABLE_MESSAGE("次話が未購入です"),
	SYNC_FAILED_TITLE("エラー"),
	SYNC_COMMENT_ADD_FAILED("コメントの保存に失敗しました。"),
	SYNC_COMMENT_UPDATE_FAILED("コメントの保存に失敗しました。"),
	SYNC_BOOKMARK_ADD_FAILED("ブックマークの登録に失敗しました。"),
	SYNC_COMMENT_REMOVE_FAILED("コメントの削除に失敗しました。"),
	SYNC_BOOKMARK_REMOVE_FAILED("ブックマークの削除に失敗しました。"),
	SYNC_COMMENT_SIZE_OVER("コメントをこれ以上追加する場合は他のコメントを削除してください。"),
	SYNC_BOOKMARK_SIZE_OVER("ブックマークをこれ以上追加する場合は他のブックマークを削除してください。"),
	;
	/**
	 * Java prefers a constructor without varargs when one applies, so every constant with exactly
	 * one argument lands here and leaves strItem null.
	 */
	ResString(String str) {
		this.string = str;
	}

	private String string;

	public String getString() {
		return string;
	}


	/**
	 * Reached only with two or more arguments, which leaves string null.
	 */
	ResString(String... strs) {
		strItem = strs;
	}
	private String[] strItem;

	/**
	 * Returns the constant's own array rather than a copy, and each constant is shared across the
	 * whole process, so callers must not write into it.
	 */
	public String[] getStringList(){
		return strItem;
	}

}
