package com.t11.skyview.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.t11.skyview.R;

/**
 * The sound controller.
 */
@SuppressWarnings("deprecation")
public class SoundController implements SharedPreferences.OnSharedPreferenceChangeListener, LifecycleObserver {

	/**
	 * The single instance (lazy loading is not needed for this controller)
	 */
	public static final SoundController instance = new SoundController();

	public static SoundController getInstance() {
		return instance;
	}

	/**
	 * Must be set before any preference or lifecycle callback arrives; while it is null, music is
	 * never started and isSoundEnabled returns false.
	 */
	public Context context;

	/**
	 * The main media player used to play the background music (BGM).
	 */
	public MediaPlayer bgmPlayer;

	/**
	 * The sound pool.
	 */
	public SoundPool soundPool;

	public int oneBeepSoundId;
	public int twoBeepSoundId;
	public int snapshotSoundId;
	public int selectBodySoundId;

	/**
	 * Private so that `instance` is the only controller.
	 */
	private SoundController() {

		// For now do not initialize any parameters because the activity may not
		// be started yet.
		bgmPlayer = null;
		soundPool = null;
	}

	/**
	 * Keeps the application context and loads the UI sounds.
	 */
	public final void init(Context context) {
		this.context = context.getApplicationContext();
		if (soundPool == null) {
			soundPool = new SoundPool.Builder().setMaxStreams(4).build();
			oneBeepSoundId = soundPool.load(this.context, R.raw.beep_one, 1);
			twoBeepSoundId = soundPool.load(this.context, R.raw.beep_two, 1);
			snapshotSoundId = soundPool.load(this.context, R.raw.snapshot, 1);
			selectBodySoundId = soundPool.load(this.context, R.raw.select_body, 1);
		}
	}

	public final void playSelectBodySound() {
		if (soundPool != null && isSoundEnabled()) {
			soundPool.play(selectBodySoundId, 1.0F, 1.0F, 1, 0, 1.0F);
		}
	}

	public final void setBackgroundMusicVolume(float volume) {
		if (bgmPlayer != null) {
			bgmPlayer.setVolume(volume, volume);
		}
	}

	@Override
	public final void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {

		// Only the music key is handled; changes to every other preference are ignored.
		if (context.getString(R.string.pref_key_music).equals(key)) {
			// The music preference counts as on when it has never been stored.
			if (context != null && PreferenceManager.getDefaultSharedPreferences(context)
					.getBoolean(context.getString(R.string.pref_key_music), true)) {
				playBackgroundMusic();
			} else {
				pauseBackgroundMusic();
			}
		}
	}

	public final boolean isSoundEnabled() {
		if (context != null) {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
					context.getResources().getString(R.string.pref_key_sounds),
					context.getResources().getBoolean(R.bool.pref_key_sounds_default));
		}
		// With no context yet, sounds report as disabled.
		return false;
	}

	/**
	 * When the application is opened or returned from a sleep state, play
	 * background music if the setting is true.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
	public void playBackgroundMusic() {
		if (context != null) {

			// If the BGM preference allows playing music, try to start it.
			if (PreferenceManager.getDefaultSharedPreferences(context)
					.getBoolean(context.getString(R.string.pref_key_music), true)) {
				try {
					// If the player is not initialized yet, create it now using
					// the stored context.
					if (bgmPlayer == null) {
						// Created on first need and then kept, so later resumes reuse the same
						// player instead of creating a new one.
						bgmPlayer = MediaPlayer.create(context, R.raw.bgm_ambient_space);
					}

					// Play the media if it is not playing yet.
					if (!bgmPlayer.isPlaying()) {
						bgmPlayer.start();
						bgmPlayer.setLooping(true);
					}
				} catch (IllegalStateException e) {
					// The player's state error is logged here so it does not escape the lifecycle
					// callback.
					Log.e("BGM", "Could not start BGM due to illegal state exception: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * When the application is closed or stops, pause background music if it is
	 * playing.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
	public void pauseBackgroundMusic() {
		// A missing or already paused player is left alone; the player is kept so the next resume
		// continues playback.
		if (bgmPlayer != null && bgmPlayer.isPlaying()) {
			try {
				bgmPlayer.pause();
			} catch (IllegalStateException e) {
				Log.e("BGM", "Could not pause BGM due to illegal state exception: " + e.getMessage());
			}
		}
	}
}
