/*
 * Drives three info screens through their list rows and checks the intents each row starts,
 * reading them back through one helper that drains the main looper first. On the spread-the-word
 * screen, rating with two store packages installed asks in a dialog which store to use, and
 * sharing sends text through a chooser. On the help screen, the first row mails feedback, and the
 * tips row leads to a plist question list and then to an answer screen; each screen is built from
 * the intent the one before it started. On the privacy screen, the row opens the policy site.
 */
package com.t11.skyview.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.t11.skyview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /**
     * Runs everything posted to the main looper first, so any posted start has happened; then
     * takes the next started intent from the shadow, which is null when nothing was started.
     */
    private static Intent next(android.app.Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void withBothStoresInstalledRatingAsksWhichStore() {
        SpreadTheWordActivity spread = Robolectric.setupActivity(SpreadTheWordActivity.class);
        // Installing both package names in the shadow package manager is what makes the rating row
        // show a store choice rather than open a page directly.
        for (String store : new String[] {"com.amazon.venezia", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = store;
            shadowOf(spread.getPackageManager()).installPackage(info);
        }

        spread.listView.performItemClick(null, 1, 1);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button picks the store whose free-edition page the next assertion expects.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(spread.getString(R.string.market_amazon_skyview_free), next(spread).getDataString());

        spread.listView.performItemClick(null, 0, 0);
        // The share row starts a chooser; the real send intent travels inside it as EXTRA_INTENT.
        Intent chooser = next(spread);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(spread.getString(R.string.spreadtheword_twitter), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void helpSendsFeedbackAndShowsATipsAnswerFromTheFaqPlist() {
        HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
        help.listView.performItemClick(null, 0, 0);
        // Feedback is also wrapped in a chooser, and its subject must begin with the app and
        // platform name.
        Intent mail = next(help).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("SkyView Free Android"));

        help.listView.performItemClick(null, 1, 1);
        Intent tips = next(help);
        // The captured intent is handed to a new PlistListViewActivity, so the list is built only
        // from the extras the help screen put in it.
        PlistListViewActivity list = Robolectric.buildActivity(PlistListViewActivity.class, tips).setup().get();
        ListView rows = list.findViewById(R.id.plistTitleListView);
        // The FAQ list has six questions; the first row's text is the first question.
        assertEquals(6, rows.getAdapter().getCount());
        assertEquals("How do I find what I am looking at?", rows.getAdapter().getItem(0));

        rows.performItemClick(null, 0, 0);
        Intent answer = next(list);
        PlistValueViewActivity value = Robolectric.buildActivity(PlistValueViewActivity.class, answer).setup().get();
        assertTrue(value.valueTextView.getText().toString().startsWith("Hold your device up"));
        // The answer's title travels as the extra "key_plist_value_title_string".
        assertEquals(value.getString(R.string.help_answer_title), answer.getStringExtra("key_plist_value_title_string"));
    }

    @Test
    public void privacyOpensThePolicySite() {
        PrivacyActivity privacy = Robolectric.setupActivity(PrivacyActivity.class);
        privacy.listView.performItemClick(null, 0, 0);
        assertEquals(privacy.getString(R.string.website_svp_privacy), next(privacy).getDataString());
    }
}
