package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.os.BatteryManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a battery icon: a textured label whose strip is picked by mBatteryStatus, plus a lightning
 * glyph while charging or a stroke glyph when full.
 */
public class OpenGLBattery
{
    /**
     * Index of the 42-pixel-wide strip in the battery texture; 9 selects the strip starting at
     * 42*9 = 378 of 512.
     */
    public static int mBatteryStatus = 9;
    /**
     * Compared against BatteryManager status codes in DrawBattery; any other value draws no
     * overlay glyph.
     */
    public static int mBatteryChargeStatus = 0;

    /**
     * -1 until LoadGLTexture fills it, set by the constructor.
     */
    public static int[] texturesWhite = new int[1]; //Array for white 2D texture
    public static int[] texturesBlack = new int[1]; //Array for black 2D texture

    private FloatBuffer LabelTriangles; // Buffer for label triangle coordinates
    private FloatBuffer LabelTextureBuffer; // Buffer for label texture coordinates
    private float X1 = 0, Y1 = 0,X2 = 0, Y2 = 0;
    private FloatBuffer lightningTriangles;
    private FloatBuffer fullTriangles;
    private int lightningTrianglesNum = 0;
    private int fullTrianglesNum = 0;

    public OpenGLBattery()
    {
        // Resets the shared texture ids, so creating another instance discards ids already loaded
        // until LoadGLTexture runs again.
        texturesWhite[0] = -1;
        texturesBlack[0] = -1;
    }

    private void InitLabelTriangles()
    {
        float CornerCoordinates[] = {
                // In counterclockwise order:
                X1, Y2,   0.0f,   // bottom left
                X2, Y2,   0.0f,   // bottom right
                X1, Y1,   0.0f,   // top left
                X2, Y1,   0.0f }; // top right

        // a Byte buffer to hold the triangles
        ByteBuffer byteBufferTr = ByteBuffer.allocateDirect(CornerCoordinates.length * 4);
        // OpenGL reads the buffer directly, so it must use the platform byte order.
        byteBufferTr.order(ByteOrder.nativeOrder());
        // floats have 4 bytes
        LabelTriangles = byteBufferTr.asFloatBuffer();
        // add the coordinates to the FloatBuffer
        LabelTriangles.put(CornerCoordinates);
        // set the buffer to read the first coordinate
        ((Buffer) LabelTriangles).position(0);
    }

    /**
     * Y1 is the top and Y2 the bottom, so with Y growing downward Y2 - Y1 is positive and every
     * glyph size derived from it is positive too.
     */
    public void InitShapes(float left, float top, float right, float bottom)
    {
        X1 = left;
        Y1 = top;
        X2 = right;
        Y2 = bottom;

        // The label quad must exist before drawing, because DrawTextureFrame only refreshes the
        // texture coordinates, not the vertices.
        InitLabelTriangles();
        //texture from 0 to 9
        float tr = 42.0f * mBatteryStatus / 512.0f;
        //coordinates increase from the left to the right and from top to the bottom
        InitLabelTexture(tr, tr + 42.0f / 512.0f, 0.0f, 1.0f);

        InitLightningTriangles();
        InitFullTriangles();
    }

