/*
 * Holds the impression and click identifiers of an announcement, read from its analytics JSON
 * object; a null object yields both as empty strings.
 */
package com.t11.skyview.announcements;

import org.json.JSONObject;

/**
 * Analytics metadata.
 */
public class AnnouncementAnalytics {
    /**
     * Value of the impressionId key; stays empty when the object is null.
     */
    public String impressionId = "";
    /**
     * Value of the clickId key, with the same empty default.
     */
    public String clickId = "";


    private AnnouncementAnalytics() {
    }

    /**
     * Instantiate new analytics metadata from the specified JSON data.
     */
    public static AnnouncementAnalytics fromJson(JSONObject object) {
        if (object == null) {
            return new AnnouncementAnalytics();
        }

        String impressionId = object.optString("impressionId");
        String clickId = object.optString("clickId");

        AnnouncementAnalytics analytics = new AnnouncementAnalytics();
        if (impressionId != null) {
            analytics.impressionId = impressionId;
        }
        if (clickId != null) {
            analytics.clickId = clickId;
        }

        return analytics;
    }

    @Override
    public final String toString() {
        // The output labels the values impressionIdentifier and clickIdentifier rather than using
        // the field names.
        return new StringBuffer("analytics(")
                .append(" impressionIdentifier:'").append(impressionId).append("'")
                .append(" clickIdentifier:'").append(clickId).append("'")
                .append(" )")
                .toString();
    }
}
