/*
 * Builds request queries and posts web requests. buildRequestQuery asks buildEncryptedQuery to
 * join the user, device, device type, password and app id into a raw query string, encrypt it with
 * CipherHelper key KEY5 and Base64-encode it. That value is then URL-encoded with the item id and
 * view into the final query. requestWebPage checks the network, re-encodes the POST data parsed by
 * parseQuery and posts it through a UrlFetcher. It returns 0 or an error code while filling the
 * caller's response buffer and header list.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.seldevex.cipher.CipherHelper;

/**
 * <p>
 * WEBリクエスト関連のユーティリティ
 */
public final class WebRequestUtil {

    public static final String PARAM_ENCRYPT_DATA = "encryptData";
    public static final String PARAM_USER_ID = "userId";
    public static final String PARAM_DEVICE_ID = "deviceId";
    public static final String PARAM_DEVICE_TYPE = "deviceType";
    public static final String PARAM_APP_PASSWD = "appPasswd";
    public static final String PARAM_VIEW = "view";

    /**
     * <p>
     * WEBリクエストの作成
     *
     * @param userId     ユーザID
     * @param deviceId   機器ID
     * @param deviceType 機器種別
     * @param appId      アプリケーションID
     * @param appPasswd  アプリパスワード
     * @param itemId     商品ID
     * @param view       ビュー
     */
    public static String buildRequestQuery (
            String userId,
            String deviceId,
            String deviceType,
            String appId,
            String appPasswd,
            String itemId,
            String view
    ) {
        // 暗号化された値を取得
        String encryptData = buildEncryptedQuery(userId, deviceId, deviceType, appId, appPasswd);

        // QueryParamを作成
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        // A blank encrypted value, from missing credentials or an empty cipher result, leaves
        // encryptData out so the query carries only itemId and view.
        if (!StringUtils.isBlank(encryptData)) {
            paramMap.put(PARAM_ENCRYPT_DATA, encryptData);
        }
        paramMap.put("itemId", BookIndex.stripTrialSuffix(itemId));
        paramMap.put(PARAM_VIEW, view);

        // The LinkedHashMap fixes the order encryptData, itemId, view; true URL-encodes every
        // value, including the Base64 text.
        return QueryParam.buildQueryString(paramMap, true);
    }

    /**
     * <p>
     * 暗号化済みデータの作成
     *
     * @param userId     ユーザID
     * @param deviceId   機器ID
     * @param deviceType 機器種別
     * @param appId      アプリケーションID
     * @param appPasswd  アプリパスワード
     */
    public static String buildEncryptedQuery(
            String userId,
            String deviceId,
            String deviceType,
            String appId,
            String appPasswd
    ) {
        // 入力チェック
        if (StringUtils.isBlank(userId) || StringUtils.isBlank(deviceId) || StringUtils.isBlank(appPasswd)) {
            // userId, deviceId and appPasswd are required; deviceType and appId are not checked,
            // and a null one is left out of the joined string.
            return "";
        }

        // QueryParamを作成
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put(PARAM_USER_ID, userId);
        paramMap.put(PARAM_DEVICE_ID, deviceId);
        paramMap.put(PARAM_DEVICE_TYPE, deviceType);
        paramMap.put(PARAM_APP_PASSWD, appPasswd);
        paramMap.put("appId", appId);

        // false joins values raw before encryption, e.g.
        // userId=u&deviceId=d&deviceType=t&appPasswd=p&appId=a.
        String appendData = QueryParam.buildQueryString(paramMap, false);
        if (StringUtils.isBlank(appendData)) {
            return "";
        }

        // 暗号化
        byte[] encryptData = CipherHelper.encryptString(appendData, CipherHelper.CipherKey.KEY5);

        // An empty cipher result yields an empty string, the same as invalid input.
        if (encryptData.length != 0) {
            // BASE64エンコード
            return Base64.encodeToString(encryptData, Base64.NO_WRAP);
        }
        return "";
    }

    /**
     * <p>
     * 汎用Webコンテンツリクエスト
     *
     * @param context               コンテキスト
     * @param strUrl                リクエストURL
     * @param strQuery              リクエストクエリ
     * @param strPostData           POSTリクエストのCONTENTS
     * @param stringBuilderResponse 接続先からの応答ページの文字列インスタンス
     * @param listResponseHeader    接続先からの応答ヘッダ情報
     * @return ロード結果
     */
    public static int requestWebPage (
            Context context,
            String strUrl,
            String strQuery,
            String strPostData,
            StringBuilder stringBuilderResponse,
            List<String> listResponseHeader) {

        // Any non-zero network error is returned at once, before any request.
        int networkError = DeviceUtils.getNetworkError(context);
        if (networkError != 0)
            return networkError;

        // Because parseQuery returns a HashMap, the order of POST parameters is not kept and a
        // repeated key keeps only its last value.
        HashMap<String, String> hashMap = parseQuery(strPostData);
        ArrayList<QueryParam> params = new ArrayList<>();
        for (Map.Entry<String, String> entry : hashMap.entrySet()) {
            params.add(new QueryParam(entry.getKey(), entry.getValue()));
        }

        UrlFetcher urlFetcher = HttpClientFactory.newUrlFetcher();
        urlFetcher.post = true;

        // プロ本
        if (StringUtils.equalsIgnoreCaseNonBlank("proWeb", "pro") ||
                StringUtils.equalsIgnoreCaseNonBlank("proWeb", "proWeb")) {
            urlFetcher.readTimeout = 5000;
        }

        try {
            String responseString;

            try {
                responseString = urlFetcher.execute(strQuery, strUrl, params);
            } finally {
                // disconnect runs even when execute throws, before the exception reaches the catch
                // below.
                urlFetcher.disconnect();
            }

            if (StringUtils.isBlank(responseString)) {
                responseString = "";
            }
            stringBuilderResponse.append(responseString);

            // urlFetcher.cookies fills the header list; null or empty adds nothing.
            List<String> headers = urlFetcher.cookies;
            if (headers == null || headers.size() == 0) {
                headers = new ArrayList<>();
            }
            for (String header : headers) {
                listResponseHeader.add(header);
            }

        } catch (DataAccessException e) {
            // A DataAccessException turns into its code as the return value instead of 0.
            return e.code;
        }

        return 0;
    }

    /**
     * <p>
     * クエリ文字列パース
     *
     * @param strQuery クエリ文字列
     * @return クエリを分析したHashMap
     */
    public static HashMap<String, String> parseQuery (String strQuery) {
        HashMap<String, String> params = new HashMap<>();
        // Blank input yields an empty map.
        if (StringUtils.isBlank(strQuery))
            return params;

        try {
            for (String pair : strQuery.split("&")) {
                // split("=") cuts at every '=' and only the first two parts are used, so "a=b=c"
                // gives a mapped to b.
                String[] keyValue = pair.split("=");
                // 値のない項目は空文字として扱う
                String value = keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "";
                params.put(URLDecoder.decode(keyValue[0], "UTF-8"), value);
            }
        } catch (UnsupportedEncodingException e) {
            // 無視
        }

        return params;
    }
}
