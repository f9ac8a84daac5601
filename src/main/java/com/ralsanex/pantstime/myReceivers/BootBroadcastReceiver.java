/*
 * Starts MyAlarmStarterService through startWakefulService on any broadcast it receives, holding a
 * wake lock until that service sets the repeating alarm again and calls completeWakefulIntent.
 */
package com.ralsanex.pantstime.myReceivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.ralsanex.pantstime.myServices.MyAlarmStarterService;

public class BootBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("pantstime", "BootBroadcast received!");
        Intent startServiceIntent = new Intent(context, MyAlarmStarterService.class);
        startWakefulService(context, startServiceIntent);
    }
}
