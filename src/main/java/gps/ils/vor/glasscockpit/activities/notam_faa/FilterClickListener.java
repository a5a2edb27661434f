/*
 * Forwards a click to NotamFaaListFilterActivity.showFromPicker for the filter activity given at
 * construction.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import android.view.View;

public final class FilterClickListener implements View.OnClickListener {
    final NotamFaaListFilterActivity filterActivity;

    public FilterClickListener(NotamFaaListFilterActivity argFilterActivity) {
        this.filterActivity = argFilterActivity;
    }

    @Override
    public final void onClick(View v) {
        NotamFaaListFilterActivity.showFromPicker(this.filterActivity);
    }
}
