package gps.ils.vor.glasscockpit.opengl;

import android.content.SharedPreferences;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import gps.ils.vor.glasscockpit.tools.FloatPoint;
import gps.ils.vor.glasscockpit.tools.GeoPoint;
import gps.ils.vor.glasscockpit.tools.LatLonBox;
import gps.ils.vor.glasscockpit.tools.OffsetPolyline;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;
import gps.ils.vor.glasscockpit.tools.ListUtils;

public class ChecklistItem
{
  // Aircraft symbol for the screens
  public static final int DEF_AIRCRAFT_SYMBOL = 1;
  private static int aircraftSymbol = DEF_AIRCRAFT_SYMBOL; // Actual aircraft symbol
  public static final String PREF_AIRCRAFT_SYMBOL = "aircraftSymbol";
  public static final int DISC_TRIANGLES = 24;

  // Corner of the rounded corner shape, used in a buildRoundedCorner() method
  public static final int ROUNDED_CORNER_NONE = 0;
  public static final int ROUNDED_CORNER_BOTTOM_LEFT = 1;
  public static final int ROUNDED_CORNER_BOTTOM_RIGHT = 2;
  public static final int ROUNDED_CORNER_TOP_LEFT = 3;
  public static final int ROUNDED_CORNER_TOP_RIGHT = 4;

  // Shape data
  private volatile FloatBuffer triangles = null; // Points of this shape, 3 coordinates per point
  private volatile FloatBuffer textureCoords; // Texture coordinates
  private volatile int vertexNum = 0; // Number of data points in "triangles" array
  private volatile int mode = GL10.GL_TRIANGLES; // Drawing mode (TRIANGLE_FAN, etc.)
  // Data set flag: TRUE if this shape has a complete data set, FALSE otherwise.
  public boolean isTessOk = false;

  //*******************************************************************************************
  // Create a buffer of four points: (w, h), (x0, y0), A and B.
  public static FloatBuffer createTriangle(final float Ax, final float Ay, final float Bx, final float By,
    final float w, final float h, final float x0, final float y0)
  {
    final FloatBuffer tempBuffer; // Buffer to return
    final float[] tempArray; // Vertex array to put into the buffer

    tempArray = new float[12];

    tempArray[0] = w;
    tempArray[1] = h;
    tempArray[2] = 0;

    tempArray[3] = x0;
    tempArray[4] = y0;
    tempArray[5] = 0;

    tempArray[6] = Ax;
    tempArray[7] = Ay;
    tempArray[8] = 0;

    tempArray[9] = Bx;
    tempArray[10] = By;
    tempArray[11] = 0;

    // 12 floats x 4 bytes. The first point is (w, h), so drawn as a fan it is the hub of triangles
    // (w,h)-(x0,y0)-A and (w,h)-A-B.
    final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * 12);

    tempBuffer = ListUtils.toFloatBuffer(byteBuffer, tempArray, 0);

