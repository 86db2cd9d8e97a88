/*
 * Tests the sounds screen. The music switch and the first list row each toggle their own
 * preference, starting from the bool resource defaults. The second row, the beacon, is refused in
 * the free edition: nothing is written, a dialog appears, and its neutral button opens
 * TEStoreActivity while the beacon preference stays at its default.
 */
package com.t11.skyview.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.t11.skyview.R;
import com.t11.skyview.view.store.TEStoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SoundsActivityTest {

    @Test
    public void musicAndSoundEffectsSwitchTheirPreferences() {
        SoundsActivity activity = Robolectric.setupActivity(SoundsActivity.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Defaults come from bool resources, and preferences are read with the same defaults, so
        // an unwritten key reads as the default.
        boolean music = activity.getResources().getBoolean(R.bool.pref_key_music_default);
        boolean sounds = activity.getResources().getBoolean(R.bool.pref_key_sounds_default);

        assertEquals(music, activity.musicSwitch.isChecked());
        activity.musicSwitch.performClick();
        // The negated default means the click wrote the opposite value.
        assertEquals(!music, prefs.getBoolean(activity.getString(R.string.pref_key_music), music));

        // Row 0 toggles sound effects.
        activity.listView.performItemClick(null, 0, 0);
        assertEquals(!sounds, prefs.getBoolean(activity.getString(R.string.pref_key_sounds), sounds));
    }

    @Test
    public void theBeaconIsRefusedInTheFreeEditionAndLearnMoreOpensTheStore() {
        SoundsActivity activity = Robolectric.setupActivity(SoundsActivity.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean beacon = activity.getResources().getBoolean(R.bool.pref_key_beacon_default);

        activity.listView.performItemClick(null, 1, 1);
        // contains stays false: the refused click writes no value at all, not even false.
        assertFalse(prefs.contains(activity.getString(R.string.pref_key_beacon)));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs what the neutral button posted to the main looper before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TEStoreActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After the store opens, the beacon still reads as its default.
        assertEquals(beacon, prefs.getBoolean(activity.getString(R.string.pref_key_beacon), beacon));
    }
}
