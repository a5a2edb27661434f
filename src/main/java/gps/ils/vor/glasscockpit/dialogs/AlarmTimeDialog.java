/*
 * Shows a 24-hour time picker for choosing either a DTA time or an alarm-clock time with a
 * message, and hands the chosen millisecond value to an ItemChosenListener when OK is pressed. The
 * value lives in mUTCTime, and updateTimePicker displays it either as stored or converted to local
 * time, depending on the UTC/LT radio buttons. While it writes the picker, updateTimePicker clears
 * mEnableTimeChangeEvent. Other classes reach the private fields through the static accessors, and
 * setUtcTime is the only way the stored value changes after construction. A static flag records
 * whether an instance is currently open.
 */
package gps.ils.vor.glasscockpit.dialogs;

import androidx.appcompat.app.AppCompatActivity;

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
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.NavigationState;

import java.util.Calendar;
import java.util.TimeZone;

public final class AlarmTimeDialog extends Dialog implements View.OnClickListener {
    private ItemChosenListener mListener;
    private Context mOwnerContext;
    private long mUTCTime;
    private boolean mIsUTC;
    /**
     * Static, so every instance shares it: set true at the end of onCreate and cleared by
     * closeDialog, clearOpenedFlag and onDetachedFromWindow.
     */
    private static boolean mIsOpened = false;
    private String mMsg;
    /**
     * False only inside updateTimePicker while the picker is being set from code; others read it
     * through isTimeChangeEventEnabled.
     */
    private boolean mEnableTimeChangeEvent = true;
    /**
     * Holds TYPE_DTA or TYPE_ALARM_CLOCK, which selects the layout and heading in onCreate.
     */
    private int mType;

    public final static int TYPE_DTA = 1;
    public final static int TYPE_ALARM_CLOCK = 2;
    private boolean mHideUI;


    /**
     * These static accessors let other classes in the package read and write this dialog's private
     * state.
     */
    public static boolean isTimeChangeEventEnabled(AlarmTimeDialog dialog) {
        return dialog.mEnableTimeChangeEvent;
    }

    public static Context getOwnerContext(AlarmTimeDialog dialog) {
        return dialog.mOwnerContext;
    }

    public static long getUtcTime(AlarmTimeDialog dialog) {
        return dialog.mUTCTime;
    }

    public static void setUtcTime(AlarmTimeDialog dialog, long utcTime) {
        dialog.mUTCTime = utcTime;
    }

    /**
     * Treats the argument as a time of day in milliseconds, keeps only its hours and minutes, and
     * puts them on the current GMT calendar date; if that moment is earlier than
     * NavigationState.getUtc(), the next day's occurrence is used. Example: 23,400,000 ms gives
     * 06:30; at 07:00 UTC that is behind, so the result is 06:30 + 24 h − 07:00 = 23 h 30 min.
     */
    public static String formatRemainingTime(Context context, long mTargetRemainingTime) {
        long remainingTime;
        long currentUTCTime = NavigationState.getUtc();
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        int hours = (int) (mTargetRemainingTime / 3600000l);
        int minutes = (int) ((mTargetRemainingTime % 3600000l) / 60000l);
        cal.set(Calendar.HOUR_OF_DAY, hours);
        cal.set(Calendar.MINUTE, minutes);
        cal.set(Calendar.SECOND, 0);

        long targetLastingUtcTime = cal.getTimeInMillis();

        if (currentUTCTime <= targetLastingUtcTime) {
            remainingTime = targetLastingUtcTime - currentUTCTime;
        } else {
            // 86,400,000 ms is one day, which moves a target already passed today to tomorrow.
            remainingTime = (targetLastingUtcTime + 86400000l) - currentUTCTime;
        }

        return Waypoint.formatHhMmSs(context, remainingTime);
    }

    /**
     * The open flag is cleared before dismiss, and any exception from dismiss is ignored.
     */
    public void closeDialog() {
        mIsOpened = false;

        try {
            dismiss();
        } catch (Exception e) {
        }
    }

    public static void clearOpenedFlag() {
        mIsOpened = false;
    }

    public static boolean isOpened() {
        return mIsOpened;
    }

