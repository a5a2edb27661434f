/*
 * Long-pressing a view in the logbook edit screen plays tap feedback and resets the night landings
 * through LogbookEdit.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class EditLongClickListener implements View.OnLongClickListener {

    final LogbookEdit logbookEdit;

    public EditLongClickListener(LogbookEdit logbookEdit) {
        this.logbookEdit = logbookEdit;
    }

    @Override
    public final boolean onLongClick(View v) {
        AppUtils.playLongTapFeedback(logbookEdit, 100);
        LogbookEdit.resetNightLandings(logbookEdit);
        // Returning true consumes the long press.
        return true;
    }
}
