package gps.ils.vor.glasscockpit.opengl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import gps.ils.vor.glasscockpit.activities.customize.ScreenCustomizePager;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import androidx.preference.PreferenceManager;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the minute marks of the zoom circle scale
 */
public final class ZoomCircle
{
  /**
   * The default outline grey is the same value on all three channels, so it is a neutral dark
   * grey.
   */
  public static final float OUTLINE_R = 0.1254902f; 
  public static final float OUTLINE_G = 0.1254902f; 
  public static final float OUTLINE_B = 0.1254902f; 
  public static final float OUTLINE_A = 1.0f; 
  public static final float FILL_R = 1.0f; 
  public static final float FILL_G = 1.0f; 
  public static final float FILL_B = 1.0f; 
  public static final float FILL_A = 1.0f;
  public static final float OUTLINE_WIDTH_KOEF = 0.4f; // Koeficient of outline width to the line width

  public static final float MIN_VC_ARC_RADIUS_MM = 6.0f;

  private GLShape mMin1Line = new GLShape();
  private GLShape mMin5Line = new GLShape();
  private GLShape mMin1Outline = new GLShape();
  private GLShape mMin5Outline = new GLShape();
  /**
   * Colors are static, so every ZoomCircle shares them and each constructor reloads them from
   * preferences.
   */
  private static ColorRgba fillColor = new ColorRgba(FILL_R, FILL_G, FILL_B, FILL_A);
  private static ColorRgba outlineColor = new ColorRgba(OUTLINE_R, OUTLINE_G, OUTLINE_B, OUTLINE_A);

  float mScaleDiameterGL;
  float mScaleDiameterMetre;

  /**
   * Load the colors from the preferences
   * @param ctx
   */
  public ZoomCircle(Context ctx)
  {
    // Colors are read from the default shared preferences, the file the save methods write to.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    fillColor.loadFrom(prefs, "ZoomCircleFill", FILL_R, FILL_G, FILL_B);
    outlineColor.loadFrom(prefs, "ZoomCircleOutline", OUTLINE_R, OUTLINE_G, OUTLINE_B);
  }

  /**
   * Calculate outline width for the line width
   * @param radius - line width
   * @return outline width
   */
  public static float outlineWidth(float radius)
  {
    // let at least two pixels wide
    final float MIN_OUTLINE_WIDTH = 2 / GlScreenRenderer.glToPixels;
    // For example, a line width of 5 gives 2.0, unless that is less than two pixels.
    final float OUTLINE_WIDTH = radius * OUTLINE_WIDTH_KOEF;

    return (OUTLINE_WIDTH < MIN_OUTLINE_WIDTH) ? MIN_OUTLINE_WIDTH : OUTLINE_WIDTH;
  }

  /**
   * Get the width including the outline on both sides
   * @param insertRadius - line width
   * @return width with the outline
   */
  public static float outerRadius(float insertRadius)
  {
    // Both sides get an outline. For example, a width of 5 with an outline of 2 gives 9.
    return insertRadius + 2 * outlineWidth(insertRadius);
  }
  /**
   * Build a frame of 6 rectangles forming an outer ring around 
   * a rectangle of half sizes radius, radiusVert
   * @param coords - coordinate array to modify
   * @param len - modifiable coordinate array length
   * @param radius - rectangle horizontal half size
   * @param radiusVert - rectangle vertical half size
   * @param lineWidth - outline width
   * @param vcArcRadius - half width of the gap left in the top and bottom outline
   */
  public static void buildOutline(float[] coords, int[] len, 
      float radius, float radiusVert, float lineWidth, float vcArcRadius)
  {
    // the gap can't be wider than the rectangle
    float xVcRadius = (vcArcRadius > radius)? radius : vcArcRadius;
    // The left and right outline bars run the full height, including the corners. The top and
    // bottom bars only fill between them, so the corners are never covered twice.
    float x = radius;
    float y = radiusVert;
    // start from left bottom going clockwise
    float x0 = -x - lineWidth;
    float x1 = -x;
    float x2 = -xVcRadius;
    float x3 = radius;
    float x4 = radius + lineWidth;
    float y0 = -y - lineWidth;
    float y1 = -y;
    float y2 = y;
    float y3 = y + lineWidth;

    GLShape.addRectangle(coords, len, x0, x1, y0, y3);
    GLShape.addRectangle(coords, len, x3, x4, y0, y3);
    // The top and bottom pieces leave the gap from -xVcRadius to xVcRadius open. If vcArcRadius is
    // 0, they meet in the middle with no gap.
    GLShape.addRectangle(coords, len, x1, x2, y2, y3);
    GLShape.addRectangle(coords, len, xVcRadius, x3, y2, y3);
    GLShape.addRectangle(coords, len, x1, x2, y0, y1);
    GLShape.addRectangle(coords, len, xVcRadius, x3, y0, y1);
  }

