/*
 * Fetches the maintenance message from Firebase Remote Config, activates the fetched values and
 * passes the resulting string to a callback. A default of "null" is registered first, and
 * shouldShowMaintenanceMessage treats that value or an empty string as "no message".
 */
package jp.co.seldevex.eps.ebook_app.android.model;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;

import unnamed.RemoteConfigFetch;

/**
 * FirebaseRemoteConfigを管理するモデルクラス。
 */
public class RemoteConfigManager {
    private static final String MAINTENANCE_KEY = "maintenance_message";
    private static final String DEFAULT_MESSAGE = "null";
    /**
     * 15 minutes, that is 900 seconds, between fetches that reach the server.
     */
    private static final int CACHE_EXPIRE_SEC = 15 * 60;

    /**
     * メンテナンスメッセージを表示すべきか判定する
     */
    public boolean shouldShowMaintenanceMessage(String message) {
        // Example: "" and "null" give false, while any other text gives true.
        return !message.isEmpty() && !message.equals(DEFAULT_MESSAGE);
    }

    public void activateMaintenanceMessage(RemoteConfigFetch.OnFetchedListener callBack) {

        // メンテナンスメッセージを取得し、結果をコールバックへ渡す。

        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // デフォルト値を指定する。
        // 取得できない場合にメンテナンス表示とならないよう、無効の値にしておく
        firebaseRemoteConfig.setDefaultsAsync(initMaintenanceDefaults());

        // 前回のFetchから有効期限内に再度Fetchすると、キャッシュデータを取得することになる。
        firebaseRemoteConfig.fetch(CACHE_EXPIRE_SEC).onSuccessTask(unused -> firebaseRemoteConfig.activate())
                .addOnCompleteListener(task -> callBack.onCompleteFetched(firebaseRemoteConfig.getString(MAINTENANCE_KEY)));
    }

    // デフォルト値を定義する
    private HashMap<String, Object> initMaintenanceDefaults() {
        // Holds the single maintenance key with the "null" default.
        HashMap defaultMap = new HashMap<String, Object>();
        defaultMap.put(MAINTENANCE_KEY, DEFAULT_MESSAGE);

        return defaultMap;
    }

}
