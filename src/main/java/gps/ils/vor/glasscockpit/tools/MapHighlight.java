/*
 * Turns a tap on the map or on the vertical cut into one highlighted object: an airspace, a
 * database nav item or a radar target. highlightMapObject clears old state, lets the airspace,
 * database and radar layers fill airspaceMin, objectMin, radarMin and nearestObjects, then either
 * opens a chooser dialog for several candidates, opens a NOTAM list for a NOTAM hit, or picks a
 * winner by weighted distance and shows its info message through InfoEngine. highlightedObjectType
 * and lastInfoDlgId are the shared state that the query and reset methods read. The static handler
 * must be set through onCreate before route and navigation commands can post their messages.
 */
package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.activities.navitem.NavItemList;
import gps.ils.vor.glasscockpit.activities.notam_faa.NotamFaaListActivity;
import gps.ils.vor.glasscockpit.adapters.NearestObjectsAdapter;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.aup.Aup;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.radar.RadarObject;
import gps.ils.vor.glasscockpit.data.route.RouteWpt;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.dlgs.NearestObjectsDlg;
import gps.ils.vor.glasscockpit.opengl.NoRwyObject;
import gps.ils.vor.glasscockpit.opengl.OpenGLAirspaces;
import gps.ils.vor.glasscockpit.opengl.OpenGLDatabaseObjects;
import gps.ils.vor.glasscockpit.opengl.OpenGLRadar;
import gps.ils.vor.glasscockpit.opengl.OpenGLVerticalCut;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MapHighlight {
    /**
     * Values held in highlightedObjectType; only one kind is highlighted at a time.
     */
    public static final int NOTHING = 0, AIRSPACE = 1, DATABASE_OBJECT = 2, RADAR_OBJECT = 3;

    public static final float MIN_NEAREST_ARRAY_CONST = 0.2f;
    public static final float MAX_NEAREST_ARRAY_CONST = 1.0f;

    public static final float MAX_TOUCH_DIST = 0.25f;
    public static final float MAX_TOUCH_DIST_AFCT_SYMBOL = 0.08f;

    private static final String MAX_NEAREST_ARRAY_KEY = "MapHighlight.nearestArrayConst";

    /**
     * Static, so every instance shares it; the default matches the fallback used by
     * loadPreferences.
     */
    private static float nearestArrayConst = 0.5f;

    /**
     * Shared by all instances and set only by onCreate; receives the progress messages and the
     * route waypoint additions.
     */
    private static Handler handler;

    /**
     * Candidates near the tap, appended by the layer tests in highlightMapObject and emptied by
     * clear, so a list never mixes two taps.
     */
    private ArrayList<NearestObject> nearestObjects = new ArrayList<>(10);

    private AirspaceMin airspaceMin = new AirspaceMin();
    private ObjectMin objectMin = new ObjectMin();
    private RadarMin radarMin = new RadarMin();

    /**
     * Id of the last InfoEngine message shown for a highlight; -1 until the first one, used to
     * remove it and to test whether it is still visible.
     */
    private int lastInfoDlgId = -1;
    private int highlightedObjectType = NOTHING;

    /**
     * Weighting used in checkAllToHighLight: an object's distance is scaled and then reduced by a
     * margin in millimetres converted to metres, so objects can beat a nearer airspace; radar uses
     * its own pair below.
     */
    private static final float OBJECT_DIST_MULTIPLY = 0.7f;
    private static final float OBJECT_DIST_MINUS_MM = 1.8f;

    private static final float RADAR_DIST_MULTIPLY = 0.5f;
    private static final float RADAR_DIST_MINUS_MM = 1.0f;

    /**
     * One candidate for the chooser dialog; distance is the sort key in sortNearestObjects.
     */
    public static class NearestObject {
        public double distance;
        public long itemId;
        public int listInUse;
        public Object object;
        public int internalRadarReceivedNum;
        public Aup[] aups = null;

        public NearestObject(long itemId, double distance, Object object) {
            this.itemId = itemId;
            this.distance = distance;
            this.object = object;
        }

        /**
         * Radar form: the index goes into itemId and the reception counter is kept so a later
         * reception of the same slot can be told apart.
         */
        public NearestObject(int nn, int internalRadarReceivedNum, double distance, Object object) {
            this.itemId = nn; // itemId holds the radar object index here
            this.internalRadarReceivedNum = internalRadarReceivedNum;
            this.distance = distance;
            this.object = object;
        }
    }

    /**
     * Closest airspace found so far; 1e9 is the "none" sentinel for the distance and a null
     * airspaceItem means no airspace was hit.
     */
    public static class AirspaceMin {
        public double minDistAirspace = 1.e9;
        public AirspaceItem airspaceItem = null;

        public void setAirspaceHighlightedData(double minDistAirspace, AirspaceItem airspaceItem) {
            this.minDistAirspace = minDistAirspace;
            try {
                // A copy is stored so later changes to the layer's object do not alter the
                // highlight; if the copy constructor throws, the previous airspaceItem stays.
                this.airspaceItem = new AirspaceItem(airspaceItem);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Closest database object; minDistObjectId of -1 means none, and navItemString is filled only
     * by setHighlighting when the object is shown.
     */
    public static class ObjectMin {
        private double minDistObject = 1.e9;
        private long minDistObjectId = -1;
        private int minDistObjectListInUse = 0;
        private String navItemString = "";

        public void setObjectHighlightedData(long minDistObjectId, int minDistObjectListInUse, double minDistObject) {
            this.minDistObjectId = minDistObjectId;
            this.minDistObjectListInUse = minDistObjectListInUse;
            this.minDistObject = minDistObject;
        }
    }

    /**
     * Closest radar target; minDistRadarIndex of -1 means none, radarReceiveNum must also match in
     * isRadarHighlighted.
     */
    public static class RadarMin {
        public double minDistRadar = 1.e9;
        public int minDistRadarIndex = -1;
        public int radarReceiveNum = 0;

        public void setRadarHighlightedData(int minDistRadarIndex, int radarReceiveNum, double minDistRadar) {
            this.minDistRadarIndex = minDistRadarIndex;
            this.radarReceiveNum = radarReceiveNum;
            this.minDistRadar = minDistRadar;
        }
    }

    /**
     * Enriches candidates before the chooser dialog opens: nav items get an airport surface icon
     * type and frequency list, airspaces get their frequencies. If the database cannot be opened
     * read-only, the candidates are left as they are.
     */
    private void addAptSurfaceAndVhfs() {
        FIFDatabase database = new FIFDatabase();
        if (database.openForReadOnly()) {
            for (NearestObject nearestObject : nearestObjects) {
                if (nearestObject.object instanceof NavItem) {
                    NavItem navItem = (NavItem) nearestObject.object;
                    if (NavItem.hasAptIconType(navItem.itemType, navItem.detail))
                        navItem.aptIconType = database.getAptSurface(navItem.icao, navItem.pathId);
                    // Frequencies are looked up only for items with a non-empty ICAO code.
                    if(navItem.icao.length()!=0)
                        navItem.vhf = database.getVhfsToListBox(navItem.country, navItem.icao, false);
                }
                if (nearestObject.object instanceof AirspaceItem) {
                    AirspaceItem airspaceItem = (AirspaceItem) nearestObject.object;
                    String vhf = airspaceItem.vhfCode.isEmpty() ? airspaceItem.code : airspaceItem.vhfCode;
                    airspaceItem.vhf = database.getVhfsToAirspaceInfo(airspaceItem.name, airspaceItem.countryCode, airspaceItem.code,
                            airspaceItem.vhfCode, airspaceItem.airspaceClass, airspaceItem.type, true, true);
                }
            }
            // Closed only inside the branch, because it is only open when openForReadOnly
            // succeeded.
            database.close();
        }
    }

    /**
     * Appends the highlighted database object as a route waypoint, but only while route map
     * editing is active and a database object with a serialized item is highlighted; returns
     * whether it was added.
     */
    private boolean addRouteWpt() {
        long itemId = getHighlightedObjectId();
        String navItemWptString = getNavItemString();
        if (itemId >= 0 && navItemWptString.length() > 0) {
            boolean active = RouteMapEdit.isActive();
            if (active) {
                RouteWpt rwpt = new RouteWpt();
                // Marks the waypoint as coming from a map selection; -1 is passed as the insert
                // position.
                rwpt.source = 1;
                rwpt.navItem.parse(navItemWptString);
                RouteMapEdit.addWptItem(rwpt, -1, handler);
                return true;
            }
        }
        return false;
    }

    /**
     * Picks the kind to highlight by comparing adjusted distances. Example: object at 1000 m with
     * a 200 m margin gives 1000*0.7-200 = 500, which beats an airspace at 600 m. Unset kinds take
     * 1e9 so they never win.
     */
    private void checkAllToHighLight(OpenGLDatabaseObjects openGLDatabaseObjects) {
        float objectMinimum = openGLDatabaseObjects.translateGlToMetre(FIFRenderer.getGlFromMm(OBJECT_DIST_MINUS_MM));
        float radarMinimum = openGLDatabaseObjects.translateGlToMetre(FIFRenderer.getGlFromMm(RADAR_DIST_MINUS_MM));
        double dAirspace = airspaceMin.airspaceItem != null ? airspaceMin.minDistAirspace : (double) 1.e9;
        double dObject = objectMin.minDistObjectId >= 0 ? objectMin.minDistObject * OBJECT_DIST_MULTIPLY - objectMinimum : (double) 1.e9;
        double dRadar = radarMin.minDistRadarIndex >= 0 ? radarMin.minDistRadar * RADAR_DIST_MULTIPLY - radarMinimum : (double) 1.e9;
        // Nothing was hit by any layer.
        if (dAirspace == 1.e9 && dObject == 1.e9 && dRadar == 1.e9) {
            highlightedObjectType = NOTHING;
            return;
        }
        if (dAirspace < dObject && dAirspace < dRadar) {
            highlightedObjectType = AIRSPACE;
            return;
        }
        if (dObject < dAirspace && dObject < dRadar) {
            highlightedObjectType = DATABASE_OBJECT;
            return;
        }
        if (dRadar < dAirspace && dRadar < dObject) {
            highlightedObjectType = RADAR_OBJECT;
            return;
        }
        // Reached on ties, for example an airspace and an object both at 500, since every test
        // uses strict less-than.
        highlightedObjectType = NOTHING;
    }

    /**
     * Asks the handler to start a new route from the highlighted object, only when route editing
     * is not active; message 50 carries the full serialized item string.
     */
    private boolean createNewRoute() {
        long itemId = getHighlightedObjectId();
        String navItemWptString = getNavItemString();
        if (itemId >= 0 && navItemWptString.length() > 0) {
            boolean active = RouteMapEdit.isActive();
            if (!active) {
                AppUtils.sendProgressMessage(50, 0, handler, navItemWptString);
                return true;
            }
        }
        return false;
    }

    /**
     * Empty unless a database object is highlighted, which blocks the route and navigation
     * commands otherwise.
     */
    private String getNavItemString() {
        if (highlightedObjectType == DATABASE_OBJECT)
            return objectMin.navItemString;
        else
            return "";
    }

    /**
     * Builds a waypoint form of the highlighted item: localizer-bearing types become itemType 5
     * and only the listed fields are copied, the rest keep NavItem defaults.
     */
    private String getNavItemWptString() {
        String navItemString = getNavItemString();
        if (navItemString.length() <= 0)
            return "";
        NavItem old = new NavItem();
        old.parse(navItemString);
        NavItem wpt = new NavItem();
        if (NavItem.HasLocalizer(old.itemType))
            wpt.itemType = 5;
        else
            wpt.itemType = old.itemType;
        wpt.detail = old.detail;
        wpt.name = old.name;
        wpt.path = old.path;
        wpt.notes = old.notes;
        wpt.longitude = old.longitude;
        wpt.latitude = old.latitude;
        wpt.elev = old.elev;
        wpt.icao = old.icao;
        return wpt.serialize();
    }

    public static float getNearestArrayConst() {
        return nearestArrayConst;
    }

    /**
     * Restores nearestArrayConst, falling back to 0.5 when the key is absent.
     */
    public static void loadPreferences(SharedPreferences pref) {
        nearestArrayConst = pref.getFloat(MAX_NEAREST_ARRAY_KEY, 0.5f);
    }

    private void logNearestObjects() {
        for (NearestObject nearestObject : nearestObjects) {
            if (nearestObject.object instanceof NavItem) {
                NavItem navItem = (NavItem) nearestObject.object;
            }
            if (nearestObject.object instanceof RadarObject) {
                RadarObject radarObject = (RadarObject) nearestObject.object;
            }
            if (nearestObject.object instanceof AirspaceItem) {
                AirspaceItem airspaceItem = (AirspaceItem) nearestObject.object;
            }
        }
    }

    /**
     * Stores the highlighted object's waypoint string and id as the NAV1 target in default
     * preferences, then posts message 41; returns false without a highlighted object.
     */
    private boolean navigate1(Context context) {
        long itemId = getHighlightedObjectId();
        String navItemWptString = getNavItemWptString();
        if (itemId >= 0 && navItemWptString.length() > 0) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            NavItemList.saveNav1ToPreferences(pref, navItemWptString, true, itemId);
            AppUtils.sendProgressMessage(41, 0, handler, "");
            return true;
        }
        return false;
    }

    /**
     * Same as navigate1 but for NAV2, posting message 45.
     */
    private boolean navigate2(Context context) {
        long itemId = getHighlightedObjectId();
        String navItemWptString = getNavItemWptString();
        if (itemId >= 0 && navItemWptString.length() > 0) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            NavItemList.saveNav2ToPreferences(pref, navItemWptString, itemId);
            AppUtils.sendProgressMessage(45, 0, handler, "");
            return true;
        }
        return false;
    }

    /**
     * Must run before any route or navigation command, since those post to this handler.
     */
    public static void onCreate(Handler handler) {
        MapHighlight.handler = handler;
    }

    /**
     * The context must be an Activity because the dialog is built on its UI thread. Each click
     * callback replaces the current highlight with the picked item, storing a distance of 1.0
     * since the user has already chosen.
     */
    private void openNearestObjectsDlg(Context context, OpenGLAirspaces openGLAirspaces, OpenGLDatabaseObjects openGLDatabaseObjects, OpenGLRadar openGLRadar, boolean hidePanels) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new NearestObjectsDlg(context, hidePanels, nearestObjects, new NearestObjectsAdapter.OnClickListener() {
                    @Override
                    public void onNavItemClicked(long itemId, int listInUse, NavItem navItem) {
                        // The type is set first because showHighlightedObject branches on
                        // whatIsHighLighted.
                        highlightedObjectType = DATABASE_OBJECT;
                        objectMin.setObjectHighlightedData(itemId, listInUse, 1.0);
                        showHighlightedObject(navItem, openGLAirspaces, openGLDatabaseObjects, openGLRadar);
                    }

                    @Override
                    public void onAirspaceClicked(AirspaceItem airspaceItem) {
                        // Airspaces of type 12 carry a notamId; picking one opens the NOTAM list
                        // instead of highlighting it.
                        if (airspaceItem.type == 12) {
                            NotamFaaListActivity.openNotamList(context, airspaceItem.notamId);
                            return;
                        }
                        highlightedObjectType = AIRSPACE;
                        airspaceMin.setAirspaceHighlightedData(1.0, airspaceItem);
                        showHighlightedObject(null, openGLAirspaces, openGLDatabaseObjects, openGLRadar);
                    }

                    @Override
                    public void onNotamClicked(NoRwyObject noRwyObject) {
                        NotamFaaListActivity.openNotamList(context, noRwyObject, openGLDatabaseObjects);
                    }

                    @Override
                    public void onRadarClicked(int nn, int index) {
                        highlightedObjectType = RADAR_OBJECT;
                        // The second callback argument is stored as the reception counter.
                        radarMin.setRadarHighlightedData(nn, index, 1.0);
                        showHighlightedObject(null, openGLAirspaces, openGLDatabaseObjects, openGLRadar);
                    }
                }).show();
            }
        });
    }

    /**
     * Keeps only the first NoRwyObject in the list and drops every later one; the loop runs
     * backwards so removals do not shift indices still to be visited. On a sorted list the nearest
     * one stays.
     */
    private void removeFarNotams() {
        int firstNotamIndex = -1;
        int size = nearestObjects.size();
        int nn = 0;
        for (NearestObject nearestObject: nearestObjects) {
            if (nearestObject.object instanceof NoRwyObject) {
                firstNotamIndex = nn;
                break;
            }
            nn++;
        }
        if (firstNotamIndex>=0) {
            for (nn = size-1; nn>firstNotamIndex; nn--) {
                NearestObject nearestObject = nearestObjects.get(nn);
                if (nearestObject.object instanceof NoRwyObject)
                    nearestObjects.remove(nn);
            }
        }
    }

    private void setHighlighting(NavItem navItem) {
        objectMin.navItemString = navItem.serialize();
    }

    /**
     * Updates the shared value and writes it with commit, which saves synchronously.
     */
    public static void setNearestArrayConst(Context context, float maxNearestArrayConst) {
        MapHighlight.nearestArrayConst = maxNearestArrayConst;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat(MAX_NEAREST_ARRAY_KEY, maxNearestArrayConst);
        editor.commit();
    }

    /**
     * Runs the three kinds in order; the branch matching the current type shows its info message,
     * every other branch calls its reset. If a layer's setHighlight returns null, that reset drops
     * the highlight back to NOTHING.
     */
    private void showHighlightedObject(NavItem navItem, OpenGLAirspaces openGLAirspaces, OpenGLDatabaseObjects openGLDatabaseObjects, OpenGLRadar openGLRadar) {
        if (whatIsHighLighted() == MapHighlight.AIRSPACE) {
            AirspaceItem airspaceItem = openGLAirspaces.setHighlight();
            if(airspaceItem!=null) {
                AirspaceWarningItem airspaceWarning = new AirspaceWarningItem(airspaceItem, 5);
                lastInfoDlgId = InfoEngine.addAirspace(airspaceWarning, MsgHeader.mapTapObjectDuration, 12, 0, false);
            }
            else
                resetAirspaceHighlight();
        } else
            resetAirspaceHighlight();
        if (whatIsHighLighted() == MapHighlight.DATABASE_OBJECT) {
            // Called even with a null navItem, before the null check.
            openGLDatabaseObjects.SetHighlight(navItem);
            if (navItem != null) {
                setHighlighting(navItem);
                // Long-tap commands on the info message: 1 sets NAV1, 4 sets NAV2, 6 adds a route
                // waypoint while route editing is active or starts a new route otherwise.
                lastInfoDlgId = InfoEngine.addDatabaseObject(navItem, MsgHeader.mapTapObjectDuration, 12, 0,false, new MsgHeader.onNavigateListener() {
                    @Override
                    public void longTapDismissDlg(Context context, int wptCommand) {
                        switch (wptCommand) {
                            case 1:
                                navigate1(context);
                                break;
                            case 4:
                                navigate2(context);
                                break;
                            case 6:
                                if (RouteMapEdit.isActive())
                                    addRouteWpt();
                                else
                                    createNewRoute();
                                break;
                        }
                    }
                });
            }
            else
                resetObjectHighlight();
        } else
            resetObjectHighlight();
        if (whatIsHighLighted() == RADAR_OBJECT) {
            RadarObject radar = openGLRadar.setHighlight();
            if (radar != null)
                lastInfoDlgId = InfoEngine.addRadarObject(radar, MsgHeader.mapTapObjectDuration, 12, 0, false);
            else
                resetRadarHighlight();
        } else
            resetRadarHighlight();
    }

    /**
     * Ascending by distance; Collections.sort is stable, so equal distances keep the layer order
     * airspace, object, radar.
     */
    private void sortNearestObjects() {
        Collections.sort(nearestObjects, new Comparator<NearestObject>() {
            @Override
            public int compare(NearestObject a, NearestObject b) {
                if (a.distance < b.distance)
                    return -1;
                else if (a.distance > b.distance)
                    return 1;
                else
                    return 0;
            }
        });
    }

    /**
     * Resets every sentinel and removes the last info message; lastInfoDlgId itself keeps its
     * value.
     */
    public void clear() {
        airspaceMin.minDistAirspace = 1.e9;
        objectMin.minDistObject = 1.e9;
        radarMin.minDistRadar = 1.e9;
        objectMin.minDistObjectId = -1;
        radarMin.minDistRadarIndex = -1;
        objectMin.navItemString = "";
        highlightedObjectType = NOTHING;
        airspaceMin.airspaceItem = null;
        InfoEngine.removeMessage(lastInfoDlgId);
        nearestObjects.clear();
    }

    /**
     * Returns a fresh copy, or null when there is no airspace or copying fails.
     */
    public AirspaceItem copyAirspace() {
        if (airspaceMin.airspaceItem == null)
            return null;
        try {
            return new AirspaceItem(airspaceMin.airspaceItem);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only gives the airspace while it is highlighted and its info message is still on screen.
     */
    public AirspaceItem copyHighlightedAirspace() {
        if (highlightedObjectType == NOTHING || highlightedObjectType != AIRSPACE || !InfoEngine.isThisVisible(lastInfoDlgId))
            return null;
        return copyAirspace();
    }

    public AirspaceMin getAirspaceMin() {
        return airspaceMin;
    }

    public double getDistAirspace() {
        return airspaceMin.minDistAirspace;
    }

    public double getDistObject() {
        return objectMin.minDistObject;
    }

    public double getDistRadar() {
        return radarMin.minDistRadar;
    }

    /**
     * -1 unless a database object is highlighted, which the route and navigation commands rely on.
     */
    public long getHighlightedObjectId() {
        if (highlightedObjectType == DATABASE_OBJECT)
            return objectMin.minDistObjectId;
        else
            return -1;
    }

    public int getRadarIndex() {
        return radarMin.minDistRadarIndex;
    }

    /**
     * Used when an airspace info message was created elsewhere; its id is adopted so later
     * visibility checks and removal refer to that message.
     */
    public void highlightAirspace(int infoId, AirspaceItem airspaceItem) {
        clear();
        highlightedObjectType = AIRSPACE;
        lastInfoDlgId = infoId;
        try {
            this.airspaceMin.airspaceItem = new AirspaceItem(airspaceItem);
        } catch (Exception e) {
        }
    }

    /**
     * Entry point for a map tap at a longitude and latitude; each call starts from a cleared
     * state.
     */
    public void highlightMapObject(Context context, double longitude, double latitude,
                                   OpenGLAirspaces openGLAirspaces,
                                   final OpenGLDatabaseObjects openGLDatabaseObjects, OpenGLRadar openGLRadar,
                                   boolean hidePanels) {
        clear();
        // Besides filling airspaceMin, the airspace layer may return a NOTAM airspace used when
        // nothing else is hit.
        AirspaceItem notam = openGLAirspaces.testHighlightNearestAirspace(longitude, latitude, airspaceMin, nearestObjects);
        NavItem navItem = openGLDatabaseObjects.testHighlightNearestObject(longitude, latitude, objectMin, nearestObjects);
        openGLRadar.testHighlightNearestRadar(longitude, latitude, radarMin, nearestObjects);
        int count = nearestObjects.size();
        // Several candidates: enrich, sort nearest first and let the user choose in the dialog
        // instead of highlighting one directly.
        if (count > 1) {
            addAptSurfaceAndVhfs();
            sortNearestObjects();
            openNearestObjectsDlg(context, openGLAirspaces, openGLDatabaseObjects, openGLRadar, hidePanels);
            return;
        }
        // No candidates: an active type 12 item from the airspace layer, or else the returned
        // NOTAM airspace, opens the NOTAM list; otherwise the code falls through to the normal
        // pick.
        if (count == 0) {
            AirspaceItem activeNotamAirspaceItem = openGLAirspaces.setHighlight();
            if (activeNotamAirspaceItem != null) {
                if (activeNotamAirspaceItem.type == 12) {
                    NotamFaaListActivity.openNotamList(context, activeNotamAirspaceItem.notamId);
                    return;
                }
            } else {
                if (notam != null) {
                    NotamFaaListActivity.openNotamList(context, notam.notamId);
                    return;
                }
            }
        } else if (count == 1) {
            NearestObject nearestObject = nearestObjects.get(0);
            if (nearestObject.object instanceof NoRwyObject) {
                NoRwyObject noRwyObject = (NoRwyObject) nearestObject.object;
                // A NoRwyObject with itemType 99 opens its NOTAM list directly.
                if (noRwyObject.itemType == 99) {
                    NotamFaaListActivity.openNotamList(context, noRwyObject, openGLDatabaseObjects);
                    return;
                }
            }
            if (nearestObject.object instanceof AirspaceItem) {
                AirspaceItem airspaceItem = (AirspaceItem) nearestObject.object;
                if (airspaceItem.type == 12) {
                    NotamFaaListActivity.openNotamList(context, airspaceItem.notamId);
                    return;
                }
            }
        }
        // Here the list holds at most one candidate, so the weighted pick decides between the
        // filled min holders.
        checkAllToHighLight(openGLDatabaseObjects); // inside are arrays of 1 or 0 objects
        showHighlightedObject(navItem, openGLAirspaces, openGLDatabaseObjects, openGLRadar);
    }

    /**
     * Vertical cut taps can only hit airspaces; on a miss the state stays cleared with NOTHING
     * highlighted.
     */
    public void highlightVerticalCutObject(double x, double y, OpenGLVerticalCut openGLVerticalCut) {
        clear();
        if (!openGLVerticalCut.testHighlightNearestAirspace((float)x, (float)y, airspaceMin))
            return;
        highlightedObjectType = AIRSPACE;
        AirspaceWarningItem airspaceWarning = new AirspaceWarningItem(airspaceMin.airspaceItem, 5);
        lastInfoDlgId =  InfoEngine.addAirspace(airspaceWarning, MsgHeader.mapTapObjectDuration, 12, 0,false);
    }

    /**
     * True only for the same id and list while the info message is still visible, so the highlight
     * ends when the message disappears.
     */
    public boolean isObjectHighlighted(long itemId, int listInUse) {
        if (highlightedObjectType != DATABASE_OBJECT || objectMin.minDistObjectId != itemId || objectMin.minDistObjectListInUse != listInUse || !InfoEngine.isThisVisible(lastInfoDlgId))
            return false;
        return true;
    }

    /**
     * Unlike isObjectHighlighted, this does not check that the info message is visible.
     */
    public boolean isRadarHighlighted(int radarIndex, int radarReceiveNum) {
        if (highlightedObjectType != RADAR_OBJECT || radarMin.minDistRadarIndex != radarIndex || radarMin.radarReceiveNum != radarReceiveNum)
            return false;
        return true;
    }

    /**
     * Only clears the type; the min holders and the info message stay.
     */
    public void removeHighlighting() {
        highlightedObjectType = NOTHING;
    }

    /**
     * Acts only when an airspace is highlighted: removes its message and requests a redraw;
     * airspaceItem is kept, so copyAirspace can still return it.
     */
    public void resetAirspaceHighlight() {
        if (highlightedObjectType == AIRSPACE) {
            highlightedObjectType = NOTHING;
            airspaceMin.minDistAirspace = 1.e9;
            InfoEngine.removeMessage(lastInfoDlgId);
            FIFRenderer.render();
        }
    }

    public void resetObjectHighlight() {
        // Cleared unconditionally, even when another kind is highlighted.
        objectMin.minDistObjectId = -1;
        if (highlightedObjectType == DATABASE_OBJECT) {
            highlightedObjectType = NOTHING;
            objectMin.minDistObject = 1.e9;
            InfoEngine.removeMessage(lastInfoDlgId);
            FIFRenderer.render();
        }
    }

    public void resetRadarHighlight() {
        // Cleared unconditionally, so isRadarHighlighted stays false for any index after this
        // call.
        radarMin.minDistRadarIndex = -1;
        if (highlightedObjectType == RADAR_OBJECT) {
            highlightedObjectType = NOTHING;
            radarMin.minDistRadar = 1.e9;
            InfoEngine.removeMessage(lastInfoDlgId);
            FIFRenderer.render();
        }
    }

    public int whatIsHighLighted() {
        return highlightedObjectType;
    }
}
