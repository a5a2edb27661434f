/*
 * Works out, on a background thread, the ground area reachable in an engine-out glide from the
 * current position and draws it on the GL map. The inputs are the aircraft's glide speed and sink
 * rate, a wind profile sampled up to the current altitude, a cached terrain grid and a height
 * reserve. setActive registers the renderer for wind updates. requestCompute throttles the work
 * and starts runCompute, which publishes the result in the volatile snapshot. draw, on the GL
 * thread, rebuilds the triangle geometry only when the snapshot, scale or line width changes.
 * Colours and the reserve are static, shared by every instance and stored in shared preferences.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import androidx.preference.PreferenceManager;

import aircraft.Aircraft;
import geo.NavItem;
import gps.ils.vor.glasscockpit.activities.customize.ScreenCustomizePager;
import gps.ils.vor.glasscockpit.data.elev.ElevationField;
import gps.ils.vor.glasscockpit.data.wind.LoadListener;
import gps.ils.vor.glasscockpit.data.wind.WindManifest;
import gps.ils.vor.glasscockpit.data.wind.WindRepository;
import gps.ils.vor.glasscockpit.data.wind.WindSampler;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.ContourBuilder;
import gps.ils.vor.glasscockpit.tools.GeoConstants;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.opengles.GL10;

public final class GlideRangeRenderer implements LoadListener
{
    public static final int STATUS_SHOWN = 0;
    public static final int STATUS_NO_POSITION = 1;
    public static final int STATUS_NO_GLIDE_DATA = 2;
    public static final int STATUS_NO_TERRAIN = 3;
    public static final int STATUS_BELOW_RESERVE = 4;
    public static final int STATUS_TOO_SMALL = 5;
    /**
     * 152.4 m is 500 ft, so the default reserve is a whole number of steps in either unit.
     */
    public static final float RESERVE_DEF_M = 152.40001f;
    public static final int RESERVE_STEP_FT = 50;
    public static final int RESERVE_STEP_M = 10;
    public static final int RESERVE_MAX_FT = 2000;
    public static final int RESERVE_MAX_M = 600;
    public static final float FILL_R = 0f, FILL_G = 0.8f, FILL_B = 0.25f, FILL_A = 1f;
    public static final float NO_WIND_R = 1f, NO_WIND_G = 0.6f, NO_WIND_B = 0f, NO_WIND_A = 1f;

    /**
     * These static instances are changed in place by the constructor and saveColors, so any holder
     * of a getter's result sees later changes.
     */
    private static final ColorRgba fillColor = new ColorRgba(FILL_R, FILL_G, FILL_B, FILL_A);
    private static final ColorRgba outlineColor = new ColorRgba(0.125490196f, 0.125490196f,
            0.125490196f, 1f);
    private static final ColorRgba noWindColor = new ColorRgba(NO_WIND_R, NO_WIND_G, NO_WIND_B, NO_WIND_A);
    private static final ColorRgba noWindOutlineColor = new ColorRgba(0.125490196f, 0.125490196f,
            0.125490196f, 1f);
    /**
     * Static so that the settings screen can change it through saveReserveM without an instance.
     */
    private static volatile float reserveM = RESERVE_DEF_M;
    private static final String PREF_FILL = "OpenGLGlideRangeFill";
    private static final String PREF_OUTLINE = "OpenGLGlideRangeOutline";
    private static final String PREF_NO_WIND = "OpenGLGlideRangeNoWind";
    private static final String PREF_NO_WIND_OUTLINE = "OpenGLGlideRangeNoWindOutline";
    private static final String PREF_RESERVE_M = "OpenGLGlideRangeReserveM";
    private static final long MIN_INTERVAL_MS = 1000l;
    private static final long SNAPSHOT_MAX_AGE_MS = 15_000l;
    private static final float WIND_STEP_M = 150f;
    private static final long WIND_RELOAD_MS = 10_000l;
    private static final long AIRCRAFT_RELOAD_MS = 30_000l;
    private static final long TERRAIN_RELOAD_MS = 60_000l;
    private static final double TERRAIN_MARGIN_M = 5000d;
    private static final double TERRAIN_MARGIN_K = 1.3d;
    private static final double METRES_PER_DEG = 111099.6d;
    private static final int MAX_TERRAIN_CELLS = 600000;
    /**
     * Terrain sources are tried in this order; the first one whose grid fits MAX_TERRAIN_CELLS and
     * can be filled is used.
     */
    private static final int[] TERRAIN_TYPES = new int[]{ 1, 2, 3, 4, 5, 0 };
    private static final int STYLE_SOLID = 0;
    private static final int STYLE_CHECKERED = 1;
    private static final int STYLE_ARROWS = 2;
    private static final int LINE_STYLE = STYLE_SOLID;
    private static final float ZOOM_CELL_K = 2f;
    private static final int CHECKER_ROWS = 2;
    private static final float MIN_SIZE_AIRCRAFT_K = 2f;
    private static final float MIN_STEP_M = 100f;
    private static final float ARROW_BAND_K = 3f;
    private static final float ARROW_SPACING_K = 2f;
    private static final float ARROW_HALF_BASE_K = 0.5f;
    private static final int ARROW_MAX = 4000;
    private static final double ARROW_MITER_MIN = 0.5d;
    private static final boolean TIME_LOG = false;
    private static final boolean DETOUR = true;
    private static final boolean EXPERIMENT_FRIEND = false;
    private static final boolean EXPERIMENT_FRIEND_BOTH = false;
    private static final String TAG = "GlideRange";

    private final Context context;
    private final WindRepository repository;
    /**
     * The result of the last compute, written by the worker thread; draw copies it into
     * displayedStatus for the UI.
     */
    private volatile int computeStatus = STATUS_NO_POSITION;
    private static volatile int displayedStatus = STATUS_NO_POSITION;
    private volatile boolean enabled = false;
    private volatile float scaleDiameterGL = 1;
    private volatile float scaleDiameterMetre = 1;
    private volatile float lineWidth = 0;
    private volatile float aircraftSize = 0;
    /**
     * Written by runCompute and read by draw on the GL thread; null means there is nothing to
     * show.
     */
    private volatile WindGrid snapshot = null;
    /**
     * Set while a compute thread runs so that at most one runs at a time.
     */
    private final AtomicBoolean computing = new AtomicBoolean(false);
    private volatile long lastComputeStart = 0l;
    /**
     * aircraft is the copy reloaded from the database; aircraftSource, aircraftStamp and
     * aircraftReadAt record what it was read from and when.
     */
    private Aircraft aircraft = null;
    private Aircraft aircraftSource = null;
    private int aircraftStamp = -1;
    private long aircraftReadAt = 0l;
    private WindSampler sampler = null;
    private WindManifest samplerManifest = null;
    /**
     * Parallel wind profile arrays, one entry per WIND_STEP_M level starting at 0 m; null when no
     * wind could be sampled.
     */
    private float[] windAltM;
    private float[] windU;
    private float[] windV;
    /**
     * True once the sampler failed at some level, so the profile is not extended again until the
     * next timed or listener reload.
     */
    private boolean windTopReached = false;
    private long windReadAt = 0l;
    private volatile boolean windDirty = true;
    private ElevationGrid terrain = null;
    /**
     * Scratch buffer filled by the wind sampler; index 0 is the u component and index 1 is the v
     * component.
     */
    private final float[] uv = new float[3];

    // The contour traces, computed off-thread, uploaded on the GL thread.
    private final GLShape fillShape = new GLShape();
    private final GLShape outlineShape = new GLShape();
    /**
     * Cache keys of the built geometry: draw rebuilds the shapes whenever any of these differs
     * from the current values.
     */
    private WindGrid builtSnapshot = null;
    private float builtK = -1f;
    private float builtWidth = -1f;
    /**
     * Scratch output for NavItem.computeXYMeters in draw.
     */
    private final double[] drawDXdY = new double[2];
    private GeoConstants friendCalc = null;
    private double friendTasMs = -1d;
    private double friendSinkMs = -1d;
    private boolean experimentFriend = EXPERIMENT_FRIEND;
    private volatile WindGrid friendSnapshot = null;
    private final GLShape friendFillShape = new GLShape();
    private final GLShape friendOutlineShape = new GLShape();
    private WindGrid friendBuiltSnapshot = null;
    private float friendBuiltK = -1f;
    private float friendBuiltWidth = -1f;
    // Compute-time sums/counts for the experiment.
    private final double[] experimentSumMs = new double[2];
    private final int[] experimentNum = new int[2];
    // Per-phase compute-time statistics.
    private final double[] timeSumMs = new double[6];
    private final double[] timeMaxMs = new double[6];
    private final int[] timeNum = new int[6];
    // Spacing of the fill-tiling texture; 0 (a solid fill) in the solid style.
    private float checkerPeriod = STYLE_SOLID;

    /**
     * Loads the shared colours and the reserve from preferences, falling back to the built-in
     * defaults.
     */
    public GlideRangeRenderer(Context c) {
        context = c;
        repository = WindRepository.getInstance(c);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        fillColor.loadFrom(prefs, PREF_FILL, FILL_R, FILL_G, FILL_B);
        outlineColor.loadFrom(prefs, PREF_OUTLINE, 0.125490196f, 0.125490196f, 0.125490196f);
        noWindColor.loadFrom(prefs, PREF_NO_WIND, NO_WIND_R, NO_WIND_G, NO_WIND_B);
        noWindOutlineColor.loadFrom(prefs, PREF_NO_WIND_OUTLINE, 0.125490196f, 0.125490196f,
                0.125490196f);
        reserveM = prefs.getFloat(PREF_RESERVE_M, RESERVE_DEF_M);
    }

    /**
     * Runs on the worker thread. On any exception or OutOfMemoryError the snapshot is cleared and
     * the cached terrain is dropped, so the next run rebuilds the terrain from scratch. The
     * finally block always clears the computing flag, so a failed run never blocks later requests.
     */
    public static void runCompute(GlideRangeRenderer cm) {
        try {
            cm.snapshot = cm.computeSnapshot();
        } catch (Exception | OutOfMemoryError e) {
            Log.e(TAG, "compute", e);
            cm.snapshot = null;
            cm.terrain = null;
        } finally {
            cm.computing.set(false);
        }
        GlScreenRenderer.requestRenderIfDirty();
    }

    /**
     * Appends a closed ring as thick line segments, wrapping from the last vertex back to the
     * first through the modulo. Zero-length segments are skipped, but each vertex still gets a
     * round joint of diameter lineWidth. With one vertex only that circle is added; with zero
     * vertices nothing is added.
     */
    public static void appendPolyline(float[] buf, int[] len, double[] vertX, double[] vertY,
                                      int vertNum, float lineWidth) {
        for (int i = 0; i < vertNum; i++) {
            final int i1 = (i + 1) % vertNum;
            final float x = (float) vertX[i];
            final float y = (float) vertY[i];
            final float x1 = (float) vertX[i1];
            final float y1 = (float) vertY[i1];
            if ((x != x1) || (y != y1))
                GLShape.buildLine(buf, len, x, y, x1, y1, lineWidth);
            GLShape.addCircle(buf, len, x, y, lineWidth / 2f);
        }
    }

    public static int getDisplayedStatus() {
        return displayedStatus;
    }

    public static ColorRgba getFillColor() {
        return fillColor;
    }

    public static ColorRgba getNoWindColor() {
        return noWindColor;
    }

    public static ColorRgba getNoWindOutlineColor() {
        return noWindOutlineColor;
    }

    public static ColorRgba getOutlineColor() {
        return outlineColor;
    }

    public static float getReserveM() {
        return reserveM;
    }

    /**
     * Number of slider steps: 2000 / 50 = 40 in feet, 600 / 10 = 60 in metres.
     */
    public static int getReserveMaxStep() {
        return ((NavigationState.getAltUnit() == NavigationState.FEET) ? RESERVE_MAX_FT
                : RESERVE_MAX_M) / ((NavigationState.getAltUnit() == NavigationState.FEET) ? RESERVE_STEP_FT
                : RESERVE_STEP_M);
    }

    /**
     * Shows the step value in the current altitude unit; for example, step 3 in feet gives 3 × 50
     * = 150 followed by the unit label.
     */
    public static String formatReserveLabel(int step) {
        return step * ((NavigationState.getAltUnit() == NavigationState.FEET) ? RESERVE_STEP_FT
                : RESERVE_STEP_M)
                + " " + NavigationState.getCurrentAltUnitLabel();
    }

    /**
     * Converts metres to the display unit and rounds to the nearest step, clamped to [0, max]. For
     * example, 152.4 m in feet is 500 / 50 = step 10; in metres it is 152.4 / 10 ≈ step 15.
     */
    public static int reserveToStep(float reserveM) {
        final float reserve = (NavigationState.getAltUnit() == NavigationState.FEET)
                ? reserveM / 0.3048f : reserveM;
        final int stepSize = (NavigationState.getAltUnit() == NavigationState.FEET) ? RESERVE_STEP_FT
                : RESERVE_STEP_M;
        final int step = Math.round(reserve / stepSize);
        return Math.max(0, Math.min(getReserveMaxStep(), step));
    }

    /**
     * Copies the edited colours into the shared static instances, then writes them with a
     * synchronous commit.
     */
    public static void saveColors(ColorRgba fill, ColorRgba outline, ColorRgba noWind,
                                  ColorRgba noWindOutline, ScreenCustomizePager page) {
        fillColor.copyFrom(fill);
        outlineColor.copyFrom(outline);
        noWindColor.copyFrom(noWind);
        noWindOutlineColor.copyFrom(noWindOutline);
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(page)
                .edit();
        fillColor.saveTo(edit, PREF_FILL);
        outlineColor.saveTo(edit, PREF_OUTLINE);
        noWindColor.saveTo(edit, PREF_NO_WIND);
        noWindOutlineColor.saveTo(edit, PREF_NO_WIND_OUTLINE);
        edit.commit();
    }

    /**
     * Updates the shared value first, so the next compute uses it even before the commit returns.
     */
    public static void saveReserveM(float reserveM, Context c) {
        GlideRangeRenderer.reserveM = reserveM;
        PreferenceManager.getDefaultSharedPreferences(c).edit().putFloat(PREF_RESERVE_M, reserveM).commit();
    }

    // LoadListener: the wind profile is re-read on the next recompute.

    @Override
    public final void onLoaded() {
        // Both outcomes only set the dirty flag; the listener thread never touches the wind
        // arrays, which are read and written only by the compute thread.
        windDirty = true;
    }

    @Override
    public final void onFailed() {
        windDirty = true;
    }

    // Recomputes the glide-range snapshot. Runs off the GL thread.

    public final WindGrid computeSnapshot() {
        // The value -1e6f marks an unavailable reading; any one of these four stops the compute
        // with STATUS_NO_POSITION.
        final float lat = NavigationState.currLatitude;
        final float lon = NavigationState.currLongitude;
        final float track = NavigationState.trk_true;
        final float altAmsl = AirDataHelper.getAltitude(1);

        if ((lat == -1e6f) || (lon == -1e6f) || (track == -1e6f) || (altAmsl == -1e6f)) {
            computeStatus = STATUS_NO_POSITION;
            return null;
        }

        final long now = SystemClock.elapsedRealtime();
        // Re-read the active aircraft when it or its change stamp changes, and now and then.
        final Aircraft aSel = NavigationState.getActiveAircraft();
        final int stamp = Aircraft.getChangeStamp();
        // The aircraft is reloaded when the selection or the global change stamp differs from the
        // last read, and at least every 30 s.
        final boolean reloadAircraft = ((aSel != aircraftSource) || (stamp != aircraftStamp))
                || ((now - aircraftReadAt) >= AIRCRAFT_RELOAD_MS);
        if (reloadAircraft) {
            aircraftSource = aSel;
            aircraftStamp = stamp;
            aircraftReadAt = now;
            aircraft = Aircraft.reloadFromDatabase(aSel);
        }
        final Aircraft a = aircraft;
        if (a == null) {
            computeStatus = STATUS_NO_GLIDE_DATA;
            return null;
        }
        final float tasKt = a.noEngineTAS_kt;
        final float vsFtMin = a.noEngineVS_feetmin;
        if ((tasKt == -1e6f) || (vsFtMin == -1e6f) || (tasKt <= 0f) || (vsFtMin <= 0f)) {
            computeStatus = STATUS_NO_GLIDE_DATA;
            return null;
        }
        // Converts knots to m/s and ft/min to m/s; for example, 60 kt gives 30.87 m/s and 500
        // ft/min gives 2.54 m/s.
        final double tas = tasKt * 0.51444f;
        final double sink = vsFtMin / 196.85039f;

        // Wind is re-read after a listener callback or every 10 s.
        boolean reloadWind = windDirty || ((now - windReadAt) >= WIND_RELOAD_MS);
        if (!reloadWind) {
            // A profile that ended below the current altitude is extended up.
            reloadWind = (windAltM != null) && (!windTopReached)
                    && (windAltM[windAltM.length - 1] < altAmsl);
        }
        if (reloadWind) {
            windDirty = false;
            windReadAt = now;

            windAltM = null;
            windTopReached = false;
            final WindManifest manifest = repository.getManifest();
            if ((manifest != null) && (repository.getManifestProblem() == 0)) {
                // The sampler is rebuilt only when the repository returns a different manifest
                // object.
                if (samplerManifest != manifest) {
                    sampler = new WindSampler(manifest, repository);
                    samplerManifest = manifest;
                }
                // Levels run every 150 m from 0 up to at least the current altitude. For example,
                // 1000 m gives ceil(6.67) + 1 = 8 levels (0 to 1050 m). An altitude at or below 0
                // still gives 2 levels.
                final int n = Math.max(2, ((int) Math.ceil(
                        Math.max(0f, altAmsl) / WIND_STEP_M)) + 1);
                float[] wAlm = new float[n];
                float[] wU = new float[n];
                float[] wV = new float[n];
                final long utcMs = AppUtils.getUtcNowMillis();
                int valid = 0;
                // Sampling stops at the first level the sampler cannot fill, so the profile is
                // always a contiguous run from 0 m.
                for (int i = 0; i < n; i++) {
                    final float alt = i * WIND_STEP_M;
                    wAlm[i] = alt;
                    if (!sampler.fillWindAtAltitude(lat, lon, utcMs, alt, false, uv))
                        break;
                    wU[i] = uv[0];
                    wV[i] = uv[1];
                    valid++;
                }
                // If even the 0 m level failed, windAltM stays null and the result is marked as
                // having no wind.
                if (valid != 0) {
                    if (valid < n) {
                        wAlm = Arrays.copyOf(wAlm, valid);
                        wU = Arrays.copyOf(wU, valid);
                        wV = Arrays.copyOf(wV, valid);
                        windTopReached = true;
                    }
                    windAltM = wAlm;
                    windU = wU;
                    windV = wV;
                }
            }
        }
        double windMaxMs = 0d;
        if (windAltM != null) {
            for (int i = 0; i < windAltM.length; i++) {
                final double w = Math.hypot(windU[i], windV[i]);
                windMaxMs = Math.max(windMaxMs, w);
            }
        }
        // Upper bound on the glide distance: time aloft (altitude / sink) times the fastest
        // possible ground speed (glide TAS plus the strongest wind). For example, with 1000 m, 30
        // m/s TAS, 10 m/s wind and 2.5 m/s sink this gives 40 × 400 = 16000 m.
        final double pi = (tas + windMaxMs) * (Math.max(0f, altAmsl) / sink);
        final long tWind = System.nanoTime();

        // The terrain is cached, rebuilt only when the glide range outgrows
        // the covered area or it gets too old.
        final double latRad = Math.toRadians(lat);
        double pH = pi / METRES_PER_DEG;
        double pW = pi / (METRES_PER_DEG * Math.cos(latRad));
        final ElevationGrid t0 = terrain;
        boolean reloadTerrain = (t0 == null) || ((now - t0.readAt) >= TERRAIN_RELOAD_MS);
        // The cached grid is kept while the unenlarged reach, in cell indices, still lies inside
        // its index range.
        if (!reloadTerrain) {
            reloadTerrain = (Math.round((lat - pH) / t0.cellDeg) < t0.latIndex0)
                    || (Math.round((lat + pH) / t0.cellDeg) >= (t0.latIndex0 + t0.latNum))
                    || (Math.round((lon - pW) / t0.cellDeg) < t0.lonIndex0)
                    || (Math.round((lon + pW) / t0.cellDeg) >= (t0.lonIndex0 + t0.lonNum));
        }
        if (reloadTerrain) {
            terrain = null;
            // A new grid gets a margin; for example, 16000 m becomes 16000 × 1.3 + 5000 = 25800 m,
            // about 0.232° of latitude.
            pH = (pi * TERRAIN_MARGIN_K) + TERRAIN_MARGIN_M;
            pW = (pi * TERRAIN_MARGIN_K) + TERRAIN_MARGIN_M;
            pH /= METRES_PER_DEG;
            pW /= (METRES_PER_DEG * Math.cos(latRad));
            ElevationGrid tx = null;
            for (int ti : TERRAIN_TYPES) {
                final double cellDeg = ElevationField.getCellSize(ti);
                final long latIndex0 = Math.round((lat - pH) / cellDeg);
                final long lonIndex0 = Math.round((lon - pW) / cellDeg);
                final long latNum = Math.round((lat + pH) / cellDeg) - latIndex0 + 1;
                final long lonNum = Math.round((lon + pW) / cellDeg) - lonIndex0 + 1;
                // Grids over 600000 cells are skipped to bound memory, and the next source in the
                // list is tried.
                if ((latNum * lonNum) > MAX_TERRAIN_CELLS)
                    continue;
                short[][] data = new short[(int) latNum][((int) lonNum)];
                if (ElevationField.fillElevations(ti, latIndex0 * cellDeg, lonIndex0 * cellDeg,
                        (int) latNum, (int) lonNum, data, (short) -10004)) {
                    tx = new ElevationGrid(0);
                    tx.cellDeg = cellDeg;
                    tx.latIndex0 = latIndex0;
                    tx.lonIndex0 = lonIndex0;
                    tx.latNum = (int) latNum;
                    tx.lonNum = (int) lonNum;
                    tx.data = data;
                    tx.readAt = now;
                    terrain = tx;
                    break;
                }
            }
            if (tx == null) {
                computeStatus = STATUS_NO_TERRAIN;
                return null;
            }
        }
        final long tTerrain = System.nanoTime();
        // The anchor is reset on every compute, so sampling offsets in metres are relative to the
        // current position even with a reused grid.
        terrain.anchorLat = lat;
        terrain.anchorLon = lon;
        terrain.lonMetresPerDeg = METRES_PER_DEG * Math.cos(latRad);
        final float terrainHere = terrain.sampleElevation(0d, 0d);
        if (Float.isNaN(terrainHere)) {
            computeStatus = STATUS_NO_TERRAIN;
            return null;
        }
        // The current height above the terrain must exceed the reserve. For example, 400 m over
        // 300 m terrain leaves 100 m, which is not above 152.4 m, so nothing is computed.
        if (((altAmsl - terrainHere) <= reserveM)) {
            computeStatus = STATUS_BELOW_RESERVE;
            return null;
        }
        // The sampling step is at least one terrain cell.
        final double sampleEps = Math.max(MIN_STEP_M, terrain.cellDeg * terrain.lonMetresPerDeg);

        final long tSample = System.nanoTime();
        // Twice the line width, converted from GL units to metres at the current zoom.
        final double outlineEpsPx = lineWidth * ZOOM_CELL_K * scaleDiameterMetre
                / scaleDiameterGL;
        ContourBuilder.ContourResult range = ContourBuilder.computeContour(altAmsl,
                track, tas, sink, reserveM, windAltM, windU, windV,
                terrain, sampleEps, pi, outlineEpsPx);
        float[][] contour = (range != null) ? range.outer : null;
        if (contour == null) {
            computeStatus = STATUS_NO_TERRAIN;
            return null;
        }
        computeStatus = STATUS_SHOWN;
        long computedAt = SystemClock.elapsedRealtime();
        // The snapshot records the position it was computed for, so draw can place it relative to
        // a map centre that has moved since.
        WindGrid c = new WindGrid(lat, lon, contour[0], contour[1], (windAltM != null), computedAt);
        if ((range != null) && !range.holes.isEmpty())
            c.holes = range.holes.toArray(new float[0][][]);
        return c;
    }

    public final void draw(GL10 gl, float lat0, float lon0, float angle0) {
        if (!enabled)
            return;
        // Reads the volatile snapshot once so that the worker cannot swap it during this draw.
        final WindGrid c = snapshot;
        if (c == null) {
            displayedStatus = computeStatus;
            return;
        }
        final long now = SystemClock.elapsedRealtime();
        // Snapshots older than 15 s are hidden and reported as no position.
        if ((now - c.computedAt) > SNAPSHOT_MAX_AGE_MS) {
            displayedStatus = STATUS_NO_POSITION;
            return;
        }
        // k converts metres to GL units; the range is hidden when its scaled size is under twice
        // the aircraft symbol size.
        final float k = (scaleDiameterGL / scaleDiameterMetre);
        if (((c.sizeM * k) < (aircraftSize * MIN_SIZE_AIRCRAFT_K))) {
            displayedStatus = STATUS_TOO_SMALL;
            return;
        }
        final float w = lineWidth;
        if (w <= 0)
            return;
        displayedStatus = STATUS_SHOWN;
        if ((c != builtSnapshot) || (k != builtK) || (w != builtWidth)) {
            checkerPeriod = STYLE_SOLID;
            // The outer ring and the holes, traced as a single geometry.
            final float[][][] rings = new float[((c.holes != null) ? c.holes.length : 0) + 1][][];
            rings[0] = new float[][]{ c.eastM, c.northM };
            if (c.holes != null)
                System.arraycopy(c.holes, 0, rings, 1, c.holes.length);
            int vertNum = 0;
            for (int r = 0; r < rings.length; r++)
                vertNum += rings[r][0].length;
            final float dotD = ZoomCircle.outerRadius(w);
            // Reserves 90 floats per contour vertex for the segment and joint geometry that
            // appendPolyline adds there.
            float[] fltVert = new float[vertNum * 30 * 3];
            float[] lineVert = new float[vertNum * 30 * 3];
            int[] fltVertLen = new int[]{ 0 };
            int[] lineVertLen = new int[]{ 0 };
            for (int r = 0; r < rings.length; r++) {
                final float[][] ring = rings[r];
                final double[] vertX = new double[ring[0].length];
                final double[] vertY = new double[ring[0].length];
                for (int i = 0; i < vertX.length; i++) {
                    vertX[i] = ring[0][i] * k;
                    vertY[i] = ring[1][i] * k;
                }
                // The outline pass uses the ZoomCircle outer radius as its width, and the fill
                // pass uses the plain line width.
                appendPolyline(lineVert, lineVertLen, vertX, vertY, vertX.length, dotD);
                appendPolyline(fltVert, fltVertLen, vertX, vertY, vertX.length, w);
            }
            outlineShape.setData(lineVert, GL10.GL_TRIANGLES, lineVertLen[0] * 3);
            fillShape.setData(fltVert, GL10.GL_TRIANGLES, fltVertLen[0] * 3);

            builtSnapshot = c;
            builtK = k;
            builtWidth = w;
        }
        // Offset in metres from the map centre to the snapshot's anchor; it is applied after the
        // rotation, so the range turns with the map.
        NavItem.computeXYMeters(lat0, lon0, c.anchorLat, c.anchorLon, drawDXdY);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glPushMatrix();
        gl.glRotatef(angle0, 0f, 0f, 1f);
        gl.glTranslatef((float) drawDXdY[0] * k, (float) drawDXdY[1] * k, 0f);
        final boolean fill1 = c.hasWind;
        // The outline is drawn first, so the fill pass paints over it and only the outline beyond
        // the fill's width stays visible.
        outlineShape.draw(gl, fill1 ? outlineColor : noWindOutlineColor);
        // For the tiled fill, the texture is shifted by the fractional part of the anchor's scaled
        // offset over the period, so the pattern stays fixed to the ground as the anchor moves.
        // The texture matrix is reset afterwards.
        if (checkerPeriod > 0f) {
            final ColorRgba fillCol = fill1 ? fillColor : noWindColor;
            final double xPeriod = checkerPeriod;
            final double anchorLonM = METRES_PER_DEG * c.anchorLon;
            final double anchorXOffset = anchorLonM * Math.cos(Math.toRadians(c.anchorLat));
            final double drawXOffset = anchorXOffset * k;
            final float shiftX = (float) (drawXOffset / xPeriod
                    - Math.floor(drawXOffset / xPeriod));
            final double anchorLatM = METRES_PER_DEG * c.anchorLat;
            final double drawYOffset = anchorLatM * k;
            final float shiftY = (float) (drawYOffset / xPeriod
                    - Math.floor(drawYOffset / xPeriod));
            gl.glMatrixMode(GL10.GL_TEXTURE);
            gl.glLoadIdentity();
            gl.glTranslatef(shiftX, shiftY, 0f);
            gl.glScalef((float) (1d / xPeriod), (float) (1d / xPeriod), 1f);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            fillShape.drawTextured(gl, fillCol, AirspaceMath.getTileTextureId());
            gl.glMatrixMode(GL10.GL_TEXTURE);
            gl.glLoadIdentity();
            gl.glMatrixMode(GL10.GL_MODELVIEW);
        } else
            fillShape.draw(gl, fill1 ? fillColor : noWindColor);
        gl.glPopMatrix();
        gl.glDisable(GL10.GL_BLEND);
    }

    public final void invalidate() {
        // Drops the cached snapshot so that outdated data is not shown.
        snapshot = null;
        friendSnapshot = null;
        computeStatus = STATUS_NO_POSITION;
    }

    public final void requestCompute() {
        if (!enabled)
            return;
        final long now = SystemClock.elapsedRealtime();
        // Starts at most one compute per second, and never while another is still running.
        if ((now - lastComputeStart) < MIN_INTERVAL_MS)
            return;
        if (!computing.compareAndSet(false, true))
            return;
        lastComputeStart = now;
        if (!repository.isRunning()) {
            repository.start();
        }
        final Thread thread
                = new Thread(() -> runCompute(this), "GlideRange");
        // The compute runs at minimum priority so that it yields to the UI and GL threads.
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * The renderer uses these values to convert metres to GL units (scaleDiameterGL /
     * scaleDiameterMetre), for the line width and for the too-small test.
     */
    public final void setScale(float scaleDiameterGL, float scaleDiameterMetre,
                               float lineWidth, float aircraftSize) {
        this.scaleDiameterGL = scaleDiameterGL;
        this.scaleDiameterMetre = scaleDiameterMetre;
        this.lineWidth = lineWidth;
        this.aircraftSize = aircraftSize;
    }

    /**
     * Enabling registers as a wind listener, starts the repository and forces a wind re-read.
     * Disabling unregisters, stops the repository only when no other listener remains, and drops
     * the snapshot.
     */
    public final void setActive(boolean enabled) {
        if (this.enabled == enabled)
            return;
        this.enabled = enabled;
        if (enabled) {
            repository.addListener(this);
            repository.start();
            windDirty = true;
        } else {
            repository.removeListener(this);
            if (!repository.hasListeners())
                repository.stop();
            snapshot = null;
        }
    }
}
