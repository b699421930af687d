/*
 * Help screen that shows a bundled HTML page in a WebView, picking the Comic_Viewer or Text_Viewer
 * asset folder from DataStore.comicmode. Back presses go through an OnBackPressedCallback that
 * steps back through the WebView's history and closes the screen only when there is nothing left
 * to go back to. The callback reaches the WebView through getWebView, so it depends on onCreate
 * having assigned wv before any back press arrives.
 */
package jp.co.gartevex.ttt.luna;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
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

import jp.co.seldevex.eps.ebook_app.android.R;
import jp.co.gartevex.ttt.core7.ns.DataStore;

public class TTTHowToUse extends ComponentActivity {

	private WebView wv = null;

	public static WebView getWebView(TTTHowToUse activity) {
		return activity.wv;
	}

	private void setInsets(View rootView) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {

			ViewCompat.setOnApplyWindowInsetsListener(
				rootView,
				new OnApplyWindowInsetsListener() {
					@NonNull
					@Override
					public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat insets) {

						Insets systemBars = insets.getInsets(
							WindowInsetsCompat.Type.systemBars() |
							WindowInsetsCompat.Type.displayCutout()
						);
						// 干渉域にpaddingを設定
						view.setPadding(
							systemBars.left,
							systemBars.top,
							systemBars.right,
							systemBars.bottom
						);
						return WindowInsetsCompat.CONSUMED;
					}
				}
			);
		}
	}

	private void setupOnBackPressedCallback() {
		// Passing true registers the callback as enabled. Tied to this activity's lifecycle, it
		// takes each back press while the activity is started, in place of the default finish.
		OnBackPressedCallback callback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				TTTHowToUse activity = TTTHowToUse.this;
				if (getWebView(activity).canGoBack()) {
					getWebView(activity).goBack();
				}
				else {
					finish();
				}
			}
		};
		// OSのバックボタンが押された場合にcallbackが呼ばれるように設定
		getOnBackPressedDispatcher().addCallback(this, callback);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		String path = "";

		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.vj_how_to_use);

		setInsets(findViewById(R.id.root_vj_how_to_use));

		// The callback is registered before wv is assigned, which is fine because it only reads wv
		// when a back press happens.
		setupOnBackPressedCallback();

		this.wv = ((WebView)findViewById(R.id.vj_wv_how_to_use));

		if(DataStore.comicmode) {
			path = "Comic_Viewer";
		}
		else {
			path = "Text_Viewer";
		}

		this.wv.loadUrl(String.format("file:///android_asset/%s/index.html",path));


		this.wv.setVerticalScrollbarOverlay(true);
		// An empty WebViewClient makes link taps load inside this WebView rather than being handed
		// to another app. That keeps them in the history the back callback walks.
		this.wv.setWebViewClient(new WebViewClient() {});
		this.wv.requestFocus();

	}

	public void onWIndowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
}
