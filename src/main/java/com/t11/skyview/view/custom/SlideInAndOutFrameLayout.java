package com.t11.skyview.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public
class
SlideInAndOutFrameLayout
extends RelativeLayout
{

	public
	SlideInAndOutFrameLayout (Context context, AttributeSet attrs)
	{
		super (context, attrs);
	}

	public
	float getYFraction () {
		// Float division: a height of 0 gives Infinity or NaN, and never throws.
		return (getY () / getHeight ());
	}

	// Lets an ObjectAnimator on "yFraction" slide the layout by fractions of its height.
	public
	void setYFraction (float fraction) {
		setY (getHeight () * fraction);
	}

}
