/*
 * Keeps the size from XML as the upper bound and fits the text again whenever the text, the view
 * size or either limit changes. The text is measured with a copy of the paint, starting at the
 * maximum size and stepping down one pixel at a time. It stops once the text fits the padded width
 * or reaches the minimum.
 */
package com.t11.skyview.view.custom;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text view that shrinks its text, down to a minimum size, until it fits on one line.
 */
public class AutoResizeTextView extends TextView {

	private float maxTextSize;
	private float minTextSize;

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// getTextSize is in pixels, so both bounds are pixels; the 8sp floor is capped at the
		// maximum so it never exceeds it.
		maxTextSize = getTextSize();
		// Without a set minimum, the text shrinks down to 8sp.
		minTextSize = Math.min(maxTextSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics()));
	}

	public void setMaxTextSize(float maxTextSize) {
		this.maxTextSize = maxTextSize;
		resizeText();
	}

	public void setMinTextSize(float minTextSize) {
		this.minTextSize = minTextSize;
		resizeText();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		resizeText();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resizeText();
	}

	private void resizeText() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		CharSequence text = getText();
		// Before layout the width is zero, so fitting waits for onSizeChanged.
		if (width <= 0 || text == null || maxTextSize <= 0) {
			return;
		}
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		paint.setTextSize(size);
		while (size > minTextSize && paint.measureText(text, 0, text.length()) > width) {
			// Steps clamp at the minimum: with max 40 and min 24.5 the size goes 40, 39 … 25, then
			// 24.5 and stops. Text still too wide at the minimum is left overflowing.
			size = Math.max(minTextSize, size - 1);
			paint.setTextSize(size);
		}
		// Setting only a changed size avoids needless relayouts; the pixel unit matches the
		// measured size.
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
