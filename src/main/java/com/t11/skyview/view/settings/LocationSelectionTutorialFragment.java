package com.t11.skyview.view.settings;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.provider.Settings;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.appcompat.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.t11.skyview.MainActivity;
import com.t11.skyview.database.City;
import com.t11.skyview.database.Country;
import com.t11.skyview.library.R;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.scene.UserLocationManager;

import java.util.ArrayList;

/**
 * This is the tutorial page where the user picks the scene location, either from the device
 * location or from a manually chosen country and city. The choice is stored in the default
 * SharedPreferences, and registered listeners are notified once it has been applied.
 */
public class LocationSelectionTutorialFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String KEY_BOOL_FORCE_USER_INPUT = "KEY_BOOL_FORCE_USER_INPUT";
    public static final String KEY_BOOL_DISMISS_VIEW_WHEN_LOCATION_SELECTED = "KEY_BOOL_DISMISS_VIEW_WHEN_LOCATION_SELECTED";

    private static final int ACCESS_LOCATION_REQUEST = 10;
    private static final int LOCATION_TIMEOUT_INTERVAL_MS = 1000 * 6;   // Six seconds.

    private RelativeLayout mLayout;
    private RelativeLayout mLocationTitlesRelativeLayout;
    private RelativeLayout mLocationCurrentLocationRelativeLayout;

    private TextView mLocationLocationTextView;
    private TextView mLocationLatLngTextView;
    private ImageView mLocationGPSImageView;

    private Button mLocationAutomaticButton;
    private Button mLocationManualButton;
    private AlertDialog mRefreshingLocationDialog;
    private AlertDialog mLocationSuccessDialog;
    private AlertDialog mLocationTimeoutDialog;
    private Handler mLocationTimeoutHandler;
    private Runnable mLocationTimeoutRunnable;
    private AlertDialog mPermissionsNeededDialog;
    private ArrayList<LocationSelectionListener> mLocationSelectionListeners = new ArrayList<LocationSelectionListener>();
    private boolean mLocationObtainedAutomatically;
    private boolean mRequestPermissionExternally;

    private boolean mRequiresUserLocation;  //!< If true, we're putting up the location dialog because we need a valid user location.
    private int mNightFilterColor;

    private boolean mShowSelectedLocationDisplay;

    public interface LocationSelectionListener {
        void onLocationSelectionChangedSuccessfully();
    }

    public static final LocationSelectionTutorialFragment newInstance() {
        LocationSelectionTutorialFragment fragment = new LocationSelectionTutorialFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * @inheritDoc
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The theme and tint follow the night filter mode. mNightFilterColor stays 0 when no
        // filter is active.
        SceneViewController.NightFilterMode filterMode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(getActivity().getApplicationContext());
        Context wrappedContext = null;
        mNightFilterColor = 0;
        switch (filterMode) {
            case RED_FILTER: {
                wrappedContext = new ContextThemeWrapper(getActivity(), R.style.PreferencesTheme_Red);
                mNightFilterColor = getResources().getColor(R.color.teNightRed);
                break;
            }
            case GREEN_FILTER: {
                wrappedContext = new ContextThemeWrapper(getActivity(), R.style.PreferencesTheme_Green);
                mNightFilterColor = getResources().getColor(R.color.teNightGreen);
                break;
            }
            case NO_FILTER:
            default: {
                wrappedContext = new ContextThemeWrapper(getActivity(), R.style.PreferencesTheme);
                break;
            }
        }

        // Layouts inflated through this inflater pick up the night-filter theme chosen above.
        LayoutInflater localInflater = inflater.cloneInContext(wrappedContext);

        mLayout = (RelativeLayout) localInflater.inflate(R.layout.fragment_tutorial_page_location, container, false);

        ImageView locationImageView = (ImageView) mLayout.findViewById(R.id.locationImageView);

        // The tint is either set or cleared on every inflation, so returning to NO_FILTER leaves
        // the image untinted.
        if (filterMode != SceneViewController.NightFilterMode.NO_FILTER) {
            locationImageView.getDrawable().setColorFilter(mNightFilterColor, PorterDuff.Mode.MULTIPLY);
        } else {
            locationImageView.getDrawable().clearColorFilter();
        }

        mLocationTitlesRelativeLayout = (RelativeLayout) mLayout.findViewById(R.id.locationTitlesRelativeLayout);

        mLocationCurrentLocationRelativeLayout = (RelativeLayout) mLayout.findViewById(R.id.locationCurrentLocationRelativeLayout);

        // If we're showing the currently-selected location, mLocationCurrentLocationRelativeLayout is
        // displayed.  Set it accordingly.
        if (mShowSelectedLocationDisplay) {
            mLocationCurrentLocationRelativeLayout.setVisibility(View.VISIBLE);

            mLocationLocationTextView = (TextView) mLayout.findViewById(R.id.locationLocationTextView);
            mLocationLatLngTextView = (TextView) mLayout.findViewById(R.id.locationLatLngTextView);
            mLocationGPSImageView = (ImageView) mLayout.findViewById(R.id.locationGPSImageView);

            Resources r = getResources();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            boolean defaultValue = r.getBoolean(R.bool.pref_key_scene_origin_use_current_location_default);
            boolean useCurrentLocation = pref.getBoolean(r.getString(R.string.pref_key_scene_origin_use_current_location), defaultValue);
            String locationName = pref.getString(r.getString(R.string.pref_key_scene_origin_name), r.getString(R.string.location_current_location));
            // The coordinates are stored as raw double bits. The fallback values are used only
            // when no location has been saved yet, and the name falls back to the current-location
            // string.
            double lat = Double.longBitsToDouble(pref.getLong(r.getString(R.string.pref_key_scene_origin_latitude), Double.doubleToLongBits(35.1994)));
            double lng = Double.longBitsToDouble(pref.getLong(r.getString(R.string.pref_key_scene_origin_longitude), Double.doubleToLongBits(-106.755025)));
            if (useCurrentLocation) {
                updateLocationTextDisplayToCurrentLocation(new LatLng(lat, lng));
            } else {
                updateLocationTextDisplayToNameAndLatLng(locationName, lat, lng);
            }
        } else {
            mLocationCurrentLocationRelativeLayout.setVisibility(View.GONE);

            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mLocationTitlesRelativeLayout.getLayoutParams();
            // setMargins takes pixels. Without the current-location block, the titles are pushed
            // down by 80 px.
            p.setMargins(0, 80, 0, 0);
            mLocationTitlesRelativeLayout.setLayoutParams(p);
        }

        // Set up the button to use the current location.
        mLocationAutomaticButton = (Button) mLayout.findViewById(R.id.locationAutomaticButton);
        mLocationAutomaticButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InflateParams")
            public void onClick(View v) {
                // If we don't have location permissions, request them now.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    // If we're supposed to request the permissions externally,
                    // then put up a toast asking for the permissions instead.
                    if (!mRequestPermissionExternally) {
                        // Both fine and coarse location are requested with
                        // ACCESS_LOCATION_REQUEST. onRequestPermissionsResult only handles that
                        // code.
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, ACCESS_LOCATION_REQUEST);
                    } else {
                        // Inflate the layout for the toast.
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        View layout = inflater.inflate(R.layout.layout_toast_permission_needed, null);

                        TextView text = (TextView) layout.findViewById(R.id.toastPermissionText);
                        text.setText(getString(R.string.permission_location));

                        Button button = (Button) layout.findViewById(R.id.toastPermissionSettingsButton);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MainActivity.startInstalledAppDetailsActivity(getActivity());
                                mPermissionsNeededDialog.dismiss();
                            }
                        });
                        Button cancelButton = (Button) layout.findViewById(R.id.toastPermissionCancelButton);
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mPermissionsNeededDialog.dismiss();
                            }
                        });

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        // The dialog cannot be cancelled, so the settings and cancel buttons are
                        // the only ways to close it.
                        builder.setCancelable(false);
                        builder.setView(layout);
                        mPermissionsNeededDialog = builder.create();
                        mPermissionsNeededDialog.show();
                    }
                    return;
                }

                // The fragment is unregistered first so it is registered exactly once. The
                // registration lets a later write of the latitude or longitude keys cancel the
                // timeout and finish through receivedLastKnownLocation. onPause removes it again.
                if (mRequiresUserLocation) {
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(LocationSelectionTutorialFragment.this);
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(LocationSelectionTutorialFragment.this);

                    setLocationToCurrentLocation();
                } else {
                    // Update preferences to indicate they want to use the current location.  We never
                    // update the location to something specific here, and continue to ask for
                    // regular updates.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
                    Resources r = getResources();
                    editor.putBoolean(r.getString(R.string.pref_key_scene_origin_use_current_location), true);
                    editor.commit();

                    UserLocationManager.getInstance().refresh();

                    notifyLocationSelectionListeners();
                }
            }
        });

        // Set up the button to pick a location manually.
        mLocationManualButton = (Button) mLayout.findViewById(R.id.locationManualButton);
        mLocationManualButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the flag makes the next received location be stored in the preferences
                // again, instead of only showing the success dialog.
                mLocationObtainedAutomatically = false;

                ArrayList<Country> countries = Country.getAllCountries();

                Intent i = new Intent(getActivity().getApplicationContext(), LocationManualSelectionCountryFragmentActivity.class);
                i.putExtra("key_country_list", countries);
                startActivityForResult(i, 11);
                getActivity().overridePendingTransition(R.animator.show_next, R.animator.close_previous);
            }
        });


        return mLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Initializes the location manager with the current activity.
     */
    @Override
    public void onResume()
    {
        // The location manager is given the current activity before it is used by the buttons on
        // this page.
        UserLocationManager.getInstance().initializeContext(getActivity());

        super.onResume();
    }

    /**
     * Unregisters our shared preferences listener and dismisses pending dialogs and timers.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        // This pairs with the registration in the automatic button handler. While paused,
        // preference changes no longer end a pending location wait.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);

        if (mLocationTimeoutDialog != null) {
            mLocationTimeoutDialog.dismiss();
        }

        if (mRefreshingLocationDialog != null) {
            mRefreshingLocationDialog.dismiss();
        }

        if (mLocationTimeoutHandler != null) {
            mLocationTimeoutHandler.removeCallbacks(mLocationTimeoutRunnable);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // If the latitude or longitude changes, then a new location event occurred and we can
        // cancel the timer, as well as show the success dialog.
        if (getString(R.string.pref_key_scene_origin_latitude).equals(key) ||
            getString(R.string.pref_key_scene_origin_longitude).equals(key)) {
            // Cancel the timer.
            if (mLocationTimeoutHandler != null) {
                // The handler is cleared here as well, so the next setLocationToCurrentLocation
                // call creates a fresh one. onPause only removes the callback.
                mLocationTimeoutHandler.removeCallbacks(mLocationTimeoutRunnable);
                mLocationTimeoutHandler = null;
                mLocationTimeoutRunnable = null;
            }

            receivedLastKnownLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        SharedPreferences.Editor settings = getActivity().getSharedPreferences(getString(R.string.permissions_settings_file), Context.MODE_PRIVATE).edit();

        switch (requestCode) {
            case ACCESS_LOCATION_REQUEST: {
                // Only the first result is checked, which is fine-location because it is listed
                // first in the request.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted.  Update the current location.
                    if (mRequiresUserLocation) {
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);

                        setLocationToCurrentLocation();
                    } else {
                        UserLocationManager.getInstance().refresh();
                        notifyLocationSelectionListeners();
                    }
                } else {
                    // Permission denied.  Set a flag so that if we ever ask again, we do a
                    // Settings (rather than permissions) screen.
                    //
                    // Note that the user can still enable GPS later on if they change their mind.
                    if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                        settings.putBoolean(getString(R.string.perm_key_never_ask_again_for_location_permission), true);
                        settings.commit();

                        // Also disable the button, because the user has said they don't want to enable location updates.
                        mLocationAutomaticButton.setEnabled(false);
                        mLocationAutomaticButton.setAlpha(0.25f);
                    }
                }
                return;
            }
        }
    }

    // We've just obtained permission to use location services.  So try to obtain a location
    // once, and set it as the default.
    private void setLocationToCurrentLocation() {
        // The spinner stays up until a location arrives, the timeout fires, or the services are
        // found to be disabled.
        showRefreshingLocationSpinner(true);

        UserLocationManager lm = UserLocationManager.getInstance();

        if (lm.areLocationServicesEnabled()) {
            lm.refresh();

            // If we already have a valid location, use it now outside of the timeout mechanism.
            // Otherwise, wait for a location update with a timeout.
            if (lm.isLastKnownLocationValid()) {
                // A location is already available, so the timeout is skipped. The result is still
                // delivered after 2000 ms, which keeps the refreshing spinner on screen for that
                // time, unless the page has been left by then.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (isAdded()) {
                            receivedLastKnownLocation();
                        }
                    }
                }, 2000);
            } else {


                // Only one timeout may be pending at a time. Any earlier runnable is removed
                // before a new one is posted, so repeated taps do not stack error dialogs.
                if (mLocationTimeoutHandler == null) {
                    mLocationTimeoutHandler = new Handler();
                } else {
                    if (mLocationTimeoutRunnable != null) {
                        mLocationTimeoutHandler.removeCallbacks(mLocationTimeoutRunnable);
                        mLocationTimeoutRunnable = null;
                    }
                }

                // Create a new timeout Runnable to execute in LOCATION_TIMEOUT_INTERVAL_MS.
                mLocationTimeoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        showRefreshingLocationSpinner(false);
                        showErrorCannotGetLocation();
                    }
                };
                // If no latitude or longitude write arrives within 6000 ms, the spinner is hidden
                // and the error dialog is shown.
                mLocationTimeoutHandler.postDelayed(mLocationTimeoutRunnable, LOCATION_TIMEOUT_INTERVAL_MS);
            }
        } else {
            showRefreshingLocationSpinner(false);
            showErrorCannotGetLocation();
        }
    }

    /**
     * Updates the state of the UI so that the current location is displayed (both
     * location name and lat/lng), based on the given latitude/longitude pair.
     * @param ll Latitude/longitude of the location.
     */
    private void updateLocationTextDisplayToCurrentLocation(LatLng ll) {
        // The text and image views are only looked up when the selected-location block is shown.
        // Every display update returns early otherwise.
        if (!mShowSelectedLocationDisplay) {
            return;
        }

        String latLngString = convertToDegreesMinutesSeconds(ll);
        mLocationLocationTextView.setText(getString(R.string.location_current_location));
        mLocationLatLngTextView.setText(latLngString);
        mLocationGPSImageView.setImageDrawable(getResources().getDrawable(R.drawable.location_gps_arrow));
        setGPSImageColorFilter(SceneViewController.NightFilterMode.readDefaultSharedPreferences(getActivity()));
    }

    /**
     * Updates the state of the UI so that the given location is displayed (both
     * location name and lat/lng).
     * @param country Country for which we're showing its city.
     * @param city City to show at the location.
     */
    private void updateLocationTextDisplayToLocation(Country country, City city) {
        if (!mShowSelectedLocationDisplay) {
            return;
        }

        String locationString = getDisplayableLocationName(country, city);
        updateLocationTextDisplayToNameAndLatLng(locationString, city.getLat(), city.getLng());
    }

    /**
     * Sets the GPS image filter color based on the night mode.
     * @param mode Night filter mode to apply.
     */
    private void setGPSImageColorFilter(SceneViewController.NightFilterMode mode) {
        mNightFilterColor = 0;
        switch (mode) {
            case RED_FILTER: {
                mNightFilterColor = getResources().getColor(R.color.teNightRed);
                break;
            }
            case GREEN_FILTER: {
                mNightFilterColor = getResources().getColor(R.color.teNightGreen);
                break;
            }
            case NO_FILTER:
            default: {
                break;
            }

        }

        if (mode != SceneViewController.NightFilterMode.NO_FILTER) {
            // MULTIPLY keeps the image's shading and shifts it toward the filter color. With
            // NO_FILTER the image view's filter is left untouched.
            mLocationGPSImageView.setColorFilter(mNightFilterColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Updates the state of the UI so that the given name and lat/lng pair is displayed.
     * @param locationName Name of the location to display.
     * @param lat North/south position measured in degrees.
     * @param lng East/west position measured in degrees.
     */
    private void updateLocationTextDisplayToNameAndLatLng(String locationName, double lat, double lng) {
        if (!mShowSelectedLocationDisplay) {
            return;
        }

        mLocationLocationTextView.setText(locationName);

        String latLng = convertToDegreesMinutesSeconds(new LatLng(lat, lng));
        mLocationLatLngTextView.setText(latLng);
        mLocationGPSImageView.setImageDrawable(getResources().getDrawable(R.drawable.location_pin));
        setGPSImageColorFilter(SceneViewController.NightFilterMode.readDefaultSharedPreferences(getActivity()));
    }

    /**
     * Converts the given LatLng to the degree/minute/second coordinate format.
     * @param ll LatLng to convert.
     * @return degree/minute/second equivalent for the given latitude/longitude.
     */
    @SuppressLint("DefaultLocale")
    private String convertToDegreesMinutesSeconds(LatLng ll) {
        // The cast truncates toward zero, so a negative coordinate keeps its degrees negative and
        // the fraction is taken as an absolute value. For example, latitude -33.8688 gives degrees
        // -33, fraction 0.8688, minutes (int) 52.128 = 52 and seconds 3127.68 - 3120 = 7.68. That
        // displays as 33° 52' 7.68" S.
        int latDegrees = (int) ll.latitude;
        double latDecimal = Math.abs(ll.latitude - latDegrees);
        int latMins = (int) (60.0 * latDecimal);
        double latSecs = (3600.0 * latDecimal) - (latMins * 60.0);

        int lonDegrees = (int) ll.longitude;
        double lonDecimal = Math.abs(ll.longitude - lonDegrees);
        int lonMins = (int) (60.0 * lonDecimal);
        double lonSecs = (3600.0 * lonDecimal) - (lonMins * 60.0);

        // Signs are dropped only after the fractions are computed. The hemisphere letter comes
        // from the original value, so a latitude of -0.5 still shows S even though its degrees are
        // 0.
        latDegrees = Math.abs(latDegrees);
        lonDegrees = Math.abs(lonDegrees);

        String latDirection = ll.latitude >= 0.0 ? "N" : "S";
        String lonDirection = ll.longitude >= 0.0 ? "E" : "W";

        String latLonString = String.format("%d° %d' %.2f\" %s, %d° %d' %.2f\" %s",
                latDegrees, latMins, latSecs, latDirection,
                lonDegrees, lonMins, lonSecs, lonDirection);
        return latLonString;
    }

    /**
     * Shows or hides the spinner dialog that shows that the app is currently updating the user's location.
     * @param show If true, displays the dialog.  If false, hides the dialog.
     */
    private void showRefreshingLocationSpinner(boolean show) {
        if (show) {
            if ((mRefreshingLocationDialog == null) || (!mRefreshingLocationDialog.isShowing())) {
                // Create the custom layout.
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View layout = inflater.inflate(R.layout.layout_toast_refreshing_location, (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_location_refreshing));

                // Show the toast.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCancelable(false);
                builder.setView(layout);
                mRefreshingLocationDialog = builder.create();
                mRefreshingLocationDialog.show();
            }
        } else {
            // The field is nulled after dismissing, so the next show builds a new dialog.
            if (mRefreshingLocationDialog != null) {
                mRefreshingLocationDialog.dismiss();
                mRefreshingLocationDialog = null;
            }
        }
    }

    /**
     * Auxiliary handler for when we've received a location.
     */
    private synchronized void receivedLastKnownLocation() {
        showRefreshingLocationSpinner(false);

        if (mLocationObtainedAutomatically) {
            showLocationSuccess();
        } else {
            // Indicate that we will either automatically obtain the location, or presume
            // that the user is trying to select the currently-obtained location.
            mLocationObtainedAutomatically = true;

            Resources r = getResources();
            UserLocationManager lm = UserLocationManager.getInstance();
            Location location = lm.getLastKnownLocation();

            // Store the name of the current location.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
            String locationName = r.getString(R.string.location_current_location);
            // SharedPreferences has no double type, so coordinates are stored as the raw long bits
            // of the double. Every reader has to decode them with Double.longBitsToDouble.
            editor.putLong(r.getString(R.string.pref_key_scene_origin_latitude), Double.doubleToLongBits(location.getLatitude()));
            editor.putLong(r.getString(R.string.pref_key_scene_origin_longitude), Double.doubleToLongBits(location.getLongitude()));
            editor.putBoolean(r.getString(R.string.pref_key_scene_origin_use_current_location), true);
            editor.putString(r.getString(R.string.pref_key_scene_origin_name), locationName);
            editor.commit();

            // Show that we got a valid location.
            showLocationSuccess();

            // Update the UI to show the location, if we're set to do so.
            updateLocationTextDisplayToCurrentLocation(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    /**
     * Shows that the user successfully got their location.
     */
    private void showLocationSuccess() {
        // The success dialog is built only once per fragment instance because the field is never
        // reset. Repeated calls, such as the re-entry from the preference listener, show nothing
        // further and do not notify listeners again.
        if (mLocationSuccessDialog == null) {
            // Create the custom layout.
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View layout = inflater.inflate(R.layout.layout_toast_location_error, (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_location));

            TextView text = (TextView) layout.findViewById(R.id.toastLocationText);
            text.setVisibility(View.GONE);
            ImageView image = (ImageView) layout.findViewById(R.id.toastLocationImageView);
            image.setImageDrawable(getResources().getDrawable(R.drawable.hud_checkmark));
            Button button = (Button) layout.findViewById(R.id.toastLocationSettingsButton);
            button.setVisibility(View.GONE);
            Button autoButton = (Button) layout.findViewById(R.id.toastLocationAutoSettingsButton);
            autoButton.setVisibility(View.GONE);

            // Show the toast.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            builder.setView(layout);
            mLocationSuccessDialog = builder.create();
            mLocationSuccessDialog.show();

            Handler handler = new Handler(Looper.getMainLooper());
            // Listeners are notified only after the success dialog has been visible for 2000 ms,
            // whether or not it was dismissed some other way in the meantime.
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (mLocationSuccessDialog.isShowing()) {
                        mLocationSuccessDialog.dismiss();
                    }

                    notifyLocationSelectionListeners();
                }
            }, 2000);
        }
    }

    /**
     * Displays an error if we cannot get the current location (either because services are disabled
     * or the timeout has expired).
     */
    private void showErrorCannotGetLocation() {
        // Create the custom layout.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_toast_location_error, (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_location));

        TextView text = (TextView) layout.findViewById(R.id.toastLocationText);
        text.setText(getString(R.string.location_error_cannot_get_current_location));
        ImageView image = (ImageView) layout.findViewById(R.id.toastLocationImageView);
        image.setImageDrawable(getResources().getDrawable(R.drawable.hud_x));
        Button button = (Button) layout.findViewById(R.id.toastLocationSettingsButton);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
                mLocationTimeoutDialog.dismiss();
            }
        });
        Button autoButton = (Button) layout.findViewById(R.id.toastLocationAutoSettingsButton);
        autoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mLocationTimeoutDialog.dismiss();
            }
        });

        // Show the toast.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog cannot be cancelled. Both buttons dismiss it, and the settings button also
        // opens the system location settings.
        builder.setCancelable(false);
        builder.setView(layout);
        mLocationTimeoutDialog = builder.create();
        mLocationTimeoutDialog.show();

    }

    /**
     * Sets the location to the given place.
     * @param country Country object of the country where the location is.
     * @param city City object.
     */
    private void setLocationToManualLocation(Country country, City city) {
        // Store the selected location in the preferences.
        Resources r = getResources();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
        String locationName = getDisplayableLocationName(country, city);
        editor.putLong(r.getString(R.string.pref_key_scene_origin_latitude), Double.doubleToLongBits(city.getLat()));
        editor.putLong(r.getString(R.string.pref_key_scene_origin_longitude), Double.doubleToLongBits(city.getLng()));
        // A manual location turns off use-current-location, so later device updates do not replace
        // the chosen city.
        editor.putBoolean(r.getString(R.string.pref_key_scene_origin_use_current_location), false);
        editor.putString(r.getString(R.string.pref_key_scene_origin_name), locationName);
        editor.commit();

        // Update the UI to show the location, if we're set to do so.
        updateLocationTextDisplayToLocation(country, city);
    }

    /**
     * Returns a displayable string for the given location.
     * @param country Country object.
     * @param city City object.
     * @return String to display as an appropriate location name for the given args.
     */
    private String getDisplayableLocationName(Country country, City city) {
        // The result has the form "City, Country". For example, a city named Lyon and a country
        // named France give "Lyon, France".
        return city.getName() + ", " + country.getName();
    }

    /**
     * After the user selects their location manually, this method gets called with the
     * selected country and city.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (data != null) {
            if ((data != null) && (requestCode > 0)) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // The value 11 must match the request code passed to startActivityForResult by
                    // the manual button. The result is ignored unless both the country and the
                    // city extras are present.
                    if (requestCode == 11) {
                        Country country = (Country) extras.getSerializable("key_selected_country");
                        City city = (City) extras.getSerializable("key_selected_city");

                        if ((country != null) && (city != null)) {
                            setLocationToManualLocation(country, city);

                            notifyLocationSelectionListeners();
                        }
                    }
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sets whether this tutorial view controller will show the location to which the current scene is set.
     * @param show If true, we show the currently-selected location.
     */
    public void setShowSelectedLocationDisplay(boolean show) {
        // This must be set before onCreateView, which reads it to decide whether the
        // current-location block is shown.
        mShowSelectedLocationDisplay = show;
    }

    /**
     * Sets whether this tutorial view controller is being shown to gather a valid user-location.
     * If we're just showing a tutorial for the user to change their location, then it's false.
     * @param value If true, we're gathering a valid user location and not just browsing/showing.
     */
    public void setRequiresUserLocation(boolean value) {
        // When true, the automatic button waits for an actual location and shows success or
        // timeout dialogs. When false, it only switches preferences to the current location and
        // notifies listeners right away.
        mRequiresUserLocation = value;
    }

    /**
     * Sets whether permissions are requested externally.  If so, a dialog pointing to the app
     * settings is shown instead of requesting the permissions when the appropriate button is hit.
     */
    public void setRequestPermissionExternally(boolean requestPermissionExternally) {
        // This must be set before the automatic button is tapped without the fine-location
        // permission granted.
        mRequestPermissionExternally = requestPermissionExternally;
    }

    /**
     * Notifies all location selection listeners that something has changed with the location.
     */
    private void notifyLocationSelectionListeners() {
        // The list is iterated directly, so a listener must not add or remove listeners from
        // inside its callback.
        for(LocationSelectionListener listener : mLocationSelectionListeners) {
            listener.onLocationSelectionChangedSuccessfully();
        }
    }

    public void addLocationSelectionListener(LocationSelectionListener listener) {
        // Null and duplicate listeners are ignored, so each listener is notified at most once per
        // event.
        if ((listener == null) || mLocationSelectionListeners.contains(listener)) {
            return;
        }

        mLocationSelectionListeners.add(listener);
    }

    public void removeLocationSelectionListener(LocationSelectionListener listener) {
        // A null listener is ignored. Removing a listener that was never added has no effect.
        if (listener == null) {
            return;
        }

        mLocationSelectionListeners.remove(listener);
    }
}
