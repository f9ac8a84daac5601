/*
 * Handles a broadcast whose "type" extra is "deactivate" by cancelling the shared MyAlarm's clock
 * alarm and showing a toast; any other type is only logged.
 */
package com.ralsanex.pantstime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

/**
 * Upon deactivation, this class cancels the repeating alarm
 */
public class DeactivationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String type = extras.getString("type");
        switch (type) {
            case "deactivate":
                deactivate(context);
                break;
            default:
                Log.v("pantstime", "HOLD ON; NO TYPE FIT!");
        }
    }

    private void deactivate(Context context) {
        MyAlarm alarm = MyAlarm.getAlarmInstance(context);
        // Only the clock alarm is cancelled, so a pending activation alarm can still turn it back
        // on.
        alarm.cancel();
        Toast.makeText(context, "Deactivated Repeating Alarm", Toast.LENGTH_LONG).show();
    }
}
