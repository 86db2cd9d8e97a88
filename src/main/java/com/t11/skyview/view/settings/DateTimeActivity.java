package com.t11.skyview.view.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import app.location.DateTimeNowClickListener;
import app.location.DateTimeRadioListener;
import app.location.DateTimeViewFactory;

import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.scene.SceneViewController.NightFilterMode;
import com.t11.skyview.view.custom.TEImageButton;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
	 The Class DateTime.
 */
public class DateTimeActivity extends Activity implements TimePicker.OnTimeChangedListener, DatePicker.OnDateChangedListener {

    /** The time picker. */
    public TimePicker timePicker;

    /** The date picker. */
    public DatePicker datePicker;

    /** The picker switcher. */
    public ViewSwitcher pickerSwitcher;

    /** The date time switcher. */
    public TextSwitcher dateTimeSwitcher;

    /** The boolean value triggered by user modifing date or time. */
    public boolean userChangedDate = false;

    /** The scene calendar. */
    public Calendar scene_calendar;

    /** The date format. */
    public static final DateFormat dateFormat = DateFormat.getDateTimeInstance();

    /** The text factory. */
    public final DateTimeViewFactory textFactory = new DateTimeViewFactory(this);

    /**
     * Sets the time and date pickers to the given date without notifying the
     * time listener.
     *
     * @param new_date
     *            the new date to apply
     */
    public void setPickersToDate(final Date new_date) {
        // A fresh calendar, so scene_calendar is not touched here.
        final Calendar new_c = Calendar.getInstance();
        new_c.setTime(new_date);

        // The time listener is detached while hour and minute are set, so these updates neither
        // rewrite scene_calendar nor mark a user change.
        this.timePicker.setOnTimeChangedListener(null);
        this.timePicker.setCurrentHour(new_c.get(Calendar.HOUR_OF_DAY));
        this.timePicker.setCurrentMinute(new_c.get(Calendar.MINUTE));
        this.timePicker.setOnTimeChangedListener(this);
        // updateDate runs outside that detach; during onCreate the date listener is not attached
        // yet, because init comes later.
        this.datePicker.updateDate(new_c.get(Calendar.YEAR), new_c.get(Calendar.MONTH), new_c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Triggers navigation back and handles date and time frozen boolean flagging when returning to Skyview.
     */
    @Override
    public void onBackPressed() {
        // Must run before finish: a user change freezes the scene at the chosen time, otherwise
        // the scene is unfrozen.
        if (this.userChangedDate == true)
            SceneViewController.getInstance().freezeSceneDate(this.scene_calendar.getTime());
        else
            SceneViewController.getInstance().unfreezeSceneDate();

        super.onBackPressed();
        this.finish();
        overridePendingTransition(R.animator.show_previous, R.animator.close_next);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Sets up the Activity.
     *
     * @param savedInstanceState
     *            the saved instance state
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        switch (NightFilterMode.readDefaultSharedPreferences(getApplicationContext())) {
        case RED_FILTER:
            this.setTheme(R.style.PreferencesTheme_Red);
            break;
        case GREEN_FILTER:
            this.setTheme(R.style.PreferencesTheme_Green);
            break;
        case NO_FILTER:
        default:
            this.setTheme(R.style.PreferencesTheme);
            break;
        }

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_date_time);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final ActionBar actionBar = this.getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.layout_actionbar);
        final TextView title = (TextView) this.findViewById(R.id.actionbar_title);
        title.setText(this.getResources().getString(R.string.date_time_picker_title));

        final TEImageButton button = (TEImageButton) this.findViewById(R.id.actionbar_back_button);
        button.setOnClickListener(new DateTimeNowClickListener(this, 0));

        // create animations
        final Animation fadeIn = AnimationUtils.loadAnimation(this, R.animator.fade_in);
        final Animation fadeOut = AnimationUtils.loadAnimation(this, R.animator.fade_out);

        // setup buttons
        final Button setNowButton = (Button) this.findViewById(R.id.currentDateAndTimeButton);
        setNowButton.setOnClickListener(new DateTimeNowClickListener(this, 1));

        // Setup viewSwitcher
        this.pickerSwitcher = (ViewSwitcher) this.findViewById(R.id.dateTimeViewSwitcher);

        // setup text switcher
        this.dateTimeSwitcher = (TextSwitcher) this.findViewById(R.id.datePickerCurrentDateTimeTextSwitcher);
        this.dateTimeSwitcher.setFactory(this.textFactory);
        this.dateTimeSwitcher.setInAnimation(fadeIn);
        this.dateTimeSwitcher.setOutAnimation(fadeOut);

        // Get layouts
        final LinearLayout layoutTime = (LinearLayout) this.findViewById(R.id.timePickerContainerLinearLayout);
        final LinearLayout layoutDate = (LinearLayout) this.findViewById(R.id.datePickerContainerLinearLayout);

        final RadioGroup typeRadioGroup = (RadioGroup) this.findViewById(R.id.dateTimeRadioGroup);
        typeRadioGroup.setOnCheckedChangeListener(new DateTimeRadioListener(this));

        // Starts true when the scene is already frozen, so leaving without edits re-freezes it at
        // the same date.
        this.userChangedDate = SceneViewController.getInstance().isSceneDateFrozen();
        final Date now = SceneViewController.getInstance().getSceneDate();

        // setup date & time
        this.scene_calendar = Calendar.getInstance();
        // scene_calendar is the working copy that both pickers edit and that onBackPressed
        // freezes.
        this.scene_calendar.setTime(now);

        // init time picker
        this.timePicker = (TimePicker) this.findViewById(R.id.timePicker);
        // Attached before setPickersToDate, which detaches and re-attaches it around its own
        // updates.
        this.timePicker.setOnTimeChangedListener(this);
        // The picker saves its own state instead of having it saved from its parent.
        this.timePicker.setSaveFromParentEnabled(false);
        this.timePicker.setSaveEnabled(true);

        // init date picker
        this.datePicker = (DatePicker) this.findViewById(R.id.datePicker);
        this.datePicker.updateDate(this.scene_calendar.get(Calendar.YEAR), this.scene_calendar.get(Calendar.MONTH),
                this.scene_calendar.get(Calendar.DAY_OF_MONTH));

        // Set text
        final String s = dateFormat.format(now);
        this.dateTimeSwitcher.setText(s);

        // update pickers to date we desire
        this.setPickersToDate(now);

        // attach the date change listener
        this.datePicker.init(this.scene_calendar.get(Calendar.YEAR), this.scene_calendar.get(Calendar.MONTH),
                this.scene_calendar.get(Calendar.DAY_OF_MONTH), this);
    }

