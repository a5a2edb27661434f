/*
 * Builds the text shown for navigation items and draws the next-waypoint label as a textured
 * rectangle over an optional shaded background. setBounds must run first: it stores the rectangle,
 * registers its touch area with the MapTouchHandler and works out how much of the bitmap's width
 * to show, and setFrame may later shrink it. refreshLabelTexture renders the route and NAV1/NAV2
 * names from RouteManager and NavigationState into a bitmap and uploads it as a GL texture. draw
 * calls it whenever refreshTextLabel is set, then blends the background and the texture. The
 * highlight start time is static, so startHighLight affects every label at once.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;
import android.os.SystemClock;

import gps.ils.vor.glasscockpit.tools.MapTouchHandler;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.RouteManager;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import geo.NavItem;

/**
 * The next-waypoint label of the screens and the label texts of navigation items on the maps and in
 * route profiles (older form: OpenGLSelectedWptsLabel). Below: the label texts, then the label itself.
 */
public final class NavLabelDrawer {

    /**
     * The text shown for an item: its name, else its ICAO code, else its notes (some waypoints have
     * only notes or a code).
     */
    public static String primaryLabel(NavItem item) {
        // Each field must be non-null, since isEmpty is called on it. The notes are returned even
        // when empty, so an item with all three fields empty gets an empty label.
        if (!item.name.isEmpty())
            return item.name;

        if (!item.icao.isEmpty())
            return item.icao;

        return item.notes;
    }

    /**
     * Name of a route waypoint, found the same way as its map label.
     */
    public static String getLabel(NavItem item) {
        // Delegates entirely, so a route waypoint's name and its map label cannot differ.
        return primaryLabel(item);
    }

    // ---- The next-waypoint label: route and NAV1/NAV2 names drawn from a 1024x128 bitmap texture
    // over a shaded rectangle that is also a touch area (action 6).

    private static final int BITMAP_WIDTH = 1024;
    /**
     * The bitmap is 8:1, and setBounds scales texture coordinates against this ratio.
     */
    private static final int BITMAP_HEIGHT = 128;
    private static final long HIGHLIGHT_TIME = 4000; // In ms
    /**
     * Static and shared by all labels. With the start left at 0, the highlight can only show in
     * the first 4 s of elapsed realtime.
     */
    private static long mHighlightStartTime = 0;

    private MapTouchHandler touchEngine;
    /**
     * Stays -1 until setBounds registers the touch action. draw compares it with
     * MapTouchHandler.getTappedId() to give a tapped label its own colour.
     */
    private int eventId = -1;
    /**
     * X1/Y1 is the lower-left corner and X2/Y2 the upper-right; draw maps the bitmap's top row to
     * Y2.
     */
    private float X1, Y1, X2, Y2;
    private final GLShape mBackground = new GLShape();
    private FloatBuffer labelTriangles;
    private FloatBuffer labelTextureBuffer;
    /**
     * Texture name produced by refreshLabelTexture. While it is -1, draw shows no text.
     */
    public int[] textures = {-1};
    /**
     * Horizontal texture coordinate used at the rectangle's right edge, so the text keeps its
     * aspect instead of being stretched.
     */
    private float textureWidth = 1;
    private float frameLineWidth;
    private boolean framed;

    private float leftSpace;
    private float routeFontSize;
    private float navNameFontSize;
    private float navNotesFontSize;
    private float rowSpace;
    private boolean routeNavActive;
    public boolean shadeBackground = false;
    /** Colour of the shading (the screen's background); black when not set. */
    public ColorRgba fillBackground = null;
    /**
     * Other threads set this flag to ask for a rebuild. draw checks it on the GL thread.
     */
    public volatile boolean refreshTextLabel = false;

    public NavLabelDrawer(final Context context, MapTouchHandler touchEngine) {
        this.touchEngine = touchEngine;
    }

