/*
 * Handles the buttons of the owner fragment's alert: mode 0 opens the app settings screen and then
 * dismisses, and any other mode only dismisses.
 */
package app.location;

import android.view.View;

import com.t11.skyview.MainActivity;

public final class DismissClickListener implements View.OnClickListener
{
	public final SettingsPreferenceChangeListener owner;

	public final int mode;

	public DismissClickListener(SettingsPreferenceChangeListener aOwner, int aMode)
	{
		mode = aMode;
		owner = aOwner;
	}

	@Override
	public final void onClick(View v)
	{
		switch(mode)
		{
			case 0:
				// Settings are opened before the dismissal, using the fragment's activity as the
				// starting context.
				MainActivity.openAppSettings(owner.fragment.getActivity());
				owner.fragment.alertDialog.dismiss();
				break;

			default:
				owner.fragment.alertDialog.dismiss();
				break;
		}
	}
}
