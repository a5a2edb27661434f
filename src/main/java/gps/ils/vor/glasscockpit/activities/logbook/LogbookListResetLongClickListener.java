/*
 * A long press plays tap feedback, clears the from-filter and then reloads the list.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class LogbookListResetLongClickListener implements View.OnLongClickListener {
    final LogbookList logbookList;

    public LogbookListResetLongClickListener(LogbookList logbookList) {
        this.logbookList = logbookList;
    }

    @Override
    public final boolean onLongClick(View v) {
        AppUtils.playLongTapFeedback(logbookList, 100);
        LogbookList logbookList = this.logbookList;
        logbookList.clearFromFilter();
        // The reload runs after clearFromFilter, so it reads the cleared filter. Returning true
        // consumes the long press.
        logbookList.refreshList(null, false);
        return true;
    }
}
