/*
 * Refuses to load any URL that starts with "file:", and lets the WebView load every other URL
 * itself.
 */
package jp.co.dalvozo.mcbook.widget;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class StoreInductionWebViewClient extends WebViewClient
{

	@SuppressWarnings("deprecation")
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		return url.startsWith("file:");
	}
}
