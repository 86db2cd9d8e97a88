package com.t11.skyview.scene;

import android.preference.PreferenceManager;

import com.t11.skyview.R;
import com.t11.skyview.sound.SoundController;

import java.util.TimerTask;

/**
 * This task emits beeps when the reticle is pointing in the general direction of the selected
 * target. As the reticle approaches within a few degrees, the beeps increase in frequency. At some
 * point, the beeps stop and a different tone is emitted to indicate that the target is centered in
 * the reticle.
 */
public final class BeaconTask extends TimerTask {

    /**
     * Holds the fragment for preferences and resources, so its activity must be attached whenever
     * the task runs.
     */
    public final SceneFragment fragment;

    /**
     * Starts at zero, so the first tick inside the beep range beeps at once.
     */
    public long lastBeepTime = 0L;
    public boolean targetLocked = false;

    public BeaconTask(final SceneFragment sceneFragment) { this.fragment = sceneFragment; }

    @Override
    public final void run()
    {
        // The preference is read on every tick. Turning the beacon off silences it without
        // cancelling the task.
        if (PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).getBoolean(
                fragment.getResources().getString(R.string.pref_key_beacon), fragment.getResources().getBoolean(R.bool.pref_key_beacon_default))) {
            if (SceneFragment.SVController.containsSelection() && SceneFragment.SVController.isTargetBodiesEnabled()) {
                final float angleToSelectedBody = SceneFragment.SVController.getAngleToSelectedBody();

                // If the selected body is nearly centered in the reticle, emit the lock tone once.
                if (angleToSelectedBody < 0.04363323F) {
                    // The lock tone plays once on entering the lock range. Leaving the range
                    // clears the flag, so entering again plays it again.
                    if (!targetLocked) {
                        final SoundController soundController = SoundController.instance;
                        soundController.soundPool.play(soundController.twoBeepSoundId, 1.0F, 1.0F, 1, 0, 1.0F);
                        targetLocked = true;
                    }
                } else {
                    targetLocked = false;

                    // Only emit the sequence of beeps when the beacon is fairly close to the
                    // selected body.
                    if (angleToSelectedBody < 0.43633232F) {
                        final long now = System.currentTimeMillis();
                        // At exactly the lock angle the delay is Long.MAX_VALUE, so this test
                        // never passes and no beep is played.
                        if (now - lastBeepTime >= calculateBeaconFrequency(angleToSelectedBody)) {
                            final SoundController soundController = SoundController.instance;
                            soundController.soundPool.play(soundController.oneBeepSoundId, 1.0F, 1.0F, 1, 0, 1.0F);
                            lastBeepTime = now;
                        }
                    }
                }
            }
        }
    }

    /**
     * Calculates the delay between beacon tones based on how far away from the reticle the
     * target is. The delay is proportional to the angle between the reticle and the target.
     * @param angleToTarget the angle, in radians, between the reticle and the target.
     * @return the delay between successive beacon tones in milliseconds.
     */
    private static long calculateBeaconFrequency(final float angleToTarget)
    {
        // 0.04363323 rad is about 2.5 degrees and 0.43633232 rad about 25 degrees. Outside that
        // range Long.MAX_VALUE is returned, which means "never beep".
        if (angleToTarget <= 0.04363323f || angleToTarget >= 0.43633232f) {
            return Long.MAX_VALUE;
        }

        // Scales linearly from 100 ms near the lock angle up to 1000 ms at the outer angle.
        return (long) ((angleToTarget - 0.04363323f) / 0.3926991f * 900.0f) + 100L;
    }
}
