/*
 * Each draw call decides whether the computed grid is stale and, if so, starts one low-priority
 * thread. That thread samples the repository and publishes a new PrecipGrid through the volatile
 * grid field in a single write, while draw keeps showing the previous grid. The position to
 * compute for reaches the thread through requestLat and requestLon, and threadNum with computeLock
 * stops computations from overlapping. Repository loads and the setters only raise dirty, so the
 * work happens at the next draw. Enabling registers the layer as a listener and starts the
 * repository.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.util.Log;

import geo.NavItem;
import gps.ils.vor.glasscockpit.data.wind.LoadListener;
import gps.ils.vor.glasscockpit.data.wind.RainIntensityPalette;
import gps.ils.vor.glasscockpit.data.wind.WindManifest;
import gps.ils.vor.glasscockpit.data.wind.WindRepository;
import gps.ils.vor.glasscockpit.data.wind.WindSampler;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

/**
 * Forecast precipitation over the geographic map: the wind-grid model's precipitation field
 * (mm/h) sampled on a regular grid around the map centre at the chosen forecast time, drawn as
 * cells coloured by RainIntensityPalette with the settings' precipitation opacity. The cells are
 * computed on a background thread and drawn anchored at the centre they were computed for.
 */
public final class PrecipLayer implements LoadListener {
    private static final String TAG = "PrecipLayer";
    /** Cells across the drawn diameter. */
    private static final int CELLS = 48;
    /**
     * A grid older than ten minutes is computed again even when nothing else has changed.
     */
    private static final long RECOMPUTE_TIME_MS = 10 * 60 * 1000L;

    private final WindRepository repository;
    /**
     * Built in compute and built again whenever the repository returns a different manifest
     * object; only compute uses it.
     */
    private WindSampler sampler = null;
    private WindManifest samplerManifest = null;
    private WindGridSettings settings = new WindGridSettings();
    private volatile boolean enabled = false;
    private volatile boolean dirty = false;
    private float scaleDiameterGL = 0, scaleDiameterMetre = 0, maxDistanceToDraw = 0;

    /** One computed grid: cell centres in metres from the anchor, their colour index. */
    private static final class PrecipGrid {
        float anchorLat, anchorLon;
        float cellM;
        long validMs, computedAt;
        int count;
        float[] xyM;
        int[] level;
        GLShape[] quads;
    }

    private volatile PrecipGrid grid = null;
    private volatile float requestLat = -1e6f, requestLon = -1e6f;
    private final AtomicInteger threadNum = new AtomicInteger();
    private final Object computeLock = new Object();
    /**
     * Scratch array for offsets in metres, filled and read only in draw.
     */
    private final double[] drawXY = new double[2];

    public PrecipLayer(Context context) {
        repository = WindRepository.getInstance(context);
    }

    @Override
    public void onLoaded() {
        // Marks the grid stale and asks for a frame, so the newly loaded data is sampled at the
        // next draw.
        dirty = true;
        GlScreenRenderer.requestRenderIfDirty();
    }

    @Override
    public void onFailed() {
    }

