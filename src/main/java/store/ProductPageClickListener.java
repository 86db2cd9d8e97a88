package store;

import android.view.View;

import com.t11.skyview.view.store.TEStoreProductDetailViewMovieActivity;

import util.AppLog;

/**
 * Buttons of the product page: mode 0 is back, mode 1 (Buy) opens the product's market page,
 * Amazon's when only the Amazon Appstore is installed, else Google Play's.
 */
public final class ProductPageClickListener implements View.OnClickListener
{
	public final TEStoreProductDetailViewMovieActivity activity;
	public final int mode;

	public ProductPageClickListener(TEStoreProductDetailViewMovieActivity aActivity, int aMode)
	{
		activity = aActivity;
		mode = aMode;
	}

	@Override
	public final void onClick(View view)
	{
		switch(mode)
		{
			case 0:
				activity.onBackPressed();
				break;
			case 1:
				if(AppLog.hasAmazonAppstore(activity) && !AppLog.hasGooglePlay(activity))
				{
					activity.openUrl(activity.product.getAppStoreAmazonURL());
				}
				else
				{
					activity.openUrl(activity.product.getAppStoreURL());
				}
				break;
		}
	}
}
