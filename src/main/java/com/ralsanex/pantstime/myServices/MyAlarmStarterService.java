package com.ralsanex.pantstime.myServices;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.ralsanex.pantstime.myControllers.MyAlarmController;

public class MyAlarmStarterService extends IntentService {

    public MyAlarmStarterService() {
     // Used to name the worker thread, important only for debugging.
        super("MyAlarmStarterService");
    }

    /**
     * The framework instantiates the service through the no-argument constructor; this one only
     * passes a custom worker thread name.
     */
    public MyAlarmStarterService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v("pantstime", "MyAlarmStarterService Started!");
        Context context = getApplicationContext();
        MyAlarmController.setRepeatingAlarm(context);
        // Releases the wake lock taken by BootBroadcastReceiver once the alarm is set again.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }


}
