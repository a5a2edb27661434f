/*
 * A long press plays tap feedback, then calls clearPilot2 on the editor.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class LogbookEditLongClickListener implements View.OnLongClickListener {
    final LogbookEdit logbookEdit;

    public LogbookEditLongClickListener(LogbookEdit logbookEdit) {
        this.logbookEdit = logbookEdit;
    }

    @Override
    public final boolean onLongClick(View v) {
        AppUtils.playLongTapFeedback(logbookEdit, 100);
        LogbookEdit.clearPilot2(logbookEdit);
        // Returning true consumes the long press, so no ordinary click fires after it.
        return true;
    }
}
