package gps.ils.vor.glasscockpit.opengl;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import gps.ils.vor.glasscockpit.tools.ListUtils;

/**
 * Single textured quad rendered via an indexed TRIANGLE_STRIP.
 *
 * <p>{@link #buildTriangles(float, float, float, float)} sets the vertex positions,
 * {@link #buildTextureTriangles(float, float, float, float)} sets the texture
 * coordinates, then {@link #draw(GL10, float, float, float, int)} binds the
 * texture, sets the color, and renders.
 *
 * <p>The static 6-entry index array (0,1,2,1,2,3) is shared across all instances.
 */
@SuppressWarnings("unused")
public class TexturedQuad {
    private volatile FloatBuffer mTriangles;        // 4 verts × 3 floats = 12 floats
    private volatile FloatBuffer mTextureTriangles; // 4 verts × 2 floats = 8 floats
    private volatile ByteBuffer  mIndexBuffer;      // 6 bytes

    /**
     * Index order 0,1,2,1,2,3 as a strip draws repeated-vertex triangles; the six bytes are copied
     * into each quad's own direct buffer.
     */
    static private byte[] indices = {0, 1, 2, 1, 2, 3};

    /** Drops the buffers; the quad is not drawn until rebuilt. */
    public final void release() {
        mTriangles = null;
        mTextureTriangles = null;
        mIndexBuffer = null;
    }

    /**
     * Draw the quad with a color tint. Does nothing until both the vertex and the
     * texture coordinates have been built.
     */
    public final void draw(GL10 gl, float red, float green, float blue, int texture) {
        FloatBuffer M = mTriangles;
        FloatBuffer ST = mTextureTriangles;
        ByteBuffer indexBuffer = mIndexBuffer;
        // Fields are copied to locals so a concurrent release() cannot null them between the check
        // and the GL calls.
        if (M == null || ST == null || indexBuffer == null) return;
        gl.glColor4f(red, green, blue, 1.0f);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, ST);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, M);
        gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, indices.length, GL10.GL_UNSIGNED_BYTE, indexBuffer);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }

    /** Build the four vertex positions of the quad from its x and y bounds. */
    public final void buildTriangles(float _z0, float zd, float rh, float rw) {
        /// coordinates for the 4 vertexes of the rectangle
        float t[] = new float[12];
        // Vertex order: (_z0,rh), (zd,rh), (_z0,rw), (zd,rw); z is always 0.
        t[0] = _z0; t[1] = rh; t[2] = 0f; t[3] = zd; t[4] = rh; t[5] = 0;
        t[6] = _z0; t[7] = rw; t[8] = 0; t[9] = zd; t[10] = rw; t[11] = 0;

        // Direct buffer: 12 floats × 4 bytes = 48 bytes, as GL pointer calls need native memory.
        FloatBuffer M = ListUtils.toFloatBuffer(ByteBuffer.allocateDirect(4 * 12), t, 0);

        // a byte buffer is needed for putting the indexes
        ByteBuffer ib = ByteBuffer.allocateDirect(indices.length);

        // put the indexes to the bytebuffer
        ib.put(indices);
        ib.position(0);

        mTriangles = M;
        mIndexBuffer = ib;
    }

    /** Build the texture coordinates of the four corners. */
    public final void buildTextureTriangles(float u1, float u2, float v1, float v2) {
        float t[] = new float[8];
        // Corner order matches buildTriangles: v2 pairs with rh corners and v1 with rw corners.
        t [0] = u1; t[1] = v2; t[2] = u2; t[3] = v2;
        t[4] = u1; t[5] = v1; t[6] = u2; t[7] = v1;
        mTextureTriangles = ListUtils.toFloatBuffer(ByteBuffer.allocateDirect(4 * 8), t, 0);
    }
}
