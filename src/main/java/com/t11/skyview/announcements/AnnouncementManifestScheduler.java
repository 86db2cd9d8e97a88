package com.t11.skyview.announcements;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Determines when announcements may be displayed.
 */
public class AnnouncementManifestScheduler {
    public static final long DISPLAY_INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(12);

    public static final int DEFAULT_FLAGS = 0;


    /**
     * The context associated with this scheduler.
     */
    public Context context;


    /**
     * Get the next display date for the specified announcement.
     * An announcement that was never shown is due at its begin date; one that was shown is due
     * after its repeat period. Returns null if the announcement should not be shown again or the
     * date is not before the announcement's end date.
     */
    public final Date nextDisplayDate(Announcement announcement) {
        // The context field must be set before calling this method.
        Date nextDate = null;

        if (announcement.schedule == null) {
            return nextDate;
        }
        /* If the begin date is not specified, will not try to schedule the announcement. */
        if (announcement.schedule.beginDate == null) {
            return nextDate;
        }

        Date beginDate = announcement.schedule.beginDate;
        Date endDate = announcement.schedule.endDate;

        SharedPreferences preferences = context.getSharedPreferences("com.t11.skyview.ANNOUNCEMENTS_FILE_KEY", Context.MODE_PRIVATE);
        // The last display time is stored per identifier in the same preferences file the
        // downloader uses.
        String lastDisplayKey = "last_display_date." + announcement.identifier;
        Date lastDate = null;
        if (preferences.contains(lastDisplayKey)) {
            lastDate = new Date(preferences.getLong(lastDisplayKey, 0L));
        }
        if (lastDate == null) {
            /* If the announcement was never shown, return its begin date. */
            nextDate = beginDate;
        }
        else if (announcement.schedule.repeatPeriodDays > 0) {
            /* Calculate the announcement display date by determining the last time it was shown,
             * plus the requested repetition period. */
            nextDate = new Date(lastDate.getTime() + TimeUnit.DAYS.toMillis(announcement.schedule.repeatPeriodDays));
        } else {
            /* Already shown and not repeating. */
            return null;
        }
        /* If the calculated next date comes later than the end date, the date is wrong. */
        if (endDate != null) {
            // The end date is exclusive: a next date equal to it also yields null. The result may
            // lie in the past, and a missing end date gives no upper bound.
            if (nextDate.compareTo(endDate) < 0) {
                /* nextDate is before endDate. Return the nextDate. */
            } else {
                nextDate = null;
            }
        }

        return nextDate;
    }

}
