/*
 * Shows a paged walkthrough of the features held by WhatsNewManager: a title and subtitle above a
 * ViewPager of image pages, with Prev and Next buttons. onCreateView copies the features into
 * three parallel lists of titles, descriptions and drawables, one entry per feature at the same
 * index, and registers as each feature's image listener. When an image arrives, the matching
 * slide's drawable is replaced and the adapter rebuilds its pages. Page changes update the texts
 * and the Next label, and pressing Next on the last page tells the registered listener. The
 * instance is retained across configuration changes, and the screen is held in portrait.
 */
package com.t11.skyview.view.whatsnew;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.t11.skyview.library.R;

import java.util.ArrayList;
import java.util.List;

public class WhatsNewFragment extends Fragment implements ViewPager.OnPageChangeListener, WhatsNewFeature.WhatsNewFeatureListener{

	// CONSTANTS
	public static final String TAG = WhatsNewFragment.class.getSimpleName(); 
	
	// DATA MEMBERS
	private View mWhatsNewView;
	private TextView mTitleTextView;
	private TextView mSubtitleTextView;
	private Button mPrevButton, mNextButton;
	private ViewPager mPager;
	private FragmentStatePagerAdapter mPagerAdapter;
	private ArrayList<String> mTitles;
	private ArrayList<String> mSubtitles;
	/**
	 * Indexed the same as mTitles and mSubtitles; the adapter's page count comes from this list.
	 */
	ArrayList<Drawable> mSlideDrawables;

	private WhatsNewFragmentListener mListener;

	// FACTORY
	public static WhatsNewFragment newInstance() {
		return new WhatsNewFragment();
	}

	// CONSTRUCTOR
	public WhatsNewFragment(){
		super();
	}

