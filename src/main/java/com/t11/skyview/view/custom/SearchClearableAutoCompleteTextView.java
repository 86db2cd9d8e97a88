/*
 * An autocomplete search field that shows a clear button drawable at its right end. The drawable
 * is chosen by the night filter mode, read from default shared preferences when the field is
 * built. The constructor sets that drawable and tries to blank the text cursor. It then attaches a
 * ClearTouchListener and a ClearListener, each given a number and this view; the drawable and
 * listener are public fields that the setters can replace.
 */
package com.t11.skyview.view.custom;

import callbacks.OnClearListener;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import callbacks.ClearListener;
import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController;

import app.ui.ClearTouchListener;

import java.lang.reflect.Field;

public
class
SearchClearableAutoCompleteTextView
extends AutoCompleteTextView
{

	public
	OnClearListener clearListener;

	public
	Drawable clearButtonDrawable;


	public
	SearchClearableAutoCompleteTextView (
		Context context,
		AttributeSet attributeSet
	)
	{
		super (context, attributeSet);

		SceneViewController.NightFilterMode nightFilterMode =
			SceneViewController.NightFilterMode.
				readDefaultSharedPreferences (context);

		// Pick the clear button drawable for the night filter mode.
		switch (nightFilterMode) {
		// The default label falls through to NO_FILTER, so any other mode uses the standard
		// drawable.
		default:
		case NO_FILTER:
			clearButtonDrawable =
				getResources ().
					getDrawable (R.drawable.search_box_x);
			break;
		case RED_FILTER:
			clearButtonDrawable =
				getResources ().
					getDrawable (R.drawable.search_box_x_night_mode_red);
			break;
		case GREEN_FILTER:
			clearButtonDrawable =
				getResources ().
					getDrawable (R.drawable.search_box_x_night_mode_green);
			break;
		}

		// Set drawables.
		this.setCompoundDrawablesWithIntrinsicBounds (
			null,
			null,
			clearButtonDrawable,
			null
		);

		// Disable the cursor drawable.
		try {
			// Reaches TextView's private field by reflection and sets it to resource 0, leaving no
			// cursor drawable.
			Field fCursorDrawableRes =
			          TextView.class.
			                   getDeclaredField ("mCursorDrawableRes");

			          fCursorDrawableRes.setAccessible (true);
			          fCursorDrawableRes.set    (this, 0);
		} catch (Exception e) {
			// Field not available; keep the default cursor.
		}

		// Set an on-touch-listener.
		this.setOnTouchListener (
			new ClearTouchListener (2, this)
		);

		// Set a default on-clear listener.
		this.setOnClearListener (
			new ClearListener(3, this)
		);

	}

	/**
	 * Only stores the drawable; the compound drawable set in the constructor stays as it was.
	 */
	public void setClearButtonDrawable (Drawable clearButtonDrawable) {
		this.clearButtonDrawable = clearButtonDrawable;
	}

	public void setOnClearListener (OnClearListener listener) {
		this.clearListener = listener;
	}


}
