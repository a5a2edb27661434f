package gps.ils.vor.glasscockpit.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One line of map text drawn with OpenGL: the text is painted into a bitmap (white text, optionally
 * with a black outline), the bitmap becomes a texture on the GL thread, and a quad of the given
 * height carries it. Sizes given as text widths are in units of the text height. The older form
 * is OpenGLMapObjectText.
 */
public class GlTextLabel
{
	public final static int ORIENTATION_LEFT       = 0;
	public final static int ORIENTATION_RIGHT      = 1;
	public final static int ORIENTATION_CENTER     = 2;

	public final static int BITMAP_HEIGHT_DEFAULT  = 32;
	public final static float OUTLINE_WIDTH_DEFAULT = 0.3f;
	/** Widest arc, in radians, that a label may follow along a curved outline. */
	public final static float ARC_MAX_SPAN_RAD = (float) (Math.PI / 2);

	private final static float ADDITIONAL_SPACE  = 7.0f;
	private final static Paint measurePaint = newTextPaint(BITMAP_HEIGHT_DEFAULT);

	private final int bitmapHeight;
	private final int fontSize;
	private final boolean outline;
	private final float outlineWidth;
	private volatile boolean inverted = false;
	private volatile boolean extraBold = false;

	/** Texture name; -1 while there is none. */
	public int[] textures = new int[1];

	private Bitmap bitmap = null;
	private volatile Bitmap pendingBitmap = null;
	private volatile FloatBuffer labelTextureBuffer;
	private volatile FloatBuffer labelTriangles;

	private final GLShape background = new GLShape();
	private volatile float backgroundLevel = 0.0f;

	public GlTextLabel()
	{
		this(false, 0.0f, BITMAP_HEIGHT_DEFAULT);
	}

	public GlTextLabel(boolean outline, float outlineWidth, int bitmapHeight)
	{
		// -1 means no texture yet; prepareTexture loads one on the next draw.
		textures[0] = -1;
		this.bitmapHeight = bitmapHeight;
		// 85 % of the bitmap height, truncated: 32 gives 27, which leaves room above and below the
		// glyphs.
		fontSize = (int) (bitmapHeight * 0.85);
		this.outline = outline;
		this.outlineWidth = outlineWidth;
	}

	private static Paint newTextPaint(int bitmapHeight)
	{
		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setLetterSpacing(0.05f);
		textPaint.setTextSize((int) (bitmapHeight * 0.85));
		return textPaint;
	}

	/** Width of the label quad of the text, with its side margins, in units of the label height. */
	public static float getTextWidth(String text)
	{
		Rect bounds = new Rect();
		// measurePaint is shared by all labels and Paint is not thread-safe, so measuring is
		// serialised on it.
		synchronized (measurePaint)
		{
			measurePaint.getTextBounds(text, 0, text.length(), bounds);
		}
		// Measured at the default 32-pixel height with 7-pixel margins on each side: text ending
		// at 50 pixels gives (50 + 14) / 32 = 2.0.
		return (bounds.right + (float) Math.ceil(ADDITIONAL_SPACE * 2)) / BITMAP_HEIGHT_DEFAULT;
	}

	public static float textWidth(String text)
	{
		return getTextWidth(text);
	}

	/** How far the text reaches below the vertical middle of its label, in units of the label height. */
	public static float getTextDescent(String text)
	{
		Rect bounds = new Rect();
		synchronized (measurePaint)
		{
			measurePaint.getTextBounds(text, 0, text.length(), bounds);
		}
		return (bounds.bottom - bounds.top) / 2.0f / BITMAP_HEIGHT_DEFAULT;
	}

	public static float textHeight(String text)
	{
		return getTextDescent(text);
	}

	/** Black text (with a white outline) from the next setText on. */
	public void invertColors()
	{
		inverted = true;
	}

	public void setNormalColors()
	{
		inverted = false;
	}

	/** Thicker strokes from the next setText on (the text gets about 4 % wider). */
	public void enableExtraBold()
	{
		extraBold = true;
	}

	private void initLabelTexture(float left, float right, float top, float bottom)
	{
		// Bitmap rows run top-down, so v = 0 is the top of the bitmap. The corner order matches
		// the vertex order of initLabelTriangles for the triangle strip.
		float[] textureCoords = { left, top, right, top, left, bottom, right, bottom };
		FloatBuffer floatBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		floatBuffer.put(textureCoords);
		floatBuffer.position(0);
		labelTextureBuffer = floatBuffer;
	}

