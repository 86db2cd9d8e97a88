/*
 * Rebuilds the scene's data in a fixed order: sightings first, then the scene controller's
 * satellites, constellations and planets, and last the search array. Mode 1 does only that, while
 * any other mode first refreshes the TLE data through the DBAccess singleton.
 */
package com.t11.skyview.database;

import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.sightings.SightingsEngine;

public final class SceneRefreshTask implements Runnable
{
	public final int mode;
	/**
	 * Read only in mode 1, where it must be a DBAccess whose search array is rebuilt, since any
	 * other object makes the cast throw ClassCastException.
	 */
	public final Object target;

	public SceneRefreshTask(int mode, Object target)
	{
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void run()
	{
		switch (mode)
		{
			case 0:
				DBAccess.getInstance().refreshTLEData();
				SightingsEngine.INSTANCE.reloadSightings();
				SceneViewController.getInstance().reloadSatellites();
				SceneViewController.getInstance().reloadConstellations();
				SceneViewController.getInstance().reloadPlanets();
				DBAccess.getInstance().populateSearchArray();
				break;
			case 1:
				SightingsEngine.INSTANCE.reloadSightings();
				SceneViewController.getInstance().reloadSatellites();
				SceneViewController.getInstance().reloadConstellations();
				SceneViewController.getInstance().reloadPlanets();
				((DBAccess) target).populateSearchArray();
				break;
			default:
				DBAccess.getInstance().refreshTLEData();
				SightingsEngine.INSTANCE.reloadSightings();
				SceneViewController.getInstance().reloadSatellites();
				SceneViewController.getInstance().reloadConstellations();
				SceneViewController.getInstance().reloadPlanets();
				DBAccess.getInstance().populateSearchArray();
				break;
		}
	}
}
