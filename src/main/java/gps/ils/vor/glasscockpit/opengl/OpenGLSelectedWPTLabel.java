/*
 * Draws the selected waypoint names as a textured rectangle in OpenGL ES 1.x. LoadGLTexture paints
 * the names and notes of NavigationEngine.mNAV1 and mNAV2, plus the route name while RouteEngine
 * is active, into a 1024x128 bitmap and uploads it as a texture. InitShapes must run first to set
 * the rectangle and register it with the TouchEventEngine. drawText then runs every frame,
 * rebuilding the texture when mRefreshTextLabel is set and picking the background from the tap
 * state and the shared highlight timer.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;
import android.os.Build;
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
 * Label showing the selected waypoints
 */

public class OpenGLSelectedWPTLabel
{
    /**
     * Rectangle corners in drawing coordinates, set by InitShapes; Y2 is the top edge, where row 0
     * of the bitmap is drawn.
     */
    private float X1 = 0;
    private float Y1 = 0;
    private float X2 = 0;
    private float Y2 = 0; // size
    /**
     * Fraction of the bitmap width that is sampled so the text keeps its aspect: a rectangle 2
     * wide and 0.5 high gives 2/0.5/1024*128 = 0.5, half the bitmap.
     */
    private float textureWidth = 1;

    /**
     * A value of -1 means no texture exists yet, so LoadGLTexture skips glDeleteTextures the first
     * time.
     */
    public int[] textures = new int[1];
    private final static int BITMAP_WIDTH = 1024;
    private final static int BITMAP_HEIGHT = 128;

    public boolean  mShadeBackground = false;
    public boolean mRefreshTextLabel = false;
    private boolean mRouteNavActive;
    private float mVINameFontSize, mVINotesFontSize, mRouteFontSize, mRowSpace, mLeftSpace;
    private TouchEventEngine mTouchEngine;
    /**
     * Id returned by AddEvent; drawText compares it with TouchEventEngine.getTappedID() to show
     * the yellow tapped background.
     */
    private int mEventID = -1;

