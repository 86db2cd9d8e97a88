/*
 * Click listener attached to each overlay button, holding the owning fragment and the kind number
 * 0 to 7 that onCreateView passes for that button.
 */
package controls.overlay;

import android.view.View;

public final class ControlButtonClickListener implements View.OnClickListener {
   public final int kind;
   public final ControlsOverlayFragment fragment;

   public ControlButtonClickListener(ControlsOverlayFragment fragment, int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      // No action is bound to these buttons here.
   }
}
