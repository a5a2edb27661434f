package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.radar.InternalRadar;
import gps.ils.vor.glasscockpit.data.radar.RadarObject;
import gps.ils.vor.glasscockpit.externaldata.Gdl90Traffic;
import gps.ils.vor.glasscockpit.tools.MapHighlight;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * The open GL radar class
 */
public class OpenGLRadar {
    /**
     * Filtering and drawing scale changes may cause to recalculate of object list
     * even if no new data was received.
     * The recalculation has to be run just once in such case
     */

    private int internalRadarReceivedNum; // number of data in internalRadar when the objectArray was built
    private int exDataReceivedNum; // number of data in exData when the objectArray was built
    private Context appContext;

    /**
     * @param radarObject         traffic object to add
     * @param weatherToShowResolu label to show (1: call sign, 2: altitude)
     */
    private void addTrafficToObjectList(RadarObject radarObject,
                                         RadarToShowResolution weatherToShowResolu) {
        GLRadarObject glRadarObj = new GLRadarObject();
        glRadarObj.radarObject = radarObject;
        // Only labels 1 and 2 create text. For any other value, such as the default 0 at map scale
        // orders above 7, the text instance is created but never filled.
        switch (weatherToShowResolu.label) {
            case 1:
                displayCallSign(glRadarObj);
                break;
            case 2:
                displayAltitude(glRadarObj);
                break;
        }
        objectList.add(glRadarObj);
    }

    /**
     * Copy Air Traffic data objects to the objectArray
     */
    private void copyArrays() {
        // Rebuilds only when either source's receive counter has moved past the value stored at
        // the last build. Because reloadAll zeroes both stored counters, a scale or size change
        // forces exactly one rebuild even when no new data has arrived.
        if (navEngine.internalRadar.getReceiveNum() <= internalRadarReceivedNum &&
                navEngine.exData.getTrafficReceivedNum() <= exDataReceivedNum)
            // no new data have arrived
            return;

        // Load filtering parameters
        RadarToShowResolution weatherToShowResolu = new RadarToShowResolution();
        SharedPreferences MyPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        loadFilter(MyPreferences, weatherToShowResolu, prefNameAppend, mapScaleOrder);

        // Holds the lock on objectList while it is cleared and refilled. setHighlight and
        // testHighlightNearestRadar lock the same list, so they never see it half built.
        synchronized (objectList) {
            objectList.clear();

            if (InternalRadar.isRadarEnabled())
                copyInternalRadar(weatherToShowResolu);

            if (navEngine.exData.has(200))
                copyExternalDataTraffic(weatherToShowResolu);
        }

        // Stores the counters only after the list is rebuilt, so the next call skips the rebuild
        // until new data arrives. These fields belong to each OpenGLRadar instance, so a rebuild
        // in one instance does not affect the others.
        internalRadarReceivedNum = navEngine.internalRadar.getReceiveNum();
        exDataReceivedNum = navEngine.exData.getTrafficReceivedNum();
    }

    /**
     * Copy data from the ExternalData to the array
     *
     * @param weatherToShowResolu levels of details
     * @return false when no external traffic data is available
     */
    private boolean copyExternalDataTraffic(RadarToShowResolution weatherToShowResolu) {
        ArrayList<Gdl90Traffic> trafficArray = navEngine.exData.getTraffic();
        // A null traffic array produces no objects, and the method returns false.
        if (trafficArray == null) return false;
        // Locks the traffic array while iterating over it, so the array is not walked while
        // something else changes it under the same lock.
        synchronized (trafficArray) {
            for (Gdl90Traffic trafficItem : trafficArray) {
                RadarObject radarObject = new RadarObject(trafficItem);
                addTrafficToObjectList(radarObject, weatherToShowResolu);
            }
            return true;
        }
    }

    /**
     * Copy data from the Internal Radar to the array
     *
     * @param weatherToShowResolu levels of details
     */
    private void copyInternalRadar(RadarToShowResolution weatherToShowResolu) {
        // This list is read without a lock, unlike the external traffic array.
        ArrayList<RadarObject> radarArray = navEngine.internalRadar.getArrayInUse();
        for (int index = 0; index < radarArray.size(); index++) {
            addTrafficToObjectList(radarArray.get(index),weatherToShowResolu);
        }
    }

