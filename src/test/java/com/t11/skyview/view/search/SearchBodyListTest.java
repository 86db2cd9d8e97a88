/*
 * Follows the search flow from the sky screen into category, sub-category and body list screens,
 * then back to the sky with a body selected. Screens are opened one at a time through
 * SearchData.open, and each tap is checked by popping the intent it started rather than by running
 * the next activity. Accessory state comes from the bitmask preference, which decides whether the
 * Sun may be picked.
 */
package com.t11.skyview.view.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.t11.skyview.MainActivity;
import com.t11.skyview.R;
import com.t11.skyview.scene.BodyInfo;
import com.t11.skyview.scene.SceneViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchBodyListTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The returned application context is kept to resolve strings and preferences.
        context = SearchData.install();
    }

    @After
    public void tearDown() {
        SearchData.closeAll();
    }

    /** Clicks the row of the list whose text is the given title and returns the started intent. */
    private static Intent click(android.app.Activity activity, ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String text = item instanceof BodyInfo ? ((BodyInfo) item).getDisplayName() : (String) item;
            if (text.equals(title)) {
                // A fresh row view is built for the click, since Robolectric lays out no list rows
                // on its own.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + title);
    }

    private SearchBodyListFragmentActivity open(Intent intent) {
        // setClass changes the passed intent itself, retargeting it at the list activity before it
        // is launched.
        return SearchData.open(SearchBodyListFragmentActivity.class, intent.setClass(context, SearchBodyListFragmentActivity.class));
    }

    @Test
    public void theSkyOverlaySearchButtonOpensSearch() {
        MainActivity main = SearchData.open(MainActivity.class, null);
        // One second of looper time lets MainActivity's startup work post whatever screens it
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // getNextStartedActivity removes what it returns, so this empty loop drains the queue. The
        // next pop then gives the search intent alone.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the start's own screens (tutorial) are not what this test looks at
        }
        main.findViewById(R.id.searchButton).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoryToSubCategoryToListSelectsTheBodyAndReturns() {
        SearchActivity search = SearchData.open(SearchActivity.class, null);
        ListView categories = search.findViewById(R.id.searchCategoryListView);
        // The stars category opens the sub-category screen rather than a list.
        Intent sub = click(search, categories, context.getString(R.string.search_category_stars));
        assertEquals(SearchBodySubCategoryFragmentActivity.class.getName(), sub.getComponent().getClassName());

        SearchBodySubCategoryFragmentActivity subActivity = SearchData.open(SearchBodySubCategoryFragmentActivity.class, sub);
        assertEquals(context.getString(R.string.search_category_stars), ((android.widget.TextView) subActivity.findViewById(R.id.actionbar_title)).getText().toString());
        // The sub-category screen lists a stars row too, and tapping it leads to the body list.
        Intent listIntent = click(subActivity, subActivity.categoryListView, context.getString(R.string.search_category_stars));
        assertEquals(SearchBodyListFragmentActivity.class.getName(), listIntent.getComponent().getClassName());

        SearchBodyListFragmentActivity list = open(listIntent);
        Intent back = click(list, list.bodyListView, "Vega (Alpha Lyrae)");
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        assertEquals("Vega (Alpha Lyrae)", SceneViewController.getInstance().getSelectedBody().getDisplayName());

        // The action bar back button only finishes the activity. It starts nothing.
        subActivity.findViewById(R.id.actionbar_back_button).performClick();
        assertTrue(subActivity.isFinishing());
    }

    @Test
    public void theSunIsRefusedWithItsAlertOnlyWhileAnAccessoryIsActive() {
        SearchActivity search = SearchData.open(SearchActivity.class, null);
        Intent listIntent = click(search, (ListView) search.findViewById(R.id.searchCategoryListView), context.getString(R.string.search_category_solar_system));

        // The bitmask is written after the list intent is made but before the list screen opens.
        // The value 1 is treated as an active accessory.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(context.getString(R.string.pref_key_accessory_activated_bitmask), 1).commit();
        SearchBodyListFragmentActivity list = open(listIntent);
        // No intent is started and nothing is selected. An alert dialog appears instead.
        assertNull(click(list, list.bodyListView, "Sun"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(SceneViewController.getInstance().getSelectedBody());

        // Clearing the bitmask on the same open screen is enough: the next tap on the Sun goes
        // through, so the check is made on each tap.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(context.getString(R.string.pref_key_accessory_activated_bitmask), 0).commit();
        Intent back = click(list, list.bodyListView, "Sun");
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("Sun", SceneViewController.getInstance().getSelectedBody().getDisplayName());

        list.findViewById(R.id.actionbar_back_button).performClick();
        assertTrue(list.isFinishing());
    }
}
