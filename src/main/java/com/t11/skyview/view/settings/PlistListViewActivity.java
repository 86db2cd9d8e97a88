package com.t11.skyview.view.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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

import plist.PlistParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists rows from a plist raw resource named in the intent extras; tapping a row opens its
 * matching value in PlistValueViewActivity.
 */
public class PlistListViewActivity extends Activity implements AdapterView.OnItemClickListener {
	
	public static class PlistViewHolder {
		public TextView titleView;
	}
	
	/**
	 * Counts and draws rows from a copy taken at construction, while getItem reads the list handed
	 * to super, so both must hold the same rows.
	 */
	public class PlistRowAdapter extends ArrayAdapter<String> {
		
		public LayoutInflater inflater;
		public List<String> items = null;
		public PlistViewHolder holder;

		@Override
		public int getCount() {
			return (items.size());
		}

		public PlistRowAdapter(Context context, List<String> objects) {
			super(context, 0, objects);
			
			// Copy the objects.
			this.items = new ArrayList<String>(objects);

			this.inflater = getLayoutInflater();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			if (v == null) {

				// Inflate the layout based on the row type.
				if (useMultiLineRows) {
					v = inflater.inflate(R.layout.layout_list_view_row_double_text_line, parent, false);
				} else {
					v = inflater.inflate(R.layout.layout_search_subcategory_list_row, parent, false);
				}
				
				holder = new PlistViewHolder();
				
				// Setup the view holder for later processing.
				holder.titleView = (TextView) v.findViewById(android.R.id.title);
				v.setTag(holder);
				
			} else {
				
				// We're recycling a row that has already been constructed
				// with a holder object.
				holder = (PlistViewHolder) v.getTag();
			}

			// Setup the contents of the row - just the text for the name.
			String name = this.items.get(position);
			holder.titleView.setText(name);

			return v;
		}
	}

	public Map<String, Object> plistData;
	public ArrayList<String> rows;
	public PlistRowAdapter rowAdapter;
	public ListView listView;
	public boolean shouldUseKeysAsTitles;	
	public boolean useMultiLineRows;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Query user preferences to set the theme/color.
		SceneViewController.NightFilterMode nightFilterMode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(this.getApplicationContext());
		switch (nightFilterMode) {			  
			case RED_FILTER: setTheme(R.style.PreferencesTheme_Red); break;
			case GREEN_FILTER: setTheme(R.style.PreferencesTheme_Green); break;
			  default: setTheme(R.style.PreferencesTheme); break;
		}

		// Call the superclass after the theme is set.
		super.onCreate(savedInstanceState);

		// Load the layout.
		setContentView(R.layout.activity_plistlistview);

		// Load the custom action bar.
		this.getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		this.getActionBar().setCustomView(R.layout.layout_actionbar);
		TextView actionBarTitleTextView = (TextView) this.findViewById(R.id.actionbar_title);
		actionBarTitleTextView.setText("");
		
		// Hook up the back button.
		TEImageButton backButton = (TEImageButton) this.findViewById(R.id.actionbar_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		        PlistListViewActivity.this.onBackPressed();
		    }
		});

		// Get the parameters passed to the activity.
		Bundle bundle = this.getIntent().getExtras();
		// Without extras nothing is loaded and the list gets no adapter.
		if (bundle != null) {
			shouldUseKeysAsTitles = bundle.getBoolean("key_should_use_keys_as_titles", false);
			useMultiLineRows = bundle.getBoolean("key_should_use_multi_line_rows", false);
			String title = bundle.getString("key_title");
			if (title != null && title.length() > 0) {
				actionBarTitleTextView.setText(title);
			}
			
			// A missing key yields 0, which openRawResource rejects; the outer catch then leaves
			// plistData null.
			int plistResourceId = bundle.getInt("key_plist_resource_id");
			
			// Load the PLIST from the app resources.
			this.plistData = null;
			// Any read or parse failure is only printed, and plistData stays null.
			try {
				
				InputStream plistInputStream = getResources().openRawResource(plistResourceId);
				BufferedReader plistReader = null;
				try {
					// Decodes with the platform default charset.
					plistReader = new BufferedReader(new InputStreamReader(plistInputStream));

					StringBuilder plistText = new StringBuilder ();
					String line;
					// readLine drops line terminators, so each line is joined back with a newline.
					while( (line = plistReader.readLine()) != null) {
						plistText.append(line).append('\n');
					}

					this.plistData = PlistParser.parse(plistText.toString());

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					plistReader.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			} 
			
			// Parse the PLIST into rows and display.
			
			// Get the array of keys. We'll use these to index the parsed plist values.
			Object[] keysArray = this.plistData.keySet().toArray();

			// Row titles are the list under the second key in the map's key order. That entry must
			// be an ArrayList of String or the cast fails.
			rows = new ArrayList<String>((ArrayList<String>) this.plistData.get(keysArray[1]));
			
			// Setup the list items.
			rowAdapter = new PlistRowAdapter(this, rows);

			// Load the row data into the main list view display.
			listView = (ListView) this.findViewById(R.id.plistTitleListView);
			listView.setAdapter(rowAdapter);
			listView.setClickable(true);
			listView.setOnItemClickListener(this);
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Get the title for the selected row.
		final String title;
		if (this.shouldUseKeysAsTitles) {
			// getItem reads the list passed to the adapter, which is rows.
			title = rowAdapter.getItem(position);
		} else {
			title = this.getString(R.string.help_answer_title);
		}
		
		Object[] keysArray = this.plistData.keySet().toArray();
		
		// A row's value is taken by the same position from the first key's list, so the two lists
		// must line up index by index.
		ArrayList<String> keysAndOrValuesArray = (ArrayList<String>) this.plistData.get(keysArray[0]);
		final String value = keysAndOrValuesArray.get(position);

        Intent startSettingsIntent = new Intent(this.getApplicationContext(), PlistValueViewActivity.class);
        startSettingsIntent.putExtra("key_plist_value_title_string", title);
        startSettingsIntent.putExtra("key_plist_value_string", value);
        PlistListViewActivity.this.startActivity(startSettingsIntent);
        overridePendingTransition(R.animator.show_next, R.animator.close_previous);
	}

	@Override
	public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        overridePendingTransition(R.animator.show_previous, R.animator.close_next);
        // Clears any orientation request.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}		
}
