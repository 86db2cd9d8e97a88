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
		// Float division: a y of 0 gives Infinity, or NaN when the height is also 0, and never
		// throws.
		return (getHeight () / getY ());
	}

}
