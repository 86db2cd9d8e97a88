/*
 * Handles the date-time screen buttons: mode 0 goes back, and any other mode resets the scene
 * calendar, the header text and the pickers to the current moment.
 */
package app.location;

import android.view.View;

import com.t11.skyview.view.settings.DateTimeActivity;

import java.util.Calendar;
import java.util.Date;

public final class DateTimeNowClickListener implements View.OnClickListener
{
	public final DateTimeActivity activity;

	public final int mode;

	public DateTimeNowClickListener(DateTimeActivity aActivity, int aMode)
	{
		mode = aMode;
		activity = aActivity;
	}

	@Override
	public final void onClick(View v)
	{
		switch(mode)
		{
			case 0: // back
				activity.onBackPressed();
				break;

			default:
			{
				// One Date feeds all three updates, so the calendar, text and pickers show the
				// same instant.
				Date nowDate = Calendar.getInstance().getTime();
				activity.scene_calendar.setTime(nowDate);
				String currentTimeText = DateTimeActivity.dateFormat.format(nowDate);
				activity.dateTimeSwitcher.setText(currentTimeText);
				activity.setPickersToDate(nowDate);

				// Cleared after the reset, marking the date as no longer chosen by the user.
				activity.userChangedDate = false;
			}
			break;
		}
	}
}
