/*
 * Builds the rows of the sounds list: each item string becomes a row with an icon, a title and a
 * checkbox image showing whether that sound preference is on. Rows are inflated once and then
 * reused through a SoundRowHolder kept in the view's tag. The night filter mode saved in the
 * default shared preferences picks red, green or plain checkbox drawables and tints the icon, or
 * clears the tint when no filter is set.
 */
package app.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.scene.SceneViewController.NightFilterMode;
import com.t11.skyview.view.settings.SoundsActivity;

import java.util.ArrayList;

public final class SoundsListAdapter extends ArrayAdapter
{
	public final LayoutInflater inflater;
	public ArrayList mItems = null;
	public final SoundsActivity activity;

	public SoundRowHolder holder;

	public SoundsListAdapter(SoundsActivity aActivity, Context context, ArrayList menuItems)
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
			// Passing the list as parent with attach false lets the layout's params apply without
			// adding the row to the list here.
			convertView = inflater.inflate(R.layout.layout_sound_checkbox_row, list, false);

			holder = new SoundRowHolder();
			holder.icon = (ImageView)(convertView.findViewById(R.id.soundRowIcon));
			holder.title = (TextView)(convertView.findViewById(R.id.soundRowTitle));
			holder.checkbox = (ImageView)(convertView.findViewById(R.id.soundRowCheckbox));
			convertView.setTag(holder);
		}
		else
		{
			holder = (SoundRowHolder)convertView.getTag();
		}

		// Items are cast to String, so the list must hold only strings.
		String name = (String)mItems.get(pos);

		boolean isChecked = false;
		Drawable aCheck = null;
		Drawable aCheckOff = null;
		Drawable aIcon = null;
		int iconColor = 0;
		Context context = activity;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		String actionsSounds = context.getResources().getString(R.string.pref_sounds_ui_sounds);

		// The item is matched case-insensitively against the localized labels; an item that
		// matches neither keeps a null icon and an unchecked box.
		if(name.equalsIgnoreCase(actionsSounds))
		{
			aIcon = context.getResources().getDrawable(R.drawable.menu_icon_sfx);
			// Reads the sounds key and falls back to the boolean resource default when the
			// preference was never written; for example, with no saved value and a default of
			// true, the row shows as checked.
			isChecked = prefs.getBoolean(context.getString(R.string.pref_key_sounds), context.getResources().getBoolean(R.bool.pref_key_sounds_default));
		}
		else if(name.equalsIgnoreCase(context.getResources().getString(R.string.pref_sounds_beacon)))
		{
			aIcon = context.getResources().getDrawable(R.drawable.menu_icon_beacon);
			isChecked = prefs.getBoolean(context.getString(R.string.pref_key_beacon), context.getResources().getBoolean(R.bool.pref_key_beacon_default));
		}

		// The mode is read on every row bind, so a filter change shows as soon as rows are bound
		// again.
		NightFilterMode mode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(getContext());
		switch(mode)
		{
			case RED_FILTER:
				aCheck = context.getResources().getDrawable(R.drawable.table_checked_red);
				aCheckOff = context.getResources().getDrawable(R.drawable.table_unchecked_red);
				iconColor = getContext().getResources().getColor(R.color.teNightRed);
				break;
			case GREEN_FILTER:
				aCheck = context.getResources().getDrawable(R.drawable.table_checked_green);
				aCheckOff = context.getResources().getDrawable(R.drawable.table_unchecked_green);
				iconColor = getContext().getResources().getColor(R.color.teNightGreen);
				break;
			default:
				aCheck = context.getResources().getDrawable(R.drawable.table_checked);
				aCheckOff = context.getResources().getDrawable(R.drawable.table_unchecked);
				break;
		}

		// Checked rows get aCheck; otherwise aCheckOff, which holds the unchecked drawable in every
		// mode.
		if(isChecked)
			holder.checkbox.setImageDrawable(aCheck);
		else
			holder.checkbox.setImageDrawable(aCheckOff);

		holder.title.setText(name);
		holder.icon.setImageDrawable(aIcon);

		if(mode != NightFilterMode.NO_FILTER)
		{
			ImageView icon = holder.icon;
			icon.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
		}
		else
		{
			// Clearing matters here because a reused row may still carry a tint from an earlier
			// bind made under a filter.
			holder.icon.clearColorFilter();
		}

		return convertView;
	}
}
