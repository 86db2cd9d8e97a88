/*
 * Provides the Java entry points to the native city and country database. init points native code
 * at the dataFiles folder under the app's files directory and passes a language code, which is
 * needed before countries or cities can be queried. The language code can be re-sent later through
 * setDatabaseLocalization.
 */
package com.t11.skyview.database;

import android.content.Context;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Locale;

@Keep
public class CityDBAccess {

    /**
     * Yields 1 when the default locale's language name equals Japanese's name, both rendered in
     * the default locale, and 0 for every other language.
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

    public static void init(Context context) {
        String dataPath = context.getFilesDir().toString() + "/dataFiles";
        initialize(dataPath, getLocalizationDBValue());
    }

    public static long getDatabaseLocalization() {
        return getDBLocalization();
    }

    public static void setDatabaseLocalization() {
        setDBLocalization(getLocalizationDBValue());
    }

    public static native ArrayList<Country> countries();

    public static native ArrayList<City> citiesForCountry(String countryCode);
    
    public static native void initialize(final String dataPath, int loc);

    public static native long getDBLocalization();

    public static native void setDBLocalization(int localization);


}
