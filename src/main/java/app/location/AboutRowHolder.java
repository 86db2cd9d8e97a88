/*
 * Caches one about row's icon and title views through the row's tag.
 */
package app.location;

import android.widget.ImageView;
import android.widget.TextView;

public final class AboutRowHolder
{
	public ImageView icon;
	public TextView title;
}
