/*
 * Receives the IFR duration chosen in a value dialog, stores it on the edited logbook item and
 * redraws the IFR duration button.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ValueListener;

public final class IfrDurationListener implements ValueListener {

    final LogbookEdit logbookEdit;

    public IfrDurationListener(LogbookEdit logbookEdit) {
        this.logbookEdit = logbookEdit;
    }

    @Override
    public final void onValueSelected(long newValue) {
        LogbookEdit.getLogBookItem(logbookEdit).durationIfr = newValue;
        // The button shows the value read back from the item, so button and item agree.
        logbookEdit.setDurationButton(R.id.durationIFR, LogbookEdit.getLogBookItem(logbookEdit).durationIfr);
    }
}
