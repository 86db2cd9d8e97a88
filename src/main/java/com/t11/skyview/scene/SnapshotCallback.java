package com.t11.skyview.scene;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One snapshot in progress. As the camera's picture callback it turns the photo into
 * {@link #bitmap} and queues itself on the scene surface, whose renderer draws the sky over that
 * bitmap; without a camera it is queued directly and gets the rendered frame. saveToFile writes
 * the JPEG and reports the result to the fragment on the UI thread.
 */
public final class SnapshotCallback implements Camera.PictureCallback, SnapshotHandler
{
	public final SceneFragment fragment;
	public final File file;

	/**
	 * The camera photo the renderer draws the scene onto; null for a scene-only snapshot.
	 */
	public Bitmap bitmap = null;

	public SnapshotCallback(SceneFragment sceneFragment, File pictureFile)
	{
		this.fragment = sceneFragment;
		this.file = pictureFile;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera)
	{
		// Taking a picture stops the preview; start it again behind the scene.
		try
		{
			camera.startPreview();
		}
		catch(RuntimeException e)
		{
			Log.e(SceneFragment.TAG, "Could not restart the camera preview: " + e.getMessage());
		}

		Bitmap photo = (null == data) ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		if(null == photo)
		{
			saveToFile(null);
			return;
		}

		// Turn the photo as the preview is turned, then fit it to the scene's frame.
		int degrees = 0;
		switch(fragment.defaultDisplay.getRotation())
		{
			case Surface.ROTATION_0: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 270; break;
			case Surface.ROTATION_270: degrees = 180; break;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);

		SceneSurfaceView surfaceView = fragment.sceneSurfaceView;
		int width = surfaceView.getSurfaceWidth() > 0 ? surfaceView.getSurfaceWidth() : rotated.getWidth();
		int height = surfaceView.getSurfaceHeight() > 0 ? surfaceView.getSurfaceHeight() : rotated.getHeight();
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawBitmap(rotated, null, new Rect(0, 0, width, height), null);

		surfaceView.requestSnapshot(this);
	}

	/**
	 * Writes the picture as a JPEG and reports it; a null picture or a write error reports a failure.
	 */
	public void saveToFile(final Bitmap picture)
	{
		boolean saved = false;
		if(null != picture)
		{
			FileOutputStream out = null;
			try
			{
				out = new FileOutputStream(file);
				saved = picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			catch(IOException e)
			{
				Log.e(SceneFragment.TAG, "Could not save the snapshot: " + e.getMessage());
			}
			finally
			{
				if(null != out)
				{
					try
					{
						out.close();
					}
					catch(IOException e)
					{
						saved = false;
					}
				}
			}
		}

		fragment.snapshotInProgress = false;

		final boolean success = saved;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if(success)
					fragment.notifyPictureTaken(picture, file);
				else
					fragment.notifyPictureFailed(file);
			}
		});
	}
}