    /**
     * Triggered when date is changed, rebuilds current Calendar object with
     * specified year, month and day.
     *
     * @param view
     *            the view
     * @param year
     *            the year
     * @param monthOfYear
     *            the month of year
     * @param dayOfMonth
     *            the day of month
     */
    @Override
    public void onDateChanged(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
        // Main argument is calendar
        final Calendar c = Calendar.getInstance();

        // Start from the scene calendar time
        c.setTime(this.scene_calendar.getTime());

        // Set year, month and day
        c.set(Calendar.YEAR, year);
        // monthOfYear is 0-based like Calendar.MONTH, so it passes through unchanged.
        c.set(Calendar.MONTH, monthOfYear);
        // All three fields are set before getTime, so a day such as 31 is not rolled over against
        // the old month in between.
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // Set values
        this.scene_calendar.setTime(c.getTime());
        // Equals scene_calendar's new time; the hour, minute, second and millisecond are kept,
        // e.g. 14:30 on the 3rd becomes 14:30 on the 10th.
        final Date nd = c.getTime();

        final String s = dateFormat.format(nd);
        this.dateTimeSwitcher.setText(s);
        this.userChangedDate = true;
    }

    /**
     * Handles the home button.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            this.onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Triggered when time is changed, rebuilds current Calendar with specified
     * hour and minute.
     *
     * @param view
     *            the view
     * @param hourOfDay
     *            the hour of day
     * @param minute
     *            the minute
     */
    @Override
    public void onTimeChanged(final TimePicker view, final int hourOfDay, final int minute) {
        // Main argument is calendar
        final Calendar c = Calendar.getInstance();

        // Start from the scene calendar time
        c.setTime(this.scene_calendar.getTime());

        // Set hour and minute
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        // Seconds and milliseconds are carried over from scene_calendar.
        c.set(Calendar.MINUTE, minute);

        // Set values
        this.scene_calendar.setTime(c.getTime());
        final Date nd = c.getTime();
        // Get and set text
        final String s = dateFormat.format(nd);
        this.dateTimeSwitcher.setText(s);
        // Any time edit marks the date as user-chosen, so going back freezes the scene.
        this.userChangedDate = true;
    }

}
