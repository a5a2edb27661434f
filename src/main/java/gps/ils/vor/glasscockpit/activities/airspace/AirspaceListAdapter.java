/*
 * Shows a mixed list of country rows, airspace rows and a back row in a RecyclerView, and sends
 * clicks, swipes and selection changes to a ClickListener. Each Item's itemType decides which
 * layout and view holder a row gets, and onBindViewHolder hands the Item to that holder's setData.
 * Selection and highlight flags live on the shared Item objects, so holders, swipe callbacks and
 * the bulk methods all change the same list and then ask the adapter to redraw. The context must
 * be an Activity, because the edit swipe and the highlight reset cast it to one.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.aup.Aup;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.opengl.OpenGLLabel;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.Tools;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The three view type constants are also the values stored in Item.itemType. onCreateViewHolder
 * turns any type other than COUNTRY or AIRSPACE into a back row, so BACK (3) is handled there by
 * the default branch.
 */
public class AirspaceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int COUNTRY = 0;
    public static final int AIRSPACE = 2;
    public static final int BACK = 3;
    /**
     * Cast to Activity in onSwipeDone and postResetHighlight, so it must be an Activity whenever
     * those paths run.
     */
    private Context context;
    private LinearLayoutManager layoutManager;
    private ClickListener clickListener;
    /**
     * Replaced by reference in setNewList. getItems hands out this same list, so a caller's
     * changes show up in the adapter.
     */
    private ArrayList<Item> items = new ArrayList<>();
    private LeftSwipeList leftSwipeList, leftSwipeListSelected;
    private RightSwipeList rightSwipeList, rightSwipeListSelected;
    /**
     * Read once in the constructor from the default shared preferences, with a default of true. It
     * decides whether a selected row offers a left swipe that removes the selection.
     */
    private boolean removeSelectionBySwipeFromLeft;
    /**
     * Computed once at construction, so a later rotation does not change how getAupText joins AUP
     * windows.
     */
    private boolean isPortrait;
    /**
     * Whole UTC days since the epoch, made by integer division of milliseconds by 86400000. For
     * example, 172800000 ms gives day 2. It is passed to setIssueTypeIcon for every airspace row.
     */
    private int currentDays;

    /**
     * Holds only a code. Its equals takes a Country and compares the codes while ignoring case.
     */
    public static class Airport {
        public String code = "";

        public boolean equals(Country c) {
            return code.equalsIgnoreCase(c.code);
        }

    }
    /**
     * Country.equals(Country) is an overload, not an override of Object.equals. findCountry and
     * getCountryPosition call it directly, and it needs both code and name to match while ignoring
     * case.
     */
    public static class Country {
        public String code = "";
        public String name = "";

        public boolean equals(Country c) {
            if (!this.code.equalsIgnoreCase(c.code)) return false;
            return this.name.equalsIgnoreCase(c.name);
        }
    }

    /**
     * Row model shared by all view types. data holds a Country for country rows and an
     * AirspaceItem for airspace rows. aups, when not null, holds the AUP time windows that setData
     * lists.
     */
    public static class Item {
        public int itemType;
        public Object data = null;
        public boolean isSelected = false;
        public boolean isHighlighted = false;
        public Aup[] aups = null;

        public Item(int itemType) {
            this.itemType = itemType;
        }

        /**
         * Returns the airspace id for airspace rows and -1 for any other data.
         */
        public long getAirspaceCode() {
            if (data instanceof AirspaceItem) return ((AirspaceItem)data).id;
            return -1;
        }

        /**
         * Returns the country code for country rows and an empty string otherwise.
         */
        public String getCountryCode() {
            if (data instanceof Country) return ((Country)data).code;
            return "";
        }
    }

    public AirspaceListAdapter(Context context, LinearLayoutManager layoutManager, ClickListener clickListener) {
        this.context = context;
        this.layoutManager = layoutManager;
        this.clickListener = clickListener;
        isPortrait = AppUtils.isPortrait(context);
        currentDays = (int)(AppUtils.getUtcNowMillis()/86400000);

        // The four swipe lists are built once here and shared by every view holder.
        // getLeftSwipeList and getRightSwipeList choose between the normal and selected variants
        // for each row.
        leftSwipeList = SwipeHelper.getLeftSwipe(context);
        leftSwipeListSelected = SwipeHelper.getLeftSwipeSelected(context);
        rightSwipeList = SwipeHelper.getRightSwipe(context);
        rightSwipeListSelected = SwipeHelper.getRightSwipeSelected(context);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        removeSelectionBySwipeFromLeft = sharedPref.getBoolean("removeSelectionBySwipeFromLeft", true);
    }

    //************************************************************************************
    //                                    VIEW HOLDER CLASSES
    //************************************************************************************
    public class ViewHolderCountry extends RecyclerView.ViewHolder implements MultiSwipe {
        RelativeLayout frame;
        TextView countryCode, countryName;
        ImageView selectIcon;
        Item item;

        /**
         * Scans the whole list and returns the first index whose Country equals the given one, or
         * -1 if none does. It skips items whose data is null.
         */
        private int getCountryPosition(Country country)
        {
            int n=items.size();
            for (int i=0; i<n; i++) {
                Item it = items.get(i);
                if (it.data == null) continue;
                if (((Country)it.data).equals(country)) return i;
            }
            return -1;
        }

        /**
         * Country rows have no left swipe unless the row is selected and the preference allows
         * removing a selection by swiping from the left. A null return gives no left swipe.
         */
        public LeftSwipeList getLeftSwipeList() {
            if (item.isSelected && removeSelectionBySwipeFromLeft)
                return leftSwipeListSelected;
            return null;
        }

        public RightSwipeList getRightSwipeList() {
            if (item.isSelected) return rightSwipeListSelected;
            return rightSwipeList;
        }

        /**
         * The position comes from a fresh findCountry lookup, not from the holder's adapter
         * position. Action 1 flips the selection, redraws that row and reports the new selected
         * count to the listener. Other action codes do nothing.
         */
        public Object onSwipeDone(int actionCode) {
            int position = findCountry(items, (Country)item.data);
            switch (actionCode) {
                case 1:   // Selection
                    item.isSelected = !item.isSelected;
                    notifyItemChanged(position);
                    clickListener.onSelectionChanged(getSelectedItemNum());
                    break;
            }
            return null;
        }

        public ViewHolderCountry(View v) {
            super(v);
            frame = (RelativeLayout) v.findViewById(R.id.frame);
            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up in the current list when the click happens, so it
                    // reflects any reordering since binding.
                    int position = getCountryPosition((Country)item.data);
                    clickListener.onCountryClicked((Country)item.data, position, false);
                }
            });
            frame.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Runs the long-tap feedback with a value of 100 before reporting the long
                    // click, and returns true to consume the long press.
                    Tools.longTapAction(100, context);
                    int position = getCountryPosition((Country)item.data);
                    clickListener.onCountryClicked((Country)item.data, position, true);
                    return true;
                }
            });

            countryCode = (TextView) v.findViewById(R.id.countryCode);
            countryName = (TextView) v.findViewById(R.id.countryName);
            selectIcon = (ImageView) v.findViewById(R.id.selectIcon);
        }

        public void setData(Item item) {
            this.item = item;
            Country c = (Country)item.data;
            countryCode.setText(c.code);
            countryName.setText(c.name);
            // The select icon is removed from the layout (GONE) rather than hidden, so unselected
            // rows take no space for it.
            selectIcon.setVisibility(this.item.isSelected ? View.VISIBLE : View.GONE);
        }
    }

    public class ViewHolderAirspace extends RecyclerView.ViewHolder implements MultiSwipe {
        RelativeLayout frame;
        TextView issueType, altPosition, name, code, airspaceClass, vhfs, topValue, bottomValue, aupTime;
        ImageView mainIcon, issueIcon, selectIcon, aupIcon;
        LinearLayoutCompat publishInfo, tagLayout;
        Item item;

        /**
         * Finds the row by airspace id rather than by object identity. A rebuilt list with equal
         * ids still resolves to the right index.
         */
        private int getAirspacePosition(AirspaceItem item) { return findAirspace(items, item.id); }

        /**
         * Joins every AUP window as "from - to" using formatted UTC times. Portrait puts each
         * window on its own line, and landscape separates them with a comma and three spaces. For
         * two windows A–B and C–D in portrait the result is "A - B\nC - D", with no separator
         * after the last one. setData calls it only when aups is not null.
         */
        private String getAupText() {
            StringBuffer sb = new StringBuffer(128);
            for (int i=0; i<item.aups.length; i++) {
                sb.append(AppUtils.formatUtcDateTime(item.aups[i].timeFrom) + " - " + AppUtils.formatUtcDateTime(item.aups[i].timeTo));
                if (i < item.aups.length-1) sb.append(isPortrait ? "\n" : ",   ");
            }
            return sb.toString();
        }

        /**
         * Unlike country rows, airspace rows fall back to the normal left swipe list when the
         * selected variant does not apply.
         */
        public LeftSwipeList getLeftSwipeList() {
            if (item.isSelected && removeSelectionBySwipeFromLeft)
                return leftSwipeListSelected;
            return leftSwipeList;
        }

        public RightSwipeList getRightSwipeList() {
            if (item.isSelected) return rightSwipeListSelected;
            return rightSwipeList;
        }

        public Object onSwipeDone(int actionCode) {
            // The position is computed before the switch, and the delayed edit callback below
            // captures it as a final value.
            final int position = findAirspace(items, ((AirspaceItem) item.data).id);

            switch (actionCode) {
                case 1:   // Selection
                    item.isSelected = !item.isSelected;
                    notifyItemChanged(position);
                    clickListener.onSelectionChanged(getSelectedItemNum());
                    break;

                // The edit callback runs 100 ms later, posted to the window's decor view, so it
                // runs on the UI thread after onSwipeDone has returned null.
                case 2:     // Edit
                    Activity activity = (Activity) context;
                    activity.getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickListener.onEdit((AirspaceItem) item.data, position);
                        }
                    }, 100);
                    break;
            }
            return null;
        }

        /**
         * Any exception thrown by switchTag is caught and dropped, so a failed switch leaves the
         * row unchanged without further effect.
         */
        private void onTagPressed(View v) {
            try {
                switchTag((AirspaceItem) item.data, v);
            } catch (Exception e) {
            }
        }

        public ViewHolderAirspace(View v) {
            super(v);

            tagLayout = (LinearLayoutCompat) v.findViewById(R.id.tagLayout);
            issueType = (TextView) v.findViewById(R.id.issueType);
            altPosition = (TextView) v.findViewById(R.id.altPosition);
            name = (TextView) v.findViewById(R.id.name);
            code = (TextView) v.findViewById(R.id.code);
            airspaceClass = (TextView) v.findViewById(R.id.airspaceClass);
            vhfs = (TextView) v.findViewById(R.id.vhfs);
            topValue = (TextView) v.findViewById(R.id.topValue);
            bottomValue = (TextView) v.findViewById(R.id.bottomValue);
            mainIcon = (ImageView) v.findViewById(R.id.mainIcon);
            issueIcon = (ImageView) v.findViewById(R.id.issueIcon);
            selectIcon = (ImageView) v.findViewById(R.id.selectIcon);
            publishInfo = (LinearLayoutCompat) v.findViewById(R.id.publishInfo);
            aupIcon = (ImageView) v.findViewById(R.id.aupIcon);
            aupTime = (TextView) v.findViewById(R.id.aupTime);

            frame = (RelativeLayout) v.findViewById(R.id.frame);
            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAirspacePosition((AirspaceItem)item.data);
                    clickListener.onAirspaceClicked((AirspaceItem)item.data, position, false);
                }
            });

            frame.setOnLongClickListener( new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Tools.longTapAction(100, context);
                    int position = getAirspacePosition((AirspaceItem)item.data);
                    clickListener.onAirspaceClicked((AirspaceItem)item.data, position, true);
                    return true;
                }
            });
        }

        /**
         * Binding sets every view's visibility and text in both branches, so a recycled holder
         * keeps nothing from the row it showed before.
         */
        public void setData(Item item) {
            this.item = item;
            AirspaceItem ai = (AirspaceItem)item.data;

            // The activated state shows the highlight flag, which highlightItem sets and
            // postResetHighlight clears after a delay.
            frame.setActivated(this.item.isHighlighted);

            code.setText(ai.code);
            name.setText(ai.name);
            airspaceClass.setText(AirspaceItem.getClassString(ai.airspaceClass, ai.type));
            NavItem.setIssueTypeLabel(issueType, ai.issueType);

            // Display top
            String s = AirspaceItem.getAltitudeStringForDisplaying(ai.top, ai.topType, NavigationEngine.getAltUnit(), true);
            topValue.setText(s);

            // Display bottom
            s = AirspaceItem.getAltitudeStringForDisplaying(ai.bottom, ai.bottomType, NavigationEngine.getAltUnit(), true);
            bottomValue.setText(s);

            // VHFs
            if (ai.vhf.isEmpty()) {
                vhfs.setVisibility(View.GONE);
            } else {
                vhfs.setVisibility(View.VISIBLE);
                vhfs.setText(ai.vhf);
            }

            // Airspace position
            if (ai.isInside) {
                altPosition.setVisibility(View.VISIBLE);
                switch (ai.altPosition) {
                    case 3:
                        altPosition.setText("Below");
                        altPosition.setTextColor(android.graphics.Color.YELLOW);
                        break;
                    case 2:
                        altPosition.setText("Above");
                        altPosition.setTextColor(android.graphics.Color.YELLOW);
                        break;
                    case 1:
                        altPosition.setText("Inside");
                        altPosition.setTextColor(OpenGLLabel.getErrorTextColor());
                        break;
                    default:
                        altPosition.setText("(inside)");
                        altPosition.setTextColor(android.graphics.Color.GRAY);
                        break;
                }
            } else {
                altPosition.setVisibility(View.GONE);
            }

            // Issue
            NavItem.setIssueTypeIcon(issueIcon, ai.issueDate, currentDays);

            // Airspace type icon
            mainIcon.setVisibility(View.VISIBLE);
            AirspaceItem.setAirspaceTypeIcon(mainIcon, ai.type);

            // The listener is set again on every bind. onTagPressed reads this.item when the click
            // happens, so it always acts on the airspace currently bound.
            tagLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagPressed(tagLayout);
                }
            });

            // Tag
            if (AirspaceItem.isTagPossible(ai.type)) {
                AirspaceItem.showTag(ai.tag, tagLayout);
                tagLayout.setVisibility(View.VISIBLE);
            } else
                tagLayout.setVisibility(View.GONE);

            selectIcon.setVisibility(this.item.isSelected ? View.VISIBLE : View.GONE);

            // AUP time
            publishInfo.setVisibility(this.item.isSelected ? View.INVISIBLE : View.VISIBLE);
            aupIcon.setVisibility(this.item.aups == null ? View.GONE : View.VISIBLE);
            aupTime.setVisibility(this.item.aups == null ? View.GONE : View.VISIBLE);
            aupTime.setText(this.item.aups == null ? "" : getAupText());
        }
    }

    /**
     * Back row with no swipe actions. All three MultiSwipe methods return null, and clicks only
     * report a short or long back press.
     */
    public class ViewHolderBack extends RecyclerView.ViewHolder implements MultiSwipe {
        LinearLayoutCompat frame;

        public ViewHolderBack(View v) {
            super(v);
            frame = (LinearLayoutCompat)v.findViewById(R.id.frame);
            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

        public LeftSwipeList getLeftSwipeList() {
            return null;
        }
        public RightSwipeList getRightSwipeList() {
            return null;
        }
        public Object onSwipeDone(int actionCode) {
            return null;
        }
    }

    //************************************************************************************
    //                                    CLICK LISTENER
    //************************************************************************************
    interface ClickListener {
        void onCountryClicked(Country data, int position, boolean long_);
        void onAirspaceClicked(AirspaceItem data, int position, boolean long_);
        void onBackClicked(boolean long_);
        void onEdit(AirspaceItem data, int position);
        void onSelectionChanged(int newNum);
    }




    //************************************************************************************
    //                                   ADAPTER OVERRIDES
    //************************************************************************************
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The value returned here picks the holder in onCreateViewHolder, and onBindViewHolder
        // casts the holder using the same itemType. An Item's type must therefore not change while
        // its row is on screen.
        return items.get(position).itemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        switch (viewType) {
            case COUNTRY:
                v = inflater.inflate(R.layout.row_airspace_country, viewGroup, false);
                return new ViewHolderCountry(v);

            case AIRSPACE:
                v = inflater.inflate(R.layout.row_airspace, viewGroup, false);
                return new ViewHolderAirspace(v);

            default:
                v = inflater.inflate(R.layout.row_back, viewGroup, false);
                return new ViewHolderBack(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Item item = items.get(position);
        // Back rows have nothing to bind, so only country and airspace rows reach a setData call.
        switch (item.itemType) {
            case COUNTRY:
                ((ViewHolderCountry)viewHolder).setData(item);
                break;
            case AIRSPACE:
                ((ViewHolderAirspace)viewHolder).setData(item);
                break;
        }
    }

//****************************************************************************************************
//                                    PUBLIC METHODS
//****************************************************************************************************
    public int getSelectedItemNum() {
        // Counts every selected item of any type, so country rows count toward the total as well
        // as airspace rows.
        if (items == null) return 0;
        int num=0;
        for (Item i : items)
            if (i.isSelected)
                num++;
        return num;
    }

    /**
     * Logs one digit per row, 1 for selected and 0 otherwise. For example, four rows with the
     * second and fourth selected log "0101".
     */
    private void logSelected() {
        StringBuffer sb = new StringBuffer(64);
        for (int i=0; i<items.size(); i++)
            sb.append(items.get(i).isSelected ? 1 : 0);
        Log.i("AAA", sb.toString());
    }

    /**
     * Logs "code;name" on a new line for each airspace row. Country and back rows are skipped.
     */
    private void logList() {
        StringBuffer sb = new StringBuffer(2048);
        for (int i=0; i<items.size(); i++) {
            Item item = items.get(i);
            if (item.data instanceof AirspaceItem) {
                AirspaceItem ai = (AirspaceItem) item.data;
                sb.append("\n" + ai.code + ";" + ai.name);
            }
        }
        Log.i("AAA", sb.toString());
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public ArrayList<Item> getItems() { return items; }

    /**
     * Returns null for an out-of-range position, a null item or data, or a row that does not hold
     * a Country.
     */
    public Country getCountry(int position)
    {
        if (items == null || position < 0 || position >= items.size()) return null;
        Item item = items.get(position);
        if (item == null || item.data == null) return null;
        if (item.data instanceof Country) return (Country)item.data;
        else return null;
    }

    /**
     * Same checks as getCountry, but for rows that hold an AirspaceItem.
     */
    public AirspaceItem getAirspaceItem(int position)
    {
        if (items == null || position < 0 || position >= items.size()) return null;
        Item item = items.get(position);
        if (item == null || item.data == null) return null;
        if (item.data instanceof AirspaceItem) return (AirspaceItem)item.data;
        else return null;
    }

    /**
     * Static linear scan that returns the index of the first airspace row with the given id, or
     * -1. Null items, null data and non-airspace rows are skipped, so the scan can run on any
     * mixed list.
     */
    public static int findAirspace(ArrayList<AirspaceListAdapter.Item> itemList, long airspaceCode)
    {
        int n = itemList.size();
        for (int i=0; i<n; i++) {
            Item item = itemList.get(i);
            if (item == null) continue;
            if (item.data == null) continue;
            if (!(item.data instanceof AirspaceItem)) continue;
            if (((AirspaceItem) item.data).id == airspaceCode) return i;
        }
        return -1;
    }

    /**
     * Same scan as findAirspace, but it matches countries through Country.equals, that is, on code
     * and name ignoring case.
     */
    public static int findCountry(ArrayList<Item> itemList, Country data)
    {
        int n = itemList.size();
        for (int i=0; i<n; i++) {
            Item item = itemList.get(i);
            if (item == null) continue;
            if (item.data == null) continue;
            if (!(item.data instanceof Country)) continue;
            if (((Country) item.data).equals(data)) return i;
        }
        return -1;
    }

    //************************************************************************************
    //                                     OTHER METHODS
    //************************************************************************************
    public void setNewList(ArrayList<AirspaceListAdapter.Item> i2, RecyclerViewState scrollPos) {
        items = i2;
        notifyDataSetChanged();
        if (scrollPos == null) layoutManager.scrollToPosition(0);
        else layoutManager.scrollToPositionWithOffset(scrollPos.firstItemPos, scrollPos.firstItemOffset);
    }

    /**
     * Clears the selection on every row and redraws everything. The listener's onSelectionChanged
     * is not called here.
     */
    public void removeSelection() {
        int n = items.size();
        for (int i = 0; i < n; i++)
            items.get(i).isSelected = false;
        notifyDataSetChanged();
    }

    /**
     * Flips the selection on every row, back rows included, and redraws everything. For example,
     * with three of ten rows selected, seven end up selected. The listener is not notified.
     */
    public void invertSelection() {
        int n = items.size();
        for (int i = 0; i < n; i++)
            items.get(i).isSelected = !items.get(i).isSelected;
        notifyDataSetChanged();
    }

    /**
     * Advances the tag to the next value given by switchAirspaceTag and saves it through
     * setAirspaceTag. The in-memory tag and the tag view change only when that save returns true.
     * A null view updates the data alone.
     */
    public static void switchTag(AirspaceItem ai, View v) {
        if (!AirspaceItem.isTagPossible(ai.type)) return;
        int newTag = AirspaceItem.switchAirspaceTag(ai.tag);
        if (AirspaceItem.setAirspaceTag(ai.id, newTag)) {
            ai.tag = newTag;
            if (v != null)
                AirspaceItem.showTag(ai.tag, v);
        }
    }

    /**
     * Marks the row, redraws it so setData sets the frame's activated state, and schedules the
     * flag to be cleared 2000 ms later.
     */
    public void highlightItem(int position) {
        Item item = items.get(position);
        item.isHighlighted = true;
        notifyItemChanged(position, null);
        postResetHighlight(position, 2000);
    }

    /**
     * Each call starts its own Timer. The task fires on the timer's thread and then moves to the
     * UI thread before touching the list. It clears whatever row is at the captured position when
     * it runs. An exception such as an out-of-range index is caught and printed.
     */
    public void postResetHighlight(final int position, long delayMilis) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ((Activity)context).runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            Item item = items.get(position);
                            item.isHighlighted = false;
                            notifyItemChanged(position,null);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, delayMilis);
    }

    /**
     * Sets the tag to 0 on every airspace row in memory and redraws everything. Unlike switchTag,
     * it calls no setAirspaceTag, so only the in-memory items change.
     */
    public void removeAllTags() {
        int n = items.size();
        for (int i=0; i<n; i++) {
            Item item = items.get(i);
            if (item == null || item.data == null) continue;
            if (item.data instanceof AirspaceItem)
                ((AirspaceItem)item.data).tag = 0;
        }
        notifyDataSetChanged();
    }
}
