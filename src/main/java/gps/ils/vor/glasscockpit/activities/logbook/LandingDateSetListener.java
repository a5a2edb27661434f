/*
 * Date picker callback for the landing time. It merges the picked date with the existing landing
 * time, writes the value back to the edited item, redraws the to-date and to-time buttons, and
 * recalculates the total duration.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.app.DatePickerDialog;
import android.widget.Button;
import android.widget.DatePicker;

import gps.ils.vor.glasscockpit.R;

public final class LandingDateSetListener implements DatePickerDialog.OnDateSetListener {
    final LogbookEdit logbookEdit;

    public LandingDateSetListener(LogbookEdit logbookEdit) {
        this.logbookEdit = logbookEdit;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker reports month as zero-based, 0 to 11.
        LogbookEdit.getLogBookItem(logbookEdit).landingTime = LogbookEdit.combineDateWithTime(logbookEdit, year, month, dayOfMonth, LogbookEdit.getLogBookItem(logbookEdit).landingTime);
        logbookEdit.setDateTimeButtons(LogbookEdit.getLogBookItem(logbookEdit).landingTime, (Button) logbookEdit.findViewById(R.id.toDate), (Button) logbookEdit.findViewById(R.id.toTime));
        // Called after the landing time is stored, so the recalculation sees the new value.
        LogbookEdit.updateDurationTotal(logbookEdit);
    }
}
