/*
 * Schedules one-shot wake-up alarms: a "clock" broadcast to AlarmReceiver at the next quarter hour
 * or steady interval, plus optional "deactivate" and "activate" broadcasts that frame a quiet
 * night. Each clock alarm fires once, and AlarmReceiver calls setRepeatingAlarm again, which keeps
 * the chain going. One shared instance holds the AlarmManager and the dontStart flag, and the
 * settings methods go through restart, which calls cancel and then start. The "isOnRepeat"
 * preference records whether the clock alarm is scheduled.
 */
package com.ralsanex.pantstime;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ralsanex.pantstime.myReceivers.BootBroadcastReceiver;
import com.ralsanex.pantstime.myUtils.MyPrefs;
import com.ralsanex.pantstime.myUtils.MyTimeUtils;

import java.util.Calendar;

/*
 * Sets an alarm to turn on AlarmReceiver on intervals according to quarters in the hour
 */
public class MyAlarm {
    /**
     * The context from the first getAlarmInstance call, kept for every later call.
     */
    private Context context;
    private AlarmManager alarmMgr;
    /**
     * Built once for the "clock" type; cancel uses it, and it matches later clock PendingIntents
     * because they share request code 0 and the same Intent.
     */
    private PendingIntent alarmIntent;
    private static MyAlarm instance;
    /**
     * One-shot flag: when true, the next setRepeatingAlarm skips the clock alarm and clears the
     * flag again.
     */
    private boolean dontStart = false;
    private MyAlarm(Context context) {
        this.context = context;
        alarmIntent = getPendingIntent("clock");
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public static MyAlarm getAlarmInstance(Context context) {
        if (instance == null) instance = new MyAlarm(context);
        return instance;
    }

    public void setRepeatingAlarm() {
        Calendar c;
        // The steady setting, off by default, switches from quarter-hour times to a user interval
        // read from "interval", default 15.
        if (MyPrefs.getPrefsBoolean(context, "steadyPattern", false)) {

//            NEW TYPE OF PATTERN
            int interval = MyPrefs.getPrefsInt(context, "interval", 15);
            c = MyTimeUtils.getNextTimeInterval(interval);
        } else {
//            DEFAULT PATTERN
            c = MyTimeUtils.getNextQuarterTime();
        }


        // A pending dontStart is consumed here, so the clock alarm is not set and "isOnRepeat"
        // keeps the false that cancel wrote.
        if (dontStart) {
            dontStart = false;
        } else {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), getPendingIntent("clock"));
            MyPrefs.savePrefsBoolean(context, "isOnRepeat", true);
        }

