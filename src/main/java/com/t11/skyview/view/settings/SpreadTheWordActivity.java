package com.t11.skyview.view.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.location.SpreadTheWordDialogListener;
import app.location.SpreadTheWordListAdapter;

import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.custom.TEImageButton;

import app.listener.ManualInputClickListener;

import java.util.ArrayList;

import util.AppLog;

/**
 * Settings screen with two rows: share a text message through any app that accepts plain text, or
 * open the store review page for this edition.
 */
public class SpreadTheWordActivity extends Activity implements
		android.widget.AdapterView.OnItemClickListener {

	/**
	 * Sentinel for "no tint". 0 is also the ARGB value of fully transparent black, so a night
	 * color that resolved to 0 would also leave the image untinted.
	 */
	public final static int NO_COLOR = 0;

	public ArrayList items;

	public ListView listView;

	public SpreadTheWordListAdapter adapter;

	/** Opens a web page to the given URL */
	public final void openUrl(String url) {
		// startActivity throws ActivityNotFoundException when no installed app can handle the URL.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
		overridePendingTransition(R.animator.show_next, R.animator.close_previous);
	}

	/**
	 * Required code to handle back button pressed events so the animations
	 * work
	 */
	@Override
	public final void onBackPressed() {
		super.onBackPressed();
		this.finish();
		this.overridePendingTransition(R.animator.show_previous,
				R.animator.close_next);
		// Lose any orientation changes that occurred, return to default
		// orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/** Initializes the activity, assigns values, and adds listeners */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public final void onCreate(Bundle savedInstanceState) {

		// Get the current night mode filter
		SceneViewController.NightFilterMode currentNightMode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(getApplicationContext());
		// Stays NO_COLOR for NO_FILTER, which leaves the header image untinted.
		int currentNightColor = NO_COLOR;
		int dividerColorId = 0;

		// Style activity based on current night mode filter style
		switch (currentNightMode) {
			case RED_FILTER:
				setTheme(R.style.PreferencesTheme_Red);
				currentNightColor = this.getResources().getColor(R.color.teNightRed);
				dividerColorId = R.color.teDarkestNightRed;
				break;
			case GREEN_FILTER:
				setTheme(R.style.PreferencesTheme_Green);
				currentNightColor = this.getResources().getColor(R.color.teNightGreen);
				dividerColorId = R.color.teDarkestNightGreen;
				break;
			case NO_FILTER:
			default:
				setTheme(R.style.PreferencesTheme);
				dividerColorId = R.color.teDarkDarkGrey;
				break;
		}

		// The theme is set before super.onCreate and setContentView so it applies to the inflated
		// layout.
		super.onCreate(savedInstanceState);

		// Set view
		setContentView(R.layout.activity_spreadtheword);

		// Land in portrait, only response to this orientation
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Populate custom action bar layout
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.layout_actionbar);

		// Set up action bar title
		TextView titleView = (TextView) findViewById(R.id.actionbar_title);
		Resources resources = this.getResources();
		titleView.setText(resources.getString(R.string.pref_spreadtheword));

		// Create a listener for the back button that simulates
		// physical back button click
		TEImageButton backButton = (TEImageButton) findViewById(R.id.actionbar_back_button);
		backButton.setOnClickListener(new ManualInputClickListener(12, this));
		
		// Tint the image according to the current night mode
		ImageView spreadTheWordImageView = (ImageView)findViewById(R.id.spreadTheWordImageView);
		
		if (currentNightMode != SceneViewController.NightFilterMode.NO_FILTER && currentNightColor != NO_COLOR)
		{
			// MULTIPLY scales each image channel by the night color. White pixels become the night
			// color and black pixels stay black.
			spreadTheWordImageView.setColorFilter(currentNightColor, PorterDuff.Mode.MULTIPLY);
		}

		// Initialize the spread the word list
		items = new ArrayList(3);
		// onItemClick matches these labels ignoring case. Each must stay distinct and match the
		// strings checked there.
		items.add(resources.getString(R.string.spreadtheword_share_row));
		items.add(resources.getString(R.string.about_review));
		adapter = new SpreadTheWordListAdapter(this, this, items);
		listView = (ListView) findViewById(R.id.spreadTheWordListView);
		listView.setAdapter(adapter);
		listView.setClickable(true);
		listView.setOnItemClickListener(this);

		listView.setDivider(new ColorDrawable(resources.getColor(dividerColorId)));
		listView.setDividerHeight(1);
	}

	/** Handles clicks to items in the list */
	@SuppressWarnings("rawtypes")
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {

		// All rows are Strings, so the cast holds.
		String currentItem = (String) parent.getAdapter().getItem(position);

		// Paid and preinstalled builds link to the paid store page,
		// other builds to the free one
        boolean isProEdition = ((getPackageName().equals("com.t11.skyview") || getPackageName().equals("com.t11.skyview.preinstall")) ? true : false);

		// Handle clicks on the Review item
		if (currentItem
				.equalsIgnoreCase(getResources().getString(R.string.about_review)))
		{
			// If device supports multiple stores, provide a menu option to
			// choose one to send the user to
			if (AppLog.hasAmazonAppstore(this) && AppLog.hasGooglePlay(this))
			{
				// The user picks a store only when both are present. Otherwise the store is chosen
				// without asking.
				AlertDialog.Builder builder = AppLog.createStoreDialogBuilder(this);

				builder.setPositiveButton(getString(R.string.store_amazon), new SpreadTheWordDialogListener(this, isProEdition, 1))
						.setNegativeButton(getString(R.string.store_google), new SpreadTheWordDialogListener(this, isProEdition, 0));

				// Create the dialog
				builder.create().show();
			}
			// Else, if device supports Amazon store, send user to Amazon store.
			else if (AppLog.hasAmazonAppstore(this)) {
				if (isProEdition) {
					openUrl(getString(R.string.market_amazon_skyview_paid));
				} else {
					openUrl(getString(R.string.market_amazon_skyview_free));
				}
			}
			
			// Otherwise send the user to the Google Play Store.
			else {
				// Also reached when neither store is detected, so Google Play is the fallback.
				if (isProEdition) {
					openUrl(getString(R.string.market_skyview_paid));
				} else {
					openUrl(getString(R.string.market_skyview_free));
				}
			}

		}
		// If the share button is pressed, start a share intent
		else if (currentItem.equalsIgnoreCase(getResources().getString(
						R.string.spreadtheword_share_row)))
		{
			// Initialize intent for sharing
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);

			// Set mime type and extra text
			sharingIntent.setType("text/plain");
			// EXTRA_TEXT carries the message. The chooser below asks the user to pick the
			// receiving app each time.
			sharingIntent.putExtra(Intent.EXTRA_TEXT,
					getResources().getString(R.string.spreadtheword_twitter));

			// Start share intent
			startActivity(Intent.createChooser(
					sharingIntent,
					getResources().getString(R.string.pref_spreadtheword)));
		}
	}

	/**
	 * Handles when title bar back button is pressed
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Up/Home goes through onBackPressed for the same animation and orientation reset.
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			this.onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
