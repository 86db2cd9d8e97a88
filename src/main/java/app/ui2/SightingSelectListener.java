/*
 * Dialog click handler that selects the given sighting's body in the scene controller, whichever
 * button was pressed.
 */
package app.ui2;

import android.content.DialogInterface;

import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.sightings.Sighting;

import receiver.ActionReceiver;

public final class SightingSelectListener implements DialogInterface.OnClickListener {
    public final ActionReceiver receiver;
    public final Sighting sighting;

    public SightingSelectListener(ActionReceiver receiver, Sighting sighting) {
        this.receiver = receiver;
        this.sighting = sighting;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Throws a NullPointerException, before anything is selected, when the receiver's activity
        // field is null.
        this.receiver.activity.getClass();
        SceneViewController.getInstance().selectBody(sighting.getBody());
    }
}
