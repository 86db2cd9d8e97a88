/*
 * Checks how the sightings engine schedules pass reminders through the platform alarm service,
 * with Robolectric's shadow alarm manager read back to see what it scheduled. Each sighting gets
 * one wake-up alarm, fifteen minutes before its start, or halfway to the start when the start is
 * nearer. A sighting that already has a pending alarm gets no second one. The engine is one shared
 * instance, initialized with the test application before each test.
 */
package com.t11.skyview.sightings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.t11.skyview.scene.BodyInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SightingsEngineTest {
    /**
     * The shared instance from getInstance; setUp initializes it again with each test's
     * application context before any call.
     */
    private final SightingsEngine engine = SightingsEngine.getInstance();
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        engine.initialize(context);
        // Shadow of the same alarm service the engine reaches through this context, so its
        // scheduled list holds the engine's alarms.
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private static Sighting startingIn(long minutes) {
        // The start is now plus the given minutes; for 60 that is 3,600,000 ms ahead.
        long start = System.currentTimeMillis() + minutes * 60000L;
        // The pass ends 300000 ms, five minutes, after its start.
        return new Sighting(new BodyInfo(25544, 131072, "ISS (International Space Station)"), new Date(start), new Date(start + 300000L));
    }

    @Test
    public void reminderFires15MinutesBeforeTheStart() {
        Sighting sighting = startingIn(60);
        assertTrue(engine.addNotificationForSighting(sighting));
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.peekNextScheduledAlarm().type);
        // For a start 60 minutes away the trigger is start minus 900000 ms, which is 45 minutes
        // from now.
        assertEquals(sighting.getStartDate().getTime() - 15 * 60000L, alarms.peekNextScheduledAlarm().triggerAtTime);
        // A second add while one is pending schedules nothing more.
        assertFalse(engine.addNotificationForSighting(sighting));
        // The count staying at one shows that the refused add left no extra alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Removing cancels the alarm, and the engine no longer reports the sighting as having a
        // reminder.
        engine.removeNotificationForSighting(sighting);
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertFalse(engine.containsNotificationForSighting(sighting));
    }

    @Test
    public void passesOfTwoBodiesAtTheSameTimesTakeAReminderEach() {
        Sighting iss = startingIn(60);
        // Same start and end as the ISS pass but a different body ID, so reminders are told apart
        // by body and not only by time.
        Sighting hubble = new Sighting(new BodyInfo(20580, 131072, "Hubble Space Telescope"), iss.getStartDate(), iss.getEndDate());
        assertTrue(engine.addNotificationForSighting(iss));
        assertTrue(engine.addNotificationForSighting(hubble));
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void reminderFiresHalfwayWhenTheStartIsNearerThan15Minutes() {
        // Read before the sighting is built, so it and the later clock read bound the moment the
        // engine computed the trigger.
        long before = System.currentTimeMillis();
        Sighting sighting = startingIn(10);
        assertTrue(engine.addNotificationForSighting(sighting));
        long trigger = alarms.peekNextScheduledAlarm().triggerAtTime;
        long start = sighting.getStartDate().getTime();
        // With the start 10 minutes away, the trigger lands near start minus 300000 ms, halfway
        // from now to the start; the two bounds allow for the milliseconds that pass between clock
        // reads.
        assertTrue(trigger >= start - (start - before) / 2 && trigger <= start - (start - System.currentTimeMillis()) / 2);
        // Cancels the alarm so that no pending reminder stays behind in the shared engine.
        engine.removeNotificationForSighting(sighting);
    }
}
