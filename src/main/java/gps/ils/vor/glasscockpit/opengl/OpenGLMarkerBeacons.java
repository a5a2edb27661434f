package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

//======================================================================
// Draws marker beacon status symbols from texture
//======================================================================
public class OpenGLMarkerBeacons
{
	private NavigationEngine mNavEngine;  // Navigation engine providing marker beacon state
	private GLShape mFrame = new GLShape();  // Frame drawn at screen position

	private FloatBuffer LabelTextureBuffer;  // Where to sample texture from
	private FloatBuffer LabelTriangles;      // Triangle list to draw for bitmap texture

	/**
	 * Static, so all instances share one texture; each constructor resets the ID to -1.
	 */
	public static int [] textures = new int[1];  // Generated texture ID List, only one ID is saved 

	//----------------------------------------------
	// Constructor
	//----------------------------------------------
	public OpenGLMarkerBeacons(NavigationEngine navEngine, Context c)
	{
		mNavEngine  = navEngine;
		textures[0] = -1;                   // No texture created yet                                    
	}

	//-----------------------------------------------------------
	// Populates the texture buffer with the horizontal texture
	// range of one beacon symbol
	//-----------------------------------------------------------
	private void InitLabelTexture (float left, float right, float top, float bottom)
	{
		ByteBuffer byteBuffer;

		float textureCoords [] = {
				left,  top,     // 0, Top Left
				right, top,     // 1, Top Right
				left,  bottom,  // 2, Bottom Left
				right, bottom   // 3, Bottom Right
		};
		byteBuffer = ByteBuffer.allocateDirect (textureCoords.length*4);
		byteBuffer.order (ByteOrder.nativeOrder());
		LabelTextureBuffer = byteBuffer.asFloatBuffer();
		LabelTextureBuffer.put(textureCoords);
		LabelTextureBuffer.position(0);
	}

	private void InitLabelTriangles(float left, float bottom, float right, float top)
	{
		ByteBuffer byteBuffer;
		float triangleVertices[] = {
				left,   top,    0.0f,       // 0, Top Left
				right,  top,    0.0f,       // 1, Top Right
				left,   bottom, 0.0f,       // 2, Bottom Left
				right,  bottom, 0.0f       // 3, Bottom Right
		};
		byteBuffer = ByteBuffer.allocateDirect (triangleVertices.length*4);
		byteBuffer.order (ByteOrder.nativeOrder());
		LabelTriangles = byteBuffer.asFloatBuffer();
		LabelTriangles.put(triangleVertices);               // Copy triangle list to byte buffer
		LabelTriangles.position(0);
	}

	private void UpdateDigitTexture (int Digit)
	{
		// Texture holds beacon symbols in eighths of its width; each status picks one column for
		// the flash phase and another for the steady phase.
		switch (Digit)
		{
		// Each status has one texture column when flashing and another otherwise
		case 0:
			if (mNavEngine.markerBeacons.getFlash())
				InitLabelTexture (2/8.0f, 3/8.0f, 0, 1);
			else 
				InitLabelTexture (5/8.0f, 3/4.0f, 0, 1);
			break;
		case 1:
			if (mNavEngine.markerBeacons.getFlash())
				InitLabelTexture (1/8.0f, 2/8.0f, 0, 1);
			else
				InitLabelTexture (4/8.0f, 5/8.0f, 0, 1);
			break;
		case 2:
			if (mNavEngine.markerBeacons.getFlash())
				InitLabelTexture (0, 1/8.0f, 0, 1);
			else
				InitLabelTexture (3/8.0f, 4/8.0f, 0, 1);
			break;
		// Unknown status leaves the previous texture coordinates in place, or none if never set.
		default:
			break;
		}
	}

	//--------------------------------------
	// Load beacon symbols texture to openGL
	//--------------------------------------
	public static void loadGLTexture (GL10 gl, Context c)
	{
		FIFRenderer.loadGlTexture (gl, c, R.drawable.beacons, textures);
	}

	//------------------------------------------------------------------
	// Draw beacon symbols from  texture
	//------------------------------------------------------------------
	public void DrawTextureFrame(GL10 gl, int edges, int Digit)
	{
		// Binding happens before GL_TEXTURE_2D is enabled by draw(); loadGLTexture must have run
		// or ID -1 is bound.
		gl.glBindTexture (GL10.GL_TEXTURE_2D, textures[0]);   // Use texture created in loadGLTexture

		UpdateDigitTexture (Digit);

		// Point to our vertex buffer
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, LabelTriangles);

		// Draw the vertices as triangles strip
		gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, FIFRenderer.mLabelIndexBufferLength, GL10.GL_UNSIGNED_BYTE, FIFRenderer.mLabelIndexBuffer);
		// Disable the vertices buffer
		gl.glDisableClientState (GL10.GL_TEXTURE_COORD_ARRAY);
		// Texture and blending are turned off here and again in draw(), so callers of this method
		// alone also end with both disabled.
		gl.glDisable (GL10.GL_TEXTURE_2D);
		gl.glDisable   (GL10.GL_BLEND);
	}

	//------------------------------------------------------------------
	// Initialize triangle coordinates for triangle strip
	// Initialize frame floatBuffer for left, right, bottom and up direction
	//------------------------------------------------------------------
	public void InitShapes (float margin, float left, float bottom, float right, float top)
	{
		// Room for six 2D points; only four are added.
		float[] pointList = new float[2*6];  // Points to use for frame

		mFrame.clear();
		// Vertex order left-bottom, left-top, right-bottom, right-top forms a strip filling the
		// frame rectangle.
		mFrame.addVertex(pointList,left,bottom);
		mFrame.addVertex(pointList,left,top);
		mFrame.addVertex(pointList,right,bottom);
		mFrame.addVertex(pointList,right,top);

		mFrame.makeFloatBuffer(pointList); // FloatBuffer for lines


		// Initialize OpenGL FloatBuffers for triangle strip rectangle
		InitLabelTriangles (left + margin, bottom + margin, right - margin, top - margin);
	}

	//------------------------------------------------------------------
	// Draw marker beacon symbol with its frame,
	// nothing when status is -1
	//------------------------------------------------------------------
	public void draw(GL10 gl,int edges) 
	{
		// Status -1 means nothing to show; other values select the symbol column.
		int status = mNavEngine.markerBeacons.getStatus();
		if (status == -1)
			return;

		GLColor frameColor = FIFRenderer.getFrameColor();
		// Frame is drawn before texturing is enabled so it takes a flat color.
		mFrame.drawStrip(gl,frameColor.r,frameColor.g,frameColor.b,frameColor.a);

		gl.glEnable (GL10.GL_TEXTURE_2D);
		gl.glEnable (GL10.GL_BLEND);
		gl.glBlendFunc (GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f (1.0f, 1.0f, 1.0f, 1.0f);

		DrawTextureFrame (gl, edges, status);

		gl.glDisable   (GL10.GL_TEXTURE_2D);
		gl.glDisable   (GL10.GL_BLEND);
	}

}
