/*
 * Title-bar actions for the airspace list: back finishes the activity and the right button opens
 * the options menu, passing false to showOptionsMenu.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class ToolbarListener implements TitleBarActions {
    final AirspaceList airspaceList;

    public ToolbarListener(AirspaceList listActivity) {
        airspaceList = listActivity;
    }

    @Override
    public final void onBackClick() {
        airspaceList.finish();
    }

    @Override
    public final void onRightClick() {
        airspaceList.showOptionsMenu(false);
    }
}
