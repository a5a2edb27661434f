/*
 * Draws the active or edited route and up to two alternate legs on an OpenGL map, each held by its
 * own OpenGLOrthodrome with a fill and an outline color. The colors and the alternate display mode
 * are static, loaded from the default shared preferences in the constructor and written back when
 * the main route colors are set. updateAll builds point arrays from the waypoint list of
 * navEngine.routeNavEngine while holding a lock on that list, and hands them to the orthodromes.
 * newLocation then passes each plane position on, first rebuilding the alternate legs when they
 * start at the current position. draw renders both alternates before the main route, and does
 * nothing when the route is neither paused, active nor being edited, or when there is no position.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.route.RouteWpt;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.RouteEngine;

import javax.microedition.khronos.opengles.GL10;

/**
 * draws route and alternates
 */

public class OpenGLRoute {

    /** main route colors */

    public final static float FILL_R    = 1.00f;
    public final static float FILL_G    = 0.00f;
    public final static float FILL_B    = 1.00f;
    public final static float FILL_A    = 1.00f;

    public final static float OUTLINE_R = 0.45f;
    public final static float OUTLINE_G = 0.10f;
    public final static float OUTLINE_B = 0.25f;
    public final static float OUTLINE_A = 1.00f;

    /** alternates colors */

    public final static float ALTN1_FILL_R    = 1.00f;
    public final static float ALTN1_FILL_G    = 0.00f;
    public final static float ALTN1_FILL_B    = 0.00f;
    public final static float ALTN1_FILL_A    = 1.00f;
    public final static float ALTN1_OUTLINE_R = 0.45f;
    public final static float ALTN1_OUTLINE_G = 0.00f;
    public final static float ALTN1_OUTLINE_B = 0.00f;
    public final static float ALTN1_OUTLINE_A = 1.00f;

    public final static float ALTN2_FILL_R    = 1.00f;
    public final static float ALTN2_FILL_G    = 0.00f;
    public final static float ALTN2_FILL_B    = 0.00f;
    public final static float ALTN2_FILL_A    = 1.00f;
    public final static float ALTN2_OUTLINE_R = 0.45f;
    public final static float ALTN2_OUTLINE_G = 0.00f;
    public final static float ALTN2_OUTLINE_B = 0.00f;
    public final static float ALTN2_OUTLINE_A = 1.00f;

    /** alternates display options */

    public static final int DO_NOT_DISPLAY_ALTN = 0;
    /**
     * Mode values are stored as a string under "OpenGLRoute.altnDisplaying". SEPARATE draws both
     * alternates from the same starting point; IN_ROW draws altn1 from the starting point and then
     * altn2 from altn1.
     */
    public static final int DISPLAY_ALTN1 = 1;
    public static final int DISPLAY_ALTN2 = 2;
    public static final int DISPLAY_ALTN_SEPARATE = 3;
    public static final int DISPLAY_ALTN_IN_ROW = 4;

    //-----------------------------------------------------------------------------------------------------------------
    private static GLColor fillColor = new GLColor(FILL_R, FILL_G, FILL_B, FILL_A);
    private static GLColor outlineColor = new GLColor(OUTLINE_R, OUTLINE_G, OUTLINE_B, OUTLINE_A);

    private static GLColor altn1FillColor = new GLColor(ALTN1_FILL_R, ALTN1_FILL_G, ALTN1_FILL_B, ALTN1_FILL_A);
    private static GLColor altn1OutlineColor = new GLColor(ALTN1_OUTLINE_R, ALTN1_OUTLINE_G, ALTN1_OUTLINE_B, ALTN1_OUTLINE_A);

    private static GLColor altn2FillColor = new GLColor(ALTN2_FILL_R, ALTN2_FILL_G, ALTN2_FILL_B, ALTN2_FILL_A);
    private static GLColor altn2OutlineColor = new GLColor(ALTN2_OUTLINE_R, ALTN2_OUTLINE_G, ALTN2_OUTLINE_B, ALTN2_OUTLINE_A);

    /**
     * One orthodrome per line set: the main route, the first alternate and the second alternate.
     */
    private OpenGLOrthodrome orthodromeRoute;
    private OpenGLOrthodrome orthodromeAltn1;
    private OpenGLOrthodrome orthodromeAltn2;

    private NavigationEngine navEngine;

