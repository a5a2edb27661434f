/*
 * Renders a text string into a bitmap, uploads it as this label's own OpenGL texture and draws it
 * as a quad beside a map point, optionally over a translucent black rectangle.
 * createBitmapAndInitTriangles draws the text, sizes the quad to the text's width and raises
 * mNewBitmapLoaded. The next Draw deletes the old texture, uploads the new bitmap through
 * LoadTexture and draws it in the object's colour. The Paint is static and shared by all labels,
 * so initPaint must set its font before any text is drawn.
 */
package gps.ils.vor.glasscockpit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLUtils;
import android.os.Build;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLMapObjectText
{
	public final static int ORIENTATION_LEFT=0, ORIENTATION_RIGHT=1, ORIENTATION_CENTER=2;
	/**
	 * Both widths and the 32-pixel height are powers of two, as OpenGL ES 1.x textures need.
	 */
	public final static int BITMAP_WIDTH256=256;
	public final static int BITMAP_WIDTH512=512;
	
	/**
	 * Empty pixels before the text; the texture width adds this space once on each side.
	 */
	private final static float ADDITIONAL_SPACE=7.0f;
	private final static int BITMAP_HEIGHT=32;
	private final static int FONT_SIZE=28;
	private static Paint mPaintFill=new Paint();
	
	private int mBitmapWidth = 512;
	private FloatBuffer LabelTextureBuffer;		// Label chars
	private FloatBuffer LabelTriangles;
	public int [] mTextures = new int[1];		// Texture for this label
	
	private Bitmap mBitmap = null;				// text+triangles
	private boolean mNewBitmapLoaded;			// Reload bitmap
	private boolean mDrawStroke;				// Draw stroke with the font
	private GLShape mBackground;				// Background rectangle of the label
	/**
	 * Both 0 and 1 mean no background; values in between give the alpha of the black rectangle.
	 */
	private float mBackgroundLevel=0;			// Background label color (0,0,0)

	public OpenGLMapObjectText(int bitmapwidth)
	{
		mNewBitmapLoaded = false;
		mDrawStroke=false;
		mBackground = new GLShape();
		mTextures[0]=-1;
		mBitmapWidth=bitmapwidth;
	}
		
	public void onSurfaceCreated(GL10 gl) 
	{
		// A new surface means a new GL context, so the old id is dropped rather than deleted, and
		// Draw uploads again.
		mTextures[0]=-1;
	}

	private void DeleteTexture(GL10 gl)
	{
		if(mTextures[0]!=-1)
		{
			int[] textureID = new int[1];
			textureID[0]=mTextures[0];
			gl.glDeleteTextures(1, textureID, 0);
			// Resetting to -1 tells Draw that a new upload is needed.
			mTextures[0]=-1;
		}
	}

	public void BitmapDelete()
	{
		if(mBitmap!=null)
		{
			mBitmap.recycle();
			mBitmap=null;
		}
	}

	public static void initPaint()
	{
		boolean isLolipop =false;
		mPaintFill.setAntiAlias(true);
		mPaintFill.setTypeface(Typeface.DEFAULT_BOLD);
		mPaintFill.setTextSize(FONT_SIZE);
		
		// setLetterSpacing exists only from API 21, hence the version check.
		isLolipop = (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP);
		if(isLolipop)
		{
			mPaintFill.setLetterSpacing(0.05f);
		}
	}

	private void InitLabelTriangles(float x1, float x2, float y1, float y2)
	{
		float CFloats[]={x1, y2, 0.0f,
				x2, y2, 0.0f,
				x1, y1, 0.0f,
				x2, y1, 0.0f};
		
		ByteBuffer vbb = ByteBuffer.allocateDirect(CFloats.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		LabelTriangles = vbb.asFloatBuffer();
		LabelTriangles.put(CFloats);
		
		((Buffer) LabelTriangles).position(0);
		
		// At level 1 the background is not rebuilt because Draw never paints it at that level.
		if(mBackgroundLevel!=1.0f)
		{
			float[] bkgFloats = new float[18];
			// verticesCount receives how many vertices AddRectangle wrote, which
			// MakeFloatBufferFromTriangle then uses.
			int[] verticesCount = new int[1];
			verticesCount[0]=0;
			GLShape.AddRectangle(bkgFloats, verticesCount, x1, x2, y1, y2);
			mBackground.MakeFloatBufferFromTriangle(bkgFloats, verticesCount[0]);
		}
		return;
	}

	private void InitLabelTexture(float x1, float x2, float y1, float y2)
	{
		float CFloats[]={x1, y1,
				x2, y1,
				x1, y2,
				x2, y2};

		ByteBuffer vbb = ByteBuffer.allocateDirect(CFloats.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		LabelTextureBuffer = vbb.asFloatBuffer();
		LabelTextureBuffer.put(CFloats);
		((Buffer) LabelTextureBuffer).position(0);
	}
    
	private void drawText(Canvas canvas, String text, Rect textBounds)
	{
		mPaintFill.getTextBounds(text, 0, text.length(), textBounds);
		mPaintFill.setColor(Color.WHITE);
		mPaintFill.setStyle(Paint.Style.FILL);

		// Places the baseline so the text bounds sit centred in the 32-pixel bitmap: with top -20
		// and bottom 0, y = 32 - (-20+32+0)/2 = 26, leaving 6 pixels above and below.
		float y = BITMAP_HEIGHT - ((textBounds.top+BITMAP_HEIGHT+textBounds.bottom)/2.0f);

		canvas.drawText(text, ADDITIONAL_SPACE, y, mPaintFill);
	}
	
	public void createBitmapAndInitTriangles(String labelText, float textX, float textY, float textHeight, int orientation, boolean reverse, float bkgLevel) 
	{
		if(mBitmap!=null)
		{
			mBitmap.recycle();
			mBitmap=null;
		}
		// Out-of-range levels become 1, which turns the background off.
		if(bkgLevel>=0.0f && bkgLevel<=1.0f)
		{
			mBackgroundLevel=bkgLevel;
		}
		else
		{
			mBackgroundLevel=1.0f;
		}
		try
		{
			// ARGB_4444 takes two bytes per pixel; if allocation fails, the previous quad and
			// texture buffers stay and no new texture is flagged.
			mBitmap=Bitmap.createBitmap(mBitmapWidth, BITMAP_HEIGHT, Bitmap.Config.ARGB_4444);
		}
		catch(OutOfMemoryError e)
		{
			mBitmap=null;
			return;
		}
		Canvas g = new Canvas(mBitmap);
		Rect rect = new Rect();
        drawText(g, labelText, rect);
		// Fraction of the bitmap width the text uses, capped at 1: a right edge of 100 pixels on a
		// 256-wide bitmap gives (100+14)/256 ≈ 0.445.
		float texWidth=(rect.right+ADDITIONAL_SPACE*2)/mBitmapWidth;
    	if(texWidth>1.0f)
    	{
    		texWidth=1.0f;
    	}

        // Quad width keeps the pixel aspect: used pixels divided by 32 times textHeight, so 114
        // pixels at textHeight 10 give 35.6. LEFT starts at textX, RIGHT ends at it and CENTER
        // straddles it; reverse spans textY to textY+textHeight, otherwise textY-textHeight to
        // textY. Any other orientation builds no geometry and raises no flag.
        switch(orientation)
        {
        case ORIENTATION_LEFT:
    		if(reverse)
    		{
        		InitLabelTriangles(textX, mBitmapWidth*texWidth/(float)BITMAP_HEIGHT*textHeight + textX, textY, textY+textHeight);
            }
    		else
    		{
        		InitLabelTriangles(textX, mBitmapWidth*texWidth/(float)BITMAP_HEIGHT*textHeight + textX, textY-textHeight, textY);
    		}
    		InitLabelTexture(0.0f, texWidth, 0.0f, 1.0f);
            mNewBitmapLoaded=true;
        	break;
        case ORIENTATION_RIGHT:
    		if(reverse)
    		{
        		InitLabelTriangles(textX - mBitmapWidth*texWidth/(float)BITMAP_HEIGHT*textHeight , textX, textY, textY+textHeight);
            }
    		else
    		{
        		InitLabelTriangles(textX - mBitmapWidth*texWidth/(float)BITMAP_HEIGHT*textHeight , textX, textY-textHeight, textY);
    		}
    		InitLabelTexture(0.0f, texWidth, 0.0f, 1.0f);
            mNewBitmapLoaded=true;
         	break;
        case ORIENTATION_CENTER:
    		float width=mBitmapWidth*texWidth/(float)BITMAP_HEIGHT*textHeight / 2.0f;
    		if(reverse)
    		{
        		InitLabelTriangles(textX-width, textX+width, textY, textY+textHeight);
            }
    		else
    		{
        		InitLabelTriangles(textX-width, textX+width, textY-textHeight, textY);
    		}
    		InitLabelTexture(0.0f, texWidth, 0.0f, 1.0f);
            mNewBitmapLoaded=true;
          	break;
        }
    	return;
    }

	public void LoadTexture(GL10 gl)
	{
		// Uploads only when a bitmap exists; the bitmap is kept afterwards, and BitmapDelete frees
		// it separately.
		if(mBitmap!=null)
		{
			gl.glGenTextures(1, mTextures, 0);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[0]);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mBitmap, 0);
		}
	}
  
    public void Draw(GL10 gl, NavigationEngine navEngine, int OBItemType, int LODDetailLevel, int AdditionalInfo, boolean AirportSpecial)
    {
    	if(mNewBitmapLoaded)
    	{
    		// Deleting first makes the upload below use the new bitmap.
    		mNewBitmapLoaded=false;
    		DeleteTexture(gl);
    	}
    	// Retried every frame while no texture exists; without a bitmap nothing is uploaded and
    	// the label is skipped.
    	if(mTextures[0]==-1)
    	{
    		LoadTexture(gl);
    	}
    	if(mTextures[0]!=-1)
    	{

    		// Draw semi-transparent background
			gl.glEnable(GL10.GL_BLEND);
			// With black as the source colour and GL_ONE, the destination keeps (1 - alpha) of
			// itself, so mBackgroundLevel is how much the map beneath is darkened.
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

    		if(!mDrawStroke && mBackgroundLevel!=0 && mBackgroundLevel!=1.0f)
    		{
    			mBackground.Draw(gl, 0, 0, 0, mBackgroundLevel);
    		}

    		// Draw label
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			
			// Airport-special labels are plain yellow; others take the colour the database objects
			// use for their type and detail level.
			if(AirportSpecial)
			{
				gl.glColor4f(1f, 1f, 0f, 1f);
			}
			else
			{
				if(OBItemType==9)		// obstacle
				{
					OpenGLDatabaseObjects.setObstacleColor(gl, navEngine, OBItemType, LODDetailLevel, AdditionalInfo, 1, 1.0f, true);
				}
				else
				{
					OpenGLDatabaseObjects.SetObjectColor(gl, OBItemType, LODDetailLevel, 1, 1.0f, true);
				}
			}
			
			// Finally draw bitmap with the label : 
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextures[0]);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, LabelTriangles);
			// The same four-vertex index strip as the map labels, taken from FIFRenderer.
			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, FIFRenderer.mLabelIndexBufferLength, GL10.GL_UNSIGNED_BYTE, FIFRenderer.mLabelIndexBuffer);
			gl.glDisable(GL10.GL_TEXTURE_2D);
			
			gl.glDisable(GL10.GL_BLEND);
    	}
        return;
    }
}
