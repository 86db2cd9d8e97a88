/*
 * Handles the buttons of the add-accessory screen, one instance per button, with the mode fixed at
 * construction choosing the action: go back, start the QR scanner, open the code entry screen or
 * open help.
 */
package accessory;

import android.content.Intent;
import android.view.View;

import com.t11.skyview.R;
import com.t11.skyview.view.accessories.AccessoriesAddNewActivity;
import com.t11.skyview.view.accessories.AccessoriesManualInputActivity;
import com.t11.skyview.view.settings.HelpActivity;

/**
 * Buttons of the add screen: 0 back, 1 scan QR, 2 enter the code (result 21, which
 * AccessoriesAddNewActivity.onActivityResult handles), 3 lost code help.
 */
public final class AddNewClickListener implements View.OnClickListener
{
	public final AccessoriesAddNewActivity activity;
	public final int mode;

	public AddNewClickListener(AccessoriesAddNewActivity aActivity, int aMode)
	{
		activity = aActivity;
		mode = aMode;
	}

	@Override
	public final void onClick(View view)
	{
		// A mode outside 0 to 3 matches no case, so the click does nothing.
		switch(mode)
		{
			case 0:
				activity.onBackPressed();
				break;
			case 1:
				activity.launchQRScanner(view);
				break;
			case 2:
				// The entry screen is started for a result so that its typed code comes back to
				// this screen.
				activity.startActivityForResult(new Intent(activity, AccessoriesManualInputActivity.class), 21);
				// The transition is set right after the start call so that it applies to this
				// screen change.
				activity.overridePendingTransition(R.animator.show_next, R.animator.close_previous);
				break;
			case 3:
				activity.startActivity(new Intent(activity, HelpActivity.class));
				activity.overridePendingTransition(R.animator.show_next, R.animator.close_previous);
				break;
		}
	}
}
