/*
 * Maps the title bar of the query screen: back cancels through onCancelPressed and the right
 * button starts the download through onOkPressed. The null view passed is fine, as neither method
 * reads it.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class QueryButtonListener implements TitleBarActions {

    final NotamFaaQueryActivity queryActivity;

    public QueryButtonListener(NotamFaaQueryActivity queryActivity) {
        this.queryActivity = queryActivity;
    }

    @Override // gps.ils.vor.glasscockpit.views.TitleBarActions
    public final void onBackClick() {
        queryActivity.onCancelPressed(null);
    }

    @Override // gps.ils.vor.glasscockpit.views.TitleBarActions
    public final void onRightClick() {
        queryActivity.onOkPressed(null);
    }
}
