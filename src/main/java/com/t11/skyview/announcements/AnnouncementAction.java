package com.t11.skyview.announcements;

import org.json.JSONObject;

/**
 * The action an announcement may perform when tapped.
 */
public class AnnouncementAction {
    /**
     * The action type identifier.
     */
    public String type = "announcement.action.no_action";

    /**
     * Data (if any) associated with the action.
     */
    public String data = "";

    /**
     * The action display title.
     */
    public String title = "";

    /**
     * The action dismiss title.
     */
    public String dismissTitle;

    /**
     * The action background color.
     */
    public String backgroundColor = null;

    /**
     * The action foreground color.
     */
    public String foregroundColor = null;


    /**
     * Create a new action.
     */
    private AnnouncementAction() {
    }

    /**
     * Instantiate a new action from the specified JSON data.
     */
    public static AnnouncementAction fromJson(JSONObject object) {
        // A missing action gets all field defaults: type no_action, empty data and title, and null
        // dismissTitle and colors.
        if (object == null) {
            return new AnnouncementAction();
        }


        // Missing keys take the fallback passed here.
        String type = object.optString("type", "announcement.action.no_action");
        String data = object.optString("data", "");
        String title = object.optString("title", "");
        String dismissTitle = object.optString("dismissTitle", "");
        String foregroundColor = object.optString("foregroundColor", "");
        String backgroundColor = object.optString("backgroundColor", "");


        AnnouncementAction action = new AnnouncementAction();
        /* If null, the default values specified by the fields will be used. */
        if (type != null) {
            action.type = type;
        }
        if (data != null) {
            action.data = data;
        }
        if (title != null) {
            action.title = title;
        }
        if (dismissTitle != null) {
            action.dismissTitle = dismissTitle;
        }
        // When an action object is present, absent colors become empty strings. Null colors occur
        // only when the whole action is absent, so callers must handle both.
        action.foregroundColor = foregroundColor;
        action.backgroundColor = backgroundColor;
        return action;
    }

    @Override
    public final String toString() {
        return new StringBuffer("action(")
                .append(" type:'").append(type).append("'")
                .append(" data:'").append(data).append("'")
                .append(" title:'").append(title).append("'")
                .append(" dismissTitle:'").append(dismissTitle).append("'")
                .append(" backgroundColor:'").append(backgroundColor).append("'")
                .append(" foregroundColor:'").append(foregroundColor).append("'")
                .append(" )")
                .toString();
    }

}
