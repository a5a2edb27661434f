package gps.ils.vor.glasscockpit;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

/**
 * Simple OpenGL object displaying a picture from asset or drawable
 */
public class OpenGLPicture
{
	static public final int SOURCE_ASSETS = 1; // loading from asset
	static public final int SOURCE_DRAWABLE = 2; // loading from drawable

	// images on screen
	static public final int DISPLAYING_CENTER_PERCENT = 1; // displaying fixed

	// length relatively center of screen inorder to keep aspect ratio
	// dynamic variables
	private GLTextureShape mPicture; // picture shape
	private int mSourceType = -1; // picture source type
	private String mFileName = ""; // picture file name
	private int mDisplaying = -1; // displaying orientation
	private float mPercent = 0; // percent of the screen that needs to be
	// displayed

	private int[] mTexture = new int[1];

	public OpenGLPicture(int sourceType, String fileName)
	{
		mPicture = new GLTextureShape();
		mSourceType = sourceType;
		mFileName = fileName;
		mTexture[0] = -1;
	}

	// Set percent for this image to be displayed
	public void setDisplayingCenterPercent(float percent)
	{
		mDisplaying = DISPLAYING_CENTER_PERCENT;
		mPercent = percent;
	}

	// GL surface created
	public void onSurfaceCreated(GL10 gl, Context context)
	{
		loadGLTexture(gl, context);
	}

	// GL surface changed size
	public void onSurfaceChanged(GL10 gl, float screenRatio, float x, float y)
	{
		initShapes(x, y);
	}

	// Draw OpenGL view
	public void draw(GL10 gl, float alpha)
	{
		gl.glEnable(GL10.GL_TEXTURE_2D);
		// Only partly opaque
		if (alpha < 1)
		{
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		// Skips drawing when the load did not produce a texture.
		if (mTexture[0] >= 0)
		{
			mPicture.Draw(gl, 1, 1, 1, alpha, mTexture[0]);
		}
		gl.glDisable(GL10.GL_TEXTURE_2D);
		// Only partly opaque
		if (alpha < 1)
		{
			gl.glDisable(GL10.GL_BLEND);
		}
	}

	// Load Polygon data
	private void initShapes(float halfX, float halfY)
	{
		mPicture.Clear();
		// Define the coordinates of the texture
		mPicture.InitLabelTexture(0, 1, 0, 1);
		// Switch setting position
		switch (mDisplaying)
		{
		case DISPLAYING_CENTER_PERCENT:
		{
			// Choose smaller screen dimension
			float r = (halfX < halfY) ? halfX : halfY;
			r = r * mPercent;
			// Define square in the center and save coordinate arrays
			mPicture.InitFrameTriangles(-r, r, -r, r);
			break;
		}
		// Without setDisplayingCenterPercent, a unit square at the center is used.
		default:
			mPicture.InitFrameTriangles(-0.5f, 0.5f, -0.5f, 0.5f);
			break;
		}
	}

	// Load texture picture
	private void loadGLTexture(GL10 gl, Context context)
	{
		// find texture source
		switch (mSourceType)
		{
		case SOURCE_ASSETS:
			FIFRenderer.loadGLTexture(gl, context, mFileName, mTexture);
			break;
		// SOURCE_DRAWABLE falls here too and loads no texture.
		default:
			mTexture[0] = -1;
			break;
		}
	}
}
