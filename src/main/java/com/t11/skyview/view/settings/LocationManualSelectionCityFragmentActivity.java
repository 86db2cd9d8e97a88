/*
 * Shows the cities of one country as a list and lets the user pick one from the list or from a
 * search box in the action bar, then returns the pick to the screen that started it. onCreate
 * applies the night-filter theme, reads the city list from the launching intent and connects the
 * list, search box, dimmer and search icon to listener objects built with this activity.
 * setSearchHidden switches between list mode and search mode. selectCity puts the chosen City into
 * a result intent with result code 21 under location_city_response_string, which the country
 * screen reads back.
 */
package com.t11.skyview.view.settings;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import app.search.MultiListAdapter;

import callbacks.ClearListener;
import com.t11.skyview.R;
import com.t11.skyview.database.City;
import com.t11.skyview.database.CityListWrapper;
import com.t11.skyview.database.Country;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.custom.SearchClearableAutoCompleteTextView;

import app.listener.ItemClickHandler;
import app.listener.ManualInputClickListener;

import app.ui.MultiItemClickListener;
import app.ui.ClearTouchListener;

import java.util.ArrayList;

public class LocationManualSelectionCityFragmentActivity extends FragmentActivity {
    /**
     * Adapter for the visible list, built over the cities list object itself, so it holds the deep
     * copies made in onCreate.
     */
    public MultiListAdapter cityAdapter;
    /**
     * Deep-copied City objects owned by this screen. The search adapter gets its own shallow
     * ArrayList copy, so the two lists are separate but hold the same City objects.
     */
    public ArrayList cities;
    /**
     * Looked up under the countryListView id, which this screen shares with the country screen's
     * layout. It stays null if onCreate returns early.
     */
    public ListView cityListView;
    public FrameLayout dimmerContainer; // use it to dim the view behind the search box

    public final MultiItemClickListener itemClickListener = new MultiItemClickListener(6, this);

    /**
     * Static and given the activity explicitly, so it can be called with only a reference to this
     * screen. setResult runs before onBackPressed because the result has to be set before the
     * activity finishes; onBackPressed then closes the screen with the backward animation.
     */
    public static void selectCity(LocationManualSelectionCityFragmentActivity activity, City city) {
        Intent intent = new Intent();
        Bundle extras = new Bundle();

        // This key and result code 21 match what
        // LocationManualSelectionCountryFragmentActivity.onActivityResult reads after starting
        // this screen with request code 21.
        extras.putSerializable("location_city_response_string", city);
        intent.putExtras(extras);
        activity.setResult(21, intent);
        activity.onBackPressed();
    }

