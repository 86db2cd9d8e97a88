/*
 * Caches the title and subtitle text views of one body list row.
 */
package app.search;

import android.widget.TextView;

public final class BodyInfoRowHolder
{
    public TextView title;
    public TextView subtitle;
}