    public final void setSettings(WindGridSettings s) {
        settings = s;
        dirty = true;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            repository.addListener(this);
            repository.start();
        } else {
            repository.removeListener(this);
            // With the grid dropped, enabling again shows no cells until a new computation
            // finishes.
            grid = null;
        }
    }

    /** The map scale and the drawn radius [m]; the grid is computed anew. */
    public final void setScaleParams(float scaleDiameterGL, float scaleDiameterMetre, float maxDistanceToDraw) {
        this.scaleDiameterGL = scaleDiameterGL;
        this.scaleDiameterMetre = scaleDiameterMetre;
        this.maxDistanceToDraw = maxDistanceToDraw;
        dirty = true;
    }

    public final void setScale(float scaleDiameterGL, float scaleDiameterMetre, float maxDistanceToDraw) {
        setScaleParams(scaleDiameterGL, scaleDiameterMetre, maxDistanceToDraw);
    }

    /** Drops the computed grid (GL context lost); the next draw computes it again. */
    public final void clear() {
        grid = null;
    }

    /** Frees the cells while the layer is not shown; safe to call on every frame. */
    public final void release(GL10 gl) {
        if (grid != null) grid = null;
    }

    public final void draw(GL10 gl, float lat, float lon, float viewRotationDeg) {
        long now = AppUtils.getUtcNowMillis();
        if (!enabled || !settings.isPrecipVisible(now) || lat == -1e6f || scaleDiameterMetre <= 0) return;
        PrecipGrid g = grid;
        // Moved is true when computeXYMeters returns false and the anchor lies more than a quarter
        // of the drawn radius away. For example, with a 40000 m radius the grid follows once the
        // position is 10000 m from its anchor.
        boolean moved = g != null && NavItem.computeXYMeters(g.anchorLat, g.anchorLon, lat, lon, drawXY) == false
                && Math.hypot(drawXY[0], drawXY[1]) > maxDistanceToDraw / 4;
        // A new thread starts only when no thread is counted. Dirty is cleared before the start,
        // so a setter called during the computation marks the grid stale again.
        if (threadNum.get() == 0 && (g == null || dirty || moved || g.validMs != settings.validTimeMillis
                || now - g.computedAt > RECOMPUTE_TIME_MS)) {
            dirty = false;
            requestLat = lat;
            requestLon = lon;
            Thread t = new Thread(() -> runCompute(this), TAG);
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
        }
        // Nothing is drawn until the first computation finishes, or when no cell reaches the
        // lowest threshold.
        if (g == null || g.count == 0) return;
        // Offset in metres from the current position to the anchor the cells were computed around.
        NavItem.computeXYMeters(lat, lon, g.anchorLat, g.anchorLon, drawXY);
        float k = scaleDiameterGL / scaleDiameterMetre;
        float alpha = WindGridSettings.clampOpacity(settings.precipOpacity) / 100f;
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // The transforms act on vertices in reverse order. Cell coordinates in metres are scaled
        // by k (GL units per metre), shifted by the anchor offset, then rotated with the view
        // around the current position.
        gl.glPushMatrix();
        gl.glRotatef(viewRotationDeg, 0, 0, 1);
        gl.glTranslatef((float) drawXY[0] * k, (float) drawXY[1] * k, 0);
        gl.glScalef(k, k, 1);
        for (int i = 0; i < g.count; i++) {
            // Palette entries are packed as 0xRRGGBB, and each byte becomes a 0..1 channel.
            int rgb = RainIntensityPalette.COLORS[g.level[i]];
            g.quads[i].draw(gl, ((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f, alpha);
        }
        gl.glPopMatrix();
        gl.glDisable(GL10.GL_BLEND);
    }

    private static void runCompute(PrecipLayer layer) {
        layer.threadNum.incrementAndGet();
        try {
            synchronized (layer.computeLock) {
                // A thread that gets the lock while another one is still counted returns without
                // computing. The finally block decrements the count in every case.
                if (layer.threadNum.get() > 1) return;
                layer.compute(layer.requestLat, layer.requestLon);
            }
        } catch (Exception | OutOfMemoryError e) {
            Log.e(TAG, "compute", e);
        } finally {
            layer.threadNum.decrementAndGet();
        }
        // A frame is requested even after a failure, so the renderer draws whatever grid is there.
        GlScreenRenderer.requestRenderIfDirty();
    }

    /** Samples the precipitation on CELLS x CELLS cells around (lat, lon). */
    private void compute(float lat, float lon) {
        WindManifest manifest = repository.getManifest();
        // Without a usable manifest or a positive radius the grid is cleared, so draw shows
        // nothing.
        if (manifest == null || repository.getManifestProblem() != 0 || maxDistanceToDraw <= 0) {
            grid = null;
            return;
        }
        if (samplerManifest != manifest) {
            sampler = new WindSampler(manifest, repository);
            samplerManifest = manifest;
        }
        long validMs = settings.validTimeMillis;
        // For example, a 24000 m radius gives 48000 m across, so cells of 1000 m and dLat of about
        // 0.009°. Longitude steps widen by 1/cos(lat); the cosine is clamped at 0.05 so the step
        // stays finite near the poles.
        float cellM = 2 * maxDistanceToDraw / CELLS;
        double cosLat = Math.max(Math.cos(Math.toRadians(lat)), 0.05);
        double dLat = cellM / 111099.6;
        double dLon = cellM / (111099.6 * cosLat);
        float[] xyM = new float[CELLS * CELLS * 2];
        int[] level = new int[CELLS * CELLS];
        GLShape[] quads = new GLShape[CELLS * CELLS];
        int n = 0;
        float half = cellM / 2;
        for (int r = 0; r < CELLS; r++) {
            for (int c = 0; c < CELLS; c++) {
                // Centres sit at half-cell offsets from -23.5 to +23.5 cells, so the grid is
                // symmetric about the anchor.
                double cLat = lat + (r - CELLS / 2 + 0.5) * dLat;
                double cLon = lon + (c - CELLS / 2 + 0.5) * dLon;
                float mmh = sampler.getPrecipitation(cLat, cLon, validMs);
                // Missing samples and rates below the lowest threshold leave no cell. The arrays
                // are sized for all 2304 cells, and n counts how many are filled.
                if (Float.isNaN(mmh) || mmh < RainIntensityPalette.THRESHOLDS_MMH[0]) continue;
                int lv = 0;
                // Picks the highest level whose threshold the rate reaches.
                while (lv + 1 < RainIntensityPalette.THRESHOLDS_MMH.length && mmh >= RainIntensityPalette.THRESHOLDS_MMH[lv + 1])
                    lv++;
                float x = (c - CELLS / 2 + 0.5f) * cellM;
                float y = (r - CELLS / 2 + 0.5f) * cellM;
                float[] v = new float[2 * 3 * 3];
                int[] num = new int[1];
                GLShape.addRectangle(v, num, x - half, x + half, y - half, y + half);
                GLShape q = new GLShape();
                q.makeFloatBufferFromTriangle(v, num[0]);
                xyM[2 * n] = x;
                xyM[2 * n + 1] = y;
                level[n] = lv;
                quads[n] = q;
                n++;
            }
        }
        // The grid is filled completely before it is published in one volatile write, so draw
        // never sees a half-built grid.
        PrecipGrid g = new PrecipGrid();
        g.anchorLat = lat;
        g.anchorLon = lon;
        g.cellM = cellM;
        g.validMs = validMs;
        g.computedAt = AppUtils.getUtcNowMillis();
        g.count = n;
        g.xyM = xyM;
        g.level = level;
        g.quads = quads;
        grid = g;
    }
}
