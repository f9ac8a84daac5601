package com.ralsanex.pantstime;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.ralsanex.pantstime.myUtils.MyTimeUtils;

/**
 * Started by AlarmReceiver after the beeps: speaks the current time with Talker.
 */
public class MySpeakService extends IntentService {

    /**
     * The service stops once onHandleIntent returns, so Talker is given the application context
     * rather than the service.
     */
    public MySpeakService() {
        super("MySpeakService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        Talker t = new Talker(context, MyTimeUtils.getTimeText(context));
        t.start();
    }
}
