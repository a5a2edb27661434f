package gps.ils.vor.glasscockpit.activities.navitem;

import android.widget.Toast;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.DialogMarkerTwo;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;

import geo.NavItemFilter;

/**
 * Title-bar dialog callback for the nav item list's filter dialog; forwards a changed filter to
 * the list, or shows a toast when nothing changed.
 */
public final class NavItemFilterListener implements DialogMarkerTwo {
    final NavItemList navItemList;

    public NavItemFilterListener(NavItemList navItemList) {
        this.navItemList = navItemList;
    }

    @Override // gps.ils.vor.glasscockpit.dialogs.DialogMarkerTwo
    public final void onFilterChanged(String str, NavItemFilter navItemFilter, int i, int i2, int i3, String str2) {
        // Only when i, i2 are both -1 and str2 is empty is the filter treated as unchanged; any
        // other combination is applied.
        if (i == -1) {
            if (i2 == -1) {
                if (str2.length() == 0) {
                    InfoDialogManager.showToastResource(this.navItemList, R.string.navItemList_NoChanges, Toast.LENGTH_LONG);
                    return;
                }
            }
        }
        NavItemList.changeProperties(this.navItemList, str, navItemFilter, i, i2, i3, str2);
    }
}
