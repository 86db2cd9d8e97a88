/*
 * Reports the result of a seek bar drag as a status message. Only onStopTrackingTouch acts. It
 * compares the bar's final progress with the value the fragment last recorded for that bar, then
 * shows an increased, decreased or unchanged message through showStatus. Finally it stores the new
 * progress as the baseline for the next drag.
 */
package controls.overlay;

import android.widget.SeekBar;

import com.t11.skyview.R;

public final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
   // 0 = planet size seek bar, anything else = star magnitude seek bar
   public final int kind;
   public final ControlsOverlayFragment fragment;

   public SeekBarChangeListener(ControlsOverlayFragment fragment, int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // The status is only reported once tracking stops.
   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   /**
    * Example: with fragment.planetSize at 5, a planet size drag that ends at 8 shows the increased
    * message and sets planetSize to 8. A drag that ends back at 5 shows the unchanged message.
    * Only the fragment's field is updated here, not the preferences.
    */
   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {
      switch(this.kind) {
      case 0: {
         int progress = seekBar.getProgress();
         int previous = fragment.planetSize;
         if (progress > previous) {
            fragment.showStatus(fragment.getString(R.string.controls_overlay_status_planet_size_increased));
         } else if (progress < previous) {
            fragment.showStatus(fragment.getString(R.string.controls_overlay_status_planet_size_decreased));
         } else {
            fragment.showStatus(fragment.getString(R.string.controls_overlay_status_planet_size_unchanged));
         }
         fragment.planetSize = progress;
         return;
      }
      default: {
         int progress = seekBar.getProgress();
         int previous = fragment.starMagnitude;
         if (progress > previous) {
            fragment.showStatus(fragment.getString(R.string.controls_overlay_status_star_mag_increased));
         } else if (progress < previous) {
            fragment.showStatus(fragment.getString(R.string.controls_overlay_status_star_mag_decreased));
         } else {
            fragment.showStatus(fragment.getString(R.string.controls_overlay_status_star_mag_unchanged));
         }
         fragment.starMagnitude = progress;
         return;
      }
      }
   }
}
