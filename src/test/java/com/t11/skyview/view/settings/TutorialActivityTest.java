/*
 * Tests the four-page tutorial pager. A helper finds the current page's fragment by its pager tag
 * and clicks a button on it. A full run goes next, back, next twice to the camera page, disables
 * the camera, then picks automatic location with permission already granted, which finishes with
 * RESULT_OK and marks the tutorial seen. Stopping an unseen tutorial sets a restart flag and
 * rebuilds the adapter when it comes back, but not once it has been seen. Permission answers are
 * fed back as activity results; a second location refusal offers the app settings.
 */
package com.t11.skyview.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import com.t11.skyview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    private static void click(TutorialActivity tutorial, int buttonId) {
        // The tag has the form "android:switcher:<pager id>:<position>", the one
        // FragmentPagerAdapter gives its fragments; if that page has no fragment yet, getView is
        // called on null and throws.
        View page = tutorial.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.tutorialPager + ":" + tutorial.pager.getCurrentItem()).getView();
        page.findViewById(buttonId).performClick();
        // Idles so any page change or work the click posted has happened before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePagesAdvanceToTheEndAndCompletingStoresThatTheTutorialWasSeen() {
        TutorialActivity tutorial = Robolectric.setupActivity(TutorialActivity.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(tutorial);
        assertEquals(4, tutorial.pager.getAdapter().getCount());

        click(tutorial, R.id.tutorialNextButton);
        assertEquals(1, tutorial.pager.getCurrentItem());
        // Back on page 1 moves the pager back one page instead of leaving the activity.
        tutorial.onBackPressed();
        assertEquals(0, tutorial.pager.getCurrentItem());
        click(tutorial, R.id.tutorialNextButton);
        click(tutorial, R.id.tutorialNextButton);

        // Page 2 is the camera page; disabling stores false and moves the pager to page 3.
        click(tutorial, R.id.cameraDisableButton);
        assertFalse(prefs.getBoolean(tutorial.getString(R.string.pref_key_display_ar_camera), true));
        assertEquals(3, tutorial.pager.getCurrentItem());

        // The permission is granted beforehand, so automatic location completes without a request.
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
        // Stopping while unseen writes "tutorialActivity.requiresRestart" as true.
        assertTrue(prefs.getBoolean("tutorialActivity.requiresRestart", false));
        controller.restart().start().resume();
        assertFalse(prefs.getBoolean("tutorialActivity.requiresRestart", true));
        // After restart and resume the flag is cleared, and the pager holds a new adapter object.
        assertNotSame(first, controller.get().pager.getAdapter());

        prefs.edit().putBoolean(controller.get().getString(R.string.pref_key_tutorial_was_seen), true).commit();
        controller.pause().stop();
        // Once the tutorial is seen, stopping leaves the flag false, which is the value resume
        // left.
        assertFalse(prefs.getBoolean("tutorialActivity.requiresRestart", false));
    }

    /** Answers the last permission request with the same result for each permission asked. */
    private static String answer(TutorialActivity tutorial, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(tutorial).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        // The shadow records a permission request as a started activity; the answer goes back as
        // its result, with the names and results under the platform's request-permissions extra
        // keys. The first name is returned so callers can check which permission was asked for.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(tutorial).receiveResult(shadowOf(tutorial).getNextStartedActivity(), Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
        return request.requestedPermissions[0];
    }

    @Test
    public void theCameraPageAsksForTheCameraAndASecondLocationRefusalOffersTheAppSettings() {
        TutorialActivity tutorial = Robolectric.setupActivity(TutorialActivity.class);
        // Jumps straight to the camera page, page 2.
        tutorial.pager.setCurrentItem(2);
        click(tutorial, R.id.cameraEnableButton);
        assertEquals(Manifest.permission.CAMERA, answer(tutorial, PackageManager.PERMISSION_GRANTED));
        // A granted camera permission moves the pager on to page 3.
        assertEquals(3, tutorial.pager.getCurrentItem());

        click(tutorial, R.id.locationAutomaticButton);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, answer(tutorial, PackageManager.PERMISSION_DENIED));
        // The first location refusal shows no dialog.
        assertNull(ShadowAlertDialog.getLatestDialog());
        click(tutorial, R.id.locationAutomaticButton);
        answer(tutorial, PackageManager.PERMISSION_DENIED);
        // The second refusal shows the dialog, whose settings button closes it and opens the
        // app-details screen.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.findViewById(R.id.toastPermissionSettingsButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(tutorial).getNextStartedActivity().getAction());
        // Opening the settings does not finish the tutorial.
        assertFalse(tutorial.isFinishing());
    }
}
