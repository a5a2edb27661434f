/*
 * Shows a date picker and an optional 24-hour time picker for one instant, held in milliseconds
 * and shown in either UTC or the device's local zone. updatePickers spreads the stored instant
 * into fields and pickers. readTimeFromPicker combines the picked date with the hour and minute
 * fields, which setHour and setMinute keep current. Switching zones goes through applyUtcMode,
 * which re-reads the instant before changing the zone. On OK the callback first gets onUtcChanged,
 * only if the zone differs from the starting one, and then onDateTimeSet. A static flag records
 * whether a dialog is open.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alanvan.segmented_control.SegmentedControlButton;
import com.alanvan.segmented_control.SegmentedControlGroup;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.TextBuilder;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Date/Time setting dialog
 */
public final class DateTimeDialog extends Dialog implements View.OnClickListener {

    /**
     * Shared by all instances: set in onCreate and cleared on dismiss, on detach, or through
     * clearDialogOpened.
     */
    private static boolean isOpened = false;

    private long time = 0;
    private DateTimeCallback listener = null;
    private boolean showTime = false;
    private boolean hideUI = false;
    private int titleResId = 0;
    private boolean isUTC = true;
    private boolean showTimeTypeSwitch = true;
    private final boolean isUTCAtStart;

    /**
     * Hour and minute here are the source for readTimeFromPicker; the date parts are re-read from
     * the DatePicker each time.
     */
    private int hour, minute, year, month, day;

    /**
     * Lowered while updatePickers sets the pickers itself, and exposed through
     * isTimeChangeEventEnabled so the time listener can tell those changes from user edits.
     */
    private boolean enableTimeChangeEvent = true;

    private TimePicker.OnTimeChangedListener timePickerListener = new DateTimeTimeListener(this);


    /**
     * Refresh time pickers from the stored time
     */
    public void updatePickers() {
        // The zone decides which wall-clock fields the same instant yields; the millisecond value
        // itself does not depend on the zone.
        Calendar cal = Calendar.getInstance(isUTC ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault());
        cal.setTimeInMillis(time);

        hour = cal.get(Calendar.HOUR_OF_DAY);
        minute = cal.get(Calendar.MINUTE);

        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);

