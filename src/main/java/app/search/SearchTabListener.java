/*
 * Moves the search activity's ViewPager to the page at the selected action bar tab's position,
 * which is the reverse of SearchPageChangeListener. Reselecting or unselecting a tab does nothing.
 */
package app.search;

import android.app.ActionBar;
import android.app.FragmentTransaction;

import com.t11.skyview.view.search.SearchActivity;

public final class SearchTabListener implements ActionBar.TabListener
{
    public final SearchActivity activity;

    public SearchTabListener(SearchActivity _activity)
    {
        activity = _activity;
    }
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction)
    {
    }
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction)
    {
        // Reads the activity's viewPager field directly, so it must be set before any tab is
        // selected.
        activity.viewPager.setCurrentItem(tab.getPosition());
    }
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction)
    {
    }
}
