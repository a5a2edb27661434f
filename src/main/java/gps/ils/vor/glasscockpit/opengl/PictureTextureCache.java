/*
 * The scan side fills layers, layerIndexes and bitmaps through scanFolder and the static
 * accessors, and updateBounds then gives each layer a lat/lon box. The request methods start a
 * build thread, which reaches the buffer sets, lock and counter through accessors. It uses
 * buildBuffers for the quads and prepareBuffers to decode only the pictures those quads need.
 * draw() takes the GL10 context, turns bitmaps into textures whenever texturesValid is false, and
 * draws the current set's quads. These are placed in metres from the set's start position and
 * scaled by scaleDiameterGL / scaleDiameterMetre.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.google.gson.Gson;

import app.overlay.OverlayKey;
import app.overlay.OverrideStore;
import app.overlay.PictureConfig;
import geo.NavItem;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.BoundingBox;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

/**
 * Map picture overlays: georeferenced PNG pictures (pictures.json in the map picture folder and
 * its subfolders, with the user's overrides from OverrideStore) drawn as textured quads over the
 * map. DataFileScanThread reads the layers; BufferBuildThread builds the quads of the layers
 * visible around a position and zoom into the buffer set not drawn, then switches mSetInUse.
 * Each picture is placed by its first two reference points (scale, rotation and shift).
 */
public final class PictureTextureCache {
    /**
     * Texture side limit used when updateBounds receives a non-positive one. Larger pictures are
     * decoded at a power-of-two reduction until they fit.
     */
    private static final int DEF_TEXTURE_LIMIT = 2048;

    /** One buffer set: the quads (one per layer, null when not shown) built around a position. */
    static final class BufferSet {
        float startLat = -1e6f, startLon = -1e6f;
        int scaleOrder = -1;
        FloatBuffer[] quad = null;
    }

    private final Context mContext;
    /**
     * Index into bufferSets of the set that draw() shows; -1 shows nothing.
     */
    public volatile int mSetInUse = -1;
    /**
     * draw() resets a value of 1 to 0 and then requests a render through
     * GlScreenRenderer.requestRenderIfDirty.
     */
    private volatile int status = 0;

    private volatile MapLayerInfo[] layers = new MapLayerInfo[0];
    private volatile int[] layerIndexes = new int[0];   // texture slot of each layer, -1 for none
    /**
     * One entry per layer, null while not decoded or not needed. prepareBuffers leaves the array
     * alone unless its length equals the layer count.
     */
    private volatile Bitmap[] bitmaps = new Bitmap[0];
    /**
     * GL texture names, one per bitmap slot; only loadTextures and resetTextures replace them.
     */
    private int[] textures = new int[0];
    /**
     * False makes the next draw() upload every non-null bitmap again.
     */
    private volatile boolean texturesValid = false;

    private final BufferSet[] bufferSets = { new BufferSet(), new BufferSet() };
    private final AtomicInteger buildCounter = new AtomicInteger();
    private final Object buildLock = new Object();

    /**
     * draw() converts metres to GL units with scaleDiameterGL / scaleDiameterMetre and draws
     * nothing while the metre diameter is 0.
     */
    private float scaleDiameterGL = 0, scaleDiameterMetre = 0;
    private int scaleOrder = 0;
    private int textureLimit = DEF_TEXTURE_LIMIT, width = 0, height = 0;
    private float rotation = 0;
    /**
     * Last arguments of requestLoad, reused by refresh().
     */
    private float lastLat = -1e6f, lastLon = -1e6f, lastMaxDistance = 0;
    /**
     * Last position for requestLoadIfMoved; setScale sets it back to the -1e6 no-position mark.
     */
    private final double[] startLatLon = { -1e6, -1e6 };
    private final double[] drawXY = new double[2];

    public PictureTextureCache(Context context) {
        mContext = context;
    }

    // --- accessors used by the threads ------------------------------------------------------

