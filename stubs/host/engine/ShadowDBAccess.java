/*
 * Keeps the data path, option bits, localization and each body's last tidbit position in static
 * fields shared by all callers; initialize sets them, ignores the origin arguments and empties the
 * tidbit positions. Every query opens the database at the stored path for that call alone, so
 * initialize must come first; only the image lookup checks for a missing path. Options and
 * localization are stored and returned, but no query here reads them.
 */
package engine;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.t11.skyview.database.BodyContainer;
import com.t11.skyview.scene.BodyInfo;
import com.t11.skyview.sightings.Sighting;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the native half of DBAccess (the sky engine's body database): SQL over the app's
 * files/dataFiles/SkyView.db. The clause builders return SQL over its tables and getBodyArray runs
 * what the callers composed, in the order they pass it: union, filter, where, order, limit,
 * descending.
 */
@Implements(className = "com.t11.skyview.database.DBAccess")
public class ShadowDBAccess {
    static String dataPath;
    private static long options;
    private static int localization;
    /** Index of the tidbit last shown, per body. */
    private static final Map<Integer, Integer> tidbitIndex = new HashMap<>();

    @Implementation
    public static void initialize(String path, long dbOptions, int loc, double originLat, double originLng) {
        dataPath = path;
        options = dbOptions;
        localization = loc;
        tidbitIndex.clear();
    }

    @Implementation
    public static void populateSearchArrayJNI(ArrayList<BodyContainer> list) {
        try (SQLiteDatabase db = SkyDatabase.open(dataPath, false);
             Cursor c = db.rawQuery("SELECT Body_ID, Display_Name, Search_Names, Category FROM Body ORDER BY Display_Name COLLATE NOCASE", null)) {
            while (c.moveToNext()) {
                list.add(new BodyContainer(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3)));
            }
        }
    }

    @Implementation
    public static void setDBOptions(long dbOptions) {
        options = dbOptions;
    }

    @Implementation
    public static long getDBOptions() {
        return options;
    }

    @Implementation
    public static ArrayList<BodyInfo> getBodyArray(String union, String filter, String where, String order, String limit, boolean descending) {
        StringBuilder sql = new StringBuilder("SELECT Body_ID, Category, Display_Name FROM (")
                .append(isEmpty(union) ? unionClause3() : union).append(")");
        String conditions = isEmpty(filter) ? where : isEmpty(where) ? filter : filter + " AND " + where;
        if (!isEmpty(conditions)) {
            sql.append(" WHERE ").append(conditions);
        }
        if (!isEmpty(order)) {
            sql.append(' ').append(order).append(descending ? " DESC" : "");
        }
        if (!isEmpty(limit)) {
            sql.append(' ').append(limit);
        }
        return SkyDatabase.bodies(dataPath, sql.toString());
    }

    @Implementation
    public static boolean isBodyFavorite(int bodyID) {
        return SkyDatabase.text(dataPath, "SELECT Body_ID FROM Group_Favorites WHERE Body_ID = ?", String.valueOf(bodyID)) != null;
    }

    @Implementation
    public static void setBodyFavorite(int bodyID, boolean isFavorite) {
        try (SQLiteDatabase db = SkyDatabase.open(dataPath, true)) {
            if (isFavorite) {
                db.execSQL("REPLACE INTO Group_Favorites (Body_ID) VALUES (?)", new Object[]{bodyID});
            } else {
                db.execSQL("DELETE FROM Group_Favorites WHERE Body_ID = ?", new Object[]{bodyID});
            }
        }
    }

    @Implementation
    public static BodyInfo getBodyForBodyID(int bodyID) {
        List<BodyInfo> bodies = SkyDatabase.bodies(dataPath, SkyDatabase.BODY_SELECT + " WHERE Body_ID = ?", String.valueOf(bodyID));
        return bodies.isEmpty() ? null : bodies.get(0);
    }

    /** An absolute path under files/imageFiles, or "" when the body has no image or no database is open (an alarm in a new process). */
    @Implementation
    public static String getImageFilenameForBodyID(int bodyID) {
        if (dataPath == null) {
            return "";
        }
        String file = SkyDatabase.text(dataPath, "SELECT Image_File FROM Body WHERE Body_ID = ?", String.valueOf(bodyID));
        return isEmpty(file) ? "" : new File(new File(dataPath).getParentFile(), "imageFiles/" + file).getAbsolutePath();
    }

    @Implementation
    public static String bodyCaptionTextForBodyID(int bodyID) {
        return SkyDatabase.text(dataPath, "SELECT Caption FROM Body WHERE Body_ID = ?", String.valueOf(bodyID));
    }

    @Implementation
    public static String bodyDescriptionTextForBodyID(int bodyID) {
        return SkyDatabase.text(dataPath, "SELECT Description FROM Body WHERE Body_ID = ?", String.valueOf(bodyID));
    }

    @Implementation
    public static ArrayList<String[]> bodyDescriptionDataTableForBodyID(int bodyID) {
        ArrayList<String[]> rows = new ArrayList<>();
        try (SQLiteDatabase db = SkyDatabase.open(dataPath, false);
             Cursor c = db.rawQuery("SELECT Label, Value FROM Body_Data WHERE Body_ID = ? ORDER BY Row_Order", new String[]{String.valueOf(bodyID)})) {
            while (c.moveToNext()) {
                rows.add(new String[]{c.getString(0), c.getString(1)});
            }
        }
        return rows;
    }

    @Implementation
    public static boolean isBodyAboveHorizon(int bodyId) {
        return SkyDatabase.text(dataPath, "SELECT Body_ID FROM Body WHERE Body_ID = ? AND Altitude > 0", String.valueOf(bodyId)) != null;
    }

    @Implementation
    public static String getNextTidbitForBody(BodyInfo bodyInfo) {
        return tidbit(bodyInfo, 1);
    }

    @Implementation
    public static String getPreviousTidbitForBody(BodyInfo bodyInfo) {
        return tidbit(bodyInfo, -1);
    }

    /** Steps the body's tidbit index by step, wrapping at both ends; the first "next" gives the first. */
    private static String tidbit(BodyInfo bodyInfo, int step) {
        if (bodyInfo == null) {
            return null;
        }
        List<String> tidbits = new ArrayList<>();
        try (SQLiteDatabase db = SkyDatabase.open(dataPath, false);
             Cursor c = db.rawQuery("SELECT Tidbit FROM Body_Tidbit WHERE Body_ID = ? ORDER BY Tidbit_Order", new String[]{String.valueOf(bodyInfo.getBodyId())})) {
            while (c.moveToNext()) {
                tidbits.add(c.getString(0));
            }
        }
        if (tidbits.isEmpty()) {
            return "";
        }
        Integer last = tidbitIndex.get(bodyInfo.getBodyId());
        int index = last == null ? (step > 0 ? 0 : tidbits.size() - 1) : Math.floorMod(last + step, tidbits.size());
        tidbitIndex.put(bodyInfo.getBodyId(), index);
        return tidbits.get(index);
    }

    @Implementation
    public static long getDBLocalization() {
        return localization;
    }

    @Implementation
    public static void setDBLocalization(int loc) {
        localization = loc;
    }

    @Implementation
    public static String whereClause(String column, int value) {
        return SkyDatabase.identifier(column) + " = " + value;
    }

    @Implementation
    public static String limitClause(int limit) {
        return "LIMIT " + limit;
    }

    /** Callers pass (group table, "Body_ID"): the bodies in that group. */
    @Implementation
    public static String filterClause(String groupTable, String idColumn) {
        return SkyDatabase.identifier(idColumn) + " IN (SELECT Body_ID FROM " + SkyDatabase.identifier(groupTable) + ")";
    }

    @Implementation
    public static String unionClause3() {
        return SkyDatabase.BODY_SELECT;
    }

    @Implementation
    public static String getDescriptionForSighting(Sighting sighting) {
        long minuteOfDay = (sighting.getStartDate().getTime() - ShadowSightingsEngine.midnight(sighting.getStartDate())) / 60000;
        try (SQLiteDatabase db = SkyDatabase.open(dataPath, false);
             Cursor c = db.rawQuery("SELECT Duration_Seconds, Max_Altitude, Magnitude FROM Satellite_Pass WHERE Body_ID = ? AND Start_Minute % 1440 = CAST(? AS INTEGER)",
                     new String[]{String.valueOf(sighting.getBody().getBodyId()), String.valueOf(minuteOfDay)})) {
            if (!c.moveToFirst()) {
                return "";
            }
            return String.format(Locale.getDefault(), "%d min, max. altitude %.0f\u00b0, magnitude %.1f",
                    Math.round(c.getInt(0) / 60.0), c.getDouble(1), c.getDouble(2));
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
