/*
 * Adapts a searchable list of bodies, narrowing its rows as the user types and coloring each row
 * by whether the body is above the horizon now. The constructor keeps a private copy of the full
 * list and resolves three text colors from the application theme. BodyInfoFilter matches the typed
 * text against each body's search names taken from that copy, and on publish it replaces the
 * adapter's contents with the matches. getView reads the row's body from the current filtered list
 * and asks DBAccess for its caption and horizon state on every bind.
 */
package com.t11.skyview.view.search;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.t11.skyview.database.BodyContainer;
import com.t11.skyview.database.DBAccess;
import com.t11.skyview.library.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchBoxArrayAdapter extends ArrayAdapter<BodyContainer> {
    /**
     * Holds the full, unfiltered list copied at construction; every filter pass starts from it, so
     * narrowing the search never loses entries.
     */
    private final ArrayList<BodyContainer> mBodyContainerList;

    private Context mContext;
    private LayoutInflater mInflater;
    private ViewHolder mViewHolder;
    private int mHighlightedTextColor, mHighlightedSubtitleTextColor, mSubduedTextColor;
    private ArrayList<BodyContainer> mBodyContainerFilteredList;
    private Filter mFilter;

    public SearchBoxArrayAdapter(Context context, int textViewResourceId, ArrayList<BodyContainer> objects) {
        // a core resource id for the list, and list objects
        super(context, textViewResourceId, objects);
        mContext = context;
        // Starts as the same list handed to the superclass, so before any filtering getView and
        // the adapter's count read the same rows.
        mBodyContainerFilteredList = objects;
        // ArrayList.clone is shallow: the list itself is separate, but the BodyContainer objects
        // are shared with the caller's list.
        mBodyContainerList = (ArrayList<BodyContainer>)objects.clone();

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // CUSTOM BODY INFO FILTER
        mFilter = new BodyInfoFilter();

        // SET THE TEXT COLOR PREFERENCES FOR ABOVE AND BELOW HORIZON OBJECTS
        int themeResourceID = getAppThemeResourceID();
        // The order here fixes the indices read below: 0 is the highlighted title, 1 the
        // highlighted subtitle, and 2 the subdued color.
        int[] attrs = new int[] { R.attr.listview_body_row_text_color, R.attr.listview_body_row_subtitle_text_color, R.attr.listview_body_row_subdued_text_color};
        // Resolves the attributes against the application theme's style rather than the context's
        // current theme; getResourceId returns 0 for any attribute the style does not define.
        TypedArray a = mContext.getTheme().obtainStyledAttributes(themeResourceID, attrs);
        int colorResourceHighlighted = a.getResourceId(0, 0);
        int colorResourceSubtitleHighlighted = a.getResourceId(1, 0);
        int colorResourceSubdued = a.getResourceId(2, 0);
        // TypedArray instances are pooled, so this one is recycled once the resource ids have been
        // read.
        a.recycle();

        // Colors are resolved once here, so a theme change after construction does not reach the
        // rows.
        mHighlightedTextColor = mContext.getResources().getColor(colorResourceHighlighted);
        mHighlightedSubtitleTextColor = mContext.getResources().getColor(colorResourceSubtitleHighlighted);
        mSubduedTextColor = mContext.getResources().getColor(colorResourceSubdued);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows reuse the ViewHolder stored in their tag, which avoids calling
        // findViewById on each bind.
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

        // GET THIS ROW'S BODY FROM THE FILTERED LIST
        BodyContainer bodyContainer = mBodyContainerFilteredList.get(position);
        // Caption and horizon state are queried on every bind, so each row shown while scrolling
        // triggers database lookups.
        String bodyCaptionText = DBAccess.bodyCaptionTextForBodyID(bodyContainer.getBodyID());
        mViewHolder.titleTextView.setText(bodyContainer.getBodyName());

        // SET THE CAPTION AS THE SUBTITLE
        mViewHolder.subtitleTextView.setText(bodyCaptionText);

        // DETERMINE IF THIS BODY IS ABOVE HORIZON RIGHT NOW
        boolean isBodyAboveHorizon = DBAccess.isBodyAboveHorizon(bodyContainer.getBodyID());

        // Above-horizon bodies get separate title and subtitle colors; all other bodies use the
        // single subdued color for both lines.
        if (isBodyAboveHorizon) {
            mViewHolder.titleTextView.setTextColor(mHighlightedTextColor);
            mViewHolder.subtitleTextView.setTextColor(mHighlightedSubtitleTextColor);
        } else {
            mViewHolder.titleTextView.setTextColor(mSubduedTextColor);
            mViewHolder.subtitleTextView.setTextColor(mSubduedTextColor);
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private static class ViewHolder {
        public TextView titleTextView;
        public TextView subtitleTextView;
    }

    /**
     * Declared protected, so a subclass can supply a different theme for the color lookup in the
     * constructor.
     */
    protected int getAppThemeResourceID() {
        // GET THE THEME RESOURCE ID OF THE APPLICATION,
        // FALLING BACK TO AppTheme IF IT CAN'T BE READ
        int appThemeResourceID = R.style.AppTheme;
        try {
            // The context's package is the application package. An unknown package throws
            // NameNotFoundException and falls back to AppTheme.
            String packageName = mContext.getPackageName();
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            appThemeResourceID = packageInfo.applicationInfo.theme;
        } catch (Exception e) {
            appThemeResourceID = R.style.AppTheme;
        }

        return appThemeResourceID;
    }

    // BODY INFO FILTER
    public class BodyInfoFilter extends Filter {

        /**
         * Filter runs this method off the UI thread, and it iterates a fresh copy of
         * mBodyContainerList. For example, the text "MAR" becomes "mar" and keeps every body whose
         * lowercased search names contain that substring. A null or empty constraint returns the
         * full list.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            //constraint must be passed to you by the 'filterable interface'
            if (constraint != null && constraint.length() != 0) {
                // MATCH CASE-INSENSITIVELY AGAINST THE LOWERCASED SEARCH NAMES
                String lowerConstraint = constraint.toString().toLowerCase(Locale.getDefault());
                ArrayList<BodyContainer> retList = new ArrayList<BodyContainer>();
                List<BodyContainer> values = new ArrayList<BodyContainer>();
                values.addAll(mBodyContainerList);
                for (BodyContainer container : values) {
                    String nameList = container.getBodySearchNames().toLowerCase(Locale.getDefault());
                    if (nameList.contains(lowerConstraint)){
                        retList.add(container);
                    }
                }
                filterResults.values = retList;
                filterResults.count = retList.size();
            } else {
                // Returns the unfiltered list object itself, which publishResults then assigns to
                // mBodyContainerFilteredList.
                filterResults.values = mBodyContainerList;
                filterResults.count = mBodyContainerList.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only a non-empty result replaces the rows: the adapter's own list is cleared and
            // refilled so that getCount agrees with mBodyContainerFilteredList, which getView
            // indexes. With no match, the previous rows stay and the adapter is only marked
            // invalidated.
            if (results.count > 0) {
                SearchBoxArrayAdapter.this.clear();
                mBodyContainerFilteredList = (ArrayList<BodyContainer>)results.values;
                SearchBoxArrayAdapter.this.addAll(mBodyContainerFilteredList);
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
