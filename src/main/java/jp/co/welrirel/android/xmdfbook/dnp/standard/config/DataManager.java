/*
 * Persists the reader's viewer settings under several SharedPreferences names and rebuilds the
 * color-set and font-size lists from them. Simple options are single keys under one settings name,
 * each with a read/write pair whose read default is the initial value. Color sets and font sizes
 * are stored as a comma-separated id list plus per-id keys, read back with fallbacks to the
 * inherited DEF_ tables, and rewritten whole by writeColorData and writeFontSizeData;
 * convertSetting uses these to migrate stored data, gated by a separately stored version. Unsaved
 * edits sit in static fields of SharedPreferenceDef and are laid over stored data by
 * readCurrentColorData and readCurrentFontSizeData, while publishBgImage renders a built-in
 * background into one file whose path getPublishBgImagePath reports.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import jp.co.welrirel.android.config.SharedPreferenceDef;
import jp.co.welrirel.android.utility.LogManager;
import jp.co.welrirel.android.xmdfbook.dnp.standard.viewer.FileManager;
import jp.co.welrirel.xmdf.xmdfng.util.LastErrorManager;

import unnamed.SqlBuilder;
import unnamed.ErrorLogger;

/**
 * 設定画面 データ管理クラス<br>
 * default修飾子のメンバは同一パッケージの SettingActivity 以外で
 * アクセスしないこと
 *
 */
public class DataManager extends SharedPreferenceDef {
	/**
	 * Single file name shared by publishBgImage, which overwrites it on every successful call, and
	 * getPublishBgImagePath, which only reports it when it exists; changing it here changes both
	 * sides together.
	 */
	private static final String BG_IMAGE_FILENAME = "bg_image.jpg";

	/**
	 * ビューア設定：アニメ表示の設定値を返す
	 * @param context コンテキストオブジェクト
	 * @return アニメ表示の設定値
	 */
	public static boolean readAnime(Context context){
		// SharedPreferenceの取得
		SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
		// データの取得
		return prefs.getBoolean("ANIME_VIEW",false);
	}

	/**
	 * ビューア設定：アニメ表示の設定を保存する
	 * @param context コンテキストオブジェクト
	 * @param anime アニメ表示の設定値
	 */
	public static void writeAnime(Context context,boolean anime ){
		// SharedPreferenceの取得
		SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
		// データの保存
		SharedPreferences.Editor e = prefs.edit();
		// Read back by readAnime with default false; this boolean key is separate from the int
		// ANIMATION key saved by writeAnimation.
		e.putBoolean("ANIME_VIEW",anime);
		// commit writes synchronously before returning, so a read made right after this call sees
		// the new value.
		e.commit();
	}
	
	/**
	 * ビューア設定：終了状態の設定値を返す
	 * @param context コンテキストオブジェクト
	 * @return 終了状態
	 */
	public static boolean readFinishState(Context context){
		// SharedPreferenceの取得
		SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
		// データの取得
		return prefs.getBoolean("FINISH_STATE",false);
	}

	/**
	 * ビューア設定：終了状態の設定を保存する
	 * @param context コンテキストオブジェクト
	 * @param finishstate 終了状態
	 */
	public static void writeFinishState(Context context,boolean finishstate ){
		// SharedPreferenceの取得
		SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
		// データの保存
		SharedPreferences.Editor e = prefs.edit();
		// readFinishState returns false until a value is first saved here.
		e.putBoolean("FINISH_STATE",finishstate);
		e.commit();
	}

	/**
	 * ビューア設定：アニメーションの設定値を返す
	 * @param context コンテキストオブジェクト
	 * @return アニメーション値
	 */
	public static int readAnimation(Context context){
		// SharedPreferenceの取得
		SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
		// データの取得
		return prefs.getInt("ANIMATION",1);
	}

	/**
	 * ビューア設定：アニメーションの設定を保存する
	 * @param context コンテキストオブジェクト
	 * @param anime アニメーション
	 */
	public static void writeAnimation(Context context,int anime ){
		// SharedPreferenceの取得
		SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
		// データの保存
		SharedPreferences.Editor e = prefs.edit();
		// Stored as an int, unlike the boolean ANIME_VIEW; readAnimation returns 1 when nothing
		// has been saved.
		e.putInt("ANIMATION",anime);
		e.commit();
	}

	/**
	 * ビューア設定：ルビの設定値を返す
	 * @param context コンテキストオブジェクト
	 * @return ルビ表示する：true しない：false
	 */
	public static boolean readRuby(Context context){
		// SharedPreferenceの取得
		SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
		// データの取得
		return prefs.getBoolean("RUBY",true);
	}

	/**
	 * ビューア設定：ルビの設定を保存する
	 * @param context コンテキストオブジェクト
	 * @param ruby ルビ表示する：true しない：false
	 */
	public static void writeRuby(Context context,boolean ruby ){
		// SharedPreferenceの取得
		SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
		// データの保存
		SharedPreferences.Editor e = prefs.edit();
		// Unlike most boolean options here, readRuby defaults to true, so ruby is shown until
		// false is saved.
		e.putBoolean("RUBY",ruby);
		e.commit();
	}

	/**
	 * ビューア設定：ステータスバーの設定値を返す
	 * @param context コンテキストオブジェクト
	 * @return ステータスバーの設定値
	 */
	public static boolean readStatusBar(Context context){
		// SharedPreferenceの取得
		SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
		// データの取得
		return prefs.getBoolean("STATUSBAR",false);
	}

	/**
	 * ビューア設定：ステータスバーの設定を保存する
	 * @param context コンテキストオブジェクト
	 * @param statusbar ステータスバーの設定値
	 */
	public static void writeStatusBar(Context context,boolean statusbar){
		// SharedPreferenceの取得
		SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
		// データの保存
		SharedPreferences.Editor e = prefs.edit();
		// readStatusBar returns false until a value is saved.
		e.putBoolean("STATUSBAR",statusbar);
		e.commit();
	}

	/**
	 * ビューア設定：画面向きの設定値を返す
	 * @param context コンテキストオブジェクト
	 * @return 画面向きの設定値
	 */
	public static boolean readOrientation(Context context){
		// SharedPreferenceの取得
		SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
		// データの取得
		return prefs.getBoolean("ORIENTATION",true);
	}

	/**
	 * ビューア設定：画面向きの設定を保存する
	 * @param context コンテキストオブジェクト
	 * @param orientation 画面向きの設定値
	 */
	public static void writeOrientation(Context context,boolean orientation){
		// SharedPreferenceの取得
		SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
		// データの保存
		SharedPreferences.Editor e = prefs.edit();
		// ORIENTATION, DIRECTION_ENABLE and DIRECTION all read back as true when unset.
		e.putBoolean("ORIENTATION",orientation);
		e.commit();
	}

	/**
	 * ビューア設定：表示方向有効の設定値を返す
	 * @param context コンテキストオブジェクト
	 * @return 表示方向有効の設定値
	 */
	public static boolean readDirectionEnable(Context context){
		// SharedPreferenceの取得
		SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
		// データの取得
		return prefs.getBoolean("DIRECTION_ENABLE",true);
	}

	/**
	 * ビューア設定：表示方向有効の設定を保存する
	 * @param context コンテキストオブジェクト
	 * @param directionenable 表示方向有効の設定値
	 */
	public static void writeDirectionEnable(Context context,boolean directionenable){
		// SharedPreferenceの取得
		SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
		// データの保存
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean("DIRECTION_ENABLE",directionenable);
		e.commit();
	}

