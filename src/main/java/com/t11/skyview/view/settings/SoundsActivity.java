package com.t11.skyview.view.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import app.location.SoundsDialogClickListener;
import app.location.SoundsListAdapter;

import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.custom.TEImageButton;

import app.listener.ManualInputClickListener;

import java.util.ArrayList;

import com.t11.skyview.view.accessories.HardwareAccessory;

/**
 * Settings screen for music and sound effects. Every choice is written straight to the default
 * SharedPreferences, so nothing needs saving when the screen closes.
 */
@SuppressWarnings("WeakerAccess")
public class SoundsActivity extends Activity implements
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

	// The adapter for the list view
	@SuppressWarnings("rawtypes")
	public SoundsListAdapter adapter;

	// The list of items displayed in the list view
	@SuppressWarnings("rawtypes")
	public ArrayList items;

	// The list view of sounds and effects
	public ListView listView;

	// The switch that turns on and off music
	public Switch musicSwitch;

	/**
	 * Required code to handle back button pressed events so the animations
	 * work
	 */
	@Override
	public final void onBackPressed() {
		// overridePendingTransition is called right after finish so this back animation replaces
		// the default exit animation.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.animator.show_previous,
				R.animator.close_next);
		// Lose any orientation changes that occurred, return to default
		// orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/**
	 * Handles when the on/off switch is activated
	 */
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Get SharedPreferences editor and shared preferences
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPrefs.edit();

		// Put pref value and commit changes
		editor.putBoolean(getString(R.string.pref_key_music), isChecked);
		// commit writes synchronously, so the new value is stored before this callback returns.
		editor.commit();
	}

	/** Initializes the activity, assigns values, and adds listeners */
	@Override
	public final void onCreate(Bundle savedInstanceState) {

		// Get the current night mode filter
		SceneViewController.NightFilterMode currentNightMode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(getApplicationContext());
		// Every branch of the switch below, including default, overwrites this, so the 0 is never
		// passed to getColor.
		int dividerColorId = 0;

		// Style activity based on current night mode filter style
		switch (currentNightMode) {
			case RED_FILTER:
				setTheme(R.style.PreferencesTheme_Red);
				dividerColorId = R.color.teDarkestNightRed;
				break;
			case GREEN_FILTER:
				setTheme(R.style.PreferencesTheme_Green);
				dividerColorId = R.color.teDarkestNightGreen;
				break;
			case NO_FILTER:
			default:
				setTheme(R.style.PreferencesTheme);
				dividerColorId = R.color.teDarkDarkGrey;
				break;
		}

		// setTheme runs before super.onCreate and setContentView so the chosen night theme styles
		// every inflated view.
		super.onCreate(savedInstanceState);

		// Set view
		setContentView(R.layout.activity_sounds);

		// Land in portrait, only response to this orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Populate custom action bar layout
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// The title and back button looked up next live in this custom action bar layout, so it
		// must be set before those findViewById calls.
		getActionBar().setCustomView(R.layout.layout_actionbar);

		// Set up action bar title
		TextView titleView = (TextView) findViewById(R.id.actionbar_title);
		Resources resources = getResources();
		titleView.setText(resources.getString(R.string.pref_music_sounds));

		// Create a listener for the back button that simulates
		// physical back button click
		 TEImageButton backButton = (TEImageButton) findViewById(R.id.actionbar_back_button);
		 backButton.setOnClickListener(new ManualInputClickListener(11, this));

		// Get SharedPreferences to see if the music is currently playing
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Initialize on/off switch and set value
		musicSwitch = (Switch) findViewById(R.id.musicOnOffSwitch);
		// When the key has never been written, the switch shows the resource default.
		boolean musicPrefValue = 
				sharedPrefs.getBoolean(getString(R.string.pref_key_music),
										getResources().getBoolean(R.bool.pref_key_music_default));

		musicSwitch.setChecked(musicPrefValue);

		// The listener is attached after setChecked, so showing the stored value does not fire
		// onCheckedChanged and write it back.
		musicSwitch.setOnCheckedChangeListener(this);

		// Set up the sounds list view
		items = new ArrayList(2);
		// onItemClick identifies rows by these labels, compared ignoring case. The two labels must
		// differ and must match the strings checked there.
		items.add(resources.getString(R.string.pref_sounds_ui_sounds));
		items.add(resources.getString(R.string.pref_sounds_beacon));
		adapter = new SoundsListAdapter(this, this, items);
		listView = (ListView) findViewById(R.id.soundsEffectsListView);
		listView.setAdapter(adapter);

		listView.setClickable(true);
		listView.setOnItemClickListener(this);
		listView.setDivider(new ColorDrawable(resources.getColor(dividerColorId)));
		listView.setDividerHeight(1);
	}

	/**
	 * Handles when a list item is clicked
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public final void onItemClick(AdapterView parent, final View view, int position,
			long id) {

		// Every item in the list is a String, so this cast holds for any row.
		String currentItem = (String) parent.getAdapter().getItem(position);
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		if (currentItem.equalsIgnoreCase(getResources().getString(R.string.pref_sounds_ui_sounds))) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			String key = getResources().getString(R.string.pref_key_sounds);
			// Toggle. An unset key reads as the resource default, so the first tap stores the
			// opposite of that default.
			editor.putBoolean(key, !sharedPrefs.getBoolean(key, getResources().getBoolean(R.bool.pref_key_sounds_default)));
			editor.commit();
		} else if (currentItem.equalsIgnoreCase(getResources().getString(R.string.pref_sounds_beacon))) {
			String key = getResources().getString(R.string.pref_key_beacon);
			boolean originalValue = sharedPrefs
					.getBoolean(key, getResources().getBoolean(R.bool.pref_key_beacon_default));

			// The beacon can be toggled in the paid or preinstalled builds, or when an accessory is present
			if ((getPackageName().equals("com.t11.skyview") || getPackageName().equals("com.t11.skyview.preinstall")) || (HardwareAccessory.getRegisteredCount(this) > 0)) {
				// Toggle the beacon
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putBoolean(key, !originalValue);
				editor.commit();
			} else {
				// Explain why the beacon can't be activated
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.layout_toast_accessories_error, (ViewGroup) findViewById(R.id.custom_toast_layout_accessories_error_root));

				// Title text
				TextView titleTextView = (TextView) layout.findViewById(R.id.toastAccessoriesErrorTitleTextView);
				titleTextView.setText(getResources().getString(R.string.sounds_title_no_hardware_cant_activate_beacon));

				// Subtitle text
				TextView subtitleTextView = (TextView) layout.findViewById(R.id.toastAccessoriesErrorTextView);
				subtitleTextView.setText(getResources().getString(R.string.sounds_description_no_hardware_cant_activate_beacon));

				AlertDialog.Builder builder = new AlertDialog.Builder(SoundsActivity.this);
				builder.setCancelable(true);
				builder.setView(layout);
				// The dialog is cancelable, so back or a tap outside closes it without calling
				// either button listener.
				builder.setPositiveButton(getResources().getString(android.R.string.ok), new SoundsDialogClickListener(this, 0));
				builder.setNeutralButton(getResources().getString(R.string.accessories_learn_more), new SoundsDialogClickListener(this, 1));
				builder.create().show();
			}
		}

		// Update list view
		adapter.notifyDataSetChanged();
	}

	/**
	 * Handles when title bar back button is pressed
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Up/Home goes through onBackPressed so it gets the same animation and orientation reset
		// as the hardware back button.
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			this.onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
