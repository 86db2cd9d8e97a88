/*
 * Reacts to two boolean settings switches of a SettingsFragment, told apart by mode. Mode 0 copies
 * the new value onto the activity window's keep-screen-on flag and always accepts it. Any other
 * mode checks the camera permission when the switch is turned on. If the permission is not
 * granted, it shows a non-cancelable dialog with settings and cancel buttons and rejects the
 * change.
 */
package app.location;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.t11.skyview.R;
import com.t11.skyview.view.settings.SettingsFragment;
import androidx.core.content.ContextCompat;

public final class SettingsPreferenceChangeListener implements Preference.OnPreferenceChangeListener
{
    public final int _mode;
    public final SettingsFragment fragment;

    public SettingsPreferenceChangeListener(SettingsFragment fragment, int mode) 
    {
        _mode = mode;
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference p, Object value) {
        boolean allowChange = true;
        
        switch(_mode)
        {
            case 0:
                // The cast assumes the preference value is a Boolean; any other type throws
                // ClassCastException here and in the other branch.
                boolean prefValue = (Boolean) value;

                if (prefValue)
                {
                    fragment.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                else
                {
                    fragment.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
              
                return true;
            default:
              boolean newState = (Boolean) value;

                // Turning the switch off needs no permission, so allowChange stays true and the
                // change is accepted.
                if (newState) {
                    int permissionCheck = ContextCompat.checkSelfPermission(fragment.getActivity(),
                            Manifest.permission.CAMERA);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
                        View layout = inflater.inflate(R.layout.layout_toast_permission_needed, null);
                        TextView toastText = (TextView) layout.findViewById(R.id.toastPermissionText);
                        toastText.setText(fragment.getString(R.string.permission_camera));
                        Button settingsButton = (Button) layout.findViewById(R.id.toastPermissionSettingsButton);
                        // Both buttons use DismissClickListener with this listener, distinguished
                        // by mode 0 for settings and 1 for cancel. The dialog is kept in
                        // fragment.alertDialog.
                        settingsButton.setOnClickListener(new DismissClickListener(this, 0));
                        Button cancelButton = (Button) layout.findViewById(R.id.toastPermissionCancelButton);
                        cancelButton.setOnClickListener(new DismissClickListener(this, 1));
                        AlertDialog.Builder alertDialogBuilder;
                        alertDialogBuilder = new AlertDialog.Builder(fragment.getActivity());
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setView(layout);
                        fragment.alertDialog = alertDialogBuilder.create();
                        fragment.alertDialog.show();
                        // Returning false from onPreferenceChange tells the preference framework
                        // not to store the new value, so the switch stays off while the camera
                        // permission is missing.
                        allowChange = false;
                    }      
                }
               
                return allowChange;
        }
    }
}