	/**
	 * ビューア設定：表示方向の設定値を返す
	 * @param context コンテキストオブジェクト
	 * @return 表示方向の設定値
	 */
	public static boolean readDirection(Context context){
		// SharedPreferenceの取得
		SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
		// データの取得
		return prefs.getBoolean("DIRECTION",true);
	}

	/**
	 * ビューア設定：表示方向の設定を保存する
	 * @param context コンテキストオブジェクト
	 * @param direction 表示方向の設定値
	 */
	public static void writeDirection(Context context,boolean direction){
		// SharedPreferenceの取得
		SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
		// データの保存
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean("DIRECTION",direction);
		e.commit();
	}

	/**
	 * ビューア設定：明度の設定値を返す
	 * @param context コンテキストオブジェクト
	 * @return 明度 初期値:100
	 */
	public static int readLight(Context context){
		// SharedPreferenceの取得
		SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
		// データの取得
		return prefs.getInt("PREF_LIGHT",100);
	}

	/**
	 * ビューア設定：明度の設定を保存する
	 * @param context コンテキストオブジェクト
	 * @param light 明度
	 */
	public static void writeLight(Context context,int light ) {
		// SharedPreferenceの取得
		SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
		// データの保存
		SharedPreferences.Editor e = prefs.edit();
		// Stored as given with no range check; readLight returns 100 when no value is saved.
		e.putInt("PREF_LIGHT",light);
		e.commit();
	}

	/**
	 * ビューア設定：フォントの設定値を返す
	 * @param context コンテキストオブジェクト
	 * @return フォント
	 */
	public static int readFont(Context context){
		// SharedPreferenceの取得
		SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
		// データの取得
		return prefs.getInt("FONT",0);
	}

	/**
	 * ビューア設定：フォントの設定を保存する
	 * @param context コンテキストオブジェクト
	 * @param font フォント
	 */
	public static void writeFont(Context context,int font ) {
		// SharedPreferenceの取得
		SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
		// データの保存
		SharedPreferences.Editor e = prefs.edit();
		// readFont returns 0 until a font is saved.
		e.putInt("FONT",font);
		e.commit();
	}

	/**
	 * マーカ色の設定値を読み込み、設定初期色のテーブル値に反映する
	 * @param context コンテキストオブジェクト
	 */
	public static void readMarkColor(Context context){
		// SharedPreferenceの取得
		SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
		// データの取得
		int index = prefs.getInt("MARKCOLOR",1);
		// Copies the chosen row of the marker tables into static fields of SharedPreferenceDef,
		// which getMarkDefaultColorR/G/B and getMarkDefaultColorIndex return; those getters only
		// reflect the saved choice after this has run. With nothing saved, row 1 is used.
		SharedPreferenceDef.MarkDefaultColorR = DEF_MARKCOLOR_R[index];
		SharedPreferenceDef.MarkDefaultColorG = DEF_MARKCOLOR_G[index];
		SharedPreferenceDef.MarkDefaultColorB = DEF_MARKCOLOR_B[index];
		SharedPreferenceDef.MarkDefaultColorIndex = index;
	}

	/**
	 * マーカ色の設定を保存する
	 * @param context コンテキストオブジェクト
	 * @param index マーカ色のテーブル行
	 */
	public static void writeMarkColor(Context context,int index ) {
		// SharedPreferenceの取得
		SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
		// データの保存
		SharedPreferences.Editor e = prefs.edit();
		// Only the table row is saved; the RGB values are looked up again from DEF_MARKCOLOR_R/G/B
		// when readMarkColor runs.
		e.putInt("MARKCOLOR",index);
		e.commit();
	}
	
	/**
	 * 調べるの設定値を返す
	 * @param context コンテキストオブジェクト
	 * @return 調べる辞書データ
	 */
	public static int readSettingSearchDictionary(Context context){
		// SharedPreferenceの取得
		SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
		// データの取得
		return prefs.getInt("SEARCH_DICTIONARY",0);
	}

	/**
	 * 調べるの設定を保存する
	 * @param context コンテキストオブジェクト
	 * @param data 調べる辞書データ
	 */
	public static void writeSettingSearchDictionary(Context context, int data){
		// SharedPreferenceの取得
		SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
		// データの保存
		SharedPreferences.Editor e = prefs.edit();
		// The dictionary choice and the search engine choice are separate int keys under the same
		// name, both reading back as 0 when unset.
		e.putInt("SEARCH_DICTIONARY",data);
		e.commit();
	}
	
	/**
	 * 調べるの設定値を返す
	 * @param context コンテキストオブジェクト
	 * @return 調べるサイト
	 */
	public static int readSettingSearchEngine(Context context){
		// SharedPreferenceの取得
		SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
		// データの取得
		return prefs.getInt("SEARCH_ENGINE",0);
	}

	/**
	 * 調べるの設定を保存する
	 * @param context コンテキストオブジェクト
	 * @param data 調べるサイト
	 */
	public static void writeSettingSearchEngine(Context context, int data){
		// SharedPreferenceの取得
		SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
		// データの保存
		SharedPreferences.Editor e = prefs.edit();
		e.putInt("SEARCH_ENGINE",data);
		e.commit();
	}

	/**
	 * 設定のバージョンを読み出す
	 * 取得できない場合は 1 を返す
	 *
	 * @param context アプリケーションコンテキスト
	 * @return 設定のバージョン
	 */
	public static int readSettingVer(final Context context) {
		int ret = 0;

		// The version is kept under its own preferences name, apart from the settings it
		// describes; a missing value reads as 1, so convertSetting treats data with no stored
		// version as version 1.
		SharedPreferences pref = getPreferences(context, "XMDF_PREFERENCE_SETTING_VER");
		ret = pref.getInt("SETTING_VER", 1);

		return ret;
	}

	/**
	 * 設定のバージョンを保存する
	 * @param context アプリケーションコンテキスト
	 * @param ver 設定のバージョン
	 */
	public static void writeSettingVer(final Context context, final int ver) {
		SharedPreferences pref = getPreferences(context, "XMDF_PREFERENCE_SETTING_VER");
		SharedPreferences.Editor e = pref.edit();

		// convertSetting writes 2 here after its version-1 block, so that block runs once.
		e.putInt("SETTING_VER", ver);
		e.commit();
	}

