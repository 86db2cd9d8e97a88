/*
 * Turns a raw manifest byte array into a list of Announcement objects, skipping a fixed 128-byte
 * header before the JSON text. loadFromPreferences reads the stored copy as Base64 from the
 * announcements preferences file and hands the decoded bytes to parse. The raw bytes are kept
 * alongside the parsed list whether parsing succeeded or not.
 */
package com.t11.skyview.announcements;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A manifest of an array of announcements.
 */
public class AnnouncementManifest {
    /**
     * Unmodifiable list of parsed Announcement elements; it is empty when the data is too short,
     * malformed or lacks the expected keys, and toString casts each element to Announcement.
     */
    public List announcements;

    /**
     * The raw bytes of the original manifest file.
     */
    public byte[] rawBytes;

    /**
     * The header length in bytes in front of the JSON data.
     */
    public int headerLength;

    /**
     * Attempt to parse the wrapped manifest object from the data.
     */
    public static AnnouncementManifest parse(byte[] raw) {
        // Starts empty so that every failure path below still returns a manifest with a usable
        // list.
        List list = Collections.EMPTY_LIST;

        JSONObject json;
        // Data of 128 bytes or fewer holds no JSON after the header; for 1000 bytes, the 872 bytes
        // from offset 128 are decoded as text.
        if (raw.length > 128) {
            try {
                json = new JSONObject(new String(raw, 128, raw.length - 128));

                ArrayList parsedAnnouncements = new ArrayList();
                JSONArray announcementsJson;
                // The expected shape is an object whose announcementManifest member holds
                // announcementArray; entries that are not objects are skipped.
                JSONObject manifest = json.optJSONObject("announcementManifest");
                if (manifest != null) {
                    announcementsJson = manifest.optJSONArray("announcementArray");
                    if (announcementsJson != null) {
                        for (int i = 0; i < announcementsJson.length(); i++) {
                            JSONObject announcementObject = announcementsJson.optJSONObject(i);
                            if (announcementObject != null) {
                                parsedAnnouncements.add(Announcement.fromJson(announcementObject));
                            }
                        }
                    }
                }
                list = Collections.unmodifiableList(parsedAnnouncements);
            } catch (JSONException e) {
                /* If the JSON was malformed, return the list as-is (empty). */
                Log.e("AnnouncementManifest", e.getMessage());
            }
        }

        AnnouncementManifest manifest = new AnnouncementManifest();
        manifest.announcements = list;
        manifest.rawBytes = raw;
        manifest.headerLength = 128;
        return manifest;
    }

    public static AnnouncementManifest loadFromPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.t11.skyview.ANNOUNCEMENTS_FILE_KEY", Context.MODE_PRIVATE);

        // A missing preference entry falls back to an empty string before decoding.
        String flatManifestData = preferences.getString("ann_manifest", "");

        byte[] manifestBytes = Base64.decode(flatManifestData, Base64.DEFAULT);
        return AnnouncementManifest.parse(manifestBytes);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AnnouncementManifest").append(" ");
        builder.append("( ");
        for (Object object : announcements) {
            Announcement a = (Announcement) object;
            builder.append(a.toString());
            builder.append(" ");
        }
        builder.append(")");
        return builder.toString();
    }
}