    /**
     * Builds three strokes inside the frame, inset by 1/4.5 of the width and 1/4 of the height,
     * with stroke width one tenth of the height.
     */
    private void InitFullTriangles()
    {
        // Room for 20 vertices of 3 floats; the three strokes must fit, or AddLineTriangles writes
        // past the array.
        final int MAXSIZE = 20;
        float CornerCoordinates[] = new float[MAXSIZE * 3];

        int brArray[] = new int[1];
        brArray[0] = 0;

        // For a frame of height 50 the stroke is 5 units wide.
        float lineWidth = (float)(Y2 - Y1)/10.0f;

        float firstX1 = X1 + (X2 - X1)/4.5f;
        float firstX2 = X2 - (X2 - X1)/4.5f;
        float firstY1 = Y1 + (Y2 - Y1)/4.0f;
        float firstY2 = Y2 - (Y2 - Y1)/4.0f;

        float tempX;
        float tempY = (firstY1 + firstY2) / 2.0f;
        float tempDX = (float)(firstY2 - firstY1)/2.0f;

        tempX = (firstX1 + firstX2)/2.0f + lineWidth/2.0f;
        //long stroke
        GLShape.AddLineTriangles(CornerCoordinates, brArray, tempX - tempDX/2.0f, firstY1, tempX - tempDX/2.0f, firstY2, lineWidth);
        //stroke at the Y2 end
        GLShape.AddLineTriangles(CornerCoordinates, brArray, tempX - tempDX/2.0f, firstY2 -lineWidth/2.0f, tempX + tempDX*1 - tempDX/2.0f, firstY2 - lineWidth/2.0f, lineWidth);

        //shorter middle stroke
        float lenOfGreen = tempDX*4/5;
        // The middle stroke is 4/5 of the length of the bottom stroke.
        GLShape.AddLineTriangles(CornerCoordinates, brArray, tempX - tempDX/2.0f, tempY, tempX + lenOfGreen - tempDX/2.0f, tempY, lineWidth);

        // Triangle count; DrawBattery draws three vertices for each.
        fullTrianglesNum = brArray[0];
        // The whole array is copied, including unused tail entries, but only fullTrianglesNum*3
        // vertices are drawn.
        ByteBuffer byteBufferTr = ByteBuffer.allocateDirect(CornerCoordinates.length * 4);
        byteBufferTr.order(ByteOrder.nativeOrder());
        // floats have 4 bytes
        fullTriangles = byteBufferTr.asFloatBuffer();
        // add the coordinates to the FloatBuffer
        fullTriangles.put(CornerCoordinates);
        // set the buffer to read the first coordinate
        ((Buffer) fullTriangles).position(0);
    }

    /**
     * Builds the lightning glyph, inset by 1/4.5 of the width and 1/5 of the height, with strokes
     * one seventh of the height thick.
     */
    private void InitLightningTriangles()
    {
        // 80 floats hold about 26 vertices; adding shapes beyond that overflows the array.
        float CornerCoordinates[] = new float[80];

        int brArray[] = new int[1];
        brArray[0] = 0;

        float lineWidth = (float)(Y2 - Y1)/7.0f;

        float firstX1 = X1 + (X2 - X1)/4.5f;
        float firstX2 = X2 - (X2 - X1)/4.5f;
        float firstY1 = Y1 + (Y2 - Y1)/5.0f;
        float firstY2 = Y2 - (Y2 - Y1)/5.0f;

        float tempX = (firstX1 + firstX2)/2.0f;
        float tempY = (firstY1 + firstY2)/2.0f;

        //upper left corner triangle
        GLShape.AddTriangle(CornerCoordinates, brArray, 1.0f, firstX1, tempY - lineWidth, tempX - lineWidth/2.0f, firstY2, tempX, firstY2 - lineWidth);

        //two side triangles
        GLShape.AddTriangle(CornerCoordinates, brArray, 1.0f, tempX - lineWidth, firstY1, tempX - lineWidth/2.0f, firstY2, tempX - lineWidth/2.0f, firstY1);
        GLShape.AddTriangle(CornerCoordinates, brArray, 1.0f, tempX + lineWidth, firstY1, tempX + lineWidth/2.0f, firstY2, tempX + lineWidth/2.0f, firstY1);

        //middle corner part
        GLShape.AddLineTriangles(CornerCoordinates, brArray, tempX, firstY1, tempX, firstY2, lineWidth);

        //lower right corner triangle
        GLShape.AddTriangle(CornerCoordinates, brArray, 1.0f, firstX2, tempY - lineWidth, firstX2, tempY + 2.0f*lineWidth, tempX + lineWidth, firstY1);
        //lower middle corner triangle
        GLShape.AddTriangle(CornerCoordinates, brArray, 1.0f, firstX2, tempY - lineWidth, firstX2, tempY + 2.0f*lineWidth, tempX - lineWidth, firstY1);

        //lower bottom corner triangle
        GLShape.AddTriangle(CornerCoordinates, brArray, 1.0f, tempX - lineWidth, firstY1, tempX + lineWidth, firstY1, firstX2, tempY - lineWidth);

        lightningTrianglesNum = brArray[0];
        ByteBuffer byteBufferTr = ByteBuffer.allocateDirect(CornerCoordinates.length * 4);
        byteBufferTr.order(ByteOrder.nativeOrder());
        // floats have 4 bytes
        lightningTriangles = byteBufferTr.asFloatBuffer();
        // add the coordinates to the FloatBuffer
        lightningTriangles.put(CornerCoordinates);
        // set the buffer to read the first coordinate
        ((Buffer) lightningTriangles).position(0);
    }

