/*
 * Process-wide singleton that needs initializeContext before anything else. Until then the
 * permission and service checks return false, so refresh does nothing. refresh keeps the newest
 * cached fix across enabled providers and asks GPS and network for one fresh update each. Those
 * updates arrive on the main looper in onLocationChanged, which caches the fix and writes the
 * scene origin preferences that PreferenceChangeRunnable reads back. A static helper reports to
 * analytics whether either location permission is granted.
 */
package com.t11.skyview.scene;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.t11.skyview.R;

/**
 * Obtains the user's location from the platform location service; each fix becomes the scene
 * origin preferences (latitude and longitude stored as the long bits of the doubles).
 */
public class UserLocationManager implements LocationListener {

	/**
	 * Created eagerly when the class loads; the private constructor keeps this the only instance.
	 */
	private static final UserLocationManager instance = new UserLocationManager();

	private Context context;
	private LocationManager locationManager;
	private Location lastKnownLocation;

	private UserLocationManager() {
	}

	public static UserLocationManager getInstance() {
		return instance;
	}

	public void initializeContext(Context context) {
		// The application context is kept rather than the caller's, so the singleton does not hold
		// on to an activity.
		this.context = context.getApplicationContext();
		locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean checkLocationPermission() {
		// Either fine or coarse permission is enough; returns false before initializeContext.
		return context != null
				&& (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
	}

	public boolean areLocationServicesEnabled() {
		return locationManager != null
				&& (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	/**
	 * Takes the newest location the service already has and asks each enabled provider for a new fix.
	 */
	@SuppressWarnings({"MissingPermission", "deprecation"})
	public void refresh() {
		if (!checkLocationPermission() || !areLocationServicesEnabled()) {
			return;
		}
		// getProviders(true) lists only enabled providers. That may include ones besides GPS and
		// network, which add their cached fix but get no update request.
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			// Keeps the fix with the latest time: a network fix at time 2000 replaces a GPS fix at
			// 1000, and an equal time keeps the one seen first.
			if (location != null && (lastKnownLocation == null || location.getTime() > lastKnownLocation.getTime())) {
				lastKnownLocation = location;
			}
			if (LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider)) {
				// Each request delivers at most one fix to this listener; every refresh call
				// issues new requests.
				locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
			}
		}
	}

	public boolean isLastKnownLocationValid() {
		return lastKnownLocation != null;
	}

	public Location getLastKnownLocation() {
		return lastKnownLocation;
	}

	@Override
	public void onLocationChanged(Location location) {
		// A delivered fix replaces the cached one whatever its time, unlike in refresh. Both keys
		// go into one edit, and commit writes them before returning.
		lastKnownLocation = location;
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putLong(context.getString(R.string.pref_key_scene_origin_latitude), Double.doubleToLongBits(location.getLatitude()));
		editor.putLong(context.getString(R.string.pref_key_scene_origin_longitude), Double.doubleToLongBits(location.getLongitude()));
		editor.commit();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	public static void logLocationPermissionStatus(Context context) {
		boolean granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		// Uses the passed context, so it works without initializeContext; the null bundle logs the
		// event with no parameters.
		FirebaseAnalytics.getInstance(context).logEvent(granted ? "location_permission_granted" : "location_permission_denied", null);
	}
}
