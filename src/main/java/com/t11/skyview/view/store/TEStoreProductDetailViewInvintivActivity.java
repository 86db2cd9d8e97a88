/*
 * Shows a partner detail screen for a product passed in through the intent: a fixed image, the
 * product's title and view title, its feature list and a website button. onCreate picks a
 * night-filter theme, sets up the custom action bar and inflates the layout. It then reads the
 * product under the shared extra key. Every later step dereferences that product, so the launching
 * intent must carry it. The back button and the website button both delegate to
 * PartnerPageClickListener with this activity, using codes 0 and 1.
 */
package com.t11.skyview.view.store;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController.NightFilterMode;

import store.PartnerPageClickListener;
import store.FeatureListAdapter;

/**
 * A class which manages the activity with the product detail view.
 */
public class TEStoreProductDetailViewInvintivActivity extends Activity
{
	/**
	 * Read from the intent extra in onCreate and used only there to fill the views.
	 */
	public TEStoreProduct product;
	public ListView detailList;

	@Override
	public final void onBackPressed()
	{
		super.onBackPressed();
		finish();
		overridePendingTransition(R.animator.show_previous, R.animator.close_next);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Portrait is requested for the whole screen, and onBackPressed sets it back to
		// unspecified on exit.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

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

		// Sets up the custom ActionBar.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.layout_actionbar);
		findViewById(R.id.actionbar_back_button).setOnClickListener(
				new PartnerPageClickListener(this, 0));

		setContentView(R.layout.activity_store_invintiv_view);

		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			// Same key TEStoreActivity uses when it puts a product into an intent.
			product = (TEStoreProduct) extras.get("com.t11.skyview.key_product_extra");
		}

		TextView
				actionBarTitleTextView =
				(TextView) findViewById(R.id.actionbar_title);
		actionBarTitleTextView.setText(product.getAdViewTitleText());

		ImageView imageView = (ImageView) findViewById(R.id.invintivDetailViewImageView);
		// The image is fixed and does not depend on the product.
		imageView.setImageDrawable(getResources().getDrawable(R.drawable.eb_family));

		// Creates and populates the TextView with the product title.
		TextView
				invintivDetailViewTitleTextView =
				(TextView) findViewById(R.id.invintivDetailViewTitleTextView);
		invintivDetailViewTitleTextView.setText(product.getAdTitleText());

		// Creates and populates the ListView with the product features.
		detailList = (ListView) findViewById(R.id.invintivDetailViewListView);
		// The activity goes into both of the adapter's first two arguments. Only the feature
		// strings are passed, not the icon list.
		detailList.setAdapter(new FeatureListAdapter(this, this, product.getAdFeaturesArrayList()));
		detailList.setClickable(true);
		// Removing the divider and its height draws the feature rows with no separator lines.
		detailList.setDivider(null);
		detailList.setDividerHeight(0);

		// Sets the website button action.
		Button invintivWebsiteButton = (Button) findViewById(R.id.invintivWebsiteButton);
		invintivWebsiteButton.setOnClickListener(new PartnerPageClickListener(this, 1));
	}
}
