/*
 * Opens a target page in a WebView by posting to the auto-login page. loadTargetUrl reads the
 * stored app settings and fills the identity fields only when the member status check passes. It
 * encrypts those fields into one value and posts a form body holding that value and the target
 * URL. isCurrentPage lets callers compare a URL with the WebView's current URL, for example before
 * loading again.
 */
package jp.co.seldevex.eps.ebook_app.android.model;

import android.content.Context;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;

import jp.co.seldevex.eps.ebook_app.android.R;

import unnamed.AppSettings;
import unnamed.QueryParam;
import unnamed.StringUtils;
import unnamed.WebRequestUtil;

public class AutoLoginManager {

    /**
     * 現在のページかどうかをチェックします
     */
    public boolean isCurrentPage(@NonNull WebView webView, @NonNull String url) {
        return StringUtils.equalsIgnoreCaseNonBlank(url, webView.getUrl());
    }

    /**
     * 対象の URL にロードします（ログイン状態維持も含めて）
     */
    public void loadTargetUrl(@NonNull Context context, @NonNull WebView webView, @NonNull String targetUrl) {
        AppSettings appSettings = AppSettings.getInstance(context);
        // All five values stay empty unless the status check below passes, and they are still
        // passed to buildEncryptedQuery, whose result is then tested for blank.
        String id = "";
        String deviceId = "";
        String deviceType = "";
        String appkey = "";
        String token = "";

        // ログイン状態ならオートログイン画面に受け渡すデータを作成
        if (appSettings.memberStatus == 2) {
            id = appSettings.userId;
            deviceId = appSettings.getDeviceId();
            deviceType = context.getString(R.string.h_device_type);
            appkey = context.getString(R.string.h_app_id);
            token = appSettings.token;
        }

        // URL、暗号化データ取得
        String autoLoginUrl = context.getString(R.string.h_url_auto_login);
        String encryptDataString = WebRequestUtil.buildEncryptedQuery(id, deviceId, deviceType, appkey, token);

        // オートログイン画面にPOSTするデータ
        boolean isEncode = true;
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // encryptData is left out when the encrypted string is blank, so in that case the body
        // carries only the url field.
        if (!StringUtils.isBlank(encryptDataString)) {
            params.put("encryptData", encryptDataString);
        }
        // LinkedHashMap keeps insertion order, so encryptData, when present, always comes before
        // url in the built query.
        params.put("url", targetUrl);
        String query = QueryParam.buildQueryString(params, isEncode);
        // The body is the encoded query as UTF-8 bytes; every Java platform must support UTF-8, so
        // the empty initial array only serves as a fallback.
        byte[] postData = new byte[0];
        try {
            postData = query.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        webView.postUrl(autoLoginUrl, postData);
    }
}
