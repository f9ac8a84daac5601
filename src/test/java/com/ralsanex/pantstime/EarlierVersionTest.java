/*
 * Checks the receivers and services behind the repeating quarter-hour chime under Robolectric,
 * with the local clock set to 10:30:05 before each test and the default time zone put back after
 * it. Each test sends a broadcast to ActivationReceiver, DeactivationReceiver or AlarmReceiver, or
 * runs MyAlarmService on its worker thread. It then reads back what happened through Robolectric
 * shadows: scheduled alarms, preferences, toasts, the last vibration pattern, played tones and the
 * last spoken text. runService and spoken come from IndicatorTest, so both test classes drive
 * services and speech the same way.
 */
package com.ralsanex.pantstime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Vibrator;

import com.ralsanex.pantstime.myReceivers.BootBroadcastReceiver;
import com.ralsanex.pantstime.myUtils.MyPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EarlierVersionTest {
    /**
     * Tone types compared with the first tone played: a full hour starts with LOW, the 10:30 chime
     * with HIGH.
     */
    private static final int LOW = 24, HIGH = 93;
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences(MyPrefs.PREFS_NAME, 0);

    @Before
    public void halfPastTenWithoutAnAlarmYet() throws Exception {
        // At 10:30:05 the next quarter is 10:45 and the time spoken is "10:30 AM".
        TestClock.setLocalTime(10, 30);
        // MyAlarm keeps one instance for the process; each test starts without it
        Field instance = MyAlarm.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the receiver object passed to set is ignored and null.
        instance.set(null, null);
    }

    @After
    public void restoreClock() {
        TestClock.restore();
    }

    private void send(Class<?> receiver, String type) {
        context.sendBroadcast(new Intent(context, receiver).putExtra("type", type));
        // sendBroadcast only queues delivery; idling the main looper runs the receiver before the
        // assertions read its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds the first scheduled alarm whose PendingIntent targets the given class by name, or null
     * when none does, which is how a cancelled alarm is detected.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(receiver.getName())) return alarm;
        }
        return null;
    }

    /** Alarm for the receiver within the minute hour:minute of today. */
    private void assertAlarm(Class<?> receiver, int hour, int minute) {
        // today is lenient about the hour, so an hour of 24 + 8 becomes tomorrow at 08:30:00.0 and
        // the difference stays small.
        long late = alarmFor(receiver).getTriggerAtMs() - TestClock.today(hour, minute);
        // Accepts a trigger up to 59,999 ms after the minute starts, so an alarm set to 10:45:05,
        // carrying the clock's 5 seconds, gives late = 5000 and passes.
        assertTrue(receiver.getSimpleName() + " " + late, late >= 0 && late < 60000);
    }

    /** Beeps played once the chime's delays have passed. */
    private int chimeBeeps() {
        // Advances 8 seconds of fake time so that every delayed beep has run; 12 hour beeps at
        // half-second steps fit inside this window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        return ShadowToneGenerator.getPlayedTones().size();
    }

    private long[] vibration() {
        // The length of the last pattern tracks the beep count: 1 + 2 × beeps, so 2 beeps give 5
        // and 4 beeps give 9.
        return shadowOf(context.getSystemService(Vibrator.class)).getPattern();
    }

    @Test
    public void activationStartsTheQuarterAlarm() {
        // An unknown type must schedule nothing at all.
        send(ActivationReceiver.class, "other");
        assertTrue(shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());

        send(ActivationReceiver.class, "activate");
        assertAlarm(AlarmReceiver.class, 10, 45);
        assertEquals("clock", shadowOf(alarmFor(AlarmReceiver.class).operation).getSavedIntent().getStringExtra("type"));
        // With no saved times, deactivation is expected at 22:00 and activation at 8:30.
        assertAlarm(DeactivationReceiver.class, 22, 0);
        // 8:30 has passed today, so the activation is tomorrow's
        assertAlarm(ActivationReceiver.class, 24 + 8, 30);
        assertTrue(prefs.getBoolean("isOnRepeat", false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context, BootBroadcastReceiver.class)));
        assertEquals("Activated Repeating Alarm", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deactivationCancelsTheQuarterAlarm() {
        send(ActivationReceiver.class, "activate");
        send(DeactivationReceiver.class, "deactivate");
        assertNull(alarmFor(AlarmReceiver.class));
        assertFalse(prefs.getBoolean("isOnRepeat", true));
        assertEquals("Deactivated Repeating Alarm", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clockBroadcastChimesSpeaksAndSetsTheNextQuarter() {
        send(AlarmReceiver.class, "clock");
        assertEquals(5, vibration().length);
        assertEquals(2, chimeBeeps());
        assertEquals(HIGH, ShadowToneGenerator.getPlayedTones().get(0).type());
        assertAlarm(AlarmReceiver.class, 10, 45);

        // Takes the service start queued by the receiver; runService then runs it, because sending
        // the broadcast does not run the service.
        Intent speak = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MySpeakService.class.getName(), speak.getComponent().getClassName());
        IndicatorTest.runService(MySpeakService.class, speak);
        assertEquals("10:30 AM", IndicatorTest.spoken());
    }

    @Test
    public void alarmServiceChimesSpeaksAndSetsTheNextQuarter() {
        IndicatorTest.runService(MyAlarmService.class, new Intent(context, MyAlarmService.class));
        assertEquals(5, vibration().length);
        assertEquals(2, chimeBeeps());
        assertAlarm(AlarmReceiver.class, 10, 45);
        assertEquals("10:30 AM", IndicatorTest.spoken());
    }

    @Test
    public void steadyPatternBeepsItsAmountAtItsInterval() {
        // A steady pattern of 4 beeps with a 20-minute interval replaces the quarter count and the
        // quarter step.
        prefs.edit().putBoolean("steadyPattern", true).putInt("beepAmount", 4).putInt("interval", 20).commit();
        send(AlarmReceiver.class, "clock");
        assertEquals(9, vibration().length);
        assertEquals(4, chimeBeeps());
        // 10:40 is the next multiple of 20 minutes after 10:30:05.
        assertAlarm(AlarmReceiver.class, 10, 40);
    }

    @Test
    public void fullHourCountsTheHours() {
        TestClock.setLocalTime(15, 0);
        send(AlarmReceiver.class, "clock");
        // At 15:00 with vibeHours off, a single LOW beep marks the hour.
        assertEquals(1, chimeBeeps());
        assertEquals(LOW, ShadowToneGenerator.getPlayedTones().get(0).type());

        prefs.edit().putBoolean("vibeHours", true).commit();
        ShadowToneGenerator.reset();
        send(AlarmReceiver.class, "clock");
        // 7 = 1 + 2 × 3, so 15:00 is counted as 3 beeps.
        assertEquals(7, vibration().length);
        // one beep each half second, without holding the main thread in between
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        // The other two beeps follow in the next second of fake time.
        assertEquals(3, chimeBeeps());

        TestClock.setLocalTime(0, 0);
        ShadowToneGenerator.reset();
        send(AlarmReceiver.class, "clock");
        // Midnight is counted as 12 beeps, not 0.
        assertEquals(12, chimeBeeps());
        ShadowToneGenerator.reset();
        IndicatorTest.runService(MyAlarmService.class, new Intent(context, MyAlarmService.class));
        // 50 ms pulses after the pattern's leading pause
        assertEquals(50, vibration()[1]);
        assertEquals(12, chimeBeeps());

        // without vibration the speech still waits for the hour beeps
        prefs.edit().putBoolean("vibe", false).commit();
        ShadowTextToSpeech.reset();
        IndicatorTest.runService(MyAlarmService.class, new Intent(context, MyAlarmService.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The 12 hour beeps take about 6 seconds, so after 2 seconds no speech engine has been
        // created yet.
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }
}