	/**
	 * 旧バージョンの設定を現在の形式に変換する
	 *
	 * @param context アプリケーションコンテキスト
	 */
	public static void convertSetting(Context context) {
		// The version is read before anything is rewritten, because the version-1 block below
		// writes the new value.
		int settingVer = readSettingVer(context);
		ArrayList<FontSizeDataParcelable> sizeList = readFontSizeData(context);
		// The comparison below must run before the loop overwrites the built-in sizes: it records
		// whether the working entry 0 had drifted from the selected size. For example, if entry 0
		// and the selected entry hold the same fontSize, lineHeight and letterSpace, tempChanged
		// is false and entry 0 is resynced at the end.
		int sizePos = readSizeDataSelectedPosition(context);
		// 0番の文字サイズが選択中の文字サイズと異なるか
		boolean tempChanged = sizeList.get(sizePos) != null
				&& (sizeList.get(0).fontSize != sizeList.get(sizePos).fontSize
				|| sizeList.get(0).lineHeight != sizeList.get(sizePos).lineHeight
				|| sizeList.get(0).letterSpace != sizeList.get(sizePos).letterSpace);

		// 初期文字サイズを定義値で上書き
		for(int i = 1; i < DEF_SIZE_NAME.length; i++) {
			// The loop starts at 1, so entry 0 (the temp entry in the default id list) keeps its
			// values while rows 1 to DEF_SIZE_NAME.length - 1 are reset to the tables and marked
			// default; the stored list must hold at least that many rows or get throws.
			FontSizeDataParcelable size = sizeList.get(i);
			size.isDefault = true;
			size.name = DEF_SIZE_NAME[i];
			size.fontSize = DEF_SIZE[i];
			size.lineHeight = DEF_LINE_HEIGHT[i];
			size.letterSpace = DEF_LETTER_SPACE[i];
		}
		// One write after all rows change; ids are renumbered from each row's isDefault flag.
		writeFontSizeData(context, sizeList);

		// 初期色を定義値で上書き
		ArrayList<ColorDataParcelable> colorList = readColorData(context);
		for(int i = 0; i < DEF_COLOR_NAME.length; i++) {
			// Rows 0 to DEF_COLOR_NAME.length - 1 are reset to the built-in colors and marked
			// default; later rows are custom and keep their colors.
			ColorDataParcelable color = colorList.get(i);
			color.isDefault = true;
			color.name = DEF_COLOR_NAME[i];
			color.text_color = DEF_TEXT_COLOR[i];
			color.background_color = DEF_BG_COLOR[i];
			color.background_image_no = DEF_BG_IMAGE_NO[i];
			color.textColorPaletteX = DEF_TEXT_COLOR_COORDINATES_X[i];
			color.textColorPaletteY = DEF_TEXT_COLOR_COORDINATES_Y[i];
			color.backgroundColorPaletteX = DEF_BG_COLOR_COORDINATES_X[i];
			color.backgroundColorPaletteY = DEF_BG_COLOR_COORDINATES_Y[i];
		}
		// 背景画像は全て解除
		for(int i = 0; i < colorList.size(); i++) {
			// Clears the image on every row, custom ones included, overriding the numbers just
			// copied from DEF_BG_IMAGE_NO.
			colorList.get(i).background_image_no = 0;
		}
		writeColorData(context, colorList);

		// The anonymous color set is stored under a separate name, so its image is cleared
		// separately; its unsaved fields default to the selected row of the list written just
		// above.
		ColorDataParcelable anonymous = readColorAnonymousData(context);
		anonymous.background_image_no = 0;
		writeColorAnonymousData(context, anonymous);

		if(settingVer == 1) {
			// 選択位置を新しい並び順に合わせる
			int colorPos = readColorDataSelectedPosition(context);
			if(colorPos == 1) {
				colorPos = 2;
			} else if(colorPos == 2) {
				colorPos = 0;
			}
			writeColorDataSelectedPosition(context, colorPos);
			int oldSizePos = readSizeDataSelectedPosition(context);
			// Size selection: old position 5 maps to 4 and every other position is kept.
			writeFontSizeDataSelectedPosition(context, oldSizePos == 5 ? 4 : oldSizePos);
			// Names are trimmed after both lists are rewritten, so the uniqueness checks inside
			// see the reset built-in names.
			trimFontSizeName(context);
			trimColorName(context);
			writeSettingVer(context, 2);
		}

		// 0番の文字サイズを選択中の初期文字サイズに合わせる
		ArrayList<FontSizeDataParcelable> newSizeList = readFontSizeData(context);
		// List and position are read again because the version-1 block may have changed both.
		int newSizePos = readSizeDataSelectedPosition(context);
		// Entry 0 is resynced only when it matched the selection beforehand and the selection is a
		// built-in row (1 to DEF_SIZE_NAME.length - 1). Example: position 3 and tempChanged false,
		// so entry 0 takes row 3's freshly reset metrics; position 0 or a custom row past the
		// built-ins leaves entry 0 untouched.
		if(!tempChanged && newSizePos > 0 && newSizePos < DEF_SIZE_NAME.length) {
			newSizeList.get(0).fontSize = newSizeList.get(newSizePos).fontSize;
			newSizeList.get(0).lineHeight = newSizeList.get(newSizePos).lineHeight;
			newSizeList.get(0).letterSpace = newSizeList.get(newSizePos).letterSpace;
			writeFontSizeData(context, newSizeList);
		}
	}

	/**
	 * 色リストのデータにある色が、設定値として有効かどうか確認する。<br>
	 * 有効ではない場合、設定エラーをセットする
	 *
	 * @param context アプリケーションコンテキスト
	 * @param name カラー名
	 * @return true:　有効な色(同じリスト内に同一名称なし)<br>
	 *         false: 重複したカラー名あり(LastErrorManager にエラーをセット)
	 */
	public static boolean checkColorNameAvailable(Context context, String name) {
		boolean ret = true;
		// Checks against the saved list, not an unsaved edit; matching is exact and case-sensitive
		// through equals, and the first match sets the error and stops. The last error argument
		// here is 4, against 0 in checkSizeNameAvailable.
		ArrayList<ColorDataParcelable> cur = readColorData(context);

		for(int i = 0; i < cur.size(); i++) {
			if(cur.get(i).name.equals(name)){
				LastErrorManager.setLastError(1, 715, 4);
				ret = false;
				break;
			}
		}

		return ret;
	}
	/**
	 * 文字サイズリストのデータにある文字サイズが、設定値として有効かどうか確認する。<br>
	 * 有効ではない場合、設定エラーをセットする
	 *
	 * @param context アプリケーションコンテキスト
	 * @param name 文字サイズ名
	 * @return true:　有効な文字サイズ(同じリスト内に同一名称なし)<br>
	 *         false: 重複した文字サイズ名あり(LastErrorManager にエラーをセット)
	 */
	public static boolean checkSizeNameAvailable(Context context, String name) {
		boolean ret = true;
		// Same search as checkColorNameAvailable, over the saved size list.
		ArrayList<FontSizeDataParcelable> cur = readFontSizeData(context);

		for(int i = 0; i < cur.size(); i++) {
			if(cur.get(i).name.equals(name)){
				LastErrorManager.setLastError(1, 715, 0);
				ret = false;
				break;
			}
		}

		return ret;
	}

	/**
	 * 長すぎる色設定名を短縮し、重複しない連番を付ける
	 *
	 * @param context アプリケーションコンテキスト
	 */
	public static void trimColorName(Context context) {
		ArrayList<ColorDataParcelable> list = readColorData(context);
		for(int i = 0; i < list.size(); i++) {
			ColorDataParcelable data = list.get(i);
			// Names longer than 14 characters are cut to their first 11 plus "_" and given the
			// first free two-digit suffix, 14 characters in all. Example: a 20-character name
			// becomes its first 11 characters plus "_01", or "_02" if "_01" is taken.
			if(data.name.length() > 14) {
				String base = data.name.substring(0, 11).concat("_");
				String number = null;
				for(int n = 1; n < 100; n++) {
					// %1$02d zero-pads to two digits, so 1 gives "01"; if 01 to 99 are all taken,
					// the loop ends with "99" in number and that name is used.
					number = String.format("%1$02d", Integer.valueOf(n));
					if(checkColorNameAvailable(context, base.concat(number))) {
						break;
					}
				}
				data.name = base.concat(number);
				// Saving after each rename matters: checkColorNameAvailable reads the stored list,
				// so a later long name sees earlier renames and gets a different suffix.
				writeColorData(context, list);
			}
		}
	}

