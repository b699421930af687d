/*
 * Stand-in for Google Analytics for Firebase (com.google.firebase:firebase-analytics), which no registry serves
 * here. Logs each event with its parameters through android.util.Log instead of sending it. The app's code calls
 * the event logger by the member names of the shrunk library (field a, methods zzh and zzk), so this stand-in has
 * those.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics sInstance;

    /** The event logger. */
    public final EventLogger a = new EventLogger();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public static final class EventLogger {
        private final Map<String, Object> userProperties = new HashMap<>();

        /** Logs one event with its parameters. */
        public void zzh(String name, Bundle params) {
            StringBuilder text = new StringBuilder(name);
            if (params != null) {
                for (String key : params.keySet()) {
                    text.append(' ').append(key).append('=').append(params.get(key));
                }
            }
            synchronized (userProperties) {
                text.append(" user ").append(userProperties);
            }
            Log.i("FirebaseAnalytics", "Logging event: " + text);
        }

        /** Sets a user property that later events carry. */
        public void zzk(String origin, String name, Object value, boolean unused) {
            synchronized (userProperties) {
                userProperties.put(name, value);
            }
            Log.i("FirebaseAnalytics", "Setting user property: " + name + "=" + value);
        }
    }
}
