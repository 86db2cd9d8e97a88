package com.t11.skyview.view.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.location.TutorialPagerAdapter;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.scene.UserLocationManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Swipeable tutorial shown until completeTutorial marks it seen. The activity is also the pager's
 * page listener, and it keeps a restart flag shared by onStop and onResume.
 */
@SuppressWarnings("WeakerAccess")
public class TutorialActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

	// The start page to be displayed
	public final static int START_PAGE = 0;

	// Tutorial components
	public ViewPager pager;
	public ArrayList slideDrawables;
	// List of tutorial titles and subtitles for each screen
	public ArrayList titles;
	public ArrayList subtitles;
	public ArrayList imageLabels;
	public ArrayList buttonActions;

	// Tutorial page counter
	public int pageCount;

	/**
	 * Handles when device back button is pressed during the tutorial
	 * 
	 * Back takes the user to the previous tutorial page, unless the user is on
	 * the first page, at which point the device home screen is shown.
	 */
	@Override
	public final void onBackPressed() {
		// On the first page, back opens the home screen instead of finishing, so this activity
		// stays in its task.
		if (pager.getCurrentItem() == 0) {
			// Show home screen if user pressed back button
			// hardware button while on first page
			// of the tutorial
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);

		} else {
			// If user pressed back from page 2+ go to previous page
			int currentPage = pager.getCurrentItem();
			if (currentPage > 0) {
				pager.setCurrentItem(currentPage - 1);
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		// Get the night filter mode saved by the user
		SceneViewController.NightFilterMode currentNightMode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(getApplicationContext());

		switch (currentNightMode) {
			case RED_FILTER:
				setTheme(R.style.PreferencesTheme_Red);
				break;
			case GREEN_FILTER:
				setTheme(R.style.PreferencesTheme_Green);
				break;
			case NO_FILTER:
			default:
				setTheme(R.style.PreferencesTheme);
				break;
		}

		// Force a font scale of 1.0 for the tutorial, ignoring the
		// user's text size setting.
		Configuration config = getResources().getConfiguration();
		// This runs before super.onCreate and setContentView so the inflated text uses it. Setting
		// scaledDensity to density makes sp sizes equal dp sizes. With density 2.0, scaledDensity
		// becomes 2.0 whatever the user's text size.
		config.fontScale = 1.0f;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		metrics.scaledDensity = config.fontScale * metrics.density;
		getBaseContext().getResources().updateConfiguration(config, metrics);

		super.onCreate(savedInstanceState);

		// Land in portrait, only response to this orientation
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Set the tutorial's layout
		setContentView(R.layout.activity_tutorial);

		// Remove the titlebar from displaying
		getActionBar().hide();
		Resources resources = this.getResources();
		titles = new ArrayList(Arrays.asList(resources
				.getStringArray(R.array.tutorial_title_array)));
		subtitles = new ArrayList(Arrays.asList(resources
				.getStringArray(R.array.tutorial_subtitle_array)));
		imageLabels = new ArrayList(Arrays.asList(resources
				.getStringArray(R.array.tutorial_image_accessibility_label_array)));
		buttonActions = new ArrayList(Arrays.asList(resources
				.getStringArray(R.array.tutorial_accessibility_button_action_array)));

		this.slideDrawables = new ArrayList<>();

		// With the two slides added here, pageCount below is 2 + 2 = 4, so two pages have no entry
		// in this list.
		this.slideDrawables.add(resources
				.getDrawable(R.drawable.tutorial_slide_2));
		this.slideDrawables.add(resources
				.getDrawable(R.drawable.tutorial_slide_3));

		// Total number of tutorial pages
		this.pageCount = slideDrawables.size() + 2;

		// Sets up the tutorial pager
		pager = (ViewPager) findViewById(R.id.tutorialPager);
		// The page callbacks this activity receives are the empty ones at the end of the class.
		pager.setOnPageChangeListener(this);

		// Set up the page adapter to handle swiping through the tutorial
		TutorialPagerAdapter adapter = new TutorialPagerAdapter(
				this, getSupportFragmentManager());
		pager.setAdapter(adapter);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			this.onBackPressed();
			return true;

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Paired with onStop. If the activity was stopped before the tutorial was seen, the pager gets
	 * a fresh adapter here that rebuilds its pages. The flag is cleared first, so this happens
	 * once per stop.
	 */
	@Override
	public final void onResume() {
		SharedPreferences defaultPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		// This literal key must match the one written in onStop.
		boolean shouldRestartActivity = defaultPrefs.getBoolean(
				"tutorialActivity.requiresRestart", false);

		if (shouldRestartActivity) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this)
					.edit();
			editor.putBoolean("tutorialActivity.requiresRestart",
					false);
			editor.commit();

			// Set up the page adapter to handle swiping through the Tutorial.
			TutorialPagerAdapter adapter = new TutorialPagerAdapter(
					this, getSupportFragmentManager());
			pager.setAdapter(adapter);
		}

		super.onResume();

	}

	/**
	 * Handles events where the tutorial is forced to 'close' by another
	 * activity
	 */
	@Override
	public final void onStop() {
		// Sets the restart flag only while the tutorial is unseen. Once completeTutorial has
		// stored the seen flag, stopping leaves the restart flag alone.
		SharedPreferences defaultPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		boolean tutorialWasSeen = defaultPrefs.getBoolean(
				getString(R.string.pref_key_tutorial_was_seen), false);

		if (!tutorialWasSeen) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this)
					.edit();
			editor.putBoolean("tutorialActivity.requiresRestart",
					true);
			editor.commit();
		}

		super.onStop();
	}

	/**
	 * Required to implement page listener interfaces, nothing to do as the
	 * pages are simple images.
	 */
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Handles when the tutorial is being completed and closed. Upon completion
	 * the shared preferences are updated to reflect the user seeing the
	 * tutorial, and the new preference values are saved.
	 */
	public final void completeTutorial() {
		// Mark that the tutorial was completed
		SharedPreferences defaultPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = defaultPrefs.edit();
		// Written before finish, so the onStop that follows finds the tutorial seen and does not
		// set the restart flag.
		editor.putBoolean(getString(R.string.pref_key_tutorial_was_seen), true);
		editor.commit();

		// Report success to the caller
		setResult(Activity.RESULT_OK, new Intent());

		// setResult comes before finish so the caller receives RESULT_OK.
		this.finish();
		this.overridePendingTransition(R.animator.show_previous,
				R.animator.close_next);
		// Lose any orientation changes that occurred, return to default
		// orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		// Track analytics when user completes the tutorial
		FirebaseAnalytics.getInstance(this).logEvent("tutorial_complete", null);

		// Runs after finish is requested. The activity is still a usable Context until it is
		// destroyed.
		UserLocationManager.logLocationPermissionStatus(this);
	}

	/**
	 * Required to implement page listener interfaces, nothing to do as the
	 * pages are simple images.
	 * 
	 * @param position
	 *            this parameter is ignored
	 */
	@Override
	public final void onPageSelected(int position) {
		// Nothing extra needs to happen as the UI is simple images
	}

	/**
	 * Required to implement page listener interfaces, nothing to do as the
	 * pages are simple images.
	 */
	@Override
	public final void onPageScrollStateChanged(int state) {
		// Nothing extra needs to happen as the UI is simple images
	}

}