        // Quiet night defaults to on and is rescheduled even when dontStart skipped the clock
        // alarm.
        if (MyPrefs.getPrefsBoolean(context, "quietNight", true)) {
            Log.v("pantstime", "setting quiet night");
            setDeactivationAlarm();
            setActivationAlarm();
        }
    }

    private void setDeactivationAlarm() {
        // Example: with the default 22:00 and the time now 23:00, the deactivation time has
        // passed, so no deactivation alarm is set.
        Calendar c = getCalendarPref("deactivate");
        Calendar cNow = Calendar.getInstance();
//        only sets the deactivation if its time hasn't passed yet
        if(c.compareTo(cNow) != -1) {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), getPendingIntent("deactivate"));
            MyPrefs.getPrefsInt(context, "deactivateDay", c.get(Calendar.DAY_OF_MONTH)+1);
        }
    }

    public void setActivationAlarm() {
        Calendar c = getCalendarPref("activate");
        Calendar cNow = Calendar.getInstance();
        // Once today's activation time has passed, the next activation is tomorrow's.
        if (c.compareTo(cNow) == -1) c.add(Calendar.DAY_OF_MONTH, 1);
        // Example: at 09:00 with the default 08:30, c became 08:30 tomorrow, so this test passes
        // and the activation alarm is set for then.
        if(c.compareTo(cNow) != -1) {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), getPendingIntent("activate"));
            MyPrefs.getPrefsInt(context, "activateDay", c.get(Calendar.DAY_OF_MONTH)+1);
        }
    }

    private PendingIntent getPendingIntent(String type) {
        Intent intent = getNewIntent(type);
        intent.putExtra("type", type);
        // With flags 0 a matching PendingIntent is reused, and AlarmManager.set with a matching
        // one replaces the alarm already scheduled for it.
        return PendingIntent.getBroadcast(context, getIntentId(type), intent, 0);
    }

    private Intent getNewIntent(String type) {
        Intent intent;
        switch (type) {
            case "clock":
                intent = new Intent(context, AlarmReceiver.class);
                break;
            case "activate":
                intent = new Intent(context, ActivationReceiver.class);
                break;
            case "deactivate":
                intent = new Intent(context, DeactivationReceiver.class);
                break;
            default:
                intent = null;
        }
        return intent;
    }

    /**
     * Each type gets its own request code, keeping the three PendingIntents apart.
     */
    private int getIntentId(String type) {
        int id = -1;
        switch (type) {
            case "clock":
                id = 0;
                break;
            case "activate":
                id = 1;
                break;
            case "deactivate":
                id = 2;
                break;
            default:
        }
        return id;
    }

    /**
     * Schedules the alarms, then enables the boot receiver when "onReboot", default true, allows
     * it.
     */
    public void start() {
        setRepeatingAlarm();
        if (MyPrefs.getPrefsBoolean(context, "onReboot", true)) enableBootReceiver();
    }

    /**
     * Cancels only the clock alarm; the quiet-night alarms stay scheduled.
     */
    public void cancel() {
        if (alarmMgr != null) {
            alarmMgr.cancel(alarmIntent);
            MyPrefs.savePrefsBoolean(context, "isOnRepeat", false);
            Log.v("pantstime", "repeating alarm cancelled");
        }
    }

    public void fullCancel() {
        if (alarmMgr != null) {
            alarmMgr.cancel(alarmIntent);
            alarmMgr.cancel(getPendingIntent("activate"));
            alarmMgr.cancel(getPendingIntent("deactivate"));
            MyPrefs.savePrefsBoolean(context, "isOnRepeat", false);
        }
    }

    public void enableBootReceiver() {
        ComponentName receiver = new ComponentName(context, BootBroadcastReceiver.class);

        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    public void disableBootReceiver() {
        ComponentName receiver = new ComponentName(context, BootBroadcastReceiver.class);

        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Reads "isOnRepeat" before restart, since cancel sets it false; if the clock was off,
     * dontStart keeps restart from turning it on, while the quiet-night alarms are still
     * rescheduled.
     */
    public void setNewDeacPref(int hour, int min) {
        boolean isOnRepeat = MyPrefs.getPrefsBoolean(context, "isOnRepeat", true);
        if (!isOnRepeat) {
            dontStart = true;
        }
        restart();
    }

    public void setNewActivPref(int hour, int min) {
        boolean isOnRepeat = MyPrefs.getPrefsBoolean(context, "isOnRepeat", true);
        if (!isOnRepeat) {
            dontStart = true;
        }
        restart();
    }

    /**
     * Sets dontStart in both branches, so a flag left from an earlier call cannot carry into this
     * restart.
     */
    public void newInterval() {
        boolean isOnRepeat = MyPrefs.getPrefsBoolean(context, "isOnRepeat", true);
        if (isOnRepeat) {
            dontStart = false;
        } else {
            dontStart = true;
        }
        restart();
    }

    public void disableSteadyPattern() {
        boolean isOnRepeat = MyPrefs.getPrefsBoolean(context, "isOnRepeat", true);
        if (isOnRepeat) {
            dontStart = false;
        } else {
            dontStart = true;
        }
        restart();
    }

    /**
     * Builds a time from the stored day of the month, hour and minute, with defaults of today at
     * 08:30 for activation and 22:00 for deactivation; any other type returns the current time.
     */
    private Calendar getCalendarPref(String type) {
        Calendar c = Calendar.getInstance();
        switch (type) {
            case "activate" :
                c.set(Calendar.DAY_OF_MONTH, MyPrefs.getPrefsInt(context, "activateDay", c.get(Calendar.DAY_OF_MONTH)));
                c.set(Calendar.HOUR_OF_DAY, MyPrefs.getPrefsInt(context, "activateHour", 8)); // 8 AM
                c.set(Calendar.MINUTE, MyPrefs.getPrefsInt(context, "activateMinute", 30));
                c.set(Calendar.MILLISECOND, 0);
                break;
            case "deactivate" : // deactivation
                c.set(Calendar.DAY_OF_MONTH, MyPrefs.getPrefsInt(context, "deactivateDay", c.get(Calendar.DAY_OF_MONTH)));
                c.set(Calendar.HOUR_OF_DAY, MyPrefs.getPrefsInt(context, "deactivateHour", 22)); // 10 PM
                c.set(Calendar.MINUTE,  MyPrefs.getPrefsInt(context, "deactivateMinute", 0));
                c.set(Calendar.MILLISECOND, 0);
                break;
        }
        return c;
    }

    /**
     * Keeps the clock off if it was off before restart; whether the night alarms are set then
     * follows the "quietNight" preference.
     */
    public void disableQuietNight() {
        boolean isOnRepeat = MyPrefs.getPrefsBoolean(context, "isOnRepeat", true);
        if (!isOnRepeat) {
            dontStart = true;
        }
        restart();
    }

    public void enableQuietNight() {
        boolean isOnRepeat = MyPrefs.getPrefsBoolean(context, "isOnRepeat", true);
        if (!isOnRepeat) {
            dontStart = true;
        }
        restart();
    }

    /**
     * Order matters: cancel marks the clock off first, then start schedules again, subject to
     * dontStart.
     */
    public void restart() {
        cancel();
        start();
    }
}