    private boolean displayAltitude(GLRadarObject glRadarObj) {
        // Draw altitude
        RadarObject radarObject = glRadarObj.radarObject;
        double altitude = radarObject.altitude_m;
        // -1E06 is the marker for an unknown altitude, and no label is made in that case. A value
        // computed to be close to it would not match.
        if (altitude == -1E06)
            return false;
        String unitStr;
        switch ( NavigationEngine.getAltUnit() ) {
            case 1:
                unitStr = NavigationEngine.unitStr_m;
                // Adding 0.5 before the int cast rounds to the nearest unit for non-negative
                // values. For example, 1000 m becomes 1000/0.3048 + 0.5 = 3281.34, which prints as
                // "3281".
                altitude = altitude + 0.5;
                break;
            case 0:
                unitStr = NavigationEngine.unitStr_feet;
                altitude = (altitude / 0.3048f) + 0.5;
                break;
            default:
                // For an unknown unit code, the altitude is printed with no unit and without the
                // 0.5 rounding.
                unitStr = "";
                break;
        }
        String altStr = String.format("%d %s", (int) altitude, unitStr);
        glRadarObj.glText.createBitmapAndInitTriangles(altStr,
                0.0f,
                -0.52f * aircraftSize, textSize,
                2, false, 1.0f);
        return true;
    }

    private boolean displayCallSign(GLRadarObject glRadarObj) {
        // Draw call sign
        RadarObject radarObject = glRadarObj.radarObject;
        if (validateCallSign(radarObject.callSign) == false)
            return false;
        String callSignStr;
        // Call signs longer than 15 characters are cut to their first 15 characters.
        if (radarObject.callSign.length() > 15)
            callSignStr = radarObject.callSign.substring(0, 15);
        else
            callSignStr = radarObject.callSign;
        glRadarObj.glText.createBitmapAndInitTriangles(callSignStr,
                0.0f,
                -0.52f * aircraftSize, textSize,
                2, false, 1.0f);
        return true;
    }

    /**
     * Returns green below greenTime_s (30 s), orange from there up to redTime_s (120 s), and red
     * after that. draw uses the same thresholds but a different orange, with green 0.5 rather than
     * 0x7f.
     */
    public static int getAircraftColor(long ageSeconds) {
        if (ageSeconds < greenTime_s)
            return Color.argb(0xff, 0x00, 0xff, 0x00);
        if (ageSeconds < redTime_s)
            return Color.argb(0xff, 0xff, 0x7f, 0x00);
        return Color.argb(0xff, 0xff, 0x00, 0x00);
    }

    public static long getGreenTime_s() {
        return greenTime_s;
    }

    public static long getRedTime_s() {
        return redTime_s;
    }

    /**
     * Check if Stratux Traffic or Internal traffic is enabled
     *
     * @return true when traffic is enabled */
    private boolean isTrafficEnabled() {
        return (InternalRadar.isRadarEnabled()
                || navEngine.exData.has(200));
    }

    public static void loadDefaultPlaneToShow(SharedPreferences MyPreferences,
                                               RadarToShowResolution weatherToShowResolu,
                                               int mapScaleOrder) {
        // Reads the label setting using the fixed suffix "mrdat" instead of the instance's own
        // suffix.
        loadFilter(MyPreferences, weatherToShowResolu, "mrdat", mapScaleOrder);
    }

    /**
     * Load filter parameters from shared preferences
     *
     * @param MyPreferences       reference to shared preferences
     * @param weatherToShowResolu objects to read
     * @param space               m, r, d or at suffix in preference text
     * @param mapScaleOrder       current zoom level orderNum number
     */
    public static void loadFilter(SharedPreferences MyPreferences,
                                   RadarToShowResolution weatherToShowResolu,
                                   String space, int mapScaleOrder) {
        // By default, call signs (label 1) are shown at scale orders up to 7, and no label (0) is
        // shown at higher orders.
        int defaultLabel = (mapScaleOrder > 7) ?
                0 :
                1;
        weatherToShowResolu.label =
                MyPreferences.getInt("OpenGLRadar.ShowInMapRadarTrafficLabel" + space + mapScaleOrder,
                        defaultLabel);
    }

