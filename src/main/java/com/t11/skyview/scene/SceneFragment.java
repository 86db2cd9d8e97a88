package com.t11.skyview.scene;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.t11.skyview.MainActivity;
import com.t11.skyview.R;
import com.t11.skyview.sightings.Sighting;
import com.t11.skyview.sound.SoundController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * A Fragment which hosts the GLSurfaceView tree used to render the night sky dome as well everything in it.  Also hosts the {@link CameraSurfaceView} when
 * operating in augmented reality operation mode.
 */
@Keep
public class SceneFragment extends Fragment implements SensorEventListener, SharedPreferences.OnSharedPreferenceChangeListener, SettingsChangeListener
{
	public static final String			TAG						= SceneFragment.class.getSimpleName();

	/**
	 * Captured once when the class loads; every instance shares this controller.
	 */
	public static final SceneViewController	SVController				= SceneViewController.getInstance();

	/**
	 * The homing beacon task runs every 20 ms, which is 50 times a second.
	 */
	private static final int			BEACON_SAMPLE_PERIOD_MS	= 20;

	private RelativeLayout				sceneLayout				= null;
	SceneSurfaceView					sceneSurfaceView		= null;
	private CameraSurfaceView			cameraSurfaceView		= null;

	public Display							defaultDisplay			= null;

	private SensorManager				sensorManager			= null;
	private Sensor						rotationVectorSensor	= null;
	private boolean						sensorListenerRegistered = false;

	private Timer						homingBeaconTimer;

	Camera								augmentedRealityCamera	= null;

	private ArrayList<PictureListener>	pictureListeners		= new ArrayList<PictureListener>();

	/**
	 * Whether a snapshot operation is in progress.  A new snapshot operation is not started until the current one is complete (success or failure).
	 */
	boolean									snapshotInProgress		= false;

	/**
	 * Holds the file of the snapshot in progress, so that releasing the camera can report that
	 * file as failed.
	 */
	private File							snapshotFile			= null;

	/**
	 * Attempt to acquire the rear facing camera with proper settings.
	 */
	private boolean acquireRearFacingCamera()
	{
		// Shares its lock with the synchronized releaseRearFacingCamera, and the nested call is
		// allowed because Java monitors are reentrant. Any held camera is released before a new
		// one is opened.
		synchronized (this)
		{
			releaseRearFacingCamera();

			try
			{
				augmentedRealityCamera = Camera.open();
				Camera.Parameters p = augmentedRealityCamera.getParameters();
				// defaultDisplay is set in onActivityCreated, so this must not run before that.
				int rotation = defaultDisplay.getRotation();
				// In the portrait rotations, width and height are swapped so the target is in
				// landscape terms. A 1080x1920 portrait display asks for 1920 wide by 1080 high.
				int previewWidth;
				int previewHeight;

				// Get the preview dimensions appropriate for the current rotation.
				if((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180))
				{
					//noinspection SuspiciousNameCombination
					previewHeight = getActivity().getResources().getDisplayMetrics().widthPixels;
					//noinspection SuspiciousNameCombination
					previewWidth = getActivity().getResources().getDisplayMetrics().heightPixels;
				}
				else
				{
					previewWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
					previewHeight = getActivity().getResources().getDisplayMetrics().heightPixels;
				}

				List<Camera.Size> previewSizes = p.getSupportedPreviewSizes();
				List<Camera.Size> pictureSizes = p.getSupportedPictureSizes();
				Camera.Size previewSize = getOptimalPreviewSize(previewSizes, previewWidth, previewHeight);
				// The picture size uses the same target as the preview. A null result makes the
				// next lines throw, and the catch logs it and returns false.
				Camera.Size pictureSize = getOptimalPreviewSize(pictureSizes, previewWidth, previewHeight);

				p.setPreviewSize(previewSize.width, previewSize.height);
				p.setPictureSize(pictureSize.width, pictureSize.height);
				augmentedRealityCamera.setParameters(p);
			}
			catch(Exception e)
			{
				Log.e(TAG, "Could not acquire rear facing camera: " + e.getLocalizedMessage());
				return false;
			}
		}
		return true;
	}

