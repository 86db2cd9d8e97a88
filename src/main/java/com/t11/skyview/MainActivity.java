/*
 * Runs the sky screen and links it to the rest of the app. onCreate publishes the application
 * context, starts sound and the sighting notification channel, and then adds the start chain
 * fragment. After a restore it instead reconnects the restored panel, start chain and what's-new
 * fragments to this instance. Once completedInit is true, each onResume fetches database updates,
 * shows at most one due announcement and asks for the camera if needed. Most panel callbacks flip
 * stored preferences that other code reads back; the rest open other screens or take a snapshot.
 */
package com.t11.skyview;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.t11.skyview.announcements.Announcement;
import com.t11.skyview.announcements.AnnouncementManifest;
import com.t11.skyview.announcements.AnnouncementManifestDownloader;
import com.t11.skyview.announcements.AnnouncementManifestScheduler;
import com.t11.skyview.announcements.AnnouncementUtil;
import com.t11.skyview.database.DBAccess;
import com.t11.skyview.scene.PictureListener;
import com.t11.skyview.scene.SceneFragment;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.sound.SoundController;
import com.t11.skyview.view.SceneOverlayFragment;
import com.t11.skyview.view.announcements.AnnouncementActivity;
import com.t11.skyview.view.controlsoverlay.ControlsOverlayFragment;
import com.t11.skyview.view.search.SearchActivity;
import com.t11.skyview.view.settings.DateTimeActivity;
import com.t11.skyview.view.settings.SettingsActivity;
import com.t11.skyview.view.store.TEStoreActivity;
import com.t11.skyview.view.whatsnew.WhatsNewFeature;
import com.t11.skyview.view.whatsnew.WhatsNewFragment;
import com.t11.skyview.view.whatsnew.WhatsNewManager;

import java.io.File;
import java.util.Date;
import java.util.List;

import app.ui2.AnimationEndHandler;
import app.ui2.DialogDismissListener;
import app.ui2.InitFragment;
import app.ui2.SightingReceiverActivity;

/**
 * The sky screen: runs the start chain, shows the scene with its overlay and hosts the controls panel.
 */
