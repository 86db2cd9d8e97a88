/*
 * Switches the picker switcher to child 0 for the date radio button and to child 1 for the time
 * one; any other id leaves it unchanged.
 */
package app.location;

import android.widget.RadioGroup;

import com.t11.skyview.R;
import com.t11.skyview.view.settings.DateTimeActivity;

public final class DateTimeRadioListener implements RadioGroup.OnCheckedChangeListener
{
	public final DateTimeActivity activity;

	public DateTimeRadioListener(DateTimeActivity aActivity)
	{
		activity = aActivity;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// The child indices assume the switcher holds the date picker first and the time picker
		// second.
		if(checkedId == R.id.dateRadioButton)
		{
			activity.pickerSwitcher.setDisplayedChild(0);
		}
		else if(checkedId == R.id.timeRadioButton)
		{
			activity.pickerSwitcher.setDisplayedChild(1);
		}
	}
}
