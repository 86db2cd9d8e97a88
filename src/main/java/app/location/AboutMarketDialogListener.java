/*
 * Answers a dialog button by opening a store page through the activity's openUrl: mode 0 uses the
 * primary market strings and any other mode the alternate ones, while paid picks the paid or free
 * entry of each pair.
 */
package app.location;

import android.content.DialogInterface;

import com.t11.skyview.R;
import com.t11.skyview.view.settings.AboutActivity;

public final class AboutMarketDialogListener implements DialogInterface.OnClickListener
{
	public final AboutActivity activity;
	public final boolean paid;

	public final int mode;

	public AboutMarketDialogListener(AboutActivity aActivity, boolean aPaid, int aMode)
	{
		mode = aMode;
		activity = aActivity;
		paid = aPaid;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		switch(mode)
		{
			case 0:
				{
					// For example, paid true with mode 0 opens the paid primary URL.
					String marketURL = activity.getString(paid ? R.string.market_skyview_paid : R.string.market_skyview_free);
					activity.openUrl(marketURL);
				}
				break;

			default:
				{
					String marketAmazonURL = activity.getString(paid ? R.string.market_amazon_skyview_paid : R.string.market_amazon_skyview_free);
					activity.openUrl(marketAmazonURL);
				}
				break;
		}
	}
}
