/*
 * Smooths clock-offset samples: each put() keeps the last 180 latencies and, from samples whose
 * latency is within the lowest 20% of those, the last 30 deltas, whose truncated integer mean
 * getDelta() returns.
 */
package net.dalvaza.showviewer.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TimeDelta {
    private final int PERCENTILE = 20;
    private final int NUM_LATENCIES = 180;
    private final int NUM_DELTAS = 30;

    private final List<Long> deltas = new ArrayList<>();
    private final List<Double> latencies = new ArrayList<>();
    private long delta = 0;

    public TimeDelta() {
    }

    public void put(long delta, Double latency) {
        latencies.add(latency);
        if (latencies.size() > NUM_LATENCIES) {
            latencies.remove(0);
        }
        // Example: 10 latencies give i = 2, the second smallest, while fewer than 10 give i = 1,
        // the minimum, so a first sample is always kept.
        int i = Integer.max(latencies.size() * PERCENTILE / 100, 1);
        var l = new ArrayList<>(latencies);
        Collections.sort(l);
        Double thresh = l.get(i - 1);

        // only accept latencies up to the PERCENTILE threshold to reduce the effect of random peaks
        if (latency > thresh) {
            return;
        }

        deltas.add(delta);
        if (deltas.size() > NUM_DELTAS) {
            deltas.remove(0);
        }

        long sum = 0;
        for (var x: deltas) {
            sum += x;
        }
        this.delta = (sum / deltas.size());
    }

    public long getDelta() {
        return delta;
    }
}