	// FRAGMENT LIFECYCLE
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps this object and its lists across activity recreation.
		this.setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = null;
		// With no container, nothing is inflated and null is returned, so the fragment shows no
		// view.
		if( container != null) {
			this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			this.mWhatsNewView = inflater.inflate(R.layout.activity_whats_new, container, false);

			this.mTitleTextView = (TextView) this.mWhatsNewView.findViewById(R.id.whatsNewTitleTextView);
			this.mSubtitleTextView = (TextView) this.mWhatsNewView.findViewById(R.id.whatsNewSubtitleTextView);
			
			// Receive JSON features from What's New Manager
			List<WhatsNewFeature> receivedFeatures =  WhatsNewManager.getInstance().getReceivedFeaturesList();
			
			// Copies the manager's list, so later changes to it don't shift the indices used here.
			ArrayList<WhatsNewFeature> cachedArray = new ArrayList<WhatsNewFeature>(receivedFeatures);
			
	        // Generate JSON Slides array data
	        this.mTitles = new ArrayList<String>();
	        this.mSubtitles = new ArrayList<String>();
	        this.mSlideDrawables = new ArrayList<Drawable>();

	        for(WhatsNewFeature feature : cachedArray){
	        	feature.addWhatsNewFeatureListener(this);
	        	
	        	this.mTitles.add(feature.getTitle()); 
	        	this.mSubtitles.add(feature.getDescription());
	        	Bitmap whatsNewFeatureBitmap = feature.getFeatureBitmap();
	        	// A feature whose image hasn't arrived yet shows a stock drawable until the
	        	// listener callback swaps the image in.
	        	if(whatsNewFeatureBitmap != null){
	        		this.mSlideDrawables.add(new BitmapDrawable(getResources(), whatsNewFeatureBitmap));
	        	} else {
	        		this.mSlideDrawables.add(getResources().getDrawable(R.drawable.menu_icon_stars));
	        	}
	        }
	        // Hook up Pager registered for page change
	        this.mPager = (ViewPager) this.mWhatsNewView.findViewById(R.id.whatsNewPager);
	        this.mPager.setOnPageChangeListener(this);
	        this.mPagerAdapter = new WhatsNewSlidePagerAdapter(this.getChildFragmentManager());
	        this.mPager.setAdapter(this.mPagerAdapter);

	        // Reads index 0, so this expects at least one feature.
	        this.mTitleTextView.setText(this.mTitles.get(0));
	        this.mSubtitleTextView.setText(this.mSubtitles.get(0));

			// Button setup.
	        // PREV
			this.mPrevButton = (Button) this.mWhatsNewView.findViewById(R.id.whatsNewPrevButton);
			this.mPrevButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					showPrevPage();
				}
			});
			// NEXT
			this.mNextButton = (Button) this.mWhatsNewView.findViewById(R.id.whatsNewNextButton);
			this.mNextButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					showNextPage();
				}
			});
			// With one feature the only page is also the last one, so Next shows the done label
			// and Prev is hidden.
			if(this.mTitles.size() <= 1){
				this.mNextButton.setText(getString(R.string.tutorial_next_button_done));
				this.mPrevButton.setVisibility(View.GONE);
			}

			result = this.mWhatsNewView;
		}

		return result;
	}

	@Override
	public void onDestroy() {
		// Feature images that arrive after this page is gone no longer reach it.
		if(WhatsNewManager.getInstance().getHasFeaturesToDisplay()){
			for(WhatsNewFeature feature : WhatsNewManager.getInstance().getReceivedFeaturesList()){
				feature.removeWhatsNewFeatureListener(this);
			}
		}
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	// LISTENER DELEGATION
	@Override
	public void onWhatsNewFeatureDownloadedFeatureImage(WhatsNewFeature theFeature, Bitmap theImage) {
		for(int n = 0; n < this.mSubtitles.size(); n++){
			String nextSubtitleString = this.mSubtitles.get(n);
			// Slides are matched by description text, ignoring case, not by object. A null
			// description never matches, and every slide with an equal description is updated; for
			// example, two features both described "New stars" both take the image.
			if(theFeature.getDescription() != null && theFeature.getDescription().equalsIgnoreCase(nextSubtitleString)){
				this.mSlideDrawables.set(n, new BitmapDrawable(getResources(), theImage));
				// Together with POSITION_NONE in the adapter, this makes the pager rebuild its
				// pages so the new drawable is shown.
				this.mPagerAdapter.notifyDataSetChanged();
			}
		}
	}
	
	// PRIVATE METHODS
	private void showPrevPage(){
		int currentPage = this.mPager.getCurrentItem();
		// On the first page Prev does nothing.
		if((currentPage - 1) >= 0){
			this.mPager.setCurrentItem(currentPage - 1);
		}
	}

	private void showNextPage(){
		int currentPage = this.mPager.getCurrentItem();
		// For example, with 3 titles, Next on page 1 goes to page 2, and Next on page 2 dismisses
		// instead.
		if((currentPage + 1) <= (this.mTitles.size() - 1)){
			this.mPager.setCurrentItem(currentPage + 1);
		} else {
			this.notifyDelegateDismissView();
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		this.mTitleTextView.setText(this.mTitles.get(position));
		this.mSubtitleTextView.setText(this.mSubtitles.get(position));

		// Keeps the Next label in step with the page: the last index shows the done text, and any
		// other index shows the normal text.
		if(position == (this.mTitles.size() - 1))
		{
			this.mNextButton.setText(getString(R.string.tutorial_next_button_done));
		}
		else
		{
			this.mNextButton.setText(getString(R.string.tutorial_next_button));
		}
	}

	// PRIVATE METHODS
	private void notifyDelegateDismissView(){
		// Without a listener, pressing done on the last page has no effect.
		if(this.mListener != null){
			this.mListener.onWhatsNewDonePressed();
		}
	}

	// ACCESSORS
	public WhatsNewFragmentListener getWhatsNewFragmentListener() {
		return mListener;
	}

	public void setWhatsNewFragmentListener(WhatsNewFragmentListener mListener) {
		this.mListener = mListener;
	}
	
	// INTERFACES
	public interface WhatsNewFragmentListener{
		public void onWhatsNewDonePressed();
	}
	
	// INNER CLASSES
	/**
	 * The {@link androidx.fragment.app.FragmentStatePagerAdapter} used to
	 * display pages in this screen.
	 */
	private class WhatsNewSlidePagerAdapter extends FragmentStatePagerAdapter{
		// CONSTRUCTORS
		public WhatsNewSlidePagerAdapter(FragmentManager fm){
			super(fm);
		}

		// PUBLIC METHODS
		@Override
		public Fragment getItem(int position){
			WhatsNewPageFragment page = WhatsNewPageFragment.newInstance(position);
			// Each page takes the drawable at its position at the moment the page is created.
			page.setPageDrawable(mSlideDrawables.get(position));


			return page;
		}

		public int getItemPosition(Object object) {
		    // Treating every page as changed makes the adapter drop and rebuild all pages on
		    // notifyDataSetChanged. This is how a newly arrived image reaches a page already on
		    // screen.
		    return POSITION_NONE;
		}

		@Override
		public int getCount() {
			// The page count follows the drawables list, which has one entry per feature.
			return mSlideDrawables.size();
		}
	}
}
