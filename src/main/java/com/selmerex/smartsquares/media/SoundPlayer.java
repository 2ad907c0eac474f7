/*
 * Keeps one lazily created player that loads three sound clips into a SoundPool and plays them on
 * request. Each play method first checks the SOUND boolean in the default shared preferences,
 * which counts as off when it is missing. The context given to the first getInstance call loads
 * the clips; later contexts only serve the preference lookup.
 */
package com.selmerex.smartsquares.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;

import androidx.preference.PreferenceManager;

import com.selmerex.smartsquares.R;

public class SoundPlayer {

	private SoundPool soundPool;
	private int newQuadSoundId;
	private int errorSoundId;
	private int successSoundId;
	private final int maxStreams = 10;
	private static SoundPlayer instance;
	private boolean backgrondPlaying = false;

	private SoundPlayer(Context context) {
		// At most maxStreams, ten, clips can sound at once, routed to the music stream.
		soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);

		int priority = 1;
		newQuadSoundId = soundPool
				.load(context, R.raw.powerup_success, priority);
		errorSoundId = soundPool.load(context, R.raw.error, priority);
		successSoundId = soundPool.load(context, R.raw.cahen_mip09,
				priority);
	}

	public synchronized void playSuccessSound(Context context) {
		
		if (isEnabledSoundEffect(context)) {
			// Arguments: full left and right volume, priority 1, no loop and normal playback rate.
			soundPool.play(successSoundId, 1, 1, 1, 0, 1);
		}

	}

	public synchronized void playErrorSound(Context context) {
		
		if (isEnabledSoundEffect(context)) {
			soundPool.play(errorSoundId, 1, 1, 1, 0, 1);
		}
	}

	public synchronized void playNewSquareSound(Context context) {
		
		if (isEnabledSoundEffect(context)) {
			soundPool.play(newQuadSoundId, 1, 1, 1, 0, 1);
		}
	}

	private boolean isEnabledSoundEffect(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("SOUND", false);
	}

	private boolean isBackgrondPlaying() {
		return backgrondPlaying;
	}

	private void setBackgrondPlaying(boolean backgrondPlaying) {
		this.backgrondPlaying = backgrondPlaying;
	}

	public static SoundPlayer getInstance(Context context) {
		if (instance == null) {
			instance = new SoundPlayer(context);
		}
		return instance;
	}
}
