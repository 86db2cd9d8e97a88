/*
 * Parses an announcement's repeat period and its begin and end dates from JSON for
 * AnnouncementManifestScheduler, which schedules nothing when the begin date is null. A null
 * object or an unreadable date leaves the matching field at its default instead of failing.
 */
package com.t11.skyview.announcements;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Schedule metadata.
 */
public class AnnouncementSchedule {
    /**
     * Days between displays; 0, which is also used when the key is missing or not a number, means
     * the announcement is shown only once.
     */
    public int repeatPeriodDays = 0;
    public Date beginDate = null;
    public Date endDate = null;


    private AnnouncementSchedule() {
    }

    /**
     * Instantiate a new schedule from the specified JSON data.
     */
    public static AnnouncementSchedule fromJson(JSONObject object) {
        if (object == null) {
            return new AnnouncementSchedule();
        }


        int repeatPeriodDays = object.optInt("repeatPeriodDays", 0);

        // Dates must carry an RFC 822 zone offset such as +0100 after the seconds; a value in
        // another form fails to parse and is logged.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Date beginDate = null;
        Date endDate = null;

        try {
            if (object.has("beginDate")) {
                beginDate = format.parse(object.optString("beginDate"));
            } else {
                Log.e("Announcement", "Announcement schedule missing begin date field.");
            }
        } catch (ParseException e) {
            Log.e("Announcement", "Could not parse ann begin date: " + e.getMessage());
        }
        try {
            // The end date is optional, so its absence is not logged, and without it the scheduler
            // applies no upper limit.
            if (object.has("endDate")) {
                endDate = format.parse(object.optString("endDate"));
            }
        } catch (ParseException e) {
            Log.e("Announcement", "Could not parse ann end date: " + e.getMessage());
        }

        AnnouncementSchedule schedule = new AnnouncementSchedule();
        schedule.repeatPeriodDays = repeatPeriodDays;
        schedule.beginDate = beginDate;
        schedule.endDate = endDate;

        return schedule;
    }

    @Override
    public final String toString() {
        return new StringBuffer("schedule(")
                .append(" repeatDays:'").append(repeatPeriodDays).append("'")
                .append(" beginDate:'").append(beginDate).append("'")
                .append(" endDate:'").append(endDate).append("'")
                .append(" )")
                .toString();
    }
}
