package com.t11.skyview.view.accessories;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController;

import app.ui2.DialogButtonListener;

import accessory.AddNewClickListener;

/**
 * The main view for adding new accessories. This view shows the different
 * options for starting a registration process involving the QR scanner, the
 * manual input, and the QR scanner help.
 */
public class AccessoriesAddNewActivity extends Activity {

	public static final int DEFAULT_CODE = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		// Configure the theme
		switch (SceneViewController.NightFilterMode.readDefaultSharedPreferences(getApplicationContext())) {
		// The theme must be set before super.onCreate so the layout inflates with it.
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

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accessories_add_new);

		// Lock to portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Configure the action bar
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.layout_actionbar);
		((TextView) findViewById(R.id.actionbar_title)).setText(getResources().getString(R.string.accessories_add_new));
		findViewById(R.id.actionbar_back_button).setOnClickListener(new AddNewClickListener(this,
				0));

		// Attach the button view listeners (especially QR scanner and help)
		final Button accessoriesScanQRButton = (Button) findViewById(R.id.accessoriesScanQRButton);
		// The listener is attached, but the button is disabled right after, so it does not
		// respond. The 0.25 alpha shows that state.
		accessoriesScanQRButton.setOnClickListener(new AddNewClickListener(this,
				1));

		// Disable the accessories QR scanner button
		accessoriesScanQRButton.setEnabled(false);

		// Change the scanner QR button's transparency when disabled.
		accessoriesScanQRButton.setAlpha(0.25f);

		findViewById(R.id.accessoriesInputCodeButton).setOnClickListener(new AddNewClickListener(this,
				2));
		findViewById(R.id.accessoriesLostCodeButton).setOnClickListener(new AddNewClickListener(this,
				3));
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
		overridePendingTransition(R.animator.show_previous, R.animator.close_next);

		// The portrait lock is released after finishing so the previous screen can rotate again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/**
	 * QR code scanner launch. Alerts the user when the device has no camera.
	 * 
	 * @param view
	 *            The view that was clicked.
	 */
	public void launchQRScanner(View view) {

		// This only acts when the device has no camera. With a camera present, nothing is launched
		// here.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

			// The camera is absent on the device, alert the user.
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.layout_toast_accessories_error,
					(ViewGroup) findViewById(R.id.custom_toast_layout_accessories_error_root));
			TextView titleTextView = (TextView) layout.findViewById(R.id.toastAccessoriesErrorTitleTextView);
			titleTextView.setText(getResources().getString(R.string.accessories_add_new_scan_error_title));
			TextView messageTextView = (TextView) layout.findViewById(R.id.toastAccessoriesErrorTextView);
			messageTextView.setText(getResources().getString(R.string.accessories_add_new_no_camera_error));

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setView(layout);
			builder.setPositiveButton(getResources().getString(android.R.string.ok), new DialogButtonListener(
					2, this));

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Scanner launch; does nothing.
	 * 
	 * @param view
	 *            The view that was clicked.
	 */
	public void launchScanner(View view) {
	}

	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Request code 21 is the manual input result. Every other code is ignored.
		switch (requestCode) {
		case 21:

			// Here the code will be passed back in a manual input scenario. We convert
			// the raw input code here and return it. The Accessories activity will
			// eventually handle this input.
			if (resultCode == Activity.RESULT_OK) {

				final String inputData = data.getStringExtra("key_manual_input_response_string");

				// Create a new intent for the response
				Intent response = new Intent();

				// Add an extra bundled string upon successful result code
				Bundle responseBundle = new Bundle();
				// The "?hw=" prefix gives the input the same shape as a scanned code, so
				// AccessoriesActivity's split on '?' yields "hw=<code>". For example, 8356 becomes
				// "?hw=8356", which yields "hw=8356". A missing extra becomes "?hw=null", which
				// matches no known SKU.
				responseBundle.putString("scanner_response_string", "?hw=" + inputData);
				response.putExtras(responseBundle);
				// The result is set before onBackPressed finishes this activity, so it is
				// delivered to the caller.
				setResult(11, response);

				// Return back to the Accessories view
				onBackPressed();
			}
			break;
		default:
			break;
		}
	}
}
