/*
 * A list preference whose dialog shows a custom layout with its own title and a single-choice
 * list. It commits a choice as soon as a row is tapped, and colors the dialog's buttons by the
 * night filter mode. onPrepareDialogBuilder records the current value's index and removes the
 * builder's title and positive button. onCreateDialogView fills the custom view, onItemClick
 * stores the tapped position and reports a positive close, and onDialogClosed writes that entry's
 * value. selectedIndex is the state passed along this path.
 */
package com.t11.skyview.view.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController;

public
class
TEListPreference
extends     ListPreference
implements   AdapterView.OnItemClickListener
{

	public
	CharSequence dialogTitleText;

	/**
	 * Index into the entry arrays of the row to commit; findIndexOfValue gives -1 when the stored
	 * value matches no entry, and onDialogClosed then saves nothing.
	 */
	public
	int selectedIndex;


	//
	// Constructors:
	//
	public
	TEListPreference (Context context)
	{
		super (context);
	}
	public
	TEListPreference (Context context, AttributeSet attrs)
	{
		super (context, attrs);
	}


	// Override onCreateDialogView() to create a ListView in the dialog view.
	@Override
	public final
	View onCreateDialogView ()
	{
		View dialogContent =
			View.inflate (
				getContext (),
				R.layout.layout_list_preference_dialog,
				null
		);

		dialogTitleText = getDialogTitle ();
		if (dialogTitleText == null) {
			dialogTitleText = getTitle ();
		}
		TextView dialogTitleTextView =
			(TextView) dialogContent.findViewById (R.id.dialog_title);
		dialogTitleTextView.setText (dialogTitleText);

		ListView listView =
			(ListView) dialogContent.findViewById (android.R.id.list);

		ArrayAdapter<CharSequence> adapter =
			new ArrayAdapter<> (
				getContext (),
				R.layout.layout_list_preference_checked_textview,
				getEntries ()
			);

		listView.setAdapter (adapter);
		listView.setChoiceMode (
			ListView.CHOICE_MODE_SINGLE
		);
		// Pre-checks the row that matches the stored value.
		listView.setItemChecked (
			findIndexOfValue (getValue ()),
			true
		);
		listView.setOnItemClickListener (this);

		return dialogContent;
	}


	// Update the selected index and dismiss the dialog
	@Override
	public final
	void onItemClick (AdapterView parent, View view, int position, long id) {
		this.selectedIndex = position;
		// onClick records the positive button as the one pressed, so the dismiss that follows
		// closes the dialog with positiveResult true.
		onClick (getDialog (), DialogInterface.BUTTON_POSITIVE);
		getDialog ().dismiss ();
	}


	// Persist the newly selected entry's value
	@Override
	public final
	void onDialogClosed (boolean positiveResult)
	{
		// ListPreference's own commit is skipped (false): its clicked index is never set here,
		// so it would store entry 0. The selected entry is committed below.
		super.onDialogClosed (false);

		// Saves only on a positive close with a non-negative index; callChangeListener lets a
		// listener veto the value before setValue persists it.
		if (positiveResult &&
		    selectedIndex >= 0 &&
		    getEntryValues () != null)
		{
			String value =
				getEntryValues () [selectedIndex].toString ();

			if (callChangeListener (value)) {
				setValue (value);
			}

		}
	}


	@Override
	public final
	void onPrepareDialogBuilder (AlertDialog.Builder builder)
	{
		if (getEntries () == null ||
		    getEntryValues () == null)
		{
			// Without both arrays, the standard ListPreference builder setup is used unchanged.
			super.onPrepareDialogBuilder (builder);
			return;
		}

		selectedIndex =
			findIndexOfValue (getValue ());

		// The title and positive button are removed because the custom view draws its own title
		// and a row tap commits the choice.
		builder.setTitle (null);
		builder.setPositiveButton (null, null);
	}


	@Override
	public final
	void showDialog (Bundle state)
	{

		// The dialog only exists after super.showDialog, so the button styling has to come after
		// this call.
		super.showDialog (state);

		// Adjust button styling according to the night mode:
		Resources resources =
			getContext ().
				getResources ();

		Window dialogWindow =
			getDialog ().
			getWindow ();

		int colorId;
		      
		int buttonBgId;

		// Get current night mode:
		SceneViewController.NightFilterMode nightFilterMode =
			SceneViewController.NightFilterMode.
				readDefaultSharedPreferences (getContext ());

		switch (nightFilterMode) {
		case RED_FILTER:
			colorId = R.color.teNightRed;
			buttonBgId = R.drawable.button_stock_selector_night_red;
			break;
		case GREEN_FILTER:
			colorId = R.color.teNightGreen;
			buttonBgId = R.drawable.button_stock_selector_night_green;
			break;
		// The default label falls through to NO_FILTER, so any other mode gets the off-white text
		// and standard selector.
		default:
		case NO_FILTER:
			colorId = R.color.teOffWhite;
			buttonBgId = R.drawable.button_stock_selector;
			break;
		}

		// Style the alert dialog's buttons.
		{
			Button positiveButton;
			Button negativeButton;

			// The alert dialog's buttons are looked up by the framework ids android:id/button1 and
			// button2, which are the positive and negative buttons.
			positiveButton = (Button) dialogWindow.findViewById (
				resources.getIdentifier (
					"button1",
					"id",
					"android"
				)
			);

			positiveButton.setTextColor  (resources.getColor (colorId));

			negativeButton = (Button) dialogWindow.findViewById (
				resources.getIdentifier (
					"button2",
					"id",
					"android"
				)
			);

			negativeButton.setTextColor  (resources.getColor (colorId));

			positiveButton.setBackground (resources.getDrawable (buttonBgId));

			negativeButton.setBackground (resources.getDrawable (buttonBgId));
		}

	}

}
