/*
 * Click handler for selecting a nav item row of the nearest-objects list. It reads the row's
 * DistanceEntry by the position stored in the frame's tag and passes the entry's list, id and item
 * to the adapter's listener. It then dismisses the dialog through the adapter's dismiss listener.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.view.View;

import geo.NavItem;

import gps.ils.vor.glasscockpit.dialogs.DialogControl;
import gps.ils.vor.glasscockpit.tools.AirspaceItemListener;
import gps.ils.vor.glasscockpit.tools.DistanceEntry;

public final class NavItemSelectClickListener implements View.OnClickListener {
    final ItemViewHolder viewHolder;

    public NavItemSelectClickListener(ItemViewHolder itemViewHolder) {
        this.viewHolder = itemViewHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        try {
            // The frame's tag holds this row's position in the nearest-objects list, so the row
            // always resolves to the entry it currently shows. A stale or missing tag throws and
            // is caught below.
            DistanceEntry distanceEntry = (DistanceEntry) NearestObjectsAdapter.getNearestObjects(this.viewHolder.adapter).get((Integer) this.viewHolder.frame.getTag());
            // Same pattern as the menu click: the listener must be an AirspaceItemListener, or the
            // call below throws.
            AirspaceListener listener = NearestObjectsAdapter.getListener(this.viewHolder.adapter);
            long itemId = distanceEntry.itemId;
            int listInUse = distanceEntry.listInUse;
            // For these rows the entry's object must be a NavItem; any other type throws
            // ClassCastException before the listener is called.
            NavItem navItem = (NavItem) distanceEntry.object;
            ((AirspaceItemListener) listener).onNavItemSelected(listInUse, itemId, navItem);
            ((DialogControl) NearestObjectsAdapter.getDismissListener(this.viewHolder.adapter)).dismissIfShowing();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
