/*
 * Acts as the singleton bridge between Java and the native sky database. init must run first: it
 * keeps the application context used by the static methods and the listener, registers for
 * preference changes, and builds an options bitmask from the package name and accessory counts. It
 * also picks the origin coordinates from preferences or a default, initializes native code and
 * fills the shared searchArray. Later, accessory and origin preference changes are pushed to
 * native code, and fetchDatabaseUpdate throttles TLE downloads. Favorites are read and written
 * straight in the SQLite file.
 */
package com.t11.skyview.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.Keep;

import com.t11.skyview.MainActivity;
import com.t11.skyview.R;
import com.t11.skyview.scene.BodyInfo;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.sightings.Sighting;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.t11.skyview.view.accessories.HardwareAccessory;

@Keep
public class DBAccess implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Options bitmask used for the two paid package names.
     */
    public final static long Database_Options_SkyView_Basic = 37659157650L;

    /**
     * Options bitmask used for the free package name.
     */
    private final static long Database_Options_SkyView_Free = 34984989257L;

    /**
     * Single-bit flags that init and onSharedPreferenceChanged OR into the options according to
     * accessory counts.
     */
    public final static long Database_Option_Registered_EB_Accessories = 0x0000002000000000L;
    public final static long Database_Option_Active_EB_Accessory = 0x0000004000000000L;
    public final static long Database_Option_Satellites_Earth_Brightest_Subscription = 0x0000000080000000L;

    /**
     * Set only by init; the static methods and the preference listener read it, so they depend on
     * init having run first.
     */
    private static Context applicationContext;
    private static final DBAccess INSTANCE = new DBAccess();
    /**
     * Epoch seconds of the last update check; 0 in memory means the persisted value has not been
     * loaded yet.
     */
    private static int timeOfLastDBUpdateRequest;
    /**
     * Written by DBUpdateTLE after a complete download, and compared here to decide whether
     * another download is due.
     */
    public static int timeOfLastDBUpdateReceipt;

    private DBAccess() {
    }

    public static DBAccess getInstance() {
        return INSTANCE;
    }

    /**
     * Shared list that native code fills; it holds whatever the last populateSearchArray call
     * produced.
     */
    public static ArrayList<BodyContainer> searchArray = new ArrayList<>();

    public void populateSearchArray() {
        // Clearing first keeps repeated calls from appending duplicate entries.
        searchArray.clear();
        populateSearchArrayJNI(searchArray);
    }

    public void init(final Context applicationContext) {
        DBAccess.applicationContext = applicationContext;
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        // The listener is the static singleton, which stays reachable for the life of the process.
        preferences.registerOnSharedPreferenceChangeListener(getInstance());

        String dataPath = DBAccess.applicationContext.getFilesDir().toString() + "/dataFiles";

        long dbOptions;
        // An unrecognized package only logs and uses options 0; initialization still goes on with
        // the accessory bits and origin.
        if (applicationContext.getPackageName().equals("com.t11.skyview")
                || applicationContext.getPackageName().equals("com.t11.skyview.preinstall")) {
            dbOptions = Database_Options_SkyView_Basic;
        } else if (applicationContext.getPackageName().equals("com.t11.skyviewfree")) {
            dbOptions = Database_Options_SkyView_Free;
        } else {
            Log.e("DBAccess", "Unrecognized package name, aborted database load.");
            dbOptions = 0;
        }

        if (HardwareAccessory.getRegisteredCount(MainActivity.appContext) > 0) {
            dbOptions |= Database_Option_Registered_EB_Accessories;
        }
        if (HardwareAccessory.getActiveCount() > 0) {
            dbOptions |= Database_Option_Active_EB_Accessory;
        }

        double origin_lat, origin_lng;
        // Both keys must exist; each coordinate is stored as the raw long bits of a double and
        // decoded with longBitsToDouble, and otherwise the fixed default coordinates are used.
        if (preferences.contains(DBAccess.applicationContext.getString(R.string.pref_key_scene_origin_latitude))
                && preferences.contains(DBAccess.applicationContext.getString(R.string.pref_key_scene_origin_longitude))) {
            origin_lat = Double.longBitsToDouble(preferences.getLong(DBAccess.applicationContext.getString(R.string.pref_key_scene_origin_latitude), 0));
            origin_lng = Double.longBitsToDouble(preferences.getLong(DBAccess.applicationContext.getString(R.string.pref_key_scene_origin_longitude), 0));
        } else {
            origin_lat = 35.1994;
            origin_lng = -106.755025;
        }

        // Native initialization has to come before populateSearchArray, which reads from the
        // native database.
        initialize(dataPath, dbOptions, getLocalizationDBValue(), origin_lat, origin_lng);
        populateSearchArray();
    }

    /**
     * Applies two throttles: a check runs at most once per 3600 s, and a download starts only if
     * the last receipt is more than 86400 s old. For example, with the last request at T, a call
     * at T+3000 does nothing, while a call at T+3700 records T+3700 and starts DBUpdateTLE if no
     * receipt arrived in the past day.
     */
    public static void fetchDatabaseUpdate() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        if (pref != null) {
            if (timeOfLastDBUpdateRequest == 0) {
                // A persisted value of 0, or none, lets the first call go ahead at once.
                timeOfLastDBUpdateRequest = pref.getInt("timeOfLastDBUpdateRequest", 0);
            }
            if (((int) (System.currentTimeMillis() / 1000)) > (timeOfLastDBUpdateRequest + 3600)) {
                // The request time is saved before the download starts, so a failed download is
                // retried only in the next hourly window.
                timeOfLastDBUpdateRequest = (int) (System.currentTimeMillis() / 1000);
                SharedPreferences.Editor edit = pref.edit();
                edit.putInt("timeOfLastDBUpdateRequest", timeOfLastDBUpdateRequest);
                // commit writes synchronously, so the value is on disk before the task is queued.
                edit.commit();

                if (timeOfLastDBUpdateReceipt == 0) {
                    timeOfLastDBUpdateReceipt = pref.getInt("timeOfLastDBUpdateReceipt", 0);
                }

                if (((int) (System.currentTimeMillis() / 1000)) > (timeOfLastDBUpdateReceipt + 86400)) {
                    new DBUpdateTLE().execute(applicationContext);
                }
            }
        }
    }

    /**
     * Opens SkyView.db read-only and collects each Body_ID row of Group_Favorites in cursor order.
     * A missing file gives an empty list, and an SQLite error is logged and returns whatever was
     * read before it.
     */
    public static ArrayList<Integer> getFavorites(Context context) {
        ArrayList<Integer> favoriteList = new ArrayList<>();
        File dbFile = new File(context.getFilesDir(), "/dataFiles/SkyView.db");
        if (dbFile.exists()) {
            SQLiteDatabase db = null;
            try {
                db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
                Cursor result = db.rawQuery("SELECT Body_ID FROM Group_Favorites", null);
                if (result != null) {
                    if (result.moveToFirst()) {
                        do {
                            int id = result.getInt(result.getColumnIndex("Body_ID"));
                            favoriteList.add(id);
                        } while (result.moveToNext());
                    }
                    result.close();
                }
            } catch (SQLiteException e) {
                Log.e("Assets", e.getMessage());
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
        return favoriteList;
    }

    /**
     * Issues one REPLACE INTO per id and never deletes rows, so ids absent from favs keep whatever
     * rows they already had. A missing database file means nothing is written and no error is
     * raised.
     */
    public static void writeFavorites(Context context, ArrayList<Integer> favs) {
        File dbFile = new File(context.getFilesDir(), "/dataFiles/SkyView.db");
        if (dbFile.exists()) {
            SQLiteDatabase db = null;
            try {
                db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
                for (Integer favorite : favs) {
                    db.execSQL("REPLACE INTO Group_Favorites "
                            + "(Body_ID) VALUES("
                            + favorite + ");");
                }
            } catch (SQLiteException e) {
                Log.e("Assets", e.getMessage());
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }


    public static native void initialize(final String dataPath, long options, int localization, double origin_lat, double origin_lng);

    public static native void populateSearchArrayJNI(ArrayList<BodyContainer> sContainer);

    public static long getApplicationOptions() {
        return getDBOptions();
    }

    public static void setDatabaseOptions(long options) {
        setDBOptions(options);
    }

    public static native void setDBOptions(long options);

    public static native long getDBOptions();

    public static native ArrayList<BodyInfo> getBodyArray(String columns, String where, String having, String join, String orderBy, boolean isRowUnique);

    public static native boolean isBodyFavorite(int bodyID);

    public static native void setBodyFavorite(int bodyID, boolean isFavorite);

    public static native BodyInfo getBodyForBodyID(int bodyID);

    public static native String getResourceFilenameForBodyID(int bodyID);

    public static native String getImageFilenameForBodyID(int bodyID);

    public static native String bodyCaptionTextForBodyID(int bodyID);

    public static native String bodyDescriptionTextForBodyID(int bodyID);

    public static native ArrayList<String[]> bodyDescriptionDataTableForBodyID(int bodyID);

    public static native boolean isBodyAboveHorizon(int bodyId);

    public static native String getPreviousTidbitForBody(BodyInfo bodyInfo);

    public static native String getNextTidbitForBody(BodyInfo bodyInfo);

    public static native String getTextForUid(int uid, String textTable, String textId);

    public static native String getTextForUid2(int uid, String bodyTable, String bodyTableJoin, String textId);

    public static void setDatabaseLocalization() {
        setDBLocalization(getLocalizationDBValue());
    }

    public static long getDatabaseLocalization() {
        return getDBLocalization();
    }

    public static native long getDBLocalization();

    public static native void setDBLocalization(int localization);

    /**
     * Same comparison as CityDBAccess.getLocalizationDBValue: 1 for Japanese, 0 otherwise.
     */
    public static int getLocalizationDBValue() {
        String curLanguageName = Locale.getDefault().getDisplayLanguage();
        String jpLanguageName = Locale.JAPANESE.getDisplayLanguage();
        if (curLanguageName.equals(jpLanguageName)) {
            return 1;
        } else {
            return 0;
        }
    }

    public static native String whereClause(String column, int value);

    public static native String limitClause(int limit);

    public static native String filterClause(String column, String value);

    public static native String unionClause1(String columns, String table);

    public static native String unionClause2(long options);

    public static native String unionClause3();

    public static native String getDescriptionForSighting(Sighting sighting);

    public static native List<Sighting> refreshSightingsJNI();

    public static native void refreshTLEDataJNI();

    public static native boolean sightingsTimePeriodChanged();

    public static native void setSiteLocation(double latitude, double longitude);

    public void refreshTLEData() {
        refreshTLEDataJNI();
    }

    /**
     * Keeps the native options and site location in step with preferences. For the accessory key,
     * both accessory bits are cleared first and then set again from current counts, so a count
     * that drops to zero also drops its flag. The new options are sent to native code and a
     * refresh is queued on the scene controller.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(applicationContext.getString(R.string.pref_key_accessory_registered_bitmask))) {
            long options = getApplicationOptions() & ~(Database_Option_Registered_EB_Accessories | Database_Option_Active_EB_Accessory);
            if (HardwareAccessory.getRegisteredCount(MainActivity.appContext) > 0) {
                options |= Database_Option_Registered_EB_Accessories;
            }
            if (HardwareAccessory.getActiveCount() > 0) {
                options |= Database_Option_Active_EB_Accessory;
            }
            setDatabaseOptions(options);
            SceneViewController.getInstance().queueRunnable(new SceneRefreshTask(1, this));
        } else if (key.equals(applicationContext.getString(R.string.pref_key_scene_origin_latitude))
                || key.equals(applicationContext.getString(R.string.pref_key_scene_origin_longitude))) {
            // Both coordinates are re-read on either key's change; a missing key decodes from the
            // default 0 bits as 0.0.
            setSiteLocation(Double.longBitsToDouble(sharedPreferences.getLong(applicationContext.getString(R.string.pref_key_scene_origin_latitude), 0)),
                    Double.longBitsToDouble(sharedPreferences.getLong(applicationContext.getString(R.string.pref_key_scene_origin_longitude), 0)));
        }
    }
}
