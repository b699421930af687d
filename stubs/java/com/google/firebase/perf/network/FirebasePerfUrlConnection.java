/*
 * Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf), which no registry serves here.
 * The real one wraps a URL connection to time its request; this one hands the connection back as it is, since
 * nothing here collects network timings.
 */
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
