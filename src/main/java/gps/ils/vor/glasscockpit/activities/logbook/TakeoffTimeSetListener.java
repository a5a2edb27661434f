/*
 * Time picker callback for the takeoff time. It merges the picked hour and minute with the stored
 * takeoff time, saves the result, and redraws the from-date and from-time buttons before
 * recalculating the total duration.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.app.TimePickerDialog;
import android.widget.Button;
import android.widget.TimePicker;

import gps.ils.vor.glasscockpit.R;

public final class TakeoffTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final LogbookEdit logbookEdit;

    public TakeoffTimeSetListener(LogbookEdit logbookEdit) {
        this.logbookEdit = logbookEdit;
    }

    @Override
    public final void onTimeSet(TimePicker view, int hours, int mins) {
        // TimePicker hours are 24-hour, 0 to 23. The stored takeoff time supplies the date part.
        LogbookEdit.getLogBookItem(logbookEdit).takeoffTime = LogbookEdit.combineTimeWithDate(logbookEdit, hours, mins, LogbookEdit.getLogBookItem(logbookEdit).takeoffTime);
        logbookEdit.setDateTimeButtons(LogbookEdit.getLogBookItem(logbookEdit).takeoffTime, (Button) logbookEdit.findViewById(R.id.fromDate), (Button) logbookEdit.findViewById(R.id.fromTime));
        LogbookEdit.updateDurationTotal(logbookEdit);
    }
}