    /**
     * Static, so each constructor's readPreferences resets the mode for all instances. Until
     * preferences are read it is IN_ROW, although getAltnDisplaying falls back to SEPARATE.
     */
    private static int altnDisplaying = DISPLAY_ALTN_IN_ROW;
    /**
     * Set from preferences; when true, newLocation rebuilds both alternate legs on every position
     * update.
     */
    private boolean curPosForAltnDisplaying = false; // use current position for altn orthodromes start point

    /**
     *
     * @param navEngine set to get RouteNavEngine methods.
     */
    public OpenGLRoute(NavigationEngine navEngine, Context context) {
        // loadFromPrefs fills the static color objects before they are handed to the orthodromes
        // below.
        readPreferences(context);
        this.navEngine = navEngine;
        orthodromeRoute = new OpenGLOrthodrome(fillColor, outlineColor);
        orthodromeAltn1 = new OpenGLOrthodrome(altn1FillColor, altn1OutlineColor);
        orthodromeAltn2 = new OpenGLOrthodrome(altn2FillColor, altn2OutlineColor);
    }


    /** Cleans orthodromes shapes */
    private void clearAllShapes() {
        orthodromeRoute.clearShapes();
        orthodromeAltn1.clearShapes();
        orthodromeAltn2.clearShapes();
    }

    /**
     * Creates routePointArray from 2 points: a point from where the line should be drawn
     * (the current plane position or the last waypoint) and the position of first altn if an altn has to be drawn
     * @return routePointArray
     */
    private OrthoPoint[] createAltn1RoutePointArray() {
        // Returns null when altn1 is unset, the route has fewer than 2 waypoints, no valid start
        // point is found, or the mode excludes altn1 (DISPLAY_ALTN2 or DO_NOT_DISPLAY_ALTN).
        OrthoPoint[] routePointArray;
        NavItem altnItem1;
        OrthoPoint startingPoint = null;
        // Holding the list lock keeps the alternate lookup, the list size and the last waypoint
        // read from the same state of the route.
        synchronized (navEngine.routeNavEngine.getWptList()) { // if Route is edited or imported or saved we get inconsistency
           altnItem1 = navEngine.routeNavEngine.getAltnAlways(0);

            if (altnItem1 == null) { // first altn is not set
                return null;
            }

            int curEndPoint = navEngine.routeNavEngine.GetWptListSize();
            // For example, a route with a single waypoint has size 1 and yields no alternate leg.
            if (curEndPoint < 2) // never can be used
                return null;

            if(curPosForAltnDisplaying) {
                startingPoint = getOrthoPointFromCurrLocation(); // try to get routePoint from the current plane position
            }

            // Reached when the current position is not used or fails validation; for a list of
            // size 5 this reads index 4, the last waypoint.
            if (startingPoint == null)
                startingPoint = getRoutePointFromWptList(curEndPoint - 1); // try to get routePoint from the last waypoint

            // getRoutePointFromWptList does not validate, so the last waypoint is checked here.
            if (startingPoint == null || !startingPoint.validate())
                return null; // we couldn't get any good routePoint
        }

        // The mode check runs after the lock is released and uses only the values captured inside
        // it.
        if(altnDisplaying == DISPLAY_ALTN1
                || altnDisplaying == DISPLAY_ALTN_SEPARATE
                || altnDisplaying == DISPLAY_ALTN_IN_ROW) {
            routePointArray = createOrthoPointArr(startingPoint, altnItem1);
        } else { // no altns displayed
            return null;
        }

        return routePointArray;
    }

