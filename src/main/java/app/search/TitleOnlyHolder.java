/*
 * Holds a single title text view for a row's view tag.
 */
package app.search;

import android.widget.TextView;

public final class TitleOnlyHolder
{
    public TextView title;
}
