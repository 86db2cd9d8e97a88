package com.t11.skyview.scene;

/**
 * This class provides a callback interface for those wanting to be informed when the sensor status
 * changes.
 */
public interface SensorStatusListener {
    
    /**
     * This is called when a change in the current sensor status is detected.
     * @param newStatus the new status that has been transitioned to
     */
    void onSensorStatusChanged(final SceneViewController.SensorStatus newStatus);
}
