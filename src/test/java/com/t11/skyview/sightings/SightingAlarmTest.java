/*
 * Tests SightingAlarm, the receiver that turns a packed Sighting on an alarm intent into a
 * notification. The notification is posted under the sighting's hashCode and announced through a
 * local broadcast on the SIGHTING action. Its tap intent opens MainActivity, which selects the
 * sighting's body once, and the notification channel carries a sound. SearchData.install sets up
 * the context the tests use. An alarm intent without a packed sighting posts nothing.
 */
package com.t11.skyview.sightings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.t11.skyview.MainActivity;
import com.t11.skyview.R;
import com.t11.skyview.scene.BodyInfo;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.search.SearchData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SightingAlarmTest {
    private Context context;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        context = SearchData.install();
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void alarmPostsTheNotificationThatOpensTheSkyOnTheBodyAndTellsTheApp() {
        // The pass starts ten minutes from now and lasts five minutes.
        long start = System.currentTimeMillis() + 600000L;
        Sighting sighting = new Sighting(new BodyInfo(25544, 131072, "ISS (International Space Station)"), new Date(start), new Date(start + 300000L));
        final List<Sighting> told = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The app side unpacks the broadcast the same way the alarm's intent is unpacked.
                told.add(Sighting.unpack(intent));
            }
        }, new IntentFilter("com.t11.skyview.notification.SIGHTING"));

        Intent alarm = new Intent(context, SightingAlarm.class);
        sighting.pack(alarm);
        new SightingAlarm().onReceive(context, alarm);
        // Delivers the local broadcast the alarm posted.
        shadowOf(Looper.getMainLooper()).idle();

        // The notification id is the sighting's hashCode.
        Notification notification = notifications.getNotification(sighting.hashCode());
        assertEquals(context.getString(R.string.sighting_notification_channel_id), notification.getChannelId());
        assertEquals("ISS (International Space Station) " + context.getString(R.string.sighting_notification_visible_soon),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(context.getString(R.string.sighting_notification_touch_to_see_where), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The sighting survives the pack and unpack round trip through the tap intent.
        assertEquals(sighting, Sighting.unpack(tap));
        assertEquals(1, told.size());
        assertEquals(sighting, told.get(0));

        // The tap opens the sky on the body; the start's channel plays the sound the alarm names.
        // (Music off: the host's looping media player never lets the looper go idle here.)
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.pref_key_music), false).commit();
        org.robolectric.android.controller.ActivityController<MainActivity> sky = Robolectric.buildActivity(MainActivity.class, tap).setup();
        // A second of looper time lets the activity select the body from the tap intent.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(25544, SceneViewController.getInstance().getSelectedBody().getBodyId());
        // Once the user has cleared it, coming back to the sky does not select it again.
        SceneViewController.getInstance().clearSelection();
        // Pausing and resuming must not reapply the tap intent's selection.
        sky.pause().resume();
        assertNull(SceneViewController.getInstance().getSelectedBody());
        // The channel's sound is an android.resource URI of this package with a fixed resource id.
        assertEquals(android.net.Uri.parse("android.resource://" + context.getPackageName() + "/2131689482"), context.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()).getSound());
    }

    @Test
    public void anAlarmWithoutTheSightingPostsNothing() {
        Intent alarm = new Intent(context, SightingAlarm.class);
        // The intent carries a start time but not the rest of a packed sighting.
        alarm.putExtra("sighting-start", System.currentTimeMillis());
        new SightingAlarm().onReceive(context, alarm);
        assertEquals(0, notifications.size());
    }
}
