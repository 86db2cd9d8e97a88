/*
 * Shows a two-row help menu whose theme and divider colour follow the stored night filter mode.
 * Tapping the feedback row builds an email intent, with a subject and body that carry the app
 * description, version and device details, and offers it through a chooser. Tapping the usage tips
 * row opens PlistListViewActivity on a raw FAQ resource. The action bar back button, the home menu
 * item and the system back key all go through onBackPressed, which finishes with a reverse slide
 * and lifts the portrait lock set in onCreate.
 */
package com.t11.skyview.view.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.custom.TEImageButton;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Stored as the row view's tag, so a recycled row reuses its title view instead of calling
	 * findViewById again.
	 */
	public static class HelpViewHolder {
		public TextView titleView;
	}
	
	/**
	 * Renders each string as a single-line row whose text is all the click handler later matches
	 * on.
	 */
	public class HelpItemAdapter extends ArrayAdapter<String> {
		
		public LayoutInflater inflater;
		public List<String> items = null;
		public HelpViewHolder holder;

		@Override
		public int getCount() {
			// Counts the private copy made in the constructor, so later edits to the list passed
			// in never change the row count.
			return (items.size());
		}

		public HelpItemAdapter(Context context, List<String> objects) {
			super(context, 0, objects);
			
			// Copy the objects.
			this.items = new ArrayList<String>(objects);

			// getLayoutInflater resolves to the enclosing activity's method, which needs this
			// non-static inner class.
			this.inflater = getLayoutInflater();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			if (v == null) {
				
				// Passing the parent with attachToRoot false gives the row its layout params while
				// leaving it to the ListView to attach the row.
				v = inflater.inflate(R.layout.layout_search_subcategory_list_row, parent, false);
						
				holder = new HelpViewHolder();
				
				// Setup the view holder for later processing.
				holder.titleView = (TextView) v.findViewById(android.R.id.title);
				v.setTag(holder);
				
			} else {
				
				// We're recycling a row that has already been constructed
				// with a holder object.
				holder = (HelpViewHolder) v.getTag();
			}

			// Setup the contents of the row - just the text for the name.
			String name = this.items.get(position);
			holder.titleView.setText(name);

			return v;
		}
	}

	public ListView listView;
	public HelpItemAdapter adapter;

	public ArrayList<String> helpItems;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Query user preferences to set the theme/color. Must be called BEFORE super.onCreate().
		SceneViewController.NightFilterMode nightFilterMode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(this.getApplicationContext());
		// Placeholder only: every switch branch, including default, overwrites it before the
		// divider is built.
		int dividerColorResourceId = -1;
		switch (nightFilterMode) {
			case RED_FILTER: setTheme(R.style.PreferencesTheme_Red); dividerColorResourceId = R.color.teDarkestNightRed; break;
			case GREEN_FILTER: setTheme(R.style.PreferencesTheme_Green); dividerColorResourceId = R.color.teDarkestNightGreen; break;
			// NO_FILTER and any unlisted value fall back to the plain theme.
			default: setTheme(R.style.PreferencesTheme); dividerColorResourceId = R.color.teDarkDarkGrey; break;
		}		
		
		// Call the superclass.
		super.onCreate(savedInstanceState);

		// Load the layout.
		setContentView(R.layout.activity_help);

		// Set the activity to portrait mode.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Load the custom action bar.
		this.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		this.getActionBar().setCustomView(R.layout.layout_actionbar);
		TextView actionBarTitleTextView = (TextView) this.findViewById(R.id.actionbar_title);
		actionBarTitleTextView.setText(this.getResources().getString(R.string.pref_help));
		
		// Hook up the back button.
		TEImageButton backButton = (TEImageButton) this.findViewById(R.id.actionbar_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        HelpActivity.this.onBackPressed();
		    }
		});		
				
		// Setup the list items.
		helpItems = new ArrayList<String>(2);
		// The add order sets the row order, but clicks are matched by row text rather than
		// position.
		helpItems.add(this.getResources().getString(R.string.help_send_feedback));
		helpItems.add(this.getResources().getString(R.string.help_usage_tips));
		
		// The adapter copies helpItems, so editing helpItems after this line does not change the
		// displayed rows.
		adapter = new HelpItemAdapter(this, helpItems);

		// Load the row data into the main list view display.
		listView = (ListView) this.findViewById(R.id.helpListView);
		listView.setAdapter(adapter);
		listView.setClickable(true);
		listView.setOnItemClickListener(this);
		
		// Setup the divider elements.
		listView.setDivider(new ColorDrawable(getResources().getColor(dividerColorResourceId)));
		// Draws a one-pixel line in the colour picked by the night filter switch.
		listView.setDividerHeight(1);		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	        // Routes the home item through the same exit path as the back button.
	        case android.R.id.home:  this.onBackPressed(); return true;
        }
                
        // Took no action.
        return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Get the text of the selected row.
		String item = (String)parent.getAdapter().getItem(position);

		// Test for the specific row that was selected by comparing row text.
		if (item.equalsIgnoreCase(this.getResources().getString(R.string.help_send_feedback))) {

			// Builds are told apart by package name: the two exact names listed get the first
			// description, and any other package name gets the second.
			String appDescription = "";
			if (getPackageName().equals("com.t11.skyview") || getPackageName().equals("com.t11.skyview.preinstall")) {
				appDescription = "SkyView Android";
			}
			else {
				appDescription = "SkyView Free Android";
			}
			
			// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto.
			final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@app-feedback.example", null));
			// The subject is the description, then the version label with no space, then "
			// Feedback", e.g. description + "4.0 (12) Feedback".
			intent.putExtra(Intent.EXTRA_SUBJECT, new StringBuilder().append(appDescription).append(getAppVersionLabel()).append(" Feedback").toString());
			
			String versionDescription = "";
			if (getPackageName().equals("com.t11.skyview") || getPackageName().equals("com.t11.skyview.preinstall")) {
				versionDescription = "SkyView v";
			}
			else {
				versionDescription = "SkyView Free v";
			}
			
			// Yields a line of the form "manufacturer - device - model" from the Build constants.
			String deviceDescription = Build.MANUFACTURER + " - " + Build.DEVICE + " - " + Build.MODEL;
			// SDK_INT is the API level number, so this reads e.g. "Android v21" rather than a
			// release name.
			String osDescription = "Android v" + android.os.Build.VERSION.SDK_INT;
			String appDescription2 = versionDescription + getAppVersionLabel();
			// The generated details sit below four empty lines, with the user's message area left
			// above them.
			intent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\nAuto-generated device information:\n" + deviceDescription + "\n" + osDescription + "\n" + appDescription2);
			startActivity(Intent.createChooser(intent, this.getString(R.string.help_send_feedback)));
		}
		else if (item.equalsIgnoreCase(this.getResources().getString(R.string.help_usage_tips))) {
	        // The extra keys must match those PlistListViewActivity reads; here rows show values
	        // rather than keys as titles and use the multi-line layout.
	        Intent startSettingsIntent = new Intent(this.getApplicationContext(), PlistListViewActivity.class);
	        startSettingsIntent.putExtra("key_plist_resource_id", R.raw.faq);
	        startSettingsIntent.putExtra("key_title", this.getString(R.string.help_usage_tips));
	        startSettingsIntent.putExtra("key_should_use_keys_as_titles", false);
	        startSettingsIntent.putExtra("key_should_use_multi_line_rows", true);
	        HelpActivity.this.startActivity(startSettingsIntent);
            // Called right after startActivity so that the slide animation applies to this
            // transition.
            overridePendingTransition(R.animator.show_next, R.animator.close_previous);				
		}
	}
	
    /**
     * Returns "versionName (versionCode)", e.g. "2.1 (35)", or an empty string when the package
     * lookup throws NameNotFoundException, in which case the subject and body simply omit the
     * version.
     */
    public final String getAppVersionLabel() {
    	String label = "";
    	try {
    		PackageInfo packageInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			label = packageInfo.versionName + " (" + packageInfo.versionCode + ")";
		} catch (PackageManager.NameNotFoundException e) { }
    	
    	return label;
    }

	@Override
	public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        overridePendingTransition(R.animator.show_previous, R.animator.close_next);
        // Clears the portrait request made in onCreate as the activity leaves.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}		
}
