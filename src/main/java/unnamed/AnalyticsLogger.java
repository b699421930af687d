/*
 * Logs two analytics events through Firebase Analytics, each as a bundle of string parameters: a
 * content selection with its type and item id, and a screen view with its screen name.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class AnalyticsLogger {
    public final FirebaseAnalytics firebaseAnalytics;

    public AnalyticsLogger(Context context) {
        // Fetched once per logger and reused for every event it logs.
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public final void logContentSelected(String contentType, String itemId) {
        Bundle bundle = new Bundle();
        bundle.putString("content_type", contentType);
        bundle.putString("item_id", itemId);
        FirebaseAnalytics instance = this.firebaseAnalytics;
        // With no instance held, the event is dropped without error.
        if (instance != null) {
            instance.a.zzh("select_content", bundle);
        }
    }

    public final void logScreenView(String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screenName);
        FirebaseAnalytics instance = this.firebaseAnalytics;
        if (instance != null) {
            // Same null guard as above; only the event name and its single parameter differ.
            instance.a.zzh("screen_view", bundle);
        }
    }
}
