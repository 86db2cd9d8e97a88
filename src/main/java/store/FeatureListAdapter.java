/*
 * Fills each row of a product page's feature list from the features array and takes icons from the
 * product held by the owning detail activity.
 */
package store;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.t11.skyview.R;
import com.t11.skyview.view.store.TEStoreProduct;
import com.t11.skyview.view.store.TEStoreProductDetailViewInvintivActivity;
import com.t11.skyview.view.store.TEStoreProductDetailViewMovieActivity;

import java.util.ArrayList;

/**
 * Feature rows of a product page: the feature text, with the product's icon of the same position
 * when it has one.
 */
public final class FeatureListAdapter extends ArrayAdapter<String>
{
	public final Activity activity;

	/**
	 * The owner supplies the inflater and the product; context only goes to ArrayAdapter.
	 */
	public FeatureListAdapter(Activity owner, Activity context, ArrayList<String> features)
	{
		super(context, 0, features);
		activity = owner;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row is reused as is, so every field below is set again on each call.
		if(convertView == null)
		{
			convertView = activity.getLayoutInflater().inflate(R.layout.layout_accessory_store_row, parent, false);
		}
		((TextView) convertView.findViewById(R.id.accessoryStoreRowTitle)).setText(getItem(position));
		convertView.findViewById(R.id.accessoryStoreRowMark).setVisibility(View.GONE);

		// The owner must be one of the two detail activities; any other activity fails this cast.
		TEStoreProduct product = activity instanceof TEStoreProductDetailViewMovieActivity
				? ((TEStoreProductDetailViewMovieActivity) activity).product
				: ((TEStoreProductDetailViewInvintivActivity) activity).product;
		ArrayList<Integer> icons = product.getAdFeatureIconResourceIDsArrayList();
		ImageView icon = (ImageView) convertView.findViewById(R.id.accessoryStoreRowIcon);
		// Features past the end of the icon list, or all of them when there is no list, show no
		// icon; with three features and two icons the third row hides its icon.
		if(icons != null && position < icons.size())
		{
			icon.setImageResource(icons.get(position));
			icon.setVisibility(View.VISIBLE);
		}
		else
		{
			icon.setVisibility(View.GONE);
		}
		return convertView;
	}
}
