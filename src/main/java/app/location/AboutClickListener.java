/*
 * Handles a click on the about screen, choosing its action by the mode fixed at construction: 0
 * goes back, and any other value opens the website string as a view intent.
 */
package app.location;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.t11.skyview.R;
import com.t11.skyview.view.settings.AboutActivity;

public final class AboutClickListener implements View.OnClickListener
{
	public final AboutActivity activity;

	public final int mode;

	public AboutClickListener(AboutActivity aActivity, int aMode)
	{
		mode = aMode;
		activity = aActivity;
	}

	@Override
	public final void onClick(View v)
	{
		switch(mode)
		{
			case 0:
				activity.onBackPressed();
				break;

			default:
				Intent aboutURL = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.website_terminal_eleven)));
				activity.startActivity(aboutURL);
				// Runs right after startActivity so that the slide animation applies to that
				// launch.
				activity.overridePendingTransition(R.animator.show_next, R.animator.close_previous);
		}
	}
}
