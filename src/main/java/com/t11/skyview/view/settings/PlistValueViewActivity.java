/*
 * Shows a single plist value as scrollable text, with its title in the custom action bar, both
 * taken from intent extras sent by the list screen. The theme is chosen from the stored night
 * filter mode before the views are created. The back button, the home item and the system back key
 * all finish through onBackPressed with a reverse slide animation.
 */
package com.t11.skyview.view.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.custom.TEImageButton;

public class PlistValueViewActivity extends Activity {

	public TextView valueTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Query user preferences to set the theme/color.
		SceneViewController.NightFilterMode nightFilterMode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(this.getApplicationContext());
		switch (nightFilterMode) {			  
			case RED_FILTER: setTheme(R.style.PreferencesTheme_Red); break;
			case GREEN_FILTER: setTheme(R.style.PreferencesTheme_Green); break;
			  // NO_FILTER or any other mode falls back to the plain preferences theme.
			  default: setTheme(R.style.PreferencesTheme); break;
		}

		// Call the superclass after the theme is set.
		super.onCreate(savedInstanceState);

		// Load the layout.
		setContentView(R.layout.activity_plistvalueview);

		// Load the custom action bar.
		this.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		this.getActionBar().setCustomView(R.layout.layout_actionbar);
		TextView actionBarTitleTextView = (TextView) this.findViewById(R.id.actionbar_title);
		
		// Hook up the back button.
		TEImageButton backButton = (TEImageButton) this.findViewById(R.id.actionbar_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        PlistValueViewActivity.this.onBackPressed();
		    }
		});
		
		// Setup the text view for use.
		this.valueTextView = (TextView) this.findViewById(R.id.plistValueTextView);
		// Lets the TextView scroll its own text, so long answers stay reachable without a
		// surrounding ScrollView.
		this.valueTextView.setMovementMethod(new ScrollingMovementMethod());
		
		// Get the parameters passed to the activity.
		Bundle bundle = this.getIntent().getExtras();
		// With no extras at all, the title and the text keep whatever the layouts define.
		if (bundle != null) {
			actionBarTitleTextView.setText(bundle.getString("key_plist_value_title_string"));
			
			String valueString = bundle.getString("key_plist_value_string");
			// Null and empty values both end up as empty text.
			if (valueString != null && valueString.length() > 0) {
				this.valueTextView.setText(valueString);
			}
			else {
				this.valueTextView.setText("");
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	        case android.R.id.home:  this.onBackPressed(); return true;
        }
                
        // Took no action.
        return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        overridePendingTransition(R.animator.show_previous, R.animator.close_next);
        // Releases any requested orientation as this screen closes.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}		
}
