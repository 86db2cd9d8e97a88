/*
 * Exercises BaseXoneManager and XoneService together under Robolectric: the manager's calls
 * persist the on/off state, start the service and bind to it, and the tests then run the service's
 * start commands by hand. Each test registers a real XoneService instance as the answer to
 * bindService, so the manager talks to the same object the assertions inspect. Work the service
 * queues is awaited by running an empty task through runOnServiceThread and blocking on its
 * future, which the tests do after each call whose effect they then check.
 */
package com.pelvera.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.pelvera.LocationContext;
import com.pelvera.XoneListener;
import com.pelvera.XoneManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class BaseXoneManagerTest {

	/** Off is stored and survives a new manager; on starts the service, which without a key stays idle. */
	@Test
	public void disableIsPersistedAndEnableStartsAnIdleService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Same set-up as bindableService, written out here: LE support declared and the created
		// service registered as the binder returned for its component.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		XoneService service = Robolectric.buildService(XoneService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XoneService.class), service.onBind(null));

		// With no stored preference the manager reports itself enabled.
		assertTrue(XoneManager.isEnabled(app));
		XoneManager.disable(app);
		assertFalse(XoneManager.isEnabled(app));
		// The off state lives in the private preferences file under DISABLED, which is what lets
		// it survive a new manager instance.
		assertTrue(app.getSharedPreferences("com.pelvera.xonemanager", Context.MODE_PRIVATE).getBoolean("DISABLED", false));

		XoneManager.enable(app);
		// Lets work that enable posts to the main looper run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(XoneManager.isEnabled(app));
		assertFalse(app.getSharedPreferences("com.pelvera.xonemanager", Context.MODE_PRIVATE).getBoolean("DISABLED", true));
		// Robolectric records started services rather than running them, so the intent is taken
		// from its queue and passed to onStartCommand below by hand.
		Intent started = shadowOf(app).getNextStartedService();
		assertTrue(started.getBooleanExtra("fromEnable", false));
		assertEquals(XoneService.class.getName(), started.getComponent().getClassName());

		service.onStartCommand(started, 0, 1);
		// Blocks until an empty task on the service thread has finished, the barrier these tests
		// use for work the start command queued.
		XoneService.runOnServiceThread(() -> { }).get();
		// No init with an application key has happened in this test, so the service sets up no
		// beacon tracker and the manager has no current context.
		assertNull(service.getBeaconTracker());
		assertNull(XoneManager.getCurrentContext());
	}

	/** After off, a listener set is kept for the next start instead of going to the stopped service. */
	@Test
	public void listenerSetAfterDisableIsNotHandedToTheStoppedService() throws Exception {
		XoneService service = bindableService();
		BaseXoneManager manager = new BaseXoneManager() { };
		// Init with a key starts and binds the service; idling the main looper delivers the
		// service connection.
		manager.initImpl(RuntimeEnvironment.getApplication(), "key", false);
		shadowOf(Looper.getMainLooper()).idle();

		manager.disableImpl(RuntimeEnvironment.getApplication());
		XoneService.runOnServiceThread(() -> { }).get();
		XoneListener listener = new XoneListener() {
			@Override public void onEnteredXoneLocation(LocationContext context) { }
			@Override public void onExitedXoneLocation(LocationContext context) { }
		};
		manager.setListenerImpl(listener);
		assertNull(service.getListener());
	}

	/** On a device without a Bluetooth adapter the started service still sets up beacon tracking. */
	@Test
	public void serviceStartsWithoutBluetoothAdapter() throws Exception {
		// Static shadow state: the default Bluetooth adapter is reported as absent for this test.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		XoneService service = startedService();
		assertNotNull(service.getBeaconTracker());
	}

	/** Permission withdrawn mid-scan in the background: the radio stops and the service hears of it. */
	@Test
	public void permissionDeniedDuringBackgroundScanStopsTheRadio() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Fine location granted and the adapter on are the conditions under which the wake-up
		// below starts an LE scan.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
		XoneService service = startedService();
		// The wakeup extra marks the start command as a background wake, the path that starts
		// scanning.
		Intent wakeUp = new Intent().setClassName(app, XoneService.class.getName()).putExtra("com.pelvera.internal.wakeup", true);
		service.onStartCommand(wakeUp, 0, 2);
		XoneService.runOnServiceThread(() -> { }).get();
		// The shadow scanner records registered callbacks, so a non-empty list means a scan is
		// registered at the radio, matched by the service's own flag.
		BluetoothLeScanner scanner = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner();
		assertFalse(shadowOf(scanner).getScanCallbacks().isEmpty());
		assertTrue(service.isBluetoothScanning());

		// The denial is followed by another wake-up; after both, the scanner holds no callbacks
		// and the service's flag is off.
		service.locationPermissionDenied();
		XoneService.runOnServiceThread(() -> { }).get();
		service.onStartCommand(wakeUp, 0, 3);
		XoneService.runOnServiceThread(() -> { }).get();
		assertTrue(shadowOf(scanner).getScanCallbacks().isEmpty());
		assertFalse(service.isBluetoothScanning());
	}

	/**
	 * Builds a real service and makes it the binder bindService returns for XoneService, so
	 * binding by the manager connects to this instance.
	 */
	private static XoneService bindableService() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		XoneService service = Robolectric.buildService(XoneService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XoneService.class), service.onBind(null));
		return service;
	}

	/** A service started by the manager's init with an application key, its start command run. */
	private static XoneService startedService() throws Exception {
		XoneService service = bindableService();
		// A throwaway manager is enough: init starts the service, and the recorded start intent is
		// then fed to onStartCommand and awaited.
		new BaseXoneManager() { }.initImpl(RuntimeEnvironment.getApplication(), "key", false);
		service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 1);
		XoneService.runOnServiceThread(() -> { }).get();
		return service;
	}
}