public class MainActivity extends SightingReceiverActivity implements PictureListener,
		SceneOverlayFragment.OnSceneOverlayControlActionListener,
		ControlsOverlayFragment.OnControlsOverlayInteractionListener,
		WhatsNewManager.WhatsNewManagerListener, WhatsNewFragment.WhatsNewFragmentListener {

	/**
	 * These tags are how the start chain and the controls panel are found again by tag, including
	 * after the activity is recreated.
	 */
	public static final String INIT_FRAGMENT_TAG = "InitFragment";
	public static final String CONTROLS_FRAGMENT_TAG = "ControlsOverlayFragment";

	/**
	 * Both static fields hold the same application context. They stay set for the life of the
	 * process, beyond this activity.
	 */
	public static Context appContext;
	public static Context APPLICATION_CONTEXT;

	/**
	 * This flag gates the work in onResume. On a restore it is copied from the previous host held
	 * by the retained start chain.
	 */
	public boolean completedInit;
	/**
	 * The flag is true from the start of a capture until request 4161 returns, and a second
	 * capture is refused while it is set.
	 */
	public boolean pictureInProgress;
	public View overlayView;
	public Dialog permissionDialog;
	public AnnouncementManifestDownloader announcementDownloader;

	public static void openAppSettings(Activity activity) {
		startInstalledAppDetailsActivity(activity);
	}

	/**
	 * A null activity is ignored. NEW_TASK opens the app's system settings page in its own task.
	 */
	public static void startInstalledAppDetailsActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", activity.getPackageName(), null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	/**
	 * No device is known to forbid sharing.
	 */
	public static boolean isSharingDisabledDevice(Context context) {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (appContext == null) {
			// A new process: the start chain has not run in it, so the app starts afresh instead of restoring.
			savedInstanceState = null;
		}
		// The assignment comes after the null check above, so the check sees only a value left by
		// an earlier onCreate in this process.
		appContext = getApplicationContext();
		APPLICATION_CONTEXT = appContext;

		SoundController sound = SoundController.getInstance();
		sound.init(appContext);
		// Music follows the whole app, not this screen: it plays on, lowered, while settings or search are open.
		ProcessLifecycleOwner.get().getLifecycle().addObserver(sound);
		// The sound controller hears preference writes such as the music toggle committed by
		// onControlsMusicToggled.
		PreferenceManager.getDefaultSharedPreferences(appContext).registerOnSharedPreferenceChangeListener(sound);

		// Notification channels exist only from API 26. Running this on every create is allowed,
		// because recreating an existing channel leaves the sound it already has unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(getString(R.string.sighting_notification_channel_id),
					getString(R.string.sighting_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
			// From Android 8 the channel carries the sound that SightingAlarm names.
			channel.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.sighting_alert), null);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
		}

		// super.onCreate gets the possibly nulled bundle, so in a new process the framework
		// restores no fragments either.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		overlayView = findViewById(R.id.startOverlayView);

		// The update server's base URL comes from a preference, with a string resource as the
		// default; the what's-new and announcement paths are built on it.
		String updateFiles = PreferenceManager.getDefaultSharedPreferences(appContext)
				.getString(getString(R.string.pref_key_update_server_base_url), getString(R.string.pref_key_update_server_base_url_default)) + "/SkyViewUpdateFiles/com.t11.celeste.3.8.0";
		announcementDownloader = new AnnouncementManifestDownloader(appContext, (LifecycleRegistry) getLifecycle());
		announcementDownloader.url = updateFiles + "/announcements/manifest.json";
		// Also after a rotation, so that features that arrive meanwhile are shown.
		WhatsNewManager.getInstance().addWhatsNewManagerListener(this);
		if (savedInstanceState == null) {
			WhatsNewManager.getInstance().fetchRemoteFeaturesAtURL(updateFiles + "/whatsnew/whatsnew.json");
		}

		if (savedInstanceState == null) {
			InitFragment initFragment = new InitFragment();
			initFragment.host = this;
			// commitNow adds the start chain synchronously, so it exists before onCreate returns
			// and can be found by tag after a later restore.
			getSupportFragmentManager().beginTransaction().add(initFragment, INIT_FRAGMENT_TAG).commitNow();
		} else {
			hideStartOverlay();
			// The framework restores the controls panel without its listener.
			ControlsOverlayFragment panel = (ControlsOverlayFragment) getFragmentManager().findFragmentByTag(CONTROLS_FRAGMENT_TAG);
			// The panel is missing if it was closed before the activity was recreated.
			if (panel != null) {
				panel.setOnControlsOverlayInteractionListener(this);
			}
			// The retained start chain and "what's new" still point at the activity before this one.
			InitFragment init = (InitFragment) getSupportFragmentManager().findFragmentByTag(INIT_FRAGMENT_TAG);
			if (init != null) {
				// The flag is read from the old host before that host is replaced, because this
				// new instance starts with false.
				completedInit = init.host.completedInit;
				init.host = this;
			}
			WhatsNewFragment whatsNew = (WhatsNewFragment) getSupportFragmentManager().findFragmentByTag(WhatsNewFragment.TAG);
			if (whatsNew != null) {
				whatsNew.setWhatsNewFragmentListener(this);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// A panel restored with the activity is made before the sky's views, which would cover it.
		ControlsOverlayFragment panel = (ControlsOverlayFragment) getFragmentManager().findFragmentByTag(CONTROLS_FRAGMENT_TAG);
		// The view is null until the panel has built it, so it is brought to the front only once
		// it exists.
		if (panel != null && panel.getView() != null) {
			panel.getView().bringToFront();
		}
	}

	@Override
	protected void onDestroy() {
		// The scene fragment is retained across rotations; this activity must not get its pictures.
		SceneFragment sceneFragment = getSceneFragment();
		if (sceneFragment != null) {
			// Without this removal, a retained scene would keep calling the destroyed activity.
			sceneFragment.removePictureListener(this);
		}
		WhatsNewManager.getInstance().removeWhatsNewManagerListener(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is set or cleared on every resume, so a change made in settings takes effect on
		// return.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.pref_key_display_keep_screen_on), false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// Before the start chain completes, resume only updates the screen-on flag.
		if (completedInit) {
			hideStartOverlay();
			// Settings and search lower the music while they are open.
			SoundController.getInstance().setBackgroundMusicVolume(1.0f);
			DBAccess.fetchDatabaseUpdate();
			showDueAnnouncement();
			requestCameraPermissionIfNeeded();
		}
	}

	private void requestCameraPermissionIfNeeded() {
		// Request code 1 is the one onRequestPermissionsResult matches to turn the camera view off
		// after a denial.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.pref_key_display_ar_camera), false)
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 1);
		}
	}

	private void showDueAnnouncement() {
		AnnouncementManifestScheduler scheduler = new AnnouncementManifestScheduler();
		scheduler.context = this;
		// The announcements are checked in manifest order, and the first that qualifies is shown.
		for (Object object : AnnouncementManifest.loadFromPreferences(this).announcements) {
			Announcement announcement = (Announcement) object;
			Date due = scheduler.nextDisplayDate(announcement);
			// An announcement is shown only if it is due now or earlier, applies to this app and
			// has its image file already stored.
			if (due != null && !due.after(new Date()) && AnnouncementUtil.isApplicableToApp(announcement)
					&& AnnouncementUtil.getAnnouncementImageFile(this, announcement.identifier).exists()) {
				// The display time is committed before the screen opens, and the method returns,
				// so at most one announcement is shown per resume.
				getSharedPreferences("com.t11.skyview.ANNOUNCEMENTS_FILE_KEY", MODE_PRIVATE).edit()
						.putLong("last_display_date." + announcement.identifier, new Date().getTime()).commit();
				startActivity(new Intent(this, AnnouncementActivity.class).putExtra("ARG_ANNOUNCEMENT_JSON", announcement.json));
				return;
			}
		}
	}

	@Override
	public void onWhatsNewFeaturesReceived(List<WhatsNewFeature> featuresArray) {
		// What's new is shown only when the feature version is above the last seen one, which
		// defaults to 0, and none is on screen. commitAllowingStateLoss keeps a late network
		// callback from throwing after state is saved.
		if (WhatsNewManager.getInstance().getWhatsNewFeatureVersion()
				> PreferenceManager.getDefaultSharedPreferences(this).getInt("whats_new_seen_version", 0)
				&& getSupportFragmentManager().findFragmentByTag(WhatsNewFragment.TAG) == null) {
			WhatsNewFragment fragment = WhatsNewFragment.newInstance();
			fragment.setWhatsNewFragmentListener(this);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, WhatsNewFragment.TAG).commitAllowingStateLoss();
		}
	}

	@Override
	public void onWhatsNewFeaturesError(String errorString) {
	}

	@Override
	public void onWhatsNewDonePressed() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(WhatsNewFragment.TAG);
		if (fragment != null) {
			getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
		}
		// The seen version is stored, so the same features are not shown again.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putInt("whats_new_seen_version", WhatsNewManager.getInstance().getWhatsNewFeatureVersion()).apply();
		// The orientation is released so the screen turns freely again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked. An empty array, as from a cancelled request, shows
		// nothing. Any denial shows the dialog, whatever the request code.
		if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			if (requestCode == 1) {
				// The camera view goes off, so that coming back from the request does not ask again.
				PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(getString(R.string.pref_key_display_ar_camera), false).commit();
			}
			permissionDialog = new Dialog(this);
			permissionDialog.setContentView(R.layout.layout_permission_dialog);
			permissionDialog.findViewById(R.id.permissionDialogSettingsButton).setOnClickListener(new DialogDismissListener(this, 0));
			permissionDialog.findViewById(R.id.permissionDialogCloseButton).setOnClickListener(new DialogDismissListener(this, 1));
			permissionDialog.show();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent is stored so that getIntent returns it when a CLEAR_TOP and SINGLE_TOP
		// start reuses this instance.
		setIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1200:
				// The tutorial stored that it was seen; the sky is shown again.
				hideStartOverlay();
				break;
			case 4161:
				// Request 4161 ends a snapshot: it undoes the lock from onCameraCapture and allows
				// the next capture.
				setOrientationLocked(false);
				pictureInProgress = false;
				break;
		}
	}

	/**
	 * Shows a fragment of the start chain over the ones already shown.
	 */
	public void showFragment(Fragment fragment, String tag) {
		getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, fragment, tag).commit();
		// Adding the scene keeps the start overlay up, while any other start chain fragment fades
		// it out.
		if (!SceneFragment.TAG.equals(tag)) {
			hideStartOverlay();
		}
	}

	public void setOrientationLocked(boolean locked) {
		if (locked) {
			// The lock uses whichever of landscape or portrait the configuration reports now.
			setRequestedOrientation(getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
					? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	private void hideStartOverlay() {
		// An alpha of exactly 1 means the fade has not started, so repeated calls do not start it
		// again.
		if (overlayView != null && overlayView.getAlpha() == 1f) {
			overlayView.animate().alpha(0f).setListener(new AnimationEndHandler(0, this, (RelativeLayout) findViewById(R.id.mainLayout)));
		}
	}

	SceneFragment getSceneFragment() {
		return (SceneFragment) getSupportFragmentManager().findFragmentByTag(SceneFragment.TAG);
	}

	// Scene overlay

	@Override
	public void onToggleControlsOverlay() {
		// The panel is a framework fragment, so it goes through the framework fragment manager.
		android.app.FragmentManager fm = getFragmentManager();
		ControlsOverlayFragment panel = (ControlsOverlayFragment) fm.findFragmentByTag(CONTROLS_FRAGMENT_TAG);
		// The same action opens and closes the panel, depending on whether the tag finds one.
		if (panel == null) {
			panel = new ControlsOverlayFragment();
			panel.setOnControlsOverlayInteractionListener(this);
			fm.beginTransaction().add(R.id.fragmentContainer, panel, CONTROLS_FRAGMENT_TAG).commit();
		} else {
			fm.beginTransaction().remove(panel).commit();
		}
	}

	@Override
	public void onShowSettings(boolean show) {
		if (show) {
			startActivity(new Intent(this, SettingsActivity.class));
			overridePendingTransition(R.animator.show_next, R.animator.close_previous);
		}
	}

	@Override
	public void onCameraCapture() {
		SceneFragment sceneFragment = getSceneFragment();
		// A capture is ignored when there is no scene or one is already running.
		if (sceneFragment == null || pictureInProgress) {
			return;
		}
		// Orientation is locked during the capture, so a rotation does not recreate the activity
		// before the picture is done.
		pictureInProgress = true;
		setOrientationLocked(true);
		sceneFragment.addPictureListener(this);
		File dir = new File(getExternalFilesDir(null), "Snapshots");
		// mkdirs also succeeds in effect when the folder exists. The millisecond time in the name
		// keeps captures from overwriting each other.
		dir.mkdirs();
		sceneFragment.takePicture(new File(dir, "SkyView_" + System.currentTimeMillis() + ".jpg"));
	}

	@Override
	public void onShowSearch(boolean show) {
		if (show) {
			startActivity(new Intent(this, SearchActivity.class));
			overridePendingTransition(R.animator.show_next, R.animator.close_previous);
		}
	}

	// Controls panel

	@Override
	public void onControlsNightModeToggled() {
		// Cycles off, red, green, off. The panel reads the stored mode back after this call.
		SceneViewController.NightFilterMode mode =
				SceneViewController.NightFilterMode.readDefaultSharedPreferences(this);
		int next;
		// For example, a stored red filter becomes green, green becomes off, and anything else
		// becomes red.
		if (mode == SceneViewController.NightFilterMode.NO_FILTER) {
			next = R.string.pref_key_display_night_mode_red;
		} else if (mode == SceneViewController.NightFilterMode.RED_FILTER) {
			next = R.string.pref_key_display_night_mode_green;
		} else {
			next = R.string.pref_key_display_night_mode_off;
		}
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString(getString(R.string.pref_key_display_night_mode), getString(next)).commit();
		// The sky overlay tints its buttons when its view is made, so the view is made again.
		Fragment overlay = getSupportFragmentManager().findFragmentByTag("n");
		// Detaching and attaching with commitNow rebuilds the overlay's view at once, with the new
		// tint.
		if (overlay != null) {
			getSupportFragmentManager().beginTransaction().detach(overlay).commitNow();
			getSupportFragmentManager().beginTransaction().attach(overlay).commitNow();
		}
	}

	@Override
	public void onControlsCameraViewToggled() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// While unset, the value falls back to the resource default, so the first toggle stores
		// its opposite.
		boolean on = prefs.getBoolean(getString(R.string.pref_key_display_ar_camera), getResources().getBoolean(R.bool.pref_key_display_ar_camera_default));
		prefs.edit().putBoolean(getString(R.string.pref_key_display_ar_camera), !on).commit();
		// Turning the camera view on asks for the permission at once if it is missing.
		requestCameraPermissionIfNeeded();
	}

	@Override
	public void onControlsCameraViewShowHardwareAccessoryError() {
		View layout = getLayoutInflater().inflate(R.layout.layout_toast_accessories_error, null);
		((TextView) layout.findViewById(R.id.toastAccessoriesErrorTitleTextView))
				.setText(R.string.controls_overlay_ar_camera_accessory_error_title);
		((TextView) layout.findViewById(R.id.toastAccessoriesErrorTextView))
				.setText(R.string.controls_overlay_ar_camera_accessory_error);
		// A null button listener still closes the dialog when OK is tapped.
		new AlertDialog.Builder(this).setCancelable(true).setView(layout)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	@Override
	public void onControlsCameraCapture() {
		// The panel capture goes through the same guard as the overlay capture.
		onCameraCapture();
	}

	@Override
	public void onControlsMusicToggled() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Committing the flipped flag notifies the sound controller registered in onCreate.
		boolean on = prefs.getBoolean(getString(R.string.pref_key_music), getResources().getBoolean(R.bool.pref_key_music_default));
		prefs.edit().putBoolean(getString(R.string.pref_key_music), !on).commit();
	}

	@Override
	public void onControlsTracksToggled() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean on = prefs.getBoolean(getString(R.string.pref_key_display_object_trajectories), getResources().getBoolean(R.bool.pref_key_display_object_trajectories_default));
		prefs.edit().putBoolean(getString(R.string.pref_key_display_object_trajectories), !on).commit();
	}

	@Override
	public void onControlsShowCalibrationPressed() {
		// The panel has no calibration button; the scene overlay shows the calibration dialog itself.
	}

	@Override
	public void onControlsShowDownloadsPressed() {
		// The downloads button opens the store screen.
		startActivity(new Intent(this, TEStoreActivity.class));
		overridePendingTransition(R.animator.show_next, R.animator.close_previous);
	}

	@Override
	public void onControlsShowSettingsPressed() {
		onShowSettings(true);
	}

	@Override
	public void onControlsShowDatePressed() {
		startActivity(new Intent(this, DateTimeActivity.class));
		overridePendingTransition(R.animator.show_next, R.animator.close_previous);
	}

	@Override
	public void onControlsStarMagnitudeSliderChanged(int starMagSliderValue) {
		// SceneFragment applies the stored value to the scene while the slider is dragged.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putInt(getString(R.string.pref_key_display_visible_star_magnitude), starMagSliderValue).apply();
	}

	@Override
	public void onControlsPlanetSizeSliderChanged(int planetSizeSliderValue) {
		// SceneFragment applies the stored value to the scene while the slider is dragged.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putInt(getString(R.string.pref_key_display_planet_size), planetSizeSliderValue).apply();
	}
}
