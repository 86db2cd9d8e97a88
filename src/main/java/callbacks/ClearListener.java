/*
 * Carries out a search box's clear button according to its mode. Mode 3 empties the box itself,
 * mode 4 closes the search screen's box, and modes 5 and 6 hide the city or the country screen's
 * search. The owner is cast in each case, so it must be of the type its mode expects. Any other
 * mode does nothing.
 */
package callbacks;

import com.t11.skyview.view.custom.SearchClearableAutoCompleteTextView;
import com.t11.skyview.view.search.SearchActivity;
import com.t11.skyview.view.settings.LocationManualSelectionCityFragmentActivity;
import com.t11.skyview.view.settings.LocationManualSelectionCountryFragmentActivity;

/**
 * The clear action of a search box; the mode says whose box it serves.
 */
public final class ClearListener implements OnClearListener
{
    public final int mode;
    public final Object owner;

    public ClearListener(int mode, Object owner)
    {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClear()
    {
        switch (mode) {
            case 3:
                // The box's own default: empty the text.
                ((SearchClearableAutoCompleteTextView) owner).setText("");
                break;
            case 4:
                ((SearchActivity) owner).toggleSearchBox(true);
                break;
            case 5:
                ((LocationManualSelectionCityFragmentActivity) owner).setSearchHidden(true);
                break;
            case 6:
                ((LocationManualSelectionCountryFragmentActivity) owner).setSearchHidden(true);
                break;
            default:
                break;
        }
    }
}
