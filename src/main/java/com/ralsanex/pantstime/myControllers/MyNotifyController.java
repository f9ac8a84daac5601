package com.ralsanex.pantstime.myControllers;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.ralsanex.pantstime.myNotifiers.MyBeeper;
import com.ralsanex.pantstime.myNotifiers.MyTimeNotifySpeaker;
import com.ralsanex.pantstime.myNotifiers.MyVibrator;
import com.ralsanex.pantstime.myUtils.MyConfig;
import com.ralsanex.pantstime.myUtils.MyPrefs;
import com.ralsanex.pantstime.myUtils.MyTimeUtils;

public class MyNotifyController {

	/**
	 * Nothing happens while paused or during a ringing or active call; beeps and vibration share
	 * one count.
	 */
	public static void doNotify(Context context) {
		// speak, beep or vibrate?
		// first check if alarm is paused!
		if (!MyAlarmController.isPaused(context)) {
			// beeping and vibration, when not in phone call
			if (!isPhoneCall(context)) {
				// get beep settings
				int numberOfBeeps = getBeepAmount(context);

				// Check if beeping is enabled (or only speaking)
				boolean beepingEnabled = MyPrefs.getPrefsBoolean(context,
						"BEEP_ENABLED", true);
				// Beeping is skipped on silent or vibrate ringer modes, since isMuted treats
				// anything but normal as muted.
				if (beepingEnabled && !isMuted(context)) {// do not automatically beep if
													// muted
					beepIt(context, numberOfBeeps);
				}

				// Vibration (if enabled)
				boolean vibrationEnabled = MyPrefs.getPrefsBoolean(context,
						"VIBE_ENABLED", false);
				if (vibrationEnabled && hasVibrator(context)) {
					vibeIt(context, numberOfBeeps);
				}

				// Speaking (if enabled and not muted)
				boolean isSpeakTime = MyPrefs.getPrefsBoolean(context,
						"SPEAK_ENABLED", true);
				boolean isSpeakCalendar = MyPrefs.getPrefsBoolean(context,
						"CALENDAR_ENABLED", true);
				
				// Speaking runs if either the time or the calendar text is enabled; the composer
				// decides which parts go in.
				if (isSpeakTime || isSpeakCalendar) {
					// only if not muted
					if (!isMuted(context)) {


						// speak it!
						speakIt(context);
					}
				}
			} 
		}
	}

	private static void speakIt(final Context context) {
		// speak it!
		try {
			// Create temporary TextToSpeach object that will be used just once
			final MyTimeNotifySpeaker speaker = new MyTimeNotifySpeaker(context);
			// Lets wait some milliseconds before
			// starting tts speaker
			int delayms = 1000;

			// The speaker starts on the main thread after one second rather than at once.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						// speak out
						speaker.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}, delayms);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	/*
	 * Returns the amount of beeps based on current minutes. E.g. for quarter
	 * minutes 0 -> 1 beep, 15 -> 1, 30 -> 2, 45 -> 3 Or the same thing can be
	 * done with a manual pattern. Amount of vibration and beeps is set the same
	 * way.
	 */
	private static int getBeepAmount(Context context) {
		// Stays at 1 if rounding returns a minute not in the switch.
		int beeps = 1;

		boolean ownPattern = MyPrefs.getPrefsBoolean(context,
				"OWN_PATTERN", false);

		if (ownPattern) {
			beeps = MyPrefs.getPrefsInt(context, MyConfig.BEEP_AMOUNT, MyConfig.BEEP_AMOUNT_DEFAULT); // 2 beeps as a
																	// default
		} else {
			// Use suggested beeping pattern (1,2,3 beeps on quater points) by
			// checking the current minute
			
			switch (MyTimeUtils.getRoundedMinutesToQuarter()) {
			// Full hour gives 1 beep, like quarter past; half past 2, quarter to 3.
			case 60: // rounding returns 60 on full hour, thus after 15 minutes
						// pattern
			case 0:
				beeps = 1;
				break;
			case 15:
				beeps = 1;
				break;
			case 30:
				beeps = 2;
				break;
			case 45:
				beeps = 3;
				break;
			}

		}

		return beeps;
	}
	
	/*
	 * Beeps via a MyBeeper object: a long beep on the full hour, otherwise a
	 * short one.
	 * 
	 * @param context
	 * 
	 * @param beepNTimes
	 */
	private static void beepIt(Context context, int beepNTimes) {

		try {
			MyBeeper beeper = new MyBeeper(context);
			beeper.beep(context, MyTimeUtils.isFullHour() ? 
			// long beep
					MyBeeper.BEEP_LONG :
					// short beep
					MyBeeper.BEEP_SHORT, beepNTimes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Vibrate, if possible
	 *
	 * @param vibeAmount
	 */
	private static void vibeIt(Context context, int vibeAmount) {
		try {
			
			MyVibrator vibe = new MyVibrator(context);
			vibe.vibrate(vibeAmount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private static boolean hasVibrator(Context context) {
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// hasVibrator only exists from Honeycomb on; older versions count any vibrator service as
		// present.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return v.hasVibrator();
		} else {
			Object vibrator = context
					.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				return true;
			} else {
				return false;
			}
		}
	}

	/*
	 * Test audio manager mode
	 */
	private static boolean isMuted(Context context) {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		return audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
	}
	
	/**
	 * Tests if there is an ongoing call 
	 */
	private static boolean isPhoneCall(Context context) {
	    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    // Both ringing and off-hook count as a call.
	    return (manager.getCallState() != TelephonyManager.CALL_STATE_IDLE); // Ringing, offhook (call) 
	}

	
}
