package gps.ils.vor.glasscockpit;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLTextureShape
{
	private FloatBuffer    mTriangles;			// vertices of the shape
	private FloatBuffer    mTextureTriangles;	// texture coordinates
	private static byte[]  indices = { 0,1,2,1,2,3 };
	private ByteBuffer	   mIndexBuffer;
	
	public void InitFrameTriangles( float x0, float x1, float y0, float y1 )
	{
		// Four corners in strip order: bottom-left, bottom-right, top-left, top-right, all with z
		// = 0.
		float CFloats[] = { 
			x0, y0,  0.0f,
			x1, y0,  0.0f,
			x0, y1,  0.0f,
			x1, y1,  0.0f
	    };
		
		{
		    // GL reads vertex arrays from direct native-order buffers; 4 bytes per float.
		    ByteBuffer vbb = ByteBuffer.allocateDirect(CFloats.length * 4);
		    vbb.order( ByteOrder.nativeOrder() );
		    mTriangles = vbb.asFloatBuffer();
		    mTriangles.put( CFloats );
		    // Rewind so GL reads from the first vertex, not from the end where put left the
		    // position.
		    mTriangles.position(0);
		}

		{
			mIndexBuffer = ByteBuffer.allocateDirect(indices.length);
			mIndexBuffer.put(indices);
			mIndexBuffer.position(0);
		}
	}
	
	
	/**
	 * Initialize texture coordinates of the label
	 * @param _tex_left left texture coordinate
	 * @param _tex_right right texture coordinate
	 * @param _tex_bottom bottom texture coordinate
	 * @param _tex_top top texture coordinate
	 */
	public void InitLabelTexture( float _tex_left, float _tex_right, float _tex_bottom, float _tex_top)
	{
		// The top texture row is paired with the y0 vertices and the bottom row with y1, matching
		// the vertex order above.
		float CFloats[] = { 
			_tex_left, _tex_top, 
			_tex_right, _tex_top,
			_tex_left, _tex_bottom,
			_tex_right, _tex_bottom
		};

	    ByteBuffer vbb = ByteBuffer.allocateDirect(CFloats.length * 4);
	    vbb.order( ByteOrder.nativeOrder() );
	    mTextureTriangles = vbb.asFloatBuffer();
	    mTextureTriangles.put( CFloats );
	    mTextureTriangles.position(0);
	}

	/**
	 * Draw shape 
	 * @param gl gl object
	 * @param r red color
	 * @param g green color
	 * @param b blue color
	 * @param a alpha
	 * @param texture_array_ shape texture
	 */
	public void Draw(GL10 gl, float r, float g, float b, float a, int texture_array_)
	{
		// Both init methods must have run first; otherwise the coordinate buffers are null when GL
		// reads them.
		gl.glColor4f(r,g,b,a);
		gl.glBindTexture(GL10.GL_TEXTURE_2D,texture_array_);

		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureTriangles);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mTriangles); 
		// All six indices are drawn as one triangle strip over the four corners.
		gl.glDrawElements( GL10.GL_TRIANGLE_STRIP, indices.length, GL10.GL_UNSIGNED_BYTE, mIndexBuffer);    
	}	
	
	/**
	 * Clear triangles and indexes
	 */
	public void Clear()
	{
		// Clear only resets position and limit; the buffer contents stay until an init method
		// refills them.
		if( mTriangles!=null )
			mTriangles.clear();
		if( mTextureTriangles!=null )
			mTextureTriangles.clear();
		if( mIndexBuffer!=null )
			mIndexBuffer.clear();
		
	}			
}
