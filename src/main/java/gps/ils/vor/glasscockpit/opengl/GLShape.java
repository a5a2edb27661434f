/*
 * Builds 2D geometry for an OpenGL ES 1.x view and draws it: top and side aircraft symbols,
 * circles, thick lines and arcs, rounded rectangles and geographic triangles. Static helpers
 * append triangles into a caller-owned float array, nine floats per triangle, and advance a count
 * held in a one-element int array. Instance builders fill such an array and hand it to
 * makeFloatBuffer or setTriangles, which wrap it in a direct buffer stored in triangles; the
 * builder then sets vertexNum and mode. The draw methods read the count and buffer once, clamp the
 * count to the buffer capacity and call glVertexPointer and glDrawArrays. The static
 * aircraftSymbol, loaded from SharedPreferences, picks one of four symbol geometries, and many
 * builders and draw calls exist in two forms with the same geometry.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.SharedPreferences;

import gps.ils.vor.glasscockpit.tools.ArrayXY;
import gps.ils.vor.glasscockpit.tools.FloatPoint;
import gps.ils.vor.glasscockpit.tools.GeoPoint;
import gps.ils.vor.glasscockpit.tools.LatLonBox;
import gps.ils.vor.glasscockpit.tools.ListUtils;
import gps.ils.vor.glasscockpit.tools.OffsetPolyline;
import gps.ils.vor.glasscockpit.tools.LatLonTriangle;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Class to draw GL shapes (points, line loops or strips, triangles) in GL view
 */

public class GLShape {

    /**
     * Vertex buffer to draw, three floats (x, y, z) per vertex; the builders in this class write z
     * as 0. Its capacity is the length of the array it was made from and can exceed vertexNum * 3,
     * so draws use vertexNum, bounded by clampVertexCount. It is volatile, so a buffer replaced on
     * one thread is seen by a render thread; null means there is nothing to draw.
     */
    private volatile FloatBuffer triangles = null;
    /**
     * Two floats (s, t) per vertex, filled by computeStripeTextureCoords or finishFill from each
     * vertex's x and y, and read only by the striped and textured draws. clear and reset leave it
     * in place, so it has to be recomputed after the vertices change.
     */
    private volatile FloatBuffer textureCoords = null;

    /**
     * Number of vertices to draw, not floats or triangles: triangle builders store three times
     * their triangle count. It is also the write cursor of the instance addVertex methods, which
     * put vertex n at floats 3n to 3n+2 of the array being filled, so a shape built vertex by
     * vertex must start from 0 through clear or reset.
     */
    private volatile int vertexNum = 0;
    /**
     * Primitive type used by drawMode, drawModeStriped, drawWithMode(GL10) and
     * drawTexturedTriangles; the other draw methods pass their own type and ignore it. clear and
     * reset set it back to GL_TRIANGLES.
     */
    private volatile int mode = GL10.GL_TRIANGLES;

    public boolean isTessOk = false;

    /**
     * Symbol index shared by all instances. Values 0 to 3 pick a geometry in the switch-based
     * builders and any other value takes each switch's default branch. It is written by
     * loadPreferences or loadAircraftSymbol and stays 1 until either runs.
     */
    private static int aircraftSymbol = 1;

    //---------------- constructors -----------------

    /**
     * Default constructor
     */
    public GLShape() {
    }

    /**
     * Appends one triangle at slot numTriangles[0], multiplying each x and y by size and writing z
     * as 0, then advances the count. Slot i occupies floats 9i to 9i+8, so at least 9 free floats
     * are needed; otherwise nothing is written and false is returned. Example: a 27-float array
     * with numTriangles[0] = 2 gives 27 - 18 - 9 = 0, which passes, and floats 18 to 26 are
     * written; a 26-float array makes the call return false.
     */
    public static boolean AddTriangle(float[] coords, int[] numTriangles, float size,
            float a_X, float a_Y, float b_X, float b_Y, float c_X, float c_Y) {
        if( coords.length - numTriangles[0]*9 - 9 < 0 ) return false;
        coords[numTriangles[0]*9] = a_X*size;
        coords[numTriangles[0]*9+1] = a_Y*size;
        coords[numTriangles[0]*9+2] = 0f;
        coords[numTriangles[0]*9+3] = b_X*size;
        coords[numTriangles[0]*9+4] = b_Y*size;
        coords[numTriangles[0]*9+5] = 0f;
        coords[numTriangles[0]*9+6] = c_X*size;
        coords[numTriangles[0]*9+7] = c_Y*size;
        coords[numTriangles[0]*9+8] = 0f;
        numTriangles[0]++;
        return true;
    }

    /**
     * Appends a thick segment as two triangles forming a rectangle of the given width centred on
     * the segment, with square ends. (bX, bY) is half the width along the normal: dY and dX
     * divided by the length, each times width / 2. Needs 18 free floats, or nothing is written and
     * false is returned. Example: (0,0) to (4,0), width 2, gives length 4, bX = 0, bY = 1, and the
     * corners (0,-1), (0,1), (4,-1) then (4,-1), (4,1), (0,1). A zero-length segment computes 0 /
     * 0, so both offsets come out NaN.
     */
    public static boolean addLineTriangles(float[] coords, int[] numTriangles, float startX, float startY, float endX, float endY, float width) {
        if( coords.length - numTriangles[0]*9 - 18 < 0 ) return false;
        float bX, bY;
        float dX = endX - startX;
        float dY = endY - startY;
        float length = (float)Math.sqrt(dX*dX + dY*dY);
        bX = dY/length*width/2f;
        bY = dX/length*width/2f;
        int i = numTriangles[0];
        // The first triangle takes both start corners and the end corner on the +b side; the
        // second reuses that end corner and the start corner on the -b side, so the two triangles
        // share the diagonal between them.
        coords[i*9] = startX + bX;
        coords[i*9+1] = startY - bY;
        coords[i*9+2] = 0f;
        coords[i*9+3] = startX - bX;
        coords[i*9+4] = startY + bY;
        coords[i*9+5] = 0f;
        coords[i*9+6] = endX + bX;
        coords[i*9+7] = endY - bY;
        coords[i*9+8] = 0f;
        numTriangles[0]++;
        // i is read again after the increment so the second triangle lands in the next slot
        // instead of overwriting the first.
        i = numTriangles[0];
        coords[i*9] = endX + bX;
        coords[i*9+1] = endY - bY;
        coords[i*9+2] = 0f;
        coords[i*9+3] = endX - bX;
        coords[i*9+4] = endY + bY;
        coords[i*9+5] = 0f;
        coords[i*9+6] = startX - bX;
        coords[i*9+7] = startY + bY;
        coords[i*9+8] = 0f;
        numTriangles[0]++;
        return true;
    }

    /**
     * Appends a filled regular octagon as eight triangles, each made of the next rim point, the
     * previous rim point and the centre. Rim points step 45 degrees from (centerX, centerY +
     * radius) toward +x, because x uses sin and y uses cos; the step at 360 lands on the start
     * point and closes the ring. Needs 72 free floats, and since AddTriangle's result is not
     * checked, triangles that do not fit are left out without notice.
     */
    public static void addOctanTriangles(float[] coords, int[] numTriangles, float centerX, float centerY, float radius) {
        double cX, cY;
        double oldX = centerX + radius*Math.sin(Math.toRadians(0));
        double oldY = centerY + radius*Math.cos(Math.toRadians(0));
        for( int angle = 45; angle <= 360; angle += 45 ) {
            cX = centerX + radius*Math.sin(Math.toRadians(angle));
            cY = centerY + radius*Math.cos(Math.toRadians(angle));
            AddTriangle(coords, numTriangles, 1f, (float)cX, (float)cY, (float)oldX, (float)oldY, centerX, centerY);
            oldX = cX;
            oldY = cY;
        }
    }

    /**
     * Fills the axis-aligned rectangle x1..x2 by y1..y2 with two triangles split along the
     * diagonal from (x1, y1) to (x2, y2). The argument order puts both x values before both y
     * values. Needs 18 free floats; a triangle that does not fit is dropped.
     */
    public static void addRectangle(float[] coords, int[] numTriangles, float x1, float x2, float y1, float y2) {
        AddTriangle(coords, numTriangles, 1f, x1, y1, x2, y1, x2, y2);
        AddTriangle(coords, numTriangles, 1f, x1, y1, x1, y2, x2, y2);
    }

    /**
     * Fills the side-view symbol used for aircraftSymbol 0, 1 and any unlisted value: 11 triangles
     * in grid units scaled by 1.5 * size / 10, in an array sized for exactly 11. It uses the same
     * points and scale as initSideAircraftArrayXY0, so an outline drawn from that array coincides
     * with this fill. The result replaces the shape's buffer and sets GL_TRIANGLES with 33
     * vertices.
     */
    private void addSideAircraftTriangles0(float size) {
        float scale = 1.5f * (size/10f);
        int[] numTriangles = new int[1];
        numTriangles[0] = 0;
        float[] coords = new float[9 * 11];
        // vnitrek
        AddTriangle(coords, numTriangles, scale, -8f, 0f, -8.5f, 3f, -7.5f, 3f);
        AddTriangle(coords, numTriangles, scale, -8f, 0f, -6f, 0.6f, -7.5f, 3f);
        AddTriangle(coords, numTriangles, scale, -8f, 0f, -6f, 0.6f, -2.5f, -1f);
        AddTriangle(coords, numTriangles, scale, -2f, 0.8f, -6f, 0.6f, -2.5f, -1f);
        AddTriangle(coords, numTriangles, scale, -2f, 0.8f, 0f, 1.5f, -2.5f, -1f);
        AddTriangle(coords, numTriangles, scale, 1f, 1.5f, 0f, 1.5f, -2.5f, -1f);
        AddTriangle(coords, numTriangles, scale, 1f, 1.5f, 2.3f, 0.6f, -2.5f, -1f);
        AddTriangle(coords, numTriangles, scale, 4.8f, 0.6f, 2.3f, 0.6f, -2.5f, -1f);
        AddTriangle(coords, numTriangles, scale, 4.8f, 0.6f, 5.6f, 0f, -2.5f, -1f);
        AddTriangle(coords, numTriangles, scale, 4.8f, -0.6f, 5.6f, 0f, -2.5f, -1f);
        AddTriangle(coords, numTriangles, scale, 4.8f, -0.6f, 4f, -1f, -2.5f, -1f);
        makeFloatBufferFromTriangle(coords, numTriangles[0]);
    }

    /**
     * Fills the side-view symbol for aircraftSymbol 2: 14 triangles scaled by 1.8 * size / 10, on
     * the same points and scale as initSideAircraftArrayXY2. The first nine triangles share the
     * vertex (3, -1.4) and the last five share (-6.5, 0.3). The array holds exactly 14 triangles.
     */
    private void addSideAircraftTriangles2(float size) {
        float scale = 1.8f * (size/10f);
        int[] numTriangles = new int[1];
        numTriangles[0] = 0;
        float[] coords = new float[9 * 14];
        // vnitrek
        AddTriangle(coords, numTriangles, scale, 3f, -1.4f, 3f, 0f, 4f, -0.7f);
        AddTriangle(coords, numTriangles, scale, 3f, -1.4f, 3f, 0f, 2.5f, 0.8f);
        AddTriangle(coords, numTriangles, scale, 3f, -1.4f, 1.5f, 0.8f, 2.5f, 0.8f);
        AddTriangle(coords, numTriangles, scale, 3f, -1.4f, 1.5f, 0.8f, 1f, 1.3f);
        AddTriangle(coords, numTriangles, scale, 3f, -1.4f, -1.8f, 1.3f, 1f, 1.3f);
        AddTriangle(coords, numTriangles, scale, 3f, -1.4f, -1.8f, 1.3f, -3.5f, 0.5f);
        AddTriangle(coords, numTriangles, scale, 3f, -1.4f, -6f, 0.5f, -3.5f, 0.5f);
        AddTriangle(coords, numTriangles, scale, 3f, -1.4f, -6f, 0.5f, -6f, -0.2f);
        AddTriangle(coords, numTriangles, scale, 3f, -1.4f, -2.5f, -1.4f, -6f, -0.2f);
        AddTriangle(coords, numTriangles, scale, -6.5f, 0.3f, -6f, 0.6f, -6f, -0.2f);
        AddTriangle(coords, numTriangles, scale, -6.5f, 0.3f, -6f, 0.6f, -7f, 1.8f);
        AddTriangle(coords, numTriangles, scale, -6.5f, 0.3f, -7.4f, 1.8f, -7f, 1.8f);
        AddTriangle(coords, numTriangles, scale, -6.5f, 0.3f, -6.8f, -1f, -6f, -0.2f);
        AddTriangle(coords, numTriangles, scale, -6.5f, 0.3f, -6.8f, -1f, -7.2f, -1f);
        makeFloatBufferFromTriangle(coords, numTriangles[0]);
    }

