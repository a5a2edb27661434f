package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.MapTouchHandler;
import gps.ils.vor.glasscockpit.tools.RouteOpener;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

/**
 * The two buttons in the bottom corners of the maps (zoom +/-, or previous/next waypoint, or
 * restore route), drawn from the shared map icon texture (older form: OpenGLMapLabel).
 */
public class MapButtonRenderer {

    // Values of the mapButtonsPrefs2 preference (written by the customize screen)
    public static final int NOTHING = 0;
    public static final int SCALE = 1;
    public static final int PREV_NEXT = 2;
    public static final int SCALE_OR_PREV_NEXT = 3;

    // What the buttons show
    public static final int SHOW_NOTHING = 0;
    public static final int SHOW_PLUS_MINUS = 1;
    public static final int SHOW_PREV_NEXT = 2;
    public static final int SHOW_RESTORE_ROUTE = 3;

    public static final int TYPE_LEFT_MAP_BUTTON = 3, TYPE_RIGHT_MAP_BUTTON = 4;

    // Shared texture id of the map icons; -1 until the texture is loaded.
    public static int[] textures = new int[]{-1};

    private static int mapButtonsPrefs = SCALE_OR_PREV_NEXT;

    public int labelType = 0;

    private float x1, y1, x2, y2;
    private FloatBuffer textureBuffer;
    private FloatBuffer vertexBuffer;
    private final MapTouchHandler touchEngine;
    private int eventId = -1;

    public MapButtonRenderer(MapTouchHandler touchEngine) {
        this.touchEngine = touchEngine;
    }

    /** Loads the shared map icon texture (map2d: the buttons and the map object symbols) on the GL thread. */
    public static void loadGlTexture(GL10 gl, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.map2d, options);
        if (bitmap == null) {
            textures[0] = -1;
            return;
        }
        gl.glGenTextures(1, textures, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
    }

    public static void loadPreferences(SharedPreferences prefs) {
        // Stored as a string; an unparsable value falls back to the default.
        try {
            mapButtonsPrefs = Integer.valueOf(prefs.getString("mapButtonsPrefs2", String.valueOf(SCALE_OR_PREV_NEXT)));
        } catch (Exception e) {
            mapButtonsPrefs = SCALE_OR_PREV_NEXT;
        }
    }

    public static boolean isMapButtonsEnabled() {
        return mapButtonsPrefs != SHOW_NOTHING;
    }

    /**
     * Route status 1 (running) shows previous/next, 2 (paused) shows restore route.
     */
    public static int getShownButtons() {
        switch (mapButtonsPrefs) {
            case SCALE:
                return SHOW_PLUS_MINUS;
            case PREV_NEXT:
            case SCALE_OR_PREV_NEXT:
                switch (RouteOpener.getStatus()) {
                    case 1:
                        return SHOW_PREV_NEXT;
                    case 2:
                        return SHOW_RESTORE_ROUTE;
                }
                return mapButtonsPrefs == PREV_NEXT ? SHOW_NOTHING : SHOW_PLUS_MINUS;
        }
        return SHOW_NOTHING;
    }

    /**
     * Sets the button's area without registering a touch area.
     */
    public void setBounds(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        vertexBuffer = toBuffer(new float[]{x1, y2, 0, x2, y2, 0, x1, y1, 0, x2, y1, 0});
    }

    public void moveTo(float x1, float y1, float x2, float y2) {
        setBounds(x1, y1, x2, y2);
    }

    /**
     * Sets the area and registers it as a touch area (action 4 left button, 5 right button).
     */
    public void setAreaAndRegisterTouch(float x1, float y1, float x2, float y2) {
        setBounds(x1, y1, x2, y2);
        switch (labelType) {
            case TYPE_LEFT_MAP_BUTTON:
                eventId = touchEngine.addAction(x1, y1, x2, y2, 4);
                break;
            case TYPE_RIGHT_MAP_BUTTON:
                eventId = touchEngine.addAction(x1, y1, x2, y2, 5);
                break;
        }
    }

    private void updateTexture() {
        int shown = getShownButtons();
        if (labelType == TYPE_LEFT_MAP_BUTTON) {
            if (shown == SHOW_PREV_NEXT) textureBuffer = atlas(0.15625f, 0.21875f, 0.5f, 1.0f);
            else if (shown == SHOW_RESTORE_ROUTE) textureBuffer = atlas(0.0f, 0.0625f, 0.5f, 1.0f);
            else textureBuffer = atlas(0.15625f, 0.21875f, 0.0f, 0.5f);
        } else if (labelType == TYPE_RIGHT_MAP_BUTTON) {
            if (shown == SHOW_PREV_NEXT) textureBuffer = atlas(0.21875f, 0.28125f, 0.5f, 1.0f);
            else if (shown == SHOW_RESTORE_ROUTE) textureBuffer = atlas(0.0625f, 0.125f, 0.5f, 1.0f);
            else textureBuffer = atlas(0.21875f, 0.28125f, 0.0f, 0.5f);
        } else {
            textureBuffer = atlas(0.9f, 1.0f, 0.0f, 0.5f);
        }
    }

    public void draw(GL10 gl) {
        // A hidden button keeps its touch area; only the drawing is skipped.
        if (vertexBuffer == null || getShownButtons() == SHOW_NOTHING) return;

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // The tapped button is tinted yellow.
        if (eventId == MapTouchHandler.getTappedId())
            gl.glColor4f(0.96484375f, 0.78125f, 0.11328125f, 1);
        else
            gl.glColor4f(1, 1, 1, 1);

        gl.glEnable(GL10.GL_TEXTURE_2D);
        updateTexture();
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, GlScreenRenderer.mLabelIndexBufferLength, GL10.GL_UNSIGNED_BYTE, GlScreenRenderer.mLabelIndexBuffer);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
    }

    // Texture coordinates (atlas fractions) in the order of the quad corners.
    private static FloatBuffer atlas(float u1, float u2, float v1, float v2) {
        return toBuffer(new float[]{u1, v1, u2, v1, u1, v2, u2, v2});
    }

    private static FloatBuffer toBuffer(float[] data) {
        ByteBuffer bb = ByteBuffer.allocateDirect(data.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(data);
        fb.position(0);
        return fb;
    }
}
