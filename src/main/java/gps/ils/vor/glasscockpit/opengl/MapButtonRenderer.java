/*
 * Draws map buttons and similar labels as single textured quads cut from one atlas texture shared
 * by all instances. loadGlTexture must run on the GL thread before any draw, so the shared texture
 * name is valid. setAreaAndRegisterTouch or setBounds places the quad; for the left and right
 * map-button types the first also registers a touch area, and draw compares that area's id with
 * the tapped id to tint the button. The static preference read by loadPreferences, together with
 * the route status, decides whether map buttons draw at all and which atlas cells they show.
 * Vertex and texture-coordinate buffers are built on first use and rebuilt only when the bounds or
 * the atlas region change.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import gps.ils.vor.glasscockpit.R;

import gps.ils.vor.glasscockpit.tools.MapTouchHandler;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws one textured quad per instance, taken from a shared atlas texture; labelType chooses the
 * atlas region, the blend mode and whether a touch area is registered.
 */
public final class MapButtonRenderer {
    /**
     * Preference values stored under PREF_MAP_BUTTONS; they limit what the map buttons may show.
     */
    public static final int NOTHING = 0;
    public static final int SCALE = 1;
    public static final int PREV_NEXT = 2;
    public static final int SCALE_OR_PREV_NEXT = 3;
    /**
     * labelType values. TYPE_TRIAL shares the number 2 with PREV_NEXT, but labelType is compared
     * only with TYPE_ constants and the preference only with the first four.
     */
    public static final int TYPE_TRIAL = 2;
    public static final int TYPE_LEFT_MAP_BUTTON = 3;
    public static final int TYPE_RIGHT_MAP_BUTTON = 4;
    public static final int TYPE_MENU = 5;
    /**
     * Return values of getMapButtonMode: what the two map buttons display this frame.
     */
    public static final int SHOW_NOTHING = 0;
    public static final int SHOW_PLUS_MINUS = 1;
    public static final int SHOW_PREV_NEXT = 2;
    public static final int SHOW_RESTORE_ROUTE = 3;
    public static final int DEF_MAP_BUTTONS = SCALE_OR_PREV_NEXT;
    public static final String PREF_MAP_BUTTONS = "mapButtonsPrefs2";
    /**
     * Process-wide and shared by every instance; it changes only in loadPreferences.
     */
    private static int mapButtonsPrefs = DEF_MAP_BUTTONS;
    /**
     * Quad bounds in GL units. updateTriangleBuffer uses X1 and Y1 as left and bottom, X2 and Y2
     * as right and top.
     */
    private float X1 = 0, Y1 = 0, X2 = 0, Y2 = 0;
    /**
     * Bounds of the last vertex build, compared so that an unchanged quad is not rebuilt.
     */
    private float lastTriX1, lastTriX2, lastTriY1, lastTriY2;
    /**
     * Shared by every instance; the constructor fills it with -1 only when it is still null, so
     * later instances keep whatever texture name has been stored there.
     */
    public static int[] textures;
    /**
     * Public and read on every draw, so a change takes effect on the next frame.
     */
    public int labelType = NOTHING;
    private FloatBuffer LabelTextureBuffer;
    private FloatBuffer LabelTriangles;
    /**
     * Region of the last texture build. The null buffer forces the first build; the -1 values
     * record that no region has been built yet.
     */
    private float lastTexLeft = -1, lastTexRight = -1, lastTexBottom = -1, lastTexTop = -1;
    /**
     * Touch action id returned by addAction. It stays -1 until a map-button type registers, so
     * before that draw compares the tapped id with -1.
     */
    private int eventId = -1;
    private MapTouchHandler touchEngine;

    public MapButtonRenderer(MapTouchHandler touchEngine) {
        this.touchEngine = touchEngine;
        if (textures == null) {
            textures = new int[1];
            textures[0] = -1;
        }
    }

