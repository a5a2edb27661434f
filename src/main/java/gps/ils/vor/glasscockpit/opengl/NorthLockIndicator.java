/*
 * Draws the map's north arrow and provides a blinking alpha and a texture for a lock symbol.
 * buildGeometry must run before draw: it builds the arrow's fill, frame, outline and letter shapes
 * around the origin, stores the position and registers a tap area. draw then translates to that
 * position, rotates according to the orientation mode and paints the outline, fill, frame and
 * letter in that order. The blink state is static and shared: each getLockAlpha call records the
 * draw time and posts a RedrawTimer to the main looper when none is marked running, and
 * stopLockTicker clears that mark.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Looper;

import gps.ils.vor.glasscockpit.tools.ArrayXY;
import gps.ils.vor.glasscockpit.tools.MapOrientationController;
import gps.ils.vor.glasscockpit.tools.MapTouchHandler;
import gps.ils.vor.glasscockpit.tools.NavigationState;

import javax.microedition.khronos.opengles.GL10;

/**
 * North arrow of the maps (translucent outline, fill showing tap, moved or invalid state, frame
 * coloured by the orientation mode, letter "N"; tappable) and the blinking lock shown while the map
 * is moved by hand. The older form of the arrow is OpenGLNorth.
 */
public class NorthLockIndicator
{
	/**
	 * The alpha switches every 240 ms, so one full blink lasts 480 ms.
	 */
	private static final long BLINK_HALF_PERIOD_MS = 240;
	private static final int TAP_ACTION = 13;

	private static final Handler lockBlinkHandler = new Handler(Looper.getMainLooper());
	/**
	 * Volatile so that writes made while drawing are visible to other threads that read it through
	 * getLastLockDrawMs.
	 */
	private static volatile long lastLockDrawMs = 0;
	/**
	 * Prevents a second timer from being posted while one is marked running. stopLockTicker clears
	 * it.
	 */
	private static volatile boolean lockTickerRunning = false;

	private float mNorthShiftX;
	private float mNorthShiftY;
	private final GLShape mNorthFill = new GLShape();
	private final GLShape mNorthFrame = new GLShape();
	private final GLShape mNorthN = new GLShape();
	private final GLShape mNorthOutline = new GLShape();
	private final int[] mLockTexture = { -1 };

	private final MapTouchHandler mTouchEngine;
	private int mEventID = -1;

	public NorthLockIndicator(Context context, MapTouchHandler touchEngine)
	{
		mTouchEngine = touchEngine;
	}

	// ---- the blinking lock ----

	/** Alpha of the lock symbol in this frame; drawing it keeps the blink ticker running. */
	public static float getLockAlpha()
	{
		long now = System.currentTimeMillis();
		lastLockDrawMs = now;
		if (!lockTickerRunning)
		{
			lockTickerRunning = true;
			lockBlinkHandler.post(new RedrawTimer());
		}
		// Worked example: now=1000 gives 1000/240=4, which is even, so alpha is 1.0. now=1200
		// gives 5, which is odd, so alpha is 0.35.
		return (now / BLINK_HALF_PERIOD_MS) % 2 == 0 ? 1.0f : 0.35f;
	}

	public static long getLastLockDrawMs()
	{
		return lastLockDrawMs;
	}

	public static void stopLockTicker()
	{
		lockTickerRunning = false;
	}

	public static Handler getLockBlinkHandler()
	{
		return lockBlinkHandler;
	}

