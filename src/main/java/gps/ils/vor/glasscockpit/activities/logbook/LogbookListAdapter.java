/*
 * Feeds a RecyclerView with logbook rows. Each row is an Item that pairs a LogbookItem with
 * selection and highlight flags. The owner hands the list over through setNewList and gets plain
 * taps, long taps, edit swipes and selection-count changes back through ClickListener. Each
 * ViewHolder finds its Item's current position with indexOf when an event fires, rather than
 * keeping a bound position. Dates and times are shown in the timeZone and showUtc state that
 * loadPreferences sets, so new settings take effect after loadPreferences is called and the rows
 * are rebound.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.MultiSwipe;
import com.github.ygngy.multiswipe.RightSwipeList;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.SwipeHelper;
import gps.ils.vor.glasscockpit.adapters.RecyclerViewState;
import gps.ils.vor.glasscockpit.data.logbook.AircraftItem;
import gps.ils.vor.glasscockpit.data.logbook.PilotItem;
import gps.ils.vor.glasscockpit.dlgs.LogbookItem;
import gps.ils.vor.glasscockpit.tools.LogbookEngine;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

//--------------------------------------------------------------------------------------------------
// BEGIN LogbookListAdapter
//--------------------------------------------------------------------------------------------------

public class LogbookListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ClickListener clickListener;
    /**
     * Replaced as a whole by setNewList. getItems hands out this same list, so changes made by
     * callers show up on the next notify.
     */
    private ArrayList<Item> items = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private Context context;

    /**
     * Read once in the constructor. When true, a selected row offers leftSwipeListSelected instead
     * of leftSwipeList.
     */
    private boolean removeSelectionBySwipeFromLeft;
    /**
     * These defaults match the defaults in loadPreferences, which overwrites both fields during
     * construction anyway.
     */
    private boolean showUtc = true;
    private TimeZone timeZone = TimeZone.getTimeZone("GMT");
    /**
     * Only stored and exposed through isSortAsc. The adapter never reorders items itself.
     */
    private boolean sortAsc = true;
    private int normalColor;    // normal color of a text
    private int activeColor;  // color for the text in the row of the active logbook
    private int colorGlider;        // color to display glider
    private int colorSingle;        // color to display single engine plane
    private int colorMulti;         // color to display multi engine plane
    private int colorError;         // color to show NA

    // Swipe lists
    private LeftSwipeList leftSwipeList;
    /**
     * The Selected variants are returned by the swipe getters for rows whose Item.isSelected is
     * true.
     */
    private LeftSwipeList leftSwipeListSelected;
    private RightSwipeList rightSwipeList;
    private RightSwipeList rightSwipeListSelected;

    // Row types
    private static final int LOGBOOK = 1;

    //----------------------------------------------------------------------------------------------
    // isRowActive() - is this a row in the list that has been active log (in flight recording)
    //----------------------------------------------------------------------------------------------
    public static boolean isRowActive(LogbookItem logbook)
    {
      // Only the row whose id equals the id LogbookEngine reports as recording counts as active;
      // it gets activeColor for its date and time cells.
      return (logbook.id == LogbookEngine.GetRecordedID());
    }
    // END isRowActive()

//<editor-fold> INTERFACE
    /**
     * Returns how many items are selected in the list
     */
    public int getSelectedItemNum()
    {
        // Null guard, so the count is 0 before any list exists.
        if (items == null) return 0;

        // Walks the whole list on each call. Each selection swipe calls it to report the new
        // total.
        int num = 0;
        for(Item item : items) {
            if (item.isSelected) {
                num ++;
            }
        }
        return num;
    }
    // END getSelectedItemNum()

    public LogbookItem getLogbookItem(int pos)
    {
        // No bounds check, so an invalid pos throws IndexOutOfBoundsException from ArrayList.
        Item item = items.get(pos);
        return item.logbook;
    }
    // END getLogbookItem()

