package com.t11.skyview.scene;

/**
 * Implemented by the activity that asks {@link SceneFragment} for snapshots. The fragment reports
 * each taken or failed picture to its attached listeners.
 */
public interface PictureListener
{
}
