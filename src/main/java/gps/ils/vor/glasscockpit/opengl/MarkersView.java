/*
 * Draws the marker beacon label: a frame rectangle with a textured area inset inside it, the
 * texture slice chosen from the beacon status and blink phase. loadLabelVertices builds the frame
 * shape and the area's vertex buffer and must run before drawLabel. drawLabel rebuilds the texture
 * coordinates on each call and then draws the area as a triangle strip. The texture id sits in a
 * static array shared by all instances.
 */
package gps.ils.vor.glasscockpit.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import gps.ils.vor.glasscockpit.data.MarkerBeaconManager;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

// renders the marker beacon label
public final class MarkersView
{
    private GLShape mFrame;
    private FloatBuffer LabelTriangles;     // marker label rectangle
    private FloatBuffer LabelTextureBuffer; // to map texture to LabelTriangles
    /**
     * Static, so every instance binds the same id, and each constructor call resets it.
     */
    public static int[] textures = new int[1]; // marker label texture
    private NavigationState mNavEngine;

    public MarkersView(NavigationState navEngine)
    {
        mFrame = new GLShape();
        mNavEngine = navEngine;
        textures[0] = -1; // no texture loaded yet
    } // MarkersView


    // load the texture coordinates of the label, ty1..ty2 selects the part of the texture
    public final void loadTextureCoords(float ty1, float ty2)
    {
        // The four (s,t) pairs follow the area vertex order (x1,y2),(x2,y2),(x1,y1),(x2,y1), so
        // ty1 lands on the x1 edge and ty2 on the x2 edge, while t spans the full texture height.
        float[] textureCoords = new float[8];

        textureCoords[0] = ty1;
        textureCoords[1] = 0;
        textureCoords[2] = ty2;
        textureCoords[3] = 0;

        textureCoords[4] = ty1;
        textureCoords[5] = 1;
        textureCoords[6] = ty2;
        textureCoords[7] = 1;

        // 32 bytes hold 8 floats of 4 bytes each, in native order for OpenGL; a new buffer is made
        // on every call.
        ByteBuffer vbb = ByteBuffer.allocateDirect(32);
        vbb.order(ByteOrder.nativeOrder());
        LabelTextureBuffer = vbb.asFloatBuffer();
        LabelTextureBuffer.put(textureCoords);
        LabelTextureBuffer.position(0);
    } // loadTextureCoords

    // load rectangle (x, y) vertex coordinates of the label frame and of the label area
    public final void loadLabelVertices(float padding, float x1, float y1, float x2, float y2)
    {
        // label frame
        float[] triangleCoords = new float[12];

        // frame outline
        mFrame.clear();
        mFrame.addVertex(triangleCoords, x1, y1);
        mFrame.addVertex(triangleCoords, x1, y2);
        mFrame.addVertex(triangleCoords, x2, y1);
        mFrame.addVertex(triangleCoords, x2, y2);
        mFrame.makeFloatBuffer(triangleCoords);

        // label area inset by padding, to be painted with the marker texture
        x1 = x1+padding;
        y1 = y1+padding;
        x2 = x2-padding;
        y2 = y2-padding;
        float[] areaCoords = new float[12];
        // Example: x1=0, x2=100, padding=5 gives an area from 5 to 95, leaving a 5-unit border in
        // frame color around the texture.
        areaCoords[0] = x1;
        areaCoords[1] = y2;
        areaCoords[2] = 0;
        areaCoords[3] = x2;
        areaCoords[4] = y2;
        areaCoords[5] = 0;
        areaCoords[6] = x1;
        areaCoords[7] = y1;
        areaCoords[8] = 0;
        areaCoords[9] = x2;
        areaCoords[10] = y1;
        areaCoords[11] = 0;
        // 48 bytes hold the 12 floats; drawLabel reads this buffer.
        ByteBuffer areaBuffer = ByteBuffer.allocateDirect(48);
        areaBuffer.order(ByteOrder.nativeOrder());
        LabelTriangles = areaBuffer.asFloatBuffer();
        LabelTriangles.put(areaCoords);
        LabelTriangles.position(0);
    } // loadLabelVertices

    // draw the marker beacon label
    public final void drawLabel(GL10 gl)
    {
        int outerMarker = mNavEngine.markerBeacons.getStatus();
        // -1 skips the whole label, frame included.
        if (outerMarker == -1)
            return;

        // frame
        ColorRgba frameColor =  GlScreenRenderer.getFrameColorDay();
        gl.glColor4f(frameColor.r, frameColor.g, frameColor.b, frameColor.a);
        // The frame is drawn first so that the inset textured area painted afterwards covers its
        // middle.
        mFrame.draw(gl);

        // texture
        float minUV, maxUV;
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // White keeps the texture colors from being tinted by the frame color still set.
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

        switch(outerMarker)
        {
            // The texture is cut into eighths along s. Blink-on uses one of the first three slices
            // and blink-off the slice three further on; for example, status 0 shows 0.25–0.375
            // when on and 0.625–0.75 when off. Any other status keeps the coordinates from the
            // previous call.
            case 0:
                if (MarkerBeaconManager.isBlinkOn())
                {
                    minUV = 0.25f;
                    maxUV = 0.375f;
                }
                else
                {
                    minUV = 0.625f;
                    maxUV = 0.75f;
                }
                loadTextureCoords(minUV, maxUV);
                break;
            case 1:
                if (MarkerBeaconManager.isBlinkOn())
                {
                    minUV = 0.125f;
                    maxUV = 0.25f;
                }
                else
                {
                    minUV = 0.5f;
                    maxUV = 0.625f;
                }
                loadTextureCoords(minUV, maxUV);
                break;
            case 2:
                if (MarkerBeaconManager.isBlinkOn())
                {
                    minUV = 0;
                    maxUV = 0.125f;
                }
                else
                {
                    minUV = 0.375f;
                    maxUV = 0.5f;
                }
                loadTextureCoords(minUV, maxUV);
                break;
        } // switch

        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        // render the rectangle, passing textureBuffer to OpenGL
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer);

        // Draw the vertices as triangle strip
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, LabelTriangles);
        // Indices from GlScreenRenderer's shared label index buffer pick the four LabelTriangles
        // vertices as one strip.
        gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, GlScreenRenderer.mLabelIndexBufferLength, GL10.GL_UNSIGNED_BYTE, GlScreenRenderer.mLabelIndexBuffer);

        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        // Texturing and blending are switched off again so that later drawing is unaffected.
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);

        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
    } // drawLabel

} // MarkersView
