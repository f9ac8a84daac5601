/*
 * Main settings screen for a repeating alarm. It loads saved preferences into switches, a volume
 * slider, two time labels and two numeric fields, and writes each user change back through
 * MyPrefs. The round button is handed to MyRoundBtn together with the alarm controller. The time
 * labels open a TimePickerFragment, which reports back through newTimePicked with a code string. A
 * Handler refreshes the round button's status text every second until onDestroy clears it. Every
 * call to saveOwnIntervalPrefs comes after checkRange, so out-of-range field text is replaced by
 * the saved value before it is written.
 */
package com.ralsanex.pantstime;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsanex.pantstime.myControllers.MyAlarmController;
import com.ralsanex.pantstime.myUI.MyRoundBtn;
import com.ralsanex.pantstime.myUI.TimePickerFragment;
import com.ralsanex.pantstime.myUtils.MyConfig;
import com.ralsanex.pantstime.myUtils.MyPrefs;
import com.ralsanex.pantstime.myUtils.MyTimeUtils;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Built in onCreate after initLayout has run, then passed to MyRoundBtn on clicks and on each
     * status refresh.
     */
    MyAlarmController myAlarmController;
    private View activationTimeView; // for enable/disable
    private View deactivationTimeView;
    private TextView textViewActivationTime;
    private TextView textViewDeactivationTime;
    private Button button;
    private TextView roundButton;
    private SeekBar seekBar;
    private MyRoundBtn roundBtnState;
    private SwitchCompat beepSwitch;
    private SwitchCompat speakSwitch;
    private SwitchCompat calendarSwitch;
    private SwitchCompat vibeSwitch;
    private SwitchCompat ownPatternSwitch;
    private SwitchCompat disableTimesSwitch;
    private EditText editTextInterval;
    private EditText editTextBeepAmount;
    private Button buttonSetInterval;
    private Button buttonSetBeepAmount;
    /**
     * Created by repeatUIupdates and used again in onDestroy to remove every pending refresh, so
     * it must be set before the activity can be destroyed.
     */
    private Handler myHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Views are bound and filled from preferences here, before the controller below is
        // assigned.
        initLayout();
        Log.v("pantstime", "Started.");
        myAlarmController = new MyAlarmController(this);
    }

    private void initLayout() {
        roundButton = findViewById(R.id.roundButton);
        roundButton.setOnClickListener(this);
        roundButton.getBackground().setDither(true);
        // The wrapper keeps its own state, read from preferences, and changes the text and
        // background of the round button.
        roundBtnState = new MyRoundBtn(roundButton);
        roundBtnState.setStateFromPrefs(this);
        roundBtnState.setButtonStatusText(this, myAlarmController);

        seekBar = findViewById(R.id.seekBar);
        // Progress is restored before the listener is attached further down, and the listener only
        // saves on touch release, so the restored value is not written back.
        seekBar.setProgress(MyPrefs.getPrefsInt(this, MyConfig.VOLUME, MyConfig.VOLUME_DEFAULT));

        beepSwitch = findViewById(R.id.beepSwitch);
        // default always on
        beepSwitch.setChecked(MyPrefs.getPrefsBoolean(this, "BEEP_ENABLED", true));

        speakSwitch = findViewById(R.id.speakSwitch);
        // default always on
        speakSwitch.setChecked(MyPrefs.getPrefsBoolean(this, "SPEAK_ENABLED", true));

        calendarSwitch = findViewById(R.id.calendarSwitch);
        // default always on
        calendarSwitch.setChecked(MyPrefs.getPrefsBoolean(this, "CALENDAR_ENABLED", true));

        vibeSwitch = findViewById(R.id.vibrateSwitch);
        // default always off
        vibeSwitch.setChecked(MyPrefs.getPrefsBoolean(this, "VIBE_ENABLED", false));

        disableTimesSwitch = findViewById(R.id.disableTimesSwitch);
        // Unlike the other switches this one has no default comment: it defaults to on when
        // nothing is saved.
        disableTimesSwitch.setChecked(MyPrefs.getPrefsBoolean(this, "USE_DISABLE_TIMES", true));

        ownPatternSwitch = findViewById(R.id.ownPatternSwitch);
        // default always off
        ownPatternSwitch.setChecked(MyPrefs.getPrefsBoolean(this, "OWN_PATTERN", false));

        activationTimeView = findViewById(R.id.activationLayout);
        deactivationTimeView = findViewById(R.id.deactivationLayout);
        textViewActivationTime = findViewById(R.id.textViewActivationTime);
        textViewDeactivationTime = findViewById(R.id.textViewDeactivationTime);
        setActivationTimeText();
        setDeactivationTimeText();
        // grey out times if disabled
        boolean enabled = MyPrefs.getPrefsBoolean(this, "USE_DISABLE_TIMES", true);
        activationTimeView.setEnabled(enabled);
        deactivationTimeView.setEnabled(enabled);

        seekBar.setOnSeekBarChangeListener(this);

        // initialise fields and buttons for own alarm pattern intervals
        editTextInterval = findViewById(R.id.editTextInterval);
        editTextInterval.setText("" + MyPrefs.getPrefsInt(this, MyConfig.OWN_INTERVAL, MyConfig.OWN_INTERVAL_DEFAULT));
        editTextInterval.clearFocus(); // so keyboard doesn't pop up initially

        editTextBeepAmount = findViewById(R.id.editTextBeepAmount);
        editTextBeepAmount.setText("" + MyPrefs.getPrefsInt(this, MyConfig.BEEP_AMOUNT, MyConfig.BEEP_AMOUNT_DEFAULT));
        editTextBeepAmount.clearFocus(); // so keyboard doesn't pop up initially

        buttonSetInterval = findViewById(R.id.buttonSetInterval);
        buttonSetBeepAmount = findViewById(R.id.buttonSetBeepAmount);

        buttonSetInterval.setOnClickListener(this);
        buttonSetBeepAmount.setOnClickListener(this);

        // Matches the enabled state of the fields and their buttons to the saved switch, so they
        // can't be edited while the own pattern is off.
        ownPatternEnabled(MyPrefs.getPrefsBoolean(this, "OWN_PATTERN", false));

        // update ui status every second on the ui thread
        repeatUIupdates();
    }

    /**
     * Reposts itself every second until onDestroy removes the callback.
     */
    private void repeatUIupdates() {
        // A Handler created on the main thread runs the runnable on that thread, so the view can
        // be updated from it directly.
        myHandler = new Handler();
        final Context activity = this;
        Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    roundBtnState.setButtonStatusText(activity, myAlarmController);
                } finally {
                    // Reposting in finally keeps the one-second loop alive even when the status
                    // update throws.
                    myHandler.postDelayed(this, 1000);
                }
            }
        };
        myHandler.postDelayed(updateRunnable, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes all callbacks and messages on this handler, which stops the
        // self-reposting runnable from touching views after destruction.
        myHandler.removeCallbacksAndMessages(null);
    }

    private void setDeactivationTimeText() {
        // Reads the saved deactivation time, falling back to the MyConfig defaults, and formats it
        // for the label. The activation version below works the same way.
        int deactMin = MyPrefs.getPrefsInt(this, MyConfig.DEACTIVATION_MINUTE, MyConfig.DEACTIVATION_MINUTE_DEFAULT);
        int deactHour = MyPrefs.getPrefsInt(this, MyConfig.DEACTIVATION_HOUR, MyConfig.DEACTIVATION_HOUR_DEFAULT);

        String deactTime = MyTimeUtils.timeStringFormat(this, deactHour, deactMin);
        textViewDeactivationTime.setText(deactTime);
    }

    private void setActivationTimeText() {
        int actMin = MyPrefs.getPrefsInt(this, MyConfig.ACTIVATION_MINUTE, MyConfig.ACTIVATION_MINUTE_DEFAULT);
        int actHour = MyPrefs.getPrefsInt(this, MyConfig.ACTIVATION_HOUR, MyConfig.ACTIVATION_HOUR_DEFAULT);

        String actTime = MyTimeUtils.timeStringFormat(this, actHour, actMin);
        textViewActivationTime.setText(actTime);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.roundButton:
                // MyRoundBtn decides what the click does from its own state and the controller.
                roundBtnState.clicked(this, myAlarmController);
                break;

            case R.id.activationLayout:
                // The code string is stored in the fragment and comes back unchanged to
                // newTimePicked to choose which time is saved.
                showTimePickerDialog("activation");
                break;

            case R.id.deactivationLayout:
                showTimePickerDialog("deactivation");
                break;
            case R.id.buttonSetInterval:
                // check range and reset fields if out of range
                this.checkRange();
                this.saveOwnIntervalPrefs();

                // Restarts the alarm so the newly saved interval is used.
                MyAlarmController.resetAlarm(this);
                Toast.makeText(this, "New interval set.", Toast.LENGTH_LONG).show();
                break;

            case R.id.buttonSetBeepAmount:
                // Both fields are checked and saved here too, because saveOwnIntervalPrefs always
                // writes the interval and the beep amount together.
                this.checkRange();
                this.saveOwnIntervalPrefs();

                Toast.makeText(this, "New beep amount set.", Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Switch ids are matched by their view id, and each one saves its own boolean key.
     */
    public void onCheckboxClicked(View view) {
        boolean checked = ((SwitchCompat) view).isChecked();

        switch (view.getId()) {
            case R.id.beepSwitch:
                MyPrefs.savePrefsBoolean(this, "BEEP_ENABLED", checked);
                break;
            case R.id.speakSwitch:
                MyPrefs.savePrefsBoolean(this, "SPEAK_ENABLED", checked);
                break;
            case R.id.calendarSwitch:
                MyPrefs.savePrefsBoolean(this, "CALENDAR_ENABLED", checked);
                break;
            case R.id.vibrateSwitch:
                MyPrefs.savePrefsBoolean(this, "VIBE_ENABLED", checked);
                break;
            case R.id.disableTimesSwitch:
                MyPrefs.savePrefsBoolean(this, "USE_DISABLE_TIMES", checked);
                // dim time views if times not used
                activationTimeView.setEnabled(checked);
                deactivationTimeView.setEnabled(checked);

                // Refreshes the status text straight away instead of waiting up to a second for
                // the next update.
                roundBtnState.setButtonStatusText(this, myAlarmController);
                break;
            case R.id.ownPatternSwitch:
                // Runs before saving so that bad field text can't reach the preferences when the
                // pattern is switched on.
                this.checkRange();  // before save own pattern prefs
                MyPrefs.savePrefsBoolean(this, "OWN_PATTERN", checked);
                ownPatternEnabled(checked);
                // When the pattern is switched off, the values in the fields are not saved, and
                // the stored ones are kept.
                if (checked) { // only when ownPattern enabled
                    this.saveOwnIntervalPrefs();
                }
                // Runs in both directions, so the alarm restarts on either the own interval or the
                // normal one.
                MyAlarmController.resetAlarm(this); // restart alarm with new interval
                break;
        }
    }


    /**
     * Enables or disables both numeric fields and both set buttons together.
     */
    private void ownPatternEnabled(boolean checked) {
        editTextInterval.setEnabled(checked);
        buttonSetInterval.setEnabled(checked);
        editTextBeepAmount.setEnabled(checked);
        buttonSetBeepAmount.setEnabled(checked);
    }

    public void showTimePickerDialog(String code) {
        TimePickerFragment newFragment = new TimePickerFragment();
        newFragment.setContext(this, code);
        newFragment.show(getSupportFragmentManager(), "timePicker");
    }

    // new time chosen in the time picker dialog
    public void newTimePicked(int hourOfDay, int minute, String code) {
        // Only the two codes sent by onClick are handled, and any other code is ignored without
        // saving anything. Hour and minute are stored as separate ints, and the label is
        // reformatted from the picked values.
        if (code.equals("activation")) {
            Log.v("pantstime", "new activation time " + hourOfDay + " " + minute);
            MyPrefs.savePrefsInt(this, MyConfig.ACTIVATION_HOUR, hourOfDay);
            MyPrefs.savePrefsInt(this, MyConfig.ACTIVATION_MINUTE, minute);
            textViewActivationTime.setText(MyTimeUtils.timeStringFormat(this, hourOfDay, minute));
        } else if (code.equals("deactivation")) {
            Log.v("pantstime", "new deactivation time " + hourOfDay + " " + minute);
            MyPrefs.savePrefsInt(this, MyConfig.DEACTIVATION_HOUR, hourOfDay);
            MyPrefs.savePrefsInt(this, MyConfig.DEACTIVATION_MINUTE, minute);
            textViewDeactivationTime.setText(MyTimeUtils.timeStringFormat(this, hourOfDay, minute));

        }
    }

    /**
     * Intermediate drag positions are ignored, so the volume is saved only once the touch ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int volume = seekBar.getProgress();
        // Saves the final slider position as an int. The value is read back in initLayout to
        // restore the slider.
        MyPrefs.savePrefsInt(this, "VOLUME", volume);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requests a 32-bit window pixel format once the window exists; the round button
        // background is dithered in initLayout.
        getWindow().setFormat(PixelFormat.RGBA_8888);

    }

    // check range of interval and beep amount, reset field to saved value if out of range
    private void checkRange() {
        // Reading the fields may also refill an empty field with its saved value. Unparsable text
        // comes back as 0, which falls into the reset branches below.
        int interval = this.readIntervalFromField();
        int beepAmount = this.readBeepAmountFromField();
        // The interval must be 1 to 60. Zero, negative numbers and the 0 returned for overlong
        // input all show a toast and restore the saved interval.
        if (interval <= 0 || interval > 60) {
            Toast.makeText(this, "Interval out of range (1-60)", Toast.LENGTH_LONG).show();
            editTextInterval.setText("" + MyPrefs.getPrefsInt(this, MyConfig.OWN_INTERVAL, MyConfig.OWN_INTERVAL_DEFAULT));
        }
        // The beep amount must be 1 to 10, checked on its own so that one bad field does not reset
        // the other.
        if (beepAmount <= 0 || beepAmount > 10) {
            Toast.makeText(this, "Beep Amount out of range (1-10)", Toast.LENGTH_LONG).show();
            editTextBeepAmount.setText("" + MyPrefs.getPrefsInt(this, MyConfig.BEEP_AMOUNT, MyConfig.BEEP_AMOUNT_DEFAULT));
        }
    }

    private void saveOwnIntervalPrefs() {
        // Reads the fields again rather than taking values from checkRange, so any text it has
        // just reset is what gets saved.
        int interval = this.readIntervalFromField();
        int beepAmount = this.readBeepAmountFromField();

        MyPrefs.savePrefsInt(this, "OWN_INTERVAL", interval);
        MyPrefs.savePrefsInt(this, "BEEP_AMOUNT", beepAmount);
    }

    // reads interval from field, set saved value if empty
    private int readIntervalFromField() {
        String text = String.valueOf(editTextInterval.getText()).trim();
        // Whitespace-only text counts as empty after the trim above.
        if(text.equals("")){
            // reset to saved value if empty, else might crash
            text = "" + MyPrefs.getPrefsInt(this, MyConfig.OWN_INTERVAL, MyConfig.OWN_INTERVAL_DEFAULT);
            editTextInterval.setText(text);
        }
        try {
            // Text that is too large for an int, such as 99999999999, throws and is caught below.
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return 0; // too long for an int, so out of range and reset by checkRange
        }
    }

    // reads beep amount from field, set saved value if empty
    private int readBeepAmountFromField() {
        // Same empty handling as the interval: blank text is replaced in the field by the saved
        // beep amount.
        String text = String.valueOf(editTextBeepAmount.getText()).trim();
        if(text.equals("")){
            // reset to saved value if empty, else might crash
            text = "" + MyPrefs.getPrefsInt(this, MyConfig.BEEP_AMOUNT, MyConfig.BEEP_AMOUNT_DEFAULT);
            editTextBeepAmount.setText(text);
        }
        try {
            // Parses the field's current text, which includes any saved value just written back
            // into it above.
            return Integer.valueOf(String.valueOf(editTextBeepAmount.getText()));
        } catch (NumberFormatException e) {
            return 0; // too long for an int, so out of range and reset by checkRange
        }
    }
}