    /**
     * Creates routePointArray from 2 points: a point from where the line should be drawn
     * (the current plane position, the last waypoint or the first altn) and the second altn
     * @return routePointArray
     */
    private OrthoPoint[] createAltn2RoutePointArray() {
        OrthoPoint[] routePointArray;
        NavItem altnItem1;
        NavItem altnItem2;
        OrthoPoint startingPoint = null;
        synchronized (navEngine.routeNavEngine.getWptList()) { // if Route is edited or imported or saved we get inconsistency
            altnItem1 = navEngine.routeNavEngine.getAltnAlways(0);
            altnItem2 = navEngine.routeNavEngine.getAltnAlways(1);

            // altnItem2 is always required; altnItem1 matters only in the IN_ROW mode below.
            if (altnItem2 == null) { // second altn is not set
                return null;
            }

            int curEndPoint = navEngine.routeNavEngine.GetWptListSize();
            if (curEndPoint < 2) // never can be used
                return null;

            if(curPosForAltnDisplaying) {
                startingPoint = getOrthoPointFromCurrLocation(); // try to get routePoint from the current plane position
            }

            if (startingPoint == null)
                startingPoint = getRoutePointFromWptList(curEndPoint - 1); // try to get routePoint from the last waypoint

            if (startingPoint == null || !startingPoint.validate())
                return null; // we couldn't get any good routePoint
        }

        // In SEPARATE mode both alternate legs start at the same point as the altn1 leg.
        if(altnDisplaying == DISPLAY_ALTN2
                || altnDisplaying == DISPLAY_ALTN_SEPARATE ) {
            routePointArray = createOrthoPointArr(startingPoint, altnItem2);
        } else if (altnDisplaying == DISPLAY_ALTN_IN_ROW) {
            // In a row the leg runs from altn1 to altn2 and ignores startingPoint. It is still
            // null when altn1 is unset or when no valid start point was found above.
            if(altnItem1 == null) return null;
            routePointArray = new OrthoPoint[2];
            routePointArray[0] = new OrthoPoint(altnItem1.latitude, altnItem1.longitude, true);
            routePointArray[1] = new OrthoPoint(altnItem2.latitude, altnItem2.longitude, true);
        } else { // no altns displayed
            return null;
        }

        return routePointArray;
    }

    /**
     * Builds a two-point leg from the start point to the given alternate; it is used for both
     * altn1 and altn2 despite the parameter name.
     */
    private OrthoPoint[] createOrthoPointArr(OrthoPoint startingPoint, NavItem altnItem1) {
        OrthoPoint[] routePointArray;
        routePointArray = new OrthoPoint[2];
        routePointArray[0] = startingPoint;
        routePointArray[1] = new OrthoPoint(altnItem1.latitude, altnItem1.longitude, true);
        return routePointArray;
    }

    /**
     * Get waypoint coordinates from nav engine and create
     * routePointArray from all points without altns
     * @return routePointArray
     */
    private OrthoPoint[] createRoutePointArray() {
        // One OrthoPoint per waypoint in list order, without validation. Null when there are fewer
        // than 2 waypoints, since no leg can be drawn.
        synchronized (navEngine.routeNavEngine.getWptList()) {
            OrthoPoint[] routePointArray;
            int size = navEngine.routeNavEngine.GetWptListSize();
            if (size < 2)
                return null;

            routePointArray = new OrthoPoint[size];

            for(int i = 0; i < size; i++) {
                routePointArray[i] = getRoutePointFromWptList(i);
            }
            return routePointArray;
        }
    }

    public static GLColor getAltn1FillColor() {
        return altn1FillColor;
    }

    public static GLColor getAltn1OutlineColor() {
        return altn1OutlineColor;
    }

    public static GLColor getAltn2FillColor() {
        return altn2FillColor;
    }
    public static GLColor getAltn2OutlineColor() {
        return altn2OutlineColor;
    }

    /**
     * A missing key and a non-numeric value both give DISPLAY_ALTN_SEPARATE. Any integer is
     * returned as is; a value outside 0–4 makes both isAltn*Displayed checks false.
     */
    public static int getAltnDisplaying(SharedPreferences sharedPreferences) {
        try {
            return Integer.valueOf(sharedPreferences.getString("OpenGLRoute.altnDisplaying", "" + DISPLAY_ALTN_SEPARATE));
        } catch (NumberFormatException nfe) {
            return DISPLAY_ALTN_SEPARATE;
        }
    }

    public static GLColor getFillColor() {
        return fillColor;
    }

    private OrthoPoint getOrthoPointFromCurrLocation() {
        // Uses the static current position of NavigationEngine; returns null when it does not
        // validate, so callers fall back to the last waypoint.
        OrthoPoint startingPoint = new OrthoPoint(NavigationEngine.currLatitude, NavigationEngine.currLongitude, true);
        if (startingPoint.validate())
            return startingPoint;
        return null;
    }

    public static GLColor getOutlineColor() {
        return outlineColor;
    }