//</editor-fold>

//<editor-fold> MAIN FUNCTIONS

    interface ClickListener {
        /**
         * longTap is true when the call comes from the long-click listener and false when it comes
         * from a plain click.
         */
        void onLogbookClicked(LogbookItem logbook, int pos, boolean longTap);
        /**
         * Called from swipe direction 2, 100 ms after the swipe, with the position found when the
         * swipe finished.
         */
        void onEdit(LogbookItem logbook, int pos);
        /**
         * Receives the total number of selected items after a swipe toggles one row. setSelection
         * does not call it.
         */
        void onSelectionChanged(int selectedNum);
    }
    // END ClickListener


    public LogbookListAdapter(Context context, LinearLayoutManager layoutManager, ClickListener clickListener) {
        this.context = context;
        this.layoutManager = layoutManager;
        this.clickListener = clickListener;

        // Runs after context is assigned, because loadPreferences reads SharedPreferences through
        // it.
        loadPreferences();

        // Initialize swipe lists
        this.leftSwipeList = SwipeHelper.createSwipeLeft(this.context);
        this.leftSwipeListSelected = SwipeHelper.createSwipeRight(this.context);
        // The two right swipe lists differ only in background colour: one for unselected rows, one
        // for selected rows.
        this.rightSwipeList = SwipeHelper.createSwipeWithColor(this.context, R.color.swipe_background_activated);
        this.rightSwipeListSelected = SwipeHelper.createSwipeWithColor(this.context, R.color.swipe_background_activated_selected);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        // The key defaults to true when the user has never set it.
        this.removeSelectionBySwipeFromLeft = sp.getBoolean("removeSelectionBySwipeFromLeft", true);

        // Initialize colors
        Resources res = context.getResources();
        // Colours are resolved once here and reused by every bind.
        normalColor = ResourcesCompat.getColor(res, R.color.textview_text_normal, null);
        activeColor = ResourcesCompat.getColor(res, R.color.textview_text_logbook_active, null);
        colorGlider = ResourcesCompat.getColor(res, R.color.textview_plane_glider, null);
        colorSingle = ResourcesCompat.getColor(res, R.color.textview_plane_single_engine, null);
        colorMulti = ResourcesCompat.getColor(res, R.color.textview_plane_multi_engine, null);
        colorError = ResourcesCompat.getColor(res, R.color.textview_text_error, null);
    }
    // END constructor


    @Override
    public int getItemCount() {
        // Same null guard as getSelectedItemNum, so the RecyclerView sees an empty list.
        if (items == null) return 0;
        return items.size();
    }
    // END getItemCount()


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only one layout is inflated, because getItemViewType always returns LOGBOOK.
        View logbookView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_logbook, parent, false);
        return new ViewHolderLogbook(logbookView);
    }
    //END onCreateViewHolder()


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast below holds because onCreateViewHolder only ever creates ViewHolderLogbook.
        Item item = items.get(position);
        ((ViewHolderLogbook)holder).setData(item);
    }
    // END onBindViewHolder()


    @Override
    public int getItemViewType(int position) {
        return LOGBOOK;
    }
    // END getItemViewType()


    /**
     * Sets the new list into the adapter and scrolls to the position given by RecyclerViewState.
     * If RecyclerViewState is null, then the position is 0.
     */
    public void setNewList(ArrayList<Item> newList, RecyclerViewState recyclerViewState) {
        // Keeps the caller's list object itself, not a copy.
        items = newList;

        // The full refresh runs before the scroll, so the layout manager positions against the new
        // data.
        notifyDataSetChanged();

        // Scroll to the previous position.
        if (recyclerViewState == null) {
            // Without a saved state the list starts at its first row.
            layoutManager.scrollToPosition(0);
        }
        else {
            // Restores both the first visible row and its pixel offset, so the view does not jump
            // by part of a row.
            layoutManager.scrollToPositionWithOffset(recyclerViewState.firstItemPos, recyclerViewState.firstItemOffset);
        }

    }
    // END setNewList()


    // Remove item only from the list (without removing it from the logbook itself)
    public boolean removeItem(int pos) {
        // Rejects out-of-range positions. With 5 items, pos 5 returns false and nothing changes.
        if ((pos < 0) || (pos >= items.size())) return false;

        items.remove(pos);
        // Later rows move up by one. This is why the ViewHolders look up their position with
        // indexOf instead of keeping one.
        notifyItemRemoved(pos);

        return true;
    }
    // END removeItem()

