/*
 * Renders the selected-target panel. Text for the active target or targets, plus the route name
 * when route navigation is active, is painted onto a 1024x128 bitmap, uploaded as a GL texture and
 * drawn over a rectangle that can carry a coloured background. InitShapes must run first: it sets
 * the panel corners, registers the tap area and builds the background strip. LoadGLTexture then
 * builds the texture, either through onSurfaceCreated or when mRefreshTextLabel is set, and
 * DrawText draws the background and the text each frame. The highlight start time is static, so
 * StartHighLight affects every instance.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.SystemClock;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * This class is responsible for openGL rendering of the description of the current selected waypoint (Target)
 * 
 */

public class OpenGLSelectedWPTLabel {

	/**
	 * The bitmap is 8:1, so textureWidth crops it to match the panel's aspect.
	 */
	private static final int BITMAP_WIDTH	= 1024;	// openGL texture size
	private static final int BITMAP_HEIGHT	= 128;	// openGL texture size
	/**
	 * Milliseconds after StartHighLight during which DrawText uses the highlight colour instead of
	 * the plain black shading.
	 */
	private static final long HIGHLIGHT_TIME = 4000; // time when to run highlight animation

/////////////////////////////////////////////////////////////////////////////////////////////
// Private Objects
/////////////////////////////////////////////////////////////////////////////////////////////	
	private static long mHighlightStartTime = 0;

	/**
	 * True on API 21 and above, where Paint.setLetterSpacing exists; it is checked before each
	 * call to that method.
	 */
	private static final boolean IS_LOLIPOP;
	static {
	    int currentapiVersion = Build.VERSION.SDK_INT;
	    IS_LOLIPOP = (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP);
	}

	// colors
	private static int mNAV1Color = Color.rgb (0, 255, 255);
	private static int mNAV2Color = Color.rgb (255, 255, 0);
	private static int mRouteColor = Color.rgb (255, 100, 255);
	
	// label panel corners in GL coordinates
	private float X1 = 0, Y1 = 0;
	private float X2 = 0, Y2 = 0;
	private float textureWidth = 1.0f;

	private FloatBuffer LabelTextureBuffer; // FloatBuffer for our vertex-array

	/**
	 * Holds the four vertices (x1,y2), (x2,y2), (x1,y1), (x2,y1), drawn as a triangle strip;
	 * LabelTextureBuffer holds the matching texture coordinates in the same order.
	 */
	private FloatBuffer LabelTriangles;
	private GLShape mBackground = new GLShape();
	
	/**
	 * Holds -1 while no texture exists, so LoadGLTexture knows whether it must delete one first.
	 */
	public int textures[] = new int[1]; // texture to be created by openGL call
	public boolean mShadeBackground = false; // shade the background black according to selected tab

	/**
	 * LoadGLTexture clears this only after the bitmap is allocated, so an out-of-memory failure
	 * leaves it set and DrawText retries on the next frame.
	 */
	public boolean mRefreshTextLabel = false; // rebuild the text label texture on the next draw
	private float mRouteFontSize, mVINameFontSize, mVINotesFontSize, mRowSpace, mLeftSpace;
	private boolean mRouteNavActive;
	
