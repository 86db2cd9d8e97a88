package com.pelvera.internal;

/**
 * Stands in for the location-tips SDK's BeaconTelemetry (served by no registry): what a beacon's
 * packets tell besides its identity (calibrated transmit power), merged as packets arrive.
 */
final class BeaconTelemetry {
    private Integer mTxPower;

    BeaconTelemetry(Integer txPower) {
        mTxPower = txPower;
    }

    /** Takes the other's known values into this one and returns this; null changes nothing. */
    BeaconTelemetry update(BeaconTelemetry other) {
        if (other != null && other.mTxPower != null) {
            mTxPower = other.mTxPower;
        }
        return this;
    }

    @Override
    public String toString() {
        return "txPower=" + mTxPower;
    }
}
