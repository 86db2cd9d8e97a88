package app.search;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.t11.skyview.view.search.SightingsFragment;

/**
 * Pager adapter for three fixed search pages, keyed by position: categories, favorites and
 * sightings.
 */
public final class TabPagerAdapter extends FragmentPagerAdapter
{
    public TabPagerAdapter(FragmentManager fragmentManager)
    {
        // FragmentPagerAdapter reuses a fragment already added for a page, tagged by the pager id
        // and position, and only the primary page has a visible menu and user-visible hint.
        super(fragmentManager);
    }
    @Override
    public int getCount()
    {
        // This count must match the cases handled in getItem(), which are positions 0 to 2.
        return 3;
    }
    @Override
    public Fragment getItem(int position)
    {
        Fragment fragment;
        switch (position)
        {
        case 0:
            fragment = new SearchCategoryFragment();
            break;
        case 1:
            fragment = new FavoritesFragment();
            break;
        case 2:
            fragment = new SightingsFragment();
            break;
        default:
            fragment = null;
        }
        return fragment;
    }
}
