package com.t11.skyview.scene;

import android.hardware.SensorEvent;

/**
 * Hands one rotation vector reading to the engine on the GL thread. The values are copied here,
 * because the sensor framework reuses its SensorEvent objects.
 */
public final class SensorEventRunnable implements Runnable
{
	public final SceneFragment fragment;
	private final float x;
	private final float y;
	private final float z;
	private final long timestamp;
	private final int accuracy;

	public SensorEventRunnable(SceneFragment sceneFragment, SensorEvent event)
	{
		this.fragment = sceneFragment;
		this.x = event.values[0];
		this.y = event.values[1];
		this.z = event.values[2];
		this.timestamp = event.timestamp;
		this.accuracy = event.accuracy;
	}

	@Override
	public void run()
	{
		SceneFragment.SVController.sensorRotationVectorChanged(x, y, z, timestamp, accuracy);
	}
}
