/*
 * Opens the app's default SharedPreferences and checks a stored header of signature and version
 * integers against the constants below. On any mismatch, createSetting writes a fresh header plus
 * default sound, vibration and backlight values. The sound value list is served in reverse
 * resource order, and getValueOfList maps a stored value back to its index.
 */
package jp.co.telteno.android.bsreader.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;

/**
 *
 * BS設定を管理する。
 *
 */
public class BSSetting {
	/**
	 * Stored by initSetting. verifiSettiing compares the signature and the major, minor and RS
	 * versions but not this build version, so a build change alone keeps existing settings.
	 */
	private static final int RSHEAD_BUILDVER = 4;
	private static final int RSHEAD_MAJORVER = 5;
	private static final int RSHEAD_MINORVER = 3;
	private static final int RSHEAD_RSVER = 0;
	private static final int RSHEAD_SIG   = 859132738;	

    /**
     * 設定オブジェクトを生成する
     * @param context  実行中のコンテキスト
     * @param resource リソースオブジェクト
     * @return 設定オブジェクト
     * @category UI Operation
     */
	public static SharedPreferences createSetting(Context context, Resources resource){
		// 設定データを取得
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// Missing keys read as 0, so on a first launch the nonzero signature check fails and
		// defaults are written.
		if ( ! verifiSettiing(sharedPref) ){
			initSetting(sharedPref, resource);
		}
		return sharedPref;
	}
	
	/**
	 * 効果音設定リストを返す。サウンドON〜サウンドOFFまで。
	 * @param resource リソースオブジェクト
	 * @return 設定値リスト
	 */
	public static String[] getSoundSettingValues(Resources resource){
		String[] temp = ResourceString.getResStringList(ResString.SETTINGS_SOUND_VALUE_LIST);
		int nCount = temp.length;
		String[] result = new String[nCount];
		// Reverses the order: [A, B, C] becomes [C, B, A].
		for ( int i = 0; i < nCount; i++ )
			result[nCount - 1 - i] = temp[i]; 
		
		return result;
	}
	
	/**
	 * リスト内の文字列の位置を返す。
	 * @param szValue  文字列
	 * @param szValues リスト
	 * @return 位置
	 */
	public static int getValueOfList(String szValue, String[] szValues){
		int nValues = szValues.length;
		for ( int i = 0; i < nValues; i++ )
			if ( szValue.equals(szValues[i]) ) return i;

		// A value not found yields 0, the same as a match on the first entry.
		return 0;
	}
	
	private static void initSetting(SharedPreferences sharedPref, Resources resource){
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("RSHEAD_SIG",      RSHEAD_SIG);
		editor.putInt("RSHEAD_MAJORVER", RSHEAD_MAJORVER);
		editor.putInt("RSHEAD_MINORVER", RSHEAD_MINORVER);
		editor.putInt("RSHEAD_RSVER",    RSHEAD_RSVER);		
		editor.putInt("RSHEAD_BUILDVER", RSHEAD_BUILDVER);
		// Index 2 of the reversed list is the third entry from the end of the resource list, so
		// that list needs at least three entries.
		editor.putString("sound_setting",    getSoundSettingValues(resource)[2]);	
		editor.putBoolean("vibration_setting",   true);	
		editor.putBoolean("backlight_setting", true);	
		
		// commit writes synchronously, so the defaults are stored before createSetting returns the
		// preferences.
		editor.commit();
	}
	
	private static boolean verifiSettiing( SharedPreferences settingData ){
		int lRSHEAD_SIG      = settingData.getInt("RSHEAD_SIG", 0);
		int lRSHEAD_MAJORVER = settingData.getInt("RSHEAD_MAJORVER", 0);
		int lRSHEAD_MINORVER = settingData.getInt("RSHEAD_MINORVER", 0);
		int lRSHEAD_RSVER    = settingData.getInt("RSHEAD_RSVER", 0);
		

		return ( lRSHEAD_SIG      == RSHEAD_SIG )
			&&(lRSHEAD_MAJORVER == RSHEAD_MAJORVER)
			&&(lRSHEAD_MINORVER == RSHEAD_MINORVER)
			&&(lRSHEAD_RSVER    == RSHEAD_RSVER);
	}
	

}
