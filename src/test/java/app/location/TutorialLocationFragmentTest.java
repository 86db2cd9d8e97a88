/*
 * Exercises TutorialLocationFragment, hosted in a LocationSelectionActivityContainer under
 * Robolectric, through its coordinate formatting, the manual country-then-city picker, the
 * automatic GPS fix and its permission and settings dialogs. The manual tests first copy the
 * bundled city database into app storage. Screens opened for a result are driven by hand, each
 * returned intent being fed back into the activity that asked for it. Results are checked in the
 * default shared preferences and in the fragment's views and dialog fields.
 */
package app.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;

import com.google.android.gms.maps.model.LatLng;
import com.t11.skyview.R;
import com.t11.skyview.database.CityDBAccess;
import com.t11.skyview.database.Country;
import com.t11.skyview.view.settings.LocationManualSelectionCityFragmentActivity;
import com.t11.skyview.view.settings.LocationManualSelectionCountryFragmentActivity;
import com.t11.skyview.view.settings.LocationSelectionActivityContainer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TutorialLocationFragmentTest {

    /**
     * The container's first fragment is taken to be the tutorial location page.
     */
    private static TutorialLocationFragment open(LocationSelectionActivityContainer container) {
        return (TutorialLocationFragment) container.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Reads a coordinate preference, which the app stores as the raw bits of a double in a long.
     */
    private static double stored(SharedPreferences prefs, Context context, int key) {
        return Double.longBitsToDouble(prefs.getLong(context.getString(key), 0));
    }

    /**
     * Copies the database asset into filesDir/dataFiles before CityDBAccess.init opens it, so the
     * country and city lists have rows.
     */
    private static Context installCities() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File data = new File(context.getFilesDir(), "dataFiles");
        data.mkdirs();
        try (InputStream in = context.getAssets().open("dataFiles/SkyView.db");
             FileOutputStream out = new FileOutputStream(new File(data, "SkyView.db"))) {
            in.transferTo(out);
        }
        CityDBAccess.init(context);
        return context;
    }

    @Test
    public void coordinatesAreWrittenInDegreesMinutesSecondsWithHemispheres() {
        // 35.1994° gives 35°, then 0.1994 × 60 = 11.964', so 11', and 0.964 × 60 = 57.84"; the
        // negative longitude takes W and the positive latitude N.
        assertEquals("35° 11' 57.84\" N, 106° 45' 18.09\" W",
                TutorialLocationFragment.formatCoordinates(new LatLng(35.1994, -106.755025)));
        // Negative latitude takes S; 0.5° is 30' and 0.25° is 15', with seconds printed to two
        // decimals even when zero.
        assertEquals("0° 30' 0.00\" S, 0° 15' 0.00\" E",
                TutorialLocationFragment.formatCoordinates(new LatLng(-0.5, 0.25)));
    }

    @Test
    public void aCountryThenACityBecomesTheSceneOrigin() throws Exception {
        Context context = installCities();
        LocationSelectionActivityContainer container = Robolectric.setupActivity(LocationSelectionActivityContainer.class);
        // The manual button starts the country picker for a result, which is captured here to be
        // answered later.
        open(container).manualButton.performClick();
        Intent countryRequest = shadowOf(container).getNextStartedActivityForResult().intent;

        LocationManualSelectionCountryFragmentActivity countries =
                Robolectric.buildActivity(LocationManualSelectionCountryFragmentActivity.class, countryRequest).setup().get();
        // The first country and, below, the first city are chosen so the expected name can be
        // built from them.
        Country country = (Country) countries.countryListView.getAdapter().getItem(0);
        countries.countryListView.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult cityRequest = shadowOf(countries).getNextStartedActivityForResult();
        // 21 is the request code under which the country picker asks for a city.
        assertEquals(21, cityRequest.requestCode);

        LocationManualSelectionCityFragmentActivity cities =
                Robolectric.buildActivity(LocationManualSelectionCityFragmentActivity.class, cityRequest.intent).setup().get();
        com.t11.skyview.database.City city = (com.t11.skyview.database.City) cities.cityListView.getAdapter().getItem(0);
        cities.cityListView.performItemClick(null, 0, 0);
        // Choosing a city finishes the city picker with its result set.
        assertTrue(cities.isFinishing());

        // Robolectric does not route results between activities, so each result intent is
        // delivered to its requester by hand: city to country picker, then country picker to
        // container.
        shadowOf(countries).receiveResult(cityRequest.intent, 21, shadowOf(cities).getResultIntent());
        // The country picker answers the container with result code 11 after receiving a city.
        assertEquals(11, shadowOf(countries).getResultCode());
        shadowOf(container).receiveResult(countryRequest, 11, shadowOf(countries).getResultIntent());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A delta of 0 demands exactly the double the city carries.
        assertEquals(city.getLat(), stored(prefs, context, R.string.pref_key_scene_origin_latitude), 0);
        assertEquals(city.getLng(), stored(prefs, context, R.string.pref_key_scene_origin_longitude), 0);
        // The default of true means this assertion only passes when false was written.
        assertFalse(prefs.getBoolean(context.getString(R.string.pref_key_scene_origin_use_current_location), true));
        String name = city.getName() + ", " + country.getName();
        // The stored name joins city and country with a comma, and the page shows the same text.
        assertEquals(name, prefs.getString(context.getString(R.string.pref_key_scene_origin_name), null));
        assertEquals(name, open(container).locationNameView.getText().toString());
    }

    @Test
    public void aSearchedCountryOpensItsCities() throws Exception {
        Context context = installCities();
        Intent request = new Intent(context, LocationManualSelectionCountryFragmentActivity.class);
        request.putExtra("key_country_list", Country.getAllCountries());
        LocationManualSelectionCountryFragmentActivity countries =
                Robolectric.buildActivity(LocationManualSelectionCountryFragmentActivity.class, request).setup().get();
        AutoCompleteTextView box = countries.findViewById(R.id.searchBox);

        // Clicking the search icon shows the search box and the dimmer behind it.
        countries.findViewById(R.id.searchIcon).performClick();
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(View.VISIBLE, countries.dimmerContainer.getVisibility());
        ((Filterable) box.getAdapter()).getFilter().filter("germ");
        for (int i = 0; i < 100 && box.getAdapter().getCount() != 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Country germany = (Country) box.getAdapter().getItem(0);
        assertEquals("Germany", germany.getName());
        // The suggestions filter a copy: the list under the box still shows every country.
        assertEquals(Country.getAllCountries().size(), countries.countryListView.getAdapter().getCount());

        // Picking the suggestion acts like choosing from the list: it records the selected country
        // and asks for its cities with request code 21.
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ShadowActivity.IntentForResult cityRequest = shadowOf(countries).getNextStartedActivityForResult();
        assertEquals(21, cityRequest.requestCode);
        assertEquals("Germany", ((Country) cityRequest.intent.getSerializableExtra("key_selected_country")).getName());
        assertEquals("Germany", countries.selectedCountry.getName());
    }

    @Test
    public void automaticWaitsForAFixAndStoresIt() {
        Context context = RuntimeEnvironment.getApplication();
        // Granting fine location and enabling GPS lets the automatic button go straight to waiting
        // for a fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        LocationSelectionActivityContainer container = Robolectric.setupActivity(LocationSelectionActivityContainer.class);
        TutorialLocationFragment fragment = open(container);
        fragment.automaticButton.performClick();
        // The refreshing dialog stays up until a location arrives.
        assertTrue(fragment.refreshingDialog.isShowing());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fix.setTime(System.currentTimeMillis());
        // The simulated fix is delivered through the main looper, which the idle call runs.
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals(48.85, stored(prefs, context, R.string.pref_key_scene_origin_latitude), 0);
        // The default here is false, so true must have been written.
        assertTrue(prefs.getBoolean(context.getString(R.string.pref_key_scene_origin_use_current_location), false));
        assertTrue(fragment.successDialog.isShowing());
        // After success the fragment clears both its refreshing dialog and its pending timeout.
        assertTrue(fragment.refreshingDialog == null && fragment.pendingTimeout == null);
        // 0.85° is 51', so the displayed coordinates begin with 48° 51'.
        assertTrue(fragment.latLngView.getText().toString().startsWith("48° 51'"));
    }

    @Test
    public void withoutServicesTheErrorOpensLocationSettingsAndWithoutPermissionTheAppSettings() {
        LocationSelectionActivityContainer container = Robolectric.setupActivity(LocationSelectionActivityContainer.class);
        TutorialLocationFragment fragment = open(container);

        // No permission is granted yet, so the click shows the permission dialog instead of
        // looking for a location.
        fragment.automaticButton.performClick();
        AlertDialog permission = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(permission == fragment.permissionDialog && permission.isShowing());
        // The dialog's settings button closes it and opens this app's details screen.
        permission.findViewById(R.id.toastPermissionSettingsButton).performClick();
        assertFalse(permission.isShowing());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(container).getNextStartedActivity().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) container.getSystemService(Context.LOCATION_SERVICE);
        // With permission held but both GPS and network providers off, the click shows the error
        // dialog, whose button opens location settings.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        fragment.automaticButton.performClick();
        assertTrue(fragment.errorDialog.isShowing());
        fragment.errorDialog.findViewById(R.id.toastLocationSettingsButton).performClick();
        assertFalse(fragment.errorDialog.isShowing());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(container).getNextStartedActivity().getAction());
    }

    @Test
    public void aRefreshAfterThePageWasPausedShowsTheRefreshingDialogAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<LocationSelectionActivityContainer> controller =
                Robolectric.buildActivity(LocationSelectionActivityContainer.class).setup();
        TutorialLocationFragment fragment = open(controller.get());

        fragment.automaticButton.performClick();
        // After a pause and resume the refreshing dialog is no longer showing, and a later click
        // must show it again.
        controller.pause().resume();
        assertFalse(fragment.refreshingDialog.isShowing());
        fragment.automaticButton.performClick();
        assertTrue(fragment.refreshingDialog.isShowing());
    }

    @Test
    public void anInterruptedPermissionRequestIsTakenAsCancelled() {
        TutorialLocationFragment fragment = open(Robolectric.setupActivity(LocationSelectionActivityContainer.class));
        // Empty arrays under request code 10, as delivered when the request is interrupted, must
        // leave no permission dialog.
        fragment.onRequestPermissionsResult(10, new String[0], new int[0]);
        assertEquals(null, fragment.permissionDialog);
    }

}
