/*
 * Shows the bundled help pages from the app assets in a full-screen WebView with JavaScript on.
 * The back callback first walks back through the WebView's page history, and only when there is
 * none does it set result code 11 and finish. Choosing the option menu entry instead returns the
 * MenuModel from the "MENU_DATA" extra with result code 8. onDestroy releases the WebView and
 * clears the stored fields.
 */
package jp.co.telteno.android.comicsurfing.menu;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import jp.co.telteno.android.bsreader.menu.MenuModel;
import jp.co.telteno.android.comicsurfing.BSReader;
import jp.co.seldevex.eps.ebook_app.android.R;

/**
 * ヘルプ画面
 */
public class MenuHelp extends ComponentActivity {

	/**
	 * HELP_DIR and LOAD_FILE are joined to form the asset URL of the first help page loaded.
	 */
	private static final String HELP_DIR = "file:///android_asset/BSReader/";
	private static final String LOAD_FILE = "index.html";

	/**
	 * メニューモデル
	 */
	private MenuModel m_menuModel = null;

	/**
	 * メニューインフレータ
	 */
	private MenuInflater m_memuInflater = null;

	private WebView webview;
	/**
	 * Static accessor through which the anonymous back callback reaches the WebView field.
	 */
	public static WebView getWebview(MenuHelp menuHelp) {
		return menuHelp.webview;
	}

	private void setInsets(View view) {
		// Same inset handling as MenuAbout: on API 35 and above the root is padded by the system
		// bar and cutout insets, which are then consumed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
				@NonNull
				@Override
				public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
					Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
					v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
					return WindowInsetsCompat.CONSUMED;
				}
			});
		}
	}

	private void setupOnBackPressedCallback() {
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				// canGoBack becomes true once a link inside the help pages has been followed, so
				// back returns to the previous page before leaving the screen.
				if(getWebview(MenuHelp.this).canGoBack()) {
					getWebview(MenuHelp.this).goBack();
					return;
				}
				setResult(11);
				finish();
			}
		});
	}
	/**
	 * onCreate
	 * @param savedInstanceState Bundle
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 再起動の後処理
		if(BSReader.finishIfReboot(this)) {
			return;
		}

		setupOnBackPressedCallback();

		// Must run before any WebView is created in this process, which is why it comes before
		// setContentView inflates help_view.
		try {
			// WebViewが既に初期化済みの場合は例外となるため無視する
			WebView.setDataDirectorySuffix("BSReader");
		} catch (IllegalStateException | IllegalArgumentException e) {
		}

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		//フルスクリーン表示にする
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		//インテントの読み込み
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		m_menuModel =  (MenuModel) bundle.get("MENU_DATA");

		setContentView(R.layout.v_c_bsr_help_layout);
		setInsets(findViewById(R.id.root_v_c_bsr_help_layout));

		webview = this.findViewById(R.id.help_view);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Setting any WebViewClient, even this empty one, makes links load inside this WebView
		// instead of being handed to another app.
		webview.setWebViewClient(new WebViewClient() {
		}) ;
		webview.getSettings().setJavaScriptEnabled(true) ;
		webview.loadUrl(HELP_DIR + LOAD_FILE) ;
	}

	/*
     * (非 Javadoc)
     * @see android.app.Activity#onDestroy()
     */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// webview is still null when onCreate returned early after finishIfReboot, hence the
		// check.
		if( webview != null ) {
			webview.destroy();
		}
		//Activityが破棄された場合はデータを初期化
		m_memuInflater = null;
		m_menuModel = null;
	}


	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		if (item.getItemId() == R.menu.v_c_bsr_option_menu_list) {
			Intent intent = new Intent();
			intent.putExtra("MENU_DATA", m_menuModel);
			setResult(8, intent);
			finish();
		}
		return true;
	}

}
