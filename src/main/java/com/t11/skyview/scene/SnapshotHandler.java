package com.t11.skyview.scene;

/**
 * Marker interface for objects queued on the surface view to receive a snapshot of the next
 * drawn frame.
 */
public interface SnapshotHandler {}
