package com.t11.skyview.announcements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An announcement that may be displayed to the user.
 * <p>
 * Announcements are the basic abstraction of something that may be shown to the user.
 */
public class Announcement {
    /**
     * The layout types supported by an announcement.
     */
    public enum LayoutType {
        /**
         * The announcement should be sized to fill the screen.
         */
        Fullscreen,

        /**
         * The announcement should be shown with headline, image and text.
         */
        Headline_Image_Text,
    }

    /**
     * The action to be performed when the user taps the announcement.
     */
    public enum ActionType {
        /**
         * No action will be performed.
         */
        NoAction,

        /**
         * Purchase a product.
         */
        PurchaseProduct,

        /**
         * Purchase the app.
         */
        PurchaseApp,

        /**
         * Visit a web URL.
         */
        VisitWeb,

        /**
         * Select a celestial body.
         */
        SelectBody,
    }


    /**
     * The announcement unique identifier.
     */
    public String identifier = null;

    /**
     * A set of hosts which may display this announcement.
     */
    public List<AnnouncementHost> hosts = null;

    /**
     * The presentation data itself.
     */
    public AnnouncementAd ad = null;

    /**
     * The display schedule.
     */
    public AnnouncementSchedule schedule = null;

    /**
     * The action to perform when tapped.
     */
    public AnnouncementAction action = null;

    /**
     * The analytics identifiers.
     */
    public AnnouncementAnalytics analytics = null;

    /**
     * The raw JSON data from which this announcement was created.
     */
    public String json = "";


    /**
     * Creates a new announcement.
     */
    private Announcement() {
        // cannot instantiate this class representation - use the factory
    }

    /**
     * Instantiate a new announcement from the specified JSON data.
     */
    public static Announcement fromJson(JSONObject object) {
        /* object.optJSONObject(key) may return null */

        // A missing "id" key yields an empty string rather than null, so identifier is never null
        // here.
        String identifier = object.optString("id");


        List hosts = new ArrayList();
        // A missing "hosts" array leaves the list empty. An entry that is not an object is passed
        // on as null and becomes a default host with an empty appId and no version bounds.
        JSONArray hostsArray = object.optJSONArray("hosts");
        if (hostsArray != null) {
            for (int i = 0; i < hostsArray.length(); i++) {
                hosts.add(AnnouncementHost.fromJson(hostsArray.optJSONObject(i)));
            }
        }

        // Each sub-parser returns a default object when its key is missing or not an object. Ad,
        // schedule and action are therefore never null, which getActionType() and toString() rely
        // on.
        AnnouncementAd ad = AnnouncementAd.fromJson(object.optJSONObject("ad"));

        AnnouncementSchedule schedule = AnnouncementSchedule.fromJson(object.optJSONObject("schedule"));

        AnnouncementAction action = AnnouncementAction.fromJson(object.optJSONObject("action"));

        AnnouncementAnalytics analytics = AnnouncementAnalytics.fromJson(object.optJSONObject("analytics"));

        // This is the parsed object serialized again, not the original input text.
        String json = object.toString();


        Announcement a = new Announcement();
        a.identifier = identifier;
        // Callers cannot add or remove hosts after parsing.
        a.hosts = Collections.unmodifiableList(hosts);
        a.ad = ad;
        a.schedule = schedule;
        a.action = action;
        a.analytics = analytics;
        a.json = json;
        return a;
    }


    /**
     * Convert the action type string into an enum.
     */
    public final ActionType getActionType() {
        // Any type string not listed below, including an empty one, falls back to NoAction. This
        // requires action to be non-null, which holds for every instance, since the only way to
        // create one is fromJson().
        ActionType type = ActionType.NoAction;
        switch (action.type) {
            case "announcement.action.no_action":
                type = ActionType.NoAction;
                break;
            case "announcement.action.purchase_product":
                type = ActionType.PurchaseProduct;
                break;
            case "announcement.action.purchase_app":
                type = ActionType.PurchaseApp;
                break;
            case "announcement.action.visit_web":
                type = ActionType.VisitWeb;
                break;
            case "announcement.action.select_body":
                type = ActionType.SelectBody;
                break;
        }
        return type;
    }

    /**
     * Load this announcement image from storage.
     */
    public final Bitmap loadImage(Context context) {
        Bitmap bitmap = null;
        // The result is null if the file is missing, cannot be read, or does not decode as an
        // image. Read errors are only logged.
        File imageFile = AnnouncementUtil.getAnnouncementImageFile(context, this.identifier);

        try (FileInputStream stream = new FileInputStream(imageFile)) {
            /* Skip the 128-byte header in front of the image data. */
            stream.skip(128L);

            // Decoding starts after the 128-byte header. This is the same length that
            // matchesImageHeader() compares against the server copy.
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (FileNotFoundException ex) {
            Log.e("Announcement", "Could not read image file: " + ex.toString());
        } catch (IOException ex) {
            Log.e("Announcement", "Encountered error while reading input: " + ex.toString());
        }

        return bitmap;
    }

    @Override
    public final String toString() {
        StringBuffer buf = new StringBuffer("announcement(")
                .append(" identifier:'").append(identifier).append("'")
                .append(" ").append(ad.toString())
                .append(" )");

        return buf.toString();
    }

}
