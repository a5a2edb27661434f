/*
 * Long-click handler that clears the second pilot of the LogbookEdit it was created with, using
 * the editor both as the feedback context and as the target of clearPilot2.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
 * A long tap clears the second pilot, with haptic feedback. It returns true so no normal click
 * follows.
 */
public final class Pilot2PositionLongClickListener implements View.OnLongClickListener {

    final LogbookEdit logbookEdit;

    public Pilot2PositionLongClickListener(LogbookEdit logbookEdit) {
        this.logbookEdit = logbookEdit;
    }

    @Override
    public final boolean onLongClick(View v) {
        // Feedback is played before the field is cleared, so the tap is felt even if clearing
        // takes a moment.
        AppUtils.playLongTapFeedback(logbookEdit, 100);
        LogbookEdit.clearPilot2(logbookEdit);
        return true;
    }
}
