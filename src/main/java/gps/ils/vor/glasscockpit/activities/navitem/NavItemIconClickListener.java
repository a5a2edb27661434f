/*
 * Builds and shows a navigation context menu when a row's icon is tapped. The menu is titled with
 * the item's name and filled by the owning NavItemList.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.views.IconClickListener;
import geo.NavItem;

public final class NavItemIconClickListener implements IconClickListener
{
    final NavItemViewHolder viewHolder;
    final NavItemAdapter adapter;

    public NavItemIconClickListener(NavItemViewHolder viewHolder, NavItemAdapter adapter) {
        this.viewHolder = viewHolder;
        this.adapter = adapter;
    }

    @Override
    public final void onIconClick()
    {
        int position = NavItemAdapter.indexOfItem(viewHolder.adapter, viewHolder.holderNavItem);
        // A negative position means the holder's item is no longer in the adapter, so no menu is
        // built.
        if (position >= 0)
        {
            NavItemMarker adapter = NavItemAdapter.getClickListener(viewHolder.adapter);
            NavItem navItem = viewHolder.holderNavItem;
            NavItemList list = ((NavItemListListener) adapter).navItemList;
            ContextMenuBuilder menu = new ContextMenuBuilder(list);
            menu.setType(1);
            menu.enableIntelligentLandscape();
            menu.setRootTitle(navItem.name);
            // Folders and back rows get no menu. For other items, the dialog opens only if
            // addNavigationItems added at least one entry, so an empty menu is never shown.
            if (navItem.itemType != NavItem.ITEMTYPE_FOLDER && navItem.itemType != NavItem.ITEMTYPE_BACK)
            {
                list.addNavigationItems(menu, navItem, -1);
                if (menu.getItemCount() > 0)
                    list.showListDialog(menu, position);
            }
        }
    }
}
