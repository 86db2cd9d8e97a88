package host;

import android.graphics.Bitmap;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/**
 * Stands in for the rear camera's sensor, which this host lacks: on top of Robolectric's camera
 * shadow, a picture is a real JPEG of the chosen picture size, filled with one plain colour
 * (PHOTO_COLOR), as the camera hands it to the picture callback. It is the host's camera in every
 * run, registered in src/test/resources/robolectric.properties.
 */
@Implements(Camera.class)
public class HostCamera extends ShadowCamera {
	public static final int PHOTO_COLOR = 0xFF808080;

	@RealObject
	private Camera camera;

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (shutter != null)
			shutter.onShutter();
		Camera.Size size = getParameters().getPictureSize();
		Bitmap photo = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
		photo.eraseColor(PHOTO_COLOR);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
		if (raw != null)
			raw.onPictureTaken(null, camera);
		if (jpeg != null)
			jpeg.onPictureTaken(out.toByteArray(), camera);
	}
}
