/*
 * Backs a searchable list of bodies. It keeps a separate copy of the starting list, and its
 * BodyFilter rebuilds the visible rows from that copy each time the typed text changes, so the
 * results can narrow or widen. Each row shows the body name and a DBAccess caption. The colors
 * depend on whether DBAccess reports the body above the horizon, and all three are resolved once
 * in the constructor from the application theme's attributes.
 */
package app.search;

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

import com.t11.skyview.R;
import com.t11.skyview.database.BodyContainer;
import com.t11.skyview.database.DBAccess;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class FilterableBodyAdapter extends ArrayAdapter
{
    public final Context context;
    public final LayoutInflater inflater;
    /**
     * The rows currently shown: publishResults replaces this reference with each filter result,
     * and getView indexes into it.
     */
    public ArrayList bodies;
    /**
     * A shallow clone is needed because the superclass holds _bodies itself and publishResults
     * clears that list. Every filter pass starts from this copy.
     */
    public final ArrayList originalBodies;
    public final Filter filter;

    public final int titleColor;
    public final int subtitleColor;
    public final int subduedColor;

    public SearchBodyRowHolder holder;

    public FilterableBodyAdapter(Context _context, ArrayList _bodies)
    {
        super(_context, R.id.searchBodyListView, _bodies);

        this.context = _context;
        this.bodies = _bodies;
        this.originalBodies = (ArrayList)_bodies.clone();
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.filter = new BodyFilter();

        // Read the row colors from the application theme, falling back to the default app theme
        int themeID = R.style.AppTheme;
        try
        {
            // The theme is looked up under the app's package name. If the lookup fails, the
            // colors come from AppTheme.
            PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(),PackageManager.GET_META_DATA);
            themeID = packageInfo.applicationInfo.theme;
        }
        catch (Exception ex)
        {
        }

        // The three attributes are read in this order, so indexes 0, 1 and 2 are title, subtitle
        // and subdued. Each one is a color resource id and becomes 0 when the theme does not
        // define it.
        TypedArray attributes = this.context.getTheme().obtainStyledAttributes(themeID,new int[] { R.attr.listview_body_row_text_color,R.attr.listview_body_row_subtitle_text_color, R.attr.listview_body_row_subdued_text_color });
        int titleColorID = attributes.getResourceId(0,0);
        int subtitleColorID = attributes.getResourceId(1,0);
        int subduedColorID = attributes.getResourceId(2,0);
        // Recycling returns the array, so it must come after all three reads.
        attributes.recycle();

        // The ids are turned into colors once here, so getView does no theme lookups for each row.
        this.titleColor = this.context.getResources().getColor(titleColorID);
        this.subtitleColor = this.context.getResources().getColor(subtitleColorID);
        this.subduedColor = this.context.getResources().getColor(subduedColorID);
    }
    @Override
    public Filter getFilter()
    {
        // The same BodyFilter instance is returned on every call.
        return this.filter;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        if (view == null)
        {
            view = this.inflater.inflate(R.layout.layout_search_body_list_row, parent, false);
            holder = new SearchBodyRowHolder();
            holder.title = (TextView) view.findViewById(R.id.searchBodyListRowTextView);
            holder.subtitle = (TextView) view.findViewById(R.id.searchBodyListRowSubtitleTextView);

            view.setTag(holder);
        }
        else
        {
            holder = (SearchBodyRowHolder) view.getTag();
        }

        // Elements are BodyContainer objects, and the title shows the full body name rather than
        // the short name that BodyInfoAdapter uses.
        BodyContainer result = (BodyContainer)this.bodies.get(position);

        String bodyCaptionText = DBAccess.bodyCaptionTextForBodyID(result.getBodyID());

        holder.title.setText(result.getBodyName());
        holder.subtitle.setText(bodyCaptionText);

        // The same horizon test as BodyInfoAdapter: bodies below the horizon get the subdued color
        // on both lines.
        boolean show = DBAccess.isBodyAboveHorizon(result.getBodyID());
        if (show)
        {
            holder.title.setTextColor(this.titleColor);
            holder.subtitle.setTextColor(this.subtitleColor);
        }
        else
        {
            holder.title.setTextColor(this.subduedColor);
            holder.subtitle.setTextColor(this.subduedColor);
        }

        return view;
    }

    /**
     * Narrows bodies to the entries of originalBodies whose search names contain the typed text,
     * ignoring case.
     */
    public final class BodyFilter extends Filter
    {
        /**
         * Runs on the filter's worker thread and loops over a fresh copy of originalBodies. For
         * example, typing "MAR" becomes "mar" and keeps any body whose search names text contains
         * "Mars".
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults filterResults = new FilterResults();
            // Null or empty text restores the full original list.
            if (constraint != null && constraint.length() != 0)
            {
                // Both the typed text and each search names string are lowered with the default
                // locale, so the match ignores case.
                String lowerConstraint = constraint.toString().toLowerCase(Locale.getDefault());
                ArrayList retList = new ArrayList();
                List values = new ArrayList(originalBodies);
                for (Object value : values)
                {
                    BodyContainer container = (BodyContainer) value;
                    if (container.getBodySearchNames().toLowerCase(Locale.getDefault()).contains(lowerConstraint))
                    {
                        retList.add(container);
                    }
                }
                filterResults.values = retList;
                filterResults.count = retList.size();
            }
            else
            {
                // The original list itself is passed on rather than a copy. publishResults only
                // reads its entries into the adapter and then points bodies at it.
                filterResults.values = originalBodies;
                filterResults.count = originalBodies.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // With zero matches the previous rows stay in place.
            if (results.count > 0)
            {
                // clear empties the list the superclass was built on. bodies then points at the
                // result, and its entries are added back, so getView's bodies and the superclass
                // count stay the same size.
                FilterableBodyAdapter.this.clear();
                bodies = (ArrayList) results.values;
                FilterableBodyAdapter.this.addAll(bodies);
                notifyDataSetChanged();
            }
            else
            {
                // Observers are told the current data is no longer valid, rather than told that it
                // changed.
                notifyDataSetInvalidated();
            }
        }
    }
}
