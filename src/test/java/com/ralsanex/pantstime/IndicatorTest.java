/*
 * Checks the notifier path under Robolectric at 10:30:05. MyNotifierService, the boot broadcast
 * leading to MyAlarmStarterService, and direct calls to MyNotifyController.doNotify are each
 * checked through shadows for tones, vibration, scheduled alarms, wake locks and spoken text.
 * Calendar events are inserted into a real CalendarProvider registered under the calendar
 * authority. The app's queries therefore read the same rows, and WatchedCalendar keeps the last
 * cursor so a test can check that the app closed it. runService and spoken are package-level
 * helpers that EarlierVersionTest also uses.
 */
package com.ralsanex.pantstime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.android.providers.calendar.CalendarProvider;
import com.ralsanex.pantstime.myControllers.MyNotifyController;
import com.ralsanex.pantstime.myNotifiers.MyBeeper;
import com.ralsanex.pantstime.myServices.MyAlarmStarterService;
import com.ralsanex.pantstime.myServices.MyNotifierService;
import com.ralsanex.pantstime.myUtils.MyConfig;
import com.ralsanex.pantstime.myUtils.MyPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IndicatorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences(MyPrefs.PREFS_NAME, 0);

    @Before
    public void halfPastTen() {
        TestClock.setLocalTime(10, 30);
        // Registered before each test, so addEvent and the app's calendar queries go to the same
        // provider instance.
        Robolectric.setupContentProvider(WatchedCalendar.class, "com.android.calendar");
    }

    /** The calendar, keeping the last cursor that it handed out. */
    public static class WatchedCalendar extends CalendarProvider {
        /**
         * Static because Robolectric creates the provider; each query overwrites it, so only the
         * most recent cursor is checked.
         */
        static Cursor last;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return last = super.query(uri, projection, selection, args, order);
        }
    }

    @After
    public void restoreClock() {
        TestClock.restore();
    }

    /** Starts a service as Android does and waits for its worker thread. */
    static void runService(Class<? extends Service> service, Intent intent) {
        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1, which hands the
        // intent to the service's worker looper, but that looper is paused until idled.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
        // Only the non-main loopers are drained here; tasks the service posted to the main looper
        // are left for the caller.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) shadowOf(looper).idle();
        }
    }

    private void addEvent(String title, long startMillis) {
        ContentValues values = new ContentValues();
        values.put("calendar_id", 1);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DTSTART, startMillis);
        // An end one hour after the start gives each event a complete time range.
        values.put(CalendarContract.Events.DTEND, startMillis + TimeUnit.HOURS.toMillis(1));
        context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
    }

    /** Plays the speech engine: the speaker waits a second, then the engine is ready. */
    static String spoken() {
        // Two seconds of fake time cover the speaker's one-second wait before it creates the
        // engine.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Null when no speech engine was created, as while paused, in a call or muted.
        if (tts == null) return null;
        // Robolectric never reports the engine ready by itself; calling onInit with SUCCESS lets
        // the app speak its text.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(tts).getLastSpokenText();
    }

    private int notifyAndCountBeeps() {
        // Clears earlier tones so the count covers only this call.
        ShadowToneGenerator.reset();
        MyNotifyController.doNotify(context);
        // idle runs only tasks already due and does not advance the fake clock.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToneGenerator.getPlayedTones().size();
    }

    @Test
    public void alarmBeepsVibratesAndSpeaksTimeAndNextEvent() {
        prefs.edit().putBoolean(MyConfig.VIBE_ENABLED, true).commit();
        // 25 minutes ahead is the nearest event; the events at 40 minutes and 11 hours must not be
        // named.
        addEvent("Dentist", System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(25));
        addEvent("Later", System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(40));
        addEvent("Tomorrow", System.currentTimeMillis() + TimeUnit.HOURS.toMillis(11));
        runService(MyNotifierService.class, new Intent(context, MyNotifierService.class));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(MyBeeper.BEEP_SHORT, ShadowToneGenerator.getPlayedTones().get(0).type());
        // 5 = 1 + 2 × 2 pulses for the two half-past beeps.
        assertEquals(5, shadowOf(context.getSystemService(Vibrator.class)).getPattern().length);
        // Time, nearest event title and time left, joined by " : ".
        assertEquals("10:30 AM : Dentist : in 25 minutes", spoken());
        // The app must close its calendar cursor once it has read it.
        assertTrue(WatchedCalendar.last.isClosed());
    }

    @Test
    public void bootSetsTheRepeatingAlarmUnderAWakeLock() {
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyAlarmStarterService.class.getName(), started.getComponent().getClassName());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // The lock is held while the service start is still queued.
        assertTrue(wakeLock.isHeld());

        runService(MyAlarmStarterService.class, started);
        // Running the service releases the lock the boot path took.
        assertFalse(wakeLock.isHeld());
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        // Exactly 10:45:00.000: the alarm lands on the quarter itself, without the clock's 5
        // seconds.
        assertEquals(TestClock.today(10, 45), shadowOf(alarmManager).peekNextScheduledAlarm().getTriggerAtMs());
        assertTrue(prefs.getBoolean(MyConfig.ALARM_SET, false));
    }

    @Test
    public void beepCountByQuarterAndOwnPattern() {
        int[] minutes = {0, 15, 30, 45, 53};
        // Expected beeps per minute: 1 on the hour, 1, 2 and 3 at quarter, half and three quarters
        // past, and 1 at minute 53, which is not a quarter.
        int[] beeps = {1, 1, 2, 3, 1};
        for (int i = 0; i < minutes.length; i++) {
            TestClock.setLocalTime(10, minutes[i]);
            assertEquals("minute " + minutes[i], beeps[i], notifyAndCountBeeps());
            int tone = ShadowToneGenerator.getPlayedTones().get(0).type();
            // Only the full hour starts with the long tone.
            assertEquals(minutes[i] == 0 ? MyBeeper.BEEP_LONG : MyBeeper.BEEP_SHORT, tone);
        }
        // With its own pattern the amount of 4 replaces the quarter count at 10:53.
        prefs.edit().putBoolean(MyConfig.OWN_PATTERN, true).putInt(MyConfig.BEEP_AMOUNT, 4).commit();
        assertEquals(4, notifyAndCountBeeps());
    }

    @Test
    public void nothingWhilePausedOrInACallAndOnlyVibrationWhenMuted() {
        prefs.edit().putBoolean(MyConfig.VIBE_ENABLED, true).commit();
        Vibrator vibrator = context.getSystemService(Vibrator.class);
        // Activation at 11:00 puts 10:30 outside the active hours, so neither beeps nor vibration
        // happen; hour 8 is put back for the next checks.
        prefs.edit().putInt(MyConfig.ACTIVATION_HOUR, 11).commit();
        assertEquals(0, notifyAndCountBeeps());
        assertFalse(shadowOf(vibrator).isVibrating());
        prefs.edit().putInt(MyConfig.ACTIVATION_HOUR, 8).commit();

        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        // An off-hook call silences beeps, vibration and speech.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(0, notifyAndCountBeeps());
        assertFalse(shadowOf(vibrator).isVibrating());
        assertNull(spoken());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);

        // In vibrate ringer mode the indicator only vibrates: no tones and no speech.
        context.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertEquals(0, notifyAndCountBeeps());
        assertTrue(shadowOf(vibrator).isVibrating());
        assertNull(spoken());
    }

    private String eventPhrase(long millisAhead) {
        // Speech of the time is off, and all events are deleted, so only the phrase for this one
        // event is spoken.
        prefs.edit().putBoolean(MyConfig.SPEAK_ENABLED, false).commit();
        context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI, null, null);
        // A blank title is spoken as "Appointment".
        addEvent(" ", System.currentTimeMillis() + millisAhead);
        ShadowTextToSpeech.reset();
        MyNotifyController.doNotify(context);
        return spoken();
    }

    @Test
    public void eventPhraseByTimeLeft() {
        // Ahead of 10:30:05: 30 seconds is said as one minute, 90 minutes as one hour and 30
        // minutes, 185 minutes as 3 hours and 5 minutes.
        assertEquals("Appointment : in one minute", eventPhrase(TimeUnit.SECONDS.toMillis(30)));
        assertEquals("Appointment : in one hour and 30 minutes", eventPhrase(TimeUnit.MINUTES.toMillis(90)));
        assertEquals("Appointment : in 3 hours and 5 minutes", eventPhrase(TimeUnit.MINUTES.toMillis(185)));
        // an event on the whole hour ahead
        assertEquals("Appointment : in 2 hours ", eventPhrase(TimeUnit.HOURS.toMillis(2)));
    }
}
