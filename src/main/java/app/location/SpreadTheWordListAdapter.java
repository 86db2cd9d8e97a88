/*
 * Builds the rows of the share list: each item string becomes a row with a title and an icon
 * chosen by matching the review or share label. Rows are inflated once and then reused through a
 * SpreadRowHolder kept in the view's tag. The icon is tinted or cleared to follow the night filter
 * mode saved in the default shared preferences.
 */
package app.location;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.scene.SceneViewController.NightFilterMode;
import com.t11.skyview.view.settings.SpreadTheWordActivity;

import java.util.ArrayList;

public final class SpreadTheWordListAdapter extends ArrayAdapter
{
	public final LayoutInflater inflater;
	public ArrayList mItems = null;
	public final SpreadTheWordActivity activity;

	public SpreadRowHolder holder;

	public SpreadTheWordListAdapter(SpreadTheWordActivity aActivity, Context context, ArrayList menuItems)
	{
		super(context, 0, menuItems);

		activity = aActivity;
		// getCount and getView read only this copy.
		mItems = new ArrayList(menuItems);

		inflater = activity.getLayoutInflater();
	}

	@Override
	public final int getCount()
	{
		return mItems.size();
	}

	@Override
	public final View getView(int pos, View convertView, ViewGroup list)
	{
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.layout_spread_word_table_row, list, false);

			holder = new SpreadRowHolder();
			holder.icon = (ImageView)convertView.findViewById(android.R.id.icon);
			holder.title = (TextView)convertView.findViewById(android.R.id.title);

			convertView.setTag(holder);
		}
		else
		{
			holder = (SpreadRowHolder)convertView.getTag();
		}

		// Items are cast to String, so the list must hold only strings.
		String name = (String)mItems.get(pos);
		Drawable aIcon = null;
		int iconColor = 0;
		Context context = activity;

		String rate = context.getResources().getString(R.string.about_review);

		// Matching is case-insensitive against the localized labels; an unmatched item sets a null
		// icon, which clears any image left in a reused row.
		if(name.equalsIgnoreCase(rate))
		{
			aIcon = context.getResources().getDrawable(R.drawable.menu_icon_rate_app);
		}
		else if(name.equalsIgnoreCase(context.getResources().getString(R.string.spreadtheword_share_row)))
		{
			aIcon = context.getResources().getDrawable(R.drawable.menu_icon_twitter);
		}

		holder.title.setText(name);
		holder.icon.setImageDrawable(aIcon);

		NightFilterMode mode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(getContext());
		switch(mode)
		{
			case RED_FILTER:
				iconColor = getContext().getResources().getColor(R.color.teNightRed);
				break;

			case GREEN_FILTER:
				iconColor = getContext().getResources().getColor(R.color.teNightGreen);
				break;

			default:
				break;
		}

		// A multiply tint scales icon pixels by the night color, so a white pixel becomes the full
		// teNightRed or teNightGreen.
		if(mode != NightFilterMode.NO_FILTER)
		{
			ImageView icon = holder.icon;
			icon.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
		}
		else
		{
			// Clears any tint a reused row may keep from an earlier bind made under a filter.
			holder.icon.clearColorFilter();
		}

		return convertView;
	}
}
