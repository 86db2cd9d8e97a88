/*
 * Tests the settings activity. The header list holds thirteen entries, lowers background music to
 * 0.35 while it is open, and opens SoundsActivity from the sounds header. The display screen is
 * opened straight into SettingsFragment with no headers, and preferences are clicked by key
 * through a helper. Toggling the horizon is stored and reaches the scene, and keep-screen-on
 * reaches the window flags. The AR camera is refused without permission, with a dialog whose
 * button opens the app's system settings.
 */
package com.t11.skyview.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.t11.skyview.MainActivity;
import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.sound.SoundController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void headerListShowsTheFreeSetAndOpensAScreenWithMusicLowered() {
        MediaPlayer player = new MediaPlayer();
        // The test's player is put into SoundController before setup, so setup lowers this player;
        // it is unset once the activity is up, and the volume is then read from its shadow.
        SoundController.instance.bgmPlayer = player;
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        SoundController.instance.bgmPlayer = null;

        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        assertTrue(adapter instanceof PreferencesHeaderAdapter);
        // The free set: 10 screens and 3 separators.
        assertEquals(13, adapter.getCount());
        // Position 4 is the sounds header; adapter positions count the separators too.
        PreferenceActivity.Header sounds = (PreferenceActivity.Header) adapter.getItem(4);
        assertEquals(activity.getString(R.string.pref_music_sounds), sounds.getTitle(activity.getResources()));
        // The header ids keep the numbers onHeaderClick compares.
        assertEquals(2131296699L, ((PreferenceActivity.Header) adapter.getItem(2)).id);
        // The left volume must be 0.35 within a tolerance of 0.001.
        assertEquals(0.35f, shadowOf(player).getLeftVolume(), 0.001f);

        // The click passes the header's id as the row id, as a real list would.
        list.performItemClick(null, 4, sounds.id);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SoundsActivity.class.getName(), started.getComponent().getClassName());
    }

    /**
     * Builds SettingsActivity straight into SettingsFragment, with a "settings" argument naming
     * the display screen and no header list. It then idles so the fragment transaction runs and
     * searches the fragment manager for the fragment. It returns null if none is found, and
     * callers would then fail with a NullPointerException.
     */
    private SettingsFragment openDisplay() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        Bundle args = new Bundle();
        args.putString("settings", RuntimeEnvironment.getApplication().getString(R.string.pref_display));
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsFragment.class.getName());
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, args);
        intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof SettingsFragment) {
                return (SettingsFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Walks the adapter rows and clicks the first Preference whose key equals the resource string,
     * using its position as the id. The instanceof check skips rows that are not preferences. A
     * missing key throws AssertionError rather than passing quietly.
     */
    private void click(SettingsFragment fragment, int keyId) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        String key = fragment.getString(keyId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    @Test
    public void displayChangesPersistReachTheSkyAndKeepScreenOnReachesTheWindow() {
        // MainActivity is set up before the settings screen, unlike in the AR camera test, because
        // this test waits for the scene to take up the change.
        Robolectric.buildActivity(MainActivity.class).setup();
        SettingsFragment fragment = openDisplay();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
        // When the key is unset, the value read falls back to the bool resource default, which is
        // what the screen shows at first.
        boolean horizon = prefs.getBoolean(fragment.getString(R.string.pref_key_display_horizon_line),
                fragment.getResources().getBoolean(R.bool.pref_key_display_horizon_line_default));

        click(fragment, R.string.pref_key_display_horizon_line);
        // The stored value is read with the old value as its fallback, so an unwritten key fails
        // the assertion.
        assertNotEquals(horizon, prefs.getBoolean(fragment.getString(R.string.pref_key_display_horizon_line), horizon));
        // The sky's listener hands the change to the scene on its GL thread.
        SceneViewController scene = SceneViewController.getInstance();
        // Polls for up to 5000 ms, yielding between checks, until the scene's horizon differs from
        // the old value. On timeout the loop just ends, and the assertion below reports the
        // failure.
        for (long end = System.currentTimeMillis() + 5000; scene.isHorizonVisible() == horizon && System.currentTimeMillis() < end; )
            Thread.yield();
        assertNotEquals(horizon, scene.isHorizonVisible());

        click(fragment, R.string.pref_key_display_keep_screen_on);
        assertTrue(prefs.getBoolean(fragment.getString(R.string.pref_key_display_keep_screen_on), false));
        // Keep-screen-on must set the FLAG_KEEP_SCREEN_ON bit in the window's layout flags, not
        // only the preference.
        assertTrue((fragment.getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void arCameraIsRefusedWithoutThePermissionAndTheDialogOpensAppSettings() {
        SettingsFragment fragment = openDisplay();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
        // Forces the camera off, so the click tries to turn it on; commit writes synchronously
        // before the click.
        prefs.edit().putBoolean(fragment.getString(R.string.pref_key_display_ar_camera), false).commit();

        click(fragment, R.string.pref_key_display_ar_camera);
        // It is read with a default of true, so it stays false only if the key was written false
        // and not changed by the refused click.
        assertFalse(prefs.getBoolean(fragment.getString(R.string.pref_key_display_ar_camera), true));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog shown must be the same object the fragment keeps in alertDialog, and it must
        // be showing.
        assertTrue(dialog == fragment.alertDialog && dialog.isShowing());

        dialog.findViewById(R.id.toastPermissionSettingsButton).performClick();
        // The settings button closes the dialog before the app-details settings screen is started.
        assertFalse(dialog.isShowing());
        Intent started = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
    }
}
