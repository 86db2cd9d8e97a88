package com.pelvera.internal;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stands in for the location-tips SDK's Telemetry (served by no registry): counters of scanning
 * time and wake-ups, kept in memory (the SDK's upload server is not on this host).
 */
final class Telemetry {
    private static final Map<MetricType, Long> COUNTERS = new EnumMap<>(MetricType.class);

    private Telemetry() {
    }

    static void inc(MetricType type) {
        incBy(type, 1);
    }

    static synchronized void incBy(MetricType type, long amount) {
        Long value = COUNTERS.get(type);
        COUNTERS.put(type, (value == null ? 0 : value) + amount);
    }
}
