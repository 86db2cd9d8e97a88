/*
 * Drives the favourites tab of the search screen under Robolectric and checks that its list, its
 * row taps and its long-press Delete agree with the favourites stored through DBAccess. setUp
 * resets the stored favourites to three known bodies before opening the activity, so every test
 * starts from the same rows. The delete and row helpers reach the list the way a context menu and
 * the adapter do. tearDown hands clean-up to SearchData.closeAll.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.t11.skyview.MainActivity;
import com.t11.skyview.R;
import com.t11.skyview.database.DBAccess;
import com.t11.skyview.scene.BodyInfo;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.search.SearchActivity;
import com.t11.skyview.view.search.SearchData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class FavoritesFragmentTest {
    /**
     * Body ids of the three bodies marked as favourites in setUp; the tests compare them with
     * selected and stored ids.
     */
    private static final int MARS = 250005, SIRIUS = 100001, VEGA = 100005;
    private SearchActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        SearchData.install();
        // Unfavourites each body the favourites filter returns, so the three marks below are the
        // only favourites whatever an earlier test left.
        for (BodyInfo body : DBAccess.getBodyArray("", DBAccess.filterClause("Group_Favorites", "Body_ID"), "", "", "", false)) {
            DBAccess.setBodyFavorite(body.getBodyId(), false);
        }
        DBAccess.setBodyFavorite(VEGA, true);
        DBAccess.setBodyFavorite(MARS, true);
        DBAccess.setBodyFavorite(SIRIUS, true);
        activity = SearchData.open(SearchActivity.class, null);
        // Switches to the tab at index 1, whose fragment holds favoritesListView; idling the main
        // looper lets the tab's fragment transaction run before the view is looked up.
        activity.getActionBar().selectTab(activity.getActionBar().getTabAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.favoritesListView);
    }

    @After
    public void tearDown() {
        SearchData.closeAll();
    }

    /** Long-press Delete on a row, as the context menu hands it to the fragments. */
    private void delete(final int position) {
        // The menu item carries menu info for the chosen row, with the position doubling as the
        // row id, so a handler reading getMenuInfo sees the row as a real long-press would supply
        // it.
        RoboMenuItem item = new RoboMenuItem(R.id.delete) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(list.getChildAt(position), position, position);
            }
        };
        // Goes through the activity's context-menu dispatch rather than calling the fragment
        // directly; true means some handler consumed the item.
        assertTrue(activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item));
    }

    private String row(int position) {
        // Builds a fresh row view with no convertView, so the text reflects the adapter's current
        // data rather than a child already laid out.
        return ((android.widget.TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.searchBodyListRowTextView)).getText().toString().trim();
    }

    @Test
    public void listsTheFavoritesAndSelectsOne() {
        assertEquals(3, list.getAdapter().getCount());
        // Mars is first though Vega was marked first, so the list is not kept in the order of
        // marking.
        assertEquals("Mars", row(0));
        // Position 1 is Sirius in that order; the click must both select it in the scene and start
        // MainActivity.
        list.performItemClick(null, 1, 1);
        assertEquals(SIRIUS, SceneViewController.getInstance().getSelectedBody().getBodyId());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Exactly these two flags, so an existing MainActivity is brought back rather than a new
        // copy stacked on top.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.getFlags());
    }

    @Test
    public void deleteKeepsTheListAndTheDatabaseInStep() {
        // Deleting row 0 must remove Mars from both the database and the adapter, leaving Sirius
        // at the top.
        delete(0);
        assertFalse(DBAccess.isBodyFavorite(MARS));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Sirius", row(0));

        // The row now first is Sirius: tapping it selects Sirius, deleting it unfavourites Sirius.
        list.performItemClick(null, 0, 0);
        assertEquals(SIRIUS, SceneViewController.getInstance().getSelectedBody().getBodyId());
        delete(0);
        assertFalse(DBAccess.isBodyFavorite(SIRIUS));
        assertTrue(DBAccess.isBodyFavorite(VEGA));

        // Vega is the last favourite; removing it swaps the list for the empty-state layout.
        delete(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noFavoritesLayout).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }
}