    /** The label shows the highlight colour for 4 s from now (while shaded). */
    public static void startHighLight() {
        mHighlightStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Left edge for a label at height y beside the compass: right of the dial's circle at that height
     * plus the margin, and never left of x.
     */
    public static float computeArcEdge(float x, float y, CompassRenderer compass, float margin) {
        // Worked example: radius 1, centre (0,0), y=0.6 gives dy=0.6 and a circle edge at
        // sqrt(1-0.36)=0.8, so margin 0.1 returns max(x, 0.9). When |dy| >= r the row clears the
        // dial, x comes back unchanged, and no negative square root is taken.
        float r = compass.getRadius();
        float dy = y - compass.getCenterY();
        if (Math.abs(dy) >= r)
            return x;
        float edge = compass.getCenterX() + (float) Math.sqrt(r * r - dy * dy) + margin;
        return Math.max(x, edge);
    }

    /** Label rectangle (GL units) and its touch area; the texture keeps the text's aspect. */
    public void setBounds(float x1, float y1, float x2, float y2) {
        X1 = x1;
        Y1 = y1;
        X2 = x2;
        Y2 = y2;
        // Each call registers one more action, so setFrame removes the previous one before calling
        // this again.
        eventId = touchEngine.addAction(X1, X2, Y1, Y2, MapTouchHandler.NAV_INFO); // left, right, bottom, top (the region's order)

        // The rectangle's aspect is divided by the bitmap's 8:1 aspect. A rectangle 2 wide and 0.5
        // high has aspect 4, giving 4/1024*128 = 0.5, so only the left half of the bitmap is
        // shown, at its true proportions. An inverted rectangle gives a negative value, which is
        // reset to the full width.
        textureWidth = ((X2 - X1) / (Y2 - Y1) / BITMAP_WIDTH) * BITMAP_HEIGHT;
        if (textureWidth < 0)
            textureWidth = 1;

        // Room for four x,y,z vertices. The background strip is rebuilt on every call.
        float[] a = new float[4 * 3];
        mBackground.clear();
        mBackground.addStripRectangle(a, X1, Y1, X2, Y2);
        mBackground.makeFloatBuffer(a);
    }

    /**
     * The screen's label group: with a colour slot the label stands in a coloured frame, so its text
     * keeps one frame line width off the edges; the rectangle stays inside the visible area.
     */
    public void setFrame(String prefix, int colorSlot, float lineWidth, float maxX, float maxY) {
        framed = colorSlot >= 0;
        frameLineWidth = lineWidth;
        // The rectangle is clipped to ±maxX and ±maxY. When framed, its sides are then pulled in
        // by one frame line width.
        float x1 = Math.max(X1, -maxX), x2 = Math.min(X2, maxX);
        float y1 = Math.max(Y1, -maxY), y2 = Math.min(Y2, maxY);
        if (framed) {
            x1 += frameLineWidth;
            x2 -= frameLineWidth;
        }
        // It is rebuilt only when the clipped rectangle is non-empty and actually differs. The old
        // touch action is removed first so the area is not registered twice.
        if (x2 > x1 && y2 > y1 && (x1 != X1 || x2 != X2 || y1 != Y1 || y2 != Y2)) {
            touchEngine.removeActionsWithId(eventId);
            setBounds(x1, y1, x2, y2);
        }
    }

    private void setFontSizes() {
        // With a route the bitmap holds three rows (route name, NAV1, then NAV2 or notes). Without
        // one it holds two rows of larger text.
        routeNavActive = RouteManager.isRouteActive();
        leftSpace = 16;
        if (routeNavActive) {
            routeFontSize = 45.070423F;
            navNameFontSize = 40;
            navNotesFontSize = 30.476192F;
            rowSpace = 8 / 3.125F;
        } else {
            routeFontSize = 0;
            navNameFontSize = 50;
            navNotesFontSize = 45.070423F;
            rowSpace = 16 / 1.875F;
        }
    }

    private static String wptNameWithIcao(NavItem wpt) {
        // For waypoints, temporary waypoints and runways the code is appended to the name unless
        // the name already contains it: name "ABC 1" with code "XYZ" gives "ABC 1 XYZ". trim drops
        // the space when the name is empty. All other item types use primaryLabel.
        if (wpt.itemType == NavItem.ITEMTYPE_WPT || wpt.itemType == NavItem.ITEMTYPE_TWPT || wpt.itemType == NavItem.ITEMTYPE_RWY) {
            if (wpt.icao.isEmpty())
                return wpt.name.isEmpty() ? wpt.notes : wpt.name;
            if (wpt.name.contains(wpt.icao))
                return wpt.name;
            return (wpt.name + " " + wpt.icao).trim();
        }
        return primaryLabel(wpt);
    }

    private static String wptNotesWithIcao(NavItem wpt, String name) {
        // Joins the code and the notes for the second row. trim drops the separating space when
        // either part is empty, and a case-insensitive match with the first row suppresses the
        // repeat.
        String s = (wpt.icao + " " + wpt.notes).trim();
        if (s.equalsIgnoreCase(name))
            return ""; // The name already contains the notes text
        return s;
    }

    /** Draws the shaded background and the text (the texture is rebuilt first when marked stale). */
    public void draw(GL10 gl) {
        // Rebuilding here keeps every GL texture call on the render thread.
        if (refreshTextLabel)
            refreshLabelTexture(gl);

        gl.glEnable(GL10.GL_BLEND);
        // A tapped label always gets the tap colour. Otherwise only a shaded label gets a
        // background: the highlight colour for 4 s after startHighLight, then the fill colour.
        if (eventId == MapTouchHandler.getTappedId()) {
            mBackground.drawStrip(gl, 247f / 256f, 200f / 256f, 29f / 256f, 0.9f);
        } else if (shadeBackground) {
            if (SystemClock.elapsedRealtime() - mHighlightStartTime > HIGHLIGHT_TIME)
                if (fillBackground != null)
                    mBackground.drawStrip(gl, fillBackground.r, fillBackground.g, fillBackground.b, 0.80f);
                else
                    mBackground.drawStrip(gl, 0, 0, 0, 0.80f);
            else
                mBackground.drawStrip(gl, 1f / 2f, 0.3f, 0.1f, 0.9f);
        }
        // Text needs both the texture and GlScreenRenderer's shared index buffer. Blending is
        // still switched off before returning, undoing the glEnable above.
        if (textures[0] == -1 || GlScreenRenderer.mLabelIndexBuffer == null) {
            gl.glDisable(GL10.GL_BLEND);
            return;
        }

        gl.glEnable(GL10.GL_TEXTURE_2D);
        // RGB_565 bitmap: with GL_ONE blending its black adds nothing, only the text shows.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // Under the default modulate texture environment the source alpha becomes 0, so this blend
        // adds the texture's RGB onto whatever is already drawn.
        gl.glColor4f(1, 1, 1, 0);
        // Vertex order is top-left, top-right, bottom-left, bottom-right, matching the strip order
        // and the texture coordinates below.
        float[] v = {X1, Y2, 0f, X2, Y2, 0f, X1, Y1, 0f, X2, Y1, 0f};
        float[] t = {0f, 0f, textureWidth, 0f, 0f, 1f, textureWidth, 1f};
        // New direct buffers are built every frame from the current bounds and textureWidth.
        labelTriangles = toBuffer(v);
        labelTextureBuffer = toBuffer(t);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, labelTextureBuffer);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, labelTriangles);
        gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, GlScreenRenderer.mLabelIndexBufferLength, GL10.GL_UNSIGNED_BYTE, GlScreenRenderer.mLabelIndexBuffer);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
    }

    private static FloatBuffer toBuffer(float[] a) {
        // Direct buffer in native byte order with four bytes per float, the form GL pointer calls
        // read. The position is reset to 0 so reading starts at the first value.
        ByteBuffer vbb = ByteBuffer.allocateDirect(a.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = vbb.asFloatBuffer();
        fb.put(a);
        fb.position(0);
        return fb;
    }

    /**
     * Draws the route name and the NAV1 (and NAV2) names into a bitmap and loads it as the label's
     * texture; also after the GL surface was created again. A failed bitmap allocation keeps the old
     * texture and the refresh flag.
     */
    public void refreshLabelTexture(GL10 gl) {
        Bitmap bitmap;
        try {
            // A new bitmap is allocated on every refresh and recycled after upload.
            bitmap = Bitmap.createBitmap(BITMAP_WIDTH, BITMAP_HEIGHT, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError e) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        setFontSizes();
        // The flag is cleared only after allocation succeeds, so after a failure draw tries again
        // on the next frame.
        refreshTextLabel = false;
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setLetterSpacing(0.03f);

        // y is the text baseline in bitmap pixels, so the rows stack by adding font sizes and row
        // spaces. The route name's baseline is navNameFontSize, and NAV1's is 2*navNameFontSize +
        // rowSpace.
        if (routeNavActive) {
            String name1 = wptNameWithIcao(NavigationState.nav1);
            paint.setColor(GlScreenRenderer.COLOR_ROUTE_INT);
            paint.setTextSize(routeFontSize);
            canvas.drawText(RouteManager.getName(), leftSpace, navNameFontSize, paint);
            paint.setColor(GlScreenRenderer.COLOR_NAV1_INT);
            paint.setTextSize(navNameFontSize);
            canvas.drawText(name1, leftSpace, navNameFontSize + navNameFontSize + rowSpace, paint);
            if (NavigationState.isNav2Active()) {
                paint.setColor(GlScreenRenderer.COLOR_NAV2_INT);
                paint.setTextSize(navNotesFontSize);
                canvas.drawText(wptNameWithIcao(NavigationState.nav2), leftSpace, navNameFontSize + navNameFontSize + navNotesFontSize + rowSpace * 2f, paint);
            } else if (!NavigationState.nav1.notes.isEmpty() && !NavigationState.nav1.notes.equalsIgnoreCase(name1)) {
                paint.setTextSize(navNotesFontSize);
                canvas.drawText(NavigationState.nav1.notes, leftSpace, navNameFontSize + navNameFontSize + navNotesFontSize + rowSpace * 2f, paint);
            }
        } else {
            paint.setColor(GlScreenRenderer.COLOR_NAV1_INT);
            paint.setTextSize(navNameFontSize);
            if (NavigationState.isNav2Active()) {
                // With NAV2 active, the prefixes "1: " and "2: " tell the rows apart, and the
                // second row is drawn smaller.
                canvas.drawText("1: " + wptNameWithIcao(NavigationState.nav1), leftSpace, navNameFontSize, paint);
                paint.setColor(GlScreenRenderer.COLOR_NAV2_INT);
                paint.setTextSize(navNotesFontSize);
                canvas.drawText("2: " + wptNameWithIcao(NavigationState.nav2), leftSpace, navNameFontSize + navNotesFontSize + rowSpace, paint);
            } else {
                String name = wptNameWithIcao(NavigationState.nav1);
                // Worked example: at size 50 and rowSpace 16/1.875 ≈ 8.53, the name's baseline is
                // about 54.3 and the notes' baseline about 50+45.07+12.8 ≈ 107.9. Both fit inside
                // the 128-pixel height.
                canvas.drawText(name, leftSpace, navNameFontSize + rowSpace * 0.5f, paint);
                paint.setTextSize(navNotesFontSize);
                canvas.drawText(wptNotesWithIcao(NavigationState.nav1, name), leftSpace, navNameFontSize + navNotesFontSize + rowSpace * 1.5f, paint);
            }
        }

        // The previous texture is deleted before a new name is generated, so repeated refreshes do
        // not pile up textures.
        if (textures[0] != -1)
            gl.glDeleteTextures(1, textures, 0);
        gl.glGenTextures(1, textures, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // Clamping keeps textureWidth values above 1 from wrapping back to the bitmap's left edge.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        // texImage2D has already uploaded the pixels, so the bitmap's memory can be freed at once.
        bitmap.recycle();
    }
}
