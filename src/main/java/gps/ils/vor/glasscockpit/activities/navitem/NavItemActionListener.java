/*
 * Callback for a dialog action or an update notice. It switches the given NavItemList to a value
 * chosen from actionId, and every call passes the current position held in NavigationState.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;
import gps.ils.vor.glasscockpit.views.UpdateNotifier;

import gps.ils.vor.glasscockpit.tools.NavigationState;

public final class NavItemActionListener implements ActionCallback2, UpdateNotifier {
    public final int actionId;
    public final NavItemList list;
    public NavItemActionListener(NavItemList list, int actionId) {
        this.actionId = actionId;
        this.list = list;
    }

    @Override
    public void onAction() {
        // Action ids 0 and 1 pass 1 and 2 as switchMode's third argument. Any other id, including
        // 3, passes 3.
        if (actionId == 0) {
            list.switchMode(NavigationState.currLatitude, NavigationState.currLongitude,
                1, false);
        } else if (actionId == 1) {
            list.switchMode(NavigationState.currLatitude, NavigationState.currLongitude,
                2, false);
        } else {
            list.switchMode(NavigationState.currLatitude, NavigationState.currLongitude,
                3, false);
        }
    }
    @Override
    public void onUpdated() {
        // On an update, only actionId 3 maps to 1; every other id maps to 3. The final argument is
        // true here and false in onAction.
        if (actionId == 3) {
            list.switchMode(NavigationState.currLatitude, NavigationState.currLongitude,
                1, true);
        } else {
            list.switchMode(NavigationState.currLatitude, NavigationState.currLongitude,
                3, true);
        }
    }
}
