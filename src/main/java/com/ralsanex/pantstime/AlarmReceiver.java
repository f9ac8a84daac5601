package com.ralsanex.pantstime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.ralsanex.pantstime.myUtils.MyPrefs;
import com.ralsanex.pantstime.myUtils.MyTimeUtils;

/**
 * Receives the alarm; also plays a vibration and sound to signal when clock reaches a quarter
 * interval
 * PATTERNS
    When vibration pattern fires, the first param tells the duration of this pause and NOT the vibrate amount!
 */
public class AlarmReceiver extends BroadcastReceiver {
    private Vibrator viber;
    private final int  LOW = ToneGenerator.TONE_PROP_BEEP; // low beep
    private final int HIGH = ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD; // high beep
    /**
     * Times in milliseconds; these also set the spacing between repeated beeps.
     */
    private static final int SHORT_PAUSE = 250;
    private static final int LONG_PAUSE = 500;
    //    Vibration...
    private final int VIBE_DUR = 100; // the amount of vibration
    /**
     * Set to 200 ms, twice the vibration length, so pulses in one pattern are clearly separated.
     */
    long pauseVibe = VIBE_DUR*2; // the pause between vibration

    /**
     * Vibrator patterns start with a pause, then alternate vibrate and pause; a trailing 0 ends
     * without a pause.
     */
    private final long[] pattern0 = {SHORT_PAUSE, 250, 0}; // the first parameter is the initial pause; each param after is a constant alternation between vibration and pause
    private final long[] pattern15 = {SHORT_PAUSE, VIBE_DUR, pauseVibe};
    private final long[] pattern30 = {SHORT_PAUSE, VIBE_DUR, pauseVibe, VIBE_DUR, pauseVibe};
    private final long[] pattern45 = {SHORT_PAUSE, VIBE_DUR, pauseVibe, VIBE_DUR, pauseVibe, VIBE_DUR, pauseVibe};

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // A missing "type" extra throws here, and logging a null string also throws.
        String type = extras.getString("type");
        Log.v("pantstime", type);
        viber = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        if (type.equals("clock")) {
            if (isSteadyPattern(context)) {
                steadyVibe(context, getBeepAmount(context));
            } else {
                clockVibe(context);
            }
//            start a new alarm if necessary
            MyAlarm alarm = MyAlarm.getAlarmInstance(context);
            // The alarm is one-shot, so each firing schedules the next one.
            alarm.setRepeatingAlarm();
        }
    }
    private void steadyVibe(Context context, int beepAmount) {
        int intLength = SHORT_PAUSE;
        long[] pattern = vibrateNTimesPattern(beepAmount, intLength);
        int beepType = HIGH;
        // Nothing plays during a ringing or active call, as with the quarter pattern.
        if (noPhoneCall(context)) {
            performActions(context, beepAmount, beepType, pattern);
        }
    }

    /**
     * Builds a pattern of N pulses. Example: 2 beeps, interval 250 gives {250, 100, 150, 100,
     * 150}. The length is 2N+1, so a negative N throws.
     */
    private long[] vibrateNTimesPattern(int beepAmount, int intervalLength) {
        long[] pattern = new long[(beepAmount*2)+1];
        pattern[0] = intervalLength;
        int vibeLength = 100;
        for (int i = 1; i < pattern.length; i+=2) {
            pattern[i] = vibeLength; // vibration
            pattern[i+1] = intervalLength-vibeLength; // pause
        }
        return pattern;
    }

    private void clockVibe(Context context) {
        // Takes 0, 15, 30 or 45, and 60 when rounding reaches the next hour; any other value falls
        // to the default.
        int minutes = MyTimeUtils.getRoundedMinutesToQuarter();
        long[] pattern;
        int beepAmount;
        int beepType;
        switch(minutes) {
            case 0:
                pattern = pattern0;
                beepAmount = 1;
                beepType = LOW; // beep once
                break;
            case 15:
                pattern = pattern15;
                beepAmount = 1;
                beepType = HIGH; // once
                break;
            case 30:
                pattern = pattern30;
                beepAmount = 2;
                beepType = HIGH; // twice
                break;
            case 45:
                pattern = pattern45;
                beepAmount = 3;
                beepType = HIGH; // 3 times
                break;
            case 60:
                pattern = pattern0;
                beepAmount = 1;
                beepType = HIGH; // once
                break;
            default:
                pattern = pattern0;
                beepAmount = 1;
                beepType = HIGH; // once
        }
        // Nothing plays during a ringing or active call.
        if (noPhoneCall(context)) {
            performActions(context, beepAmount, beepType, pattern);
        }
    }

    /**
     * Total pattern time in ms. Example: pattern30 is 250+100+200+100+200 = 850.
     */
    private long patternTimeLength(long[] pattern) {
        long time = 0;
        for (int i = 0; i < pattern.length; i++) {
            time += pattern[i];
        }
        return time;
    }

    private void performActions(final Context context, int beepAmount, final int beepType, long[] pattern) {
        boolean isFullH = MyTimeUtils.isFullHour();
        int roundH = MyTimeUtils.getHour();
        // Noon and midnight, hour 0, are shown as 12, so the hour count never asks for zero
        // pulses.
        if (roundH == 0) roundH = 12;
        Log.v("pantstime", "is full h: "+isFullH);
        Log.v("pantstime", "round h: " + roundH);

        // On the full hour the quarter pattern is replaced by one pulse per hour. Example: 3
        // o'clock gives 3 pulses 500 ms apart. It also times the speech when only beeps play.
        if (isFullH && isIndicateHours(context)) pattern = vibrateNTimesPattern(roundH, LONG_PAUSE);
        if (hasVibrator(context) && isVibeEnabled(context)) {
            vibrate(context, pattern);
        }
        if (isBeepEnabled(context) && !isMuted(context)) {
            int beepDelay = SHORT_PAUSE;
            if (isFullH && isIndicateHours(context)) {
                beepAmount = roundH;
                beepDelay = LONG_PAUSE;
            }
//            don't beep over music that is already playing
            AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            if(!audioManager.isMusicActive()) {
                beep(beepType, beepAmount, context, beepDelay);
            }
        }
//        calculates the amount of delay to account for both vibration time length and beep time length
        int timeDelay;
        if (isVibeEnabled(context) || isBeepEnabled(context)) {
            // The speech delay covers the pattern plus a 500 ms margin; the pattern lasts at
            // least as long as the beeps.
            timeDelay = (int)(patternTimeLength(pattern)) + LONG_PAUSE;
        } else {
            timeDelay = 0;
        }
//        Speech
        if (isSpeechEnabled(context) && !isMuted(context)) {
            // This Handler binds to the looper of the calling thread, which is the main thread in
            // a receiver.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() { // runs this so the speech begins after vibe and beeps
                @Override
                public void run() {
                    Intent talkerIntent = new Intent(context, MySpeakService.class);
                    context.startService(talkerIntent);
                }
            }, timeDelay);
        }
    }

    private boolean isSpeechEnabled(Context context) {
        return MyPrefs.getPrefsBoolean(context, "speech", true);
    }

    private void vibrate(Context context, long[] pattern) {
        Vibrator v = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            if (pattern != null) {
                v.vibrate(pattern, -1);
            }
        }
    }

    private void beep(final int beepType, final int beepAmount, final Context context, final int beepDelay) {
        try {
            final Handler handler = new Handler();
            final int volume = MyPrefs.getPrefsInt(context, "volume", 50);
            // Uses the alarm stream, so volume follows the alarm volume rather than the media
            // volume.
            final ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_ALARM, volume);
            Runnable runnable = new Runnable() {
                // The counter keeps its value across reposts, so each run plays one beep without
                // blocking the thread.
                int counter = 0;
                public void run() {
                    if (counter < beepAmount) {
                        toneG.startTone(beepType, 50);
                        counter++;
                        handler.postDelayed(this, beepDelay);
                    } else {
                        // The generator is released only after every beep has been played.
                        toneG.release();
                    }
                }
            };
            // The first beep also waits one beepDelay before it starts.
            handler.postDelayed(runnable, beepDelay);
        } catch (Exception e) {
//            beeping is skipped if the tone generator can't be created
        }
    }

    private void activate(Context context) {
        Log.v("pantstime", "activate event received");
        MyAlarm alarm = MyAlarm.getAlarmInstance(context);
        alarm.start();
        Toast.makeText(context, "Activated PantsTime", Toast.LENGTH_LONG).show();
    }

    private void deactivate(Context context) {
        Log.v("pantstime", "deactivate event received");
        MyAlarm alarm = MyAlarm.getAlarmInstance(context);
        alarm.cancel();
        Toast.makeText(context, "Deactivated PantsTime", Toast.LENGTH_LONG).show();
    }

    private boolean isSteadyPattern(Context context) {
        return MyPrefs.getPrefsBoolean(context, "steadyPattern", false);
    }

    private int getBeepAmount(Context context) {
        return MyPrefs.getPrefsInt(context, "beepAmount", 1);
    }

    private boolean isBeepEnabled(Context context) {
        return MyPrefs.getPrefsBoolean(context, "beep", true);
    }

    private boolean isVibeEnabled(Context context) {
        return MyPrefs.getPrefsBoolean(context, "vibe", true);
    }

    private boolean isIndicateHours(Context context) {
        return MyPrefs.getPrefsBoolean(context, "vibeHours", false);
    }

    private boolean hasVibrator(Context context) {
        return context.getSystemService(Context.VIBRATOR_SERVICE) != null;
    }

    private boolean isMuted(Context context) {
        AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // Vibrate and silent ringer modes both count as muted.
        return am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    private boolean noPhoneCall(Context context) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getCallState() == TelephonyManager.CALL_STATE_IDLE;
    }

}