    /**
     * Fills the side-view symbol for aircraftSymbol 3: 9 triangles scaled by size / 13, on the
     * same points and scale as initSideAircraftArrayXY3, in an array sized for exactly 9. The
     * first four triangles share (15, -2) and the last five extend to x = -20.
     */
    private void addSideAircraftTriangles3(float size) {
        float scale = size/13f;
        int[] numTriangles = new int[1];
        numTriangles[0] = 0;
        float[] coords = new float[9 * 9];
        AddTriangle(coords, numTriangles, scale, 15f, -2f, 18f, 0f, 15f, 1f);
        AddTriangle(coords, numTriangles, scale, 15f, -2f, 15f,  1f, 14f, 2f);
        AddTriangle(coords, numTriangles, scale, 15f, -2f, 14f,  2f, -8f, 2f);
        AddTriangle(coords, numTriangles, scale, 15f, -2f, -8f,  2f, -7f, -2f);
        AddTriangle(coords, numTriangles, scale, -18f, 1f, -7f, -2f, -8f, 2f);
        AddTriangle(coords, numTriangles, scale, -18f, 1f, -8f, 2f, -12f, 3f);
        AddTriangle(coords, numTriangles, scale, -18f, 1f, -12f, 3f, -18f, 3f);
        AddTriangle(coords, numTriangles, scale, -18f, 3f, -12f, 3f, -16f, 8f);
        AddTriangle(coords, numTriangles, scale, -18f, 3f, -16f, 8f, -20f, 9f);
        makeFloatBufferFromTriangle(coords, numTriangles[0]);
    }

    /**
     * Builds an arrowhead centred on (x1, y1) and pointing toward (x2, y2). (arX, arY) is half of
     * width across the direction and (aX, aY) half of arrowWidth along it, so base corners p1 and
     * p2 sit arrowWidth / 2 behind (x1, y1) and tip p3 the same distance ahead. The corners go
     * unchanged into coordsIn, while coords receives the points ArrayXY.calculateInsidePoints
     * derives with 0.3 * scale. Example: (0,0) to (10,0), width 4, arrowWidth 2 gives p1 =
     * (-1,-2), p2 = (-1,2), p3 = (1,0). Returns true only when both arrays took their triangle.
     */
    public static boolean addTriangleArrow(float[] coords, int[] numTriangles, float[] coordsIn, int[] numTrianglesIn,
            float x1, float y1, float x2, float y2, float width, float arrowWidth, float scale) {
        float dX = x2 - x1;
        float dY = y2 - y1;
        float length = (float)Math.sqrt(dX*dX + dY*dY);
        float arX = dY/length*width/2f;
        float arY = dX/length*width/2f;
        float aX = dX/length*arrowWidth/2f;
        float aY = dY/length*arrowWidth/2f;
        float p1x = x1 + arX - aX;
        float p1y = y1 - arY - aY;
        float p2x = x1 - arX - aX;
        float p2y = y1 + arY - aY;
        float p3x = x1 + aX;
        float p3y = y1 + aY;
        ArrayXY arrayArrow = new ArrayXY(3);
        arrayArrow.set(0, 1f, p1x, p1y);
        arrayArrow.set(1, 1f, p2x, p2y);
        arrayArrow.set(2, 1f, p3x, p3y);
        arrayArrow.calculateDirection();
        arrayArrow.turnToLeft = false;
        arrayArrow.calculateInsidePoints(0.3f*scale, 0.3f*scale);
        boolean isOk = AddTriangle(coords, numTriangles, 1f, (float)arrayArrow.x1[0], (float)arrayArrow.y1[0],
            (float)arrayArrow.x1[1], (float)arrayArrow.y1[1], (float)arrayArrow.x1[2], (float)arrayArrow.y1[2]);
        boolean isOkIn = AddTriangle(coordsIn, numTrianglesIn, 1f, p1x, p1y, p2x, p2y, p3x, p3y);
        return isOk && isOkIn;
    }

    /**
     * Appends one triangle after rotating its points about the origin by turnAngle degrees,
     * counter-clockwise in a y-up frame, then shifting by (turnOnX, turnOnY). Each point (x, y)
     * becomes (x cos - y sin, x sin + y cos) plus the shift. Example: turnAngle 90 gives sin 1 and
     * cos about 0, so (1, 0) maps to (0, 1) before the shift. Needs 9 free floats, otherwise
     * returns false without writing.
     */
    public static boolean addTriangleWithTurn(float[] coords, int[] numTriangles, double turnAngle, float a_X, float a_Y, 
            float b_X, float b_Y, float c_X, float c_Y, float turnOnX, float turnOnY) {
        if( coords.length - numTriangles[0]*9 - 9 < 0 ) return false;        
        float sin = (float)Math.sin(Math.toRadians(turnAngle));
        float cos = (float)Math.cos(Math.toRadians(turnAngle));
        int i = numTriangles[0];
        coords[i*9] = a_X*cos - a_Y*sin + turnOnX;
        coords[i*9+1] = a_X*sin + a_Y*cos + turnOnY;
        coords[i*9+2] = 0f;
        coords[i*9+3] = b_X*cos - b_Y*sin + turnOnX;
        coords[i*9+4] = b_X*sin + b_Y*cos + turnOnY;
        coords[i*9+5] = 0f;
        coords[i*9+6] = c_X*cos - c_Y*sin + turnOnX;
        coords[i*9+7] = c_X*sin + c_Y*cos + turnOnY;
        coords[i*9+8] = 0f;
        numTriangles[0]++;
        return true;
    }
    
    /**
     * Packs the colors as r, g, b, a per entry, one entry per vertex, into a direct buffer in
     * native byte order, which OpenGL ES client arrays need; the position is reset to 0 so GL
     * reads from the start. This is the layout drawStrip(GL10, FloatBuffer) hands to
     * glColorPointer. An empty array gives an empty buffer, and a null entry throws
     * NullPointerException.
     */
    public static FloatBuffer createColorFloatBufferTest(GLColor[] color) {
            float[] coords = new float[color.length*4];
            for( int i = 0; i < color.length; i++ ) {
                coords[i*4] = color[i].r;
                coords[i*4 + 1] = color[i].g;
                coords[i*4 + 2] = color[i].b;
                coords[i*4 + 3] = color[i].a;
            }
            FloatBuffer fB;
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(coords.length * 4);
            byteBuffer.order(ByteOrder.nativeOrder());
            fB = byteBuffer.asFloatBuffer();
            fB.put(coords);
            fB.position(0);
            return fB;
    }

    //--- convert points in GL coords to float buffer ------

