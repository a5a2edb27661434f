/*
 * Stores a picked duration, in milliseconds, directly as the edited item's total duration. It then
 * redraws the total-duration button from that stored value.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ValueListener;

public final class TotalDurationListener implements ValueListener {
    final LogbookEdit logbookEdit;

    public TotalDurationListener(LogbookEdit logbookEdit) {
        this.logbookEdit = logbookEdit;
    }

    @Override
    public final void onValueSelected(long millis) {
        // The picked value overwrites durationTotal, and no recalculation from the takeoff and
        // landing times is triggered here.
        LogbookEdit.getLogBookItem(logbookEdit).durationTotal = millis;
        LogbookEdit logbookEdit = this.logbookEdit;
        logbookEdit.setDurationButton(R.id.durationTotal, LogbookEdit.getLogBookItem(logbookEdit).durationTotal);
    }
}