	/**
	 * Picks the size closest to the target height, preferring sizes that match the target aspect ratio.
	 */
	private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h)
	{
		// Returns null for a null or empty list. Among sizes within 0.1 of targetRatio, the
		// smallest height difference wins, with the earlier size kept on ties. If none qualify,
		// the ratio is ignored. Example: a target height of 1080 with heights 720 and 1200 picks
		// 1200, which is 120 off against 360.
		final double ASPECT_TOLERANCE = 0.1;
		double targetRatio = (double) w / h;

		if(sizes == null)
			return null;

		Camera.Size optimalSize = null;
		double minDiff = Double.MAX_VALUE;

		int targetHeight = h;

		// Try to find an size match aspect ratio and size
		for(Camera.Size size : sizes)
		{
			double ratio = (double) size.width / size.height;
			if(Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			if(Math.abs(size.height - targetHeight) < minDiff)
			{
				optimalSize = size;
				minDiff = Math.abs(size.height - targetHeight);
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if(optimalSize == null)
		{
			minDiff = Double.MAX_VALUE;
			for(Camera.Size size : sizes)
			{
				if(Math.abs(size.height - targetHeight) < minDiff)
				{
					optimalSize = size;
					minDiff = Math.abs(size.height - targetHeight);
				}
			}
		}
		return optimalSize;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		SVController.sensorAccuracyChanged(accuracy);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Listen for settings changes.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		sp.registerOnSharedPreferenceChangeListener(this);

		SVController.addSettingsListener(this);

		// Obtain the rotation vector sensor.
		sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		rotationVectorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

		// Note which display we are running on and if it rotates.
		defaultDisplay = getActivity().getWindow().getWindowManager().getDefaultDisplay();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Prevent the Fragment from getting destroyed when the Activity gets destroyed.
		setRetainInstance(true);
	}

	/**
	 * With the retained instance, the surface views kept in fields outlive each view hierarchy.
	 * They are created only once and re-added to each new layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Create and cache our scene view.
		sceneLayout = (RelativeLayout) inflater.inflate(R.layout.layout_scene, container, false);

		// Create the camera view layer if it doesn't already exists (handles change to and from immersive layout).
		if(null == cameraSurfaceView)
		{
			cameraSurfaceView = new CameraSurfaceView(getActivity());
			cameraSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			// The camera view is not a media overlay, while the scene view is one, so the scene
			// draws over the camera preview.
			cameraSurfaceView.setZOrderMediaOverlay(false);
		}

		// Create the OpenGL scene view layer if it doesn't already exist (handles change to or from immersive layout).
		if(null == sceneSurfaceView)
		{
			sceneSurfaceView = new SceneSurfaceView(getActivity());
			sceneSurfaceView.setPreserveEGLContextOnPause(true);
			sceneSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			sceneSurfaceView.setZOrderMediaOverlay(true);
			sceneSurfaceView.setAccessibilityDelegate(new SceneAccessibilityDelegate(sceneSurfaceView));
			sceneSurfaceView.setFocusable(true);
		}

		// Add the layers to the layout.
		sceneLayout.addView(cameraSurfaceView);
		// The camera layer is added first so that it stays beneath the scene layer.
		sceneLayout.addView(sceneSurfaceView);

		// Return the layout.
		return sceneLayout;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		sp.unregisterOnSharedPreferenceChangeListener(this);

		SVController.removeSettingsListener(this);

		if(getActivity().isFinishing())
		{
			releaseRearFacingCamera();
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if(null != sceneLayout)
		{
			// Reused views must leave the old layout here, because adding a view that still has a
			// parent throws IllegalStateException in the next onCreateView.
			sceneLayout.removeAllViews();
		}
	}

	/**
	 * Undoes onResume: rendering is paused, the camera is released, sensors are unregistered and
	 * the beacon is stopped.
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		// Pause the scene surface.
		sceneSurfaceView.onPause();

		// Release the camera, if we had it acquired.
		stopAugmentedRealityMode();

		// Suspend the sensor monitor.
		sensorManager.unregisterListener(this);
		sensorListenerRegistered = false;

		// Stop synthesizing the homing beacon.
		homingBeaconTimer.cancel();
		// A cancelled Timer cannot schedule again, so onResume builds a new one. onPause must
		// follow an onResume or this field is null.
		homingBeaconTimer = null;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// If a sighting has been specified to display, it is delivered here.
		Sighting targetSighting = Sighting.unpack(getActivity().getIntent());
		// The sighting is selected once; a null result leaves the selection alone.
		if(null != targetSighting)
		{
			BodyInfo sightingBody = targetSighting.getBody();
			SVController.selectBody(sightingBody);
			getActivity().getIntent().removeExtra("sighting-body-id");
		}

		// Monitor the sensors at game rate.
		sensorManager.registerListener(this, rotationVectorSensor, SensorManager.SENSOR_DELAY_GAME, sceneSurfaceView.getHandler());
		sensorListenerRegistered = true;

		// Acquire the camera and start the preview as needed.
		if(isAugmentedRealityEnabled())
			startAugmentedRealityMode();

		// Start the homing beacon generator running.
		homingBeaconTimer = new Timer();
		// The first run is immediate, then the task repeats every 20 ms at a fixed rate.
		homingBeaconTimer.scheduleAtFixedRate(new BeaconTask(this), 0, BEACON_SAMPLE_PERIOD_MS);

		// Resume the rendering.
		sceneSurfaceView.onResume();
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		SVController.queueRunnable(new SensorEventRunnable(this, event));
	}

	@Override
	public void onSettingsChangedDuringSideEffect()
	{
		// Sync any immersive scene changes back to the default SharedPreferences for future scene sessions.
		SVController.commitLayerSettingsToDefaultSharedPreferences(getActivity());
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Extract the resources reference for use below.
		Resources resources = getResources();

		if(key.equals(getString(R.string.pref_key_display_ar_camera)))
		{
			// The augmented reality camera setting is handled immediately.
			if(sharedPreferences.getBoolean(key, resources.getBoolean(R.bool.pref_key_display_ar_camera_default)))
			{
				startAugmentedRealityMode();
			}
			else
			{
				stopAugmentedRealityMode();
			}
		}
		else
		{
			// All other settings changes are queued on the scene controller.
			SVController.queueRunnable(new PreferenceChangeRunnable(this, key, resources, sharedPreferences));
		}

	}

	/**
	 * Releases the current augmented reality mode camera if one is in use and it is available for access.
	 */
	private synchronized void releaseRearFacingCamera()
	{
		// Order matters: the preview is stopped, the view is detached, then the camera is
		// released, so nothing holds a released camera.
		if(null != augmentedRealityCamera)
		{
			// If a snapshot was in progress, we stopped it by releasing the camera.
			if(snapshotInProgress)
			{
				snapshotInProgress = false;
				notifyPictureFailed(snapshotFile);
			}

			augmentedRealityCamera.stopPreview();
			cameraSurfaceView.setCamera(null);
			augmentedRealityCamera.release();
			augmentedRealityCamera = null;
		}
	}

	/**
	 * Null and already-present listeners are ignored.
	 */
	public void addPictureListener(PictureListener pl)
	{
		if(pl != null)
			if(!pictureListeners.contains(pl))
				pictureListeners.add(pl);

		for(PictureListener listener : pictureListeners)
		{
			listener.toString();
		}
	}

	public boolean containsPictureListener(Object target)
	{
		return pictureListeners.contains(target);
	}

	@Override
	public CreationExtras getDefaultViewModelCreationExtras()
	{
		return CreationExtras.Empty.INSTANCE;
	}

	public SceneSurfaceView getSceneSurfaceView()
	{
		return sceneSurfaceView;
	}

	/**
	 * Retrieves the current user preference setting for whether or not to show the rear facing camera for an augmented reality display.
	 * 
	 * @return True iff the user preference is set to display the rear facing camera.
	 */
	final boolean isAugmentedRealityEnabled()
	{
		final String keyARCamera = getString(R.string.pref_key_display_ar_camera);
		final boolean defaultValue = getResources().getBoolean(R.bool.pref_key_display_ar_camera_default);
		final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		return sharedPrefs.getBoolean(keyARCamera, defaultValue);
	}

	/**
	 * For every picture listener attached, sends notification that a picture was not taken.  If there are no attached listeners, this has no effect.
	 *
	 * @param pictureFile The file the picture was to be stored in.
	 */
	final void notifyPictureFailed(File pictureFile)
	{
		// Allow other snapshots to proceed.
		for(PictureListener listener : pictureListeners)
		{
			((MainActivity) listener).setOrientationLocked(false);
			((MainActivity) listener).pictureInProgress = false;
		}
	}

	/**
	 * For every picture listener attached, sends notification that a particular has been captured successfully.  If there are no attached listeners, this has no
	 * effect.
	 *
	 * @param bitmap The bitmap that was taken.
	 * @param pictureFile The file the picture was stored in.
	 */
	final void notifyPictureTaken(Bitmap bitmap, File pictureFile)
	{
		// Every listener is cast to MainActivity here and in notifyPictureFailed, so any other
		// PictureListener throws ClassCastException. Each listener gets a media scan of the file
		// and a share chooser.
		for(PictureListener listener : pictureListeners)
		{
			MainActivity mainActivity = (MainActivity) listener;

			// Have the media scanner pick up the new picture.
			Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			scanIntent.setData(Uri.fromFile(pictureFile));
			mainActivity.sendBroadcast(scanIntent);

			// Offer to share the picture, through a content Uri that the chosen app may read.
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".fileprovider", pictureFile));
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			shareIntent.setType("image/jpeg");
			mainActivity.startActivityForResult(Intent.createChooser(shareIntent, mainActivity.getResources().getText(R.string.share_snapshot_title)), 4161);
		}
	}

	/**
	 * Acquires the rear facing camera and shows its preview behind the scene, unless an accessory mode is active.
	 */
	private void startAugmentedRealityMode()
	{
		// The commit below notifies this fragment as a preference listener. When the stored value
		// changes to false, that path calls stopAugmentedRealityMode.
		if(SceneViewController.AccessoryMode.NONE != SVController.getAccessoryMode())
		{
			// If an accessory mode is active, set the AR pref to false.
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
			editor.putBoolean(getString(R.string.pref_key_display_ar_camera), false);
			editor.commit();
			return;
		}

		// Acquire the rear facing camera and attach it to the view.
		if(acquireRearFacingCamera())
		{
			// If the camera cannot be acquired, nothing here runs: the camera view's visibility
			// and the sky sphere are left as they were.
			cameraSurfaceView.setCamera(augmentedRealityCamera);
			cameraSurfaceView.setVisibility(View.VISIBLE);

			// Start the preview running.
			augmentedRealityCamera.startPreview();

			// Hide the sky sphere so the camera preview shows through.
			SVController.setSkySphereVisible(false);
		}
	}

	/**
	 * Restores the sky sphere, hides the camera preview and releases the camera.
	 */
	private void stopAugmentedRealityMode()
	{
		// Also called when no camera is held; releaseRearFacingCamera then does nothing.
		SVController.setSkySphereVisible(true);
		cameraSurfaceView.setCamera(null);
		cameraSurfaceView.setVisibility(View.INVISIBLE);

		releaseRearFacingCamera();
	}

	public void removePictureListener(PictureListener pl)
	{
		if(pl != null)
			pictureListeners.remove(pl);

		for(PictureListener listener : pictureListeners)
		{
			listener.toString();
		}
	}

	/**
	 * Captures a snapshot into the provided file, from the rear facing camera in augmented reality mode or from the rendered scene otherwise.
	 */
	public void takePicture(File pictureFile)
	{
		if(null == pictureFile)
			throw new NullPointerException("The provided picture file was null.");

		// Only start a snapshot operation if we aren't already doing one.
		if(snapshotInProgress)
			return;

		// The flag is set before any capture starts, so a second call returns early.
		// releaseRearFacingCamera clears it when the camera is released mid-capture.
		snapshotInProgress = true;
		snapshotFile = pictureFile;

		// Provide feedback that a snapshot is being taken.
		SoundController soundController = SoundController.instance;
		if(soundController.isSoundEnabled())
		{
			soundController.soundPool.play(soundController.snapshotSoundId, 1.0F, 1.0F, 1, 0, 1.0F);
		}

		SnapshotCallback callback = new SnapshotCallback(this, pictureFile);

		// The field is read once into a local so the null check and takePicture see the same
		// camera. The Camera API is used only when AR is enabled and a camera is held; otherwise
		// the GL view renders the snapshot.
		Camera camera = augmentedRealityCamera;
		if(isAugmentedRealityEnabled() && (null != camera))
		{
			// If the rear facing camera is in use and available, we have the Camera API work for us here.
			camera.takePicture(null, null, callback);
		}
		else
		{
			// Delegate to the OpenGL operation if the rear facing camera is not in use.
			sceneSurfaceView.requestSnapshot(callback);
		}
	}
}
