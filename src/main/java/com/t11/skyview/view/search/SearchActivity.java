/*
 * Hosts the search screen: a three-tab action bar whose tabs drive a ViewPager of fragments, plus
 * an auto-complete search box kept hidden behind an icon until opened. onCreate reads the
 * night-filter preference and applies the matching theme before super.onCreate, so the chosen
 * style governs every view inflated after it. The search box, the icon and the dimmer overlay form
 * one open-or-closed state that toggleSearchBox switches between. The box's suggestions come from
 * searchList, which is built from DBAccess.searchArray. onResume lowers the shared background
 * player's volume while this screen is in front.
 */
package com.t11.skyview.view.search;

import android.app.ActionBar;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.search.SearchPageChangeListener;
import app.search.SearchTabListener;
import app.search.TabPagerAdapter;

import callbacks.ClearListener;
import com.t11.skyview.R;
import com.t11.skyview.database.DBAccess;
import com.t11.skyview.scene.SceneViewController.NightFilterMode;
import com.t11.skyview.sound.SoundController;
import com.t11.skyview.view.custom.SearchClearableAutoCompleteTextView;

import app.listener.ManualInputClickListener;

import app.ui.ClearTouchListener;
import app.ui.MultiItemClickListener;

import java.util.ArrayList;

/**
 * Implements Search functionality, hosts SearchFragments.
 */
public class SearchActivity extends FragmentActivity
{	
	//member vars
	public ViewPager viewPager;
	/**
	 * Suggestion source for the search box; onCreate fills it only when it is still null.
	 */
	public ArrayList searchList;
	public TabPagerAdapter pagerAdapter;
	/**
	 * Overlay shown behind the open search box. It is assigned in onCreate, so toggleSearchBox can
	 * only run after onCreate has set it.
	 */
	public FrameLayout dimmerContainer;
	