	private int mEventID = -1;
	private TouchEventEngine mTouchEngine;

/////////////////////////////////////////////////////////////////////////////////////////////
// Call this to create a transparent label panel
////////////////////////////////////////////////////////////////////////////////////////////	
	public OpenGLSelectedWPTLabel (Context context, TouchEventEngine tie) {
		textures[0] = -1;
		mTouchEngine = tie;
	}

/////////////////////////////////////////////////////////////////////////////////////////////
// Initialize the triangles making up the label rectangle
/////////////////////////////////////////////////////////////////////////////////////////////
	private void InitLabelTriangles () {
		float x2 = X2;
		float x1 = X1;
		float y1 = Y1;
		float y2 = Y2;

		// Ordered so that, paired with InitLabelTexture's coordinates, texture row t=0 (the
		// bitmap's first row) lands on the Y2 edge and t=1 lands on Y1.
		float LabelTrianglpData[] = {
				x1, y2, 0, x2, y2, 0,
				x1, y1, 0, x2, y1, 0
		};
		// glVertexPointer needs a direct buffer in native byte order; the position is reset to 0
		// so GL reads from the first vertex.
		ByteBuffer lb = ByteBuffer.allocateDirect (LabelTrianglpData.length*4);
		lb.order (ByteOrder.nativeOrder());
		LabelTriangles = lb.asFloatBuffer();
		LabelTriangles.put (LabelTrianglpData);
		((Buffer) LabelTriangles).position (0);
	}		


/////////////////////////////////////////////////////////////////////////////////////////////
// Initialize the fillable geometry objects (s) 
/////////////////////////////////////////////////////////////////////////////////////////////
	public void InitShapes (float x1, float y1, float x2, float y2) {
		X1 = x1; Y1 = y1;
		X2 = x2; Y2 = y2;
		// Registers the panel rectangle with the touch engine; DrawText compares the returned ID
		// with the tapped ID to pick the tap colour.
		mEventID = mTouchEngine.AddEvent (x1, x2, y1, y2, 6); // add click event for the label panel
		// texture size is 1024, 128. Compile to device size
		textureWidth = (((X2 - X1) / (Y2 - Y1)) / 1024.0f) * 128.0f;
		// If the corners are given in reverse order on one axis, the ratio turns negative, and the
		// full texture width is used instead.
		if (textureWidth < 0) textureWidth = 1;
		// Room for four strip vertices of three floats each.
		float unitRectTex[] = new float[12];
		mBackground.Clear();
		mBackground.AddStripRectangle(unitRectTex, x1, y1, x2, y2);
		mBackground.MakeFloatBuffer(unitRectTex);
	}	

/////////////////////////////////////////////////////////////////////////////////////////////
//	Update texture of the digit label
// 	Range = 0.0 to 1.0
/////////////////////////////////////////////////////////////////////////////////////////////
	private void UpdateDigitTexture () {
		// Rebuilt on every draw, so the geometry always follows the current corners and
		// textureWidth.
		InitLabelTriangles ();
		InitLabelTexture (0.0f, textureWidth, 0.0f, 1.0f);
	}

/////////////////////////////////////////////////////////////////////////////////////////////
// Texture coordinates of the label image
/////////////////////////////////////////////////////////////////////////////////////////////
	private void InitLabelTexture (float startLeft, float startRight, float startDown, float startUp) {
		float TriangleVertexData[] = {
				startLeft,	startDown,	
				startRight,	startDown, 
				startLeft,	startUp,  
				startRight, startUp
		}; 
    
		// float has 4 bytes.
		ByteBuffer tb = ByteBuffer.allocateDirect (TriangleVertexData.length * 4); 
		tb.order (ByteOrder.nativeOrder());
		LabelTextureBuffer = tb.asFloatBuffer();
		LabelTextureBuffer.put (TriangleVertexData);
		((Buffer) LabelTextureBuffer).position (0);
	}


/////////////////////////////////////////////////////////////////////////////////////////////
//The draw Frame Method
/////////////////////////////////////////////////////////////////////////////////////////////
	public void DrawTextureFrame (GL10 gl){ 
		UpdateDigitTexture();
		if (LabelTextureBuffer != null) {
			gl.glColor4f (1.0f, 1.0f, 1.0f, 0.0f);	// white with transparent alpha

			gl.glBindTexture (GL10.GL_TEXTURE_2D, textures[0]);
			gl.glEnableClientState (GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glTexCoordPointer (2, GL10.GL_FLOAT, 0, LabelTextureBuffer);
			// Rectangle
			gl.glVertexPointer (3, GL10.GL_FLOAT, 0, LabelTriangles);
			
			// Draws the strip using FIFRenderer's shared index buffer, read as unsigned-byte
			// indices into these vertices.
			gl.glDrawElements (GL10.GL_TRIANGLE_STRIP, FIFRenderer.mLabelIndexBufferLength, GL10.GL_UNSIGNED_BYTE, FIFRenderer.mLabelIndexBuffer);
		} 
	}

/////////////////////////////////////////////////////////////////////////////////////////////
// Select the OpenGL geometry buffer and execute the geometry intruction of the geometry buffers
/////////////////////////////////////////////////////////////////////////////////////////////	
	public void DrawText (GL10 gl) {
		// The texture is rebuilt here, on the GL thread, whenever mRefreshTextLabel has been set.
		if (mRefreshTextLabel) {
			LoadGLTexture (gl);
		}
		
		gl.glEnable (GL10.GL_BLEND);
		// A tap on the panel takes precedence over shading. When the panel is neither tapped nor
		// flagged by mShadeBackground, no background is drawn and only the text appears.
		if (mEventID == TouchEventEngine.getTappedID()) {
			mBackground.DrawStrip(gl, 0xF7 / 256.0f, 0xc8 / 256.0f, 0x1d / 256.0f, 0.9f);
		} else if (mShadeBackground) {
			// animation for the waypoint selector - changes colour
			long currentTime = SystemClock.elapsedRealtime();
			// Within 4000 ms of the last StartHighLight call the panel is drawn in a brown tone;
			// after that it uses translucent black.
			if (currentTime - mHighlightStartTime > HIGHLIGHT_TIME) {
				mBackground.DrawStrip(gl, 0.0f, 0.0f, 0.0f, 0.8f);
			} else {
				mBackground.DrawStrip(gl, 0.5f, 0.3f, 0.1f, 0.9f);
			}
		}

		gl.glEnable (GL10.GL_TEXTURE_2D);
		// Under modulate texturing, the colour below forces the source alpha to 0. This blend
		// therefore adds the texture colour onto the framebuffer, so the black bitmap background
		// leaves the shading unchanged and only the text shows.
		gl.glBlendFunc (GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f (1.0f, 1.0f, 1.0f, 0.0f);
		DrawTextureFrame (gl);

		gl.glDisable (GL10.GL_TEXTURE_2D);
		gl.glDisable (GL10.GL_BLEND);

	}
	
	/**
	 * Sizes are in pixels of the 128-pixel-high bitmap. With a route active, three rows fit, with
	 * baselines at 40, 40+40+2.56 = 82.56 and 82.56+30.48+2.56 = 115.6. Without a route, the name
	 * font is 50 px and the notes font about 45 px.
	 */
	private void SetFontSizes () {
	// set fonts according to scale
		mRouteNavActive = RouteEngine.IsActive ();
		mLeftSpace = 16;
		
		if (mRouteNavActive) {
			mRouteFontSize = 320 / 7.1f;
			mVINameFontSize = 320 / 8.0f;
			mVINotesFontSize = 320 / 10.5f;	
			mRowSpace = 320 / 125f;
		} else {
			mRouteFontSize = 0;
			mVINameFontSize = 320 / 6.4f;
			mVINotesFontSize = 320 / 7.1f;	
			mRowSpace = 320 / 37.5f;
		}
	}

/////////////////////////////////////////////////////////////////////////////////////////////
// Construc an OpenGL texture from the currently stored bitmap.
/////////////////////////////////////////////////////////////////////////////////////////////
	public void onSurfaceCreated (GL10 gl) {
		 // A new surface brings a new GL context, so the old texture ID is dropped instead of
		 // being deleted.
		 textures[0] = -1;
		 LoadGLTexture (gl);
	}
	
	public void LoadGLTexture (GL10 gl) {
	    // loading texture
		
		Bitmap mVariometerBitmap;
	    try {
	    	// RGB_565 has no alpha channel. The black background disappears only through
	    	// DrawText's additive blending. If allocation fails, the previous texture stays in
	    	// use.
	    	mVariometerBitmap = Bitmap.createBitmap (BITMAP_WIDTH, BITMAP_HEIGHT, Bitmap.Config.RGB_565);
	    } catch (OutOfMemoryError e) {
	    	return;
	    }
 
        Canvas mVariometerCanvas = new Canvas (mVariometerBitmap);
        Paint mPaint = new Paint();
        
        SetFontSizes ();
        mRefreshTextLabel = false;

    	mPaint.setAntiAlias (true);

        if (mRouteNavActive) {
	        String name = NavigationEngine.mNAV1.Name;
	        String notes = getWPTNotesWithICAO(NavigationEngine.mNAV1, name) ;
	
	        mPaint.setColor (mRouteColor);
	        mPaint.setTextSize (mRouteFontSize);
	        mPaint.setTypeface (Typeface.DEFAULT_BOLD);
	        if (IS_LOLIPOP) mPaint.setLetterSpacing(0.03f);
	        // The route name takes the first row, with its baseline at the name font size.
	        mVariometerCanvas.drawText (RouteEngine.GetRouteName(), mLeftSpace, mVINameFontSize, mPaint);
	        
	        mPaint.setColor (mNAV1Color);
	        mPaint.setTextSize (mVINameFontSize);
	        // An empty NAV2 name, or a NAV2 latitude of -1E06, is treated as having no second
	        // target.
	        if (NavigationEngine.mNAV2.Name.length() == 0 || NavigationEngine.mNAV2.Latitude == -1E06) {
	        	// only one target is selected
				mVariometerCanvas.drawText (NavigationEngine.mNAV1.Name, mLeftSpace, mVINameFontSize + mVINameFontSize + mRowSpace, mPaint);
	        	mPaint.setTextSize (mVINotesFontSize);
				mVariometerCanvas.drawText (notes, mLeftSpace, mVINameFontSize + mVINameFontSize + mVINotesFontSize + mRowSpace * 2, mPaint);
	        } else {
	        	// more than one target is selected
	        	name = NavigationEngine.mNAV1.Name + "  " + notes;
				// With two targets, NAV1's name and notes share the second row, and NAV2's label
				// takes the third row in the NAV2 colour.
				mVariometerCanvas.drawText (name, mLeftSpace, mVINameFontSize + mVINameFontSize + mRowSpace, mPaint);
		        mPaint.setColor (mNAV2Color);
		        mPaint.setTextSize (mVINotesFontSize);
		        notes = getWPTNameWithICAO(NavigationEngine.mNAV2);
				mVariometerCanvas.drawText (notes, mLeftSpace, mVINameFontSize + mVINameFontSize + mVINotesFontSize + mRowSpace * 2, mPaint);
	        }
        } else {
	        mPaint.setColor (mNAV1Color);
	        mPaint.setTextSize (mVINameFontSize);
	        mPaint.setTypeface (Typeface.DEFAULT_BOLD);
	        if (IS_LOLIPOP) mPaint.setLetterSpacing(0.03f);
	        // Without a route, two targets give two numbered rows with baselines at 50 and about
	        // 103.6. One target gives a name row at about 54.3 and a notes row at about 107.9.
	        if (NavigationEngine.mNAV2.Name.length() != 0 && NavigationEngine.mNAV2.Latitude != -1E06) {
	        	// more than one target is selected
				mVariometerCanvas.drawText ("1: " + getWPTNameWithICAO(NavigationEngine.mNAV1), mLeftSpace, mVINameFontSize, mPaint);
				mPaint.setColor (mNAV2Color);
				mPaint.setTextSize (mVINotesFontSize);
				mVariometerCanvas.drawText ("2: " + getWPTNameWithICAO(NavigationEngine.mNAV2), mLeftSpace, mVINameFontSize + mVINotesFontSize + mRowSpace, mPaint);
	        } else {
	        	// only one target is selected
		        String name = NavigationEngine.mNAV1.Name;
		        String notes = getWPTNotesWithICAO(NavigationEngine.mNAV1, name);

		        mVariometerCanvas.drawText (name, mLeftSpace, mVINameFontSize + mRowSpace * 0.5f, mPaint);
		        mPaint.setTextSize (mVINotesFontSize);
				mVariometerCanvas.drawText (notes, mLeftSpace, mVINameFontSize + mVINotesFontSize + mRowSpace * 1.5f, mPaint);
	        }
        }
        
        // The previous texture is deleted before a new one is generated, so repeated refreshes do
        // not pile up textures.
        if (textures[0] != -1) {
        	gl.glDeleteTextures (1, textures, 0);
        }
	    gl.glGenTextures (1, textures, 0);
	    gl.glBindTexture (GL10.GL_TEXTURE_2D, textures[0]);
	    gl.glTexParameterf (GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
	    gl.glTexParameterf (GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	    // Clamping stops coordinates beyond 1 (a panel wider than 8:1) from repeating the bitmap;
	    // the edge column is stretched instead.
	    gl.glTexParameterf (GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
	    gl.glTexParameterf (GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
	    // texImage2D copies the pixels into GL, so the bitmap can be recycled right after this
	    // call.
	    GLUtils.texImage2D (GL10.GL_TEXTURE_2D, 0, mVariometerBitmap, 0);

	    // Clean up
	    mVariometerBitmap.recycle();
    }

/////////////////////////////////////////////////////////////////////////////////////////////
//	Add icao code to the string if it's not present already 
/////////////////////////////////////////////////////////////////////////////////////////////
	private String getWPTNameWithICAO(NavItem ni) {
		String label;
		// Only item types 5, 6 and 7 get the ICAO code appended, and only when the code is
		// non-empty and not already in the name. For example, Name "ABC" with ICAO "XY" gives "ABC
		// XY".
		switch (ni.ItemType) {
			case 5 :
			case 6 :
			case 7 :
				if (ni.ICAOCode.length() == 0 ) { 
        			label = ni.Name;
				} else {
					if (ni.Name.contains(ni.ICAOCode)) {
						label = ni.Name;
					} else {
	        			label = ni.Name + " " + ni.ICAOCode;
					}
	        	}
				break;
			default:
				label = ni.Name;
		}
		return label;
	}
	
/////////////////////////////////////////////////////////////////////////////////////////////
//	Prefix the notes with the icao code if the name doesn't contain it already
/////////////////////////////////////////////////////////////////////////////////////////////
	
	private String getWPTNotesWithICAO(NavItem ni, String name) {
		// The check runs against the passed name rather than ni.Name, for every item type. For
		// example, ICAO "XY", notes "N" and a name without "XY" give "XY N".
		return ni.ICAOCode.length() == 0 ? ni.Notes :
			(name.contains(ni.ICAOCode) ? ni.Notes : (ni.ICAOCode + " " + ni.Notes));
	}

/////////////////////////////////////////////////////////////////////////////////////////////
//	Animation to mark which waypoint has been selected - call this from the button delegate
/////////////////////////////////////////////////////////////////////////////////////////////
	public static void StartHighLight () {
        // start highlight animation
		mHighlightStartTime = SystemClock.elapsedRealtime();
	}
	
}
