/*
 * Backs the location search box with a filterable list of Location names. The constructor keeps
 * its own copies of the given locations, and LocationFilter searches only those copies. When a
 * pass finds matches, the filter swaps them into mFilteredList and into the adapter's own item
 * list. getCount and getView read only mFilteredList, so no rows appear until a filter pass has
 * published at least one non-empty result.
 */
package com.t11.skyview.view.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.t11.skyview.database.Location;
import com.t11.skyview.library.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Array adapter for items within the location search box
 *
 */
public class LocationSearchBoxLocationArrayAdapter extends ArrayAdapter<Location> {

    private LayoutInflater mInflater;
    private Filter mFilter;
    /**
     * Rows currently shown. It starts empty, so getCount returns 0 until a filter pass publishes
     * results.
     */
    private ArrayList<Location> mFilteredList = new ArrayList<Location>();
    /**
     * Search source for LocationFilter, filled once in the constructor with deepCopy of each input
     * location, so later changes to the list passed in are not searched.
     */
    private final ArrayList<Location> mLocationList = new ArrayList<Location>();

    private ViewHolder mViewHolder;

    public LocationSearchBoxLocationArrayAdapter(Context context, int resource, ArrayList<Location> objects) {
        super(context, resource, objects);

        // Deep copy the location objects
        for (Location l : objects)
        {
            mLocationList.add(l.deepCopy());
        }

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFilter = new LocationFilter();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Was this view previously inflated so we can reuse it?
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_search_subcategory_list_row, parent, false);

            mViewHolder = new ViewHolder();

            mViewHolder.titleTextView = (TextView) convertView.findViewById(android.R.id.title);

            convertView.setTag(mViewHolder);
        }
        else {
            // A reused row carries its ViewHolder in the tag, so the title view is not looked up
            // again.
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // The position indexes mFilteredList, not the list passed to the constructor.
        Location location = mFilteredList.get(position);

        mViewHolder.titleTextView.setText(location.getName());

        return convertView;
    }

    @Override
    public int getCount() {
        return mFilteredList.size();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private static class ViewHolder {
        public TextView titleTextView;
    }

    public class LocationFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();
            // A null or empty query returns the whole list, so clearing the search box shows every
            // location.
            if (constraint != null && constraint.length() != 0) {
                ArrayList<Location> retList = new ArrayList<Location>();
                // Matching is a case-insensitive substring test in the default locale. For
                // example, the query "ORI" becomes "ori" and matches "Orion".
                for (Location l : mLocationList) {
                    //if the name contains the constraint
                    if( l.getName().toLowerCase( Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()))){
                        //add one to the array list.
                        retList.add(l);
                    }
                }
                result.values = retList;
                result.count = retList.size();
            } else {
                result.values = mLocationList;
                result.count = mLocationList.size();
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // When nothing matches, the previous rows stay in mFilteredList and the view is only
            // told its data is invalid.
            if(results.count > 0)
            {
                clear();
                // getView and getCount read this list, and clear plus addAll keep the adapter's
                // own items in step with it.
                mFilteredList = (ArrayList<Location>) results.values;
                addAll(mFilteredList);
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