    return tempBuffer;
  }

  //***********************************************************************
  // Outline a pictogram for an aircraft symbol.
  public static OffsetPolyline buildAircraftSymbol(final float scale)
  {
    OffsetPolyline polyline; // Outlining polyline to create
    double k;

    switch (aircraftSymbol)
    {
    case 1:
    {
      polyline = new OffsetPolyline(17);

      // Cross point of the wing edge and the fuselage
      final FloatPoint pnt = lineIntersection(0.0f, 4.5f, 10.0f, 2.0f,
        2.0f, 7.0f, 2.0f, 0.0f);

      // Model units are divided by 10, so the wingtip at x = 10 lands at x = scale.
      k = scale / 10.0f;
      polyline.setScaledPoint(k, 0, 0.0f, 9.0f);
      polyline.setScaledPoint(k, 1, 2.0f, 7.0f);
      polyline.setScaledPoint(k, 2, pnt.x, pnt.y);
      polyline.setScaledPoint(k, 3, 10.0f, 2.0f);
      polyline.setScaledPoint(k, 4, 10.0f, 0.0f);
      polyline.setScaledPoint(k, 5, 2.0f, 0.0f);
      polyline.setScaledPoint(k, 6, 1.0f, -5.0f);
      polyline.setScaledPoint(k, 7, 5.0f, -7.0f);
      polyline.setScaledPoint(k, 8, 5.0f, -8.0f);
      polyline.setScaledPoint(k, 9, -5.0f, -8.0f);
      polyline.setScaledPoint(k, 10, -5.0f, -7.0f);
      polyline.setScaledPoint(k, 11, -1.0f, -5.0f);
      polyline.setScaledPoint(k, 12, -2.0f, 0.0f);
      polyline.setScaledPoint(k, 13, -10.0f, 0.0f);
      polyline.setScaledPoint(k, 14, -10.0f, 2.0f);
      polyline.setScaledPoint(k, 15, -pnt.x, pnt.y);
      polyline.setScaledPoint(k, 16, -2.0f, 7.0f);
      break;
    }

    case 2:
    {
      polyline = new OffsetPolyline(29);
      // Cross points of the wing edges and the fuselage
      final FloatPoint wpr0 = lineIntersection(-21.0f, -19.0f, 19.0f, 21.0f,
        7.0f, 0, 7.0f, 16.0f);
      final FloatPoint wpr1 = lineIntersection(-18.0f, -22.0f, 22.0f, 18.0f,
        7.0f, 0, 7.0f, 16.0f);

      final FloatPoint wpl0 = lineIntersection(-19.0f, 21.0f, 21.0f, -19.0f,
        7.0f, 0, 2.0f, -8.0f);
      final FloatPoint wpl1 = lineIntersection(-22.0f, 18.0f, 18.0f, -22.0f,
        7.0f, 0, 2.0f, -8.0f);

      k = scale / 25.0f;
      polyline.setScaledPoint(k, 0, 0.0f, 22.0f);
      polyline.setScaledPoint(k, 1, 7.0f, 16.0f);
      polyline.setScaledPoint(k, 2, wpr0.x, wpr0.y);
      polyline.setScaledPoint(k, 3, 19.0f, 21.0f);
      polyline.setScaledPoint(k, 4, 22.0f, 18.0f);
      polyline.setScaledPoint(k, 5, wpr1.x, wpr1.y);
      polyline.setScaledPoint(k, 6, 7.0f, 0);
      polyline.setScaledPoint(k, 7, wpl0.x, wpl0.y);
      polyline.setScaledPoint(k, 8, 21.0f, -19.0f);
      polyline.setScaledPoint(k, 9, 18.0f, -22.0f);
      polyline.setScaledPoint(k, 10, wpl1.x, wpl1.y);
      polyline.setScaledPoint(k, 11, 2.0f, -8.0f);
      polyline.setScaledPoint(k, 12, 2.0f, -28.0f);
      polyline.setScaledPoint(k, 13, 8.0f, -28.0f);
      polyline.setScaledPoint(k, 14, 8.0f, -32.0f);
      polyline.setScaledPoint(k, 15, -8.0f, -32.0f);
      polyline.setScaledPoint(k, 16, -8.0f, -28.0f);
      polyline.setScaledPoint(k, 17, -2.0f, -28.0f);
      polyline.setScaledPoint(k, 18, -2.0f, -8.0f);
      polyline.setScaledPoint(k, 19, -wpl1.x, wpl1.y);
      polyline.setScaledPoint(k, 20, -18.0f, -22.0f);
      polyline.setScaledPoint(k, 21, -21.0f, -19.0f);
      polyline.setScaledPoint(k, 22, -wpl0.x, wpl0.y);
      polyline.setScaledPoint(k, 23, -7.0f, 0);
      polyline.setScaledPoint(k, 24, -wpr1.x, wpr1.y);
      polyline.setScaledPoint(k, 25, -22.0f, 18.0f);
      polyline.setScaledPoint(k, 26, -19.0f, 21.0f);
      polyline.setScaledPoint(k, 27, -wpr0.x, wpr0.y);
      polyline.setScaledPoint(k, 28, -7.0f, 16.0f);
      break;
    }

    case 3:
    {
      polyline = new OffsetPolyline(24);
      k = scale / 30.0f;
      polyline.setScaledPoint(k, 0, 0.00f, 35.0f);
      polyline.setScaledPoint(k, 1, 3.0f, 30.0f);
      polyline.setScaledPoint(k, 2, 3.0f, 14.0f);
      polyline.setScaledPoint(k, 3, 32.0f, -2.0f);
      polyline.setScaledPoint(k, 4, 32.0f, -6.0f);
      polyline.setScaledPoint(k, 5, 12.0f, 0.00f);
      polyline.setScaledPoint(k, 6, 3.0f, 0.00f);
      polyline.setScaledPoint(k, 7, 3.0f, -18.0f);
      polyline.setScaledPoint(k, 8, 1.0f, -22.0f);
      polyline.setScaledPoint(k, 9, 10.0f, -28.0f);
      polyline.setScaledPoint(k, 10, 10.0f, -32.0f);
      polyline.setScaledPoint(k, 11, 1.0f, -28.0f);
      polyline.setScaledPoint(k, 12, 0.00f, -30.0f);
      polyline.setScaledPoint(k, 13, -1.0f, -28.0f);
      polyline.setScaledPoint(k, 14, -10.0f, -32.0f);
      polyline.setScaledPoint(k, 15, -10.0f, -28.0f);
      polyline.setScaledPoint(k, 16, -1.0f, -22.0f);
      polyline.setScaledPoint(k, 17, -3.0f, -18.0f);
      polyline.setScaledPoint(k, 18, -3.0f, 0.00f);
      polyline.setScaledPoint(k, 19, -12.0f, 0.00f);
      polyline.setScaledPoint(k, 20, -32.0f, -6.0f);
      polyline.setScaledPoint(k, 21, -32.0f, -2.0f);
      polyline.setScaledPoint(k, 22, -3.0f, 14.0f);
      polyline.setScaledPoint(k, 23, -3.0f, 30.0f);
      break;
    }

    default:
    {
      polyline = new OffsetPolyline(11);
      final float scaleFactor = scale / 10.0f;

      // Cross points of the center line with the wing and the tail
      final FloatPoint wingFront = lineIntersection(0, 8, 1, 3,
        0, 4, 10, 1);
      final FloatPoint wingRear = lineIntersection(0, -8, 1, 3,
        0, 1, 10, 1);
      final FloatPoint tail = lineIntersection(0, -8, 1, 3,
        3, -7, 0, -6);

      // Points are written straight into the polyline arrays. The left side (indices 6 to 10)
      // repeats the right side with x negated and y copied, in reverse order, so the outline stays
      // one closed loop.
      final double[] x = polyline.x;
      final double[] y = polyline.y;
      x[0] = 0.0f * scaleFactor;
      y[0] = 8.0f * scaleFactor;
      x[1] = wingFront.x * scaleFactor;
      y[1] = wingFront.y * scaleFactor;
      x[2] = 10.0f * scaleFactor;
      y[2] = 1.0f * scaleFactor;
      x[3] = wingRear.x * scaleFactor;
      y[3] = wingRear.y * scaleFactor;
      x[4] = tail.x * scaleFactor;
      y[4] = tail.y * scaleFactor;
      x[5] = 3.0f * scaleFactor;
      y[5] = -7.0f * scaleFactor;
      // Mirrored left side
      x[6] = -3.0f * scaleFactor;
      y[6] = y[5];
      x[7] = -tail.x * scaleFactor;
      y[7] = y[4];
      x[8] = -wingRear.x * scaleFactor;
      y[8] = y[3];
      x[9] = -10.0f * scaleFactor;
      y[9] = y[2];
      x[10] = -wingFront.x * scaleFactor;
      y[10] = y[1];
      break;
    }
    }

    return (polyline);
  }

  //***********************************************************************
  // Build a circle of the given radius.
  public static OffsetPolyline buildCircle(final float radius, final int step)
  {
    final int num;
    OffsetPolyline polyline;

    // Integer division: a step that does not divide 360 leaves a gap between the last point and
    // the first. For example, step 7 gives 51 points, ending at 350 degrees.
    num = 360 / step;

    polyline = new OffsetPolyline(num);

    for (int n = 0;n < num;n++)
    {
      // x uses sin and y uses cos, so the circle starts at the top (0, radius) and runs clockwise.
      final double d = Math.toRadians((float)(n * step));
        polyline.setScaledPoint(1.0, n, radius *(float) Math.sin(d),
          radius * (float) Math.cos(d));
    }

    return (polyline);
  }

  //***********************************************************************
  // Build an outline of the scale aircraft.
  public static OffsetPolyline buildAircraftOutline(final float scale)
  {
    OffsetPolyline strip; // Polyline to feed points into

    switch (aircraftSymbol)
    {
    case 1:
    default:

      strip = new OffsetPolyline(13);
      final float AC_SCALE = 1.5f;
      int n = 0;
      double k = scale / 10.0f * AC_SCALE;
      strip.setScaledPoint(k, n, -8.0f, 0.0f);
      strip.setScaledPoint(k, n + 1, -2.5f, -1.0f);
      strip.setScaledPoint(k, n + 2, 4.0f, -1.0f);
      strip.setScaledPoint(k, n + 3, 4.8f, -0.6f);
      strip.setScaledPoint(k, n + 4, 5.6f, 0.0f);
      strip.setScaledPoint(k, n + 5, 4.8f, 0.6f);
      strip.setScaledPoint(k, n + 6, 2.3f, 0.6f);
      strip.setScaledPoint(k, n + 7, 1.0f, 1.5f);
      strip.setScaledPoint(k, n + 8, 0.0f, 1.5f);
      strip.setScaledPoint(k, n + 9, -2.0f, 0.8f);
      strip.setScaledPoint(k, n + 10, -6.0f, 0.6f);
      strip.setScaledPoint(k, n + 11, -7.5f, 3.0f);
      strip.setScaledPoint(k, n + 12, -8.5f, 3.0f);
      break;

    case 2:

      strip = new OffsetPolyline(16);
      k = scale / 10.0f * 1.8f;
      strip.setScaledPoint(k, 0, -2.5f, -1.4f);
      strip.setScaledPoint(k, 1, 3.0f, -1.4f);
      strip.setScaledPoint(k, 2, 4.0f, -0.7f);
      strip.setScaledPoint(k, 3, 3.0f, 0.0f);
      strip.setScaledPoint(k, 4, 2.5f, 0.8f);
      strip.setScaledPoint(k, 5, 1.5f, 0.8f);
      strip.setScaledPoint(k, 6, 1.0f, 1.3f);
      strip.setScaledPoint(k, 7, -1.8f, 1.3f);
      strip.setScaledPoint(k, 8, -3.5f, 0.5f);
      strip.setScaledPoint(k, 9, -6.0f, 0.5f);
      strip.setScaledPoint(k, 10, -7.0f, 1.8f);
      strip.setScaledPoint(k, 11, -7.4f, 1.8f);
      strip.setScaledPoint(k, 12, -6.5f, 0.3f);
      strip.setScaledPoint(k, 13, -7.2f, -1.0f);
      strip.setScaledPoint(k, 14, -6.8f, -1.0f);
      strip.setScaledPoint(k, 15, -6.0f, -0.2f);
      break;

    case 3:

      strip = new OffsetPolyline(11);
      k = scale / 13.0f;
      strip.setScaledPoint(k, 0, 18.0f, 0.0f);
      strip.setScaledPoint(k, 1, 15.0f, -2.0f);
      strip.setScaledPoint(k, 2, -7.0f, -2.0f);
      strip.setScaledPoint(k, 3, -18.0f, 1.0f);
      strip.setScaledPoint(k, 4, -18.0f, 3.0f);
      strip.setScaledPoint(k, 5, -20.0f, 9.0f);
      strip.setScaledPoint(k, 6, -16.0f, 8.0f);
      strip.setScaledPoint(k, 7, -12.0f, 3.0f);
      strip.setScaledPoint(k, 8, -8.0f, 2.0f);
      strip.setScaledPoint(k, 9, 14.0f, 2.0f);
      strip.setScaledPoint(k, 10, 15.0f, 1.0f);
      break;
    }

    return (strip);
  }

  //***********************************************************************
  // Intersect two lines given by two pairs of points. Return coordinates of
  // an intersection, or null if the lines are parallel.
  public static FloatPoint lineIntersection(final float AX, final float AY, final float BX, final float BY,
    final float CX, final float CY, final float DX, final float DY)
  {
    FloatPoint p; // Result point to return
    float b, bNum,aNum; // Internal calculation values

    // Denominator
    b = (AX - BX) * (CY - DY) - (AY - BY) * (CX - DX);

    if (b == 0)
    {
      return (null);
    }

    // Numerators
    aNum = AX * BY - AY * BX;
    bNum = CX * DY - CY * DX;
    p = new FloatPoint();

    p.x = (aNum * (CX - DX) - (AX - BX) * bNum) / b;
    p.y = (aNum * (CY - DY) - (AY - BY) * bNum) / b;

    return (p);
  }

  //*******************************************************************************************
  // Create a color buffer for a number of colors. Method returns a buffer to be set
  // to GL.colorPointer(). No bounds check.
  public static FloatBuffer colorBuffer(final ColorRgba[] colList)
  {
    final FloatBuffer tempBuffer; // Buffer to return
    final float[] tempArray; // Color array to put into the buffer
    int n, col; // Counters

    // 4 components per color
    n = colList.length;
    tempArray = new float[n * 4];
    col = 0;

    // Colors are packed r, g, b, a in list order, one entry per vertex it will be paired with. A
    // null entry throws NullPointerException.
    for (int i = 0;i < colList.length;i++, col += 4)
    {
      tempArray[col] = colList[i].r;
      tempArray[col + 1] = colList[i].g;
      tempArray[col + 2] = colList[i].b;
      tempArray[col + 3] = colList[i].a;
    }

    // 4 bytes per component
    final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * 4 * n);

    // Put the color data from the temporary array to the Byte Buffer
    tempBuffer = ListUtils.toFloatBuffer(byteBuffer, tempArray, 0);

    return tempBuffer;
  }

  //**********************************************************************************************
  // Load an index of an aircraft symbol to use.
  public static void loadAircraftSymbol(final SharedPreferences sp)
  {
    // The preference is stored as a string. A non-numeric value makes parseInt throw
    // NumberFormatException, and an unknown number falls to the default branch of each symbol
    // switch.
    aircraftSymbol = Integer.parseInt(sp.getString(PREF_AIRCRAFT_SYMBOL, "1"));
  }

  //*****************************************************************************
  // Add a triangle to a triangle list.
  public static void addTriangle(final float[] vertex, final int[] vertexNum,
    final float scaleFactor, float A0, float A1, float B0, float B1, float C0, float C1)
  {
    // Array bounds check
    if (vertex.length - vertexNum[0] * 9 - 9 < 0)
    {
      return;
    }

    // Add coordinates of a triangle
    vertex[vertexNum[0] * 9] = A0 * scaleFactor;
    vertex[vertexNum[0] * 9 + 1] = A1 * scaleFactor;
    vertex[vertexNum[0] * 9 + 2] = 0;

    vertex[vertexNum[0] * 9 + 3] = B0 * scaleFactor;
    vertex[vertexNum[0] * 9 + 4] = B1 * scaleFactor;
    vertex[vertexNum[0] * 9 + 5] = 0;

    vertex[vertexNum[0] * 9 + 6] = C0 * scaleFactor;
    vertex[vertexNum[0] * 9 + 7] = C1 * scaleFactor;
    vertex[vertexNum[0] * 9 + 8] = 0;

    vertexNum[0]++;
  }

  //*****************************************************************************
  // Add a filled circle as a fan of triangles, 15 degrees each.
  // \param[in,out] vertex[] Vertex array to feed points to
  // \param[in,out] vertexNum Number of triangles already inside the \em vertex
  // \param[in] xc X coordinate of a circle center
  // \param[in] yc Y coordinate of a circle center
  // \param[in] r Radius of a circle
  public static void addCircleFan15(final float[] vertex, final int[] vertexNum,
    float xc, float yc, float r)
  {
    double x, y, xOld;
    double alph;
    double yOld;
    float factor;

    factor = 1.0f;

    // Start at the top of the circle
    xOld = xc + factor * r * Math.sin(Math.toRadians((double)0.0));
    yOld = yc + factor * r * Math.cos(Math.toRadians((double)0.0));

    // 24 triangles of 15 degrees each (216 floats). Ending at 360 makes the last triangle meet the
    // first at the top point.
    for (int i = 15; i <= 360; i += 15)
    {
      alph = (double) i;
      // Next point on the circle
      x = xc + factor * r * Math.sin(Math.toRadians(alph));
      y = yc + factor * r * Math.cos(Math.toRadians(alph));
      addTriangle(vertex, vertexNum, factor, (float)x, (float)y, (float)xOld, (float)yOld, xc, yc);

      yOld = y;
      xOld = x;
    }
  }

  //*****************************************************************************
  // Add a thick line of a rectangular shape as two triangles to a given vertex array.
  // Line ends are squared, not rounded.
  // \param[in,out] vertex[] Vertex array to feed points to
  // \param[in,out] vertexNum Number of triangles already inside the \em vertex[]
  // \param[in] x0 Start X coordinate \param[in] y0 Start Y coordinate
  // \param[in] x1 End X coordinate \param[in] y1 End Y coordinate
  // \param[in] vWidth Line width
  public static boolean addLineQuad(final float[] vertex, final int[] vertexNum,
    final float x0, final float y0, final float x1, final float y1,
    final float vWidth)
  {
    float dw, dh, len;
    final float dx, dy;
    final float d;

    // Array bounds check
    if (vertex.length - vertexNum[0] * 9 - 18 < 0)
    {
      return (false);
    }

    // Find the length
    len = (float)Math.sqrt((y1 - y0) * (y1 - y0) +(x1 - x0) * (x1 - x0));

    // Half-width offsets perpendicular to the line
    dw = (y1 - y0) / len * vWidth / 2;
    dh = (x1 - x0) / len * vWidth / 2;

    // Point A = start
    vertex[vertexNum[0] * 9] = x0 + dw;
    vertex[vertexNum[0] * 9 + 1] = y0 - dh;
    vertex[vertexNum[0] * 9 + 2] = 0;

    dx = x0 - dw;
    dy = y0 + dh;
    // Point B = start
    vertex[vertexNum[0] * 9 + 3] = dx;
    vertex[vertexNum[0] * 9 + 4] = dy;
    vertex[vertexNum[0] * 9 + 5] = 0;

    d = x1 + dw;
    // Point C = end
    vertex[vertexNum[0] * 9 + 6] = d;
    vertex[vertexNum[0] * 9 + 7] = y1 - dh;
    vertex[vertexNum[0] * 9 + 8] = 0;
    vertexNum[0]++;

    // Point C = end
    vertex[vertexNum[0] * 9] = d;
    vertex[vertexNum[0] * 9 + 1] = y1 - dh;
    vertex[vertexNum[0] * 9 + 2] = 0;

    // Point D = end
    vertex[vertexNum[0] * 9 + 3] = x1 - dw;
    vertex[vertexNum[0] * 9 + 4] = y1 + dh;
    vertex[vertexNum[0] * 9 + 5] = 0;

    // Point B = start
    vertex[vertexNum[0] * 9 + 6] = dx;
    vertex[vertexNum[0] * 9 + 7] = dy;
    vertex[vertexNum[0] * 9 + 8] = 0;
    vertexNum[0]++;

    return (true);
  }

  //*****************************************************************************
  // Add a filled circle as a fan of triangles, 45 degrees each.
  // \param[in,out] vertex[] Vertex array to feed points to
  // \param[in,out] vertexNum Number of triangles already inside the \em vertex
  // \param[in] xc X coordinate of a circle center
  // \param[in] yc Y coordinate of a circle center
  // \param[in] r Radius of a circle
  public static void addCircleFan45(final float[] vertex, final int[] vertexNum,
    float xc, float yc, float r)
  {
    double x, y, xOld;
    double alph;
    double yOld;
    float factor;

    factor = 1.0f;
    // Start at the top of the circle
    xOld = xc + factor * r * Math.sin(Math.toRadians((double)0.0));
    yOld = yc + factor * r * Math.cos(Math.toRadians((double)0.0));

    // 8 triangles of 45 degrees each (72 floats), closed at 360 in the same way as addCircleFan15.
    for (int i = 45; i <= 360; i += 45)
    {
      alph = (double) i;
      // Next point on the circle
      x = xc + factor * r * Math.sin(Math.toRadians(alph));
      y = yc + factor * r * Math.cos(Math.toRadians(alph));
      addTriangle(vertex, vertexNum, factor, (float)x, (float)y, (float)xOld,
        (float)yOld, xc, yc);

      yOld = y;
      xOld = x;
    }
  }

  //*****************************************************************************
  // Add a filled rectangle spanning x0..x1 and y0..y1 as two triangles.
  // \param[in,out] vertex[] Vertex array to feed points to
  // \param[in,out] vertexNum Number of triangles already inside the \em vertex[]
  public static void addCrossQuad(final float[] vertex, final int[] vertexNum,
    float x0, float x1, float y0, float y1)
  {
    // Both triangles share the diagonal (x0,y0)-(x1,y1), so together they fill the rectangle.
    // Either one alone covers only half.
    addTriangle(vertex, vertexNum, 1, x0, y0, x1,
      y0, x1, y1);

    addTriangle(vertex, vertexNum, 1, x0, y0, x0,
      y1, x1, y1);
  }

  //***********************************************************************
  // Add a triangle with points A = (0, ay), B = (bx, by) and C = (0, cy), rotated
  // by the given angle around the origin and then shifted by (dx, dy).
  // \param[in] degrees Rotation angle, in degrees
  // \param[in,out] vertex[] Vertex array to add points to
  // \param[in,out] vertexNum Number of triangles already inside the \em vertex
  public static void addRotatedQuad(float[] vertex, int[] vertexNum,
    double degrees, float ay, float bx, float by, float cy, float dx, float dy)
  {
    float sinAngle;
    float cosAngle;
    float zeroCos, zeroSin;

    // Array bounds check
    if (vertex.length - vertexNum[0] * 9 - 9 < 0)
    {
      return;
    }

    sinAngle = (float)Math.sin(Math.toRadians(degrees));
    cosAngle = (float)Math.cos(Math.toRadians(degrees));

    // Points A and C lie on the Y axis
    zeroCos = cosAngle * 0.0f;
    zeroSin = sinAngle * 0.0f;

    // This is the standard 2D rotation x' = x cos - y sin, y' = x sin + y cos. For A and C, x = 0,
    // so only the y terms remain before the shift by (dx, dy).
    vertex[vertexNum[0] * 9] = zeroCos - sinAngle * ay + dx;
    vertex[vertexNum[0] * 9 + 1] = ay * cosAngle + zeroSin + dy;
    vertex[vertexNum[0] * 9 + 2] = 0;

    vertex[vertexNum[0] * 9 + 3] = cosAngle * bx - sinAngle * by + dx;
    vertex[vertexNum[0] * 9 + 4] = cosAngle * by + sinAngle * bx + dy;
    vertex[vertexNum[0] * 9 + 5] = 0;

    vertex[vertexNum[0] * 9 + 6] = zeroCos - sinAngle * cy + dx;
    vertex[vertexNum[0] * 9 + 7] = cosAngle * cy + zeroSin + dy;
    vertex[vertexNum[0] * 9 + 8] = 0;
    vertexNum[0]++;
  }

  //******************************************************************************************
  // Make sure that a number of vertexes to draw is not larger than the number of
  // vertexes allocated to a shape. If it is, correct it.
  public static int clampVertexCount(int num, final FloatBuffer fb)
  {
    // 3 floats per vertex. This keeps glDrawArrays from reading past the buffer when vertexNum is
    // larger than the data actually stored.
    final int displayNum = fb.capacity() / 3;

    if (num > displayNum)
    {
      num = displayNum;
    }

    return (num);
  }

  public final void setTriangles(final float[] vertices)
  {
    final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);

    triangles = ListUtils.toFloatBuffer(byteBuffer, vertices, 0);
  }

  public final void setData(final float[] verts,final int mode,final int vc)
  {
    setTriangles(verts);
    // vc is a vertex count, not a triangle count. The draw methods clamp it to the buffer length.
    this.vertexNum = vc;
    this.mode = mode;
  }

  public final void setTriangleData(final float[] verts,final int triangleCount)
  {
    setTriangles(verts);
    // Three vertices per triangle. For example, 5 triangles give vertexNum 15.
    this.vertexNum = triangleCount * 3;
    this.mode=GL10.GL_TRIANGLES;
  }

  public final void buildStrip(final double[] x0,final double[] y0,final double[] x1,final double[] y1)
  {
    // reset() zeroes vertexNum, which addVertex uses as its write cursor, so the strip always
    // fills verts from index 0; without it the new points would land after the old count.
    reset();
    final int len=x0.length;
    // Holds len + 1 vertex pairs at 3 floats each; the extra pair repeats the first one so the
    // strip closes into a ring. For example, 4 input points give 5 pairs, 10 vertices and 30
    // floats.
    final float[] verts=new float[(len+1)*3*2];
    for (int i = 0; i < len; i++)
    {
      addVertex((float)x0[i],(float)y0[i],verts);
      addVertex((float)x1[i],(float)y1[i],verts);
    }
    // Close the strip with the first pair
    addVertex((float)x0[0],(float)y0[0],verts);
    addVertex((float)x1[0],(float)y1[0],verts);
    mode=GL10.GL_TRIANGLE_STRIP;
    setTriangles(verts);
  }

  public final void buildLines(final double[] x0,final double[] y0,final double[] x1,final double[] y1)
  {
    reset();
    final int len=x0.length;
    // Each pair becomes one GL_LINES segment, so vertexNum ends as 2 * len. The mode stays
    // GL_TRIANGLES from reset(), so these are meant for drawLine, which always uses GL_LINES.
    final float[] verts=new float[len*3*2];
    for (int i = 0; i < len; i++)
    {
      addVertex((float)x0[i],(float)y0[i],verts);
      addVertex((float)x1[i],(float)y1[i],verts);
    }
    setTriangles(verts);
  }

  public final void buildTriangles(final ArrayList<LatLonBox> triangles)
  {
    final int len=triangles.size();
    // An empty list returns early, leaving the previous shape data and mode untouched.
    if(len<1) return;
    final int[] count=new int[]{0};
    final float[] verts=new float[len*3*3];
    for (int i = 0; i < len; i++)
    {
      GeoPoint[] points=triangles.get(i).latLon;
      // Longitude is used as x and latitude as y, unscaled.
      addTriangle(verts,count,1,
          points[0].longitude,points[0].latitude,
          points[1].longitude,points[1].latitude,
          points[2].longitude,points[2].latitude);
    }
    final int num=count[0]*3;
    setTriangles(verts);
    vertexNum=num;
    mode=GL10.GL_TRIANGLES;
  }

  public final void setMode(final int mode)
  {
    this.mode = mode;
  }

  //**************************************************************************************************
  // Build a straight bar from startY down to y = 4, followed by a symmetric pair of thick arcs
  // of the given radius, from the Y axis to both sides.
  // \param[in] startY Y coordinate of the upper end of the straight bar.
  // \param[in] stroke Line width.
  // \param[in] radius Radius of the arcs.
  // \param[in] deflection Angle of each arc, in degrees.
  // \param[in] tipLength Length of the straight tips at the arc ends, used if not rounded.
  // \param[in] round TRUE to draw round caps at the arc ends, FALSE otherwise
  public final void buildArcShape(float startY, float stroke, float radius,
    int deflection, float tipLength, boolean round)
  {
    // 2000 floats hold up to 222 triangles. The bar, the arc quads and the caps must all fit; any
    // triangle past that point is dropped by addTriangle and addLineQuad.
    final int[] count=new int[]{0};
    final float v[]=new float[2000];

    // Straight bar
    final float left=-stroke / 2.0f;
    final float right=stroke / 2.0f;
      addTriangle(v,count,1,
          left, startY,
          right, startY,
          right, 4.0f);

      addTriangle(v,count,1,
          left, startY,
          left, 4.0f,
          right, 4.0f);

    // Arcs, 5 degrees per segment
    final int sparsed=5;
    float x0=0, y0=radius;
    // One quad per 5-degree step on each side. For example, deflection 12 gives steps at 5 and 10,
    // and the remainder block below adds the last segment up to 12.
    for(int s=sparsed;s<=deflection;s+=sparsed)
    {
      final double angle=(float) Math.toRadians(s);
      final float y1=(float) Math.cos(angle) * radius;
      final float x1=(float) Math.sin(angle) * radius;
      addLineQuad(v,count,x0,y0,x1,y1,stroke);
      addLineQuad(v,count,-x0,y0,-x1,y1,stroke);
      x0=x1;
      y0=y1;
    }
    // This covers the part of the arc the 5-degree loop skips when deflection is not a multiple of
    // 5.
    if (deflection % sparsed != 0)
    {
      final double angle=(float) Math.toRadians(deflection);
      final float y1=(float) Math.cos(angle) * radius;
      final float x1=(float) Math.sin(angle) * radius;
      addLineQuad(v,count,x0,y0,x1,y1,stroke);
      addLineQuad(v,count,-x0,y0,-x1,y1,stroke);
      x0=x1;
      y0=y1;
    }

    // Caps at the arc ends
    if (deflection > 0 && deflection < 180)
    {
      if(round)
      {
        addCircleFan15(v,count,x0,y0,right);
        addCircleFan15(v,count,-x0,y0,right);
      }
      else if(tipLength>0)
      {
        // Straight tips
        final double angle=(float) Math.toRadians(deflection);
        final float sx=(float) Math.cos(angle) * tipLength + x0;
        // The tip runs along the tangent of the arc end, pointing outward and down. For example,
        // at deflection 90 it is a horizontal segment of tipLength.
        final float sy=y0-(float) Math.sin(angle) * tipLength;
        addLineQuad(v,count,x0,y0,sx,sy,stroke);
        addLineQuad(v,count,-x0,y0,-sx,sy,stroke);
      }
    }

    final int num=count[0]*3;
    setTriangles(v);
    vertexNum=num;
    mode=GL10.GL_TRIANGLES;
  }

  //**************************************************************************************************
  // Build a symmetric pair of thick arcs from the Y axis to both sides, 8 degrees each,
  // in steps of 2 degrees.
  // \param[in] width Line width.
  // \param[in] radius Radius of the arcs.
  // \param[in] tipLength Length of the straight tips at the arc ends, used if not rounded.
  // \param[in] rounded TRUE to draw round caps at the arc ends, FALSE otherwise
  public final void buildSectorShape(float width,float radius,float tipLength,boolean rounded)
  {
    float x0=0, y0=radius;
    final int[] count=new int[]{0};
    // 612 floats hold 68 triangles. The worst case is 4 steps x 2 sides x 2 triangles = 16 for the
    // arcs, plus 2 x 24 fan triangles for round caps, which gives 64.
    final float v[]=new float[6*6*17];

    // One line pair per iteration
    for (int i = 2; i <= 8; i+=2)
    {
      // The step angle is converted to radians by hand, using 180 degrees = 3.1415927.
      final double angle=i/180.0f*3.1415927f;

      final float y1=(float) Math.cos(angle)*radius;
      final float x1=(float) Math.sin(angle)*radius;
      addLineQuad(v,count,x0,y0,x1,y1,width);
      addLineQuad(v,count,-x0,y0,-x1,y1,width);
      x0=x1;
      y0=y1;
    }

    if(rounded)
    {
      final float capRadius=width/2.0f;
      addCircleFan15(v,count,x0,y0,capRadius);
      addCircleFan15(v,count,-x0,y0,capRadius);
    }
    else if(tipLength>0)
    {
      // Straight tips, 8 degrees in radians
      final double angle=0.13962635f;
      final float sx=(float) Math.cos(angle)*tipLength+x0;
      final float sy=y0-tipLength*(float) Math.sin(angle);
      addLineQuad(v,count,x0,y0,sx,sy,width);
      addLineQuad(v,count,-x0,y0,-sx,sy,width);
    }

    final int num=count[0]*3;
    setTriangles(v);
    vertexNum=num;
    mode=GL10.GL_TRIANGLES;
  }

  //**********************************************************************************************
  // Build a rectangle with one rounded corner as a triangle fan.
  // \param[in] wd0 Left X, \param[in] hg0 Bottom Y, \param[in] wd1 Right X, \param[in] hg1 Top Y
  // \param[in] radius Radius of the rounded corner.
  // \param[in] corner - One of: ROUNDED_CORNER_BOTTOM_LEFT,
  // ROUNDED_CORNER_BOTTOM_RIGHT, ROUNDED_CORNER_TOP_LEFT, ROUNDED_CORNER_TOP_RIGHT.
  // Any other value is handled as ROUNDED_CORNER_BOTTOM_LEFT.
  public final void buildRoundedCorner(float wd0,float hg0,float wd1,float hg1,float radius,int corner)
  {
    // 14 vertices x 3 floats: 2 fixed rectangle corners, 11 arc points (n = 0..10) and 1 closing
    // corner.
    final float[] v=new float[42];
    float xc, yc;
    float angle;

    reset();
    // The first vertex added is the fan center, the rectangle corner diagonally opposite the
    // rounded one, so every fan triangle starts there.
    switch (corner)
    {
    case ROUNDED_CORNER_BOTTOM_RIGHT:
      addVertex(wd0, hg1, v);
      addVertex(wd0, hg0, v);
      xc = wd1 - radius;
      yc = hg0 + radius;
      angle = 270;
      break;
    case ROUNDED_CORNER_TOP_LEFT:
      addVertex(wd1, hg0, v);
      addVertex(wd1, hg1, v);
      xc = wd0 + radius;
      yc = hg1 - radius;
      angle = 90;
      break;
    case ROUNDED_CORNER_TOP_RIGHT:
      addVertex(wd0, hg0, v);
      addVertex(wd1, hg0, v);
      xc = wd1 - radius;
      yc = hg1 - radius;
      angle = 0;
      break;
    default:
      addVertex(wd1, hg1, v);
      addVertex(wd0, hg1, v);
      xc = wd0 + radius;
      yc = hg0 + radius;
      angle = 180;
      break;
    }

    // Points along the rounded corner, 90 degrees in 10 steps
    for (int n = 0; n <= 10; n++)
    {
      // Arc point n lies at an angle derived by ListUtils.linearStep from n, the 90-degree span
      // over 10 steps and the start angle chosen for the corner above.
      final double rad = (float) Math.toRadians(ListUtils.linearStep(n, 90.0, 10.0, angle));
      addVertex((float) Math.cos(rad) * radius + xc, (float) Math.sin(rad) * radius + yc, v);
    }

    // Close the fan with the opposite corner
    switch (corner)
    {
    case ROUNDED_CORNER_BOTTOM_RIGHT:
      addVertex(wd1, hg1, v);
      break;
    case ROUNDED_CORNER_TOP_LEFT:
      addVertex(wd0, hg0, v);
      break;
    case ROUNDED_CORNER_TOP_RIGHT:
      addVertex(wd0, hg1, v);
      break;
    default:
      addVertex(wd1, hg0, v);
      break;
    }
    mode=GL10.GL_TRIANGLE_FAN;
    setTriangles(v);
  }

  //**************************************************************************************************
  // Build filled triangles of the aircraft outline for the current aircraft symbol.
  public final void setupOutlineTriangles(final float scale)
  {
    switch (ChecklistItem.aircraftSymbol)
    {
    case 2:
    {
      final int[] count = new int[]{0};
      // Sized for exactly the 14 triangles below.
      final float[] tempArray = new float[14 * 9];
      // This matches buildAircraftOutline case 2 (scale / 10 * 1.8), so the fill lines up with
      // that outline.
      final float scaleFactor = scale / 10.0f * 1.8f;

      addTriangle(tempArray, count, scaleFactor, 3.0f, -1.4f, 3.0f, 0.0f, 4.0f, -0.7f);
      addTriangle(tempArray, count, scaleFactor, 3.0f, -1.4f, 3.0f, 0.0f, 2.5f, 0.8f);
      addTriangle(tempArray, count, scaleFactor, 3.0f, -1.4f, 1.5f, 0.8f, 2.5f, 0.8f);
      addTriangle(tempArray, count, scaleFactor, 3.0f, -1.4f, 1.5f, 0.8f, 1.0f, 1.3f);
      addTriangle(tempArray, count, scaleFactor, 3.0f, -1.4f, -1.8f, 1.3f, 1.0f, 1.3f);
      addTriangle(tempArray, count, scaleFactor, 3.0f, -1.4f, -1.8f, 1.3f, -3.5f, 0.5f);
      addTriangle(tempArray, count, scaleFactor, 3.0f, -1.4f, -6.0f, 0.5f, -3.5f, 0.5f);
      addTriangle(tempArray, count, scaleFactor, 3.0f, -1.4f, -6.0f, 0.5f, -6.0f, -0.2f);
      addTriangle(tempArray, count, scaleFactor, 3.0f, -1.4f, -2.5f, -1.4f, -6.0f, -0.2f);
      addTriangle(tempArray, count, scaleFactor, -6.5f, 0.3f, -6.0f, 0.6f, -6.0f, -0.2f);
      addTriangle(tempArray, count, scaleFactor, -6.5f, 0.3f, -6.0f, 0.6f, -7.0f, 1.8f);
      addTriangle(tempArray, count, scaleFactor, -6.5f, 0.3f, -7.4f, 1.8f, -7.0f, 1.8f);
      addTriangle(tempArray, count, scaleFactor, -6.5f, 0.3f, -6.8f, -1.0f, -6.0f, -0.2f);
      addTriangle(tempArray, count, scaleFactor, -6.5f, 0.3f, -6.8f, -1.0f, -7.2f, -1.0f);

      final int triangleNum = count[0] * 3;
      setTriangles(tempArray);
      vertexNum = triangleNum;
      mode=GL10.GL_TRIANGLES;
      break;
    }

    case 3:
    {
      final int[] count = new int[]{0};
      final float[] tempArray = new float[9 * 9];
      // This matches buildAircraftOutline case 3 (scale / 13).
      final float scaleFactor = scale / 13.0f;

      addTriangle(tempArray, count, scaleFactor, 15.0f, -2.0f, 18.0f, 0.0f, 15.0f, 1.0f);
      addTriangle(tempArray, count, scaleFactor, 15.0f, -2.0f, 15.0f, 1.0f, 14.0f, 2.0f);
      addTriangle(tempArray, count, scaleFactor, 15.0f, -2.0f, 14.0f, 2.0f, -8.0f, 2.0f);
      addTriangle(tempArray, count, scaleFactor, 15.0f, -2.0f, -8.0f, 2.0f, -7.0f, -2.0f);
      addTriangle(tempArray, count, scaleFactor, -18.0f, 1.0f, -7.0f, -2.0f, -8.0f, 2.0f);
      addTriangle(tempArray, count, scaleFactor, -18.0f, 1.0f, -8.0f, 2.0f, -12.0f, 3.0f);
      addTriangle(tempArray, count, scaleFactor, -18.0f, 1.0f, -12.0f, 3.0f, -18.0f, 3.0f);
      addTriangle(tempArray, count, scaleFactor, -18.0f, 3.0f, -12.0f, 3.0f, -16.0f, 8.0f);
      addTriangle(tempArray, count, scaleFactor, -18.0f, 3.0f, -16.0f, 8.0f, -20.0f, 9.0f);

      final int triangleNum = count[0] * 3;
      setTriangles(tempArray);
      vertexNum = triangleNum;
      mode=GL10.GL_TRIANGLES;
      break;
    }

    default:
    {
      final int[] count = new int[]{0};
      // Sized for exactly the 11 triangles below. The scale factor matches buildAircraftOutline
      // case 1 (scale / 10 * 1.5), so the filled shape lines up with the outline.
      final float[] tempArray = new float[11 * 9];
      final float scaleFactor = scale / 10.0f * 1.5f;

      addTriangle(tempArray, count, scaleFactor, -8.0f, 0.0f, -8.5f, 3.0f, -7.5f, 3.0f);
      addTriangle(tempArray, count, scaleFactor, -8.0f, 0.0f, -6.0f, 0.6f, -7.5f, 3.0f);
      addTriangle(tempArray, count, scaleFactor, -8.0f, 0.0f, -6.0f, 0.6f, -2.5f, -1.0f);
      addTriangle(tempArray, count, scaleFactor, -2.0f, 0.8f, -6.0f, 0.6f, -2.5f, -1.0f);
      addTriangle(tempArray, count, scaleFactor, -2.0f, 0.8f, 0.0f, 1.5f, -2.5f, -1.0f);
      addTriangle(tempArray, count, scaleFactor, 1.0f, 1.5f, 0.0f, 1.5f, -2.5f, -1.0f);
      addTriangle(tempArray, count, scaleFactor, 1.0f, 1.5f, 2.3f, 0.6f, -2.5f, -1.0f);
      addTriangle(tempArray, count, scaleFactor, 4.8f, 0.6f, 2.3f, 0.6f, -2.5f, -1.0f);
      addTriangle(tempArray, count, scaleFactor, 4.8f, 0.6f, 5.6f, 0.0f, -2.5f, -1.0f);
      addTriangle(tempArray, count, scaleFactor, 4.8f, -0.6f, 5.6f, 0.0f, -2.5f, -1.0f);
      addTriangle(tempArray, count, scaleFactor, 4.8f, -0.6f, 4.0f, -1.0f, -2.5f, -1.0f);

      final int triangleNum = count[0] * 3;
      setTriangles(tempArray);
      vertexNum = triangleNum;
      mode=GL10.GL_TRIANGLES;
      break;
    }
    }
  }

  //**************************************************************************************************
  // Draw the shape as separate triangles.
  public final boolean drawTriangles(GL10 gl)
  {
    // The volatile fields are copied into locals once, so a swap by another thread between the
    // checks and the draw cannot mix a count with a different buffer.
    int l = vertexNum;
    FloatBuffer fb = triangles;

    if (l == 0 || fb == null)
    { // Nothing to draw
      return (false);
    }

    l = clampVertexCount(l, fb);

    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, fb);
    gl.glDrawArrays(GL10.GL_TRIANGLES, 0, l);

    return (true);
  }

  // Set the color and draw the shape as separate triangles.
  public final void drawFilled(GL10 gl, float r, float g, float b, float a)
  {
    gl.glColor4f(r, g, b, a);
    // Color is set even when nothing is drawn, so the GL color state still changes on an empty
    // shape.
    int l = vertexNum; // May be changed by another thread
    FloatBuffer fb = triangles;
    if (l == 0) return;
    if(fb==null) return;
    l = clampVertexCount(l, fb);
    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, fb);
    gl.glDrawArrays(GL10.GL_TRIANGLES, 0, l);
  }

  public final float[][] toPointArray()
  {
    final FloatBuffer src=triangles;
    // The result takes the second vertex of every 6-float pair, i.e. the x1, y1 ends of buildLines
    // and buildStrip. A buffer of fewer than 30 floats (10 vertices) gives null.
    if(src==null) return(null);
    final int len=src.capacity();
    if(len<30) return(null);
    final float[][] p=new float[len/6][2];
    for(int n=0; n<p.length; n++)
    {
      p[n][0]=src.get(n*6+3);
      p[n][1]=src.get(n*6+4);
    }
    return(p);
  }

  //**************************************************************************************************
  // Build the triangles of the aircraft symbol.
  public final void setupSymbolTriangles(final float scale)
  {
    switch (ChecklistItem.aircraftSymbol)
    {
    case 1:
    {
      // Don't forget: adding a triangle always adds 9 elements to the array!
      final int[] count=new int[]{0};
      // Exactly 13 triangles are added below. Adding one more without growing the array drops it
      // silently.
      final float[] tempArray = new float[13 * 9];

      final float scaleFactor = scale / 10.0f;

      addTriangle(tempArray, count, scaleFactor, 2.0f, 7.0f, -2.0f,
        7.0f, 0.0f, 9.0f);
      addTriangle(tempArray, count, scaleFactor, 2.0f, 7.0f, -2.0f,
        7.0f, 2.0f, 0.0f);
      addTriangle(tempArray, count, scaleFactor, -2.0f, 7.0f, -2.0f,
        0.0f, 2.0f, 0.0f);
      addTriangle(tempArray, count, scaleFactor, -2.0f, 0.0f, -1.0f,
        0.0f, -1.0f, -5.0f);
      addTriangle(tempArray, count, scaleFactor, 2.0f, 0.0f, 1.0f,
        0.0f, 1.0f, -5.0f);
      addTriangle(tempArray, count, scaleFactor, -1.0f, 0.0f, 1.0f,
        0.0f, -1.0f, -5.0f);
      addTriangle(tempArray, count, scaleFactor, 1.0f, 0.0f, 1.0f,
        -5.0f, -1.0f, -5.0f);
      addTriangle(tempArray, count, scaleFactor, -10.0f, 2.0f, 10.0f,
        2.0f, 0.0f, 4.5f);
      addTriangle(tempArray, count, scaleFactor, -10.0f, 2.0f, 10.0f,
        2.0f, -10.0f, 0.0f);
      addTriangle(tempArray, count, scaleFactor, -10.0f, 0.0f, 10.0f,
        0.0f, 10.0f, 2.0f);
      addTriangle(tempArray, count, scaleFactor, -5.0f, -7.0f, 5.0f,
        -7.0f, 0.0f, -4.5f);
      addTriangle(tempArray, count, scaleFactor, -5.0f, -7.0f, 5.0f,
        -7.0f, -5.0f, -8.0f);
      addTriangle(tempArray, count, scaleFactor, -5.0f, -8.0f, 5.0f,
        -8.0f, 5.0f, -7.0f);

      final int triangleNum = count[0] * 3;
      setTriangles(tempArray);
      vertexNum = triangleNum;
      mode=GL10.GL_TRIANGLES;
      break;
    }

    case 2:
    {
      final int[] count=new int[]{0};
      // 12 triangles need 108 floats; the array has one spare float, which stays 0 and lies past
      // the drawn vertices.
      final float[] verts=new float[12 * 9 + 1];
      final float scaleFactor = scale / 25.0f;

      // Wings
      addTriangle(verts, count, scaleFactor, -21.0f, -19.0f, 19.0f,
        21.0f, 22.0f, 18.0f);
      addTriangle(verts, count, scaleFactor, -21.0f, -19.0f, -18.0f,
        -22.0f, 22.0f, 18.0f);
      addTriangle(verts, count, scaleFactor, 21.0f, -19.0f, -19.0f,
        21.0f, -22.0f, 18.0f);
      addTriangle(verts, count, scaleFactor, 21.0f, -19.0f, 18.0f,
        -22.0f, -22.0f, 18.0f);
      // Fuselage
      addTriangle(verts, count, scaleFactor, 0.0f, 22.0f, -7.0f,
        16.0f, 7.0f, 16.0f);
      addTriangle(verts, count, scaleFactor, -7.0f, 0.0f, -7.0f,
        16.0f, 7.0f, 16.0f);
      addTriangle(verts, count, scaleFactor, -7.0f, 0.0f, 7.0f,
        16.0f, 7.0f, 0.0f);
      addTriangle(verts, count, scaleFactor, -7.0f, 0.0f, 0.0f,
        -12.0f, 7.0f, 0.0f);
      // Tail
      addTriangle(verts, count, scaleFactor, -2.0f, -8.0f, -2.0f,
        -28.0f, 2.0f, -8.0f);
      addTriangle(verts, count, scaleFactor, -2.0f, -28.0f, 2.0f,
        -8.0f, 2.0f, -28.0f);
      addTriangle(verts, count, scaleFactor, -8.0f, -28.0f, -8.0f,
        -32.0f, 8.0f, -28.0f);
      addTriangle(verts, count, scaleFactor, -8.0f, -32.0f, 8.0f,
        -28.0f, 8.0f, -32.0f);

      final int triangleNum = count[0] * 3;
      setTriangles(verts);
      vertexNum = triangleNum;
      mode=GL10.GL_TRIANGLES;
      break;
    }

    case 3:
    {
      final int[] count=new int[]{0};
      // 18 triangles x 9 floats; the array holds exactly the triangles added below.
      final float[] tempArray2 = new float[54 * 3]; // 54 vertices

      final float scaleFactor2 = scale / 30.0f;

      addTriangle(tempArray2, count, scaleFactor2, -3.0f, 30.0f,
        3.0f, 30.0f, 0.0f, 35.0f);

      addTriangle(tempArray2, count, scaleFactor2, -3.0f, 30.0f,
        3.0f, 30.0f, 3.0f, -18.0f);

      addTriangle(tempArray2, count, scaleFactor2, 3.0f, -18.0f,
        -3.0f, -18.0f, -3.0f, 30.0f);
      addTriangle(tempArray2, count, scaleFactor2, -1.0f, -18.0f,
        1.0f, -18.0f, -1.0f, -28.0f);

      addTriangle(tempArray2, count, scaleFactor2, 1.0f, -18.0f,
        -1.0f, -28.0f, 1.0f, -28.0f);

      addTriangle(tempArray2, count, scaleFactor2, -3.0f, -18.0f,
        -1.0f, -18.0f, -1.0f, -22.0f);
      addTriangle(tempArray2, count, scaleFactor2, 3.0f, -18.0f,
        1.0f, -18.0f, 1.0f, -22.0f);

      addTriangle(tempArray2, count, scaleFactor2, -1.0f, -28.0f,
        1.0f, -28.0f, 0.0f, -30.0f);
      addTriangle(tempArray2, count, scaleFactor2, -1.0f, -22.0f,
        -1.0f, -28.0f, -10.0f, -32.0f);

      addTriangle(tempArray2, count, scaleFactor2, -1.0f, -22.0f,
        -10.0f, -28.0f, -10.0f, -32.0f);
      addTriangle(tempArray2, count, scaleFactor2, 1.0f, -22.0f,
        1.0f, -28.0f, 10.0f, -32.0f);

      addTriangle(tempArray2, count, scaleFactor2, 1.0f, -22.0f,
        10.0f, -28.0f, 10.0f, -32.0f);

      addTriangle(tempArray2, count, scaleFactor2, -12.0f, 0.0f,
        -3.0f, 0.0f, -3.0f, 14.0f); // left wing
      addTriangle(tempArray2, count, scaleFactor2, -12.0f, 0.0f,
        -32.0f, -6.0f, -32.0f, -2.0f);

      addTriangle(tempArray2, count, scaleFactor2, -12.0f, 0.0f,
        -32.0f, -2.0f, -3.0f, 14.0f);

      addTriangle(tempArray2, count, scaleFactor2, 12.0f, 0.0f,
        3.0f, 0.0f, 3.0f, 14.0f); // right wing

      addTriangle(tempArray2, count, scaleFactor2, 12.0f, 0.0f,
        32.0f, -6.0f, 32.0f, -2.0f);
      addTriangle(tempArray2, count, scaleFactor2, 12.0f, 0.0f,
        32.0f, -2.0f, 3.0f, 14.0f);

      final int triangleNum = count[0] * 3;
      setTriangles(tempArray2);
      vertexNum = triangleNum;
      mode=GL10.GL_TRIANGLES;
      break;
    }

    default:
    {
      final int[] count=new int[]{0};
      final float[] tempArray = new float[4 * 9];

      final float scaleFactor = scale / 10.0f;

      addTriangle(tempArray, count, scaleFactor, 0.0f, 8.0f, -1.0f,
        3.0f, 1.0f, 3.0f);
      addTriangle(tempArray, count, scaleFactor, 0.0f, -7.0f, -1.0f,
        3.0f, 1.0f, 3.0f);
      addTriangle(tempArray, count, scaleFactor, -10.0f, 1.0f, 10.0f,
        1.0f, 0.0f, 4.0f);
      addTriangle(tempArray, count, scaleFactor, -3.0f, -7.0f, 3.0f,
        -7.0f, 0.0f, -6.0f);

      final int triangleNum = count[0] * 3;
      setTriangles(tempArray);
      vertexNum = triangleNum;
      mode=GL10.GL_TRIANGLES;
      break;
    }
    }
  }

  //**************************************************************************************************
  // Build a fan of a given radius, for a given angle step
  // \param[in] radius
  // \param[in] step Angle step, must be > 0.
  public final void buildCircleFan(float radius,final int step)
  {
    // Holds the center plus one vertex per step from 0 to 360 inclusive, with spare room. For
    // example, step 10 needs 38 vertices (114 floats), and the array has 37 * 6 + 3 = 225.
    final float[] v= new float[(360 / step + 1) * 2 * 3 + 3];
    reset();
    addVertex(0,0,v);// center
    // The n = 360 point repeats the first rim point, which closes the fan. If step does not divide
    // 360, the last point falls short of 360 and the fan is left open.
    for (int n = 0; n <= 360; n += step)
    {
      float angle = (float) Math.toRadians(n);
      addVertex((float) (radius * Math.cos(angle)), (float) (radius * Math.sin(angle)),v);
    }
    mode=GL10.GL_TRIANGLE_FAN;
    setTriangles(v);
  }

  // Draw the shape with the given drawing mode, line width and color.
  public final void drawWithMode(GL10 gl, int mode, float w, float r, float g, float b, float a)
  {
    if (vertexNum == 0) return;
    // Color and line width are set before the second emptiness check, so they can change even when
    // nothing is drawn.
    gl.glColor4f(r, g, b, a);
    gl.glLineWidth(w);
    int l = vertexNum; // May be changed by another thread
    FloatBuffer fb = triangles;
    if (l == 0 || fb == null) return;
    l = clampVertexCount(l, fb);
    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, fb);
    gl.glDrawArrays(mode, 0, l);
  }

  public final int getVertexNum()
  {
    return vertexNum;
  }

  //*****************************************************************************
  // Add the four edges of a rectangle as line vertex pairs.
  public final void addRectLines(float[] f,float a,float b,float c,float d)
  {
    addVertex(a,b,f);
    addVertex(a,d,f);

    addVertex(c,b,f);
    addVertex(c,d,f);

    addVertex(a,b,f);
    addVertex(c,b,f);

    addVertex(a,d,f);
    addVertex(c,d,f);
  }

  public final void addRect(float[] f,float a,float b,float c,float d)
  {
    addVertex(a,b,f);
    addVertex(a,d,f);
    addVertex(c,b,f);
    addVertex(c,d,f);
  }

  public final void addVertex(float x,float y,float[] f)
  {
    // vertexNum doubles as the write cursor, so each vertex takes the next 3 floats. When the
    // array is full the vertex is dropped silently and the count stays where it is.
    int i=3*vertexNum;
    if(i+2>=f.length) return;
    f[i++] = x;
    f[i++] = y;
    f[i] = 0;
    vertexNum++;
  }

  public final void reset()
  {
    vertexNum=0;
    mode=GL10.GL_TRIANGLES;
    // triangles is cleared to null, so every draw method skips this shape until new data is set.
    triangles=null;
  }

  //***************************************************************************************************
  // Use X and Y of every vertex as its texture coordinates.
  public final void buildTextureCoords()
  {
    int num=vertexNum;
    final FloatBuffer vect=triangles;
    if(vect==null) return;
    if(num==0) return;
    // The count is clamped to the floats actually present, at 3 floats per vertex.
    if(3*num>vect.capacity()) num=vect.capacity()/3;
    float[] texCoords=new float[num*2];
    for(int n=0; n<num; n++)
    {
      // Texture coordinates are the raw vertex x and y, with no scaling, so the texture repeats or
      // clamps according to the shape size in GL units.
      texCoords[n*2]=vect.get(n*3);
      texCoords[n*2+1]=vect.get(n*3+1);
    }
    // This rewinds the vertex buffer for later glVertexPointer use; the absolute get calls above
    // leave the position unchanged anyway.
    vect.position(0);
    // 2 floats x 4 bytes per vertex. Native order is needed for GL to read the floats correctly.
    final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(num * 8);
    byteBuffer.order(ByteOrder.nativeOrder());
    textureCoords = byteBuffer.asFloatBuffer();
    textureCoords.put(texCoords);
    textureCoords.position(0);
  }

  // Set the color and draw the shape as a triangle strip.
  public final void drawColored(GL10 gl, ColorRgba color)
  {
    gl.glColor4f(color.r, color.g, color.b, color.a);
    drawStrip(gl);
  }

  // Draw the shape as a triangle fan.
  public final boolean draw(GL10 gl)
  {
    int graphicsNum = vertexNum;
    final FloatBuffer graphicsArray=triangles;
    if (graphicsNum == 0 || graphicsArray==null) return(false);

    graphicsNum = clampVertexCount(graphicsNum, graphicsArray);
    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, graphicsArray);
    // This always draws as a fan, whatever mode the shape was built with.
    gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, graphicsNum);

    return (true);
  }

  public final void drawTextured(GL10 gl, ColorRgba color, int textureHandle)
  {
    drawTexturedTriangles(gl, color.r, color.g, color.b, color.a, textureHandle);
  }

  // Draw the shape as a triangle strip.
  public final boolean drawStrip(GL10 gl)
  {
    int vNum = vertexNum;
    FloatBuffer vect=triangles;
    if (vNum==0 || vect==null) return(false);
    vNum=clampVertexCount(vNum, vect);

    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vect);
    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vNum);
    return (true);
  }

  public final void drawLine(GL10 gl, float width, float r, float g, float b, float a)
  {
    if (vertexNum == 0) return;
    gl.glColor4f(r, g, b, a);
    // The result is clamped to at least 1 pixel before it is passed to glLineWidth.
    width*=GlScreenRenderer.glToPixels+0.5f;
    gl.glLineWidth(width<1?1:width);
    int l = vertexNum; // May be changed by another thread
    FloatBuffer fb = triangles;
    if (l == 0 || fb == null) return;
    l = clampVertexCount(l, fb);
    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, fb);
    gl.glDrawArrays(GL10.GL_LINES, 0, l);
  }

  @Override
  public final String toString() {
    // The label says GLShape, not ChecklistItem; anything parsing this output relies on that text.
    return "GLShape [vertexNum=" + vertexNum + ", mode=" + mode + "]";
  }

  //****************************************************************************************************
  // Draw the shape with its own drawing mode.
  public final boolean drawWithMode(GL10 gl)
  {
    int vNum = vertexNum;
    FloatBuffer vect=triangles;
    if (vNum==0 || vect==null) return(false);

    vNum=clampVertexCount(vNum, vect);
    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vect);
    // This uses the mode stored by the last build or set call, for example GL_TRIANGLE_FAN from
    // buildRoundedCorner or GL_TRIANGLE_STRIP from buildStrip.
    gl.glDrawArrays(mode, 0, vNum);
    return (true);
  }

  public final boolean drawColoredWithMode(GL10 gl, ColorRgba color)
  {
    gl.glColor4f(color.r, color.g, color.b, color.a);
    return drawWithMode(gl);
  }

  //****************************************************************************************************
  // Textured shape, drawn with its own drawing mode
  public final boolean drawTexturedTriangles(GL10 gl, float r, float g, float b, float a, int textureHandle)
  {
    int graphicsNum = vertexNum;
    int vMode = mode;
    final FloatBuffer graphicsArray=triangles;
    final Buffer tcArray=textureCoords;
    if (graphicsNum == 0 || graphicsArray==null || tcArray==null) return(false);

    graphicsNum = clampVertexCount(graphicsNum, graphicsArray);
    // The texture coordinate array may be shorter than the vertex data (2 floats per vertex), so
    // the count is clamped by both buffers.
    if (graphicsNum*2 > tcArray.capacity())
    {
      graphicsNum = tcArray.capacity() / 2;
    }
    gl.glColor4f(r, g, b, a);

    gl.glEnable(GL10.GL_TEXTURE_2D);
    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureHandle);
    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, tcArray);
    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, graphicsArray);

    gl.glDrawArrays(vMode, 0, graphicsNum);

    // Texturing and the texture coordinate array are switched off again so shapes drawn afterwards
    // are not textured.
    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    gl.glDisable(GL10.GL_TEXTURE_2D);
    return (true);
  }

  //****************************************************************************************************
  // Draw a range of vertexes as separate triangles
  public final void drawRange(GL10 gl, float r, float g, float b, float a, int from, int len)
  {
    int vNum = vertexNum;
    final FloatBuffer graphicsArray=triangles;
    if (vNum == 0 || graphicsArray==null) return;
    vNum = clampVertexCount(vNum, graphicsArray);
    // from and len are in vertices. The range is cut to the stored vertex count, and an empty or
    // out-of-range request draws nothing.
    if(from>=vNum) return;
    if(from+len>vNum) len=vNum-from;
    if(len<=0) return;
    gl.glColor4f(r, g, b, a);
    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, graphicsArray);
    gl.glDrawArrays(GL10.GL_TRIANGLES, from, len);
  }

  //****************************************************************************************************
  // Set the color and draw the shape as separate triangles
  public final void drawTrianglesColored(GL10 gl, ColorRgba color)
  {
    gl.glColor4f(color.r, color.g, color.b, color.a);
    drawTriangles(gl);
  }

  //****************************************************************************************************
  // Draw the shape as a triangle strip with per-vertex colors and alpha blending
  public final void drawColorBuffer(GL10 gl, FloatBuffer colors)
  {
    if (vertexNum == 0) return;
    gl.glEnable(GL10.GL_BLEND);
    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
    // colors must hold 4 floats per vertex in strip order; colorBuffer produces this layout.
    gl.glColorPointer(4, GL10.GL_FLOAT, 0, colors);
    drawStrip(gl);
    // The color array is turned off after drawing so later single-color draws using glColor4f are
    // not overridden.
    gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glDisable(GL10.GL_BLEND);
  }
}
