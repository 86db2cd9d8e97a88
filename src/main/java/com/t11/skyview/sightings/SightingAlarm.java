package com.t11.skyview.sightings;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import com.t11.skyview.MainActivity;
import com.t11.skyview.R;
import com.t11.skyview.database.DBAccess;
import com.t11.skyview.scene.BodyInfo;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;

/**
 * This class is the callback for when the alarm for an object goes off. An intent contains the
 * data for the object.
 */
public class SightingAlarm extends BroadcastReceiver
{
    public SightingAlarm()
    {
    }

    /**
     * This is the core callback that will run when the alarm goes off. Expected data for a sighting
     * are contained in the intent for the alarm. This method creates a notification to notify the
     * user that the sighting is about to take place.
     * @param context our application context.
     * @param intent the notification instance for this sighting indicating which body will be
     * visible soon.
     */
    @Override
    public final void onReceive(final Context context, final Intent intent)
    {
        // Intents without sighting extras are ignored.
        final Sighting sighting = Sighting.unpack(intent);
        if (sighting == null) {
            return;
        }

        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The hash of the sighting is used as its notification id, so if the user gets more than
        // one notification for the same sighting, only one will show.
        final int notificationId = sighting.hashCode();

        final Resources resources = context.getResources();
        final String bodyDisplayName = sighting.getBody().getDisplayName();

        // The sound is addressed by package name and numeric resource id, which must match a
        // resource packaged with the app.
        final Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/2131689482");

        final Intent tapIntent = new Intent(context, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are closed and the
        // existing instance receives this intent.
        tapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        sighting.pack(tapIntent);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent instead of
        // keeping the old ones.
        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // When targeting S+ (version 31 and above), explicitly specify if the pending intent
            // is mutable or immutable.
            pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
        }

        // The request code is the sighting hash, so sightings with equal hashes share one
        // PendingIntent, and the later extras win.
        final PendingIntent pendingTapIntent = PendingIntent.getActivity(context, sighting.hashCode(), tapIntent, pendingIntentFlags);

        final String sightingNotificationChannelId = resources.getString(R.string.sighting_notification_channel_id);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder( context, sightingNotificationChannelId);

        // Set the icon - this appears in the status bar at the top of the screen
        builder.setSmallIcon(R.drawable.menu_icon_constellations);

        // The large icon - closest approximation is the image of the body in the body's page.
        // Satellites other than the two bodies below use a generic satellite image.

        final BodyInfo body = sighting.getBody();
        Bitmap largeIcon = null;
        if ((body.getCategoryMask() == BodyInfo.Category_Satellite_Earth) && (body.getBodyId() != BodyInfo.ISS_BODY_ID) && (body.getBodyId() != BodyInfo.HST_BODY_ID)) {
            largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.search_sightings_satellite);
        } else {
            final String imageFilename = DBAccess.getImageFilenameForBodyID(body.getBodyId());
            // A null or empty filename, or a missing file, leaves the large icon null.
            if ((imageFilename != null) && (imageFilename.length() > 0)) {
                final File f = new File(imageFilename);
                if (f.exists()) {
                    final Uri imageUri = Uri.fromFile(f);
                    largeIcon = BitmapFactory.decodeFile(imageUri.getPath());
                }
            }
        }

        builder.setLargeIcon(largeIcon);

        // Title
        builder.setContentTitle(bodyDisplayName + " " + resources.getString(R.string.sighting_notification_visible_soon));

        // Body
        builder.setContentText(resources.getString(R.string.sighting_notification_touch_to_see_where));

        // Set autocancel
        builder.setAutoCancel(true);

        // Sound
        // Default stream, with sonification / notification audio attributes
        builder.setSound(soundUri);

        builder.setContentIntent(pendingTapIntent);

        final Notification notification = builder.build();
        notificationManager.notify(notificationId, notification);

        // While the app is in front, its sighting receiver shows the in-app alert for this sighting.
        final Intent sightingIntent = new Intent("com.t11.skyview.notification.SIGHTING");
        sighting.pack(sightingIntent);
        LocalBroadcastManager.getInstance(context).sendBroadcast(sightingIntent);
    }
}
