package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.route.RouteEdit;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.logbook.AircraftItem;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.route.RouteWpt;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.dlgs.MessageDlg;
import gps.ils.vor.glasscockpit.dlgs.RouteMapEditAddDlg;
import gps.ils.vor.glasscockpit.dlgs.RouteMapEditWPTName;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class RouteMapEdit{
    private static NavItem[] altnAirports;							// Alternate airports - some route properties
    private static long departureTime 					= 0;		// Departure time - some route properties
    private static AircraftItem aircraft 				= null;		// aircraft used for this route - properties
    private static String notes							= "";		// Route notes
    private static String path							= "";		// The directory of this route
    private static String name      					= "";		// This is the route name
    private static String origName    					= "";		// Original name of route. If you rename a route it is the same as Name until you change it, otherwise it is the old name
    private static boolean isActive 					= false;	// true if the route is active in MAP renderer

    // Stuff for editing
    private static ArrayList<RouteWpt> wptList = null;
    private static int routeListEditPos 				= -1;		// This is a remember postion if you want to edit complex route
    private static boolean wasEdited 					= false;	// This is changed to true if there was any change so we know we need to refresh view
    public static final String WPT_PATTERN				= "%s [0-9][0-9]";
    private static float rangeForNearestWPT				= 100000;
    private static RouteWpt activeRouteWpt;					// Active route waypoint
    private static int activeWptOrder					= -1;		// Active route waypoint order
    private static boolean isFromActiveRoute			= false;	// Means, if this RTE was created from active route
    private Activity activity;
    private boolean hideUi;

    public static final int NO_ACTION 					= 0;
    public static final int WPT_TAPPED 					= 1;			// User single-tapped on already existing waypoint
    public static final int WPT_MOVED 					= 2;			// User moved already existing waypoint
    public static final int LEG_TAPPED 					= 3;

    public static final int LEG_MOVED 					= 4;
    public static final float MIN_TAP_WPT_DIST_FOR_LEG_GL = 0.15f;
    public static final float MAX_TAP_DIST_GL 			= 0.10f;		// Maximum tap distance fot finding nearest airway/airspace/wpt/number in OpenGL units (units is shown on AZ ruler)

    private static int longPressAction = NO_ACTION;
    private float longPressX = 0;
    private float longPressY = 0;
    private int longPressWPTOrder = 0;									// Order of the waypoint tapped in example 1/2/3/4...
    private int longPressLegOrder = 0;

    private static String wptLabel = "WPT";
    private boolean enableAddDelete = true;

    // *********************************************************************************************
    // Class for finding active WPT result (consume active wpt number - from parameters)
    // *********************************************************************************************
    public static class FindWptResult {
        public int order;
        public boolean isOriginalFounded;

        public FindWptResult(){
            order 				= 1;				// First waypoint
            isOriginalFounded	= false;
        }
    }

    public RouteMapEdit(Activity myActivity, boolean hideUI){
        isActive = false;
        wasEdited = false;
        // The static state is shared by all instances, so a new instance resets the route of any
        // earlier one.
        wptList = null;
        activity = myActivity;
        altnAirports = new NavItem[2];
        altnAirports[0] = new NavItem();
        altnAirports[1] = new NavItem();
        this.hideUi=hideUI;
    }

    public static NavItem[] getAltnAirports(){
        return altnAirports;
    }
    public static void setAltnAirports(NavItem[] alts){
        altnAirports = alts;
    }
    public static void setDepartureTime(long val){
        departureTime = val;
    }
    public static void setAircraft(AircraftItem aircraft){
        RouteMapEdit.aircraft = aircraft;
    }

    public static String getDirectory(){
        return path;
    }

    public static String getName(){
        return name;
    }

    public static String getOriginalName(){
        return origName;
    }

    public static String getNotNullString(String text){
        return text != null ? text : "";
    }

    public static int getWptNum(){
        // Returns -1 instead of failing when no list exists.
        try {
            return wptList.size();
        }catch (Exception e){
            return -1;
        }
    }

    public static RouteWpt getRouteWpt(int order){
        try {
            return wptList.get(order);
        }catch (Exception e){
            return null;
        }
    }

    public static String getWptName(Context context, int order) {
        if(context==null)return "";
        if (wptList == null) {
            return "";
        }
        if (order >= wptList.size()) {
            return context.getString(R.string.OtherMenuHeaders_RouteEnd);
        }
        return wptList.get(order).navItem.name;
    }

    // Returns true if the route has at least two waypoints
    public static boolean isValid(){
        // An empty or one-point list is not a valid route.
        if (wptList == null) return false;
        if(wptList.size()>=2) return true;
        else return false;
    }

    public static boolean isActive(){
        return isActive;
    }
    public static boolean isTapActionActive(){
        // Comparing with 0 is the same as checking against NO_ACTION.
        return  isActive && (longPressAction != 0);
    }

    public static void setInactive(){
        isActive = false;
    }
    public static void setEdited(boolean edited){
        wasEdited = edited;
    }
    public static boolean getEdited(){
        return wasEdited;
    }

    public static void resetTapAction(){
        longPressAction = 0;
    }

    public static int getRouteListEditPos(){
        return routeListEditPos;
    }

    public static void setRouteListEditPos(int pos){
        routeListEditPos = pos;
    }

    // Copies the given list into a new edited list and remembers the active waypoint
    public static void setEditedList(ArrayList<RouteWpt> activeList, int wptOrder){
        activeWptOrder = wptOrder;
        wptList = new ArrayList<>();
        copyWptList(activeList, wptList);
        // Order 0 is never stored as the active waypoint, and the previous activeRouteWpt is kept
        // when the order is out of range.
        if(wptOrder > 0 && wptOrder < wptList.size()){
            activeRouteWpt = wptList.get(wptOrder);
        }
    }

    // Just copies edited list to another list (without any conversions)
    public static void getEditedList(ArrayList<RouteWpt> targetList){
        copyWptList(wptList, targetList);
    }

    public static boolean isIsFromActiveRoute() {
        return isFromActiveRoute;
    }

    public static void setActive(boolean isActiveRoute){
        isActive = true;
        isFromActiveRoute = isActiveRoute;
    }

    public static String getRouteNotes(){
        return notes;
    }
    public static void setRouteNotes(String routeNotes){
        notes = routeNotes;
    }

    // Sets path and names, converting null values to ""
    public static void setStringFields(String myPath, String myName, String myOrigName, String myNotes){
        path = getNotNullString(myPath);
        name = getNotNullString(myName);
        origName = getNotNullString(myOrigName);
        // Notes are stored as given, so they can be null, unlike the other three fields.
        notes = myNotes;
    }

    // Starts editing a new empty route
    public static void startEditing(float screenX, float screenY){
        // Marks the editor as active, but as not started from the active route.
        setActive(false);
        wptList = new ArrayList<>();
    }
    // Starts editing a new route, optionally with one waypoint parsed from <wptPlainText>
    public static void startEditing(String wptPlainText){
        setActive(false);
        wptList = new ArrayList<>();
        if(wptPlainText==null || wptPlainText.length()==0)return;
        RouteWpt wpt = new RouteWpt();
        // The waypoint is added only when parsing succeeds. It is appended without a handler, so
        // no refresh is sent.
        if(wpt.navItem.parse(wptPlainText)) {
            wpt.source = 1;
            addWptItem(wpt, -1, null);
        }
    }

    // Finds nearest wpt and if it's nearer than MAX_TAP_DIST_GL * scale then returns it's order or -1 if nothing was found
    private int findNearestWpt(double[] coords, float scale, double[] ret_dist){
        if(wptList==null)return -1;
        double dist;
        double min_dist = 1e8;
        int min_order = -1;
        for(int i=0;i<wptList.size();i++){
            RouteWpt routeWpt = wptList.get(i);
            dist = NavigationEngine.getDistanceBetween(routeWpt.navItem.latitude, routeWpt.navItem.longitude, coords[0], coords[1]);
            if(dist<min_dist){
                min_dist = dist;
                min_order = i;
            }
        }
        // ret_dist gets the minimum even when no match is found, and stays 1e8 for an empty list.
        if(ret_dist!=null)ret_dist[0] = min_dist;
        // The threshold scales with the map scale, so the tap tolerance stays the same on screen
        // at any zoom level. Example: a scale of 2 accepts distances up to 0.2.
        if(min_dist <= MAX_TAP_DIST_GL * scale)return min_order;
        else return -1;
    }

    // Finds nearest leg and if it's nearer than MAX_TAP_DIST_GL * scale then returns it's first order or -1 if nothing was found
    // Legs whose start or end point is nearer than MIN_TAP_WPT_DIST_FOR_LEG_GL * scale to the tapped coordinate are skipped
    private int findNearestLeg(double[] coords, float scale, double[] ret_dist){
        if(wptList==null)return -1;
        double dist;
        double min_dist = 1e8;
        int min_order = -1;
        // A route with 0 or 1 waypoints has no legs, so this returns -1 and ret_dist gets 1e8.
        for(int i=0;i<wptList.size()-1;i++){
            RouteWpt routeWpt = wptList.get(i);
            RouteWpt routeNextWpt = wptList.get(i+1);
            double distFrom = NavigationEngine.getDistanceBetween(routeWpt.navItem.latitude, routeWpt.navItem.longitude, coords[0], coords[1]);
            // Taps close to either end of a leg are left to waypoint handling, so grabbing a
            // waypoint does not split the leg next to it.
            if(distFrom < MIN_TAP_WPT_DIST_FOR_LEG_GL * scale)continue;
            double distTo = NavigationEngine.getDistanceBetween(routeNextWpt.navItem.latitude, routeNextWpt.navItem.longitude, coords[0], coords[1]);
            if(distTo < MIN_TAP_WPT_DIST_FOR_LEG_GL * scale)continue;
            dist = AirspaceItem.getDistFromLineSegmentGeoCoord(coords[0], coords[1],
                    routeWpt.navItem.latitude, routeWpt.navItem.longitude, routeNextWpt.navItem.latitude, routeNextWpt.navItem.longitude);
            if(dist<min_dist){
                min_dist = dist;
                min_order = i;
            }
        }
        if(ret_dist!=null)ret_dist[0] = min_dist;
        if(min_dist <= MAX_TAP_DIST_GL * scale)return min_order;
        else return -1;
    }

    // Finds the nearest database object to the wpt at <ndx> and, if found, replaces the wpt with it
    // Does nothing if there is no renderer or <ndx> is out of range
    private static void checkDistanceFromDatabaseObject(int ndx, float scale, FIFRenderer fr){
        if(fr == null || ndx < 0 || ndx >= wptList.size())return;
        RouteWpt wpt = wptList.get(ndx);
        // The search radius is the same tap radius as for waypoints. The whole NavItem is
        // replaced, not just its coordinates, so a user name is lost on a match.
        NavItem it = fr.geoMap.mObjects.getNearestObject((float)wpt.navItem.latitude, (float)wpt.navItem.longitude, scale * MAX_TAP_DIST_GL, null, null);
        if(it != null){
            wpt.source = 1;
            wpt.navItem = it;
        }
    }

    // Copies waypoints from one list to another. If destination list had previous content, it's cleaned before
    public static void copyWptList(ArrayList<RouteWpt> srcList, ArrayList<RouteWpt> destList) {
        // A null source leaves the destination untouched instead of clearing it.
        if(srcList==null)return;
        destList.clear();
        for (int i = 0; i < srcList.size(); i++){
            // The copy is shallow: both lists share the same RouteWpt objects, so editing one
            // changes the other.
            destList.add(srcList.get(i));
        }
    }

    private static void renameWpts(){
        try {
            String pattern = String.format(WPT_PATTERN, wptLabel);
            for (int i = 0; i < wptList.size(); i++) {
                RouteWpt wpt = wptList.get(i);
                // Only default names such as "WPT 03" are renumbered by position, so user names
                // survive inserts and deletes. Any exception stops the pass silently.
                if (wpt.navItem.name.matches(pattern)) {
                    wpt.navItem.name = getNewWPTNameBasedOnOrder(i);
                }
            }
        }catch (Exception e){
        }
    }

    public static void addWptItem(RouteWpt newWpt, int ndx, Handler mHandler){
        try {
            if (ndx < 0) wptList.add(newWpt);
            else wptList.add(ndx, newWpt);
            // Without a handler, the waypoint is added with no renaming, no edited flag and no
            // refresh message. Any exception (for example a null list or a bad index) drops the
            // waypoint silently.
            if(mHandler == null)return;
        }catch (Exception e){
            return;
        }
        refreshWpts(mHandler, -1, 0, null);
    }

    // Fills the wpt as a new user tapped point at the given coordinates, named by the current waypoint count
    public static void fillNewTapedWpt(RouteWpt newWpt, double latitude, double longitude){
        newWpt.source = 3;
        newWpt.navItem.clean();
        newWpt.navItem.itemType = 5;
        newWpt.navItem.name = getNewWPTNameBasedOnOrder();
        newWpt.navItem.latitude = latitude;
        newWpt.navItem.longitude = longitude;
        newWpt.navItem.issueType = 4;
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // The issue date is the number of whole days since the epoch in GMT.
        newWpt.navItem.issueDate = (int)((calendar.getTimeInMillis() / (1000*60*60*24)));
    }

    public static String getNewWPTNameBasedOnOrder(int ndx){
        // Two-digit padding matches WPT_PATTERN. From index 100 on, names have three digits and
        // are no longer renumbered.
        return String.format("%s %02d", wptLabel, ndx);
    }
    public static String getNewWPTNameBasedOnOrder(){
        // Uses the current count as the number, so it gives the index the waypoint will get when
        // it is appended. getWptNum returns -1 when there is no list.
        Integer wptOrder = getWptNum();
        return String.format("%s %02d", wptLabel, wptOrder);
    }
    // Add new waypoint
    private boolean addWpt(final double[] coords, float scale, final Context context, final Handler mHandler, final FIFRenderer fr, boolean hideUI){
        new RouteMapEditAddDlg(context, mHandler, (float) coords[0], (float) coords[1], fr, scale, altnAirports, hideUI).show();
        return true;
    }

    private boolean deleteWpt(final double[] coords, float scale, final Context context, final Handler mHandler) {
        int ndx = findNearestWpt(coords, scale, null);
        if(ndx == -1)return false;
        final int pos = ndx;
        final RouteWpt wpt = wptList.get(ndx);
        MessageDlg dlg;
        dlg = new MessageDlg(context, new MessageDlg.CancelListener() {
            public void cancelPressed() {
            }
        }, new MessageDlg.OkListener() {
            public void okPressed(String value) {
                // Removes by the index captured when the dialog opened, so the list must not
                // change while the dialog is shown.
                wptList.remove(pos);
                refreshWpts(mHandler, -1, 0, null);
            }
        },hideUi);
        dlg.setTitle(R.string.dialogs_Delete);
        dlg.setMessage(context.getString(R.string.dialogs_DoYouReallyWantToDelete) + " " + wpt.navItem.name + "?");
        dlg.setTitleIcon(R.drawable.icon_stop_red);
        dlg.show();
        return true;
    }

    // Returns true if the finger moved far enough from the long press position to count as a move
    private boolean changeTappedToMoved(float[] current_screenCoords) {
        // The threshold is in the units of the screen coordinates passed in, not in OpenGL map
        // units. Any smaller movement still counts as a tap.
        if (Math.sqrt((current_screenCoords[0] - longPressX) * (current_screenCoords[0] - longPressX) +
                (current_screenCoords[1] - longPressY) * (current_screenCoords[1] - longPressY)) > 0.033333335f) {
            return true;
        }
        return false;
    }

    private void wptTapped(final double[] coords, float scale, final Context context, final Handler mHandler, final FIFRenderer fr, final boolean hideUI) {
        if(!enableAddDelete){
            // When add and delete are disabled, a waypoint tap goes straight to the delete
            // confirmation.
            deleteWpt(coords,scale,context,mHandler);
            return;
        }
        int ndx = findNearestWpt(coords, scale, null);
        if(ndx == -1)return;

        final RouteWpt wpt = wptList.get(ndx);

        String[] list = new String[2];
        list[0] = context.getString(R.string.routeMapEditAdd_AddWPT);
        list[1] = context.getString(R.string.dialogs_Remove) + " " + wpt.navItem.name;

        CustomMenu menu = new CustomMenu(context);
        menu.setColumnNum(1,2);
        menu.setType(3);
        menu.setItems(list);

        CustomMenuDlg dlg;
        dlg = new CustomMenuDlg(context, menu, -1, new CustomMenuDlg.OnMenuItemClickListener() {
            @Override
            public void menuItemPressed(int button, int itemSelected) {
                switch (button) {
                    case 0:
                        addWpt(coords,scale,context,mHandler,fr, hideUI);
                        break;
                    case 1:
                        // Falls through to the default case, which only breaks.
                        deleteWpt(coords,scale,context,mHandler);
                    default:
                        break;
                }
            }
        }, new CustomMenuDlg.OnDetachedFromWindow() {
            @Override
            public void detachedFromWindow() {
            }
        },hideUi);
        dlg.setTitleBarVisibility(1);
        // Skips showing the dialog when the activity is finishing, because it could no longer be
        // shown.
        if (!activity.isFinishing()) dlg.show();
    }

    public boolean mapLongTapAndKeepPressed(float[] current_screenCoords, double[] currentCoords, float scale) {
        double[] ret_dist = new double[1];
        double[] ret_dis_leg = new double[1];
        longPressWPTOrder = findNearestWpt(currentCoords, scale, ret_dist);
        longPressLegOrder = findNearestLeg(currentCoords, scale, ret_dis_leg);
        // Weights the leg distance by 3 before comparing, so a waypoint wins unless the tap is
        // more than three times closer to the leg. Example: waypoint at 0.06, leg at 0.03 gives a
        // leg value of 0.09, so WPT_TAPPED is chosen.
        ret_dis_leg[0] = ret_dis_leg[0] * 3;  // Lets make tapping WPT 3x priority than tapping LEG
        // First test if closest wpt is defined within MAX_TAP_DIST and secondly if we click closer to WPT than to LEG. If not, it might mean
        // that user want to tap WPT but he more closely to line than to waypoint - so action is important.
        if (longPressWPTOrder >= 0 && ret_dist[0] < ret_dis_leg[0]) {
            longPressAction = WPT_TAPPED;
            longPressX = current_screenCoords[0];
            longPressY = current_screenCoords[1];
            return true;
        }
        // Reached only when the waypoint test failed. If neither test passes, longPressAction
        // keeps its earlier value and this still returns true.
        if (longPressLegOrder >= 0 && ret_dis_leg[0] < ret_dist[0]) {
            longPressAction = LEG_TAPPED;
            longPressX = current_screenCoords[0];
            longPressY = current_screenCoords[1];
        }
        return true;
    }

    public boolean mapMove(float[] current_screenCoords, double[] currentCoords) {
        switch (longPressAction) {
            case WPT_TAPPED:
                if (!changeTappedToMoved(current_screenCoords)) return false;
                longPressAction = WPT_MOVED;
                // A move that starts on a database object (source 1) turns it into a user point at
                // the finger position, so its name, type and issue fields are replaced.
                RouteWpt wpt = wptList.get(longPressWPTOrder);
                if (wpt.source == 1) {
                    wpt.navItem = new NavItem();
                    fillNewTapedWpt(wpt, currentCoords[0], currentCoords[1]);
                }
                break;
            case LEG_TAPPED:
                if (!changeTappedToMoved(current_screenCoords)) return false;
                longPressAction = LEG_MOVED;
                wpt = new RouteWpt();
                wpt.source = 3;
                fillNewTapedWpt(wpt, currentCoords[0], currentCoords[1]);
                // Inserts after the first point of the leg, splitting it in two. From here on the
                // drag moves this new waypoint through longPressWPTOrder.
                wptList.add(longPressLegOrder + 1, wpt);
                longPressWPTOrder = longPressLegOrder + 1;
                // Returns early because the new waypoint already sits at the current coordinates.
                return true;
            case WPT_MOVED:
            case LEG_MOVED:
                break;
            default:
                return false;
        }

        // Both MOVED states arrive here on every later move event and only update the coordinates
        // of the dragged waypoint.
        try {
            RouteWpt wpt = wptList.get(longPressWPTOrder);
            wpt.navItem.latitude = currentCoords[0];
            wpt.navItem.longitude = currentCoords[1];
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    // This function is called if we release (Action UP) event on GLSurfaceView while "moving"
    // We take the order in <longPressWPTOrder>, get wpt in <wpt> and base on <longPressAction> we
    // process it.
    // The routine calls different dialogs and puts Refresh message after everything is set.
    // If position wpt was tapped and set to position of the nearby airport or navaid, this wpt
    // is set according database object - nor only coordinates but also all other parameters
    // and text fields (ident, name...)
    public void mapLongTapAction(float[] tapCoords, double[] currentCoords, float scale, final Context context, final Handler mHandler, final FIFRenderer fr, boolean hideUI){
        switch(longPressAction){
            case NO_ACTION:
                addWpt(currentCoords, scale, context, mHandler, fr, hideUI);
                break;
            case WPT_TAPPED:
                wptTapped(currentCoords,scale, context, mHandler, fr, hideUI);
                break;
            case WPT_MOVED:
                // A dragged waypoint can snap to a nearby database object before renumbering and
                // refreshing.
                refreshWpts(mHandler, longPressWPTOrder, scale, fr);
                break;
            case LEG_MOVED:
                editWptName(scale, context, mHandler, fr);
                break;
        }
    }


    /**
     * Runs in this order: snap to a database object, renumber default names, mark edited, then
     * send message 27 to the handler.
     */
    private static void refreshWpts(Handler mHandler, int ndx, float scale, FIFRenderer fr){
        checkDistanceFromDatabaseObject(ndx, scale, fr);
        renameWpts();
        wasEdited = true;
        AppUtils.sendProgressMessage(27, 0, mHandler, "");
    }

    private void editWptName(float scale, final Context context, final Handler mHandler, final FIFRenderer fr){
        // Takes the index set by the LEG_MOVED step in mapMove.
        if(longPressWPTOrder < 0)return;
        // Refreshes first, so a nearby database object can replace the new waypoint. Such a
        // replaced waypoint (source 1) needs no name.
        refreshWpts(mHandler, longPressWPTOrder, scale, fr);
        final RouteWpt wpt = wptList.get(longPressWPTOrder);
        if(wpt.source == 1)return;
        // Ask the user for the name of the new waypoint; cancel removes it again
        new RouteMapEditWPTName(context, wpt, new RouteMapEditWPTName.onOKListener() {
            @Override
            public void cancel() {
                // Relies on longPressWPTOrder still pointing at the inserted waypoint when the
                // dialog closes.
                wptList.remove(longPressWPTOrder);
                refreshWpts(mHandler, longPressWPTOrder, scale, fr);
            }

            @Override
            public void ok() {
                refreshWpts(mHandler, longPressWPTOrder, scale, fr);
            }
        },hideUi).show();
    }

    public static void loadTypes(Context context){
        wptLabel = context.getString(R.string.routeMapEditAdd_WPT);
    }

    public static void loadPreferences(final SharedPreferences prefs){
    }

    public static void deleteList() {
        wptList = null;
    }

    // Find waypoint pointer (order in list) based on serialized active route wpt.
    // If no wpt pointer was set or it was not found, we return simply first wpt position
    // If you renamed wpt, it is not found and you get back simply wpt #1 !!
    public static FindWptResult findActiveWpt(){
        FindWptResult retInfo = new FindWptResult();
        // An order below 1 means the first waypoint, so the default result (order 1) is returned
        // without searching.
        if(activeWptOrder < 1 || activeRouteWpt == null || wptList == null){
            return retInfo;
        }

        String originalW1Name = activeRouteWpt.navItem.serialize();
        int listWptNum = wptList.size();
        for (int i=0; i < listWptNum; i++){
            RouteWpt wpt = wptList.get(i);
            // Matches by the serialized item, ignoring case. Renaming or moving the waypoint
            // prevents a match, and the default order 1 remains.
            if (wpt.navItem.serialize().equalsIgnoreCase(originalW1Name)){
                retInfo.order = i;
                retInfo.isOriginalFounded = true;
                break;
            }
        }
        return retInfo;
    }

    public static boolean saveRouteToDatabase(Context context) {
        boolean isSaved = true;
        FIFDatabase db = new FIFDatabase();
        if(!db.open(false,null)){
            InfoEngine.toast(context, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG);
            return false;
        }
        // An empty name falls back to the original name. If both are empty, nothing is saved and
        // the database is closed.
        if (name.isEmpty()) {
            if (origName.isEmpty()) {
                InfoEngine.toast(context, R.string.error_Internal, Toast.LENGTH_LONG);
                db.close();
                return false;
            }
            name = origName;
        }
        isSaved = RouteEdit.saveRoute(context, db, path, name, origName, wptList, altnAirports, departureTime, aircraft, notes);
        db.close();
        return isSaved;
    }

    public static void saveRouteToPreferences(Context context){
        RouteEngine.saveRouteToPreferences(context, RouteMapEdit.getDirectory(), RouteMapEdit.getName(), 1, RouteMapEdit.findActiveWpt().order);
    }
}
