/*
 * Opens the About screen and checks its version line and three outgoing links: the store rating
 * page, the privacy policy and the website behind the logo. Each tap is checked by the data URI of
 * the intent it starts, with the looper idled first so a posted start is seen.
 */
package com.t11.skyview.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.t11.skyview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutShowsTheFreeVersionRatesInTheOnlyStoreAndOpensThePrivacyPolicyAndTheSite() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertTrue(((TextView) about.findViewById(R.id.aboutVersionTextView)).getText().toString().startsWith("SkyView Free v"));

        // performItemClick with a null view at positions 0 and 2. Row 1 is not exercised here.
        about.aboutListView.performItemClick(null, 0, 0);
        assertEquals(about.getString(R.string.market_skyview_free), nextStarted(about));

        about.aboutListView.performItemClick(null, 2, 2);
        assertEquals(about.getString(R.string.privacy_policy_url), nextStarted(about));

        about.logoButton.performClick();
        assertEquals(about.getString(R.string.website_terminal_eleven), nextStarted(about));
    }

    private static String nextStarted(AboutActivity about) {
        // Idles before reading, so a start posted to the main thread is already queued. The pop
        // also removes the intent, so each call sees only the newest start.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(about).getNextStartedActivity().getDataString();
    }
}
