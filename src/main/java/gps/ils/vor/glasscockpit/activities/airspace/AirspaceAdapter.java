/*
 * Feeds a RecyclerView with a flat list of ListItem rows of three kinds (country entries, airspace
 * entries and a back row), each mapped to its own layout and view holder by its itemType. The
 * constructor reads preferences and device state once, so the swipe lists, the AUP time zone and
 * unit label, the orientation and the current UTC day stay fixed for the adapter's life. setItems
 * swaps in a whole list; the selection and tag helpers edit the shared ListItem and AirspaceItem
 * objects in place and then redraw every row. View holders and listeners in this package reach the
 * private state through the static accessors.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.SwipeHelper;
import gps.ils.vor.glasscockpit.adapters.ScrollState;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.aup.AupHelper;
import gps.ils.vor.glasscockpit.data.aup.AupRecord;
import gps.ils.vor.glasscockpit.opengl.AirspaceStyles;
import gps.ils.vor.glasscockpit.opengl.CockpitDisplayRenderer;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.TimeDisplayPrefs;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

import java.util.ArrayList;
import java.util.TimeZone;

import geo.NavItem;
import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.RightSwipeList;

public final class AirspaceAdapter extends RecyclerView.Adapter {
    /**
     * Row type codes stored in ListItem.itemType; getItemViewType returns them and
     * onCreateViewHolder picks the layout from them, so a new row type needs an entry in both
     * switches.
     */
    public static final int COUNTRY = 0;
    public static final int AIRSPACE = 2;
    public static final int BACK = 3;
    private AirspaceCallbacks clickListener;
    private Context context;
    private LinearLayoutManager layoutManager;
    private RightSwipeList rightSwipeList;
    private RightSwipeList rightSwipeListSelected;
    private LeftSwipeList leftSwipeList;
    private LeftSwipeList leftSwipeListSelected;
    /**
     * Read once from preferences with a default of true; CountryViewHolder offers a left swipe on
     * a selected row only while this is set.
     */
    private boolean removeSelectionBySwipeFromLeft;
    /**
     * Stays null until the first bind of a tagged airspace loads it, then is reused for every
     * later tagged row.
     */
    private Integer userTagOutlineColor;
    /**
     * aupTimeUtc decides both aupTimeZone (GMT or the device default) and the unit label appended
     * to AUP time ranges; the constructor sets all three together.
     */
    private boolean aupTimeUtc;
    private TimeZone aupTimeZone;
    private String aupTimeUnit;
    /**
     * Orientation at construction time; it decides whether AUP time ranges are listed one per line
     * or on a single line.
     */
    private boolean isPortrait;
    private ArrayList<ListItem> items = new ArrayList<>();
    /**
     * Whole days since the Unix epoch in UTC, passed to setIssueIcon so each row can judge its
     * issue date against today.
     */
    private int currentDays;

    public AirspaceAdapter(AirspaceList context, LinearLayoutManager layoutManager, SelectionListener clickListener) {
        this.context = context;
        this.layoutManager = layoutManager;
        this.clickListener = clickListener;
        this.isPortrait = AppUtils.isPortrait(context);
        // Integer division by the milliseconds in one day: for example, 172,800,000 ms gives day
        // 2, and any partial day is dropped.
        this.currentDays = (int) (AppUtils.getUtcNowMillis() / 86400000L);
        this.leftSwipeList = SwipeHelper.createSwipeLeft(context);
        this.leftSwipeListSelected = SwipeHelper.createSwipeRight(context);
        // The two right swipe lists differ only in background color, one for unselected rows and
        // one for selected rows.
        this.rightSwipeList = SwipeHelper.createSwipeWithColor(context, R.color.swipe_background_activated);
        this.rightSwipeListSelected = SwipeHelper.createSwipeWithColor(context, R.color.swipe_background_activated_selected);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.removeSelectionBySwipeFromLeft = sharedPreferences.getBoolean("removeSelectionBySwipeFromLeft", true);
        this.aupTimeUtc = TimeDisplayPrefs.loadUtcSetting(sharedPreferences);
        TimeZone timeZone;
        // GMT has a zero offset, so it shows UTC times; otherwise AUP times use the device's local
        // zone.
        if (this.aupTimeUtc) {
            timeZone = TimeZone.getTimeZone("GMT");
        } else {
            timeZone = TimeZone.getDefault();
        }

        this.aupTimeZone = timeZone;
        this.aupTimeUnit = context.getString(this.aupTimeUtc ? R.string.unit_UTC : R.string.unit_LT);
    }

    /**
     * These static accessors let the view holders and listeners in this package read the adapter's
     * private fields.
     */
    public static Context getContext(AirspaceAdapter adapter) {
        return adapter.context;
    }

    public static ArrayList getItems(AirspaceAdapter adapter) {
        return adapter.items;
    }

    public static LeftSwipeList getLeftSwipeList(AirspaceAdapter adapter) {
        return adapter.leftSwipeList;
    }

    public static LeftSwipeList getLeftSwipeListSelected(AirspaceAdapter adapter) {
        return adapter.leftSwipeListSelected;
    }

    public static boolean getRemoveSelectionBySwipeFromLeft(AirspaceAdapter adapter) {
        return adapter.removeSelectionBySwipeFromLeft;
    }

    public static RightSwipeList getRightSwipeList(AirspaceAdapter adapter) {
        return adapter.rightSwipeList;
    }

    public static RightSwipeList getRightSwipeListSelected(AirspaceAdapter adapter) {
        return adapter.rightSwipeListSelected;
    }

    /**
     * Linear scan for the first row whose data is an AirspaceItem with the given id; null rows,
     * country rows and back rows are skipped, and -1 means no match.
     */
    public static int indexOfId(ArrayList list, long itemId) {
        int size = list.size();

        for (int i = 0; i < size; ++i) {
            ListItem item = (ListItem) list.get(i);
            if (item != null) {
                Object data = item.data;
                if (data != null && data instanceof AirspaceItem && ((AirspaceItem) data).id == itemId) {
                    return i;
                }
            }
        }

        return -1;
    }

    public static AirspaceCallbacks getClickListener(AirspaceAdapter adapter) {
        return adapter.clickListener;
    }

    /**
     * Returns null instead of throwing for a null list, an out-of-range position, a null row or a
     * row that is not an airspace, so callers must check the result.
     */
    public final AirspaceItem getAirspaceAt(int position) {
        if (this.items != null && position >= 0 && position < this.items.size()) {
            ListItem item = this.items.get(position);
            if (item != null) {
                Object data = item.data;
                if (data != null && data instanceof AirspaceItem) {
                    return (AirspaceItem) data;
                }
            }
        }

        return null;
    }

    /**
     * Uses the same guards as getAirspaceAt, but for country rows carrying a NamedCode.
     */
    public final NamedCode getCountryAt(int position) {
        if (this.items != null && position >= 0 && position < this.items.size()) {
            ListItem item = this.items.get(position);
            if (item != null) {
                Object data = item.data;
                if (data != null && data instanceof NamedCode) {
                    return (NamedCode) data;
                }
            }
        }

        return null;
    }

    /**
     * Hands out the live list, not a copy; changes made through it appear only after a notify
     * call.
     */
    public final ArrayList<ListItem> getItemList() {
        return this.items;
    }

    /**
     * Counts the rows flagged isSelected, with an unset list counting as zero; BackPressHandler
     * and the selection layout are driven by this count.
     */
    public final int countSelected() {
        if (this.items == null) {
            return 0;
        } else {
            int size = this.items.size();
            int count = 0;

            for (int i = 0; i < size; ++i) {
                if (this.items.get(i).isSelected) {
                    ++count;
                }
            }

            return count;
        }
    }

    /**
     * Flips the selection of every row, country and back rows included, then redraws the whole
     * list because any row may have changed.
     */
    public final void invertSelection() {
        int size = this.items.size();

        for (int i = 0; i < size; ++i) {
            ListItem item = this.items.get(i);
            item.isSelected = item.isSelected ^ true;
        }

        this.notifyDataSetChanged();
    }

    /**
     * Resets the user tag to 0 on every airspace row, which also removes the tag outline color at
     * the next bind.
     */
    public final void clearTags() {
        int size = this.items.size();

        for (int i = 0; i < size; ++i) {
            ListItem item = this.items.get(i);
            if (item != null) {
                Object data = item.data;
                if (data != null && data instanceof AirspaceItem) {
                    ((AirspaceItem) data).tag = 0;
                }
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Unselects all rows in place; BackPressHandler recounts afterwards to refresh the selection
     * layout.
     */
    public final void clearSelection() {
        int size = this.items.size();

        for (int i = 0; i < size; ++i) {
            this.items.get(i).isSelected = false;
        }

        this.notifyDataSetChanged();
    }

    /**
     * Keeps the given list itself and redraws it. With no saved ScrollState the view jumps to the
     * top; otherwise it restores the first visible row and its pixel offset, so row 12 at offset
     * -40 comes back partly scrolled off the top.
     */
    public final void setItems(ArrayList items, ScrollState scrollState) {
        this.items = items;
        this.notifyDataSetChanged();
        if (scrollState == null) {
            this.layoutManager.scrollToPosition(0);
        } else {
            this.layoutManager.scrollToPositionWithOffset(scrollState.firstItemPos, scrollState.firstItemOffset);
        }

    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the row's stored itemType directly; onCreateViewHolder turns any value other
        // than the three constants into a back row.
        return this.items.get(position).itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItem item = items.get(position);

        // Each holder cast relies on onCreateViewHolder having built the holder class that matches
        // this itemType.
        switch (item.itemType) {
            case COUNTRY: {
                CountryViewHolder holder1 = (CountryViewHolder) holder;
                holder1.item = item;
                NamedCode data = (NamedCode) item.data;
                holder1.countryCode.setText(data.code);
                holder1.countryName.setText(data.name);
                // 0 and 8 are the values of View.VISIBLE and View.GONE.
                holder1.selectIcon.setVisibility(holder1.item.isSelected ? 0 : 8);
                break;
            }
            case AIRSPACE: {
                AirspaceViewHolder holder1 = (AirspaceViewHolder) holder;
                holder1.item = item;
                AirspaceItem airspace = (AirspaceItem) item.data;

                // Highlighted state
                holder1.frame.setActivated(item.isHighlighted);

                // Code
                holder1.code.setText(airspace.code);

                // Name
                holder1.name.setText(airspace.name);

                // Class/Type
                String classType = AirspaceItem.getSubTypeName(airspace.airspaceClass, airspace.type);
                holder1.airspaceClass.setText(classType);

                // Issue type
                NavItem.setIssueTypeLetter(holder1.issueType, airspace.issueType);

                // Top altitude
                String topAlt = AirspaceItem.formatAltitudeWithUnit(airspace.top,
                        airspace.topType, UnitConverter.getAltUnit(), true, "");
                holder1.topValue.setText(topAlt);

                // Bottom altitude
                String bottomAlt = AirspaceItem.formatAltitudeWithUnit(airspace.bottom,
                        airspace.bottomType, UnitConverter.getAltUnit(), true, "");
                holder1.bottomValue.setText(bottomAlt);

                // VHF contact
                if (airspace.vhf.isEmpty()) {
                    // Hidden entirely when there is no VHF text, so the row collapses instead of
                    // leaving an empty line.
                    holder1.vhfs.setVisibility(View.GONE);
                } else {
                    holder1.vhfs.setVisibility(View.VISIBLE);
                    holder1.vhfs.setText(airspace.vhf);
                }

                // Altitude position indicator
                if (airspace.isInside) {
                    // Only an airspace the position lies inside gets a label: altPosition 1 shows
                    // Inside in the error color, 2 shows Above and 3 shows Below in yellow, and
                    // any other value shows a grey (inside).
                    holder1.altPosition.setVisibility(View.VISIBLE);
                    switch (airspace.altPosition) {
                        case 1:
                            holder1.altPosition.setText("Inside");
                            holder1.altPosition.setTextColor(CockpitDisplayRenderer.getErrorTextColor());
                            break;
                        case 2:
                            holder1.altPosition.setText("Above");
                            holder1.altPosition.setTextColor(0xFFFFFF00); // Yellow
                            break;
                        case 3:
                            holder1.altPosition.setText("Below");
                            holder1.altPosition.setTextColor(0xFFFFFF00); // Yellow
                            break;
                        default:
                            holder1.altPosition.setText("(inside)");
                            holder1.altPosition.setTextColor(0xFF888888);
                            break;
                    }
                } else {
                    // Hidden explicitly because a recycled holder may still show the label of an
                    // earlier row.
                    holder1.altPosition.setVisibility(View.GONE);
                }

                // Issue date icon
                NavItem.setIssueIcon(holder1.issueIcon, airspace.issueDate, holder1.adapter.currentDays);

                // Airspace icon
                holder1.mainIcon.setVisibility(View.VISIBLE);
                // isCTR is recomputed and written onto the item at every bind, just before the
                // item is passed to setAirspaceIcon.
                airspace.isCTR = AirspaceItem.isCtrAirspace(airspace.name, airspace.type, airspace.airspaceClass);
                AirspaceItem.setAirspaceIcon(holder1.mainIcon, airspace);

                // User tag outline color
                if (airspace.tag == 1) {
                    // The outline color is fetched from AirspaceStyles only once and then cached
                    // on the adapter.
                    if (holder1.adapter.userTagOutlineColor == null) {
                        holder1.adapter.userTagOutlineColor = AirspaceStyles.userTagOutlineColor(holder1.adapter.context);
                    }
                    holder1.mainIcon.setColorFilter(holder1.adapter.userTagOutlineColor.intValue());
                } else {
                    // Clearing matters for a recycled icon that last showed a tagged airspace,
                    // which would otherwise keep its tint.
                    holder1.mainIcon.clearColorFilter();
                }

                // Tag icon
                holder1.tagLayout.setOnClickListener(new TagToggleClickListener(holder1));
                // The tag click listener set just above is replaced at every bind so it refers to
                // this holder's current row; applyTheme draws the icon for the current tag value.
                holder1.tagIcon.applyTheme(airspace.tag);
                holder1.tagLayout.setVisibility(View.VISIBLE);

                // Select icon
                holder1.selectIcon.setVisibility(holder1.item.isSelected ? View.VISIBLE : View.GONE);

                // Publish info
                holder1.publishInfo.setVisibility(holder1.item.isSelected ? View.INVISIBLE : View.VISIBLE);

                // AUP Icon
                if (airspace.display == 1) {
                    // A display value of 1 shows the H24 label and takes precedence over any AUP
                    // records; otherwise the icon is hidden when there are no records, or
                    // AupHelper picks it from the activation flag and the records.
                    holder1.aupIcon.setVisibility(View.VISIBLE);
                    holder1.aupIcon.setImageResource(R.drawable.aup_h24_label);
                } else if (holder1.item.aups == null) {
                    holder1.aupIcon.setVisibility(View.GONE);
                } else {
                    holder1.aupIcon.setVisibility(View.VISIBLE);
                    int aupIconRes = AupHelper.getIconResource(holder1.aupIcon.getContext(), holder1.item.aupActivated, holder1.item.aups);
                    holder1.aupIcon.setImageResource(aupIconRes);
                }

                // AUP Time
                holder1.aupTime.setVisibility(holder1.item.aups != null ? View.VISIBLE : View.GONE);
                // Starts empty so that a recycled view never keeps the times of another airspace.
                String timeText = "";
                if (holder1.item.aups != null) {
                    // Portrait gives each range its own line with the unit after every range;
                    // landscape joins ranges with a comma and three spaces and appends the unit
                    // once. Two records give r1 U, a line break, r2 U in portrait and r1,   r2 U
                    // in landscape, where U is the unit label.
                    StringBuffer sb = new StringBuffer(128);
                    for (int i = 0; i < holder1.item.aups.length; i++) {
                        AupRecord aup = holder1.item.aups[i];
                        String time = AppUtils.formatDateTimeRange(aup.timeFrom, aup.timeTo, holder1.adapter.aupTimeZone);
                        sb.append(time);
                        if (holder1.adapter.isPortrait)
                            sb.append(" ").append(holder1.adapter.aupTimeUnit);
                        // No separator is written after the last range.
                        if (i < holder1.item.aups.length - 1) {
                            if (holder1.adapter.isPortrait)
                                sb.append("\n");
                            else
                                sb.append(",   ");
                        }
                    }
                    if (!holder1.adapter.isPortrait)
                        sb.append(" ").append(holder1.adapter.aupTimeUnit);
                    timeText = sb.toString();
                }
                holder1.aupTime.setText(timeText);
                // The view is activated exactly when times are shown in local time rather than
                // UTC.
                holder1.aupTime.setActivated(holder1.adapter.aupTimeUtc == false);

                break;
            }
            case BACK: {
                // Nothing to do here
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView;

        // Rows are inflated with attachToRoot false because RecyclerView attaches them itself;
        // BACK and any unknown type both get the back row.
        switch (viewType) {
            case AIRSPACE:
                itemView = inflater.inflate(R.layout.row_airspace, parent, false);
                return new AirspaceViewHolder(this, itemView);

            case COUNTRY:
                itemView = inflater.inflate(R.layout.row_airspace_country, parent, false);
                return new CountryViewHolder(this, itemView);

            case BACK:
            default:
                itemView = inflater.inflate(R.layout.row_back, parent, false);
                return new SubItemViewHolder(this, itemView);
        }
    }
}