	/**
	 * Triggers destination Activity to use transition animations.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
	    // Runs for each fragment attached to this activity, and each time sets the forward
	    // animation pair for the next activity transition.
	    overridePendingTransition(R.animator.show_next, R.animator.close_previous);
	}
    
	/**
	 * Handles dimmer overlay and keyboard appearance.
	 * @param bHideSearchBox - true for both dismiss overlay and hide keyboard, false to show.
	 */
        public void toggleSearchBox(boolean bHideSearchBox)
        {
            // Both views are looked up by id on every call; they belong to the custom action bar
            // view installed in onCreate.
            SearchClearableAutoCompleteTextView searchBox = (SearchClearableAutoCompleteTextView) findViewById(R.id.searchBox);
            ImageView searchIcon = (ImageView) findViewById(R.id.searchIcon);
        	if(bHideSearchBox == true)
        	{
    			// The text is cleared before hiding, so the box always reopens empty.
    			searchBox.setText("");
    			searchBox.setVisibility(View.GONE);
    			searchIcon.setVisibility(View.VISIBLE);
    			((InputMethodManager)this.getSystemService(SearchActivity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
    			dimmerContainer.setVisibility(View.GONE);
    		} 
    		else
    		{
    	        // The overlay appears first, then the icon gives way to the box.
    	        dimmerContainer.setVisibility(View.VISIBLE);
    			searchIcon.setVisibility(View.GONE);
    			searchBox.setVisibility(View.VISIBLE);
    			// Focus is requested before asking for the keyboard, because the input method
    			// opens for the focused view.
    			searchBox.requestFocus();
    			((InputMethodManager)this.getSystemService(SearchActivity.INPUT_METHOD_SERVICE)).showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
    		}
        }
        
        /**
         * Backbutton event overridden to trigger Activity transition animation.
         */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
		// The reverse animation pair is set after finishing, so it applies to the transition back.
		overridePendingTransition(R.animator.show_previous, R.animator.close_next);
	}

        /**
         * Sets up the Activity.
         *
         * @param savedInstanceState the saved instance state
         */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NightFilterMode NFMode = NightFilterMode.readDefaultSharedPreferences(this);
        // Stays 0 in the no-filter case, and is only used further down when a filter is active.
        int nightFilterColor = 0;
        switch (NFMode){
        case RED_FILTER:
            this.setTheme(R.style.PreferencesTheme_Red);
            nightFilterColor = getResources().getColor(R.color.teNightRed);
            break;
        case GREEN_FILTER:
            this.setTheme(R.style.PreferencesTheme_Green);
            nightFilterColor = getResources().getColor(R.color.teNightGreen);
            break;
        case NO_FILTER:
        default:
            this.setTheme(R.style.PreferencesTheme);
            break;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        ActionBar actionbar = getActionBar();
	  	actionbar.setTitle(getResources().getString(R.string.search_tab_search));
        actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // OR-ing keeps the existing display flags while adding title and custom-view display.
        actionbar.setDisplayOptions(actionbar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.show();
        
    	LayoutInflater inflator = this.getLayoutInflater();
    	// Inflated without a parent because it is handed to setCustomView below.
    	View v = inflator.inflate(R.layout.layout_search_actionbar, null);
    	SearchClearableAutoCompleteTextView searchBox = (SearchClearableAutoCompleteTextView)v.findViewById(R.id.searchBox);
    	
        // Suggestions start appearing after a single typed character.
        searchBox.setThreshold(1);		
		if(searchList == null)
		{
			// A copy of DBAccess.searchArray: the adapter refills its list with each filter's
			// results, which must not replace the shared list.
			searchList = new ArrayList(DBAccess.searchArray);
		}
    	searchBox.setAdapter(new SearchBoxArrayAdapter(this, 0, searchList));    	
    	// Item clicks go to the shared MultiItemClickListener, built with 2 and this activity.
    	searchBox.setOnItemClickListener(new MultiItemClickListener(2, this));
        actionbar.setCustomView(v);    	

        //search box starts hidden
    	searchBox.setVisibility(View.GONE);
    	
    	// Clearing the box is routed to a ClearListener built with 4 and this activity.
    	searchBox.setOnClearListener(new ClearListener(4, this));
                 
    	
    	dimmerContainer = (FrameLayout)findViewById(R.id.searchBackgroundDimmerContainer);
    	// Touches on the dim overlay go to ClearTouchListener, built with 3 and this activity.
    	dimmerContainer.setOnTouchListener(new ClearTouchListener(3, SearchActivity.this));
    	
    	ImageView searchIcon = (ImageView)v.findViewById(R.id.searchIcon);
    	//Default day theme consists of transparent filter color. 
    	if(NFMode != NightFilterMode.NO_FILTER)
    	{
    	        // MULTIPLY tints the icon with the filter colour. With no filter this step is
    	        // skipped, since nightFilterColor is 0 there and multiplying by 0 would zero every
    	        // pixel.
    	        searchIcon.setColorFilter(nightFilterColor, PorterDuff.Mode.MULTIPLY);
    	}
    	searchIcon.setOnClickListener(new ManualInputClickListener(3, this));                           						
    	       	
    	// Uses the support fragment manager, which matches the FragmentActivity base.
    	pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());        
        viewPager = (ViewPager)findViewById(R.id.searchPager);
        viewPager.setAdapter(pagerAdapter);
        // Page swipes are reported to SearchPageChangeListener. Tab selections go to the single
        // SearchTabListener below, which all three tabs share.
        viewPager.setOnPageChangeListener(new SearchPageChangeListener(this));
                        	
	  	SearchTabListener tabListener = new SearchTabListener(this); 		
	  	
	  	// Tabs are added in this order: search, favourites, sightings.
	  	actionbar.addTab(actionbar.newTab()
				.setText(R.string.search_tab_search)
				.setTabListener(tabListener));
	  	actionbar.addTab(actionbar.newTab()
	  			.setText(R.string.search_tab_fav)
	  			.setTabListener(tabListener));
	  	actionbar.addTab(actionbar.newTab()
	  			.setText(R.string.search_tab_sightings)
	  			.setTabListener(tabListener));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is routed through onBackPressed, so it gets the same reverse animation.
        switch (item.getItemId()) {
        case android.R.id.home:
        	onBackPressed();
            return true;	       
        default:
            return super.onOptionsItemSelected(item);
		}	    		
    }
    
    /*
     * App-specific overrides
     */
    @Override
      public void onResume() {
         // The shared player may be null, so the volume is set only when one exists; 0.35 is
         // applied to both the left and right channels.
         super.onResume();
         // Get the media player from our singleton.
         MediaPlayer p = SoundController.instance.bgmPlayer;
         // Set the volume here.
         if (p != null)
             p.setVolume(0.35f, 0.35f);
     }
}
