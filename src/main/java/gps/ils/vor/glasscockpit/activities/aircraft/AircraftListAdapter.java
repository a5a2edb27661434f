/*
 * Adapter that shows aircraft rows in a RecyclerView with one view type, binding call sign, name,
 * a cruise speed and fuel flow line, a selection icon and an in-use badge. Rows compare their call
 * sign, ignoring case, with the active, used and in-use call signs held here. Setters that change
 * a compared value call notifyDataSetChanged so every visible row is rebound. Swipe styles,
 * colours and the swipe preference are loaded once in the constructor and handed to row holders
 * through the accessors.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import androidx.recyclerview.widget.RecyclerView;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import aircraft.Aircraft;
import androidx.core.view.ViewCompat;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.SwipeHelper;
import gps.ils.vor.glasscockpit.adapters.ScrollState;
import gps.ils.vor.glasscockpit.tools.RouteOpener;
import gps.ils.vor.glasscockpit.tools.UnitConverter;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;
import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.RightSwipeList;
import gps.ils.vor.glasscockpit.tools.ListUtils;

import java.util.ArrayList;

/**
 * The RecyclerView adapter of the aircraft list.
 *
 *
 */
final public class AircraftListAdapter extends RecyclerView.Adapter
{
    /**
     * The only view type; getItemViewType always returns it and onCreateViewHolder ignores the
     * type.
     */
    private static final int AIRCRAFT = 1;
    /**
     * Holds the list passed to setItems by reference, so selection flags set by the adapter are
     * visible to whoever owns that list.
     */
    private ArrayList<AircraftListItem> items;
    private Context context;
    private LinearLayoutManager layoutManager;
    private EnvelopeItemListener clickListener;
    private boolean removeSelectionBySwipeFromLeft;
    /**
     * Starts as a new Aircraft so onBindViewHolder can read its callSign before setActiveAircraft
     * is called.
     */
    private Aircraft activeAircraft = new Aircraft();
    /**
     * Compared in onBindViewHolder to choose the used or normal text colour.
     */
    private String usedAircraftCallSign = "";
    /**
     * Empty means no row shows the in-use badge; setInUse turns null into an empty string so this
     * stays non-null.
     */
    private String inUseCallSign = "";
    private boolean inUseIsRoute = false;
    private LeftSwipeList leftSwipeList;
    private LeftSwipeList leftSwipeListSelected;
    private RightSwipeList rightSwipeList;
    private RightSwipeList rightSwipeListSelected;
    private int normalColor;
    private int usedColor;
    private String inUseText;

    /**
     * Constructor.
     *
     * @param context
     * @param clickListener
     */
    public AircraftListAdapter(
            AircraftList context,
            LinearLayoutManager layoutManager,
            AircraftSelectionListener clickListener)
    {
        items = new ArrayList<>(10);
        this.context = context;
        this.layoutManager = layoutManager;
        this.clickListener = clickListener;
        normalColor = context.getResources().getColor(R.color.textview_text_normal);
        usedColor = context.getResources().getColor(R.color.textview_text_selected);
        // Strips a trailing colon and any whitespace around it from the label, so "In use: "
        // becomes "In use" for the badge.
        inUseText = context.getString(R.string.aircraftList_InUse).replaceAll("\\s*:\\s*$", "");

        // Swipe backgrounds
        leftSwipeList = SwipeHelper.createSwipeLeft(context);
        leftSwipeListSelected = SwipeHelper.createSwipeRight(context);
        rightSwipeList = SwipeHelper.createSwipeWithColor(context, R.color.swipe_background_activated);
        rightSwipeListSelected = SwipeHelper.createSwipeWithColor(context, R.color.swipe_background_activated_selected);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true when the preference was never saved; isAccessoryEnabled reports it to
        // the row holders.
        removeSelectionBySwipeFromLeft = sp.getBoolean("removeSelectionBySwipeFromLeft", true);
    }

    /**
     * Get aircraft object.
     *
     * @param position Position in the list.
     * @return Aircraft object.
     */
    public Aircraft getAircraft(int position)
    {
        return items.get(position).aircraft;
    }

