/*
 * Checks the privacy screen for the SDK's tips. Turning the switch off disables the SDK, and that
 * state is still read as off after a simulated process restart. Turning it back on starts the
 * SDK's service with a fromEnable flag. The setup must come first: a device with BLE support, a
 * service the shadow application can bind, the static MainActivity.APPLICATION_CONTEXT and a
 * restart. A second test checks that learn-more opens a web page.
 */
package com.t11.skyview.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Switch;

import com.pelvera.XoneManager;
import com.pelvera.internal.BaseXoneManager;
import com.pelvera.internal.XoneService;
import com.t11.skyview.MainActivity;
import com.t11.skyview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PrivacyXoneTipsActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** A new process: the SDK reads its stored state again. */
	private static void restartProcess() throws Exception {
		// Works by reflection on private fields: it takes the static INSTANCE and sets its
		// inherited mDisabled to null. Renaming either field makes this throw
		// NoSuchFieldException.
		Field instance = XoneManager.class.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		Field disabled = BaseXoneManager.class.getDeclaredField("mDisabled");
		disabled.setAccessible(true);
		disabled.set(instance.get(null), null);
	}

	private Switch open() {
		// Each call builds a fresh activity, so the switch shows the state as read when that
		// activity is created.
		return Robolectric.buildActivity(PrivacyXoneTipsActivity.class).setup().get().findViewById(R.id.xoneTipsSwitch);
	}

	@Test
	public void switchTurnsTipsOffAndOnAndOffIsRemembered() throws Exception {
		// Declaring BLE support and pairing the XoneService component with its binder lets the SDK
		// bind to the service within the test process.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		XoneService service = Robolectric.buildService(XoneService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XoneService.class), service.onBind(null));
		// Set before the restart, so the SDK reads its state through this application context.
		MainActivity.APPLICATION_CONTEXT = app;
		restartProcess();

		Switch tips = open();
		assertTrue(tips.isChecked());
		tips.performClick();
		assertFalse(XoneManager.isEnabled(app));

		// The restart between the two opens means the switch's off state must come from what the
		// SDK stored.
		restartProcess();
		tips = open();
		assertFalse(tips.isChecked());
		tips.performClick();
		// Runs what the click posted to the main looper before the enabled state and started
		// service are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(XoneManager.isEnabled(app));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(XoneService.class.getName(), started.getComponent().getClassName());
		// The extra is read with a default of false, so a missing fromEnable flag fails the test.
		assertTrue(started.getBooleanExtra("fromEnable", false));
	}

	@Test
	public void learnMoreOpensTheNamedPage() {
		PrivacyXoneTipsActivity activity = Robolectric.buildActivity(PrivacyXoneTipsActivity.class).setup().get();
		activity.findViewById(R.id.xoneLearnMoreButton).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(activity.getString(R.string.website_yext), opened.getDataString());
	}
}
