package gps.ils.vor.glasscockpit.opengl;

import android.content.SharedPreferences;

import gps.ils.vor.glasscockpit.tools.ArrayXY;
import gps.ils.vor.glasscockpit.tools.FloatPoint;
import gps.ils.vor.glasscockpit.tools.LatLonTriangle;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Class to draw GL shapes (points, line loops or strips, triangles) in GL view
 */

public class GLShape {

    private FloatBuffer triangles = null;
    private FloatBuffer textureCoords = null;

    private int vertexNum = 0;
    private int mode = GL10.GL_TRIANGLES;

    public boolean isTessOk = false;

    private static int aircraftSymbol = 1;

    //---------------- constructors -----------------

    /**
     * Default constructor
     */
    public GLShape() {
    }

    /**
     * Appends one triangle as three x,y,z vertices (z always 0), each coordinate multiplied by
     * size. numTriangles is a one-element array used as an in/out counter, so callers can chain
     * appends into the same coords array.
     */
    public static boolean AddTriangle(float[] coords, int[] numTriangles, float size,
            float a_X, float a_Y, float b_X, float b_Y, float c_X, float c_Y) {
        // Needs 9 free floats after the current count. If they are missing, the method writes
        // nothing and returns false. Example: with coords of length 36 and a count of 4, 36-36-9 <
        // 0, so nothing is added.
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
     * Turns a segment into a filled band of width `width`, written as two triangles (18 floats),
     * and needs room for both before writing either. (bX,bY) is half the width laid across the
     * segment. Example: start (0,0), end (0,2), width 1 gives length 2, bX=0.5, bY=0, so the
     * corners sit at x=±0.5.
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
     * Fills a circle as eight 45° wedges that meet at the center. Angle 0 points to +Y because x
     * uses sin and y uses cos. AddTriangle's result is ignored, so wedges that don't fit are
     * dropped without notice.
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
     * Axis-aligned rectangle as two triangles that share the diagonal (x1,y1)-(x2,y2).
     */
    public static void addRectangle(float[] coords, int[] numTriangles, float x1, float x2, float y1, float y2) {
        AddTriangle(coords, numTriangles, 1f, x1, y1, x2, y1, x2, y2);
        AddTriangle(coords, numTriangles, 1f, x1, y1, x1, y2, x2, y2);
    }

    /**
     * Fills this shape with the side-view symbol used for aircraftSymbol 0 and 1. Its 11 triangles
     * exactly fill 9*11 floats. The 1.5 factor matches the outline in initSideAircraftArrayXY0.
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
     * Side-view symbol for aircraftSymbol 2. It uses 14 triangles, and the 1.8 factor matches
     * initSideAircraftArrayXY2.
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
     * Side-view symbol for aircraftSymbol 3. It uses 9 triangles, and the size/13 factor matches
     * initSideAircraftArrayXY3.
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
     * Builds an arrow head whose tip lies arrowWidth/2 beyond (x1,y1) along the direction from
     * (x1,y1) to (x2,y2). Its base corners lie arrowWidth/2 behind, spread width/2 to each side.
     * The full triangle goes into coordsIn. A copy inset by 0.3*scale goes into coords. Both
     * appends are always attempted, and the result is true only if both fit.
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
        // The inset direction depends on this flag being set after calculateDirection.
        arrayArrow.turnToLeft = false;
        arrayArrow.calculateInsidePoints(0.3f*scale, 0.3f*scale);
        boolean isOk = AddTriangle(coords, numTriangles, 1f, (float)arrayArrow.x1[0], (float)arrayArrow.y1[0],
            (float)arrayArrow.x1[1], (float)arrayArrow.y1[1], (float)arrayArrow.x1[2], (float)arrayArrow.y1[2]);
        boolean isOkIn = AddTriangle(coordsIn, numTrianglesIn, 1f, p1x, p1y, p2x, p2y, p3x, p3y);
        return isOk && isOkIn;
    }

    /**
     * Rotates each vertex counterclockwise by turnAngle degrees about the origin, then shifts it
     * by (turnOnX,turnOnY). Example: angle 90 maps (1,0) to (0,1) before the shift.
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
     * Packs one RGBA quadruple per vertex, for use as a color array. The buffer is direct and in
     * native byte order, because GL reads it outside the Java heap.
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
        // The output order is point 1, 2, 3, 4, even though the parameter list starts with x3,y3.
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
        // The symbol selected in preferences picks the top-view outline. Any unknown value falls
        // back to symbol 0.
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
     * Outline of symbol 0 with 11 points, mirrored about the Y axis. The computed intersections
     * put the corners exactly where the wing and tail edges meet the fuselage lines used by
     * addAircraftTriangles0.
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
     * Outline of symbol 1, 17 points. Point i on the left side mirrors point 16-i+1 on the right
     * side through x -> -x.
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
     * Outline of symbol 2, 29 points on a 25-unit grid, matching addAircraftTriangles2. The four
     * intersections mark where the diagonal wing bands cross the fuselage edges.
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
     * Outline of symbol 3, 24 points on a 30-unit grid, matching addAircraftTriangles3.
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
        // Integer division means a delta that doesn't divide 360 leaves a gap before 0°. Example:
        // delta 7 gives 51 points, the last at 350°. No closing point is repeated.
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
        FloatPoint point = new FloatPoint();
        float d = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
        // Parallel lines return null, and callers that dereference the result need non-parallel
        // input.
        if (d == 0f) return null;
        // Standard two-line determinant form: d1 and d2 are the cross products of each line's
        // endpoints.
        float d1 = (x1 * y2) - (y1 * x2);
        float d2 = (x3 * y4) - (y3 * x4);
        point.x = ((d1 * (x3 - x4)) - (d2 * (x1 - x2))) / d;
        point.y = ((d1 * (y3 - y4)) - (d2 * (y1 - y2))) / d;
        return point;
    }

    //--------- aircraft symbol coordinates without tail ---------

    public static ArrayXY initRadarAircraftArrayXY( float L ) {
        // Outline of the radar symbol on a 24-unit grid. It runs around the same shape that
        // createRadarAircraft fills with triangles.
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

    public static ArrayXY initSideAircraftArrayXY( float L ) {
        // Symbol 1 has no side view of its own and shares side view 0, as do unknown values.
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
        // The preference is stored as a string. A value that isn't an integer makes parseInt throw
        // NumberFormatException.
        aircraftSymbol = Integer.parseInt( preferences.getString("aircraftSymbol", "1") );
    }

    public static void setPointSize(GL10 gl, float size) {
        gl.glPointSize(size);
    }

    /**
     * The width is passed to glLineWidth unchanged, in pixels, unlike drawLines, which converts it
     * first. Line smoothing is switched off again only if this call switched it on.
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
     * Top view of symbol 0: 4 triangles fill 9*4 floats exactly.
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
     * Top view of symbol 1: 13 triangles on a 10-unit grid.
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
     * Top view of symbol 2: 12 triangles use 108 of the 109 floats, and d is divided down to the
     * 25-unit grid.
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
     * Top view of symbol 3: 18 triangles on a 30-unit grid.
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
     * Eight vertices meant for GL_LINES, read in pairs as four sides: left, right, bottom, top.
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
     * Zigzag order so that GL_TRIANGLE_STRIP covers the rectangle with two triangles.
     */
    public void addStripRectangle(float[] coords, float x1, float y1, float x2, float y2) {
        addVertex(coords, x1, y1);
        addVertex(coords, x1, y2);
        addVertex(coords, x2, y1);
        addVertex(coords, x2, y2);
    }

    /**
     * Uses this shape's vertexNum as the write cursor into coords, so a new array needs clear()
     * first. When the array is full, the vertex is dropped and false is returned.
     */
    public boolean addVertex(float[] coords, float x, float y) {
        if( 3*vertexNum+2 >= coords.length ) return false;
        coords[vertexNum*3] = x;
        coords[vertexNum*3+1] = y;
        coords[vertexNum*3+2] = 0f;
        vertexNum++;
        return true;
    }

    public void addVertexLine(float[] coords, float x1, float y1, float x2, float y2) {
        addVertex(coords, x1, y1);
        addVertex(coords, x2, y2);
    }

    /**
     * textureCoords is left as it is. Call computeStripeTextureCoords again after rebuilding the
     * vertices.
     */
    public void clear() {
        vertexNum = 0;
        mode = GL10.GL_TRIANGLES;
        triangles = null;
    }

    /**
     * Texture coordinates are the vertex x,y themselves, so the stripe pattern stays fixed in GL
     * space instead of stretching with each shape. The count is capped at the buffer capacity in
     * case vertexNum exceeds it.
     */
    public void computeStripeTextureCoords() {
        int n = vertexNum;
        FloatBuffer coords = triangles;
        if (coords == null || n == 0) return;
        if (n * 3 > coords.capacity()) {
            n = coords.capacity() / 3;
        }     
        float[] texCoordsData = new float[n*2];
        for( int i = 0; i < n; i++ ) {
            texCoordsData[2*i] = coords.get(3*i);
            texCoordsData[2*i+1] = coords.get(3*i+1);
        }
        // Absolute get() calls leave the position alone. Resetting it keeps the buffer ready for
        // glVertexPointer.
        coords.position(0);
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(texCoordsData.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        textureCoords = byteBuffer.asFloatBuffer();
        textureCoords.put(texCoordsData);
        textureCoords.position(0);
    }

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

    public void createRadarAircraftOutline( float d ) {
        // The outline is kept at least 1.1 pixels wide so it still shows when d is small.
        float pixelSize = GlScreenRenderer.pxToGl(1f);    // one pixel width in GL coords
        float width = d/30f;
        if( pixelSize*1.1f > width ) width = pixelSize*1.1f;
        ArrayXY arrayAircraft = initRadarAircraftArrayXY(d);
        arrayAircraft.calculateDirection();
        arrayAircraft.turnToLeft = true;
        arrayAircraft.calculateInsidePoints(width, width);
        makeLineLoopStrip(arrayAircraft.x, arrayAircraft.y, arrayAircraft.x1, arrayAircraft.y1);
    }

    /**
     * Always draws GL_TRIANGLES and ignores the stored mode. Use drawMode to honor the mode.
     */
    public boolean draw(GL10 gl) {
        if (vertexNum == 0 || triangles == null) return false;
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, triangles);
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, vertexNum);
        return true;
    }

