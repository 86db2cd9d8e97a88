/*
 * Shows the About screen: a version line, a logo button and a short list of links. The entries in
 * that list depend on whether MainActivity reports the device as sharing-disabled. onCreate sets
 * the theme, divider colour and tint colour from the night-filter preference before
 * super.onCreate, and locks the screen to portrait. The back and logo buttons share
 * AboutClickListener, told apart by the codes 0 and 1. onItemClick identifies the tapped row by
 * comparing its text with the same string resources used to build the list, so the two must stay
 * in step.
 */
package com.t11.skyview.view.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.location.AboutClickListener;
import app.location.AboutMarketDialogListener;
import app.location.AboutListAdapter;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.t11.skyview.MainActivity;
import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController.NightFilterMode;
import com.t11.skyview.view.custom.TEImageButton;

import java.util.ArrayList;

import util.AppLog;

/**
 * Class that implements About Activity.
 */
public class AboutActivity extends Activity implements AdapterView.OnItemClickListener {

    /** The Constant NONE. */
    public static final int NONE = 0;

    /** The about items. */
    public ArrayList aboutItems;

    /** The about adapter. */
    public AboutListAdapter aboutAdapter;

    /** The about list view. */
    public ListView aboutListView;

    /** The logo button. */
    public TEImageButton logoButton;

    /**
     * Opens the specified URL.
     *
     * @param url
     *            the url to open
     */
    public void openUrl(String url) {
        // The URL is parsed as given and opened with ACTION_VIEW; the forward animation pair is
        // then applied to that transition.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
        overridePendingTransition(R.animator.show_next, R.animator.close_previous);
    }

