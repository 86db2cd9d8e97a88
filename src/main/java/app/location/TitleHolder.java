/*
 * Holds the single title view of a row.
 */
package app.location;

import android.widget.TextView;

public final class TitleHolder
{
	public TextView title;
}
