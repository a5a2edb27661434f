/*
 * Draws one texture-mapped rectangle with OpenGL ES 1.0. InitFrameTriangles fills the vertex and
 * index buffers, and InitLabelTexture fills the texture coordinates. Both must run before Draw,
 * which otherwise hands null buffers to GL. Clear only rewinds the buffers.
 */
package gps.ils.vor.glasscockpit.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLTextureShape
{
    /**
     * As a triangle strip these six indices give triangle 0-1-2, two degenerate ones, then 1-2-3,
     * which together cover the quad.
     */
    private static byte[] indices          = { 0, 1, 2, 1, 2, 3 };

    private FloatBuffer   mTriangles;
    private FloatBuffer   mTextureTriangles;
    private ByteBuffer    mIndexBuffer;

    public void Clear()
    {
        if (mTriangles != null)
            mTriangles.clear();
        if (mTextureTriangles != null)
            mTextureTriangles.clear();
        if (mIndexBuffer != null)
            mIndexBuffer.clear();
    }

    /**
     * Enables only the texture-coordinate array and disables it afterwards; the vertex array and
     * GL_TEXTURE_2D are left as the caller set them.
     */
    public void Draw(GL10 gl, float red, float green, float blue, float alpha,
                     int texture)
    {
        gl.glColor4f(red, green, blue, alpha);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);

        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureTriangles);

        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mTriangles);
        gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, indices.length,
                          GL10.GL_UNSIGNED_BYTE, mIndexBuffer);

        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }

    // Init coordinates for frame triangle strips
    public void InitFrameTriangles(float left, float right, float bottom, float top)
    {
        float[] coords = { left, bottom, 0.0f, right, bottom, 0.0f,
                           left, top, 0.0f, right, top, 0.0f };

        ByteBuffer vbb2 = ByteBuffer.allocateDirect(coords.length * 4);
        vbb2.order(ByteOrder.nativeOrder());
        mTriangles = vbb2.asFloatBuffer();
        mTriangles.put(coords);
        mTriangles.position(0);

        mIndexBuffer = ByteBuffer.allocateDirect(indices.length);
        mIndexBuffer.put(indices);
        mIndexBuffer.position(0);
    }

    // Init coordinates for label texture (obj texture), not projection
    public void InitLabelTexture(float left, float right, float bottom, float top)
    {
        // Corner order matches the vertex buffer, so the left-bottom vertex takes texture
        // coordinate (left, top).
        float[] coords =  { left, top, right, top, left, bottom, right, bottom};

        ByteBuffer vbb1 = ByteBuffer.allocateDirect(coords.length * 4);
        vbb1.order(ByteOrder.nativeOrder());
        mTextureTriangles = vbb1.asFloatBuffer();
        mTextureTriangles.put(coords);
        mTextureTriangles.position(0);
    }

}