    /**
     * On activity result, passes the result on to the superclass.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back button intercept, releases the orientation lock and adds animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        overridePendingTransition(R.animator.show_previous, R.animator.close_next);
        // UNSPECIFIED hands orientation back to the system after the portrait lock requested in
        // onCreate.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Sets up the Activity.
     *
     * @param savedInstanceState
     *            the saved instance state
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        int dividerResId;
        // Stays 0 when there is no filter, and is only applied when a filter is active.
        int nightFilterColor = 0;
        final NightFilterMode NFMode = NightFilterMode.readDefaultSharedPreferences(getApplicationContext());
        switch (NFMode) {
        case RED_FILTER:
            this.setTheme(R.style.PreferencesTheme_Red);
            nightFilterColor = this.getResources().getColor(R.color.teNightRed);
            dividerResId = R.color.teDarkestNightRed;
            break;
        case GREEN_FILTER:
            this.setTheme(R.style.PreferencesTheme_Green);
            nightFilterColor = this.getResources().getColor(R.color.teNightGreen);
            dividerResId = R.color.teDarkestNightGreen;
            break;
        case NO_FILTER:
        default:
            this.setTheme(R.style.PreferencesTheme);
            dividerResId = R.color.teDarkDarkGrey;
        }

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_about);
        // Portrait is requested on every create; onBackPressed clears it.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final ActionBar actionBar = this.getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.layout_actionbar);
        final TextView title = (TextView) this.findViewById(R.id.actionbar_title);
        title.setText(this.getResources().getString(R.string.about_title));

        final TEImageButton button = (TEImageButton) this.findViewById(R.id.actionbar_back_button);
        // The back button uses code 0; the logo button below uses 1 with the same listener class.
        button.setOnClickListener(new AboutClickListener(this, 0));

        // if in night mode, set night coloring filter on skyview graphic.
        final ImageView skyViewImageView = (ImageView) this.findViewById(R.id.aboutSkyViewImageView);
        // Skipped with no filter, since nightFilterColor is 0 there and MULTIPLY would blank the
        // graphic.
        if (NFMode != NightFilterMode.NO_FILTER)
            skyViewImageView.getDrawable().setColorFilter(nightFilterColor, PorterDuff.Mode.MULTIPLY);

        // Capacity 3 fits the longest case. A sharing-disabled device gets only the
        // acknowledgements row; any other device gets review, acknowledgements and privacy, in
        // that order.
        this.aboutItems = new ArrayList(3);
        if (MainActivity.isSharingDisabledDevice(this))
            this.aboutItems.add(this.getResources().getString(R.string.about_ack));
        else {
            this.aboutItems.add(this.getResources().getString(R.string.about_review));
            this.aboutItems.add(this.getResources().getString(R.string.about_ack));
            this.aboutItems.add(this.getResources().getString(R.string.about_privacy));
        }
        // The adapter receives this activity in two arguments, plus the item list.
        this.aboutAdapter = new AboutListAdapter(this, this, this.aboutItems);
        this.aboutListView = (ListView) this.findViewById(R.id.aboutListView);
        this.aboutListView.setAdapter(this.aboutAdapter);
        this.aboutListView.setClickable(true);
        this.aboutListView.setOnItemClickListener(this);
        // One-pixel divider in the filter colour chosen above.
        this.aboutListView.setDivider(new ColorDrawable(this.getResources().getColor(dividerResId)));
        this.aboutListView.setDividerHeight(1);

        // If the package lookup throws, variant keeps this initial value and that is what the
        // version view shows.
        String variant = "";
        final TextView versionTextView = (TextView) this.findViewById(R.id.aboutVersionTextView);
        try {
            String prefix;
            // Two package names count as the paid build and get the prefix without the word Free;
            // any other package name gets the Free prefix.
            if (this.getPackageName().equals("com.t11.skyview")
                    || this.getPackageName().equals("com.t11.skyview.preinstall"))
                prefix = "SkyView v";
            else
                prefix = "SkyView Free v";
            final PackageInfo pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            // Example: versionName 3.1 and versionCode 42 give the prefix followed by "3.1 (42)".
            variant = prefix + pi.versionName + " (" + pi.versionCode + ")";
        } catch (final PackageManager.NameNotFoundException e) {
        }
        versionTextView.setText(variant);

        this.logoButton = (TEImageButton) this.findViewById(R.id.aboutT11Button);
        // The logo button is handed the current filter mode before its click listener is set.
        this.logoButton.setNightFilterMode(NFMode);
        this.logoButton.setOnClickListener(new AboutClickListener(this, 1));

    }

    /**
     * On item click, opens the review, acknowledgement or privacy page for
     * the clicked item.
     *
     * @param parent
     *            the parent
     * @param view
     *            the view
     * @param position
     *            the position
     * @param id
     *            the id
     */
    @Override
    public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
        // The row is identified by its text, compared case-insensitively against each string
        // resource in turn.
        String s = (String) parent.getAdapter().getItem(position);
        if (s.equalsIgnoreCase(this.getResources().getString(R.string.about_review))) {
            // paid comes from the same package-name test that chooses the version prefix.
            boolean paid = false;
            if (this.getPackageName().equals("com.t11.skyview")
                    || this.getPackageName().equals("com.t11.skyview.preinstall"))
                paid = true;
            else
                paid = false;

            // When both store checks are true, a dialog lets the user choose: the positive button
            // carries listener code 1 and the negative carries 0, each with paid. When only
            // hasAmazonAppstore is true, its paid or free link opens directly. In every other case
            // the other store's link is opened.
            if (AppLog.hasAmazonAppstore(this) && AppLog.hasGooglePlay(this)) {
                final AlertDialog.Builder builder = AppLog.createStoreDialogBuilder(
                        AboutActivity.this);
                builder.setPositiveButton(AboutActivity.this.getString(R.string.store_amazon),
                        new AboutMarketDialogListener(this, paid, 1))
                        .setNegativeButton(AboutActivity.this.getString(R.string.store_google),
                                new AboutMarketDialogListener(this, paid, 0));
                final AlertDialog dialog1 = builder.create();
                dialog1.show();
            } else if (AppLog.hasAmazonAppstore(this)) {
                if (paid)
                    this.openUrl(this.getString(R.string.market_amazon_skyview_paid));
                else
                    this.openUrl(this.getString(R.string.market_amazon_skyview_free));
            } else {
                if (paid)
                    this.openUrl(this.getString(R.string.market_skyview_paid));
                else
                    this.openUrl(this.getString(R.string.market_skyview_free));
            }
        } else if (s.equalsIgnoreCase(this.getResources().getString(R.string.about_ack))) {
            // The acknowledgements page opens directly, without the forward animation that openUrl
            // adds.
            final String ackUrl = this.getString(R.string.ack_url);
            final Intent intentack = new Intent(Intent.ACTION_VIEW, Uri.parse(ackUrl));
            this.startActivity(intentack);
        } else if (s.equalsIgnoreCase(this.getResources().getString(R.string.about_privacy))) {
            final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            // Only the privacy row logs an analytics event, and the event carries no parameters.
            firebaseAnalytics.logEvent("settings_about_privacy_clicked", null);
            final String privacyUrl = this.getString(R.string.privacy_policy_url);

            final Intent intentps = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl));
            this.startActivity(intentps);
        }
    }

    /**
     * Handles the home button.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The home item is routed through onBackPressed, so it also clears the orientation lock.
        switch (item.getItemId()) {
        case android.R.id.home:
            this.onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

}
