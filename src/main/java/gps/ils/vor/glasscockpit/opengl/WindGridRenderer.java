package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.util.Log;

import geo.NavItem;
import gps.ils.vor.glasscockpit.data.wind.LoadListener;
import gps.ils.vor.glasscockpit.data.wind.WindManifest;
import gps.ils.vor.glasscockpit.data.wind.WindRepository;
import gps.ils.vor.glasscockpit.data.wind.WindSampler;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

/** Renders aviation wind barbs in a regular lat/lon grid over the map. */
public final class WindGridRenderer implements LoadListener {
    private static final String TAG = "WindGrid";
    private static final boolean LOG = false;

    private static final int MAX_NODES = 500;       // cap on grid cells per compute
    static final int MAX_E_TILES = 24;             // tile count above which the G-grid is sampled
    static final double METRES_PER_DEG = 111099.6;
    private static final float SPACING_K = 2.85f;       // spacing ≈ multiple × barb icon size
    private static final float ARROW_SIZE_K = 1.2f;    // barb icon size relative to the base arrow size
    private static final float ALPHA = 0.85f;          // alpha of the fill and outline colours
    /** Speed buckets: bucket = round(speed / BUCKET_MS), clamped to 0..BUCKETS-1. */
    private static final float BUCKET_MS = 2.5f;       // one wind-bucket width in m/s (about 5 kt)
    private static final int BUCKETS = 27;             // number of speed buckets

    private final Context context;
    private final String slot;
    private final WindRepository repository;

    private final ConcurrentHashMap<Integer, ShapeBuffers> shapes = new ConcurrentHashMap<>();
    /** Slots with an enabled renderer; the repository is stopped when none is left. */
    private static final ConcurrentHashMap<String, Boolean> ENABLED_SLOTS = new ConcurrentHashMap<>();
    /** Cell key = windBucket * 64 + gustBucket (gustBucket 0..26; 0 = no gust outline). */
    private static final int SHAPE_KEY_MUL = 64;
    private volatile NavigationState navEngine = null;
    private volatile WindGridSettings settings = new WindGridSettings();
    private int appliedMode = -1;                      // last mode applied to the repository
    private long appliedValidTime = -1;
    private volatile boolean enabled = false;
    private volatile float baseArrowSize = 0f;
    private volatile float arrowSize = 0f;              // used by the shared WindArrow builder
    private volatile float shapesArrowSize = -1f;

    /*======================================================================
     * Computation (background threads, exclusive)
     *=====================================================================*/

    /** Map scale: GL units and metres of the same diameter. */
    private volatile float scaleDiameterGL = 1f, scaleDiameterMetre = 1f;
        private volatile int scaleOrder;

    private final ColorRgba fillColor = new ColorRgba(0f, 0f, 0f, ALPHA);
    private final ColorRgba outlineColor = new ColorRgba(1f, 1f, 1f, ALPHA);

    private volatile WindCell snapshot = null;      // current back buffer (written by compute threads)
    /** Most recent view request; the compute thread drains interim ones and loops. */
    private volatile MapPosition lastRequest = null;
    private final AtomicInteger threadNum = new AtomicInteger(0);
    private final Object computeLock = new Object();
    /** Next snapshot is due once this old (draw-triggered recompute). */
    private static final long RECOMPUTE_TIME_MS = 60 * 1000;

    private volatile boolean dirty = false;         // set by data-load callbacks on a different thread

    /* Per-compute scratch — touched only by the single compute thread. */
    private WindSampler sampler = null;
    private WindManifest samplerManifest = null;
    private final double[] drawDXdY = new double[2];    // draw-thread scratch

    /** Throttle guard for the draw-time recompute trigger. */
    private volatile long lastComputeAttempt = 0;

    /** Wind data changed (a different thread): mark dirty and schedule a redraw. */
    @Override
    public void onLoaded() {
        dirty = true;
        GlScreenRenderer.requestRenderDelayed(300);
    }
    /** Wind data changed (a different thread): mark dirty and schedule a redraw. */
    @Override
    public void onFailed() {
        dirty = true;
        GlScreenRenderer.requestRenderDelayed(300);
    }

    public WindGridRenderer(Context context, String slot) {
        this.context = context;
        this.slot = slot;
        repository = WindRepository.getInstance(context);
    }

    /** Recomputes the arrow size and drops the cached shapes when it changed. */
    public final void updateArrowSize() {
        arrowSize = baseArrowSize * ARROW_SIZE_K * settings.arrowLengthPct / 100f;
        if (arrowSize <= 0f) return;
        // Changing the arrow size clears the whole shape cache; the next compute rebuilds the
        // shapes it needs.
        synchronized (shapes) {
            if (arrowSize != shapesArrowSize) {
                shapes.clear();
                shapesArrowSize = arrowSize;
            }
        }
    }