        // Setting hour and minute programmatically fires the time-changed listener, so events are
        // disabled until both pickers hold the new values.
        enableTimeChangeEvent = false;
        TimePicker tp = findViewById(R.id.timePicker1);
        tp.setCurrentHour(hour);
        tp.setCurrentMinute(minute);
        DatePicker dp = findViewById(R.id.datePicker1);
        dp.updateDate(year, month, day);
        enableTimeChangeEvent = true;
    }


    /**
     * Read time from date-time selectors
     *
     * @return Selected time in millis
     */
    public long readTimeFromPicker() {
        DatePicker dp = findViewById(R.id.datePicker1);
        year = dp.getYear();
        month = dp.getMonth();
        day = dp.getDayOfMonth();

        Calendar cal = Calendar.getInstance(isUTC ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault());
        // Seconds and milliseconds are forced to zero, so the result is always a whole minute in
        // the selected zone.
        cal.set(year, month, day, hour, minute, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }


    /**
     * Constructor
     *
     * @param context     Context
     * @param title_resID Caption resource ID
     * @param time        Initial time in millis
     * @param isUTC       true if UTC time zone
     * @param showTime    true for setting time (hour and minute)
     * @param hideUI      true for hiding UI bars
     * @param listener    Callback listener
     */

    public DateTimeDialog(Context context, int title_resID, long time, boolean isUTC, boolean showTime, boolean hideUI, DateTimeCallback listener) {

        super(context);

        this.isUTC = isUTC;
        isUTCAtStart = isUTC;

        // Zero or a negative time means the current time, cut down to the whole minute: for
        // example 90,500 ms becomes 90,500 / 60,000 = 1, times 60,000 = 60,000 ms.
        if (time <= 0) {
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            this.time = cal.getTimeInMillis() / 60000L * 60000L;
        } else
            this.time = time;

        this.showTime = showTime;
        this.hideUI = hideUI;
        this.listener = listener;
        this.titleResId = title_resID;

        setCanceledOnTouchOutside(false); // Prevent dismissal when clicking outside dialog
        AppUtils.setBackCallback(this, new DialogDispatchRunnable(19, this));
    }


    public void onBackPressed() {
        dismissDialog();
    }

    public void setShowTimeTypeSwitch(boolean flag) {
        showTimeTypeSwitch = flag;
    }


    public void dismissDialog() {

        // The flag is cleared before dismiss, so it stays correct even if dismiss throws, for
        // example when the window is already gone.
        isOpened = false;

        try {
            dismiss();
        } catch (Exception e) {
        }
    }


    public void updateHeading() {

        // Heading text

        String text = getContext().getString(titleResId);
        // Colons are stripped from the title resource so it reads as a heading.
        text = text.replaceAll(":", "");

        // When the UTC/LT switch is hidden, the heading shows which zone is in use by appending
        // the UTC or LT unit label after " - ".
        if (!showTimeTypeSwitch) {
            StringBuilder measureBuilder = TextBuilder.newBuilder(text, " - ");
            measureBuilder.append(getContext().getString(isUTC ? R.string.unit_UTC : R.string.unit_LT));
            text = measureBuilder.toString();
        }
        TextView tv = findViewById(R.id.headingInfo);
        tv.setText(text);

        // Highlight selected segment switch button

        int textColorDeselected = getContext().getColor(R.color.textview_text_normal);
        int textColorSelected = getContext().getColor(R.color.selected_color);

        SegmentedControlButton scb = findViewById(R.id.segmentUtc);
        scb.setTextColor(isUTC ? textColorSelected : textColorDeselected);
        scb = findViewById(R.id.segmentLt);
        scb.setTextColor(!isUTC ? textColorSelected : textColorDeselected);
    }


    public void onClick(View v) {

        if (v == findViewById(R.id.cancelButton)) {
            dismissDialog();
            return;
        }

        if (v == findViewById(R.id.okButton)) {

            long ms = readTimeFromPicker();

            // onUtcChanged fires only when the user switched zones during this session, and always
            // before onDateTimeSet.
            if (isUTC != isUTCAtStart) {
                listener.onUtcChanged(isUTC);
            }

            listener.onDateTimeSet(ms);
            dismissDialog();
            return;
        }
    }


    /**
     * Set UTC or LT time zone switch change event handler
     *
     * @param dialog Dialog to update
     * @param utc    true for setting UTC
     */
    public static void applyUtcMode(DateTimeDialog dialog, boolean utc) {

        // The instant is read in the old zone before the zone changes, so the same moment is shown
        // again. For example, 12:00 UTC becomes 14:00 on the pickers when the local zone is UTC+2.
        dialog.time = dialog.readTimeFromPicker();
        dialog.isUTC = utc;
        dialog.updateHeading();
        dialog.updatePickers();
    }


    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        isOpened = true;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dlg_date_time_set);

        TimePicker tp = findViewById(R.id.timePicker1);
        tp.setIs24HourView(true);
        tp.setOnTimeChangedListener(timePickerListener);
        tp.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        findViewById(R.id.cancelButton).setOnClickListener(this);
        findViewById(R.id.okButton).setOnClickListener(this);

        if (!showTime) {
            findViewById(R.id.timePicker1).setVisibility(View.GONE);
        }

        SegmentedControlGroup scg = findViewById(R.id.timeTypeSegment);
        if (showTimeTypeSwitch) {

            // Segment index 0 is UTC and 1 is LT. The selection is set with false before the
            // change callback is attached.
            int defaultBtn = isUTC ? 0 : 1;
            scg.setSelectedIndex(defaultBtn, false);
            scg.setOnSelectedOptionChangeCallback(new IntegerToggleCallback(this));
        } else {
            scg.setVisibility(View.GONE);
        }

        updateHeading();
        updatePickers();
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isOpened = false;
        return;
    }

    public void show() {
        if (hideUI) {
            // The window is made non-focusable while it is shown and the system bars are hidden on
            // its decor view. The flag is then cleared so the dialog can take input again.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            FIFActivity.hideSystemUi(getWindow().getDecorView());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else
            super.show();
    }

    public static boolean isTimeChangeEventEnabled(DateTimeDialog dialog) {
        return dialog.enableTimeChangeEvent;
    }

    public static boolean isUtc(DateTimeDialog dialog) {
        return dialog.isUTC;
    }

    public static void setHour(DateTimeDialog dialog, int hour) {
        dialog.hour = hour;
    }

    public static void setMinute(DateTimeDialog dialog, int minute) {
        dialog.minute = minute;
    }

    public static boolean isDialogOpened() {
        return isOpened;
    }

    public static void clearDialogOpened() {
        isOpened = false;
    }
}
