/*
 * Shows an announcement passed as a JSON string in the launching intent. It picks either a
 * headline-image-text layout or a fullscreen-image layout, and styles a dismiss button and a
 * call-to-action button from the announcement's action. onCreate parses the JSON into the
 * announcement field and then reads that field's ad and action data to set text, images, colors
 * and visibility. The static helpers styleButton and scaleColor build the button backgrounds.
 * onResume switches the window to immersive fullscreen each time the activity comes to the front.
 */
package com.t11.skyview.view.announcements;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.t11.skyview.R;
import com.t11.skyview.announcements.Announcement;

import org.json.JSONException;
import org.json.JSONObject;

import actions.AnnouncementButtonListener;

public
class
AnnouncementActivity
extends FragmentActivity
{

	public static final
	int HEADLINE_LAYOUT_ORDINAL = 0;

	/**
	 * Set in onCreate from the parsed intent extra; the rest of onCreate reads its ad and action
	 * fields from here.
	 */
	public
	Announcement announcement;

	//
	// Helper functions to un-clutter onCreate() a bit.
	//
	public static
	void styleButton (
			    Button button,
		final int  textColor,
			  int  backgroundColor,
			  int  backgroundPressedColor
	)
	{
		// Normal background: a rectangle with every corner rounded by 5 pixels, because the eight
		// values are the x and y radii of the four corners in turn.
		GradientDrawable backgroundShape =
			new GradientDrawable ();
		{
			backgroundShape.setShape (GradientDrawable.RECTANGLE);
			backgroundShape.setCornerRadii (new float[] {
				5, 5, 5, 5, 5, 5, 5, 5
			});
			backgroundShape.setColor (backgroundColor);
		}

		GradientDrawable backgroundPressedShape =
			new GradientDrawable ();
		{
			backgroundPressedShape.setShape (GradientDrawable.RECTANGLE);
			backgroundPressedShape.setCornerRadii (new float[] {
				5, 5, 5, 5, 5, 5, 5, 5
			});
			backgroundPressedShape.setColor (backgroundPressedColor);
		}

		StateListDrawable normalState =
			new StateListDrawable ();
		{
			// A state list uses the first entry whose states all match, so the pressed entry has
			// to come before the empty catch-all set, or the pressed shape would never show.
			normalState.addState (
				new int [] {android.R.attr.state_pressed},
				backgroundPressedShape
			);
			normalState.addState (
				new int [] {},
				backgroundShape
			);
		}

		button.setBackground    (normalState);
		button.setTextColor     (textColor);
	}



	/**
	 * Multiplies red, green and blue by factor, keeps alpha, rounds each channel and caps it at
	 * 255; e.g. 0xFF404040 with factor 1.75 gives 64*1.75 = 112 per channel, so 0xFF707070, while
	 * a channel of 200 would give 350 and cap at 255.
	 */
	public static
	int scaleColor (int color, float factor)
	{
		int   alpha = Color.alpha (color);
		int     red = Color.red   (color);
		int   green = Color.green (color);
		int    blue = Color.blue  (color);

		      red =
			Math.round (red * factor);
		    green =
			Math.round (green * factor);
		     blue =
			Math.round (blue * factor);

		return Color.argb (
			alpha,
			Math.min (red,   255),
			Math.min (green, 255),
			Math.min (blue,  255)
		);
	}

	@Override
	public final
	void
	onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_announcement);

		String argSerializedAnnouncement =
			getIntent ().
				getStringExtra ("ARG_ANNOUNCEMENT_JSON");

		// A missing extra stops the activity with a NullPointerException before any view is
		// touched.
		if (argSerializedAnnouncement == null) {
			throw new NullPointerException ("'jsonString' may not be null.");
		}

		Announcement parsedAnnouncement;
		try {
			parsedAnnouncement =
				Announcement.fromJson (new JSONObject (argSerializedAnnouncement));
		} catch (JSONException e) {
			Log.e (
				"Announcement",
				"Could not create Announcement from jsonString: " + e.getMessage ()
			);
			parsedAnnouncement = null;
		}

		announcement = parsedAnnouncement;

		ImageView
			annImageView    = (ImageView) findViewById (R.id.ann_image_view),
			annFsImageView  = (ImageView) findViewById (R.id.ann_fs_image_view),
			annButtonsBg    = (ImageView) findViewById (R.id.ann_buttons_bg);

		TextView
			annHlTextView   = (TextView) findViewById (R.id.ann_headline_text_view),
			annTextView     = (TextView) findViewById (R.id.ann_text_view);

		Button
			annDismissButton  = (Button) findViewById (R.id.ann_dismiss_button),
			annCallToActionButton = (Button) findViewById (R.id.ann_cta_button);

		// 0 = dismiss, 1 = call to action.
		annDismissButton.      setOnClickListener (new AnnouncementButtonListener (this, 0));
		annCallToActionButton. setOnClickListener (new AnnouncementButtonListener (this, 1));

		// Dynamic layout:
		String layout =
			announcement.
				ad.
					layoutType;

		Announcement.LayoutType layoutType =
			Announcement.LayoutType.Headline_Image_Text;

		// Only the exact fullscreen layout string selects Fullscreen; null, the headline string or
		// any other value keeps the headline-image-text default.
		if (layout != null &&
		    !layout.equals ("announcement.layout.headline_image_text") &&
		    layout.equals ("announcement.layout.fullscreen"))
		{
			layoutType = Announcement.LayoutType.Fullscreen;
		}

		if (layoutType != Announcement.LayoutType.Fullscreen)
		{

			// Use headline-image-text layout.
			annFsImageView.  setVisibility (View.GONE);
			// The buttons background image is only left visible in the fullscreen layout.
			annButtonsBg.setVisibility (View.GONE);

			// Set fields.
			annHlTextView.
				setText (announcement.ad.headline);

			annTextView.
				setText (announcement.ad.description);
				
			// Set image
			annImageView.
				setImageBitmap (
					announcement.loadImage (this)
				);

		} else {

			// Use fullscreen layout.

			annHlTextView. setVisibility (View.GONE);
			annImageView.  setVisibility (View.GONE);
			annTextView.   setVisibility (View.GONE);

			// Set fullscreen image.
			annFsImageView.
				setImageBitmap (
					announcement.loadImage (this)
				);

		}

		// Dismiss button text, with a fallback title.
		String text =
			announcement.action.dismissTitle;

		// Both a null and an empty dismissTitle fall back to the string resource.
		if (text == null || text.isEmpty ()) {
			text = getString (
				R.string.ann_action_dismiss_title_fallback
			);
		}
		annDismissButton.setText (
				text
			);

		// Style announcement dismiss button and call to action button:
		int
			dismissButtonTextColor =
				getResources ().
					getColor (R.color.teLightGrey),
			dismissButtonBgColor,
			dismissButtonBgColorPressed,
			ctaButtonTextColor,
			ctaButtonBgColor,
			ctaButtonBgColorPressed;

		// If there's no action, style the button like a
		// call to action button.
		if (announcement.getActionType () == Announcement.ActionType.NoAction)
		{
			// With no action the call-to-action button is hidden further down, so the dismiss
			// button takes its look: dark grey fill, off-white text, and a pressed fill 1.75 times
			// brighter via scaleColor.
			dismissButtonBgColor =
				getResources ().
					getColor (R.color.teDarkGrey);
			dismissButtonBgColorPressed =
				scaleColor (dismissButtonBgColor, 1.75f);
			dismissButtonTextColor =
				getResources ().
					getColor (R.color.teOffWhite);
		} else {
			// Style it like a dismiss button.
			dismissButtonBgColor =
				getResources ().
					getColor (R.color.transparent);
			// Otherwise the fill is transparent and turns dark grey only while pressed, and the
			// light grey text set above is kept.
			dismissButtonBgColorPressed =
				getResources ().
					getColor (R.color.teDarkGrey);
		}
		
		styleButton (
			annDismissButton,
			dismissButtonTextColor,
			dismissButtonBgColor,
			dismissButtonBgColorPressed
		);
		

		// CTA button:
		if (announcement.getActionType () != Announcement.ActionType.NoAction) {
			// If the action's foreground color fails to parse for any reason, the text falls back
			// to off-white.
			try {
				ctaButtonTextColor  = Color.parseColor (
					announcement.
						action.
							foregroundColor
				);
			} catch (Exception e) {
				ctaButtonTextColor = getResources ().
					getColor (R.color.teOffWhite);
			}
			
			try {
				ctaButtonBgColor  = Color.parseColor (announcement.action.backgroundColor);
			} catch (Exception e) {
				ctaButtonBgColor = getResources ().
					getColor (R.color.teAccentColor);
			}
			
			// The pressed fill is the background at half brightness, e.g. 0xFF3080C0 becomes
			// 0xFF184060.
			ctaButtonBgColorPressed =
				scaleColor (ctaButtonBgColor, 0.5f);

			styleButton (
				annCallToActionButton,
				ctaButtonTextColor,
				ctaButtonBgColor,
				ctaButtonBgColorPressed
			);

		}

		// Set call to action text
		String callToActionText =
			announcement.
				action.
					title;

		// PurchaseProduct leaves the button as laid out, PurchaseApp, VisitWeb and SelectBody show the
		// action title, and NoAction hides the button.
		switch (announcement.getActionType ()) {
		case PurchaseProduct:
			break;
		case PurchaseApp:
		case VisitWeb:
		case SelectBody:

			annCallToActionButton.
				setText (callToActionText);

			break;
		default:
			// Remove the call to action button since
			// there's no action to be taken.
			annCallToActionButton.
				setVisibility (View.GONE);
		}

		// Locks the screen to portrait once the views are set up.
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}


	@Override
	public final
	void onResume ()
	{

		// Set full screen.
		int fullScreenFlags =
			  View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

		// Immersive sticky fullscreen hides the status and navigation bars; it is reapplied on
		// each resume so it still holds after the activity returns to the front.
		getWindow ().
		getDecorView ().
			setSystemUiVisibility (fullScreenFlags);

		super.onResume ();
	}



}
