/*
 * Receives broadcasts in one of two roles fixed at construction. Built for a
 * SightingReceiverActivity, it is in the sighting mode: it unpacks the sighting from the intent
 * and offers an alert whose OK button hands this receiver and the sighting to
 * SightingSelectListener. Built with a mode and an InitFragment, it logs each completed start step
 * together with the step flags held in that fragment's initStatus.
 */
package receiver;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.t11.skyview.R;
import com.t11.skyview.sightings.Sighting;

import app.ui.InitStatus;
import app.ui2.InitFragment;
import app.ui2.SightingReceiverActivity;
import app.ui2.SightingSelectListener;

/**
 * Mode 5 logs the start chain's progress; the sighting mode shows the in-app sighting alert.
 */
public final class ActionReceiver extends BroadcastReceiver {
    public static final int MODE_SIGHTING = 0;

    /**
     * Chooses the branch in onReceive; only MODE_SIGHTING is tested, and every other value takes
     * the logging path.
     */
    public final int mode;
    public final InitFragment fragment;
    public final SightingReceiverActivity activity;

    /**
     * Leaves activity null, so the mode given here must not be MODE_SIGHTING, whose branch builds
     * the alert on activity.
     */
    public ActionReceiver(int mode, InitFragment fragment) {
        this.mode = mode;
        this.fragment = fragment;
        this.activity = null;
    }

    public ActionReceiver(SightingReceiverActivity activity) {
        this.mode = MODE_SIGHTING;
        this.fragment = null;
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mode == MODE_SIGHTING) {
            Sighting sighting = Sighting.unpack(intent);
            // An intent that does not unpack to a sighting is ignored.
            if (sighting != null) {
                new AlertDialog.Builder(activity)
                        .setTitle(sighting.getBody().getDisplayName() + " " + activity.getString(R.string.sighting_notification_visible_soon))
                        .setMessage(R.string.sighting_notification_touch_to_see_where)
                        .setPositiveButton(android.R.string.ok, new SightingSelectListener(this, sighting))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
            return;
        }
        String step = intent.getStringExtra("Step");
        String status = intent.getStringExtra("Status");
        // Only broadcasts carrying a Step extra and the status INIT_STEP_COMPLETE are logged.
        if (step != null && "INIT_STEP_COMPLETE".equals(status)) {
            InitStatus results = fragment.initStatus;
            Log.w("InitFragment", "== " + step + " Complete: context " + results.contextStep + ", database " + results.databaseStep
                    + ", tutorial " + results.tutorialStep + ", location " + results.locationStep + ", scene " + results.sceneStep);
        }
    }
}
