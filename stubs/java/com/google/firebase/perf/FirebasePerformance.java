/*
 * Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf), which no registry serves here.
 * Makes the custom traces the app times; each keeps its timings and metrics in memory (see Trace).
 */
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {
    private static final FirebasePerformance sInstance = new FirebasePerformance();

    public static FirebasePerformance getInstance() {
        return sInstance;
    }

    public Trace newTrace(String traceName) {
        return new Trace(traceName);
    }
}
