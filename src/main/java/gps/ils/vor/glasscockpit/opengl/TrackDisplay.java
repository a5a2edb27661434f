/*
 * Draws the recorded track of one logbook as dots on the OpenGL map, using two slots (0 and 1) so
 * one can be loaded while the other is drawn. updateTrack decides when a reload is needed and
 * calls loadTrackAsync, which starts a background loader. loadTrackFromDatabase queries the points
 * near a centre, thins them to a minimum spacing and converts them from metres to GL units
 * relative to that centre. draw renders the slot in listInUseChecked, shifting it by the offset
 * between the slot's centre and the current position. Colours, dot density and the logbook to show
 * are static, so they are shared by every instance.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;

import androidx.preference.PreferenceManager;

import aircraft.LogbookDatabase;
import geo.NavItem;
import gps.ils.vor.glasscockpit.activities.customize.ScreenCustomizePager;
import gps.ils.vor.glasscockpit.tools.LogbookTracker;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import javax.microedition.khronos.opengles.GL10;

public final class TrackDisplay {
    public static final int DEFAULT_TRACK_DENSITY = 35;
    public static final float FILL_A = 1.0f;
    public static final float FILL_B = 0.2784314f;
    public static final float FILL_G = 0.3882353f;
    public static final float FILL_R = 1.0f;
    public static final int MAX_TRACK_DOTS = 80;
    public static final int MIN_TRACK_DOTS = 10;
    public static final float OUTLINE_A = 1.0f;
    public static final float OUTLINE_B = 0.14901961f;
    public static final float OUTLINE_G = 0.21176471f;
    public static final float OUTLINE_R = 0.54509807f;
    public static final String PREF_DISPLAY_DOTS = "OpenGLTrackDisplayDot";
    public static final String PREF_DOT_DENSITY = "OpenGLTrackDotDensity";
    public static boolean displayActiveLogbookTrack = false;
    public static boolean displayDots = true;
    public static boolean enableSwitchToActiveLogbook = true;
    public static long logbookToShowID = -1;
    /**
     * Set while a loader thread runs; loadTrackAsync refuses to start another while it is true.
     */
    volatile boolean isInLoadThread = false;
    /**
     * Reused output array for the metre offset computed in draw.
     */
    final double[] drawDXdY;
    boolean forceReload = false;
    /**
     * Slot index (0 or 1) that draw renders; -1 means no slot is ready and nothing is drawn.
     */
    int listInUseChecked = -1;
    int recordedFixNum = 0;
    /**
     * Per-slot flag set by draw while that slot is being rendered; loadTrackFromDatabase will not
     * overwrite a slot whose flag is set.
     */
    boolean[] isDraw;
    long[] lastActiveDateTime;
    private static float fillA = FILL_A;
    private static float fillB = FILL_B;
    private static float fillG = FILL_G;
    private static float fillR = FILL_R;
    /**
     * Number of dot spacings that fit across scaleDiameterMetre; a higher value gives a smaller
     * minimum spacing and denser dots.
     */
    private static float maxDotsToCircle = 35;
    private static float outlineA = OUTLINE_A;
    private static float outlineB = OUTLINE_B;
    private static float outlineG = OUTLINE_G;
    private static float outlineR = OUTLINE_R;
    private GLShape[] trackFill;
    private GLShape[] trackOutline;
    private double[] startLatLon;
    /**
     * Per slot, the centre the stored points are relative to; draw uses it to shift them to the
     * current position.
     */
    private float[] startLat;
    private float[] startLon;
    private float trackWidth;
    /**
     * scaleDiameterGL / scaleDiameterMetre is the metres-to-GL factor applied to each point and to
     * the draw offset.
     */
    private float scaleDiameterGL;
    private float scaleDiameterMetre;
    private final Context context;

    /**
     * Each slot starts not-drawing, and the static colours and density are overwritten from
     * preferences, so a new instance changes them for all instances.
     */
    public TrackDisplay(Context c) {
        context = c;
        startLat = new float[2];
        startLon = new float[2];
        startLatLon = new double[2];
        drawDXdY = new double[2];
        isDraw = new boolean[2];
        lastActiveDateTime = new long[2];
        trackFill = new GLShape[2];
        trackOutline = new GLShape[2];
        resetStartLatLon();
        isDraw[0] = false;
        isDraw[1] = false;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        fillR = pref.getFloat("OpenGLTrackFillR", FILL_R);
        fillG = pref.getFloat("OpenGLTrackFillG", FILL_G);
        fillB = pref.getFloat("OpenGLTrackFillB", FILL_B);
        fillA = pref.getFloat("OpenGLTrackFillA", FILL_A);
        outlineR = pref.getFloat("OpenGLTrackOutlineR", OUTLINE_R);
        outlineG = pref.getFloat("OpenGLTrackOutlineG", OUTLINE_G);
        outlineB = pref.getFloat("OpenGLTrackOutlineB", OUTLINE_B);
        outlineA = pref.getFloat("OpenGLTrackOutlineA", OUTLINE_A);
        maxDotsToCircle = pref.getFloat(PREF_DOT_DENSITY, DEFAULT_TRACK_DENSITY);
        displayDots = pref.getBoolean(PREF_DISPLAY_DOTS, true);
    }

    /**
     * Returns true only when the slot was filled; it returns false when no logbook is selected,
     * the slot is being drawn, the centre holds the -1E06 sentinel, the database cannot be opened,
     * the query finds no rows or fails.
     */
    public static boolean loadTrackFromDatabase(TrackDisplay thiz, float centrLat, float centrLon, float diameter, int buffer) {
        float[] lc;
        LogbookDatabase d;
        Cursor c;
        int lcFill;
        float lat;
        float lon;
        double x, y;
        double x0;
        double y0;
        double distSqr;

        if (logbookToShowID == -1)
            return false;

        if (thiz.isDraw[buffer])
            return false;

        if (centrLat == -1E06f)
            return false;

        if (centrLon == -1E06f)
            return false;

        lc = null;
        lcFill = 0;
        d = new LogbookDatabase();
        if (!d.openReadOnly())
            return false;

        c = d.queryTrackInBounds(centrLat, centrLon, diameter, logbookToShowID);
        if (c == null) {
            // A null cursor deselects the logbook, so draw and later loads stop until a new ID is
            // set.
            logbookToShowID = -1;
        } else {
            try {
                int cnt = c.getCount();
                if (cnt < 1)
                    c.close();
                else {
                    // Three floats per point (x, y, z=0); the array is sized for every row, but
                    // only the first lcFill points are used after thinning.
                    lc = new float[cnt * 3];
                    float koef = thiz.scaleDiameterGL / thiz.scaleDiameterMetre;
                    double[] p = new double[2];
                    // Start position for the spacing test; the first row is kept unless it lies
                    // within minDist of (-1000, -1000) metres.
                    double[] pLast = {-1000, -1000};
                    // Spacing in metres between kept dots, for example 35000 m / 35 gives 1000 m,
                    // so a point is dropped unless it is over 1000 m from the previously kept one.
                    float minDist = thiz.scaleDiameterMetre / maxDotsToCircle;
                    double minDistSqr = minDist * minDist;

                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        lat = c.getFloat(0);
                        lon = c.getFloat(1);
                        // After the loop this holds column 2 of the last row read, not of the last
                        // point kept.
                        thiz.lastActiveDateTime[buffer] = c.getLong(2);
                        NavItem.computeXYMeters(centrLat, centrLon, lat, lon, p);
                        x = p[0];
                        y = p[1];
                        x0 = pLast[0];
                        y0 = pLast[1];
                        distSqr = (x0 - x) * (x0 - x) + (y0 - y) * (y0 - y);

                        // Skip points closer than the minimum dot spacing
                        if (lcFill < cnt && distSqr > minDistSqr) {
                            lc[lcFill * 3] = (float) x * koef;
                            lc[lcFill * 3 + 1] = (float) y * koef;
                            lc[lcFill * 3 + 2] = 0;
                            pLast[0] = x;
                            pLast[1] = y;
                            ++lcFill;
                        }

                        c.moveToNext();
                    }
                    c.close();
                }
            } catch (SQLException e) {
                lc = null;
            }
        }
        d.closeDatabase();
        if (lc == null)
            return false;

        // Both shapes receive the same points; draw renders them with different colours and point
        // sizes.
        thiz.trackFill[buffer] = new GLShape();
        thiz.trackOutline[buffer] = new GLShape();

        thiz.trackOutline[buffer].makeFloatBuffer(lc, 0, lcFill);
        thiz.trackFill[buffer].makeFloatBuffer(lc, 0, lcFill);

        // Records the centre the points were computed against, which draw needs to offset them
        // correctly.
        thiz.startLat[buffer] = centrLat;
        thiz.startLon[buffer] = centrLon;

        return true;
    }

    public static void setInLoadThread(TrackDisplay thiz, boolean inLoadThread) {
        thiz.isInLoadThread = inLoadThread;
    }

    public static int getListInUseChecked(TrackDisplay thiz) {
        return thiz.listInUseChecked;
    }

    public static void setListInUseChecked(TrackDisplay thiz, int listInUseChecked) {
        thiz.listInUseChecked = listInUseChecked;
    }

    public static float getFillA() {
        return fillA;
    }

    public static float getFillB() {
        return fillB;
    }

    public static float getFillG() {
        return fillG;
    }

    public static float getFillR() {
        return fillR;
    }

    public static float getOutlineA() {
        return outlineA;
    }

    public static float getOutlineB() {
        return outlineB;
    }

    public static float getOutlineG() {
        return outlineG;
    }

    public static float getOutlineR() {
        return outlineR;
    }

    /**
     * Commits synchronously, so the colours are on disk when this returns.
     */
    public static void saveColors(ScreenCustomizePager p) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(p);
        SharedPreferences.Editor edit = pref.edit();

        edit.putFloat("OpenGLTrackFillR", fillR);
        edit.putFloat("OpenGLTrackFillG", fillG);
        edit.putFloat("OpenGLTrackFillB", fillB);
        edit.putFloat("OpenGLTrackFillA", fillA);

        edit.putFloat("OpenGLTrackOutlineR", outlineR);
        edit.putFloat("OpenGLTrackOutlineG", outlineG);
        edit.putFloat("OpenGLTrackOutlineB", outlineB);
        edit.putFloat("OpenGLTrackOutlineA", outlineA);

        edit.commit();
    }

    /**
     * Clamps to MIN_TRACK_DOTS..MAX_TRACK_DOTS, for example 5 becomes 10 and 100 becomes 80; the
     * new value only affects tracks loaded afterwards.
     */
    public static void setMaxDotsToCircle(float maxDotsToCircle) {
        if (maxDotsToCircle < 10)
            maxDotsToCircle = 10;
        else if (maxDotsToCircle > 80)
            maxDotsToCircle = 80;
        TrackDisplay.maxDotsToCircle = maxDotsToCircle;
    }

    public static void setFillColor(float r, float g, float b, float a, ScreenCustomizePager p) {
        fillR = r;
        fillG = g;
        fillB = b;
        fillA = a;
        saveColors(p);
    }

    public static void setOutlineColor(float r, float g, float b, float a, ScreenCustomizePager p) {
        outlineR = r;
        outlineG = g;
        outlineB = b;
        outlineA = a;
        saveColors(p);
    }

    public final void loadDisplayPreference(String prefSuffix) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String label = "DisplayActiveLogbookTrack".concat(prefSuffix);
        displayActiveLogbookTrack = pref.getBoolean(label, false);
    }

    /**
     * Renders slot listInUseChecked at the current centre and bearing; marking the slot via isDraw
     * keeps the loader from replacing it mid-draw.
     */
    public final void draw(GL10 gl, float centrLat, float centrLon, float centrBearing) {
        float dx;
        float dy;
        float pointSize;

        // Draw track Fill and Outline
        if (logbookToShowID == -1)
            return;

        int inUse = listInUseChecked;
        if (inUse == -1)
            return;

        isDraw[inUse] = true;

        // Metre offset from the current centre to the centre the slot was loaded at, converted
        // below to GL units with the same factor used when loading.
        NavItem.computeXYMeters(centrLat, centrLon, startLat[inUse], startLon[inUse], drawDXdY);
        dx = (float) (drawDXdY[0]);
        dy = (float) (drawDXdY[1]);

        gl.glPushMatrix();

        // GL applies the last transform first, so the points are shifted into the current-centre
        // frame and then rotated by the bearing about the screen centre.
        gl.glRotatef(centrBearing, 0, 0, 1);

        gl.glTranslatef(dx * scaleDiameterGL / scaleDiameterMetre, dy * scaleDiameterGL / scaleDiameterMetre, 0);

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // For example trackWidth 4 and glToPixels 2 give 4 * 2.5 = 10 pixels for the outline and 5
        // for the fill; the size never goes below 1.
        pointSize = trackWidth * (GlScreenRenderer.glToPixels + 0.5f);
        if (pointSize < 1)
            pointSize = 1;

        gl.glPointSize(pointSize);
        gl.glColor4f(outlineR, outlineG, outlineB, outlineA);
        trackOutline[inUse].drawPoints(gl);

        // The fill is drawn second at half size on top of the outline, so each dot shows an
        // outline-coloured ring around a fill-coloured centre.
        gl.glPointSize(pointSize / 2);
        gl.glColor4f(fillR, fillG, fillB, fillA);
        trackFill[inUse].drawPoints(gl);

        gl.glDisable(GL10.GL_BLEND);
        gl.glPopMatrix();

        isDraw[inUse] = false;
    }

    /**
     * A distance of 0.1 or less, or a loader already running, means no load; the reference
     * position is then reset to the -1E06 sentinel instead.
     */
    public final void loadTrackAsync(float lat, float lon, float horizontalDistance, int listNum) {
        if (horizontalDistance <= 0.1f) {
            resetStartLatLon();
            return;
        }

        if (isInLoadThread) {
            resetStartLatLon();
            return;
        }

        AutoLokbookController r = new AutoLokbookController(this, lat, lon, horizontalDistance, listNum);
        r.start();
    }

    /**
     * Auto-switching only happens when displayActiveLogbookTrack and enableSwitchToActiveLogbook
     * are both true and a logbook is recording.
     */
    public final void updateTrack(float lat, float lon, float horizontalDistance, float minDistance, int listNum) {
        if (displayActiveLogbookTrack && enableSwitchToActiveLogbook) {
            if (LogbookTracker.getRecordedId() != -1)
                logbookToShowID = LogbookTracker.getRecordedId();
        }

        // Check if logbook Id is the active logbook
        if (logbookToShowID == LogbookTracker.getRecordedId()) {
            // New fixes in the recording force a reload even without movement, for example 120
            // seen before and 125 now sets forceReload and stores 125.
            if (recordedFixNum < LogbookTracker.getRecordedFixNum())
                forceReload = true;
            recordedFixNum = LogbookTracker.getRecordedFixNum();
        }

        // When updateIfMoved returns true and no reload is forced, the current slot is kept and
        // nothing is loaded.
        if (NavItem.updateIfMoved(lat, lon, startLatLon, minDistance)) {
            if (!forceReload)
                return;
        }
        forceReload = false;

        // Reload the track
        loadTrackAsync(lat, lon, horizontalDistance, listNum);
    }

    /**
     * Stored points already include the old metres-to-GL factor, so a change of scale forces a
     * reload.
     */
    public final void setTrackParams(float trackWidth, float scaleDiameterGL, float scaleDiameterMetre) {
        this.trackWidth = trackWidth;
        this.scaleDiameterGL = scaleDiameterGL;
        this.scaleDiameterMetre = scaleDiameterMetre;
        forceReload = true;
        resetStartLatLon();
    }

    /**
     * Sets the reference position used by updateIfMoved to the -1E06 sentinel.
     */
    public final void resetStartLatLon() {
        startLatLon[0] = -1E06;
        startLatLon[1] = -1E06;
    }
}