//</editor-fold>

//<editor-fold> SELECTION

    /**
     * Sets selection for all the items
     */
    public void setSelection(boolean select) {
        // Sets the same flag on every item, then rebinds all rows because any selection icon may
        // have changed.
        int count = items.size();
        for(int i = 0; i < count; i ++) {
            Item item = items.get(i);
            item.isSelected = select;
        }
        notifyDataSetChanged();
    }
    // END setSelection()

//</editor-fold>

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public boolean isShowUtc() {
        return showUtc;
    }

    public boolean isSortAsc() {
        return sortAsc;
    }

    /**
     * Loads or reloads the preferences
     */
    public void loadPreferences() {

        // Both flags are read from default SharedPreferences and default to true.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        this.showUtc = sp.getBoolean("LogBookShowUTC", true);
        // UTC mode uses the GMT zone; otherwise the device's default zone is used for every
        // displayed date and time.
        if (showUtc) {
            timeZone = TimeZone.getTimeZone("GMT");
        }
        else {
            timeZone = TimeZone.getDefault();
        }
        // Only stored here, for callers to read through isSortAsc.
        this.sortAsc = sp.getBoolean("LogbookSortBy", true);
    }
    // END loadPreferences()

    /**
     * ViewHolder represents one single row of LogbookListAdapter.
     * It is also responsible for the swiping actions.
     */
    public class ViewHolderLogbook extends RecyclerView.ViewHolder implements MultiSwipe {

        /**
         * Set by the most recent setData. The click and swipe handlers read this field, so they
         * act on whatever the row shows now.
         */
        Item item;

        // Views
        LinearLayoutCompat frame;
        ImageView selectIcon;
        AppCompatTextView origCode;
        AppCompatTextView destCode;
        AppCompatTextView takeoffDate;
        AppCompatTextView takeoffTime;
        AppCompatTextView landingDate;
        AppCompatTextView landingTime;
        AppCompatTextView callSign;
        AppCompatTextView designator;
        AppCompatTextView engineType;
        AppCompatTextView name1;
        AppCompatTextView position1;
        AppCompatTextView name2;
        AppCompatTextView position2;
        AppCompatTextView totalTime;
        AppCompatTextView nightTime;
        AppCompatTextView ifrTime;
        AppCompatTextView totalLandings;
        AppCompatTextView nightLandings;
        View selectGradient;

        public ViewHolderLogbook(View itemView) {
            super(itemView);
            // Every view is looked up once per holder and reused when the holder is recycled.
            frame = (LinearLayoutCompat) itemView.findViewById(R.id.frame);
            selectIcon = (ImageView) itemView.findViewById(R.id.selectIcon);
            origCode = (AppCompatTextView) itemView.findViewById(R.id.originCode);
            destCode = (AppCompatTextView) itemView.findViewById(R.id.destCode);
            takeoffDate = (AppCompatTextView) itemView.findViewById(R.id.takeoffDate);
            takeoffTime = (AppCompatTextView) itemView.findViewById(R.id.takeoffTime);
            landingDate = (AppCompatTextView) itemView.findViewById(R.id.landingDate);
            landingTime = (AppCompatTextView) itemView.findViewById(R.id.landingTime);
            callSign = (AppCompatTextView) itemView.findViewById(R.id.callSign);
            designator = (AppCompatTextView) itemView.findViewById(R.id.designator);
            engineType = (AppCompatTextView) itemView.findViewById(R.id.engineType);
            name1 = (AppCompatTextView) itemView.findViewById(R.id.pilotName1);
            position1 = (AppCompatTextView) itemView.findViewById(R.id.pilotPosition1);
            name2 = (AppCompatTextView) itemView.findViewById(R.id.pilotName2);
            position2 = (AppCompatTextView) itemView.findViewById(R.id.pilotPosition2);
            totalTime = (AppCompatTextView) itemView.findViewById(R.id.totalTime);
            nightTime = (AppCompatTextView) itemView.findViewById(R.id.nightTime);
            ifrTime = (AppCompatTextView) itemView.findViewById(R.id.ifrTime);
            totalLandings = (AppCompatTextView) itemView.findViewById(R.id.totalLandings);
            nightLandings = (AppCompatTextView) itemView.findViewById(R.id.nightLandings);
            selectGradient = itemView.findViewById(R.id.selectGradient);

            // Click
            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // findItem returns -1 if the Item has left the list since it was bound; such a
                    // click is ignored.
                    int pos = findItem(item);
                    if (pos >= 0) {
                        clickListener.onLogbookClicked(item.logbook, pos, false);
                    }
                }
            });

            // Long tap
            frame.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Tools.longTapAction(100, context);

                    int pos = findItem(item);
                    if (pos >= 0) {
                        clickListener.onLogbookClicked(item.logbook, pos, true);
                    }

                    // Returning true consumes the long press, so Android does not also deliver a
                    // plain click.
                    return true;
                }
            });
        }
        //END constructor


        public void setData(Item I) {
            // Stored first, because the helpers below and the event handlers all read this field.
            item = I;

            // Highlighted
            frame.setActivated(item.isHighlighted);

            // Codes
            origCode.setText(item.logbook.dep);
            // dep and dest are shown exactly as stored in the LogbookItem.
            destCode.setText(item.logbook.dest);

            // Date and time
            int textColor = (isRowActive(item.logbook)) ? activeColor : normalColor;
            // Takeoff and landing cells share one colour, which is activeColor only while this row
            // is the one being recorded.
            displayDateTime(item.logbook.takeoffTime, takeoffDate, takeoffTime, textColor);
            displayDateTime(item.logbook.landingTime, landingDate, landingTime, textColor);
            // All four time cells get the same activated state, driven by showUtc.
            setTimeBackground(takeoffDate);
            setTimeBackground(takeoffTime);
            setTimeBackground(landingDate);
            setTimeBackground(landingTime);

            // Plane
            AircraftItem aircraft = item.logbook.aircraft;
            // Without an aircraft, the call sign shows "???" in the error colour and the
            // designator and engine type are cleared.
            if (aircraft == null) {
                callSign.setText("???");
                designator.setText("");
                engineType.setText("");
                callSign.setTextColor(colorError);
            } else {
                // The colour is reset explicitly, because a recycled view may still carry
                // colorError from an earlier row.
                callSign.setTextColor(normalColor);
                callSign.setText(aircraft.callSign);
                designator.setText(item.logbook.designator);
                // Engine type is drawn only when an aircraft is present.
                drawEngineType();
            }

            // Pilots
            String name = item.logbook.pilot1.name + " " + item.logbook.pilot1.surname;
            displayOrGone(this.name1, name);
            // A position string that comes back empty hides its view through displayOrGone.
            String position = PilotItem.getPositionString(item.logbook.pilot1.position);
            displayOrGone(this.position1, position);

            name = item.logbook.pilot2.name + " " + item.logbook.pilot2.surname;
            displayOrGone(this.name2, name);
            position = PilotItem.getPositionString(item.logbook.pilot2.position);
            displayOrGone(this.position2, position);

            // Durations
            totalTime.setText(Tools.FormatHourAndMinute(item.logbook.durationTotal));
            // Night and IFR durations use the same hour-and-minute formatting as the total.
            nightTime.setText(Tools.FormatHourAndMinute(item.logbook.durationNight));
            ifrTime.setText(Tools.FormatHourAndMinute(item.logbook.durationIfr));

            // Landings
            totalLandings.setText(String.format("%d", item.logbook.landingsTotal));
            // Landing counts are plain integers formatted with the default locale.
            nightLandings.setText(String.format("%d", item.logbook.landingsNight));

            // Selection
            this.selectIcon.setVisibility((item.isSelected) ? View.VISIBLE : View.GONE);
            // The icon and the gradient both follow isSelected, so a selected row shows both and
            // an unselected row shows neither.
            this.selectGradient.setVisibility((item.isSelected) ? View.VISIBLE : View.GONE);
        }
        // END setData()

        private void displayDateTime(long dateTime, AppCompatTextView dateView, AppCompatTextView timeView, int color) {

            // Colours are set before the early return, so blank cells in a recycled view still get
            // this row's colour.
            dateView.setTextColor(color);
            timeView.setTextColor(color);

            // A value of 0 means no time was recorded, and both cells are left empty.
            if (dateTime == 0) {
                dateView.setText("");
                timeView.setText("");
                return;
            }

            // dateTime is taken as milliseconds since the epoch, as the Date constructor expects.
            Date date = new Date(dateTime);

            // The calendar uses the adapter's zone. For example, 3,600,000 ms shows as 01:00 on 1
            // January 1970 in GMT, but as 03:00 on a device two hours ahead of UTC when local time
            // is selected.
            Calendar calendar = Calendar.getInstance(timeZone);
            calendar.setTime(date);

            // Show date
            dateView.setText(AppUtils.formatDate(calendar));

            // Show time
            timeView.setText(Tools.FormatHourAndMinute(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
        }
        // END displayDateTime()

        private void displayOrGone(AppCompatTextView view, String text) {
            // An empty string hides the view entirely instead of leaving a blank line.
            if (text.length() == 0) {
                view.setVisibility(View.GONE);
            }
            else {
                // Visibility is set back to VISIBLE, because a recycled view may have been hidden
                // by an earlier row.
                view.setVisibility(View.VISIBLE);
                view.setText(text);
            }
        }
        //END displayOrGone()

        private void setTimeBackground(AppCompatTextView text)
        {
            // Cells are in the activated state when local time is shown, so the layout's state
            // drawable can set non-UTC times apart.
            text.setActivated(!showUtc);
        }
        // END setTimeBackground()

        private void drawEngineType()
        {
            // Codes 1, 2 and 3 map to glider, single and multi engine, each with its own colour.
            // Any other value shows the not-available text in the error colour.
            switch(item.logbook.engineType)
            {
                case 1: // Glider
                    engineType.setText(LogbookItem.getSingleMultiEngineAbbrevString(1));
                    engineType.setTextColor(colorGlider);
                    break;
                case 2: // Single
                    engineType.setText(LogbookItem.getSingleMultiEngineAbbrevString(2));
                    engineType.setTextColor(colorSingle);
                    break;
                case 3: // Multi
                    engineType.setText(LogbookItem.getSingleMultiEngineAbbrevString(3));
                    engineType.setTextColor(colorMulti);
                    break;
                default: // not available
                    engineType.setText(context.getString(R.string.dialogs_NotAvailable));
                    engineType.setTextColor(colorError);
                    break;
            }
        }
        // END drawEngineType

        private int findItem(Item item) {
            // Item does not override equals, so indexOf matches by identity. The result is the
            // Item's current index, or -1 if it is gone.
            return items.indexOf(item);
        }
        // END findItem()


//<editor-fold> SWIPE
        @Override
        public Object onSwipeDone(int direction) {
            // The position is looked up once when the swipe finishes and captured for the delayed
            // runnables below.
            final int pos = findItem(item);

            switch (direction) {
                case 1: // Selection
                    // Toggles selection and reports the new total at once. The row itself is
                    // redrawn 200 ms later, posted on the window's decor view, which needs the
                    // context to be an Activity.
                    item.isSelected = !item.isSelected;
                    clickListener.onSelectionChanged(getSelectedItemNum());
                    ((Activity) context).getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemChanged(pos);
                        }
                    }, 200);

                    return null;

                // The edit callback is also posted, 100 ms later, with the Item and the position
                // captured above.
                case 2: // Edit
                    ((Activity) context).getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickListener.onEdit(item.logbook, pos);
                        }
                    }, 100);
                    return null;
            }

            // Any other direction changes nothing.
            return null;
        }

        @Override
        public LeftSwipeList getLeftSwipeList() {
            // A selected row gets the alternate left list only when the
            // removeSelectionBySwipeFromLeft preference is on.
            if (item.isSelected && removeSelectionBySwipeFromLeft) {
                return leftSwipeListSelected;
            }
            else {
                return leftSwipeList;
            }
        }
        // END getLeftSwipeList()

        @Override
        public RightSwipeList getRightSwipeList() {
            // The right list depends only on the row's selection state.
            if (item.isSelected) {
                return rightSwipeListSelected;
            } else {
                return rightSwipeList;
            }
        }
        // END getRightSwipeList()
