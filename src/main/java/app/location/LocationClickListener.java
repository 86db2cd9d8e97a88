/*
 * Handles the tutorial location page's buttons and the buttons of its two dialogs, one instance
 * per button with a fixed mode. It reads and writes state shared with the fragment: errorDialog,
 * permissionDialog, autoLocate, locationRequested and originApplied. Automatic first checks the
 * fine location permission. It then either waits for a stored location through the fragment's
 * preference listener or turns on current-location use and moves the tutorial on. Manual opens the
 * country list for a result.
 */
package app.location;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.t11.skyview.MainActivity;
import com.t11.skyview.R;
import com.t11.skyview.database.Country;
import com.t11.skyview.scene.UserLocationManager;
import com.t11.skyview.view.settings.LocationManualSelectionCountryFragmentActivity;

import java.util.ArrayList;

/**
 * Buttons of the location page. Mode 0: error dialog "Settings" (location settings), 1: error
 * dialog close, 2: Automatic, 3: Manual (country list), 4: permission dialog "Settings" (app
 * settings), 5: permission dialog close.
 */
public final class LocationClickListener implements View.OnClickListener
{
    public final int _mode;
    public final TutorialLocationFragment fragment;

    public LocationClickListener(TutorialLocationFragment fragment, int mode)
    {
        _mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        switch (_mode)
        {
            case 0:
                // Opens the system location settings and then closes the error dialog, which the
                // fragment must already have created.
                fragment.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                fragment.errorDialog.dismiss();
                break;
            case 1:
                fragment.errorDialog.dismiss();
                break;
            case 2:
                // Without the location permission: ask for it, or, when it is to be granted
                // outside the app, point to the app settings.
                if (ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                {
                    // When autoLocate is false, the system prompt is shown for both fine and
                    // coarse location with request code 10, and its result goes to the fragment.
                    // Otherwise a custom dialog is built that points to the settings.
                    if (!fragment.autoLocate)
                    {
                        fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 10);
                    }
                    else
                    {
                        LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
                        View layout = inflater.inflate(R.layout.layout_toast_permission_needed, null);
                        TextView toastText = (TextView) layout.findViewById(R.id.toastPermissionText);
                        toastText.setText(fragment.getString(R.string.permission_location));
                        Button settingsButton = (Button) layout.findViewById(R.id.toastPermissionSettingsButton);
                        settingsButton.setOnClickListener(new DialogClickListener(this, 0));
                        Button cancelButton = (Button) layout.findViewById(R.id.toastPermissionCancelButton);
                        cancelButton.setOnClickListener(new DialogClickListener(this, 1));
                        // Both dialog buttons get a DialogClickListener that holds this listener,
                        // with modes 0 and 1.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(fragment.getActivity());
                        // Because the dialog is not cancelable, the back key or a touch outside it
                        // does not close it.
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setView(layout);
                        // The dialog is stored on the fragment so that mode 4 and the default
                        // branch can dismiss it later.
                        fragment.permissionDialog = alertDialogBuilder.create();
                        fragment.permissionDialog.show();
                    }
                    // Without the permission, this click ends here: nothing is stored and the
                    // tutorial does not move on.
                    return;
                }

                if (fragment.locationRequested)
                {
                    // Registered once: the next write of the origin coordinates ends the wait.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
                    prefs.unregisterOnSharedPreferenceChangeListener(fragment);
                    prefs.registerOnSharedPreferenceChangeListener(fragment);

                    // The location is refreshed only after the fragment is registered, so a
                    // location stored during the refresh still reaches it.
                    fragment.refreshLocation();
                }
                else
                {
                    // With no request pending, current-location use is switched on. commit writes
                    // it synchronously, so it is stored before the refresh and the page advance
                    // below run.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity().getApplicationContext()).edit();
                    Resources resources = fragment.getResources();
                    editor.putBoolean(resources.getString(R.string.pref_key_scene_origin_use_current_location), true);
                    editor.commit();

                    UserLocationManager.getInstance().refresh();

                    // On this path the page advances at once, without waiting for a location fix.
                    fragment.advanceTutorial();
                }
                break;
            case 3:
                // The next location received is stored again rather than only confirmed.
                fragment.originApplied = false;

                // The whole country list goes into the intent as one extra. ArrayList passes as a
                // Serializable, so each Country must also be serializable for the intent to be
                // delivered.
                ArrayList<Country> countries = Country.getAllCountries();

                Intent intent = new Intent(fragment.getActivity().getApplicationContext(), LocationManualSelectionCountryFragmentActivity.class);
                intent.putExtra("key_country_list", countries);
                // The screen is started from the fragment, so the result for request 11 comes back
                // to the fragment's onActivityResult.
                fragment.startActivityForResult(intent, 11);
                fragment.getActivity().overridePendingTransition(R.animator.show_next, R.animator.close_previous);
                break;
            case 4:
                // openAppSettings does nothing if getActivity returns null, but the dialog is
                // still dismissed.
                MainActivity.openAppSettings(fragment.getActivity());
                fragment.permissionDialog.dismiss();
                break;
            default:
                // Mode 5 and any unknown mode end up here. They expect permissionDialog to have
                // been set by the mode 2 branch.
                fragment.permissionDialog.dismiss();
                break;
        }
    }
}
