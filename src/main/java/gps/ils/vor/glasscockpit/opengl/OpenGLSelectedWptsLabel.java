package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;
import android.os.SystemClock;

import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.RouteEngine;
import gps.ils.vor.glasscockpit.tools.TouchEventEngine;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Builds a 1024x128 bitmap of route and nav waypoint text and draws it as a texture over a
 * background rectangle that also serves as a touch target.
 */
public class OpenGLSelectedWptsLabel
// Draws the selected waypoints label in the OpenGL renderer
{
    private static final boolean IS_LOLIPOP = true;

    private TouchEventEngine touchEngine;
    private int eventId;

    private float    X1, Y1, X2, Y2;
    private GLShape mBackground;
    private FloatBuffer LabelTriangles;               // label rectangle points
    private FloatBuffer LabelTextureBuffer;           // label texture points
    private static final int   BITMAP_WIDTH = 1024;
    private static final int   BITMAP_HEIGHT = 128;
    public int[] textures;                            // the texture pointer
    private float   textureWidth = 1;

    private float leftSpace;
    private float routeFontSize;
    private float navNameFontSize;
    private float navNotesFontSize;
    private float rowSpace;
    private boolean routeNavActive;
    public  boolean shadeBackground;

    public volatile boolean refreshTextLabel;

    private static long mHighlightStartTime = 0;
    private static final long HIGHLIGHT_TIME = 4000; // In ms


    public OpenGLSelectedWptsLabel(final Context context, TouchEventEngine _touchEngine)
    {
        refreshTextLabel = false;
        mBackground = new GLShape();
        textures = new int[1];
        textures[0] = -1;
        eventId = -1;
        shadeBackground = false;
        touchEngine = _touchEngine;
    }

    /**
     * Sizes depend on whether route navigation is active. An active route needs an extra top row,
     * so the nav fonts and the row gap shrink.
     */
    private void SetFontSizes()
    {
        routeNavActive = RouteEngine.isActive();
        leftSpace = 16;

        if (routeNavActive)
        {
            routeFontSize = 45.070423F;
            navNameFontSize = 40;
            navNotesFontSize = 30.476192F;
            rowSpace = 8/3.125F;
        }
        else
        {
            routeFontSize = 0;
            navNameFontSize = 50;
            navNotesFontSize = 45.070423F;
            rowSpace = 16/1.875F;
        }
    }// SetFontSizes()

    private void drawTextureFrame(GL10 gl) // Draw the label rectangle and the text from Bitmap
    {
        // Both buffers are rebuilt on every draw from the current coordinates and texture width.
        updateDigitTexture();
        if (LabelTextureBuffer == null)
            return;

        gl.glColor4f(1,1,1, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, LabelTriangles);
        gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, FIFRenderer.mLabelIndexBufferLength, GL10.GL_UNSIGNED_BYTE, FIFRenderer.mLabelIndexBuffer);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        // Disable the texture
        gl.glDisable(GL10.GL_TEXTURE_2D);
        // Disable Blend
        gl.glDisable(GL10.GL_BLEND);
    }// drawTextureFrame(GL10 gl)

    public static String getAnyName(NavItem wpt)
    {
        return getAnyName(wpt.name, wpt.notes, wpt.icao);
    }

    /**
     * The name comes first, then the icao, then the notes. The strings must not be null, because
     * isEmpty is called on them.
     */
    public static String getAnyName(String name, String notes, String icao) // Sometimes waypoints have no name but have notes or icao. We try to find some text to display.
    {
        if (!name.isEmpty())
            return name;

        if (!icao.isEmpty())
            return icao;

        return notes;
    }

    private String getWptNameWithIcao(NavItem wpt) // Add the icao to the name if there is no place for notes.
    {
        String s = "";

        // For item types 5, 6 and 7, the icao is appended to the name unless the name already
        // contains it.
        if (
                wpt.itemType == 5 ||
                wpt.itemType == 6 ||
                wpt.itemType == 7)
        {
            if (wpt.icao.isEmpty())
            {
                if (wpt.name.isEmpty())
                    return wpt.notes;
                else
                    return wpt.name;
            }

            // Icao Is Not Empty
            if (wpt.name.contains(wpt.icao))
                return wpt.name;

            s = wpt.name + " " + wpt.icao;
            return s.trim();
        }

        return getAnyName(wpt);
    }

    private String getWptNotesWithIcao(NavItem wpt, String name) // Combine the icao and the notes unless that repeats the name.
    {
        String icao = wpt.icao;
        if (icao.length() == 0)
            icao = wpt.notes;

        if (name.contains(wpt.icao))
            icao = wpt.notes;

        String s = wpt.icao + " " + wpt.notes;
        s = s.trim();

        // An empty string is returned when the combined icao and notes text equals the name,
        // ignoring case, so the same text is not drawn twice.
        if (s.equalsIgnoreCase(name))
            return ""; // The name already contains the notes text

        return s;
    }

    private void initLabelTexture(float mX1, float mX2, float mY1, float mY2)
    {
        float[] texture =
                {       // Mapping coordinates for the vertices
                        mX1, mY1, // top left
                        mX2, mY1, // top right
                        mX1, mY2, // bottom left
                        mX2, mY2  // bottom right
                };

        // initialize vertex Buffer for triangle
        ByteBuffer vbb = ByteBuffer.allocateDirect(texture.length * 4);
        // (number of coordinate values * 4 bytes per float)
        vbb.order(ByteOrder.nativeOrder());
        LabelTextureBuffer = vbb.asFloatBuffer();
        LabelTextureBuffer.put(texture);
        LabelTextureBuffer.position(0);
    } // void initTexture(float mX1, float mX2, float mY1, float mY2)

    private void initLabelTriangles()
    {
        float mX1 = X1;
        float mX2 = X2;
        float mY1 = Y1;
        float mY2 = Y2;

        // The vertex Y order is the reverse of the texture V order, so texture row 0 (the top of
        // the bitmap) maps to Y2.
        float vertices[] = {// vertices of the Label
                mX1, mY2, 0.0f, // top left
                mX2, mY2, 0.0f, // top right
                mX1, mY1, 0.0f, // bottom left
                mX2, mY1, 0.0f // bottom right
        }; // vertices

        // initialize vertex Buffer for Label
        // (number of coordinate values * 4 bytes per float)
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
        vbb.order(ByteOrder.nativeOrder()); // use the device hardware's native byte order
        LabelTriangles = vbb.asFloatBuffer(); // create a floating point buffer from the ByteBuffer
        LabelTriangles.put(vertices); // add the coordinates to the FloatBuffer
        LabelTriangles.position(0); // set the buffer to read the first coordinate
    } // private void initLabelTriangles()

    public static void startHighLight()
    {
        mHighlightStartTime = SystemClock.elapsedRealtime();
    }

    private void updateDigitTexture() // Insert a texture-area to the label
    {
        initLabelTriangles(); // Rebuild the label rectangle from the current coordinates
        initLabelTexture(0.0f, textureWidth, 0.0f, 1.0f); // Set the texture to show in label
    } // updateDigitTexture()

    public void InitShapes(float _X1, float _Y1, float _X2, float _Y2)
    {
        X1 = _X1;
        Y1 = _Y1;
        X2 = _X2;
        Y2 = _Y2;
        // The touch event id is compared with the tapped id in drawText to pick the highlight
        // color.
        eventId = touchEngine.addEvent(X1, X2, Y1, Y2, 6);

        // Texture width keeps the text unstretched: the fraction of the bitmap width that fits the
        // label's aspect ratio. A 400x100 label gives 4 / 1024 * 128 = 0.5, so only the left half
        // of the bitmap is shown.
        textureWidth = ((X2 - X1) / (Y2 - Y1) / BITMAP_WIDTH) * BITMAP_HEIGHT;
        // A label with inverted coordinates gives a negative ratio, so the full bitmap width is
        // used instead.
        if (textureWidth < 0)
            textureWidth = 1;

        float a[] = new float[4 * 3];
        mBackground.clear();
        mBackground.addStripRectangle(a, X1, Y1, X2, Y2);
        mBackground.makeFloatBuffer(a);
    }// void InitShapes()

    public void drawText(GL10 gl)
    {
        // The flag is cleared inside loadGlTexture only after a bitmap is allocated, so a failed
        // allocation retries on the next frame.
        if ( refreshTextLabel )
            loadGlTexture(gl);

        gl.glEnable(GL10.GL_BLEND);

        // A tapped label always takes the tapped color, even when shading is off.
        if ( eventId == TouchEventEngine.getTappedID() )
        {
            mBackground.drawStrip(gl, 247f/256f, 200f/256f, 29f/256f, 0.9f);
        }
        else if ( shadeBackground )
        {
            long now = SystemClock.elapsedRealtime(); // In milliseconds

            // For HIGHLIGHT_TIME (4 s) after startHighLight, a shaded label shows the highlight
            // color, then plain dark shading.
            if ( now - mHighlightStartTime > HIGHLIGHT_TIME) // Highlight time elapsed
                mBackground.drawStrip(gl, 0, 0, 0, 0.80f);
            else
                mBackground.drawStrip(gl, 1f/2f, 0.3f, 0.1f, 0.9f);
        }

        gl.glEnable(GL10.GL_TEXTURE_2D);
        // The bitmap has no alpha channel (RGB_565), so with GL_ONE source blending the black
        // background adds nothing and only the text shows over the shaded rectangle.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(1,1,1,0);
        drawTextureFrame(gl); // Draw the text from Bitmap
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        // Disable the texture
        gl.glDisable(GL10.GL_TEXTURE_2D);
        // Disable Blend
        gl.glDisable(GL10.GL_BLEND);
    }// drawText(GL10 gl)

    public void loadGlTexture(GL10 gl)
    // Create the textures and load a single texture to the GL10 renderer
    {
        Bitmap bitmap;
        try
        {
            // If the bitmap cannot be allocated, the label keeps its previous texture and the
            // refresh flag stays set.
            bitmap = Bitmap.createBitmap(BITMAP_WIDTH, BITMAP_HEIGHT, Bitmap.Config.RGB_565);
        }
        catch (OutOfMemoryError e)
        {
            return;
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        SetFontSizes();
        refreshTextLabel = false;
        paint.setAntiAlias(true);

        String s;

        if ( routeNavActive )
        {
            String name1 = getWptNameWithIcao(NavigationEngine.nav1);

            paint.setColor(FIFRenderer.COLOR_ROUTE_INT);
            paint.setTextSize(routeFontSize);
            paint.setTypeface(Typeface.DEFAULT_BOLD);

            if ( IS_LOLIPOP )
                paint.setLetterSpacing(0.03f);

            s = RouteEngine.getRouteName();
            // The baseline sits at one name-font height, so the route line's top stays inside the
            // bitmap.
            canvas.drawText(s, leftSpace, navNameFontSize, paint);

            paint.setColor(FIFRenderer.COLOR_NAV1_INT);
            paint.setTextSize(navNameFontSize);

            if (NavigationEngine.isNav2Active()) // Nav1 and Nav2 names are long, there is no place for more text.
            {
                canvas.drawText(name1, leftSpace, navNameFontSize + navNameFontSize + rowSpace, paint);

                paint.setColor(FIFRenderer.COLOR_NAV2_INT);
                paint.setTextSize(navNotesFontSize);
                String name2 = getWptNameWithIcao(NavigationEngine.nav2); // Add the icao to the name if there is no place for notes
                canvas.drawText(name2, leftSpace, navNameFontSize + navNameFontSize + navNotesFontSize + rowSpace * 2f, paint);
            }
            else // NavigationEngine.isNav2Active() == false
            {
                canvas.drawText(name1, leftSpace, navNameFontSize + navNameFontSize + rowSpace, paint);

                // The notes line is skipped when it is empty or equals the displayed name,
                // ignoring case.
                if (!NavigationEngine.nav1.notes.isEmpty() && !NavigationEngine.nav1.notes.equalsIgnoreCase(name1))
                {
                    paint.setTextSize(navNotesFontSize);
                    s = NavigationEngine.nav1.notes;
                    canvas.drawText(s, leftSpace, navNameFontSize + navNameFontSize + navNotesFontSize + rowSpace * 2f, paint);
                }
            }
        } // if ( routeNavActive )
        else // ROUTE NAV IS NOT ACTIVE
        {
            paint.setColor(FIFRenderer.COLOR_NAV1_INT);
            paint.setTextSize(navNameFontSize);
            paint.setTypeface(Typeface.DEFAULT_BOLD);

            if ( IS_LOLIPOP )
                paint.setLetterSpacing(0.03f);

            if ( NavigationEngine.isNav2Active() ) // Nav1 and Nav2 names are long, there is no place for more text.
            {
                s = "1: " + getWptNameWithIcao(NavigationEngine.nav1);
                canvas.drawText(s, leftSpace, navNameFontSize, paint);
                paint.setColor(FIFRenderer.COLOR_NAV2_INT);
                paint.setTextSize(navNotesFontSize);
                s = "2: " + getWptNameWithIcao(NavigationEngine.nav2);
                canvas.drawText(s, leftSpace, navNameFontSize + navNotesFontSize + rowSpace, paint);
            } // if ( NavigationEngine.isNav2Active() )
            else
            {
                String name = getWptNameWithIcao(NavigationEngine.nav1);
                String notes = getWptNotesWithIcao(NavigationEngine.nav1, name);
                canvas.drawText(name, leftSpace, navNameFontSize + rowSpace*0.5f, paint);
                paint.setTextSize(navNotesFontSize);
                canvas.drawText(notes, leftSpace, navNameFontSize + navNotesFontSize + rowSpace*1.5f, paint);
            }
        } // if ( routeNavActive ) else ...

        // Any earlier texture is deleted before a new one is generated, so texture ids do not pile
        // up across refreshes.
        if ( textures[0] != -1 )
            gl.glDeleteTextures(1, textures, 0);

        gl.glGenTextures(1, textures, 0); // Create new texture
        // Create Linear Filtered Texture
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // The texture should not repeat
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

        // Upload the bitmap and free it
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        // Once texImage2D has uploaded the pixels, the bitmap is no longer needed.
        bitmap.recycle();
    }// loadGLTexture(GL10 gl)


    public void onSurfaceCreated(GL10 gl)
    {
        // The texture must be recreated after the GL surface is created, because earlier texture
        // ids belong to the lost context.
        textures[0] = -1;
        loadGlTexture(gl); // must be called once
    }// onSurfaceCreated( GL10 gl)

} // OpenGLSelectedWptsLabel
