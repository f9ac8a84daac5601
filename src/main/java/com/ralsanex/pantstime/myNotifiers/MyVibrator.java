package com.ralsanex.pantstime.myNotifiers;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

public class MyVibrator {
	private Context context;
	
	private int pauseVibe = 250;
	private int vibeDuration = 50;
	
	public MyVibrator(Context context) {
		this.context = context;
	}

	/**
	 * Each buzz is fixed at 50 ms with pauseVibe between; vibeDuration only sets the initial
	 * delay.
	 */
	public void vibrate(final int nTimes) {
		Log.v("pantstime", "vibe called");
		// vibration occurs on timed schedule
		long[] vibratePattern = generateVibrationPattern(nTimes, vibeDuration, pauseVibe);
		Log.v("pantstime", "vibe: run called");
		vibratePattern(vibratePattern);
	}
	
	/**
	 * Generates the pattern, with a timing for buzz and pause amount
	 * 
	 * @param beepAmount
	 */
	private long[] generateVibrationPattern(final int beepAmount, int buzzTime, int pauseTime) {
		// Delay followed by one buzz and pause pair per count, e.g. 2 gives 5 entries:
		// 50,50,250,50,250.
		long[] pattern = new long[beepAmount * 2 + 1];
		// initial delay before the first vibration
		pattern[0] = buzzTime;
		// Stepping by 2 from 1 fills pairs exactly, since length minus 1 is even.
		for (int i = 1; i < pattern.length; i = i + 2) {
			pattern[i] = 50;
			pattern[i + 1] = pauseTime;
		}
		return pattern;
	}

	/**
	 * Vibrate by a given pattern
	 * 
	 * @param pattern
	 */
	private void vibratePattern(long[] pattern) {
		Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null && pattern != null) {
			// Index -1 plays the pattern once.
			vibrator.vibrate(pattern, -1); // -1 = no repeat
		}
	}

	public int getPauseVibe() {
		return pauseVibe;
	}

	public void setPauseVibe(int pauseVibe) {
		this.pauseVibe = pauseVibe;
	}
	
}