    public static AtomicInteger getBuildCounter(PictureTextureCache cache) { return cache.buildCounter; }
    public static Object getBuildLock(PictureTextureCache cache) { return cache.buildLock; }
    public static BufferSet[] getBufferSets(PictureTextureCache cache) { return cache.bufferSets; }
    public static void setLayers(PictureTextureCache cache, MapLayerInfo[] layers) { cache.layers = layers; }
    public static void setLayerIndexes(PictureTextureCache cache, int[] indexes) { cache.layerIndexes = indexes; }
    public static void setBitmaps(PictureTextureCache cache, Bitmap[] bitmaps) { cache.bitmaps = bitmaps; }
    public static int getTextureLimit(PictureTextureCache cache) { return cache.textureLimit; }
    public static int getWidth(PictureTextureCache cache) { return cache.width; }
    public static int getHeight(PictureTextureCache cache) { return cache.height; }
    public static float getRotation(PictureTextureCache cache) { return cache.rotation; }

    public final void setStatus(int status) { this.status = status; }

    /** New layers: every layer gets its own texture slot, created at the next draw. */
    public static void initTextures(PictureTextureCache cache) {
        int n = cache.layers.length;
        int[] idx = new int[n];
        for (int i = 0; i < n; i++) idx[i] = i;
        cache.layerIndexes = idx;
        cache.texturesValid = false;
    }

    // --- scanning ----------------------------------------------------------------------------

