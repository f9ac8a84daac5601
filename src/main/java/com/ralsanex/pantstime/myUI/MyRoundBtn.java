/*
 * Keeps a TextView that acts as the alarm switch in step with the stored alarm state. clicked
 * turns the repeating alarm on or off through MyAlarmController and then flips a local flag.
 * setStateFromPrefs sets that flag and the background again from the ALARM_SET preference.
 * setButtonStatusText chooses the label from ALARM_SET and the paused state.
 */
package com.ralsanex.pantstime.myUI;

import android.content.Context;
import android.widget.TextView;

import com.ralsanex.pantstime.R;
import com.ralsanex.pantstime.myControllers.MyAlarmController;
import com.ralsanex.pantstime.myUtils.MyConfig;
import com.ralsanex.pantstime.myUtils.MyPrefs;
import com.ralsanex.pantstime.myUtils.MyTimeUtils;

public class MyRoundBtn {

    private final TextView roundBtn;
    /**
     * Local copy of whether the alarm is on. It starts false and only matches the stored ALARM_SET
     * after setStateFromPrefs runs.
     */
    private boolean isActive;

    public MyRoundBtn(TextView btn){
        this.roundBtn = btn;
        this.isActive = false;
    }

    public void toggleButton(){
        this.isActive = !this.isActive;
    }

    public void clicked(Context context, MyAlarmController myAlarmController) {
        if (isActive) {
            MyAlarmController.cancelRepeatingAlarm(context);
            roundBtn.setBackgroundResource(R.drawable.myoval_off);
            roundBtn.setText("Deactivated");
        } else {
            MyAlarmController.setRepeatingAlarm(context);
            roundBtn.setBackgroundResource(R.drawable.myoval_on);
        }
        // The flag is flipped after the branch so that the branch acts on the state from before
        // the click.
        toggleButton();
    }

    public void setStateFromPrefs(Context context) {
        isActive = MyPrefs.getPrefsBoolean(context, MyConfig.ALARM_SET, MyConfig.ALARM_SET_DEFAULT);
        if(isActive){
            roundBtn.setBackgroundResource(R.drawable.myoval_on);
        }else{
            roundBtn.setBackgroundResource(R.drawable.myoval_off);
        }
    }

    public void setButtonStatusText(Context context, MyAlarmController alController){
        Boolean isActivated = MyPrefs.getPrefsBoolean(context, MyConfig.ALARM_SET, MyConfig.ALARM_SET_DEFAULT);

        if (!isActivated) {
            roundBtn.setText("Deactivated");
        } else if (MyAlarmController.isPaused(context)) {

            int actHour = MyPrefs.getPrefsInt(context, MyConfig.ACTIVATION_HOUR, MyConfig.ACTIVATION_HOUR_DEFAULT);
            int actMin = MyPrefs.getPrefsInt(context, MyConfig.ACTIVATION_MINUTE, MyConfig.ACTIVATION_MINUTE_DEFAULT);
            String tomorrow = "";
            // Example: with activation at 08:30 and the time now 09:00, isNowAfter is true, so the
            // label gains a line saying tomorrow.
            if(MyTimeUtils.isNowAfter(context, actHour, actMin)) tomorrow = "\ntomorrow";
            String activationTime = MyTimeUtils.timeStringFormat(context, actHour, actMin);

            roundBtn.setText("SLEEPING\n Next activation at\n " + activationTime + tomorrow);

        } else {
            // When the alarm is not paused, the remaining time is shown as minutes and seconds,
            // which wrap every hour.
            long nextTriggerMillis = MyAlarmController.getNextNotificationTime(context);
            String timeLeft = MyTimeUtils.getMinutesSecondsToEvent(context, nextTriggerMillis);
            roundBtn.setText("Next indicator:\n " + timeLeft);
        }
    }

}
