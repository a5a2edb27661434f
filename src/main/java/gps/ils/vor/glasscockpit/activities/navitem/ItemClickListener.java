/*
 * Handles a tap on a list row using the item bound to the row's holder at tap time. Folders are
 * entered, back rows are ignored, and other items are passed to the list as a selection.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.view.View;

import geo.NavItem;

public final class ItemClickListener implements View.OnClickListener
{
    final NavItemViewHolder viewHolder;
    final NavItemAdapter adapter;

    public ItemClickListener(NavItemViewHolder viewHolder, NavItemAdapter adapter) {
        this.viewHolder = viewHolder;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view)
    {
        // The position is looked up in the adapter on each tap because holderNavItem changes
        // whenever the holder is rebound.
        int position = NavItemAdapter.indexOfItem(viewHolder.adapter, viewHolder.holderNavItem);
        switch (viewHolder.holderNavItem.itemType)
        {
            case NavItem.ITEMTYPE_FOLDER:
                // The adapter's click listener must be a NavItemListListener, since it is cast to
                // reach the owning NavItemList.
                NavItemMarker folderListener = NavItemAdapter.getClickListener(viewHolder.adapter);
                NavItem folderItem = viewHolder.holderNavItem;
                ((NavItemListListener) folderListener).navItemList.enterDirectory(folderItem.name, false);
                break;
            case NavItem.ITEMTYPE_BACK:
                break;
            default:
                NavItemMarker itemListener = NavItemAdapter.getClickListener(viewHolder.adapter);
                NavItem navItem = viewHolder.holderNavItem;
                ((NavItemListListener) itemListener).navItemList.onItemSelected(navItem, position, false);
                break;
        }
    }
}
