/*
 * Renders a list of BodyInfo entries as two-line rows: the body's short display name over its
 * caption, both looked up in DBAccess by body ID. Each row is drawn in the title and subtitle
 * colors when DBAccess reports the body above the horizon, and in the subdued color otherwise. Row
 * views are recycled through a BodyInfoRowHolder stored as the view's tag.
 */
package app.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.t11.skyview.R;
import com.t11.skyview.database.DBAccess;
import com.t11.skyview.scene.BodyInfo;

import java.util.List;

public final class BodyInfoAdapter extends ArrayAdapter
{
    /**
     * Used for both lines of a row whose body is below the horizon. The title and subtitle colors
     * are used only when the body is above it.
     */
    public int subduedColor;
    public int titleColor;
    public int subtitleColor;

    /**
     * getView reads inflater and bodies directly, not the list given to the superclass. The
     * constructor does not set either one, so both must be assigned before the list draws rows.
     */
    public LayoutInflater inflater;
    public List bodies;
    /**
     * Overwritten on every getView call, so it only refers to the row most recently drawn.
     */
    public BodyInfoRowHolder holder;

    public BodyInfoAdapter(Context context, int textViewResourceId, List _bodies)
    {
        super(context,textViewResourceId,_bodies);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // two text views are cached in the tag. Later reuse then skips findViewById.
        if (view == null)
        {
            view = inflater.inflate(R.layout.layout_search_body_list_row, parent, false);
            holder = new BodyInfoRowHolder();
            holder.title = (TextView) view.findViewById(R.id.searchBodyListRowTextView);
            holder.subtitle = (TextView) view.findViewById(R.id.searchBodyListRowSubtitleTextView);

            view.setTag(holder);
        }
        else
        {
            holder = (BodyInfoRowHolder) view.getTag();
        }

        // The position indexes the bodies field, and every element there must be a BodyInfo.
        BodyInfo bodyInfo = (BodyInfo) bodies.get(position);

        String bodyCaptionText = DBAccess.bodyCaptionTextForBodyID(bodyInfo.getBodyId());
        String bodyNameShort = DBAccess.getBodyForBodyID(bodyInfo.getBodyId()).getDisplayShortName();

        holder.title.setText(bodyNameShort);
        holder.subtitle.setText(bodyCaptionText);

        boolean show = DBAccess.isBodyAboveHorizon(bodyInfo.getBodyId());
        if (show)
        {
            holder.title.setTextColor(titleColor);
            holder.subtitle.setTextColor(subtitleColor);
        }
        else
        {
            holder.title.setTextColor(this.subduedColor);
            holder.subtitle.setTextColor(this.subduedColor);
        }

        return view;
    }
}
