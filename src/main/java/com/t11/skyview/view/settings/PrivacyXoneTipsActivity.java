/*
 * Shows a themed, portrait-only screen with a switch that turns XoneManager on or off and a button
 * that opens a web page. onCreate picks the theme from the night filter mode and builds a custom
 * action bar with a back button. It then sets the switch from XoneManager.isEnabled before
 * listening to it. The action bar back button, the home item and the system back key all run
 * onBackPressed, which finishes the screen with a reverse transition and releases the orientation
 * lock.
 */
package com.t11.skyview.view.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.t11.skyview.MainActivity;
import com.t11.skyview.library.R;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.custom.TEImageButton;
import com.pelvera.XoneManager;

/**
 * Xone Tips Activity
 */
public class PrivacyXoneTipsActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

    private Switch mXoneTipsSwitch;
    private Button mLearnMoreButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set theme based on the night mode state.
        SceneViewController.NightFilterMode filterMode =
                SceneViewController.NightFilterMode.readDefaultSharedPreferences(this.getApplicationContext());
        // The theme is chosen before super.onCreate and setContentView, so the inflated layout
        // picks up the night colors.
        switch (filterMode) {
            case RED_FILTER:
                this.setTheme(R.style.PreferencesTheme_Red);
                break;

            case GREEN_FILTER:
                this.setTheme(R.style.PreferencesTheme_Green);
                break;

            default:
                this.setTheme(R.style.PreferencesTheme);
        }


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_xone);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The custom layout replaces the standard title, so the title text and back button below
        // are set by hand.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(R.layout.layout_actionbar);

        TextView textViewTitle = (TextView) findViewById(R.id.actionbar_title);
        textViewTitle.setText(this.getResources().getString(R.string.about_xone_tips));

        TEImageButton backButton = (TEImageButton) findViewById(R.id.actionbar_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mXoneTipsSwitch = (Switch) this.findViewById(R.id.xoneTipsSwitch);
        // The state is set before the listener is attached, so restoring it does not call
        // XoneManager.enable or disable.
        mXoneTipsSwitch.setChecked(XoneManager.isEnabled(this));
        mXoneTipsSwitch.setOnCheckedChangeListener(this);

        mLearnMoreButton = (Button) this.findViewById(R.id.xoneLearnMoreButton);
        mLearnMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target address comes from a string resource and is opened by whichever app
                // handles ACTION_VIEW.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.website_yext)));
                startActivity(i);
                overridePendingTransition(R.animator.show_next, R.animator.close_previous);
            }
        });
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        this.finish();
        overridePendingTransition(R.animator.show_previous, R.animator.close_next);
        // Undoes the portrait lock set in onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked == true) {
            // Uses the application-wide context held by MainActivity rather than this activity.
            XoneManager.enable(MainActivity.APPLICATION_CONTEXT);
        }
        else {
            XoneManager.disable(MainActivity.APPLICATION_CONTEXT);
        }
    }
}
