package com.pelvera.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Stands in for the location-tips SDK's VersionChangeHelper (served by no registry): tells a
 * caller (by its key) whether the app's version changed since that caller last asked.
 */
final class VersionChangeHelper {
    private VersionChangeHelper() {
    }

    /** The change since the last call with this key, or null when there is none (or no earlier call). */
    static VersionChange getVersionChange(String key) {
        XoneService service = XoneService.getInstance();
        if (service == null) {
            return null;
        }
        String current;
        try {
            current = service.getPackageManager().getPackageInfo(service.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        SharedPreferences preferences = service.getSharedPreferences("com.pelvera.versionchange", Context.MODE_PRIVATE);
        String previous = preferences.getString(key, null);
        preferences.edit().putString(key, current).apply();
        if (previous == null || previous.equals(current)) {
            return null;
        }
        return new VersionChange(previous, current);
    }

    static final class VersionChange {
        final String from;
        final String to;

        VersionChange(String from, String to) {
            this.from = from;
            this.to = to;
        }
    }
}
