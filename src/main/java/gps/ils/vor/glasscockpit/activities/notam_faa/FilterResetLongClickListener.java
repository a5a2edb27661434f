/*
 * On a long press, plays tap feedback and clears the "to" time on the filter screen through
 * clearToTime.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class FilterResetLongClickListener implements View.OnLongClickListener {
    final NotamFaaListFilterActivity owner;

    public FilterResetLongClickListener(NotamFaaListFilterActivity owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View view) {
        AppUtils.playLongTapFeedback(owner, 100);
        NotamFaaListFilterActivity.clearToTime(owner);
        // Consumes the long press so no ordinary click is delivered after it.
        return true;
    }
}
