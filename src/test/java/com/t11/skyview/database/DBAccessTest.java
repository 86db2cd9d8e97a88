/*
 * Robolectric tests of the installed sky database as DBAccess and CityDBAccess expose it. They
 * cover group filters and name order, a favourite kept across a reinstall of the data, the search
 * list, body images, tidbit paging, stored sightings, accessory option bits, and country and city
 * lookup. installData copies the bundled dataFiles again before every test and only then
 * initialises both accessors, so each test queries freshly copied files. Several tests walk the
 * static DBAccess.searchArray, which they expect to hold one entry per body once init has run.
 */
package com.t11.skyview.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.t11.skyview.MainActivity;
import com.t11.skyview.R;
import com.t11.skyview.scene.BodyInfo;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.sightings.Sighting;
import com.t11.skyview.sightings.SightingsEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.ui2.InitFragment;

@RunWith(RobolectricTestRunner.class)
public class DBAccessTest {
    /**
     * Order clause handed to getBodyArray. SQLite's NOCASE collation makes the alphabetical sort
     * ignore ASCII letter case.
     */
    private static final String BY_NAME = "ORDER BY Display_Name COLLATE NOCASE";
    private Context context;

    @Before
    public void installData() {
        context = RuntimeEnvironment.getApplication();
        // Both static context fields get the application, so code that reads either one finds a
        // context without a running activity.
        MainActivity.appContext = MainActivity.APPLICATION_CONTEXT = context;
        // The copy comes before the two init calls so they open the files just copied.
        InitFragment.copyAssetDirectory(context, "dataFiles");
        DBAccess.getInstance().init(context);
        CityDBAccess.init(context);
    }

    /**
     * Keeps the list order, so assertions on the result check the sort as well as the membership.
     */
    private static List<String> names(List<BodyInfo> bodies) {
        List<String> names = new ArrayList<>();
        for (BodyInfo body : bodies) {
            names.add(body.getDisplayName());
        }
        return names;
    }

    @Test
    public void categoryListHoldsTheGroupsBodiesInNameOrder() {
        List<BodyInfo> constellations = DBAccess.getBodyArray(DBAccess.unionClause3(),
                DBAccess.filterClause("Group_Constellation_Western_88", "Body_ID"), "", BY_NAME, "", false);
        assertEquals(List.of("Cassiopeia", "Crux", "Cygnus", "Orion", "Scorpius", "Ursa Major"), names(constellations));
        // The category is checked on the first row only, as a sample of what the group query
        // returns.
        assertEquals(BodyInfo.Category_Constellation, constellations.get(0).getCategoryMask());
    }

    @Test
    public void favouriteIsListedAndSurvivesTheReinstallOfTheData() {
        // The body id constant is a long; the favourite API takes an int.
        int moon = (int) BodyInfo.MOON_BODY_ID;
        DBAccess.setBodyFavorite(moon, true);
        String favourites = DBAccess.filterClause("Group_Favorites", "Body_ID");
        assertEquals(List.of("Moon (Luna)"), names(DBAccess.getBodyArray("", favourites, "", BY_NAME, "", false)));

        // The install step of an upgrade: read, overwrite dataFiles, write back.
        ArrayList<Integer> kept = DBAccess.getFavorites(context);
        InitFragment.copyAssetDirectory(context, "dataFiles");
        // The copy replaced the files that held the flag set above, so without this write-back
        // isBodyFavorite would not see it.
        DBAccess.writeFavorites(context, kept);
        assertTrue(DBAccess.isBodyFavorite(moon));

        // Clearing the flag checks the other direction and leaves the favourites group empty
        // again, as the query below expects.
        DBAccess.setBodyFavorite(moon, false);
        assertFalse(DBAccess.isBodyFavorite(moon));
        assertTrue(DBAccess.getBodyArray("", favourites, "", BY_NAME, "", false).isEmpty());
    }

    @Test
    public void searchArrayHoldsEveryBodyOnceWithItsSearchNames() {
        // The size is taken before a second populateSearchArray call; equal sizes after it show
        // the call rebuilds the list rather than appending to it.
        int size = DBAccess.searchArray.size();
        DBAccess.getInstance().populateSearchArray();
        assertEquals(size, DBAccess.searchArray.size());
        boolean found = false;
        for (BodyContainer body : DBAccess.searchArray) {
            // The flag is OR-ed across the whole list, so Polaris may appear anywhere as long as
            // "North Star" is among its search names.
            found |= body.getBodyID() == BodyInfo.STAR_POLARIS_BODY_ID && body.getBodySearchNames().contains("North Star");
        }
        assertTrue(found);
        // An unfiltered getBodyArray returns as many bodies as the search list holds, which
        // matches one entry per body.
        assertEquals(size, DBAccess.getBodyArray("", "", "", "", "", false).size());
    }