	/**
	 * The arguments come as bottom then top, the reverse of initLabelTexture.
	 */
	private void initLabelTriangles(float left, float right, float bottom, float top)
	{
		float[] triangleVertices = { left, top, 0.0f, right, top, 0.0f, left, bottom, 0.0f, right, bottom, 0.0f };
		FloatBuffer floatBuffer = ByteBuffer.allocateDirect(triangleVertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		floatBuffer.put(triangleVertices);
		floatBuffer.position(0);
		labelTriangles = floatBuffer;
		if (backgroundLevel != 0.0f)
		{
			float[] shapeVertices = new float[3 * 6];
			int[] numVertices = new int[1];
			GLShape.addRectangle(shapeVertices, numVertices, left, right, bottom, top);
			background.makeFloatBufferFromTriangle(shapeVertices, numVertices[0]);
		}
	}

	private void drawText(Canvas canvas, String labelText, float xLeft, Paint textPaint)
	{
		Rect textBounds = new Rect();
		textPaint.getTextBounds(labelText, 0, labelText.length(), textBounds);
		// Baseline that centres the glyph bounds in the bitmap: with height 32, top -20 and bottom
		// 0 it is 26, so the ink spans 6..26 around the middle 16.
		float yPos = bitmapHeight - (bitmapHeight + textBounds.top + textBounds.bottom) / 2.0f;
		int textColor = inverted ? Color.BLACK : Color.WHITE;
		// The outline is stroked first and the fill drawn over it, so only the outer half of the
		// stroke stays visible. The default 0.3 with font size 27 gives an 8.1-pixel stroke.
		if (outline)
		{
			textPaint.setColor(inverted ? Color.WHITE : Color.BLACK);
			textPaint.setStyle(Paint.Style.STROKE);
			textPaint.setStrokeJoin(Paint.Join.ROUND);
			textPaint.setStrokeWidth(outlineWidth * fontSize);
			canvas.drawText(labelText, xLeft, yPos, textPaint);
		}
		textPaint.setColor(textColor);
		textPaint.setStyle(Paint.Style.FILL);
		canvas.drawText(labelText, xLeft, yPos, textPaint);
	}

	/**
	 * Paints the text into a new bitmap (taken into the texture at the next draw) and places the quad:
	 * height is the label height, orientation tells whether x is its left end, right end or centre,
	 * bottomZero whether y is its bottom (else its top). bgLev is the opacity of a black background
	 * (0 = none; out of 0..1 gives 1).
	 */
	public void setText(String labelText, float x, float y, float height, int orientation, boolean bottomZero, float bgLev)
	{
		// This must be set before initLabelTriangles, which builds the background mesh only for a
		// nonzero level.
		backgroundLevel = (bgLev >= 0.0f && bgLev <= 1.0f) ? bgLev : 1.0f;
		// The 7-pixel margin is for the default height and scales with it: a 64-pixel bitmap gets
		// 14 pixels per side.
		float sideMargin = bitmapHeight * ADDITIONAL_SPACE / BITMAP_HEIGHT_DEFAULT;
		Paint textPaint = newTextPaint(bitmapHeight);
		textPaint.setFakeBoldText(extraBold);
		Rect textBounds = new Rect();
		textPaint.getTextBounds(labelText, 0, labelText.length(), textBounds);
		final int allTextWidth = textBounds.right + (int) Math.ceil(sideMargin * 2);
		int maxTextWidth;
		// The bitmap width is the smallest power of two from 16 that holds the text, at most 1024.
		for (maxTextWidth = 16; maxTextWidth < allTextWidth; maxTextWidth <<= 1);
		if (maxTextWidth > 1024)
			maxTextWidth = 1024;
		Bitmap newBitmap;
		try
		{
			// ARGB_4444 takes half the memory of ARGB_8888. If even that fails, the method returns
			// before anything changes, so the previous text, quad and texture stay in use.
			newBitmap = Bitmap.createBitmap(maxTextWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
		}
		catch (OutOfMemoryError e)
		{
			return;
		}
		drawText(new Canvas(newBitmap), labelText, sideMargin, textPaint);
		// Share of the bitmap width that holds text: 100 px of text in a 128-px bitmap gives
		// 0.78125. Text wider than 1024 px is cut at 1.
		float textureRight = Math.min(1.0f, (float) allTextWidth / maxTextWidth);
		// Keeps the aspect ratio of the used part of the bitmap: 128 * 0.78125 = 100 px over a
		// 32-px height makes the quad 3.125 label heights long.
		float length = newBitmap.getWidth() * textureRight / bitmapHeight * height;
		// Any orientation other than LEFT or RIGHT centres the quad on x.
		float left = orientation == ORIENTATION_LEFT ? x : orientation == ORIENTATION_RIGHT ? x - length : x - length / 2;
		if (bottomZero)
			initLabelTriangles(left, left + length, y, y + height);
		else
			initLabelTriangles(left, left + length, y - height, y);
		initLabelTexture(0, textureRight, 0, 1);
		// Only the newest bitmap is kept. One the GL thread has not yet taken is recycled here,
		// since no draw would ever use it.
		Bitmap old = pendingBitmap;
		pendingBitmap = newBitmap;
		if (old != null)
			old.recycle();
	}

	public void buildTextLabel(String labelText, float x, float y, float height, int orientation, boolean bottomZero, float bgLev)
	{
		setText(labelText, x, y, height, orientation, bottomZero, bgLev);
	}

	/** Takes a new bitmap into the texture; false when there is nothing to draw. */
	private boolean prepareTexture(GL10 gl)
	{
		if (pendingBitmap != null)
		{
			Bitmap newBitmap = pendingBitmap;
			pendingBitmap = null;
			if (bitmap != null)
				bitmap.recycle();
			bitmap = newBitmap;
			// The old texture holds the old bitmap. Deleting it makes the next step upload the new
			// one.
			deleteTexture(gl);
		}
		if (textures[0] == -1)
			loadTexture(gl);
		// A failed upload leaves -1, so it is tried again on the next draw.
		return textures[0] != -1 && labelTriangles != null;
	}

	private void drawQuad(GL10 gl)
	{
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, labelTextureBuffer);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, labelTriangles);
		gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, GlScreenRenderer.mLabelIndexBufferLength, GL10.GL_UNSIGNED_BYTE, GlScreenRenderer.mLabelIndexBuffer);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		// This turns off the blending that draw enabled, so both draw paths leave it off.
		gl.glDisable(GL10.GL_BLEND);
	}

	/** Draws in the colour of a map object of the given type (selected ones in yellow). */
	public void draw(GL10 gl, int itemType, int detail, int mode, boolean selected)
	{
		if (!prepareTexture(gl))
			return;
		gl.glEnable(GL10.GL_BLEND);
		// With GL_ONE a black source adds nothing, so the background only darkens what lies behind
		// it by backgroundLevel. The text then blends by its own alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		if (!outline && backgroundLevel != 0.0f)
			background.draw(gl, 0.0f, 0.0f, 0.0f, backgroundLevel);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		if (selected)
			gl.glColor4f(1.0f, 1.0f, 0.0f, 1.0f);
		else
			NearbyObjects.applyItemColor(gl, itemType, detail, mode, false);
		drawQuad(gl);
	}

	public void draw(GL10 gl, ColorRgba color)
	{
		if (!prepareTexture(gl))
			return;
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(color.r, color.g, color.b, color.a);
		drawQuad(gl);
	}

	public void drawTinted(GL10 gl, ColorRgba color)
	{
		draw(gl, color);
	}

	/** Copies the current bitmap into a new texture (also after the GL context was lost). */
	public void loadTexture(GL10 gl)
	{
		if (bitmap == null)
			return;
		gl.glGenTextures(1, textures, 0);
		// Name 0 is never a usable texture. Setting -1 makes the next draw try again.
		if (textures[0] == 0)
		{
			textures[0] = -1;
			return;
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		try
		{
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			gl.glDeleteTextures(1, textures, 0);
			textures[0] = -1;
		}
	}

	private void deleteTexture(GL10 gl)
	{
		if (textures[0] != -1)
		{
			gl.glDeleteTextures(1, textures, 0);
			textures[0] = -1;
		}
	}

	/** Deletes the texture (the bitmap stays for a new one). */
	public void deleteFromGpu(GL10 gl)
	{
		deleteTexture(gl);
	}

	/** The GL context was lost: the texture name is forgotten, the bitmap kept for a new texture. */
	public void invalidateTexture()
	{
		// There is no glDeleteTextures here because the names belonged to the lost context.
		textures[0] = -1;
	}

	public void resetGl()
	{
		invalidateTexture();
	}

	public void recyclePendingBitmap()
	{
		Bitmap old = pendingBitmap;
		pendingBitmap = null;
		if (old != null)
			old.recycle();
	}

	/** Frees the bitmaps (the texture goes with the GL context). */
	public void release()
	{
		recyclePendingBitmap();
		if (bitmap != null)
		{
			bitmap.recycle();
			bitmap = null;
		}
	}

	/** Frees the bitmaps and the texture, on the GL thread. */
	public void release(GL10 gl)
	{
		deleteTexture(gl);
		release();
	}
}