    /*======================================================================
     * Snapshot computation (compute thread)
     *=====================================================================*/

    private static final double COARSE_STEP_DEG = 1.0;

    /** Sanctioned grid steps in degrees, finest to coarsest. */
    private static final double[] STEPS_DEG = {
            0.0625, 0.09375, 0.125, 0.1875, 0.25, 0.375, 0.5, 0.75,
            1.0, 1.5, 2.0, 3.0, 4.0, 6.0, 8.0 };

    /**
     * Samples the built manifest on a regular lat/lon grid covering the current
     * view ±{@code maxDistanceToDraw}, at the resolved altitude. The grid steps
     * (~SPACING_K × the on-screen barb icon, snapped to sanctioned degree
     * steps) are stretched while the grid would exceed {@link #MAX_NODES}.
     */
    public final void computeSnapshot(MapPosition pos) {
                long now = System.currentTimeMillis();
        // Dirty is cleared before reading data, so a load arriving during the compute sets it
        // again and runCompute loops.
        dirty = false;

        WindManifest manifest = repository.getManifest();
        // Any manifest problem code other than 0 drops the grid entirely.
        if (manifest == null || repository.getManifestProblem() != 0) {
            snapshot = null;           // no usable manifest: no grid
            return;
        }
        if (samplerManifest != manifest) {
            sampler = new WindSampler(manifest, repository);
            samplerManifest = manifest;
        }

        float sizeK = baseArrowSize;
        float unitGL = scaleDiameterGL;
        float unitMetre = scaleDiameterMetre;
        // Returns without touching the snapshot, so an old grid stays visible until sizes are set.
        if (sizeK <= 0f || unitGL <= 0f || arrowSize <= 0f) return;    // renderer not yet configured

        // Time basis: now, or the selected forecast valid time when it lies in the
        // future and the auto in-flight mode does not apply.
        WindGridSettings ws = settings;
        long mNow = gps.ils.vor.glasscockpit.tools.AppUtils.getUtcNowMillis();
        // A forecast time is used only in mode 2 with a future valid time, and only while auto
        // in-flight is off or not airborne.
        long validMs = ((ws.autoInFlight && gps.ils.vor.glasscockpit.opengl.AutoZoomController.isInFlight()) || ws.mode != WindGridSettings.MODE_TIME
                || ws.validTimeMillis <= mNow) ? mNow : ws.validTimeMillis;
        int altM = settings.resolveAltitude(navEngine);

        // Cosine is floored at 0.05 so longitude spacing and bounds stay finite near the poles.
        double cosLat = Math.max(Math.cos(Math.toRadians(pos.lat)), 0.05);
        double spacingM = settings.arrowSpacingPct / 100.0 * (sizeK * SPACING_K)
                * (unitMetre / unitGL);            // arrow GL width -> metres
        double stepLat = STEPS_DEG[STEPS_DEG.length - 1];
        // Picks the finest step whose extent in degrees covers the wanted spacing, or the coarsest
        // step when none does.
        for (double s : STEPS_DEG) if (s >= spacingM / METRES_PER_DEG) { stepLat = s; break; }
        double stepLon = STEPS_DEG[STEPS_DEG.length - 1];
        for (double s : STEPS_DEG) if (s >= spacingM / (111_099.6 * cosLat)) { stepLon = s; break; }
        // Longitude is never finer than latitude, so cells are never taller than they are wide in
        // degrees.
        if (stepLon < stepLat) stepLon = stepLat;   // keep cells squarish

        // Grid bounds: view window ± drawn radius, clamped to ±84° latitude.
        double boundsLat = pos.maxDistanceToDraw / 111_099.6;
        double boundsLon = pos.maxDistanceToDraw / (111_099.6 * cosLat);
        double minLat = Math.max(pos.lat - boundsLat, -84.0);
        double maxLat = Math.min(pos.lat + boundsLat, 84.0);
        double minLon = pos.lon - boundsLon;
        double maxLon = pos.lon + boundsLon;
        // A window wider than the globe is cut to one full turn centred on the view.
        if (maxLon - minLon > 360.0) { minLon = pos.lon - 180.0f; maxLon = pos.lon + 180.0f; }

        // Coarsen both axes until at most MAX_NODES nodes or a 16° latitude step.
        long count;
        do {
            // Node count is rows × columns, each truncated after adding one for the closing node.
            // For example, a 2° by 3° window at 0.25° steps gives 9 × 13 = 117 nodes.
            count = (long) ((maxLat - minLat) / stepLat + 1.0) * (long) ((maxLon - minLon) / stepLon + 1.0);
            if (count <= MAX_NODES) break;
            // snap up to the next sanctioned step, doubling past the coarsest
            double nextLat = stepLat * 2.0;
            for (double s : STEPS_DEG) if (s > stepLat) { nextLat = s; break; }
            stepLat = nextLat;
            double nextLon = stepLon * 2.0;
            for (double s : STEPS_DEG) if (s > stepLon) { nextLon = s; break; }
            stepLon = nextLon;
        } while (stepLat < 16.0);

        // Sample the G-grid for steps of 1° or more, or when the view would
        // span more than MAX_E_TILES E-grid tiles.
        long eTiles = (long) Math.ceil((maxLat - minLat) / 4.0 + 1.0)
                * (long) Math.ceil((maxLon - minLon) / 4.0 + 1.0);
        boolean eGrid = (stepLat >= COARSE_STEP_DEG) || (eTiles > MAX_E_TILES);
        // Arrays hold at least 16 and at most 564 cells, and sampling stops once they are full.
        int maxCells = (int) Math.min(Math.max(count, 16L), 564L);
        float[] xyM = new float[maxCells * 2];
        float[] dir = new float[maxCells];
        int[] bucketArr = new int[maxCells];
        int[] gustArr = new int[maxCells];   // gust bucket 0..26 (0 = no outline)
        float[] uv = new float[3];           // {u, v, g} per sample
        int n = 0;
        float gSize = arrowSize;
        double[] xy = new double[2];
        // Only the view centre's layer is recorded for the E-grid path; cells near a layer edge
        // may be sampled from another tile.
        String layer = eGrid ? "G"
                : manifest.layerCovering(pos.lat, pos.lon, false);

        // Start points are snapped to multiples of the step, so the same nodes are sampled as the
        // view pans. The 1e-9 slack keeps the last node despite rounding drift.
        for (double lat = Math.ceil(minLat / stepLat) * stepLat; lat <= maxLat + 1e-9; lat += stepLat) {
            for (double lon = Math.ceil(minLon / stepLon) * stepLon; lon <= maxLon + 1e-9; lon += stepLon) {
                if (n >= maxCells) break;
                double sampleLon = lon;
                while (sampleLon > 180.0) sampleLon -= 360.0;   // sample in GRIB longitude space
                while (sampleLon < -180.0) sampleLon += 360.0;
                if (!sampler.fillWind(lat, sampleLon, validMs, altM, eGrid, uv)) continue; // outside grid / no data
                // A cell is kept only when computeXYMeters returns false. Wind samples that fail
                // this check are dropped without using a slot.
                if (!NavItem.computeXYMeters(pos.lat, pos.lon, lat, lon, xy)) {
                    xyM[n * 2] = (float) xy[0];
                    xyM[n * 2 + 1] = (float) xy[1];
                    dir[n] = WindSampler.windDirection(uv[0], uv[1]);
                    float windMs = (float) Math.hypot(uv[0], uv[1]);
                    // A NaN speed fails the self-comparison and falls into the calm bucket 0. For
                    // example, 7.4 m/s rounds to bucket 3.
                    bucketArr[n] = windMs != windMs ? 0
                            : Math.min(BUCKETS - 1, Math.max(0, Math.round(windMs / BUCKET_MS)));
                    // Gust bucket only for non-calm cells with gusts shown and a known gust.
                    int bk = bucketArr[n];
                    int gb = 0;
                    // A NaN gust fails uv[2] == uv[2], so the cell gets no gust outline.
                    if (bk != 0 && settings.showGusts && uv[2] == uv[2]) {
                        gb = Math.min(BUCKETS - 1, Math.max(0, Math.round(uv[2] / BUCKET_MS)));
                    }
                    gustArr[n] = gb;
                    // Materialise the cell's shape now (compute thread) so the draw thread only reads.
                    int key = bucketArr[n] * SHAPE_KEY_MUL + gustArr[n];
                    // Shapes are built at a fixed direction of 0 and rotated per cell when drawn,
                    // so one buffer serves every direction.
                    if (shapes.get(key) == null) {
                        ShapeBuffers b = new ShapeBuffers(0);
                        // Gust speed -1e6 when there is no gust bucket.
                        WindInfo wi = new WindInfo();
                        wi.update(0f, bk * BUCKET_MS, gb > 0 ? gb * BUCKET_MS : -1e6f);
                        if (wi.isArrow()) {
                            WindArrow.buildWindArrow(wi, gSize, b.fill, b.outline);
                            b.calm = false;
                        } else {
                            WindArrow.buildCircle(gSize, b.fill, b.outline, b.outlineIn);
                            b.calm = true;
                        }
                        synchronized (shapes) {
                            if (gSize == shapesArrowSize) shapes.put(key, b);
                            else dirty = true;      // size changed meanwhile: compute again
                        }
                    }
                    n++;
                }
            }
        }

        WindCell tmp = new WindCell();
        tmp.anchorLat = pos.lat;
        tmp.anchorLon = pos.lon;
        tmp.xyM = xyM;
        tmp.dir = dir;
        tmp.bucket = bucketArr;
        tmp.gustBucket = gustArr;
        tmp.count = n;
        tmp.computedAt = gps.ils.vor.glasscockpit.tools.AppUtils.getUtcNowMillis();
        tmp.scaleOrder = pos.scaleOrder;
        tmp.layer = layer;
        tmp.altM = altM;
        // The snapshot is published with one volatile write of a fully built object, so the draw
        // thread never sees a half-filled cell.
        snapshot = tmp;
    }

