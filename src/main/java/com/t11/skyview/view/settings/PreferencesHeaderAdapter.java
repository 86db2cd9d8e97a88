/*
 * Builds rows for a preference header list, choosing a layout for each header from its fields and
 * tinting icons to match the night filter mode stored in the default shared preferences. getView
 * asks getHeaderType for the row kind, inflates the matching layout and fills in the title,
 * summary and icon. It applies a multiply color filter to the icon when a night filter is active.
 * A new row is inflated on every call, and convertView is not reused.
 */
package com.t11.skyview.view.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.t11.skyview.library.R;
import com.t11.skyview.scene.SceneViewController;

import java.util.List;

public class PreferencesHeaderAdapter extends ArrayAdapter<PreferenceActivity.Header> {

	/**
	 * Row kinds. getHeaderType picks among them, and getView switches on the result to choose the
	 * layout.
	 */
	public enum HeaderType
	{
		HEADER_TYPE_CATEGORY,
		HEADER_TYPE_SEPARATOR,
		HEADER_TYPE_NORMAL,
		HEADER_TYPE_SUMMARY,
		HEADER_TYPE_CHECKBOX
	}
	
	private LayoutInflater inflater;

	public PreferencesHeaderAdapter(Context context, List<PreferenceActivity.Header> objects) {
		super(context, 0, objects);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	@Override
	@SuppressLint("CutPasteId")
	public View getView(int position, View convertView, ViewGroup parent) {
		PreferenceActivity.Header header = getItem(position);
		HeaderType headerType = getHeaderType(header);
		View view = null;
		ImageView imageView;

        // Switch colors to night mode if it's enabled.
        SceneViewController.NightFilterMode filterMode =
                SceneViewController.NightFilterMode.readDefaultSharedPreferences(this.getContext());
        // Stays 0 for any mode other than red or green, and is only applied when the mode is not
        // NO_FILTER.
        int nightModeColor = 0;
        switch (filterMode) {
            case RED_FILTER:
                nightModeColor = getContext().getResources().getColor(R.color.teNightRed);
                break;
            case GREEN_FILTER:
                nightModeColor = this.getContext().getResources().getColor(R.color.teNightGreen);
                break;
        }
		
		switch(headerType)
		{
			case HEADER_TYPE_CATEGORY:
				// Category rows use the platform preference_category layout and show only the
				// title.
				view = inflater.inflate(android.R.layout.preference_category, parent, false);
				((TextView)view.findViewById(android.R.id.title)).setText(header.getTitle(getContext().getResources()));
				break;
			case HEADER_TYPE_SEPARATOR:
				view = inflater.inflate(R.layout.preference_header_list_separator, parent, false);
                // Shorten the first separator in the list
                if (position == 0) {
                    // When the first row is a separator, it loses 30 pixels of height. The width
                    // is kept from the inflated layout params.
                    view.setLayoutParams(new AbsListView.LayoutParams(view.getLayoutParams().width, view.getLayoutParams().height - 30));
                }
                break;
			case HEADER_TYPE_NORMAL:
                view = inflater.inflate(R.layout.preference_header_item, parent, false);
                ((TextView)view.findViewById(android.R.id.title)).setText(header.getTitle(getContext().getResources()));

                imageView = (ImageView) view.findViewById(android.R.id.icon);
                imageView.setImageResource(header.iconRes);
                // MULTIPLY scales each icon pixel's color channels by the night color, so white
                // areas take on the full red or green and dark areas stay dark.
                if (filterMode != SceneViewController.NightFilterMode.NO_FILTER) {
                    imageView.setColorFilter(nightModeColor, PorterDuff.Mode.MULTIPLY);
                }
                break;
			case HEADER_TYPE_SUMMARY:
                view = inflater.inflate(R.layout.preference_header_item, parent, false);
                ((TextView)view.findViewById(android.R.id.title)).setText(header.getTitle(getContext().getResources()));
                ((TextView)view.findViewById(android.R.id.summary)).setText(header.getSummary(getContext().getResources()));

                imageView = (ImageView) view.findViewById(android.R.id.icon);
                imageView.setImageResource(header.iconRes);
                if (filterMode != SceneViewController.NightFilterMode.NO_FILTER) {
                    imageView.setColorFilter(nightModeColor, PorterDuff.Mode.MULTIPLY);
                }
                break;
			case HEADER_TYPE_CHECKBOX:
				view = inflater.inflate(R.layout.preference_header_checkbox_item, parent, false);
				((ImageView)view.findViewById(android.R.id.icon)).setImageResource(header.iconRes);
				((TextView)view.findViewById(android.R.id.title)).setText(header.getTitle(getContext().getResources()));

                imageView = (ImageView) view.findViewById(android.R.id.icon);
                imageView.setImageResource(header.iconRes);
                if (filterMode != SceneViewController.NightFilterMode.NO_FILTER) {
                    imageView.setColorFilter(nightModeColor, PorterDuff.Mode.MULTIPLY);
                }

				CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkbox);
				checkBox.setOnClickListener(null);
				break;
		}

		return view;
	}

	
	/**
	 * Only the header's fields decide the type. A header with neither a fragment nor an intent is
	 * a separator when its fragmentArguments hold a "separator" key, and a category otherwise. Any
	 * other header is SUMMARY when its summary is non-empty, and NORMAL when the summary is null
	 * or empty. For example, a header with a fragment and the summary "On" gives SUMMARY.
	 */
	private HeaderType getHeaderType(PreferenceActivity.Header header)
	{
		Bundle fragmentArguments = header.fragmentArguments;
    	// Null arguments count as not a separator, which avoids calling into a null Bundle.
    	boolean isSeparator = (fragmentArguments != null) ? fragmentArguments.containsKey("separator") : false;
    	
		return header.fragment == null && header.intent == null && isSeparator ? HeaderType.HEADER_TYPE_SEPARATOR : 
			header.fragment == null && header.intent == null && !isSeparator ? HeaderType.HEADER_TYPE_CATEGORY : 
				header.summary != null && (header.summary.length() > 0) ? HeaderType.HEADER_TYPE_SUMMARY : HeaderType.HEADER_TYPE_NORMAL;
	}
}
