/*
 * Lists the accessories whose bits are set in the stored registration bitmask, lets the user
 * activate one, and turns navigator mode on or off through a switch. onCreate builds one
 * HardwareAccessory per set bit and hands the list to an AccessoryListAdapter. onActivityResult
 * later parses a "?hw=..." response string: it either activates a matching listed device, or adds,
 * stores and activates a new one. activateAccessory, onItemClick and the switch listener all
 * change activation flags on the adapter's list, then call notifyDataSetChanged so the rows
 * redraw.
 */
package com.t11.skyview.view.accessories;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

import com.t11.skyview.MainActivity;
import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController;

import java.util.ArrayList;
import java.util.List;

import accessory.AccessoryDialogListener;
import accessory.AccessoryListAdapter;
import accessory.NavigationClickListener;

/**
 * The main view for accessories. Lists the registered accessory devices and
 * toggles the navigator mode.
 */
public class AccessoriesActivity extends Activity implements AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Shows whether navigator mode is on; checking it from code runs onCheckedChanged whenever the
	 * state actually changes.
	 */
	public Switch navigatorModeSwitch;
	/**
	 * Holds the list of HardwareAccessory rows; every method here reads and changes that list in
	 * place.
	 */
	public AccessoryListAdapter accessoryAdapter;
	public ListView accessoriesListView;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Get the night mode divider color
		int dividerColorRes = R.color.teDarkDarkGrey;

		// The theme must be set before super.onCreate and setContentView so the inflated views use
		// it; the divider colour chosen here is applied to the list further down, with dark grey
		// for any mode other than red or green.
		switch (SceneViewController.NightFilterMode.readDefaultSharedPreferences(getApplicationContext())) {
		case RED_FILTER:
			dividerColorRes = R.color.teDarkestNightRed;
			setTheme(R.style.PreferencesTheme_Red);
			break;
		case GREEN_FILTER:
			dividerColorRes = R.color.teDarkestNightGreen;
			setTheme(R.style.PreferencesTheme_Green);
			break;
		default:
			setTheme(R.style.PreferencesTheme);
			break;
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accessories);

		// Lock to portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Configure the action bar
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.layout_actionbar);
		((TextView) findViewById(R.id.actionbar_title)).setText(getResources().getString(R.string.pref_accessories));
		findViewById(R.id.actionbar_back_button)
				.setOnClickListener(new NavigationClickListener(this, 0));

		// Grab the switch view
		navigatorModeSwitch = (Switch) findViewById(R.id.navigatorModeSwitch);
		// The initial state is set before the listener is attached, so restoring it does not run
		// onCheckedChanged or pop up the no-hardware dialog.
		navigatorModeSwitch.setChecked(HardwareAccessory.getActiveCount() > 0);
		navigatorModeSwitch.setOnCheckedChangeListener(this);

		// Configure the accessories list adapter
		final Context context = getApplicationContext();
		final ArrayList<HardwareAccessory> accessories = new ArrayList<HardwareAccessory>();
		// Each set bit adds one row, in the fixed order telescope, deluxe telescope, binoculars,
		// spotting scope; an empty mask gives an empty list and no rows.
		int bitmask = HardwareAccessory.getCurrentAccessoryRegisteredBitmask(this);

		if ((bitmask & HardwareAccessory.ACCESSORY_TYPE_TELESCOPE) > 0) {
			HardwareAccessory newAccessory = new HardwareAccessory(HardwareAccessory.ACCESSORY_TYPE_TELESCOPE);
			accessories.add(newAccessory);
		}

		if ((bitmask & HardwareAccessory.ACCESSORY_TYPE_DELUXE_TELESCOPE) > 0) {
			HardwareAccessory newAccessory = new HardwareAccessory(HardwareAccessory.ACCESSORY_TYPE_DELUXE_TELESCOPE);
			accessories.add(newAccessory);
		}

		if ((bitmask & HardwareAccessory.ACCESSORY_TYPE_BINOCULARS) > 0) {
			HardwareAccessory newAccessory = new HardwareAccessory(HardwareAccessory.ACCESSORY_TYPE_BINOCULARS);
			accessories.add(newAccessory);
		}

		if ((bitmask & HardwareAccessory.ACCESSORY_TYPE_SPOTTING_SCOPE) > 0) {
			HardwareAccessory newAccessory = new HardwareAccessory(HardwareAccessory.ACCESSORY_TYPE_SPOTTING_SCOPE);
			accessories.add(newAccessory);
		}

		accessoryAdapter = new AccessoryListAdapter(this, context, accessories);

		// Attach the adapter to the list view
		accessoriesListView = (ListView) findViewById(R.id.accessoriesListView);
		accessoriesListView.setAdapter(accessoryAdapter);
		accessoriesListView.setClickable(true);

		// Configure the list view with dividers that match the theme
		accessoriesListView.setDivider(new ColorDrawable(getResources().getColor(dividerColorRes)));
		// Draws a one-pixel divider line between rows.
		accessoriesListView.setDividerHeight(1);
		accessoriesListView.setOnItemClickListener(this);

		// The add-new button and the back button use the same listener class, told apart by the
		// integer 1 versus 0.
		findViewById(R.id.accessoriesAddNewButton).setOnClickListener(new NavigationClickListener(this,
				1));
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public final void onBackPressed() {
		super.onBackPressed();
		finish();
		// Plays the back transition and releases the portrait lock set in onCreate.
		overridePendingTransition(R.animator.show_previous, R.animator.close_next);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		// A null intent, such as when the child screen closed without a result, leaves the list
		// untouched.
		if (data != null) {
			if (requestCode > 0) {
				final Bundle scannerResponse = data.getExtras();
				String scannerResponseString = scannerResponse.getString("scanner_response_string");

				if (scannerResponseString != null) {
					// Only request code 11 with a non-empty response string is handled; anything
					// else is ignored without a message.
					if (requestCode == 11 && scannerResponseString.length() > 0) {

						// Check if the response contains a known hardware SKU.
						String[] tokens = scannerResponseString.split("\\?");
						// Splitting on '?' puts the hardware part in the second token: "?hw=8356"
						// gives ["", "hw=8356"], so hardwareTemp becomes "hw=8356". A string with
						// no '?' yields one token and is treated as unknown.
						String hardwareTemp = "";
						// Matching is case-insensitive against four accepted SKU strings, so
						// "HW=8356" is accepted as well.
						boolean isKnownHardwareType = false;
						if (tokens.length > 1) {
							hardwareTemp = tokens[1];
							if (hardwareTemp != null && hardwareTemp.length() > 0) {
								isKnownHardwareType = hardwareTemp.equalsIgnoreCase("hw=8356");
								if (hardwareTemp.equalsIgnoreCase("hw=8457")) {
									isKnownHardwareType = true;
								}
								if (hardwareTemp.equalsIgnoreCase("hw=8245")) {
									isKnownHardwareType = true;
								}
								if (hardwareTemp.equalsIgnoreCase("hw=8134")) {
									isKnownHardwareType = true;
								}

							}
						}

						if (isKnownHardwareType) {
							// A listed device whose type maps to the scanned SKU is only
							// activated, not added again, and the method returns before any
							// registration or dialog.
							for (HardwareAccessory accessory : (List<HardwareAccessory>) accessoryAdapter.accessories) {
								String sku = "";
								// Type values 1, 2, 4 and 8 map to SKU strings; any other type
								// keeps an empty sku, which never equals the non-empty
								// hardwareTemp.
								switch (accessory.getType()) {
								case 1:
									sku = "hw=8356";
									break;
								case 2:
									sku = "hw=8134";
									break;
								case 4:
									sku = "hw=8245";
									break;
								case 8:
									sku = "hw=8457";
									break;
								}

								if (sku.equalsIgnoreCase(hardwareTemp)) {
									activateAccessory(accessory);
									return;
								}
							}

							// This is a new hardware type not yet found in our
							// record. The user is trying to register some new
							// device.
							int newRegisteredBitmask = 0;
							// Same SKU-to-bit mapping as the switch above, in reverse; since
							// isKnownHardwareType is true here, one branch always matches and the
							// bit is not left at 0.
							if (hardwareTemp.equalsIgnoreCase("hw=8356")) {
								newRegisteredBitmask = 1;
							} else if (hardwareTemp.equalsIgnoreCase("hw=8134")) {
								newRegisteredBitmask = 2;
							} else if (hardwareTemp.equalsIgnoreCase("hw=8245")) {
								newRegisteredBitmask = 4;
							} else if (hardwareTemp.equalsIgnoreCase("hw=8457")) {
								newRegisteredBitmask = 8;
							}

							HardwareAccessory newDevice = new HardwareAccessory(newRegisteredBitmask);
							// The row is added before activateAccessory so that, when that call
							// checks the switch, onCheckedChanged sees a non-empty list and shows
							// no no-hardware dialog.
							accessoryAdapter.accessories.add(newDevice);

							// Store this new type so it is remembered next
							// time the view appears
							final Context context = MainActivity.appContext;
							final SharedPreferences sharedprefs = PreferenceManager.getDefaultSharedPreferences(context);
							final SharedPreferences.Editor prefEditor = sharedprefs.edit();
							// The new bit is ORed into the stored mask, so earlier registrations
							// are kept: a stored 1 with a new 4 becomes 5. commit writes
							// synchronously, so the next onCreate rebuilds the list with the new
							// row.
							prefEditor.putInt(context.getString(R.string.pref_key_accessory_registered_bitmask),
									HardwareAccessory.getCurrentAccessoryRegisteredBitmask(MainActivity.appContext) | newRegisteredBitmask);
							prefEditor.commit();

							// Activate the new hardware type.
							activateAccessory(newDevice);

							accessoryAdapter.notifyDataSetChanged();

							// Alert the user that they are activating this
							// device.
							LayoutInflater inflater = getLayoutInflater();
							// The toast layout is reused as the dialog body; only the title and
							// message text differ between the registration notice and the
							// invalid-SKU error.
							View layout = inflater.inflate(R.layout.layout_toast_accessories_error,
									(ViewGroup) findViewById(R.id.custom_toast_layout_accessories_error_root));

							TextView titleTextView = (TextView) layout
									.findViewById(R.id.toastAccessoriesErrorTitleTextView);
							titleTextView.setText(getResources().getString(R.string.accessories_new_registration_title));
							TextView messageTextView = (TextView) layout.findViewById(R.id.toastAccessoriesErrorTextView);
							messageTextView.setText(getResources().getString(R.string.accessories_new_registration_warning));

							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setCancelable(true);
							builder.setView(layout);
							builder.setNegativeButton(getResources().getString(android.R.string.ok),
									new AccessoryDialogListener(this, 0));
							AlertDialog alert = builder.create();
							alert.show();
						} else {
							// Reached when the second token is missing or is not one of the
							// accepted SKUs; this dialog offers a help button besides OK.
							LayoutInflater inflater = getLayoutInflater();
							View layout = inflater.inflate(R.layout.layout_toast_accessories_error,
									(ViewGroup) findViewById(R.id.custom_toast_layout_accessories_error_root));

							TextView titleTextView = (TextView) layout
									.findViewById(R.id.toastAccessoriesErrorTitleTextView);
							titleTextView.setText(getResources().getString(R.string.accessories_invalid_sku_title_error));
							TextView messageTextView = (TextView) layout.findViewById(R.id.toastAccessoriesErrorTextView);
							messageTextView.setText(getResources().getString(R.string.accessories_invalid_sku_error));

							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setCancelable(true);
							builder.setView(layout);
							builder.setNegativeButton(getResources().getString(android.R.string.ok),
									new AccessoryDialogListener(this, 1));
							builder.setPositiveButton(getResources().getString(R.string.accessories_help_button),
									new AccessoryDialogListener(this, 2));
							AlertDialog alert = builder.create();
							alert.show();
						}
					}
				}
			}
		}
	}

	/**
	 * Activate a single accessory device.
	 * 
	 * @param accessory
	 *            the accessory to activate
	 */
	public final void activateAccessory(final HardwareAccessory accessory) {
		accessory.setActivated(true);

		// Make sure this is turned on when a device is activated.
		navigatorModeSwitch.setChecked(true);
		accessoryAdapter.notifyDataSetChanged();
		// The beacon preference is set to true on each activation and committed synchronously.
		final SharedPreferences sharedprefs = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor prefEditor = sharedprefs.edit();
		prefEditor.putBoolean(getResources().getString(R.string.pref_key_beacon), true);
		prefEditor.commit();
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking the switch with an empty list shows a dialog saying there is nothing to
		// activate; this method does not change the switch state itself.
		if (isChecked) {
			// Check if there are no registered accessories yet.
			if (accessoryAdapter.accessories.size() <= 0) {
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.layout_toast_accessories_error, (ViewGroup) findViewById(R.id.custom_toast_layout_accessories_error_root));

				TextView titleTextView = (TextView) layout.findViewById(R.id.toastAccessoriesErrorTitleTextView);
				titleTextView.setText(getResources().getString(R.string.accessories_navigator_mode_title_no_hardware_to_activate));
				TextView messageTextView = (TextView) layout.findViewById(R.id.toastAccessoriesErrorTextView);
				messageTextView.setText(getResources().getString(R.string.accessories_navigator_mode_no_hardware_to_activate));

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(true);
				builder.setView(layout);
				builder.setPositiveButton(getResources().getString(android.R.string.ok), new AccessoryDialogListener(this, 3));
				AlertDialog alert = builder.create();
				alert.show();
			}
		} else {

			// Deactivate all accessories.
			for (HardwareAccessory accessory : (List<HardwareAccessory>) accessoryAdapter.accessories) {
				// Turning the switch off clears the flag on every row, whatever its type.
				accessory.setActivated(false);
			}
			accessoryAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Tapping a row turns navigator mode on first. Activating it clears any other active row.
		if (!navigatorModeSwitch.isChecked()) {
			// A tapped row means the list is non-empty, so checking the switch here runs
			// onCheckedChanged without the no-hardware dialog.
			navigatorModeSwitch.setChecked(true);
		}
		
		// position indexes straight into the adapter's list, so the list order must match the rows
		// as shown.
		HardwareAccessory accessory = (HardwareAccessory) accessoryAdapter.accessories.get(position);
		accessory.setActivated(true);
		accessoryAdapter.notifyDataSetChanged();
	}
}
