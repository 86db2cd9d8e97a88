/*
 * Shows the user's favorite bodies in a list, loaded once in onCreateView from DBAccess with a
 * Group_Favorites filter and sorted by display name ignoring case. When the list has no rows, an
 * empty-state layout is shown instead. onActivityCreated then themes the activity, list and empty
 * image for the night filter mode, which needs the views that onCreateView created. A context menu
 * on the list offers delete, which clears the favorite flag in the database and removes the row
 * from the adapter. Item taps go to a MultiItemClickListener.
 */
package app.search;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.t11.skyview.R;
import com.t11.skyview.database.DBAccess;
import com.t11.skyview.scene.BodyInfo;
import com.t11.skyview.scene.SceneViewController.NightFilterMode;

import app.ui.MultiItemClickListener;

import java.util.ArrayList;

public class FavoritesFragment extends Fragment
{
    public final MultiItemClickListener itemClickListener = new MultiItemClickListener(1,this);

    public MultiListAdapter adapter;
    public ListView listView;
    public View rootView;
    public ImageView emptyImage;
    public LinearLayout emptyLayout;

    /**
     * Reads adapter.items, so it can only run after onCreateView has built the adapter. It runs
     * again after each deletion, so removing the last favorite reveals the empty layout.
     */
    public void updateEmptyState()
    {
        if (adapter.items.size() > 0)
        {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        else
        {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        final Activity activity = getActivity();

        final NightFilterMode mode = NightFilterMode.readDefaultSharedPreferences(activity.getApplicationContext());
        int dividerColorResID;
        // The red and green modes also paint the root view black. The default case covers
        // NO_FILTER and leaves the inflated background unchanged.
        switch (mode)
        {
            case RED_FILTER:
                activity.setTheme(R.style.PreferencesTheme_Red);
                rootView.setBackgroundColor(getResources().getColor(android.R.color.black));
                dividerColorResID = R.color.teDarkestNightRed;
                break;
            case GREEN_FILTER:
                activity.setTheme(R.style.PreferencesTheme_Green);
                rootView.setBackgroundColor(getResources().getColor(android.R.color.black));
                dividerColorResID = R.color.teDarkestNightGreen;
                break;
            default:
                activity.setTheme(R.style.PreferencesTheme);
                dividerColorResID = R.color.teDarkDarkGrey;
        }

        // Replaces the list's default divider with a one-pixel line in the mode's color.
        @SuppressWarnings("deprecation") final Drawable divider = new ColorDrawable(getResources().getColor(dividerColorResID));
        listView.setDivider(divider);
        listView.setDividerHeight(1);

        final int imageViewColor = NightFilterMode.getCurrentNightFilterModeColor(activity,mode);
        // The empty-state image is tinted only under a night mode; with no filter its drawable
        // keeps its own colors.
        if (mode != NightFilterMode.NO_FILTER)
        {
            emptyImage.getDrawable().setColorFilter(imageViewColor, PorterDuff.Mode.MULTIPLY);
        }
    }
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        if (item.getItemId() == R.id.delete)
        {
            // The menu info's id is used as the row index both to read the item and to remove it.
            // For example, id 2 clears the favorite flag of the third item and removes index 2.
            final int index = (int) info.id;
            BodyInfo bodyInfo = (BodyInfo) adapter.getItem(index);
            // Clearing the database flag means the next onCreateView query no longer returns this
            // body.
            DBAccess.setBodyFavorite(bodyInfo.getBodyId(),false);
            adapter.items.remove(index);

            // The redraw shows the shorter list, and updateEmptyState switches to the empty layout
            // when nothing is left.
            adapter.notifyDataSetChanged();
            updateEmptyState();
            return true;
        }
        return super.onContextItemSelected(item);
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        // Every row shares this menu, and onContextItemSelected handles its delete item.
        getActivity().getMenuInflater().inflate(R.menu.menu_favorites_context,menu);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        String bodyTypes = "Group_Favorites";
        // The Group_Favorites type and the Body_ID column go to DBAccess.filterClause. The
        // resulting clause limits getBodyArray, whose rows are copied into a new ArrayList for the
        // adapter.
        String filterClause = DBAccess.filterClause(bodyTypes,"Body_ID");
        ArrayList bodyInfos = new ArrayList<>(DBAccess.getBodyArray("",filterClause,"","ORDER BY Display_Name COLLATE NOCASE","",false));

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_favorites_list, container, false);

        listView = (ListView)rootView.findViewById(R.id.favoritesListView);
        // The adapter receives the application context, not the activity.
        adapter = new MultiListAdapter(this,getActivity().getApplicationContext(),bodyInfos);
        listView.setAdapter(adapter);
        listView.setClickable(true);
        listView.setOnItemClickListener(itemClickListener);

        emptyLayout = (LinearLayout)rootView.findViewById(R.id.noFavoritesLayout);
        emptyImage = (ImageView)rootView.findViewById(R.id.noFavoritesImageView);

        // Registering the list makes onCreateContextMenu run for its rows.
        this.registerForContextMenu(listView);
        // Sets the first visibility now that both the list and the empty layout exist.
        updateEmptyState();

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
