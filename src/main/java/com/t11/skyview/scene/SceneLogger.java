/*
 * Turns scene events from the SceneViewController singleton into short toasts that name the
 * selected or targeted body. A selected body takes priority over a targeted one. The target toast
 * appears only while nothing is selected. Losing the target cancels the toast only when nothing is
 * selected, so a selection toast survives target changes. Names are looked up in DBAccess by body
 * id, and each toast show or cancel is posted through the same Handler. Reticle, scrubber and
 * sensor events are accepted but produce no toast.
 */
package com.t11.skyview.scene;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.Keep;

import com.t11.skyview.database.DBAccess;

import java.text.DateFormat;
import java.util.Date;

@Keep
public class SceneLogger implements ReticleAttitudeListener, BodySelectionListener, ScrubberListener, SensorStatusListener {
    Context context;

    public Toast toast;
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs
     * this logger; that thread must have one, and all posted toast work runs there.
     */
    private Handler handler;


    public SceneLogger(Context context) {
        this.context = context;
        handler = new Handler();
        toast = null;
    }

    @Override
    public void onReticleAttitudeChanged(float azZeroDeg, float azRoc, float altZeroDeg, float altRoc) {
    }

    private void cancelToast() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Null means no toast is tracked; clearing the field after cancel makes a repeated
                // cancel a no-op.
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
            }
        });

    }

    @Override
    public void onBodyTargeted(BodyInfo bodyInfo) {
        bodyInfo.toString();
        DateFormat.getDateTimeInstance().format(SceneViewController.getInstance().getSceneDate());
        showTargetToast();
    }

    @Override
    public void onSelectionCleared() {
        // When a selection is dropped while a body is still targeted, the target's name is shown
        // instead; with no target nothing happens.
        showTargetToast();
    }

    @Override
    public void onBodySelected(BodyInfo bodyInfo) {
        bodyInfo.toString();
        DateFormat.getDateTimeInstance().format(SceneViewController.getInstance().getSceneDate());
        showSelectedToast();

    }

    @Override
    public void onScrubberMoved(BodyInfo bodyInfo, long timeInMillis) {
        DateFormat.getDateTimeInstance().format(new Date(timeInMillis));
        bodyInfo.toString();
    }

    @Override
    public void onScrubberEnteredTrack(BodyInfo bodyInfo, long timeInMillis) {
        DateFormat.getDateTimeInstance().format(new Date(timeInMillis));
        bodyInfo.toString();
    }

    @Override
    public void onScrubberExitedTrack(BodyInfo bodyInfo) {
        bodyInfo.toString();
    }

    @Override
    public void onSensorStatusChanged(SceneViewController.SensorStatus sensorStatus) {
        sensorStatus.name();
    }

    private void showSelectedToast() {
        final SceneViewController svc = SceneViewController.getInstance();
        if (svc.containsSelection()) {
            BodyInfo bi = svc.getSelectedBody();
            final String msg = DBAccess.getBodyForBodyID(bi.getBodyId()).getDisplayShortName();
            handler.post(new ToastRunnable(this,msg, 0));
        }
    }

    private void showTargetToast() {

        final SceneViewController svc = SceneViewController.getInstance();
        // Example: with a selection and a target, no toast is shown; with no selection but a
        // target, its short name is posted; with neither, nothing happens.
        if (!svc.containsSelection()) {
            if (svc.getTargetedBody() != null) {
                BodyInfo bi = svc.getTargetedBody();
                final String msg = DBAccess.getBodyForBodyID(bi.getBodyId()).getDisplayShortName();
                handler.post(new ToastRunnable(this,msg, 1));
            }
        }
    }

    @Override
    public void onTargetCleared() {
        SceneViewController svc = SceneViewController.getInstance();
        if (!svc.containsSelection()) {
            cancelToast();
        }
    }


}
