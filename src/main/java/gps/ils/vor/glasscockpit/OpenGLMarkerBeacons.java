/*
 * Draws the marker beacon indicator: when the navigation engine reports a beacon status other than
 * -1, it draws a frame strip and then a textured quad that shows one 0.125-wide horizontal slice
 * of a shared texture, picked by status and by the engine's flash state. InitShapes must run
 * before Draw to build the frame and the label quad. The constructor resets the shared texture id
 * to -1, so LoadGLTexture has to run after construction.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLMarkerBeacons 
{	//constant
	/**
	 * Static, so every instance shares one texture id; it stays -1 until LoadGLTexture fills it.
	 */
	static public int[] textures = new int[1];           // marker beacons texture
    private GLShape  mFrame = new GLShape(); 

  //dynamic data
    private FloatBuffer LabelTriangles;
    private FloatBuffer LabelTextureBuffer;

    //external access
	private NavigationEngine mNavEngine;
	
    public OpenGLMarkerBeacons(NavigationEngine ne, Context con) 
    {	mNavEngine = ne;
    	textures[0] = -1;	
    }
    //Vertex for the digit
    private void InitLabelTriangles(float x1, float y1, float x2, float y2)
    {
    	 // Corner order matches the texture coordinate order in InitLabelTexture, so each vertex
    	 // pairs with its texture corner in the triangle strip.
    	 float[] CFloats = {
                 x1,y2,0.0f,
                 x2,y2,0.0f,
                 x1,y1,0.0f,
                 x2,y1,0.0f}; 
    	  // float is 4 bytes, therefore we multiply the number if
         // vertices with 4.
         ByteBuffer vbb = ByteBuffer.allocateDirect(CFloats.length * 4);
         // Native order is needed because GL reads the direct buffer as raw floats.
         vbb.order(ByteOrder.nativeOrder());
         LabelTriangles = vbb.asFloatBuffer();
         LabelTriangles.put(CFloats);
         // Rewinding lets GL read from the first vertex.
         LabelTriangles.position(0);		
    }
	public void InitShapes(float schHrb, float x1, float y1, float x2, float y2) 
    {	float[] floats = new float[3*4];
        
    	mFrame.Clear();
    	mFrame.AddVertex(floats, x1,y1);
        mFrame.AddVertex(floats, x1,y2);
        mFrame.AddVertex(floats, x2,y1);
        mFrame.AddVertex(floats, x2,y2);
    	mFrame.MakeFloatBuffer(floats);
        
    	// The label quad is inset by schHrb on every side; for a frame from 0 to 1 with schHrb
    	// 0.05, it spans 0.05 to 0.95.
    	InitLabelTriangles(x1+schHrb,y1+schHrb,x2-schHrb,y2-schHrb);
	}
	private void InitLabelTexture(float x1, float x2, float y1, float y2)
    {
    	// float has 4 bytes.
        float[] CFloats = {
            //Mapping coordinates for the vertices
           x1, y1, // left, bottom
           x2, y1, // right, bottom
           x1, y2, // left, top
           x2, y2 // right, top
           };
        ByteBuffer vbb = ByteBuffer.allocateDirect(CFloats.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        LabelTextureBuffer = vbb.asFloatBuffer();
        LabelTextureBuffer.put(CFloats);
        LabelTextureBuffer.position(0);
    }
	/**
	 * For example, status 1 with flash on selects u 0.125 to 0.250 and with flash off u 0.500 to
	 * 0.625, so the flash toggles between two slices. Any other status leaves the buffer
	 * unchanged.
	 */
	private void UpdateDigitTexture(int Status)
	{	 	 switch (Status)
	     { case 0: if (mNavEngine.mMarkerBeacons.GetFlash())
	     			   InitLabelTexture(0.250f,0.375f,0,1);
	     		   else
	     			   InitLabelTexture(0.625f,0.750f,0,1);
	     		   break;
	     	case 1: if (mNavEngine.mMarkerBeacons.GetFlash())
	     			    InitLabelTexture(0.125f,0.250f,0,1);
	     		    else
	     		    	InitLabelTexture(0.500f,0.625f,0,1);
	     		    break;
	     	case 2: if (mNavEngine.mMarkerBeacons.GetFlash())
	     		    	InitLabelTexture(0.000f,0.125f,0,1);
	     		    else
	     		    	InitLabelTexture(0.375f,0.500f,0,1);
	     		    break;
	     }
	}
	 public  void DrawTextureFrame(GL10 gl, int ColorSet, int Status)  
		{  	gl.glBindTexture(GL10.GL_TEXTURE_2D,textures[0]);
			// Texture coordinates are rebuilt every frame so that flash changes show at once.
			UpdateDigitTexture(Status);
			
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer);
			// Indices come from the label index buffer shared through FIFRenderer.
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, LabelTriangles);
			// Draws the index buffer
			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, FIFRenderer.mLabelIndexBufferLength,
			                                    GL10.GL_UNSIGNED_BYTE, FIFRenderer.mLabelIndexBuffer);
		}
    public void Draw(GL10 gl, int ColorSet)
    {	//** Marker beacons
    	int Status = mNavEngine.mMarkerBeacons.GetStatus();
    	// -1 means no beacon, so nothing is drawn.
    	if (Status != -1)
    	{	GLColor cl = FIFRenderer.GetFrameColor();
			// The frame is drawn before texturing is enabled, so it stays untextured.
			mFrame.DrawStrip(gl, cl.r,cl.g,cl.b,cl.a);
			gl.glEnable(GL10.GL_TEXTURE_2D);					//Enable Texture Mapping
			gl.glEnable(GL10.GL_BLEND); 
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glColor4f(1f, 1f, 1f, 1f);
			DrawTextureFrame(gl, ColorSet, Status);
			gl.glDisable(GL10.GL_TEXTURE_2D);// Disable Texture Mapping
			gl.glDisable(GL10.GL_BLEND);
    	} 	
    }
    
    // Load GL texture
	public static void LoadGLTexture(GL10 gl, Context con)
	{	FIFRenderer.LoadGLTexture(gl,con,R.drawable.beacons,textures);
	}
	
}