    /*======================================================================
     * Drawing (render thread)
     *=====================================================================*/

    /**
     * Draws the current snapshot and, when it is stale, triggers a recompute
     * used by a later frame.
     */
    public final void draw(GL10 gl, float lat, float lon, float viewRotationDeg) {
        if (!enabled) return;

        WindCell d = snapshot;
        MapPosition pos = lastRequest;
        long now = gps.ils.vor.glasscockpit.tools.AppUtils.getUtcNowMillis();

        // Recompute trigger: snapshot older than RECOMPUTE_TIME_MS, other scale
        // order or changed AUTO altitude, data change, or no snapshot and the
        // last attempt older than RECOMPUTE_TIME_MS.
        if (pos != null && threadNum.get() == 0) {
            // A missing snapshot is never stale; it is retried only through the throttled attempt
            // check below.
            boolean stale = d == null ? false
                    : now - d.computedAt > RECOMPUTE_TIME_MS
                            || d.scaleOrder != scaleOrder
                            || (settings.autoInFlight && settings.resolveAltitude(navEngine) != d.altM);
            if (dirty || stale || (d == null && now - lastComputeAttempt > RECOMPUTE_TIME_MS)) {
                lastComputeAttempt = now;
                requestCompute(pos.lat, pos.lon, pos.maxDistanceToDraw, scaleOrder);
            }
        }

        // Drawing is skipped while cached shapes were built for a different arrow size than the
        // current one.
        if (d == null || d.count == 0 || shapesArrowSize != arrowSize) return;

        double[] xy = drawDXdY;
        // The snapshot is anchored at its computed centre, so it stays in place between recomputes
        // while the view moves.
        NavItem.computeXYMeters(lat, lon, d.anchorLat, d.anchorLon, xy);
        // GL units per metre, used for both the anchor shift and each cell offset.
        float offsetDraw = scaleDiameterGL / scaleDiameterMetre;
        float anchorX = (float) xy[0] * offsetDraw;
        float anchorY = (float) xy[1] * offsetDraw;

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glPushMatrix();
        gl.glRotatef(viewRotationDeg, 0, 0, 1);
        gl.glTranslatef(anchorX, anchorY, 0);

        for (int i = 0; i < d.count; i++) {
            ShapeBuffers b = shapes.get(d.bucket[i] * SHAPE_KEY_MUL + d.gustBucket[i]);
            if (b == null) continue;
            gl.glPushMatrix();
            // Cell offset from the anchor, metres -> GL units.
            gl.glTranslatef(d.xyM[i * 2] * offsetDraw, d.xyM[i * 2 + 1] * offsetDraw, 0);
            // Rotate the shape onto the wind direction.
            gl.glRotatef(180f - d.dir[i], 0, 0, 1);
            if (b.calm) {                 // calm / variable: unfilled outer + inner rings
                b.fill.drawMode(gl, fillColor);
                b.outline.drawMode(gl, outlineColor);
                b.outlineIn.drawMode(gl, outlineColor);
            } else {
                b.fill.drawMode(gl, fillColor);
                b.outline.drawMode(gl, outlineColor);
            }
            gl.glPopMatrix();
        }
        gl.glPopMatrix();
        gl.glDisable(GL10.GL_BLEND);
    }

