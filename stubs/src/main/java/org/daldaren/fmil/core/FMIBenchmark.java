// Stands in for the platform's FMI library: its optional timing statistics, switched on with the
// system property org.daldaren.fmil.benchmark=true and reported to the log.
package org.daldaren.fmil.core;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FMIBenchmark {

    private static final Logger LOGGER = LoggerFactory.getLogger(FMIBenchmark.class);

    private static final String PROPERTY = "org.daldaren.fmil.benchmark";

    /** Count, total, minimum and maximum of the durations recorded under one key, in nanoseconds. */
    private static final class Stat {
        long count;
        long total;
        long min = Long.MAX_VALUE;
        long max = Long.MIN_VALUE;

        synchronized void add(long ns) {
            count++;
            total += ns;
            if (ns < min)
                min = ns;
            if (ns > max)
                max = ns;
        }
    }

    private final String label;
    private final Map<String, Stat> stats = new ConcurrentHashMap<>();

    private FMIBenchmark(String label) {
        this.label = label;
    }

    /** A benchmark named {@code label}, or null unless benchmarking is switched on. */
    public static FMIBenchmark create(String label) {
        return Boolean.getBoolean(PROPERTY) ? new FMIBenchmark(label) : null;
    }

    /** The current time stamp in nanoseconds. */
    public static long now() {
        return System.nanoTime();
    }

    /** Records the time from {@code start} to now under {@code key} and returns now. */
    public long lap(String key, long start) {
        long end = now();
        record(key, end - start);
        return end;
    }

    /** Records a duration in nanoseconds under {@code key}. */
    public void record(String key, long ns) {
        stats.computeIfAbsent(key, k -> new Stat()).add(ns);
    }

    /** Logs the statistics of every key, sorted by key. */
    public void report(String title) {
        StringBuilder sb = new StringBuilder();
        sb.append("Benchmark ").append(label).append(" (").append(title).append("), times in microseconds:");
        for (Map.Entry<String, Stat> e : new TreeMap<>(stats).entrySet()) {
            Stat s = e.getValue();
            synchronized (s) {
                sb.append(String.format("%n  %-40s count=%d mean=%.1f min=%.1f max=%.1f total=%.1f",
                        e.getKey(), s.count, s.total / 1e3 / s.count, s.min / 1e3, s.max / 1e3, s.total / 1e3));
            }
        }
        LOGGER.info(sb.toString());
    }
}
