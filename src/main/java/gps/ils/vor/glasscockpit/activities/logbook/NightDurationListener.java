/*
 * Stores a picked duration, in milliseconds, as the edited item's night duration. It then redraws
 * the night-duration button from the stored value.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ValueListener;

public final class NightDurationListener implements ValueListener {
    final LogbookEdit logbookEdit;

    public NightDurationListener(LogbookEdit logbookEdit) {
        this.logbookEdit = logbookEdit;
    }

    @Override
    public final void onValueSelected(long millis) {
        LogbookEdit.getLogBookItem(logbookEdit).durationNight = millis;
        LogbookEdit logbookEdit = this.logbookEdit;
        // The button is redrawn from the item field just set, not from the millis argument
        // directly.
        logbookEdit.setDurationButton(R.id.durationNight, LogbookEdit.getLogBookItem(logbookEdit).durationNight);
    }
}
