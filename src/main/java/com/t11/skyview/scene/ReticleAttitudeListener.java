package com.t11.skyview.scene;

/**
 * This interface allows listening in on the attitude updates of the device/reticle as we get values
 * back from the scene calculations.
 */
public interface ReticleAttitudeListener {
    
    /**
     * Called every time we get an update on the reticle attitude.
     * @param azimuthInDegrees horizontal reticle orientation
     * @param altitudeInDegrees vertical reticle orientation
     * @param reticleRollInDegrees roll of the reticle
     * @param deviceRollInDegrees roll of the device
     */
    void onReticleAttitudeChanged(final float azimuthInDegrees,
                                  final float altitudeInDegrees,
                                  final float reticleRollInDegrees,
                                  final float deviceRollInDegrees);
}