	/** The lock symbol as a texture (a solid padlock shape), made once per GL context. */
	public final void loadLockTexture(GL10 gl)
	{
		// -1 means no texture yet. resetGl sets it back so the next call builds the texture again.
		if (mLockTexture[0] != -1)
			return;
		Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		// The shackle is a 4-pixel stroked upper half circle; a filled rounded body goes below it.
		// Everything outside the shape stays transparent in the ARGB bitmap.
		canvas.drawArc(8, 2, 24, 20, 180, 180, false, paint);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(4, 13, 28, 30, 4, 4, paint);
		gl.glGenTextures(1, mLockTexture, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mLockTexture[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
	}

	public final int getLockTexture()
	{
		return mLockTexture[0];
	}

	/** A new GL context: the texture name is forgotten and made again by loadLockTexture. */
	public final void resetGl(GL10 gl)
	{
		mLockTexture[0] = -1;
	}

	// ---- the north arrow ----

	private void initNorthTriangles(float arrowHalfWidth, float outlineThickness)
	{
		// Worked example: arrowHalfWidth 30 gives a head length of 10, wings at x=±21, the tip at
		// y=30, tail corners at y=-30 and a notch at y=-20. The arrow is therefore 60 long and 42
		// wide.
		float arrowHeadLength = arrowHalfWidth / 3.0F;
		float arrowTailLength = arrowHalfWidth;
		float wingWidth = arrowTailLength * 0.7F;

		ArrayXY arrow = new ArrayXY(4);
		arrow.x[0] = 0.0;
		arrow.y[0] = -arrowTailLength + arrowHeadLength;
		arrow.x[1] = +wingWidth;
		arrow.y[1] = -arrowTailLength;
		arrow.x[2] = 0.0;
		arrow.y[2] = +arrowTailLength;
		arrow.x[3] = -wingWidth;
		arrow.y[3] = -arrowTailLength;
		arrow.calculateDirection();
		// Opposite signs: the frame lies inside the edge, the translucent outline outside it.
		arrow.calculateInsidePoints(outlineThickness, -1.0F * outlineThickness);
		mNorthFrame.makeLineLoopStrip(arrow.x, arrow.y, arrow.x1, arrow.y1);
		mNorthOutline.makeLineLoopStrip(arrow.x, arrow.y, arrow.xS, arrow.yS);

		// The strip order wing, notch, tip, wing makes two triangles that share the notch–tip
		// edge, filling the notched shape.
		float[] triangle = {
				-wingWidth, -arrowTailLength, 0.0F,
				0.0F, -arrowTailLength + arrowHeadLength, 0.0F,
				0.0F, +arrowTailLength, 0.0F,
				+wingWidth, -arrowTailLength, 0.0F };
		mNorthFill.makeFloatBuffer(triangle, GL10.GL_TRIANGLE_STRIP, 4);

		// The letter N as a line strip, a little below the centre.
		float height = 0.18F * arrowHalfWidth;
		float width = 0.26F * arrowHalfWidth;
		float shiftLeg = arrowHalfWidth * 0.2F;
		// x takes the value named height and y the one named width. The strip runs up the left
		// leg, diagonally down to the right, then up the right leg, forming an N with y pointing
		// up.
		float[] letter = {
				-height, -width - shiftLeg, 0.0F,
				-height, width - shiftLeg, 0.0F,
				+height, -width - shiftLeg, 0.0F,
				+height, width - shiftLeg, 0.0F };
		mNorthN.makeFloatBuffer(letter, GL10.GL_LINE_STRIP, 4);
	}

	/** Size (half width of the arrow), frame line width and centre; registers the tap area. */
	public final void buildGeometry(float lineWidth, float halfSize, float x, float y)
	{
		initNorthTriangles(halfSize, lineWidth);
		setPosition(x, y);
		// The tap area is a square of side 2*halfSize centred on the arrow.
		mEventID = mTouchEngine.addAction(x - halfSize, x + halfSize, y - halfSize, y + halfSize, TAP_ACTION);
	}

	public final void setLayout(float lineWidth, float halfSize, float x, float y)
	{
		buildGeometry(lineWidth, halfSize, x, y);
	}

	public final void setPosition(float x, float y)
	{
		mNorthShiftX = x;
		mNorthShiftY = y;
	}

	public final void setNorthShift(float x, float y)
	{
		setPosition(x, y);
	}

	/**
	 * Orientation 1 (track up) turns the arrow by the deviation, or by the map rotation when the
	 * deviation is unknown (-1e6); 2 (course up) by the course; 0 (north up) not at all. A moved map
	 * shows the fill grey-blue, an unknown deviation red, a tapped arrow yellow.
	 */
	public final void draw(GL10 gl, float deviation, float mapRotation, boolean moved, int orientation)
	{
		boolean invalidData = deviation == -1E06F;
		gl.glPushMatrix();
		gl.glTranslatef(mNorthShiftX, mNorthShiftY, 0.0F);
		// The translation comes before the rotation, so the arrow turns about its own position.
		// When the map rotation is also the sentinel, the angle is 0.
		if (orientation == MapOrientationController.TRACK_UP)
			gl.glRotatef(invalidData ? (mapRotation == -1E06F ? 0.0F : mapRotation) : deviation, 0.0F, 0.0F, 1.0F);
		else if (orientation == MapOrientationController.CRS_UP)
			gl.glRotatef((float) NavigationState.getCourse(), 0.0F, 0.0F, 1.0F);

		// The outline alone is blended, at alpha 0.3. The fill, frame and letter drawn after it
		// are drawn without blending.
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		mNorthOutline.drawMode(gl, 1.0F, 1.0F, 1.0F, 0.3F);
		gl.glDisable(GL10.GL_BLEND);

		// The tap colour takes precedence over moved, and moved over invalid data. The mEventID
		// check stops a tapped id of -1 from matching before buildGeometry has run.
		if (mEventID != -1 && mEventID == MapTouchHandler.getTappedId())
			mNorthFill.drawMode(gl, 0.96484375F, 0.78125F, 0.11328125F, 1.0F);
		else if (moved)
			mNorthFill.drawMode(gl, 0.52F, 0.8F, 0.9F, 1.0F);
		else if (invalidData)
			mNorthFill.drawMode(gl, 1.0F, 0.0F, 0.0F, 1.0F);
		else
			mNorthFill.drawMode(gl, 1.0F, 1.0F, 1.0F, 1.0F);

		if (orientation == MapOrientationController.NORTH_UP)
			mNorthFrame.drawMode(gl, 0.0F, 0.0F, 0.8F, 0.0F);
		else if (orientation == MapOrientationController.CRS_UP)
			mNorthFrame.drawMode(gl, 0.0F, 0.5F, 0.0F, 0.0F);
		else
			mNorthFrame.drawMode(gl, 0.0F, 0.0F, 0.0F, 0.0F);

		// The letter's line strip is drawn 3 pixels wide.
		gl.glLineWidth(3.0F);
		mNorthN.drawMode(gl, 0.0F, 0.0F, 0.0F, 0.0F);
		// Popping the matrix keeps this translation and rotation from affecting later drawing.
		gl.glPopMatrix();
	}
}
