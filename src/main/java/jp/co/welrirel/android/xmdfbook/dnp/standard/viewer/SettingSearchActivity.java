/*
 * Shows two independent pairs of check rows, one choosing the search engine and one the search
 * dictionary, and keeps each pair mutually exclusive. onCreate applies the stored status bar
 * preference, inflates the layout, pads it for system bars on newer platforms and checks the rows
 * that match the values read from DataManager. Each click handler writes its constant through
 * DataManager at once and then updates its pair's checks. A choice therefore stays stored even
 * when the screen is left with Back, which finishes with RESULT_CANCELED.
 */
package jp.co.welrirel.android.xmdfbook.dnp.standard.viewer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.welrirel.android.utility.LogManager;
import jp.co.welrirel.android.xmdfbook.dnp.standard.config.DataManager;

/**
 * 設定画面　検索設定
 */
public class SettingSearchActivity extends ComponentActivity  {
	
	/**
	 * 検索エンジン:Google
	 */
	public static final int SEARCH_ENGINE_GOOGLE = 0;
	
	/**
	 * 検索エンジン:Yahoo
	 */
	public static final int SEARCH_ENGINE_YAHOO = 1;
	
	/**
	 * 検索Wiki:Yahoo辞書
	 */
	public static final int SEARCH_ENGINE_YAHOO_DIC = 0;
	
	/**
	 * 検索Wiki:Wikipedia
	 */
	public static final int SEARCH_ENGINE_WIKI = 1;
	
	/** Googleラジオボタン */
	private CheckedTextView googleRadioButton;
	/** Yahooラジオボタン */
	private CheckedTextView yahooRadioButton;
	/** Yahoo辞書ラジオボタン */
	private CheckedTextView yahoodicRadioButton;
	/** Wikiラジオボタン */
	private CheckedTextView wikiRadioButton;
	
	/**
	 * テーマ用のinsets設定を行う
	 */
	private void setInsets(View view) {
		// SDK15未満だとエッジtoエッジにならないので設定不要
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			// Installed only on API level VANILLA_ICE_CREAM and above; below that no listener is
			// set and the root keeps its layout padding.
			ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
				@NonNull
                @Override
                public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat windowInsets) {
                    // インセットを取得
                    Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()
                            | WindowInsetsCompat.Type.displayCutout());

					// インセットに応じたパディングを反映
                    view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                    // The padding on each side equals the combined system bar and display cutout
                    // insets; returning CONSUMED stops the insets from reaching child views, so
                    // they do not pad a second time.
                    return WindowInsetsCompat.CONSUMED;
                }
			});
		}
	}

	/**
	 * onBackPressedDispatcher用のcallbackを生成して、addCallbackする
	 */
	private void setupOnBackPressedCallback() {
		OnBackPressedCallback onBackpressedcallback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				// Back always reports RESULT_CANCELED, but any choice clicked earlier has already
				// been written.
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		};
		getOnBackPressedDispatcher().addCallback(this, onBackpressedcallback);
	}

	/**
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// ステータスバーの表示設定
		if (DataManager.readStatusBar(this)){
			// The two branches set and clear the flags in opposite directions, so only one of
			// FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN stays set.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// タイトルバーを非表示にする
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// requestWindowFeature above must run before this call, because the platform rejects
		// window features once content has been added.
		setContentView(R.layout.s_setting_search_layout);			// レイアウト指定
		final View root = findViewById(R.id.root_s_setting_search_layout);
		setInsets(root);

		setupOnBackPressedCallback();

		// BEHIND makes this screen take the orientation of the activity beneath it in the stack.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
		
		googleRadioButton = (CheckedTextView) findViewById(R.id.s_SettingSearchGoogleText);
		yahooRadioButton = (CheckedTextView) findViewById(R.id.s_SettingSearchYahooText);
		yahoodicRadioButton = (CheckedTextView) findViewById(R.id.s_SettingSearchYahooDicText);
		wikiRadioButton = (CheckedTextView) findViewById(R.id.s_SettingSearchWikiText);
		// Engine and dictionary are separate settings, so SEARCH_ENGINE_GOOGLE and
		// SEARCH_ENGINE_YAHOO_DIC both being 0 does not collide.
		int searchEngine = DataManager.readSettingSearchEngine(this);
		int searchDictionary = DataManager.readSettingSearchDictionary(this);
		LogManager.log("searchEngine = " + searchEngine);
		
		// A stored value other than 0 or 1 matches neither branch and leaves both rows as the
		// layout declares them; the same holds for the dictionary pair below.
		if (searchEngine == SEARCH_ENGINE_GOOGLE) {
			googleRadioButton.setChecked(true);
			yahooRadioButton.setChecked(false);
		} else if (searchEngine == SEARCH_ENGINE_YAHOO) {
			googleRadioButton.setChecked(false);
			yahooRadioButton.setChecked(true);
		}
		
		if (searchDictionary == SEARCH_ENGINE_YAHOO_DIC) {
			yahoodicRadioButton.setChecked(true);
			wikiRadioButton.setChecked(false);
		} else if (searchDictionary == SEARCH_ENGINE_WIKI) {
			yahoodicRadioButton.setChecked(false);
			wikiRadioButton.setChecked(true);
		}

	}
	
	/**
	 * Googleラジオボタン押下
	 * @param v {@link View}
	 */
	public void onGoogleRadioButtonClick(View v){

		LogManager.push("SettingSearchActivity#onGoogleRadioButtonClick()");
		
		// All four click handlers follow this pattern: store the constant, then check the clicked
		// row and uncheck its partner, leaving the other pair untouched.
		DataManager.writeSettingSearchEngine(this, SEARCH_ENGINE_GOOGLE);
		
		googleRadioButton.setChecked(true);
		yahooRadioButton.setChecked(false);
		
		LogManager.pop();
	}
	
	/**
	 * Yahooラジオボタン押下
	 * @param v {@link View}
	 */
	public void onYahooRadioButtonClick(View v){

		LogManager.push("SettingSearchActivity#onYahooRadioButtonClick()");
		
		DataManager.writeSettingSearchEngine(this, SEARCH_ENGINE_YAHOO);
		
		googleRadioButton.setChecked(false);
		yahooRadioButton.setChecked(true);
		
		LogManager.pop();
	}
	
	/**
	 * Yahoo辞書ラジオボタン押下
	 * @param v {@link View}
	 */
	public void onYahooDicRadioButtonClick(View v){

		LogManager.push("SettingSearchActivity#onYahooDicRadioButtonClick()");
		
		DataManager.writeSettingSearchDictionary(this, SEARCH_ENGINE_YAHOO_DIC);
		
		yahoodicRadioButton.setChecked(true);
		wikiRadioButton.setChecked(false);
		
		LogManager.pop();
	}
	
	/**
	 * Wikiラジオボタン押下
	 * @param v {@link View}
	 */
	public void onWikiRadioButtonClick(View v){

		LogManager.push("SettingSearchActivity#onWikiRadioButtonClick()");
		
		DataManager.writeSettingSearchDictionary(this, SEARCH_ENGINE_WIKI);
		
		yahoodicRadioButton.setChecked(false);
		wikiRadioButton.setChecked(true);
		
		LogManager.pop();
	}
	
	/**
	 * These lifecycle overrides only delegate to the superclass.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
}