    /** Loads the shared atlas texture (map2d: the map buttons and the map object symbols) on the GL thread. */
    public static void loadGlTexture(GL10 gl, Context context) {
        // inScaled false keeps the bitmap at its stored pixel size instead of scaling it to the
        // screen density.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.map2d, options);
        // When decoding fails, the shared name is reset to -1 and no GL texture is generated.
        if (bitmap == null) {
            textures[0] = -1;
            return;
        }
        // Writes a newly generated name into the shared array, replacing any name an earlier load
        // stored there.
        gl.glGenTextures(1, textures, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // Uploads the bitmap as level 0 with no mipmaps, matching the LINEAR minification filter.
        // The bitmap is recycled right after because GL keeps its own copy of the pixels.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
    }

    /**
     * Returns true for every preference value except NOTHING, including values outside the defined
     * constants.
     */
    public static boolean isMapButtonsEnabled() {
        if (mapButtonsPrefs == SCALE_OR_PREV_NEXT)
            return true;
        if (mapButtonsPrefs != NOTHING)
            return true;
        else
            return false;
    }

    /**
     * Maps the stored preference and the route status onto what the two map buttons show; in
     * SCALE_OR_PREV_NEXT, route status 1 or 2 takes priority and zoom buttons appear otherwise.
     */
    public static int getMapButtonMode() {
        switch (mapButtonsPrefs) {
            case PREV_NEXT:
                // Route status 1 maps to SHOW_PREV_NEXT and 2 to SHOW_RESTORE_ROUTE. Any other
                // status hides the buttons in this mode, whereas SCALE_OR_PREV_NEXT falls back to
                // the zoom buttons.
                switch (gps.ils.vor.glasscockpit.tools.RouteOpener.getStatus()) {
                    case 1:
                        return SHOW_PREV_NEXT;
                    case 2:
                        return SHOW_RESTORE_ROUTE;
                    default:
                        return SHOW_NOTHING;
                }
            case SCALE:
                return SHOW_PLUS_MINUS;
            case SCALE_OR_PREV_NEXT:
                switch (gps.ils.vor.glasscockpit.tools.RouteOpener.getStatus()) {
                    case 1:
                        return SHOW_PREV_NEXT;
                    case 2:
                        return SHOW_RESTORE_ROUTE;
                    default:
                        return SHOW_PLUS_MINUS;
                }
            case NOTHING:
                return SHOW_NOTHING;
        }
        // Reached for preference values outside the defined constants, for example a stored "7".
        return SHOW_NOTHING;
    }

    /**
     * The preference is stored as a string; a missing key yields "3", and text that does not parse
     * falls back to DEF_MAP_BUTTONS.
     */
    public static void loadPreferences(SharedPreferences pref) {
        try {
            // "2" gives PREV_NEXT. Text such as "abc" throws NumberFormatException. A non-string
            // value under the key throws ClassCastException from getString. Both are caught.
            String s = pref.getString(PREF_MAP_BUTTONS, "3");
            mapButtonsPrefs = Integer.valueOf(s).intValue();
        } catch (Exception e) {
            mapButtonsPrefs = DEF_MAP_BUTTONS;
        }
    }

    /**
     * Sets colour and blend state per type, refreshes the vertex and texture-coordinate buffers,
     * then draws the quad with the shared atlas and the shared strip index buffer. Only the
     * texture-coordinate array is enabled here, so the caller must already have the vertex array
     * client state enabled for glVertexPointer to take effect.
     */
    public final void draw(GL10 gl) {
        switch (labelType) {
            case TYPE_TRIAL:
                // The trial label draws opaque, with blending off.
                gl.glColor4f(1, 1, 1, 1);
                gl.glDisable(GL10.GL_BLEND);
                break;
            case TYPE_LEFT_MAP_BUTTON:
            case TYPE_RIGHT_MAP_BUTTON:
                // Map buttons with nothing to show draw nothing and leave the GL state untouched.
                if (getMapButtonMode() == SHOW_NOTHING)
                    return;
                gl.glEnable(GL10.GL_BLEND);
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                // The button whose registered touch id matches the currently tapped id is tinted,
                // giving visual feedback while pressed.
                if (eventId == MapTouchHandler.getTappedId()) {
                    gl.glColor4f(0.96484375f, 0.78125f, 0.11328125f, 0.8f);
                } else {
                    gl.glColor4f(1, 1, 1, 0.8f);
                }
                break;
            default:
                // Other types, TYPE_MENU included, blend at full opacity.
                gl.glEnable(GL10.GL_BLEND);
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                gl.glColor4f(1, 1, 1, 1);
        }
        // Texturing is switched on only around this quad and switched off again before returning.
        gl.glEnable(GL10.GL_TEXTURE_2D);
        // Vertices must be current before glVertexPointer reads LabelTriangles below; this call
        // returns early when the bounds have not changed.
        updateTriangleBuffer();
        switch (labelType) {
            case TYPE_TRIAL:
                // Atlas coordinates are normalised; 0.15625 is 10/64 of the width and 0.5 is half
                // the height, so left and right buttons use adjacent 0.0625-wide cells.
                updateTextureBuffer(0, 0.15625f, 0, 0.5f);
                break;
            case TYPE_LEFT_MAP_BUTTON:
                // Both buttons read the same mode, so they always show a matching pair. For
                // SHOW_PLUS_MINUS these are u 0.15625..0.21875 and 0.21875..0.28125, over v
                // 0..0.5.
                switch (getMapButtonMode()) {
                    case SHOW_PREV_NEXT:
                        updateTextureBuffer(0.15625f, 0.21875f, 0.5f, 1);
                        break;
                    case SHOW_RESTORE_ROUTE:
                        updateTextureBuffer(0, 0.0625f, 0.5f, 1);
                        break;
                    case SHOW_PLUS_MINUS:
                    default:
                        updateTextureBuffer(0.15625f, 0.21875f, 0, 0.5f);
                        break;
                }
                break;
            case TYPE_RIGHT_MAP_BUTTON:
                switch (getMapButtonMode()) {
                    case SHOW_PREV_NEXT:
                        updateTextureBuffer(0.21875f, 0.28125f, 0.5f, 1);
                        break;
                    case SHOW_RESTORE_ROUTE:
                        updateTextureBuffer(0.0625f, 0.125f, 0.5f, 1);
                        break;
                    case SHOW_PLUS_MINUS:
                    default:
                        updateTextureBuffer(0.21875f, 0.28125f, 0, 0.5f);
                        break;
                }
                break;
            case TYPE_MENU:
                // The menu cell is twice as wide (0.125) as a button cell and a quarter of the
                // atlas high.
                updateTextureBuffer(0.28125f, 0.40625f, 0.5f, 0.75f);
                break;
            default:
                // Any other labelType, NOTHING included, draws the strip at u 0.9..1.0, v 0..0.5.
                updateTextureBuffer(0.9f, 1.0f, 0, 0.5f);
        }
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // Stride 0 means tightly packed data: two floats per texture coordinate here, three per
        // vertex in the next call.
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, LabelTriangles);
        // Vertex order in LabelTriangles, top-left, top-right, bottom-left, bottom-right, matches
        // the strip order expected from the shared label index buffer.
        gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, GlScreenRenderer.mLabelIndexBufferLength, GL10.GL_UNSIGNED_BYTE,
                GlScreenRenderer.mLabelIndexBuffer);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        // Blend and texturing are disabled on every drawing path so later draws start from a known
        // state.
        gl.glDisable(GL10.GL_BLEND);
    }

    /**
     * Rebuilds the texture-coordinate buffer only when the region changes; the first call always
     * builds it because the buffer is null.
     */
    public final void updateTextureBuffer(float left, float right, float bottom, float top) {
        if (LabelTextureBuffer == null || lastTexLeft != left || lastTexRight != right || lastTexBottom != bottom
                || lastTexTop != top) {
            // Bottom is listed before top here, while the vertices list top first, so the image is
            // flipped vertically relative to v.
            float texture[] = { // Mapping coordinates for the vertices
                    left, bottom,
                    right, bottom,
                    left, top,
                    right, top
            };
            if (LabelTextureBuffer == null) {
                // Four floats of four bytes each; native order is required for GL to read a direct
                // buffer.
                ByteBuffer byteBuf = ByteBuffer.allocateDirect(texture.length * 4);
                byteBuf.order(ByteOrder.nativeOrder());
                LabelTextureBuffer = byteBuf.asFloatBuffer();
            }
            // clear resets position and limit so the four pairs are written from index 0;
            // position(0) then lets GL read from the start.
            LabelTextureBuffer.clear();
            LabelTextureBuffer.put(texture);
            LabelTextureBuffer.position(0);
            lastTexLeft = left;
            lastTexRight = right;
            lastTexBottom = bottom;
            lastTexTop = top;
        }
    }

    /**
     * Skips the rebuild when the bounds match those of the last build, so calling it every frame
     * costs little.
     */
    public final void updateTriangleBuffer() {
        if (LabelTriangles != null && lastTriX1 == X1 && lastTriX2 == X2 && lastTriY1 == Y1 && lastTriY2 == Y2)
            return;
        // Y1 becomes the bottom and Y2 the top, so callers pass the lower y first to get an
        // upright image.
        float left = X1;
        float right = X2;
        float bottom = Y1;
        float top = Y2;
        final float corners[] = { // Vertices according to the order drawn using TRIANGLE_STRIP
                left, top, 0,
                right, top, 0,
                left, bottom, 0,
                right, bottom, 0
        };
        if (LabelTriangles == null) { // float has 4 bytes.
            ByteBuffer byteBuf = ByteBuffer.allocateDirect(corners.length * 4);
            byteBuf.order(ByteOrder.nativeOrder());
            LabelTriangles = byteBuf.asFloatBuffer();
        }
        LabelTriangles.clear();
        LabelTriangles.put(corners); // add the coordinates to the FloatBuffer
        LabelTriangles.position(0); // set the buffer to read the first coordinate
        // Stored after the build, so an identical call next frame returns at the first check.
        lastTriX1 = X1;
        lastTriX2 = X2;
        lastTriY1 = Y1;
        lastTriY2 = Y2;
    }

    /**
     * Only the two map-button types register a touch region; ids 4 and 5 are the actions passed
     * for left and right. Calling this again registers another action and overwrites eventId.
     */
    public final void setAreaAndRegisterTouch(float x1, float y1, float x2, float y2) {
        // The bounds are stored and the vertices built before addAction, so the drawn quad and the
        // registered touch area use the same rectangle.
        X1 = x1;
        Y1 = y1;
        X2 = x2;
        Y2 = y2;
        updateTriangleBuffer();
        // Other types get only the quad; their eventId keeps its previous value.
        switch (labelType) {
            case TYPE_LEFT_MAP_BUTTON:
                // addAction takes x1, x2, y1, y2, which differs from this method's x1, y1, x2, y2
                // order.
                eventId = touchEngine.addAction(x1, x2, y1, y2, MapTouchHandler.LEFT_MAP_BUTTON);
                break;
            case TYPE_RIGHT_MAP_BUTTON:
                eventId = touchEngine.addAction(x1, x2, y1, y2, MapTouchHandler.RIGHT_MAP_BUTTON);
                break;
        }
    }

    /** Moves the quad (the terrain map's buttons, which register no touch area). */
    public final void moveTo(float x1, float y1, float x2, float y2) {
        setBounds(x1, y1, x2, y2);
    }

    /**
     * Same as setAreaAndRegisterTouch without registering any touch action.
     */
    public final void setBounds(float x1, float y1, float x2, float y2) {
        X1 = x1;
        Y1 = y1;
        X2 = x2;
        Y2 = y2;
        updateTriangleBuffer();
    }
}
