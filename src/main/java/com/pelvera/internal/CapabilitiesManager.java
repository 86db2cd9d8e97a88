/*
 * Static methods answer device questions by querying PackageManager features, granted permissions,
 * the Bluetooth service and which activities resolve a given intent. Share checks build an
 * ACTION_SEND intent for a MIME type and look for a resolving activity whose class name or task
 * affinity contains a given prefix. The debug switch makes the Bluetooth LE checks report true
 * without querying the hardware.
 */
package com.pelvera.internal;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

import java.util.List;

/**
 * Utility class that allows other classes to check for various device
 * capabilities.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class CapabilitiesManager {
    public static boolean canTakePhoto(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static boolean hasBLE(Context context) {
        return getDebugMode() || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * The order of checks matters: the debug switch returns first, a missing LE feature returns
     * false before the Bluetooth service is queried, and a null adapter counts as disabled.
     */
    public static boolean bleEnabled(Context context) {
        if (getDebugMode()) {
            return true;
        }

        if (!hasBLE(context)) {
            return false;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean canMakePhoneCall(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean hasFacebook(Context context) {
        Intent facebookIntent = new Intent(Intent.ACTION_SEND);
        facebookIntent.setType("text/plain");
        return canHandleIntentForPackage(context, facebookIntent, "com.facebook");
    }

    public static boolean hasTwitter(Context context) {
        Intent twitterIntent = new Intent(Intent.ACTION_SEND);
        twitterIntent.setType("text/plain");
        return canHandleIntentForPackage(context, twitterIntent, "com.twitter");
    }

    public static boolean hasInstagram(Context context) {
        Intent instagramIntent = new Intent(Intent.ACTION_SEND);
        instagramIntent.setType("image/*");
        return canHandleIntentForPackage(context, instagramIntent, "com.instagram");
    }

    public static boolean canSendTextMessage(Context context) {
        Intent textMessageIntent = new Intent(Intent.ACTION_SEND);
        textMessageIntent.setType("text/plain");
        // The default SMS app's package name is the match text, so that app must have an activity
        // that accepts plain-text shares.
        return canHandleIntentForPackage(context, textMessageIntent, getSmsPackageName(context));
    }

    public static boolean hasContactsPermission(Context context) {
        // Checks WRITE_CONTACTS for the calling process or this app; read permission is not
        // checked.
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean canConsumePkPass(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        // The URL is only used to resolve activities and is never opened; any app with a viewer
        // for this MIME type and scheme counts.
        testIntent.setDataAndType(Uri.parse("https://test.com/test.pkpass"), "application/pkpass");
        List<ResolveInfo> list = pm.queryIntentActivities(testIntent, 0);
        return list.size() > 0;
    }

    public static String getSmsPackageName(Context context) {
        // Null when there is no default SMS app; a fixed package name is used then.
        String packageName = Telephony.Sms.getDefaultSmsPackage(context);
        if (packageName == null) {
            packageName = "com.android.mms";
        }
        return packageName;
    }

    public static boolean getDebugMode() {
        // Compares DEBUGGING_VERSION_NAME with a fixed version string; on a match, hasBLE and
        // bleEnabled report true.
        return "1.3.2".equals(DEBUGGING_VERSION_NAME);
    }

    /**
     * Matches by substring rather than exact package name: an activity whose class name or task
     * affinity contains the prefix counts. Entries without activityInfo are skipped.
     */
    private static boolean canHandleIntentForPackage(Context context, Intent intent, String partialPackName) {
        final PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo app : list) {
            if (app != null && app.activityInfo != null) {
                ActivityInfo activityInfo = app.activityInfo;
                if ((activityInfo.name != null && activityInfo.name.contains(partialPackName)) ||
                    (activityInfo.taskAffinity != null && activityInfo.taskAffinity.contains(partialPackName))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static final String DEBUGGING_VERSION_NAME = "source";
}
