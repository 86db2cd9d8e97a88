/*
 * Shows a list of bodies fetched by DBAccess.getBodyArray, using query parts passed in the
 * launching intent's extras. onCreate picks a theme and a divider colour from the night-filter
 * preference before super.onCreate, then titles a custom action bar from key_title. It then builds
 * a BodyInfoAdapter and fills its public fields, including three row colours read from theme
 * attributes. Item clicks and the back button are handed to shared listener classes built with
 * this activity.
 */
package com.t11.skyview.view.search;

import android.app.ActionBar;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.search.BodyInfoAdapter;

import com.t11.skyview.R;
import com.t11.skyview.database.DBAccess;
import com.t11.skyview.scene.SceneViewController.NightFilterMode;
import com.t11.skyview.view.custom.TEImageButton;

import app.listener.ManualInputClickListener;

import app.ui.MultiItemClickListener;

import java.util.ArrayList;

/**
 * Class that displays the entire list of search results. Appears
 * when a user selects subcategory in Search Main.
 */
public class SearchBodyListFragmentActivity extends FragmentActivity
{
    /** The body list. */
    public ArrayList bodyList;
    
    /** The body list view. */
    public ListView bodyListView;
    
    /**
     * Catches BackButton intent, handles Activity transition animation.
     */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
		overridePendingTransition(R.animator.show_previous, R.animator.close_next);
	}

        /**
         * Sets up the Activity and displays results based on intent bundle passed from previous Activity.
         *
         * @param savedInstanceState the saved instance state
         */
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	// Colour resource id for the list divider; it is resolved to an actual colour only when
    	// the list is set up.
    	int resid;
        switch (NightFilterMode.readDefaultSharedPreferences(getApplicationContext())){
        case RED_FILTER:
            this.setTheme(R.style.PreferencesTheme_Red);
            resid = R.color.teDarkestNightRed;
            break;
        case GREEN_FILTER:
            this.setTheme(R.style.PreferencesTheme_Green);
            resid = R.color.teDarkestNightGreen;
            break;
        case NO_FILTER:
        default:
            this.setTheme(R.style.PreferencesTheme);
        	resid = R.color.teDarkDarkGrey;
            break;
        }

		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity_search_body_list);
		
		 ActionBar actionBar = getActionBar();
	       actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);        
	       actionBar.setCustomView(R.layout.layout_actionbar);
	       TextView title = (TextView) findViewById(R.id.actionbar_title);
	       
	       Bundle b = getIntent().getExtras();
	       title.setText(b.getString("key_title"));

	       TEImageButton button = (TEImageButton) findViewById(R.id.actionbar_back_button); 
	       button.setOnClickListener(new ManualInputClickListener(4, this));
		
		if(b != null)
		{		    
			// The query runs only while bodyList is null, so a list this instance already holds is
			// reused.
			if(bodyList == null)
			{
			    // All six query parts come from the extras and are passed to DBAccess.getBodyArray
			    // in this order.
			    String set_union = b.getString("body_list_union");
			    String filter_name = b.getString("body_list_filter");
			    String where_attribute = b.getString("body_list_where");
			    String order_attribute = b.getString("body_list_order");
			    String interval = b.getString("body_list_limit");
			    // getBoolean yields false when the key is absent, so the descending flag defaults
			    // to false.
			    Boolean desc = b.getBoolean("body_list_descending");
			    
				bodyList = DBAccess.getBodyArray(set_union, filter_name, where_attribute, order_attribute, interval, desc);
			}
			
			// A null query result leaves the list view without an adapter.
			if(bodyList != null)
			{
				bodyListView = (ListView) findViewById(R.id.searchBodyListView);			
			    bodyListView.setDivider(new ColorDrawable(getResources().getColor(resid)));
			    bodyListView.setDividerHeight(1);
			    BodyInfoAdapter adapter = new BodyInfoAdapter(getApplicationContext(), 0, bodyList);
			    // Beyond the constructor arguments, the adapter's public fields are set directly
			    // here: the list, the inflater and, further down, three row colours.
			    adapter.bodies = bodyList;
			    adapter.inflater = getLayoutInflater();
				
			    //set colors dependent on theme (day or night)
			    int themeResId = R.style.AppTheme;
			    try {
			        String packageName = getPackageName();
			        // The manifest's application theme replaces R.style.AppTheme when it can be
			        // read; any exception keeps the fallback.
			        themeResId = getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA).applicationInfo.theme;
			    } catch (Exception e) {
			    }
			    // Looks up the three attributes in that theme. Indexes 0, 1 and 2 follow the array
			    // order (title, subtitle, subdued), and getResourceId returns the default 0 for
			    // any attribute the style lacks.
			    final TypedArray styledAttrs = this.getTheme().obtainStyledAttributes(themeResId, 
			    		new int[] { R.attr.listview_body_row_text_color, R.attr.listview_body_row_subtitle_text_color, R.attr.listview_body_row_subdued_text_color});
			    int title_id = styledAttrs.getResourceId(0, 0);
			    int subtitle_id = styledAttrs.getResourceId(1, 0);
			    int subdued_id = styledAttrs.getResourceId(2, 0);
			    // Recycled only after all three reads, because a TypedArray must not be used after
			    // recycle.
			    styledAttrs.recycle();
			    adapter.titleColor = getResources().getColor(title_id);
			    adapter.subtitleColor = getResources().getColor(subtitle_id);
			    adapter.subduedColor = getResources().getColor(subdued_id);
			    
			    bodyListView.setAdapter(adapter);
			    bodyListView.setClickable(true);
			    // Clicks go to the shared MultiItemClickListener, built with 3 and this activity.
			    bodyListView.setOnItemClickListener(new MultiItemClickListener(3, this));
			}						
		}    			
	}
    
    //overflow items
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {  
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
        	onBackPressed();
            return true;	       
        default:
            return super.onOptionsItemSelected(item);
		}	    		
    }
}
