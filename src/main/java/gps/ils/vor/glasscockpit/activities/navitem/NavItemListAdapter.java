/*
 * Backs a RecyclerView list of navigation items, folders and a single back entry, picking a row
 * layout and view holder from each item's itemType. The adapter owns one list of NavItem that rows
 * read from; the insert, remove, selection and highlight methods change that list and then send
 * the matching RecyclerView notification. Each holder keeps the NavItem it was last bound to, and
 * on taps, long taps, icon taps and swipes it looks up that item's current index and reports to
 * the ClickListener given by the owning screen. Selection and highlight are flags stored on
 * NavItem, so setData redraws straight from them, and highlights are cleared on the UI thread
 * after a delay. The context must be an Activity, because the delayed highlight reset and the
 * swipe callback cast it to reach the UI thread and the window.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.MultiSwipe;
import com.github.ygngy.multiswipe.RightSwipeList;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.SwipeHelper;
import gps.ils.vor.glasscockpit.adapters.RecyclerViewState;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.Tools;
import gps.ils.vor.glasscockpit.views.NavItemCommonInfo;
import gps.ils.vor.glasscockpit.views.NavItemIcon;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NavItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * Callbacks into the owning screen; positions passed in are indexes into navItemList as found
     * by getPositionInList.
     */
    interface ClickListener {
        void onBackClicked(boolean longClick);
        void onFolderClicked(NavItem navItem, int position, boolean longClick);
        void onNavItemClicked(NavItem navItem, int position, boolean longClick);
        void onNavMenuClicked(NavItem navItem, int position, boolean longClick);
        void onSelectionChanged(int selectedItemNum);
        void swipeRightFinished(NavItem navItem, int position);
    }

    /**
     * Holds the rows in display order; setNewList replaces the reference and getNavItemList hands
     * out this same object.
     */
    private ArrayList<NavItem> navItemList = new ArrayList<>();
    private Context context;
    private LinearLayoutManager layoutManager;
    private ClickListener clickListener;
    /**
     * Whole days since the epoch, taken once at construction by dividing the value from
     * Tools.getNowMilis by 86,400,000 ms per day, and passed to NavItemCommonInfo.setData for
     * every row.
     */
    private int epochDays;
    /**
     * Elevation label from resources with every colon stripped, so it can be followed by a space
     * and the value.
     */
    private String elevLabel;
    /**
     * Four swipe menus read once from SwipeHelper; ViewHolderBase picks one per swipe based on the
     * bound item's isSelected flag and the preference below.
     */
    private LeftSwipeList leftSwipeList;
    private LeftSwipeList leftSwipeListSelected;
    private RightSwipeList rightSwipeList;
    private RightSwipeList rightSwipeListSelected;
    /**
     * Preference read once at construction and defaulting to true; when false, a selected row
     * still gets the normal left swipe menu.
     */
    private boolean removeSelectionBySwipeFromLeft;

    public NavItemListAdapter (Context context, LinearLayoutManager layoutManager, ClickListener clickListener) {
        super();

        this.context=context;
        this.layoutManager = layoutManager;
        this.clickListener = clickListener;
        epochDays = (int)(Tools.getNowMilis() / 86400000L);

        elevLabel = context.getString(R.string.dialogs_ElevColon).replaceAll(":", "");

        leftSwipeList = SwipeHelper.getLeftSwipe(context);
        leftSwipeListSelected = SwipeHelper.getLeftSwipeSelected(context);
        rightSwipeList = SwipeHelper.getRightSwipe(context);
        rightSwipeListSelected = SwipeHelper.getRightSwipeSelected(context);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        removeSelectionBySwipeFromLeft = sharedPreferences.getBoolean("removeSelectionBySwipeFromLeft", true);
    }

    /**
     * Uses indexOf, so the result follows NavItem equality and is -1 once the item has left the
     * list; holders call this on every gesture instead of caching the bind position.
     */
    private int getPositionInList(NavItem navItem) {
        return navItemList.indexOf(navItem);
    }

    /**
     * -1000000 marks an unknown length or width. Each converted value is rounded by adding 0.5 and
     * truncating: a length converting to 2999.6 and a width converting to 45.2 give "3000 x 45"
     * plus a space and the unit string; with no width only "3000" and the unit remain; with no
     * length the result is empty.
     */
    public static String getRwyDimensionString(NavItem navItem) {
        if (navItem.rwyLength == -1000000.0f)
            return "";
        String dim="";
        dim += (int)(NavigationEngine.convertRwyDimension(navItem.rwyLength, 0)+0.5f);
        if (navItem.rwyWidth!=-1000000)
            dim += " x "+(int)(NavigationEngine.convertRwyDimension(navItem.rwyWidth, 0)+0.5f);
        dim += " "+NavigationEngine.getRwyLengthUnitStr();
        return dim;
    }

    /**
     * Inserts an already built folder, scrolls to it, and marks it highlighted for 2000 ms so the
     * new row stands out.
     */
    private void insertFolder (NavItem navItem, int position){
        navItem.isHighlighted = true;
        navItemList.add(position, navItem);
        notifyItemWasInserted(position);
        postResetHighlight(position, 2000);
    }

    private boolean isSelectPossible (int type) {
        // the back item (101) cannot be selected
        if (type==101)
            return false;
        else
            return true;
    }

    /**
     * Debug aid that logs one character per row, 1 for selected and 0 for not, in list order.
     */
    private void logSelected() {
        StringBuffer sb = new StringBuffer(64);
        for (int i=0; i<navItemList.size(); i++)
            sb.append(navItemList.get(i).isSelected ? 1 : 0);
        Log.d("AAA", sb.toString());
    }

    /**
     * A negative position sends no notification and no scroll.
     */
    private void notifyItemWasInserted(int position) {
        if (position>=0) {
            notifyItemInserted(position);
            layoutManager.scrollToPosition(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty here and in getSelectedItemNum.
        if (navItemList==null)
            return 0;
        else
            return navItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item type doubles as the RecyclerView view type, so onCreateViewHolder and
        // onBindViewHolder must map each value to the same holder class or the casts in
        // onBindViewHolder fail.
        return navItemList.get(position).itemType;
    }

    /**
     * Returns the field itself, so changes made through it reach the adapter without any notify
     * call.
     */
    public ArrayList<NavItem> getNavItemList() {
        return navItemList;
    }

    /**
     * Counts rows whose isSelected flag is set by scanning the whole list; used to report the new
     * count after a selection swipe.
     */
    public int getSelectedItemNum() {
        if (navItemList==null)
            return 0;

        int selectedItemNum = 0;
        for (NavItem navItem : navItemList)
            if (navItem.isSelected)
                selectedItemNum++;

        return selectedItemNum;
    }

    /**
     * Sets the flag, redraws only that row, and clears the flag again after 2000 ms through
     * postResetHighlight.
     */
    public void highlightItem (int position) {
        navItemList.get(position).isHighlighted = true;
        notifyItemChanged(position, null);
        postResetHighlight(position, 2000);
    }

    /**
     * Builds a folder item, places it, and returns the index where it went.
     */
    public int insertFolder (String name, String description, int showOnMap) {
        // create folder
        NavItem navItem = new NavItem();
        navItem.name = name;
        navItem.itemType = 100;
        navItem.iconType = -1;
        navItem.notes = description;
        navItem.showOnMap = showOnMap;

        // values that do not matter
        navItem.longitude = -1000000.0f;
        navItem.latitude = -1000000.0f;
        navItem.itemId = -1;
        navItem.issueDate = -1;

        // find position: after back, sorted by name among folders, before regular items
        int num = navItemList.size();
        for (int i=0; i<num; i++) {
            NavItem item = navItemList.get(i);

            switch (item.itemType) {
                case 100: // folder
                    if (navItem.name.compareToIgnoreCase(item.name) <= 0) {
                        insertFolder(navItem, i);
                        return i;
                    }
                    break;
                case 101: // back
                    break;
                default:
                    insertFolder(navItem, i);
                    return i;
            }
        }

        // insert folder at the end
        int position = navItemList.size();
        insertFolder(navItem, position);
        return position;
    }

    /**
     * Appends a non-folder item at the end, without the sorting that folders get, and returns its
     * index; null or folder items are refused with -1.
     */
    public int insertNavItem (NavItem navItem) {
        if (navItem==null)
            return -1;
        if (navItem.itemType==100)
            return -1;

        navItemList.add(navItem);
        int position = navItemList.size()-1;
        notifyItemWasInserted(position);
        return position;
    }

    /**
     * Flips every row except back entries, then redraws the whole list;
     * clickListener.onSelectionChanged is not called here.
     */
    public void invertSelection() {
        for (NavItem navItem : navItemList)
            if (isSelectPossible(navItem.itemType))
                navItem.isSelected = !navItem.isSelected;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each case casts the holder made for the same item type in onCreateViewHolder; the ILS,
        // nav, holding and other subclasses extend ViewHolderBase, so their setData runs the
        // shared binding first.
        NavItem navItem = navItemList.get(position);

        switch (navItem.itemType) {
            case 100: // folder
                ((ViewHolderFolder)holder).setData(navItem, position);
                break;
            case 101: // back
                ((ViewHolderBack)holder).setData(navItem, position);
                break;
            case 50: // holding pattern
                ((ViewHolderHP)holder).setData(navItem, position);
                break;
            case 0: // ILS
                ((ViewHolderILS)holder).setData(navItem, position);
                break;
            case 8: // airport
                ((ViewHolderAPT)holder).setData(navItem, position);
                break;
            // Types 1 to 4 share one holder and layout.
            case 1:
            case 2:
            case 3:
            case 4:
                ((ViewHolderNAV)holder).setData(navItem, position);
                break;
            case 7: // runway
                ((ViewHolderRWY)holder).setData(navItem, position);
                break;
            case 5: // waypoint
                ((ViewHolderWPT)holder).setData(navItem, position);
                break;
            case 6: // terminal waypoint
                ((ViewHolderTWPT)holder).setData(navItem, position);
                break;
            case 9: // obstacle
                ((ViewHolderOBST)holder).setData(navItem, position);
                break;
            case 10: // marker beacon
                ((ViewHolderMB)holder).setData(navItem, position);
                break;
            default:
                ((ViewHolderBase)holder).setData(navItem, position);
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every layout inflated here feeds ViewHolderBase or ViewHolderBack, whose constructors
        // set listeners on frame and navItemIcon without null checks, so each row layout needs
        // those ids; ViewHolderBase.setData also uses selectIcon directly and checks commonInfo
        // and elev for null.
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view;

        switch (viewType) {
            case 100: // folder
                view = layoutInflater.inflate(R.layout.row_nav_item_folder, parent, false);
                return new ViewHolderFolder(view);
            case 101: // back
                view = layoutInflater.inflate(R.layout.row_nav_item_back, parent, false);
                return new ViewHolderBack(view);
            case 50: // holding pattern
                view = layoutInflater.inflate(R.layout.row_nav_item_hp, parent, false);
                return new ViewHolderHP(view);
            case 0: // ILS
                view = layoutInflater.inflate(R.layout.row_nav_item_ils, parent, false);
                return new ViewHolderILS(view);
            case 8: // airport
                view = layoutInflater.inflate(R.layout.row_nav_item_apt, parent, false);
                return new ViewHolderAPT(view);
            case 1:
            case 2:
            case 3:
            case 4:
                view = layoutInflater.inflate(R.layout.row_nav_item_nav, parent, false);
                return new ViewHolderNAV(view);
            case 7: // runway
                view = layoutInflater.inflate(R.layout.row_nav_item_rwy, parent, false);
                return new ViewHolderRWY(view);
            case 5: // waypoint
                view = layoutInflater.inflate(R.layout.row_nav_item_wpt, parent, false);
                return new ViewHolderWPT(view);
            case 6: // terminal waypoint
                view = layoutInflater.inflate(R.layout.row_nav_item_twpt, parent, false);
                return new ViewHolderTWPT(view);
            case 9: // obstacle
                view = layoutInflater.inflate(R.layout.row_nav_item_obst, parent, false);
                return new ViewHolderOBST(view);
            case 10: // marker beacon
                view = layoutInflater.inflate(R.layout.row_nav_item_mb, parent, false);
                return new ViewHolderMB(view);
            default:
                // The folder layout is reused for unknown types so the base holder still finds its
                // views.
                view = layoutInflater.inflate(R.layout.row_nav_item_folder, parent, false);
                return new ViewHolderBase(view);
        }
    }

    /**
     * Clears the highlight of the row at this index after the delay, using a new Timer per call.
     */
    public void postResetHighlight (final int position, long delay) {
        Timer timer = new Timer();
        // The TimerTask runs on the timer's own thread, so the change is posted to the UI thread
        // before touching the list or notifying the adapter.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The index is the one captured when the reset was scheduled; if rows were
                        // added or removed in between, it may point at another row or beyond the
                        // end, and any exception thrown here is caught and printed.
                        try {
                            navItemList.get(position).isHighlighted = false;
                            notifyItemChanged(position, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, delay);
    }

    /**
     * The caller supplies a valid index; the adapter does not ask the listener or change selection
     * counts.
     */
    public void removeItem (int position) {
        navItemList.remove(position);
        notifyItemRemoved(position);
    }

    public void removeSelectedItems() {
        // Walks from the end so removing a row does not shift rows still to be checked, and each
        // notifyItemRemoved gets the index valid at that moment. With rows 1 and 3 of five
        // selected, 3 is removed first and 1 stays at index 1, whereas a forward walk would see
        // the old row 3 at index 2.
        for (int position=navItemList.size()-1; position>=0; position--) {
            NavItem navItem = navItemList.get(position);
            if (navItem.isSelected) {
                navItemList.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    /**
     * Scrolls to the first row with this itemId and does nothing when none matches.
     */
    public void scrollToItemId (int itemId) {
        int num = navItemList.size();
        for (int position=0; position<num; position++) {
            NavItem navItem = navItemList.get(position);
            if (navItem.itemId==itemId) {
                layoutManager.scrollToPosition(position);
                break;
            }
        }
    }

    public void scrollToNav1() {
        // Turns the nav1 path into a path id through FIFDatabase, then scrolls to the first row
        // that NavItem.compareTo matches by path id, name and notes.
        int path = (int)FIFDatabase.getNavItemPathIdStatic(NavigationEngine.nav1.path, false);
        int num = navItemList.size();
        for (int position=0; position<num; position++) {
            NavItem navItem = navItemList.get(position);
            if (navItem.compareTo(path, NavigationEngine.nav1.name, NavigationEngine.nav1.notes)) {
                layoutManager.scrollToPosition(position);
                break;
            }
        }
    }

    /**
     * Marks every row selected except back entries, which are set unselected.
     */
    public void selectAll() {
        for (NavItem navItem : navItemList)
            navItem.isSelected = isSelectPossible(navItem.itemType);
        notifyDataSetChanged();
    }

    /**
     * Takes the caller's list as is and redraws everything; a null state scrolls to the top,
     * otherwise the saved first visible row and its pixel offset are restored.
     */
    public void setNewList(ArrayList<NavItem> navItemList, RecyclerViewState recyclerViewState) {
        this.navItemList = navItemList;
        notifyDataSetChanged();
        if (recyclerViewState==null)
            layoutManager.scrollToPosition(0);
        else
            layoutManager.scrollToPositionWithOffset(recyclerViewState.firstItemPos, recyclerViewState.firstItemOffset);
    }

    /**
     * Clears the flag on all rows, back entries included, then redraws the whole list.
     */
    public void unselectAll() {
        for (NavItem navItem : navItemList)
            navItem.isSelected = false;
        notifyDataSetChanged();
    }

    /**
     * Shared holder for every row except the back entry; it owns the click, long-click, icon and
     * swipe handling and the common fields bound in setData.
     */
    public class ViewHolderBase extends RecyclerView.ViewHolder implements MultiSwipe {
        LinearLayoutCompat frame;
        /**
         * The item from the latest setData; the listeners below read it, so they always act on the
         * item the recycled view currently shows.
         */
        NavItem holderNavItem;
        TextView path;
        NavItemIcon navItemIcon;
        NavItemCommonInfo commonInfo;
        TextView elev;
        ImageView selectIcon;

        public ViewHolderBase(View itemView) {
            super(itemView);

            // find views
            path = itemView.findViewById(R.id.path);
            navItemIcon = itemView.findViewById(R.id.navItemIcon);
            commonInfo = itemView.findViewById(R.id.commonInfo);
            elev = itemView.findViewById(R.id.elev);
            selectIcon = itemView.findViewById(R.id.selectIcon);
            frame = itemView.findViewById(R.id.frame);

            // set click listener
            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back entries use ViewHolderBack, so the back case here only matters if a
                    // back item is bound to this holder type; a short tap reports the looked-up
                    // index without checking for -1.
                    int position = getPositionInList(holderNavItem);
                    switch (holderNavItem.itemType) {
                        case 100: // folder
                            clickListener.onFolderClicked(holderNavItem, position, false);
                            break;
                        case 101: // back
                            break;
                        default:
                            clickListener.onNavItemClicked(holderNavItem, position, false);
                            break;
                    }
                }
            });

            frame.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Runs Tools.longTapAction before dispatching; returning true below consumes
                    // the long press so no short click follows.
                    Tools.longTapAction(100, context);

                    int position = getPositionInList(holderNavItem);
                    switch (holderNavItem.itemType) {
                        case 100: // folder
                            if (position>=0)
                                clickListener.onFolderClicked(holderNavItem, position, true);
                            break;
                        case 101: // back
                            break;
                        default:
                            if (position>=0)
                                clickListener.onNavItemClicked(holderNavItem, position, true);
                            break;
                    }
                    return true;
                }
            });

            // Icon taps open the item menu only while the item is still in the list.
            navItemIcon.setOnClickListener(new NavItemIcon.ClickListener() {
                @Override
                public void onClick() {
                    int position = getPositionInList(holderNavItem);
                    if (position>=0)
                        clickListener.onNavMenuClicked(holderNavItem, position, false);
                }
            });
        }

        @Override
        public LeftSwipeList getLeftSwipeList() {
            // A selected row gets the selected left menu only when removeSelectionBySwipeFromLeft
            // is set; otherwise every row, selected or not, gets the normal left menu.
            if (holderNavItem.isSelected) {
                if (removeSelectionBySwipeFromLeft)
                    return leftSwipeListSelected;
            }
            return leftSwipeList;
        }

        @Override
        public RightSwipeList getRightSwipeList() {
            // The right menu depends on selection alone, with no preference check.
            if (holderNavItem.isSelected)
                return rightSwipeListSelected;
            else
                return rightSwipeList;
        }

        @Override
        public Object onSwipeDone(int swipeAction) {
            int position = getPositionInList(holderNavItem);

            // Only actions 1 and 2 do anything; other action ids fall through and null is
            // returned.
            switch (swipeAction) {
                case 1: // toggle selection
                    // Toggles the flag, redraws this row, then reports the full selected count
                    // recounted over the list.
                    holderNavItem.isSelected = !holderNavItem.isSelected;
                    notifyItemChanged(position);
                    clickListener.onSelectionChanged(getSelectedItemNum());
                    break;

                case 2:
                    // notify the listener after a short delay
                    Window window = ((Activity)context).getWindow();
                    View view = window.getDecorView();
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickListener.swipeRightFinished(holderNavItem, position);
                        }
                    }, 100);
                    break;
            }
            return null;
        }

        /**
         * Sets every shared field on each call, since a recycled view still shows the previous
         * item's state until overwritten.
         */
        public void setData(NavItem navItem, int position) {
            holderNavItem = navItem;

            // highlight
            if (navItem.isHighlighted) {
                frame.setBackgroundResource(R.drawable.swipe_recycler_view_item_selector_nav_item_activated);
            } else {
                frame.setBackgroundResource(R.drawable.swipe_recycler_view_item_selector_nav_item);
            }

            navItemIcon.setData(navItem);

            Tools.setTextOrGone(path, navItem.path);

            // A selected row shows the select icon; commonInfo is made invisible rather than gone
            // so the row keeps its height.
            selectIcon.setVisibility(navItem.isSelected ? View.VISIBLE : View.GONE);
            if (commonInfo!=null) {
                if (navItem.isSelected)
                    commonInfo.setVisibility(View.INVISIBLE); // invisible to keep size of layout
                else {
                    commonInfo.setData(navItem, epochDays);
                    commonInfo.setVisibility(View.VISIBLE);
                }
            }

            // Maps activeState to the frame's selected and activated states used by its background
            // selector; a value outside 0 to 2 changes neither, leaving whatever the previously
            // bound item set.
            switch (navItem.activeState) {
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

            // Row layouts without an elev view skip this block; -1000000 marks an unknown
            // elevation.
            if (elev != null) {
                if (navItem.elev == -1000000.0f)
                    elev.setVisibility(View.GONE);
                else {
                    elev.setVisibility(View.VISIBLE);
                    // round to nearest
                    String altStr = elevLabel+" "+(int)(NavigationEngine.convertAlt(navItem.elev, 0, NavigationEngine.getAltUnit())+0.5)+" "+NavigationEngine.getAltUnitStr();
                    elev.setText(altStr);
                }
            }
        }
    }

    /**
     * Airport row; the notes are shown as the airport name.
     */
    public class ViewHolderAPT extends ViewHolderBase {
        TextView icao;
        TextView aptName;
        TextView vhf;

        public ViewHolderAPT(View itemView) {
            super(itemView);

            icao = itemView.findViewById(R.id.icao);
            icao.setEnabled(false);
            aptName = itemView.findViewById(R.id.aptName);
            vhf = itemView.findViewById(R.id.vhf);
        }

        @Override
        public void setData(NavItem navItem, int position) {
            super.setData(navItem, position);

            aptName.setText(navItem.notes);
            // Falls back to the item name when icao is empty; icao must be non-null here because
            // isEmpty is called on it.
            Tools.setTextOrGone(icao, navItem.icao.isEmpty() ? navItem.name : navItem.icao);
            Tools.setTextOrGone(vhf, navItem.vhf);
        }
    }

    /**
     * Back entry row; it extends RecyclerView.ViewHolder directly, so none of the selection,
     * highlight or item-click logic of ViewHolderBase applies.
     */
    public class ViewHolderBack extends RecyclerView.ViewHolder implements MultiSwipe {
        LinearLayoutCompat frame;
        NavItemIcon navItemIcon;

        public ViewHolderBack(View itemView) {
            super(itemView);

            // find views
            navItemIcon = itemView.findViewById(R.id.navItemIcon);
            frame = itemView.findViewById(R.id.frame);

            // set click listener
            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both taps report only the back action; no item or position is involved.
                    clickListener.onBackClicked(false);
                }
            });

            frame.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Tools.longTapAction(100, context);
                    clickListener.onBackClicked(true);
                    return true;
                }
            });
        }

        @Override
        public LeftSwipeList getLeftSwipeList() {
            // Null swipe lists give this row no swipe menus, so onSwipeDone has nothing to handle.
            return null;
        }

        @Override
        public RightSwipeList getRightSwipeList() {
            return null;
        }

        @Override
        public Object onSwipeDone(int swipeAction) {
            return null;
        }

        /**
         * Only the icon is bound; the position argument is unused.
         */
        public void setData(NavItem navItem, int position) {
            navItemIcon.setData(navItem);
        }
    }

    /**
     * Folder row adding the name and, when present, the description kept in notes.
     */
    public class ViewHolderFolder extends ViewHolderBase {
        TextView name;
        TextView notes;

        public ViewHolderFolder(View itemView) {
            super(itemView);

            // find views
            name = itemView.findViewById(R.id.name);
            notes = itemView.findViewById(R.id.notes);
        }
        @Override
        public void setData (NavItem navItem, int position) {
            super.setData(navItem, position);

            // display name
            name.setText(navItem.name);

            // display description
            Tools.setTextOrGone(notes, navItem.notes);
        }
    }

    /**
     * Holding pattern row showing inbound course, turn side and the top and bottom altitudes.
     */
    public class ViewHolderHP extends ViewHolderBase {
        TextView icao;
        TextView name;
        TextView notes;
        TextView inbound;
        TextView top;
        TextView bottom;

        public ViewHolderHP(View itemView) {
            super(itemView);

            icao = itemView.findViewById(R.id.icao);
            icao.setEnabled(false);
            name = itemView.findViewById(R.id.name);
            notes = itemView.findViewById(R.id.notes);
            inbound = itemView.findViewById(R.id.inbound);
            top = itemView.findViewById(R.id.topValue);
            bottom = itemView.findViewById(R.id.bottomValue);
        }

        @Override
        public void setData(NavItem navItem, int position) {
            super.setData(navItem, position);

            String course;
            // In magnetic mode the course is true direction minus the item's magnetic variation,
            // then passed through NavigationEngine.repairCourse; a true direction of 10 with
            // variation 15 gives -5 before that call.
            if (NavigationEngine.isDirMagnetic) {
                float magVarHp = navItem.calculateMagVar();
                float magneticCourse = navItem.trueDirection - magVarHp;
                magneticCourse = NavigationEngine.repairCourse(magneticCourse);
                course = NavItem.getCourseString(magneticCourse);
            } else
                course = NavItem.getCourseString(navItem.trueDirection);

            // Turn side comes from descentAngle: above 1.5, such as 2, gives " R"; 1.5 or less,
            // such as 0 or 1, gives " L".
            String text = course+((navItem.descentAngle > 1.5f) ? " R" : " L");
            Tools.setTextOrGone(icao, navItem.icao);
            Tools.setTextOrGone(name, navItem.name);
            // Notes are hidden when they equal the name ignoring case, so the same text is not
            // shown twice.
            Tools.setTextOrGone(notes, navItem.name.equalsIgnoreCase(navItem.notes) ? "" : navItem.notes);
            Tools.setTextOrGone(inbound, text);
            // The top value comes from thrCrossAlt and the bottom from elev; the bottom call
            // passes true as its first flag.
            top.setText(NavItem.getHoldingPatternAltitudeString(navItem.thrCrossAlt, false, false));
            bottom.setText(NavItem.getHoldingPatternAltitudeString(navItem.elev, true, false));
        }
    }

    /**
     * ILS row; it shares the runway dimension string with the runway row.
     */
    public class ViewHolderILS extends ViewHolderBase {
        TextView icao;
        TextView notes;
        TextView ilsName;
        TextView dimensions;

        public ViewHolderILS (View itemView) {
            super(itemView);

            icao = itemView.findViewById(R.id.icao);
            icao.setEnabled(false);
            notes = itemView.findViewById(R.id.notes);
            ilsName = itemView.findViewById(R.id.ilsName);
            dimensions = itemView.findViewById(R.id.dimensions);
        }

        @Override
        public void setData(NavItem navItem, int position) {
            super.setData(navItem, position);

            Tools.setTextOrGone(icao, navItem.icao);
            Tools.setTextOrGone(notes, navItem.notes);
            Tools.setTextOrGone(ilsName, navItem.name);
            Tools.setTextOrGone(dimensions, getRwyDimensionString(navItem));
        }
    }

    /**
     * Marker beacon row that prefixes the name with the marker kind.
     */
    public class ViewHolderMB extends ViewHolderBase {
        TextView icao;
        TextView name;
        TextView notes;

        public ViewHolderMB (View itemView) {
            super(itemView);

            icao = itemView.findViewById(R.id.icao);
            icao.setEnabled(false);
            name = itemView.findViewById(R.id.name);
            notes = itemView.findViewById(R.id.notes);
        }

        @Override
        public void setData(NavItem navItem, int position) {
            super.setData(navItem, position);

            // detail 1, 2 and 3 give IM, MM and OM; any other value leaves the prefix empty, so
            // the name text starts with a space.
            String markerStr = "";
            switch (navItem.detail) {
                case 1:
                    markerStr = "IM";
                    break;
                case 2:
                    markerStr = "MM";
                    break;
                case 3:
                    markerStr = "OM";
                    break;
            }

            Tools.setTextOrGone(icao, navItem.icao);
            // Detail 3 with name "ABC" shows "OM ABC".
            Tools.setTextOrGone(name, markerStr+" "+navItem.name);
            Tools.setTextOrGone(notes, navItem.notes);
        }
    }

    /**
     * Row for item types 1 to 4, showing code, notes and name.
     */
    public class ViewHolderNAV extends ViewHolderBase {
        TextView icao;
        TextView notes;
        TextView navName;

        public ViewHolderNAV (View itemView) {
            super(itemView);

            icao = itemView.findViewById(R.id.icao);
            icao.setEnabled(false);
            notes = itemView.findViewById(R.id.notes);
            navName = itemView.findViewById(R.id.navName);
        }

        @Override
        public void setData(NavItem navItem, int position) {
            super.setData(navItem, position);
            Tools.setTextOrGone(icao, navItem.icao);
            Tools.setTextOrGone(notes, navItem.notes);
            Tools.setTextOrGone(navName, navItem.name);
        }
    }

    /**
     * Obstacle row; its elev field hides the base field and points at obstElev, so the base
     * setData still handles the separate elev view when that id is in the layout.
     */
    public class ViewHolderOBST extends ViewHolderBase {
        TextView name;
        TextView elev;

        public ViewHolderOBST(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);
            elev = itemView.findViewById(R.id.obstElev);
        }

        @Override
        public void setData(NavItem navItem, int position) {
            super.setData(navItem, position);
            Tools.setTextOrGone(name, navItem.name);

            String obstElevStr;
            // Unknown elevation leaves the view visible with empty text instead of hiding it.
            if (navItem.elev==-1000000.0f)
                obstElevStr = "";
            else {
                // Shows elev plus thrCrossAlt, cut to whole units by the int cast without
                // rounding: 300 plus 120 gives 420 before conversion, and a converted 420.9 shows
                // as 420.
                float obstElev = navItem.elev + navItem.thrCrossAlt;
                obstElevStr = elevLabel+" "
                        +(int)NavigationEngine.convertAlt(obstElev, 0, NavigationEngine.getAltUnit())
                        +" "+ NavigationEngine.getAltUnitStr();
            }
            elev.setText(obstElevStr);
        }
    }

    /**
     * Runway row; it uses the same dimension string as the ILS row.
     */
    public class ViewHolderRWY extends ViewHolderBase {
        TextView icao;
        TextView notes;
        TextView rwyName;
        TextView dimensions;

        public ViewHolderRWY(View itemView) {
            super(itemView);

            icao = itemView.findViewById(R.id.icao);
            icao.setEnabled(false);
            notes = itemView.findViewById(R.id.notes);
            rwyName = itemView.findViewById(R.id.rwyName);
            dimensions = itemView.findViewById(R.id.dimensions);
        }

        @Override
        public void setData(NavItem navItem, int position) {
            super.setData(navItem, position);

            Tools.setTextOrGone(icao, navItem.icao);
            Tools.setTextOrGone(notes, navItem.notes);
            Tools.setTextOrGone(rwyName, navItem.name);
            Tools.setTextOrGone(dimensions, getRwyDimensionString(navItem));
        }
    }

    /**
     * Terminal waypoint row with frequency.
     */
    public class ViewHolderTWPT extends ViewHolderBase {
        TextView icao;
        TextView name;
        TextView notes;
        TextView vhf;

        public ViewHolderTWPT(View itemView) {
            super(itemView);

            icao = itemView.findViewById(R.id.icao);
            icao.setEnabled(false);
            name = itemView.findViewById(R.id.name);
            notes = itemView.findViewById(R.id.notes);
            vhf = itemView.findViewById(R.id.vhf);
        }

        @Override
        public void setData(NavItem navItem, int position) {
            super.setData(navItem, position);
            Tools.setTextOrGone(icao, navItem.icao);
            Tools.setTextOrGone(name, navItem.name);
            // Notes matching the name ignoring case are hidden to avoid a repeated line.
            Tools.setTextOrGone(notes, navItem.name.equalsIgnoreCase(navItem.notes) ? "" : navItem.notes);
            Tools.setTextOrGone(vhf, navItem.vhf);
        }
    }

    /**
     * Waypoint row with name and notes only.
     */
    public class ViewHolderWPT extends ViewHolderBase {
        TextView name;
        TextView notes;

        public ViewHolderWPT(View itemView) {
            super(itemView);

            // find views
            name = itemView.findViewById(R.id.name);
            notes = itemView.findViewById(R.id.notes);
        }

        @Override
        public void setData(NavItem navItem, int position) {
            super.setData(navItem, position);
            Tools.setTextOrGone(name, navItem.name);
            Tools.setTextOrGone(notes, navItem.notes);
        }
    }

}
