/*
 * Renders preview images of airspace styles offscreen with OpenGL ES 1.x through an EGL pbuffer,
 * then saves each one as a PNG with rounded corners in the airspace thumbnails folder.
 * startGenerationIfNeeded checks preference flags and the folder contents, and hands the work to
 * an AirspaceThumbsUpdater thread guarded by a static flag. generateThumbnails sets up the GL
 * context and shared textures once, then calls renderThumbnail for each style from buildEntries.
 * renderThumbnail draws the fill and outline, reads the pixels back, and writes the file. It
 * depends on the context and projection that generateThumbnails has made current. thumbnailFile
 * derives a file path from an item's type and class.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Log;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.tools.GeometryUtil;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.OffsetPolyline;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class AirspaceThumbRenderer {

    private static final String TAG = "AirspaceThumbRenderer";

    /**
     * Preference key for a boolean flag; a missing value reads as true, so a fresh install
     * regenerates.
     */
    public static final String PREF_THUMBS_DIRTY = "airspaceThumbsDirty";

    /**
     * Preference key holding the thumbnail version that was stored last. If it differs from
     * THUMB_VERSION, the thumbnails are built again.
     */
    private static final String PREF_THUMBS_VERSION = "airspaceThumbsVersion";

    private static final int THUMB_VERSION = 1;

    /**
     * Set before the updater thread starts so a second call cannot launch a parallel run. Only
     * resetGenerating clears it.
     */
    private static volatile boolean isGenerating = false;

    public static void resetGenerating() {
        isGenerating = false;
    }

    /**
     * Edge length in pixels of the pbuffer, the viewport and the output bitmap.
     */
    private static final int SIZE = 196;
    private static final float HALF = 0.8f;

    private static final float TEX_SCALE = 7.0f;

    /**
     * Outline width in the -1..1 ortho units, scaled by the style's outline width. With a factor
     * of 2 this gives 0.1638 units, about 16 px on 196 px.
     */
    private static final float OUTLINE_W = 0.0819f;

    /**
     * Width of the stroke band used when a fill is not triangulated, scaled by the style's fill
     * width.
     */
    private static final float FILL_BAND = 0.312f;

    /**
     * Corner radius in bitmap pixels for the rounded mask.
     */
    private static final float CORNER_R = 20f;

    /**
     * Returns true only if every entry was rendered without an exception. Returning false from
     * inside the try still runs the finally block, which releases whatever EGL objects were
     * created.
     */
    public static boolean generateThumbnails(Context context, AirspaceStyles styles) {
        EGL10 egl = null;
        EGLDisplay dpy = null;
        EGLContext ctx = null;
        EGLSurface pb = null;

        String dir = DataFolders.getAirspaceThumbnailsDir();
        if (AppUtils.isNullOrEmpty(dir)) return false;
        // The result is ignored; if the folder cannot be made, each PNG write fails on its own
        // inside renderThumbnail.
        new File(dir).mkdirs();

        boolean ok = false;
        egl = (EGL10) EGLContext.getEGL();
        try {
            dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            // The version array receives the EGL major and minor versions, which are not used
            // here.
            egl.eglInitialize(dpy, new int[2]);

            int[] configAttrs = {
                    EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8,
                    EGL10.EGL_RENDERABLE_TYPE, 1,
                    EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                    EGL10.EGL_NONE };
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            // Only the first matching config is requested. It must be RGBA8 and pbuffer-capable so
            // that glReadPixels returns full alpha.
            if (!egl.eglChooseConfig(dpy, configAttrs, configs, 1, numConfigs) ||
                    numConfigs[0] == 0) return false;

            // With no attribute list the context is an ES 1.x one, which matches the GL10 calls
            // below.
            ctx = egl.eglCreateContext(dpy, configs[0], EGL10.EGL_NO_CONTEXT, null);
            pb = egl.eglCreatePbufferSurface(dpy, configs[0], new int[] {
                    EGL10.EGL_WIDTH, SIZE, EGL10.EGL_HEIGHT, SIZE, EGL10.EGL_NONE });
            if (ctx == null || pb == null) return false;
            // Everything after this needs the context to be current on this thread. That includes
            // texture creation and renderThumbnail.
            egl.eglMakeCurrent(dpy, pb, pb, ctx);

            GL10 gl = (GL10) ctx.getGL();
            gl.glViewport(0, 0, SIZE, SIZE);
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            // Maps the -1..1 square onto the whole 196 px viewport. The shape paths and the width
            // constants are expressed in these units.
            gl.glOrthof(-1, 1, -1, 1, -1, 1);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glLoadIdentity();

            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnable(GL10.GL_BLEND);
            // Standard alpha blending, so the translucent fills and the textured overlays
            // composite over the transparent clear colour.
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

            int[] texStripe = new int[1];
            int[] texTile = new int[1];
            int[] texDot = new int[1];
            AirspaceMath.createStripeTexture(gl, texStripe);
            AirspaceMath.createTileTexture(gl, texTile);
            AirspaceMath.createDotTexture(gl, texDot);

            // The renderer instance is passed on to renderThumbnail, which in the shown code only
            // calls AirspaceRenderer's static helpers.
            AirspaceRenderer helper = new AirspaceRenderer(context, "", null, null);

            String master = styles.getMasterKey();
            ArrayList<ShapeStyle> entries = buildEntries(styles);
            for (ShapeStyle e : entries) {
                renderThumbnail(gl, helper, e, 0, "", dir, master,
                        texStripe[0], texTile[0], texDot[0]);
                // A style with an activated colour set gets a second image. It uses tag 2 and an
                // "_activated" name suffix, so the stateStyleOf lookup can pick different colours.
                if (e.colorSet.getActivated() != null) {
                    renderThumbnail(gl, helper, e, 2, "_activated",
                            dir, master, texStripe[0], texTile[0], texDot[0]);
                }
            }
            ok = true;
        } catch (Exception ex) {
            Log.e(TAG, "thumbnail generate failed", ex);
        } finally {
            // Teardown is skipped when no display was obtained. Errors here are swallowed so they
            // cannot replace the return value.
            if (dpy != null) {
                try {
                    egl.eglMakeCurrent(dpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                    if (pb != null) egl.eglDestroySurface(dpy, pb);
                    if (ctx != null) egl.eglDestroyContext(dpy, ctx);
                    egl.eglTerminate(dpy);
                } catch (Exception ignore) { }
            }
        }
        return ok;
    }

    /**
     * Regeneration runs when the dirty flag is set, when the version differs, or when the folder
     * is missing or empty. For example, a stored version of -1 forces a run.
     */
    public static void startGenerationIfNeeded(Context context, AirspaceStyles styles) {
        if (isGenerating) return;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean dirty = prefs.getBoolean(PREF_THUMBS_DIRTY, true);
        boolean versionDoesntMatch = THUMB_VERSION != prefs.getInt(PREF_THUMBS_VERSION, -1);

        String dir = DataFolders.getAirspaceThumbnailsDir();
        boolean missingDir = AppUtils.isNullOrEmpty(dir) || !new File(dir).exists();
        // The directory is listed twice. A null listing, which happens when the path is not a
        // readable directory, counts as empty.
        boolean empty = !missingDir && (new File(dir).list() == null || new File(dir).list().length == 0);
        if (!dirty && !missingDir && !empty && !versionDoesntMatch) {
            return;
        }

        isGenerating = true;
        // The work runs on a low-priority background thread, so this call returns at once.
        Thread releaseTh = new AirspaceThumbsUpdater(context, styles, prefs);
        releaseTh.setPriority(Thread.MIN_PRIORITY);
        releaseTh.start();
    }

    /**
     * Returns null when no thumbnails folder is configured. The name it builds always starts with
     * the fixed prefix shown below.
     */
    public static File thumbnailFile(AirspaceItem item, boolean activated) {
        String dir = DataFolders.getAirspaceThumbnailsDir();
        if (AppUtils.isNullOrEmpty(dir)) return null;
        int classIndex;
        int t = item.type;
        int cls = item.airspaceClass;
        String masterKey = AirspaceStyles.DEFAULT_MASTER_KEY;
        String suff = "";
        // A control zone only counts as one when its type is 2; the isCTR flag is ignored for
        // other types.
        boolean ctr = (t == 2) && item.isCTR;
        if (ctr) suff = "ctr";
        else switch (t) {
            case 2:
                // Classes outside 0..8 are treated as 0. Class 8 maps to the ATZ name, and any
                // other class c maps to "Class" + (c - 1); for example, class 3 gives "Class2".
                if ((cls < 0) || (cls >= 9)) cls = 0;
                if (cls == 8)
                    suff = "ClassATZ";
                else {
                    classIndex = cls - 1;
                    suff = "Class" + classIndex;
                }
                break;

            case 4: suff = "tmz"; break;

            case 5: suff = "rmz"; break;

            case 1:
                // The class is taken relative to 20 and clamped to 0..9, then 20 is added back.
                // Class 23 gives "zodan23", while class 5 gives -15, which becomes "zodan20".
                classIndex = cls - 20;
                if ((classIndex < 0) || (classIndex >= 10)) classIndex = 0;
                classIndex += 20;
                suff = "zodan" + classIndex;
                break;

            case 12: suff = "notam"; break;

            case 7:
                // Type 7 uses class 1401 to tell the two variants apart; any other class gives
                // "fir".
                suff = (cls == 1401) ? "fis" : "fir";
                break;

            case 8: suff = "para"; break;

            case 11: suff = "glider"; break;

            case 6: suff = "park"; break;

            case 9: suff = "golf"; break;

            case 10: suff = "ara"; break;

            case 3: suff = "pattern"; break;

            default: suff = "undef"; break;
        }
        String nameSuff = activated ? "_activated" : "";
        return new File(dir, "FIFAllMaps3_all_" + suff + nameSuff + ".png");
    }

    /**
     * Builds 32 entries: 9 controlled classes, the control zone, 10 zodan styles and 12 single
     * styles. Each entry pairs a style with a shape index for makeShapePath. Only controlled class
     * 8 uses shape 2 in the first loop.
     */
    public static ArrayList<ShapeStyle> buildEntries(AirspaceStyles styles) {
        ArrayList<ShapeStyle> list = new ArrayList<>();
        for (int c = 0; c < 9; c++)
            list.add(new ShapeStyle(styles.controlled[c],
                    c == 8 ? 2 : 1));
        list.add(new ShapeStyle(styles.ctr, 1));
        for (int z = 0; z < 10; z++)
            list.add(new ShapeStyle(styles.zodan[z], 0));
        list.add(new ShapeStyle(styles.tmz, 0));
        list.add(new ShapeStyle(styles.rmz, 0));
        list.add(new ShapeStyle(styles.notam, 2));
        list.add(new ShapeStyle(styles.park, 0));
        list.add(new ShapeStyle(styles.para, 2));
        list.add(new ShapeStyle(styles.golf, 0));
        list.add(new ShapeStyle(styles.ara, 0));
        list.add(new ShapeStyle(styles.glider, 0));
        list.add(new ShapeStyle(styles.undefined, 0));
        list.add(new ShapeStyle(styles.firFis[0], 1));
        list.add(new ShapeStyle(styles.firFis[1], 1));
        list.add(new ShapeStyle(styles.pattern, 3));
        return list;
    }

    /**
     * Needs a current GL context that has the orthographic projection, the vertex array and
     * blending already set up. The output name is dir/masterKey_typeKey plus nameSuff and ".png".
     */
    public static void renderThumbnail(GL10 gl, AirspaceRenderer rnd, ShapeStyle e,
            int tag, String nameSuff, String dir, String masterKey,
            int texStripe, int texTile, int texDot) {
        gl.glClearColor(0f, 0f, 0f, 0f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        AirspaceStyle cs = e.colorSet;
        int shapeType = e.shape;
        // A throwaway item carrying only the colour set, the tag and proximity 1. It lets
        // stateStyleOf pick the state colours as it would for a real item.
        AirspaceItem proto = new AirspaceItem();
        proto.colorSet = cs;
        proto.tag = tag;
        proto.proximity = 1;
        AirspaceStateStyle rs = cs.stateStyleOf(proto);

        // When no state style is found, the image is saved fully transparent apart from the corner
        // mask.
        if (rs != null) {
            int type = cs.getFillStyle(proto.tag);
            // Fill style 0 means no fill. Even styles 2..10 are filled by triangulation; others,
            // or a failed triangulation, fall back to a band of strokes along the outline.
            if (cs.hasFill() && (type != AirspaceStyles.WITHOUT_FILL))
            {
                // Only the full-fill styles try triangulation. Line-fill styles go straight to the
                // stroke band.
                boolean contains = (type == AirspaceStyles.FULL_FILL) ||
                                   (type == AirspaceStyles.STRIP_FULL_FILL) ||
                                   (type == AirspaceStyles.TILE_FULL_FILL) ||
                                   (type == AirspaceStyles.DOT_FULL_FILL) ||
                                   (type == AirspaceStyles.GRID_FULL_FILL);
                OffsetPolyline thumbPath = AirspaceRenderer.makeShapePath(shapeType);
                thumbPath.determineTurnDirection();
                thumbPath.computeSegments(thumbPath.turnToLeft);
                GLShape fillShape = new GLShape();
                ArrayList triList = null;
                if (contains) {
                    triList = Triangulator.triangulate(thumbPath);
                }
                if (triList != null) {
                    fillShape.setTriangles(triList);
                    fillShape.isTessOk = true;
                } else {
                    // A fill width of 1 gives a band 0.312 units wide along the inside of the
                    // outline.
                    float fillBand = FILL_BAND * cs.getFillWidth();
                    AirspaceRenderer.buildSolidStrokes(fillShape, thumbPath, fillBand);
                }
                float angle = 0;
                boolean intersecting = false;
                int handle = -1;
                switch (type) {
                    case AirspaceStyles.STRIP_LINE_FILL:
                    case AirspaceStyles.STRIP_FULL_FILL:
                        handle = texStripe;
                        angle = cs.getStripeAngleDeg();
                        break;
                    case AirspaceStyles.TILE_LINE_FILL:
                    case AirspaceStyles.TILE_FULL_FILL:
                        handle = texTile;
                        angle = cs.getTileAngleDeg();
                        break;
                    case AirspaceStyles.DOT_LINE_FILL:
                    case AirspaceStyles.DOT_FULL_FILL:
                        handle = texDot;
                        angle = cs.getDotAngleDeg();
                        break;
                    case AirspaceStyles.GRID_LINE_FILL:
                    case AirspaceStyles.GRID_FULL_FILL:
                        handle = texStripe;
                        intersecting = true;
                        angle = cs.getStripeAngleDeg();
                        break;
                }
                // A handle is chosen only for the textured styles. The plain fill styles keep -1
                // and take the solid-colour branch.
                if (handle >= 0) {
                    final float AL = rs.fill.a;
                    float al2 = AL;
                    if (al2 > 0.0f) {
                        // Brightens any non-zero alpha by two thirds of the distance left to
                        // opaque, so the small preview reads clearly. For example, 0.4 becomes 0.4
                        // + 0.6 / 1.5 = 0.8; zero stays fully transparent.
                        al2 += (1.0f - al2) / 1.5f;
                    }
                    fillShape.finishFill();
                    // finishFill must run before this draw. The same fill shape is then drawn with
                    // the chosen texture at the style's angle.
                    AirspaceRenderer.drawTexturedFill(gl, fillShape, rs.fill, al2, handle, 5.3846154f, angle);
                    if (intersecting) {
                        // Grid styles reuse the stripe texture and draw it a second time rotated
                        // by 90 degrees, which makes the crossing lines.
                        AirspaceRenderer.drawTexturedFill(gl, fillShape, rs.fill, al2, handle, 5.3846154f, angle + 90.0f);
                    }
                }
                else {
                    ColorRgba f = rs.fill;
                    float al = f.a;
                    if (al > 0.0f) {
                        // Solid fills are lifted more gently, by one third of the remaining
                        // distance; for example, 0.4 becomes 0.6.
                        al += (1.0f - al) / 3.0f;
                    }
                    gl.glColor4f(f.r, f.g, f.b, al);
                    fillShape.drawFill(gl);
                }
            }
            // The path is rebuilt for the outline, so it does not depend on whether the fill
            // branch ran.
            OffsetPolyline thumbPath = AirspaceRenderer.makeShapePath(shapeType);
            thumbPath.determineTurnDirection();
            thumbPath.computeSegments(thumbPath.turnToLeft);
            GLShape outline = new GLShape();
            double pathLen = 4.0;
            float lineWidth = OUTLINE_W * cs.getOutlineWidth();
            int outlineStyle = cs.getOutlineStyle();
            boolean addOuterLine = false;
            // Uses the style's dash pattern at the scaled width, with no outer line. The path
            // length of 4.0 is passed to buildOutline.
            AirspaceRenderer.buildOutline(outline, thumbPath, lineWidth, outlineStyle, addOuterLine, pathLen);
            outline.drawMode(gl, rs.outline);
        }

        // Waits for all drawing to finish before the pixels are read back from the pbuffer.
        gl.glFinish();
        ByteBuffer buf = ByteBuffer.allocateDirect(SIZE * SIZE * 4).order(ByteOrder.nativeOrder());
        gl.glReadPixels(0, 0, SIZE, SIZE, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buf);
        // GL rows come bottom-up in RGBA; flip them and pack into ARGB
        int[] px = new int[SIZE * SIZE];
        int rowLen = SIZE * 4;
        for (int y = 0; y < SIZE; y++) {
            int src = y * rowLen;
            // GL row 0 is the bottom of the image. It goes to bitmap row 195, and row 195 goes to
            // bitmap row 0.
            int dst = (SIZE - 1 - y) * SIZE;
            for (int x = 0; x < SIZE; x++) {
                int i = src + x * 4;
                // The bytes arrive as R, G, B, A at offsets i..i+3 and are repacked as A<<24 |
                // R<<16 | G<<8 | B to match ARGB_8888.
                px[dst + x] = ((buf.get(i + 3) & 255) << 24)
                        | ((buf.get(i) & 255) << 16)
                        | ((buf.get(i + 1) & 255) << 8)
                        | (buf.get(i + 2) & 255);
            }
        }
        Bitmap orig = Bitmap.createBitmap(px, SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Bitmap rounded = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas rc = new Canvas(rounded);
        Paint rp = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Paints an opaque rounded rectangle that acts as the mask. Its colour does not matter,
        // only its coverage.
        rc.drawRoundRect(new RectF(0, 0, SIZE, SIZE), CORNER_R, CORNER_R, rp);
        // SRC_IN keeps the rendered pixels only where the mask is drawn, so the four corners
        // become transparent.
        rp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        rc.drawBitmap(orig, 0, 0, rp);
        StringBuilder fname = new StringBuilder();
        GeometryUtil.appendParts(fname, dir, "/", masterKey, "_");
        String fileName = fname.append(cs.getTypeKey()).append(nameSuff).append(".png").toString();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileName);
            // PNG is lossless, so the quality value has no effect. A write failure is only printed
            // and the loop goes on to the next entry.
            rounded.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignore) {
                }
            }
        }
        // Both bitmaps are freed right away, because this runs once per entry and per activated
        // variant.
        orig.recycle();
        rounded.recycle();
    }
}
