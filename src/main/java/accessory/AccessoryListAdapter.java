package accessory;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.t11.skyview.R;
import com.t11.skyview.view.accessories.HardwareAccessory;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the registered accessories: the name, and a check mark on the active one. The list is
 * shared with the caller, which adds to it and calls notifyDataSetChanged.
 */
public final class AccessoryListAdapter extends ArrayAdapter
{
	public final Activity activity;
	public final List accessories;

	public AccessoryListAdapter(Activity aActivity, Context context, ArrayList list)
	{
		super(context, 0, list);
		activity = aActivity;
		accessories = list;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			convertView = activity.getLayoutInflater().inflate(R.layout.layout_accessory_store_row, parent, false);
		}
		HardwareAccessory accessory = (HardwareAccessory) accessories.get(position);
		((TextView) convertView.findViewById(R.id.accessoryStoreRowTitle)).setText(accessory.getName());
		ImageView mark = (ImageView) convertView.findViewById(R.id.accessoryStoreRowMark);
		mark.setImageResource(R.drawable.hud_checkmark);
		mark.setVisibility(accessory.isActivated() ? View.VISIBLE : View.INVISIBLE);
		convertView.findViewById(R.id.accessoryStoreRowIcon).setVisibility(View.GONE);
		return convertView;
	}
}
