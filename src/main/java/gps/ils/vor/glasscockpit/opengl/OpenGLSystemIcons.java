package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a Bluetooth or Wi-Fi icon cut from one shared icon atlas texture.
 */
public class OpenGLSystemIcons
{
    private boolean isInicialized;
    private FloatBuffer LabelTriangles;     // label rectangle points
    private FloatBuffer LabelTextureBuffer; // label texture points
    /**
     * The texture id is static and shared by every icon. Each constructor resets it to -1, so
     * loadGLTexture must run after all icons are constructed.
     */
    public static int[] textures = new int[1]; //the texture pointer
    private int type;

    public static final int BLUETOOTH = 1;
    public static final int WIFI = 2;
    
    /**
     * Constructor
     * @param iconType type of icon
     */
    public OpenGLSystemIcons(int iconType)
    {
        isInicialized = false;
        type = iconType;
        textures[0] = -1;
    }

    private void initLabelTexture(float mX1, float mX2, float mY1, float mY2) 
    {
        float[] texture =
        {  //Mapping coordinates for the texture
            mX1, mY1, // top left
            mX2, mY1, // top right
            mX1, mY2, // bottom left
            mX2, mY2  // bottom right
        };
        
        // initialize vertex Buffer for triangle
        ByteBuffer vbb = ByteBuffer.allocateDirect(texture.length * 4); 
        // (number of coordinate values * 4 bytes per float)
        vbb.order(ByteOrder.nativeOrder());
        LabelTextureBuffer = vbb.asFloatBuffer();
        LabelTextureBuffer.put(texture);
        LabelTextureBuffer.position(0);
    } // void initTexture(float mX1, float mX2, float mY1, float mY2) 

    private void initLabelTriangles(float mX1, float mY1, float mX2, float mY2)
    {
        float vertices[] = {// vertices of the Label
                mX1, mY2, 0.0f, // top left
                mX2, mY2, 0.0f, // top right
                mX1, mY1, 0.0f, // bottom left
                mX2, mY1, 0.0f   // bottom right
            };
        
        // initialize vertex Buffer for Label
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4); 
        // (number of coordinate values * 4 bytes per float)
        vbb.order(ByteOrder.nativeOrder()); // use the device hardware's native byte order
        LabelTriangles = vbb.asFloatBuffer(); // create a floating point buffer from the ByteBuffer
        LabelTriangles.put(vertices); // add the coordinates to the FloatBuffer
        LabelTriangles.position(0); // set the buffer to read the first coordinate
    } // private void initLabelTriangles() 

    
    /**
     * Load the icons bitmap atlas into texture
     * @param gl GL10 rendering context
     * @param con application context
     */
    public static void loadGLTexture(GL10 gl, Context con)
    {
    	FIFRenderer.loadGlTexture(gl, con, R.drawable.system_icons, textures);
    } // loadGLTexture
    
    
    /**
     * Creates texture area for specified icon
     */
    private void updateDigitTexture() 
    {
    	switch (type)
    	{
    	case WIFI: 
            // The atlas cells are eighths of the width. Wi-Fi is the second cell, trimmed
            // vertically to 0.16..0.84; Bluetooth is the first cell at full height.
            initLabelTexture(1f/8f, 1f/4f, 0.16f, 0.84f); // Set the texture to show in label
            break;
    	case BLUETOOTH:
            initLabelTexture(0, 1f/8f, 0, 1f); // Set the texture to show in label
            break;
        }
    } // private void updateDigitTexture()

    
    /**
     * Draw the icon over the map
     * @param gl GL10 rendering context
     */
    public void draw(GL10 gl)
    {
    	// Nothing is drawn until initShapes has set the vertex buffer, which avoids passing a null
    	// pointer to GL.
    	if ( !isInicialized )
    		return;
    	
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(1,1,1,1);
        drawTextureFrame(gl);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
    } // public void draw(GL10 gl)

    /**
     * Draw the texture to the frame
     * @param gl GL10 rendering context
     */
    public void drawTextureFrame(GL10 gl) 
    {
    	// GL errors during drawing are printed and swallowed, so one failed icon does not stop the
    	// frame.
    	try {
	        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
	        // The texture coordinates are rebuilt on every draw from the icon type. An unknown
	        // type leaves the buffer null.
	        updateDigitTexture();
	        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer);
	        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, LabelTriangles);
	        gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, FIFRenderer.mLabelIndexBufferLength, GL10.GL_UNSIGNED_BYTE, FIFRenderer.mLabelIndexBuffer);
	        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	        gl.glDisable(GL10.GL_TEXTURE_2D);
	        gl.glDisable(GL10.GL_BLEND);
    	}
    	catch( Exception e) {
    		e.printStackTrace();
    	}
    }


	public void initShapes(float x1, float y1, float x2, float y2)
	{
		initLabelTriangles(x1, y1, x2, y2);
		isInicialized = true;
	}
	
	
};