	/**
	 * 長すぎる文字サイズ設定名を短縮し、重複しない連番を付ける
	 *
	 * @param context アプリケーションコンテキスト
	 */
	public static void trimFontSizeName(Context context) {
		ArrayList<FontSizeDataParcelable> list = readFontSizeData(context);
		for(int i = 0; i < list.size(); i++) {
			FontSizeDataParcelable data = list.get(i);
			if(data.name.length() > 14) {
				String base = data.name.substring(0, 11).concat("_");
				String number = null;
				for(int n = 1; n < 100; n++) {
					number = String.format("%1$02d", Integer.valueOf(n));
					if(checkSizeNameAvailable(context, base.concat(number))) {
						break;
					}
				}
				data.name = base.concat(number);
				// Saved per rename for the same reason as trimColorName: checkSizeNameAvailable
				// reads the stored list.
				writeFontSizeData(context, list);
			}
		}
	}

	/**
	 * 色設定リストを読み込む
	 *
	 * @param context アプリケーションコンテキスト
	 * @return 色設定リスト
	 */
	public static ArrayList<ColorDataParcelable> readColorData(Context context) {
		SharedPreferences prefs = getPreferences(context, "XMDF_PREFERENCE_COLOR_SETTING");
		// The default id list has spaces after its commas, which is why each id is trimmed below;
		// lists saved by writeColorData contain no spaces.
		String[] ids = prefs.getString("COLOR_NAME_LIST", "color_def_1, color_def_2, color_def_3, color_def_4")
				.split(",");
		int defCount = DEF_COLOR_NAME.length;
		ArrayList<ColorDataParcelable> list = new ArrayList<>(ids.length);
		for(int i = 0; i < ids.length; i++) {
			ids[i] = ids[i].trim();
			// isDefault comes from the id prefix, and writeColorData picks the prefix from
			// isDefault, so the flag survives a save and reload.
			boolean isDefault = ids[i].startsWith("color_def_");
			// Missing per-id keys fall back to default row i modulo the number of default names,
			// so rows past the built-ins reuse defaults cyclically; with four default names, row 5
			// would fall back to row 1.
			int def = i % defCount;
			String name = prefs.getString(SqlBuilder.appendAll(new StringBuilder(), ids[i], "_COLOR_NAME"),
					DEF_COLOR_NAME[def]);
			int textColor = prefs.getInt(SqlBuilder.appendAll(new StringBuilder(), ids[i], "_TEXT_COLOR"),
					DEF_TEXT_COLOR[def]);
			int bgColor = prefs.getInt(SqlBuilder.appendAll(new StringBuilder(), ids[i], "_BG_COLOR"),
					DEF_BG_COLOR[def]);
			// 定義数までは背景画像は定義値を使う
			int bgImageNo = i < DEF_BG_IMAGE_NO.length ? DEF_BG_IMAGE_NO[def]
					: prefs.getInt(SqlBuilder.appendAll(new StringBuilder(), ids[i], "_BG_IMAGE_NO"),
							DEF_BG_IMAGE_NO[def]);
			// Above, rows below DEF_BG_IMAGE_NO.length ignore any stored _BG_IMAGE_NO and take the
			// built-in number, so an image saved for such a row is not read back; only later rows
			// use the stored value.
			int textX = prefs.getInt(SqlBuilder.appendAll(new StringBuilder(), ids[i], "_TEXT_COORD_X"),
					DEF_TEXT_COLOR_COORDINATES_X[def]);
			int textY = prefs.getInt(SqlBuilder.appendAll(new StringBuilder(), ids[i], "_TEXT_COORD_Y"),
					DEF_TEXT_COLOR_COORDINATES_Y[def]);
			int bgX = prefs.getInt(SqlBuilder.appendAll(new StringBuilder(), ids[i], "_BG_COORD_X"),
					DEF_BG_COLOR_COORDINATES_X[def]);
			int bgY = prefs.getInt(SqlBuilder.appendAll(new StringBuilder(), ids[i], "_BG_COORD_Y"),
					DEF_BG_COLOR_COORDINATES_Y[def]);
			// Each call builds new objects, so callers can change the returned rows without
			// touching saved data until they write the list.
			list.add(new ColorDataParcelable(isDefault, name, textColor, bgColor, bgImageNo, textX, textY, bgX, bgY));
		}
		return list;
	}

	/**
	 * 色設定リストを保存する
	 *
	 * @param context アプリケーションコンテキスト
	 * @param list 色設定リスト
	 */
	public static void writeColorData(Context context, ArrayList<ColorDataParcelable> list) {
		SharedPreferences prefs = getPreferences(context, "XMDF_PREFERENCE_COLOR_SETTING");
		SharedPreferences.Editor e = prefs.edit();
		// Built-in and custom rows get separate counters, so ids are renumbered from list order on
		// every save; keys of ids no longer in use stay behind unless the name was cleared first,
		// as saveColorData does.
		int defIndex = 0;
		String ids = "";
		int cusIndex = 0;
		for(int i = 0; i < list.size(); i++) {
			ColorDataParcelable data = list.get(i);
			String id;
			if(data.isDefault) {
				id = ErrorLogger.numbered(defIndex, "color_def_");
				defIndex++;
			} else {
				id = ErrorLogger.numbered(cusIndex, "color_cus_");
				cusIndex++;
			}
			e.putString(id.concat("_COLOR_NAME"), data.name);
			e.putInt(id.concat("_TEXT_COLOR"), data.text_color);
			e.putInt(id.concat("_BG_COLOR"), data.background_color);
			e.putInt(id.concat("_BG_IMAGE_NO"), data.background_image_no);
			e.putInt(id.concat("_TEXT_COORD_X"), data.textColorPaletteX);
			e.putInt(id.concat("_TEXT_COORD_Y"), data.textColorPaletteY);
			e.putInt(id.concat("_BG_COORD_X"), data.backgroundColorPaletteX);
			e.putInt(id.concat("_BG_COORD_Y"), data.backgroundColorPaletteY);
			// Ids are joined with commas and no trailing comma; an empty list stores an empty
			// string, which readColorData splits into one empty id and reads back as a single row
			// built from defaults.
			ids = ids.concat(id);
			if(i < list.size() - 1) {
				ids = ids.concat(",");
			}
		}
		e.putString("COLOR_NAME_LIST", ids);
		e.commit();
	}

	/**
	 * 色設定リストを消去する
	 *
	 * @param context アプリケーションコンテキスト
	 */
	public static void clearColorData(Context context) {
		SharedPreferences prefs = getPreferences(context, "XMDF_PREFERENCE_COLOR_SETTING");
		SharedPreferences.Editor e = prefs.edit();
		// clear removes every key under this name, COLOR_SELECTED_ROW included, so a caller
		// keeping the selection must write it again afterwards.
		e.clear();
		e.commit();
	}

	/**
	 * 色設定リストを選択位置とともに保存し直す
	 *
	 * @param context アプリケーションコンテキスト
	 * @param list 色設定リスト
	 * @param position 選択位置
	 */
	public static void saveColorData(Context context, ArrayList<ColorDataParcelable> list, int position) {
		// Order matters: clear first so keys of removed or renumbered rows go, then the position,
		// which the clear also removed, then the list.
		clearColorData(context);
		writeColorDataSelectedPosition(context, position);
		writeColorData(context, list);
	}

