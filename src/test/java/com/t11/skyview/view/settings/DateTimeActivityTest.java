/*
 * Robolectric tests of DateTimeActivity against the shared SceneViewController singleton. Picking
 * a date and leaving freezes the scene on that date. Leaving with nothing changed keeps a date
 * that was frozen earlier, and the current-date button releases the freeze. Each test sets the
 * singleton's frozen state itself, because the singleton outlives any one activity.
 */
package com.t11.skyview.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateTimeActivityTest {

    @Test
    public void aChosenDateFreezesTheSceneOnBack() {
        SceneViewController scene = SceneViewController.getInstance();
        // Starts from an unfrozen scene, so a freeze seen later can only come from this activity.
        scene.unfreezeSceneDate();
        DateTimeActivity activity = Robolectric.setupActivity(DateTimeActivity.class);

        activity.findViewById(R.id.timeRadioButton).performClick();
        // The time radio button turns the switcher to child 1, the page that holds the picker.
        assertEquals(1, activity.pickerSwitcher.getDisplayedChild());
        activity.datePicker.updateDate(2030, Calendar.JANUARY, 15);
        activity.findViewById(R.id.actionbar_back_button).performClick();

        assertTrue(activity.isFinishing());
        assertTrue(scene.isSceneDateFrozen());
        Calendar frozen = Calendar.getInstance();
        frozen.setTime(scene.getSceneDate());
        // Only the year and the day of the month are checked; the month and the time of day are
        // not.
        assertEquals(2030, frozen.get(Calendar.YEAR));
        assertEquals(15, frozen.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void unchangedBackKeepsAFrozenDateAndNowUnfreezes() {
        SceneViewController scene = SceneViewController.getInstance();
        // A fixed instant is frozen before the activity opens, so whether it survives can be
        // checked by exact equality.
        Date past = new Date(946684800000L);
        scene.freezeSceneDate(past);

        // Back is pressed straight after setup, with no picker or button touched.
        Robolectric.setupActivity(DateTimeActivity.class).onBackPressed();
        assertTrue(scene.isSceneDateFrozen());
        assertEquals(past, scene.getSceneDate());

        DateTimeActivity activity = Robolectric.setupActivity(DateTimeActivity.class);
        // The current-date button followed by back should undo the freeze that the first half of
        // the test left in place.
        activity.findViewById(R.id.currentDateAndTimeButton).performClick();
        activity.onBackPressed();
        assertFalse(scene.isSceneDateFrozen());
    }
}
