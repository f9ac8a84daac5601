/*
 * Runs MyNotifyController.doNotify with the application context on the IntentService worker thread
 * for each intent it handles, without reading anything from the intent.
 */
package com.ralsanex.pantstime.myServices;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralsanex.pantstime.myControllers.MyNotifyController;

public class MyNotifierService extends IntentService {

    public MyNotifierService() {
     // Used to name the worker thread, important only for debugging.
        super("MyNotifierService");
    }

    /**
     * Lets a caller choose the worker thread name instead of the fixed one used by the no-argument
     * constructor.
     */
    public MyNotifierService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v("pantstime", "intent handeled!");
        Context context = getApplicationContext();
        MyNotifyController.doNotify(context);
    }


}