    /**
     * Reads pictures.json of one folder: each picture with its PNG and at least two reference
     * points becomes a layer, with the user's override (by key) applied. The keys seen go to
     * seenNames.
     */
    public static void scanFolder(File folder, String root, HashMap overrides, HashSet seenNames, ArrayList<MapLayerInfo> layers) {
        File jsonFile = new File(folder, "pictures.json");
        if (!jsonFile.exists()) return;
        String text = AppUtils.readFileText(jsonFile.getAbsolutePath());
        if (text == null || text.isEmpty()) return;
        PictureConfig config;
        try {
            config = new Gson().fromJson(text, PictureConfig.class);
        } catch (Exception e) {
            return;
        }
        if (config == null || config.data == null || config.data.pictures == null) return;
        for (PictureConfig.Picture pic : config.data.pictures) {
            // Two reference points fix scale and rotation; any further points are not read.
            if (pic == null || pic.fileName == null || pic.points == null || pic.points.size() < 2) continue;
            File png = new File(folder, pic.fileName);
            if (!png.exists()) continue;
            MapLayerInfo li = new MapLayerInfo(0);
            li.key = OverlayKey.makeKey(root, folder.getAbsolutePath(), pic.fileName);
            seenNames.add(li.key);
            li.groupHeader = (config.name != null) ? config.name : "";
            li.name = (pic.name != null) ? pic.name : "";
            li.absPngPath = png.getAbsolutePath();
            // Zoom limits fall back from the picture to the file's data section, and then to the
            // PictureConfig defaults.
            li.defMinZoomStr = PictureConfig.isBlank(pic.minZoom) ? (PictureConfig.isBlank(config.data.minZoom) ? PictureConfig.DEFAULT_MIN_ZOOM : config.data.minZoom) : pic.minZoom;
            li.defMaxZoomStr = PictureConfig.isBlank(pic.maxZoom) ? (PictureConfig.isBlank(config.data.maxZoom) ? PictureConfig.DEFAULT_MAX_ZOOM : config.data.maxZoom) : pic.maxZoom;
            li.defIcao = (pic.ICAOcode != null) ? pic.ICAOcode : "";
            li.defShow = (pic.showByDefault != null) ? pic.showByDefault : PictureConfig.DEFAULT_SHOW;
            int op = (pic.opacity != null) ? pic.opacity : PictureConfig.DEFAULT_OPACITY;
            // Opacity is a percentage clamped to 0..100, so 40 gives alpha 0.4, 150 gives 1.0 and
            // -5 gives 0.
            li.defAlpha = Math.max(0, Math.min(100, op)) / 100f;
            String minZoom = li.defMinZoomStr, maxZoom = li.defMaxZoomStr;
            li.icao = li.defIcao;
            li.show = li.defShow;
            li.alpha = li.defAlpha;
            // A value in overrides that is not an OverrideStore.Override is ignored, and null or
            // blank fields of an override keep the defaults.
            Object o = overrides.get(li.key);
            if (o instanceof OverrideStore.Override) {
                OverrideStore.Override ov = (OverrideStore.Override) o;
                if (ov.show != null) li.show = ov.show;
                if (ov.opacity != null) li.alpha = Math.max(0, Math.min(100, ov.opacity)) / 100f;
                if (ov.icaoCode != null) li.icao = ov.icaoCode;
                if (!PictureConfig.isBlank(ov.minZoom)) minZoom = ov.minZoom;
                if (!PictureConfig.isBlank(ov.maxZoom)) maxZoom = ov.maxZoom;
            }
            li.minScaleOrder = MapZoom.parseZoomRadius(0, minZoom, false);
            li.maxScaleOrder = MapZoom.parseZoomRadius(MapZoom.getZoomCount() - 1, maxZoom, true);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Reads only the picture size without decoding pixels. A file it cannot read gives a
            // non-positive size and is skipped.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(li.absPngPath, opt);
            if (opt.outWidth <= 0 || opt.outHeight <= 0) continue;
            li.fullW = opt.outWidth;
            li.fullH = opt.outHeight;
            li.cropX0 = 0; li.cropY0 = 0; li.cropX1 = li.fullW; li.cropY1 = li.fullH;
            if (pic.crop != null) {
                // Crop edges are clamped to the picture. A crop that ends up empty, such as minX
                // 500 with maxX 400, drops the picture.
                if (pic.crop.minX != null) li.cropX0 = Math.max(0, pic.crop.minX);
                if (pic.crop.minY != null) li.cropY0 = Math.max(0, pic.crop.minY);
                if (pic.crop.maxX != null) li.cropX1 = Math.min(li.fullW, pic.crop.maxX);
                if (pic.crop.maxY != null) li.cropY1 = Math.min(li.fullH, pic.crop.maxY);
            }
            if (li.cropX1 <= li.cropX0 || li.cropY1 <= li.cropY0) continue;
            PictureConfig.Point2 p1 = pic.points.get(0), p2 = pic.points.get(1);
            li.px1 = p1.pictureX; li.py1 = p1.pictureY; li.lat1 = p1.lat; li.lon1 = p1.lon;
            li.px2 = p2.pictureX; li.py2 = p2.pictureY; li.lat2 = p2.lat; li.lon2 = p2.lon;
            // Equal reference pixels would give a zero picture vector, and pixelToMetres divides
            // by its squared length.
            if (li.px1 == li.px2 && li.py1 == li.py2) continue;
            // Texture corners follow the vertex order in buildBuffers: (x0,y1), (x0,y0), (x1,y1),
            // (x1,y0) of the crop.
            li.texCoord = toBuffer(new float[] { 0, 1, 0, 0, 1, 1, 1, 0 });
            layers.add(li);
        }
    }

    /**
     * Metres east/north from (lat1, lon1) of a picture pixel: the similarity transform that maps
     * the two reference pixels onto their positions (picture y grows downwards).
     */
    private static void pixelToMetres(MapLayerInfo li, double px, double py, double[] out) {
        double[] ref = new double[2];
        // ref is the position of the second reference point in metres east and north of the first.
        NavItem.computeXYMeters(li.lat1, li.lon1, li.lat2, li.lon2, ref);
        double ax = li.px2 - li.px1, ay = -(li.py2 - li.py1);   // picture vector, y up
        double len2 = ax * ax + ay * ay;
        // complex ratio (ref / a) = scale and rotation
        double sr = (ref[0] * ax + ref[1] * ay) / len2;
        double si = (ref[1] * ax - ref[0] * ay) / len2;
        double bx = px - li.px1, by = -(py - li.py1);
        out[0] = sr * bx - si * by;
        out[1] = si * bx + sr * by;
    }

