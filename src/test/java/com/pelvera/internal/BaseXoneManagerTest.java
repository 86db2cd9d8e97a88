package com.pelvera.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.pelvera.XoneManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseXoneManagerTest {

	/** Off is stored and survives a new manager; on starts the service, which without a key stays idle. */
	@Test
	public void disableIsPersistedAndEnableStartsAnIdleService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		XoneService service = Robolectric.buildService(XoneService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XoneService.class), service.onBind(null));

		assertTrue(XoneManager.isEnabled(app));
		XoneManager.disable(app);
		assertFalse(XoneManager.isEnabled(app));
		assertTrue(app.getSharedPreferences("com.pelvera.xonemanager", Context.MODE_PRIVATE).getBoolean("DISABLED", false));

		XoneManager.enable(app);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(XoneManager.isEnabled(app));
		assertFalse(app.getSharedPreferences("com.pelvera.xonemanager", Context.MODE_PRIVATE).getBoolean("DISABLED", true));
		Intent started = shadowOf(app).getNextStartedService();
		assertTrue(started.getBooleanExtra("fromEnable", false));
		assertEquals(XoneService.class.getName(), started.getComponent().getClassName());

		service.onStartCommand(started, 0, 1);
		XoneService.runOnServiceThread(() -> { }).get();
		assertNull(service.getBeaconTracker());
		assertNull(XoneManager.getCurrentContext());
	}
}
