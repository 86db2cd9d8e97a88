package ui;

import android.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewSwitcher;

import com.t11.skyview.R;

/**
 * Makes the text views of a status switcher. Kind 2: the controls panel's status line, inflated
 * from layout_controls_overlay_status_textview in the owning fragment's activity.
 */
public final class StatusTextFactory implements ViewSwitcher.ViewFactory {
   public final int kind;
   public final Object owner;

   public StatusTextFactory(int kind, Object owner) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final View makeView() {
      // The switcher attaches the view itself, so it is inflated without a parent.
      return LayoutInflater.from(((Fragment) this.owner).getActivity())
            .inflate(R.layout.layout_controls_overlay_status_textview, null);
   }
}