	/**
	 * 色設定リストの選択位置を読み込む
	 *
	 * @param context アプリケーションコンテキスト
	 * @return 選択位置
	 */
	public static int readColorDataSelectedPosition(Context context) {
		SharedPreferences prefs = getPreferences(context, "XMDF_PREFERENCE_COLOR_SETTING");
		// Defaults to row 0 when no selection has been saved.
		return prefs.getInt("COLOR_SELECTED_ROW", 0);
	}

	/**
	 * 色設定リストの選択位置を保存する
	 *
	 * @param context アプリケーションコンテキスト
	 * @param position 選択位置
	 */
	public static void writeColorDataSelectedPosition(Context context, int position) {
		SharedPreferences prefs = getPreferences(context, "XMDF_PREFERENCE_COLOR_SETTING");
		SharedPreferences.Editor e = prefs.edit();
		e.putInt("COLOR_SELECTED_ROW", position);
		e.commit();
	}

	/**
	 * 名称なしの色設定を読み込む。未保存の項目は選択中の色設定の値を使う
	 *
	 * @param context アプリケーションコンテキスト
	 * @return 名称なしの色設定
	 */
	public static ColorDataParcelable readColorAnonymousData(Context context) {
		SharedPreferences prefs = getPreferences(context, "XMDF_PREFERENCE_COLOR_ANONYMOUS_SETTING");
		// Unsaved fields take the selected saved row's values; an out-of-range selection throws
		// here, whereas readCurrentColorData catches that case.
		ColorDataParcelable cur = readColorData(context).get(readColorDataSelectedPosition(context));
		// writeColorAnonymousData always stores "", so the anonymous set reads back nameless, and
		// isDefault is always false.
		String name = prefs.getString("color_anonymous_COLOR_NAME", "");
		int textColor = prefs.getInt("color_anonymous_TEXT_COLOR", cur.text_color);
		int bgColor = prefs.getInt("color_anonymous_BG_COLOR", cur.background_color);
		int bgImageNo = prefs.getInt("color_anonymous_BG_IMAGE_NO", cur.background_image_no);
		int textX = prefs.getInt("color_anonymous_TEXT_COORD_X", cur.textColorPaletteX);
		int textY = prefs.getInt("color_anonymous_TEXT_COORD_Y", cur.textColorPaletteY);
		int bgX = prefs.getInt("color_anonymous_BG_COORD_X", cur.backgroundColorPaletteX);
		int bgY = prefs.getInt("color_anonymous_BG_COORD_Y", cur.backgroundColorPaletteY);
		return new ColorDataParcelable(false, name, textColor, bgColor, bgImageNo, textX, textY, bgX, bgY);
	}

	/**
	 * 名称なしの色設定を保存する
	 *
	 * @param context アプリケーションコンテキスト
	 * @param data 保存する色設定
	 */
	public static void writeColorAnonymousData(Context context, ColorDataParcelable data) {
		SharedPreferences prefs = getPreferences(context, "XMDF_PREFERENCE_COLOR_ANONYMOUS_SETTING");
		SharedPreferences.Editor e = prefs.edit();
		e.putString("color_anonymous_COLOR_NAME", "");
		e.putInt("color_anonymous_TEXT_COLOR", data.text_color);
		e.putInt("color_anonymous_BG_COLOR", data.background_color);
		e.putInt("color_anonymous_BG_IMAGE_NO", data.background_image_no);
		e.putInt("color_anonymous_TEXT_COORD_X", data.textColorPaletteX);
		e.putInt("color_anonymous_TEXT_COORD_Y", data.textColorPaletteY);
		e.putInt("color_anonymous_BG_COORD_X", data.backgroundColorPaletteX);
		e.putInt("color_anonymous_BG_COORD_Y", data.backgroundColorPaletteY);
		e.commit();
	}

	/**
	 * 選択中の色設定を取得する。一時データがあればその値を反映する
	 *
	 * @param context アプリケーションコンテキスト
	 * @return 色設定
	 */
	public static ColorDataParcelable readCurrentColorData(Context context) {
		ColorDataParcelable data = null;
		try {
			// Any exception, such as a selection past the end of the list, is swallowed and row 0
			// is used instead.
			data = readColorData(context).get(readColorDataSelectedPosition(context));
		} catch (Exception e) {}
		if(data == null) {
			data = readColorData(context).get(0);
		}
		// The overlay applies only while the flag set by saveTmpColorData is true, and only to
		// this freshly read object, so nothing is saved here.
		if(SharedPreferenceDef.isdatachange) {
			ColorDataParcelable tmp = SharedPreferenceDef.tmpColorData;
			if(tmp != null) {
				int bgColor = tmp.background_color;
				// A background color of 0 counts as unset and is skipped; the palette coordinates
				// are copied only together with their color. The text color below follows the same
				// rule.
				if(bgColor != 0 && bgColor != data.background_color) {
					data.background_color = bgColor;
					data.backgroundColorPaletteX = tmp.backgroundColorPaletteX;
					data.backgroundColorPaletteY = tmp.backgroundColorPaletteY;
				}
				int textColor = tmp.text_color;
				if(textColor != 0 && textColor != data.text_color) {
					data.text_color = textColor;
					data.textColorPaletteX = tmp.textColorPaletteX;
					data.textColorPaletteY = tmp.textColorPaletteY;
				}
				int bgImageNo = tmp.background_image_no;
				// The image number has no unset value: it is copied whenever it differs, 0
				// included.
				if(bgImageNo != data.background_image_no) {
					data.background_image_no = bgImageNo;
				}
				// An empty temporary name is ignored, so the saved name stays.
				if(!tmp.name.equals("") && !SharedPreferenceDef.tmpColorData.name.equals(data.name)) {
					data.name = SharedPreferenceDef.tmpColorData.name;
				}
			}
		}
		return data;
	}

	/**
	 * 文字サイズ設定リストを読み込む
	 *
	 * @param context アプリケーションコンテキスト
	 * @return 文字サイズ設定リスト
	 */
	public static ArrayList<FontSizeDataParcelable> readFontSizeData(Context context) {
		SharedPreferences prefs = getPreferences(context, "XMDF_PREFERENCE_SIZE_SETTING");
		// The default list starts with a temp entry followed by five built-in ids, so the default
		// selection 3 points at size_def_m; ids are not trimmed here, and the default string has
		// no spaces.
		String[] ids = prefs.getString("SIZE_NAME_LIST",
				"size_def_temp,size_def_ss,size_def_s,size_def_m,size_def_l,size_def_ll").split(",");
		int defCount = DEF_SIZE_NAME.length;
		ArrayList<FontSizeDataParcelable> list = new ArrayList<>(ids.length);
		for(int i = 0; i < ids.length; i++) {
			// Missing keys fall back to default row i modulo DEF_SIZE_NAME.length, as in
			// readColorData.
			int def = i % defCount;
			String name = prefs.getString(SqlBuilder.appendAll(new StringBuilder(), ids[i], "_NAME"),
					DEF_SIZE_NAME[def]);
			int fontSize = prefs.getInt(SqlBuilder.appendAll(new StringBuilder(), ids[i], "_SIZE"), DEF_SIZE[def]);
			int lineHeight = prefs.getInt(SqlBuilder.appendAll(new StringBuilder(), ids[i], "_LINE_HEIGHT"),
					DEF_LINE_HEIGHT[def]);
			int letterSpace = prefs.getInt(SqlBuilder.appendAll(new StringBuilder(), ids[i], "_LETTER_SPACE"),
					DEF_LETTER_SPACE[def]);
			// Any id starting with size_def_, the temp entry included, is read as a default row.
			list.add(new FontSizeDataParcelable(ids[i].startsWith("size_def_"), name, fontSize, lineHeight,
					letterSpace));
		}
		return list;
	}

