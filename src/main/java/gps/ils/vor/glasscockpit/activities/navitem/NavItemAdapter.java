package gps.ils.vor.glasscockpit.activities.navitem;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.RightSwipeList;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.SwipeHelper;
import gps.ils.vor.glasscockpit.adapters.ScrollState;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.UnitConverter;
import geo.NavItem;

import java.util.ArrayList;
import java.util.Timer;

/**
 * RecyclerView adapter of the nav item list: folders, the back row and nav items, each item type
 * bound by its own row holder. Taps, long taps and swipes are passed to the list's NavItemMarker.
 */
public class NavItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds NavItem objects only, and every read casts to NavItem.
     */
    private ArrayList navItems = new ArrayList();
    private final Context context;
    private final LinearLayoutManager layoutManager;
    private final NavItemMarker clickListener;
    /**
     * Fixed when the adapter is created, so a list kept open past UTC midnight keeps the old day.
     */
    private final int epochDays;
    private final String elevLabel;
    private final LeftSwipeList leftSwipeList;
    private final LeftSwipeList leftSwipeListSelected;
    private final RightSwipeList rightSwipeList;
    private final RightSwipeList rightSwipeListSelected;
    private final boolean removeSelectionBySwipeFromLeft;
    /**
     * -1 means no item is cut. Only non-folder rows are compared with it.
     */
    private int cutItemId = -1;
    /** The row of the cut item is dimmed until it is pasted, as a cut route in the route list. */
    private static final float CUT_ITEM_ALPHA = 0.4f;

    public NavItemAdapter(Context context, LinearLayoutManager layoutManager, NavItemMarker clickListener) {
        this.context = context;
        this.layoutManager = layoutManager;
        this.clickListener = clickListener;
        // Whole days since the epoch, passed to every common-info row bind.
        epochDays = (int) (AppUtils.getUtcNowMillis() / 86400000L);
        // replaceAll takes a regex, and ":" matches every colon in the label.
        elevLabel = context.getString(R.string.dialogs_ElevColon).replaceAll(":", "");
        leftSwipeList = SwipeHelper.createSwipeLeft(context);
        leftSwipeListSelected = SwipeHelper.createSwipeRight(context);
        rightSwipeList = SwipeHelper.createSwipeWithColor(context, R.color.swipe_background_activated);
        rightSwipeListSelected = SwipeHelper.createSwipeWithColor(context, R.color.swipe_background_activated_selected);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true when the preference has never been saved.
        removeSelectionBySwipeFromLeft = sharedPreferences.getBoolean("removeSelectionBySwipeFromLeft", true);
    }

    public static NavItemMarker getClickListener(NavItemAdapter adapter) { return adapter.clickListener; }
    public static Context getContext(NavItemAdapter adapter) { return adapter.context; }
    public static ArrayList getNavItemList(NavItemAdapter adapter) { return adapter.navItems; }
    public static int getEpochDays(NavItemAdapter adapter) { return adapter.epochDays; }
    public static String getElevLabel(NavItemAdapter adapter) { return adapter.elevLabel; }
    public static LeftSwipeList getLeftSwipeList(NavItemAdapter adapter) { return adapter.leftSwipeList; }
    public static LeftSwipeList getLeftSwipeListSelected(NavItemAdapter adapter) { return adapter.leftSwipeListSelected; }
    public static RightSwipeList getRightSwipeList(NavItemAdapter adapter) { return adapter.rightSwipeList; }
    public static RightSwipeList getRightSwipeListSelected(NavItemAdapter adapter) { return adapter.rightSwipeListSelected; }
    public static boolean isRemoveSelectionBySwipeFromLeft(NavItemAdapter adapter) { return adapter.removeSelectionBySwipeFromLeft; }
    /**
     * Returns 0.4 for the cut item's row and 1.0 for every other row.
     */
    public static float getRowAlpha(NavItemAdapter adapter, NavItem navItem) {
        // folder rows have ids of their own table: only an item is cut
        return (adapter.cutItemId != -1 && navItem.itemType != NavItem.ITEMTYPE_FOLDER && navItem.itemId == adapter.cutItemId)
                ? CUT_ITEM_ALPHA : 1.0f;
    }

    public static int indexOfItem(NavItemAdapter adapter, NavItem navItem) {
        // Uses NavItem.equals and returns -1 when the item is not in the list.
        return adapter.navItems.indexOf(navItem);
    }

    /**
     * "length x width unit" for runway and ILS rows; empty (the view is hidden) when the length
     * is unknown (-1000000).
     */
    public static String formatRwyLength(NavItem navItem) {
        if (navItem.rwyLength == -1000000.0f)
            return "";
        // Adding 0.5 before the int cast rounds non-negative lengths to nearest, e.g. 1234.5 gives
        // 1235.
        String dim = "" + (int) (UnitConverter.convertToRwyLength(navItem.rwyLength, UnitConverter.RWY_LENGTH_FEET) + 0.5f);
        // A width of -1000000 means unknown and leaves only the length.
        if (navItem.rwyWidth != -1000000)
            dim += " x " + (int) (UnitConverter.convertToRwyLength(navItem.rwyWidth, UnitConverter.RWY_LENGTH_FEET) + 0.5f);
        return dim + " " + UnitConverter.getRwyLengthUnitLabel();
    }

    public ArrayList getNavItems() {
        return navItems;
    }

    /**
     * The caller's list becomes the adapter's list (not copied). With no saved state the list
     * scrolls to the top.
     */
    public void setItems(ArrayList items, ScrollState scrollState) {
        // null becomes an empty list, so getItemCount never meets a null list.
        navItems = (items == null) ? new ArrayList() : items;
        notifyDataSetChanged();
        if (scrollState == null)
            layoutManager.scrollToPosition(0);
        else
            layoutManager.scrollToPositionWithOffset(scrollState.firstItemPos, scrollState.firstItemOffset);
    }

    /** Appends an item and scrolls to it; returns its position, -1 for null. */
    public int addItem(NavItem navItem) {
        if (navItem == null)
            return -1;
        navItems.add(navItem);
        int position = navItems.size() - 1;
        notifyItemInserted(position);
        layoutManager.scrollToPosition(position);
        return position;
    }

    /**
     * Inserts a folder row after the back row, sorted by name among the folders, before the
     * items; the new row is highlighted for 2 s.
     */
    public int addFolder(int showOnMap, String name, String notes) {
        NavItem folder = new NavItem();
        folder.name = name;
        folder.notes = notes;
        folder.itemType = NavItem.ITEMTYPE_FOLDER;
        folder.showOnMap = showOnMap;
        // Folders have no position, so they carry the -1000000 unknown value.
        folder.latitude = -1000000.0f;
        folder.longitude = -1000000.0f;
        folder.itemId = -1;
        folder.isHighlighted = true;
        // Defaults to the end, for when every row is the back row or a folder sorting before the
        // new name.
        int position = navItems.size();
        for (int i = 0; i < navItems.size(); i++) {
            NavItem item = (NavItem) navItems.get(i);
            if (item.itemType == NavItem.ITEMTYPE_BACK)
                continue;
            // Stops at the first item row or at the first folder whose name is not less than the
            // new one, ignoring case; an equal name puts the new folder first. Example: back,
            // "Alpha", "Delta", item, and adding "charlie" gives position 2.
            if (item.itemType != NavItem.ITEMTYPE_FOLDER || name.compareToIgnoreCase(item.name) <= 0) {
                position = i;
                break;
            }
        }
        navItems.add(position, folder);
        notifyItemInserted(position);
        layoutManager.scrollToPosition(position);
        postResetHighlight(position);
        return position;
    }

    public void removeItem(int position) {
        // position must lie in 0..size-1, or ArrayList throws.
        navItems.remove(position);
        notifyItemRemoved(position);
    }

    public void refreshItem(int position) {
        // A null payload makes the whole row rebind.
        notifyItemChanged(position, null);
    }

    public void highlightItem(int position) {
        ((NavItem) navItems.get(position)).isHighlighted = true;
        notifyItemChanged(position, null);
    }

    /** Clears the highlight of the row 2 s later (HighlightResetTask posts it to the UI thread). */
    public void postResetHighlight(int position) {
        // Each call creates its own Timer and thread.
        new Timer().schedule(new HighlightResetTask(this, position), 2000);
    }

    /** The item cut for a later paste (-1: none). */
    public void setCutItemId(int itemId) {
        cutItemId = itemId;
        // Every row rebinds, because both the previous and the new cut row change alpha.
        notifyDataSetChanged();
    }

    /** Scrolls to the first row with this item id; no match leaves the list where it is. */
    public void scrollToItemId(int itemId) {
        for (int position = 0; position < navItems.size(); position++) {
            // Only the first match counts. Folder rows take part too; a folder added here has
            // itemId -1.
            if (((NavItem) navItems.get(position)).itemId == itemId) {
                layoutManager.scrollToPosition(position);
                break;
            }
        }
    }

    /** Scrolls to the row of the NAV1 item (same name and notes). */
    public void scrollToCurrentNav() {
        NavItem nav1 = NavigationState.nav1;
        if (nav1 == null)
            return;
        for (int position = 0; position < navItems.size(); position++) {
            NavItem item = (NavItem) navItems.get(position);
            // Matched by name and notes, not by id; every row needs non-null name and notes here.
            if (item.name.equals(nav1.name) && item.notes.equals(nav1.notes)) {
                layoutManager.scrollToPosition(position);
                break;
            }
        }
    }

    public int countSelected() {
        int selected = 0;
        for (Object o : navItems)
            if (((NavItem) o).isSelected)
                selected++;
        return selected;
    }

    public void clearSelection() {
        for (Object o : navItems)
            ((NavItem) o).isSelected = false;
        notifyDataSetChanged();
    }

    /** Removes the selected rows, from the end so the indices still to visit do not shift. */
    public void removeSelectedItems() {
        for (int position = navItems.size() - 1; position >= 0; position--) {
            if (((NavItem) navItems.get(position)).isSelected) {
                navItems.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    /** Selects every row except the back row and the folders. */
    public void selectAllExceptHeaders() {
        for (Object o : navItems) {
            NavItem item = (NavItem) o;
            // Overwrites every flag, so selected folders and the back row end up deselected.
            item.isSelected = item.itemType != NavItem.ITEMTYPE_BACK && item.itemType != NavItem.ITEMTYPE_FOLDER;
        }
        notifyDataSetChanged();
    }

    /** The back row is never selected. */
    public void invertSelection() {
        for (Object o : navItems) {
            NavItem item = (NavItem) o;
            if (item.itemType != NavItem.ITEMTYPE_BACK)
                item.isSelected = !item.isSelected;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return navItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item type is the view type, so onCreateViewHolder receives itemType values.
        return ((NavItem) navItems.get(position)).itemType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Folders, waypoints and unknown types share the folder layout. Only the default case uses
        // the base holder class.
        switch (viewType) {
            case NavItem.ITEMTYPE_BACK:
                return new BackViewHolder(this, inflater.inflate(R.layout.row_nav_item_back, parent, false));
            case NavItem.ITEMTYPE_FOLDER:
            case 5: // waypoint
                return new NamedNavItemViewHolder(this, inflater.inflate(R.layout.row_nav_item_folder, parent, false));
            case 50: // holding pattern
                return new ApproachItemHolder(this, inflater.inflate(R.layout.row_nav_item_hp, parent, false));
            case 0: // ILS
                return new IlsItemHolder(this, inflater.inflate(R.layout.row_nav_item_ils, parent, false));
            case 8: // airport
                return new AptViewHolder(this, inflater.inflate(R.layout.row_nav_item_apt, parent, false));
            case 1:
            case 2:
            case 3:
            case 4:
            case 6: // terminal waypoint
                return new NavAidItemHolder(this, inflater.inflate(R.layout.row_nav_item_nav, parent, false));
            case 7: // runway
                return new RunwayItemHolder(this, inflater.inflate(R.layout.row_nav_item_rwy, parent, false));
            case 9: // obstacle
                return new ObstacleItemHolder(this, inflater.inflate(R.layout.row_nav_item_obst, parent, false));
            case 10: // marker beacon
                return new NamedItemHolder(this, inflater.inflate(R.layout.row_nav_item_mb, parent, false));
            default:
                return new NavItemViewHolder(this, inflater.inflate(R.layout.row_nav_item_folder, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        NavItem navItem = (NavItem) navItems.get(position);
        // Every holder other than BackViewHolder must extend NavItemViewHolder, or this cast
        // throws.
        if (holder instanceof BackViewHolder)
            ((BackViewHolder) holder).navItemIcon.setData(navItem);
        else
            ((NavItemViewHolder) holder).bind(position, navItem);
    }
}
