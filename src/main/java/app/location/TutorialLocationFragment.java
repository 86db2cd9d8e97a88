/*
 * A tutorial page that sets the sky scene origin, either from the device's last known location or
 * from a country and city returned to onActivityResult. It saves the origin in default shared
 * preferences as latitude and longitude long bits, a name and a use-current-location flag. Button
 * clicks go to LocationClickListener instances in different modes. A granted location permission
 * leads to refreshLocation, which shows a refreshing dialog and posts LocationRunnable tasks:
 * useCurrentLocation after 2 seconds, or an error after a 6 second timeout. Once the location is
 * found, a success dialog appears and its delayed task advances the pager of each registered
 * adapter's activity.
 */
package app.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.t11.skyview.R;
import com.t11.skyview.database.City;
import com.t11.skyview.database.Country;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.scene.UserLocationManager;
import com.t11.skyview.view.settings.TutorialActivity;

import java.util.ArrayList;

/**
 * Listens for changes to the origin preferences so that a new latitude or longitude cancels any
 * pending timeout and reapplies the current location; onPause unregisters it.
 */
public class TutorialLocationFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Starts empty; advanceTutorial moves the pager of each entry's activity, so with no entries
     * advancing does nothing.
     */
    public final ArrayList<TutorialPagerAdapter> listeners = new ArrayList<>();
    public boolean autoLocate;

    /**
     * Must be set before the view is created. onCreateView looks up the panel's text and image
     * views only when it is true, and the show methods return early when it is false because those
     * views are then null.
     */
    public boolean showCurrentLocationPanel;

    public String contentDescription;

    public int filterColor;

    public RelativeLayout rootLayout;
    /**
     * Decides what a granted location permission does. True runs refreshLocation with its dialogs.
     * False refreshes the location manager silently and advances the tutorial.
     */
    public boolean locationRequested;

    /**
     * Set by the first useCurrentLocation call so the origin is written to preferences only once;
     * later calls only show the found dialog.
     */
    public boolean originApplied;

    public RelativeLayout titlesLayout;
    public RelativeLayout currentLocationLayout;

    public Button automaticButton;
    public Button manualButton;
    
    /**
     * Read by ButtonAccessibilityDelegate as the spoken labels of the two buttons' click actions,
     * each time their accessibility node is built.
     */
    public String automaticLabel;
    public String manualLabel;

    public TextView titleView;
    public TextView locationNameView;
    public TextView latLngView;
    public ImageView gpsImageView;
    
    /**
     * permissionDialog is closed by its buttons and in onDestroy. errorDialog and refreshingDialog
     * are closed in onPause. successDialog is closed by the delayed mode 2 task and in onDestroy.
     */
    public AlertDialog permissionDialog;
    public AlertDialog refreshingDialog;
    public AlertDialog errorDialog;
    public AlertDialog successDialog;

    /**
     * Hold the 6 second lookup timeout so it can be removed in onPause, on a repeated
     * refreshLocation, or after an origin change. The handler is created lazily and set back to
     * null after an origin change.
     */
    public Handler handler;
    public LocationRunnable pendingTimeout;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Without an intent there is nothing to read, and this early return also skips the super
        // call at the end.
        if (data == null)
            return;

        if (requestCode > 0) // Only positive request codes are handled.
        {
            Bundle bundle = data.getExtras();

            if (bundle != null)
            {
                // Did we get a country and city back? If so, save it as the scene origin.
                if (requestCode == 11)
                {
                    // Both extras must be present; if either is missing nothing is saved and the
                    // tutorial does not advance.
                    Country country = (Country) bundle.getSerializable("key_selected_country");
                    City city = (City) bundle.getSerializable("key_selected_city");

                    if (country != null && city != null)
                    {
                        Resources resources = this.getResources();
                        Context context = getActivity().getApplicationContext();
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = preferences.edit();

                        String location = city.getName() + ", " + country.getName();

                        // SharedPreferences has no double type, so each coordinate is stored as
                        // its raw long bits, and readers convert back with
                        // Double.longBitsToDouble, as onCreateView does.
                        editor.putLong(resources.getString(R.string.pref_key_scene_origin_latitude),
                                Double.doubleToLongBits(city.getLat()));

                        editor.putLong(resources.getString(R.string.pref_key_scene_origin_longitude),
                                Double.doubleToLongBits(city.getLng()));

                        // With this flag false, onCreateView shows the stored name with a pin
                        // instead of the current-location label with the GPS arrow.
                        editor.putBoolean(resources.getString(R.string.pref_key_scene_origin_use_current_location), false);
                        editor.putString(resources.getString(R.string.pref_key_scene_origin_name), location);
                        // commit writes synchronously, so the new origin is stored before
                        // advanceTutorial moves the pager.
                        editor.commit();

                        if (showCurrentLocationPanel)
                        {
                            showLocation(city.getName() + ", " + country.getName(), city.getLat(), city.getLng());
                        }

                        advanceTutorial();
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
    }

    /**
     *
     * onCreateView
     *
     * Handle creating the root layout for the fragment, themed for the current night filter state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The page starts not visible. Only a true hint focuses titleView, which is assigned
        // further down, so passing false here does not touch it.
        setUserVisibleHint(false);

        SceneViewController.NightFilterMode filterMode;
        Context context = getActivity().getApplicationContext();
        // The night filter mode chooses both the theme used to inflate the layout and the multiply
        // colour for the privacy image. NO_FILTER falls to the default theme with filterColor left
        // at 0.
        filterMode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(context);

        Context ctx = null;
        filterColor = 0;
        
        switch (filterMode)
        {
            case RED_FILTER:
                ctx = new ContextThemeWrapper(getActivity(), R.style.PreferencesTheme_Red);
                filterColor = getResources().getColor(R.color.teNightRed);
                break;
            case GREEN_FILTER:
                ctx = new ContextThemeWrapper(getActivity(), R.style.PreferencesTheme_Green);
                filterColor = getResources().getColor(R.color.teNightGreen);
                break;

            default:
                ctx = new ContextThemeWrapper(getActivity(), R.style.PreferencesTheme);
                break;
        }
        
        LayoutInflater localInflater = inflater.cloneInContext(ctx);
        rootLayout = (RelativeLayout) localInflater.inflate(R.layout.fragment_tutorial_page_location,
                container, false);
                
        ImageView image = rootLayout.findViewById(R.id.privacyLocationImageView);

        // Clearing in the NO_FILTER case removes any multiply filter an earlier pass may have left
        // on the image's drawable.
        if (filterMode != SceneViewController.NightFilterMode.NO_FILTER)
        {
            image.getDrawable().setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
        }
        else
        {
            image.getDrawable().clearColorFilter();
        }

        image.setContentDescription(contentDescription);

        //make small devices show correctly
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densityDpi = metrics.densityDpi;
        double heightDp = metrics.heightPixels / metrics.density;
        // Example: densityDpi 320, which is DENSITY_XHIGH, with density 2.0 and 1080 pixels of
        // height gives 540 dp. That is under 560, so the image is hidden to leave room for the
        // rest of the page.
        if (densityDpi >= DisplayMetrics.DENSITY_XHIGH && heightDp < 560)
            image.setVisibility(View.GONE);
        
        //get the relativeLayouts to use on next statement
        titlesLayout = (RelativeLayout) rootLayout.findViewById(R.id.locationTitlesRelativeLayout);
        currentLocationLayout = (RelativeLayout) rootLayout.
                findViewById(R.id.locationCurrentLocationRelativeLayout);
        
        
        titleView = (TextView) titlesLayout.findViewById(R.id.locationTitleTextView);
        
        if(showCurrentLocationPanel)
        {
            currentLocationLayout.setVisibility(View.VISIBLE);
            locationNameView = rootLayout.findViewById(R.id.locationLocationTextView);
            latLngView = rootLayout.findViewById(R.id.locationLatLngTextView);
            gpsImageView = rootLayout.findViewById(R.id.locationGPSImageView);
            
            Resources resources = getResources();
            Context appContext = getActivity();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
            
            boolean defaultUseCurrentLocation =
                    resources.getBoolean(R.bool.pref_key_scene_origin_use_current_location_default);

            boolean useCurrentLocation = preferences.getBoolean(
                    resources.getString(R.string.pref_key_scene_origin_use_current_location),
                    defaultUseCurrentLocation);

            String locationName = preferences.getString(
                    resources.getString(R.string.pref_key_scene_origin_name),
                    resources.getString(R.string.location_current_location));

            // The fallback coordinates are converted to long bits like stored values, so the same
            // longBitsToDouble decoding serves both a saved and an unsaved origin.
            long defaultLatitude = Double.doubleToLongBits(35.1994);
            long defaultLongitude = Double.doubleToLongBits(-106.755025);

            double latitude = Double.longBitsToDouble(preferences.getLong(
                    resources.getString(R.string.pref_key_scene_origin_latitude),
                    defaultLatitude));

            double longitude = Double.longBitsToDouble(preferences.getLong(
                    resources.getString(R.string.pref_key_scene_origin_longitude),
                    defaultLongitude));

            // A current-location origin shows the generic current-location label with the GPS
            // arrow; a chosen place shows its saved name with a pin.
            if (useCurrentLocation)
            {
                showCurrentLocation(new LatLng(latitude, longitude));
            }
            else
            {
                showLocation(locationName, latitude, longitude);
            }
        }
        else
        {
            currentLocationLayout.setVisibility(View.GONE);
            // Without the panel, the titles move down by an 80 pixel top margin; setMargins takes
            // pixels, not dp.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titlesLayout.getLayoutParams();
            params.setMargins(0, 80, 0, 0);
            titlesLayout.setLayoutParams(params);
        }

        automaticButton = (Button)rootLayout.findViewById(R.id.locationAutomaticButton);
        // Delegate modes 0 and 1 give the two buttons their automatic and manual accessibility
        // labels, and LocationClickListener modes 2 and 3 handle their clicks.
        automaticButton.setAccessibilityDelegate(new ButtonAccessibilityDelegate(this, 0));
        automaticButton.setOnClickListener(new LocationClickListener(this, 2));

        manualButton = (Button)rootLayout.findViewById(R.id.locationManualButton);
        manualButton.setAccessibilityDelegate(new ButtonAccessibilityDelegate(this, 1));
        manualButton.setOnClickListener(new LocationClickListener(this, 3));

        return rootLayout;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Dialogs still open when the page goes away are closed so their windows do not leak.
        if (successDialog != null)
            successDialog.dismiss();

        if (permissionDialog != null)
            permissionDialog.dismiss();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        
        if (errorDialog != null)
            errorDialog.dismiss();
        
        if (refreshingDialog != null)
            refreshingDialog.dismiss();
        
        // Removes the pending timeout so it cannot close dialogs or show the error on a paused
        // page.
        if (handler != null) 
            handler.removeCallbacks(pendingTimeout);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
    {
        // This editor writes to the separate permissions settings file, where the never-ask-again
        // flag for location is kept, not to the default preferences.
        SharedPreferences.Editor prefsEditor =
                getActivity().getSharedPreferences(getString(R.string.permissions_settings_file), Context.MODE_PRIVATE).edit();
        
        switch (requestCode) 
        {
            // Request code 10 is the location request. The first granted entry decides the outcome
            // and returns, so a grant of any permission in the request counts as success.
            case 10:
                for(int grantResult : grantResults)
                {
                    if(grantResult == PackageManager.PERMISSION_GRANTED)
                    {
                        if(locationRequested)
                        {
                            refreshLocation();
                        }
                        else
                        {
                            UserLocationManager locationManager = UserLocationManager.getInstance();
                            locationManager.refresh();
                            
                            advanceTutorial();
                        }                       
                        return;
                    }
                }
                // An interrupted request returns empty arrays and counts as cancelled.
                if (permissions.length == 0)
                    break;
                boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                // When no rationale is to be shown, the first such denial only records the flag.
                // Because the flag is checked before it is written, each later denial finds it set
                // and shows the non-cancelable dialog whose buttons use LocationClickListener
                // modes 4 and 5.
                if(!showRationale)
                {
                    SharedPreferences sharedPreferences =
                            getActivity().getSharedPreferences(getString(R.string.permissions_settings_file),
                                    Context.MODE_PRIVATE);
                    
                    if(sharedPreferences.getBoolean(
                            getString(R.string.perm_key_never_ask_again_for_location_permission), false))
                    {
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        View layout = inflater.inflate(R.layout.layout_toast_permission_needed, null);
                        TextView toastText = (TextView) layout.findViewById(R.id.toastPermissionText);
                        toastText.setText(getString(R.string.permission_location));
                        Button settingsButton = (Button) layout.findViewById(R.id.toastPermissionSettingsButton);
                        settingsButton.setOnClickListener(new LocationClickListener(this, 4));
                        Button cancelButton = (Button) layout.findViewById(R.id.toastPermissionCancelButton);
                        cancelButton.setOnClickListener(new LocationClickListener(this, 5));
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setView(layout);
                        permissionDialog = alertDialogBuilder.create();
                        permissionDialog.show();
                    }
                    prefsEditor.putBoolean(getString(R.string.perm_key_never_ask_again_for_location_permission),
                            true);
                    prefsEditor.commit();
                }
                break;
        }
    }

    @Override
    public void onResume()
    {
        // The singleton gets the application context rather than the activity, so this call does
        // not tie it to the activity's lifetime.
        UserLocationManager locationManager = UserLocationManager.getInstance();
        locationManager.initializeContext(getActivity().getApplicationContext());

        super.onResume();
    }

    public void advanceTutorial()
    {
        // Advance to the next page.
        for (TutorialPagerAdapter listener : listeners)
        {
            SharedPreferences.Editor editor =
                    PreferenceManager.getDefaultSharedPreferences(listener.activity).edit();
            editor.putBoolean("tutorialActivity.requiresRestart", false);
            editor.commit();

            TutorialActivity activity = listener.activity;
            // Example: with pageCount 4 and the pager on index 3, nextPage is 4, past the last
            // index 3, so completeTutorial runs instead of setCurrentItem.
            int nextPage = activity.pager.getCurrentItem() + 1;

            // Past the last page the tutorial is finished.
            if (nextPage > activity.pageCount - 1)
            {
                activity.completeTutorial();
                continue;
            }

            activity.pager.setCurrentItem(nextPage);
        }
    }
    
    
    /**
     *
     * onSharedPreferenceChanged
     *
     * Listen for changes to the scene origin latitude or longitude.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
    {
        // Only the two coordinate keys matter; the name and flag keys written alongside them are
        // ignored, so one origin change triggers at most two calls.
        if (getString(R.string.pref_key_scene_origin_latitude).equals(key)
                || getString(R.string.pref_key_scene_origin_longitude).equals(key))
        {
            // reset the location lookup if it's pending
            if (handler != null)
            {
                handler.removeCallbacks(pendingTimeout);
                handler = null;
                pendingTimeout = null;
            }
            
            useCurrentLocation();
        }
    }


    @Override
    public void setUserVisibleHint(boolean visible)
    {
        super.setUserVisibleHint(visible);

        if (visible)
        {
            titleView.requestFocus();
        }
    }

    /**
     * synchronized keeps two calls on this fragment from both passing the originApplied check.
     * Each call first closes the refreshing dialog, whichever branch follows.
     */
    public synchronized void useCurrentLocation()
    {
        toggleRefreshingDialog(false);   
        
        if (originApplied)
        {
             showLocationFound();
        }
        else
        {
            originApplied = true;

            Resources resources = this.getResources();
            UserLocationManager userLocationManager = UserLocationManager.getInstance();
            // Precondition: the location manager has a last known location; refreshLocation checks
            // isLastKnownLocationValid before posting mode 0.
            Location location = userLocationManager.getLastKnownLocation();
            Context context = getActivity().getApplicationContext();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();

            String locationName = resources.getString(R.string.location_current_location);

            editor.putLong(resources.getString(R.string.pref_key_scene_origin_latitude),
                    Double.doubleToLongBits(location.getLatitude()));

            editor.putLong(resources.getString(R.string.pref_key_scene_origin_longitude),
                    Double.doubleToLongBits(location.getLongitude()));

            editor.putBoolean(resources.getString(R.string.pref_key_scene_origin_use_current_location), true);
            editor.putString(resources.getString(R.string.pref_key_scene_origin_name), locationName);
            editor.commit();
            
            // showLocationFound shows the check mark dialog at most once per fragment and
            // schedules the tutorial to advance 2 seconds later.
            showLocationFound();

            showCurrentLocation(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }


    public void applyNightFilter(SceneViewController.NightFilterMode filterMode)
    {
        filterColor = 0;
        switch (filterMode)
        {
            case RED_FILTER:
                filterColor = getResources().getColor(R.color.teNightRed);
                break;
            case GREEN_FILTER:
                filterColor = getResources().getColor(R.color.teNightGreen);
                break;

            default:
                break;
        }

        // Requires the panel's views; the shown callers reach this only after their
        // showCurrentLocationPanel check has passed.
        if (filterMode != SceneViewController.NightFilterMode.NO_FILTER)
        {
            gpsImageView.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Converts decimal degrees to degrees, minutes and seconds with a hemisphere letter. Example:
     * latitude -35.5 gives latDegrees -35, because the cast truncates toward zero, then fraction
     * 0.5, minutes 30 and seconds 1800 - 1800 = 0. It prints 35° 30' 0.00" S.
     */
    public static String formatCoordinates(LatLng location)
    {
        // Coordinates are given in degrees minutes and seconds
        int latDegrees = (int)location.latitude;
        // The fraction is made positive so minutes and seconds come out non-negative. The sign
        // shows only in the hemisphere letter, which tests the full value: for -0.5 the degrees
        // are 0, yet the letter is still S.
        double latDecimalMinutes = Math.abs(location.latitude - latDegrees);
        int latMinutes = (int)(60.0 * latDecimalMinutes);
        double latSeconds = 3600.0 * latDecimalMinutes - (latMinutes * 60);

        int lngDegrees = (int)location.longitude;
        double lngDecimalMinutes = Math.abs(location.longitude - lngDegrees);
        int lngMinutes = (int)(60.0 * lngDecimalMinutes);
        double lngSeconds = 3600.0 * lngDecimalMinutes - (lngMinutes * 60);

        String latHemisphere = (location.latitude >= 0) ? "N" : "S";
        String lngHemisphere = (location.longitude >= 0) ? "E" : "W";

        String coordinatePattern = "%d° %d' %.2f\" %s, %d° %d' %.2f\" %s"; // e.g. 35° 11' 9.04" N, 106° 39' 0.09" W
        String locationText = String.format(coordinatePattern, Math.abs(latDegrees), latMinutes, latSeconds, latHemisphere, Math.abs(lngDegrees), lngMinutes, lngSeconds, lngHemisphere);

        return locationText;
    }

    public void showCurrentLocation(LatLng location)
    {
        if (!showCurrentLocationPanel)
            return;

        String coordinates = TutorialLocationFragment.formatCoordinates(location);
        String locationName = getString(R.string.location_current_location);

        locationNameView.setText(locationName);
        latLngView.setText(coordinates);
        gpsImageView.setImageDrawable(getResources().getDrawable(R.drawable.location_gps_arrow));
        applyNightFilter(SceneViewController.NightFilterMode.readDefaultSharedPreferences(getActivity()));
    }

    /**
     * Same as showCurrentLocation, but shows the given name and a pin. For example, 35.5, -106.25
     * shows as 35° 30' 0.00" N, 106° 15' 0.00" W.
     */
    public void showLocation(String locationName, double latitude, double longitude)
    {
        if (!showCurrentLocationPanel)
            return;

        locationNameView.setText(locationName);

        LatLng location = new LatLng(latitude, longitude);
        String coordinates = TutorialLocationFragment.formatCoordinates(location);
        latLngView.setText(coordinates);
        gpsImageView.setImageDrawable(getResources().getDrawable(R.drawable.location_pin));
        applyNightFilter(SceneViewController.NightFilterMode.readDefaultSharedPreferences(getActivity()));
    }

    /**
     * Shows the refreshing dialog first. With location services on, a valid last known location
     * leads to useCurrentLocation after 2 seconds, which closes the dialog; otherwise a 6 second
     * timeout shows the error. With services off, the error dialog appears at once on top of the
     * refreshing dialog.
     */
    public void refreshLocation()
    {
        toggleRefreshingDialog(true);
        
        UserLocationManager userLocationManager = UserLocationManager.getInstance();
        
        if (userLocationManager.areLocationServicesEnabled())
        {
            userLocationManager.refresh();
            
            if(userLocationManager.isLastKnownLocationValid())
            {
                new Handler(Looper.getMainLooper()).postDelayed(new LocationRunnable(this, 0), 2000);
            }
            else
            {
                // A timeout already queued by an earlier call is removed first, so at most one
                // timeout from this handler is pending.
                if(handler == null)
                    handler = new Handler();
                else if(pendingTimeout != null)
                {
                    handler.removeCallbacks(pendingTimeout);
                    pendingTimeout = null;
                }
                
                pendingTimeout = new LocationRunnable(this, 1);
                handler.postDelayed(pendingTimeout, 6000);
            }
        }
        else
        {
            showLocationError();
        }
    }

    public void showLocationError()
    {
        // Some or all location services are disabled.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_toast_location_error,
                (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_location));
        TextView toastText = (TextView) layout.findViewById(R.id.toastLocationText);
        toastText.setText(getString(R.string.location_error_cannot_get_current_location));
        ImageView toastImageView = (ImageView)layout.findViewById(R.id.toastLocationImageView);
        toastImageView.setImageDrawable(getResources().getDrawable(R.drawable.hud_x));
        Button settingsButton = (Button) layout.findViewById(R.id.toastLocationSettingsButton);
        // LocationClickListener modes 0 and 1 handle the dialog's two settings buttons.
        settingsButton.setOnClickListener(new LocationClickListener(this, 0));
        Button autoSettingsButton = (Button) layout.findViewById(R.id.toastLocationAutoSettingsButton);
        autoSettingsButton.setOnClickListener(new LocationClickListener(this, 1));
        AlertDialog.Builder alertDialogBuilder;
        alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(layout);
        errorDialog = alertDialogBuilder.create();
        errorDialog.show();
    }
    
    public void showLocationFound()
    {
        // Only show the success dialog once.
        if(successDialog != null)
        {
            return;
        }
        
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_toast_location_error,
                (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_location));
        
        TextView toastText = (TextView) layout.findViewById(R.id.toastLocationText);
        // The error layout is reused with its text and both buttons hidden, leaving only the check
        // mark image.
        toastText.setVisibility(View.GONE);
        
        ImageView toastImageView = (ImageView)layout.findViewById(R.id.toastLocationImageView);
        toastImageView.setImageDrawable(getResources().getDrawable(R.drawable.hud_checkmark));
        
        Button settingsButton = (Button) layout.findViewById(R.id.toastLocationSettingsButton);
        settingsButton.setVisibility(View.GONE);
        Button autoSettingsButton = (Button) layout.findViewById(R.id.toastLocationAutoSettingsButton);
        autoSettingsButton.setVisibility(View.GONE);

        AlertDialog.Builder alertDialogBuilder;
        alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(false);
                
        alertDialogBuilder.setView(layout);
        successDialog = alertDialogBuilder.create();
        successDialog.show();
        
        // Mode 2 closes this dialog if it is still showing and advances the tutorial.
        // successDialog stays non-null afterwards, so the check above blocks any later showing.
        new Handler(Looper.getMainLooper()).postDelayed(new LocationRunnable(this, 2), 2000);
    }
    
    public void toggleRefreshingDialog(boolean show)
    {
        if(show)
        {
            // Returns when a dialog is already showing. A hidden one is replaced by a new one.
            if (refreshingDialog != null && refreshingDialog.isShowing())
                return;

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View layout = inflater.inflate(R.layout.layout_toast_refreshing_location,
                    (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_location_refreshing));
            AlertDialog.Builder alertDialogBuilder;
            alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setCancelable(false);

            alertDialogBuilder.setView(layout);
            refreshingDialog = alertDialogBuilder.create();
            refreshingDialog.show();
        }
        else
        {
            if(refreshingDialog != null)
            {
                refreshingDialog.dismiss();
                // Setting the field to null after dismissing lets the next show build a fresh
                // dialog; hiding with no dialog does nothing.
                refreshingDialog = null;
            }
        }
    }
}
