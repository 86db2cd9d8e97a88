/*
 * Renders search category names as rows with a title and an icon. The icon is chosen by comparing
 * the category string, ignoring case, with each localized category name from resources. Every row
 * also reads the night filter mode from the default shared preferences. Under a red or green mode
 * the icon is tinted with a multiply filter, and with no filter any tint is cleared. Recycled row
 * views carry a CategoryRowHolder tag, so their views are looked up only once.
 */
package app.search;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController.NightFilterMode;

import java.util.ArrayList;
import java.util.List;

public final class CategoryAdapter extends ArrayAdapter
{
    public final List categories;
    public final SearchCategoryFragment fragment;
    public final LayoutInflater inflater;

    public CategoryRowHolder holder;

    /**
     * Resource 0 goes to the superclass because getView inflates its own row layout. The inflater
     * comes from the fragment's activity, so the fragment must already be attached.
     */
    public CategoryAdapter(SearchCategoryFragment _fragment, Context _context, ArrayList _items)
    {
        super(_context,0,_items);

        this.fragment = _fragment;
        this.categories = _items;
        this.inflater = this.fragment.getActivity().getLayoutInflater();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        if (view == null)
        {
            view = inflater.inflate(R.layout.layout_search_category_list_row, parent, false);
            holder = new CategoryRowHolder();
            holder.title = (TextView)view.findViewById(android.R.id.title);
            holder.icon = (ImageView)view.findViewById(android.R.id.icon);

            view.setTag(holder);
        }
        else
        {
            holder = (CategoryRowHolder)view.getTag();
        }

        // Elements are cast to String; SearchCategoryFragment fills the list with localized
        // category names.
        final String category = (String) this.categories.get(position);

        Drawable iconDrawable;
        // Matching uses the display text, so this chain must stay in step with the strings
        // SearchCategoryFragment adds. For example, a category equal to search_category_stars in
        // any letter case gets the stars icon.
        if (category.equalsIgnoreCase(this.fragment.getActivity().getResources().getString(R.string.search_category_solar_system)))
        {
            iconDrawable = this.fragment.getActivity().getResources().getDrawable(R.drawable.menu_icon_solar_system);
        }
        else if (category.equalsIgnoreCase(this.fragment.getActivity().getResources().getString(R.string.search_category_stars)))
        {
            iconDrawable = this.fragment.getActivity().getResources().getDrawable(R.drawable.menu_icon_stars);
        }
        else if (category.equalsIgnoreCase(this.fragment.getActivity().getResources().getString(R.string.search_category_constellations)))
        {
            iconDrawable = this.fragment.getActivity().getResources().getDrawable(R.drawable.menu_icon_constellations);
        }
        else if (category.equalsIgnoreCase(this.fragment.getActivity().getResources().getString(R.string.search_category_brightest_satellites)))
        {
            iconDrawable = this.fragment.getActivity().getResources().getDrawable(R.drawable.menu_icon_satellite);
        }
        else if (category.equalsIgnoreCase(this.fragment.getActivity().getResources().getString(R.string.search_category_nebulae_galaxies)))
        {
            iconDrawable = this.fragment.getActivity().getResources().getDrawable(R.drawable.menu_icon_galaxy);
        }
        else if (category.equalsIgnoreCase(this.fragment.getActivity().getResources().getString(R.string.search_category_messier_objects)))
        {
            iconDrawable = this.fragment.getActivity().getResources().getDrawable(R.drawable.menu_icon_messier);
        }
        else
        {
            // Fall back to the solar system icon
            iconDrawable = this.fragment.getActivity().getResources().getDrawable(R.drawable.menu_icon_solar_system);
        }

        holder.title.setText(category);
        holder.icon.setImageDrawable(iconDrawable);

        // Reading the mode on each row means a changed preference appears the next time rows are
        // drawn, without rebuilding the adapter.
        final NightFilterMode mode = NightFilterMode.readDefaultSharedPreferences(getContext());
        // Stays 0 for NO_FILTER, where the branch below clears the filter instead of applying a
        // color.
        int iconColor = 0;
        switch (mode)
        {
            case RED_FILTER:
                iconColor = this.getContext().getResources().getColor(R.color.teNightRed);
                break;
            case GREEN_FILTER:
                iconColor = this.getContext().getResources().getColor(R.color.teNightGreen);
                break;
        }

        // Clearing matters on recycled views, which may still carry a tint from an earlier draw.
        if (mode != NightFilterMode.NO_FILTER)
        {
            holder.icon.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
        }
        else
        {
            holder.icon.clearColorFilter();
        }

        return view;
    }

}
