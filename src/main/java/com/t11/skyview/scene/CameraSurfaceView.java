package com.t11.skyview.scene;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.Keep;

import java.io.IOException;

/**
 * A camera set before the surface exists is only stored, and surfaceCreated attaches it later.
 * Setting null only clears the field; it does not detach the surface.
 */
@Keep
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
	private Activity	activity;
	private final String	TAG = "Camera";


	private Camera		camera;
	private boolean		surfaceCreated;

	public CameraSurfaceView(Activity activity)
	{
		super(activity);
		this.activity = activity;

		// Install ourselves as a callback to the surface.
		getHolder().addCallback(this);
	}

	/**
	 * Orientation is refreshed from the camera field, not from c. setCamera assigns the field
	 * before attaching, so both refer to the same camera.
	 */
	private void attachCameraToSurface(Camera c) throws IOException
	{
		if (null != c)
		{
			// Attach the camera to the surface.
			c.setPreviewDisplay(getHolder());

			// Make sure our preview matches the current display orientation.
			refreshCameraOrientation();
		}
	}

	/**
	 * Ensures camera preview matches the current screen orientation
	 */
	private void refreshCameraOrientation()
	{
		if (null != camera)
		{
			//  Get the current surface rotation.
			int rotation = this.activity.getWindowManager().getDefaultDisplay().getRotation();

			switch (rotation)
			{
				case Surface.ROTATION_0:
				{
					// Portrait mode (assuming phone was made in portrait mode, so natural mode is portrait)
					camera.setDisplayOrientation(90);
					break;
				}

				case Surface.ROTATION_90:
				{
					// Landscape right mode (assuming phone was made in portrait mode, so natural mode is portrait)
					camera.setDisplayOrientation(0);
					break;
				}

				case Surface.ROTATION_180:
				{
					// Portrait mode upside down (assuming phone was made in portrait mode, so natural mode is portrait)
					camera.setDisplayOrientation(270);
					break;
				}

				case Surface.ROTATION_270:
				{
					// Landscape left (assuming phone was made in portrait mode, so natural mode is portrait)
					camera.setDisplayOrientation(180);
					break;
				}
			}
		}
	}

	public Camera getCamera()
	{
		return camera;
	}

	public void setCamera(Camera camera)
	{
		this.camera = camera;

		if (surfaceCreated)
		{
			// Attach the camera to the view.
			try
			{
				attachCameraToSurface(camera);
			}
			catch (IOException e)
			{
				Log.e(TAG, "Error setting camera preview: " + e.getMessage());
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// Rotation can change without the surface being recreated, so the orientation is reapplied
		// on every change.
		refreshCameraOrientation();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		surfaceCreated = true;

		// Attach the camera to the view.
		try
		{
			attachCameraToSurface(camera);
		}
		catch (IOException e)
		{
			Log.e(TAG, "Error setting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// From here until the next surfaceCreated, setCamera only stores the camera.
		surfaceCreated = false;
	}
}
