/*
 * A long press plays tap feedback, then calls setPilotFilter with empty strings for both name and
 * surname.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class LogbookListClearLongClickListener implements View.OnLongClickListener {
    final LogbookList logbookList;

    public LogbookListClearLongClickListener(LogbookList logbookList) {
        this.logbookList = logbookList;
    }

    @Override
    public final boolean onLongClick(View v) {
        AppUtils.playLongTapFeedback(logbookList, 100);
        LogbookList.setPilotFilter(logbookList, "", "");
        // Returning true consumes the long press.
        return true;
    }
}