  /**
   * Draw the 1 and 5 minute marks of the scale
   * @param gl
   * @param radius - value from which the scale step is calculated
   */
  public final void draw(GL10 gl, float radius)
  {
    // This is a sentinel value. A radius outside 10..1500 leaves it unchanged and nothing is
    // drawn.
    float scaleStep = -1000000f;
    if (!(radius < 10f || radius > 1500f))
    { // Calculate scale step in GL coordinates
      // The radius is converted through the metres-per-GL ratio saved by setScale. setScale must
      // run first, or the division uses zero.
      scaleStep = radius * 16.666668f * mScaleDiameterGL / mScaleDiameterMetre;
    }
    if (scaleStep == -1000000f) return;
    // number of scale steps to go through
    int half = (int)(2f * mScaleDiameterGL / scaleStep + 0.5f);
    // distance from the last drawn mark
    float offset = 0f;
    // 1-minute marks are shown only while fewer than 10 steps fit in the diameter, and 5-minute
    // marks while fewer than 25 fit. When both are hidden, nothing is pushed.
    boolean show1m = 10f * scaleStep > mScaleDiameterGL;
    boolean show5m = 25f * scaleStep > mScaleDiameterGL;
    if (!(show1m || show5m)) return;

    // Shift the coordinate system to draw the triangles
    gl.glPushMatrix();

    // The loop runs half+1 times, covering about twice the diameter from the centre outwards.
    for (int i = 0; i <= half; i++)
    {
      offset += scaleStep;
      
      // Every fifth step is a 5-minute mark. If 5-minute marks are hidden, offset keeps growing so
      // the next 1-minute mark still lands at the right place.
      if ((i + 1) % 5 == 0)
      { // Draw 5-minutes mark
        if (show5m == false) continue;

        gl.glTranslatef(0f, offset, 0f);
        // translations accumulate, so count from this mark
        offset = 0f;
        gl.glColor4f(outlineColor.r, outlineColor.g, outlineColor.b, outlineColor.a);
        mMin5Outline.draw(gl);
        gl.glColor4f(fillColor.r, fillColor.g, fillColor.b, fillColor.a);
        mMin5Line.draw(gl);
      }
      else if (show1m)
      { // Draw 1-minute mark
        gl.glTranslatef(0f, offset, 0f); // shift to the next segment position
        offset = 0f;
        gl.glColor4f(outlineColor.r, outlineColor.g, outlineColor.b, outlineColor.a);
        mMin1Outline.draw(gl);
        gl.glColor4f(fillColor.r, fillColor.g, fillColor.b, fillColor.a);
        mMin1Line.draw(gl);
      }
    }
    // restore the coordinate system
    gl.glPopMatrix();
  }

