/*
 * Draws one vertical tape instrument with OpenGL ES 1.x: either an altitude tape or a speed tape,
 * chosen by the type passed to the constructor. OnSurfaceChanged must run first: it stores the
 * screen rectangle, registers a touch area, derives every size in CountBaseSizes and builds the
 * static geometry in InitShapes, and only then enables drawing. Each draw call reads the current
 * value from AltitudeEngine or NavigationEngine and draws a scale that scrolls under a fixed
 * centre line, a drum-style readout box, an optional bug marker and labels in the top and bottom
 * info bars. All glyphs are cut from one shared texture whose handle loadGLTexture fills. The
 * value -1000000 is a no-data marker throughout.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.AltitudeEngine;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.TouchEventEngine;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLAnalog 
{
	/**
	 * Type codes passed to the constructor; every layout and draw branch tests mType against
	 * these.
	 */
	public final static int NONE_INDICATOR = 0;
	public final static int ALTITUDE_STRIP = 1;
	public final static int SPEED_STRIP = 2;
	
	/**
	 * Glyph cell size in texture pixels (40 x 64); the ratio 64/40 turns a computed digit width
	 * into its height.
	 */
	public final static float DIGIT_WIDTH = 40;
	public final static float DIGIT_HEIGHT = 64;
	/**
	 * Size of the digit texture in pixels; one glyph row spans DIGIT_HEIGHT / BMP_HEIGHT = 64/1024
	 * = 0.0625 of its height.
	 */
	public final static float BMP_HEIGHT = 1024;
	public final static float BMP_WIDTH = 128;
	
	/**
	 * Aspect source for the scale labels: height is width * 32 / 20.
	 */
	public final static float M_DIGIT_WIDTH = 20;
	public final static float M_DIGIT_HEIGHT = 32;
	
	public final static float BUG_COLOR_R = 0.0f;
	public final static float BUG_COLOR_G = 1.0f;
	public final static float BUG_COLOR_B = 1.0f;
	public static GLColor BUG_COLOR = new GLColor (BUG_COLOR_R, BUG_COLOR_G, BUG_COLOR_B, 1.0f);
	
	public final static float FILL_COLOR_R = 0.2f;
	public final static float FILL_COLOR_G = 0.2f;
	public final static float FILL_COLOR_B = 0.2f;
		
	public final static float ZERO_Y_SHIFT = 12;
	public final static float MINUS_Y_SHIFT = 15;
	public final static float M_ZERO_Y_SHIFT = 7;
	  
	/**
	 * Horizontal texture coordinates as fractions of the 128 px width, e.g. 0.390625 * 128 = 50
	 * px; each pair picks one column of glyphs.
	 */
	public final static float BIG_DIGIT_LEFT = 0.0f;
	public final static float BIG_DIGIT_RIGHT = 0.390625f;
	public final static float SMALL_DIGIT_LEFT = 0.3671875f;
	public final static float SMALL_DIGIT_RIGHT = 0.5703125f;
	public final static float DOUBLE_DIGIT_LEFT = 0.5859375f;
	public final static float DOUBLE_DIGIT_RIGHT = 1.0f;
	
	/**
	 * Stays false until OnSurfaceChanged has computed the layout, so draw does nothing before
	 * then.
	 */
	public boolean mEnableDraw = false;
	private TouchEventEngine mTouchEngine;
	//OpenGL texture table db
	public static int[] textures = new int[1];

	/**
	 * Outer screen rectangle of the instrument, in GL units; OnSurfaceChanged may narrow mLeft or
	 * mRight.
	 */
	private float mBottom;
	private float mTop;
	private float mLeft;
	private float mRight;
	/**
	 * Scale area between the bottom and top info bars: mSBottom = mBottom + mInfoHeight and mSTop
	 * = mTop - mInfoHeight.
	 */
	private float mSBottom;
	private float mSTop;
	/**
	 * Touch area id from TouchEventEngine; -1 until registered, and draw compares it with the
	 * tapped id to highlight the tape.
	 */
	private int mEventID = -1;
	
	//NONE_INDICATOR, ALTITUDE_STRIP, SPEED_STRIP
	private int mType = NONE_INDICATOR;
	
	//true - draw strip on left side, false - draw on right
	private boolean mScaleOnLeft = true;
	/**
	 * Value difference between two adjacent scale lines; CountBaseSizes sets it per tape type.
	 */
	private float mScaleStep = 1;
	// unit auxiliary lines, total number of lines to display on upper half 
	// of strip, the same on lower half
	private float mScaleLinesNum = 3.5f;
	
	//height of the info bars above and below the strip
	private float mInfoHeight = 0;
	
	//number of big and small digits to be displayed
	private float mBigDigitsNum = 3;
	/**
	 * With mBigDigitsNum, sets how many characters the readout and scale labels format to, and
	 * whether GetValueForView rolls on tens or hundreds.
	 */
	private float mSmallDigitsNum = 2;
	
	/**
	 * Readout sizes derived in CountBaseSizes and used by InitShapes to place the digit windows.
	 */
	private float mBigDigitWidth = 0;
	private float mBigDigitHeight = 0;
	private float mSmallDigitWidth = 0;
	private float mSmallDigitHeight = 0;
	private float mDigitsLeft = 0;
	private float mDigitsRight = 0;
	private float mBigBarWidth = 0;
	/**
	 * Per-character size of the scale labels, set in InitStripValue; DrawScaleValue steps by these
	 * widths.
	 */
	private float mOneScaleDigitWidthBig = 0;
	private float mOneScaleDigitHeightBig = 0;
	private float mOneScaleDigitWidthSmall = 0;
	private float mOneScaleDigitHeightSmall = 0;
	
	/**
	 * Width of one info-bar character, set at the end of InitShapes; DrawStringInfo depends on it.
	 */
	private float mNumInfoWidth = 0;
	/**
	 * Width of the filled AGL column drawn at the left edge by DrawAGLStrip.
	 */
	private float mAGLStripWidth = 0;
	
	private float mLineWidth = 0;
	/**
	 * Vertical middle of the scale area; the current value is always shown at this height.
	 */
	private float mCentreY = 0;
	private float mWidth = 0;
	
	/**
	 * A value of 0 turns off the background and info-bar fills; other values only enable them.
	 */
	public float mBackgroundLevel = 0.3f;
	
	/**
	 * Untextured shapes built once per layout in InitShapes and redrawn each frame.
	 */
	private GLShape mBackground = new GLShape ();
	private GLShape mBigDigitBackground = new GLShape ();
	private GLShape mBigDigitOutline = new GLShape ();
	private GLShape mFrameContour = new GLShape ();
	private GLShape mScaleBarBig = new GLShape ();
	private GLShape mInfoFill = new GLShape ();
	private GLShape  mBug = new GLShape ();
	
	/**
	 * Textured quads whose frame is fixed at layout time; the texture window is changed with
	 * InitLabelTexture before each glyph is drawn.
	 */
	private GLTextureShape mBigDigit = new GLTextureShape ();
	private GLTextureShape mSmallDigit = new GLTextureShape ();
	private GLTextureShape mStripValuesBig = new GLTextureShape ();
	private GLTextureShape mStripValuesSmall = new GLTextureShape ();
	private GLTextureShape mBottomInfo = new GLTextureShape ();
	private GLTextureShape mTopInfo = new GLTextureShape ();
	private GLTextureShape mNumInfo = new GLTextureShape ();
	
	
	public OpenGLAnalog (Context context, TouchEventEngine touchEngine, int type)
	{
		// The static texture handle is reset to -1 on every construction, so loadGLTexture has to
		// run after all instances are created.
		mTouchEngine = touchEngine;
		mType = type;
		textures[0] = -1;
	}
	
	/**
	 * Returns the right edge after any narrowing in OnSurfaceChanged, not the edge that was passed
	 * in.
	 */
	public float GetRight ()
	{
		return mRight;
	}
		
	private float CorrectMetricAltitude (float value)
	{
		// Applies only to the altitude tape when getAltUnit() returns 1; that unit uses four
		// digits (2 + 2), so values above 9999 keep only their last four digits, e.g. 12345
		// becomes 2345.
		if (NavigationEngine.getAltUnit() == 1) {
			if (mType == ALTITUDE_STRIP) {
				if (value > 9999) {
					value = (int) (value % 10000);
				}
			}
		}
		return value;
	}
	
	/**
	 * Depends on the sizes from CountBaseSizes, so it must be called after it; the textured shapes
	 * are cleared first so the rebuilt frames replace the old ones.
	 */
	public void InitShapes ()
	{
		mBigDigit.Clear();
		mSmallDigit.Clear();
		mBottomInfo.Clear();
		mTopInfo.Clear();
		mStripValuesBig.Clear();
		mStripValuesSmall.Clear();
		mNumInfo.Clear();
		
		InitBackground ();
		InitContour ();
		InitDigitsBackground ();
		InitDigitsOutline ();
		InitBug ();
		InitScaleBars ();
		InitStripValue ();
		InitInfoFill ();
		
		mBigDigit.InitFrameTriangles(
				mDigitsLeft,  
				mDigitsLeft + mBigDigitWidth, 
				mCentreY - mBigDigitHeight / 2, 
				mCentreY + mBigDigitHeight / 2);
		
		// The small-digit window is twice mSmallDigitHeight tall, unlike the big digits which span
		// one height, so the rolling drum shows more than one glyph.
		mSmallDigit.InitFrameTriangles(
				mDigitsLeft + mBigDigitsNum * mBigDigitWidth, 
				mDigitsRight, 
				mCentreY - mSmallDigitHeight, 
				mCentreY + mSmallDigitHeight);
		
		// Both info frames sit one line width inside the bar edges so text does not cover the
		// contour.
		mBottomInfo.InitFrameTriangles(
				mLeft + mLineWidth,  
				mRight - mLineWidth, 
				mSBottom - mInfoHeight + mLineWidth,
				mSBottom - mLineWidth);
		
		mTopInfo.InitFrameTriangles(
				mLeft + mLineWidth,  
				mRight - mLineWidth, 
				mTop - mInfoHeight + mLineWidth,
				mTop - mLineWidth);
		
		//aspect ratio of digit graphics
		mNumInfoWidth = (mTop - mSTop) * DIGIT_WIDTH / DIGIT_HEIGHT;
		// Anchored at the right edge of the bottom bar; DrawStringInfo shifts it left and up to
		// place each character.
		mNumInfo.InitFrameTriangles(
				mRight - mNumInfoWidth,
				mRight,
				mBottom + mLineWidth,
				mSBottom - mLineWidth);
	}

	/**
	 * Builds two triangles that meet at the centre line on the scale side and reach out to the
	 * digit box, each half a big digit tall; the side follows mScaleOnLeft.
	 */
	private void InitBug() 
	{
		float[] bugCoords = new float[18];	
		int[] counter = {0};
		if (mScaleOnLeft) {
			GLShape.AddTriangle(bugCoords, counter, 1,
					mLeft + 1.0f * mLineWidth,
					mCentreY,
					mDigitsLeft - mLineWidth,
					mCentreY + mBigDigitHeight / 2,
					mLeft + 1.0f * mLineWidth,
					mCentreY + mBigDigitHeight /2);
			GLShape.AddTriangle(bugCoords, counter, 1,
					mLeft + 1.0f * mLineWidth,
					mCentreY,
					mDigitsLeft - mLineWidth,
					mCentreY - mBigDigitHeight / 2,
					mLeft + 1.0f * mLineWidth,
					mCentreY - mBigDigitHeight /2);
		}
		else {
			GLShape.AddTriangle(bugCoords, counter, 1,
					mRight - 1.0f * mLineWidth,
					mCentreY,
					mDigitsRight + mLineWidth,
					mCentreY + mBigDigitHeight / 2,
					mRight - 1.0f * mLineWidth,
					mCentreY + mBigDigitHeight /2);
			GLShape.AddTriangle(bugCoords, counter, 1,
					mRight - 1.0f * mLineWidth,
					mCentreY,
					mDigitsRight + mLineWidth,
					mCentreY - mBigDigitHeight / 2,
					mRight - 1.0f * mLineWidth,
					mCentreY - mBigDigitHeight /2);
			
		}
		mBug.makeFloatBufferFromTriangle(bugCoords, counter[0]);
	}

	private void InitInfoFill() 
	{
		// Room for the two rectangles (bottom and top bar) that addRectangle writes into the
		// buffer.
		float[] buffer = new float[12 * 3];
		int[] counter = {0};
		GLShape.addRectangle(buffer, counter, mLeft, mRight, mSBottom, mBottom);
		GLShape.addRectangle(buffer, counter, mLeft, mRight, mSTop, mTop);
		
		mInfoFill.makeFloatBufferFromTriangle(buffer, counter[0]);
	}

	/**
	 * Label area runs from just past the tick mark to the far edge, with different margins for
	 * each side.
	 */
	private void InitStripValue() 
	{
		float left = 0;
		float right = 0;
		if (mScaleOnLeft) {

			left = mLeft + mBigBarWidth + 1.5f * mLineWidth;
			right = mRight - 3 * mLineWidth; 
		}
		else {
			left = mLeft + 4 * mLineWidth;
			right = mRight - mBigBarWidth - 2.5f * mLineWidth;
		}
		
		float thinFactor = 1;
		//more then 3 digits
		if (mBigDigitsNum + mSmallDigitsNum > 3) {
			//big digits are drawn wider than small ones
			thinFactor = 1.3f;
		}
		// Splits the label width so big characters are thinFactor times wider; altitude with 3+2
		// digits gives smallW = width / 5.9 and bigW = 1.3 * smallW, while speed with 2+1 digits
		// keeps all three at width / 3.
		float smallDigitW = (right - left) / (thinFactor * mBigDigitsNum + mSmallDigitsNum);
		float bigW = thinFactor * smallDigitW;
		mOneScaleDigitWidthBig = bigW;
		mOneScaleDigitWidthSmall = smallDigitW;
		float bigH = bigW * M_DIGIT_HEIGHT / M_DIGIT_WIDTH;
		mOneScaleDigitHeightBig = bigH;
		mOneScaleDigitHeightSmall = smallDigitW * M_DIGIT_HEIGHT / M_DIGIT_WIDTH;
		
		// Both label frames are centred on mCentreY at the left of the label area; DrawScale's
		// translations move them to each line.
		mStripValuesBig.InitFrameTriangles(
				left, 
				left + mOneScaleDigitWidthBig, 
				mCentreY - bigH / 2, 
				mCentreY + bigH / 2);
		
		mStripValuesSmall.InitFrameTriangles(
				left, 
				left + mOneScaleDigitWidthSmall, 
				mCentreY - mOneScaleDigitHeightSmall / 2, 
				mCentreY + mOneScaleDigitHeightSmall / 2);
		
	}

	/**
	 * Builds one horizontal tick on the centre line from the scale edge inward by mBigBarWidth;
	 * DrawScale reuses it for every line by translating it.
	 */
	private void InitScaleBars() 
	{
		mScaleBarBig.clear();
		float[] coords1 = new float[4 * 2];
		if (mScaleOnLeft) {
			//big line
			mScaleBarBig.addVertex(coords1, mLeft + mLineWidth / 2, mCentreY);
			mScaleBarBig.addVertex(coords1, mLeft + mBigBarWidth, mCentreY);
		}
		else {
			//big line
			mScaleBarBig.addVertex(coords1, mRight - mLineWidth / 2, mCentreY);
			mScaleBarBig.addVertex(coords1, mRight - mBigBarWidth, mCentreY);
		}
		mScaleBarBig.makeFloatBuffer(coords1);
	}

	/**
	 * Polyline tracing the readout box: the big-digit box, the pointer tip at the scale edge and
	 * the taller small-digit window, each pushed out by offset; the vertex order differs per side.
	 */
	private void InitDigitsOutline() 
	{
		float offset = 1.7f * mLineWidth;
		mBigDigitOutline.clear ();
		float coord[] = new float [216];
		if (mScaleOnLeft){
			mBigDigitOutline.addVertex(coord, mRight, mCentreY + mSmallDigitHeight + offset);
			mBigDigitOutline.addVertex(coord, mDigitsLeft + mBigDigitsNum * mBigDigitWidth - offset, mCentreY + mSmallDigitHeight + offset);
			mBigDigitOutline.addVertex(coord, mDigitsLeft + mBigDigitsNum * mBigDigitWidth - offset, mCentreY + mBigDigitHeight / 2 + offset);
			mBigDigitOutline.addVertex(coord, mDigitsLeft, mCentreY + mBigDigitHeight / 2 + offset);
			mBigDigitOutline.addVertex(coord, mLeft + 1.8f * mLineWidth, mCentreY);
			mBigDigitOutline.addVertex(coord, mDigitsLeft, mCentreY - mBigDigitHeight / 2 - offset);
			mBigDigitOutline.addVertex(coord, mDigitsLeft + mBigDigitsNum * mBigDigitWidth - offset, mCentreY - mBigDigitHeight / 2 - offset);
			mBigDigitOutline.addVertex(coord, mDigitsLeft + mBigDigitsNum * mBigDigitWidth - offset, mCentreY - mSmallDigitHeight - offset);
			mBigDigitOutline.addVertex(coord, mRight, mCentreY - mSmallDigitHeight - offset);
		}
		else {
			mBigDigitOutline.addVertex(coord, mLeft, mCentreY + mBigDigitHeight / 2 + offset);
			mBigDigitOutline.addVertex(coord, mDigitsLeft + mBigDigitsNum * mBigDigitWidth - offset, mCentreY + mBigDigitHeight / 2 + offset);
			mBigDigitOutline.addVertex(coord, mDigitsLeft + mBigDigitsNum * mBigDigitWidth - offset, mCentreY + mSmallDigitHeight + offset);
			mBigDigitOutline.addVertex(coord, mDigitsRight + offset, mCentreY + mSmallDigitHeight + offset);
			mBigDigitOutline.addVertex(coord, mDigitsRight + offset, mCentreY + mBigDigitHeight / 2);
			mBigDigitOutline.addVertex(coord, mRight - 1.8f * mLineWidth, mCentreY);
			mBigDigitOutline.addVertex(coord, mDigitsRight + offset, mCentreY - mBigDigitHeight / 2);
			mBigDigitOutline.addVertex(coord, mDigitsRight + offset, mCentreY - mSmallDigitHeight - offset);
			mBigDigitOutline.addVertex(coord, mDigitsLeft + mBigDigitsNum * mBigDigitWidth - offset, mCentreY - mSmallDigitHeight - offset);
			mBigDigitOutline.addVertex(coord, mDigitsLeft + mBigDigitsNum * mBigDigitWidth - offset, mCentreY - mBigDigitHeight / 2 - offset);
			mBigDigitOutline.addVertex(coord, mLeft, mCentreY - mBigDigitHeight / 2 - offset);
		}
		mBigDigitOutline.makeFloatBuffer (coord);
	}

	/**
	 * Fills the readout in black: a rectangle behind the big digits, a pointer triangle toward the
	 * scale and a taller rectangle behind the small digits that overlaps the first by offset.
	 */
	private void InitDigitsBackground() 
	{
		float offset = 2.5f * mLineWidth;
		float[] coords = new float[5 * 9];
		int[] counter = {0};
		if (mScaleOnLeft) {
			GLShape.addRectangle(coords, counter, mDigitsLeft, mDigitsLeft + mBigDigitsNum * mBigDigitWidth, 
					mCentreY - mBigDigitHeight / 2 - offset, mCentreY + mBigDigitHeight / 2 + offset);
			
			GLShape.AddTriangle(coords, counter, 1,
					mLeft + 1.8f * mLineWidth,
					mCentreY,
					mDigitsLeft,
					mCentreY - mBigDigitHeight / 2,
					mDigitsLeft,
					mCentreY + mBigDigitHeight /2);
			
			GLShape.addRectangle(coords, counter, mDigitsLeft + mBigDigitsNum * mBigDigitWidth - offset, mDigitsRight, 
					mCentreY - mSmallDigitHeight - offset, mCentreY + mSmallDigitHeight + offset);
		}
		else {
			GLShape.addRectangle(coords, counter, mDigitsLeft - offset, mDigitsLeft + (mBigDigitsNum +  mSmallDigitsNum) * mBigDigitWidth, 
					mCentreY - mBigDigitHeight / 2 - offset, mCentreY + mBigDigitHeight / 2 + offset);
			
			GLShape.AddTriangle(coords, counter, 1,
					mRight - 1.8f * mLineWidth,
					mCentreY,
					mDigitsRight,
					mCentreY - mBigDigitHeight / 2,
					mDigitsRight,
					mCentreY + mBigDigitHeight /2);
			
			GLShape.addRectangle(coords, counter, mDigitsLeft + mBigDigitsNum * mBigDigitWidth - offset, mDigitsRight + offset, 
					mCentreY - mSmallDigitHeight - offset, mCentreY + mSmallDigitHeight + offset);
		}
		
		mBigDigitBackground.makeFloatBufferFromTriangle(coords, counter[0]);
	}

	/**
	 * Two overlapping outline rectangles, mBottom..mSTop and mSBottom..mTop, which together trace
	 * the scale area and both info bars.
	 */
	private void InitContour() 
	{
		mFrameContour.clear ();
		float coord[] = new float[2 * 100];
		mFrameContour.addLineRectangle(coord, mLeft, mBottom, mRight, mSTop);
		mFrameContour.addLineRectangle(coord, mLeft, mSBottom, mRight, mTop);
		mFrameContour.makeFloatBuffer (coord);
	}

	/**
	 * Background covers only the scale area; the info bars get their own fill in InitInfoFill.
	 */
	private void InitBackground ()
	{	
		float[] vertices = new float[6 * 3];
		int[] count = {0};
		GLShape.addRectangle (vertices, count, mLeft, mRight, mSBottom, mSTop);
		mBackground.makeFloatBufferFromTriangle (vertices, count[0]);
	}
	
	/**
	 * Scrolls the scale so the current value sits on mCentreY, drawing each line with its label,
	 * then adds the AGL column for the altitude tape.
	 */
	public void DrawScale(GL10 gl, float alt)
	{	
		GLColor scale_color = FIFRenderer.getFrameColor();
		boolean noData = false;
		// The no-data marker still draws the lines, centred as for value 0, but with no labels.
		if (alt == -1000000) {
			alt = 0;
			noData = true;
		}
		float offset = mLineWidth;
		// Snaps down to a line value; the lines are then shifted by how far the real value is
		// above it.
		float altDisp = GetTruncValue (alt);
		//unit distance between two strip lines
		float unitDist = (mSTop - mSBottom) / 2 / mScaleLinesNum;
		
		//shift to the nearest lower scale line
		float rest = (altDisp - alt) / mScaleStep * unitDist;
		// Counts how many lines fit above and below centre after the shift, allowing a third of a
		// label height past the edge.
		int lineNumU = (int) ((mSTop - offset - mCentreY - rest + mOneScaleDigitHeightBig / 3) / unitDist);
		int lineNumL = (int) ((mCentreY + rest - mSBottom + offset + mOneScaleDigitHeightBig / 3) / unitDist);
		
		// The outer matrix carries the shift; the inner push lets the downward loop start again
		// from the shifted centre line.
		gl.glPushMatrix ();
		gl.glTranslatef(0, rest, 0);
		//lines and values upwards
		gl.glPushMatrix ();
		for (int i = 0; i <= lineNumU; ++i) {
			mScaleBarBig.drawLines (gl, 1, mLineWidth, scale_color.r, scale_color.g, scale_color.b, scale_color.a, false);
			if (!noData) {
				DrawScaleValue (gl, altDisp + i * mScaleStep);
			}
			gl.glTranslatef(0, unitDist, 0);
		}
		gl.glPopMatrix ();
		
		
		//lines and values downwards
		for (int i = 0; i < lineNumL; ++i) {
			gl.glTranslatef(0, -unitDist, 0);
			mScaleBarBig.drawLines (gl, 1, mLineWidth, scale_color.r, scale_color.g, scale_color.b, scale_color.a, false);
			if (!noData) {
				DrawScaleValue (gl, altDisp - (i + 1) * mScaleStep);
			}
		}
		
		gl.glPopMatrix ();
		
		if ( mType == ALTITUDE_STRIP) {
			//AGL
			if (!noData) {
				float agl = 0;
				if (AltitudeEngine.isBaroAvailableForAltitudeStrip()) {
					agl = AltitudeEngine.GetBaroAGL(NavigationEngine.getAltUnit());
				}
				else {
					agl = AltitudeEngine.GetGPSAGL(NavigationEngine.getAltUnit());
				}	
				if (agl != -1000000) {
					// Turns AGL into a fraction of half the scale height: with step 200 and 1.7
					// lines, AGL 170 gives 0.5 and the column top sits half a half-height below
					// centre.
					float posY = agl / (mScaleLinesNum * mScaleStep);
					// Below -1 the column is held at the top of the scale; at 1 or more the ground
					// is below the visible scale and nothing is drawn.
					if (posY < -1) {
						posY = -1;
					}
					if (posY < 1) {
						DrawAGLStrip (gl, mCentreY - posY * (mSTop - mCentreY));
					}
				}
			}
		}

	}

	/**
	 * Rounds toward zero to a multiple of mScaleStep, e.g. 1150 with step 200 gives 1000, and -150
	 * gives 0; the no-data marker passes through unchanged.
	 */
	private float GetTruncValue(float alt) 
	{
		if (alt == -1000000) {
			return -1000000;
		}
		return (int)(alt / mScaleStep) * mScaleStep;
	}
	
	/**
	 * A new shape is built on every call because the column height changes each frame; it runs
	 * from mBottom up to the given y.
	 */
	private void DrawAGLStrip(GL10 gl, float upper)
	{
		float[] buf = new float [6 * 3];
		int [] count = {0};
		GLShape shape = new GLShape (); 
		GLShape.addRectangle (buf, count, mLeft + mLineWidth / 2, 
				mLeft + mLineWidth / 2 + mAGLStripWidth,
				mBottom,
				upper);
		shape.makeFloatBufferFromTriangle (buf, count[0]);
		shape.drawFan(gl, 1, 0, 1, 1);
	}
	
	
	
	private void DrawScaleValue(GL10 gl, float altitude)
	{
		// Formats the magnitude zero-padded to the digit count; negative values use the same
		// characters and are only tinted 0.8 grey instead of white.
		altitude = CorrectMetricAltitude (altitude);
		//sign correction
		boolean minus = false;
		if (altitude < 0) {
			altitude = -altitude;
			minus = true;
		}
		String altString = String.format ("%0" + (int)(mBigDigitsNum + mSmallDigitsNum) + "d", (int) altitude);
	
		gl.glPushMatrix();
		gl.glEnable(GL10.GL_TEXTURE_2D); // Enable Texture Mapping
		for (int i = 0; i < mBigDigitsNum + mSmallDigitsNum; ++i) {
			// Each character selects a texture row: row index times 0.0625, with the window from
			// +0.03125 to +0.0625 above it.
			float num = GetNumberShift (altString.charAt (i)) * DIGIT_HEIGHT / BMP_HEIGHT;
			if (i < mBigDigitsNum) {
				mStripValuesBig.InitLabelTexture(SMALL_DIGIT_LEFT, SMALL_DIGIT_RIGHT, 
						0.03125f + num, num + 0.0625f);
				if (minus) {
					mStripValuesBig.Draw(gl, 0.8f, 0.8f, 0.8f, 1, textures[0]);
				}
				else {
					mStripValuesBig.Draw(gl, 1.0f, 1.0f, 1.0f, 1, textures[0]);
				}
				// Steps right by the width of the character just drawn so big and small characters
				// line up.
				gl.glTranslatef(mOneScaleDigitWidthBig, 0, 0);
			}
			else {
				mStripValuesSmall.InitLabelTexture(SMALL_DIGIT_LEFT, SMALL_DIGIT_RIGHT, 
						0.03125f + num, num + 0.0625f);
				if (minus){
					mStripValuesSmall.Draw(gl, 0.8f, 0.8f, 0.8f, 1, textures[0]);
				}
				else{
					mStripValuesSmall.Draw(gl, 1.0f, 1.0f, 1.0f, 1, textures[0]);
				}
				gl.glTranslatef(mOneScaleDigitWidthSmall, 0, 0);
			}
		}
		gl.glDisable(GL10.GL_TEXTURE_2D); //Disable Texture Mapping
		gl.glPopMatrix();
	}
	
	
	/**
	 * Returns the no-data marker for an unknown type, and for the speed tape when the speed source
	 * or speed unit matches none of the cases.
	 */
	private float GetValueToDisplay ()
	{
		float value = -1000000;
		if (mType == ALTITUDE_STRIP) {
			if (AltitudeEngine.isBaroAvailableForAltitudeStrip()) {
				value = AltitudeEngine.getBaroAlt(NavigationEngine.getAltUnit());
			}
			else {
				value = AltitudeEngine.getCorrectedAltitude(NavigationEngine.getAltUnit());
			}
		}
		else if (mType == SPEED_STRIP) {
			// Speed source 0 uses ground speed in the unit from getSpeedUnit; sources 1 and 2 use
			// getIAS and getTAS.
			switch (AltitudeEngine.getSpeedStripSpeed()) { 
				case 0:
					switch (NavigationEngine.getSpeedUnit()) {
						case 0:
         					value = NavigationEngine.gs_kt;
							break;
						case 1:
		 					value = NavigationEngine.gs_kmh;
							break;
						case 2:
		 					value = NavigationEngine.gs_mph;
							break;	 
					}
					break;
				case 1:
					value = AltitudeEngine.getIAS();
					break;
				case 2:
					value = AltitudeEngine.getTAS();
					break;	
			}
		}
		else {
			return -1000000;
		}
		return value;
	}
	
	
	
	/**
	 * Moves the bug by the same scale as the lines: (value - bug) / (mScaleLinesNum * mScaleStep)
	 * half-heights, e.g. 1200 against a bug of 1000 with 340 per half-height gives 0.588 downward.
	 */
	private void DrawBug (GL10 gl, float alt)
	{
		if (alt == -1000000) {
			return;
		}
		float value = 0;
		if (mType == ALTITUDE_STRIP) {
			if (!NavigationEngine.isAltBudDisplayed()) {
				return;
			}
			value = alt - NavigationEngine.getAltBug();
			value = value / (mScaleLinesNum * mScaleStep);
		}
		else if (mType == SPEED_STRIP) {
			if (!NavigationEngine.isSpeedBugDisplayed()) {
				return;
			}
			value = alt - NavigationEngine.getSpeedBug();
			value = value / (mScaleLinesNum * mScaleStep);
		}
		else {
			return;
		}
		
		// The bug is drawn only while strictly inside the visible half-height above or below
		// centre.
		if (value <= -1) {
			return;
		}
		if (value >= 1) {
			return;
		}
		
		gl.glPushMatrix();
		gl.glTranslatef(0, value * (mCentreY - mSTop), 0);
		mBug.draw(gl, 0, 1, 1,1);
		gl.glPopMatrix();
	}

	public static void loadGLTexture(GL10 gl, Context context) 
	{
		// loading texture OpenGL
		FIFRenderer.loadGlTexture(gl, context, R.drawable.analog1, textures);
	}
	
	public void onSurfaceCreated(GL10 gl) 
	{
	}

	/**
	 * The touch area is registered with the rectangle as passed in, before the width is clamped.
	 */
	public void OnSurfaceChanged (float left, float right, float top, float bottom, float lineWidth)
	{	 		
		mLeft = left;
		mRight = right;
		mTop = top;
		mBottom = bottom;
		mLineWidth = lineWidth;
		
		if (mType == ALTITUDE_STRIP) {
			mScaleOnLeft = true;
			mEventID = mTouchEngine.addEvent(left, right, bottom, top, 11);
			// Narrows the altitude tape to height / 3.5, keeping its left edge; the speed tape
			// below is narrowed to height / 3.8 keeping its right edge.
			float width = (top - bottom) / 3.5f;
			if (mRight - mLeft > width) {
				mRight = mLeft + width; 
			}
		}
		else if (mType == SPEED_STRIP) {
			mScaleOnLeft = false;	
			mEventID = mTouchEngine.addEvent(left, right, bottom, top, 37);	
			float width = (top - bottom) / 3.8f;
			if (mRight - mLeft > width) {
				mLeft = mRight - width; 
			}
		}
		// Sizes are derived before shapes are built, and drawing is enabled only after both.
		CountBaseSizes ();
		InitShapes ();
		mEnableDraw = true;
	}	
	
	/**
	 * Derives every layout size from the stored rectangle and the current unit settings, so it
	 * must be rerun whenever they change.
	 */
	public void CountBaseSizes ()
	{
		mWidth = mRight - mLeft;
		if (mType == ALTITUDE_STRIP) {
			// Info bar height follows the width: an altitude tape 100 wide gets 100 * 64 / 40 / 6
			// = 26.7 and a speed tape gets 100 * 64 / 40 / 5 = 32.
			mInfoHeight = mWidth * DIGIT_HEIGHT / DIGIT_WIDTH / 6;	
		}
		else {
			mInfoHeight = mWidth * DIGIT_HEIGHT / DIGIT_WIDTH / 5;
		}
		mSTop = mTop - mInfoHeight;
		mSBottom = mBottom + mInfoHeight;
		mCentreY = mSTop - (mSTop - mSBottom) / 2;
		mBigBarWidth = mWidth / 8;
		
		if (mType == ALTITUDE_STRIP) {
			mScaleLinesNum = 1.7f;
			mAGLStripWidth = mWidth / 10;
			mDigitsLeft = mLeft + mWidth * 0.17f;
			mDigitsRight = mRight - mLineWidth;
			
			if (NavigationEngine.getAltUnit() != 0) {
				mScaleStep = 50;
				mBigDigitsNum = 2;
				mSmallDigitsNum = 2;
			}
			else {
				mScaleStep = 200;
				mBigDigitsNum = 3;
				mSmallDigitsNum = 2;
			}
			float smallDigitFactor = 0.8f;
			// Small digits count as 0.8 of a big one: 3 + 2 * 0.8 = 4.6 slots, so a 81-wide
			// readout gives big digits 17.6 wide and small ones 14.1, heights times 1.6.
			float virtualDigitNum = mBigDigitsNum + mSmallDigitsNum * smallDigitFactor;  
			
			mBigDigitWidth = (1 / virtualDigitNum) * (mDigitsRight - mDigitsLeft);
			mSmallDigitWidth = (smallDigitFactor / virtualDigitNum) * (mDigitsRight - mDigitsLeft);
			mBigDigitHeight = mBigDigitWidth * DIGIT_HEIGHT / DIGIT_WIDTH;
			mSmallDigitHeight = mSmallDigitWidth * DIGIT_HEIGHT / DIGIT_WIDTH;
		}
		else if (mType == SPEED_STRIP) {
			mScaleLinesNum = 1.7f;
			mDigitsLeft = mLeft + 3 * mLineWidth;
			mDigitsRight = mRight - mWidth * 0.18f - 1.5f  * mLineWidth;
			
			if (NavigationEngine.getSpeedUnit() == 1) {
				mScaleStep = 20;
			}
			mScaleStep = 10;
			
			mBigDigitsNum = 2;
			mSmallDigitsNum = 1;
			// The speed readout splits its width into three equal slots, two big digits and one
			// small.
			mBigDigitWidth = (mDigitsRight - mDigitsLeft) / 3;
			mSmallDigitWidth = (mDigitsRight - mDigitsLeft) / 3;
			mBigDigitHeight = mBigDigitWidth * DIGIT_HEIGHT / DIGIT_WIDTH;
			mSmallDigitHeight = mSmallDigitWidth * DIGIT_HEIGHT / DIGIT_WIDTH;
		}
	}
	
	/**
	 * Draw order matters: background, scale, readout box, bug, then the info-bar fill covers
	 * anything that spilled into the bars, and the contour is drawn last on top.
	 */
	public void draw(GL10 gl) 
	{	
		if (!mEnableDraw) {
			return;
		}
		
		GLColor scale_color = FIFRenderer.getFrameColor();	
		//altitude or sppeed
		float alt = GetValueToDisplay ();
		// The readout uses the four-digit wrapped value, while the scale and bug use the raw
		// value.
		float altToDisplay = CorrectMetricAltitude (alt);
		
		gl.glPushMatrix();
		// A tap on this tape's touch area replaces the usual background with a fixed highlight
		// colour.
		if (mEventID == TouchEventEngine.getTappedID()) {
			mBackground.draw(gl, 0.96484375f, 0.78125f, 0.11328125f, 1);
		}
		else {
			if (mBackgroundLevel != 0) {
				setBackgroundColor(gl);
				mBackground.draw (gl);
			}
		}
		
		DrawScale (gl, alt);

		mBigDigitBackground.draw (gl, 0, 0, 0,1);
		mBigDigitOutline.DrawLinesPixelSize(gl, 3, 1, 1, 1, 1, 1, false);
		DrawBug (gl, alt);
		
		if (mBackgroundLevel != 0) {
			setBackgroundColor(gl);
			mInfoFill.draw(gl);
		}
		
		gl.glEnable(GL10.GL_BLEND);
        // Blending with GL_ONE and GL_ONE_MINUS_SRC_ALPHA is enabled only around the textured
        // glyphs.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
        DrawDigits (gl, altToDisplay);
        DrawBottomInfo (gl);
        DrawTopInfo (gl);
        
        gl.glDisable(GL10.GL_BLEND);
        
        mFrameContour.drawLines (gl, 1, mLineWidth, scale_color.r, scale_color.g, scale_color.b, scale_color.a, false);
				
        gl.glPopMatrix();
	}
	

	
	/**
	 * Sets the current GL colour before the shape draw calls that take no colour: dark blue when
	 * baro altitude or speed source 1 or 2 is used, grey otherwise.
	 */
	public void setBackgroundColor(GL10 gl) 
	{
		if (mType == ALTITUDE_STRIP) {
			if (AltitudeEngine.isBaroAvailableForAltitudeStrip()) {
				gl.glColor4f(0, 0, 0.4f, 1);
			}
			else {
				gl.glColor4f(FILL_COLOR_R, FILL_COLOR_G, FILL_COLOR_B, 1);
			}
		}
		else {
			//SPEED_STRIP
			switch (AltitudeEngine.getSpeedStripSpeed()) { 
				case 0:
					gl.glColor4f(FILL_COLOR_R, FILL_COLOR_G, FILL_COLOR_B, 1);
					break;
				case 1:
					gl.glColor4f(0, 0, 0.4f, 1);
					break;
				case 2:
					gl.glColor4f(0, 0, 0.4f, 1);
					break;	
				default:
					gl.glColor4f(FILL_COLOR_R, FILL_COLOR_G, FILL_COLOR_B, 1);
			}		
		}
	}

	private void DrawTopInfo(GL10 gl) 
	{
		if (mType == ALTITUDE_STRIP) {
			if (NavigationEngine.isAltBudDisplayed()) {
				float altBug = NavigationEngine.getAltBug();
				// Adding 0.5 before the int cast rounds non-negative bug values to the nearest
				// whole number.
				DrawStringInfo(gl, false, String.format ("%0" + (int)(mBigDigitsNum + mSmallDigitsNum) + "d", (int)(altBug + 0.5f)));
			}
			else {
				gl.glEnable(GL10.GL_TEXTURE_2D); // Enable Texture
				// Mapping
				switch (NavigationEngine.getAltUnit()) {
				case 0:
					mTopInfo.InitLabelTexture(DOUBLE_DIGIT_LEFT, DOUBLE_DIGIT_RIGHT, 0.48125f, 0.5f);
					break;
				default:
					mTopInfo.InitLabelTexture(DOUBLE_DIGIT_LEFT, DOUBLE_DIGIT_RIGHT, 0.5125f, 0.53125f);
				}
				mTopInfo.Draw(gl, 1.0f, 1.0f, 1.0f, 1, textures[0]);
				gl.glDisable(GL10.GL_TEXTURE_2D); // Disable Texture Mapping
			}
		}
		
		if (mType == SPEED_STRIP) {
			if (NavigationEngine.isSpeedBugDisplayed()) {
				float speedBug = NavigationEngine.getSpeedBug();
				DrawStringInfo(gl, false, String.format ("%0" + (int)(mBigDigitsNum + mSmallDigitsNum) + "d", (int)(speedBug + 0.5f)));
			}
			else {
				gl.glEnable(GL10.GL_TEXTURE_2D); // Enable Texture
				// Mapping
				switch (NavigationEngine.getSpeedUnit()) {
				case 0:
					mTopInfo.InitLabelTexture(DOUBLE_DIGIT_LEFT, DOUBLE_DIGIT_RIGHT, 0.3875f, 0.40625f);
					break;
				case 1:
					mTopInfo.InitLabelTexture(DOUBLE_DIGIT_LEFT, DOUBLE_DIGIT_RIGHT, 0.41875f, 0.4375f);
					break;
				case 2:
					mTopInfo.InitLabelTexture(DOUBLE_DIGIT_LEFT, DOUBLE_DIGIT_RIGHT, 0.45f, 0.46875f);
					break;		
				default:
					// An unknown speed unit draws no label.
					return;
				}
				mTopInfo.Draw(gl, 1.0f, 1.0f, 1.0f, 1, textures[0]);
				gl.glDisable(GL10.GL_TEXTURE_2D); // Disable Texture Mapping
			}
		}
	}

	private void DrawBottomInfo(GL10 gl) 
	{
		gl.glEnable(GL10.GL_TEXTURE_2D); // Enable Texture Mapping
		if (mType == ALTITUDE_STRIP) {
			// The altitude tape shows the QNH string; DrawStringInfo draws it in cyan.
			DrawStringInfo(gl, true, AltitudeEngine.GetQNHString (AltitudeEngine.mPressureUnit));
		}
		else {
			// The speed tape's bottom label depends on the speed source; sources 1 and 2 are
			// tinted cyan, any other is white.
			switch (AltitudeEngine.getSpeedStripSpeed()) {
			case 1:
				mBottomInfo.InitLabelTexture(DOUBLE_DIGIT_LEFT, DOUBLE_DIGIT_RIGHT, 0.54375f, 0.5625f);
				mBottomInfo.Draw(gl, 0.0f, 1.0f, 1.0f, 1, textures[0]);
				break;
			case 2:
				mBottomInfo.InitLabelTexture(DOUBLE_DIGIT_LEFT, DOUBLE_DIGIT_RIGHT, 0.575f, 0.59375f);
				mBottomInfo.Draw(gl, 0.0f, 1.0f, 1.0f, 1, textures[0]);
				break;
				default:
					mBottomInfo.InitLabelTexture(DOUBLE_DIGIT_LEFT, DOUBLE_DIGIT_RIGHT, 0.35625f, 0.375f);
					mBottomInfo.Draw(gl, 1.0f, 1.0f, 1.0f, 1, textures[0]);
			}
			
		}
		gl.glDisable(GL10.GL_TEXTURE_2D); // Disable Texture Mapping
	}

	/**
	 * Centres the string in the bar: the first shift moves the right-anchored frame left by
	 * (mWidth - length * mNumInfoWidth) / 2, then characters are drawn from last to first stepping
	 * left.
	 */
	private void DrawStringInfo(GL10 gl, boolean bottom, String aValue) 
	{	
		float Y = 0;
		if (!bottom) {
			// For the top bar the frame is lifted from the bottom bar by mSTop - mBottom.
			Y = mSTop - mBottom;
		}
		
		gl.glPushMatrix();
		gl.glTranslatef((mNumInfoWidth * aValue.length() - mWidth) / 2, Y,0);
		gl.glEnable(GL10.GL_TEXTURE_2D); // Enable Texture Mapping
		for (int i = aValue.length() - 1; i >= 0; --i) {
			float num = GetNumberShift (aValue.charAt(i)) * DIGIT_HEIGHT / BMP_HEIGHT;	
			mNumInfo.InitLabelTexture(SMALL_DIGIT_LEFT, SMALL_DIGIT_RIGHT, 
					0.03125f + num, 
					num + 0.0625f);
			if (bottom) {
				mNumInfo.Draw(gl, 0.0f, 1.0f, 1.0f, 1, textures[0]);
			}
			else {
				mNumInfo.Draw(gl, 1.0f, 1.0f, 1.0f, 1, textures[0]);
			}
			gl.glTranslatef(-mNumInfoWidth, 0,0);
		}
		gl.glDisable(GL10.GL_TEXTURE_2D); // Disable Texture Mapping
		gl.glPopMatrix();
	}

	/**
	 * Formats the rolled value and draws its leading mBigDigitsNum characters as big digits; the
	 * small drum is drawn from the numeric value, not the string.
	 */
	private void DrawDigits(GL10 gl, float altToDisplay) 
	{
		float truncValue = GetValueForView (altToDisplay);
		String altString = String.format ("%0" + (int)(mBigDigitsNum + mSmallDigitsNum) + "d", (int) truncValue);
		// The format always pads to at least the digit count, so this guard passes; longer
		// strings, such as the no-data marker, are used by their first characters only.
		if (altString.length() < mBigDigitsNum + mSmallDigitsNum) {
			return;
		}
		gl.glEnable(GL10.GL_TEXTURE_2D); // Enable Texture Mapping
		gl.glPushMatrix();
	
		for (int i = 0; i < mBigDigitsNum; ++i) {
			DrawBigDigit (gl, i, altString.charAt(i), truncValue);
			gl.glTranslatef(mBigDigitWidth, 0,0);
		}
		gl.glPopMatrix();
		
		DrawSmallDigits (gl, truncValue);
		gl.glDisable(GL10.GL_TEXTURE_2D); // Disable Texture Mapping
	}

	/**
	 * Scrolls the small drum in proportion to the remainder; with one digit and value 123, num =
	 * 0.78125 - 0.3 * 0.625 = 0.59375 and the window is 0.53125 to 0.65625.
	 */
	private void DrawSmallDigits(GL10 gl, float alt) 
	{
		if (alt != -1000000) {
			if (mSmallDigitsNum == 1) {
				float num = 0.78125f - (alt % 10) / 10 * 0.625f;
				mSmallDigit.InitLabelTexture(BIG_DIGIT_LEFT, BIG_DIGIT_RIGHT, num - 0.0625f, num + 0.0625f);
			} 
			else{
				// With two digits and value 1250, num = 0.234375 - 0.5 * 0.15625 = 0.15625 and the
				// window is 0.125 to 0.1875; Java's remainder keeps the sign of negative values.
				float num = 0.234375f - (alt % 100) / 100 * 0.15625f;
				mSmallDigit.InitLabelTexture(DOUBLE_DIGIT_LEFT, DOUBLE_DIGIT_RIGHT, num - 0.03125f, num + 0.03125f);
			}
			mSmallDigit.Draw(gl,1.0f, 1.0f, 1.0f, 1, textures[0]);
		}
		else {
			if (mSmallDigitsNum == 1) {
				mSmallDigit.InitLabelTexture(BIG_DIGIT_LEFT, BIG_DIGIT_RIGHT, 0.9375f, 1.0f);
			} 
			else{
				mSmallDigit.InitLabelTexture(DOUBLE_DIGIT_LEFT, DOUBLE_DIGIT_RIGHT, 0.9375f, 1.0f);
			}
			// With no data, a fixed texture cell is drawn tinted red.
			mSmallDigit.Draw(gl,1.0f, 0.0f, 0,1,textures[0]);
		}
	}


	private void DrawBigDigit(GL10 gl, int pos, char num_char, float alt) 
	{
		if (alt != -1000000) {
			// Big digits use their own row order: '0' maps to row 12 (0.75 to 0.8125) and '9' to
			// row 3 (0.1875 to 0.25).
			float num  = 12 - (num_char - '0');
			mBigDigit.InitLabelTexture(BIG_DIGIT_LEFT, BIG_DIGIT_RIGHT, num * DIGIT_HEIGHT / BMP_HEIGHT, (num + 1) * DIGIT_HEIGHT / BMP_HEIGHT);
			mBigDigit.Draw(gl, 1.0f, 1.0f, 1.0f, 1, textures[0]);
		}	else{
			mBigDigit.InitLabelTexture(BIG_DIGIT_LEFT, BIG_DIGIT_RIGHT, 0.9375f, 1.0f);
			mBigDigit.Draw(gl,1.0f, 0.0f, 0,1,textures[0]);
		}
		
	}
	
	/**
	 * Moves the leading digits to the next value just before the small drum finishes its turn:
	 * with one small digit, 129.7 has remainder 9.7 and 0.97 > 0.96, so it returns 139.7 and the
	 * big digits read 13.
	 */
	private float GetValueForView (float value) 
	{
		switch ((int) mSmallDigitsNum) {
		case 1:
			float tenth = 10;
			float truncValue = (float) (int) (value / tenth);
			float smallValue = value - truncValue * tenth;
			
			if (smallValue / tenth > 0.96f) {
				truncValue += 1;
			}
			return truncValue * tenth + smallValue;

		// With two small digits the threshold is 0.94: 1296 has remainder 96 and returns 1396, so
		// the big digits read 013 while the drum still shows 96.
		case 2:
			float hundreth = 100;
			truncValue = (float) (int) (value / hundreth);
			smallValue = value  - truncValue * hundreth;
			
			if (smallValue / hundreth > 0.94f) {
				truncValue += 1;
			}
			return truncValue * hundreth + smallValue;
		}
		
		// Any other small-digit count gives the no-data marker, which the draw methods show as the
		// red cell.
		return -1000000;
	}


	
	/**
	 * Maps a character to a texture row index: '9' is 0 up to '0' at 9, '-' is 10, '.' and ',' are
	 * 11, anything else 12; callers multiply by 0.0625, so '3' gives row 6 at 0.375.
	 */
	private int GetNumberShift(char char_value) 
	{
		char num;
		switch (char_value){
		case '0':
			num = 9;
			break;
		case '1':
			num = 8;
			break;
		case '2':
			num = 7;
			break;
		case '3':
			num = 6;
			break;
		case '4':
			num = 5;
			break;
		case '5':
			num = 4;
			break;
		case '6':
			num = 3;
			break;
		case '7':
			num = 2;
			break;
		case '8':
			num = 1;
			break;
		case '9':
			num = 0;
			break;
		case '-':
			num = 10;
			break;
		case '.':
			num = 11;
			break;
		case ',':
			num = 11;
			break;
		default:
			num = 12;
		}		
		return num;
	}
}