    /**
     * Texture coordinates in the same corner order as the label vertices, so each corner maps to
     * its own texel corner.
     */
    private void InitLabelTexture(float left, float right, float bottom, float top)
    {
        float Coordinates[] = {
                // In counterclockwise order:
                left, bottom,
                right, bottom,
                left, top,
                right, top };

        // a Byte buffer to hold the triangles
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(Coordinates.length * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        // floats have 4 bytes
        LabelTextureBuffer = byteBuf.asFloatBuffer();
        // add the coordinates to the FloatBuffer
        LabelTextureBuffer.put(Coordinates);
        // set the buffer to read the first coordinate
        ((Buffer) LabelTextureBuffer).position(0);
    }

    /**
     * Strip n starts at u = 42n/512, so for n = 3, u runs from 0.246 to 0.328.
     */
    private void UpdateDigitTexture()
    {
        //textures from 0 to 9 (related number of digit)
        float tr = 42.0f * mBatteryStatus / 512.0f;
        InitLabelTexture(tr, tr + 42.0f / 512.0f, 0.0f, 1.0f);
    }

    /**
     * colorsSet 2 picks the dark texture; any other value picks the white one.
     */
    public void DrawTextureFrame(GL10 gl, int colorsSet)
    {
        switch (colorsSet)
        {
            case 2:
                //mark black texture for drawing
                gl.glBindTexture(GL10.GL_TEXTURE_2D, texturesBlack[0]);
                break;
            default:
                //mark white texture for drawing
                gl.glBindTexture(GL10.GL_TEXTURE_2D, texturesWhite[0]);
                break;
        }

        //first update texture coordinates: from which part of texture must be selected the current number
        UpdateDigitTexture();

        // enable the arrays
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // set the texture buffer to this object's texture coordinate buffer
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer);
        // set the vertex buffer to this object's vertex buffer
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, LabelTriangles);
        //draw vertices
        gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, FIFRenderer.mLabelIndexBufferLength, GL10.GL_UNSIGNED_BYTE, FIFRenderer.mLabelIndexBuffer);
    }

    public void DrawBattery(GL10 gl, int colorsSet)
    {
        // Shapes exist only after InitShapes; drawing earlier would pass null vertex buffers to
        // OpenGL.
        if((lightningTriangles == null) || (fullTriangles == null))
            return;

        gl.glEnable(GL10.GL_TEXTURE_2D);

        gl.glEnable(GL10.GL_BLEND);
            // White with full alpha leaves the texture colours unchanged and keeps its
            // transparency.
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
            DrawTextureFrame(gl, colorsSet);
        // The glyphs are drawn untextured with flat colour, so texturing is switched off before
        // them.
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_BLEND);

        //color
        switch (mBatteryChargeStatus)
        {
            // Charging draws the lightning glyph in red.
            case BatteryManager.BATTERY_STATUS_CHARGING:
                gl.glColor4f(1.0f, 0.0f, 0.0f, 1.0f);
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, lightningTriangles);
                gl.glDrawArrays(GL10.GL_TRIANGLES, 0, lightningTrianglesNum*3);
                break;
            // Full draws the stroke glyph in black.
            case BatteryManager.BATTERY_STATUS_FULL:
                gl.glColor4f(0.0f, 0.0f, 0.0f, 1.0f);
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, fullTriangles);
                gl.glDrawArrays(GL10.GL_TRIANGLES, 0, fullTrianglesNum*3);
                break;
        }
    }

    public static void LoadGLTexture(GL10 gl, Context context)
    {
        // Must run on the GL thread with a current context, before any DrawBattery call.
        FIFRenderer.LoadGLTexture(gl, context, R.drawable.battery, texturesWhite);
        FIFRenderer.LoadGLTexture(gl, context, R.drawable.battery_dark, texturesBlack);
    }
}
