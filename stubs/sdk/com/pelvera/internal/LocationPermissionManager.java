package com.pelvera.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

/**
 * Stands in for the location-tips SDK's LocationPermissionManager (served by no registry): whether
 * the app may use fine location, and who hears when that is granted or denied.
 */
final class LocationPermissionManager {
    private static final LocationPermissionManager INSTANCE = new LocationPermissionManager();

    private final Set<Listener> mListeners = new HashSet<>();
    private Boolean mGranted;

    static LocationPermissionManager getInstance() {
        return INSTANCE;
    }

    static boolean getRuntimePermissionsEnabled(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M;
    }

    static boolean hasLocationPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** The last reported answer, or else the running service's permission state. */
    synchronized boolean hasLocationPermission() {
        if (mGranted == null) {
            XoneService service = XoneService.getInstance();
            return service != null && hasLocationPermission(service);
        }
        return mGranted;
    }

    synchronized void addListener(Listener listener) {
        mListeners.add(listener);
    }

    void locationPermissionGranted() {
        for (Listener listener : update(true)) {
            listener.locationPermissionGranted();
        }
    }

    void locationPermissionDenied() {
        for (Listener listener : update(false)) {
            listener.locationPermissionDenied();
        }
    }

    private synchronized Set<Listener> update(boolean granted) {
        mGranted = granted;
        return new HashSet<>(mListeners);
    }

    interface Listener {
        void locationPermissionGranted();

        void locationPermissionDenied();
    }
}
