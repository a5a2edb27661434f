/*
 * Bound in LogbookList.onCreate to the aircraft filter button; a long press gives tap feedback,
 * then drops the aircraft filter, which relabels the filter buttons and reloads the list.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
 * Long press clears the aircraft filter; the empty string means no aircraft filter.
 */
public final class AircraftFilterResetLongClickListener implements View.OnLongClickListener {
    final LogbookList logbookList;

    public AircraftFilterResetLongClickListener(LogbookList logbookList) {
        this.logbookList = logbookList;
    }

    @Override
    public final boolean onLongClick(View v) {
        AppUtils.playLongTapFeedback(logbookList, 100);
        logbookList.setAircraftFilter("");
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
