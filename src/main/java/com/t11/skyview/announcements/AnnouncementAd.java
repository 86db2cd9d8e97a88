/*
 * Builds the presentation part of an announcement from its JSON object: a headline, a description,
 * a layout type string and up to three image URLs for 1x, 2x and 3x density. A null object yields
 * an ad with the field defaults. Each URL that fails to parse is logged and left null, so one bad
 * URL never stops the others or the text from loading. toString renders every field for logging.
 */
package com.t11.skyview.announcements;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * The presentation data of an announcement.
 */
public class AnnouncementAd {
    /**
     * The layout type identifier.
     */
    public String layoutType = "announcement.layout.headline_image_text";

    /**
     * The headline text.
     */
    public String headline = "";

    /**
     * The description text.
     */
    public String description = "";

    /**
     * The 1x image URL.
     */
    public URL imageUrl1x = null;

    /**
     * The 2x image URL.
     */
    public URL imageUrl2x = null;

    /**
     * The 3x image URL.
     */
    public URL imageUrl3x = null;


    /**
     * Create a new announcement ad.
     */
    private AnnouncementAd() {
    }

    /**
     * Instantiate a new ad from the specified JSON data.
     */
    public static AnnouncementAd fromJson(JSONObject object) {
        // A null object arrives when Announcement.fromJson passes optJSONObject("ad") for a
        // missing or non-object value, so the ad keeps its defaults, including the
        // headline_image_text layout.
        if (object == null) {
            Log.e("Announcement", "Could not create Announcement Ad because json object was null.");
            return new AnnouncementAd();
        }


        String urlString;
        URL imageUrl1x = null;
        URL imageUrl2x = null;
        URL imageUrl3x = null;

        // Each URL is read only when its key is present; otherwise it stays null.
        if (object.has("imageURL_1x")) {
            urlString = object.optString("imageURL_1x");

            try {
                imageUrl1x = new URL(urlString);
            } catch (MalformedURLException e) {
                Log.e("Announcement", "Could not create URL for string: " + urlString + e.getMessage());
            }
        }

        if (object.has("imageURL_2x")) {
            urlString = object.optString("imageURL_2x");

            try {
                imageUrl2x = new URL(object.optString("imageURL_2x"));
            } catch (MalformedURLException e) {
                Log.e("Announcement", "Could not create URL for string: " + urlString + e.getMessage());
            }
        }

        if (object.has("imageURL_3x")) {
            urlString = object.optString("imageURL_3x");

            try {
                imageUrl3x = new URL(object.optString("imageURL_3x"));
            } catch (MalformedURLException e) {
                Log.e("Announcement", "Could not create URL for string: " + urlString + e.getMessage());
            }
        }


        String layoutType = object.optString("layoutType");
        String headline = object.optString("headline");
        String description = object.optString("description");


        AnnouncementAd ad = new AnnouncementAd();
        if (layoutType != null) {
            ad.layoutType = layoutType;
        }
        if (headline != null) {
            ad.headline = headline;
        }
        if (description != null) {
            ad.description = description;
        }
        // URL fields are assigned without a check because null already means absent or unparseable
        // for them.
        ad.imageUrl1x = imageUrl1x;
        ad.imageUrl2x = imageUrl2x;
        ad.imageUrl3x = imageUrl3x;

        return ad;
    }

    @Override
    public final String toString() {
        // Each URL is appended through StringBuffer, so an absent URL prints as 'null' inside the
        // quotes.
        return new StringBuffer("ad(")
                .append(" layoutType:'").append(layoutType).append("'")
                .append(" headline:'").append(headline).append("'")
                .append(" description:'").append(description).append("'")
                .append(" imageUrl_1x:'").append(imageUrl1x).append("'")
                .append(" imageUrl_2x:'").append(imageUrl2x).append("'")
                .append(" imageUrl_3x:'").append(imageUrl3x).append("'")
                .append(" )")
                .toString();
    }
}
