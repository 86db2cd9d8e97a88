/*
 * Reacts to shared-preference changes for the AR camera setting. It reads the new value, falling
 * back to the resource default, then shows an enabled or disabled status message through the
 * fragment and redraws the AR button. Changes to any other key are ignored.
 */
package controls.overlay;

import android.content.SharedPreferences;

import com.t11.skyview.R;

import com.t11.skyview.view.accessories.HardwareAccessory;

public final class ArCameraPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
   public final ControlsOverlayFragment fragment;

   public ArCameraPreferenceListener(ControlsOverlayFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
      if (key.equals(fragment.getString(R.string.pref_key_display_ar_camera))) {
         boolean defaultValue = fragment.getResources().getBoolean(R.bool.pref_key_display_ar_camera_default);
         boolean cameraEnabled = preferences.getBoolean(fragment.getString(R.string.pref_key_display_ar_camera), defaultValue);
         String status = fragment.getString(R.string.controls_overlay_status_ar_camera_disabled);
         boolean showOn;
         // showOn is false exactly when cameraEnabled is false. The accessory count cannot change
         // the result, because the whole expression is already true whenever !cameraEnabled is.
         if (HardwareAccessory.getActiveCount() > 0 && !cameraEnabled || !cameraEnabled) {
            showOn = false;
         } else {
            status = fragment.getString(R.string.controls_overlay_status_ar_camera_enabled);
            showOn = true;
         }

         fragment.showStatus(status);
         fragment.updateArCameraButton(showOn);
      }

   }
}
