/*
 * On a long press, plays long-tap feedback and clears the filter's from-time.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class FilterLongClickListener implements View.OnLongClickListener {
    final NotamFaaListFilterActivity filterActivity;

    public FilterLongClickListener(NotamFaaListFilterActivity argFilterActivity) {
        this.filterActivity = argFilterActivity;
    }

    @Override
    public final boolean onLongClick(View v) {
        AppUtils.playLongTapFeedback(filterActivity, 100);
        NotamFaaListFilterActivity.clearFromTime(this.filterActivity);
        // Returning true consumes the long click, so no ordinary click follows it.
        return true;
    }
}
