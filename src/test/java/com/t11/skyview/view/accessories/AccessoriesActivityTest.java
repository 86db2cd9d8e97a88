/*
 * Tests how hardware accessories are registered and switched on. Codes that are typed or scanned
 * come back to the accessories list as activity results. The list stores them as two bitmasks in
 * the default shared preferences: one holds every registered type and the other the active type.
 * The first test walks the full chain of screens, handing each child's result back to its parent
 * through Robolectric shadows; the other tests call the list's onActivityResult directly. They
 * also check the error and explanation dialogs by their titles, the navigator-mode switch and the
 * accessory mode that the scene reads from the preferences.
 */
package com.t11.skyview.view.accessories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import com.t11.skyview.MainActivity;
import com.t11.skyview.R;
import com.t11.skyview.database.DBAccess;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.settings.HelpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import app.ui2.InitFragment;

@RunWith(RobolectricTestRunner.class)
public class AccessoriesActivityTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // What MainActivity.onCreate stores when the app starts.
        MainActivity.appContext = app;
        MainActivity.APPLICATION_CONTEXT = app;
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private int mask(int key) {
        // Reads a preference int by its string-resource key; a mask that was never written reads
        // as 0.
        return prefs.getInt(app.getString(key), 0);
    }

    private String latestDialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Reads the title from the newest alert dialog's custom title view, so only the dialog
        // shown last can be checked.
        return ((TextView) dialog.findViewById(R.id.toastAccessoriesErrorTitleTextView)).getText().toString();
    }

    private static Intent code(String code) {
        // Builds the result extra that a code entry returns, with the code in an hw query
        // parameter.
        return new Intent().putExtra("scanner_response_string", "?hw=" + code);
    }

    @Test
    public void registerByCodeFromAddNew() {
        // The database the app opens at start, which follows the registrations.
        InitFragment.copyAssetDirectory(app, "dataFiles");
        DBAccess.getInstance().init(app);
        AccessoriesActivity list = Robolectric.setupActivity(AccessoriesActivity.class);
        list.findViewById(R.id.accessoriesAddNewButton).performClick();
        ShadowActivity.IntentForResult toAddNew = shadowOf(list).getNextStartedActivityForResult();
        // The list starts add-new with request code 11; the later tests pass 11 back as both the
        // request code and the result code.
        assertEquals(11, toAddNew.requestCode);

        AccessoriesAddNewActivity addNew = Robolectric.buildActivity(AccessoriesAddNewActivity.class,
                toAddNew.intent).setup().get();
        addNew.findViewById(R.id.accessoriesInputCodeButton).performClick();
        ShadowActivity.IntentForResult toInput = shadowOf(addNew).getNextStartedActivityForResult();
        // Add-new starts manual input with request code 21.
        assertEquals(21, toInput.requestCode);

        AccessoriesManualInputActivity input = Robolectric.buildActivity(AccessoriesManualInputActivity.class,
                toInput.intent).setup().get();
        input.inputEditText.setText("835");
        // Three digits leave the input screen open; the fourth completes the code and finishes it
        // without any button press.
        assertFalse(input.isFinishing());
        input.inputEditText.setText("8356");
        assertTrue(input.isFinishing());
        // receiveResult hands the finished child's result code and intent to the parent's
        // onActivityResult, as the system would.
        shadowOf(addNew).receiveResult(toInput.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        assertTrue(addNew.isFinishing());
        shadowOf(list).receiveResult(toAddNew.intent, shadowOf(addNew).getResultCode(), shadowOf(addNew).getResultIntent());

        // Code 8356 registers the telescope type alone and makes it the active one.
        assertEquals(HardwareAccessory.ACCESSORY_TYPE_TELESCOPE, mask(R.string.pref_key_accessory_registered_bitmask));
        assertEquals(HardwareAccessory.ACCESSORY_TYPE_TELESCOPE, mask(R.string.pref_key_accessory_activated_bitmask));
        // Registering also turns the beacon preference on and sets the registered-accessories bit
        // in the database options.
        assertTrue(prefs.getBoolean(app.getString(R.string.pref_key_beacon), false));
        assertTrue((DBAccess.getApplicationOptions() & DBAccess.Database_Option_Registered_EB_Accessories) != 0);
        assertTrue(list.navigatorModeSwitch.isChecked());
        assertEquals(1, list.accessoriesListView.getAdapter().getCount());
        // A successful registration ends with the new-registration dialog.
        assertEquals(app.getString(R.string.accessories_new_registration_title), latestDialogTitle());
    }

    @Test
    public void unknownCodeShowsTheErrorWithHelp() {
        AccessoriesActivity list = Robolectric.setupActivity(AccessoriesActivity.class);
        // 1234 matches none of the accepted codes, so the registered mask stays 0.
        list.onActivityResult(11, 11, code("1234"));

        assertEquals(0, mask(R.string.pref_key_accessory_registered_bitmask));
        assertEquals(app.getString(R.string.accessories_invalid_sku_title_error), latestDialogTitle());
        // The error dialog's positive button opens the help screen once the looper has run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HelpActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /** Each printed code registers its own type; registrations add up, only the last one is active. */
    @Test
    public void eachCodeRegistersItsTypeAndOnlyOneIsActive() {
        AccessoriesActivity list = Robolectric.setupActivity(AccessoriesActivity.class);
        // Codes paired with type bits 1, 2, 4 and 8; after the third code the registered mask is
        // 1|2|4 = 7 while the active mask is 4.
        String[] codes = {"8356", "8134", "8245", "8457"};
        int[] types = {1, 2, 4, 8};
        int registered = 0;
        for (int i = 0; i < codes.length; i++) {
            list.onActivityResult(11, 11, code(codes[i]));
            registered |= types[i];
            assertEquals(registered, mask(R.string.pref_key_accessory_registered_bitmask));
            assertEquals(types[i], mask(R.string.pref_key_accessory_activated_bitmask));
        }
        // A code already listed activates that row again without adding one.
        list.onActivityResult(11, 11, code("8134"));
        // Sending 8134 again makes type 2 the active one, and the list keeps its four rows.
        assertEquals(2, mask(R.string.pref_key_accessory_activated_bitmask));
        assertEquals(4, list.accessoriesListView.getAdapter().getCount());
    }

    @Test
    public void navigatorModeTogglesAndTheActiveAccessoryReachesTheScene() {
        // Telescope (1) and binoculars (2) are registered with none active, so the switch starts
        // off.
        prefs.edit().putInt(app.getString(R.string.pref_key_accessory_registered_bitmask), 1 | 2).commit();
        AccessoriesActivity list = Robolectric.setupActivity(AccessoriesActivity.class);
        assertFalse(list.navigatorModeSwitch.isChecked());

        // Rows are listed telescope, then binoculars.
        list.accessoriesListView.performItemClick(null, 1, 1);
        // Clicking row 1 turned navigator mode on and made binoculars, bit 2, the only active
        // type.
        assertTrue(list.navigatorModeSwitch.isChecked());
        assertEquals(2, mask(R.string.pref_key_accessory_activated_bitmask));
        // What the scene is given at start (InitFragment).
        SceneViewController scene = SceneViewController.getInstance();
        // readDefaultSharedPreferences maps the active mask to a mode, and bit 2 gives BINOCULARS
        // here.
        scene.setAccessoryMode(SceneViewController.AccessoryMode.readDefaultSharedPreferences(app));
        assertEquals(SceneViewController.AccessoryMode.BINOCULARS, scene.getAccessoryMode());

        // Clicking row 0 moves the activation to the telescope, bit 1.
        list.accessoriesListView.performItemClick(null, 0, 0);
        assertEquals(1, mask(R.string.pref_key_accessory_activated_bitmask));

        list.navigatorModeSwitch.setChecked(false);
        // Turning the switch off clears the active mask to 0, which the scene then reads as NONE.
        assertEquals(0, mask(R.string.pref_key_accessory_activated_bitmask));
        scene.setAccessoryMode(SceneViewController.AccessoryMode.readDefaultSharedPreferences(app));
        assertEquals(SceneViewController.AccessoryMode.NONE, scene.getAccessoryMode());
    }

    @Test
    public void navigatorModeWithoutAccessoriesExplainsAndTurnsBackOff() {
        AccessoriesActivity list = Robolectric.setupActivity(AccessoriesActivity.class);
        // With no accessory registered, turning the switch on shows an explanation dialog.
        list.navigatorModeSwitch.setChecked(true);

        assertEquals(app.getString(R.string.accessories_navigator_mode_title_no_hardware_to_activate), latestDialogTitle());
        // Confirming that dialog turns the switch back off.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.navigatorModeSwitch.isChecked());
    }

    @Test
    public void scanQrTellsThereIsNoCameraAndLostCodeOpensHelp() {
        AccessoriesAddNewActivity addNew = Robolectric.setupActivity(AccessoriesAddNewActivity.class);
        Button scan = addNew.findViewById(R.id.accessoriesScanQRButton);
        // The scan button starts disabled, yet clicking it anyway still shows the scan error
        // dialog.
        assertFalse(scan.isEnabled());
        scan.performClick();
        assertEquals(app.getString(R.string.accessories_add_new_scan_error_title), latestDialogTitle());

        // The lost-code button opens the help screen.
        addNew.findViewById(R.id.accessoriesLostCodeButton).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(addNew).getNextStartedActivity().getComponent().getClassName());
    }
}