    /**
     * Load constants from preferences to memory
     *
     * @param MyPreferences reference to the app preferences object
     */
    public static void loadPreferences(SharedPreferences MyPreferences) {
        useHighlighting = MyPreferences.getBoolean("highlightNavItems", true);
    }

    public static void saveWhatToShowToShow(SharedPreferences.Editor Editor,
                                             RadarToShowResolution weatherToShowResolu,
                                             String space,
                                             int mapScaleOrder) {
        // This must use the same key format as loadFilter, or saved values will not be read back.
        Editor.putInt("OpenGLRadar.ShowInMapRadarTrafficLabel" + space + mapScaleOrder,
                weatherToShowResolu.label);
    }

    public static void setHighlightingEnable(boolean enable) {
        useHighlighting = enable;
    }

    /**
     * Aircraft symbol shapes
     */
    private final GLShape aircraft = new GLShape();
    private final GLShape aircraftOutline = new GLShape();

    private final NavigationEngine navEngine;
    private final String prefNameAppend;
    /**
     * Initialize radar
     * @param MyNavigationEngine Application navigation engine
     * @param prefNameAppend "m", "r", "d" or "at" - suffix attached to the preference item name
     * @param highlight MapHighlight instance
     */
    public OpenGLRadar(NavigationEngine MyNavigationEngine,
                       Context appContext,
                       String prefNameAppend,
                       MapHighlight highlight) {
        this.appContext = appContext;
        navEngine = MyNavigationEngine;
        this.highlight = highlight;
        this.prefNameAppend = prefNameAppend;
    }

    /**
     * Object currently highlighted
     */
    private final MapHighlight highlight;

    private float aircraftSize; // aircraft size in OpenGL coordinates
    private float textSize; // text size
    private int mapScaleOrder = 0; // default map scale
    private float scaleDiameterGL; // diameter of zoom in OpenGL coordinates
    private float scaleDiameterMetre; // diameter of zoom in metres

    /**
     * The list where objects for drawing are created
     */
    private final ArrayList<GLRadarObject> objectList = new ArrayList<>();