    /** Recomputes each layer's bounding box from its cropped corners. */
    public final void updateBounds(int textureLimit, int width, int height, float rotation) {
        // A non-positive texture limit falls back to DEF_TEXTURE_LIMIT; the sizes and rotation are
        // only stored here.
        this.textureLimit = textureLimit > 0 ? textureLimit : DEF_TEXTURE_LIMIT;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        double[] m = new double[2];
        double[] ll = new double[2];
        for (MapLayerInfo li : layers) {
            BoundingBox bb = new BoundingBox();
            // The box starts inverted so the first corner sets all four edges.
            bb.minLat = bb.minLon = 1e6f;
            bb.maxLat = bb.maxLon = -1e6f;
            double[][] corners = { { li.cropX0, li.cropY0 }, { li.cropX1, li.cropY0 }, { li.cropX0, li.cropY1 }, { li.cropX1, li.cropY1 } };
            for (double[] c : corners) {
                pixelToMetres(li, c[0], c[1], m);
                // inverse of NavItem.computeXYMeters around the first reference point
                ll[0] = li.lat1 + m[1] / 111099.6;
                ll[1] = li.lon1 + m[0] / (111099.6 * Math.max(Math.cos(Math.toRadians(li.lat1)), 0.01));
                bb.minLat = Math.min(bb.minLat, (float) ll[0]);
                bb.maxLat = Math.max(bb.maxLat, (float) ll[0]);
                bb.minLon = Math.min(bb.minLon, (float) ll[1]);
                bb.maxLon = Math.max(bb.maxLon, (float) ll[1]);
            }
            li.bbox = bb;
        }
    }

    // --- buffers -----------------------------------------------------------------------------

