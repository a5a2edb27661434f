package gps.ils.vor.glasscockpit.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One textured quad drawn blended with a given opacity (the map lock symbol on the aircraft
 * pointer, which fades in and out). setQuad gives its bounds, setTexCoords maps the whole texture
 * on it, drawShadow draws it.
 */
public final class QuadMesh {
    private volatile FloatBuffer mVertices;
    private volatile FloatBuffer mTexCoords;

    private static FloatBuffer toBuffer(float[] c) {
        // A direct buffer in native byte order, which GL reads; 4 bytes per float.
        FloatBuffer fb = ByteBuffer.allocateDirect(c.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(c);
        // Rewound so GL reads from the first value.
        fb.position(0);
        return fb;
    }

    /** Corners upper left, upper right, lower left, lower right, as a triangle strip */
    public final void setQuad(float left, float right, float bottom, float top) {
        // In strip order these corners form the triangles UL-UR-LL and UR-LL-LR, which cover the
        // rectangle at z 0.
        mVertices = toBuffer(new float[] {left, top, 0f, right, top, 0f, left, bottom, 0f, right, bottom, 0f});
    }

    /** The whole texture, its top row at the top of the quad */
    public final void setTexCoords() {
        // One pair per corner, in setQuad's order. t 0 at the top keeps the image upright.
        mTexCoords = toBuffer(new float[] {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
    }

    /** Draws the quad with the texture at the given opacity; nothing before setQuad and setTexCoords */
    public final void drawShadow(GL10 gl, float alpha, int texture) {
        // The volatile fields are read once, so a concurrent setQuad cannot swap a buffer between
        // the null check and its use.
        FloatBuffer v = mVertices, t = mTexCoords;
        if (v == null || t == null) return;
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(1f, 1f, 1f, alpha);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, t);
        // Only the texture coordinate array is switched here. The vertex array has to be enabled
        // already.
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, v);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // Blend and texturing are left off afterwards, whatever their state was before.
        gl.glDisable(GL10.GL_BLEND);
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }
}
