/*
 * Lists category names passed in the launching intent under key_category_string_array, using the
 * same layout as the body list screen. The night-filter preference picks the theme and the divider
 * colour before super.onCreate. Then the custom action bar is titled from key_title, and the names
 * are bound to a MultiListAdapter whose item clicks go to a MultiItemClickListener.
 */
package com.t11.skyview.view.search;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.search.MultiListAdapter;

import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController.NightFilterMode;
import com.t11.skyview.view.custom.TEImageButton;

import app.listener.ManualInputClickListener;

import app.ui.MultiItemClickListener;

import java.util.ArrayList;

/**
 * Class that displays the entire list of search result-parceling subcategories. Appears
 * when a user selects a category in Search Main.
 */
public class SearchBodySubCategoryFragmentActivity extends FragmentActivity
{
	/**
	 * Replaced from the intent extras on every onCreate, with no null check.
	 */
	public ArrayList categoryList; 	
	public ListView categoryListView;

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
         * Sets up the Activity and displays subcategories based on intent bundle passed from previous Activity.
         *
         * @param savedInstanceState the saved instance state
         */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	// Colour resource for the list divider, chosen per filter mode and resolved when the list is
	// set up.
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
		// Uses the body-list layout, so the list view id here is searchBodyListView as well.
		setContentView(R.layout.fragment_activity_search_body_list);
		
		Bundle b = getIntent().getExtras();
		 ActionBar actionBar = getActionBar();
	       actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);        
	       actionBar.setCustomView(R.layout.layout_actionbar);
	       TextView title = (TextView) findViewById(R.id.actionbar_title);	       
	       title.setText(b.getString("key_title"));

	       TEImageButton button = (TEImageButton) findViewById(R.id.actionbar_back_button); 
	       // The back button listener is built with 5 and this activity.
	       button.setOnClickListener(new ManualInputClickListener(5, this));
		
		categoryList = b.getStringArrayList("key_category_string_array");		
		// If the extra is missing, the list view is left with no adapter and shows nothing.
		if(categoryList != null)
		{
			categoryListView = (ListView) findViewById(R.id.searchBodyListView);
		    categoryListView.setDivider(new ColorDrawable(getResources().getColor(resid)));
		    categoryListView.setDividerHeight(1);
			// The adapter receives both this activity and the application context.
			MultiListAdapter adapter = new MultiListAdapter(this, getApplicationContext(), categoryList);
		    categoryListView.setAdapter(adapter);
		    categoryListView.setClickable(true);
		    categoryListView.setOnItemClickListener(new MultiItemClickListener(4, this));
		}			
	}
    
    /** Overflow menu code.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {    
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item shares the back button's path and animation.
        switch (item.getItemId()) {
        case android.R.id.home:
        	onBackPressed();
            return true;	       
        default:
            return super.onOptionsItemSelected(item);
		}	    		
    }
}
