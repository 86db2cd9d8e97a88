package com.t11.skyview.view.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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

/**
 * Settings screen with a single row that opens the privacy policy web page.
 */
public class PrivacyActivity extends Activity implements AdapterView.OnItemClickListener {

	public static class PrivacyViewHolder {
		public TextView titleView;
	}
	
	/**
	 * getCount and getView read a copy made at construction, while getItem in onItemClick reads
	 * the list handed to super; the two must hold the same rows.
	 */
	public class PrivacyItemAdapter extends ArrayAdapter<String> {
		
		public LayoutInflater inflater;
		public List<String> items = null;
		public PrivacyViewHolder holder;

		@Override
		public int getCount() {
			return (items.size());
		}

		public PrivacyItemAdapter(Context context, List<String> objects) {
			super(context, 0, objects);
			
			// Copy the objects.
			this.items = new ArrayList<String>(objects);

			this.inflater = getLayoutInflater();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			if (v == null) {
				
				// Uses the category row layout, unlike the subcategory row in the help list.
				v = inflater.inflate(R.layout.layout_search_category_list_row, parent, false);
						
				holder = new PrivacyViewHolder();
				
				// Setup the view holder for later processing.
				holder.titleView = (TextView) v.findViewById(android.R.id.title);
				v.setTag(holder);
				
			} else {
				
				// We're recycling a row that has already been constructed
				// with a holder object.
				holder = (PrivacyViewHolder) v.getTag();
			}

			// Setup the contents of the row - just the text for the name.
			String name = this.items.get(position);
			holder.titleView.setText(name);

			return v;
		}
	}

	public ListView listView;
	public PrivacyItemAdapter adapter;

	public ArrayList<String> privacyItems;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Query user preferences to set the theme/color. Must be called BEFORE super.onCreate().
		SceneViewController.NightFilterMode nightFilterMode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(this.getApplicationContext());
		// Every branch below assigns this, so -1 never reaches getColor.
		int dividerColorResourceId = -1;
		switch (nightFilterMode) {
			case RED_FILTER: setTheme(R.style.PreferencesTheme_Red); dividerColorResourceId = R.color.teDarkestNightRed; break;
			case GREEN_FILTER: setTheme(R.style.PreferencesTheme_Green); dividerColorResourceId = R.color.teDarkestNightGreen; break;
			default: setTheme(R.style.PreferencesTheme); dividerColorResourceId = R.color.teDarkDarkGrey; break;
		}		
		
		// Call the superclass.
		super.onCreate(savedInstanceState);

		// Load the layout.
		setContentView(R.layout.activity_privacy);

		// Set the activity to portrait mode.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Load the custom action bar.
		this.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		this.getActionBar().setCustomView(R.layout.layout_actionbar);
		TextView actionBarTitleTextView = (TextView) this.findViewById(R.id.actionbar_title);
		actionBarTitleTextView.setText(this.getResources().getString(R.string.about_privacy));
		
		// Hook up the back button.
		TEImageButton backButton = (TEImageButton) this.findViewById(R.id.actionbar_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        PrivacyActivity.this.onBackPressed();
		    }
		});
				
		// Setup the list items.
		privacyItems = new ArrayList<String>(2);
		// onItemClick matches this text, ignoring case, to choose the action.
		privacyItems.add(this.getResources().getString(R.string.about_privacy_policy));
		adapter = new PrivacyItemAdapter(this, privacyItems);

		// Load the row data into the main list view display.
		listView = (ListView) this.findViewById(R.id.privacyListView);
		listView.setAdapter(adapter);
		listView.setClickable(true);
		listView.setOnItemClickListener(this);
		
		// Setup the divider elements.
		listView.setDivider(new ColorDrawable(getResources().getColor(dividerColorResourceId)));
		listView.setDividerHeight(1);		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	        // The home item acts the same as the back button.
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
		if (item.equalsIgnoreCase(this.getResources().getString(R.string.about_privacy_policy))) {
			// The URL comes from a string resource and opens in whichever app handles VIEW for it.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.website_svp_privacy)));
			startActivity(intent);
			// Must follow startActivity to set the animation for this transition.
			overridePendingTransition(R.animator.show_next, R.animator.close_previous);
		}
	}

	@Override
	public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        overridePendingTransition(R.animator.show_previous, R.animator.close_next);
        // Releases the portrait lock requested in onCreate.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}		
}
