package app.search;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * View-holder for mode-2 (sightings) rows in MultiListAdapter, stored as the row's tag.
 */
public final class SightingRowHolder
{
    public TextView bodyName;
    public TextView description;
    public TextView time;
    public ImageView bodyImage;
    public ImageView reminderImage;
    public LinearLayout calendarContainer;
}
