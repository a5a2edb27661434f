/*
 * Row holder for the nav item list. The constructor attaches tap, long-press and icon listeners
 * that all read holderNavItem at event time, so bind must set it before the row receives input.
 * bind paints the background, alpha, icon, path, selection mark, common info, active state and
 * elevation. The MultiSwipe methods choose swipe lists by selection state and act on finished
 * swipes by opening the item or toggling its selection.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.UnitConverter;
import gps.ils.vor.glasscockpit.views.NavItemCommonInfo;
import gps.ils.vor.glasscockpit.views.NavItemIcon;
import geo.NavItem;
import com.github.ygngy.multiswipe.MultiSwipe;
import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.RightSwipeList;

public class NavItemViewHolder extends RecyclerView.ViewHolder implements MultiSwipe
{
    LinearLayoutCompat frame;
    final NavItemAdapter adapter;
    TextView path;
    NavItemIcon navItemIcon;
    TextView elev;
    NavItemCommonInfo commonInfo;
    ImageView selectIcon;
    /**
     * Item currently shown in this row; it is replaced on each bind and shared with the listeners
     * and the swipe handling.
     */
    NavItem holderNavItem;

    public NavItemViewHolder(NavItemAdapter adapter, View view)
    {
        super(view);
        this.adapter = adapter;
        path = (TextView)view.findViewById(R.id.path);
        navItemIcon = (NavItemIcon)view.findViewById(R.id.navItemIcon);
        commonInfo = (NavItemCommonInfo)view.findViewById(R.id.commonInfo);
        elev = (TextView)view.findViewById(R.id.elev);
        selectIcon = (ImageView)view.findViewById(R.id.selectIcon);
        // frame must exist in every layout, since listeners are attached to it directly, while
        // commonInfo and elev are null-checked in bind.
        frame = (LinearLayoutCompat)view.findViewById(R.id.frame);
        frame.setOnClickListener(new ItemClickListener(this, adapter));
        frame.setOnLongClickListener(new ItemLongClickListener(this, adapter));
        navItemIcon.setOnClickListener(new NavItemIconClickListener(this, adapter));
    }

    @Override
    public final Object onSwipeDone(int whichOne)
    {
        // Swipe 2 opens the item 100 ms later through a NavItemOpenRunnable posted on the decor
        // view, which requires the adapter's context to be an Activity. Swipe 1 flips isSelected,
        // redraws that row and passes the new selected count to the list's button layout. Other
        // values do nothing, and null is always returned.
        switch (whichOne)
        {
            case 2:
                int i = NavItemAdapter.indexOfItem(adapter, holderNavItem);
                ((Activity)NavItemAdapter.getContext(adapter)).getWindow().getDecorView().postDelayed(new NavItemOpenRunnable(this, i), 100L);
                break;
            case 1:
                int navItemPosition = NavItemAdapter.indexOfItem(adapter, holderNavItem);
                holderNavItem.isSelected = !holderNavItem.isSelected;
                adapter.refreshItem(navItemPosition);
                NavItemMarker listener = NavItemAdapter.getClickListener(adapter);
                int selectionCount = adapter.countSelected();
                ((NavItemListListener) listener).navItemList.updateButtonLayout(selectionCount);
                break;
        }
        return null;
    }

    @Override
    public final RightSwipeList getRightSwipeList()
    {
        // A selected row gets the adapter's selected right swipe list.
        if (holderNavItem.isSelected)
            return NavItemAdapter.getRightSwipeListSelected(adapter);
        else
            return NavItemAdapter.getRightSwipeList(adapter);
    }

    @Override
    public final LeftSwipeList getLeftSwipeList()
    {
        // The left list switches for a selected row only when the adapter also allows removing a
        // selection by swiping from the left.
        if (holderNavItem.isSelected && NavItemAdapter.isRemoveSelectionBySwipeFromLeft(adapter))
            return NavItemAdapter.getLeftSwipeListSelected(adapter);
        else
            return NavItemAdapter.getLeftSwipeList(adapter);
    }

    public void bind(int whichOne, NavItem what)
    {
        holderNavItem = what;
        if (holderNavItem.isHighlighted)
            frame.setBackgroundResource(R.drawable.swipe_recycler_view_item_selector_nav_item_activated);
        else
            frame.setBackgroundResource(R.drawable.swipe_recycler_view_item_selector_nav_item);
        frame.setAlpha(NavItemAdapter.getRowAlpha(adapter, holderNavItem));
        navItemIcon.setData(what);
        AppUtils.setTextOrHide(path, holderNavItem.path);
        selectIcon.setVisibility(holderNavItem.isSelected ? View.VISIBLE : View.GONE);
        // Selected rows hide commonInfo with INVISIBLE, which keeps its space, and show selectIcon
        // instead. Unselected rows rebind commonInfo with the adapter's epoch days.
        if (commonInfo != null)
            if (holderNavItem.isSelected)
            {
                commonInfo.setVisibility(View.INVISIBLE);
            }
            else
            {
                commonInfo.bind(NavItemAdapter.getEpochDays(adapter), holderNavItem);
                commonInfo.setVisibility(View.VISIBLE);
            }
        // Only activeState values 0, 1 and 2 set the frame flags; any other value keeps the flags
        // left from the previous bind of this recycled view.
        switch (holderNavItem.activeState)
        {
            case 0:
                frame.setSelected(false);
                frame.setActivated(false);
                break;
            case 1:
                frame.setSelected(true);
                frame.setActivated(false);
                break;
            case 2:
                frame.setSelected(false);
                frame.setActivated(true);
                break;
        }
        if (elev != null)
            // -1E06F marks an unknown elevation
            if (holderNavItem.elev == -1E06F)
            {
                elev.setVisibility(View.GONE);
            }
            else
            {
                elev.setVisibility(View.VISIBLE);
                // The elevation is converted from unit 0 to the current altitude unit and rounded
                // by adding 0.5 and truncating, e.g. 1234.6 gives 1235. It is then shown as label,
                // value and unit label separated by spaces.
                String text = (new StringBuilder(String.valueOf(NavItemAdapter.getElevLabel(adapter)))).append(" ").append((int)(0.5D + UnitConverter.convertAltitude(holderNavItem.elev, 0, UnitConverter.getAltUnit()))).append(" ").append(UnitConverter.getCurrentAltUnitLabel()).toString();
                elev.setText(text);
            }
    }
}
