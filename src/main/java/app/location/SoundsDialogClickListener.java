/*
 * Handles the sounds dialog buttons: mode 0 does nothing, and any other mode opens the store
 * activity with the slide transition.
 */
package app.location;

import android.content.DialogInterface;
import android.content.Intent;

import com.t11.skyview.R;
import com.t11.skyview.view.settings.SoundsActivity;
import com.t11.skyview.view.store.TEStoreActivity;

public final class SoundsDialogClickListener implements DialogInterface.OnClickListener
{
	public final int mode;
	public final SoundsActivity activity;

	public SoundsDialogClickListener(SoundsActivity aActivity, int aMode)
	{
		mode = aMode;
		activity = aActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id)
	{
		switch(mode)
		{
			case 0: // user cancels
				break;

			default: // user goes to store
				Intent storeIntent = new Intent(activity, TEStoreActivity.class);
				activity.startActivity(storeIntent);
				// Called right after startActivity so that the slide animation applies to the
				// store launch.
				activity.overridePendingTransition(R.animator.show_next, R.animator.close_previous);
		}
	}
}
