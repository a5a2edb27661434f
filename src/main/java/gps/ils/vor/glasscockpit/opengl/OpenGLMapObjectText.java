package gps.ils.vor.glasscockpit.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

//======================================================================
// Contains OpenGL text and its triangles to draw
//======================================================================
public class OpenGLMapObjectText
{
                                // Text orientations
	public final static int ORIENTATION_LEFT       = 0;
	public final static int ORIENTATION_RIGHT      = 1;
	public final static int ORIENTATION_CENTER     = 2;

	public final static int BITMAP_HEIGHT_DEFAULT  = 32;    // Default bitmap height
	public final static float OUTLINE_WIDTH_DEFAULT = 0.3f;

	private final static float ADDITIONAL_SPACE  = 7.0f;

	private final int bitmapHeight;        // Bitmap height
	private final int fontSize;            // Font size in pixels
	private final boolean outline;         // True to draw black text outline
	private final float outlineWidth;      // Fraction of fontSize

	public int[] textures = new int[1];    // Generated texture ID List, only one ID is saved 

	private Bitmap bitmap             = null;  // Bitmap to use (if non-null), the same is in texture
	private volatile Bitmap pendingBitmap = null;  // Bitmap to use on next draw() call
	private volatile FloatBuffer labelTextureBuffer;  // Where to sample texture from
	private volatile FloatBuffer labelTriangles;      // Triangle list to draw for bitmap texture

	private final GLShape background = new GLShape();  // Black background
	private volatile float backgroundLevel = 0.0f;     // 0..1

	//----------------------------------------------
	// Constructor
	//----------------------------------------------
	public OpenGLMapObjectText ()
	{
		// -1 marks "no texture"; draw() and deleteTexture() test for it.
		textures[0]  = -1;  // No texture created yet
		bitmapHeight = BITMAP_HEIGHT_DEFAULT;
		// Font size is 85% of bitmap height, e.g. 27 px for the default 32.
		fontSize   = (int)(bitmapHeight * 0.85);
		outline    = false;
		outlineWidth = 0.0f;
	}

