/*
 * Captures a changed preference key with the resources and preferences it is read against. When
 * run, it compares the key with each display key in turn and pushes the stored value, or the
 * resource default if none is stored, into the scene controller. Keys that match no branch are
 * ignored. The application context is taken in the constructor, so the fragment must already be
 * attached to an activity.
 */
package com.t11.skyview.scene;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.t11.skyview.R;

/**
 * Applies one changed display preference to the scene on the GL thread, with the same key to
 * setter mapping as the scene step of the start-up chain.
 */
public final class PreferenceChangeRunnable implements Runnable
{
	public final SceneFragment fragment;
	public final String key;
	public final Resources resources;
	public final SharedPreferences prefs;
	private final Context context;

	public PreferenceChangeRunnable(SceneFragment sceneFragment, String key, Resources resources, SharedPreferences sharedPreferences)
	{
		this.fragment = sceneFragment;
		this.key = key;
		this.resources = resources;
		this.prefs = sharedPreferences;
		// getActivity() returning null here would throw, so this runnable must be built while the
		// fragment is attached; only the application context is kept.
		this.context = sceneFragment.getActivity().getApplicationContext();
	}

	@Override
	public void run()
	{
		// The controller is read from SceneFragment's static field when the runnable runs, not
		// when it is built, so it must be set by then.
		SceneViewController sceneVC = SceneFragment.SVController;
		Resources res = resources;

		// The first key that matches wins, so one run calls at most one setter; boolean keys fall
		// back to their bool resource default when nothing is stored.
		if(key.equals(res.getString(R.string.pref_key_display_constellation_art)))
		{
			sceneVC.setConstellationArtGroupVisible(prefs.getBoolean(key, res.getBoolean(R.bool.pref_key_display_constellation_art_default)));
		}
		else if(key.equals(res.getString(R.string.pref_key_display_constellation_lines)))
		{
			sceneVC.setConstellationLinesGroupVisible(prefs.getBoolean(key, res.getBoolean(R.bool.pref_key_display_constellation_lines_default)));
		}
		else if(key.equals(res.getString(R.string.pref_key_display_horizon_line)))
		{
			sceneVC.setHorizonVisible(prefs.getBoolean(key, res.getBoolean(R.bool.pref_key_display_horizon_line_default)));
		}
		else if(key.equals(res.getString(R.string.pref_key_display_compass)))
		{
			sceneVC.setCompassVisible(prefs.getBoolean(key, res.getBoolean(R.bool.pref_key_display_compass_default)));
		}
		else if(key.equals(res.getString(R.string.pref_key_display_satellites)))
		{
			sceneVC.setSatelliteGroupVisible(prefs.getBoolean(key, res.getBoolean(R.bool.pref_key_display_satellites_default)));
		}
		else if(key.equals(res.getString(R.string.pref_key_display_planet_size)))
		{
			// Planet size and star magnitude are stored as ints and passed on as stored, with no
			// conversion here.
			sceneVC.setNormalizedPlanetSize(prefs.getInt(key, res.getInteger(R.integer.pref_key_display_planet_size_default)));
		}
		else if(key.equals(res.getString(R.string.pref_key_display_visible_star_magnitude)))
		{
			sceneVC.setNormalizedVisualMagnitude(prefs.getInt(key, res.getInteger(R.integer.pref_key_display_visible_star_magnitude_default)));
		}
		else if(key.equals(res.getString(R.string.pref_key_display_object_trajectories)))
		{
			sceneVC.setDisplayTracksEnabled(prefs.getBoolean(key, res.getBoolean(R.bool.pref_key_display_object_trajectories_default)));
		}
		else if(key.equals(res.getString(R.string.pref_key_display_night_mode)))
		{
			// Night mode and accessory mode are read again through the application context rather
			// than from the captured prefs.
			sceneVC.setNightFilterMode(SceneViewController.NightFilterMode.readDefaultSharedPreferences(context));
		}
		else if(key.equals(res.getString(R.string.pref_key_accessory_activated_bitmask)))
		{
			sceneVC.setAccessoryMode(SceneViewController.AccessoryMode.readDefaultSharedPreferences(context));
		}
		else if(key.equals(res.getString(R.string.pref_key_scene_origin_latitude)) || key.equals(res.getString(R.string.pref_key_scene_origin_longitude)))
		{
			// Both halves of the origin must be stored before it is applied.
			String latKey = res.getString(R.string.pref_key_scene_origin_latitude);
			String lonKey = res.getString(R.string.pref_key_scene_origin_longitude);
			if(prefs.contains(latKey) && prefs.contains(lonKey))
			{
				// Coordinates are stored as the raw long bits of the double, as onLocationChanged
				// writes them, so longBitsToDouble restores the exact value; the 0 default is
				// never used because contains was checked first. A change to either half applies
				// both.
				double latitude = Double.longBitsToDouble(prefs.getLong(latKey, 0));
				double longitude = Double.longBitsToDouble(prefs.getLong(lonKey, 0));
				sceneVC.setSceneOrigin(new SceneViewController.Location(latitude, longitude));
			}
		}
	}
}