    /**
     * Get items list.
     *
     * @return Items list.
     */
    public ArrayList<AircraftListItem> getItems()
    {
        return items;
    }

    /**
     * Get selected items count.
     *
     * @return Selected items count.
     */
    public int getSelectedCount()
    {
        // Returns 0 without a list rather than failing.
        if (items == null)
            return 0;
        int cnt = 0;
        for (AircraftListItem item : items)
            if (item.isSelected)
                cnt++;
        return cnt;
    }

    /**
     * Remove item.
     *
     * @param position Position.
     */
    public void removeItem(int position)
    {
        // Positions outside the list are ignored, so nothing is removed and no change is notified.
        if ((position >= 0) && (position < items.size()))
        {
            this.items.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Set active aircraft.
     *
     * @param aircraft Active aircraft. Set empty aircraft if none
     */
    public void setActiveAircraft(Aircraft aircraft)
    {
        activeAircraft = aircraft;
        // A full rebind is needed because the checked background of every row depends on the
        // active call sign.
        notifyDataSetChanged();
    }

    /**
     * Set aircraft which is currently in use.
     *
     * @param callSign Call sign of the aircraft in use. null = none.
     * @param isRoute Whether it is in use by a route.
     */
    public void setInUse(String callSign, boolean isRoute)
    {
        if (callSign == null)
            callSign = "";
        inUseCallSign = callSign;
        inUseIsRoute = isRoute;
        // Rebinds all rows because the badge could move from one row to another.
        notifyDataSetChanged();
    }

    /**
     * Display items.
     *
     * @param items Items to display
     * @param prevScrollState Previous scroll state. null = scroll to top
     */
    public void setItems(ArrayList<AircraftListItem> items, ScrollState prevScrollState)
    {
        this.items = items;
        // The change is notified before scrolling so the layout manager scrolls over the new item
        // count.
        notifyDataSetChanged();
        if (prevScrollState == null)
            layoutManager.scrollToPosition(0);
        else
            layoutManager.scrollToPositionWithOffset(prevScrollState.firstItemPos, prevScrollState.firstItemOffset);
    }

    /**
     * Set selection for all items.
     *
     * @param selection Selection state to set.
     */
    public void setAllSelected(boolean selection)
    {
        int count = items.size();
        for (int i = 0; i < count; ++i)
            items.get(i).isSelected = selection;
        // Rebinds all rows so every selection icon reflects the new state.
        notifyDataSetChanged();
    }

    /**
     * Set the currently used aircraft call sign
     *
     * @param callSign Call sign to set.
     */
    public void setUsedCallSign(String callSign)
    {
        // Does not notify, so rows take the new colour only when they are next bound.
        this.usedAircraftCallSign = callSign;
    }

    // Accessors for the row holder and its listeners
    public static EnvelopeItemListener getHost(AircraftListAdapter adapter)
    {
        return adapter.clickListener;
    }

    public static Context getContext(AircraftListAdapter adapter)
    {
        return adapter.context;
    }

    public static ArrayList<AircraftListItem> getItemList(AircraftListAdapter adapter)
    {
        return adapter.items;
    }

    public EnvelopeItemListener getItemListener()
    {
        return clickListener;
    }

    public Context getActivity()
    {
        return context;
    }

    // Redraws the row whose selection flag was flipped
    public void toggleItemSelected(int position)
    {
        // Only redraws the row; the caller must change the item's isSelected flag first.
        notifyItemChanged(position);
    }

    public RightSwipeList getSelectedRowStyle()
    {
        return rightSwipeListSelected;
    }

    public RightSwipeList getDefaultRowStyle()
    {
        return rightSwipeList;
    }

    public boolean isAccessoryEnabled()
    {
        return removeSelectionBySwipeFromLeft;
    }

    public LeftSwipeList getSelectedAccessory()
    {
        return leftSwipeListSelected;
    }

    public LeftSwipeList getDefaultAccessory()
    {
        return leftSwipeList;
    }

    @Override
    public int getItemCount()
    {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        return AIRCRAFT;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rowHolder, int position)
    {
        AircraftListItem item = items.get(position);
        AircraftViewHolder holder = (AircraftViewHolder) rowHolder;
        holder.item = item;

        // Background
        holder.frame.setActivated(item.isHighlighted);
        // The active aircraft's row gets the checked button background; matching ignores case, so
        // "ok-abc" matches "OK-ABC".
        if (holder.item.aircraft.callSign.equalsIgnoreCase(holder.adapter.activeAircraft.callSign))
            holder.defaultLayout.setBackgroundResource(R.drawable.clickable_two_state_list_button_checked);
        else
            holder.defaultLayout.setBackgroundResource(R.drawable.clickable_two_state_list_button);

        // Set background button clickable
        holder.defaultLayout.setEnabled(RouteOpener.getRouteAircraft() == null);

        // Colors
        int color = holder.adapter.usedAircraftCallSign.equalsIgnoreCase(holder.item.aircraft.callSign)
                ? holder.adapter.usedColor : holder.adapter.normalColor;

        // Texts
        holder.callSign.setText(holder.item.aircraft.callSign);
        holder.callSign.setTextColor(color);
        holder.name.setText(holder.item.aircraft.name);
        holder.name.setTextColor(color);

        // Selected icon
        holder.selectIcon.setVisibility(
                holder.item.isSelected ? View.VISIBLE : View.GONE);

        // Cruise info
        Aircraft aircraft = holder.item.aircraft;
        StringBuilder cruiseInfoBld = new StringBuilder();
        // Fields equal to -1.0E6f are treated as unset and left out of the cruise line.
        if (aircraft.cruiseTAS_kt != -1.0E6f)
        {
            // Adding 0.5 before the int cast rounds to the nearest whole speed for positive
            // values, e.g. 119.6 becomes 120.
            cruiseInfoBld.append((int)(UnitConverter.convertSpeedBasic(aircraft.cruiseTAS_kt,
                    0, UnitConverter.getSpeedUnit()) + 0.5f));
            cruiseInfoBld.append(' ');
            cruiseInfoBld.append(UnitConverter.getSpeedUnitLabel());
        }
        if (aircraft.cruiseFuelFlow_l != -1.0E6f)
        {
            int units = Aircraft.validFuelFlowUnit(aircraft);
            // The stored flow is divided by the factor for the chosen unit and engine type to get
            // the flow in that unit.
            float fuelFlow = aircraft.cruiseFuelFlow_l / Aircraft.fuelConversionFactor(
                    units, aircraft.engineType);
            // Three spaces separate speed from fuel flow only when a speed was written, e.g. "120
            // kt   25.0 " plus the unit name.
            if (cruiseInfoBld.length() > 0)
                cruiseInfoBld.append("   ");
            // Formatted with the default locale, so the decimal separator follows the device
            // settings.
            cruiseInfoBld.append(String.format("%.1f", fuelFlow));
            cruiseInfoBld.append(' ');
            cruiseInfoBld.append(Aircraft.fuelFlowUnitName(units));
        }
        String cruiseInfo = cruiseInfoBld.toString();
        holder.cruiseInfo.setText(cruiseInfo);
        // A row with neither value hides the cruise line.
        holder.cruiseInfo.setVisibility(cruiseInfo.isEmpty() ? View.GONE : View.VISIBLE);

        // In use badge
        if (!holder.adapter.inUseCallSign.isEmpty() &&
                holder.adapter.inUseCallSign.equalsIgnoreCase(holder.item.aircraft.callSign))
        {
            holder.inUseBadge.setText(holder.adapter.inUseText);
            // Route use takes the renderer's route colour; other use takes the selected colour
            // resource.
            int inUseBadgeColor = holder.adapter.inUseIsRoute
                    ? GlScreenRenderer.COLOR_ROUTE_INT
                    : holder.adapter.context.getResources().getColor(R.color.selected_color);
            // The tint is applied through ViewCompat so the badge background changes colour
            // without a new drawable.
            ViewCompat.setBackgroundTintList(holder.inUseBadge, ColorStateList.valueOf(inUseBadgeColor));
            holder.inUseBadge.setVisibility(View.VISIBLE);
        }
        else
            holder.inUseBadge.setVisibility(View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = ListUtils.inflate(parent, R.layout.row_aircraft, parent, false);
        return new AircraftViewHolder(this, v);
    }
}