    private OrthoPoint getRoutePointFromWptList(int position) {
        // Callers pass an index below GetWptListSize and hold the list lock.
        RouteWpt rW = navEngine.routeNavEngine.getRouteWpt(position);
        return new OrthoPoint(rW.navItem.latitude, rW.navItem.longitude, true);
    }

    /**
     * Mirrors the mode test in createAltn1RoutePointArray, so draw skips exactly the modes for
     * which no altn1 leg is built.
     */
    private boolean isAltn1Displayed() {
        if (altnDisplaying == DISPLAY_ALTN1
                || altnDisplaying == DISPLAY_ALTN_SEPARATE
                || altnDisplaying == DISPLAY_ALTN_IN_ROW) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isAltn2Displayed() {
        // Includes IN_ROW, where the altn2 leg runs from altn1 rather than from the start point.
        if (altnDisplaying == DISPLAY_ALTN2
                || altnDisplaying == DISPLAY_ALTN_SEPARATE
                || altnDisplaying == DISPLAY_ALTN_IN_ROW) {
            return true;
        } else {
            return false;
        }
    }

    private void readPreferences(Context context) {
        // Each color has its own key prefix, and the class constants serve as defaults when
        // nothing has been saved.
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // main route colors
        fillColor.loadFromPrefs(sharedPreferences, "OpenGLRouteFill",
                FILL_R, FILL_G, FILL_B, FILL_A);
        outlineColor.loadFromPrefs(sharedPreferences, "OpenGLRouteOutline",
                OUTLINE_R, OUTLINE_G, OUTLINE_B, OUTLINE_A);

        // altn1 colors
        altn1FillColor.loadFromPrefs(sharedPreferences, "OpenGLAltn1RouteFill",
                ALTN1_FILL_R, ALTN1_FILL_G, ALTN1_FILL_B, ALTN1_FILL_A);
        altn1OutlineColor.loadFromPrefs(sharedPreferences, "OpenGLAltn1RouteOutline",
                ALTN1_OUTLINE_R, ALTN1_OUTLINE_G, ALTN1_OUTLINE_B, ALTN1_OUTLINE_A);

        // altn2 colors
        altn2FillColor.loadFromPrefs(sharedPreferences, "OpenGLAltn2RouteFill",
                ALTN2_FILL_R, ALTN2_FILL_G, ALTN2_FILL_B, ALTN2_FILL_A);
        altn2OutlineColor.loadFromPrefs(sharedPreferences, "OpenGLAltn2RouteOutline",
                ALTN2_OUTLINE_R, ALTN2_OUTLINE_G, ALTN2_OUTLINE_B, ALTN2_OUTLINE_A);

        // other
        altnDisplaying = getAltnDisplaying(sharedPreferences);
        // Instance field, unlike altnDisplaying, so each instance keeps its own value.
        curPosForAltnDisplaying = sharedPreferences.getBoolean("curPosForAltnDisplaying", false);
    }


    /**
     * Writes all six colors through one editor, so setting a single color also stores the other
     * five as they currently are.
     */
    private static void saveColorsToPreferences(Context context) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();

        // main route colors
        fillColor.saveToPrefs(sharedPreferencesEditor, "OpenGLRouteFill");
        outlineColor.saveToPrefs(sharedPreferencesEditor, "OpenGLRouteOutline");

        // altn1 route colors
        altn1FillColor.saveToPrefs(sharedPreferencesEditor, "OpenGLAltn1RouteFill");
        altn1OutlineColor.saveToPrefs(sharedPreferencesEditor, "OpenGLAltn1RouteOutline");

        // altn2 route colors
        altn2FillColor.saveToPrefs(sharedPreferencesEditor, "OpenGLAltn2RouteFill");
        altn2OutlineColor.saveToPrefs(sharedPreferencesEditor, "OpenGLAltn2RouteOutline");

        // commit writes the preferences synchronously on the calling thread.
        sharedPreferencesEditor.commit();
    }


    public static void setFillColor(GLColor fill, Context context) {
        // Copies the given components into the shared static object, so every instance and every
        // getter sees the new color, and then saves it.
        fillColor.copy(fill);
        saveColorsToPreferences(context);
    }

    public static void setOutlineColor(GLColor outline, Context context) {
        outlineColor.copy(outline);
        saveColorsToPreferences(context);
    }


