/*
 * Feeds a RecyclerView with a flat list of VhfListItem rows: country, airport and VHF station
 * rows, plus a back row for any other type. Each item's itemType picks the layout and holder.
 * setItems swaps the whole list, redraws it and restores a saved scroll position through the
 * shared LinearLayoutManager. A station row colours its texts by the station's priority and by
 * whether the previous row has the same station type, and it hides its divider before a row of the
 * same type. Selection lives in each item's isSelected flag. Swipe backgrounds, the swipe option
 * and radio-button visibility are set once in the constructor and read through static accessors.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.SwipeHelper;
import gps.ils.vor.glasscockpit.adapters.ScrollState;
import gps.ils.vor.glasscockpit.data.VhfStation;
import gps.ils.vor.glasscockpit.externaldata.GarminRadioController;
import gps.ils.vor.glasscockpit.tools.AppUtils;

import java.util.ArrayList;

import geo.NavItem;
import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.RightSwipeList;

public final class VhfListAdapter extends RecyclerView.Adapter {
    /**
     * View-type values stored in VhfListItem.itemType. onCreateViewHolder maps any value other
     * than the first three to the back row layout.
     */
    public static final int COUNTRY = 0;
    public static final int AIRPORT = 1;
    public static final int VHF = 2;
    public static final int BACK = 3;

    private Context context;
    private LinearLayoutManager layoutManager;
    private ItemClickCallback clickListener;
    /**
     * Replaced by reference in setItems. getItems and getAdapterItems return this same list, so
     * callers that change it must notify the adapter themselves.
     */
    private ArrayList<VhfListItem> items = new ArrayList<>();

    private static final String SHOW_RADIO_CONTROLS_KEY =
            "VhfListAdapter.showRadioSetButtons";
    /**
     * Forced to false when GarminRadioController reports itself unavailable. Otherwise it is
     * stored under SHOW_RADIO_CONTROLS_KEY and defaults to true.
     */
    private boolean showRadioSetButtons; // show or hide buttons

    /**
     * These ARGB values are used directly as the text colour of station fields, and they also
     * serve as switch labels that pick the ICAO code colour. A fourth value, light gray, is set
     * inline for a row that repeats the previous row's type.
     */
    private static final int COLOR_PRIORITY_HIGHEST = 0xff00ff00; // green
    private static final int COLOR_PRIORITY_SECONDARY = 0xff888888; // gray
    private static final int COLOR_PRIORITY_NOT_DEFINED = 0xffffffff; // white

    // Color of icao code for priority == COLOR_PRIORITY_HIGHEST.
    private static int icaoColorHigh;

    // Color of icao code for priority == COLOR_PRIORITY_NOT_DEFINED.
    private static int icaoColorNotDef;

    // Color of icao code for priority == COLOR_PRIORITY_SECONDARY.
    private static int icaoColorSec;

    /**
     * Whole days since the Unix epoch, computed once at construction by dividing milliseconds by
     * 86400000; for example, 172800000 ms gives day 2. It is compared with each station's issue
     * date by NavItem.setIssueIcon.
     */
    private int currentDays;

    // Enable/disable removing the selection by swipe from left
    private boolean removeSelectionBySwipeFromLeft;

    // Color of background opened by right swipe selected items
    private RightSwipeList rightSwipeListSelected;

    // Color of background opened by right swipe not selected items
    private RightSwipeList rightSwipeList;

    // Color of background opened by left swipe variable list
    private LeftSwipeList leftSwipeListSelected;

    public VhfListAdapter(VhfList context,
                   LinearLayoutManager layoutManager,
                   VhfListItemClickListener clickListener) {
        this.context = context;
        this.layoutManager = layoutManager;
        this.clickListener = clickListener;
        // Integer division drops the partial day, so the value only changes when a new adapter is
        // built.
        currentDays = (int) (AppUtils.getCurrentTimeMillis()/86400000L);
        // Because these colour fields are static, the most recently constructed adapter sets them
        // for every instance.
        icaoColorHigh =
                context.getResources().getColor(R.color.icao_code_selected, null);
        icaoColorNotDef =
                context.getResources().getColor(R.color.icao_code, null);
        icaoColorSec =
                context.getResources().getColor(R.color.icao_code_secondary, null);
        leftSwipeListSelected = SwipeHelper.createSwipeRight(context);
        rightSwipeList = SwipeHelper.
                createSwipeWithColor(context, R.color.swipe_background_activated);
        rightSwipeListSelected = SwipeHelper.
                createSwipeWithColor(context, R.color.swipe_background_activated_selected);
        // Both options come from the default shared preferences. Swipe-from-left removal defaults
        // to true when its key is absent.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        removeSelectionBySwipeFromLeft =
                prefs.getBoolean("removeSelectionBySwipeFromLeft", true);
        // The radio buttons stay hidden when the controller is unavailable, whatever the stored
        // preference says.
        if (GarminRadioController.isAvailable()) {
            showRadioSetButtons = prefs.getBoolean(SHOW_RADIO_CONTROLS_KEY, true);
        } else {
            showRadioSetButtons = false;
        }
    }

    /**
     * Does nothing when the radio controller is unavailable. Otherwise it flips the flag, saves it
     * with apply (an asynchronous write) and rebinds every position, so station rows show or hide
     * their radio-set layout.
     */
    public static void toggleRadioSetButtons(VhfListAdapter adapter) {
        if (!GarminRadioController.isAvailable()) {
            return;
        }
        adapter.showRadioSetButtons = !adapter.showRadioSetButtons;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(adapter.context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SHOW_RADIO_CONTROLS_KEY, adapter.showRadioSetButtons);
        editor.apply();
        adapter.notifyItemRangeChanged(0, adapter.items.size());
    }

    /**
     * These static accessors return live references to the adapter's fields, not copies.
     */
    public static Context getContext(VhfListAdapter adapter) {
        return adapter.context;
    }

    public static ArrayList<VhfListItem> getAdapterItems(VhfListAdapter adapter) {
        return adapter.items;
    }

    public static ItemClickCallback getClickListener(VhfListAdapter adapter) {
        return adapter.clickListener;
    }

    public ArrayList<VhfListItem> getItems() {
        return items;
    }

    /**
     * Counts items whose isSelected flag is set and returns 0 for a null list; for example, three
     * rows with two selected give 2.
     */
    public int getSelectedCount() {
        if (items == null) {
            return 0;
        }
        int cnt = 0;
        for (VhfListItem item : items) {
            if (item.isSelected) {
                cnt++;
            }
        }
        return cnt;
    }

    public static LeftSwipeList getLeftSwipeListSelected(VhfListAdapter adapter) {
        return adapter.leftSwipeListSelected;
    }

    public static boolean isRemoveSelectionBySwipeFromLeft(VhfListAdapter adapter) {
        return adapter.removeSelectionBySwipeFromLeft;
    }

    public static RightSwipeList getRightSwipeList(VhfListAdapter adapter) {
        return adapter.rightSwipeList;
    }

    public static RightSwipeList getRightSwipeListSelected(VhfListAdapter adapter) {
        return adapter.rightSwipeListSelected;
    }

    /**
     * Clears every flag and then redraws all rows. Callers such as the back-press handler recount
     * afterwards to update the selection bar.
     */
    public void clearSelection() {
        for (int i = 0, n = items.size(); i < n; i++) {
            items.get(i).isSelected = false;
        }
        notifyDataSetChanged();
    }

    /**
     * A null scrollState scrolls to the top. Otherwise the saved first visible position and its
     * pixel offset are restored.
     */
    public void setItems(ArrayList<VhfListItem> items, ScrollState scrollState) {
        this.items = items;
        notifyDataSetChanged();
        if (scrollState == null) {
            layoutManager.scrollToPosition(0);
        } else {
            layoutManager.scrollToPositionWithOffset(
                    scrollState.firstItemPos, scrollState.firstItemOffset);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is reported as empty, so the RecyclerView draws nothing.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the stored itemType unchanged, so onCreateViewHolder also receives values
        // outside the four constants.
        return items.get(position).itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each case casts both the holder and item.data to the types that match itemType, so items
        // must be built with matching data or the cast throws.
        VhfListItem item = items.get(position);
        switch (item.itemType) {
            case COUNTRY: {
                CountryViewHolder cvh = (CountryViewHolder) holder;
                cvh.item = item;
                CountryItem ci = (CountryItem) item.data;
                cvh.countryCode.setText(ci.code);
                cvh.countryName.setText(ci.name);
                // GONE removes the icon from the layout for unselected rows.
                cvh.selectIcon.setVisibility(cvh.item.isSelected ? View.VISIBLE : View.GONE);
                break;
            }
            case AIRPORT: {
                ItemViewHolder ivh = (ItemViewHolder) holder;
                ivh.item = item;
                AirportItem ai = (AirportItem) item.data;
                ivh.icaoCode.setText(ai.code);
                ivh.selectIcon.setVisibility(ivh.item.isSelected ? View.VISIBLE : View.GONE);
                break;
            }
            // Back rows carry no data, so there is nothing to bind.
            case BACK: {
                break;
            }
            case VHF: {
                VhfViewHolder vvh = (VhfViewHolder) holder;
                vvh.item = item;
                VhfStation vhf = (VhfStation) item.data;
                // Follows the adapter-wide flag, which is why toggleRadioSetButtons rebinds every
                // row.
                vvh.radioSetLayout.setVisibility(
                        vvh.adapter.showRadioSetButtons ? View.VISIBLE : View.GONE);

                // Mandatory and default stations get green and secondary stations get gray. Any
                // other priority gets white, or light gray when the previous row is a station of
                // the same type; for example, two unspecified stations of one type in a row give
                // white, then light gray.
                int priority = COLOR_PRIORITY_NOT_DEFINED;
                switch (vhf.priority) {
                    case VhfStation.PRIORITY_MANDATORY:
                    case VhfStation.PRIORITY_DEFAULT:
                        priority = COLOR_PRIORITY_HIGHEST;
                        break;
                    case VhfStation.PRIORITY_SECONDARY:
                        priority = COLOR_PRIORITY_SECONDARY;
                        break;
                    default:
                        // The first row has no predecessor, so it falls back to white.
                        if (position <= 0) {
                            priority = COLOR_PRIORITY_NOT_DEFINED;
                        } else {
                            VhfStation prevVhf = null;
                            // A previous row with null data counts as a different type.
                            if (vvh.adapter.items.get(position - 1).data != null) {
                                prevVhf = (VhfStation) vvh.adapter.items.get(position - 1).data;
                            }
                            if (prevVhf == null || prevVhf.type != vhf.type) {
                                priority = COLOR_PRIORITY_NOT_DEFINED;
                            } else {
                                // Light gray for the same type as the previous row.
                                priority = 0xffcccccc;
                            }
                        }
                }

                vvh.icaoCode.setText(vhf.icaoCode);
                // The ICAO code takes resource colours, not the raw value. Both secondary and
                // light gray map to icaoColorSec.
                switch (priority) {
                    case COLOR_PRIORITY_HIGHEST:
                        vvh.icaoCode.setTextColor(icaoColorHigh);
                        break;
                    case COLOR_PRIORITY_NOT_DEFINED:
                        vvh.icaoCode.setTextColor(icaoColorNotDef);
                        break;
                    case COLOR_PRIORITY_SECONDARY:
                        vvh.icaoCode.setTextColor(icaoColorSec);
                        break;
                    case 0xffcccccc:
                        vvh.icaoCode.setTextColor(icaoColorSec);
                        break;
                }

                vvh.callSign.setText(vhf.callSign);
                // The remaining text fields use the raw ARGB priority value directly as their
                // colour.
                vvh.callSign.setTextColor(priority);
                vvh.frequency.setText(vhf.frequency);
                vvh.frequency.setTextColor(priority);
                String spacing = "";
                // Only the second character is checked. Values shorter than two characters leave
                // the spacing label empty.
                if (vhf.frequencyInfo.length() >= 2 && vhf.frequencyInfo.charAt(1) == 'C') {
                    // 8.33 spacing
                    spacing = "8.333";
                }
                vvh.spacing.setText(spacing);
                vvh.spacing.setTextColor(priority);
                String prio;
                // One-letter priority label; any unknown priority shows "?".
                switch (vhf.priority) {
                    case VhfStation.PRIORITY_SECONDARY:
                        prio = "S";
                        break;
                    case VhfStation.PRIORITY_MANDATORY:
                        prio = "M";
                        break;
                    case VhfStation.PRIORITY_NOT_SPECIFIED:
                        prio = "N";
                        break;
                    case VhfStation.PRIORITY_DEFAULT:
                        prio = "D";
                        break;
                    default:
                        prio = "?";
                }
                vvh.priority.setText(prio);
                vvh.priority.setTextColor(priority);
                vvh.description.setText(vhf.getDescription());
                vvh.description.setTextColor(priority);
                vvh.vhfType.setText(VhfStation.getAbbreviation(vhf.type));
                vvh.vhfType.setTextColor(priority);
                // The issue icon compares the station's issue date with the day number fixed when
                // the adapter was constructed.
                NavItem.setIssueTypeLetter(vvh.issueType, vhf.issueType);
                NavItem.setIssueIcon(
                        vvh.issueIcon, vhf.issueDate, vvh.adapter.currentDays);
                // Selected rows show the icon and make the publish info INVISIBLE, which keeps its
                // space so the row does not reflow.
                vvh.selectIcon.setVisibility(vvh.item.isSelected ? View.VISIBLE : View.GONE);
                vvh.publishInfo.setVisibility(vvh.item.isSelected ? View.INVISIBLE : View.VISIBLE);

                // The line is hidden on the last row and between stations of the same type.
                boolean hideBottomLine = true;
                // For example, with rows of types A, A, B: row 0 hides its line, row 1 shows it,
                // and row 2, the last, hides it. A next row with null data keeps the line shown.
                if (position < vvh.adapter.items.size() - 1) {
                    hideBottomLine = false;
                    if (vvh.adapter.items.get(position + 1).data != null) {
                        VhfStation nextVhf = (VhfStation) vvh.adapter.items.get(position + 1).data;
                        if (vhf.type == nextVhf.type) {
                            hideBottomLine = true;
                        }
                    }
                }
                vvh.bottomLine.setVisibility(
                        (hideBottomLine)?
                                View.GONE :
                                View.VISIBLE);
                break;
            }
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case COUNTRY: {
                v = inflater.inflate(R.layout.row_vhf_country, parent, false);
                return new CountryViewHolder(this, v);
            }
            case AIRPORT: {
                v = inflater.inflate(R.layout.row_vhf_airport, parent, false);
                return new ItemViewHolder(this, v);
            }
            case VHF: {
                v = inflater.inflate(R.layout.row_vhf, parent, false);
                return new VhfViewHolder(this, v);
            }
        }
        v = inflater.inflate(R.layout.row_back, parent, false);
        return new FooterViewHolder(this, v);
    }
}
