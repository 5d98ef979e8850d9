// Stand-in for a Firebase Performance trace (not served here): records its attributes, metrics
// and start/stop times in memory and sends nothing.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class Trace {

    private final String name;
    private final Map<String, String> attributes = new HashMap<>();
    private final Map<String, Long> metrics = new HashMap<>();
    private long startTime;
    private long stopTime;

    public Trace(String name) {
        this.name = name;
    }

    public synchronized void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public synchronized void stop() {
        stopTime = SystemClock.elapsedRealtime();
    }

    public synchronized void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public synchronized void putMetric(String metricName, long value) {
        metrics.put(metricName, value);
    }
}
