/*
 * Builds a settings menu at run time from the MenuModel that the launching Intent carries under
 * "MENU_DATA", and reports the user's choice back to the caller as a result code. createPreference
 * reads that model and calls initSettings to fill m_settingsMap and m_summaryBase. It then adds
 * list and checkbox preferences, and setSummary derives each one's "current value" text from the
 * default SharedPreferences. The change listener is registered in onResume and removed in onPause,
 * so summaries refresh only while the screen is visible. Sub-screens are started for a result, and
 * some of their result codes close this screen as well.
 */
package jp.co.telteno.android.comicsurfing.menu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

import jp.co.telteno.android.bsreader.menu.MenuModel;
import jp.co.telteno.android.bsreader.resource.ResString;
import jp.co.telteno.android.bsreader.resource.ResourceString;
import jp.co.seldevex.eps.ebook_app.android.R;

/**
 * 設定画面表示用
 * 
 * 	このActivityは、PreferenceActivityとしてメニューに表示される
 * 	データ元を返す際にはonActivityResultを使って変更
 */
public class MenuTop extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	//一覧へ戻る処理指定結果
	private static final int ACTIVITY_MENU_MAIN = RESULT_FIRST_USER;
	/**設定ID（項目を表すデータのキー）*/
	private static final String SETTINGS_KEY_ENTRIES = "entries";
	/**設定ID（値（選択結果）を表すデータのキー）*/
	private static final String SETTINGS_KEY_VALUES = "values";

	/**
	 * 設定項目群（リスト）
	 * 		キーにプリファレンスキーを指定
	 * 		値には [名称, 値] のstringリストを設定
	 */
	private Map<String, Map<String, String[]>> m_settingsMap = null;

	/**メニュー用データ*/
	private MenuModel m_menuModel;
	/**　概要用接頭語*/
	private String m_summaryBase = null;

	/**メニューを表すインフレータ*/
	private MenuInflater m_memuInflater = null;

	/**preferenceに割り当てられている、今回表示しているリストビュー*/
	private ListView m_listView = null;

	/* (非 Javadoc)
	 * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The Back key is consumed on both down and up. Only the down event sets result 11 and
		// finishes, and returning true for the up event keeps it from reaching the default back
		// handling.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(event.getAction() == KeyEvent.ACTION_DOWN) {
				setResult(11);
				finish();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		//一覧へ戻る結果の場合は、このアクティビティも終了する
		switch (resultCode) {
		case ACTIVITY_MENU_MAIN:
			setResult(resultCode, intent);
			finish();
			break;
		case 8:
			setResult(resultCode, intent);
			finish();
			break;
		default:
			setResult(RESULT_OK, intent);
			//このアクティビティは終了しない
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content view is set, and PreferenceActivity
		// sets its content view inside super.onCreate, so this call has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The list view only exists after super.onCreate. Its separators become a one-pixel line
		// in the list separator colour.
		m_listView = getListView();
		m_listView.setDivider(new PaintDrawable(getResources().getColor(R.color.v_c_bsr_list_separator)));
		m_listView.setDividerHeight(1);
		// createPreference requires the launching intent to carry extras with a MenuModel under
		// "MENU_DATA".
		setPreferenceScreen(createPreference());
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		
		//メニュー表示オプションメニュー
		int menu = item.getItemId();
		// When the selected item's id equals this menu resource id, the current MenuModel is
		// returned with result code 8 and the screen closes. This is the same code that
		// onActivityResult forwards from child screens.
		if (menu == R.menu.v_c_bsr_option_menu_list) {
			
			Intent i = new Intent();
			i.putExtra("MENU_DATA", m_menuModel);
			setResult(8, i);
			
			finish();
		}
		
		return true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Unregistering here pairs with the registration in onResume, so the listener is never
		// added twice.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// The menu is cleared and re-inflated on every prepare, so opening it repeatedly does not
		// duplicate items.
		menu.clear();
		
		//オプションメニューを設定
		m_memuInflater = getMenuInflater();
		m_memuInflater.inflate(R.menu.v_c_bsr_option_menu_list, menu);
		
		m_memuInflater.inflate(R.menu.v_c_bsr_option_menu_sync_disable, menu);
		m_memuInflater.inflate(R.menu.v_c_bsr_option_menu_bookmark_disable, menu);
		m_memuInflater.inflate(R.menu.v_c_bsr_option_menu_info_disable, menu);
		
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	/*
	 * (非 Javadoc)
	 * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences, java.lang.String)
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		// The changed key is used to find its preference on this screen, and setSummary recomputes
		// that preference's summary text from the new stored value.
		setSummary(getPreferenceScreen().findPreference(key));
	}

	/**
	 * 目次ページ番号を結果に設定して画面を閉じる
	 */
	private void clickBookIndex() {
		Intent i = new Intent();
		// Stores the index page number minus one under "now", for example page 12 becomes 11, and
		// closes with result code 5.
		i.putExtra("now", m_menuModel.getBunkoIndexPageNo() - 1);
		setResult(5, i);
		finish();
	}

	private void clickLinkBack() {
		// Result code 6 without extras tells the caller the back link was chosen.
		setResult(6);
		finish();
	}

	/**
	 * チェックボックスをもつプリファレンスを生成
	 * @param preferenceKey	キー名
	 * @param preferenceTitle	タイトル
	 * @return	生成されたプリファレンス
	 */
	private CheckBoxPreference createCheckBoxPref(
			String preferenceKey , String preferenceTitle 
			) {
		
		CheckBoxPreference cPref =
			new CheckBoxPreference(this);
		
		cPref.setKey(preferenceKey);
		cPref.setTitle(preferenceTitle);

		// setSummary reads m_settingsMap, so this builder only works after initSettings has run
		// for this key.
		setSummary(cPref);
		
		return cPref;
	}

	/**
	 * リストボックスを持つプリファレンスを生成
	 * @param preferenceKey キー名
	 * @param prefrenceTitle タイトル
	 * @param dialogTitle リストボックスの表示時のタイトル
	 * @param entries リストボックス選択肢の名称リスト
	 * @param entryValues リストボックス選択肢の値リスト
	 * @return 生成されたプリファレンス
	 */
	private ListPreference createListPreference(String preferenceKey,
			String prefrenceTitle,
			String dialogTitle,
			String[] entries,
			String[] entryValues
			) {
		
		ListPreference lPref =
			new ListPreference(this);
		
		lPref.setKey(preferenceKey);
		lPref.setTitle(prefrenceTitle);
		lPref.setDialogTitle(dialogTitle);
		lPref.setEntries(entries);
		lPref.setEntryValues(entryValues);

		// The summary text is looked up in m_settingsMap, not in the entries set here, so both
		// places must use the same arrays for "sound_setting".
		setSummary(lPref);
		
		return lPref;
	}

	/**
	 * プリファレンスを生成
	 * @return	生成されたプリファレンス
	 */
	private PreferenceScreen createPreference() {

		PreferenceScreen pScreen =
			getPreferenceManager().createPreferenceScreen(this);

		//インテントからメニュー情報を取得
		m_menuModel = (MenuModel) getIntent().getExtras().get("MENU_DATA");
		
		//各種データの初期化
		initSettings();
		
		//----------------------------------------
		//コンテンツセクション

		//文庫本モードで戻りリンクがある場合
		if (m_menuModel.getMode() == 4
				&&m_menuModel.isBunkoBackLink() 
				&& !m_menuModel.isDisenableMoveMenu()) {

			 Preference pref= new Preference(this);

			LinkBackClickListener lisIndexPrefClick = new LinkBackClickListener();
			
			pref.setKey("link");
			pref.setTitle(ResourceString.getResString(ResString.MENU_LINK_TITLE));
			pref.setOnPreferenceClickListener(lisIndexPrefClick);
			pScreen.addPreference(pref);
			
		}
		
		//----------------------------------------
		// 設定セクション

		//設定セクションの見出し
		pScreen.addPreference(createPreferenceCategory(R.layout.v_c_bsr_menu_category_settings));


		//スタイル付タイトル生成
		Preference c;
		ResString res;
		
		//サウンド設定
		res = ResString.SETTINGS_SOUND_TILTE;
		c = this.createListPreference(
				"sound_setting", 
				ResourceString.getResString(res), 
				ResourceString.getResString(ResString.SETTINGS_SOUND_DIALOG_TITLE), 
				ResourceString.getResStringList(ResString.SETTINGS_SOUND_DIALOG_LIST),
				ResourceString.getResStringList(ResString.SETTINGS_SOUND_VALUE_LIST));

		// The plain title is replaced by a styled copy at 80% size in opaque white, 0xFFFFFFFF in
		// ARGB. The same styling is repeated for every row below.
		SpannableString str = new SpannableString(ResourceString.getResString(res));
		str.setSpan(new RelativeSizeSpan(0.8f), 0, str.length(), 0);
		str.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, str.length(), 0);
		c.setTitle(str);

		pScreen.addPreference(c);
		
		//バイブレーション設定
		res = ResString.SETTINGS_VIBRATION_TILTE;
		c = this.createCheckBoxPref(
				"vibration_setting", 
				ResourceString.getResString(res));

		str = new SpannableString(ResourceString.getResString(res));
		str.setSpan(new RelativeSizeSpan(0.8f), 0, str.length(), 0);
		str.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, str.length(), 0);
		c.setTitle(str);

		pScreen.addPreference(c);
		
		//明るさ設定
		res = ResString.SETTINGS_BACKLIGHT_TITLE;
		c = this.createCheckBoxPref(
				"backlight_setting", 
				ResourceString.getResString(res));

		str = new SpannableString(ResourceString.getResString(res));
		str.setSpan(new RelativeSizeSpan(0.8f), 0, str.length(), 0);
		str.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, str.length(), 0);
		c.setTitle(str);


		pScreen.addPreference(c);
		
		
		//----------------------------------------
		// ヘルプ以降セクション
		
		//ヘルプセクションの前の境界線表示
		pScreen.addPreference(createPreferenceCategory(R.layout.v_c_bsr_menu_category_separator));

		//このコンテンツについて
		res = ResString.MENU_ABOUNT_CONTENTS_TITLE;
		// The About and Help rows open their activities through LaunchActivityClickListener, which
		// passes on the menu data and orientation.
		Preference pref = createPrefernceScreen(
				"about",
				ResourceString.getResString(res),
				"",
				MenuAbout.class);

		str = new SpannableString(ResourceString.getResString(res));
		str.setSpan(new RelativeSizeSpan(0.8f), 0, str.length(), 0);
		str.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, str.length(), 0);
		pref.setTitle(str);


		pScreen.addPreference(pref);

		//ヘルプ画面
		pref = createPrefernceScreen(
				"help",
				getResources().getString(R.string.v_c_bsr_help_title),
				"",
				MenuHelp.class);
		
		str = new SpannableString(getResources().getString(R.string.v_c_bsr_help_title));
		str.setSpan(new RelativeSizeSpan(0.8f), 0, str.length(), 0);
		str.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, str.length(), 0);
		pref.setTitle(str);


		
		pScreen.addPreference(pref);
		
		//バージョン情報セクションの前の境界線表示
		pScreen.addPreference(createPreferenceCategory(R.layout.v_c_bsr_separator));

		//バージョン情報
		
		res = ResString.MENU_APP_VERSION_TITLE;
		// The version row uses the two-argument overload, so it has no key, no intent and no click
		// listener. Making it unselectable leaves it display-only.
		Preference prefVersion = createPrefernceScreen(
				ResourceString.getResString(res),
				m_menuModel.getVersion());
		
		str = new SpannableString(ResourceString.getResString(res));
		str.setSpan(new RelativeSizeSpan(0.8f), 0, str.length(), 0);
		str.setSpan(new ForegroundColorSpan(0xFFFFFFFF), 0, str.length(), 0);
		prefVersion.setTitle(str);

		
		prefVersion.setSelectable(false);
		pScreen.addPreference(prefVersion);
						
		return pScreen;
	}


	/**
	 * プリファレンスカテゴリ（区分とセクション）を生成
	 * 		内容は無い
	 * @param preferenceCategoryID	このカテゴリを定義するレイアウトID
	 * @return 生成されたカテゴリ
	 */
	private PreferenceCategory createPreferenceCategory(int preferenceCategoryID) {
		// The category gets a custom layout and no children, so it acts only as a heading or
		// separator line.
		PreferenceCategory c = new PreferenceCategory(this);
		c.setLayoutResource(preferenceCategoryID);
		
		return c;
	}

	/**
	 * 画面表示用のプリファレンスを生成
	 * 	名称と選択後の遷移先Activityクラスを指定
	 * @param preferenceKey	キー名
	 * @param preferenceTitle	タイトル（名称）
	 * @param preferenceSummary 説明（概要）
	 * @param activityClass このプリファレンスが選択されたときに起動するアクティビティクラス
	 * @return 生成されたプリファレンス
	 */
	private PreferenceScreen createPrefernceScreen(
			String preferenceKey ,
			String preferenceTitle ,
			String preferenceSummary,
			Class<?> activityClass
			) {
		//オンクリックリスナの生成
		LaunchActivityClickListener lisOnPrefClick = new LaunchActivityClickListener();
		
		PreferenceScreen pScreen =
			getPreferenceManager().createPreferenceScreen(this);
		
		
		pScreen.setKey(preferenceKey);
		pScreen.setTitle(preferenceTitle);
		pScreen.setSummary(preferenceSummary);

		//遷移先アクティビティ設定
		Intent intent = new Intent(this, activityClass);
		// The explicit intent stored here is what the click listener later reads and starts for a
		// result. Because the listener returns true, the framework does not also start the intent
		// itself.
		intent.setAction(Intent.ACTION_MAIN);
		pScreen.setIntent(intent);
		pScreen.setOnPreferenceClickListener(lisOnPrefClick);
		
		return pScreen;
	}

	/**
	 * 表示専用のプリファレンスを生成
	 * @param preferenceTitle タイトル（名称）
	 * @param preferenceSummary 説明（概要）
	 * @return 生成されたプリファレンス
	 */
	private PreferenceScreen createPrefernceScreen(
			String preferenceTitle ,
			String preferenceSummary
			) {
		PreferenceScreen pScreen =
			getPreferenceManager().createPreferenceScreen(this);

		pScreen.setTitle(preferenceTitle);
		pScreen.setSummary(preferenceSummary);

		return pScreen;
	}


	/**
	 * 設定内容格納マップに渡された項目群・値群をセットしたMapを生成する。
	 * @param entries　設定の名称群
	 * @param values 設定の値群
	 * @return 生成されたMap
	 */
	private Map<String,String[]> createSettingMap(String[] entries, String[] values) {
		// A null array is simply not stored, so map.get returns null for that slot. The vibration
		// and backlight entries hold only "entries".
		Map<String,String[]> map = new HashMap<String, String[]>();

		if (null != entries) {
			map.put(SETTINGS_KEY_ENTRIES, entries);
		}
		if (null != values) {
			map.put(SETTINGS_KEY_VALUES, values);
		}
		return map;
	}


	/**
	 * 各設定を初期化
	 */
	private void initSettings() {

		// The map is rebuilt on each call. Vibration and backlight share the list from
		// SETTINGS_NOW_VALUE_LIST, and setSummary reads index 0 for on and index 1 for off, so
		// that list needs at least two items.
		m_settingsMap = new HashMap<String, Map<String,String[]>>();

		String[] keys = null;
		String[] values = null;
		
		//"サウンド"
		ResString keysId = ResString.SETTINGS_SOUND_DIALOG_LIST;
		ResString valuesId = ResString.SETTINGS_SOUND_VALUE_LIST;
		
		keys = ResourceString.getResStringList(keysId);
		values = ResourceString.getResStringList(valuesId);
		m_settingsMap.put("sound_setting", createSettingMap(keys, values));
		
		//"バイブレーション"
		keysId = ResString.SETTINGS_NOW_VALUE_LIST;
		keys = ResourceString.getResStringList(keysId);
		m_settingsMap.put("vibration_setting", createSettingMap(keys, null));

		//"明るさ"
		keys = ResourceString.getResStringList(keysId);
		m_settingsMap.put("backlight_setting", createSettingMap(keys, null));

		
		//共通なもの
		m_summaryBase = ResourceString.getResString(ResString.SETTINGS_NOW_VALUE);
		
	}

	/**
	 * プリファレンスの概要表示を
	 * プリファレンスの選択肢にあわせて変更する
	 * @param preference 対象のプリファレンス
	 */
	private void setSummary(Preference preference) {
		String key = preference.getKey();
		SharedPreferences sp =
			PreferenceManager.getDefaultSharedPreferences(this);
		
		Map<String, String[]> map = m_settingsMap.get(key);
		CharSequence data = null;
		int i = 0;
		
		// If nothing is stored yet, the first value is the default. The loop finds the index whose
		// value equals the stored string and shows the entry at the same index: with values [a, b]
		// and "b" stored, entries[1] is shown. If no value matches, data stays null and the
		// concatenation below appends the text "null".
		if (key.equals("sound_setting")) {
			String defValue = ((String[]) map.get("values"))[0];
			String setting = sp.getString(key, defValue);
			for (i=0; i < ((String[]) map.get("values")).length; i++) {
				if (((String[]) map.get("values"))[i].equals(setting)) {
					data = ((String[]) map.get("entries"))[i];
					break;
				}
			}
		} else if (key.equals("vibration_setting")) {

			//バイブレーションは現在のところ ON/OFFしかない
			boolean def = true;
			// With no stored flag the default is true, so entries[0] is shown until the user
			// unchecks the box.
			if (sp.getBoolean(key,def)) {
				data = (((String[]) map.get("entries")))[0];
			} else {
				data = (((String[]) map.get("entries")))[1];
			}
		} else if (key.equals("backlight_setting"))  {

			//ライトは現在のところ ON/OFFしかない
			boolean def = true;
			if (sp.getBoolean(key,def)) {
				data = (((String[]) map.get("entries")))[0];
			} else {
				data = (((String[]) map.get("entries")))[1];
			}

		}
		
		// For a key not handled above, data is still null, so the summary becomes the prefix
		// followed by "null".
		preference.setSummary(m_summaryBase + data);
	}

	
	/**
	 * メニュー情報を渡して遷移先アクティビティを起動するクリックリスナ
	 */
	public class LaunchActivityClickListener
		implements Preference.OnPreferenceClickListener {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			//プリファレンスから次アクティビティのインテントを取得
			Intent next = preference.getIntent();
			//このアクティビティに渡されたオプション情報を取得
			Bundle extras = getIntent().getExtras();
			//次アクティビティに渡す
			next.putExtra("MENU_DATA", (MenuModel) extras.get("MENU_DATA"));
			next.putExtra("MENU_SCR_ORIENTATION", extras.getInt("MENU_SCR_ORIENTATION"));
			//アクティビティ遷移
			//結果はonActivityResultで処理させる
			startActivityForResult(next, ACTIVITY_MENU_MAIN);
			return true;
		}
	}

	 
	/**
	 * Handles the back-link row by closing the menu with result code 6 through clickLinkBack, and
	 * returns true so the click counts as handled.
	 */
	public class LinkBackClickListener implements Preference.OnPreferenceClickListener {
		
		@Override
		public boolean onPreferenceClick(Preference preference) {
			//戻りリンククリック
			clickLinkBack();
			return true;
		}
		
	}
}
