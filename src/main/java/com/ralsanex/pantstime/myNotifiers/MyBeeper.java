/*
 * Plays a count of tones on the alarm stream. beep posts a BeepRunnable to the main looper. The
 * runnable builds a ToneGenerator at the stored volume percentage, starts each tone, waits, and
 * then releases the generator. Delay and duration are copied into the runnable when beep is
 * called, so the setters only change later calls.
 */
package com.ralsanex.pantstime.myNotifiers;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

import com.ralsanex.pantstime.myUtils.MyConfig;
import com.ralsanex.pantstime.myUtils.MyPrefs;

public class MyBeeper {
	public static final int BEEP_LONG = 	ToneGenerator.TONE_PROP_BEEP;
	public static final int BEEP_SHORT = 	ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD;

	private Context context;
	
	/**
	 * Both values are in milliseconds.
	 */
	private int durationMs = 50;
	private int beepDelay = 250;
	
	public MyBeeper(Context context) {
		this.context = context;
	}

	/**
	 * Plays the beeping sound.
	 * 
	 * Pause between the beeps and the duration of a single beep are taken from this beeper's settings
	 * 
	 * @param context
	 * @param beepType
	 * @param beepCount
	 */
	public void beep(Context context, int beepType, int beepCount) {
		// The runnable sleeps on the main thread, holding it for beepCount × (beepDelay +
		// durationMs); with the defaults, 3 beeps take 3 × 300 = 900 ms.
		new Handler(Looper.getMainLooper()).post(new BeepRunnable(context, beepCount, beepType, beepDelay, durationMs));
	}

	public int getBeepDelay() {
		return beepDelay;
	}

	public void setBeepDelay(int beepDelay) {
		this.beepDelay = beepDelay;
	}

	public int getDurationMs() {
		return durationMs;
	}

	public void setDurationMs(int durationMs) {
		this.durationMs = durationMs;
	}
	
	public class BeepRunnable implements Runnable{
		private Context context;
		private int beepCount;
		private int beepType;
		private int beepDelay;
		private int durationMs;
		
		public BeepRunnable(Context context, int beepCount, int beepType, int beepDelay, int durationMs) {
			super();
			this.context = context;
			this.beepCount = beepCount;
			this.beepType = beepType;
			this.beepDelay = beepDelay;
			this.durationMs = durationMs;
		}

		@Override
		public void run() {
			// get volume percent
			int volumePercent = MyPrefs.getPrefsInt(context, MyConfig.VOLUME, MyConfig.VOLUME_DEFAULT);
			// Tone generator
			ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_ALARM, volumePercent);

			//loop through beepcount
			for (int i = 0; i < beepCount; i++) {
				toneG.startTone(beepType, durationMs);
				try {
					// startTone returns at once, so the sleep spans the tone plus the gap before
					// the next one.
					Thread.sleep(beepDelay + durationMs);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			// Releasing only after the last sleep lets the final tone finish playing.
			toneG.release();
		}
		
	}
	
	
}
