package accessory;

import android.content.DialogInterface;
import android.content.Intent;

import com.t11.skyview.R;
import com.t11.skyview.view.accessories.AccessoriesActivity;
import com.t11.skyview.view.settings.HelpActivity;

/**
 * Dialog buttons of the accessories list: 0 OK on a registration, 1 OK on an unknown code,
 * 2 Help on an unknown code, 3 OK on "no hardware", which turns navigator mode back off.
 */
public final class AccessoryDialogListener implements DialogInterface.OnClickListener
{
	public final AccessoriesActivity activity;
	public final int mode;

	public AccessoryDialogListener(AccessoriesActivity aActivity, int aMode)
	{
		activity = aActivity;
		mode = aMode;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		switch(mode)
		{
			case 2:
				activity.startActivity(new Intent(activity, HelpActivity.class));
				activity.overridePendingTransition(R.animator.show_next, R.animator.close_previous);
				break;
			case 3:
				activity.navigatorModeSwitch.setChecked(false);
				break;
		}
		dialog.dismiss();
	}
}