    // true closes the search box and restores the list, false opens the search box
    public final void setSearchHidden(boolean hideSearch) {
        // Both views come from the custom action-bar layout attached in onCreate, so this method
        // depends on onCreate having reached setCustomView.
        SearchClearableAutoCompleteTextView searchClearableAutoCompleteTextView = (SearchClearableAutoCompleteTextView) findViewById(R.id.searchBox);
        ImageView searchIcon = findViewById(R.id.searchIcon);
        if (hideSearch) {
            // The text is cleared before hiding so the next search starts empty.
            searchClearableAutoCompleteTextView.setText("");
            searchClearableAutoCompleteTextView.setVisibility(View.GONE);
            searchIcon.setVisibility(View.VISIBLE);
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchClearableAutoCompleteTextView.getWindowToken(), 0);
            this.dimmerContainer.setVisibility(View.GONE);
            this.cityListView.setClickable(true);
            return;
        }
        // While search is open the list ignores taps and the dimmer covers it. The hide branch is
        // the only place the list becomes clickable again.
        this.cityListView.setClickable(false);
        this.dimmerContainer.setVisibility(View.VISIBLE);
        searchIcon.setVisibility(View.GONE);
        searchClearableAutoCompleteTextView.setVisibility(View.VISIBLE);
        // showSoftInput acts on a view that has input focus, which is why focus is requested
        // first.
        searchClearableAutoCompleteTextView.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchClearableAutoCompleteTextView, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public final void onBackPressed() {
        // The default back handling finishes the activity. finish is then called again, and the
        // backward slide replaces the default exit animation. The home item and selectCity also
        // close the screen this way.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.animator.show_previous, R.animator.close_next);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // Divider color resource chosen by night-filter mode. nightFilterColor stays 0 in the
        // default branch.
        int backgroundFilterResID;
        int nightFilterColor = 0;
        boolean shouldApplyFilter = true;


        // The theme is set before super.onCreate and setContentView so the inflated views use it.
        // Example: RED_FILTER gives PreferencesTheme_Red, a teNightRed icon tint and
        // teDarkestNightRed dividers.
        SceneViewController.NightFilterMode nightFilter = SceneViewController.NightFilterMode.readDefaultSharedPreferences(this);
        switch (nightFilter) {
            case RED_FILTER:
                setTheme(R.style.PreferencesTheme_Red);
                nightFilterColor = getResources().getColor(R.color.teNightRed);
                backgroundFilterResID = R.color.teDarkestNightRed;
                break;
            case GREEN_FILTER:
                setTheme(R.style.PreferencesTheme_Green);
                nightFilterColor = getResources().getColor(R.color.teNightGreen);
                backgroundFilterResID = R.color.teDarkestNightGreen;
                break;
            default:
                setTheme(R.style.PreferencesTheme);
                backgroundFilterResID = R.color.teDarkDarkGrey;
                break;
        }
        super.onCreate(bundle);
        setContentView(R.layout.activity_location_selection_manual);
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(getResources().getString(R.string.location_select_a_city));
        // OR-ing keeps the display flags already set and adds the title and the custom view.
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.show();
        // Inflated without a parent. It becomes the action bar's custom view later in this method.
        View customNav = getLayoutInflater().inflate(R.layout.layout_search_actionbar, null);
        final SearchClearableAutoCompleteTextView searchBox = (SearchClearableAutoCompleteTextView) customNav.findViewById(R.id.searchBox);
        searchBox.setHint(R.string.search_hint_location);
        // A threshold of 1 starts suggestions after the first typed character.
        searchBox.setThreshold(1);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras the screen stops here, with theme, layout and title set but no list,
        // search wiring or custom bar.
        if (extras == null) {
            return;
        }
        Country country = (Country) extras.getSerializable("key_selected_country");
        // The wrapper arrives under key_city_list, which is where selectCountry in the country
        // screen puts it.
        CityListWrapper cityListWrapper = (CityListWrapper) getIntent().getSerializableExtra("key_city_list");
        this.cities = new ArrayList();
        // Each city is deep-copied so this screen does not share City objects with the wrapper it
        // was given.
        for (City city : cityListWrapper.getCities()) {
            this.cities.add(city.deepCopy());
        }
        this.cityAdapter = new MultiListAdapter(this, getApplicationContext(), this.cities);
        this.cityListView = (ListView) findViewById(R.id.countryListView);
        this.cityListView.setOnItemClickListener(this.itemClickListener);
        this.cityListView.setAdapter(this.cityAdapter);
        // getColor resolves the resource picked in the theme switch. The divider is one pixel
        // high.
        this.cityListView.setDivider(new ColorDrawable(getResources().getColor(backgroundFilterResID)));
        this.cityListView.setDividerHeight(1);
        this.dimmerContainer = (FrameLayout) findViewById(R.id.locationBackgroundDimmerContainer);
        this.dimmerContainer.setOnTouchListener(new ClearTouchListener(4, this));
        searchBox.setAdapter(new LocationSearchBoxLocationArrayAdapter(this, 0, new ArrayList(this.cities)));
        searchBox.setOnItemClickListener(new ItemClickHandler(2, this, searchBox));
        actionBar.setCustomView(customNav);
        // Search starts hidden. setSearchHidden(false) shows it.
        searchBox.setVisibility(View.GONE);
        searchBox.setOnClearListener(new ClearListener(5, this));
        ImageView searchIcon = customNav.findViewById(R.id.searchIcon);
        // NO_FILTER leaves the icon untinted. Any other mode applies nightFilterColor with
        // MULTIPLY, which multiplies each color channel of the icon by that color.
        if (nightFilter == SceneViewController.NightFilterMode.NO_FILTER) {
            shouldApplyFilter = false;
        }
        if (shouldApplyFilter) {
            searchIcon.setColorFilter(nightFilterColor, PorterDuff.Mode.MULTIPLY);
        }
        searchIcon.setOnClickListener(new ManualInputClickListener(7, this));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the home/up item is handled here. It goes through onBackPressed so it closes with
        // the same animation as the back key; other items fall to the default.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }
}
