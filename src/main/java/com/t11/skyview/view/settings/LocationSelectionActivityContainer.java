/*
 * Hosts TutorialLocationFragment as the whole content of a portrait-locked screen with the
 * night-filter theme and a custom action bar that holds a title and a back button. onCreate sets
 * the theme, locks the orientation, builds the action bar and puts the fragment in place with its
 * showCurrentLocationPanel, locationRequested and autoLocate fields set to true. onBackPressed
 * closes the screen with the backward animation and resets the orientation request.
 */
package com.t11.skyview.view.settings;

import android.app.ActionBar;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.location.TutorialLocationFragment;

import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.custom.TEImageButton;

import app.listener.ManualInputClickListener;

public class LocationSelectionActivityContainer extends FragmentActivity {
    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.animator.show_previous, R.animator.close_next);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // Reads the mode through the application context. The theme must be applied before
        // super.onCreate to take effect on the views created afterwards.
        SceneViewController.NightFilterMode nightFilter = SceneViewController.NightFilterMode.readDefaultSharedPreferences(getApplicationContext());
        switch (nightFilter) {
            case RED_FILTER:
                setTheme(R.style.PreferencesTheme_Red);
                break;
            case GREEN_FILTER:
                setTheme(R.style.PreferencesTheme_Green);
                break;
            default:
                setTheme(R.style.PreferencesTheme);
                break;
        }
        super.onCreate(bundle);
        // The lock is released again in onBackPressed.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        final ActionBar actionBar = getActionBar();
        // DISPLAY_SHOW_CUSTOM alone, so only the custom bar layout shows, without the default
        // title or home icon.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.layout_actionbar);
        ((TextView) findViewById(R.id.actionbar_title)).setText(getResources().getString(R.string.pref_location));
        // Found through the activity because the custom action-bar layout was attached just above.
        TEImageButton back = findViewById(R.id.actionbar_back_button);
        back.setOnClickListener(new ManualInputClickListener(9, this));
        // The three fields are set before the transaction commits, so they are already in place
        // when the fragment's lifecycle starts.
        TutorialLocationFragment fragment = new TutorialLocationFragment();
        fragment.showCurrentLocationPanel = true;
        fragment.locationRequested = true;
        fragment.autoLocate = true;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // android.R.id.content is the activity's root content container, so no setContentView is
        // needed. replace removes anything already there, including a fragment restored into that
        // container from a previous instance.
        transaction.replace(android.R.id.content, fragment, null);
        transaction.commit();

    }
}