    public void draw(GL10 gl,
                     float myLatitude, float myLongitude, float myTrack,
                     int airPortsHighlightingNum) {
        if (isTrafficEnabled() == false)
            return; // AI traffic not enabled
        // -1E06F marks an unknown own position, and no traffic is drawn without a position.
        if (myLatitude == -1E06F)
            return; // Do not display traffic if actual position is not known

        // (Re)Load new object array if there is a new Traffic data
        copyArrays();
        // The age is computed in whole seconds, which assumes radarObject.time is in epoch
        // seconds.
        long dataAgeTimeStamp = System.currentTimeMillis() / 1000;

        double[] dXdY = new double[2];
        float x, y;
        GLRadarObject glRadarObject;
        boolean isHighlighted;
        long ageSeconds;

        // Draw aircraft objects
        for (int index = 0; index < objectList.size(); index++) {
            glRadarObject = objectList.get(index);

            ageSeconds = dataAgeTimeStamp - glRadarObject.radarObject.time;

            // Calculate relative x and y from the point of view
            NavItem.calculateCoordinates_dXdY(
                    myLatitude, myLongitude,
                    glRadarObject.radarObject.latitude, glRadarObject.radarObject.longitude,
                    dXdY);
            x = (float) dXdY[0];
            // Only y is scaled from metres to GL units here. x is scaled later, inside
            // glTranslatef, so both axes end up with the same factor.
            y = (float) dXdY[1] * scaleDiameterGL / scaleDiameterMetre;

            // The highlight is matched by list index together with the internal radar receive
            // count, so a rebuild with new data invalidates the indices already stored.
            isHighlighted = highlight.isRadarHighlighted(index,
                    internalRadarReceivedNum);

            // The map rotates by the own track first. The label then undoes that rotation so it
            // stays upright, and the icon is rotated by the target's true track.
            gl.glPushMatrix();
            {
                // Rotate according to real orientation
                gl.glRotatef(myTrack, 0.0f, 0.0f, 1.0f);
                // Translate to relative position
                gl.glTranslatef(x * scaleDiameterGL / scaleDiameterMetre, y, 0.0f);

                // Draw text if exists
                if (glRadarObject.glText != null) {
                    // A nested push and pop keeps the label's counter-rotation from affecting the
                    // icon drawn afterwards.
                    gl.glPushMatrix();
                    {
                        gl.glRotatef(-myTrack, 0.0f, 0.0f, 1.0f);
                        glRadarObject.glText.draw(gl, navEngine,
                                104, 0, 0, isHighlighted);
                    }
                    gl.glPopMatrix();
                }

                // Rotate according to relative orientation
                if (glRadarObject.radarObject.trk_true != -1E06F)
                    gl.glRotatef(-glRadarObject.radarObject.trk_true, 0.0f, 0.0f, 1.0f);

                // Draw the aircraft icon
                if (isHighlighted == false) {
                    if ( ageSeconds < greenTime_s )
                        aircraft.draw(gl, 0.0f, 1.0f, 0.0f, 1.0f);
                    else {
                        if ( ageSeconds < redTime_s)
                            aircraft.draw(gl, 1.0f, 0.5f, 0.0f, 1.0f);
                        else
                            aircraft.draw(gl, 1.0f, 0.0f, 0.0f, 1.0f);
                    }
                    // For non-highlighted aircraft, the outline is drawn here and drawn again
                    // below.
                    aircraftOutline.drawStrip(gl, 0.0f, 0.0f, 0.0f, 0.4f);
                }
                else {
                    aircraft.draw(gl, 1.0f, 1.0f, 0.0f, 1.0f);
                }
                aircraftOutline.drawStrip(gl, 0.0f, 0.0f, 0.0f, 0.4f);
            }
            gl.glPopMatrix();
        }
    }

    public void onSurfaceChanged(GL10 gl,
                                 float aircraftSize,
                                 float textSize,
                                 float scaleDiameterGL, float diameter_m,
                                 float waterAlpha,
                                 int airPortsHighlightingNum) {
        reloadAll(aircraftSize, textSize, scaleDiameterGL, diameter_m, waterAlpha,
                airPortsHighlightingNum);
    }

    public void onSurfaceCreated(GL10 gl) {
        // Draw aircraft objects
        for (int index = 0; index < objectList.size(); index++) {
            GLRadarObject glRadarObject = objectList.get(index);
            if (glRadarObject.glText != null)
                glRadarObject.glText.onSurfaceCreated(gl);
        }
    }

    /**
     * Initialize everything at program start or after View size change
     *  @param aircraftSize              new traffic aircraft size
     * @param textSize                  new text size
     * @param scaleDiameterGL           scale diameter in OpenGL coordinates
     * @param scaleDiamaterMetres       scale diameter in metres
     */
    public void reloadAll(float aircraftSize,
                          float textSize,
                          float scaleDiameterGL,
                          float scaleDiamaterMetres,
                          float waterAlpha,
                          int airPortsHighlightingNum) {
        // The stored size is 1.5 times the input without the zoom percentage, and it is used only
        // to offset the labels.
        this.aircraftSize = aircraftSize * 1.5f;
        this.textSize = textSize;
        this.scaleDiameterGL = scaleDiameterGL;
        this.scaleDiameterMetre = scaleDiamaterMetres;
        // The parameter named airPortsHighlightingNum is used as the map scale order.
        this.mapScaleOrder = airPortsHighlightingNum;

        // The icon size also includes the zoom-dependent percentage. This step must follow the
        // mapScaleOrder assignment above, so the new zoom level is used.
        aircraftSize *= 1.5f * MapScale.getAircraftPercentSize(mapScaleOrder);
        aircraft.createRadarAircraft(aircraftSize);
        aircraftOutline.createRadarAircraftOutline(aircraftSize);
        // Zeroing both counters makes the next draw rebuild the list with the new scale, size and
        // label settings.
        internalRadarReceivedNum = 0; // will cause recalculating of the array
        exDataReceivedNum = 0; // will cause recalculating of the array
    }

