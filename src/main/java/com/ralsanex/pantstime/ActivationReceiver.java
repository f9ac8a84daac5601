/*
 * Handles a broadcast whose "type" extra is "activate" by having the shared MyAlarm schedule its
 * alarms again and showing a toast; any other type is only logged.
 */
package com.ralsanex.pantstime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

/*
 * Upon activation, this class starts the repeating alarm.
 */
public class ActivationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String type = extras.getString("type");
        // The extras must hold a "type" string; a switch on a null string throws
        // NullPointerException.
        switch (type) {
            case "activate":
                activate(context);
                break;
            default:
                Log.v("pantstime", "HOLD ON; NO TYPE FIT!");
        }
    }

    private void activate(Context context) {
        MyAlarm alarm = MyAlarm.getAlarmInstance(context);
        alarm.start();
        Toast.makeText(context, "Activated Repeating Alarm", Toast.LENGTH_LONG).show();
    }
}
