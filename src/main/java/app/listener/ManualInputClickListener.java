package app.listener;

import android.view.View;

/**
 * The click handler that the screens share; the mode says which screen's button it serves.
 */
public final class ManualInputClickListener implements View.OnClickListener {
    public final int mode;
    public final Object owner;

    public ManualInputClickListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            // Each mode is written with the screen that uses it.
            case 2:
                ((android.app.Activity) owner).onBackPressed();
                break;
            case 14:
                ((android.app.Activity) owner).onBackPressed();
                break;
            case 7: // city and country screens: the search icon opens the search box
                ((com.t11.skyview.view.settings.LocationManualSelectionCityFragmentActivity) owner).setSearchHidden(false);
                break;
            case 8:
                ((com.t11.skyview.view.settings.LocationManualSelectionCountryFragmentActivity) owner).setSearchHidden(false);
                break;
            case 9: // location, settings, sounds and spread-the-word screens: back
            case 10:
            case 11:
            case 12:
                ((android.app.Activity) owner).onBackPressed();
                break;
            case 4: // search body list and sub-category screens: back
            case 5:
                ((android.app.Activity) owner).onBackPressed();
                break;
            case 3:
                ((com.t11.skyview.view.search.SearchActivity) owner).toggleSearchBox(false);
                break;
            default:
                break;
        }
    }
}