    /** Cleans waypoints point lists */
    public void clearPointList() {
        // Clears the points of all three orthodromes; updateAll calls this before it supplies new
        // arrays.
        orthodromeRoute.clearPointList();
        orthodromeAltn1.clearPointList();
        orthodromeAltn2.clearPointList();
    }

    /** Cleans route shapes */
    public void clearRoutePointArray() {
        // Only the main route's shapes are cleared; the alternates are left as they are.
        orthodromeRoute.clearShapes();
    }

    /**
     * Main draw function
     * Draws the route if it is active or edited and a plane has a position
     *
     * @param gl GL10
     * @param planeLatitude
     * @param planeLongitude
     * @param tiltAngle
     */
    public void draw(GL10 gl, float planeLatitude, float planeLongitude, float tiltAngle) {
        if((!RouteEngine.isPausedOrActive() && !RouteEngine.isEditActive()) || planeLatitude == -1E06F) { // -1E06F means no position
            return;
        }

        // Alternates are drawn first and the main route last.
        if (isAltn2Displayed()) {
            // The paused flag is passed to each orthodrome, so a paused route can be drawn
            // differently from an active one.
            orthodromeAltn2.draw(gl, planeLatitude, planeLongitude, tiltAngle, RouteEngine.isPaused());
        }
        if (isAltn1Displayed()) {
            orthodromeAltn1.draw(gl, planeLatitude, planeLongitude, tiltAngle, RouteEngine.isPaused());
        }
        orthodromeRoute.draw(gl, planeLatitude, planeLongitude, tiltAngle, RouteEngine.isPaused());
    }


    public void newLocation(float planeLatitude, float planeLongitude){

        if((!RouteEngine.isPausedOrActive() && !RouteEngine.isEditActive())) {
            // Clearing the shapes keeps stale lines from remaining once the route stops or the
            // position is lost.
            clearAllShapes();
            return;
        } else if (planeLatitude == -1E06F) { // no position
            clearAllShapes();
            return;
        }

        // The alternate legs are rebuilt before the new position is passed on, so that they start
        // from the current position.
        if(curPosForAltnDisplaying) updateAltns();
        orthodromeRoute.onNewLocation(planeLatitude, planeLongitude, false);
        orthodromeAltn1.onNewLocation(planeLatitude, planeLongitude, false);
        orthodromeAltn2.onNewLocation(planeLatitude, planeLongitude, false);
    }


    /**
     * All three orthodromes receive the same viewport and zoom values so that their lines stay
     * aligned.
     */
    public void onSurfaceChanged(float mapXSize, float viewPortAspectRatio, float screenXSize, float tiltedMapYSize, float zoom, float perspective) {
        orthodromeRoute.onSurfaceChanged(mapXSize, viewPortAspectRatio, screenXSize, tiltedMapYSize, zoom, perspective);
        orthodromeAltn1.onSurfaceChanged(mapXSize, viewPortAspectRatio, screenXSize, tiltedMapYSize, zoom, perspective);
        orthodromeAltn2.onSurfaceChanged(mapXSize, viewPortAspectRatio, screenXSize, tiltedMapYSize, zoom, perspective);
    }


    public void onSurfaceCreated(GL10 gl){
    }


    public void reloadRoutePointArray() {
        // Same as updateAll; rebuilds the main route and both alternates.
        updateAll();
    }

    /**
     * updateAll() has to be called if route changes
     */
    public void updateAll() {
        // The created arrays may be null, for example with fewer than 2 waypoints, after the
        // former points are cleared.
        clearPointList(); // clear former points
        orthodromeRoute.onUpdateWpts(createRoutePointArray()); // update waypoints list
        orthodromeAltn1.onUpdateWpts(createAltn1RoutePointArray()); // update altn1
        orthodromeAltn2.onUpdateWpts(createAltn2RoutePointArray()); // update altn2
    }


    public void updateAltns() {
        // Only the alternates are rebuilt; the main route keeps its points, which makes this cheap
        // enough to call on every position update.
        orthodromeAltn1.clearPointList();
        orthodromeAltn2.clearPointList();
        orthodromeAltn1.onUpdateWpts(createAltn1RoutePointArray()); // update altn1
        orthodromeAltn2.onUpdateWpts(createAltn2RoutePointArray()); // update altn2
    }
}
