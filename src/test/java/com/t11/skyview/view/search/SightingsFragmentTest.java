/*
 * Tests the sightings tab of the search screen against the shared sightings engine. The scene date
 * is frozen at a chosen time tomorrow and the engine is reloaded, so the list comes from the
 * bundled database at a known moment. The fragment follows the engine's reloads through its
 * listener list, and it leaves that list once its activity is destroyed. Tapping a row's calendar
 * area schedules or cancels the alarm set before a sighting.
 */
package com.t11.skyview.view.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.t11.skyview.MainActivity;
import com.t11.skyview.R;
import com.t11.skyview.scene.BodyInfo;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.sightings.Sighting;
import com.t11.skyview.sightings.SightingsEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SightingsFragmentTest {
    private Context context;
    private SearchActivity activity;
    private ListView list;
    /**
     * The engine is one shared instance, so its listeners and reminders carry from test to test.
     */
    private final SightingsEngine engine = SightingsEngine.INSTANCE;

    /** Freezes the scene at tomorrow's midnight plus the given minutes and reloads the engine. */
    private void reloadAt(int minutes) {
        // Calendar is lenient by default, so a MINUTE above 59 rolls forward: reloadAt(1200) gives
        // 20:00 tomorrow, since 1200 / 60 = 20 hours.
        Calendar c = Calendar.getInstance();
        // Moving to tomorrow keeps every frozen time in the future, whatever the clock reads when
        // the test runs.
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, minutes);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        SceneViewController.getInstance().freezeSceneDate(c.getTime());
        engine.reloadSightings();
        // Idling delivers the reload's change notifications to listeners on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        context = SearchData.install();
        // The engine needs a context before reloadAt triggers its first reload.
        engine.context = context;
        reloadAt(0);
        activity = SearchData.open(SearchActivity.class, null);
        // Tab index 2 is the sightings page, and the looper idle lets the pager attach it before
        // its list is looked up.
        activity.getActionBar().selectTab(activity.getActionBar().getTabAt(2));
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.sightingsListView);
    }

    @After
    public void tearDown() {
        SearchData.closeAll();
    }

    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void listsTheEngineSightingsFollowsItsReloadAndSelectsOne() {
        List<Sighting> sightings = engine.getSightingsList();
        // With the bundled data, tomorrow's midnight yields ten sightings and 20:00 yields six.
        // Both the engine and the adapter must agree on the count.
        assertEquals(10, sightings.size());
        assertEquals(10, list.getAdapter().getCount());
        Sighting first = sightings.get(0);
        assertEquals(first.getBody().getDisplayShortName(), ((TextView) row(0).findViewById(R.id.sightingsBodyNameTextView)).getText().toString());
        // The time column uses the default locale's short time format of the start date.
        assertEquals(java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT).format(first.getStartDate()),
                ((TextView) row(0).findViewById(R.id.sightingsTimeTextView)).getText().toString());
        assertFalse(((TextView) row(0).findViewById(R.id.sightingsDescriptionTextView)).getText().toString().isEmpty());
        // A satellite without its own picture gets the generic satellite icon.
        assertEquals(R.drawable.search_sightings_satellite, shadowOf(((ImageView) row(0).findViewById(R.id.sightingsBodyImageView)).getDrawable()).getCreatedFromResId());

        reloadAt(1200);
        assertEquals(6, engine.getSightingsList().size());
        assertEquals(6, list.getAdapter().getCount());

        Sighting pick = engine.getSightingsList().get(1);
        // Picks position 1 after the reload, showing the adapter now holds the reloaded list.
        list.performItemClick(row(1), 1, 1);
        assertEquals(pick.getBody().getBodyId(), SceneViewController.getInstance().getSelectedBody().getBodyId());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.getFlags());

        // The page stops listening to the engine when its view goes.
        Object page = activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SightingsFragment).findFirst().get();
        assertTrue(engine.listeners.contains(page));
        // Destroying the activity removes the fragment from the engine's listeners.
        SearchData.closeAll();
        assertFalse(engine.listeners.contains(page));
    }

    @Test
    public void calendarAddsAndRemovesTheReminderAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        Sighting sighting = (Sighting) list.getAdapter().getItem(0);
        View row = row(0);
        ImageView reminder = row.findViewById(R.id.sightingReminderImageView);

        // The first tap adds the reminder, schedules one alarm and swaps the row's icon.
        row.findViewById(R.id.sightingsCalendarContainer).performClick();
        assertTrue(engine.containsNotificationForSighting(sighting));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The alarm fires 15 minutes before the start: 15 × 60000 = 900000 ms earlier.
        assertEquals(sighting.getStartDate().getTime() - 15 * 60000L, alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(R.drawable.detail_calendar_passover_added, shadowOf(reminder.getDrawable()).getCreatedFromResId());
        assertEquals(context.getString(R.string.sighting_added_first_sighting_toast), ShadowToast.getTextOfLatestToast());

        // A second tap removes both the reminder and its alarm.
        row.findViewById(R.id.sightingsCalendarContainer).performClick();
        assertFalse(engine.containsNotificationForSighting(sighting));
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(R.drawable.detail_calendar_passover_not_added, shadowOf(reminder.getDrawable()).getCreatedFromResId());

        // The first-reminder toast is shown once only.
        row.findViewById(R.id.sightingsCalendarContainer).performClick();
        // The third tap adds the reminder again but shows no new toast, so the total stays at one.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aRunningSightingShowsNowAndTakesNoReminder() {
        long now = System.currentTimeMillis();
        // The sighting began one minute ago and ends five minutes from now, so it is already under
        // way.
        Sighting running = new Sighting(new BodyInfo(25544, 131072, "ISS (International Space Station)"), new Date(now - 60000L), new Date(now + 300000L));
        SightingsFragment page = (SightingsFragment) activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SightingsFragment).findFirst().get();
        // Calls the listener directly with a one-item list, without reloading the engine.
        page.onSightingsChanged(engine, java.util.Collections.singletonList(running));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Now", ((TextView) row(0).findViewById(R.id.sightingsTimeTextView)).getText().toString());
        // A running sighting's calendar area is disabled, so no reminder can be set.
        assertFalse(row(0).findViewById(R.id.sightingsCalendarContainer).isEnabled());
    }
}
