/*
 * Caches the title and subtitle text views of one filterable search row.
 */
package app.search;

import android.widget.TextView;

public final class SearchBodyRowHolder
{
    public TextView title;
    public TextView subtitle;
}
