/*
 * Fills a settings page chosen by the settings string in the fragment arguments, so the arguments
 * must be present. When that string names the display page, onActivityCreated retitles the
 * activity's custom action bar and loads one of two display XML files based on the package name.
 * It then attaches SettingsPreferenceChangeListener instances to the checkboxes keyed
 * pref_key_display_keep_screen_on and pref_key_display_ar_camera. Home in the options menu pops
 * the fragment back stack.
 */
package com.t11.skyview.view.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.location.SettingsPreferenceChangeListener;

import com.t11.skyview.R;

public class SettingsFragment extends PreferenceFragment {
    public AlertDialog alertDialog;

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Any other settings value leaves the page empty, because no preferences are added.
        String settings = getArguments().getString("settings");
        if (getString(R.string.pref_display).equals(settings)) {
            // Relies on the host activity having set a custom action-bar layout with
            // actionbar_title, as SettingsActivity does.
            final TextView customTitle = (TextView) getActivity().findViewById(R.id.actionbar_title);
            customTitle.setText(getResources().getString(R.string.pref_display));

            // The two com.t11.skyview packages get preference_display_kyo, and any other package
            // gets preference_display. Both files must define the two checkbox keys looked up
            // below.
            if (!getActivity().getPackageName().equals("com.t11.skyview") && !getActivity().getPackageName().equals("com.t11.skyview.preinstall")) {
                addPreferencesFromResource(R.xml.preference_display);
            } else {
                addPreferencesFromResource(R.xml.preference_display_kyo);
            }

            ((CheckBoxPreference) findPreference(getString(R.string.pref_key_display_keep_screen_on))).setOnPreferenceChangeListener(new SettingsPreferenceChangeListener(this, 0));
            ((CheckBoxPreference) findPreference(getString(R.string.pref_key_display_ar_camera))).setOnPreferenceChangeListener(new SettingsPreferenceChangeListener(this, 1));
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // setHasOptionsMenu(true) lets this fragment receive onOptionsItemSelected, where home is
        // handled.
        setHasOptionsMenu(true);
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        // Home pops the top entry of the activity's framework FragmentManager back stack instead
        // of finishing the activity.
        getActivity().getFragmentManager().popBackStack();
        return true;
    }
}
