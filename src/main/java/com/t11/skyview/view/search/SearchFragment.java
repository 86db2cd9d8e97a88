/*
 * Shows a fixed list of six sky-object search categories and opens the matching search screen when
 * one is tapped. onCreateView builds the category names from string resources, inflates the list
 * and attaches CategoryListAdapter and the click listener. onActivityCreated then applies a theme
 * and divider color from the stored night filter mode, so it relies on the list view that
 * onCreateView already created. The click listener compares the tapped name with the same resource
 * strings. Single-list categories send SQL clause pieces from DBAccess to
 * SearchBodyListFragmentActivity, while grouped categories send subcategory names to
 * SearchBodySubCategoryFragmentActivity; the adapter picks and tints each row icon by that same
 * matching.
 */
package com.t11.skyview.view.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.t11.skyview.database.DBAccess;
import com.t11.skyview.library.R;
import com.t11.skyview.scene.SceneViewController;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment {

    /**
     * Holds the same "key_title" text that the click listener writes as a literal extra key, so
     * renaming one without the other makes them disagree.
     */
    public static final String KEY_TITLE = "key_title";
    private View mSearchCategoryView;
    private ListView mSearchCategoryListView;
    private ArrayList<String> mSearchCategoryList;

    /**
     * Chooses the next screen by comparing the tapped row's text, case-insensitively, with
     * localized resource strings rather than by position, so these comparisons must match the
     * names added in onCreateView.
     */
    private AdapterView.OnItemClickListener mCategoryOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Adapter adapter = adapterView.getAdapter();
            String itemString = (String) adapter.getItem(position);
            // All clause pieces start empty; no branch sets the where or limit parts, so those
            // extras are always sent as empty strings, and descending is always false.
            String unionClauseString = "";
            String filterClauseString = "";
            String whereClauseString = "";
            String orderClauseString = "";
            String limitClauseString = "";
            boolean descendingOrder = false;
            Intent intent = null;

            // Solar system sends an empty order clause, so the list screen gets no ORDER BY from
            // here, unlike the three other list categories, which sort by display name.
            if (itemString.equalsIgnoreCase((getActivity().getResources().getString(R.string.search_category_solar_system)))) {
                unionClauseString = DBAccess.unionClause3();
                // Apart from the title and the order clause, the group column name passed to
                // filterClause is the only thing that differs between the four list categories;
                // the union clause comes from the same DBAccess.unionClause3 call in each.
                filterClauseString = DBAccess.filterClause("Group_Solar_System", "Body_ID");
                orderClauseString = "";

                intent = new Intent(getActivity().getApplicationContext(), SearchBodyListFragmentActivity.class);
                intent.putExtra("key_title", getActivity().getResources().getString(R.string.search_category_solar_system));
                intent.putExtra("body_list_union", unionClauseString);
                intent.putExtra("body_list_filter", filterClauseString);
                intent.putExtra("body_list_where", whereClauseString);
                intent.putExtra("body_list_order", orderClauseString);
                intent.putExtra("body_list_limit", limitClauseString);
                intent.putExtra("body_list_descending", descendingOrder);
            } else if (itemString.equalsIgnoreCase(getActivity().getResources().getString(R.string.search_category_stars))) {
                // Stars gets no list of its own; it opens a subcategory screen offered two names,
                // the plain stars category and star clusters, in this order.
                ArrayList<String> subCats = new ArrayList<String>();
                subCats.add(getResources().getString(R.string.search_category_stars));
                subCats.add(getResources().getString(R.string.search_category_star_clusters));

                intent = new Intent(getActivity().getApplicationContext(), SearchBodySubCategoryFragmentActivity.class);
                intent.putExtra("key_title", getActivity().getResources().getString(R.string.search_category_stars));
                // An ArrayList<String> passed to putExtra selects the Serializable overload, so
                // the receiving screen must read this extra as a Serializable list.
                intent.putExtra("key_category_string_array", subCats);
            } else if (itemString.equalsIgnoreCase(getActivity().getResources().getString(R.string.search_category_constellations))) {
                unionClauseString = DBAccess.unionClause3();
                filterClauseString = DBAccess.filterClause("Group_Constellation_Western_88", "Body_ID");
                // COLLATE NOCASE makes SQLite sort the names without regard to letter case, so
                // "andromeda" and "Andromeda" sort together.
                orderClauseString = "ORDER BY Display_Name COLLATE NOCASE";

                intent = new Intent(getActivity().getApplicationContext(), SearchBodyListFragmentActivity.class);
                intent.putExtra("key_title", getActivity().getResources().getString(R.string.search_category_constellations));
                intent.putExtra("body_list_union", unionClauseString);
                intent.putExtra("body_list_filter", filterClauseString);
                intent.putExtra("body_list_where", whereClauseString);
                intent.putExtra("body_list_order", orderClauseString);
                intent.putExtra("body_list_limit", limitClauseString);
                intent.putExtra("body_list_descending", descendingOrder);
            } else if (itemString.equalsIgnoreCase(getActivity().getResources().getString(R.string.search_category_brightest_satellites))) {
                unionClauseString = DBAccess.unionClause3();
                filterClauseString = DBAccess.filterClause("Group_Satellite_Earth_Brightest", "Body_ID");
                orderClauseString = "ORDER BY Display_Name COLLATE NOCASE";

                intent = new Intent(getActivity().getApplicationContext(), SearchBodyListFragmentActivity.class);
                intent.putExtra("key_title", getActivity().getResources().getString(R.string.search_category_brightest_satellites));
                intent.putExtra("body_list_union", unionClauseString);
                intent.putExtra("body_list_filter", filterClauseString);
                intent.putExtra("body_list_where", whereClauseString);
                intent.putExtra("body_list_order", orderClauseString);
                intent.putExtra("body_list_limit", limitClauseString);
                intent.putExtra("body_list_descending", descendingOrder);
            } else if (itemString.equalsIgnoreCase(getActivity().getResources().getString(R.string.search_category_nebulae_galaxies))) {
                // Nebulae and galaxies opens a subcategory screen with three names: nebulae,
                // galaxies and galactic clusters.
                ArrayList<String> subCats = new ArrayList<String>();
                subCats.add(getResources().getString(R.string.search_category_nebulae));
                subCats.add(getResources().getString(R.string.search_category_galaxies));
                subCats.add(getResources().getString(R.string.search_category_galactic_clusters));

                intent = new Intent(getActivity().getApplicationContext(), SearchBodySubCategoryFragmentActivity.class);
                intent.putExtra("key_title", getActivity().getResources().getString(R.string.search_category_nebulae_galaxies));
                intent.putExtra("key_category_string_array", subCats);
            } else if (itemString.equalsIgnoreCase(getActivity().getResources().getString(R.string.search_category_messier_objects))) {
                unionClauseString = DBAccess.unionClause3();
                filterClauseString = DBAccess.filterClause("Group_Messier_SV_Pro", "Body_ID");
                orderClauseString = "ORDER BY Display_Name COLLATE NOCASE";

                intent = new Intent(getActivity().getApplicationContext(), SearchBodyListFragmentActivity.class);
                intent.putExtra("key_title", getActivity().getResources().getString(R.string.search_category_messier_objects));
                intent.putExtra("body_list_union", unionClauseString);
                intent.putExtra("body_list_filter", filterClauseString);
                intent.putExtra("body_list_where", whereClauseString);
                intent.putExtra("body_list_order", orderClauseString);
                intent.putExtra("body_list_limit", limitClauseString);
                intent.putExtra("body_list_descending", descendingOrder);
            }

            // The intent stays null when the tapped text matches no category, for example if a
            // resource string changes in one place only; nothing is started then.
            if (intent != null) {
                startActivity(intent);
                // The custom slide animation is given right after startActivity so that it
                // replaces the default transition for this launch.
                getActivity().overridePendingTransition(R.animator.show_next, R.animator.close_previous);
            }
        }
    };


    public static final SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The order of these six additions is the order the rows appear in, and each name must
        // match one branch of the click listener to do anything when tapped.
        mSearchCategoryList = new ArrayList<String>(6);
        mSearchCategoryList.add(getActivity().getResources().getString(R.string.search_category_solar_system));
        mSearchCategoryList.add(getActivity().getResources().getString(R.string.search_category_stars));
        mSearchCategoryList.add(getActivity().getResources().getString(R.string.search_category_constellations));
        mSearchCategoryList.add(getActivity().getResources().getString(R.string.search_category_brightest_satellites));
        mSearchCategoryList.add(getActivity().getResources().getString(R.string.search_category_nebulae_galaxies));
        mSearchCategoryList.add(getActivity().getResources().getString(R.string.search_category_messier_objects));

        // The view is not attached to the container here; the fragment manager adds the returned
        // view itself.
        mSearchCategoryView = layoutInflater.inflate(R.layout.fragment_search_category_list, viewGroup, false);

        mSearchCategoryListView = (ListView) mSearchCategoryView.findViewById(R.id.searchCategoryListView);
        // The adapter gets the application context, but it inflates rows with the activity's
        // inflater and looks up strings and icons through the activity.
        mSearchCategoryListView.setAdapter(new CategoryListAdapter(getActivity().getApplicationContext(), mSearchCategoryList));
        mSearchCategoryListView.setClickable(true);
        mSearchCategoryListView.setOnItemClickListener(mCategoryOnItemClickListener);

        return mSearchCategoryView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }


    /**
     * Runs after onCreateView, so mSearchCategoryListView is already set when the dividers are
     * colored here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Color the divider lines based on night mode type
        int dividerColor;
        // Each case pairs a theme with a divider color resource; any mode other than red or green,
        // including no filter, falls to the grey default.
        switch (SceneViewController.NightFilterMode.readDefaultSharedPreferences(getActivity().getApplicationContext())) {
            case RED_FILTER:
                getActivity().setTheme(R.style.PreferencesTheme_Red);
                dividerColor = R.color.teDarkestNightRed;
                break;
            case GREEN_FILTER:
                getActivity().setTheme(R.style.PreferencesTheme_Green);
                dividerColor = R.color.teDarkestNightGreen;
                break;
            default:
                getActivity().setTheme(R.style.PreferencesTheme);
                dividerColor = R.color.teDarkDarkGrey;
                break;
        }

        // dividerColor is a resource id and is resolved to a color value here. setDivider takes
        // its height from the drawable, and a ColorDrawable has no intrinsic size, so the height
        // is set again to one pixel afterwards.
        mSearchCategoryListView.setDivider(new ColorDrawable(getResources().getColor(dividerColor)));
        mSearchCategoryListView.setDividerHeight(1);
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
    }

    /**
     * The home button pops the back stack and consumes the event; any other item goes to the
     * default handling, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;

        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().getFragmentManager().popBackStack();
                returnValue = true;
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    /**
     * Builds each category row from a title and an icon, and tints the icon to match the current
     * night filter mode.
     */
    public class CategoryListAdapter extends ArrayAdapter<String> {
        private List<String> mObjects = null;
        /**
         * A single holder field is overwritten on each getView call; it only carries the current
         * row's subviews between the lines of that call.
         */
        private ViewHolder mViewHolder;

        private LayoutInflater mInflater;

        public CategoryListAdapter(Context context, List<String> objects) {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // ArrayAdapter's default row.
            super(context, 0, objects);
            mObjects = objects;
            mInflater = getActivity().getLayoutInflater();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // A null view means there is no recycled row, so the layout is inflated and its title
            // and icon views are found once and saved in the tag; a recycled row reuses the saved
            // holder.
            if (view == null) {
                view = mInflater.inflate(R.layout.layout_search_category_list_row, parent, false);
                mViewHolder = new ViewHolder();
                mViewHolder.titleTextView = (TextView) view.findViewById(android.R.id.title);
                mViewHolder.rowImageView = (ImageView) view.findViewById(android.R.id.icon);

                view.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) view.getTag();
            }

            String title = mObjects.get(position);
            Drawable iconDrawable = null;

            // The icon is chosen by the same case-insensitive text matching as the click listener;
            // an unknown title falls back to the solar system icon.
            if (title.equalsIgnoreCase(getActivity().getResources().getString(R.string.search_category_solar_system))) {
                iconDrawable = getActivity().getResources().getDrawable(R.drawable.menu_icon_solar_system);
            } else if (title.equalsIgnoreCase(getActivity().getResources().getString(R.string.search_category_stars))) {
                iconDrawable = getActivity().getResources().getDrawable(R.drawable.menu_icon_stars);
            } else if (title.equalsIgnoreCase(getActivity().getResources().getString(R.string.search_category_constellations))) {
                iconDrawable = getActivity().getResources().getDrawable(R.drawable.menu_icon_constellations);
            } else if (title.equalsIgnoreCase(getActivity().getResources().getString(R.string.search_category_brightest_satellites))) {
                iconDrawable = getActivity().getResources().getDrawable(R.drawable.menu_icon_satellite);
            } else if (title.equalsIgnoreCase(getActivity().getResources().getString(R.string.search_category_nebulae_galaxies))) {
                iconDrawable = getActivity().getResources().getDrawable(R.drawable.menu_icon_galaxy);
            } else if (title.equalsIgnoreCase(getActivity().getResources().getString(R.string.search_category_messier_objects))) {
                iconDrawable = getActivity().getResources().getDrawable(R.drawable.menu_icon_messier);
            } else {
                iconDrawable = getActivity().getResources().getDrawable(R.drawable.menu_icon_solar_system);
            }

            mViewHolder.titleTextView.setText(title);
            mViewHolder.rowImageView.setImageDrawable(iconDrawable);

            // If needed, set the image view filter
            SceneViewController.NightFilterMode mode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(getContext());

            // Stays 0 for any mode other than red or green; it is only applied when the mode is
            // not NO_FILTER.
            int nightModeColorFilter = 0;
            switch (mode) {
                case RED_FILTER:
                    nightModeColorFilter = getContext().getResources().getColor(R.color.teNightRed);
                    break;
                case GREEN_FILTER:
                    nightModeColorFilter = getContext().getResources().getColor(R.color.teNightGreen);
                    break;
            }
            // MULTIPLY multiplies the icon's colors by the night color, so, for example, white
            // areas take the full red or green and black areas stay black.
            if (mode != SceneViewController.NightFilterMode.NO_FILTER) {
                mViewHolder.rowImageView.setColorFilter(nightModeColorFilter, PorterDuff.Mode.MULTIPLY);
            }

            return view;
        }
    }

    /**
     * Static, so it keeps no reference to the fragment; it holds the two row subviews found once
     * per inflated row.
     */
    private static class ViewHolder {
        public TextView titleTextView;
        public ImageView rowImageView;
    }
}
