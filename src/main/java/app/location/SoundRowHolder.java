/*
 * Caches one sound row's icon, title and checkbox views through the row's tag.
 */
package app.location;

import android.widget.ImageView;
import android.widget.TextView;

public final class SoundRowHolder
{
	public ImageView icon;
	public TextView title;
	public ImageView checkbox;
}
