/*
 * Date picker callback for the takeoff time. It merges the picked date with the stored takeoff
 * time, saves the result, redraws the from-date and from-time buttons, and recalculates the total
 * duration.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.app.DatePickerDialog;
import android.widget.Button;
import android.widget.DatePicker;

import gps.ils.vor.glasscockpit.R;

public final class TakeoffDateSetListener implements DatePickerDialog.OnDateSetListener {
    final LogbookEdit logbookEdit;

    public TakeoffDateSetListener(LogbookEdit logbookEdit) {
        this.logbookEdit = logbookEdit;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months are zero-based, 0 to 11. The current takeoff time is passed in so
        // combineDateWithTime can keep its time-of-day part.
        LogbookEdit.getLogBookItem(logbookEdit).takeoffTime = LogbookEdit.combineDateWithTime(logbookEdit, year, month, dayOfMonth, LogbookEdit.getLogBookItem(logbookEdit).takeoffTime);
        logbookEdit.setDateTimeButtons(LogbookEdit.getLogBookItem(logbookEdit).takeoffTime, (Button) logbookEdit.findViewById(R.id.fromDate), (Button) logbookEdit.findViewById(R.id.fromTime));
        // Runs after the takeoff time is stored, so the total is computed from the new value.
        LogbookEdit.updateDurationTotal(logbookEdit);
    }
}
