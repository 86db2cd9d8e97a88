/*
 * Shows a product detail screen with a looping background video, title, feature list and buy
 * button, and handles the result of an in-app purchase. onCreate reads the product from the intent
 * extra and starts the video when the product has a URI. It also adds this activity once to the
 * shared PurchaseTracker.purchases.activities list. onActivityResult parses the returned purchase
 * JSON; when its productId matches this product, markAlreadyPurchased disables the buy button, and
 * failures are reported through showToast. The back and buy buttons delegate to
 * ProductPageClickListener with codes 0 and 1.
 */
package com.t11.skyview.view.store;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController.NightFilterMode;

import store.ProductPageClickListener;
import store.LoopingVideoListener;
import store.FeatureListAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import billing.ActivityResultListener;
import billing.PurchaseTracker;

/**
 * A class which manages the activity with the view of the product detail view for a product with a video background.
 */
public class TEStoreProductDetailViewMovieActivity extends Activity implements
		ActivityResultListener
{
	public TEStoreProduct product;
	/**
	 * Assigned in onCreate and restarted in onResume, which the lifecycle always runs after
	 * onCreate.
	 */
	public VideoView m_videoView;
	public ListView detailList;
	public Button buyButton;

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
				new ProductPageClickListener(this, 0));

		setContentView(R.layout.activity_store_detail_view_movie);

		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			product = (TEStoreProduct) extras.get("com.t11.skyview.key_product_extra");
		}

		TextView
				actionBarTitleTextView =
				(TextView) findViewById(R.id.actionbar_title);
		actionBarTitleTextView.setText(product.getAdViewTitleText());

		// Sets the product video.
		m_videoView = (VideoView) findViewById(R.id.storeDetailViewVideoView);

		String uriPath = product.getAdVideoUri();

		// Without a URI the video view is left with no source.
		if(uriPath != null)
		{
			Uri video = Uri.parse(uriPath);
			m_videoView.setVideoURI(video);
			m_videoView.requestFocus();

			// Places the video surface above the window's own surface so the frames are not hidden
			// behind it.
			m_videoView.setZOrderOnTop(true);

			// The listener is attached before start, so it is in place when preparation completes.
			m_videoView.setOnPreparedListener(new LoopingVideoListener());
			m_videoView.start();
		}

		// Creates and populates the TextView with the product title.
		TextView
				titleTextView =
				(TextView) findViewById(R.id.storeDetailViewTitleTextView);
		titleTextView.setText(product.getAdTitleText());

		// Creates and populates the ListView with the product features.
		detailList = (ListView) findViewById(R.id.storeDetailViewListView);
		detailList.setAdapter(new FeatureListAdapter(this,
				this, product.getAdFeaturesArrayList()));
		detailList.setClickable(true);
		detailList.setDivider(null);
		detailList.setDividerHeight(0);

		// Sets the Buy button attributes.
		buyButton = (Button) findViewById(R.id.storeBuyButton);
		buyButton.setOnClickListener(new ProductPageClickListener(this, 1));

		ArrayList activities = PurchaseTracker.purchases.activities;
		// The contains check keeps this activity from appearing twice in the shared list.
		if(!activities.contains(this))
		{
			activities.add(this);
		}
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		// Restarts playback on every return to the foreground, including the first resume right
		// after onCreate.
		m_videoView.start();
	}

	public final void showToast(String text)
	{
		LayoutInflater inflater = this.getLayoutInflater();
		// The toast layout is inflated with the view found under custom_toast_layout in the
		// current content as its root.
		View layout = inflater.inflate(R.layout.layout_toast, (ViewGroup) findViewById(R
				.id.custom_toast_layout));

		// Sets attributes.
		TextView toastText = (TextView) layout.findViewById(R.id.toastText);
		ImageView toastImage = (ImageView) layout.findViewById(R.id.toastImageView);
		toastText.setText(text);
		// The icon is fixed; only the text varies between calls.
		toastImage.setImageDrawable(this.getResources().getDrawable(R.drawable
				.hud_x));

		// Presents the Toast.
		Toast toast = new Toast(this);
		// Centred vertically with no offset.
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	public final void openUrl(String url)
	{
		// The system chooses which app opens the URL, based on its scheme.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		overridePendingTransition(R.animator.show_next, R.animator.close_previous);
	}

	public final void markAlreadyPurchased()
	{
		// Disables the button and dims its text to a colour matching the current night-filter
		// mode, so it reads as inactive.
		buyButton.setText(getString(R.string.store_already_purchased));
		buyButton.setEnabled(false);
		switch(NightFilterMode.readDefaultSharedPreferences(this))
		{
			case RED_FILTER:
			{
				buyButton.setTextColor(getResources().getColor(R.color.teDarkerNightRed));
				break;
			}
			case GREEN_FILTER:
			{
				buyButton.setTextColor(getResources().getColor(R.color.teDarkerNightGreen));
				break;
			}
			default:
			{
				buyButton.setTextColor(getResources().getColor(R.color.teLightDarkGrey));
				break;
			}
		}
	}

	@Override
	public final void onActivityResult(
			int requestCode, int resultCode, Intent data)
	{
		// Results with any other request code, or with no data, are ignored.
		if(requestCode == 133742 && data != null)
		{
			// The purchase arrives as a JSON string read from this extra; only its productId field
			// is used below.
			String productPurchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

			if(resultCode == RESULT_OK && productPurchaseData != null)
			{
				String productId = null;
				try
				{
					JSONObject product = new JSONObject(productPurchaseData);
					productId = product.getString("productId");

					// The comparison ignores case, so "Pro_Pack" matches "pro_pack". A purchase
					// for a different product leaves the button unchanged.
					if(productId.equalsIgnoreCase(this.product.getProductIdentifier()))
					{
						markAlreadyPurchased();
					}
				}
				catch(JSONException e)
				{
					// Malformed JSON, or a JSON object without a productId key, throws
					// JSONException and shows the error toast.
					showToast(getString(R.string.store_error_purchasing_in_app));
				}
			}
			else if(resultCode != RESULT_CANCELED)
			{
				// A cancelled purchase shows nothing. Any other non-OK result, or an OK result
				// with no purchase data, shows the error toast.
				showToast(getString(R.string.store_error_purchasing_in_app));
			}
		}
	}
}
