/*
 * Backs the saved-route RecyclerView, turning each RouteListItem into a back, folder or route row
 * according to its itemType. Most of the work is in route rows. They take the route colour when
 * RouteOpener matches them and are dimmed when marked as cut. They also build an aircraft line,
 * distance, flight time and a fuel estimate from the route's own aircraft or the default one.
 * Callers replace the list and directory through replaceItems and change the cut marker through
 * setCutRoute, each of which rebinds all rows. Static accessors return private fields of a given
 * adapter.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import aircraft.Aircraft;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.SwipeHelper;
import gps.ils.vor.glasscockpit.adapters.ScrollState;
import gps.ils.vor.glasscockpit.data.route.SavedRoute;
import gps.ils.vor.glasscockpit.opengl.CockpitDisplayRenderer;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.RouteOpener;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;
import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.RightSwipeList;

import java.util.ArrayList;

public final class RouteListAdapter extends RecyclerView.Adapter
{
    /**
     * View type codes returned by getItemViewType; onCreateViewHolder gives a back row to any
     * value other than FOLDER or ROUTE.
     */
    public final static int BACK = 1;
    public final static int FOLDER = 3;
    public final static int ROUTE = 4;
    /**
     * Replaces the %%%% separators of a stored waypoint string and also joins the alternate
     * airport names.
     */
    private static final String WPT_SPLITTER = ", ";
    /**
     * Alpha for a route row whose name and directory match the cut route; other rows use 1.0.
     */
    private static final float CUT_ROUTE_ALPHA = 0.4f;

    private Context context;
    private LinearLayoutManager layoutManager;
    private ArrayList<RouteListItem> items;
    /**
     * Directory of the current items, set by replaceItems, compared with cutRoutePath and passed
     * to RouteOpener when binding.
     */
    private String currentDirectory = "";
    private RouteListener clickListener;

    private Aircraft defaultAircraft;
    /**
     * Directory and name of the route marked as cut. An empty name dims no row.
     */
    private String cutRoutePath;
    private String cutRouteName;

    private int normalColor;
    private int altnAircraftColor;
    private int altnAircraftColorSelected;
    private int aircraftColor;

    private LeftSwipeList leftSwipeList;
    private LeftSwipeList leftSwipeListSelected;

    private RightSwipeList rightSwipeList;
    private RightSwipeList rightSwipeListSelected;

    /**
     * Read once from preferences, defaulting to true when the key is absent.
     */
    private boolean removeSelectionBySwipeFromLeft;

    /**
     * The colours and the default aircraft are read once here. setDefaultAircraft can replace the
     * aircraft later, but the colours stay fixed for the adapter's life.
     */
    public RouteListAdapter(RouteList context, LinearLayoutManager layoutManager, RouteListItemListener clickListener)
    {
        super();
        items = new ArrayList<RouteListItem>();
        defaultAircraft = null;
        cutRoutePath = "";
        cutRouteName = "";

        this.context = context;
        this.layoutManager = layoutManager;
        this.clickListener = clickListener;

        normalColor = context.getResources().getColor(R.color.textview_text_normal);
        altnAircraftColor = context.getResources().getColor(R.color.textview_text_altn_airports);
        altnAircraftColorSelected = context.getResources().getColor(R.color.textview_text_altn_airports_selected);
        aircraftColor = context.getResources().getColor(R.color.aircraft_registration);

        // If this yields null, route rows without their own call sign show the warning text "???".
        defaultAircraft = Aircraft.loadActiveAircraft(context);

        leftSwipeList = SwipeHelper.createSwipeLeft(context);
        leftSwipeListSelected = SwipeHelper.createSwipeRight(context);

        rightSwipeList = SwipeHelper.createSwipeWithColor(context, R.color.swipe_background_activated);
        rightSwipeListSelected = SwipeHelper.createSwipeWithColor(context, R.color.swipe_background_activated_selected);

        removeSelectionBySwipeFromLeft = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("removeSelectionBySwipeFromLeft", true);
    }

    public static Context getContext(RouteListAdapter adapter) { return adapter.context; }

    public static ArrayList getItemList(RouteListAdapter adapter) { return adapter.items; }

    public static LeftSwipeList getLeftSwipeList(RouteListAdapter adapter) { return adapter.leftSwipeList; }

    public static LeftSwipeList getLeftSwipeListSelected(RouteListAdapter adapter) { return adapter.leftSwipeListSelected; }

    public static boolean isRemoveSelectionBySwipeFromLeft(RouteListAdapter adapter) { return adapter.removeSelectionBySwipeFromLeft; }

    public static RightSwipeList getRightSwipeList(RouteListAdapter adapter) { return adapter.rightSwipeList; }

    public static RightSwipeList getRightSwipeListSelected(RouteListAdapter adapter) { return adapter.rightSwipeListSelected; }

    public static int indexOfItem(RouteListAdapter adapter, RouteListItem item) { return adapter.items.indexOf(item); }

    public static RouteListener getClickListener(RouteListAdapter adapter) { return adapter.clickListener; }

    public ArrayList<RouteListItem> getItems() { return items; }

    /**
     * Returns null instead of throwing when the position is out of range or the item's data is not
     * a SavedRoute.
     */
    public SavedRoute getRouteInfo(int position)
    {
        SavedRoute ri;
        try
        {
            ri = (SavedRoute) items.get(position).data;
        }
        catch (Exception e)
        {
            ri = null;
        }
        return ri;
    }

    /**
     * Scans every item, so the cost grows with list size; a null list counts as zero.
     */
    public int countSelected()
    {
        if (items == null)
            return 0;

        int selected = 0;
        for (RouteListItem item : items)
            if (item.isSelected)
                selected++;

        return selected;
    }

    /**
     * Scrolls only when the position is not completely visible, so a partly visible row still
     * scrolls. E.g. with rows 3 to 9 fully shown, 10 scrolls and 5 does not. When no row is fully
     * visible, both positions are -1, so any position from 0 up scrolls.
     */
    public void ensureVisible(RecyclerView recyclerView, int position)
    {
        int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
        if (position < firstVisiblePosition || position > lastVisiblePosition)
            recyclerView.scrollToPosition(position);
    }

    /**
     * Setting the same directory and name again skips the full rebind. Any change redraws every
     * row so the dimming moves to the new row.
     */
    public void setCutRoute(String cutDir, String cutName)
    {
        if (cutRoutePath.equals(cutDir) && cutRouteName.equals(cutName))
            return;

        cutRoutePath = cutDir;
        cutRouteName = cutName;
        notifyDataSetChanged();
    }

    public void setDefaultAircraft(Aircraft defAircraft)
    {
        defaultAircraft = defAircraft;
    }

    /**
     * The given list is stored as is, not copied. A null scroll state goes to the top; otherwise
     * the saved first item and its pixel offset are restored.
     */
    public void replaceItems(ArrayList<RouteListItem> list, String dirPath, ScrollState scrollState)
    {
        items = list;
        notifyDataSetChanged();
        currentDirectory = dirPath;

        if (scrollState == null)
            layoutManager.scrollToPosition(0);
        else
            layoutManager.scrollToPositionWithOffset(scrollState.firstItemPos, scrollState.firstItemOffset);
    }

    /**
     * Back rows keep their selection unchanged; every other row is set to the given value before a
     * full rebind.
     */
    public void selectAll(boolean select)
    {
        for (int i=0; i<items.size(); i++)
        {
            RouteListItem item = items.get(i);
            if (item.itemType != BACK)
                item.isSelected = select;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int i)
    {
        // The item's own type is the view type, so the holder casts in onBindViewHolder hold only
        // when item types are FOLDER or ROUTE where expected.
        return items.get(i).itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        RouteListItem item = items.get(position);

        // Back rows and any other type match no case and are left exactly as inflated.
        switch (item.itemType)
        {
            case FOLDER:
            {
                RouteFolderViewHolder folderHolder = (RouteFolderViewHolder) holder;
                folderHolder.item = item;

                folderHolder.frame.setActivated(item.isHighlighted);

                SavedRoute ri = (SavedRoute) folderHolder.item.data;
                folderHolder.name.setText(ri.name);

                // Folder rows never show notes, even on a holder reused from another folder.
                folderHolder.notes.setVisibility(View.GONE);
                folderHolder.selectIcon.setVisibility(folderHolder.item.isSelected ? View.VISIBLE : View.GONE);

                return;
            }

            case ROUTE:
            {
                RouteRowViewHolder routeHolder = (RouteRowViewHolder) holder;
                routeHolder.item = item;

                SavedRoute data = (SavedRoute) item.data;

                routeHolder.frame.setActivated(routeHolder.item.isHighlighted);
                // Dimmed only when a cut name is set, equals this route's name, and the cut path
                // equals the shown directory. The holder's adapter is this adapter, passed in
                // onCreateViewHolder.
                routeHolder.frame.setAlpha((!routeHolder.adapter.cutRouteName.isEmpty() && routeHolder.adapter.cutRouteName.equals(data.name)
                            && routeHolder.adapter.cutRoutePath.equals(routeHolder.adapter.currentDirectory)) ? CUT_ROUTE_ALPHA : 1.0f);

                // Rows for the route matched by RouteOpener use the route colour. Plain text and
                // the aircraft line also take it, and alternates get their selected shade.
                boolean matchRoute = RouteOpener.matchesRoute(routeHolder.adapter.currentDirectory, data.name);
                int color = matchRoute ? GlScreenRenderer.COLOR_ROUTE_INT : routeHolder.adapter.normalColor;
                int altColor = matchRoute ? routeHolder.adapter.altnAircraftColorSelected : routeHolder.adapter.altnAircraftColor;
                int aircraftTextColor = matchRoute ? GlScreenRenderer.COLOR_ROUTE_INT : routeHolder.adapter.aircraftColor;

                routeHolder.name.setText(data.name);
                routeHolder.name.setTextColor(color);

                // Hidden first because holders are reused; it is shown again below only when a
                // fuel amount can be computed.
                routeHolder.fuel.setVisibility(View.GONE);
                routeHolder.windIcon.setVisibility(data.isWindDefined ? View.VISIBLE : View.GONE);

                if (data.notes.isEmpty())
                    routeHolder.notes.setVisibility(View.GONE);
                else
                {
                    routeHolder.notes.setVisibility(View.VISIBLE);
                    routeHolder.notes.setText(data.notes);
                    routeHolder.notes.setTextColor(color);
                }

                if (data.wpts == null || data.wpts.isEmpty())
                    routeHolder.wpts.setVisibility(View.GONE);
                else
                {
                    routeHolder.wpts.setVisibility(View.VISIBLE);
                    // E.g. a stored "A%%%%B%%%%C" with valid alternates becomes "A, B, C, " before
                    // the alternate names are appended in altColor.
                    String s = data.wpts.replaceAll("%%%%", WPT_SPLITTER) + (data.hasValidAlternates() ? WPT_SPLITTER : "");
                    SpannableString ss = AppUtils.colorText(color, s);
                    routeHolder.wpts.setText(ss);
                    if (data.hasValidAlternates())
                        routeHolder.wpts.append(AppUtils.colorText(altColor, data.altnAirports[0].name +
                                                ((data.altnAirports.length >= 2) && (data.altnAirports[1] != null) && !data.altnAirports[1].name.isEmpty() ? (WPT_SPLITTER + data.altnAirports[1].name) : "")));
                }

                boolean dfltAircraft;
                Aircraft aircraft;
                // A route without its own call sign falls back to the default aircraft, and the
                // dot is shown only for that fallback.
                if (!Aircraft.hasCallSign(data.aircraftItem))
                {
                    aircraft = routeHolder.adapter.defaultAircraft;
                    dfltAircraft = true;
                }
                else
                {
                    aircraft = data.aircraftItem;
                    dfltAircraft = false;
                }

                // -1_000_000 marks an unknown value. It stays so when there is no aircraft or no
                // cruise fuel flow, and that keeps the fuel line hidden below.
                float fuelFlow = -1_000_000;
                if (aircraft == null || aircraft.callSign.isEmpty())
                {
                    routeHolder.aircraft.setTextColor(CockpitDisplayRenderer.getWarningTextColor());
                    routeHolder.aircraft.setText(routeHolder.adapter.context.getString(R.string.aircraftEdit_Header) + " ???");
                    routeHolder.aircraftDot.setVisibility(View.GONE);
                }
                else
                {
                    routeHolder.aircraftDot.setVisibility(dfltAircraft ? View.VISIBLE : View.GONE);
                    routeHolder.aircraft.setTextColor(aircraftTextColor);
                    String s = aircraft.callSign;
                    if (aircraft.cruiseTAS_kt == -1_000_000)
                        s += "  ??? " + NavigationState.getSpeedUnitString();
                    else
                    {
                        // Converted from knots into the display unit and rounded half up by adding
                        // 0.5 before truncation: 120.6 shows as 121.
                        int tas = (int) (0.5f + NavigationState.convertSpeed(aircraft.cruiseTAS_kt, 0, NavigationState.getSpeedUnit()));
                        s += "  " + tas + " " + NavigationState.getSpeedUnitString();
                    }

                    if (aircraft.cruiseFuelFlow_l == -1_000_000)
                        s += "  ??? " + Aircraft.currentFuelFlowUnitName();
                    else
                    {
                        // The stored flow is divided by a factor for the chosen unit and engine
                        // type. The unrounded result is kept in fuelFlow for the fuel estimate,
                        // and only the display value is rounded.
                        fuelFlow = aircraft.cruiseFuelFlow_l / Aircraft.fuelConversionFactor(Aircraft.getFuelFlowUnit(), aircraft.engineType);
                        int flow = (int) (0.5f + fuelFlow);
                        s += "  " + flow + " " + Aircraft.currentFuelFlowUnitName();
                    }

                    routeHolder.aircraft.setText(s);
                }

                // A negative total distance means none is known, so the whole time and distance
                // line is hidden.
                if (data.total_Distance_km < 0)
                    routeHolder.totalTimeDist.setVisibility(View.GONE);
                else
                {
                    routeHolder.totalTimeDist.setVisibility(View.VISIBLE);
                    routeHolder.totalTimeDist.setTextColor(color);
                    int dist = (int) Math.round(NavigationState.convertDistance(data.total_Distance_km, 1));
                    String s = "" + dist + " " + NavigationState.getDistanceUnitString();

                    if (aircraft == null || aircraft.callSign.isEmpty() || (aircraft.cruiseTAS_kt == -1_000_000))
                        routeHolder.totalTimeDist.setText(s);
                    else
                    {
                        float tas = NavigationState.convertSpeed(aircraft.cruiseTAS_kt, 0, 1);
                        // Time is distance_km / tas × 3_600_000 ms, so tas must be per hour in the
                        // same length unit. E.g. 300 at 150 gives 7_200_000 ms, two hours.
                        long timeMs = (long)(data.total_Distance_km / tas * 3_600_000.0);
                        String timeStr = AppUtils.formatDuration(timeMs);
                        // Only a five-character duration is shown beside the distance. Any other
                        // length leaves the distance alone on the line and also skips the fuel
                        // line.
                        if (timeStr.length() != 5)
                            routeHolder.totalTimeDist.setText(s);
                        else
                        {
                            if ((fuelFlow != -1_000_000) && (timeMs > 0))
                            {
                                // Fuel is hours times flow, rounded up: 2 h at 25.3 per hour gives
                                // ceil(50.6) = 51. A zero time never reaches this point.
                                int fuelAmount = (int)Math.ceil((timeMs / 3_600_000.0) * fuelFlow);

                                routeHolder.fuel.setVisibility(View.VISIBLE);
                                routeHolder.fuel.setTextColor(color);
                                routeHolder.fuel.setText(fuelAmount + " " + Aircraft.currentFuelAmountUnit());
                            }

                            routeHolder.totalTimeDist.setText(timeStr + "  " + s);
                        }
                    }
                }

                // Shown only for selected rows, so a reused holder drops a stale tick.
                routeHolder.selectIcon.setVisibility(routeHolder.item.isSelected ? View.VISIBLE : View.GONE);
                return;
            }
        }
    }

    /**
     * Any type other than FOLDER or ROUTE, including BACK, gets the back-row layout and a plain
     * RouteViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type)
    {
        View itemView;

        LayoutInflater i = LayoutInflater.from(parent.getContext());
        switch (type)
        {
            case FOLDER:
            {
                itemView = i.inflate(R.layout.row_route_list_folder, parent, false);
                return new RouteFolderViewHolder(this, itemView);
            }

            case ROUTE:
            {
                itemView = i.inflate(R.layout.row_route_list_route, parent, false);
                return new RouteRowViewHolder(this, itemView);
            }

            default:
            {
                itemView = i.inflate(R.layout.row_back, parent, false);
                return new RouteViewHolder(this, itemView);
            }
        }
    }
}
