/*
 * Sends a click in one of several list screens to the action for that screen. The int given at
 * construction picks the branch, and the Object is cast to that screen's class. The favorites and
 * body-list branches select the tapped body in the shared SceneViewController, announce it for
 * accessibility and bring MainActivity back to the front. The search branch hides the keyboard,
 * clears the box and posts the selection. The category branches put query parts into Intent extras
 * and open the next list screen, and the city and country branches hand the chosen item to a
 * static select method on their activity.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.t11.skyview.view.accessories.HardwareAccessory;
import app.search.FavoritesFragment;
import app.search.SearchCategoryFragment;
import app.ui2.DialogButtonListener;
import com.t11.skyview.MainActivity;
import com.t11.skyview.R;
import com.t11.skyview.database.BodyContainer;
import com.t11.skyview.database.City;
import com.t11.skyview.database.Country;
import com.t11.skyview.database.DBAccess;
import com.t11.skyview.scene.BodyInfo;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.custom.SearchClearableAutoCompleteTextView;
import com.t11.skyview.view.search.SearchActivity;
import com.t11.skyview.view.search.SearchBodyListFragmentActivity;
import com.t11.skyview.view.search.SearchBodySubCategoryFragmentActivity;
import com.t11.skyview.view.settings.LocationManualSelectionCityFragmentActivity;
import com.t11.skyview.view.settings.LocationManualSelectionCountryFragmentActivity;

import java.util.ArrayList;

public final class MultiItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Chooses the branch in onItemClick. It is final, so one listener serves exactly one kind of
     * list.
     */
    public final int type;
    /**
     * The screen that owns the list. Its runtime class must match the case for type, because each
     * branch casts it without checking and a mismatch throws ClassCastException.
     */
    public final Object target;

    public MultiItemClickListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    // The type selects which screen's list this listener handles.
    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        String listFilter;
        // This default sort is used only by case 4, and that case's last branch blanks it. Case 5
        // writes its own sort text into each Intent.
        String listOrder = "ORDER BY Display_Name COLLATE NOCASE";
        switch (this.type) {
            case 1:
                FavoritesFragment favoritesFragment = (FavoritesFragment) target;
                // The item comes from the fragment's own adapter rather than from adapterView. A
                // null item ends the click with nothing done.
                BodyInfo bodyInfo = (BodyInfo) favoritesFragment.adapter.getItem(position);
                if (bodyInfo != null) {
                    // The body is selected on the shared controller before MainActivity is brought
                    // forward, so the main view finds the selection already set when it resumes.
                    SceneViewController.getInstance().selectBody(bodyInfo);
                    String announcement = String.format(favoritesFragment.getResources().getString(R.string.search_accessibility_selected_body), bodyInfo.getDisplayShortName());
                    favoritesFragment.getView().announceForAccessibility(announcement);
                    Intent intent = new Intent(favoritesFragment.getActivity(), MainActivity.class);
                    // With CLEAR_TOP and SINGLE_TOP together, an existing MainActivity is reused
                    // and the screens above it are closed, instead of a new copy being stacked on
                    // top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    favoritesFragment.startActivity(intent);
                    return;
                }
                return;
            case 2:
                SearchActivity searchActivity = (SearchActivity) target;
                // The click position indexes searchList directly, which is the adapter's backing
                // list, so the two match in size and order.
                BodyInfo bodyForBodyID = DBAccess.getBodyForBodyID(((BodyContainer) searchActivity.searchList.get(position)).getBodyID());
                SearchClearableAutoCompleteTextView searchClearableAutoCompleteTextView = (SearchClearableAutoCompleteTextView) searchActivity.findViewById(R.id.searchBox);
                ((InputMethodManager) searchActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchClearableAutoCompleteTextView.getWindowToken(), 0);
                searchClearableAutoCompleteTextView.setText("");
                // The lookup result is handed to SelectSearchResultRunnable along with this
                // listener, and the constructor's first argument is interpreted inside that class.
                // The click itself never tests the looked-up body for null.
                searchActivity.runOnUiThread(new SelectSearchResultRunnable(28, this, bodyForBodyID));
                return;
            case 3:
                SearchBodyListFragmentActivity searchBodyListFragmentActivity = (SearchBodyListFragmentActivity) target;
                // The position indexes the activity's bodyList. A null entry ends the click
                // silently.
                BodyInfo selectedBody = (BodyInfo) searchBodyListFragmentActivity.bodyList.get(position);
                if (selectedBody != null) {
                    // While HardwareAccessory.getActiveCount() is positive, a body with category mask 1 is not
                    // selected. An alert with the sun-disabled title and text is shown instead,
                    // and the screen stays put.
                    if (HardwareAccessory.getActiveCount() > 0 && selectedBody.getCategoryMask() == BodyInfo.Category_Sun) {
                        View toastView = LayoutInflater.from(searchBodyListFragmentActivity).inflate(R.layout.layout_toast_cannot_enable_ar, null);
                        ((TextView) toastView.findViewById(R.id.toastARTitleTextView)).setText(searchBodyListFragmentActivity.getResources().getString(R.string.search_selecting_sun_disabled_title));
                        ((TextView) toastView.findViewById(R.id.toastARTextTextView)).setText(searchBodyListFragmentActivity.getResources().getString(R.string.search_selecting_sun_disabled_text));
                        AlertDialog.Builder builder = new AlertDialog.Builder(searchBodyListFragmentActivity);
                        builder.setCancelable(true);
                        builder.setView(toastView);
                        // The dialog's only button is its negative button, and it is labelled with
                        // the platform's OK text. Its handling is left to DialogButtonListener,
                        // built with code 3 and this activity.
                        builder.setNegativeButton(searchBodyListFragmentActivity.getResources().getString(android.R.string.ok), new DialogButtonListener(3, searchBodyListFragmentActivity));
                        builder.create().show();
                        // Returning here leaves the current scene selection unchanged and keeps
                        // the user on the list.
                        return;
                    }
                    // This repeats the favorites flow, except that the announcement goes through
                    // bodyListView and the Intent is built from the application context.
                    SceneViewController.getInstance().selectBody(selectedBody);
                    String announcement = String.format(searchBodyListFragmentActivity.getResources().getString(R.string.search_accessibility_selected_body), selectedBody.getDisplayShortName());
                    searchBodyListFragmentActivity.bodyListView.announceForAccessibility(announcement);
                    Intent intent = new Intent(searchBodyListFragmentActivity.getApplicationContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    searchBodyListFragmentActivity.startActivity(intent);
                    return;
                }
                return;
            case 4:
                SearchBodySubCategoryFragmentActivity searchBodySubCategoryFragmentActivity = (SearchBodySubCategoryFragmentActivity) target;
                // The chosen label is matched against localized string resources with
                // equalsIgnoreCase, so changing one of those strings changes which branch matches.
                // For example, a label equal to search_category_galaxies selects the
                // Group_Galaxies_SV_Pro filter.
                String category = (String) searchBodySubCategoryFragmentActivity.categoryList.get(position);
                String listUnion;
                if (category.equalsIgnoreCase(searchBodySubCategoryFragmentActivity.getResources().getString(R.string.search_category_stars))) {
                    // Each known subcategory uses unionClause3 plus a Body_ID filter on a named
                    // group table. The branches differ only in the group name.
                    listUnion = DBAccess.unionClause3();
                    listFilter = DBAccess.filterClause("Group_Stars", "Body_ID");
                } else if (category.equalsIgnoreCase(searchBodySubCategoryFragmentActivity.getResources().getString(R.string.search_category_star_clusters))) {
                    listUnion = DBAccess.unionClause3();
                    listFilter = DBAccess.filterClause("Group_Star_Clusters_SV_Pro", "Body_ID");
                } else if (category.equalsIgnoreCase(searchBodySubCategoryFragmentActivity.getResources().getString(R.string.search_category_nebulae))) {
                    listUnion = DBAccess.unionClause3();
                    listFilter = DBAccess.filterClause("Group_Nebulae_SV_Pro", "Body_ID");
                } else if (category.equalsIgnoreCase(searchBodySubCategoryFragmentActivity.getResources().getString(R.string.search_category_galaxies))) {
                    listUnion = DBAccess.unionClause3();
                    listFilter = DBAccess.filterClause("Group_Galaxies_SV_Pro", "Body_ID");
                } else if (category.equalsIgnoreCase(searchBodySubCategoryFragmentActivity.getResources().getString(R.string.search_category_galactic_clusters))) {
                    listUnion = DBAccess.unionClause3();
                    listFilter = DBAccess.filterClause("Group_Galactic_Clusters_SV_Pro", "Body_ID");
                } else {
                    // A label that matches none of the five subcategories sends empty union,
                    // filter and order strings, so the list screen gets no grouping or sort from
                    // this listener.
                    listUnion = "";
                    listFilter = "";
                    listOrder = "";
                }
                Intent listIntent = new Intent(searchBodySubCategoryFragmentActivity.getApplicationContext(), SearchBodyListFragmentActivity.class);
                // The extras are the query parts the list activity reads by key. In this case
                // where and limit are always empty and descending is always false.
                listIntent.putExtra("key_title", category);
                listIntent.putExtra("body_list_union", listUnion);
                listIntent.putExtra("body_list_filter", listFilter);
                listIntent.putExtra("body_list_where", "");
                listIntent.putExtra("body_list_order", listOrder);
                listIntent.putExtra("body_list_limit", "");
                listIntent.putExtra("body_list_descending", false);
                searchBodySubCategoryFragmentActivity.startActivity(listIntent);
                // This is called right after startActivity so that the custom animation pair
                // replaces the default transition into the next screen.
                searchBodySubCategoryFragmentActivity.overridePendingTransition(R.animator.show_next, R.animator.close_previous);
                return;
            case 5:
                // Unlike case 4, the label is read from the clicked adapter rather than from a
                // list field on the target.
                String item = (String) adapterView.getAdapter().getItem(position);
                SearchCategoryFragment searchCategoryFragment = (SearchCategoryFragment) target;
                // This stays null when the label matches none of the six categories below, and
                // then no screen is opened.
                Intent categoryIntent = null;
                if (item.equalsIgnoreCase(searchCategoryFragment.getActivity().getResources().getString(R.string.search_category_solar_system))) {
                    String union = DBAccess.unionClause3();
                    String filter = DBAccess.filterClause("Group_Solar_System", "Body_ID");
                    categoryIntent = new Intent(searchCategoryFragment.getActivity().getApplicationContext(), SearchBodyListFragmentActivity.class);
                    categoryIntent.putExtra("key_title", searchCategoryFragment.getActivity().getResources().getString(R.string.search_category_solar_system));
                    categoryIntent.putExtra("body_list_union", union);
                    categoryIntent.putExtra("body_list_filter", filter);
                    categoryIntent.putExtra("body_list_where", "");
                    // Solar System is the only direct-list category that sends an empty order, so
                    // its rows get no ORDER BY from this listener.
                    categoryIntent.putExtra("body_list_order", "");
                    categoryIntent.putExtra("body_list_limit", "");
                    categoryIntent.putExtra("body_list_descending", false);
                } else if (item.equalsIgnoreCase(searchCategoryFragment.getActivity().getResources().getString(R.string.search_category_stars))) {
                    // Stars and nebulae/galaxies open the subcategory screen with a list of labels
                    // instead of a query. Case 4 later matches those same labels against the same
                    // string resources, so the two must stay in step. For example, the Stars list
                    // holds only the stars and star clusters labels.
                    ArrayList categories = new ArrayList();
                    categories.add(searchCategoryFragment.getResources().getString(R.string.search_category_stars));
                    categories.add(searchCategoryFragment.getResources().getString(R.string.search_category_star_clusters));
                    categoryIntent = new Intent(searchCategoryFragment.getActivity().getApplicationContext(), SearchBodySubCategoryFragmentActivity.class);
                    categoryIntent.putExtra("key_title", searchCategoryFragment.getActivity().getResources().getString(R.string.search_category_stars));
                    // The labels travel as an ArrayList extra under key_category_string_array,
                    // which the subcategory screen turns into its categoryList.
                    categoryIntent.putExtra("key_category_string_array", categories);
                } else if (item.equalsIgnoreCase(searchCategoryFragment.getActivity().getResources().getString(R.string.search_category_constellations))) {
                    String union = DBAccess.unionClause3();
                    String filter = DBAccess.filterClause("Group_Constellation_Western_88", "Body_ID");
                    categoryIntent = new Intent(searchCategoryFragment.getActivity().getApplicationContext(), SearchBodyListFragmentActivity.class);
                    categoryIntent.putExtra("key_title", searchCategoryFragment.getActivity().getResources().getString(R.string.search_category_constellations));
                    categoryIntent.putExtra("body_list_union", union);
                    categoryIntent.putExtra("body_list_filter", filter);
                    categoryIntent.putExtra("body_list_where", "");
                    categoryIntent.putExtra("body_list_order", "ORDER BY Display_Name COLLATE NOCASE");
                    categoryIntent.putExtra("body_list_limit", "");
                    categoryIntent.putExtra("body_list_descending", false);
                } else if (item.equalsIgnoreCase(searchCategoryFragment.getActivity().getResources().getString(R.string.search_category_brightest_satellites))) {
                    String union = DBAccess.unionClause3();
                    String filter = DBAccess.filterClause("Group_Satellite_Earth_Brightest", "Body_ID");
                    categoryIntent = new Intent(searchCategoryFragment.getActivity().getApplicationContext(), SearchBodyListFragmentActivity.class);
                    categoryIntent.putExtra("key_title", searchCategoryFragment.getActivity().getResources().getString(R.string.search_category_brightest_satellites));
                    categoryIntent.putExtra("body_list_union", union);
                    categoryIntent.putExtra("body_list_filter", filter);
                    categoryIntent.putExtra("body_list_where", "");
                    categoryIntent.putExtra("body_list_order", "ORDER BY Display_Name COLLATE NOCASE");
                    categoryIntent.putExtra("body_list_limit", "");
                    categoryIntent.putExtra("body_list_descending", false);
                } else if (item.equalsIgnoreCase(searchCategoryFragment.getActivity().getResources().getString(R.string.search_category_nebulae_galaxies))) {
                    ArrayList categories = new ArrayList();
                    categories.add(searchCategoryFragment.getResources().getString(R.string.search_category_nebulae));
                    categories.add(searchCategoryFragment.getResources().getString(R.string.search_category_galaxies));
                    categories.add(searchCategoryFragment.getResources().getString(R.string.search_category_galactic_clusters));
                    categoryIntent = new Intent(searchCategoryFragment.getActivity().getApplicationContext(), SearchBodySubCategoryFragmentActivity.class);
                    categoryIntent.putExtra("key_title", searchCategoryFragment.getActivity().getResources().getString(R.string.search_category_nebulae_galaxies));
                    categoryIntent.putExtra("key_category_string_array", categories);
                } else if (item.equalsIgnoreCase(searchCategoryFragment.getActivity().getResources().getString(R.string.search_category_messier_objects))) {
                    String union = DBAccess.unionClause3();
                    String filter = DBAccess.filterClause("Group_Messier_SV_Pro", "Body_ID");
                    categoryIntent = new Intent(searchCategoryFragment.getActivity().getApplicationContext(), SearchBodyListFragmentActivity.class);
                    categoryIntent.putExtra("key_title", searchCategoryFragment.getActivity().getResources().getString(R.string.search_category_messier_objects));
                    categoryIntent.putExtra("body_list_union", union);
                    categoryIntent.putExtra("body_list_filter", filter);
                    categoryIntent.putExtra("body_list_where", "");
                    categoryIntent.putExtra("body_list_order", "ORDER BY Display_Name COLLATE NOCASE");
                    categoryIntent.putExtra("body_list_limit", "");
                    categoryIntent.putExtra("body_list_descending", false);
                }
                if (categoryIntent != null) {
                    searchCategoryFragment.startActivity(categoryIntent);
                    // The transition is overridden on the host activity, because a fragment
                    // started the new screen and the fragment has no overridePendingTransition of
                    // its own.
                    searchCategoryFragment.getActivity().overridePendingTransition(R.animator.show_next, R.animator.close_previous);
                    return;
                }
                return;
            case 6:
                City city = (City) adapterView.getAdapter().getItem(position);
                // The city is taken from adapterView's adapter and passed, together with the
                // casted activity, to the static selectCity.
                LocationManualSelectionCityFragmentActivity.selectCity((LocationManualSelectionCityFragmentActivity) target, city);
                return;
            // Any type other than 1 through 6 is treated as the country list.
            default:
                Country country = (Country) adapterView.getAdapter().getItem(position);
                LocationManualSelectionCountryFragmentActivity locationManualSelectionCountryFragmentActivity = (LocationManualSelectionCountryFragmentActivity) target;
                // The field is set before selectCountry runs, so the activity already holds the
                // chosen country when that method is called.
                locationManualSelectionCountryFragmentActivity.selectedCountry = country;
                LocationManualSelectionCountryFragmentActivity.selectCountry(locationManualSelectionCountryFragmentActivity, country);
                return;
        }
    }
}
