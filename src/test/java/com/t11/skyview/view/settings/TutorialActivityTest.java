package com.t11.skyview.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import com.t11.skyview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    private static void click(TutorialActivity tutorial, int buttonId) {
        View page = tutorial.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.tutorialPager + ":" + tutorial.pager.getCurrentItem()).getView();
        page.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePagesAdvanceToTheEndAndCompletingStoresThatTheTutorialWasSeen() {
        TutorialActivity tutorial = Robolectric.setupActivity(TutorialActivity.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(tutorial);
        assertEquals(4, tutorial.pager.getAdapter().getCount());

        click(tutorial, R.id.tutorialNextButton);
        assertEquals(1, tutorial.pager.getCurrentItem());
        tutorial.onBackPressed();
        assertEquals(0, tutorial.pager.getCurrentItem());
        click(tutorial, R.id.tutorialNextButton);
        click(tutorial, R.id.tutorialNextButton);

        click(tutorial, R.id.cameraDisableButton);
        assertFalse(prefs.getBoolean(tutorial.getString(R.string.pref_key_display_ar_camera), true));
        assertEquals(3, tutorial.pager.getCurrentItem());

        shadowOf(tutorial.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(tutorial, R.id.locationAutomaticButton);
        assertTrue(prefs.getBoolean(tutorial.getString(R.string.pref_key_scene_origin_use_current_location), false));
        assertTrue(tutorial.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
        assertTrue(prefs.getBoolean(tutorial.getString(R.string.pref_key_tutorial_was_seen), false));
    }

    @Test
    public void stoppedMidwayTheUnseenTutorialRebuildsItsPages() {
        ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class).setup();
        PagerAdapter first = controller.get().pager.getAdapter();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(controller.get());

        controller.pause().stop();
        assertTrue(prefs.getBoolean("tutorialActivity.requiresRestart", false));
        controller.restart().start().resume();
        assertFalse(prefs.getBoolean("tutorialActivity.requiresRestart", true));
        assertNotSame(first, controller.get().pager.getAdapter());

        prefs.edit().putBoolean(controller.get().getString(R.string.pref_key_tutorial_was_seen), true).commit();
        controller.pause().stop();
        assertFalse(prefs.getBoolean("tutorialActivity.requiresRestart", false));
    }
}
