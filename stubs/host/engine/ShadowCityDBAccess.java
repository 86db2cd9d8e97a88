/*
 * Keeps initialize's path and localization in static fields; each list query opens the database at
 * that path, so initialize must come first, and localization is only echoed back.
 */
package engine;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.t11.skyview.database.City;
import com.t11.skyview.database.Country;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/**
 * Stands in for the native half of CityDBAccess (the engine's city database): the Country and
 * City tables of the app's files/dataFiles/SkyView.db.
 */
@Implements(className = "com.t11.skyview.database.CityDBAccess")
public class ShadowCityDBAccess {
    private static String dataPath;
    private static int localization;

    @Implementation
    public static void initialize(String path, int loc) {
        dataPath = path;
        localization = loc;
    }

    @Implementation
    public static ArrayList<Country> countries() {
        ArrayList<Country> countries = new ArrayList<>();
        try (SQLiteDatabase db = SkyDatabase.open(dataPath, false);
             Cursor c = db.rawQuery("SELECT Name, Country_Code FROM Country ORDER BY Name COLLATE NOCASE", null)) {
            while (c.moveToNext()) {
                countries.add(new Country(c.getString(0), c.getString(1)));
            }
        }
        return countries;
    }

    @Implementation
    public static ArrayList<City> citiesForCountry(String countryCode) {
        ArrayList<City> cities = new ArrayList<>();
        try (SQLiteDatabase db = SkyDatabase.open(dataPath, false);
             Cursor c = db.rawQuery("SELECT Name, Latitude, Longitude FROM City WHERE Country_Code = ? ORDER BY Name COLLATE NOCASE", new String[]{countryCode})) {
            while (c.moveToNext()) {
                cities.add(new City(c.getString(0), c.getDouble(1), c.getDouble(2)));
            }
        }
        return cities;
    }

    @Implementation
    public static long getDBLocalization() {
        return localization;
    }

    @Implementation
    public static void setDBLocalization(int loc) {
        localization = loc;
    }
}
