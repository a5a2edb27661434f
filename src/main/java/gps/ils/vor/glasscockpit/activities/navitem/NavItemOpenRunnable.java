/*
 * Deferred open action posted after a row swipe. It opens the folder properties dialog for
 * folders, the item editor for other items, and does nothing for back rows.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.R;
import geo.NavItem;

public final class NavItemOpenRunnable implements Runnable
{
    final NavItemViewHolder viewHolder;
    /**
     * The position is captured when the swipe finishes, not when this runs.
     */
    final int position;

    public NavItemOpenRunnable(NavItemViewHolder viewHolder, int position) {
        this.viewHolder = viewHolder;
        this.position = position;
    }

    @Override
    public final void run()
    {
        NavItemMarker adapter = NavItemAdapter.getClickListener(viewHolder.adapter);
        NavItem navItem = viewHolder.holderNavItem;
        NavItemList list = ((NavItemListListener) adapter).navItemList;
        switch (navItem.itemType)
        {
            case NavItem.ITEMTYPE_BACK:
                return;
            case NavItem.ITEMTYPE_FOLDER:
                // 10103 is passed to launchFolderName together with the folder-properties title
                // string.
                list.launchFolderName(navItem, position, list.getString(R.string.navItemList_FolderProperties), 10103);
                break;
            default:
                list.editNavItem(position, navItem);
                break;
        }
    }
}
