package gps.ils.vor.glasscockpit.activities.notam_Icao;

import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.notam.icao.NotamFilter;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;
import gps.ils.vor.glasscockpit.views.TitleBarView;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class NotamFilterActivity extends AppCompatActivity {

    public static final int DEFAULT_VALUE = 0;

    private boolean hideUi = false;

    private NotamFilter notamQuery = new NotamFilter();     // Currently edited query

    /**
     * All date and time fields are shown and picked in GMT, so the stored timestamps match the UTC
     * now used as a fallback.
     */
    private TimeZone timeZone = TimeZone.getTimeZone ("GMT");


    private int pickerThemeResId = android.app.AlertDialog.THEME_HOLO_DARK;


    /*********************************************************************
     *                             METHODS
     *********************************************************************/

    /**
     * Returns the query currently edited by the given activity.
     *
     * @param activity Filter activity
     *
     * @return Edited query
     */
    public static NotamFilter getNotamQuery (NotamFilterActivity activity) {
        return activity.notamQuery;
    }


    /**
     * Updates enabled state of time fields.
     */
    public final void updateTimeFieldsEnabled() {
        CheckBox c = (CheckBox) findViewById(R.id.useTimeFilter);
        boolean e = c.isChecked();

        findViewById(R.id.buttonDateFrom).setEnabled (e);
        findViewById(R.id.buttonTimeFrom).setEnabled (e);
        findViewById(R.id.buttonDateTo).setEnabled (e);
        findViewById(R.id.buttonTimeTo).setEnabled (e);
    }


    /**
     * Returns calendar with date/time parameters taken from timestamp,
     * formatted for use in time zone given globally by timeZone field.
     *
     * @param ts Time stamp
     *
     * @return Calendar
     */
    public final Calendar getCalendar (long ts) {
        // A timestamp of zero or less means "not set", so pickers open at the current UTC time
        // instead of the epoch.
        if (ts <= 0) ts = AppUtils.getUtcNowMillis();
        Calendar cal = Calendar.getInstance (timeZone);
        cal.setTime (new Date (ts));

        return cal;
    }


    /**
     * Sets texts of date button and time button for time period defined
     * by timestamp ts. If timestamp is zero or less, sets the texts
     * of both buttons to empty strings.
     *
     * @param ts Time stamp
     * @param dateResId Resource id of date button
     * @param timeResId Resource id of time button
     */
    public final void showDateTimeButtons (long ts, int dateResId, int timeResId) {
        // Unset times show blank buttons rather than the current time that getCalendar would
        // substitute.
        if (ts <= 0) {
            ((Button) findViewById(dateResId)).setText("");
            ((Button) findViewById(timeResId)).setText("");
            return;
        }

        Calendar cal = getCalendar (ts);

        ((Button) findViewById(dateResId)).setText(AppUtils.formatDate (cal));
        ((Button) findViewById(timeResId)).setText(AppUtils.formatHoursMinutes (
                cal.get (Calendar.HOUR_OF_DAY), cal.get (Calendar.MINUTE)));
    }


    /*********************************************************************
     *                          EVENT HANDLERS
     *********************************************************************/

    /**
     * Called before loading the context. Sets the BaseContext.
     *
     * @param baseContext BaseContext
     */
    @Override
    public final void attachBaseContext (Context baseContext) {
        super.attachBaseContext (ActivityHelper.applyLocale(baseContext));
    }


    /**
     * Called when activity is about to be created
     *
     * @param savedInstanceState State data from last activity invocation
     */
    @Override
    public final void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        hideUi = ActivityHelper.setupActivity (getClass().getName(), this,
                R.layout.activity_notam_filter, R.id.mainLayout, true);
        // Orientation follows the activity below this one in the stack.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_BEHIND);

        // Obtain query from bundle
        Intent intent = getIntent();

        // Without a query in the intent, the default empty filter and the layout's initial field
        // states stay in place.
        if (intent.hasExtra ("NotamQueryCreator.queryKey")) {
            Bundle bundle = intent.getExtras();
            String queryJson = bundle.getString ("NotamQueryCreator.queryKey");

            // A query that cannot be parsed is ignored and the fields keep their layout defaults.
            NotamFilter n = NotamFilter.fromJson (queryJson);

            if (n != null) {
                notamQuery = n;

                ((EditTextWithDelete) findViewById(R.id.IcaoIntCodesAll)).setText (
                        NotamFilter.join (n.allArr));

                ((EditTextWithDelete) findViewById(R.id.IcaoIntCodesAirport)).setText (
                        NotamFilter.join (n.airportArr));

                ((EditTextWithDelete) findViewById(R.id.IcaoIntCodesAirspaces)).setText (
                        NotamFilter.join (n.airspaceArr));

                ((EditTextWithDelete) findViewById(R.id.text)).setText (n.text);

                ((CheckBox) findViewById (R.id.useTimeFilter)).setChecked (n.useTimeFilter);
                showDateTimeButtons (n.timeFrom, R.id.buttonDateFrom, R.id.buttonTimeFrom);
                showDateTimeButtons (n.timeTo, R.id.buttonDateTo, R.id.buttonTimeTo);
                // Must run after the check box has been set, because the enabled state is read
                // from it.
                updateTimeFieldsEnabled();
            }
        }

        TitleBarView titleBarView = findViewById (R.id.titleBar);
        titleBarView.setListener (new NotamFilterButtonsListener (this));

        // The back press is handled by NotamFilterBackCallback, not by the default behaviour.
        getOnBackPressedDispatcher().addCallback(this, new NotamFilterBackCallback(this));
    }


    /**
     * Called when the OK button is tapped to confirm the filter parameters.
     * Validates the data and returns them to caller.
     *
     * @param v View that triggered the event
     */
    public void onOkPressed (View v) {
        // Close keyboard
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);

            // getCurrentFocus can return null when nothing has focus; the exception is caught so
            // that validation still runs.
            imm.hideSoftInputFromWindow (getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            // Closing the keyboard failed for some reason, but the rest
            // of this method must continue
        }

        // Validate the data and write into filter

        notamQuery.allArr.clear();
        // The lists are cleared before parsing so that codes from an earlier query or a failed
        // attempt are not kept.
        notamQuery.airportArr.clear();
        notamQuery.airspaceArr.clear();

        // The three lists are checked in order and the first bad one stops processing. Lists
        // already filled stay changed in notamQuery, but nothing is returned to the caller.
        if (! NotamFilter.addIcaoList (
                ((EditTextWithDelete)findViewById(R.id.IcaoIntCodesAll)).getText().toString(),
                notamQuery.allArr)) {
            InfoDialogManager.showToast (Toast.LENGTH_LONG, this,
                    getString(R.string.NotamQueryCreator_BadIcaoCodes));
            return;
        }
        else if (! NotamFilter.addIcaoList (
                ((EditTextWithDelete)findViewById(R.id.IcaoIntCodesAirport)).getText().toString(),
                notamQuery.airportArr)) {
            InfoDialogManager.showToast (Toast.LENGTH_LONG, this,
                    getString(R.string.NotamQueryCreator_BadIcaoCodes));
            return;
        }
        else if (! NotamFilter.addIcaoList (
                ((EditTextWithDelete)findViewById(R.id.IcaoIntCodesAirspaces)).getText().toString(),
                notamQuery.airspaceArr)) {
            InfoDialogManager.showToast (Toast.LENGTH_LONG, this,
                    getString(R.string.NotamQueryCreator_BadIcaoCodes));
            return;
        }

        notamQuery.text = ((EditTextWithDelete)findViewById(R.id.text)).getText().
                toString().trim();

        // Times are kept even when the filter is unchecked, so re-checking it brings the earlier
        // range back.
        notamQuery.useTimeFilter = ((CheckBox)findViewById (R.id.useTimeFilter)).isChecked();

        // Check whether "from" and "to" are in proper order
        if (notamQuery.timeFrom > 0 && notamQuery.timeTo > 0
                && notamQuery.timeFrom > notamQuery.timeTo) {

            // Swaps a reversed range, e.g. from 2000 and to 1000 become from 1000 and to 2000. The
            // swap happens only when both ends are set, so an open-ended range keeps its single
            // bound.
            long t = notamQuery.timeFrom;
            notamQuery.timeFrom = notamQuery.timeTo;
            notamQuery.timeTo = t;
        }

        // Return result
        Intent intent = new Intent();
        // The query travels as JSON under the same key it arrived with, so the caller reads it
        // back the same way.
        intent.putExtra ("NotamQueryCreator.queryKey", NotamFilter.toJson (notamQuery));
        setResult (RESULT_OK, intent);

        finish();
    }


    /**
     * Called when the Cancel button is tapped to cancel the query.
     *
     * @param v View that triggered the event
     */
    public void onCancelPressed (View v) {
        // Returns RESULT_CANCELED, so the caller keeps its existing query.
        finish();         // Returns RESULT_CANCELED
    }

    /** Called when value of useTimeFilter check box is changed. */
    public void onUseTimeFilterPressed(View v) {
        updateTimeFieldsEnabled();
    }


    /**
     * Called when Date From button is pressed.
     * Shows the date picker dialog.
     *
     * @param view View (button) that triggered the event.
     */
    public void onButtonDateFromPressed (View view) {
        // An unset "from" time opens the picker at the current UTC date.
        Calendar calendar = getCalendar (notamQuery.timeFrom);

        DatePickerDialog dialog = new DatePickerDialog (this, pickerThemeResId,
                new NotamFilterFromDateListener (this),
                calendar.get (Calendar.YEAR),
                calendar.get (Calendar.MONTH),
                calendar.get (Calendar.DAY_OF_MONTH));

        dialog.show();
    }


    /**
     * Called when Date To button is pressed.
     * Shows the date picker dialog.
     *
     * @param view View (button) that triggered the event.
     */
    public void onButtonDateToPressed (View view) {
        Calendar calendar = getCalendar (notamQuery.timeTo);

        DatePickerDialog dialog = new DatePickerDialog (this, pickerThemeResId,
                new NotamFilterToDateListener (this),
                calendar.get (Calendar.YEAR),
                calendar.get (Calendar.MONTH),
                calendar.get (Calendar.DAY_OF_MONTH));

        dialog.show();
    }


    /**
     * Called when Time From button is pressed.
     * Shows the time picker dialog.
     *
     * @param view View (button) that triggered the event.
     */
    public void onButtonTimeFromPressed (View view) {
        // Passing true shows the time picker in 24-hour format.
        Calendar calendar = getCalendar (notamQuery.timeFrom);
        (new TimePickerDialog (this, pickerThemeResId,
                new NotamFilterFromTimeListener (this),
                calendar.get (Calendar.HOUR_OF_DAY),
                calendar.get (Calendar.MINUTE), true)).show();
    }


    /**
     * Called when Time To button is pressed.
     * Shows the time picker dialog.
     *
     * @param view View (button) that triggered the event.
     */
    public void onButtonTimeToPressed (View view) {
        Calendar calendar = getCalendar (notamQuery.timeTo);
        (new TimePickerDialog (this, pickerThemeResId,
                new NotamFilterToTimeListener (this),
                calendar.get (Calendar.HOUR_OF_DAY),
                calendar.get (Calendar.MINUTE), true)).show();
    }


}
