/*
 * Shows the usage help page bundled in the app's assets in a WebView, keeps link navigation inside
 * that WebView, and registers a back-press callback bound to this activity's lifecycle.
 */
package jp.co.dalvozo.mcbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;

import jp.co.seldevex.eps.ebook_app.android.R;

public class InfoUsageActivity extends BaseActivity {

	public WebView webView;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDelegate().setContentView(R.layout.mor_info_usage);

        View rootView = findViewById(R.id.root_mor_info_usage);
        setInsets(rootView);

		ActionBar actionBar = getDelegate().getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.mor_info_usage_title);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeActionContentDescription(R.string.mor_content_description_back);
		}

        Intent intent = getIntent();
		if (intent != null) {
	        applyRequestedOrientation(intent);
		}
		
		webView = (WebView) findViewById(R.id.mor_info_usage_webview);

        // The client below keeps followed links inside this WebView instead of handing them to
        // another app.
        UrlLoadingWebViewClient client = new UrlLoadingWebViewClient();
        webView.setWebViewClient(client);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		webView.loadUrl("file:///android_asset/" +
				        "MCBook/" +
				        "index.html");
		
		// BACK KEYのフック
		OnBackPressedCallback callback = new InfoUsageBackCallback(this);
		// Passing this activity as lifecycle owner makes the callback active only while the
		// activity is started and removes it when the activity is destroyed.
		getOnBackPressedDispatcher().addCallback(this, callback);
	}

	@Override
	public final void onResume() {
		super.onResume();

		AppSession session = AppSession.INSTANCE;
		String label = getString(R.string.mor_fa_screen_of_help);
		session.syncState.logScreenView(label);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public final class UrlLoadingWebViewClient extends WebViewClient {
	      @Override
	      public final boolean shouldOverrideUrlLoading(WebView view, String url) {
	          view.loadUrl(url);
	          return true;
	      }
	}
}
