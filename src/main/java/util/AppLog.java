package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.t11.skyview.R;

/**
 * Log output and the store look-ups of the rate rows: which app stores are installed, and the
 * dialog that lets the user pick one when both are.
 */
public final class AppLog {
    public static final String TAG = "SkyView";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static boolean hasAmazonAppstore(Context context) {
        return isInstalled(context, "com.amazon.venezia");
    }

    public static boolean hasGooglePlay(Context context) {
        return isInstalled(context, "com.android.vending");
    }

    public static AlertDialog.Builder createStoreDialogBuilder(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.about_review));
        builder.setCancelable(true);
        return builder;
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