	public OpenGLMapObjectText (boolean outline, float outlineWidth, int bitmapHeight)
	{
		textures[0]  = -1;  // No texture created yet;
		this.bitmapHeight = bitmapHeight;
		fontSize   = (int)(bitmapHeight * 0.85);
		this.outline = outline;
		this.outlineWidth = outlineWidth;
	}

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
		FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
		floatBuffer.put(textureCoords);
		floatBuffer.position(0);
		labelTextureBuffer = floatBuffer;
	}

	private void deleteTexture (GL10 gl)
	{
		if (textures[0] != -1)
		{
			gl.glDeleteTextures(1, textures, 0);
			textures[0] = -1;
		}
	}

	private void drawText (Canvas canvas, String labelText, Rect textBounds, float xLeft, Paint textPaint)
	{
		textPaint.setTextSize (fontSize);                           // Set font size

		textPaint.getTextBounds (labelText, 0, labelText.length(), textBounds);
		float xPos    = xLeft;                                      // Draw label at left margin
		// Baseline puts the middle of the glyph bounds on the bitmap's vertical middle; top is
		// negative above the baseline. Example: height 32, top -20, bottom 0 gives y = 32 - 12/2 =
		// 26.
		float yPos    = bitmapHeight - (bitmapHeight + textBounds.top + textBounds.bottom)/2.0f;           // Center text vertically
		if (outline)
		{
			textPaint.setColor (Color.BLACK);          // Color of text outline
			textPaint.setStyle (Paint.Style.STROKE);   // Draw outline only
			textPaint.setStrokeJoin (Paint.Join.ROUND);
			textPaint.setStrokeWidth (outlineWidth * fontSize);// Width of outline
			canvas.drawText (labelText, xPos, yPos, textPaint);  // Draw outlined text
		}
		// Draw actual text
		textPaint.setColor (Color.WHITE);                        // Color of text
		textPaint.setStyle (Paint.Style.FILL);                   // Fill text
		canvas.drawText (labelText, xPos, yPos, textPaint);
	}

	private void initLabelTriangles(float left, float right, float bottom, float top)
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
		FloatBuffer floatBuffer  = byteBuffer.asFloatBuffer();
		floatBuffer.put(triangleVertices);               // Copy triangle list to byte buffer
		floatBuffer.position(0);
		labelTriangles = floatBuffer;

		// Background geometry is rebuilt only when a level is set; with level 0 it is left
		// unchanged and not drawn.
		if (backgroundLevel != 0.0f)
		{
			float shapeVertices[] = new float[3 * 6];
			int[] numVertices = new int[1];  // One element array
			GLShape.addRectangle(shapeVertices, numVertices, left, right, bottom, top);
			background.makeFloatBufferFromTriangle(shapeVertices,numVertices[0]);
		}
	}


	public static void initPaint()
	{
	}

	//----------------------------------------------
	// Recycle pending and current label bitmaps
	//----------------------------------------------
	public void bitmapDelete()
	{
		if (pendingBitmap != null)  // Have bitmap to swap
		{
			// Pending is cleared before recycling so a concurrent draw() does not take a recycled
			// bitmap.
			Bitmap bitmapToDelete = (Bitmap)pendingBitmap;
			pendingBitmap = null;
			bitmapToDelete.recycle();
		}
		// Only the bitmap is freed here; the GL texture is left for deleteTexture() or a lost
		// context.
		if (bitmap != null)  // Have current bitmap to swap
		{                    // This bitmap is also in texture
			bitmap.recycle ();
			bitmap = null;
		}
	}

	//----------------------------------------------
	// Create text bitmap and initialize triangles
	//1. Store entire label text bitmap to pendingBitmap
	// 2. Create label triangle list
	//----------------------------------------------
	public void createBitmapAndInitTriangles (String labelText, float rightX, float bottomY, float width, int orientation, boolean bottomZero, float bgLev)
	{
		// Out-of-range background levels fall back to a fully opaque background.
		if (bgLev >= 0.0f && bgLev <= 1.0f)
			backgroundLevel = bgLev;
		else
			backgroundLevel = 1.0f;
		// Side margin scales with bitmap height: 7 px at the default height of 32, 14 px at 64.
		float sideMargin = bitmapHeight * ADDITIONAL_SPACE / BITMAP_HEIGHT_DEFAULT;
		// Create bitmap to use as label
		Paint textPaint  = new Paint();
		textPaint.setAntiAlias (true);
		textPaint.setTypeface (Typeface.DEFAULT_BOLD);  // Bold font
		textPaint.setLetterSpacing (0.05f);
		textPaint.setTextSize (fontSize);                           // Set font size
		// Find text width
		Rect textBounds = new Rect();
		textPaint.getTextBounds (labelText, 0, labelText.length(), textBounds);
		// Width is the text extent plus a side margin on both sides, rounded up so the last pixels
		// are not clipped.
		final int allTextWidth = textBounds.right + (int)Math.ceil (sideMargin * 2);   // Additional spacing
		int maxTextWidth;
		// Bitmap width is the smallest power of two from 16 that holds the text, e.g. 150 px gives
		// 256.
		for (maxTextWidth = 16; maxTextWidth < allTextWidth; maxTextWidth <<= 1);
		// Width is capped at 1024; longer text is cut off on the right and textureRight is clamped
		// to 1 to match.
		if (maxTextWidth > 1024)
			maxTextWidth = 1024;
		Bitmap bitmap;
		try
		{
			bitmap = Bitmap.createBitmap(maxTextWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
		}
		catch (OutOfMemoryError e)
		{
			// On out of memory the old bitmap and triangles are kept and nothing is queued; a
			// later call may retry.
			return;  // Not OK, wait
		}
		Canvas currentCanvas = new Canvas(bitmap);
		drawText (currentCanvas, labelText, new Rect(), sideMargin, textPaint);

		// Texture is sampled only up to the used part of the power-of-two bitmap, e.g. 150/256 =
		// 0.586.
		float textureRight = allTextWidth;   // Start from this
		textureRight /= maxTextWidth;           // Fraction of label width
		if (textureRight > 1.0f)
			textureRight = 1.0f;
		switch (orientation)
		{
		case ORIENTATION_LEFT:  // Text starts at rightX
			// Label height in world units is width; its length keeps the bitmap aspect ratio of
			// the used part.
			if (bottomZero)
				initLabelTriangles (rightX, rightX + bitmap.getWidth()*textureRight/bitmapHeight*width, bottomY, bottomY + width);
			else
				initLabelTriangles (rightX, rightX + bitmap.getWidth()*textureRight/bitmapHeight*width, bottomY - width, bottomY);
			InitLabelTexture (0,textureRight,0,1);
			break;
		case ORIENTATION_RIGHT: // Text ends at rightX
			if (bottomZero)
				initLabelTriangles (rightX - bitmap.getWidth()*textureRight/bitmapHeight*width, rightX, bottomY, bottomY + width);
			else
				initLabelTriangles (rightX - bitmap.getWidth()*textureRight/bitmapHeight*width, rightX, bottomY - width, bottomY);
			InitLabelTexture (0, textureRight, 0, 1);
			break;
		case ORIENTATION_CENTER: // Label centered at rightX
			float s = bitmap.getWidth()*textureRight/bitmapHeight*width/2;
			if (bottomZero)
				initLabelTriangles (rightX - s, rightX + s, bottomY, bottomY + width);
			else
				initLabelTriangles (rightX - s, rightX + s, bottomY - width, bottomY);
			InitLabelTexture (0, textureRight, 0, 1);
			break;
		}
		// Set last so draw() on the GL thread picks up the bitmap only after triangles and texture
		// coordinates exist.
		pendingBitmap = bitmap;  // Switch on next draw() call
	}

	//----------------------------------------------------------
	// Swap bitmap and texture before drawing  and
	// draw triangle list textured with text texture
	//----------------------------------------------------------
	public void draw(GL10 gl, NavigationEngine eng, int type, int subType, int layer, boolean selected)
	{
		// Swap happens on the GL thread because deleting and creating textures needs the current
		// GL context.
		if (pendingBitmap != null)             // Have new bitmap
		{
			Bitmap newBitmap = (Bitmap)pendingBitmap;
			pendingBitmap = null;              // Bitmap swap is done
			if (bitmap != null)                // Have current bitmap to remove
				bitmap.recycle ();
			bitmap = newBitmap;                // Rendering time bitmap
			deleteTexture (gl);                // Free current OpenGL texture
		}
		// Texture is created lazily, also after onSurfaceCreated() marked it lost.
		if (textures[0] == -1)                  // We do not have texture created yet
			loadTexture (gl);                   // Load texture to system, return at once if not created
		if (textures[0] == -1)                  // No texture, cannot draw
			return;

		gl.glEnable   (GL10.GL_BLEND);
		// Background uses premultiplied-style blending; the text below uses normal alpha blending.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);  // Prepare for blending
		// Draw black background behind text
		if (!outline && backgroundLevel != 0.0f)  // Only without outline and with background level set
			background.draw(gl, 0.0f, 0.0f, 0.0f, backgroundLevel);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);  // Prepare for blending
		// Draw text
		if (selected)  // Selected text is drawn yellow
		{
			gl.glColor4f(1.0f, 1.0f, 0.0f, 1.0f);
		}
		else
		{
			if (type == 9)  // Obstacle
				OpenGLDatabaseObjects.setObstacleColor(gl,eng,type,subType,layer,1,1.0f,true); // Text color
			else
				OpenGLDatabaseObjects.setObjectColor(gl, type, subType, 1, 1.0f, true); // Text color
		}
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);  // Use letter texture created
		// Point to our vertex buffer
		gl.glEnableClientState (GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer   (2, GL10.GL_FLOAT, 0, labelTextureBuffer);
		gl.glVertexPointer  (3, GL10.GL_FLOAT, 0, labelTriangles); 
		// Shared index buffer from FIFRenderer draws the four vertices as a two-triangle strip, in
		// the top-left, top-right, bottom-left, bottom-right order built here.
		gl.glDrawElements   (GL10.GL_TRIANGLE_STRIP, FIFRenderer.mLabelIndexBufferLength, GL10.GL_UNSIGNED_BYTE, FIFRenderer.mLabelIndexBuffer);
		gl.glDisableClientState (GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable (GL10.GL_TEXTURE_2D);
		gl.glDisable (GL10.GL_BLEND);
	}


	////////////////////////////////////////////////////////////////////////
	//                  O p e n G L   I n f o                             //
	////////////////////////////////////////////////////////////////////////
	//----------------------------------------------------------
	// (Fall back after OpenGL context lost)
	// Copy non-null Bitmap currently draw to OpenGL
	// texture, do nothing if no bitmap to draw.
	// Space for IDs must be allocated already
	//----------------------------------------------------------
	public void loadTexture (GL10 gl)
	{
		if (bitmap == null)                                                       // No bitmap to draw
			return;
		gl.glGenTextures (1, textures, 0);                                        // Generate texture-ID for user
		// Texture name 0 from glGenTextures is treated as failure; -1 makes draw() retry next
		// frame.
		if (textures[0] == 0)                                                     // Texture allocation failed
		{
			textures[0] = -1;                                                       // Call this function again in draw() when texture can be created
			return;
		}
		gl.glBindTexture   (GL10.GL_TEXTURE_2D, textures[0]);                     // Create linear filtered texture
		gl.glTexParameterf (GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf (GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf (GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf (GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		try
		{
			// On upload failure the texture name is released so a later draw() can try again.
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);  // Use Android utility to map Bitmap to texture
		}
		catch (Exception e)
		{
			e.printStackTrace();
			gl.glDeleteTextures(1, textures, 0);
			textures[0] = -1;
		}
	}

	//----------------------------------------------------------
	// (Fall back)
	// OpenGL context was lost.
	// Declare all format buffer creations to be done again.
	// Do not reset Bitmap even through it is in OpenGL texture data
	//----------------------------------------------------------
	public void onSurfaceCreated (GL10 gl)
	{
		// Old texture IDs are invalid in a new context, so they are only forgotten, not deleted.
		textures[0] = -1;
	}
}
