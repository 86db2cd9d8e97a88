package com.t11.skyview.view.whatsnew;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

/**
 * One what's-new slide in WhatsNewFragment's pager: the feature image only, since the title and
 * description sit above the pager.
 */
public class WhatsNewPageFragment extends Fragment {

	private Drawable mPageDrawable;

	public static WhatsNewPageFragment newInstance(int position) {
		WhatsNewPageFragment page = new WhatsNewPageFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("position", position);
		page.setArguments(arguments);
		return page;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView imageView = new ImageView(inflater.getContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// A page made again after a configuration change takes its image from the retained slides.
		if (mPageDrawable == null) {
			mPageDrawable = ((WhatsNewFragment) getParentFragment()).mSlideDrawables.get(getArguments().getInt("position"));
		}
		imageView.setImageDrawable(mPageDrawable);
		return imageView;
	}

	public void setPageDrawable(Drawable drawable) {
		mPageDrawable = drawable;
	}
}
