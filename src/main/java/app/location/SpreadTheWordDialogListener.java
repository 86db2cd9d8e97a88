/*
 * Answers a dialog button by opening a store page through the activity's openUrl: mode 0 uses the
 * primary market strings and any other mode the alternate ones.
 */
package app.location;

import android.content.DialogInterface;

import com.t11.skyview.R;
import com.t11.skyview.view.settings.SpreadTheWordActivity;

public final class SpreadTheWordDialogListener implements DialogInterface.OnClickListener
{
	public final SpreadTheWordActivity activity;
	public final boolean shareOnly;

	public final int mode;

	public SpreadTheWordDialogListener(SpreadTheWordActivity aActivity, boolean aShareOnly, int aMode)
	{
		mode = aMode;
		activity = aActivity;
		shareOnly = aShareOnly;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		switch(mode)
		{
			case 0:
			{
				// A shareOnly value of true picks the paid string of each pair and false picks the
				// free one; for example, shareOnly false with mode 1 opens the free alternate URL.
				String marketURL = activity.getString(shareOnly ? R.string.market_skyview_paid : R.string.market_skyview_free);
				activity.openUrl(marketURL);
			}
			break;

			default:
			{
				String marketAmazonURL = activity.getString(shareOnly ? R.string.market_amazon_skyview_paid : R.string.market_amazon_skyview_free);
				activity.openUrl(marketAmazonURL);
			}
			break;
		}
	}
}
