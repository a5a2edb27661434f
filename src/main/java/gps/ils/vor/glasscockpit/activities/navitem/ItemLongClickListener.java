/*
 * Handles a long press on a list row. It plays 100 ms of feedback, then opens the item menu for
 * folders or passes other items to onItemSelected, and ignores back rows.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;
import geo.NavItem;

public final class ItemLongClickListener implements View.OnLongClickListener
{
    final NavItemViewHolder viewHolder;
    final NavItemAdapter adapter;

    public ItemLongClickListener(NavItemViewHolder viewHolder, NavItemAdapter adapter) {
        this.viewHolder = viewHolder;
        this.adapter = adapter;
    }

    @Override
    public final boolean onLongClick(View view)
    {
        // Feedback plays before the type check, so back rows give it too.
        AppUtils.playLongTapFeedback(NavItemAdapter.getContext(viewHolder.adapter), 100);
        int position = NavItemAdapter.indexOfItem(viewHolder.adapter, viewHolder.holderNavItem);
        switch (viewHolder.holderNavItem.itemType)
        {
            case NavItem.ITEMTYPE_FOLDER:
                // A negative position means the item is no longer in the adapter, and then nothing
                // happens.
                if (position >= 0)
                {
                    NavItemMarker listener = NavItemAdapter.getClickListener(viewHolder.adapter);
                    NavItem navItem = viewHolder.holderNavItem;
                    ((NavItemListListener) listener).navItemList.showItemMenu(position, navItem);
                }
                break;
            default:
                if (position >= 0)
                {
                    // The same onItemSelected call as a tap, but with true where the tap listener
                    // passes false.
                    NavItemMarker listener = NavItemAdapter.getClickListener(viewHolder.adapter);
                    NavItem navItem = viewHolder.holderNavItem;
                    ((NavItemListListener) listener).navItemList.onItemSelected(navItem, position, true);
                }
                break;
            case NavItem.ITEMTYPE_BACK:
                break;
        }
        // Returning true consumes the long press, so Android does not also deliver it as a click.
        return true;
    }
}
