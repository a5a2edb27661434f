/*
 * Draws one blended, textured rectangle and sets and resets its own GL state. initBoundaryRect
 * fills the vertex and index buffers, and initTextureRect fills the texture coordinates, flipped
 * vertically. Both are needed before draw. clear only rewinds the buffers.
 */
package gps.ils.vor.glasscockpit.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLTextureShapePGP {

    // ****************************************************************************************************************
    // Members
    // ****************************************************************************************************************
    private FloatBuffer mFloatBuff;
    private FloatBuffer mTexFloatBuff;
    private ByteBuffer mIndexBuffer;
    private static byte[] indices = { 0, 1, 2, 1, 2, 3 };

    // ****************************************************************************************************************
    // Functions
    // ****************************************************************************************************************

    public void clear()
    {
        if ( mFloatBuff != null ) mFloatBuff.clear();
        if ( mTexFloatBuff != null ) mTexFloatBuff.clear();
        if ( mIndexBuffer != null ) mIndexBuffer.clear();
    }

    public void draw(GL10 gl, float r, float g, float b, float alpha, int texture)
    {
        // A negative id means no texture, so nothing is drawn.
        if ( texture < 0 ) return;
        gl.glEnable(GL10.GL_BLEND);
        // ONE, ONE_MINUS_SRC_ALPHA is the premultiplied-alpha blend: the source is added unscaled
        // and the background is dimmed by the source alpha.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);

        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glColor4f(r,g,b,alpha);

        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexFloatBuff);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mFloatBuff);
        gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, indices.length, GL10.GL_UNSIGNED_BYTE, mIndexBuffer);

        // The vertex array stays enabled after drawing, while the texture array, texturing and
        // blending are turned off.
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
    }

    public void initBoundaryRect(float left, float right, float bottom, float top)
    {
        float coords[] = { left,bottom,0, right,bottom,0, left, top,0, right,top,0 };
        // 12 floats of 4 bytes each, four corners of x, y, z.
        ByteBuffer vbb2 = ByteBuffer.allocateDirect(12 * 4);
        vbb2.order(ByteOrder.nativeOrder());
        mFloatBuff = vbb2.asFloatBuffer();
        mFloatBuff.put(coords);
        mFloatBuff.position(0);
        mIndexBuffer = ByteBuffer.allocateDirect(6);
        mIndexBuffer.put(indices);
        mIndexBuffer.position(0);
    }

    public void initTextureRect(float left, float right, float bottom, float top)
    {
        // Flips v: with top 1 and bottom 0, the left-bottom vertex gets texture (left, 1) and the
        // top vertices get v 0.
        top = 1 - top;
        bottom = 1 - bottom;
        float coords[] = { left, bottom, right, bottom, left, top, right, top };
        ByteBuffer vbb1 = ByteBuffer.allocateDirect(coords.length * 4);
        vbb1.order(ByteOrder.nativeOrder());
        mTexFloatBuff = vbb1.asFloatBuffer();
        mTexFloatBuff.put(coords);
        mTexFloatBuff.position(0);
    }
}