    @Test
    public void everyBodyImageIsInstalledWhereTheDetailViewLooks() {
        // Image folders are copied one by one because the detail view's files are looked up per
        // folder under imageFiles.
        for (String folder : new String[]{"Clusters", "Constellations", "Galaxies", "Messier", "Moon", "Nebulae", "Planets", "Satellites", "Stars", "Sun"}) {
            InitFragment.copyAssetDirectory(context, "imageFiles/" + folder);
        }
        for (BodyContainer body : DBAccess.searchArray) {
            String image = DBAccess.getImageFilenameForBodyID(body.getBodyID());
            // An empty filename is allowed for a body without an image; any other name must exist
            // on disk at exactly that path.
            assertTrue(body.getBodyName() + " " + image, image.isEmpty() || new File(image).exists());
        }
        // Mars must have an image, so the loop above cannot pass only because every filename came
        // back empty.
        assertFalse(DBAccess.getImageFilenameForBodyID((int) BodyInfo.MARS_BODY_ID).isEmpty());
    }

    @Test
    public void tidbitsPageInOrderAndWrapBothWays() {
        BodyInfo mars = DBAccess.getBodyForBodyID((int) BodyInfo.MARS_BODY_ID);
        // Trace: next gives first, then second, then first again, so Mars's tidbits wrap after
        // two. Previous then steps back from first and wraps to second.
        String first = DBAccess.getNextTidbitForBody(mars);
        String second = DBAccess.getNextTidbitForBody(mars);
        assertFalse(first.equals(second));
        assertEquals(first, DBAccess.getNextTidbitForBody(mars));
        assertEquals(second, DBAccess.getPreviousTidbitForBody(mars));
    }

    @Test
    public void sightingsAreTheStoredPassesNotEndedAtTheSceneDate() {
        Calendar evening = Calendar.getInstance();
        evening.set(2026, Calendar.JANUARY, 10, 18, 0, 0);
        // Freezing the date makes reloadSightings filter against the evening time instead of the
        // live clock. Unfreezing afterwards returns the shared controller to the live clock for
        // the tests that follow.
        SceneViewController.getInstance().freezeSceneDate(evening.getTime());
        SightingsEngine.INSTANCE.reloadSightings();
        SceneViewController.getInstance().unfreezeSceneDate();

        List<Sighting> sightings = SightingsEngine.INSTANCE.sightings;
        assertEquals(8, sightings.size());
        Sighting first = sightings.get(0);
        // The same day at 19:10 in the default time zone. Calendar.set leaves the milliseconds of
        // getInstance in place, so both sides are compared in whole seconds.
        evening.set(Calendar.HOUR_OF_DAY, 19);
        evening.set(Calendar.MINUTE, 10);
        assertEquals(BodyInfo.ISS_BODY_ID, first.getBody().getBodyId());
        assertEquals(evening.getTimeInMillis() / 1000, first.getStartDate().getTime() / 1000);
        assertTrue(DBAccess.getDescriptionForSighting(first).contains("45"));
    }

    @Test
    public void accessoryOptionsFollowTheAccessoryPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String registered = context.getString(R.string.pref_key_accessory_registered_bitmask);
        String activated = context.getString(R.string.pref_key_accessory_activated_bitmask);
        long accessoryBits = DBAccess.Database_Option_Registered_EB_Accessories | DBAccess.Database_Option_Active_EB_Accessory;
        // commit writes synchronously, so getApplicationOptions reads the new values at once. With
        // activated 1 and registered 1, both bits are set.
        prefs.edit().putInt(activated, 1).putInt(registered, 1).commit();
        assertEquals(accessoryBits, DBAccess.getApplicationOptions() & accessoryBits);
        // Navigator mode turned off, then a second accessory registered.
        prefs.edit().putInt(activated, 0).putInt(registered, 3).commit();
        // With activated 0 the active bit drops, while a non-zero registered mask of 3 keeps the
        // registered bit.
        assertEquals(DBAccess.Database_Option_Registered_EB_Accessories, DBAccess.getApplicationOptions() & accessoryBits);
    }

    @Test
    public void countriesListTheirCities() {
        Country japan = null;
        for (Country country : Country.getAllCountries()) {
            // A country is matched by its code and a city by its name. The coordinates are then
            // checked to within 0.01 degrees.
            if (country.getCountryCode().equals("JP")) {
                japan = country;
            }
        }
        City tokyo = null;
        for (City city : City.getAllCitiesForCountry(japan)) {
            if (city.getName().equals("Tokyo")) {
                tokyo = city;
            }
        }
        assertEquals(35.68, tokyo.getLat(), 0.01);
        assertEquals(139.65, tokyo.getLng(), 0.01);
    }
}
