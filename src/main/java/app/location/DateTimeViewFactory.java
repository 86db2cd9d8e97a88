/*
 * Supplies each text view a ViewSwitcher swaps in for the current date-time text, inflated fresh
 * from its layout and colored by the saved night filter mode.
 */
package app.location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.scene.SceneViewController.NightFilterMode;
import com.t11.skyview.view.settings.DateTimeActivity;

public final class DateTimeViewFactory implements ViewSwitcher.ViewFactory
{
	public final DateTimeActivity activity;

	public DateTimeViewFactory(DateTimeActivity aActivity)
	{
		activity = aActivity;
	}

	@Override
	public final View makeView()
	{
		Context context = activity;
		LayoutInflater inflater = LayoutInflater.from(context);
		// With a null parent the root gets no parent layout params; the ViewSwitcher adds the view
		// itself.
		TextView currentText = (TextView)inflater.inflate(R.layout.layout_date_time_current_textview, null);

		// Pick the text color for the current night filter mode
		int colorID;

		NightFilterMode mode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(context.getApplicationContext());
		// Red and green filters map to their night colors; any other mode, including no filter,
		// gets off-white.
		switch(mode)
		{
			case RED_FILTER:
				colorID = R.color.teNightRed;
				break;
			case GREEN_FILTER:
				colorID = R.color.teNightGreen;
				break;
			default:
				colorID = R.color.teOffWhite;
				break;
		}
		currentText.setTextColor(context.getResources().getColor(colorID));

		return currentText;
	}
}