//</editor-fold>
    }
    //END ViewHolderLogbook


//<editor-fold> FEATURES

    public void highlightItem(int pos) {
        // Marks the row, redraws it, and schedules the mark to be cleared 2000 ms later.
        items.get(pos).isHighlighted = true;
        notifyItemChanged(pos, null);
        postResetHighlight(pos, 2000);
    }

    public void postResetHighlight(final int pos,long time){
        // Each call creates its own Timer. The TimerTask runs on that Timer's background thread,
        // so the list change is moved onto the UI thread.
        Timer timer = new Timer();
        TimerTask scanningTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // pos was captured when the reset was scheduled. If the list has shrunk
                        // since then, get throws, and the exception is caught and printed.
                        try {
                            items.get(pos).isHighlighted = false;
                            notifyItemChanged(pos, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };

        timer.schedule(scanningTask,time);
    }

    public ArrayList<Item> getItems() {
        // Returns the adapter's own list object, not a copy.
        return items;
    }

    /**
     * Removes lastItem and redraws the merge target. When the removed row was above the target,
     * the target has moved up by one: lastItem 2 and mergePos 5 redraws row 4, while lastItem 5
     * and mergePos 2 redraws row 2.
     */
    public void onItemMerged(int lastItem, int mergePos) {
        try {
            items.remove(lastItem);

            notifyItemRemoved(lastItem);
            notifyItemChanged(lastItem < mergePos ? mergePos - 1 : mergePos);
        } catch (Exception e) {
            // Any failure, such as an out-of-range lastItem, falls back to a full refresh.
            notifyDataSetChanged();
        }
    }
//</editor-fold>

    //----------------------------------------------------------------------------------------------
    // Data item
    //----------------------------------------------------------------------------------------------
    public static class Item {

        /**
         * Toggled by a selection swipe or set for all rows by setSelection. It drives the icon,
         * the gradient and the choice of swipe lists.
         */
        public boolean isSelected = false;
        public LogbookItem logbook;

        /**
         * Used to highlight the item for a while.
         */
        public boolean isHighlighted = false;

        /**
         * Always LOGBOOK. getItemViewType does not read this field.
         */
        public int itemType = LOGBOOK;

        /**
         * New items start unselected and not highlighted.
         */
        public Item(LogbookItem logbook) {
            this.logbook = logbook;
        }
    }
    // END Item()

}
//--------------------------------------------------------------------------------------------------
// END LogbookListAdapter
//--------------------------------------------------------------------------------------------------
