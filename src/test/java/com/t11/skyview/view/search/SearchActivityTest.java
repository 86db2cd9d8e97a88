/*
 * Checks the search screen: its three tabs with the pager kept in step, the autocomplete box and
 * its suggestion rows, and the dimmer and clear control that close the box. Each test starts from
 * SearchData.install and a fresh SearchActivity, and closes every opened screen afterwards. Typing
 * is followed by real sleeps and looper idling so the filter's background results reach the
 * adapter before the asserts.
 */
package com.t11.skyview.view.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.search.FavoritesFragment;
import app.search.SearchCategoryFragment;

import com.t11.skyview.MainActivity;
import com.t11.skyview.R;
import com.t11.skyview.database.BodyContainer;
import com.t11.skyview.database.DBAccess;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.custom.SearchClearableAutoCompleteTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private SearchActivity activity;
    private SearchClearableAutoCompleteTextView box;

    @Before
    public void setUp() throws Exception {
        SearchData.install();
        activity = SearchData.open(SearchActivity.class, null);
        // The box field is the custom clearable view, so its clear-touch handling is under test.
        box = activity.findViewById(R.id.searchBox);
    }

    @After
    public void tearDown() {
        SearchData.closeAll();
    }

    /** Types into the box and waits for the filter thread to publish its results. */
    private ListAdapter type(String text) throws InterruptedException {
        // setText starts filtering. The results are published back to the main thread.
        box.setText(text);
        // 200 rounds of a 5 ms sleep followed by a looper idle give the filter thread at least one
        // second of real time. Each idle delivers anything it has posted.
        for (int i = 0; i < 200; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return box.getAdapter();
    }

    @Test
    public void tabsSwitchByTapAndBySwipe() {
        ActionBar actionBar = activity.getActionBar();
        // The action bar holds exactly three tabs. Positions 0, 1 and 2 map to category, favorites
        // and sightings pages.
        assertEquals(3, actionBar.getTabCount());
        assertTrue(activity.pagerAdapter.instantiateItem(activity.viewPager, 0) instanceof SearchCategoryFragment);

        // Selecting a tab must move the pager.
        actionBar.selectTab(actionBar.getTabAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertTrue(activity.pagerAdapter.instantiateItem(activity.viewPager, 1) instanceof FavoritesFragment);

        // Moving the pager must select the tab. Together the two steps check that the sync runs
        // both ways.
        activity.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, actionBar.getSelectedNavigationIndex());
        assertTrue(activity.pagerAdapter.instantiateItem(activity.viewPager, 2) instanceof SightingsFragment);
    }

    @Test
    public void pickingASuggestionSelectsTheBodyAndReturnsToTheSky() throws Exception {
        activity.findViewById(R.id.searchIcon).performClick();
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(View.VISIBLE, activity.dimmerContainer.getVisibility());

        ListAdapter adapter = type("VEGA");
        // The uppercase query "VEGA" still yields exactly one suggestion.
        assertEquals(1, adapter.getCount());
        // Calls the listener directly with null parent and view at position 0, so the listener
        // must work from the position alone.
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);

        assertEquals("Vega (Alpha Lyrae)", SceneViewController.getInstance().getSelectedBody().getDisplayName());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Compared with equals, so the intent must carry exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.getFlags());
    }

    @Test
    public void suggestionsMatchIgnoringCaseDimBelowHorizonAndLeaveTheSharedListWhole() throws Exception {
        // The size of the shared search list is recorded first, to check that filtering never
        // removes entries from it.
        int all = DBAccess.searchArray.size();
        activity.findViewById(R.id.searchIcon).performClick();
        // Mixed case is used to show matching ignores case. Every returned body's search names
        // must contain "alpha" once lower-cased.
        ListAdapter adapter = type("aLpHa");
        assertTrue(adapter.getCount() > 1);
        for (int i = 0; i < adapter.getCount(); i++) {
            assertTrue(((BodyContainer) adapter.getItem(i)).getBodySearchNames().toLowerCase().contains("alpha"));
        }
        // The return value is ignored and the earlier adapter reference is reused, so this relies
        // on the box keeping the same adapter instance.
        type("sun");
        // The Sun is below the horizon in the data, Sirius above it.
        TextView sun = adapter.getView(0, null, activity.viewPager).findViewById(R.id.searchBodyListRowTextView);
        assertEquals("Sun", sun.getText().toString());
        // A body below the horizon is drawn in the dark grey colour, and one above it in
        // off-white.
        assertEquals(activity.getColor(R.color.teDarkGrey), sun.getCurrentTextColor());
        type("sirius");
        TextView sirius = adapter.getView(0, null, activity.viewPager).findViewById(R.id.searchBodyListRowTextView);
        assertEquals(activity.getColor(R.color.teOffWhite), sirius.getCurrentTextColor());
        assertEquals(all, DBAccess.searchArray.size());
    }

    @Test
    public void clearButtonAndDimmerCloseTheBox() {
        activity.findViewById(R.id.searchIcon).performClick();
        long t = SystemClock.uptimeMillis();
        // A touch-up at the box's rightmost pixel column, one pixel down, is where the test
        // expects the clear control. It hides the box and shows the search icon again.
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, box.getWidth() - 1, 1, 0));
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchIcon).getVisibility());

        activity.findViewById(R.id.searchIcon).performClick();
        // A touch-down on the dimmer outside the box closes both the box and the dimmer.
        activity.dimmerContainer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.GONE, box.getVisibility());
        assertEquals(View.GONE, activity.dimmerContainer.getVisibility());
    }
}