    public boolean draw(GL10 gl, float r, float g, float b, float a) {
        gl.glColor4f(r, g, b, a);
        return draw(gl);
    }

    /**
     * Draws with the given mode instead of the stored one.
     */
    public boolean draw(GL10 gl, int mode) {
        if (vertexNum == 0 || triangles == null) return false;
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, triangles);
        gl.glDrawArrays(mode, 0, vertexNum);
        return true;
    }

    public boolean draw(GL10 gl, int mode, float r, float g, float b, float a) {
        gl.glColor4f(r, g, b, a);
        return draw(gl, mode);
    }

    public boolean draw(GL10 gl, GLColor c) {
        gl.glColor4f(c.r, c.g, c.b, c.a);
        return draw(gl);
    }

    public boolean draw(GL10 gl, ColorRgba c) {
        gl.glColor4f(c.r, c.g, c.b, c.a);
        return draw(gl);
    }

    public boolean drawAirspaceFill( GL10 gl, GLColor color ) {
        return drawMode( gl, color );
    }

    public boolean drawAirspaceFill( GL10 gl, GLColor color, float alpha ) {
        return drawMode( gl, color.r, color.g, color.b, alpha );
    }

    public boolean drawAirspaceFillStriped( GL10 gl, GLColor color, float alpha, int textureId ) {
        return drawModeStriped( gl, color.r, color.g, color.b, alpha, textureId );
    }

    public boolean drawAirspaceFillStriped( GL10 gl, GLColor color, int textureId ) {
        return drawModeStriped( gl, color.r, color.g, color.b, color.a, textureId );
    }

    public boolean drawFan(GL10 gl) {
        if( vertexNum == 0 || triangles == null ) return false;
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, triangles);       
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, vertexNum);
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

    public boolean drawLines(GL10 gl, int mode, float width, float r, float g, float b, float a, boolean antialias) {
        if (vertexNum == 0) return false;
        if (antialias) gl.glEnable(GL10.GL_LINE_SMOOTH);
        gl.glColor4f(r, g, b, a);
        gl.glLineWidth(GlScreenRenderer.glToPx(width));
        boolean ok = draw(gl, mode);
        if (antialias) gl.glDisable(GL10.GL_LINE_SMOOTH);
        return ok;
    }

    public boolean drawMode(GL10 gl) {
        if (vertexNum == 0 || triangles == null) return false;
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, triangles);
        gl.glDrawArrays(mode, 0, vertexNum);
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
     * Needs computeStripeTextureCoords to have run, otherwise it returns false without drawing.
     * Texture state is turned off afterwards so later untextured draws are not affected.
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

    public boolean drawPoints(GL10 gl) {
        if (vertexNum == 0 || triangles == null) return false;
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, triangles);
        gl.glDrawArrays(GL10.GL_POINTS, 0, vertexNum);
        return true;
    }

    public boolean drawPoints(GL10 gl, float r, float g, float b, float a) {
        gl.glColor4f(r, g, b, a);
        return drawPoints(gl);
    }

    public boolean drawStrip(GL10 gl) {
        if (vertexNum == 0 || triangles == null) return false;
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, triangles);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, vertexNum);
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

    public boolean drawStrip(GL10 gl, GLColor c, float a) {
        gl.glColor4f(c.r, c.g, c.b, a);
        return drawStrip(gl);
    }

    /**
     * colorBuffer needs four floats per vertex, for example from createColorFloatBufferTest.
     * Blending uses source alpha.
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

    public boolean drawTest(GL10 gl) {  // GL_TRIANGLES
        if (vertexNum == 0 || triangles == null) return false;
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, triangles);
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, vertexNum);
        return true;
    }

    public boolean drawTest(GL10 gl, float r, float g, float b, float a) {
        gl.glColor4f(r, g, b, a);
        return drawTest(gl);
    }

    /**
     * Reads back a buffer built by makeLineLoopStrip, where each pair of vertices is 6 floats, and
     * keeps the second vertex of each pair. Buffers under 30 floats (5 pairs) return null.
     * Example: capacity 60 gives 10 points.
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
     * Fills this shape with the top-view symbol chosen in preferences. Unknown values use symbol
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
     * Fan of a center vertex plus 360/deltaAngle+1 rim vertices; the last rim vertex repeats 0° to
     * close the fan. The array is sized larger than needed, and vertexNum, set by addVertex,
     * limits what is drawn.
     */
    public void initCircleFan(int deltaAngle, float r, float x0, float y0) {
        float x, y;
        int n = 360/deltaAngle + 1;
        float[] coords = new float[n*6 + 3];
        clear();
        addVertex(coords, x0, y0);
        for (int i = 0; i <= 360; i += deltaAngle) {
            x = (float) (Math.cos((float) Math.toRadians(i)) * r);
            y = (float) (r * Math.sin((float) Math.toRadians(i)));
            this.addVertex(coords, x, y);
        }
        makeFloatBufferMode(coords, GL10.GL_TRIANGLE_FAN);
    }

    /**
     * A central bar plus two arcs mirrored about the Y axis, in 5° steps up to maxAngle. Each step
     * uses 36 floats, so the 2000-float array holds the bar and 55 steps (up to 275°). Any further
     * segments are dropped when addLineTriangles returns false.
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
     * Four 5° steps times 36 floats fill all 144 floats exactly.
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
     * A circle from 18 banded segments (324 floats) plus four cross ticks from 0.5r to 1.3r (72
     * floats), 396 floats in all, which fits in 666.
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
     * The whole array is copied, unused tail included. Only the first vertexNum vertices are
     * drawn.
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

    public void makeFloatBuffer(float[] coords, int mode, int vertexNum) {
        makeFloatBuffer(coords);
        this.vertexNum = vertexNum;
        this.mode = mode;
    }

    /**
     * Three vertices per triangle.
     */
    public void makeFloatBufferFromTriangle(float[] coords, int numTriangles) {
        makeFloatBuffer(coords, GL10.GL_TRIANGLES, numTriangles * 3);
    }

    /**
     * vertexNum is kept as already counted by addVertex.
     */
    public void makeFloatBufferMode(float[] coords, int mode) {
        this.mode = mode;
        makeFloatBuffer(coords);
    }

    // points to left must be computed from ArrayXY object

    public void makeLineLoopStrip(double[] x, double[] y, double[] x1, double[] y1) {  // x1, y1 are points to left
        clear();
        int n = x.length;
        float[] coords = new float[(n+1) * 6];
        for( int i = 0; i < n; i++  ) {
            addVertex(coords, (float)x[i], (float)y[i]);
            addVertex(coords, (float)x1[i], (float)y1[i]);
        }
        addVertex(coords, (float)x[0], (float)y[0]);
        addVertex(coords, (float)x1[0], (float)y1[0]);
        mode = GL10.GL_TRIANGLE_STRIP;
        makeFloatBuffer(coords);
    }
    
    /**
     * Same as makeLineLoopStrip but without the closing pair, so the ends stay open.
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
     * Longitude becomes x and latitude becomes y. A null or empty list leaves the shape unchanged.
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
            AddTriangle(coords, numTriangles, 1f, (float)triangle.latLon[0].longitude, (float)triangle.latLon[0].latitude,
                (float)triangle.latLon[1].longitude, (float)triangle.latLon[1].latitude,
                (float)triangle.latLon[2].longitude, (float)triangle.latLon[2].latitude);                
        }
        makeFloatBufferFromTriangle(coords, numTriangles[0]);
    }

    //---------- Getters & Setters --------------

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        return "GLShape [vertexNum=" + vertexNum + ", mode=" + mode + "]";
    }

}
