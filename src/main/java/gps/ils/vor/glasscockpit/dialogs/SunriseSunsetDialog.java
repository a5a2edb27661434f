/*
 * Shows sunrise and sunset times for a coordinate and date that the user enters, in either UTC or
 * local time. onCreate fills in the coordinate fields, the date picker and the UTC/LT segment,
 * wires up the listeners and then calls updateSunTimes. updateSunTimes reads the views, builds a
 * SunCalculator with an hour offset and writes the results through setTimeLabels. A static flag
 * records whether a dialog is open; onCreate sets it last, and dismissal, OK, detach or markClosed
 * clear it.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.alanvan.segmented_control.SegmentedControlButton;
import com.alanvan.segmented_control.SegmentedControlGroup;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.SunCalculator;
import android.app.Activity;
import gps.ils.vor.glasscockpit.tools.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class SunriseSunsetDialog extends Dialog implements View.OnClickListener {
    private float mLatitude;
    private float mLongitude;
    private boolean showUTC;
    private boolean initShowUTC;
    /**
     * Becomes true once the user clicks the daylight-saving checkbox. After that,
     * syncDaylightSaving no longer overwrites the checkbox for the rest of this dialog's life.
     */
    private boolean dstManual = false;

    /**
     * Static, so it is shared by every instance and survives the dialog that set it.
     */
    private static boolean mIsOpened;

    public SunriseSunsetDialog(Activity activity, float latitude, float longitude, boolean initShowUTC) {
        super(activity);
        // Content view will be set in onCreate() method.
        mLatitude = latitude;
        mLongitude = longitude;
        this.initShowUTC = initShowUTC;
        // initShowUTC is kept separately because onCreate uses it to choose the date picker's
        // starting time zone, while showUTC changes as the user toggles the segment.
        showUTC = this.initShowUTC;
        AppUtils.setBackCallback(this, () -> dismissDialog());
    }

    public static boolean isShowingUtc(SunriseSunsetDialog dialog) {
        return dialog.showUTC;
    }

    public static boolean isOpened() {
        return mIsOpened;
    }

    public static void markClosed() {
        mIsOpened = false;
    }

    /**
     * Clears every result label first, so invalid coordinates leave the dialog blank rather than
     * showing stale times.
     */
    public final void updateSunTimes() {
        ((TextView) findViewById(R.id.sunrisetext)).setText("");
        ((TextView) findViewById(R.id.sunsettext)).setText("");
        ((TextView) findViewById(R.id.sunriseUnit)).setText("");
        ((TextView) findViewById(R.id.sunsetUnit)).setText("");
        ((TextView) findViewById(R.id.additionalInfo)).setText("");
        ((TextView) findViewById(R.id.additionalInfo)).setText("");
        double[] latLon = AppUtils.getCoordinatesFromViews(getContext(), getWindow().getDecorView().
                        getRootView(),
                R.id.editLatitude, R.id.editLongitude, -1, -1, -1);
        // Returns early on unparsable coordinates, after the labels have already been emptied.
        if (latLon == null)
            return;
        double lat = latLon[0];
        double lon = latLon[1];
        CheckBox dstCb = findViewById(R.id.daySavingTime);
        double timeShift = 0;//In UTC mode it is 0.
        if (!showUTC) {
            TimeZone timeZone = TimeZone.getDefault();
            int timeShiftMillis = timeZone.getRawOffset();
            // getRawOffset excludes daylight saving, so the checkbox adds one hour. For example, a
            // raw offset of 3600000 ms with the box checked gives 1.0 + 1 = 2.0 hours.
            timeShift = timeShiftMillis / 3600000.0 + (dstCb.isChecked() ? 1:0);
        }
        Calendar calendarGmt = Calendar.getInstance (TimeZone.getTimeZone ("GMT"));
        DatePicker datePicker = findViewById(R.id.datePicker1);
        // Only the year, month and day are set. The hour, minute and second keep the current time
        // from getInstance.
        calendarGmt.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        Date date = calendarGmt.getTime();
        SunCalculator sunCalculator = new SunCalculator(lat, lon, date, timeShift);
        setTimeLabels(sunCalculator.hasSunrise(), R.id.sunrisetext, R.id.sunriseUnit, sunCalculator.getSunrise());
        setTimeLabels(sunCalculator.hasSunset(), R.id.sunsettext, R.id.sunsetUnit, sunCalculator.getSunset());
        TextView infoTextView = findViewById(R.id.additionalInfo);
        // Polar day and polar night are reported in the info line. In every other case that line
        // is hidden.
        if (sunCalculator.isSunAllDay()) {
            infoTextView.setText(R.string.ssSR_SunAllDay);
            infoTextView.setVisibility(View.VISIBLE);
        }
        else if (sunCalculator.isNightAllDay()) {
            infoTextView.setText(R.string.ssSR_NightAllDay);
            infoTextView.setVisibility(View.VISIBLE);
        }
        else
            infoTextView.setVisibility(View.GONE);
    }

    /**
     * Clears the flag before dismissing, and ignores any exception thrown by dismiss.
     */
    public final void dismissDialog() {
        mIsOpened = false;
        try {
            dismiss();
        } catch (Exception e) { }
    }

    public final void syncDaylightSaving() {
        if (dstManual)
            return;
        TimeZone timeZone = TimeZone.getDefault();
        DatePicker datePicker = findViewById(R.id.datePicker1);
        Calendar calendar = Calendar.getInstance (timeZone);
        // Checks noon of the picked date in the default zone, so the result reflects the middle of
        // that local day rather than its edges.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 12, 0, 0);
        Date date = calendar.getTime();
        ((CheckBox) findViewById(R.id.daySavingTime)).setChecked(timeZone.inDaylightTime(date));
    }

    /**
     * When isOK is false, both views are set to empty strings.
     */
    public final void setTimeLabels(boolean isOK, int timeStringView, int timeUnitView, Date date) {
        String timeStr = "", unitStr = "";
        if (isOK) {
            Calendar calendar = Calendar.getInstance (TimeZone.getTimeZone ("GMT"));
            calendar.setTime(date);
            int h = calendar.get(Calendar.HOUR_OF_DAY);
            int m = calendar.get(Calendar.MINUTE);
            // Only the minutes are zero-padded, so 7 h 5 min becomes "7:05" and the hour is never
            // padded.
            timeStr = h + ":" + (m<10 && m>=0? StringUtils.withPrefix(m, "0"):StringUtils.withPrefix(m, ""));
            unitStr = getContext().getString(showUTC ? R.string.unit_UTC : R.string.unit_LT);
        }
        TextView textView = findViewById(timeStringView);
        textView.setText(timeStr);
        textView = findViewById(timeUnitView);
        textView.setText(unitStr);
    }

    public final void setUtcMode(boolean utcMode) {
        showUTC = utcMode;
        int norm_color = getContext().getColor(R.color.textview_text_normal);
        int sel_color = getContext().getColor(R.color.selected_color);
        ((SegmentedControlButton)findViewById(R.id.segmentUtc)).setTextColor(utcMode ? sel_color : norm_color);
        ((SegmentedControlButton)findViewById(R.id.segmentLt)).setTextColor(!utcMode ? sel_color : norm_color);
        // In UTC mode the offset is fixed at 0, so the checkbox is hidden there. Switching back to
        // local time resyncs it unless the user has already set it by hand.
        findViewById(R.id.daySavingTime).setVisibility(showUTC ? View.GONE:View.VISIBLE);
        if (!showUTC)
            syncDaylightSaving();
    }

    @Override
    public final void onBackPressed() { dismissDialog(); }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        switch(id) {
            // Falls through on purpose: a click on the checkbox marks it as manual and then
            // recomputes the times as in the default case.
            case R.id.daySavingTime:
                dstManual = true;
            default:
                updateSunTimes();
                break;
            // Besides the checkbox, the OK button is the only view registered with this listener
            // in onCreate.
            case R.id.okButton:
                mIsOpened = false;
                dismissDialog();
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// Hides title bar
        setContentView(R.layout.dlg_sunrise_sunset);
        // For MGRS the longitude row is hidden and the latitude label is renamed to the format's
        // name.
        if (AppUtils.isMgrsFormat(FIFActivity.coordinateUnit)) {
            ((TableRow)findViewById(R.id.longitudeRow)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.latLabel)).setText(AppUtils.getCoordFormatName(FIFActivity.coordinateUnit, true));
        }
        AppUtils.setCoordinateViews(getWindow().getDecorView().getRootView(), R.id.editLatitude,
                R.id.editLongitude, mLatitude, mLongitude);
        findViewById(R.id.okButton).setOnClickListener(this);
        ((CheckBox) findViewById(R.id.daySavingTime)).setOnClickListener(this);
        DatePicker datePicker = findViewById(R.id.datePicker1);
        // The picker starts on today's date in GMT when opened in UTC mode, otherwise on the local
        // date. Near midnight these can differ by a day.
        TimeZone timeZone = initShowUTC? TimeZone.getTimeZone ("GMT"): TimeZone.getDefault();
        Calendar calendar = Calendar.getInstance(timeZone);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {//Updates
                    // displayed results when new date is selected
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        syncDaylightSaving();
                        updateSunTimes();
                    }
                });
        SegmentedControlGroup timeTypeGroup = this.findViewById(R.id.timeTypeSegment);
        // Index 0 is UTC and index 1 is LT. setUtcMode is then called directly to colour the
        // segments and set the checkbox's visibility.
        timeTypeGroup.setSelectedIndex(showUTC?0:1, false);
        setUtcMode(showUTC);
        timeTypeGroup.setOnSelectedOptionChangeCallback(new SunUtcToggleListener(this));
        ((EditText)findViewById(R.id.editLongitude)).addTextChangedListener(new SunTimesTextWatcher(this));
        ((EditText)findViewById(R.id.editLatitude)).addTextChangedListener(new SunTimesTextWatcher(this));
        updateSunTimes();
        // The open flag is set only after all setup and the first calculation have finished.
        mIsOpened = true;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Also clears the flag when the window goes away without passing through dismissDialog.
        mIsOpened = false;
    }
}
