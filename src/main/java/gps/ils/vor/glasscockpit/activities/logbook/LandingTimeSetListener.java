/*
 * Time picker callback for the landing time. It merges the picked hour and minute with the stored
 * landing time, saves the result, redraws the to-date and to-time buttons, and then recalculates
 * the total duration.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.app.TimePickerDialog;
import android.widget.Button;
import android.widget.TimePicker;

import gps.ils.vor.glasscockpit.R;

public final class LandingTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final LogbookEdit logbookEdit;

    public LandingTimeSetListener(LogbookEdit logbookEdit) {
        this.logbookEdit = logbookEdit;
    }

    @Override
    public final void onTimeSet(TimePicker view, int hours, int mins) {
        // TimePicker gives hours in 24-hour form, 0 to 23.
        LogbookEdit.getLogBookItem(logbookEdit).landingTime = LogbookEdit.combineTimeWithDate(logbookEdit, hours, mins, LogbookEdit.getLogBookItem(logbookEdit).landingTime);
        logbookEdit.setDateTimeButtons(LogbookEdit.getLogBookItem(logbookEdit).landingTime, (Button) logbookEdit.findViewById(R.id.toDate), (Button) logbookEdit.findViewById(R.id.toTime));
        LogbookEdit.updateDurationTotal(logbookEdit);
    }
}
