/*
 * Settings screen built from the vj_pref resource that shows the current value of each list
 * setting in its summary. onCreate loads the keys and defaults from string resources. onResume
 * fills the summaries from the screen's shared preferences and then registers this activity as a
 * change listener, and onPause unregisters it, so summaries refresh only while the screen is in
 * the foreground. Each change is routed by its key to one update method per setting.
 */
package jp.co.gartevex.ttt.luna;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.gartevex.ttt.core7.ns.Tlog;

public class Preferences extends PreferenceActivity
    implements SharedPreferences.OnSharedPreferenceChangeListener {

  private static Tlog mLog = new Tlog(Preferences.class.getSimpleName());

  private String on;
  private String off;
  private String keyVibratorPreference;
  private String keyFontSizePreference;

  private String defaultFontSize;

  private String keyRubyPreference;
  private String keyKumiPreference;
  private String defaultKumi;

  private ListPreference mFontSizePreference;
  private ListPreference mKumiPreference;

  public Preferences() {
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.vj_pref);

    on = getString(R.string.vj_setting_on);
    off = getString(R.string.vj_setting_off);

    //バイブレーターの設定を反映するキーを設定
    keyVibratorPreference = getString(R.string.vj_key_vibrator_setting);

    //フォントサイズの設定を反映するキーを設定
    keyFontSizePreference = getString(R.string.vj_key_fontsize_setting);

    //ルビ表示の設定を反映するキーを設定
    keyRubyPreference = getString(R.string.vj_key_ruby_setting);

    //組の設定を反映するキーを設定
    keyKumiPreference = getString(R.string.vj_key_kumi_setting);

    defaultFontSize = getString(R.string.vj_menu_fontsize_default);

    defaultKumi = getString(R.string.vj_menu_kumi_default);

    // Both casts assume the resource declares these keys as ListPreference entries. A missing key
    // leaves the field null, and the matching summary update would then throw.
    mFontSizePreference =  (ListPreference) getPreferenceScreen().findPreference(keyFontSizePreference);

    mKumiPreference =  (ListPreference) getPreferenceScreen().findPreference(keyKumiPreference);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // 検索キーの場合
    if (keyCode == KeyEvent.KEYCODE_SEARCH)
      return true;
    // The search key is consumed above so it starts nothing; only other keys reach the default
    // handling.
    return super.onKeyDown(keyCode, event);
  }

   @Override
   public void onPause() {
   	super.onPause();
    // Unregistering here pairs with the registration in onResume, so the listener is never
    // registered twice.
    getPreferenceScreen().getSharedPreferences()

	 	.unregisterOnSharedPreferenceChangeListener(this);
	}

  @Override
  public void onResume() {
    super.onResume();

    // Summaries are read from the same preferences that the screen edits and the listener watches.
    SharedPreferences sharedPrefs = getPreferenceScreen().getSharedPreferences();
    // Summaries are filled before the listener is registered, so changes made while the screen was
    // paused still show.
    updateVibratorSummary(sharedPrefs, keyVibratorPreference);
    updateFontSizeSummary(sharedPrefs, keyFontSizePreference);
    updateRubySummary(sharedPrefs, keyRubyPreference);
    updateKumiSummary(sharedPrefs, keyKumiPreference);

	getPreferenceScreen().getSharedPreferences()
		.registerOnSharedPreferenceChangeListener(this);

  }

  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
      String key) {

    // Keys other than the four stored in onCreate are ignored.
    if (key.equals(keyVibratorPreference)) {
      updateVibratorSummary(sharedPreferences, key);
    } else if (key.equals(keyFontSizePreference)) {
      updateFontSizeSummary(sharedPreferences, key);
    } else if (key.equals(keyRubyPreference)) {
      updateRubySummary(sharedPreferences, key);
    } else if (key.equals(keyKumiPreference)) {
      updateKumiSummary(sharedPreferences, key);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  public void updateVibratorSummary(SharedPreferences sharedPreferences,
      String key) {
  }

  public void updateFontSizeSummary(SharedPreferences sharedPreferences,
      String key) {
    // The summary is the resource prefix followed by the stored string, or by defaultFontSize when
    // nothing is stored yet.
    mFontSizePreference.setSummary(getString(R.string.vj_menu_fontsize_summary) + sharedPreferences.getString(key,defaultFontSize));
  }

  public void updateRubySummary(SharedPreferences sharedPreferences, String key) {

  }
  public void updateKumiSummary(SharedPreferences sharedPreferences, String key) {
    // Follows the same pattern as the font size summary, falling back to defaultKumi.
    mKumiPreference.setSummary(getString(R.string.vj_menu_kumi_summary) + sharedPreferences.getString(key,defaultKumi));
  }

}
