/*
 * Follows page swipes in the search ViewPager by selecting the action bar navigation tab at the
 * same position. The scroll callbacks do nothing.
 */
package app.search;

import android.app.ActionBar;

import androidx.viewpager.widget.ViewPager;

import com.t11.skyview.view.search.SearchActivity;

public final class SearchPageChangeListener implements ViewPager.OnPageChangeListener
{
    public final SearchActivity activity;

    public SearchPageChangeListener(SearchActivity _activity)
    {
        activity = _activity;
    }
    @Override
    public void onPageScrollStateChanged(int state)
    {
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }
    @Override
    public void onPageSelected(int position)
    {
        // Keep the selected action bar tab in sync with the selected page
        final ActionBar actionBar = activity.getActionBar();
        // Page positions and tab positions must line up one to one; SearchTabListener maps the
        // other way.
        actionBar.setSelectedNavigationItem(position);
    }
}
