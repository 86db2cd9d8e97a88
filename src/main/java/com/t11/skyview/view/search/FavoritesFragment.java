package com.t11.skyview.view.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.t11.skyview.MainActivity;
import com.t11.skyview.database.DBAccess;
import com.t11.skyview.library.R;
import com.t11.skyview.scene.BodyInfo;
import com.t11.skyview.scene.SceneViewController;

import java.util.ArrayList;
import java.util.List;

/**
 * Favorites Fragment displays a list of favorites
 */
public class FavoritesFragment extends Fragment {
    private FavoritesListAdapter mFavoritesListAdapter;
    private View mFavoritesView;
    private ListView mFavoritesListView;
    private LinearLayout mNoFavoritesLayout;
    private ImageView mNoFavoritesImageView;

    /**
     * Runs after onCreateView, so every view styled here is already inflated.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // GET THE SCOPE-APPROPRIATE FILTERING MODE
        SceneViewController.NightFilterMode filterMode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(
                getActivity().getApplicationContext());
        int dividerColor;
        switch (filterMode) {
            case RED_FILTER:
                // Only the red and green night modes force a black background. The default mode
                // keeps the layout's own background.
                getActivity().setTheme(R.style.PreferencesTheme_Red);
                dividerColor = R.color.teDarkestNightRed;

                // SET THE BACKGROUND TO A FULL BLACK COLOR
                mFavoritesView.setBackgroundColor(getResources().getColor(android.R.color.black));
                break;
            case GREEN_FILTER:
                getActivity().setTheme(R.style.PreferencesTheme_Green);
                dividerColor = R.color.teDarkestNightGreen;

                // SET THE BACKGROUND TO A FULL BLACK COLOR
                mFavoritesView.setBackgroundColor(getResources().getColor(android.R.color.black));
                break;
            default:
                getActivity().setTheme(R.style.PreferencesTheme);
                dividerColor = R.color.teDarkDarkGrey;
                break;
        }
        mFavoritesListView.setDivider(new ColorDrawable(getResources().getColor(dividerColor)));
        // Divider height is in pixels.
        mFavoritesListView.setDividerHeight(1);

        // SET THE SCOPE-APPROPRIATE FILTERING MODE COLOR FOR THE NO FAVORITES IMAGEVIEW
        int colorFilter = SceneViewController.NightFilterMode.getCurrentNightFilterModeColor(this.getActivity(), filterMode);
        // NO_FILTER leaves the image in its own colours. Other modes multiply the drawable by the
        // mode colour.
        if (filterMode != SceneViewController.NightFilterMode.NO_FILTER) {
            mNoFavoritesImageView.getDrawable().setColorFilter(colorFilter, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Returns a new instance of this fragment.
     */
    public static final FavoritesFragment newInstance() {
        return new FavoritesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // GET THE LIST OF BODIES THAT ARE IN THE FAVORITES GROUP
        String selection = DBAccess.filterClause("Group_Favorites", "Body_ID");
        // Favourites come back sorted by display name, ignoring case.
        List<BodyInfo> favoritesBodyList = DBAccess.getBodyArray("", selection, "", "ORDER BY Display_Name COLLATE NOCASE", "", false);
        // COPY THE RESULTS INTO A NEW LIST
        ArrayList<BodyInfo> favBodyList = new ArrayList<BodyInfo>(favoritesBodyList);

        mFavoritesView = inflater.inflate(R.layout.fragment_favorites_list, container, false);

        // CONNECT THIS LIST TO OUR LISTVIEW
        mFavoritesListView = (ListView) mFavoritesView.findViewById(R.id.favoritesListView);

        mFavoritesListAdapter = new FavoritesListAdapter(getActivity().getApplicationContext(), favBodyList);
        mFavoritesListView.setAdapter(mFavoritesListAdapter);
        mFavoritesListView.setClickable(true);

        // SET THE ONCLICK LISTENER
        mFavoritesListView.setOnItemClickListener(mFavoriteBodyOnClickListener);

        // VIEWS SHOWN WHEN THERE IS NO FAVORITE
        mNoFavoritesLayout = (LinearLayout) mFavoritesView.findViewById(R.id.noFavoritesLayout);
        mNoFavoritesImageView = (ImageView) mFavoritesView.findViewById(R.id.noFavoritesImageView);

        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(mFavoritesListView);

        // CHECK IF NEED TO SHOW THE NO FAVORITES VIEW (NOT GIVING THE USER A LISTVIEW TO USE WHEN LIST IS EMPTY)
        updateUI();

        return mFavoritesView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * These actions 'bubble up' from the menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // POP OFF THIS FRAGMENT
                getActivity().getFragmentManager().popBackStack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * CONTEXT MENU
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.menu_favorites_context, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // ArrayAdapter uses the row position as the item id, so info.id indexes mObjects directly.
        if (item.getItemId() == R.id.delete) {
            deleteFavorite((int) info.id);
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * The body is read before its row is removed, because favoriteIndex refers to the list as it
     * stood when the menu opened. The database flag is cleared first, then the row, then the empty
     * view is re-checked.
     */
    private void deleteFavorite(int favoriteIndex) {
        BodyInfo bodyInfo = mFavoritesListAdapter.getItem(favoriteIndex);
        DBAccess.setBodyFavorite(bodyInfo.getBodyId(), false);
        mFavoritesListAdapter.mObjects.remove(favoriteIndex);
        mFavoritesListAdapter.notifyDataSetChanged();

        // CHECK TO SEE IF WE NEED THE NO FAVORITES VIEW SHOWN
        updateUI();
    }

    private void updateUI() {
        int numberOfObjects = mFavoritesListAdapter.mObjects.size();
        // A size is never negative, so this branch means the list is empty.
        if (numberOfObjects <= 0) {
            // NO OBJECTS, SO SHOW THE NO OBJECTS LAYOUT ON TOP OF THE LISTVIEW
            mFavoritesListView.setVisibility(View.GONE);
            mNoFavoritesLayout.setVisibility(View.VISIBLE);
        } else {
            mFavoritesListView.setVisibility(View.VISIBLE);
            mNoFavoritesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Listener
     * Single presses on list view items
     */
    private AdapterView.OnItemClickListener mFavoriteBodyOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // SELECT THE BODY IN THE SCENE AND RETURN TO THE MAIN ACTIVITY
            BodyInfo selectedBody = mFavoritesListAdapter.getItem(position);

            if (selectedBody != null) {
                SceneViewController sc = SceneViewController.getInstance();
                sc.selectBody(selectedBody);
                Intent selectedBodyIntent = new Intent(getActivity(), MainActivity.class);
                // CLEAR_TOP together with SINGLE_TOP returns to the existing MainActivity. The
                // intent goes to its onNewIntent instead of creating a new instance.
                selectedBodyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                startActivity(selectedBodyIntent);
            }
        }
    };

    /**
     * getCount, getItem and getView read only mObjects. Removing a row from mObjects and notifying
     * is therefore enough to update the list, without touching ArrayAdapter's own list.
     */
    public class FavoritesListAdapter extends ArrayAdapter<BodyInfo> {
        private List<BodyInfo> mObjects = null;
        private LayoutInflater mInflater;
        private ViewHolder mViewHolder;

        public FavoritesListAdapter(Context context, List<BodyInfo> objects) {
            // a core resource id for the list, and list objects
            super(context, 0, objects);
            // Copied so that removing favourites never changes the list handed to super or the
            // caller's list.
            mObjects = new ArrayList<BodyInfo>(objects);

            // GET THE LAYOUT INFLATER FROM THE ACTIVITY
            mInflater = getActivity().getLayoutInflater();
        }

        @Override
        public int getCount() {
            return mObjects.size();
        }

        // ITEMS COME FROM THE DISPLAYED LIST, WHICH SHRINKS AS FAVORITES ARE DELETED
        @Override
        public BodyInfo getItem(int position) {
            return mObjects.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // FIRST TIME, INFLATE A NEW ROW
                convertView = mInflater.inflate(R.layout.layout_search_body_list_row, parent, false);

                // SET UP THE VIEWHOLDER
                mViewHolder = new ViewHolder();
                mViewHolder.titleTextView = (TextView) convertView.findViewById(R.id.searchBodyListRowTextView);
                mViewHolder.subtitleTextView = (TextView) convertView.findViewById(R.id.searchBodyListRowSubtitleTextView);

                // STORE THE VIEWHOLDER IN THE TAG
                convertView.setTag(mViewHolder);
            } else {
                // GRAB THE VIEWHOLDER FROM THE TAG
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            // The title comes from a fresh database lookup by body ID, not from the stored
            // BodyInfo.
            BodyInfo bodyInfo = mObjects.get(position);
            String bodyCaptionText = DBAccess.bodyCaptionTextForBodyID(bodyInfo.getBodyId());

            String bodyName = DBAccess.getBodyForBodyID(bodyInfo.getBodyId()).getDisplayShortName();
            mViewHolder.titleTextView.setText(bodyName);

            // SET THE CAPTION AS THE SUBTITLE
            mViewHolder.subtitleTextView.setText(bodyCaptionText);

            return convertView;
        }
    }

    /**
     * Static, so a holder keeps no reference to the fragment.
     */
    private static class ViewHolder {
        public TextView titleTextView;
        public TextView subtitleTextView;
    }
}
