/*
 * One-shot 2000 ms countdown that blanks the fragment's status switcher when it finishes;
 * showStatus restarts it for each new message.
 */
package controls.overlay;

import android.os.CountDownTimer;

public final class StatusClearTimer extends CountDownTimer {
   public final ControlsOverlayFragment fragment;

   public StatusClearTimer(ControlsOverlayFragment fragment) {
      super(2000L, 2000L);
      this.fragment = fragment;
   }

   @Override
   public final void onFinish() {
      this.fragment.statusSwitcher.setText(null);
   }

   @Override
   public final void onTick(long millisUntilFinished) {
   }
}