	/**
	 * 文字サイズ設定リストを保存する
	 *
	 * @param context アプリケーションコンテキスト
	 * @param list 文字サイズ設定リスト
	 */
	public static void writeFontSizeData(Context context, ArrayList<FontSizeDataParcelable> list) {
		SharedPreferences prefs = getPreferences(context, "XMDF_PREFERENCE_SIZE_SETTING");
		SharedPreferences.Editor e = prefs.edit();
		int defIndex = 0;
		String ids = "";
		int cusIndex = 0;
		for(int i = 0; i < list.size(); i++) {
			FontSizeDataParcelable data = list.get(i);
			String id;
			if(data.isDefault) {
				// Built-in and custom rows are numbered by separate counters in list order, as in
				// writeColorData; saveFontSizeData clears first so keys of old ids do not linger.
				id = ErrorLogger.numbered(defIndex, "size_def_");
				defIndex++;
			} else {
				id = ErrorLogger.numbered(cusIndex, "size_cus_");
				cusIndex++;
			}
			e.putString(id.concat("_NAME"), data.name);
			e.putInt(id.concat("_SIZE"), data.fontSize);
			e.putInt(id.concat("_LINE_HEIGHT"), data.lineHeight);
			e.putInt(id.concat("_LETTER_SPACE"), data.letterSpace);
			ids = ids.concat(id);
			if(i < list.size() - 1) {
				ids = ids.concat(",");
			}
		}
		e.putString("SIZE_NAME_LIST", ids);
		e.commit();
	}

	/**
	 * 文字サイズ設定リストを消去する
	 *
	 * @param context アプリケーションコンテキスト
	 */
	public static void clearSizeData(Context context) {
		SharedPreferences prefs = getPreferences(context, "XMDF_PREFERENCE_SIZE_SETTING");
		SharedPreferences.Editor e = prefs.edit();
		e.clear();
		e.commit();
	}

	/**
	 * 文字サイズ設定リストを選択位置とともに保存し直す
	 *
	 * @param context アプリケーションコンテキスト
	 * @param list 文字サイズ設定リスト
	 * @param position 選択位置
	 */
	public static void saveFontSizeData(Context context, ArrayList<FontSizeDataParcelable> list, int position) {
		// Same order as saveColorData: clear, write the position the clear removed, then the list.
		clearSizeData(context);
		writeFontSizeDataSelectedPosition(context, position);
		writeFontSizeData(context, list);
	}

	/**
	 * 文字サイズ設定リストの選択位置を読み込む
	 *
	 * @param context アプリケーションコンテキスト
	 * @return 選択位置
	 */
	public static int readSizeDataSelectedPosition(Context context) {
		SharedPreferences prefs = getPreferences(context, "XMDF_PREFERENCE_SIZE_SETTING");
		// Defaults to row 3, the same row readCurrentFontSizeData falls back to.
		return prefs.getInt("SIZE_SELECTED_ROW", 3);
	}

	/**
	 * 文字サイズ設定リストの選択位置を保存する
	 *
	 * @param context アプリケーションコンテキスト
	 * @param position 選択位置
	 */
	public static void writeFontSizeDataSelectedPosition(Context context, int position) {
		SharedPreferences prefs = getPreferences(context, "XMDF_PREFERENCE_SIZE_SETTING");
		SharedPreferences.Editor e = prefs.edit();
		e.putInt("SIZE_SELECTED_ROW", position);
		e.commit();
	}

	/**
	 * 選択中の文字サイズ設定を取得する。一時データがあればその値を反映する
	 *
	 * @param context アプリケーションコンテキスト
	 * @return 文字サイズ設定
	 */
	public static FontSizeDataParcelable readCurrentFontSizeData(Context context) {
		FontSizeDataParcelable data = null;
		try {
			data = readFontSizeData(context).get(readSizeDataSelectedPosition(context));
		} catch (Exception e) {}
		if(data == null) {
			// When the read fails, the built-in row 3 is built straight from the tables.
			data = new FontSizeDataParcelable(true, DEF_SIZE_NAME[3], DEF_SIZE[3], DEF_LINE_HEIGHT[3],
					DEF_LETTER_SPACE[3]);
		}
		// -1 means no temporary value; any other number, 0 included, replaces the stored one.
		// Example: tempFontdata 24 with the other two at -1 changes only fontSize.
		int fontSize = SharedPreferenceDef.tempFontdata;
		if(fontSize != -1) {
			data.fontSize = fontSize;
		}
		int lineHeight = SharedPreferenceDef.tempGyoukandata;
		if(lineHeight != -1) {
			data.lineHeight = lineHeight;
		}
		int letterSpace = SharedPreferenceDef.tempJikandata;
		if(letterSpace != -1) {
			data.letterSpace = letterSpace;
		}
		String listName = SharedPreferenceDef.tempListName;
		// null means no temporary name; an empty string counts as a name and is applied.
		if(listName != null && !listName.equals(data.name)) {
			data.name = SharedPreferenceDef.tempListName;
		}
		return data;
	}

	/**
	 * 本文マージンデータを読み込む。各値は 35～100 の範囲に収める
	 *
	 * @param context アプリケーションコンテキスト
	 * @return 本文マージンデータ
	 */
	public static MarginSizeDataParcelable readMarginSizeData(Context context) {
		SharedPreferences prefs = getPreferences(context, "XMDF_PREFERENCE_MARGIN_SETTING");
		// Keys begin with an underscore; each margin defaults to 35 when unset.
		int top = prefs.getInt("_TOP_MARGIN", 35);
		int bottom = prefs.getInt("_BOTTOM_MARGIN", 35);
		int left = prefs.getInt("_LEFT_MARGIN", 35);
		int right = prefs.getInt("_RIGHT_MARGIN", 35);
		// Values are clamped to 35..100 on read only, since writeMarginSizeData stores them as
		// given; e.g. a stored 20 reads as 35 and 120 reads as 100.
		if(top < 35) {
			top = 35;
		}
		if(top > 100) {
			top = 100;
		}
		if(bottom < 35) {
			bottom = 35;
		}
		if(bottom > 100) {
			bottom = 100;
		}
		if(left < 35) {
			left = 35;
		}
		if(left > 100) {
			left = 100;
		}
		if(right < 35) {
			right = 35;
		}
		if(right > 100) {
			right = 100;
		}
		return new MarginSizeDataParcelable(top, bottom, left, right);
	}

	/**
	 * 本文マージンデータを保存する
	 *
	 * @param context アプリケーションコンテキスト
	 * @param data 保存するマージンデータ
	 */
	public static void writeMarginSizeData(Context context, MarginSizeDataParcelable data) {
		SharedPreferences prefs = getPreferences(context, "XMDF_PREFERENCE_MARGIN_SETTING");
		SharedPreferences.Editor e = prefs.edit();
		e.putInt("_TOP_MARGIN", data.topMargin);
		e.putInt("_BOTTOM_MARGIN", data.bottomMargin);
		e.putInt("_LEFT_MARGIN", data.leftMargin);
		e.putInt("_RIGHT_MARGIN", data.rightMargin);
		e.commit();
	}

	/**
	 * 本文マージンデータを消去する
	 *
	 * @param context アプリケーションコンテキスト
	 */
	public static void clearMarginData(Context context) {
		SharedPreferences prefs = getPreferences(context, "XMDF_PREFERENCE_MARGIN_SETTING");
		SharedPreferences.Editor e = prefs.edit();
		e.clear();
		e.commit();
	}