    /**
     * hideUI selects the unfocused show path in show(); touches outside the dialog do not close
     * it.
     */
    public AlarmTimeDialog(AppCompatActivity context, long utcTime, boolean isUTC, int type, String msg, ItemChosenListener listener, boolean hideUI) {
        super(context);
        mOwnerContext = context;
        mIsUTC = isUTC;
        mUTCTime = utcTime;
        mType = type;
        mListener = listener;
        mMsg = msg;
        mHideUI = hideUI;
        setCanceledOnTouchOutside(false);
        AppUtils.setBackCallback(this, new DialogDispatchRunnable(2, this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // TYPE_DTA hides the row that shows the remaining time; TYPE_ALARM_CLOCK prefills the
        // message field only when msg is not null.
        switch (mType) {
            case TYPE_DTA:
                setContentView(R.layout.dlg_alarm_clock_set_dta);
                ((TextView) findViewById(R.id.headingInfo)).setText(R.string.timeSet_DTATime);
                // Removing AlarmInfoLayout when DTA
                LinearLayout dlgLayout = (LinearLayout) findViewById(R.id.alarmInfoLayout);
                dlgLayout.setVisibility(View.GONE);
                break;
            case TYPE_ALARM_CLOCK:
                setContentView(R.layout.dlg_alarm_clock_set_alarm);
                ((TextView) findViewById(R.id.headingInfo)).setText(R.string.timeSet_AlarmClock);
                if (mMsg != null) {
                    ((EditText) findViewById(R.id.message)).setText(mMsg);
                }
                break;
        }

        TimePicker tp = ((TimePicker) findViewById(R.id.timePicker1));
        tp.setIs24HourView(true);
        tp.setOnTimeChangedListener(mTimePickerListener);
        // Stops the picker's child views from taking focus.
        tp.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        if (mIsUTC) {
            ((RadioButton) findViewById(R.id.rbUTC)).setChecked(true);
        } else {
            ((RadioButton) findViewById(R.id.rbLT)).setChecked(true);
        }
        // Called after a radio button is checked, because updateTimePicker reads rbLT to decide
        // whether to convert.
        updateTimePicker();

        ((RadioButton) findViewById(R.id.rbUTC)).setOnClickListener(this);
        ((RadioButton) findViewById(R.id.rbLT)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.cancelButton)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.okButton)).setOnClickListener(this);

        TextView tv = ((TextView) findViewById(R.id.alarmInfo)); // Remaining Time text_label layout
        // The remaining time is computed from mUTCTime once here and is not updated again in this
        // class.
        tv.setText(AlarmTimeDialog.formatRemainingTime(mOwnerContext, mUTCTime));

        mIsOpened = true;
    }

    /**
     * Converts mUTCTime with NavigationState.convertUtcToLocal when LT is checked, then splits it
     * into whole hours and minutes. Example: 45,000,000 ms is 45,000 s, giving 12 hours and
     * (45,000 mod 3,600) / 60 = 30 minutes.
     */
    public void updateTimePicker() {
        long time = mUTCTime;
        long localTime;

        if (((RadioButton) findViewById(R.id.rbLT)).isChecked()) {
            TimeZone utcTimeZone = TimeZone.getTimeZone("GMT");
            TimeZone defaultTimeZone = TimeZone.getDefault();
            localTime = NavigationState.convertUtcToLocal(time, utcTimeZone, defaultTimeZone);
        } else {
            localTime = time;
        }

        // The picker is written with the flag false, so anything checking isTimeChangeEventEnabled
        // can tell these writes from user changes; the flag is set back to true right after.
        mEnableTimeChangeEvent = false;

        TimePicker tp = ((TimePicker) findViewById(R.id.timePicker1));
        int hours = (int) ((localTime / 1000l) / 3600l);
        int minutes = (int) (((localTime / 1000l) % 3600l) / 60l);
        tp.setCurrentHour(hours);
        tp.setCurrentMinute(minutes);
        mEnableTimeChangeEvent = true;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the results of findViewById.
        if (v == findViewById(R.id.cancelButton)) {
            closeDialog();
        } else if (v == findViewById(R.id.okButton)) {
            RadioButton rb = ((RadioButton) findViewById(R.id.rbUTC));
            String alarmMsg = ((EditText) findViewById(R.id.message)).getText().toString();
            rb.isChecked();
            // Passes the stored mUTCTime, not a fresh read of the picker, together with the
            // message text.
            mListener.onItemChosen(mUTCTime, alarmMsg);
            closeDialog();
        } else if (v == findViewById(R.id.rbUTC)) {
            // Switching between UTC and LT only redisplays the same stored value in the other time
            // base; mUTCTime is left unchanged.
            updateTimePicker();
        } else if (v == findViewById(R.id.rbLT)) {
            updateTimePicker();
        }
    }

    @Override
    public void onBackPressed() {
        closeDialog();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the open flag however the dialog went away, including paths that skip
        // closeDialog.
        mIsOpened = false;
    }

    private TimePicker.OnTimeChangedListener mTimePickerListener = new TimeChangeListener(this);

    @Override
    public void show() {

        // The window is shown without focus, the system UI is hidden on its decor view, and only
        // then is the not-focusable flag cleared so the dialog can take input.
        if (mHideUI) {
            Window dialogWindow = getWindow();
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else
            super.show();

    }
}
