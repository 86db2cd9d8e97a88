package com.pelvera.internal;

/**
 * Stands in for the location-tips SDK's MetricType (served by no registry): what Telemetry counts.
 */
enum MetricType {
    BACKGROUND_SCANNING,
    FOREGROUND_SCANNING,
    WAKE_ALARM,
    SIGNIFICANT_MOTION
}
