/*
 * Draws a battery status icon with OpenGL ES 1.x. The icon is a textured rectangle whose texture
 * column is picked by the static battery level, plus an optional solid overlay of triangles chosen
 * by the static charge status. initShapes must run first: it stores the bounds, sets the texture
 * rectangle and builds both overlay vertex buffers, and drawBattery draws nothing while those
 * buffers are null. loadGLTexture fills the static texture-id arrays that every instance shares.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLBattery {
    private float X1, Y1, X2, Y2;
    private GLTextureShapePGP textureShape;
    private FloatBuffer fullTriangles;
    private int fullTrianglesNum;
    private FloatBuffer lightningTriangles;
    private int lightningTrianglesNum;
    private FloatBuffer LabelTriangles;
    private FloatBuffer LabelTextureBuffer;
    /**
     * Index of the texture column to show, used by updateDigitTexture and initShapes; it is read
     * on each draw, so changing it needs no re-init.
     */
    public static int mBatteryStatus = 9;
    /**
     * Only 2 (lightning overlay) and 5 (full-charge overlay) draw anything beyond the frame.
     */
    public static int mBatteryChargeStatus;
    public static int[] texturesWhite = new int[1];
    public static int[] texturesBlack = new int[1];

    public OpenGLBattery() {
        textureShape = new GLTextureShapePGP();
        X1 = 0;
        Y1 = 0;
        X2 = 0;
        Y2 = 0;
        lightningTriangles = null;
        lightningTrianglesNum = 0;
        fullTriangles = null;
        fullTrianglesNum = 0;
        // The texture ids are static, so building any instance resets them to -1 for every
        // instance until loadGLTexture runs again.
        texturesWhite[0] = -1;
        texturesBlack[0] = -1;
    }

    private void InitLightningTriangles() {
        float lightningVertices[] = new float[80];
        int[] num = new int[1];
        float segment, segment2;
        float start_x, start_y, end_x, end_y;
        float midX, midY, lowY, highY, leftX, rightX;

        num[0] = 0;
        // With bounds X 0..9 and Y 0..7: segment=1, start_x=2, end_x=7, start_y=1.4, end_y=5.6,
        // midX=4.5, midY=3.5, lowY=2.5.
        segment = (Y2 - Y1) / 7f;
        start_x = X1 + (X2 - X1) / 4.5f;
        end_x = X2 - (X2 - X1) / 4.5f;
        start_y = Y1 + (Y2 - Y1) / 5f;
        end_y = Y2 - (Y2 - Y1) / 5f;
        midX = (start_x + end_x) / 2f;
        midY = (start_y + end_y) / 2f;
        lowY = midY - segment;
        segment2 = segment / 2f;
        leftX = midX - segment2;
        // num[0] is advanced by each add call and ends as a triangle count, because drawBattery
        // draws num*3 vertices.
        GLShape.AddTriangle( lightningVertices, num, 1f, start_x, lowY, leftX, end_y, midX, end_y - segment);
        float innerLeftX = midX - segment;
        GLShape.AddTriangle( lightningVertices, num, 1f, innerLeftX, start_y, leftX, end_y, leftX, start_y);
        float innerRightX = midX + segment;
        rightX = midX + segment2;
        GLShape.AddTriangle( lightningVertices, num, 1f, innerRightX, start_y, rightX, end_y, rightX, start_y);
        GLShape.addLineTriangles( lightningVertices, num, midX, start_y, midX, end_y, segment);
        highY = midY + segment * 2f;
        GLShape.AddTriangle( lightningVertices, num, 1f, end_x, lowY, end_x, highY, innerRightX, start_y);
        GLShape.AddTriangle( lightningVertices, num, 1f, end_x, lowY, end_x, highY, innerLeftX, start_y);
        GLShape.AddTriangle( lightningVertices, num, 1f, innerLeftX, start_y, innerRightX, start_y, end_x, lowY);
        lightningTrianglesNum = num[0];

        // 320 bytes holds exactly the 80 floats of the array, so every added triangle must fit in
        // those 80 floats.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(320);
        byteBuffer.order(ByteOrder.nativeOrder());
        lightningTriangles = byteBuffer.asFloatBuffer();
        // The whole array is copied, including unused zero tail, but only lightningTrianglesNum*3
        // vertices are drawn; put leaves the position at the end, so it is rewound before GL reads
        // it.
        lightningTriangles.put( lightningVertices);
        ((Buffer) lightningTriangles).position(0);
    }

    private void initFullTriangles() {
        float fullVertices[] = new float[60];
        int[] num = new int[1];
        float segment, segment2;
        float start_y, end_y;
        float midX, midY, halfHeight, lineX;

        num[0] = 0;
        segment = (Y2 - Y1) / 10f;
        start_y = (Y2 - Y1) / 4f + Y1;
        end_y = Y2 - (Y2 - Y1) / 4f;
        segment2 = segment / 2f;
        // midX is the centre of the same 1/4.5 inset used for the lightning, moved right by half a
        // segment. With X 0..9 and Y 0..10: segment=1, start_y=2.5, end_y=7.5, midX=5,
        // halfHeight=2.5, lineX=3.75.
        midX = ((X2 - X1) / 4.5f + X1 + (X2 - (X2 - X1) / 4.5f)) / 2f + segment2;
        midY = (start_y + end_y) / 2f;
        halfHeight = (end_y - start_y) / 2f;
        lineX = midX - halfHeight / 2f;
        GLShape.addLineTriangles( fullVertices, num, lineX, start_y, lineX, end_y, segment);
        GLShape.addLineTriangles( fullVertices, num, lineX, end_y - segment2, midX + halfHeight - halfHeight / 2f, end_y - segment2, segment);
        GLShape.addLineTriangles( fullVertices, num, lineX, midY, midX + halfHeight * 4f / 5f - halfHeight / 2f, midY, segment);
        fullTrianglesNum = num[0];

        // 240 bytes matches the 60-float array.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(240);
        byteBuffer.order(ByteOrder.nativeOrder());
        fullTriangles = byteBuffer.asFloatBuffer();
        fullTriangles.put( fullVertices);
        ((Buffer) fullTriangles).position(0);
    }

    public static void loadGLTexture( GL10 gl, Context ctx) {
        FIFRenderer.loadGlTexture( gl, ctx, R.drawable.battery, texturesWhite);
        FIFRenderer.loadGlTexture( gl, ctx, R.drawable.battery_dark, texturesBlack);
    }

    // Update the battery digit
    private void updateDigitTexture() {
        // Each level takes a band 42/512 of the texture width: level 9 maps u from 378/512≈0.738
        // to 420/512≈0.820.
        textureShape.initTextureRect( (float)mBatteryStatus * 42.0f / 512.0f, (mBatteryStatus + 1.0f) * 42.0f / 512.0f, 0, 1);
    }

    public void drawBattery( GL10 gl, int nightMode) {
        if( lightningTriangles == null || fullTriangles == null)
            return;
        gl.glEnable( GL10.GL_TEXTURE_2D);
        gl.glEnable( GL10.GL_BLEND);
        gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(1, 1, 1, 1);

        drawTextureFrame( gl, nightMode);

        gl.glDisable( GL10.GL_TEXTURE_2D);
        gl.glDisable( GL10.GL_BLEND);

        // Texturing and blending are off here, so the overlay is flat colour on top of the frame.
        if( mBatteryChargeStatus == 2) {
            // charging - red lightning
            gl.glColor4f( 1, 0, 0, 1);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, lightningTriangles);
            gl.glDrawArrays( GL10.GL_TRIANGLES, 0, lightningTrianglesNum * 3);
        } else if( mBatteryChargeStatus == 5) {
            // fully charged
            gl.glColor4f( 0, 0, 0, 1);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, fullTriangles);
            gl.glDrawArrays( GL10.GL_TRIANGLES, 0, fullTrianglesNum * 3);
        }
    }

    // Draw the battery texture for the day or night mode
    public void drawTextureFrame( GL10 gl, int nightMode) {
        updateDigitTexture();
        // Any nightMode other than 2 uses the light texture.
        if( nightMode != 2) {
            textureShape.draw( gl, 1, 1, 1, 1, texturesWhite[0]);
        } else {
            textureShape.draw( gl, 1, 1, 1, 1, texturesBlack[0]);
        }
    }

    // Init vertices and textures
    public void initShapes(float x1, float y1, float x2, float y2) {
        X1 = x1;
        Y1 = y1;
        X2 = x2;
        Y2 = y2;

        // The y bounds are passed as y2 then y1.
        textureShape.initBoundaryRect( x1, x2, y2, y1);

        textureShape.initTextureRect( (float)mBatteryStatus * 42.0f / 512.0f, (mBatteryStatus + 1.0f) * 42.0f / 512.0f, 0, 1);

        InitLightningTriangles();
        initFullTriangles();
    }
}
