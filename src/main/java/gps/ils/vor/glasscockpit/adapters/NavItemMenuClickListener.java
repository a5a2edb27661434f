/*
 * Click handler for the menu button of a nav item row in the nearest-objects list. It asks the
 * adapter's listener to show the menu for the item bound to the row, then closes the dialog
 * through the adapter's dismiss listener.
 */
package gps.ils.vor.glasscockpit.adapters;

import android.view.View;

import geo.NavItem;

import gps.ils.vor.glasscockpit.dialogs.DialogControl;
import gps.ils.vor.glasscockpit.tools.AirspaceItemListener;

public final class NavItemMenuClickListener implements View.OnClickListener {
    final ItemViewHolder viewHolder;
    final NavItem navItem;

    public NavItemMenuClickListener(ItemViewHolder itemViewHolder, NavItem navItem) {
        this.viewHolder = itemViewHolder;
        this.navItem = navItem;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        try {
            // The listener is cast to AirspaceItemListener only at call time, so a listener of
            // another type throws here and lands in the catch.
            AirspaceListener listener = NearestObjectsAdapter.getListener(this.viewHolder.adapter);
            // This is the item bound when the row was built, not looked up by position, so it
            // stays fixed even if the list later shifts.
            NavItem navItem = this.navItem;
            ((AirspaceItemListener) listener).showNavItemMenu(navItem);
            ((DialogControl) NearestObjectsAdapter.getDismissListener(this.viewHolder.adapter)).dismissIfShowing();
        } catch (Exception e) {
            // The error is only printed, so a click never crashes the list; a failure before the
            // dismiss call leaves the dialog open.
            e.printStackTrace();
        }
    }
}