    public static FloatBuffer getFloatBufferFromGLCoord(float x3, float y3, float x4, float y4, float x1, float y1, float x2, float y2) {
        // Returns a 12-float direct buffer of four vertices with z = 0 and changes no shape field.
        // The vertices are stored in the order (x1,y1), (x2,y2), (x3,y3), (x4,y4), while the
        // parameter list starts with x3, y3, x4, y4, so callers must pass values by name, not by
        // position in the buffer.
        float[] coords = new float[12];
        coords[0] = x1;
        coords[1] = y1;
        coords[2] = 0f;
        coords[3] = x2;
        coords[4] = y2;
        coords[5] = 0f;
        coords[6] = x3;
        coords[7] = y3;
        coords[8] = 0f;
        coords[9] = x4;
        coords[10] = y4;
        coords[11] = 0f;
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(coords.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer fB = byteBuffer.asFloatBuffer();
        fB.put(coords);
        fB.position(0);
        return fB;
    }

    //--------- aircraft symbol coordinates ---------

    public static ArrayXY initAircraftArrayXY( float L ) {
        // Returns the top-view outline for the current aircraftSymbol; any value other than 1, 2
        // or 3 uses symbol 0. L is the overall size, which each variant divides by its own grid
        // extent of 10, 25 or 30.
        switch( aircraftSymbol ) {
            case 0:
                return initAircraftArrayXY0(L);
            case 1:
                return initAircraftArrayXY1(L);
            case 2:
                return initAircraftArrayXY2(L);
            case 3:
                return initAircraftArrayXY3(L);
            default:
                return initAircraftArrayXY0(L);
        }
    }
    
    /**
     * Eleven-point outline for symbol 0, starting at the nose (0, 8), going down the right side
     * and returning up the mirrored left side with negated x. The three cut points are computed in
     * grid units and then multiplied by d = L / 10. Example: cross0 is where the line from (0,8)
     * through (1,3), y = 8 - 5x, meets (0,4)-(10,1), y = 4 - 0.3x; 4 = 4.7x gives x about 0.851
     * and y about 3.745. None of the three line pairs is parallel, so intersection does not return
     * null here.
     */
    public static ArrayXY initAircraftArrayXY0( float L ) {
        ArrayXY arrayAircraft = new ArrayXY(11);
        float d = L/10f;    // diameter of aircraft symbol
        FloatPoint cross0 = intersection(0f,8f,1f,3f,0f,4f,10f,1f);
        FloatPoint cross1 = intersection(0f,-8f,1f,3f,0f,1f,10f,1f);
        FloatPoint cross2 = intersection(0f,-8f,1f,3f,3f,-7f,0f,-6f);
        arrayAircraft.x[0] = 0f*d;
        arrayAircraft.y[0] = 8f*d;
        arrayAircraft.x[1] = cross0.x*d;
        arrayAircraft.y[1] = cross0.y*d;
        arrayAircraft.x[2] = 10f*d;
        arrayAircraft.y[2] = 1f*d;
        arrayAircraft.x[3] = cross1.x*d;
        arrayAircraft.y[3] = cross1.y*d;
        arrayAircraft.x[4] = cross2.x*d;
        arrayAircraft.y[4] = cross2.y*d;
        arrayAircraft.x[5] = 3f*d;
        arrayAircraft.y[5] = -7f*d;
        arrayAircraft.x[6] = -3f*d;
        arrayAircraft.y[6] = -7f*d;
        arrayAircraft.x[7] = -cross2.x*d;
        arrayAircraft.y[7] = cross2.y*d;
        arrayAircraft.x[8] = -cross1.x*d;
        arrayAircraft.y[8] = cross1.y*d;
        arrayAircraft.x[9] = -10f*d;
        arrayAircraft.y[9] = 1f*d;
        arrayAircraft.x[10] = -cross0.x*d;
        arrayAircraft.y[10] = cross0.y*d;
        return arrayAircraft;
    }

    /**
     * Seventeen-point outline for symbol 1 in grid units with factor d = L / 10, starting at the
     * nose (0, 9), down the right side and back up the left. cross is where the line
     * (0,4.5)-(10,2) meets x = 2: that line falls 0.25 per unit of x, so y = 4.5 - 0.5 = 4 and
     * cross is (2, 4). It is used for point 2 and, with x negated, for point 15.
     */
    public static ArrayXY initAircraftArrayXY1( float L ) {
        ArrayXY arrayAircraft = new ArrayXY(17);
        FloatPoint cross = intersection(0f,4.5f,10f,2f,2f,7f,2f,0f);
        double d = L/10f;    // diameter of aircraft symbol
        arrayAircraft.set(0, d, 0.0, 9.0);
        arrayAircraft.set(1, d, 2.0, 7.0);
        arrayAircraft.set(2, d, cross.x, cross.y);
        arrayAircraft.set(3, d, 10.0, 2.0);
        arrayAircraft.set(4, d, 10.0, 0.0);
        arrayAircraft.set(5, d, 2.0, 0.0);
        arrayAircraft.set(6, d, 1.0, -5.0);
        arrayAircraft.set(7, d, 5.0, -7.0);
        arrayAircraft.set(8, d, 5.0, -8.0);
        arrayAircraft.set(9, d, -5.0, -8.0);
        arrayAircraft.set(10, d, -5.0, -7.0);
        arrayAircraft.set(11, d, -1.0, -5.0);
        arrayAircraft.set(12, d, -2.0, 0.0);
        arrayAircraft.set(13, d, -10.0, 0.0);
        arrayAircraft.set(14, d, -10.0, 2.0);
        arrayAircraft.set(15, d, -cross.x, cross.y);
        arrayAircraft.set(16, d, -2.0, 7.0);
        return arrayAircraft;
    }

    /**
     * Twenty-nine-point outline for symbol 2 with factor d = L / 25. Points 1 to 14 have positive
     * x and points 15 to 28 are their mirror images in reverse order, so point 14 (8,-32) pairs
     * with 15 (-8,-32) and point 1 with 28. The cut points lie where the diagonal edges meet x = 7
     * or the line (7,0)-(2,-8). Example: (-21,-19)-(19,21) is y = x + 2, so cross is (7, 9);
     * (-18,-22)-(22,18) is y = x - 4, so cross0 is (7, 3).
     */
    public static ArrayXY initAircraftArrayXY2( float L ) {
        ArrayXY arrayAircraft = new ArrayXY(29);
        FloatPoint cross = intersection(-21f,-19f,19f,21f,7f,0f,7f,16f);
        FloatPoint cross0 = intersection(-18f,-22f,22f,18f,7f,0f,7f,16f);
        FloatPoint cross1 = intersection(-19f,21f,21f,-19f,7f,0f,2f,-8f);
        FloatPoint cross2 = intersection(-22f,18f,18f,-22f,7f,0f,2f,-8f);
        double d = L/25f;    // diameter of aircraft symbol
        arrayAircraft.set(0, d, 0.0, 22.0);
        arrayAircraft.set(1, d, 7.0, 16.0);
        arrayAircraft.set(2, d, cross.x, cross.y);

        arrayAircraft.set(3, d, 19.0, 21.0);
        arrayAircraft.set(4, d, 22.0, 18.0);
        arrayAircraft.set(5, d, cross0.x, cross0.y);
        arrayAircraft.set(6, d, 7.0, 0.0);
        arrayAircraft.set(7, d, cross1.x, cross1.y);

        arrayAircraft.set(8, d, 21.0, -19.0);
        arrayAircraft.set(9, d, 18.0, -22.0);
        arrayAircraft.set(10, d, cross2.x, cross2.y);
        arrayAircraft.set(11, d, 2.0, -8.0);
        arrayAircraft.set(12, d, 2.0, -28.0);
        arrayAircraft.set(13, d, 8.0, -28.0);
        arrayAircraft.set(14, d, 8.0, -32.0);
        arrayAircraft.set(15, d, -8.0, -32.0);
        arrayAircraft.set(16, d, -8.0, -28.0);
        arrayAircraft.set(17, d, -2.0, -28.0);
        arrayAircraft.set(18, d, -2.0, -8.0);

        arrayAircraft.set(19, d, -cross2.x, cross2.y);
        arrayAircraft.set(20, d, -18.0, -22.0);
        arrayAircraft.set(21, d, -21.0, -19.0);
        arrayAircraft.set(22, d, -cross1.x, cross1.y);
        arrayAircraft.set(23, d, -7.0, 0.0);
        arrayAircraft.set(24, d, -cross0.x, cross0.y);
        arrayAircraft.set(25, d, -22.0, 18.0);
        arrayAircraft.set(26, d, -19.0, 21.0);
        arrayAircraft.set(27, d, -cross.x, cross.y);
        arrayAircraft.set(28, d, -7.0, 16.0);
        return arrayAircraft;
    }
    
    /**
     * Twenty-four-point outline for symbol 3 with factor d = L / 30 and no computed points. It
     * runs from the nose (0, 35) down the right side to the centre-line point (0, -30) at index
     * 12, then back up the left side as the mirror image.
     */
    public static ArrayXY initAircraftArrayXY3( float L ) {
        ArrayXY arrayAircraft = new ArrayXY(24);
        double d = L/30f;    // diameter of aircraft symbol
        arrayAircraft.set(0,d, 0.0, 35.0);
        arrayAircraft.set(1,d, 3.0, 30.0);
        arrayAircraft.set(2,d, 3.0, 14.0);
        arrayAircraft.set(3,d, 32.0, -2.0);
        arrayAircraft.set(4,d, 32.0, -6.0);
        arrayAircraft.set(5,d, 12.0, 0.0);
        arrayAircraft.set(6,d, 3.0, 0.0); 
        arrayAircraft.set(7,d, 3.0, -18.0);
        arrayAircraft.set(8,d, 1.0, -22.0);
        arrayAircraft.set(9,d, 10.0, -28.0);
        arrayAircraft.set(10,d, 10.0, -32.0);
        arrayAircraft.set(11,d, 1.0, -28.0);
        arrayAircraft.set(12,d, 0.0, -30.0);
        arrayAircraft.set(13,d, -1.0, -28.0);
        arrayAircraft.set(14,d, -10.0, -32.0);
        arrayAircraft.set(15,d, -10.0, -28.0);
        arrayAircraft.set(16,d, -1.0, -22.0);
        arrayAircraft.set(17,d, -3.0, -18.0);
        arrayAircraft.set(18,d, -3.0, 0.0);
        arrayAircraft.set(19,d, -12.0, 0.0);
        arrayAircraft.set(20,d, -32.0, -6.0);
        arrayAircraft.set(21,d, -32.0, -2.0);
        arrayAircraft.set(22,d, -3.0, 14.0);
        arrayAircraft.set(23,d, -3.0, 30.0);
        return arrayAircraft;
    }
    
    //----------- circle --------------

    public static ArrayXY initCircle(float r, int delta) {
        // Returns n = 360 / delta points on a circle of radius r around the origin, starting at
        // (0, r) and stepping toward +x, since x uses sin and y uses cos. The ring is not closed
        // by a repeated point. Integer division drops any remainder: delta 7 gives 51 points, the
        // last at 350 degrees, leaving a 10-degree gap before the first; delta 0 throws
        // ArithmeticException.
        int n = 360 / delta;
        ArrayXY array = new ArrayXY(n);
        float x;
        float y;
        for (int i = 0; i < n; i++) {
            x = (float) Math.sin(Math.toRadians(i * delta)) * r;
            y = (float) Math.cos(Math.toRadians(i * delta)) * r;
            array.set(i, 1.0, x, y);
        }
        return array;
    }

    //------------ find intersection of two lines -----------

    public static FloatPoint intersection(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        // Intersects the infinite line through (x1,y1),(x2,y2) with the line through
        // (x3,y3),(x4,y4) in determinant form: d is the cross term of the two direction vectors
        // and d1, d2 are the cross products of each point pair. Returns null when d is exactly 0,
        // for parallel or coincident lines. Example: (0,0)-(1,1) with (0,1)-(1,0) gives d = -2, d1
        // = 0, d2 = -1, so x = (0 - 1) / -2 = 0.5 and y = 0.5.
        FloatPoint point = new FloatPoint();
        float d = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
        if (d == 0f) return null;
        float d1 = (x1 * y2) - (y1 * x2);
        float d2 = (x3 * y4) - (y3 * x4);
        point.x = ((d1 * (x3 - x4)) - (d2 * (x1 - x2))) / d;
        point.y = ((d1 * (y3 - y4)) - (d2 * (y1 - y2))) / d;
        return point;
    }

    //--------- aircraft symbol coordinates without tail ---------

    public static ArrayXY initRadarAircraftArrayXY( float L ) {
        // Eighteen-point outline of the radar target symbol with factor d = L / 24, the same grid
        // as createRadarAircraft. cross is where the edge from (1.5,-3) to (0,-12) reaches y = -8:
        // the edge drops 9 while x falls 1.5, and y = -8 is 5/9 of the way down, so x = 1.5 - 1.5
        // * 5 / 9, about 0.667. It is used for point 12 and, mirrored, for point 17.
        ArrayXY arrayAircraft = new ArrayXY(18);
        float d = L/24f;    // diameter of aircraft symbol
        FloatPoint cross = intersection(1.5f,-3f,0f,-12f,-4f,-8f,4f,-8f);
        arrayAircraft.set(0, d, -1.5, -3.0);
        arrayAircraft.set(1, d, -1.5, 0.0);
        arrayAircraft.set(2, d, -12.0, 0.0);
        arrayAircraft.set(3, d, -12.0, 4.0);
        arrayAircraft.set(4, d, -1.5, 4.0);
        arrayAircraft.set(5, d, -1.5, 7.0);
        arrayAircraft.set(6, d, 1.5, 7.0);
        arrayAircraft.set(7, d, 1.5, 4.0);
        arrayAircraft.set(8, d, 12.0, 4.0);
        arrayAircraft.set(9, d, 12.0, 0.0);
        arrayAircraft.set(10, d, 1.5, 0.0);
        arrayAircraft.set(11, d,1.5, -3.0);
        arrayAircraft.set(12, d, cross.x, cross.y);
        arrayAircraft.set(13, d, 4.0, -8.0);
        arrayAircraft.set(14, d, 4.0, -10.5);
        arrayAircraft.set(15, d,-4.0, -10.5);
        arrayAircraft.set(16, d, -4.0, -8.0);
        arrayAircraft.set(17, d,-cross.x, cross.y);
        return arrayAircraft;
    }

    /**
     * Returns the side-view outline for the current aircraftSymbol; symbols 0 and 1 share one
     * shape, and values outside 0 to 3 use it as well.
     */
    public static ArrayXY initSideAircraftArrayXY( float L ) {
        switch( aircraftSymbol ) {
            case 0:
                return initSideAircraftArrayXY0(L);
            case 1:
                return initSideAircraftArrayXY0(L);
            case 2:
                return initSideAircraftArrayXY2(L);
            case 3:
                return initSideAircraftArrayXY3(L);
            default:
                return initSideAircraftArrayXY0(L);
        }
    }
    
    /**
     * Thirteen-point side outline with factor d = L / 10 * 1.5: the same points and scale that
     * addSideAircraftTriangles0 and setupOutlineTriangles fill, so an outline drawn over the fill
     * coincides with it.
     */
    public static ArrayXY initSideAircraftArrayXY0( float L ) {
        ArrayXY arrayAircraft = new ArrayXY(13);
        double d = L/10f*1.5f;    // diameter of aircraft symbol
        arrayAircraft.set(0, d, -8.0, 0.0);
        arrayAircraft.set(1, d, -2.5, -1.0);
        arrayAircraft.set(2, d, 4f, -1.0);
        arrayAircraft.set(3, d, 4.8f, -0.6f);
        arrayAircraft.set(4, d, 5.6f, 0.0);
        arrayAircraft.set(5, d, 4.8f, 0.6f);
        arrayAircraft.set(6, d, 2.3f, 0.6f);
        arrayAircraft.set(7, d, 1.0, 1.5);
        arrayAircraft.set(8, d, 0f, 1.5);
        arrayAircraft.set(9, d, -2.0f, 0.8f);
        arrayAircraft.set(10, d, -6.0f, 0.6f);
        arrayAircraft.set(11, d, -7.5, 3.0);   
        arrayAircraft.set(12, d, -8.5, 3.0);
        return arrayAircraft;
    }
    
    /**
     * Sixteen-point side outline with factor L / 10 * 1.8, on the same points as
     * addSideAircraftTriangles2 and case 2 of setupOutlineTriangles.
     */
    public static ArrayXY initSideAircraftArrayXY2( float L ) {
        ArrayXY arrayAircraft = new ArrayXY(16);
        double d = L/10f*1.8f;    // diameter of aircraft symbol
        arrayAircraft.set(0, d, -2.5, -1.4f);
        arrayAircraft.set(1, d, 3f, -1.4f);
        arrayAircraft.set(2, d, 4f, -0.7f);
        arrayAircraft.set(3, d, 3f, 0f);
        arrayAircraft.set(4, d, 2.5f, 0.8f);
        arrayAircraft.set(5, d, 1.5, 0.8f);
        arrayAircraft.set(6, d, 1.0f, 1.3f);
        arrayAircraft.set(7, d, -1.8f, 1.3f);
        arrayAircraft.set(8, d, -3.5f, 0.5f);
        arrayAircraft.set(9, d, -6f, 0.5f);
        arrayAircraft.set(10, d, -7f, 1.8f);
        arrayAircraft.set(11, d, -7.4f, 1.8f);
        arrayAircraft.set(12, d, -6.5, 0.3f);   
        arrayAircraft.set(13, d, -7.2f, -1f);
        arrayAircraft.set(14, d, -6.8f, -1f);
        arrayAircraft.set(15, d, -6f, -0.2f);        
        return arrayAircraft;
    }
    
    /**
     * Eleven-point side outline with factor L / 13, on the same points as
     * addSideAircraftTriangles3 and case 3 of setupOutlineTriangles.
     */
    public static ArrayXY initSideAircraftArrayXY3( float L ) {
        ArrayXY arrayAircraft = new ArrayXY(11);
        double d = L/13f;    // diameter of aircraft symbol
        arrayAircraft.set(0, d, 18.0, 0.0);
        arrayAircraft.set(1, d, 15f, -2f);
        arrayAircraft.set(2, d, -7f, -2f);
        arrayAircraft.set(3, d, -18f, 1f);
        arrayAircraft.set(4, d, -18f, 3f);
        arrayAircraft.set(5, d, -20f, 9f);
        arrayAircraft.set(6, d, -16f, 8f);
        arrayAircraft.set(7, d, -12f, 3f);
        arrayAircraft.set(8, d, -8f, 2f);
        arrayAircraft.set(9, d, 14f, 2f);
        arrayAircraft.set(10, d, 15f, 1f);
        return arrayAircraft;
    }

    //---------- Public methods -------------

    public static void loadPreferences(SharedPreferences preferences) {
        // Reads the symbol index, stored as a string, into the shared static, with "1" when
        // nothing is stored. Integer.parseInt throws NumberFormatException if the stored text is
        // not an integer; any integer is accepted, and values outside 0 to 3 end up in the default
        // branches. It has the same effect as loadAircraftSymbol.
        aircraftSymbol = Integer.parseInt( preferences.getString("aircraftSymbol", "1") );
    }

    /**
     * Changes GL context state rather than a field: the size applies to every later GL_POINTS draw
     * on that context, such as drawPoints.
     */
    public static void setPointSize(GL10 gl, float size) {
        gl.glPointSize(size);
    }

    /**
     * Draws with a caller-given primitive type and a line width given directly in pixels, unlike
     * drawLines, which converts a GL-unit width. Line smoothing is switched on only when asked and
     * switched off after the draw so it does not carry over into later draws. An empty shape
     * returns false before any GL call; otherwise the color and width set here remain in the
     * context.
     */
    public boolean DrawLinesPixelSize(GL10 gl, int mode, float widthPix, float r, float g, float b, float a, boolean antialiasing) {
        if (vertexNum == 0) return false;
        if (antialiasing) gl.glEnable(GL10.GL_LINE_SMOOTH);
        gl.glColor4f(r, g, b, a);
        gl.glLineWidth(widthPix);
        boolean ok = draw(gl, mode);
        if (antialiasing) gl.glDisable(GL10.GL_LINE_SMOOTH);
        return ok;
    }

    public int GetVertexNum() {
        return vertexNum;
    }

    /**
     * Fills symbol 0 from above with four triangles on a grid scaled by d = L / 10, in an array
     * sized for exactly four. The first two share the edge (-1,3)-(1,3) and together span from
     * (0,8) to (0,-7); the other two span x = -10 to 10 and x = -3 to 3.
     */
    public void addAircraftTriangles0( float L ) {
        int[] numTriangles = new int[1];
        numTriangles[0] = 0;
        float[] coords = new float[9 * 4];
        float d = L/10f;    // diameter of aircraft symbol
        // nahore
        AddTriangle(coords, numTriangles, d, 0f, 8f, -1f, 3f, 1f, 3f);
        // dole
        AddTriangle(coords, numTriangles, d, 0f, -7f, -1f, 3f, 1f, 3f);
        AddTriangle(coords, numTriangles, d, -10f, 1f, 10f, 1f, 0f, 4f);
        AddTriangle(coords, numTriangles, d, -3f, -7f, 3f, -7f, 0f, -6f);
        makeFloatBufferFromTriangle(coords, numTriangles[0]);
    }

    /**
     * Fills symbol 1 from above with 13 triangles, 39 vertices, on a grid scaled by L / 10, the
     * same grid as initAircraftArrayXY1. The array is sized for exactly 13 triangles.
     */
    public void addAircraftTriangles1( float L ) {
        int[] numTriangles = new int[1];
        numTriangles[0] = 0;
        float[] coords = new float[9 * 13];
        float d = L/10f;    // diameter of aircraft symbol
        AddTriangle(coords, numTriangles, d, 2f, 7f, -2f, 7f, 0f, 9f);
        AddTriangle(coords, numTriangles, d, 2f, 7f, -2f, 7f, 2f, 0f);
        AddTriangle(coords, numTriangles, d, -2f, 7f, -2f, 0f, 2f, 0f);
        AddTriangle(coords, numTriangles, d, -2f, 0f, -1f, 0f, -1f, -5f);
        AddTriangle(coords, numTriangles, d, 2f, 0f, 1f, 0f, 1f, -5f);
        AddTriangle(coords, numTriangles, d, -1f, 0f, 1f, 0f, -1f, -5f);
        AddTriangle(coords, numTriangles, d, 1f, 0f, 1f, -5f, -1f, -5f);
        AddTriangle(coords, numTriangles, d, -10f, 2f, 10f, 2f, 0f, 4.5f);
        AddTriangle(coords, numTriangles, d, -10f, 2f, 10f, 2f, -10f, 0f);
        AddTriangle(coords, numTriangles, d, -10f, 0f, 10f, 0f, 10f, 2f);
        AddTriangle(coords, numTriangles, d, -5f, -7f, 5f, -7f, 0f, -4.5f);
        AddTriangle(coords, numTriangles, d, -5f, -7f, 5f, -7f, -5f, -8f);
        AddTriangle(coords, numTriangles, d, -5f, -8f, 5f, -8f, 5f, -7f);
        makeFloatBufferFromTriangle(coords, numTriangles[0]);
    }

    /**
     * Fills symbol 2 from above with 12 triangles; the parameter itself is divided by 25 to become
     * the grid scale. The first four triangles form two crossing diagonal bars. The 109-float
     * array is one float longer than the 108 that 12 triangles need; vertexNum comes from the
     * triangle count, so that extra float is not drawn.
     */
    public void addAircraftTriangles2( float d ) {
        int[] numTriangles = new int[1];
        numTriangles[0] = 0;
        float[] coords = new float[109];
        d /= 25f;
        AddTriangle(coords, numTriangles, d, -21f, -19f, 19f, 21f, 22f, 18f);
        AddTriangle(coords, numTriangles, d, -21f, -19f, -18f, -22f, 22f, 18f);
        AddTriangle(coords, numTriangles, d, 21f, -19f, -19f, 21f, -22f, 18f);
        AddTriangle(coords, numTriangles, d, 21f, -19f, 18f, -22f, -22f, 18f);
        AddTriangle(coords, numTriangles, d, 0f, 22f, -7f, 16f, 7f, 16f);
        AddTriangle(coords, numTriangles, d, -7f, 0f, -7f, 16f, 7f, 16f);
        AddTriangle(coords, numTriangles, d, -7f, 0f, 7f, 16f, 7f, 0f);
        AddTriangle(coords, numTriangles, d, -7f, 0f, 0f, -12f, 7f, 0f);     
        AddTriangle(coords, numTriangles, d, -2f, -8f, -2f, -28f, 2f, -8f);   
        AddTriangle(coords, numTriangles, d, -2f, -28f, 2f, -8f, 2f, -28f);     
        AddTriangle(coords, numTriangles, d, -8f, -28f, -8f, -32f, 8f, -28f);   
        AddTriangle(coords, numTriangles, d, -8f, -32f, 8f, -28f, 8f, -32f);           
        makeFloatBufferFromTriangle(coords, numTriangles[0]);
    }

    /**
     * Fills symbol 3 from above with 18 triangles on a grid scaled by d / 30, the same grid as
     * initAircraftArrayXY3; the array holds exactly 18.
     */
    public void addAircraftTriangles3( float d ) {
        int[] numTriangles = new int[1];
        numTriangles[0] = 0;
        float[] coords = new float[9 * 18];
        d /= 30f;
        AddTriangle(coords, numTriangles, d, -3f, 30f, 3f, 30f, 0f, 35f);
        AddTriangle(coords, numTriangles, d, -3f, 30f, 3f, 30f, 3f, -18f);
        AddTriangle(coords, numTriangles, d, 3f, -18f, -3f, -18f, -3f, 30f);
        AddTriangle(coords, numTriangles, d, -1f, -18f, 1f, -18f, -1f, -28f);
        AddTriangle(coords, numTriangles, d, 1f, -18f, -1f, -28f, 1f, -28f);
        AddTriangle(coords, numTriangles, d, -3f, -18f, -1f, -18f, -1f, -22f);
        AddTriangle(coords, numTriangles, d, 3f, -18f, 1f, -18f, 1f, -22f);      
        AddTriangle(coords, numTriangles, d, -1f, -28f, 1f, -28f, 0f, -30f);
        AddTriangle(coords, numTriangles, d, -1f, -22f, -1f, -28f, -10f, -32f);
        AddTriangle(coords, numTriangles, d, -1f, -22f, -10f, -28f, -10f, -32f);     
        AddTriangle(coords, numTriangles, d, 1f, -22f, 1f, -28f, 10f, -32f);   
        AddTriangle(coords, numTriangles, d, 1f, -22f, 10f, -28f, 10f, -32f);
        AddTriangle(coords, numTriangles, d, -12f, 0f, -3f, 0f, -3f, 14f);
        AddTriangle(coords, numTriangles, d, -12f, 0f, -32f, -6f, -32f, -2f);           
        AddTriangle(coords, numTriangles, d, -12f, 0f, -32f, -2f, -3f, 14f);   
        AddTriangle(coords, numTriangles, d, 12f, 0f, 3f, 0f, 3f, 14f);
        AddTriangle(coords, numTriangles, d, 12f, 0f, 32f, -6f, 32f, -2f);           
        AddTriangle(coords, numTriangles, d, 12f, 0f, 32f, -2f, 3f, 14f);   
        makeFloatBufferFromTriangle(coords, numTriangles[0]);
    }

    /**
     * Appends the four edges of the rectangle with corners (x1,y1) and (x2,y2) as eight vertices,
     * two per edge, for GL_LINES: the x1 edge, the x2 edge, the y1 edge and the y2 edge. It writes
     * at the shape's running vertexNum, so the shape should be cleared first; it needs 24 free
     * floats and drops each vertex that does not fit. The array still has to be wrapped by
     * makeFloatBuffer or makeFloatBufferMode before drawing.
     */
    public void addLineRectangle(float[] coords, float x1, float y1, float x2, float y2) {
        addVertex(coords, x1, y1);
        addVertex(coords, x1, y2);
        addVertex(coords, x2, y1);
        addVertex(coords, x2, y2);
        addVertex(coords, x1, y1);
        addVertex(coords, x2, y1);
        addVertex(coords, x1, y2);
        addVertex(coords, x2, y2);
    }

    /**
     * Appends the corners in triangle-strip order (x1,y1), (x1,y2), (x2,y1), (x2,y2), so
     * GL_TRIANGLE_STRIP draws the rectangle as two triangles; drawn as GL_TRIANGLES, only the
     * first three vertices form a triangle.
     */
    public void addStripRectangle(float[] coords, float x1, float y1, float x2, float y2) {
        addVertex(coords, x1, y1);
        addVertex(coords, x1, y2);
        addVertex(coords, x2, y1);
        addVertex(coords, x2, y2);
    }

    /**
     * Writes vertex number vertexNum at floats 3 * vertexNum to 3 * vertexNum + 2 and counts it.
     * The check rejects the vertex when its last float would fall outside the array: with 6
     * floats, vertexNum 1 writes floats 3 to 5, while vertexNum 2 gives 8 >= 6 and returns false
     * with nothing written. Only the count changes here; the buffer that draws read is set
     * separately.
     */
    public boolean addVertex(float[] coords, float x, float y) {
        if( 3*vertexNum+2 >= coords.length ) return false;
        coords[vertexNum*3] = x;
        coords[vertexNum*3+1] = y;
        coords[vertexNum*3+2] = 0f;
        vertexNum++;
        return true;
    }

    /**
     * Appends one segment as two vertices, for GL_LINES drawing; either vertex is dropped on its
     * own if the array is full.
     */
    public void addVertexLine(float[] coords, float x1, float y1, float x2, float y2) {
        addVertex(coords, x1, y1);
        addVertex(coords, x2, y2);
    }

    /**
     * Empties the shape so every draw returns early until a new buffer is made. textureCoords is
     * kept. A render thread that already copied the old buffer into a local finishes its draw with
     * it.
     */
    public void clear() {
        vertexNum = 0;
        mode = GL10.GL_TRIANGLES;
        triangles = null;
    }

    /**
     * Sets each vertex's texture coordinates to its own x and y, so a texture pattern stays fixed
     * in shape coordinates across all triangles. The count is limited to the buffer's whole
     * vertices in case vertexNum is larger; the absolute get calls do not move the position, which
     * is set to 0 anyway before GL reads it. It must run after the vertex buffer is built and
     * again after a rebuild, since drawModeStriped returns false while textureCoords is null.
     */
    public void computeStripeTextureCoords() {
        int n = vertexNum;
        FloatBuffer coords = triangles;
        if (coords == null || n == 0) return;
        // Example: vertexNum 20 with a 48-float buffer reads only 16 vertices.
        if (n * 3 > coords.capacity()) {
            n = coords.capacity() / 3;
        }     
        float[] texCoordsData = new float[n*2];
        for( int i = 0; i < n; i++ ) {
            texCoordsData[2*i] = coords.get(3*i);
            texCoordsData[2*i+1] = coords.get(3*i+1);
        }
        coords.position(0);
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(texCoordsData.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        textureCoords = byteBuffer.asFloatBuffer();
        textureCoords.put(texCoordsData);
        textureCoords.position(0);
    }

    /**
     * Fills the radar target symbol with seven triangles on a grid scaled by d / 24, the same grid
     * as initRadarAircraftArrayXY: a horizontal bar, a vertical bar, a pointed triangle below it
     * reaching (0,-12), and a bar between y = -10.5 and -8. The array holds exactly seven
     * triangles.
     */
    public void createRadarAircraft( float d ) {
        d = d/24f;    // diameter of aircraft symbol
        int[] numTriangles = new int[1];
        numTriangles[0] = 0;
        float[] coords = new float[9 * 7];
        // vnitrek
        AddTriangle(coords, numTriangles, d, -12f, 0f, 12f, 0f, 12f, 4f);
        AddTriangle(coords, numTriangles, d, -12f, 0f, -12f, 4f, 12f, 4f);
        AddTriangle(coords, numTriangles, d, -1.5f, -3f, 1.5f, -3f, 1.5f, 7f);
        AddTriangle(coords, numTriangles, d, -1.5f, -3f, -1.5f, 7f, 1.5f, 7f);
        AddTriangle(coords, numTriangles, d, -1.5f, -3f, 1.5f, -3f, 0f, -12f);
        AddTriangle(coords, numTriangles, d, -4f, -10.5f, 4f, -10.5f, 4f, -8f);
        AddTriangle(coords, numTriangles, d, -4f, -10.5f, -4f, -8f, 4f, -8f);
        makeFloatBufferFromTriangle(coords, numTriangles[0]);
    }

    /**
     * Builds the radar symbol's outline as a closed band of constant width. The width is d / 30
     * but at least 1.1 pixels, with GlScreenRenderer.pxToGl(1) giving the GL size of one pixel, so
     * a small symbol still gets a visible edge. ArrayXY supplies the band's second edge from
     * calculateInsidePoints after calculateDirection, and makeLineLoopStrip pairs each outline
     * point with its offset point into a GL_TRIANGLE_STRIP for drawMode.
     */
    public void createRadarAircraftOutline( float d ) {
        float pixelSize = GlScreenRenderer.pxToGl(1f);    // one pixel width in GL coords
        float width = d/30f;
        // Example: if one pixel is 0.01 GL units and d is 0.24, d / 30 = 0.008 is below 0.011, so
        // the width becomes 0.011.
        if( pixelSize*1.1f > width ) width = pixelSize*1.1f;
        ArrayXY arrayAircraft = initRadarAircraftArrayXY(d);
        arrayAircraft.calculateDirection();
        arrayAircraft.turnToLeft = true;
        arrayAircraft.calculateInsidePoints(width, width);
        makeLineLoopStrip(arrayAircraft.x, arrayAircraft.y, arrayAircraft.x1, arrayAircraft.y1);
    }

    /**
     * Draws the first vertexNum vertices as separate triangles whatever mode is stored. Both
     * volatile fields are read once into locals, so the null check and the draw use the same
     * values even if another thread rebuilds the shape; clampVertexCount then keeps the count
     * within the buffer should a new buffer be seen with an old count. Only the pointer is set
     * here, so the caller must already have enabled GL_VERTEX_ARRAY.
     */
    public boolean draw(GL10 gl) {
        int n = vertexNum;
        FloatBuffer coords = triangles;
        if (n == 0 || coords == null) return false;
        n = clampVertexCount(n, coords);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, coords);
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, n);
        return true;
    }

