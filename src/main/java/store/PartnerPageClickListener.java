/*
 * Acts on a click according to the mode given at construction, using the activity for navigation
 * and for its product's URL.
 */
package store;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.t11.skyview.view.store.TEStoreProductDetailViewInvintivActivity;

/**
 * Buttons of the partner-hardware page: mode 0 is back, mode 1 opens the product's web page.
 */
public final class PartnerPageClickListener implements View.OnClickListener
{
	public final TEStoreProductDetailViewInvintivActivity activity;
	public final int mode;

	public PartnerPageClickListener(TEStoreProductDetailViewInvintivActivity aActivity, int aMode)
	{
		activity = aActivity;
		mode = aMode;
	}

	@Override
	public final void onClick(View view)
	{
		// Modes other than 0 and 1 do nothing.
		switch(mode)
		{
			case 0:
				activity.onBackPressed();
				break;
			case 1:
				// Hands the product's app store URL to whatever app handles ACTION_VIEW.
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.product.getAppStoreURL())));
				break;
		}
	}
}
