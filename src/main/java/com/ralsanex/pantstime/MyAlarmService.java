package com.ralsanex.pantstime;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.ralsanex.pantstime.myUtils.MyPrefs;
import com.ralsanex.pantstime.myUtils.MyTimeUtils;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class MyAlarmService extends IntentService {
    private final int  LOW = ToneGenerator.TONE_PROP_BEEP; // low beep
    private final int HIGH = ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD; // high beep
    /**
     * Slightly longer than in AlarmReceiver, so quarter beeps are spaced further apart.
     */
    private static final int SHORT_PAUSE = 320; // in milliseconds
    private static final int LONG_PAUSE = 500; // in milliseconds

    /**
     * The leading 0 means vibration starts with no initial delay.
     */
    private final long[] pattern0 = {0, 250, 100}; // the first parameter is the initial pause; each param after is a constant alternation between vibration and pause
    private final long[] pattern15 = {0, 50, 100};
    private final long[] pattern30 = {0, 50, 100, 50, 100};
    private final long[] pattern45 = {0, 50, 100, 50, 100, 50, 100};
    /*
        When vibration pattern fires, the first param tells the duration of this pause and NOT the vibrate amount!
     */
    public MyAlarmService() {
        super("MyAlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v("pantstime", "on handle intent");
        // The application context lasts longer than this service, so the delayed tasks and the
        // alarm singleton can keep it.
        Context context = getApplicationContext();
        if (isSteadyPattern(context)) {
            steadyVibe(context, getBeepAmount(context));
        } else {
            clockVibe(context);
        }
//            start a new alarm if necessary
        MyAlarm alarm = MyAlarm.getAlarmInstance(context);
        // Re-arms the one-shot alarm for the next quarter or interval.
        alarm.setRepeatingAlarm();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v("pantstime", "alarm service starting");
        return super.onStartCommand(intent, flags, startId);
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
     * Like AlarmReceiver's, but with no initial pause: the first entry stays 0. Example: 2 beeps,
     * interval 320 gives {0, 50, 270, 50, 270}.
     */
    private long[] vibrateNTimesPattern(int beepAmount, int intervalLength) {
        long[] pattern = new long[(beepAmount*2)+1];
        int vibeLength = 50;
        for (int i = 1; i < pattern.length; i+=2) {
            pattern[i] = vibeLength; // vibration
            pattern[i+1] = intervalLength-vibeLength; // pause
        }
        return pattern;
    }

    private void clockVibe(Context context) {
        // 60 means rounding reached the next hour; values outside the listed cases use the
        // default.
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
        if (noPhoneCall(context)) {
            performActions(context, beepAmount, beepType, pattern);
        }
    }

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
        Log.v("pantstime", "is full h: " + isFullH);
        Log.v("pantstime", "round h: " + roundH);

        // On the full hour, one pulse per hour with 500 ms spacing. It also times the speech when
        // only beeps play.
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
            beep(beepType, beepAmount, context, beepDelay);
        }
//        calculates the amount of delay to account for both vibration time length and beep time length
        int timeDelay;
        if (isVibeEnabled(context) || isBeepEnabled(context)) {
            // Delay is the pattern time plus 500 ms. Example: pattern45 gives 450 + 500 = 950 ms.
            timeDelay = (int)(patternTimeLength(pattern)) + LONG_PAUSE;
        } else {
            timeDelay = 0;
        }
//        Speech
        if (isSpeechEnabled(context) && !isMuted(context)) {
            // Uses the main looper, because the IntentService worker thread has no looper and
            // stops once onHandleIntent returns.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() { // runs this so the speech begins after vibe and beeps
                @Override
                public void run() {
                    Talker t = new Talker(context, MyTimeUtils.getTimeText(context));
                    t.start();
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
            final Handler handler = new Handler(Looper.getMainLooper());
            final int volume = MyPrefs.getPrefsInt(context, "volume", 50);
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
                    }
                }
            };
            handler.postDelayed(runnable, beepDelay);
            // Release is timed for after the last beep. Example: 3 beeps at 320 ms release at
            // 3×320 + 640 = 1600 ms, while the last beep starts at 960 ms.
            handler.postDelayed(new Runnable() { // releases the tone generator once all beeps are done
                @Override
                public void run() {
                    toneG.release();
                }
            }, (beepAmount*beepDelay)+(beepDelay*2));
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
