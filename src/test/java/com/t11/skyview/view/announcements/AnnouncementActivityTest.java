/*
 * Shows announcements built from JSON passed in the start intent, and checks what each layout
 * displays and what each call-to-action button starts. Before each start, show writes the image
 * file for id a1 from a PNG in the content server's folder, and the activity finds that image
 * through the announcement id. The layout type chooses between headline, image and text and a
 * full-screen image. The action type chooses a web page, the store, the paid app's market page or
 * a body to select in the sky. The tests show the web action and Dismiss closing the screen.
 */
package com.t11.skyview.view.announcements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.t11.skyview.MainActivity;
import com.t11.skyview.R;
import com.t11.skyview.announcements.AnnouncementUtil;
import com.t11.skyview.database.DBAccess;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.store.TEStoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import app.ui2.InitFragment;
import host.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementActivityTest {
	/**
	 * Template for the ad object; %s takes the layout suffix, so fullscreen gives
	 * announcement.layout.fullscreen.
	 */
	private static final String AD = "\"ad\":{\"layoutType\":\"announcement.layout.%s\",\"headline\":\"Look up\",\"description\":\"Tonight\"}";

	private AnnouncementActivity show(String json) throws Exception {
		// The image bytes come from a PNG under the content server's default folder.
		byte[] image = Files.readAllBytes(new File(ContentServer.DEFAULT_FOLDER,
				"files/SkyViewUpdateFiles/com.t11.celeste.3.8.0/announcements/announcement1.png").toPath());
		// Written to the path AnnouncementUtil gives for id a1, the same id that every JSON here
		// carries.
		try (FileOutputStream out = new FileOutputStream(AnnouncementUtil.getAnnouncementImageFile(RuntimeEnvironment.getApplication(), "a1"))) {
			out.write(new byte[128]);
			out.write(image);
		}
		// The JSON goes in as a string extra and is read by the activity during setup.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnnouncementActivity.class).putExtra("ARG_ANNOUNCEMENT_JSON", json);
		return Robolectric.buildActivity(AnnouncementActivity.class, intent).setup().get();
	}

	/** Headline, image and text; the call to action opens its web page and the screen closes. */
	@Test
	public void showsHeadlineImageTextAndOpensTheActionPage() throws Exception {
		AnnouncementActivity activity = show("{\"id\":\"a1\"," + String.format(AD, "headline_image_text")
				+ ",\"action\":{\"type\":\"announcement.action.visit_web\",\"data\":\"https://example.org/news\",\"title\":\"Read more\",\"dismissTitle\":\"Not now\"}}");
		assertEquals("Look up", ((TextView) activity.findViewById(R.id.ann_headline_text_view)).getText().toString());
		assertEquals("Tonight", ((TextView) activity.findViewById(R.id.ann_text_view)).getText().toString());
		assertNotNull(((ImageView) activity.findViewById(R.id.ann_image_view)).getDrawable());
		assertEquals("Not now", ((Button) activity.findViewById(R.id.ann_dismiss_button)).getText().toString());
		Button cta = activity.findViewById(R.id.ann_cta_button);
		assertEquals("Read more", cta.getText().toString());

		// The call to action starts an ACTION_VIEW intent on the action's data URL and finishes
		// the activity.
		cta.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://example.org/news", opened.getDataString());
		assertTrue(activity.isFinishing());
	}

	/** Full-screen image only; with no action the call to action is hidden and Dismiss closes. */
	@Test
	public void fullscreenWithoutActionOnlyDismisses() throws Exception {
		AnnouncementActivity activity = show("{\"id\":\"a1\"," + String.format(AD, "fullscreen") + "}");
		// The fullscreen layout hides the headline and shows the image in its own full-screen
		// image view.
		assertEquals(View.GONE, activity.findViewById(R.id.ann_headline_text_view).getVisibility());
		assertNotNull(((ImageView) activity.findViewById(R.id.ann_fs_image_view)).getDrawable());
		assertEquals(View.GONE, activity.findViewById(R.id.ann_cta_button).getVisibility());
		// With no action, and so no dismissTitle, the dismiss button shows the fallback string.
		assertEquals(activity.getString(R.string.ann_action_dismiss_title_fallback),
				((Button) activity.findViewById(R.id.ann_dismiss_button)).getText().toString());
		activity.findViewById(R.id.ann_dismiss_button).performClick();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Builds a headline-image-text announcement with the given action type and data, clicks its
	 * call to action and returns the intent that the click started.
	 */
	private Intent clickAction(String type, String data) throws Exception {
		AnnouncementActivity activity = show("{\"id\":\"a1\"," + String.format(AD, "headline_image_text")
				+ ",\"action\":{\"type\":\"announcement.action." + type + "\",\"data\":\"" + data + "\"}}");
		activity.findViewById(R.id.ann_cta_button).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The other calls to action: the store, the paid app's market page, a body selected in the sky. */
	@Test
	public void actionsOpenTheStoreTheMarketOrSelectABody() throws Exception {
		// purchase_product opens the store activity; purchase_app opens the URI held in the
		// market_skyview_paid string.
		assertEquals(TEStoreActivity.class.getName(), clickAction("purchase_product", "").getComponent().getClassName());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.market_skyview_paid), clickAction("purchase_app", "").getDataString());

		// select_body looks the body up by its ID, so the app contexts and the database are set up
		// first, as at app start.
		MainActivity.appContext = MainActivity.APPLICATION_CONTEXT = RuntimeEnvironment.getApplication();
		InitFragment.copyAssetDirectory(RuntimeEnvironment.getApplication(), "dataFiles");
		DBAccess.getInstance().init(RuntimeEnvironment.getApplication());
		// Body 250005 is selected as Mars in the scene controller, and the action starts the main
		// activity.
		Intent back = clickAction("select_body", "250005");
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("Mars", SceneViewController.getInstance().getSelectedBody().getDisplayName());
	}
}