  /**
   * Calculate the mark shapes for the given scale
   * @param latitudeGL - scale diameter in GL coordinates
   * @param longitudeGLInches - scale diameter in metres
   * @param extraWidthPx - width from which the mark half length is taken
   * @param lineWidth - line width in GL coordinates
   */
  public final void setScale(float latitudeGL, float longitudeGLInches, 
      float extraWidthPx, float lineWidth)
  {
    // save scale data for calculations in draw()
    mScaleDiameterGL = latitudeGL;
    mScaleDiameterMetre = longitudeGLInches;

    // 108 floats is enough for six rectangles of six vertices with three coordinates each, which
    // buildOutline needs. More rectangles would overflow the array.
    float[] coords = new float[108];
    int[] coordLen = new int[1];
    coordLen[0] = 0; // start from the vertex array beginning
    float outlineWidth = outlineWidth(lineWidth);
    // For example, lineWidth 5 with outline 2 gives (9*0.8-4)/2 = 1.6.
    float radiusVert = (outerRadius(lineWidth) * 0.8f - 2 * outlineWidth) / 2f;

    // apply minimum for vertical radius
    final float MAX_HEIGHT = 1 / GlScreenRenderer.glToPixels;
    // The minimum half height is one pixel.
    if (radiusVert < MAX_HEIGHT) radiusVert = MAX_HEIGHT;
    // This half line width becomes the half gap left in the top and bottom outline.
    float radius = lineWidth / 2f;

    // mark half length, at least 2.5 times its half height
    float radiusHoriz = extraWidthPx / 200f;
    if (radiusHoriz < 2.5f * radiusVert) radiusHoriz = 2.5f * radiusVert;

    // mark rectangle in the local coordinates
    GLShape.addRectangle(coords, coordLen, -radiusHoriz, radiusHoriz, 
        -radiusVert, radiusVert);
    // save the mark into the min1 line object buffer
    mMin1Line.makeFloatBuffer(coords, 4, 
          coordLen[0] * 3);

    // build min1 ring around the line frame
    coordLen[0] = 0; // start from the beginning
    // The coords array is reused. Each setVertices call must consume it before coordLen is reset.
    buildOutline(coords, coordLen, radiusHoriz, radiusVert, outlineWidth, radius);
    // save the ring into the min1 object buffer
    mMin1Outline.makeFloatBuffer(coords, 4, 
        coordLen[0] * 3);
    coordLen[0] = 0; // start from the beginning

    // 5 minutes mark is twice as long
    radiusHoriz *= 2f;
    // mark rectangle in the local coordinates
    GLShape.addRectangle(coords, coordLen, -radiusHoriz, radiusHoriz, 
        -radiusVert, radiusVert);
    // save the mark into the min5 Line object buffer
    mMin5Line.makeFloatBuffer(coords, 4, 
          coordLen[0] * 3);

    // build min5 ring around the line frame
    coordLen[0] = 0; // start from the beginning
    buildOutline(coords, coordLen, radiusHoriz, radiusVert, outlineWidth, radius);
    // save the ring into the min5 object buffer
    mMin5Outline.makeFloatBuffer(coords, 4, 
        coordLen[0] * 3);
  }

  /**
   * This returns the shared instance, not a copy, so changes made by the caller affect drawing.
   */
  public static ColorRgba getOutlineColor()
  {
    return outlineColor;
  }
  public static ColorRgba getFillColor()
  {
    return fillColor;
  }
  /**
   * Save the specified fill color to the preferences
   * @param c - selected color
   * @param ctx - settings activity
   */
  public static void saveFillColor(ColorRgba c, ScreenCustomizePager ctx)
  {
    fillColor.copyFrom(c);
    // Both colors are written so the stored pair always matches the current static values.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    Editor e = prefs.edit();
    fillColor.saveTo(e, "ZoomCircleFill");
    outlineColor.saveTo(e, "ZoomCircleOutline");
    e.commit();
  }
  /**
   * Save the specified outline color to the preferences
   * @param c - selected color
   * @param ctx - settings activity
   */
  public static void saveOutlineColor(ColorRgba c, ScreenCustomizePager ctx)
  {
    outlineColor.copyFrom(c);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    Editor e = prefs.edit();
    fillColor.saveTo(e, "ZoomCircleFill");
    outlineColor.saveTo(e, "ZoomCircleOutline");
    e.commit();
  }
}
