/*
 * Drives MainActivity under Robolectric at 10:07:05 and checks that its controls read and write
 * the shared preferences and schedule the repeating alarm. The tests cover the status text on the
 * round button, which refreshes each second, and the on/off switches. They also cover the volume
 * bar, the time picker rows for the active hours, and the interval and beep-amount fields with
 * their range checks. start builds the activity through its full setup each time it is called, and
 * later lookups go through the current activity. activeHoursWindow calls
 * MyAlarmController.isPaused directly to check the active-hours window, including windows that
 * cross midnight.
 */
package com.ralsanex.pantstime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralsanex.pantstime.myControllers.MyAlarmController;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences(MyPrefs.PREFS_NAME, 0);
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void sevenPastTen() {
        // At 10:07:05 the next quarter is 10:15, the next ten-minute mark is 10:10 and the next
        // hour is 11:00.
        TestClock.setLocalTime(10, 7);
    }

    @After
    public void restoreClock() {
        TestClock.restore();
    }

    private void start() {
        // setup takes the activity through create, start, resume and visible, so views are laid
        // out and listeners attached.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String status() {
        return ((TextView) view(R.id.roundButton)).getText().toString();
    }

    private void idleOneSecond() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        return shadowOf(context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
    }

    private void set(int fieldId, String text, int buttonId) {
        ((EditText) view(fieldId)).setText(text);
        view(buttonId).performClick();
    }

    @Test
    public void startShowsStatusAndSavedSettings() {
        prefs.edit().putBoolean(MyConfig.BEEP_ENABLED, false).putBoolean(MyConfig.VIBE_ENABLED, true)
                .putInt(MyConfig.VOLUME, 30).putInt(MyConfig.ACTIVATION_HOUR, 7)
                .putInt(MyConfig.OWN_INTERVAL, 20).commit();
        // The settings are written before start so the activity loads them when it is created.
        start();
        assertEquals("Deactivated", status());
        assertFalse(((Checkable) view(R.id.beepSwitch)).isChecked());
        assertTrue(((Checkable) view(R.id.vibrateSwitch)).isChecked());
        assertEquals(30, ((SeekBar) view(R.id.seekBar)).getProgress());
        // Only the activation hour was saved, and it shows as 07:30.
        assertEquals("07:30 AM", ((TextView) view(R.id.textViewActivationTime)).getText().toString());
        assertEquals("20", ((EditText) view(R.id.editTextInterval)).getText().toString());
        // Disabled because the own-pattern setting is off.
        assertFalse(view(R.id.editTextInterval).isEnabled());

        // the status refreshes every second: 10:07:05 is 7:55 before the next quarter
        prefs.edit().putBoolean(MyConfig.ALARM_SET, true).commit();
        idleOneSecond();
        // The seconds are matched loosely so the exact refresh tick does not matter.
        assertTrue(status(), status().matches("Next indicator:\n 07:[0-5]\\d"));
        // a destroyed screen is no longer refreshed
        controller.destroy();
        prefs.edit().putBoolean(MyConfig.ALARM_SET, false).commit();
        idleOneSecond();
        // ALARM_SET is now false, yet the text still shows the old status, which proves the
        // refresh stopped.
        assertTrue(status().startsWith("Next indicator:"));
    }

    @Test
    public void roundButtonSwitchesTheIndicatorOnAndOff() {
        start();
        TextView button = view(R.id.roundButton);
        button.performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
        // The first alarm is the next quarter, 10:15:00, repeating every 15 minutes to
        // MyNotifierService.
        assertEquals(TestClock.today(10, 15), alarm.getTriggerAtMs());
        assertEquals(TimeUnit.MINUTES.toMillis(15), alarm.getIntervalMs());
        assertEquals(MyNotifierService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(prefs.getBoolean(MyConfig.ALARM_SET, false));
        assertEquals(R.drawable.myoval_on, shadowOf(button.getBackground()).getCreatedFromResId());

        // A second click turns it off: the alarm is cancelled and the flag is cleared.
        button.performClick();
        assertNull(nextAlarm());
        assertFalse(prefs.getBoolean(MyConfig.ALARM_SET, true));
        assertEquals("Deactivated", status());
        assertEquals(R.drawable.myoval_off, shadowOf(button.getBackground()).getCreatedFromResId());
    }

    @Test
    public void switchesSaveTheirSettings() {
        start();
        int[] ids = {R.id.beepSwitch, R.id.speakSwitch, R.id.calendarSwitch, R.id.vibrateSwitch};
        String[] keys = {MyConfig.BEEP_ENABLED, MyConfig.SPEAK_ENABLED, MyConfig.CALENDAR_ENABLED,
                MyConfig.VIBE_ENABLED};
        for (int i = 0; i < ids.length; i++) {
            boolean before = ((Checkable) view(ids[i])).isChecked();
            view(ids[i]).performClick();
            // The default passed is the old state, so a switch that saved nothing fails here.
            assertEquals(keys[i], !before, prefs.getBoolean(keys[i], before));
        }

        // outside the active hours the status sleeps until the active-hours switch is turned off
        prefs.edit().putBoolean(MyConfig.ALARM_SET, true).putInt(MyConfig.ACTIVATION_HOUR, 11).commit();
        // One second lets the status refresh pick up the new settings.
        idleOneSecond();
        assertTrue(status().startsWith("SLEEPING"));
        view(R.id.disableTimesSwitch).performClick();
        assertFalse(prefs.getBoolean(MyConfig.USE_DISABLE_TIMES, true));
        assertFalse(view(R.id.activationLayout).isEnabled());
        assertFalse(view(R.id.deactivationLayout).isEnabled());
        // Turning the switch off refreshes the status at once, without idling.
        assertTrue(status().startsWith("Next indicator:"));
        view(R.id.disableTimesSwitch).performClick();
        assertTrue(view(R.id.activationLayout).isEnabled());
        assertTrue(status().startsWith("SLEEPING"));
    }

    @Test
    public void volumeIsSavedWhenTheBarIsLetGo() {
        start();
        SeekBar bar = view(R.id.seekBar);
        // Pressing at 80% of the width moves the progress above 50.
        float x = bar.getWidth() * 0.8f;
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(bar.getProgress() > 50);
        // The value saved is exactly what the bar shows after it is let go.
        assertEquals(bar.getProgress(), prefs.getInt(MyConfig.VOLUME, -1));
    }

    private void pickTime(int rowId, int hour, int minute) {
        view(rowId).performClick();
        // The click shows a DialogFragment through a fragment transaction, which needs a pass of
        // the main looper before the dialog exists.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TimePickerDialog) dialog).updateTime(hour, minute);
        ((TimePickerDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void activeHoursArePickedSavedAndShown() {
        prefs.edit().putBoolean(MyConfig.ALARM_SET, true).commit();
        start();
        pickTime(R.id.activationLayout, 11, 30);
        assertEquals(11, prefs.getInt(MyConfig.ACTIVATION_HOUR, -1));
        assertEquals(30, prefs.getInt(MyConfig.ACTIVATION_MINUTE, -1));
        assertEquals("11:30 AM", ((TextView) view(R.id.textViewActivationTime)).getText().toString());
        idleOneSecond();
        // 11:30 is later than 10:07, so the indicator sleeps until then.
        assertEquals("SLEEPING\n Next activation at\n 11:30 AM", status());

        // 9:45 is earlier than 11:30, so the window now crosses midnight.
        pickTime(R.id.deactivationLayout, 9, 45);
        assertEquals(9, prefs.getInt(MyConfig.DEACTIVATION_HOUR, -1));
        assertEquals(45, prefs.getInt(MyConfig.DEACTIVATION_MINUTE, -1));
        assertEquals("09:45 AM", ((TextView) view(R.id.textViewDeactivationTime)).getText().toString());
    }

    @Test
    public void ownPatternSetsIntervalAndBeepAmount() {
        start();
        view(R.id.ownPatternSwitch).performClick();
        assertTrue(prefs.getBoolean(MyConfig.OWN_PATTERN, false));
        assertTrue(view(R.id.editTextInterval).isEnabled());
        assertTrue(view(R.id.buttonSetBeepAmount).isEnabled());
        // Turning on its own pattern reschedules at once, to 10:10, the next ten-minute mark after
        // 10:07:05.
        assertEquals(TestClock.today(10, 10), nextAlarm().getTriggerAtMs());

        set(R.id.editTextInterval, "60", R.id.buttonSetInterval);
        assertEquals(60, prefs.getInt(MyConfig.OWN_INTERVAL, -1));
        // An interval of 60 moves the next alarm to 11:00 and repeats it hourly.
        assertEquals(TestClock.today(11, 0), nextAlarm().getTriggerAtMs());
        assertEquals(TimeUnit.MINUTES.toMillis(60), nextAlarm().getIntervalMs());
        set(R.id.editTextBeepAmount, "10", R.id.buttonSetBeepAmount);
        assertEquals(10, prefs.getInt(MyConfig.BEEP_AMOUNT, -1));

        // out of range: a toast, and the field falls back to the saved value
        set(R.id.editTextInterval, "61", R.id.buttonSetInterval);
        assertTrue(ShadowToast.showedToast("Interval out of range (1-60)"));
        assertEquals("60", ((EditText) view(R.id.editTextInterval)).getText().toString());
        set(R.id.editTextInterval, "99999999999", R.id.buttonSetInterval);
        assertEquals("60", ((EditText) view(R.id.editTextInterval)).getText().toString());
        set(R.id.editTextBeepAmount, "0", R.id.buttonSetBeepAmount);
        assertTrue(ShadowToast.showedToast("Beep Amount out of range (1-10)"));
        // 0 is below the range 1 to 10, so the saved amount stays 10.
        assertEquals(10, prefs.getInt(MyConfig.BEEP_AMOUNT, -1));
        // an empty field takes the saved value
        set(R.id.editTextBeepAmount, " ", R.id.buttonSetBeepAmount);
        assertEquals("10", ((EditText) view(R.id.editTextBeepAmount)).getText().toString());
        assertEquals(10, prefs.getInt(MyConfig.BEEP_AMOUNT, -1));
    }

    /**
     * Sets a whole-hour window from startHour to stopHour and asks whether the current time is
     * outside it.
     */
    private boolean pausedWithin(int startHour, int stopHour) {
        prefs.edit().putInt(MyConfig.ACTIVATION_HOUR, startHour).putInt(MyConfig.ACTIVATION_MINUTE, 0)
                .putInt(MyConfig.DEACTIVATION_HOUR, stopHour).putInt(MyConfig.DEACTIVATION_MINUTE, 0)
                .commit();
        return MyAlarmController.isPaused(context);
    }

    @Test
    public void activeHoursWindow() {
        // At 10:07, 9 to 11 is active; 11 to 22 has not begun and 8 to 10 has ended, so both are
        // paused.
        assertFalse(pausedWithin(9, 11));
        assertTrue(pausedWithin(11, 22));
        assertTrue(pausedWithin(8, 10));
        // a window across midnight, seen before and after midnight
        assertTrue(pausedWithin(22, 7));
        // 9 to 2 crosses midnight and contains 10:07.
        assertFalse(pausedWithin(9, 2));
        TestClock.setLocalTime(2, 0);
        assertFalse(pausedWithin(22, 7));
        // At 2:00, 22 to 7 is active but 22 to 1 has already ended.
        assertTrue(pausedWithin(22, 1));
        // without active hours nothing pauses
        prefs.edit().putBoolean(MyConfig.USE_DISABLE_TIMES, false).commit();
        // With USE_DISABLE_TIMES false, a window that would pause at 10:07 no longer does.
        assertFalse(pausedWithin(11, 22));
    }
}
