package gps.ils.vor.glasscockpit.opengl;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws various labels with the shared OpenGL textures
 * 
 *
 */
public final class LabelRenderer
{
  // Bluetooth label
  public static final int BLUETOOTH = 1;
  // Wi-Fi label
  public static final int WIFI = 2;
  // Label drawing texture 
	public static int[] textures = new int[1];

	// Drawable area - buffer of triangles of GL coordinates to draw
  private FloatBuffer LabelTriangles;
  // Buffer of texture coordinates
  private FloatBuffer LabelTextureBuffer;
  
  /**
   * The label stays false until setTriangles runs, and draw does nothing before then.
   */
  private boolean isInicialized = false;
  
  /**
   * The type is never changed here, so the Wi-Fi part of the texture is always used.
   */
  private int type = WIFI;
  
  public LabelRenderer()
  {
    // The texture array is static and shared, so constructing another renderer resets the texture
    // id for all of them.
    textures[0] = -1;
  }
  
  /**
   * Draw the label set up in setTriangles()
   * @param gl
   */
  public final void draw(GL10 gl)
  {
    if (!isInicialized) return;
    
    gl.glEnable(GL10.GL_TEXTURE_2D); // Enable Texture
    gl.glEnable(GL10.GL_BLEND);
    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    gl.glColor4f(1f, 1f, 1f, 1f);
    
    try {
      gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
      
      // Depending on the label, select part of the BT/Wi-Fi image
      switch (type)
      {
      // Use texture coordinates to select only one image of the shared texture
      case BLUETOOTH:
        // The shared texture holds images in eighths of its width. The Bluetooth image is the
        // first eighth, at full height.
        setTexCoords(0f, 0.125f, 0f, 1f);
        break;
      case WIFI:
        // The Wi-Fi image is the second eighth, trimmed vertically to 0.16..0.84.
        setTexCoords(0.125f, 0.25f, 0.16f, 0.84f);
        break;
      }

      gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

      gl.glTexCoordPointer(2,
          GL10.GL_FLOAT, 0, LabelTextureBuffer);

      // Draw a square
      gl.glVertexPointer(
          3,
          GL10.GL_FLOAT, 0, LabelTriangles);

      // The shared index buffer must describe a four-vertex strip matching the order set in
      // setTriangles.
      gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, GlScreenRenderer.mLabelIndexBufferLength, 
				GL10.GL_UNSIGNED_BYTE, GlScreenRenderer.mLabelIndexBuffer);
      gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
      gl.glDisable(GL10.GL_TEXTURE_2D);
      gl.glDisable(GL10.GL_BLEND);
    } catch (Exception e)
    {
      e.printStackTrace();
    }

    // These calls repeat the disables so that blend and texture state are also reset when an
    // exception is caught.
    gl.glDisable(GL10.GL_TEXTURE_2D);
    gl.glDisable(GL10.GL_BLEND);
  }

  /**
   * Setup texture coordinates of the part of the texture to draw
   * @param left, right
   * @param top, bottom
   */
  public final void setTexCoords(float left, float right, float top, float bottom)
  {
    // The vertex order matches setTriangles: left top, right top, left bottom, right bottom.
    float texcoords[] = { left, top, right, top, left, bottom, right, bottom };
    // A direct buffer in native order is needed so GL can read the floats. Each float takes 4
    // bytes.
    ByteBuffer cbb = ByteBuffer.allocateDirect(texcoords.length * 4);
    cbb.order(ByteOrder.nativeOrder());
    LabelTextureBuffer = cbb.asFloatBuffer();
    LabelTextureBuffer.put(texcoords);
    ((Buffer) LabelTextureBuffer).position(0);
  }
  /**
   * Setup triangles for the overlay area of the screen
   * @param left, bottom
   * @param right, top
   */
  public final void setTriangles(float left, float bottom, float right, float top)
  {
    // Four corners of the label drawn as a triangle strip
    float[] vertices = new float[12];  
    // left top
    vertices[0] = left;
    vertices[1] = top;
    vertices[2] = 0f;
    // right top
    vertices[3] = right;
    vertices[4] = top;
    vertices[5] = 0f;
    // left bottom
    vertices[6] = left;
    vertices[7] = bottom;
    vertices[8] = 0f;
    // right bottom
    vertices[9] = right;
    vertices[10] = bottom;
    vertices[11] = 0f;

    ByteBuffer cbb = ByteBuffer.allocateDirect(vertices.length * 4);
    cbb.order(ByteOrder.nativeOrder());
    LabelTriangles = cbb.asFloatBuffer();
    LabelTriangles.put(vertices);
    ((Buffer) LabelTriangles).position(0);
    
    isInicialized = true;
  }
}
