/*
 * Runs the preference headers screen. It picks the header XML from the package name and a device
 * check, and wraps the framework's header list in PreferencesHeaderAdapter. onCreate applies the
 * night-filter theme, locks portrait, replaces the action bar with a custom title and back button,
 * and styles the list dividers. Header taps and fragment attachment play the forward slide, and
 * back plays the backward slide. isValidFragment accepts only this class and SettingsFragment as
 * fragment names.
 */
package com.t11.skyview.view.settings;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.t11.skyview.MainActivity;
import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.sound.SoundController;
import com.t11.skyview.view.custom.TEImageButton;

import app.listener.ManualInputClickListener;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends PreferenceActivity {
    /**
     * Filled once, from the first adapter passed to setListAdapter, and null until then.
     */
    public ArrayList headers = null;

    @Override
    public final boolean isValidFragment(String fragmentName) {
        if (SettingsActivity.class.getName().equals(fragmentName)) {
            return true;
        }
        if (SettingsFragment.class.getName().equals(fragmentName)) {
            return true;
        }
        return false;
    }

    @Override
    public final void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        overridePendingTransition(R.animator.show_next, R.animator.close_previous);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.animator.show_previous, R.animator.close_next);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public final void onBuildHeaders(List list) {
        // The checks run in order. A package that is neither com.t11.skyview nor
        // com.t11.skyview.preinstall gets preference_headers_free. Otherwise a sharing-disabled
        // device or the preinstall package gets preference_headers_kyo. Only com.t11.skyview on
        // other devices gets preference_headers.
        if (!getPackageName().equals("com.t11.skyview") && !getPackageName().equals("com.t11.skyview.preinstall")) {
            loadHeadersFromResource(R.xml.preference_headers_free, list);
        } else if (MainActivity.isSharingDisabledDevice(this)) {
            loadHeadersFromResource(R.xml.preference_headers_kyo, list);
        } else if (getPackageName().equals("com.t11.skyview.preinstall")) {
            loadHeadersFromResource(R.xml.preference_headers_kyo, list);
        } else {
            loadHeadersFromResource(R.xml.preference_headers, list);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        int backgroundFilterResID;
        SceneViewController.NightFilterMode nightFilter = SceneViewController.NightFilterMode.readDefaultSharedPreferences(getApplicationContext());
        switch (nightFilter) {

            case RED_FILTER:
                setTheme(R.style.PreferencesTheme_Red);
                backgroundFilterResID = R.color.teDarkestNightRed;
                break;
            case GREEN_FILTER:
                setTheme(R.style.PreferencesTheme_Green);
                backgroundFilterResID = R.color.teDarkestNightGreen;
                break;
            default:
                setTheme(R.style.PreferencesTheme);
                backgroundFilterResID = R.color.teDarkDarkGrey;
                break;
        }
        super.onCreate(bundle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // On multi-pane layouts the intent is marked with EXTRA_NO_HEADERS, and the flag stays on
        // the activity's intent for later reads.
        if (onIsMultiPane()) {
            getIntent().putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        }
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.layout_actionbar);
        ((TextView) findViewById(R.id.actionbar_title)).setText(getResources().getString(R.string.action_settings));
        TEImageButton back = findViewById(R.id.actionbar_back_button);

        back.setOnClickListener(new ManualInputClickListener(10, this));
        // android.R.id.list is PreferenceActivity's header list, the same view that getListView
        // returns below.
        ListView listView = findViewById(android.R.id.list);
        listView.setDivider(new ColorDrawable(getResources().getColor(backgroundFilterResID)));
        listView.setDividerHeight(1);
        getListView().setPadding(0, 0, 0, 0); // remove the list's padding
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onHeaderClick(Header header, int position) {
        super.onHeaderClick(header, position);
        long id = header.id;
        // Only headers whose id equals one of these eight values get the forward slide, after the
        // superclass has handled the click. Other headers keep the default transition.
        if (id == 2131296704L || id == 2131296707L || id == 2131296699L || id == 2131296701L || id == 2131296703L || id == 2131296705L || id == 2131296700L || id == 2131296706L) {
            overridePendingTransition(R.animator.show_next, R.animator.close_previous);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A missing player is skipped. setVolume takes a 0.0 to 1.0 scale per channel, so both
        // channels play at 0.35 of full volume.
        MediaPlayer bgmPlayer = SoundController.instance.bgmPlayer;
        if (bgmPlayer != null) {
            bgmPlayer.setVolume(0.35F, 0.35F);
        }
    }

    @Override
    public final void setListAdapter(ListAdapter listAdapter) {
        // The framework's headers are captured only on the first call. Every call, later ones
        // included, then sets a new PreferencesHeaderAdapter over that cached list instead of the
        // adapter passed in.
        if (this.headers == null) {
            this.headers = new ArrayList();
            int count = listAdapter.getCount();
            for (int i = 0; i < count; i++) {
                this.headers.add((Header) listAdapter.getItem(i));
            }
        }
        PreferencesHeaderAdapter arrayAdapter = new PreferencesHeaderAdapter(this, this.headers);
        super.setListAdapter(arrayAdapter);
    }
}
