/*
 * Draws one textured rectangle cut from a shared texture atlas, used as a trial label, a menu
 * label or one of two map buttons, as chosen by LabelType. Map buttons register their rectangle
 * with the touch engine in InitShapes, so LabelType must be set before that call. At draw time a
 * button's image and visibility follow the map-buttons preference and the route status, and a
 * tapped button is tinted. The static texture array is shared by all labels and is filled by
 * LoadGLTexture, which must run before any label is drawn.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.RouteEngine;
import gps.ils.vor.glasscockpit.tools.TouchEventEngine;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLMapLabel {
    /**
     * Values stored in the mapButtonsPrefs preference.
     */
    public static final int NOTHING=0;
    public static final int SCALE=1;
    public static final int PREV_NEXT=2;
    public static final int SCALE_OR_PREV_NEXT=3;

    /**
     * Results of WhatButtonsIsDisplayed. NOTHING and SHOW_NOTHING are both 0, so
     * isMapButtonsVisisble treats the NOTHING preference as hidden.
     */
    public static final int SHOW_NOTHING=0;
    public static final int SHOW_PLUS_MINUS=1;
    public static final int SHOW_PREV_NEXT=2;
    public static final int SHOW_RESTORE_ROUTE=3;

    public static final int TYPE_LEFT_MAP_BUTTON=3, TYPE_RIGHT_MAP_BUTTON=4;
    public static final int TYPE_MENU=5;

    public static final int TYPE_TRIAL = 2;  // :TRIAL:

    public int LabelType = 0;

    private float X1 = 0, Y1 = 0, X2 = 0, Y2 = 0;

    private FloatBuffer LabelTextureBuffer;
    private FloatBuffer LabelTriangles;

    private TouchEventEngine touchEngine;
    /**
     * Stays -1 for labels that register no touch area.
     */
    private int eventId = -1;


    public OpenGLMapLabel(NavigationEngine navigationEngine, Context context, TouchEventEngine touchEngine) {
        this.touchEngine = touchEngine;

        // The array is static, so only the first instance creates it; it holds -1 until
        // LoadGLTexture stores a texture name.
        if (textures==null) {
            textures = new int[1];
            textures[0]=-1;
        }
    }


    //*****************************************************************************
    private void InitLabelTexture(float x1, float x2, float y1, float y2)
    //*****************************************************************************
    {
        // Texture row y1 pairs with vertex row Y2 from InitLabelTriangles, so the region's y1 edge
        // lands on the quad's Y2 edge.
        float t[] = new float[]{
            x1,y1, x2,y1, x1,y2, x2,y2,
        };

        // GL reads client arrays from direct native-order memory, at 4 bytes per float;
        // position(0) makes it start from the first value.
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(t.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        LabelTextureBuffer = byteBuf.asFloatBuffer();
        LabelTextureBuffer.put(t);
        LabelTextureBuffer.position(0);
    }


    //*****************************************************************************
    private void InitLabelTriangles()
    //*****************************************************************************
    {
        // Four vertices in triangle-strip order at z = 0, one for each texture coordinate pair.
        float v[] = new float[] {
            X1,Y2,0, X2,Y2,0, X1,Y1,0, X2,Y1,0,
        };

        ByteBuffer byteBuf2 = ByteBuffer.allocateDirect(v.length * 4);
        byteBuf2.order(ByteOrder.nativeOrder());
        LabelTriangles = byteBuf2.asFloatBuffer();
        LabelTriangles.put(v);
        LabelTriangles.position(0);
    }



    public static int[] textures;



    //****************************************************************************************
    public static void LoadGLTexture(GL10 gl, Context context)
    //****************************************************************************************
    {
        FIFRenderer.loadGlTexture(gl, context, R.drawable.map2d, textures);
    }


    private static int mapButtonsPrefs = SHOW_PLUS_MINUS;


    //****************************************************************************************
    public static void loadPreferences(SharedPreferences prefs)
    //****************************************************************************************
    {
        // The preference is stored as a string. A missing key yields SHOW_PLUS_MINUS (1, the same
        // value as SCALE), and a parse failure falls back to it as well.
        try {
            mapButtonsPrefs = Integer.valueOf(prefs.getString("mapButtonsPrefs", String.valueOf(SHOW_PLUS_MINUS)));
        }
        catch (Exception e) {
            mapButtonsPrefs = SHOW_PLUS_MINUS;
        }
    }


    //*****************************************************************************
    public static boolean isMapButtonsVisisble() { return (mapButtonsPrefs != SHOW_NOTHING); }
    //*****************************************************************************


    //*****************************************************************************
    private void UpdateTexture()
    //*****************************************************************************
    {
        // Both buffers are rebuilt on every draw, so a button's image follows changes in route
        // status at once.
        InitLabelTriangles();

        switch (LabelType) {

            case TYPE_TRIAL:  // :TRIAL:
                InitLabelTexture(0.000f,0.15625f, 0.0f,0.5f);
                break;

            case TYPE_LEFT_MAP_BUTTON:
                // Prev/next and the default image share one atlas column and use the lower (v 0.5
                // to 1) or upper (v 0 to 0.5) half; restore-route uses its own column.
                switch (WhatButtonsIsDisplayed()) {
                    case SHOW_PREV_NEXT: InitLabelTexture(0.15625f,0.21875f, 0.5f,1.0f);  break;
                    case SHOW_RESTORE_ROUTE: InitLabelTexture(0.0f,0.0625f, 0.5f,1.0f);  break;
                    default: InitLabelTexture(0.15625f,0.21875f, 0.0f,0.5f);  break;
                }
                break;

            case TYPE_RIGHT_MAP_BUTTON:
                switch (WhatButtonsIsDisplayed()) {
                    case SHOW_PREV_NEXT: InitLabelTexture(0.21875f,0.28125f, 0.5f,1.0f); break;
                    case SHOW_RESTORE_ROUTE: InitLabelTexture(0.0625f,0.125f, 0.5f,1.0f);  break;
                    default: InitLabelTexture(0.21875f,0.28125f, 0.0f,0.5f);  break;
                }
                break;

            case TYPE_MENU:
                InitLabelTexture(0.28125f,0.40625f, 0.5f,0.75f);
                break;

            // Also reached by the initial LabelType of 0.
            default:
                InitLabelTexture(0.9f,1.0f, 0.0f,0.5f);
        }
    }


    //****************************************************************************************
    public static int WhatButtonsIsDisplayed()
    //****************************************************************************************
    {
        // With PREV_NEXT and a route status other than 1 or 2 the buttons are hidden, while
        // SCALE_OR_PREV_NEXT falls back to plus/minus. NOTHING or any unknown value hides them.
        switch (mapButtonsPrefs) {
            case SCALE: return SHOW_PLUS_MINUS;

            case PREV_NEXT:
                switch (RouteEngine.getStatus()) {
                    case 1:
                        return SHOW_PREV_NEXT;

                    case 2:
                        return SHOW_RESTORE_ROUTE;
                }
                return SHOW_NOTHING;

            case SCALE_OR_PREV_NEXT:
                switch (RouteEngine.getStatus()) {
                    case 1:
                        return SHOW_PREV_NEXT;

                    case 2:
                        return SHOW_RESTORE_ROUTE;
                }
                return SHOW_PLUS_MINUS;
        }

        return SHOW_NOTHING;
    }


    //*****************************************************************************
    public void InitShapes(float x1, float y1, float x2, float y2)
    //*****************************************************************************
    {
        X1 = x1; Y1 = y1; X2 = x2; Y2 = y2;
        InitLabelTriangles();

        // Only the two map buttons register a touch area, passing 4 or 5 to the engine. The
        // returned id is checked against the tapped id in drawLabel, and each call adds a further
        // area.
        switch (LabelType) {
            case TYPE_LEFT_MAP_BUTTON:
                eventId = touchEngine.addEvent(x1, x2, y1, y2, 4);
                break;

            case TYPE_RIGHT_MAP_BUTTON:

                eventId = touchEngine.addEvent(x1, x2, y1, y2, 5);

                break;
        }
    }



    // :TRIAL: trial version label

    public void InitTrialShapes(float x0, float x1, float y0) {
        float W = x1 - x0;
        // label height is 2/5 of its width, centred on y0
        float knzHeight = W * 2 / 5 ;
        // For x0 = 0 and x1 = 0.5, W = 0.5 and the height is 0.2, so Y runs from y0 - 0.1 to y0 +
        // 0.1.
        InitShapes(x0, y0 - knzHeight / 2, x1, y0 + knzHeight / 2);
    }


    //*****************************************************************************
    public void drawLabel(GL10 gl)
    //*****************************************************************************
    {
        switch (LabelType) {
            case TYPE_TRIAL:  // :TRIAL:
                // The trial label is drawn opaque, in plain white with blending off.
                gl.glColor4f(1,1,1,1);
                gl.glDisable(GL10.GL_BLEND);
                break;

            case TYPE_LEFT_MAP_BUTTON:
            case TYPE_RIGHT_MAP_BUTTON:
                // A hidden button skips both drawing and every GL state change.
                if (WhatButtonsIsDisplayed() == SHOW_NOTHING) return;

                gl.glEnable(GL10.GL_BLEND);
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                // Under the default texture environment this colour multiplies the texture,
                // tinting the button whose touch area was tapped.
                if (eventId == TouchEventEngine.getTappedID())
                    gl.glColor4f(0.96484375f, 0.78125f, 0.11328125f, 1);   // yellow
                else
                    gl.glColor4f(1,1,1,1);
                break;

            default:
                gl.glEnable(GL10.GL_BLEND);
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                gl.glColor4f(1,1,1,1);
        }

        gl.glEnable(GL10.GL_TEXTURE_2D);
        // Must come before the pointer calls below, because it replaces the buffers they pass to
        // GL.
        UpdateTexture();
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, LabelTriangles);
        // Draws the four vertices as a triangle strip through the renderer's shared label index
        // buffer.
        gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, FIFRenderer.mLabelIndexBufferLength, GL10.GL_UNSIGNED_BYTE, FIFRenderer.mLabelIndexBuffer);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // Texturing and blending are switched off so that later drawing starts without them.
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
    }
}
