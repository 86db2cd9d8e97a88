/*
 * Shows a fixed list of six search categories, built from localized strings in onCreateView and
 * drawn by CategoryAdapter, which matches the same strings to pick icons. onActivityCreated runs
 * after the list view exists. It applies the night filter theme to the activity and sets a
 * one-pixel divider in the matching color. Taps go to a MultiItemClickListener created with this
 * fragment, and the home item pops the back stack.
 */
package app.search;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController.NightFilterMode;

import app.ui.MultiItemClickListener;

import java.util.ArrayList;

public class SearchCategoryFragment extends Fragment
{
    public final MultiItemClickListener itemClickListener = new MultiItemClickListener(5,this);
    public ArrayList categories;
    public ListView listView;
    public View rootView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        final NightFilterMode mode = NightFilterMode.readDefaultSharedPreferences(getActivity().getApplicationContext());
        int dividerColorResID;
        // Unlike FavoritesFragment, no branch repaints the root background. The default case
        // covers NO_FILTER.
        switch (mode)
        {
            case RED_FILTER:
                getActivity().setTheme(R.style.PreferencesTheme_Red);
                dividerColorResID = R.color.teDarkestNightRed;
                break;
            case GREEN_FILTER:
                getActivity().setTheme(R.style.PreferencesTheme_Green);
                dividerColorResID = R.color.teDarkestNightGreen;
                break;
            default:
                getActivity().setTheme(R.style.PreferencesTheme);
                dividerColorResID = R.color.teDarkDarkGrey;
        }

        // The list's default divider is replaced by a one-pixel line in the mode's color.
        @SuppressWarnings("deprecation") final Drawable divider = new ColorDrawable(getResources().getColor(dividerColorResID));
        listView.setDivider(divider);
        listView.setDividerHeight(1);
    }
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // This order is the row order. Each string must equal, ignoring case, one of the names
        // tested in CategoryAdapter.getView to get its own icon.
        this.categories = new ArrayList(6);
        this.categories.add(getActivity().getResources().getString(R.string.search_category_solar_system));
        this.categories.add(getActivity().getResources().getString(R.string.search_category_stars));
        this.categories.add(getActivity().getResources().getString(R.string.search_category_constellations));
        this.categories.add(getActivity().getResources().getString(R.string.search_category_brightest_satellites));
        this.categories.add(getActivity().getResources().getString(R.string.search_category_nebulae_galaxies));
        this.categories.add(getActivity().getResources().getString(R.string.search_category_messier_objects));

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_search_category_list, container, false);

        listView = (ListView)rootView.findViewById(R.id.searchCategoryListView);
        // Passing this fragment lets the adapter reach the activity for its inflater and
        // resources.
        CategoryAdapter adapter = new CategoryAdapter(this, getActivity().getApplicationContext(), this.categories);
        listView.setAdapter(adapter);
        listView.setClickable(true);
        listView.setOnItemClickListener(itemClickListener);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        // The home item pops the activity's fragment back stack and consumes the event.
        case android.R.id.home:
            getActivity().getFragmentManager().popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
