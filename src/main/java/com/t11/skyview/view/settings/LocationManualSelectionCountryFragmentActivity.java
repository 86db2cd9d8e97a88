/*
 * Shows the country list supplied by the launching intent, with the same action-bar search mode as
 * the city screen, and passes a chosen country on to the city screen. selectCountry loads all
 * cities of the country, wraps them and starts LocationManualSelectionCityFragmentActivity with
 * request code 21. When that screen returns a City, onActivityResult pairs it with
 * selectedCountry, sets result code 11 with both values and finishes, so the pair goes to this
 * screen's own caller. The list, search box and icon are connected only when the launching intent
 * carries extras.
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

public class LocationManualSelectionCountryFragmentActivity extends FragmentActivity {
    public MultiListAdapter countryAdapter;
    /**
     * Copy of the key_country_list extra. The list adapter reads it directly, and the search
     * adapter gets a further shallow copy.
     */
    public ArrayList countries;
    public ListView countryListView;
    public FrameLayout dimmerContainer; // use it to dim the view behind the search box

    public final MultiItemClickListener itemClickListener = new MultiItemClickListener(7, this);

    /**
     * Paired with the returned city in onActivityResult. Both must be non-null there for a result
     * to be sent.
     */
    public Country selectedCountry;

    /**
     * Cities come from City.getAllCitiesForCountry and travel in a CityListWrapper under
     * key_city_list, with the country under key_selected_country. Request code 21 is the value
     * onActivityResult checks below.
     */
    public static void selectCountry(LocationManualSelectionCountryFragmentActivity activity, Country country){
        final ArrayList<City> cities = City.getAllCitiesForCountry(country);
        final CityListWrapper cityListWrapper = new CityListWrapper(cities);
        final Intent intent = new Intent(activity.getApplicationContext(), LocationManualSelectionCityFragmentActivity.class);
        intent.putExtra("key_selected_country", country);
        intent.putExtra("key_city_list", cityListWrapper);
        activity.startActivityForResult(intent, 21);
        // Forward slide, the mirror of the backward animation played in onBackPressed.
        activity.overridePendingTransition(R.animator.show_next, R.animator.close_previous);
    }

    // true closes the search box and restores the list, false opens the search box
    public final void setSearchHidden(boolean hideSearch) {
        // Works the same as in the city screen. Hiding clears the text, brings back the icon,
        // dismisses the keyboard and the dimmer, and makes the list clickable. Showing does the
        // reverse and raises the keyboard.
        SearchClearableAutoCompleteTextView searchClearableAutoCompleteTextView = (SearchClearableAutoCompleteTextView) findViewById(R.id.searchBox);
        ImageView searchIcon = findViewById(R.id.searchIcon);
        if (hideSearch) {
            searchClearableAutoCompleteTextView.setText("");
            searchClearableAutoCompleteTextView.setVisibility(View.GONE);
            searchIcon.setVisibility(View.VISIBLE);
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchClearableAutoCompleteTextView.getWindowToken(), 0);
            this.dimmerContainer.setVisibility(View.GONE);
            this.countryListView.setClickable(true);
            return;
        }
        // The list stays unclickable for the whole time search is open. Only the hide branch
        // restores it.
        this.countryListView.setClickable(false);
        this.dimmerContainer.setVisibility(View.VISIBLE);
        searchIcon.setVisibility(View.GONE);
        searchClearableAutoCompleteTextView.setVisibility(View.VISIBLE);
        searchClearableAutoCompleteTextView.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchClearableAutoCompleteTextView, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent result) {
        // A null intent, which is what arrives when the child closes without setting a result,
        // returns here without calling the superclass.
        if (result == null) {
            return;
        }
        // The match is on request code 21 only, and resultCode is not examined. Example: a
        // returned City with selectedCountry set leads to result code 11 and finish. If either is
        // null, nothing is sent and this screen stays open.
        if (requestCode > 0) {
            Bundle extras = result.getExtras();
            if (extras != null && requestCode == 21) {
                City city = (City) extras.getSerializable("location_city_response_string");
                if (this.selectedCountry != null && city != null) {
                    Intent intent = new Intent();
                    Bundle resultExtras = new Bundle();
                    resultExtras.putSerializable("key_selected_country", this.selectedCountry);
                    resultExtras.putSerializable("key_selected_city", city);
                    intent.putExtras(resultExtras);
                    // Result code 11 with key_selected_country and key_selected_city is what this
                    // screen's caller receives. finish right after returns the user to that
                    // caller.
                    setResult(11, intent);
                    finish();
                }
            }
        }
        // The superclass still runs after finish, so FragmentActivity can pass the result on to
        // its fragments.
        super.onActivityResult(requestCode, resultCode, result);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.animator.show_previous, R.animator.close_next);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        int nightFilterColor;
        int backgroundFilterResID;
        // The theme has to be applied before super.onCreate so the layout set below uses it.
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
                // In the default branch both variables hold the teDarkDarkGrey resource id.
                // backgroundFilterResID is turned into a color with getColor for the dividers.
                nightFilterColor = backgroundFilterResID = R.color.teDarkDarkGrey;

                break;
        }
        super.onCreate(bundle);
        setContentView(R.layout.activity_location_selection_manual);
        final ActionBar actionBar = getActionBar();
        // Same action-bar setup as the city screen, apart from the title string.
        actionBar.setTitle(getResources().getString(R.string.location_select_a_country));
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.show();
        View customNav = getLayoutInflater().inflate(R.layout.layout_search_actionbar, null);
        final SearchClearableAutoCompleteTextView searchBox = (SearchClearableAutoCompleteTextView) customNav.findViewById(R.id.searchBox);
        searchBox.setHint(R.string.search_hint_location);
        searchBox.setThreshold(1);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras, only the theme, layout and title are set.
        if (extras == null) {
            return;
        }
        // The extra is read untyped and then copied, so this screen's list is a separate object
        // from the one in the intent.
        ArrayList countryList = (ArrayList) extras.get("key_country_list");
        this.countries = new ArrayList(countryList);
        this.countryAdapter = new MultiListAdapter(this, getApplicationContext(), this.countries);
        // Same layout id as the city screen, since both screens inflate
        // activity_location_selection_manual.
        this.countryListView = (ListView) findViewById(R.id.countryListView);
        this.countryListView.setOnItemClickListener(this.itemClickListener);
        this.countryListView.setAdapter(this.countryAdapter);
        this.countryListView.setDivider(new ColorDrawable(getResources().getColor(backgroundFilterResID)));
        this.countryListView.setDividerHeight(1);
        this.dimmerContainer = (FrameLayout) findViewById(R.id.locationBackgroundDimmerContainer);
        this.dimmerContainer.setOnTouchListener(new ClearTouchListener(5, this));
        searchBox.setAdapter(new LocationSearchBoxLocationArrayAdapter(this, 0, new ArrayList(this.countries)));
        searchBox.setOnItemClickListener(new ItemClickHandler(3, this, searchBox));
        actionBar.setCustomView(customNav);
        searchBox.setVisibility(View.GONE);
        searchBox.setOnClearListener(new ClearListener(6, this));
        ImageView searchIcon = customNav.findViewById(R.id.searchIcon);
        // NO_FILTER leaves the icon untinted. Any other mode multiplies it with nightFilterColor.
        boolean shouldApplyFilter = nightFilter != SceneViewController.NightFilterMode.NO_FILTER;
        if (shouldApplyFilter) {
            searchIcon.setColorFilter(nightFilterColor, PorterDuff.Mode.MULTIPLY);
        }
        searchIcon.setOnClickListener(new ManualInputClickListener(8, this));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home/up closes the screen through onBackPressed. Other items go to the default handling.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }
}