    /* **********************************************************************

        Navigation highlighter methods

    *********************************************************************** */

    private static long greenTime_s = 30;
    private static long redTime_s = 120;

    /**
     * Return a copy of the highlighted GLRadarObject's radar object
     */
    public RadarObject setHighlight() {
        // Renders before the highlighted index is read.
        FIFRenderer.render();
        synchronized (objectList) {
            int radarIndex = highlight.getRadarIndex();
            // The index is checked against the current list size, because the list may have been
            // rebuilt since the index was stored. An index outside the list returns null.
            if (radarIndex >= 0 && radarIndex < objectList.size()) {
                return RadarObject.clone(objectList.get(radarIndex).radarObject);
            } else
                return null;
        }
    }

    /**
     * Test if radar should be highlighted and in positive case the index of the nearest instance
     * and distance will be stored to nearestRadar
     * @param latitude actual latitude
     * @param longitude actual longitude
     * @param nearestRadar where found nearest radar object is stored
     * @param nearestArray list collecting nearby objects, may be null
     * @return true if highlightNearestRadar was really performed, otherwise false
     */
    public boolean testHighlightNearestRadar(
            double latitude,
            double longitude,
            MapHighlight.RadarMin nearestRadar,
            ArrayList<MapHighlight.NearestObject> nearestArray
            ) {
        if (useHighlighting == false)
            return false;

        GLRadarObject radarObject;
        float distMetre;
        // The highlight radius is a quarter of the zoom radius at the current scale order. The
        // nearby list uses this radius multiplied by MapHighlight's constant.
        double minDistance = (MapScale.getZoomRadiusMetre(NavigationEngine.getDistUnit(),
                        mapScaleOrder) *
                0.25f
        );
        double nearestArrayMax = minDistance * MapHighlight.getNearestArrayConst();

        synchronized (objectList) {
            for (int index = 0; index < objectList.size(); index++) {
                radarObject = objectList.get(index);
                distMetre = (float) NavigationEngine.getDistanceBetween(
                        latitude, longitude,
                        radarObject.radarObject.latitude, radarObject.radarObject.longitude);
                // TODO store eventually also altitude difference
                if (distMetre < minDistance &&
                        distMetre < highlight.getDistRadar())
                    nearestRadar.setRadarHighlightedData(index,
                            internalRadarReceivedNum, distMetre);

                // The nearby list is filled only when the caller passes a list, and objects with
                // no radar data are skipped.
                if (nearestArray != null && distMetre < nearestArrayMax && radarObject.radarObject != null) {
                    MapHighlight.NearestObject n = new MapHighlight.NearestObject(index,
                            internalRadarReceivedNum, distMetre, radarObject.radarObject);
                    nearestArray.add(n);
                }
            }
        }

        return true;
    }

    /**
     * Traffic object for drawing
     */
    static class GLRadarObject {
        RadarObject radarObject; // Traffic object
        public OpenGLMapObjectText glText; // Text on the map
        public GLRadarObject() {
            // Every traffic object gets a text instance, even when it ends up showing no label.
            glText = FIFRenderer.getMapObjectOpenGlTextInstance();
        }
    }

    /**
     * Whether highlighting of nearest objects is enabled
     */
    static private boolean useHighlighting = true;

    /**
     * Validate aircraft caallSign
     * @param callSign to validate
     * @return true when valid (i.e. have to be displayed)
     */
    private boolean validateCallSign(String callSign) {
        // Empty call signs and the placeholders "ZZZZ" and "UN-KNOWN" (matched ignoring case) are
        // not shown.
        if ( callSign.isEmpty())
            return false;
        if ( callSign.equalsIgnoreCase("ZZZZ"))
            return false;
        if ( callSign.equalsIgnoreCase("UN-KNOWN"))
            return false;
        return true;
    }
}
