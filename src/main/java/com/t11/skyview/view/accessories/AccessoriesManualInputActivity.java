/*
 * Shows a portrait screen, themed to match the night filter mode, where the user types an
 * accessory code by hand. onCreate attaches a ManualInputTextWatcher to the edit field, focuses
 * the field and asks for the soft keyboard. The back button goes through a
 * ManualInputClickListener, and leaving the screen finishes it with the shared back transition.
 */
package com.t11.skyview.view.accessories;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController;

import app.listener.ManualInputClickListener;

import app.ui.ManualInputTextWatcher;

/**
 * The activity that manages the input dialog for the manual code input.
 */
public class AccessoriesManualInputActivity extends Activity {

	public EditText inputEditText;
	/**
	 * Built when the activity object is constructed, from this activity and the integer 1, then
	 * attached to the field in onCreate.
	 */
	public final ManualInputTextWatcher inputWatcher = new ManualInputTextWatcher(this,
			1);

	@Override
	public final void onCreate(final Bundle savedInstanceState) {

		// Configure the theme
		switch (SceneViewController.NightFilterMode.readDefaultSharedPreferences(getApplicationContext())) {
		// The theme is applied before super.onCreate so the views inflated below use it; modes
		// other than red or green get the default theme.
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
		setContentView(R.layout.activity_accessories_manual_input);

		// Lock to portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Configure the action bar
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.layout_actionbar);
		((TextView) findViewById(R.id.actionbar_title)).setText(getResources().getString(
				R.string.accessories_manual_input_title));
		findViewById(R.id.actionbar_back_button)
				.setOnClickListener(new ManualInputClickListener(2, this));

		inputEditText = (EditText) findViewById(R.id.accessoriesManualInputEditText);
		inputEditText.addTextChangedListener(inputWatcher);
		// The field takes focus first so that the showSoftInput call below is aimed at the view
		// that holds input focus.
		inputEditText.requestFocus();

		// Open up the text edit area
		final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// getSystemService may return null, in which case the keyboard is simply not requested.
		if (inputMethodManager != null) {
			inputMethodManager.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
		}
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

		// Releases the portrait lock set in onCreate.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
