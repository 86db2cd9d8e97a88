/*
 * Describes one app that may show an announcement, as an app id plus optional minimum and maximum
 * Version bounds parsed from JSON. Announcement.fromJson builds one host for each entry of its
 * hosts array. A null entry yields a host with an empty app id and no bounds.
 */
package com.t11.skyview.announcements;

import android.util.Log;

import org.json.JSONObject;

import support.Version;

/**
 * A possible announcement host.
 */
public class AnnouncementHost {
    /**
     * The app identifier that may show the announcement.
     */
    public String appId = "";

    /**
     * The minimum valid app version that may show the announcement.
     */
    public Version minVersion = null;

    /**
     * The maximum valid app version that may show the announcement.
     */
    public Version maxVersion = null;


    private AnnouncementHost() {
    }

    /**
     * Instantiate a new host from the specified JSON data.
     */
    public static AnnouncementHost fromJson(JSONObject object) {
        if (object == null) {
            return new AnnouncementHost();
        }

        String appId = object.optString("appId", "");
        // A null fallback tells an absent bound from a present one, so only strings that are
        // present are handed to Version.
        String minVersionString = object.optString("minVersion", null);
        String maxVersionString = object.optString("maxVersion", null);
        Version minVersion = null;
        Version maxVersion = null;
        // Each bound is parsed in its own try block, so a malformed minimum that throws
        // IllegalArgumentException is logged and left null without losing the maximum, and the
        // reverse.
        try {
            if (minVersionString != null) {
                minVersion = new Version(minVersionString);
            }
        } catch (IllegalArgumentException e) {
            Log.e("AnnouncementHost", "Could not parse host min version string: " + e.getMessage());
        }
        try {
            if (maxVersionString != null) {
                maxVersion = new Version(object.optString("maxVersion"));
            }
        } catch (IllegalArgumentException e) {
            Log.e("AnnouncementHost", "Could not parse host max version string: " + e.getMessage());
        }


        AnnouncementHost host = new AnnouncementHost();
        if (appId != null) {
            host.appId = appId;
        }

        // A null bound here means the key was absent or could not be parsed.
        host.minVersion = minVersion;
        host.maxVersion = maxVersion;
        return host;
    }

    @Override
    public final String toString() {
        return new StringBuffer("host(")
                .append(" appIdentifier:'").append(appId).append("'")
                .append(" minVersion:'").append(minVersion).append("'")
                .append(" maxVersion:'").append(maxVersion).append("'")
                .append(" )")
                .toString();
    }
}
