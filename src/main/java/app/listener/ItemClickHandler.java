/*
 * Handles a pick from a location search box's suggestion list. It reads the picked item from the
 * box's own adapter, hides the soft keyboard and then passes the item to the city or country
 * screen, chosen by mode. The owner is typed as Object and cast inside each case, so the mode and
 * the owner's class must match or the cast throws ClassCastException.
 */
package app.listener;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.t11.skyview.database.City;
import com.t11.skyview.database.Country;
import com.t11.skyview.view.custom.SearchClearableAutoCompleteTextView;
import com.t11.skyview.view.settings.LocationManualSelectionCityFragmentActivity;
import com.t11.skyview.view.settings.LocationManualSelectionCountryFragmentActivity;

/**
 * A suggestion picked in a location search box. Mode 2: a city (the city screen returns it);
 * mode 3: a country (the country screen keeps it and opens its cities).
 */
public final class ItemClickHandler implements AdapterView.OnItemClickListener {
    public final int mode;
    public final Object activity;
    public final SearchClearableAutoCompleteTextView searchBox;

    public ItemClickHandler(int mode, Object activity, SearchClearableAutoCompleteTextView searchBox) {
        this.mode = mode;
        this.activity = activity;
        this.searchBox = searchBox;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is looked up in the search box's adapter at the clicked position rather than
        // through the parent argument, and it is cast to City or Country only inside the matching
        // case.
        Object item = searchBox.getAdapter().getItem(position);
        ((InputMethodManager) searchBox.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        // Any mode other than 2 or 3 only hides the keyboard.
        switch (mode) {
            case 2:
                LocationManualSelectionCityFragmentActivity.selectCity((LocationManualSelectionCityFragmentActivity) activity, (City) item);
                break;
            case 3:
                LocationManualSelectionCountryFragmentActivity countryActivity = (LocationManualSelectionCountryFragmentActivity) activity;
                // The field is set before selectCountry runs, so the screen already holds the
                // picked country while its cities are opened.
                countryActivity.selectedCountry = (Country) item;
                LocationManualSelectionCountryFragmentActivity.selectCountry(countryActivity, (Country) item);
                break;
            default:
                break;
        }
    }
}
