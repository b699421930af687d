/*
 * Confirms every JavaScript alert as soon as it is raised, then returns false from the callback.
 */
package jp.co.dalvozo.mcbook.widget;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class StoreInductionChromeClient extends WebChromeClient
{
	@Override
	public final boolean onJsAlert(WebView view, String url, String message, JsResult result)
	{
		result.confirm();
        return false;
	}
}
