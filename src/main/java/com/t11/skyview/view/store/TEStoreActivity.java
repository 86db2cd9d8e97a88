/*
 * Builds a store screen listing purchasable products and opens a video detail screen when a row is
 * tapped. onCreate picks a theme from the stored night-filter mode, inflates the layout and sets
 * up a custom action bar. It then fills the products list and binds it to the ListView through
 * ProductListAdapter. onItemClick indexes back into that same list by row position, so the adapter
 * and the list must keep the same order. The action bar home item and the back key both leave
 * through onBackPressed, which finishes with a reverse transition and releases the portrait lock.
 */
package com.t11.skyview.view.store;

import android.app.ActionBar;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController.NightFilterMode;

import store.ProductListAdapter;

import app.listener.ManualInputClickListener;

import java.util.ArrayList;

/**
 * A class which manages the activity with the product list.
 */
public class TEStoreActivity extends FragmentActivity implements
		AdapterView.OnItemClickListener
{
	/**
	 * Raw list of TEStoreProduct entries shared by the adapter and onItemClick, where a row
	 * position is used directly as an index. It stays empty when the running package is either of
	 * the two names checked in onCreate, so the list then shows no rows.
	 */
	public ArrayList products;
	public ListView downloadsList;

	@Override
	public final void onBackPressed()
	{
		super.onBackPressed();
		finish();
		overridePendingTransition(R.animator.show_previous, R.animator.close_next);
		// Undoes the portrait lock requested in onCreate.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Set theme.
		switch(NightFilterMode.readDefaultSharedPreferences(getApplicationContext()))
		{
			case RED_FILTER:
			{
				setTheme(R.style.PreferencesTheme_Red);
				break;
			}
			case GREEN_FILTER:
			{
				setTheme(R.style.PreferencesTheme_Green);
				break;
			}
			default:
			{
				setTheme(R.style.PreferencesTheme);
				break;
			}
		}

		// The layout is inflated only after setTheme, so the views pick up the chosen night-filter
		// style.
		setContentView(R.layout.activity_store);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Sets up the custom ActionBar.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.layout_actionbar);
		((TextView) findViewById(R.id.actionbar_title)).setText(getResources().getString(R.string.store_title));
		findViewById(R.id.actionbar_back_button).setOnClickListener(
				new ManualInputClickListener(14, this));

		// Populates the ListView with available downloads.
		if(products == null)
		{
			// On a new instance the field starts as null, so this block builds the list on each
			// creation.
			products = new ArrayList();
			Resources res = getResources();

			// The paid-app entry is added only when the package name differs from both of these
			// names.
			if(!this.getPackageName().equals("com.t11.skyview")
					&& !this.getPackageName().equals("com.t11.skyview.preinstall"))
			{
				// Basic product description.
				TEStoreProduct product = new TEStoreProduct(TEStoreProduct.TEStoreProductType.STORE_PRODUCT_APP,
						"com.t11.skyview");
				product.setAdVideoUri(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
						this.getPackageName() +
						"/2131689483");
				product.setAppStoreURL(getString(R.string.market_skyview_paid));
				product.setAppStoreAmazonURL(getString(R.string.market_amazon_skyview_paid));
				product.setAdViewTitleText(res.getString(R.string.store_skyview_paid_view_title));
				product.setAdTitleText(res.getString(R.string.store_skyview_paid_title));
				product.setAdImageViewResourceID(R.drawable.skyview_premium_ad);

				// List of features.
				ArrayList<String>
						features =
						new ArrayList<String>();
				features.add(res.getString(R.string.store_skyview_paid_feature_1));
				features.add(res.getString(R.string.store_skyview_paid_feature_2));
				features.add(res.getString(R.string.store_skyview_paid_feature_3));
				features.add(res.getString(R.string.store_skyview_paid_feature_4));
				// The product gets a fresh copy, so later changes to the local list do not reach
				// it.
				product.setAdFeaturesArrayList(new ArrayList<String>(features));
				// Icons pair with the features by index, so this list keeps the same order and the
				// same length of four; the stars icon is used twice.
				ArrayList<Integer> icons = new ArrayList<Integer>();
				icons.add(R.drawable.menu_icon_stars);
				icons.add(R.drawable.menu_icon_constellations);
				icons.add(R.drawable.menu_icon_stars);
				icons.add(R.drawable.menu_icon_satellite);
				product.setAdFeatureIconResourceIDsArrayList(icons);
				products.add(product);
			}
		}
		downloadsList = (ListView) findViewById(R.id.downloadsListView);
		downloadsList.setAdapter(new ProductListAdapter(this,
				this.getApplicationContext(), products));
		downloadsList.setClickable(true);
		downloadsList.setOnItemClickListener(this);
	}

	@Override
	public final void onItemClick(AdapterView adapterView, View view,
			int position, long id)
	{
		// The position comes from the ListView and indexes products directly, which holds because
		// the adapter was given this same list.
		TEStoreProduct product = (TEStoreProduct) products.get
				(position);

		// Only opens the detail view for products with a video.
		if(product.getAdVideoUri() != null)
		{
			Intent
					intent =
					new Intent(this, TEStoreProductDetailViewMovieActivity.class);
			// TEStoreProductDetailViewMovieActivity reads the product back under this key, so
			// TEStoreProduct must be a type that can be stored as an Intent extra.
			intent.putExtra("com.t11.skyview.key_product_extra",
					product);
			startActivity(intent);
			overridePendingTransition(R.animator.show_next, R.animator.close_previous);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case android.R.id.home:
			{
				// The home item takes the same exit path as the back key, including its transition
				// and the orientation reset.
				onBackPressed();
				return true;
			}
			default:
			{
				return super.onOptionsItemSelected(item);
			}
		}
	}
}
