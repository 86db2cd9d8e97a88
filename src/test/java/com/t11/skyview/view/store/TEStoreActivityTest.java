/*
 * Tests the store. MainActivity's controls panel and the refused beacon's learn-more button both
 * lead to TEStoreActivity. A helper opens the store, expects its single row, and builds the
 * product page from the intent that row starts. The page shows its title, four detail rows and a
 * looping promo video. Buy opens one market URL, or a different one when the other store's package
 * is installed. Purchase results mark the product purchased only when the result is OK and the
 * product id matches.
 */
package com.t11.skyview.view.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;
import android.widget.Toast;

import com.t11.skyview.MainActivity;
import com.t11.skyview.R;
import com.t11.skyview.view.settings.SoundsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TEStoreActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The store list, as the free edition shows it, and a tap on its only row. */
    private TEStoreProductDetailViewMovieActivity openUpgradePage() {
        TEStoreActivity store = Robolectric.setupActivity(TEStoreActivity.class);
        // The free edition's list must have exactly one row, the upgrade.
        assertEquals(1, store.downloadsList.getAdapter().getCount());
        store.downloadsList.performItemClick(null, 0, 0);
        Intent toProduct = shadowOf(store).getNextStartedActivity();
        assertEquals(TEStoreProductDetailViewMovieActivity.class.getName(), toProduct.getComponent().getClassName());
        // The page is built from the captured intent, so it only gets what the store row put in
        // it.
        return Robolectric.buildActivity(TEStoreProductDetailViewMovieActivity.class, toProduct).setup().get();
    }

    @Test
    public void controlsPanelDownloadsOpensTheStore() {
        // The tutorial is stored as seen before MainActivity is built, so setup runs with that
        // stored state.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.pref_key_tutorial_was_seen), true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the looper clock by one second, so posts delayed up to that long run before the
        // hamburger button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        main.findViewById(R.id.hamburgerButton).performClick();
        // Runs what opening the panel posted before the downloads button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.downloadsButton).performClick();
        assertEquals(TEStoreActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The free edition without accessories cannot turn the beacon on; Learn more opens the store. */
    @Test
    public void beaconLearnMoreOpensTheStore() {
        SoundsActivity sounds = Robolectric.setupActivity(SoundsActivity.class);
        sounds.listView.performItemClick(null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TEStoreActivity.class.getName(), shadowOf(sounds).getNextStartedActivity().getComponent().getClassName());
    }

    private static Intent purchase(String productId) {
        // Builds purchase data holding only productId; the id is pasted in as is, so it must not
        // contain quotes.
        return new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + productId + "\"}");
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast was shown; otherwise the text is read from the toast's custom view at
        // R.id.toastText.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toastText)).getText().toString();
    }

    @Test
    public void storeOffersTheUpgradeWhosePageLoopsItsVideoAndBuyOpensTheMarket() {
        TEStoreProductDetailViewMovieActivity page = openUpgradePage();
        assertEquals(app.getString(R.string.store_skyview_paid_title),
                ((TextView) page.findViewById(R.id.storeDetailViewTitleTextView)).getText().toString());
        assertEquals(4, page.detailList.getAdapter().getCount());
        // The video URI is the resource URI of the raw promo clip, under the package name
        // com.t11.skyviewfree.
        assertEquals("android.resource://com.t11.skyviewfree/" + R.raw.skyview_promo, page.product.getAdVideoUri());
        MediaPlayer player = new MediaPlayer();
        // Calls the captured onPrepared with a test player to check that the page sets it to loop.
        shadowOf(page.m_videoView).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping());

        page.buyButton.performClick();
        Intent market = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(app.getString(R.string.market_skyview_paid), market.getDataString());

        // Only the Amazon Appstore on the device: its page instead.
        PackageInfo amazon = new PackageInfo();
        amazon.packageName = "com.amazon.venezia";
        // Installing this package changes which market URL the next buy click opens.
        shadowOf(app.getPackageManager()).installPackage(amazon);
        page.buyButton.performClick();
        assertEquals(app.getString(R.string.market_amazon_skyview_paid), shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void onlyAPurchaseOfThisProductMarksItPurchased() {
        TEStoreProductDetailViewMovieActivity page = openUpgradePage();
        // All calls use the same request code 133742. A canceled result for the right id, and an
        // OK result for another id, both leave the button enabled with no toast.
        page.onActivityResult(133742, Activity.RESULT_CANCELED, purchase("com.t11.skyview"));
        page.onActivityResult(133742, Activity.RESULT_OK, purchase("com.t11.other"));
        assertTrue(page.buyButton.isEnabled());
        assertNull(toastText());

        // RESULT_FIRST_USER shows the purchase error toast but keeps the button enabled.
        page.onActivityResult(133742, Activity.RESULT_FIRST_USER, purchase("com.t11.skyview"));
        assertEquals(app.getString(R.string.store_error_purchasing_in_app), toastText());
        assertTrue(page.buyButton.isEnabled());

        // An upper-case id is accepted, so the product id comparison ignores case; the button is
        // then disabled and relabeled.
        page.onActivityResult(133742, Activity.RESULT_OK, purchase("COM.T11.SKYVIEW"));
        assertFalse(page.buyButton.isEnabled());
        assertEquals(app.getString(R.string.store_already_purchased), page.buyButton.getText().toString());
    }
}
