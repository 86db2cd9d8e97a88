/*
 * Pairs a body with its satellite timing data and turns it into display text. The pass time is
 * formatted as 12-hour "hh:mm a" in the default locale. A spoken visibility rating is chosen from
 * the adjusted visual magnitude, and good or excellent passes can carry that time. Each instance
 * builds its own formatter in the constructor, and the two data fields never change after
 * construction.
 */
package com.t11.skyview.database;

import android.content.res.Resources;

import androidx.annotation.Keep;

import com.t11.skyview.R;
import com.t11.skyview.scene.BodyInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;

@Keep
public final class Passover {

    static final int SECONDS_IN_24_HOURS = 86400;
    /**
     * 86400 / 60 gives 1440 minutes.
     */
    static final int MINUTES_IN_24_HOURS = SECONDS_IN_24_HOURS / 60;

    private final BodyInfo bodyInfo;
    private final SatelliteTimeInfo satelliteTimeInfo;

    /**
     * No time zone is set on this formatter, so times are shown in the device's default zone.
     */
    private SimpleDateFormat mDateFormatGmt;

    public Passover(final BodyInfo bodyInfo, final SatelliteTimeInfo satelliteTimeInfo) {
        this.bodyInfo = bodyInfo;
        this.satelliteTimeInfo = satelliteTimeInfo;
        mDateFormatGmt = new SimpleDateFormat("hh:mm a", Locale.getDefault());
    }

    public BodyInfo getBodyInfo() {
        return bodyInfo;
    }

    public String getPassoverTime() {
        return mDateFormatGmt.format(satelliteTimeInfo.getDate());
    }

    /**
     * Checks the magnitude in a fixed order: exactly 99.0 reads as eclipsed, above 5 poor, above 3
     * fair, above 1 good, and anything lower excellent. For example, 2.4 fails the first three
     * tests and passes the fourth, giving good; exactly 5.0 gives fair and exactly 1.0 gives
     * excellent. Only good and excellent can have the time appended.
     */
    public String getPassoverVisibilityInSpokenWord(boolean shouldGiveTimeInfo, Resources res) {
        final String s;
        // 0.00034722222222222224 is 30 seconds expressed in days
        if (satelliteTimeInfo.getAdjustedVisualMagnitude() == 99.0) {
            s = res.getString(R.string.search_sightings_eclipsed);
        } else if (satelliteTimeInfo.getAdjustedVisualMagnitude() > 5.0) {
            s = res.getString(R.string.search_sightings_poor);
        } else if (satelliteTimeInfo.getAdjustedVisualMagnitude() > 3.0) {
            s = res.getString(R.string.search_sightings_fair);
        } else if (satelliteTimeInfo.getAdjustedVisualMagnitude() > 1.0) {
            // The negated test appends the time when gmt is at least the 30-second threshold, and
            // also when gmt is NaN.
            if (shouldGiveTimeInfo && !(satelliteTimeInfo.getGmt() < 0.00034722222222222224)) {
                s = res.getString(R.string.search_sightings_good) + " (" + mDateFormatGmt.format(satelliteTimeInfo.getDate()) + ")";
            } else {
                s = res.getString(R.string.search_sightings_good);
            }
        } else if (shouldGiveTimeInfo && !(satelliteTimeInfo.getGmt() < 0.00034722222222222224)) {
            s = res.getString(R.string.search_sightings_excellent) + " (" + mDateFormatGmt.format(satelliteTimeInfo.getDate()) + ")";
        } else {
            s = res.getString(R.string.search_sightings_excellent);
        }
        return s;
    }

    public SatelliteTimeInfo getSatelliteTimeInfo() {
        return satelliteTimeInfo;
    }

    /**
     * String representation of Passover.
     */
    @Override
    public String toString() {
        // Relies on the toString of BodyInfo and SatelliteTimeInfo for the inner text.
        return "Passover(bodyInfo='" + getBodyInfo() + "' satelliteTimeInfo='" + getSatelliteTimeInfo() + "')";
    }
}
