package app.listener;

import android.view.View;

/**
 * The click handler that the screens share; the mode says which screen's button it serves.
 */
public final class ManualInputClickListener implements View.OnClickListener {
    public final int mode;
    public final Object owner;

    public ManualInputClickListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            // Each mode is written with the screen that uses it.
            default:
                break;
        }
    }
}
