/*
 * Handles a new location picked for a copied or cut item. It marks the notes as shifted, sets the
 * coordinates, then moves or pastes the item into the database through the list.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.widget.Toast;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.LocationPickCallback;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.tools.OperationResult;
import geo.NavItem;

public final class ShiftLocationListener implements LocationPickCallback
{
    final NavItemList list;
    final NavItem navItem;

    public ShiftLocationListener(NavItemList list, NavItem navItem)
    {
        this.list = list;
        this.navItem = navItem;
    }

    @Override
    public final void onLocationSelected(final double itemLatitude, final double itemLongitude)
    {
        // The shifted label is appended after a space and the result trimmed, so empty notes give
        // just the label, and "ILS" gives "ILS", a space and the label.
        navItem.notes = (new StringBuilder(String.valueOf(navItem.notes))).append(" ").append(list.getString(R.string.navItemList_Shifted)).toString().trim();
        navItem.latitude = itemLatitude;
        navItem.longitude = itemLongitude;
        NavDatabase database = new NavDatabase();
        // If the database cannot open, the item keeps its changed notes and coordinates in memory,
        // and the clipboard and layout are left untouched.
        if (!database.openDatabase(list, false))
        {
            InfoDialogManager.showToastResource(list, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG);
            return;
        }
        OperationResult result;
        // A cut item goes through moveItem, otherwise pasteCopy is used; only result code 0 clears
        // the clipboard.
        if (NavItemList.isCopiedItemCut(list))
            result = list.moveItem(database, navItem);
        else
            result = list.pasteCopy(database, navItem);

        if (result.getCode().intValue() == 0)
            list.clearClipboard();
        else
            InfoDialogManager.showToast(Toast.LENGTH_LONG, list, result.getMessage());
        // After a successful open, the database is closed and the selection layout refreshed on
        // both outcomes.
        database.close();
        list.refreshSelectionLayout();
    }
}
