package gps.ils.vor.glasscockpit.adapters;

import android.view.View;

import geo.NavItem;

import gps.ils.vor.glasscockpit.dialogs.DialogControl;
import gps.ils.vor.glasscockpit.tools.AirspaceItemListener;
import gps.ils.vor.glasscockpit.tools.DistanceEntry;

/**
 * Handles a tap on a nav item row: the row position comes from the frame tag set in bind, the
 * item is highlighted on the map through the listener, then the dialog closes.
 */
public final class TaggedItemClickListener implements View.OnClickListener {
    final ItemViewHolder viewHolder;

    public TaggedItemClickListener(ItemViewHolder itemViewHolder) {
        this.viewHolder = itemViewHolder;
    }

    @Override
    public final void onClick(View view) {
        // The tag is read at click time, because a recycled row holds the position of its latest
        // bind.
        int position = (Integer) viewHolder.frame.getTag();
        // The position indexes the adapter's current list of nearest objects.
        DistanceEntry entry = NearestObjectsAdapter.getNearestObjects(viewHolder.adapter).get(position);
        // The entry's object must be a NavItem; any other object throws ClassCastException.
        NavItem navItem = (NavItem) entry.object;
        ((AirspaceItemListener) NearestObjectsAdapter.getListener(viewHolder.adapter)).onNavItemSelected(navItem.itemType, entry.itemId, navItem);
        ((DialogControl) NearestObjectsAdapter.getDismissListener(viewHolder.adapter)).dismissIfShowing();
    }
}