    /**
     * The color is set before the draw and stays set in the context afterwards, even when draw
     * returns false.
     */
    public boolean draw(GL10 gl, float r, float g, float b, float a) {
        gl.glColor4f(r, g, b, a);
        return draw(gl);
    }

    /**
     * Same steps as draw(GL10) with a caller-given primitive type, so a strip or line buffer can
     * be drawn without changing the stored mode.
     */
    public boolean draw(GL10 gl, int mode) {
        int n = vertexNum;
        FloatBuffer coords = triangles;
        if (n == 0 || coords == null) return false;
        n = clampVertexCount(n, coords);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, coords);
        gl.glDrawArrays(mode, 0, n);
        return true;
    }

    public boolean draw(GL10 gl, int mode, float r, float g, float b, float a) {
        gl.glColor4f(r, g, b, a);
        return draw(gl, mode);
    }

    /**
     * GLColor and ColorRgba both supply r, g, b and a floats; the color is applied before the
     * emptiness check, so it stays set even when nothing is drawn.
     */
    public boolean draw(GL10 gl, GLColor c) {
        gl.glColor4f(c.r, c.g, c.b, c.a);
        return draw(gl);
    }

    public boolean draw(GL10 gl, ColorRgba c) {
        gl.glColor4f(c.r, c.g, c.b, c.a);
        return draw(gl);
    }

    /**
     * Draws with the stored mode and the color's own alpha, so it works for triangle lists as well
     * as strips or fans.
     */
    public boolean drawAirspaceFill( GL10 gl, GLColor color ) {
        return drawMode( gl, color );
    }

    /**
     * alpha replaces color.a; only r, g and b come from the color.
     */
    public boolean drawAirspaceFill( GL10 gl, GLColor color, float alpha ) {
        return drawMode( gl, color.r, color.g, color.b, alpha );
    }

    /**
     * Needs texture coordinates from computeStripeTextureCoords or finishFill, otherwise
     * drawModeStriped returns false; alpha replaces color.a.
     */
    public boolean drawAirspaceFillStriped( GL10 gl, GLColor color, float alpha, int textureId ) {
        return drawModeStriped( gl, color.r, color.g, color.b, alpha, textureId );
    }

    public boolean drawAirspaceFillStriped( GL10 gl, GLColor color, int textureId ) {
        return drawModeStriped( gl, color.r, color.g, color.b, color.a, textureId );
    }

    /**
     * Draws the vertices as a triangle fan: vertex 0 is the hub, and each later vertex forms a
     * triangle with the hub and the vertex before it, which is the layout initCircleFan and
     * buildCircle produce.
     */
    public boolean drawFan(GL10 gl) {
        int n = vertexNum;
        FloatBuffer coords = triangles;
        if (n == 0 || coords == null) return false;
        n = clampVertexCount(n, coords);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, coords);
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, n);
        return true;
    }

    public boolean drawFan(GL10 gl, float r, float g, float b, float a) {
        gl.glColor4f(r, g, b, a);
        return drawFan(gl);
    }

    public boolean drawFan(GL10 gl, GLColor c) {
        gl.glColor4f(c.r, c.g, c.b, c.a);
        return drawFan(gl);
    }

    public boolean drawFan(GL10 gl, ColorRgba c) {
        gl.glColor4f(c.r, c.g, c.b, c.a);
        return drawFan(gl);
    }

    /**
     * Same as DrawLinesPixelSize except that width is in GL units and is turned into pixels by
     * GlScreenRenderer.glToPx before glLineWidth.
     */
    public boolean drawLines(GL10 gl, int mode, float width, float r, float g, float b, float a, boolean antialias) {
        if (vertexNum == 0) return false;
        if (antialias) gl.glEnable(GL10.GL_LINE_SMOOTH);
        gl.glColor4f(r, g, b, a);
        gl.glLineWidth(GlScreenRenderer.glToPx(width));
        boolean ok = draw(gl, mode);
        if (antialias) gl.glDisable(GL10.GL_LINE_SMOOTH);
        return ok;
    }

    /**
     * Draws with the stored mode, set by the last builder, setMode or makeFloatBuffer call, with
     * the same read-once and clamp steps as draw(GL10).
     */
    public boolean drawMode(GL10 gl) {
        int n = vertexNum;
        FloatBuffer coords = triangles;
        if (n == 0 || coords == null) return false;
        n = clampVertexCount(n, coords);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, coords);
        gl.glDrawArrays(mode, 0, n);
        return true;
    }

    public boolean drawMode(GL10 gl, float r, float g, float b, float a) {
        gl.glColor4f(r, g, b, a);
        return drawMode(gl);
    }

    public boolean drawMode(GL10 gl, ColorRgba c) {
        gl.glColor4f(c.r, c.g, c.b, c.a);
        return drawMode(gl);
    }

    public boolean drawMode(GL10 gl, GLColor c) {
        gl.glColor4f(c.r, c.g, c.b, c.a);
        return drawMode(gl);
    }

    /**
     * Draws the stored mode with a bound 2D texture, using textureCoords as per-vertex texture
     * coordinates. Both buffers are needed, and a missing one returns false before any GL call.
     * Texturing and the texture-coordinate array are switched off at the end so untextured draws
     * that follow are not affected; the texture binding itself stays.
     */
    public boolean drawModeStriped(GL10 gl, float r, float g, float b, float a, int textureId) {
        int n = vertexNum;
        int mod = mode;
        FloatBuffer coords = triangles;
        FloatBuffer texture = textureCoords;
        if (n == 0 || coords == null || texture == null) return false;
        gl.glColor4f(r, g, b, a);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, coords);
        gl.glDrawArrays(mod, 0, n);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        return true;
    }

    /**
     * Draws each vertex as one point; the size comes from setPointSize or whatever the context
     * already holds.
     */
    public boolean drawPoints(GL10 gl) {
        int n = vertexNum;
        FloatBuffer coords = triangles;
        if (n == 0 || coords == null) return false;
        n = clampVertexCount(n, coords);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, coords);
        gl.glDrawArrays(GL10.GL_POINTS, 0, n);
        return true;
    }

    public boolean drawPoints(GL10 gl, float r, float g, float b, float a) {
        gl.glColor4f(r, g, b, a);
        return drawPoints(gl);
    }

    /**
     * Draws the vertices as a triangle strip: each vertex after the second forms a triangle with
     * the two before it, so n vertices give n - 2 triangles. makeLineLoopStrip, addSegments and
     * addStripRectangle write vertices in this order.
     */
    public boolean drawStrip(GL10 gl) {
        int n = vertexNum;
        FloatBuffer coords = triangles;
        if (n == 0 || coords == null) return false;
        n = clampVertexCount(n, coords);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, coords);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, n);
        return true;
    }

    public boolean drawStrip(GL10 gl, float r, float g, float b, float a) {
        gl.glColor4f(r, g, b, a);
        return drawStrip(gl);
    }

    public boolean drawStrip(GL10 gl, GLColor c) {
        gl.glColor4f(c.r, c.g, c.b, c.a);
        return drawStrip(gl);
    }

    /**
     * c supplies r, g and b; the separate a replaces its alpha.
     */
    public boolean drawStrip(GL10 gl, GLColor c, float a) {
        gl.glColor4f(c.r, c.g, c.b, a);
        return drawStrip(gl);
    }

    /**
     * Draws the strip with one color per vertex from colorBuffer, four floats each, blended over
     * what is already drawn by source alpha. colorBuffer must hold four floats for every drawn
     * vertex, as createColorFloatBufferTest and buildGradient lay out. After the draw, blending
     * and the color array are switched off and the vertex array stays enabled.
     */
    public boolean drawStrip(GL10 gl, FloatBuffer colorBuffer) {
        if( vertexNum == 0 ) return false;
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
        drawStrip(gl);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisable(GL10.GL_BLEND);
        return true;
    }

    /**
     * Same steps as draw(GL10): separate triangles, fields read once, count clamped to the buffer.
     */
    public boolean drawTest(GL10 gl) {  // GL_TRIANGLES
        int n = vertexNum;
        FloatBuffer coords = triangles;
        if (n == 0 || coords == null) return false;
        n = clampVertexCount(n, coords);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, coords);
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, n);
        return true;
    }

    public boolean drawTest(GL10 gl, float r, float g, float b, float a) {
        gl.glColor4f(r, g, b, a);
        return drawTest(gl);
    }

    /**
     * Returns the x and y of the second vertex of each consecutive vertex pair in the buffer,
     * which for makeLineLoopStrip are the offset points x1, y1, the closing pair included. The
     * count comes from the buffer capacity, not vertexNum: 48 floats give 8 points, read from
     * floats 3 and 4, 9 and 10, and so on. A null buffer, or one of fewer than 30 floats (5
     * pairs), gives null.
     */
    public float[][] getFloatArrayFromLineLoopStrip() {
        FloatBuffer triangles = this.triangles;
        if( triangles == null ) return null;
        int bufferSize = triangles.capacity();
        if( bufferSize < 30 ) {
            return null;
        }
        int size = bufferSize/6;
        float[][] latLonOutline = new float[size][2];
        for( int i = 0; i < size; i++ ) {
            latLonOutline[i][0] = triangles.get(6*i+3);
            latLonOutline[i][1] = triangles.get(6*i+4);                 
        }
        return latLonOutline;
    }

    /**
     * Fills the top-view symbol for the current aircraftSymbol; values outside 0 to 3 use symbol
     * 0.
     */
    public void initAircraftTriangles( float L ) {
        switch( aircraftSymbol ) {
            case 0:
                addAircraftTriangles0(L);
                break;
            case 1:
                addAircraftTriangles1(L);
                break;
            case 2:
                addAircraftTriangles2(L);
                break;
            case 3:
                addAircraftTriangles3(L);
                break;
            default:
                addAircraftTriangles0(L);
        }
    }

    /**
     * Builds a filled circle as a triangle fan: a hub at (x0, y0), then rim points every
     * deltaAngle degrees from 0 to 360 inclusive, starting at (x0 + r, y0) and going
     * counter-clockwise, since x uses cos. Including 360 repeats the first rim point and closes
     * the fan when deltaAngle divides 360. Example: deltaAngle 30 gives 13 rim points and 14
     * vertices, 42 of the 81 floats allocated. clear runs first because addVertex writes at
     * vertexNum, and makeFloatBufferMode keeps that count.
     */
    public void initCircleFan(int deltaAngle, float r, float x0, float y0) {
        float x, y;
        int n = 360/deltaAngle + 1;
        float[] coords = new float[n*6 + 3];
        clear();
        addVertex(coords, x0, y0);
        for (int i = 0; i <= 360; i += deltaAngle) {
            x = x0 + (float) (Math.cos((float) Math.toRadians(i)) * r);
            y = y0 + (float) (r * Math.sin((float) Math.toRadians(i)));
            this.addVertex(coords, x, y);
        }
        makeFloatBufferMode(coords, GL10.GL_TRIANGLE_FAN);
    }

    /**
     * Builds a vertical bar of width w from y0 to l centred on x = 0, then two mirrored arcs of
     * radius r that start at (0, r) and bend outward in 5-degree steps up to maxAngle, each step a
     * thick segment of width w. The 2000-float array holds 222 triangles: the bar takes 2 and each
     * step 4, so up to 55 steps (maxAngle 275) fit and later segments are dropped by
     * addLineTriangles. Example: maxAngle 90 gives 18 steps and 74 triangles. A maxAngle that is
     * not a multiple of 5 stops at the multiple below it.
     */
    public void initCircleTriangles(float y0, float w, float r, float l, int maxAngle) {
        int[] numTriangles = new int[1];
        numTriangles[0] = 0;
        float[] coords = new float[2000];
        float x1, y1, x, y, w2;
        int deltaAngle = 5;
        // centralni obdelnik
        w2 = w/2f;
        AddTriangle(coords, numTriangles, 1f, -w2, y0, w2, y0, w2, l);
        AddTriangle(coords, numTriangles, 1f, -w2, y0, -w2, l, w2, l);
        // kruhove klobouky
        x1 = 0f;
        y1 = r;
        // (x1, y1) is the previous arc point, starting at the top (0, r); the left arc uses the
        // same points with x negated.
        for (int i = deltaAngle; i <= maxAngle; i += deltaAngle) {
            x = r * (float) Math.sin((float) Math.toRadians(i));
            y = r * (float) Math.cos((float) Math.toRadians(i));
            addLineTriangles(coords, numTriangles, x1, y1, x, y, w);   // pravy klobouk
            addLineTriangles(coords, numTriangles, -x1, y1, -x, y, w); // levy klobour
            x1 = x;
            y1 = y;
        }
        makeFloatBufferFromTriangle(coords, numTriangles[0]);
    }

    /**
     * Builds only the two mirrored arcs of radius r and width w from the top (0, r), in 5-degree
     * steps. Four steps of four triangles need 16 triangles, which exactly fill the 144 floats
     * allocated.
     */
    public void initCircleTrianglesVc(float w, float r, float l) {    // angles 5 .. 20 degrees
        int[] numTriangles = new int[1];
        numTriangles[0] = 0;
        float[] coords = new float[144];
        float x1, y1, x, y;
        int deltaAngle = 5;
        // kruhove klobouky
        x1 = 0f;
        y1 = r;
        for (int i = deltaAngle; i <= 20; i += deltaAngle) {
            x = r * (float) Math.sin((float)i/180f*(float)Math.PI);
            y = r * (float) Math.cos((float)i/180f*(float)Math.PI);
            addLineTriangles(coords, numTriangles, x1, y1, x, y, w);   // pravy klobouk
            addLineTriangles(coords, numTriangles, -x1, y1, -x, y, w); // levy klobour
            x1 = x;
            y1 = y;
        }
        makeFloatBufferFromTriangle(coords, numTriangles[0]);
    }

    /**
     * Fills the side-view symbol for the current aircraftSymbol; 0, 1 and any value outside 0 to 3
     * share one shape.
     */
    public void initSideAircraftTriangles( float L ) {
        switch( aircraftSymbol ) {
            case 0:
                addSideAircraftTriangles0(L);
                break;
            case 1:
                addSideAircraftTriangles0(L);
                break;
            case 2:
                addSideAircraftTriangles2(L);
                break;
            case 3:
                addSideAircraftTriangles3(L);
                break;
            default :
                addSideAircraftTriangles0(L);
                break;
        }
    }

    /**
     * Builds a ring of radius r and line width w from 18 segments of 20 degrees each, plus four
     * axis ticks. That is 36 + 8 = 44 triangles, 396 floats, within the 666 allocated; vertexNum
     * comes from the triangle count, so the rest is not drawn.
     */
    public void initZoomCircleTriangles(float w, float r) {
        int[] numTriangles = new int[1];
        numTriangles[0] = 0;
        float[] coords = new float[666];
        float x1, y1, x, y;
        int deltaAngle = 20;
        // kruh
        x1 = 0f;
        y1 = r;
        for (int i = deltaAngle; i <= 360; i += deltaAngle) {
            x = r * (float) Math.sin((float)i/180f*(float)Math.PI);
            y = r * (float) Math.cos((float)i/180f*(float)Math.PI);
            addLineTriangles(coords, numTriangles, x1, y1, x, y, w);
            x1 = x;
            y1 = y;
        }
        // svisle cary
        y1 = 0.5f*r;
        // Each tick starts inside the ring at 0.5 r and ends outside it at 1.3 r, so it crosses
        // the ring line on its axis.
        y = 1.3f*r;
        addLineTriangles(coords, numTriangles, 0f, y1, 0f, y, w);
        y1 = -0.5f*r;
        y = -1.3f*r;
        addLineTriangles(coords, numTriangles, 0f, y1, 0f, y, w);
        // vodorovne cary
        x1 = 0.5f*r;
        x = 1.3f*r;
        addLineTriangles(coords, numTriangles, x1, 0f, x, 0f, w);
        x1 = -0.5f*r;
        x = -1.3f*r;
        addLineTriangles(coords, numTriangles, x1, 0f, x, 0f, w);
        makeFloatBufferFromTriangle(coords, numTriangles[0]);
    }

    /**
     * Replaces the vertex buffer with a new direct buffer in native byte order holding a copy of
     * coords, so later changes to the array do not reach it. The capacity equals coords.length,
     * which is what clampVertexCount and getFloatArrayFromLineLoopStrip use. vertexNum and mode
     * are left alone, so the caller sets them, as the overloads below do.
     */
    public void makeFloatBuffer(float[] coords) {
        FloatBuffer fB;
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(coords.length * 4);
            byteBuffer.order(ByteOrder.nativeOrder());
            fB = byteBuffer.asFloatBuffer();
            fB.put(coords);
            fB.position(0);
            triangles = fB;
    }

    /**
     * The buffer is set before the count and mode; a draw running meanwhile may pair the new
     * buffer with the old count, which clampVertexCount bounds by the new capacity.
     */
    public void makeFloatBuffer(float[] coords, int mode, int vertexNum) {
        makeFloatBuffer(coords);
        this.vertexNum = vertexNum;
        this.mode = mode;
    }

    /**
     * Three vertices per triangle: 11 triangles give vertexNum 33.
     */
    public void makeFloatBufferFromTriangle(float[] coords, int numTriangles) {
        makeFloatBuffer(coords, GL10.GL_TRIANGLES, numTriangles * 3);
    }

    /**
     * Keeps vertexNum as counted by addVertex while the array was filled, so it suits arrays built
     * vertex by vertex after clear.
     */
    public void makeFloatBufferMode(float[] coords, int mode) {
        this.mode = mode;
        makeFloatBuffer(coords);
    }

    // points to left must be computed from ArrayXY object

    public void makeLineLoopStrip(double[] x, double[] y, double[] x1, double[] y1) {  // x1, y1 are points to left
        // Turns an outline and its offset points into a closed band drawn as one
        // GL_TRIANGLE_STRIP: point i gives the pair (x[i], y[i]), (x1[i], y1[i]). n points give 2n
        // + 2 vertices in (n + 1) * 6 floats, exactly filled, so 3 points make 8 vertices in 24
        // floats. x1 and y1 must be at least as long as x, and x must hold at least one point.
        clear();
        int n = x.length;
        float[] coords = new float[(n+1) * 6];
        for( int i = 0; i < n; i++  ) {
            addVertex(coords, (float)x[i], (float)y[i]);
            addVertex(coords, (float)x1[i], (float)y1[i]);
        }
        // The closing pair repeats pair 0 so the strip's last quad joins the end of the band back
        // to its start.
        addVertex(coords, (float)x[0], (float)y[0]);
        addVertex(coords, (float)x1[0], (float)y1[0]);
        mode = GL10.GL_TRIANGLE_STRIP;
        makeFloatBuffer(coords);
    }
    
    /**
     * Same pairing as makeLineLoopStrip without the closing pair, for an open band: n points give
     * 2n vertices in n * 6 floats. mode stays at the GL_TRIANGLES set by clear, so draw it with
     * drawStrip or draw(gl, GL_TRIANGLE_STRIP), or call setMode first.
     */
    public void makeLineStrip(double[] x, double[] y, double[] x1, double[] y1) {  // x1, y1 are points to left
        clear();
        int n = x.length;
        float[] coords = new float[n*6];
        for( int i = 0; i < n; i++  ) {
            addVertex(coords, (float)x[i], (float)y[i]);
            addVertex(coords, (float)x1[i], (float)y1[i]);
        }
        makeFloatBuffer(coords);
    }

    /**
     * Loads geographic triangles with longitude as x and latitude as y, unscaled, one triangle per
     * list entry. A null or empty list returns without touching the current shape. The array holds
     * exactly n triangles.
     */
    public void makeTriangles(ArrayList<LatLonTriangle> listTriangles) {
        if( listTriangles == null ) return;
        int n = listTriangles.size();
        if( n < 1 ) return;
        int[] numTriangles = new int[1];
        numTriangles[0] = 0;
        float[] coords = new float[9 * n];
        for( int i = 0; i < n; i++ ) {
            LatLonTriangle triangle = listTriangles.get(i);
            AddTriangle(coords, numTriangles, 1f, triangle.latLon[0].longitude, triangle.latLon[0].latitude,
                triangle.latLon[1].longitude, triangle.latLon[1].latitude,
                triangle.latLon[2].longitude, triangle.latLon[2].latitude);                
        }
        makeFloatBufferFromTriangle(coords, numTriangles[0]);
    }

    //---------- Getters & Setters --------------

    public void setMode(int mode) {
        // Changes only the primitive type used by the mode-based draws; the vertices stay as
        // built.
        this.mode = mode;
    }

    @Override
    public String toString() {
        return "GLShape [vertexNum=" + vertexNum + ", mode=" + mode + "]";
    }

    //---------- Members of the newer shape class (formerly opengl/ChecklistItem) ----------

  // Aircraft symbol for the screens
  public static final int DEF_AIRCRAFT_SYMBOL = 1;
  /**
   * Same key that loadPreferences reads as a literal; DEF_AIRCRAFT_SYMBOL equals the "1" default
   * both loaders use.
   */
  public static final String PREF_AIRCRAFT_SYMBOL = "aircraftSymbol";
  /**
   * 24 is the number of triangles addCircleFan15 adds: 360 / 15.
   */
  public static final int DISC_TRIANGLES = 24;

  // Corner of the rounded corner shape, used in a buildRoundedCorner() method
  public static final int ROUNDED_CORNER_NONE = 0;
  /**
   * buildRoundedCorner handles ROUNDED_CORNER_NONE and any other unlisted value as bottom-left.
   */
  public static final int ROUNDED_CORNER_BOTTOM_LEFT = 1;
  public static final int ROUNDED_CORNER_BOTTOM_RIGHT = 2;
  public static final int ROUNDED_CORNER_TOP_LEFT = 3;
  public static final int ROUNDED_CORNER_TOP_RIGHT = 4;

  //*******************************************************************************************
  // Create a buffer of four points: (w, h), (x0, y0), A and B.
  public static FloatBuffer createTriangle(final float Ax, final float Ay, final float Bx, final float By,
    final float w, final float h, final float x0, final float y0)
  {
    // Returns a 12-float buffer of four vertices with z = 0 in the order (w, h), (x0, y0), A, B,
    // which differs from the parameter order. The 48-byte direct buffer is filled through
    // ListUtils.toFloatBuffer, and no shape field is changed.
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

    final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * 12);

    tempBuffer = ListUtils.toFloatBuffer(byteBuffer, tempArray, 0);

    return tempBuffer;
  }

  //***********************************************************************
  // Outline a pictogram for an aircraft symbol.
  public static OffsetPolyline createAircraftPath(final float scale)
  {
    // Builds the same top-view outlines as initAircraftArrayXY0 to 3, but as an OffsetPolyline.
    // Symbols 1, 2 and 3 have their own cases, and 0 or any other value takes the default. Cases 1
    // to 3 pass each grid point together with the factor k, while the default case writes scaled
    // values straight into the polyline's x and y arrays.
    OffsetPolyline polyline; // Outlining polyline to create
    double k;

    switch (aircraftSymbol)
    {
    case 1:
    {
      polyline = new OffsetPolyline(17);

      // Cross point of the wing edge and the fuselage
      final FloatPoint pnt = intersectLines(0.0f, 4.5f, 10.0f, 2.0f,
        2.0f, 7.0f, 2.0f, 0.0f);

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
      final FloatPoint wpr0 = intersectLines(-21.0f, -19.0f, 19.0f, 21.0f,
        7.0f, 0, 7.0f, 16.0f);
      final FloatPoint wpr1 = intersectLines(-18.0f, -22.0f, 22.0f, 18.0f,
        7.0f, 0, 7.0f, 16.0f);

      final FloatPoint wpl0 = intersectLines(-19.0f, 21.0f, 21.0f, -19.0f,
        7.0f, 0, 2.0f, -8.0f);
      final FloatPoint wpl1 = intersectLines(-22.0f, 18.0f, 18.0f, -22.0f,
        7.0f, 0, 2.0f, -8.0f);

      // Grid extent 25, as in initAircraftArrayXY2; wpr0 and wpr1 are the points (7, 9) and (7, 3)
      // that method calls cross and cross0.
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
      // The cut points are computed in grid units and multiplied by scaleFactor = scale / 10
      // together with the fixed points.
      final float scaleFactor = scale / 10.0f;

      // Cross points of the center line with the wing and the tail
      final FloatPoint wingFront = intersectLines(0, 8, 1, 3,
        0, 4, 10, 1);
      final FloatPoint wingRear = intersectLines(0, -8, 1, 3,
        0, 1, 10, 1);
      final FloatPoint tail = intersectLines(0, -8, 1, 3,
        3, -7, 0, -6);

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
      // Left-side y values are copied from the already scaled right-side entries, so each mirrored
      // pair has exactly equal y.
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
  public static OffsetPolyline createCirclePath(final float radius, final int step)
  {
    // Same points as initCircle, as an OffsetPolyline with factor 1.0: 360 / step points from (0,
    // radius) toward +x, with no repeated closing point. step must be nonzero, and a step that
    // does not divide 360 leaves a larger gap before the first point.
    final int num;
    OffsetPolyline polyline;

    num = 360 / step;

    polyline = new OffsetPolyline(num);

    for (int n = 0;n < num;n++)
    {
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
    // Side-view counterpart of createAircraftPath, on the points of initSideAircraftArrayXY0, 2
    // and 3. Case 1 falls through to default, so 0, 1 and unlisted values share the 13-point
    // shape.
    OffsetPolyline strip; // Polyline to feed points into

    switch (aircraftSymbol)
    {
    case 1:
    default:

      strip = new OffsetPolyline(13);
      final float AC_SCALE = 1.5f;
      int n = 0;
      // n and k are declared in this first case group but stay in scope for the later cases, which
      // assign k before use; wrapping this group in braces would take k out of scope for cases 2
      // and 3.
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
  public static FloatPoint intersectLines(final float AX, final float AY, final float BX, final float BY,
    final float CX, final float CY, final float DX, final float DY)
  {
    // Same determinant method as intersection with the terms in another order: b is the
    // denominator, aNum and bNum the cross products of each point pair. An exact 0 denominator
    // returns null before a point is created. Example: (0,4.5)-(10,2) with (2,7)-(2,0) gives b =
    // -70, aNum = -45, bNum = -14, so x = -140 / -70 = 2 and y = -280 / -70 = 4, the point (2, 4)
    // used by case 1 of createAircraftPath.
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
  public static FloatBuffer buildGradient(final ColorRgba[] colList)
  {
    // Same r, g, b, a layout as createColorFloatBufferTest, converted by ListUtils.toFloatBuffer
    // into a direct buffer of 16 bytes per color. Color i belongs to vertex i when passed to
    // drawGradient.
    final FloatBuffer tempBuffer; // Buffer to return
    final float[] tempArray; // Color array to put into the buffer
    int n, col; // Counters

    // 4 components per color
    n = colList.length;
    tempArray = new float[n * 4];
    col = 0;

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
    // Same as loadPreferences through the PREF_AIRCRAFT_SYMBOL key; a stored value that is not an
    // integer makes Integer.parseInt throw.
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
      // Counterpart of AddTriangle that returns nothing: when fewer than 9 floats remain the
      // triangle is dropped and the caller cannot tell, so arrays must be sized from the exact
      // triangle count. vertexNum[0] counts triangles despite its name: slot i takes floats 9i to
      // 9i+8, each x and y multiplied by scaleFactor and z set to 0.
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
    // Adds 24 triangles, each made of the next rim point, the previous rim point and the centre,
    // stepping 15 degrees from the top (xc, yc + r) toward +x; the step at 360 returns to the top
    // and closes the disc. It needs 216 free floats, and addTriangle drops triangles that do not
    // fit one by one. factor is 1, so the points reach addTriangle unscaled.
    double x, y, xOld;
    double alph;
    double yOld;
    float factor;

    factor = 1.0f;

    // Start at the top of the circle
    xOld = xc + factor * r * Math.sin(Math.toRadians(0.0));
    yOld = yc + factor * r * Math.cos(Math.toRadians(0.0));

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
  public static boolean buildLine(final float[] vertex, final int[] vertexNum,
    final float x0, final float y0, final float x1, final float y1,
    final float vWidth)
  {
    // Same two-triangle rectangle as addLineTriangles, with dw and dh as half the width along the
    // segment's normal. Needs 18 free floats, or returns false with nothing written. dx, dy and d
    // hold corner values that both triangles share. Example: (0,0) to (0,2), width 1, gives len 2,
    // dw = 0.5, dh = 0, and corners (0.5,0), (-0.5,0), (0.5,2) then (0.5,2), (-0.5,2), (-0.5,0).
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
  public static void addCircle(final float[] vertex, final int[] vertexNum,
    float xc, float yc, float r)
  {
    // Octagon form of addCircleFan15: 8 triangles of 45 degrees from the top toward +x, 72 floats,
    // each dropped separately if it does not fit.
    double x, y, xOld;
    double alph;
    double yOld;
    float factor;

    factor = 1.0f;
    // Start at the top of the circle
    xOld = xc + factor * r * Math.sin(Math.toRadians(0.0));
    yOld = yc + factor * r * Math.cos(Math.toRadians(0.0));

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
    // Takes both x values before both y values and splits the rectangle along the diagonal
    // (x0,y0)-(x1,y1); 18 free floats are needed for both halves.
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
    // Adds a single triangle, one 9-float slot. Each point (x, y) becomes (x cos - y sin, x sin +
    // y cos), a counter-clockwise turn in a y-up frame, and then (dx, dy) is added; zeroCos and
    // zeroSin are the x = 0 terms of A and C. Example: degrees 90 and ay = 1 put A at (-1, 0)
    // before the shift. When the array is full nothing is written.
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
    // capacity / 3 is the number of whole vertices in the buffer; integer division drops a partial
    // one. Example: a 109-float buffer holds 36 vertices, so 40 becomes 36 while 36 or less passes
    // unchanged. A negative num is returned as is.
    final int displayNum = fb.capacity() / 3;

    if (num > displayNum)
    {
      num = displayNum;
    }

    return (num);
  }

  /**
   * Replaces only the buffer, whose capacity equals vertices.length; vertexNum and mode keep their
   * values, so callers set them afterwards, as setData and setTriangleData do.
   */
  public final void setTriangles(final float[] vertices)
  {
    final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);

    triangles = ListUtils.toFloatBuffer(byteBuffer, vertices, 0);
  }

  /**
   * vc is a vertex count, not a triangle count.
   */
  public final void setData(final float[] verts,final int mode,final int vc)
  {
    setTriangles(verts);
    this.vertexNum = vc;
    this.mode = mode;
  }

  /**
   * triangleCount 4 gives 12 vertices drawn as GL_TRIANGLES.
   */
  public final void setTriangleData(final float[] verts,final int triangleCount)
  {
    setTriangles(verts);
    this.vertexNum = triangleCount * 3;
    this.mode=GL10.GL_TRIANGLES;
  }

  /**
   * Same closed band as makeLineLoopStrip, through the silent addVertex(float, float, float[]):
   * (len + 1) * 6 floats for len pairs plus the closing copy of pair 0. x0 must hold at least one
   * point, since the closing pair reads index 0, and x1, y0 and y1 at least as many as x0.
   */
  public final void addSegments(final double[] x0,final double[] y0,final double[] x1,final double[] y1)
  {
    reset();
    final int len=x0.length;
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

  /**
   * Open band like makeLineStrip, len * 6 floats. mode stays GL_TRIANGLES from reset, so draw it
   * as a strip explicitly or set the mode. toPointArray reads back the x1, y1 ends of this layout.
   */
  public final void buildLines(final double[] x0,final double[] y0,final double[] x1,final double[] y1)
  {
    reset();
    final int len=x0.length;
    final float[] verts=new float[len*3*2];
    for (int i = 0; i < len; i++)
    {
      addVertex((float)x0[i],(float)y0[i],verts);
      addVertex((float)x1[i],(float)y1[i],verts);
    }
    setTriangles(verts);
  }

  /**
   * Each LatLonBox supplies three GeoPoints in latLon; longitude becomes x and latitude y,
   * unscaled, and vertexNum becomes three per entry. An empty list returns with the shape
   * unchanged; the list must not be null.
   */
  public final void setTriangles(final ArrayList<LatLonBox> triangles)
  {
    final int len=triangles.size();
    if(len<1) return;
    final int[] count=new int[]{0};
    final float[] verts=new float[len*3*3];
    for (int i = 0; i < len; i++)
    {
      GeoPoint[] points=triangles.get(i).latLon;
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

  //**************************************************************************************************
  // Build a straight bar from startY down to y = 4, followed by a symmetric pair of thick arcs
  // of the given radius, from the Y axis to both sides.
  // \param[in] startY Y coordinate of the upper end of the straight bar.
  // \param[in] stroke Line width.
  // \param[in] radius Radius of the arcs.
  // \param[in] deflection Angle of each arc, in degrees.
  // \param[in] tipLength Length of the straight tips at the arc ends, used if not rounded.
  // \param[in] round TRUE to draw round caps at the arc ends, FALSE otherwise
  public final void buildRing(float startY, float stroke, float radius,
    int deflection, float tipLength, boolean round)
  {
    // 2000 floats hold up to 222 triangles. The bar, the arc quads and the caps must all fit; any
    // triangle past that point is dropped by addTriangle and buildLine.
    final int[] count=new int[]{0};
    // The bar is stroke wide, centred on x = 0, and runs from startY to the fixed y = 4.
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
    // (x0, y0) is the previous arc point, starting at the top (0, radius); each step adds one
    // thick segment on the right and its mirror on the left.
    float x0=0, y0=radius;
    for(int s=sparsed;s<=deflection;s+=sparsed)
    {
      final double angle=(float) Math.toRadians(s);
      final float y1=(float) Math.cos(angle) * radius;
      final float x1=(float) Math.sin(angle) * radius;
      buildLine(v,count,x0,y0,x1,y1,stroke);
      buildLine(v,count,-x0,y0,-x1,y1,stroke);
      x0=x1;
      y0=y1;
    }
    // A deflection that is not a multiple of 5 gets one shorter closing segment up to its exact
    // angle. Example: 23 gives segments ending at 5, 10, 15, 20 and 23 degrees, 10 segments and 20
    // triangles, plus the 2 of the bar.
    if (deflection % sparsed != 0)
    {
      final double angle=(float) Math.toRadians(deflection);
      final float y1=(float) Math.cos(angle) * radius;
      final float x1=(float) Math.sin(angle) * radius;
      buildLine(v,count,x0,y0,x1,y1,stroke);
      buildLine(v,count,-x0,y0,-x1,y1,stroke);
      x0=x1;
      y0=y1;
    }

    // Caps at the arc ends
    if (deflection > 0 && deflection < 180)
    {
      // Caps are added only for deflection strictly between 0 and 180; at 0 the loop never ran and
      // only the bar is built. Round caps are discs of radius stroke / 2 at both arc ends, 24
      // triangles each.
      if(round)
      {
        addCircleFan15(v,count,x0,y0,right);
        addCircleFan15(v,count,-x0,y0,right);
      }
      else if(tipLength>0)
      {
        // Straight tips
        final double angle=(float) Math.toRadians(deflection);
        // The tip continues along the arc's tangent, direction (cos a, -sin a) at angle a, for
        // tipLength. Example: deflection 90 ends the arc at (radius, 0), and the tip runs straight
        // down to (radius, -tipLength).
        final float sx=(float) Math.cos(angle) * tipLength + x0;
        final float sy=y0-(float) Math.sin(angle) * tipLength;
        buildLine(v,count,x0,y0,sx,sy,stroke);
        buildLine(v,count,-x0,y0,-sx,sy,stroke);
      }
    }

    // Triangles dropped by a full array are not counted, since the counter only advances on a
    // write; vertexNum is set after the buffer.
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
  public final void setCircle(float width,float radius,float tipLength,boolean rounded)
  {
    // Four steps of 2 degrees build each arc up to 8 degrees, 16 triangles. The 612-float array
    // holds 68 triangles, so the round caps, 24 triangles each, fit with 64 in total, and straight
    // tips bring the total to 20.
    float x0=0, y0=radius;
    final int[] count=new int[]{0};
    final float v[]=new float[6*6*17];

    // One line pair per iteration
    for (int i = 2; i <= 8; i+=2)
    {
      // i / 180 * pi turns degrees into radians, as Math.toRadians does in the other builders.
      final double angle=i/180.0f*3.1415927f;

      final float y1=(float) Math.cos(angle)*radius;
      final float x1=(float) Math.sin(angle)*radius;
      buildLine(v,count,x0,y0,x1,y1,width);
      buildLine(v,count,-x0,y0,-x1,y1,width);
      x0=x1;
      y0=y1;
    }

    if(rounded)
    {
      // The cap discs use half the line width as radius so they round off the stroke ends.
      final float capRadius=width/2.0f;
      addCircleFan15(v,count,x0,y0,capRadius);
      addCircleFan15(v,count,-x0,y0,capRadius);
    }
    else if(tipLength>0)
    {
      // Straight tips, 8 degrees in radians
      final double angle=0.13962635f;
      // Tips run along the arc's tangent at the 8-degree end, by the same direction rule as in
      // buildRing.
      final float sx=(float) Math.cos(angle)*tipLength+x0;
      final float sy=y0-tipLength*(float) Math.sin(angle);
      buildLine(v,count,x0,y0,sx,sy,width);
      buildLine(v,count,-x0,y0,-sx,sy,width);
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
    // Builds the rectangle wd0..wd1 by hg0..hg1 with one rounded corner as a GL_TRIANGLE_FAN. The
    // first vertex, the hub, is the corner diagonally opposite the rounded one; next comes an
    // adjacent corner, then 11 arc points around (xc, yc), radius in from the rounded corner, and
    // last the remaining corner. That is 14 vertices, exactly the 42 floats of v. Example,
    // bottom-left: hub (wd1, hg1), then (wd0, hg1), the arc around (wd0 + radius, hg0 + radius)
    // from start angle 180, and finally (wd1, hg0).
    final float[] v=new float[42];
    float xc, yc;
    float angle;

    // reset is needed because addVertex writes at vertexNum; it also leaves the buffer null until
    // setTriangles at the end.
    reset();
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
      // Each arc point is the centre plus radius times the cos and sin of the angle
      // ListUtils.linearStep gives for step n from the corner's start angle.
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
    // vertexNum already holds the 14 vertices counted by addVertex, so only mode and the buffer
    // are set.
    mode=GL10.GL_TRIANGLE_FAN;
    setTriangles(v);
  }

  //**************************************************************************************************
  // Build filled triangles of the aircraft outline for the current aircraft symbol.
  public final void setupOutlineTriangles(final float scale)
  {
    // Fills the side-view symbol with the same triangles and scale factors as
    // addSideAircraftTriangles0, 2 and 3, through the void addTriangle. Symbol 1 and unlisted
    // values take the default 11-triangle shape. Each array is sized for exactly its triangles,
    // and vertexNum is set after the buffer.
    switch (aircraftSymbol)
    {
    case 2:
    {
      final int[] count = new int[]{0};
      final float[] tempArray = new float[14 * 9];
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
  public final boolean drawFill(GL10 gl)
  {
    // Same steps as draw(GL10): fields read once, an empty shape skipped, the count clamped, then
    // separate triangles whatever mode is stored.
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
    // The color is set before the checks, so it stays set even when nothing is drawn; unlike
    // drawFill, no result is returned.
    gl.glColor4f(r, g, b, a);
    int l = vertexNum; // May be changed by another thread
    FloatBuffer fb = triangles;
    if (l == 0) return;
    if(fb==null) return;
    l = clampVertexCount(l, fb);
    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, fb);
    gl.glDrawArrays(GL10.GL_TRIANGLES, 0, l);
  }

  // Set the color and draw the shape as separate triangles, alpha blended over what is drawn.
  public final void drawBlended(GL10 gl, float r, float g, float b, float a)
  {
    // Blends by source alpha, so each pixel becomes a * new + (1 - a) * existing. Blending is
    // switched off afterwards whether or not it was on before the call.
    gl.glEnable(GL10.GL_BLEND);
    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    drawFilled(gl, r, g, b, a);
    gl.glDisable(GL10.GL_BLEND);
  }

  public final float[][] toPointArray()
  {
    final FloatBuffer src=triangles;
    // The result takes the second vertex of every 6-float pair, i.e. the x1, y1 ends of buildLines
    // and addSegments. A buffer of fewer than 30 floats (10 vertices) gives null.
    if(src==null) return(null);
    final int len=src.capacity();
    if(len<30) return(null);
    // len / 6 pairs: 48 floats give 8 points, read from floats 3 and 4, 9 and 10, up to 45 and 46.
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
    // Same top-view triangles as addAircraftTriangles0 to 3, built with addTriangle; symbols 1, 2
    // and 3 have cases, and 0 or any other value takes the default. Case 2 allocates one float
    // beyond its 12 triangles; vertexNum is the counted triangles times 3, so that float is not
    // drawn.
    switch (aircraftSymbol)
    {
    case 1:
    {
      // Don't forget: adding a triangle always adds 9 elements to the array!
      final int[] count=new int[]{0};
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
  public final void buildCircle(float radius,final int step)
  {
    // Puts a hub at the origin, then rim points every step degrees from 0 to 360 inclusive,
    // starting at (radius, 0) and going counter-clockwise, so the first rim point repeats when
    // step divides 360. Example: step 30 gives 13 rim points and 14 vertices, 42 of the 81 floats.
    // reset runs after the array is sized so addVertex starts at slot 0, and vertexNum keeps the
    // count.
    final float[] v= new float[(360 / step + 1) * 2 * 3 + 3];
    reset();
    addVertex(0,0,v);// center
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
    // w goes straight to glLineWidth as pixels. The first vertexNum check avoids changing GL state
    // for an empty shape; the second works on the local copy read together with the buffer.
    if (vertexNum == 0) return;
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
    // Eight vertices, two per edge, for GL_LINES, with corners (a, b) and (c, d): the a edge, the
    // c edge, the b edge and the d edge. Same layout as addLineRectangle, but vertices past the
    // array end are dropped without a result.
    addVertex(a,b,f);
    addVertex(a,d,f);

    addVertex(c,b,f);
    addVertex(c,d,f);

    addVertex(a,b,f);
    addVertex(c,b,f);

    addVertex(a,d,f);
    addVertex(c,d,f);
  }

  /**
   * Strip order (a,b), (a,d), (c,b), (c,d), the same as addStripRectangle.
   */
  public final void fillStrip(float[] f,float a,float b,float c,float d)
  {
    addVertex(a,b,f);
    addVertex(a,d,f);
    addVertex(c,b,f);
    addVertex(c,d,f);
  }

  /**
   * Writes at vertex slot vertexNum and counts it; when the slot's last float would fall at or
   * past f.length, it returns without writing or counting. Example: 12 floats take vertices 0 to
   * 3, and a fifth call does nothing.
   */
  public final void addVertex(float x,float y,float[] f)
  {
    int i=3*vertexNum;
    if(i+2>=f.length) return;
    f[i++] = x;
    f[i++] = y;
    f[i] = 0;
    vertexNum++;
  }

  /**
   * Same as clear: no buffer, count 0, GL_TRIANGLES, with textureCoords left in place.
   */
  public final void reset()
  {
    vertexNum=0;
    mode=GL10.GL_TRIANGLES;
    triangles=null;
  }

  //***************************************************************************************************
  // Use X and Y of every vertex as its texture coordinates.
  public final void finishFill()
  {
    // Same texture mapping as computeStripeTextureCoords, with s and t taken from a vertex's x and
    // y; num * 8 bytes is two 4-byte floats per vertex. The count is capped at the buffer's whole
    // vertices.
    int num=vertexNum;
    final FloatBuffer vect=triangles;
    if(vect==null) return;
    if(num==0) return;
    if(3*num>vect.capacity()) num=vect.capacity()/3;
    float[] texCoords=new float[num*2];
    for(int n=0; n<num; n++)
    {
      texCoords[n*2]=vect.get(n*3);
      texCoords[n*2+1]=vect.get(n*3+1);
    }
    vect.position(0);
    final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(num * 8);
    byteBuffer.order(ByteOrder.nativeOrder());
    textureCoords = byteBuffer.asFloatBuffer();
    textureCoords.put(texCoords);
    textureCoords.position(0);
  }

  // Set the color and draw the shape as a triangle strip.
  public final void drawColored(GL10 gl, ColorRgba color)
  {
    // Draws a triangle strip whatever mode is stored.
    gl.glColor4f(color.r, color.g, color.b, color.a);
    drawStrip(gl);
  }

  /**
   * Uses the stored mode, unlike drawColored, and needs texture coordinates from finishFill or
   * computeStripeTextureCoords.
   */
  public final void drawTextured(GL10 gl, ColorRgba color, int textureHandle)
  {
    drawTexturedTriangles(gl, color.r, color.g, color.b, color.a, textureHandle);
  }

  /**
   * Draws vertex pairs as separate GL_LINES segments. width is multiplied by
   * GlScreenRenderer.glToPixels + 0.5 and raised to at least 1 before glLineWidth.
   */
  public final void drawLine(GL10 gl, float width, float r, float g, float b, float a)
  {
    if (vertexNum == 0) return;
    gl.glColor4f(r, g, b, a);
    width*=GlScreenRenderer.glToPixels+0.5f;
    gl.glLineWidth(width<1?1:width);
    int l = vertexNum; // May be changed by another thread
    FloatBuffer fb = triangles;
    if (l == 0 || fb == null) return;
    l = clampVertexCount(l, fb);
    gl.glVertexPointer(3, GL10.GL_FLOAT, 0, fb);
    gl.glDrawArrays(GL10.GL_LINES, 0, l);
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
    // buildRoundedCorner or GL_TRIANGLE_STRIP from addSegments.
    gl.glDrawArrays(mode, 0, vNum);
    return (true);
  }

  /**
   * Sets the color, which stays set, then draws with the stored mode.
   */
  public final boolean drawColoredWithMode(GL10 gl, ColorRgba color)
  {
    gl.glColor4f(color.r, color.g, color.b, color.a);
    return drawWithMode(gl);
  }

  //****************************************************************************************************
  // Textured shape, drawn with its own drawing mode
  public final boolean drawTexturedTriangles(GL10 gl, float r, float g, float b, float a, int textureHandle)
  {
    // The count is limited first by the vertex buffer and then by the texture buffer at two floats
    // per vertex: with 30 vertex floats (10 vertices) and 16 texture floats (8 vertices) it draws
    // 8. Texturing and the texture-coordinate array are turned off again at the end, and the
    // binding remains.
    int graphicsNum = vertexNum;
    int vMode = mode;
    final FloatBuffer graphicsArray=triangles;
    final Buffer tcArray=textureCoords;
    if (graphicsNum == 0 || graphicsArray==null || tcArray==null) return(false);

    graphicsNum = clampVertexCount(graphicsNum, graphicsArray);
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

    gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    gl.glDisable(GL10.GL_TEXTURE_2D);
    return (true);
  }

  //****************************************************************************************************
  // Draw a range of vertexes as separate triangles
  public final void drawRange(GL10 gl, float r, float g, float b, float a, int from, int len)
  {
    // from and len count vertices, not triangles, so multiples of 3 keep whole triangles. The
    // range is cut to the clamped vertex count: with 12 vertices, from 9 and len 6 draws 3
    // vertices, and from 12 or more, or len 0, draws nothing and leaves the color unchanged.
    int vNum = vertexNum;
    final FloatBuffer graphicsArray=triangles;
    if (vNum == 0 || graphicsArray==null) return;
    vNum = clampVertexCount(vNum, graphicsArray);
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
    // Draws separate triangles through drawFill, unlike drawColored, which draws a strip.
    gl.glColor4f(color.r, color.g, color.b, color.a);
    drawFill(gl);
  }

  //****************************************************************************************************
  // Draw the shape as a triangle strip with per-vertex colors and alpha blending
  public final void drawGradient(GL10 gl, FloatBuffer colors)
  {
    // Same sequence as drawStrip(GL10, FloatBuffer): source-alpha blending, a color array beside
    // the vertex array, a strip draw, then blending and the color array off while the vertex array
    // stays enabled.
    if (vertexNum == 0) return;
    gl.glEnable(GL10.GL_BLEND);
    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
    // colors must hold 4 floats per vertex in strip order; buildGradient produces this layout.
    gl.glColorPointer(4, GL10.GL_FLOAT, 0, colors);
    drawStrip(gl);
    gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glDisable(GL10.GL_BLEND);
  }

}
