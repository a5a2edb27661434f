/*
 * Receives the filter dialog's choices for the nav item list and forwards them to
 * NavItemList.changeProperties. When nothing was selected, it only shows a no-changes toast.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.widget.Toast;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.NavItemFilterCallback;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;

import geo.NavItemFilter;

public final class NavItemFilterListener implements NavItemFilterCallback {
    final NavItemList navItemList;

    public NavItemFilterListener(NavItemList navItemList) {
        this.navItemList = navItemList;
    }

    @Override // gps.ils.vor.glasscockpit.dialogs.NavItemFilterCallback
    public final void onFilterChanged(String folderName, NavItemFilter navItemFilter, int itemType, int flightRules, int itemTypeDetail, String icao) {
        // Only when itemType, flightRules are both -1 and icao is empty is the filter treated as
        // unchanged; any other combination is applied.
        if (itemType == -1) {
            if (flightRules == -1) {
                if (icao.length() == 0) {
                    InfoDialogManager.showToastResource(this.navItemList, R.string.navItemList_NoChanges, Toast.LENGTH_LONG);
                    return;
                }
            }
        }
        // folderName, navItemFilter and itemTypeDetail are passed through here but play no part in
        // the no-change test above.
        NavItemList.changeProperties(this.navItemList, folderName, navItemFilter, itemType, flightRules, itemTypeDetail, icao);
    }
}
