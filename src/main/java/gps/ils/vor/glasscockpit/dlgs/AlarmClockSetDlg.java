/*
 * Lets the user pick a time of day for a DTA time or an alarm clock, in UTC or local time, and
 * returns it as UTC through OnTimeChangedListener. The dialog keeps the choice in mUTCTime, which
 * getAlarmString reads as milliseconds from midnight UTC. The picker listener converts each user
 * change into it, SetPicker converts it back for display whenever the UTC or local choice changes,
 * and getAlarmString turns it into the time remaining from now. OK hands mUTCTime, the message
 * text and the UTC choice to the listener and closes. A static flag shared by all instances
 * records whether one is open.
 */
package gps.ils.vor.glasscockpit.dlgs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.route.RouteWpt;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.Tools;

import java.util.Calendar;
import java.util.TimeZone;

public class AlarmClockSetDlg extends Dialog implements View.OnClickListener {
    /**
     * Set at the end of onCreate, and cleared by FinishDlg, by detaching from the window or by
     * resetOpened.
     */
    private static boolean mIsOpened = false;
    private Context mOwnerContext;
    private long mUTCTime;
    private boolean mIsUTC;
    private OnTimeChangedListener mListener;
    private int mType;
    private String mMsg;
    /**
     * Guard for mTimePickerListener; it is false while SetPicker writes to the picker.
     */
    private boolean mEnableTimeChangeEvent = true;
    private boolean mHideUI = false;
    /**
     * On each user change, the picked hour i and minute j are turned into UTC. They are taken as
     * UTC when the UTC radio is checked and converted from local time otherwise. The
     * remaining-time label is then refreshed.
     */
    private TimePicker.OnTimeChangedListener mTimePickerListener = new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker timePicker, int i, int j) {
            if (mEnableTimeChangeEvent) {
                RadioButton rb = (RadioButton) findViewById(R.id.rbUTC);
                if (rb.isChecked())
                    mUTCTime = RouteWpt.getTime(i, j);
                else
                    mUTCTime = RouteWpt.GetUtcTimeFromLt(i, j);

                ((TextView) findViewById(R.id.alarmInfo)).setText(AlarmClockSetDlg.getAlarmString(mOwnerContext, mUTCTime));
            }
        }
    };

    /**
     * These select the layout and heading in onCreate; only these two values choose a layout.
     */
    public static final int TYPE_DTA = 1;
    public static final int TYPE_ALARM_CLOCK = 2;

    public AlarmClockSetDlg(Context context, long timeUTC, boolean isUTC, int nType, String msg,
                            OnTimeChangedListener listener, boolean hideUI) {
        super(context);
        mOwnerContext = context;
        mIsUTC = isUTC;
        mUTCTime = timeUTC;
        mType = nType;
        mListener = listener;
        mMsg = msg;
        mHideUI = hideUI;

        // A touch outside cannot close the dialog, so it closes only through OK, cancel or back.
        setCanceledOnTouchOutside(false);
        Tools.registerOnBack(this, new Runnable() {
            @Override
            public void run() {
                FinishDlg();
            }
        });
    }

    /**
     * Clears the open flag itself before dismissing, and swallows any exception from dismiss.
     */
    private void FinishDlg() {
        mIsOpened = false;
        try {
            dismiss();
        }
        catch (Exception e) {
        }
    }

    public static boolean IsAlreadyOpened() {
        return mIsOpened;
    }

    /**
     * mListener is called without a null check, so a listener is required whenever OK can be
     * pressed. The time passed is always UTC; the flag only reports which radio was selected.
     */
    private void OK() {
        RadioButton rb = (RadioButton) findViewById(R.id.rbUTC);
        mListener.TimeChanged(mUTCTime, ((EditText) findViewById(R.id.message)).getText().toString(), rb.isChecked());
        FinishDlg();
    }

    /**
     * Shows mUTCTime in the selected zone without changing it. For local time, the value is first
     * shifted from GMT to the device's default zone.
     */
    private void SetPicker() {
        long t = mUTCTime;
        if (((RadioButton) findViewById(R.id.rbLT)).isChecked()) {
            t = NavigationEngine.getHourMinute(mUTCTime, TimeZone.getTimeZone("GMT"), TimeZone.getDefault());
        }
        // suppress the picker listener while the time is set programmatically
        mEnableTimeChangeEvent = false;
        TimePicker tp = (TimePicker) findViewById(R.id.timePicker1);
        // Without the guard, setting the hour and then the minute would fire the listener between
        // the two calls and rebuild mUTCTime from the new hour and the old minute.
        tp.setCurrentHour(RouteWpt.getHour(t));
        tp.setCurrentMinute(RouteWpt.getMinute(t));
        mEnableTimeChangeEvent = true;
    }

    /**
     * Reads utcTime as milliseconds from midnight UTC and places that hour and minute on today's
     * GMT date. If that moment has passed, it moves it a day on, and the formatted difference from
     * the current UTC is the time until the alarm. Example: utcTime 5,400,000 gives 01:30; at
     * 23:00 UTC, today's 01:30 is past, so the next day's is used and 2 h 30 min remain.
     */
    public static String getAlarmString(Context context, long utcTime) {
        long utc = NavigationEngine.getUTC();
        Calendar tmr = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        int hour = (int) (utcTime / (3600 * 1000));
        int minute = (int) (utcTime % (3600 * 1000) / (60 * 1000));
        tmr.set(Calendar.HOUR_OF_DAY, hour);
        tmr.set(Calendar.MINUTE, minute);
        tmr.set(Calendar.SECOND, 0);
        long alarm = tmr.getTimeInMillis();
        if (alarm < utc)
            alarm += (24 * 3600 * 1000);
        long delta = (alarm - utc);
        return RouteWpt.formatTimeToStringHMS(context, delta);
    }

    public static void resetOpened() {
        mIsOpened = false;
    }

    @Override
    public void onBackPressed() {
        FinishDlg();
    }

    /**
     * Radio clicks only redisplay the picker; the stored UTC time stays the same when switching
     * between UTC and local.
     */
    @Override
    public void onClick(View view) {
        if (view == findViewById(R.id.cancelButton)) {
            FinishDlg();
            return;
        }
        if (view == findViewById(R.id.okButton)) {
            OK();
            return;
        }
        if (view == findViewById(R.id.rbUTC)) {
            SetPicker();
            return;
        }
        if (view == findViewById(R.id.rbLT)) {
            SetPicker();
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The DTA layout hides the alarm info row, and only the alarm layout pre-fills the
        // message.
        switch (mType) {
            case TYPE_DTA:
                setContentView(R.layout.dlg_alarm_clock_set_dta);
                ((TextView) findViewById(R.id.headingInfo)).setText(R.string.timeSet_DTATime);
                ((LinearLayout) findViewById(R.id.alarmInfoLayout)).setVisibility(View.GONE);
                break;
            case TYPE_ALARM_CLOCK:
                setContentView(R.layout.dlg_alarm_clock_set_alarm);
                ((TextView) findViewById(R.id.headingInfo)).setText(R.string.timeSet_AlarmClock);
                if (mMsg != null) {
                    ((EditText) findViewById(R.id.message)).setText(mMsg);
                }
                break;
        }

        TimePicker tp = (TimePicker) findViewById(R.id.timePicker1);
        tp.setIs24HourView(true);
        tp.setOnTimeChangedListener(mTimePickerListener);
        tp.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        // The radio is checked before SetPicker runs, because SetPicker reads rbLT to decide
        // whether to convert to local time.
        if (mIsUTC) {
            ((RadioButton) findViewById(R.id.rbUTC)).setChecked(true);
        } else
            ((RadioButton) findViewById(R.id.rbLT)).setChecked(true);
        SetPicker();
        ((RadioButton) findViewById(R.id.rbUTC)).setOnClickListener(this);
        ((RadioButton) findViewById(R.id.rbLT)).setOnClickListener(this);

        ((ImageButton) findViewById(R.id.cancelButton)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.okButton)).setOnClickListener(this);

        ((TextView) findViewById(R.id.alarmInfo)).setText(getAlarmString(mOwnerContext, mUTCTime));

        // Set only after the layout and listeners are in place.
        mIsOpened = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsOpened = false;
    }

    @Override
    public void show() {
        // The window is non-focusable while it appears so the system UI can be hidden on its decor
        // view; focus is allowed again afterwards so the picker and buttons still respond.
        if (mHideUI) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideAndroidUi(w.getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else
            super.show();
    }

    /**
     * Called from OK: timeUTC is the chosen time in UTC, msg is the message field's text, and
     * isUTC reports whether UTC was selected.
     */
    public interface OnTimeChangedListener {
        void TimeChanged(long timeUTC, String msg, boolean isUTC);
    }
}
