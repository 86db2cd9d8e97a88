/*
 * An image button that tints its drawable. While pressed it applies the current filter color at
 * alpha 150, and on release or cancel it either clears the filter or restores the night tint.
 * setNightFilterMode sets the filter color and mode that onTouchEvent later reads. Until it is
 * called, the button uses white and NO_FILTER.
 */
package com.t11.skyview.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController;

public
class
TEImageButton
extends ImageButton
{
	
	public static final
	PorterDuff.Mode filterBlendMode =
		PorterDuff.Mode.SRC_ATOP;

	public
	int filterColor =
		Color.WHITE;

	public
	SceneViewController.NightFilterMode nightFilterMode =
		SceneViewController.NightFilterMode.NO_FILTER;

	public
	TEImageButton (Context context, AttributeSet attrs)
	{
		super (context, attrs);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked ()) {

		case MotionEvent.ACTION_DOWN:

			// MULTIPLY scales the drawable's alpha by 150/255 and its colors by the filter color,
			// so with white the image only fades while pressed.
			int red   = Color.red  (filterColor),
                        green = Color.green(filterColor),
                        blue  = Color.blue (filterColor),
                        alpha = 150;

			getDrawable ().
				setColorFilter (
					Color.argb (
						alpha,
						red,
						green,
						blue
					),
					PorterDuff.Mode.MULTIPLY
				);

			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:

			if (nightFilterMode == SceneViewController.NightFilterMode.NO_FILTER) {
				getDrawable ().
					clearColorFilter ();
			} else {
				getDrawable ().
					setColorFilter (
						filterColor,
						filterBlendMode
					);
			}

			break;
		}

		// Returns the superclass result so click handling and the pressed state still work.
		return super.onTouchEvent (event);
	}

	public
	void setNightFilterMode (SceneViewController.NightFilterMode mode)
	{
		// RED_FILTER and GREEN_FILTER select red and green. Any other mode resets to white with no filter.
		switch (mode) {

		case RED_FILTER:

			nightFilterMode = SceneViewController.NightFilterMode.RED_FILTER;

			// The tint is applied at once and kept in filterColor so the release branch of
			// onTouchEvent can restore it.
			filterColor = getResources ().
				getColor (R.color.teNightRed);

			getDrawable ().
				setColorFilter (
					filterColor,
					filterBlendMode
				);

			break;

		case GREEN_FILTER:

			nightFilterMode = SceneViewController.NightFilterMode.GREEN_FILTER;

			filterColor = getResources ().
				getColor (R.color.teNightGreen);

			getDrawable ().
				setColorFilter (
					filterColor,
					filterBlendMode
				);

			break;

		default:

			nightFilterMode =
				SceneViewController.NightFilterMode.NO_FILTER;

			filterColor =
				Color.WHITE;

			getDrawable ().
				clearColorFilter ();

			break;
		}
	}

}
