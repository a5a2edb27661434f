/*
 * Maps the filter screen's title bar buttons: back finishes the activity as it is, and the right
 * button hands the filter back through returnFilterResult.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class FilterListenerAdapter implements TitleBarActions {
    final NotamFaaListFilterActivity filterActivity;

    public FilterListenerAdapter(NotamFaaListFilterActivity activity) {
        this.filterActivity = activity;
    }

    @Override // gps.ils.vor.glasscockpit.views.TitleBarActions
    public final void onBackClick() {
        filterActivity.finish();
    }

    @Override // gps.ils.vor.glasscockpit.views.TitleBarActions
    public final void onRightClick() {
        NotamFaaListFilterActivity.returnFilterResult(filterActivity);
    }
}
