package jp.co.seldevex.eps.ebook_app.android.model;

import android.util.Log;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.internal.b;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppRegistry;
import unnamed.ConfigComponent;
import unnamed.ConfigFetchCompleteListener;
import unnamed.InlineExecutor;
import unnamed.KindedJsonParser;
import unnamed.MaintenanceChecker;
import unnamed.RemoteConfigClient;
import unnamed.SharedHelpers;

/**
 * FirebaseRemoteConfigを管理するモデルクラス。
 */
public class RemoteConfigManager {
    private static final String MAINTENANCE_KEY = "maintenance_message";
    /**
     * The literal text "null", not a null reference. shouldShowMaintenanceMessage treats it like
     * an empty string.
     */
    private static final String DEFAULT_MESSAGE = "null";
    /**
     * 15 * 60 = 900 seconds.
     */
    private static final int CACHE_EXPIRE_SEC = 15 * 60;

    /**
     * メンテナンスメッセージを表示すべきか判定する
     */
    public boolean shouldShowMaintenanceMessage(String message) {
        // A null message throws NullPointerException.
        return !message.isEmpty() && !message.equals(DEFAULT_MESSAGE);
    }

    public void activateMaintenanceMessage(MaintenanceChecker.Callback callBack) {

        // メンテナンスメッセージを取得し、結果をコールバックへ渡す。

        final RemoteConfigClient firebaseRemoteConfig = AppRegistry.getDefault().getComponent(ConfigComponent.class).get("firebase");

        Map<String,Object> maintenanceDefaults = initMaintenanceDefaults();

        InlineExecutor executor = InlineExecutor.INSTANCE;

        firebaseRemoteConfig.getClass();

        // デフォルト値を指定する。
        // 取得できない場合にメンテナンス表示とならないよう、無効の値にしておく
        HashMap<String, String> defaultStrings = new HashMap<>();
        for (Map.Entry<String, Object> entry : maintenanceDefaults.entrySet()) {
            Object value = entry.getValue();
            // byte[] values are decoded with the platform default charset. Other values go through
            // toString, where a null value would throw.
            if (value instanceof byte[]) {
                defaultStrings.put(entry.getKey(), new String((byte[]) value));
                continue;
            }
            defaultStrings.put(entry.getKey(), value.toString());
        }
        setDefaults:
        {
            b defaultsContainer;
            try {
                b.a builder = b.c();
                builder.a = new JSONObject(defaultStrings);
                defaultsContainer = builder.a();
            } catch (JSONException e) {
                // When the JSON step fails, the defaults are not set, but the fetch below still
                // runs.
                Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", e);
                Tasks.forResult(null);
                break setDefaults;
            }
            // Defaults are stored asynchronously. The fetch below starts without waiting for them.
            firebaseRemoteConfig.defaultConfigs.put(defaultsContainer).onSuccessTask(executor, new KindedJsonParser(12));
        }

        // 前回のFetchから有効期限内に再度Fetchすると、キャッシュデータを取得することになる。
        firebaseRemoteConfig.fetchHandler.fetch(CACHE_EXPIRE_SEC).onSuccessTask(executor, new SharedHelpers())
                .addOnCompleteListener(new ConfigFetchCompleteListener(
                        firebaseRemoteConfig,
                        callBack
                ));
    }

    // デフォルト値を定義する
    private HashMap<String, Object> initMaintenanceDefaults() {
        HashMap defaultMap = new HashMap<String, Object>();
        defaultMap.put(MAINTENANCE_KEY, DEFAULT_MESSAGE);

        return defaultMap;
    }

}