	/**
	 * 本文マージンデータを取得する
	 *
	 * @param context アプリケーションコンテキスト
	 * @return 本文マージンデータ。取得できない場合は null
	 */
	public static MarginSizeDataParcelable readCurrentMarginSizeData(Context context) {
		try {
			// Any exception gives null, so callers must handle a null result.
			return readMarginSizeData(context);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 一時色設定データを保持する
	 *
	 * @param tmpColorData 一時色設定データ
	 * @param isdatachange データ変更の有無
	 */
	public static void saveTmpColorData(ColorDataParcelable tmpColorData, boolean isdatachange) {
		// These static fields are shared across the process and not persisted;
		// readCurrentColorData reads them until they are replaced.
		SharedPreferenceDef.tmpColorData = tmpColorData;
		SharedPreferenceDef.isdatachange = isdatachange;
	}

	/**
	 * 一時フォントサイズを保持する
	 *
	 * @param tempFontdata フォントサイズ
	 */
	public static void saveTmpFontSizeData(int tempFontdata) {
		// readCurrentFontSizeData treats -1 as unset, so passing -1 clears the temporary size; the
		// same holds for line height and letter spacing below.
		SharedPreferenceDef.tempFontdata = tempFontdata;
	}

	/**
	 * 一時行間を保持する
	 *
	 * @param tempGyoukandata 行間
	 */
	public static void saveTmpGyoukanSizeData(int tempGyoukandata) {
		SharedPreferenceDef.tempGyoukandata = tempGyoukandata;
	}

	/**
	 * 一時字間を保持する
	 *
	 * @param tempJikandata 字間
	 */
	public static void saveTmpJikanSizeData(int tempJikandata) {
		SharedPreferenceDef.tempJikandata = tempJikandata;
	}

	/**
	 * 一時設定名を保持する
	 *
	 * @param tempListName 設定名
	 */
	public static void saveTmpListnameData(String tempListName) {
		// Passing null clears the temporary name for readCurrentFontSizeData.
		SharedPreferenceDef.tempListName = tempListName;
	}

	/**
	 * 一時色設定データの変更有無を取得する
	 *
	 * @return データ変更の有無
	 */
	public static boolean isdatachange() {
		return SharedPreferenceDef.isdatachange;
	}

	/**
	 * 組み込み背景画像をリサイズして背景画像ファイルとして保存する
	 *
	 * @param context アプリケーションコンテキスト
	 * @param index 背景画像リスト番号
	 * @param vertical 縦指定フラグ
	 * @param width 幅
	 * @param height 高さ
	 * @return 保存できた場合 true
	 */
	public static boolean publishBgImage(Context context, int index, boolean vertical, int width, int height) {
		// A resource number of -1 means no image: the method then skips all work and returns false
		// without setting an error.
		int resId = getDefBgImageNo(index, vertical);
		LogManager.push("DataManager#publishBgImage()");
		LogManager.log("index = " + index + ", resource no = " + resId + "(" + Integer.toHexString(resId)
				+ "), isVertical=" + vertical + ", width = " + width + ", height = " + height);
		boolean ret = false;
		if(resId != -1) {
			FileOutputStream fos = null;
			Bitmap bitmap = null;
			boolean decoded;
			try {
				Bitmap src = BitmapFactory.decodeResource(context.getResources(), resId);
				// Scaled to exactly width by height without filtering, whatever the source aspect
				// ratio; the source is recycled next.
				bitmap = Bitmap.createScaledBitmap(src, width, height, false);
				src.recycle();
				decoded = true;
			} catch (Exception e) {
				LogManager.error("error:" + e);
				if(bitmap != null) {
					bitmap.recycle();
				}
				// Decode or scaling failure records the error with last argument 2; a write
				// failure below uses 3.
				LastErrorManager.setLastError(1, 715, 2);
				decoded = false;
				bitmap = null;
			}
			if(bitmap != null) {
				try {
					// Written as JPEG at quality 100, replacing any earlier background file.
					fos = FileManager.getFileOutputStream(context, DataManager.BG_IMAGE_FILENAME, 1);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
					// Set only after compress, flush and close have all returned without an
					// exception.
					ret = decoded;
				} catch (Exception e) {
					LogManager.error("error:" + e);
					if(fos != null) {
						try {
							fos.close();
						} catch (Exception e1) {}
					}
					LastErrorManager.setLastError(1, 715, 3);
				}
				// The scaled bitmap is recycled whether or not writing succeeded.
				bitmap.recycle();
			} else {
				// Reached only when decoding failed, so decoded is false here.
				ret = decoded;
			}
		}
		LogManager.log("return:" + ret);
		LogManager.pop();
		return ret;
	}

	/**
	 * 組み込みのカラーセット定義数を取得する。
	 *
	 * @return カラーセット定義数
	 */
	public static int getDefColorSetCount() {
		int ret = 0;

		// Counts the entries of the same default id string readColorData uses, 4, so the two must
		// be kept in step.
		String[] ids = "color_def_1, color_def_2, color_def_3, color_def_4".split(",");
		ret = ids.length;

		return ret;
	}

	/**
	 * 実際に設定する背景画像のパスを取得する。背景画像ファイルの存在チェックを行う
	 *
	 * @param context アプリケーションコンテキスト
	 * @param index 未使用
	 * @return 背景画像ファイルのパス。存在しない場合は null
	 */
	public static String getPublishBgImagePath(Context context, int index) {
		String ret = null;
		// index is not used; the result depends only on whether the one background file exists,
		// with last error argument 1 when it does not.
		File f = FileManager.getFile(context, DataManager.BG_IMAGE_FILENAME);

		if(f.exists()) {
			ret = f.getAbsolutePath();
		} else {
			LastErrorManager.setLastError(1, 715, 1);
		}

		return ret;
	}
	/**
	 * 実際に設定する背景画像のリソース番号を取得する。
	 *
	 * @param index 参照するデフォルト背景画像
	 * @param vertical 縦指定フラグ
	 * @return リソース番号
	 */
	public static int getDefBgImageNo(int index, boolean vertical) {
		int ret = -1;

	    if(vertical) {
			// index is not range-checked; publishBgImage treats a -1 entry as no image.
			ret = DataManager.DEF_VERTICAL_BG_IMAGE_NO_ARRAY[index];
	    } else {
	        ret = DataManager.DEF_HORIZONTAL_BG_IMAGE_NO_ARRAY[index];
	    }

		return ret;
	}

	/**
	 * 該当 index の背景画像名を取得する
	 *
	 * @param index 取得したい背景画像リスト番号
	 * @return 背景画像リスト名称
	 */
	public static String getDefBgImageName(int index) {
		return DataManager.DEF_BG_IMAGE_NAME_ARRAY[index];
	}

	/**
	 * 組み込みの背景画像リスト名称配列を取得する
	 *
	 * @return 背景画像リスト名称配列
	 */
	public static String[] getDefBgImageNameList() {
		// Returns the shared array itself, so changes a caller makes to it alter the table for
		// everyone.
		return DataManager.DEF_BG_IMAGE_NAME_ARRAY;
	}

	/**
	 * 縦表示用の組み込み画像リソースコード配列を取得する。
	 *
	 * @return 縦表示用の組み込み画像リソースコード配列
	 */
	public static int[] getDefBgImageNo() {
		return DataManager.DEF_VERTICAL_BG_IMAGE_NO_ARRAY;
	}
	/**
	 * 本文マージンデータを保存し直す。
	 *
	 * @param data 保存するマージンデータ
	 */
	public static void saveMarginSizeData(final Context context, final MarginSizeDataParcelable data) {
		// Clearing first leaves only the four margin keys under this name.
		clearMarginData(context);
		writeMarginSizeData(context, data);
	}
	public static int getDefaultSizeCount() {
		// Number of built-in size names, the bound convertSetting uses when resetting size rows.
		return DEF_SIZE_NAME.length;
	}
	/**
	 * 設定初期色のテーブル行数を取得する
	 * @return　行数
	 */
	public static int getMarkDefaultColorIndex() {
		return MarkDefaultColorIndex;
	}
	/**
	 * 設定初期色のテーブルR値を取得する
	 * @return　テーブルR値
	 */
	public static int getMarkDefaultColorR() {
		return MarkDefaultColorR;
	}
	/**
	 * 設定初期色のテーブルG値を取得する
	 * @return　テーブルG値
	 */
	public static int getMarkDefaultColorG() {
		return MarkDefaultColorG;
	}
	/**
	 * 設定初期色のテーブルB値を取得する
	 * @return　テーブルB値
	 */
	public static int getMarkDefaultColorB() {
		return MarkDefaultColorB;
	}
	/**
	 *　マーカ色を選択用テーブルR値指定
	 * @return　テーブルR値
	 */
	public static int indexMarkColorR(int index) {
		// index is not range-checked; an index outside the table throws
		// ArrayIndexOutOfBoundsException.
		return DataManager.DEF_MARKCOLOR_R[index];
	}
	/**
	 *　マーカ色を選択用テーブルG値指定
	 * @return　テーブルG値
	 */
	public static int indexMarkColorG(int index) {
		return DataManager.DEF_MARKCOLOR_G[index];
	}
	/**
	 *　マーカ色を選択用テーブルB値指定
	 * @return　テーブルB値
	 */
	public static int indexMarkColorB(int index) {
		return DataManager.DEF_MARKCOLOR_B[index];
	}
	/**
	 *　フォントサイズと行間と字間設定のデータ比較
	 * @return　データ結果　true: 初期データと一致 false: データと違う
	 *　引数1 フォントサイズ
	 *　引数2 字間
	 *　引数3 行間
	 *　引数4 設定名
	 */
	public static boolean datafontComparison(int tempfontdata, int tempjikandata, int tempgyoukandata , String tempdataname) {
		// True when all four values match any one default row; note the parameter order is font
		// size, letter spacing, then line height, and each is compared with its matching table.
		boolean CheckNo = false;
		for(int i = 0; i < DEF_SIZE_NAME.length; i++) {
			//初期データと比較
			if(tempfontdata == DEF_SIZE[i] && tempgyoukandata == DEF_LINE_HEIGHT[i] &&
				tempjikandata == DEF_LETTER_SPACE[i] && tempdataname.equals(DEF_SIZE_NAME[i]))	{
				CheckNo = true;
			}
		}
		return CheckNo;
	}
	/**
	 *　色設定のデータ比較
	 * @return　データ結果　true: 初期データと一致 false: データと違う
	 *　引数1 背景色データ
	 *　引数2 文字色データ
	 *　引数3 背景画像データ
	 *　引数4 設定名
	 */
	public static boolean datacolorComparison(int tempbackdata, int temptextdata, int tempbackgradationdata , String tempdataname) {
		// Compares background color, text color, image number and name against each default row;
		// palette coordinates are not compared.
		boolean CheckNo = false;
		for(int i = 0; i < DEF_TEXT_COLOR.length; i++) {
			// 初期データと比較
			if(tempbackdata == DEF_BG_COLOR[i] &&
			   temptextdata == DEF_TEXT_COLOR[i] &&
			   tempbackgradationdata == DEF_BG_IMAGE_NO[i] &&
			   tempdataname.equals(DEF_COLOR_NAME[i])) {
				CheckNo = true;
			}
		}
		return CheckNo;
	}

	/**
	 * タップ範囲設定を保存する
	 * @param context コンテキストオブジェクト
	 * @param value タップ範囲
	 */
	public static void writeTapAreaWidth(final Context context,final int value){
		SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
		// データの保存
		SharedPreferences.Editor e = prefs.edit();
		// The absolute value and the percentage below are separate keys; readTapAreaWidth returns
		// 0 when unset.
		e.putInt("TAP_AREA_HOR", value);
		e.commit();
	}
	/**
	 * タップ範囲設定（横幅パーセント）を保存する
	 * @param context コンテキストオブジェクト
	 * @param value タップ範囲(横幅パーセント)
	 */
	public static void writeTapAreaPerWidth(final Context context,final float value){
		SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
		// データの保存
		SharedPreferences.Editor e = prefs.edit();
		// Stored as a float; readTapAreaPerWidth returns 33.0 when unset.
		e.putFloat("TAP_AREA_HOR_PER", value);
		e.commit();
	}
	/**
	 * タップ範囲設定を取得する
	 * @param context コンテキストオブジェクト
	 * @return タップ範囲 初期値:0
	 */
	public static int readTapAreaWidth(Context context){
		// SharedPreferenceの取得
		SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
		// データの取得
		return prefs.getInt("TAP_AREA_HOR",0);
	}
	/**
	 * タップ範囲設定（横幅パーセント）を取得する
	 * @param context コンテキストオブジェクト
	 * @return タップ範囲(横幅パーセント) 初期値:33.0
	 */
	public static float readTapAreaPerWidth(Context context){
		// SharedPreferenceの取得
		SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
		// データの取得
		return prefs.getFloat("TAP_AREA_HOR_PER",33.0F);
	}
	/**
	 * タイトルコンテンツパス情報を取得する。
	 *
	 * @return アプリコンテンツパス。取得出来ない場合は空文字
	 */
	public static String readContentPath(Context context) {

		// SharedPreferenceの取得
		SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
		// データの取得
		return prefs.getString("CONTENTPATH", "");

	}
	/**
	 * タイトルコンテンツパス情報を保存する。
	 *
	 * @param contentpath アプリコンテンツパス
	 */
	public static void writeContentPath(Context context, String contentpath) {
		// SharedPreferenceの取得
		SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
		// データの保存
		SharedPreferences.Editor e = prefs.edit();
		// readContentPath returns an empty string until a path is saved here.
		e.putString("CONTENTPATH",contentpath);
		e.commit();
	}

    /**
     * スプラッシュ画面の表示状態を保存する。
     *
     * @param SplashShowed スプラッシュ画面の表示状態
     */
    public static void writeSplashShowed(Context context, boolean SplashShowed) {
        // SharedPreferenceの取得
        SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
        // データの保存
        SharedPreferences.Editor e = prefs.edit();
        // readSplashShowed returns false until true is saved here.
        e.putBoolean("SPLASH_SHOWED",SplashShowed);
        e.commit();
    }

	/**
	 * スプラッシュ画面の表示状態を読み込む。
	 *
	 * @return スプラッシュが表示されたかの状態(true: 表示済み, false: 表示されていない)
	 */
	public static boolean readSplashShowed(Context context) {

		// SharedPreferenceの取得
		SharedPreferences prefs = getPreferences(context,"XMDF_PREFERENCE_SETTING");
		// データの取得
		return prefs.getBoolean("SPLASH_SHOWED", false);
	}
}
