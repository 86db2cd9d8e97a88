/*
 * Binds one TEStoreProduct per row of the shared accessory store row layout, inflated with the
 * store activity's inflater.
 */
package store;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.t11.skyview.R;
import com.t11.skyview.view.store.TEStoreActivity;
import com.t11.skyview.view.store.TEStoreProduct;

import java.util.ArrayList;

/**
 * Rows of the store list: each product's image and title.
 */
public final class ProductListAdapter extends ArrayAdapter
{
	public final TEStoreActivity activity;

	/**
	 * Products must be TEStoreProduct items, since getView casts each one.
	 */
	public ProductListAdapter(TEStoreActivity aActivity, Context context, ArrayList products)
	{
		super(context, 0, products);
		activity = aActivity;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row keeps its old content until the icon and title are set below.
		if(convertView == null)
		{
			convertView = activity.getLayoutInflater().inflate(R.layout.layout_accessory_store_row, parent, false);
		}
		TEStoreProduct product = (TEStoreProduct) getItem(position);
		((ImageView) convertView.findViewById(R.id.accessoryStoreRowIcon)).setImageResource(product.getAdImageViewResourceID());
		((TextView) convertView.findViewById(R.id.accessoryStoreRowTitle)).setText(product.getAdTitleText());
		// The row layout's mark view is hidden on every row.
		convertView.findViewById(R.id.accessoryStoreRowMark).setVisibility(View.GONE);
		return convertView;
	}
}