    private static FloatBuffer toBuffer(float[] c) {
        // A direct buffer in native byte order, 4 bytes per float, as the GL pointer calls need.
        FloatBuffer fb = ByteBuffer.allocateDirect(c.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(c);
        fb.position(0);
        return fb;
    }

    private static boolean isShown(MapLayerInfo li, float lat, float lon, float maxDistance, int scaleOrder) {
        if (!li.show || li.alpha <= 0) return false;
        if (scaleOrder < li.minScaleOrder || scaleOrder > li.maxScaleOrder) return false;
        // A layer without a box, before updateBounds has run, passes the distance test.
        if (li.bbox == null) return true;
        // The test area is plus or minus maxDistance around the position. 11110 m is about 0.1
        // degree of latitude, and at latitude 60 (cosine 0.5) about 0.2 degree of longitude.
        float dLat = maxDistance / 111099.6f;
        float dLon = dLat / (float) Math.max(Math.cos(Math.toRadians(lat)), 0.05);
        return !(li.bbox.maxLat < lat - dLat || li.bbox.minLat > lat + dLat
                || li.bbox.maxLon < lon - dLon || li.bbox.minLon > lon + dLon);
    }

    /**
     * Quads (triangle strips, metres east/north of start) of the layers shown around the start
     * position at the zoom; null entries for the others.
     */
    public static FloatBuffer[] buildBuffers(PictureTextureCache cache, float startLat, float startLon, float maxDistance, int scaleOrder) {
        MapLayerInfo[] ls = cache.layers;
        FloatBuffer[] quad = new FloatBuffer[ls.length];
        double[] m = new double[2];
        double[] off = new double[2];
        for (int i = 0; i < ls.length; i++) {
            MapLayerInfo li = ls[i];
            if (!isShown(li, startLat, startLon, maxDistance, scaleOrder)) continue;
            // off receives the first reference point in metres from the start; a true result from
            // computeXYMeters skips the layer.
            if (NavItem.computeXYMeters(startLat, startLon, li.lat1, li.lon1, off)) continue;
            float[] v = new float[4 * 3];
            // Strip order matches texCoord; z stays 0.
            double[][] corners = { { li.cropX0, li.cropY1 }, { li.cropX0, li.cropY0 }, { li.cropX1, li.cropY1 }, { li.cropX1, li.cropY0 } };
            for (int c = 0; c < 4; c++) {
                pixelToMetres(li, corners[c][0], corners[c][1], m);
                v[3 * c] = (float) (off[0] + m[0]);
                v[3 * c + 1] = (float) (off[1] + m[1]);
            }
            quad[i] = toBuffer(v);
        }
        return quad;
    }

    /** Decodes the pictures of the shown quads (within the texture limit) and frees the others. */
    public static void prepareBuffers(PictureTextureCache cache, FloatBuffer[] quad) {
        MapLayerInfo[] ls = cache.layers;
        Bitmap[] bms = cache.bitmaps;
        // Bitmaps belonging to a different layer list are not touched.
        if (bms.length != ls.length) return;
        for (int i = 0; i < ls.length && i < quad.length; i++) {
            if (quad[i] == null) {
                // Dropping the reference lets a picture that is no longer shown be freed; it is
                // decoded again once its quad returns.
                bms[i] = null;
                continue;
            }
            if (bms[i] != null) continue;
            MapLayerInfo li = ls[i];
            try {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                int sample = 1;
                while (li.fullW / sample > cache.textureLimit || li.fullH / sample > cache.textureLimit) sample *= 2;
                opt.inSampleSize = sample;
                Bitmap full = BitmapFactory.decodeFile(li.absPngPath, opt);
                if (full == null) continue;
                // The crop is scaled to the sampled bitmap, then clamped to stay inside it and to
                // be at least 1 pixel.
                int x0 = (int) (li.cropX0 / sample), y0 = (int) (li.cropY0 / sample);
                int w = Math.max(1, Math.min(full.getWidth() - x0, (int) ((li.cropX1 - li.cropX0) / sample)));
                int h = Math.max(1, Math.min(full.getHeight() - y0, (int) ((li.cropY1 - li.cropY0) / sample)));
                Bitmap crop = (x0 == 0 && y0 == 0 && w == full.getWidth() && h == full.getHeight())
                        ? full : Bitmap.createBitmap(full, x0, y0, w, h);
                bms[i] = crop;
                // Makes the next draw() upload the new bitmap.
                cache.texturesValid = false;
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

    // --- requests ----------------------------------------------------------------------------

    public final void setScale(float scaleDiameterGL, float scaleDiameterMetre, int scaleOrder) {
        this.scaleDiameterGL = scaleDiameterGL;
        this.scaleDiameterMetre = scaleDiameterMetre;
        this.scaleOrder = scaleOrder;
        startLatLon[0] = -1e6;
        startLatLon[1] = -1e6;
    }

    public final void requestLoad(float lat, float lon, float maxDistance, int scaleOrder) {
        // An unknown position or a radius of at most 0.1 m starts nothing; otherwise every call
        // starts its own BufferBuildThread.
        if (lat == -1e6f || maxDistance <= 0.1f) return;
        lastLat = lat;
        lastLon = lon;
        lastMaxDistance = maxDistance;
        this.scaleOrder = scaleOrder;
        new BufferBuildThread(this, lat, lon, maxDistance, scaleOrder).start();
    }

    public final void update(float lat, float lon, float maxDistance, int scaleOrder) {
        requestLoad(lat, lon, maxDistance, scaleOrder);
    }

    /** Requests new quads once the centre moved farther than minMoved [m] from the last request. */
    public final void requestLoadIfMoved(float lat, float lon, float maxDistance, float minMoved, int scaleOrder) {
        // A true result from updateIfMoved means no new request.
        if (NavItem.updateIfMoved(lat, lon, startLatLon, minMoved)) return;
        requestLoad(lat, lon, maxDistance, scaleOrder);
    }

    /** Builds the quads again around the last requested position. */
    public final void refresh() {
        if (lastLat != -1e6f) requestLoad(lastLat, lastLon, lastMaxDistance, scaleOrder);
    }

    /** The pictures or their settings may have changed: scans the picture folder again. */
    public final void loadPreferences() {
        new DataFileScanThread(this).start();
    }

    /** The GL context was lost: textures are made again from the kept pictures. */
    public final void resetTextures(GL10 gl) {
        // The old names belonged to the lost context, so they are dropped without
        // glDeleteTextures. When bitmaps is not empty, the length change makes loadTextures
        // generate new ones.
        textures = new int[0];
        texturesValid = false;
    }

    // --- drawing -----------------------------------------------------------------------------

    private void loadTextures(GL10 gl) {
        Bitmap[] bms = bitmaps;
        // A changed slot count deletes and regenerates all names; otherwise the same names are
        // refilled. Either way, every non-null bitmap is uploaded again.
        if (textures.length != bms.length) {
            if (textures.length > 0) gl.glDeleteTextures(textures.length, textures, 0);
            textures = new int[bms.length];
            if (bms.length > 0) gl.glGenTextures(bms.length, textures, 0);
            for (int i = 0; i < bms.length; i++) if (bms[i] != null) loadTexture(gl, i, bms[i]);
        } else {
            for (int i = 0; i < bms.length; i++) if (bms[i] != null) loadTexture(gl, i, bms[i]);
        }
        texturesValid = true;
    }

    private void loadTexture(GL10 gl, int i, Bitmap bm) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[i]);
        // Linear filtering without mipmaps, and edge clamping so border texels do not wrap to the
        // opposite side.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bm, 0);
    }

    /** Draws the shown pictures around the map centre (lat, lon), turned by the map bearing. */
    public final void draw(GL10 gl, float lat, float lon, float bearing) {
        // mSetInUse is read once, so a switch during drawing cannot mix two sets.
        int use = mSetInUse;
        if (use < 0 || scaleDiameterMetre <= 0) return;
        BufferSet set = bufferSets[use];
        FloatBuffer[] quad;
        float sLat, sLon;
        // The quad array and start position of the set are read together under the bufferSets
        // lock.
        synchronized (bufferSets) {
            quad = set.quad;
            sLat = set.startLat;
            sLon = set.startLon;
        }
        if (quad == null) return;
        if (!texturesValid) loadTextures(gl);
        MapLayerInfo[] ls = layers;
        int[] idx = layerIndexes;
        // drawXY is the set's start position in metres east and north of the map centre.
        NavItem.computeXYMeters(lat, lon, sLat, sLon, drawXY);
        float k = scaleDiameterGL / scaleDiameterMetre;
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glPushMatrix();
        // Vertices are scaled by k, moved by the start offset, and then turned by bearing around
        // the map centre. Example: k = 2 / 20000 = 0.0001, and a start 5000 m east gives a shift
        // of 0.5 GL units.
        gl.glRotatef(bearing, 0, 0, 1);
        gl.glTranslatef((float) drawXY[0] * k, (float) drawXY[1] * k, 0);
        gl.glScalef(k, k, 1);
        for (int i = 0; i < quad.length && i < ls.length && i < idx.length; i++) {
            int t = idx[i];
            // Skips layers without a quad, texture or bitmap, and tolerates arrays of different
            // lengths from an earlier scan.
            if (quad[i] == null || t < 0 || t >= textures.length || bitmaps.length <= i || bitmaps[i] == null) continue;
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[t]);
            // The white color carries the layer's alpha, which the default texture environment
            // multiplies into the picture.
            gl.glColor4f(1, 1, 1, ls[i].alpha);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, ls[i].texCoord);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, quad[i]);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        }
        gl.glPopMatrix();
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
        if (status == 1) {
            status = 0;
            GlScreenRenderer.requestRenderIfDirty();
        }
    }
}
