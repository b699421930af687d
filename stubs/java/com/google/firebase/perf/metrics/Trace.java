/*
 * Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf), which no registry serves here.
 * A custom trace: keeps its start and stop times, metrics and attributes in memory and logs them when stopped,
 * instead of sending them to a server.
 */
package com.google.firebase.perf.metrics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Trace {
    private static final String TAG = "FirebasePerformance";

    private final String name;
    private final Map<String, Long> metrics = new HashMap<>();
    private final Map<String, String> attributes = new HashMap<>();
    private long startNanos = -1;
    private long stopNanos = -1;

    public Trace(String name) {
        this.name = name;
    }

    public synchronized void start() {
        if (startNanos >= 0) {
            Log.w(TAG, "Trace '" + name + "' has already started, should not start again!");
            return;
        }
        startNanos = System.nanoTime();
    }

    public synchronized void stop() {
        if (startNanos < 0 || stopNanos >= 0) {
            Log.w(TAG, "Trace '" + name + "' has not been started or has already stopped.");
            return;
        }
        stopNanos = System.nanoTime();
        Log.d(TAG, "Trace '" + name + "' " + (stopNanos - startNanos) / 1000 + " us, metrics " + metrics
                + ", attributes " + attributes);
    }

    public synchronized void incrementMetric(String metricName, long incrementBy) {
        Long value = metrics.get(metricName);
        metrics.put(metricName, (value == null ? 0L : value) + incrementBy);
    }

    public synchronized void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }
}
