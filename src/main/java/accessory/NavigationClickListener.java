package accessory;

import android.content.Intent;
import android.view.View;

import com.t11.skyview.R;
import com.t11.skyview.view.accessories.AccessoriesActivity;
import com.t11.skyview.view.accessories.AccessoriesAddNewActivity;

/**
 * Buttons of the accessories list: mode 0 is back, mode 1 opens the add screen for result 11,
 * the only request AccessoriesActivity.onActivityResult handles.
 */
public final class NavigationClickListener implements View.OnClickListener
{
	public final AccessoriesActivity activity;
	public final int mode;

	public NavigationClickListener(AccessoriesActivity aActivity, int aMode)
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
				activity.startActivityForResult(new Intent(activity, AccessoriesAddNewActivity.class), 11);
				activity.overridePendingTransition(R.animator.show_next, R.animator.close_previous);
				break;
		}
	}
}