    /*======================================================================
     * Threading
     *=====================================================================*/

    public final void requestCompute(float lat, float lon, float maxDistanceToDraw,
                                     int scaleOrder) {
        // lat == -1E06 is the sentinel used for an unset position.
        if (!enabled || maxDistanceToDraw <= 0.1f || lat == -1E06F) return;
        MapPosition req = new MapPosition(lat, lon, maxDistanceToDraw, scaleOrder);
        lastRequest = req;          // only ever the newest view is computed
        // Each request starts its own thread; runCompute merges concurrent ones so only the first
        // does the work.
        Thread t = new Thread(() -> runCompute(this),TAG);
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    /**
     * Requests a recompute unless the position check against the last
     * position kept in startLatLon rejects it.
     */
    public final void requestComputeIfMoved(float lat, float lon, float maxDistanceToDraw,
                                            float minMoved, int scaleOrder) {
        if (!enabled) return;
        // updateIfMoved returning true means the move is too small and no recompute is requested.
        if (NavItem.updateIfMoved(lat, lon, startLatLon, minMoved)) return;
        requestCompute(lat, lon, maxDistanceToDraw, scaleOrder);
    }

    public static void runCompute(WindGridRenderer app) {
        app.threadNum.incrementAndGet();
        boolean recompute = false;
        synchronized (app.computeLock) {
            try {
                // A later thread returns at once and relies on the running one to pick up the
                // newest lastRequest.
                if (app.threadNum.get() > 1) return;    // newer compute coalesced
                for (;;) {
                    MapPosition snap = app.lastRequest;
                    if (snap == null) break;
                    app.computeSnapshot(snap);
                    // The loop ends only when neither a new request nor a data change arrived
                    // during the compute; otherwise it runs again.
                    if (app.lastRequest == snap && !app.dirty) { recompute = true; break; }
                    recompute = true;                   // a newer request came while computing
                }
            } catch (Exception | OutOfMemoryError e) {
                Log.e(TAG, "compute", e);
            } finally {
                // The counter is decremented on every path, including the early return and errors,
                // so draw can trigger again.
                app.threadNum.decrementAndGet();
            }
        }
        if (recompute) GlScreenRenderer.requestRenderIfDirty();
    }

    private final double[] startLatLon = {-1E06, -1E06};

    /*======================================================================
     * Lifecycle / settings
     *=====================================================================*/

    /**
     * Sets the base arrow size and the map scale, updates the arrow size and
     * resets the last position kept for the move check.
     */
    public final void setArrowScale(float baseArrowSize, float scaleDiameterGL, float scaleDiameterMetre, int scaleOrder) {
        this.baseArrowSize = baseArrowSize;
        this.scaleDiameterGL = scaleDiameterGL;
        this.scaleDiameterMetre = scaleDiameterMetre;
        this.scaleOrder = scaleOrder;
        updateArrowSize();
        // Resetting to the sentinel forces the next move check to pass after a scale change.
        startLatLon[0] = -1E06;
        startLatLon[1] = -1E06;
    }

    /**
     * Sets the map scale and resets the last position kept for the move check;
     * does not request a recompute.
     */
    public final void setDisplayScale(float scaleDiameterGL, float scaleDiameterMetre, int scaleOrder) {
        this.scaleDiameterGL = scaleDiameterGL;
        this.scaleDiameterMetre = scaleDiameterMetre;
        this.scaleOrder = scaleOrder;
        startLatLon[0] = -1E06;
        startLatLon[1] = -1E06;
    }

    /**
     * Turns the renderer on/off. Enabling registers with the repository and
     * starts it; disabling stops the repository once no slot is enabled and
     * drops the snapshot. Enabling does not compute.
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            ENABLED_SLOTS.put(slot, true);
            repository.addListener(this);
            repository.start();
            startLatLon[0] = -1E06;
            startLatLon[1] = -1E06;
        } else {
            ENABLED_SLOTS.remove(slot);
            repository.removeListener(this);
            // The shared repository keeps running while any other slot still has an enabled
            // renderer.
            if (ENABLED_SLOTS.isEmpty()) repository.stop();
            snapshot = null;
            startLatLon[0] = -1E06;
            startLatLon[1] = -1E06;
        }
    }

    /** set the engine providing the AUTO altitude. */
    public final void setNavEngine(NavigationState engine) {
        this.navEngine = engine;
    }

    /** Applies a full parameter set. */
    public final void setSettings(WindGridSettings m) {
        this.settings = m;
        // Mode or valid time changed since the last apply.
        if (appliedMode != m.mode || appliedValidTime != m.validTimeMillis) {
            // A queue drain is skipped on the first apply, when appliedMode is still -1.
            if (appliedMode >= 0) repository.drainQueue();
            appliedMode = m.mode;
            appliedValidTime = m.validTimeMillis;
        }
        updateArrowSize();
    }
}