    private final static boolean IS_LOLIPOP = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);

    private FloatBuffer LabelTextureBuffer;
    private FloatBuffer LabelTriangles;
    private GLShape mBackground = new GLShape();

    private static int mNAV1Color = Color.rgb(0, 255, 255); // cyan;
    private static int mNAV2Color = Color.rgb(255, 255, 0); // yellow
    private static int mRouteColor = Color.rgb(255, 100, 255);
    private static final long HIGHLIGHT_TIME=4000;
    /**
     * Static, so one StartHighLight call restarts the brown highlight for every label instance.
     */
    private static long mHighlightStartTime = 0;

    public OpenGLSelectedWPTLabel(Context context, TouchEventEngine touchEngine)
    {
        textures[0] = -1; // no texture generated yet
        mTouchEngine = touchEngine;
    }

    private void initLabelTriangles()
    {
        float r = X2;
        float l = X1;
        float b = Y1;
        float t = Y2;

        // Vertex order top-left, top-right, bottom-left, bottom-right matches the order in
        // initLabelTexture, so texture v=0 lands on the top edge.
        float vertices[] = {
                l, t, 0.0f,
                r, t, 0.0f,
                l, b, 0.0f,
                r, b, 0.0f,
        };

        // GL pointer calls need a direct buffer in native byte order; each float takes 4 bytes.
        ByteBuffer bb0 = ByteBuffer.allocateDirect(vertices.length * 4);
        bb0.order(ByteOrder.nativeOrder());
        LabelTriangles = bb0.asFloatBuffer();
        LabelTriangles.put(vertices);
        LabelTriangles.position(0);
    }

    public void InitShapes(float x1, float y1, float x2, float y2)
    {
        X1 = x1;
        Y1 = y1;
        X2 = x2;
        Y2 = y2;

        // Registers the rectangle as a touch area and keeps the returned id.
        mEventID = mTouchEngine.AddEvent(x1, x2, y1, y2, 6);

        textureWidth = (X2 - X1)/(Y2 - Y1)/BITMAP_WIDTH*BITMAP_HEIGHT;
        // A negative ratio means the corners were passed in reverse order, and the whole bitmap
        // width is used instead.
        if (textureWidth < 0)
            textureWidth = 1; // invalid coordinates

        float vertices[] = new float[12];

        // The background quad is rebuilt from scratch, so calling InitShapes again replaces the
        // old rectangle instead of adding a second one.
        mBackground.clear();
        mBackground.AddStripRectangle(vertices, x1, y1, x2, y2);
        mBackground.MakeFloatBuffer(vertices);
    }

    /**
     * Both buffers are rebuilt from the current corners and textureWidth on every draw, so changes
     * made by InitShapes take effect on the next frame.
     */
    private void updateDigitTexture()
    {
        initLabelTriangles();
        initLabelTexture(0, textureWidth, 0, 1);
    }

    private void initLabelTexture(float left, float right, float top, float bottom)
    {
        float texCoords[] = {
                left, top,
                right, top,
                left, bottom,
                right, bottom};

        ByteBuffer bb = ByteBuffer.allocateDirect(texCoords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        LabelTextureBuffer = bb.asFloatBuffer();
        LabelTextureBuffer.put(texCoords);
        LabelTextureBuffer.position(0);
    }

    private void drawTextureFrame(GL10 gl10)
    {
        updateDigitTexture();

        if (LabelTextureBuffer == null)
        {
            return;
        }

        gl10.glColor4f(1f, 1f, 1f, 0.0f);
        gl10.glBindTexture(gl10.GL_TEXTURE_2D, textures[0]);

        gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl10.glTexCoordPointer(2, gl10.GL_FLOAT, 0, LabelTextureBuffer);
        gl10.glVertexPointer(3, gl10.GL_FLOAT, 0, LabelTriangles);
        // The four vertices are drawn as a triangle strip using the label index buffer shared
        // through FIFRenderer.
        gl10.glDrawElements(GL10.GL_TRIANGLE_STRIP, FIFRenderer.mLabelIndexBufferLength, GL10.GL_UNSIGNED_BYTE, FIFRenderer.mLabelIndexBuffer);

        gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl10.glDisable(GL10.GL_TEXTURE_2D);
        gl10.glDisable(GL10.GL_BLEND);
    }

    public void drawText(GL10 gl10)
    {
        // Rebuilding the texture here keeps the upload on the GL thread that owns the context.
        if (mRefreshTextLabel)
            LoadGLTexture(gl10); // texture has to be updated

        // Blending is switched on before the background quad so its alpha of 0.8 or 0.9 lets the
        // map show through.
        gl10.glEnable(GL10.GL_BLEND);
        if (mEventID == TouchEventEngine.getTappedID())
            mBackground.drawStrip(gl10, 247f/256f, 200f/256f, 29f/256f, .9f); // yellow background
        else
        {
            // Without a tap or mShadeBackground, no background quad is drawn at all.
            if (mShadeBackground)
            {
                long lastTime = SystemClock.elapsedRealtime() - mHighlightStartTime;

                // Within 4000 ms of StartHighLight the background is brown; after that it is
                // black.
                if (lastTime > HIGHLIGHT_TIME)
                    mBackground.drawStrip(gl10, 0f, 0f, 0f, .8f); // no highlight
                else
                    mBackground.drawStrip(gl10, 0.5f, 0.3f, 0.1f, .9f); // brown background
            }
        }

        gl10.glEnable(GL10.GL_TEXTURE_2D);
        // With GL_ONE as the source factor, the texel colour is added on top of the background, so
        // black bitmap pixels add nothing to it.
        gl10.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl10.glColor4f(1f, 1f, 1f, 0.0f);
        drawTextureFrame(gl10);

        gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl10.glDisable(GL10.GL_TEXTURE_2D);
        gl10.glDisable(GL10.GL_BLEND);
    }

    private void SetFontSizes()
    {
        mRouteNavActive = RouteEngine.IsActive();
        // 1024/64 gives a 16-pixel left margin in bitmap pixels.
        mLeftSpace = BITMAP_WIDTH/64f;

        // Route mode fits three rows into the 128-pixel height, with baselines at 40, 82.56 and
        // 40+40+30.48+5.12 = 115.6.
        if (mRouteNavActive)
        {
            // three lines
            mRouteFontSize = 45.070423f;
            mVINameFontSize = 40.0f;
            mVINotesFontSize = 30.476192f;
            mRowSpace = 2.56f;
        }
        else
        {
            // two rows
            mVINameFontSize = 50.0f;
            mVINotesFontSize = 45.070423f;
            mRouteFontSize = 0;
            mRowSpace = 8.533334f;
        }
    }

    public void onSurfaceCreated(GL10 gl)
    {
        LoadGLTexture(gl);
    }

    public void LoadGLTexture(GL10 gl)
    {
        Bitmap bitmap;

        try
        {
            // RGB_565 has no alpha channel, so the unused parts of the bitmap stay black.
            bitmap = Bitmap.createBitmap(BITMAP_WIDTH, BITMAP_HEIGHT, Bitmap.Config.RGB_565);
        }
        catch (OutOfMemoryError e)
        {
            // mRefreshTextLabel is still set at this point, so a requested refresh is tried again
            // on the next drawText.
            return;
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        String nav1Name, nav2Name, nav1Notes, routeName;

        SetFontSizes();

        // The flag is cleared before painting, so a refresh requested while this runs forces
        // another rebuild.
        mRefreshTextLabel = false;
        paint.setAntiAlias(true);

        if (mRouteNavActive)
        {
            nav1Name = NavigationEngine.mNAV1.Name;
            nav1Notes = getWPTNotesWithICAO(NavigationEngine.mNAV1, nav1Name);

            paint.setColor(mRouteColor);
            paint.setTextSize(mRouteFontSize);
            paint.setTypeface(Typeface.DEFAULT_BOLD);

            if (IS_LOLIPOP)
                paint.setLetterSpacing(0.03f);

            routeName = RouteEngine.GetRouteName();
            // The route row uses mVINameFontSize as its baseline, with text drawn at
            // mRouteFontSize.
            canvas.drawText(routeName, mLeftSpace, mVINameFontSize, paint);

            paint.setColor(mNAV1Color);
            paint.setTextSize(mVINameFontSize);

            // NAV2 is shown only when its name is non-empty and its Latitude is not -1e6.
            if ((NavigationEngine.mNAV2.Name.length() != 0) && (NavigationEngine.mNAV2.Latitude != -1e6))
            {
                // The second row carries the NAV1 name and its notes, so the third row is free for
                // NAV2.
                nav1Notes = NavigationEngine.mNAV1.Name+ "  " + nav1Notes;
                canvas.drawText(nav1Notes, mLeftSpace, mVINameFontSize+mVINameFontSize+mRowSpace, paint);

                paint.setColor(mNAV2Color);
                paint.setTextSize(mVINotesFontSize);

                nav2Name = getWPTNameWithICAO(NavigationEngine.mNAV2); // ICAO
                canvas.drawText(nav2Name, mLeftSpace, mVINameFontSize+mVINameFontSize+mVINotesFontSize + mRowSpace*2, paint);
            }
            else
            {
                // only first line VI
                nav1Name = NavigationEngine.mNAV1.Name;
                canvas.drawText(nav1Name, mLeftSpace, mVINameFontSize+mVINameFontSize + mRowSpace, paint);
                paint.setTextSize(mVINotesFontSize);
                canvas.drawText(nav1Notes, mLeftSpace, mVINameFontSize+mVINameFontSize+mVINotesFontSize + mRowSpace*2, paint);
            }
        }
        else
        {
            paint.setColor(mNAV1Color);
            paint.setTextSize(mVINameFontSize);
            paint.setTypeface(Typeface.DEFAULT_BOLD);

            if (IS_LOLIPOP)
                paint.setLetterSpacing(0.03f);

            if ((NavigationEngine.mNAV2.Name.length() != 0) && (NavigationEngine.mNAV2.Latitude != -1e6))
            {
                // The "1: " and "2: " prefixes tell the two waypoints apart when both rows hold
                // names.
                nav1Name = "1: " + getWPTNameWithICAO(NavigationEngine.mNAV1); // ICAO
                canvas.drawText(nav1Name, mLeftSpace, mVINameFontSize, paint);

                paint.setColor(mNAV2Color);
                paint.setTextSize(mVINotesFontSize);
                nav2Name = "2: "+getWPTNameWithICAO(NavigationEngine.mNAV2); // ICAO
                canvas.drawText(nav2Name, mLeftSpace, mVINameFontSize+mVINotesFontSize + mRowSpace, paint);
            }
            else
            {
                // only first line VI
                nav1Name = NavigationEngine.mNAV1.Name;
                nav1Notes = getWPTNotesWithICAO(NavigationEngine.mNAV1, nav1Name);

                // With only NAV1, its name and notes are shifted down by half and one and a half
                // row spaces, giving baselines at 54.27 and 107.87.
                canvas.drawText(nav1Name, mLeftSpace, mVINameFontSize+mRowSpace*.5f, paint);
                paint.setTextSize(mVINotesFontSize);
                canvas.drawText(nav1Notes, mLeftSpace, mVINameFontSize+mVINotesFontSize+mRowSpace*1.5f, paint);
            }
        }

        // Each reload makes a new texture name, so the old one is deleted first.
        if (textures[0] != -1)
            gl.glDeleteTextures(1, textures, 0); // delete previous texture

        gl.glGenTextures(1, textures, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        gl.glTexParameterf(gl.GL_TEXTURE_2D, gl.GL_TEXTURE_MIN_FILTER, gl.GL_LINEAR);
        gl.glTexParameterf(gl.GL_TEXTURE_2D, gl.GL_TEXTURE_MAG_FILTER, gl.GL_LINEAR);
        gl.glTexParameterf(gl.GL_TEXTURE_2D, gl.GL_TEXTURE_WRAP_S, gl.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(gl.GL_TEXTURE_2D, gl.GL_TEXTURE_WRAP_T, gl.GL_CLAMP_TO_EDGE);

        // The pixels have already been uploaded to GL at this point, so the bitmap is recycled
        // right after.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

        bitmap.recycle();
    }

    private String getWPTNameWithICAO(NavItem item)
    {
        // only item types 5, 6 and 7 get the ICAO code appended
        if ((item.ItemType != 5) && (item.ItemType != 6) && (item.ItemType != 7))
            return item.Name;

        // The ICAO code is appended only when it is non-empty and not already part of the name;
        // for example, name "X" with code "ABCD" gives "X ABCD".
        if (item.ICAOCode.length() == 0)
            return item.Name;

        if (item.Name.contains(item.ICAOCode))
            return item.Name;

        return item.Name + " " + item.ICAOCode;
    }

    private String getWPTNotesWithICAO(NavItem item, String currentNotes)
    {
        // The code is put in front of the notes unless the text in currentNotes, usually the name,
        // already contains it, so it is not shown twice.
        if (item.ICAOCode.length() == 0)
            return item.Notes;

        if (currentNotes.contains(item.ICAOCode))
            return item.Notes;

        return item.ICAOCode + " " + item.Notes;
    }

    // highlight map showing you where is point
    public static void StartHighLight()
    {
        // drawText reads this timestamp to show the brown background for the next 4000 ms on
        // labels with mShadeBackground set.
        mHighlightStartTime = SystemClock.elapsedRealtime();
    }
}
