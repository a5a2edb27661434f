/*
 * Draws a vertical moving-tape indicator with OpenGL ES 1.x: the altitude strip or the speed
 * strip, chosen by the type passed to the constructor. OnSurfaceChanged fixes the strip rectangle
 * and registers a touch area. CountBaseSizes and InitShapes then derive every layout size and
 * build the static geometry, and Draw does nothing until that has happened. Each Draw reads the
 * current value from the engines and scrolls tick marks and labels by translating one tick shape.
 * It shows the value in a digit window whose trailing digits roll continuously. All glyphs are
 * regions of one texture atlas whose ID is held in the static textures array and loaded by
 * LoadGLTexture.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLAnalog {

	/**
	 * Static, so one texture ID is shared by every instance; each textured Draw call passes
	 * textures[0], and LoadGLTexture fills it through FIFRenderer.LoadGLTexture.
	 */
	public static int textures[] = new int[1];

	/**
	 * Stays false until OnSurfaceChanged has computed sizes and built shapes; Draw returns at once
	 * while it is false, so nothing is drawn with unset geometry.
	 */
	public boolean mEnableDraw = false;

	/**
	 * Row indices into the atlas, counted in DIGIT_HEIGHT rows: texture v = row * 64 / 1024, so
	 * row 12 begins at 0.75 and row 15 at 0.9375.
	 */
	public static final float ZERO_Y_SHIFT = 12;
	public static final float MINUS_Y_SHIFT = 15;
	public static final float M_ZERO_Y_SHIFT = 7;
	/**
	 * Glyph and atlas sizes in pixels; the 64/40 and 32/20 ratios (both 1.6) turn a digit width
	 * into its height, and dividing by BMP_HEIGHT or BMP_WIDTH turns pixels into texture
	 * coordinates.
	 */
	public static final float DIGIT_HEIGHT = 64;
	public static final float DIGIT_WIDTH = 40;
	public static final float BMP_HEIGHT = 1024;
	public static final float BMP_WIDTH = 128;
	public static final float M_DIGIT_HEIGHT = 32;
	public static final float M_DIGIT_WIDTH = 20;
	/**
	 * Texture column bounds as fractions of the 128-pixel atlas width, e.g. BIG_DIGIT_RIGHT = 50 /
	 * 128 = 0.390625; the small column starts at 47, three pixels inside the big column.
	 */
	public static final float BIG_DIGIT_LEFT = 0;
	public static final float BIG_DIGIT_RIGHT = 50 / BMP_WIDTH;
	public static final float SMALL_DIGIT_LEFT = 47 / BMP_WIDTH;
	public static final float SMALL_DIGIT_RIGHT = 73 / BMP_WIDTH;
	public static final float DOUBLE_DIGIT_LEFT = 75 / BMP_WIDTH;
	public static final float DOUBLE_DIGIT_RIGHT = 128 / BMP_WIDTH;
	public static final float BUG_COLOR_R = 0.f, BUG_COLOR_G = 1.f,
			BUG_COLOR_B = 1.f;
	public static final float FILL_COLOR_R = 0.2f, FILL_COLOR_G = 0.2f,
			FILL_COLOR_B = 0.2f;

	public static GLColor BUG_COLOR = new GLColor(BUG_COLOR_R, BUG_COLOR_G,
			BUG_COLOR_B, 1.f);

	public static final int NONE_INDICATOR = 0;
	public static final int ALTITUDE_STRIP = 1;
	public static final int SPEED_STRIP = 2;

	private TouchEventEngine mTouchEngine;
	/**
	 * ID returned by TouchEventEngine.AddEvent, -1 until OnSurfaceChanged registers the area; Draw
	 * compares it with the tapped ID to highlight the strip.
	 */
	private int mEventID = -1;

	private int mType = NONE_INDICATOR;

	private boolean mScaleOnLeft = true;
	/**
	 * Value units between adjacent ticks, and how many tick spacings fit between the centre line
	 * and the top or bottom of the scale area; step * lines is the half-range shown, e.g. 200 *
	 * 1.7 = 340.
	 */
	private float mScaleStep = 1;
	private float mScaleLinesNum = 3.5f;

	/**
	 * Strip bounds in GL units: mTop and mBottom are the outer edges, mSTop and mSBottom the edges
	 * of the scale area between the top and bottom info bands, each band mInfoHeight tall.
	 */
	private float mLeft, mRight, mTop, mSTop, mSBottom, mBottom;

	private float mInfoHeight = 0;
	private float mBigDigitsNum = 3; // normally 3 digits, [m] is special: 2
										// digits
	private float mSmallDigitsNum = 2;
	private float mBigDigitWidth = 0, mBigDigitHeight = 0;
	private float mSmallDigitWidth = 0, mSmallDigitHeight = 0;
	private float mDigitsLeft = 0, mDigitsRight = 0;
	private float mBigBarWidth = 0;
	private float mOneScaleDigitWidthBig = 0, mOneScaleDigitHeightBig = 0;
	private float mOneScaleDigitWidthSmall = 0, mOneScaleDigitHeightSmall = 0;
	private float mNumInfoWidth = 0;
	private float mAGLStripWidth = 0;

	private float mLineWidth = 0;
	private float mCentreY = 0;
	private float mWidth = 0;

	public float mBackgroundLevel = 0.3f;

	private GLShape mBackground = new GLShape();
	private GLShape mBigDigitBackground = new GLShape();
	private GLShape mBigDigitOutline = new GLShape();

	private GLShape mFrameContour = new GLShape();
	private GLShape mScaleBarBig = new GLShape();
	private GLShape mInfoFill = new GLShape();
	private GLShape mBug = new GLShape();

	private GLTextureShape mBigDigit = new GLTextureShape();
	private GLTextureShape mSmallDigit = new GLTextureShape();
	private GLTextureShape mStripValuesBig = new GLTextureShape();
	private GLTextureShape mStripValuesSmall = new GLTextureShape();
	private GLTextureShape mBottomInfo = new GLTextureShape();
	private GLTextureShape mTopInfo = new GLTextureShape();
	private GLTextureShape mNumInfo = new GLTextureShape();

	/**
	 * Only stores its arguments; no geometry exists until OnSurfaceChanged. Resetting the static
	 * textures[0] here clears the texture ID for every instance, so LoadGLTexture has to run after
	 * the last instance is constructed.
	 */
	public OpenGLAnalog(Context ctx, TouchEventEngine aTouchEngine, int aType) {
		mTouchEngine = aTouchEngine;
		mType = aType;

		textures[0] = -1;
	}

	public void onSurfaceCreated(GL10 gl) {

	}

	/**
	 * Takes the rectangle offered by the caller and narrows it to a height-based maximum width;
	 * then the layout is rebuilt in a fixed order: bounds, CountBaseSizes, InitShapes, and only
	 * then mEnableDraw.
	 */
	public void OnSurfaceChanged(float aLeft, float aRight, float aTop,
			float aBottom, float aLineWidth) {

		mLeft = aLeft;
		mRight = aRight;
		mTop = aTop;
		mBottom = aBottom;
		mLineWidth = aLineWidth;

		switch (mType) {
		// The touch area is registered with the full rectangle passed in, before the narrowing
		// below.
		case ALTITUDE_STRIP:
			mScaleOnLeft = true;
			//add TouchEvent
			mEventID = mTouchEngine.AddEvent(mLeft, mRight, mBottom, mTop, 11);

			// Caps the width at height / 3.5 and keeps the left edge: with aTop - aBottom = 350
			// and 200 offered, mRight becomes mLeft + 100.
			float width = (aTop - aBottom) / 3.5f;
			if (mRight - mLeft > width)
				mRight = mLeft + width;
			break;
		case SPEED_STRIP:
			mScaleOnLeft = false;
			//add TouchEvent
			mEventID = mTouchEngine.AddEvent(mLeft, mRight, mBottom, mTop, 37);

			// The speed strip caps at height / 3.8 and keeps the right edge instead, moving mLeft;
			// a 380-unit height allows at most 100.
			width = (aTop - aBottom) / 3.8f;
			if (mRight - mLeft > width)
				mLeft = mRight - width;
			break;
		default:
			break;
		}
		CountBaseSizes();
		InitShapes();
		mEnableDraw = true;
	}

	/**
	 * Returns the right edge after OnSurfaceChanged's narrowing, which can differ from the aRight
	 * passed in.
	 */
	public float GetRight() {
		return mRight;
	}

	/**
	 * Derives all layout sizes from the bounds and the current unit settings; InitShapes and the
	 * draw methods read these fields, so this has to run again before InitShapes whenever the
	 * bounds or units change.
	 */
	public void CountBaseSizes() {
		mWidth = mRight - mLeft;
		// Info band height is a fraction of a digit-shaped height: for mWidth 100, 100 * 64 / 40 =
		// 160, divided by 6 gives about 26.7 for altitude and by 5 gives 32 for speed.
		if (mType == ALTITUDE_STRIP)
			mInfoHeight = mWidth * DIGIT_HEIGHT / DIGIT_WIDTH / 6;
		else
			mInfoHeight = mWidth * DIGIT_HEIGHT / DIGIT_WIDTH / 5;
		mSTop = mTop - mInfoHeight;
		mSBottom = mBottom + mInfoHeight;
		// mCentreY is the midpoint of the scale area, where the current value sits and where the
		// digit window, tick shape and bug are built.
		mCentreY = mSTop - (mSTop - mSBottom) / 2;

		// Tick length, 12.5 for mWidth 100; InitScaleBars and InitStripValue both use it.
		mBigBarWidth = mWidth / 8;

		if (mType == ALTITUDE_STRIP) {

			// Digits start 17% into the width, leaving room on the left for the ticks, bug and
			// pointer; the right end stops one line width short of the frame.
			mScaleLinesNum = 1.7f;
			mAGLStripWidth = mWidth / 10;
			mDigitsLeft = mLeft + 0.17f * mWidth;
			mDigitsRight = mRight - mLineWidth;

			// Unit 0 gives 200 per tick with 3 large and 2 rolling digits; any other unit gives 50
			// per tick with 2 and 2.
			switch (NavigationEngine.getAltUnit()) {
			case 0:
				mScaleStep = 200;
				mBigDigitsNum = 3;
				mSmallDigitsNum = 2;
				break;
			default:
				mScaleStep = 50;
				mBigDigitsNum = 2;
				mSmallDigitsNum = 2;
				break;
			}

			// Splits the digit span so rolling digits are 0.8 of a big digit: with 3 + 2 digits
			// total = 3 + 1.6 = 4.6, so for a span of 80 a big digit is 80 / 4.6 ≈ 17.4 wide and a
			// small one ≈ 13.9; heights are widths times 1.6.
			float small_corr = 0.8f;
			float total = mBigDigitsNum + mSmallDigitsNum * small_corr;
			mBigDigitWidth = 1 / total * (mDigitsRight - mDigitsLeft);
			mSmallDigitWidth = small_corr / total * (mDigitsRight - mDigitsLeft);
			mBigDigitHeight = mBigDigitWidth * DIGIT_HEIGHT / DIGIT_WIDTH;
			mSmallDigitHeight = mSmallDigitWidth * DIGIT_HEIGHT / DIGIT_WIDTH;

		} else if (mType == SPEED_STRIP) {
			// Speed digits sit between a left margin of three line widths and a right margin of
			// 18% of the width plus 1.5 line widths, which leaves room for the ticks on the right.
			mScaleLinesNum = 1.7f;
			mDigitsLeft = mLeft + 3 * mLineWidth;
			mDigitsRight = mRight - 0.18f * mWidth - 1.5f * mLineWidth;

			switch (NavigationEngine.getSpeedUnit()) {
			case 1:
				mScaleStep = 20;
				break;
			default:
			}

			mScaleStep = 10;
			mBigDigitsNum = 2;
			mSmallDigitsNum = 1;
		
			// Two big digits and one rolling digit share the span in equal thirds.
			mBigDigitWidth = (mDigitsRight - mDigitsLeft) / 3;
			mSmallDigitWidth = (mDigitsRight - mDigitsLeft) / 3;
			mBigDigitHeight = mBigDigitWidth * DIGIT_HEIGHT / DIGIT_WIDTH;
			mSmallDigitHeight = mSmallDigitWidth * DIGIT_HEIGHT / DIGIT_WIDTH;
		}
	}

	/**
	 * Rebuilds every shape from the sizes CountBaseSizes set; the textured quads are cleared
	 * before their frames are set again below.
	 */
	public void InitShapes() {
		mBigDigit.Clear();
		mSmallDigit.Clear();
		mBottomInfo.Clear();
		mTopInfo.Clear();
		mStripValuesBig.Clear();
		mStripValuesSmall.Clear();
		mNumInfo.Clear();

		InitBackground();
		InitContour();

		InitDigitsBackground();
		InitDigitsOutline();
		InitBug();
		InitScaleBars();
		InitStripValue();
		InitInfoFill();

		// One big-digit quad, a single digit wide and centred on mCentreY; DrawDigits moves it
		// right with glTranslatef for each big digit instead of building one quad per digit.
		mBigDigit.InitFrameTriangles(mDigitsLeft, mDigitsLeft + mBigDigitWidth,
				mCentreY - mBigDigitHeight / 2,
				mCentreY + mBigDigitHeight / 2);
		// The rolling-digit quad spans from the end of the big digits to mDigitsRight and is twice
		// mSmallDigitHeight tall, because DrawSmallDigits maps a texture window two rows high so
		// neighbouring digits show above and below.
		mSmallDigit.InitFrameTriangles(mDigitsLeft + mBigDigitsNum * mBigDigitWidth,
				mDigitsRight, mCentreY - mSmallDigitHeight, mCentreY
						+ mSmallDigitHeight);

		// Label quads for the bottom and top info bands, inset by one line width inside each band.
		mBottomInfo.InitFrameTriangles(mLeft + mLineWidth, mRight - mLineWidth,
				mSBottom - mInfoHeight + mLineWidth, mSBottom - mLineWidth);
		mTopInfo.InitFrameTriangles(mLeft + mLineWidth, mRight - mLineWidth,
				mTop - mInfoHeight + mLineWidth, mTop - mLineWidth);

		// Width of one info-string character, from the band height at the 40/64 glyph ratio: a
		// band 32 tall gives 20. The quad sits at the right end of the bottom band; DrawStringInfo
		// shifts it per character and up to the top band.
		mNumInfoWidth = (mTop - mSTop) * DIGIT_WIDTH / DIGIT_HEIGHT;
		mNumInfo.InitFrameTriangles(mRight - mNumInfoWidth, mRight, mBottom
				+ mLineWidth, mSBottom - mLineWidth);
	}

	/**
	 * Sizes the tick labels and places their quads at the first digit position on the centre line,
	 * in a column running from just past the ticks to near the opposite edge.
	 */
	private void InitStripValue() {
		float start, end;
		if (mScaleOnLeft) {
			start = mLeft + mBigBarWidth + 1.5f * mLineWidth;
			end = mRight - mLineWidth * 3;
		} else {
			start = mLeft + 4 * mLineWidth;
			end = mRight - mBigBarWidth - 2.5f * mLineWidth;
		}

		// With more than 3 digits the leading label digits are 1.3 times wider than the trailing
		// ones; with 3 or fewer all are equal. For 3 + 2 digits scale_total = 3 * 1.3 + 2 = 5.9,
		// so a leading digit gets 1.3 / 5.9 of the column and a trailing one 1 / 5.9.
		float small_corr = 1.3f;

		if (mBigDigitsNum + mSmallDigitsNum <= 3)
			small_corr = 1;
		
		float scale_width = end - start;

		float scale_total = mBigDigitsNum * small_corr + mSmallDigitsNum;
		mOneScaleDigitWidthBig = small_corr * (scale_width / scale_total);
		mOneScaleDigitWidthSmall = scale_width / scale_total;

		mOneScaleDigitHeightBig = mOneScaleDigitWidthBig * M_DIGIT_HEIGHT / M_DIGIT_WIDTH;
		mOneScaleDigitHeightSmall = mOneScaleDigitWidthSmall * M_DIGIT_HEIGHT / M_DIGIT_WIDTH;

		// Both quads start at the same x; DrawScaleValue moves right after each digit and
		// DrawScale moves vertically to each tick.
		mStripValuesBig.InitFrameTriangles(start, start + mOneScaleDigitWidthBig,
				mCentreY - mOneScaleDigitHeightBig / 2, mCentreY + mOneScaleDigitHeightBig / 2);
		mStripValuesSmall.InitFrameTriangles(start, start + mOneScaleDigitWidthSmall,
				mCentreY - mOneScaleDigitHeightSmall / 2, mCentreY + mOneScaleDigitHeightSmall / 2);
	}

	/**
	 * A single horizontal tick on the centre line from the scale-side edge inward by mBigBarWidth;
	 * DrawScale redraws this one shape at every tick position through translations.
	 */
	private void InitScaleBars() {
		mScaleBarBig.Clear();
		float vertices[] = new float[8];
		if (mScaleOnLeft) {
			mScaleBarBig.AddVertex(vertices, mLeft + mLineWidth / 2, mCentreY);
			mScaleBarBig.AddVertex(vertices, mLeft + mBigBarWidth, mCentreY);

		} else {
			mScaleBarBig.AddVertex(vertices, mRight - mLineWidth / 2, mCentreY);
			mScaleBarBig.AddVertex(vertices, mRight - mBigBarWidth, mCentreY);
		}

		mScaleBarBig.MakeFloatBuffer(vertices);
	}

	/**
	 * Two triangles share a vertex at the scale-side edge on the centre line and reach up and down
	 * to mBigDigitHeight / 2 between the edge and one line width before the digits; together they
	 * fill that band except a wedge whose tip touches the edge at the centre line.
	 */
	private void InitBug() {
		float[] vertices = new float[18];
		int[] filledVertices = { 0 };
		if (mScaleOnLeft) {
			GLShape.AddTriangle(vertices, filledVertices, 1, mLeft + mLineWidth
					* 1.0f, mCentreY, mDigitsLeft - mLineWidth, mCentreY + mBigDigitHeight / 2, mLeft + mLineWidth
					* 1.0f, mCentreY + mBigDigitHeight / 2);
			GLShape.AddTriangle(vertices, filledVertices, 1, mLeft + mLineWidth
					* 1.0f, mCentreY, mDigitsLeft - mLineWidth, mCentreY - mBigDigitHeight / 2, mLeft + mLineWidth
					* 1.0f, mCentreY - mBigDigitHeight / 2);
		} else {
			GLShape.AddTriangle(vertices, filledVertices, 1, mRight - mLineWidth * 1.0f,
					mCentreY, mDigitsRight + mLineWidth, mCentreY + mBigDigitHeight / 2, mRight
							- mLineWidth * 1.0f, mCentreY + mBigDigitHeight / 2);
			GLShape.AddTriangle(vertices, filledVertices, 1, mRight - mLineWidth * 1.0f,
					mCentreY, mDigitsRight + mLineWidth, mCentreY - mBigDigitHeight / 2, mRight
							- mLineWidth * 1.0f, mCentreY - mBigDigitHeight / 2);
		}

		mBug.MakeFloatBufferFromTriangle(vertices, filledVertices[0]);
	}

	/**
	 * Black backing behind the digit window: a box for the big digits, a triangle pointing from
	 * the digits to the scale edge at mCentreY, and a taller box for the rolling digits. vertices
	 * must hold every triangle added, and filledVertices is a one-element array so each Add call
	 * can advance the shared count.
	 */
	private void InitDigitsBackground() {
		float margin = mLineWidth * 2.5f;

		float[] vertices = new float[45];
		int[] filledVertices = { 0 };

		if (mScaleOnLeft) {
			GLShape.AddRectangle(vertices, filledVertices, mDigitsLeft, mDigitsLeft + mBigDigitsNum
					* mBigDigitWidth, mCentreY - mBigDigitHeight / 2 - margin, mCentreY
					+ mBigDigitHeight / 2 + margin);

			GLShape.AddTriangle(vertices, filledVertices, 1, mLeft + mLineWidth * 1.8f, mCentreY,
					mDigitsLeft, mCentreY - mBigDigitHeight / 2, mDigitsLeft, mCentreY + mBigDigitHeight
							/ 2);

			// The rolling-digit box overlaps the big box by margin and is 2 * mSmallDigitHeight
			// plus margins tall, matching the double-height mSmallDigit quad.
			GLShape.AddRectangle(vertices, filledVertices, mDigitsLeft + mBigDigitsNum
					* mBigDigitWidth - margin, mDigitsRight, mCentreY - mSmallDigitHeight - margin,
					mCentreY + mSmallDigitHeight + margin);
		} else {
			// In the right-hand layout the first box spans all digits at big-digit width, and the
			// taller rolling box is added over its end below.
			GLShape.AddRectangle(vertices, filledVertices, mDigitsLeft - margin, mDigitsLeft
					+ (mBigDigitsNum + mSmallDigitsNum) * mBigDigitWidth, mCentreY - mBigDigitHeight
					/ 2 - margin, mCentreY + mBigDigitHeight / 2 + margin);

			GLShape.AddTriangle(vertices, filledVertices, 1, mRight - mLineWidth * 1.8f, mCentreY,
					mDigitsRight, mCentreY - mBigDigitHeight / 2, mDigitsRight, mCentreY + mBigDigitHeight
							/ 2);

			GLShape.AddRectangle(vertices, filledVertices, mDigitsLeft + mBigDigitsNum
					* mBigDigitWidth - margin, mDigitsRight + margin, mCentreY - mSmallDigitHeight
					- margin, mCentreY + mSmallDigitHeight + margin);
		}
		mBigDigitBackground.MakeFloatBufferFromTriangle(vertices, filledVertices[0]);

	}

	/**
	 * Traces the digit window's border as one line strip from the frame edge, around the rolling
	 * and big-digit boxes, out to the pointer tip and back; its margin of 1.7 line widths is
	 * smaller than the backing's 2.5, so the line lies on the black backing.
	 */
	private void InitDigitsOutline() {
		float margin = mLineWidth * 1.7f;
		mBigDigitOutline.Clear();
		float[] lineStrip = new float[216];
		if (mScaleOnLeft) {
			mBigDigitOutline.AddVertex(lineStrip, mRight, mCentreY + mSmallDigitHeight + margin);
			mBigDigitOutline.AddVertex(lineStrip, mDigitsLeft + mBigDigitsNum * mBigDigitWidth
					- margin, mCentreY + mSmallDigitHeight + margin);
			mBigDigitOutline.AddVertex(lineStrip, mDigitsLeft + mBigDigitsNum * mBigDigitWidth
					- margin, mCentreY + mBigDigitHeight / 2 + margin);
			mBigDigitOutline.AddVertex(lineStrip, mDigitsLeft, mCentreY + mBigDigitHeight / 2
					+ margin);
			// Pointer tip, at the same point as the backing triangle's tip.
			mBigDigitOutline.AddVertex(lineStrip, mLeft + mLineWidth * 1.8f, mCentreY);
			mBigDigitOutline.AddVertex(lineStrip, mDigitsLeft, mCentreY - mBigDigitHeight / 2
					- margin);
			mBigDigitOutline.AddVertex(lineStrip, mDigitsLeft + mBigDigitsNum * mBigDigitWidth
					- margin, mCentreY - mBigDigitHeight / 2 - margin);
			mBigDigitOutline.AddVertex(lineStrip, mDigitsLeft + mBigDigitsNum * mBigDigitWidth
					- margin, mCentreY - mSmallDigitHeight - margin);
			mBigDigitOutline.AddVertex(lineStrip, mRight, mCentreY - mSmallDigitHeight - margin);
		} else {

			mBigDigitOutline.AddVertex(lineStrip, mLeft, mCentreY + mBigDigitHeight / 2 + margin);
			mBigDigitOutline.AddVertex(lineStrip, mDigitsLeft + mBigDigitsNum * mBigDigitWidth
					- margin, mCentreY + mBigDigitHeight / 2 + margin);
			mBigDigitOutline.AddVertex(lineStrip, mDigitsLeft + mBigDigitsNum * mBigDigitWidth
					- margin, mCentreY + mSmallDigitHeight + margin);
			mBigDigitOutline.AddVertex(lineStrip, mDigitsRight + margin, mCentreY
					+ mSmallDigitHeight + margin);
			mBigDigitOutline.AddVertex(lineStrip, mDigitsRight + margin, mCentreY
					+ mBigDigitHeight / 2);
			mBigDigitOutline.AddVertex(lineStrip, mRight - mLineWidth * 1.8f, mCentreY);
			mBigDigitOutline.AddVertex(lineStrip, mDigitsRight + margin, mCentreY
					- mBigDigitHeight / 2);
			mBigDigitOutline.AddVertex(lineStrip, mDigitsRight + margin, mCentreY - mSmallDigitHeight
					- margin);
			mBigDigitOutline.AddVertex(lineStrip, mDigitsLeft + mBigDigitsNum * mBigDigitWidth
					- margin, mCentreY - mSmallDigitHeight - margin);
			mBigDigitOutline.AddVertex(lineStrip, mDigitsLeft + mBigDigitsNum * mBigDigitWidth
					- margin, mCentreY - mBigDigitHeight / 2 - margin);
			mBigDigitOutline.AddVertex(lineStrip, mLeft, mCentreY - mBigDigitHeight / 2 - margin);
		}
		mBigDigitOutline.MakeFloatBuffer(lineStrip);
	}

	/**
	 * Opaque rectangles over the bottom and top info bands; Draw paints them after the scale so
	 * ticks and labels that scrolled into the bands are hidden.
	 */
	private void InitInfoFill() {

		float[] vertices = new float[36];
		int[] filledVertices = { 0 };

		GLShape.AddRectangle(vertices, filledVertices, mLeft, mRight, mSBottom, mBottom);
		GLShape.AddRectangle(vertices, filledVertices, mLeft, mRight, mSTop, mTop);

		mInfoFill.MakeFloatBufferFromTriangle(vertices, filledVertices[0]);
	}

	/**
	 * Background of the scale area only; the info bands get mInfoFill.
	 */
	private void InitBackground() {
		float[] vertices = new float[18];
		int[] filledVertices = { 0 };

		GLShape.AddRectangle(vertices, filledVertices, mLeft, mRight, mSBottom, mSTop);

		mBackground.MakeFloatBufferFromTriangle(vertices, filledVertices[0]);
	}

	/**
	 * Two overlapping rectangle outlines, bottom-to-scale-top and scale-bottom-to-top, which
	 * together draw the outer frame plus the lines at mSTop and mSBottom that separate the info
	 * bands.
	 */
	private void InitContour() {

		mFrameContour.Clear();
		float[] contour = new float[8 * 4];

		mFrameContour.AddLineStripRectangle(contour, mLeft, mBottom, mRight, mSTop);
		mFrameContour.AddLineStripRectangle(contour, mLeft, mSBottom, mRight, mTop);

		mFrameContour.MakeFloatBuffer(contour);
	}

	/**
	 * Returns the tracked value in the selected unit, or the -1E06 sentinel when the type, speed
	 * source or speed unit is not one handled here; the draw paths test for that exact sentinel.
	 */
	private float GetValueToDisplay() {
		float valueToDisplay;

		switch (mType) {

		case ALTITUDE_STRIP:

			// Barometric altitude is used whenever AltitudeEngine reports it available for this
			// strip, otherwise the corrected altitude.
			valueToDisplay = AltitudeEngine
					.IsBaroAvailableForAltitudeStrip() ? AltitudeEngine
					.GetBaroAlt(NavigationEngine.getAltUnit()) : AltitudeEngine
					.GetCorrectedAltitude(NavigationEngine.getAltUnit());
			return valueToDisplay;

		case SPEED_STRIP:

			// Speed source 0 picks ground speed in the selected unit, 1 IAS and 2 TAS; any other
			// source gives the sentinel.
			switch (AltitudeEngine.getSpeedStripSpeed()) {

			case 0: // ground speed
				switch (NavigationEngine.getSpeedUnit()) {
				case 0:
					valueToDisplay = NavigationEngine.mGS_kt;
					break;
				case 1:
					valueToDisplay = NavigationEngine.mGS_kmh;
					break;
				case 2:
					valueToDisplay = NavigationEngine.mGS_mph;
					break;
				default:
					return -1E06f;
				}
				return valueToDisplay;

			case 1: // IAS
				valueToDisplay = AltitudeEngine.getIAS();
				return valueToDisplay;

			case 2: // TAS
				valueToDisplay = AltitudeEngine.getTAS();
				return valueToDisplay;
			default:
				return -1E06f;
			}

		default:
		}

		return -1E06f;
	}

	/**
	 * Rounds toward zero to a multiple of mScaleStep: 1234 with step 200 gives (int) 6.17 = 6, so
	 * 1200, and -150 gives (int) -0.75 = 0. The sentinel passes through unchanged.
	 */
	private float GetTruncValue(float aValueToDisplay) {
		if (aValueToDisplay != -1E06f)
			return ((int) (aValueToDisplay / mScaleStep)) * mScaleStep;
		return -1E06f;
	}

	/**
	 * Draws one big digit at the current translation by pointing the quad's texture at that
	 * digit's row; the sentinel draws the minus row tinted red instead.
	 */
	private void DrawBigDigit(GL10 gl, int aDigitNum, char aDigitValue, float aValue) {

		float shift, bottom_middle0;

		if (aValue != -1E06f) {
			// texture row of the digit, '0' sits at ZERO_Y_SHIFT
			shift = ZERO_Y_SHIFT - (aDigitValue - 48);

			// Row for digit d is 12 - d, so '3' gives row 9 and v from 0.5625 to 0.625. A '-' from
			// String.format gives 12 - (45 - 48) = 15, the same row as MINUS_Y_SHIFT.
			mBigDigit.InitLabelTexture(BIG_DIGIT_LEFT, BIG_DIGIT_RIGHT, shift * DIGIT_HEIGHT
					/ BMP_HEIGHT, (shift + 1) * DIGIT_HEIGHT / BMP_HEIGHT);

			mBigDigit.Draw(gl, 1, 1, 1, 1, textures[0]);
			return;
		} else {
			// -
			bottom_middle0 = (float) (MINUS_Y_SHIFT * DIGIT_HEIGHT / BMP_HEIGHT);
			mBigDigit.InitLabelTexture(BIG_DIGIT_LEFT, BIG_DIGIT_RIGHT, bottom_middle0, bottom_middle0
					+ DIGIT_HEIGHT / BMP_HEIGHT);
			mBigDigit.Draw(gl, 1, 0, 0, 1, textures[0]);
			return;
		}

	}

	/**
	 * Draws the rolling digits: the texture window slides with the position inside the current ten
	 * or hundred, so the digits scroll instead of jumping.
	 */
	private void DrawSmallDigits(GL10 gl, float aValue) {

		if (aValue != -1E06f) {

			if (mSmallDigitsNum == 1) {

				float bottom_middle0 = 0.78125f;
				float top_middle0 = 0.15625f;
				float glBmpHeight = DIGIT_HEIGHT / BMP_HEIGHT;
				// percent is the position within the current ten; shift moves linearly from
				// bottom_middle0 at 0 to top_middle0 at 1, e.g. value 125 gives percent 0.5 and
				// shift 0.78125 - 0.625 * 0.5 = 0.46875. The window is shift plus or minus one
				// row, matching the double-height quad.
				float percent = aValue % 10 / 10;
				float shift = bottom_middle0 - (bottom_middle0 - top_middle0) * percent;

				mSmallDigit.InitLabelTexture(BIG_DIGIT_LEFT, BIG_DIGIT_RIGHT, shift - glBmpHeight,
						shift + glBmpHeight);

			} else {

				// Two rolling digits use the double-digit column and half-height rows: value 1250
				// gives percent 0.5 and shift 0.234375 - 0.15625 * 0.5 = 0.15625.
				float bottom_middle0 = 0.234375f;
				float top_middle0 = 0.078125f;
				float glBmpHeight = M_DIGIT_HEIGHT / BMP_HEIGHT;
				float percent = aValue % 100 / 100;
				float shift = bottom_middle0 - (bottom_middle0 - top_middle0) * percent;

				mSmallDigit.InitLabelTexture(DOUBLE_DIGIT_LEFT, DOUBLE_DIGIT_RIGHT,
						shift - glBmpHeight, shift + glBmpHeight);
			}

			mSmallDigit.Draw(gl, 1, 1, 1, 1, textures[0]);

		} else {
			// -
			if (mSmallDigitsNum == 1) {
				// Sentinel case: one minus row from the column matching the rolling-digit count,
				// drawn red by the Draw call below.
				mSmallDigit.InitLabelTexture(BIG_DIGIT_LEFT, BIG_DIGIT_RIGHT, (float) MINUS_Y_SHIFT
						* DIGIT_HEIGHT / BMP_HEIGHT, (float) (MINUS_Y_SHIFT + 1) * DIGIT_HEIGHT
						/ BMP_HEIGHT);
			} else {
				mSmallDigit.InitLabelTexture(DOUBLE_DIGIT_LEFT, DOUBLE_DIGIT_RIGHT, (float) MINUS_Y_SHIFT
						* DIGIT_HEIGHT / BMP_HEIGHT, (float) (MINUS_Y_SHIFT + 1) * DIGIT_HEIGHT
						/ BMP_HEIGHT);
			}
			mSmallDigit.Draw(gl, 1, 0, 0, 1, textures[0]);

		}

	}

	/**
	 * Moves the big digits to the next value just before the rolling digits wrap, so both change
	 * together. One rolling digit: 129.7 splits into 12 and 9.7, and 0.97 > 0.96 gives 139.7. Two:
	 * 1296 splits into 12 and 96, and 0.96 > 0.94 gives 1396, keeping 96 for DrawSmallDigits. The
	 * sentinel splits into itself and 0 and comes back unchanged.
	 */
	private float GetValueForView(float aValue) {
		float value;

		switch ((int) mSmallDigitsNum) {
		case 1:
			float thousand = (int) (aValue / 10);
			value = aValue - thousand * 10;
			if (value / 10 > 0.96f)
				thousand++;

			value = value + thousand * 10;

			break;
		case 2:
			thousand = (int) (aValue / 100);
			value = aValue - thousand * 100;
			if (value / 100 > 0.94f)
				thousand++;

			value = value + thousand * 100;

			break;

		default:
			return -1E06f;
		}
		return value;
	}

	/**
	 * Zero-pads the adjusted value to the total digit count, e.g. 1396 with 3 + 2 digits becomes
	 * "01396", draws the first mBigDigitsNum characters as big digits, then the rolling digits
	 * from the numeric value.
	 */
	private void DrawDigits(GL10 gl, float aValue) {

		float value = GetValueForView(aValue);
		String mask = "%0" + (int) (mBigDigitsNum + mSmallDigitsNum) + "d";
		String digits = String.format(mask, (int) value);

		if (digits.length() < mBigDigitsNum + mSmallDigitsNum)
			return;

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glPushMatrix();

		// Each big digit moves the shared quad one digit width right; the push and pop return to
		// the start so the rolling-digit quad is drawn at its own built position.
		for (int i = 0; i < mBigDigitsNum; i++) {
			DrawBigDigit(gl, i, digits.charAt(i), value);
			gl.glTranslatef(mBigDigitWidth, 0, 0);
		}
		gl.glPopMatrix();
		// draw small digits
		DrawSmallDigits(gl, value);

		gl.glDisable(GL10.GL_TEXTURE_2D);

	}

	/**
	 * Draws a short string with the one-character quad, centred horizontally in the bottom band,
	 * or in the top band when isBottom is false; bottom text is tinted cyan (0, 1, 1), top text
	 * white.
	 */
	private void DrawStringInfo(GL10 gl, boolean isBottom, String aString) {

		float translate = 0;

		// The top band sits mSTop - mBottom above the bottom band because both bands are
		// mInfoHeight tall.
		if (!isBottom)
			translate = mSTop - mBottom;

		gl.glPushMatrix();
		// The quad starts at the right edge and each character steps left by mNumInfoWidth, so
		// shifting right by (n * w - mWidth) / 2 centres the string: n characters span from mLeft
		// + (mWidth - n * w) / 2 to mRight - (mWidth - n * w) / 2.
		gl.glTranslatef((mNumInfoWidth * aString.length() - mWidth) / 2, translate, 0);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		// Characters are drawn last to first because each step moves left.
		for (int i = aString.length() - 1; i >= 0; i--) {
			int index;
			index = GetNumberShift(aString.charAt(i));

			float bmp = (float) index * DIGIT_HEIGHT / BMP_HEIGHT;
			// The glyph is the second 32 pixels of the character's 64-pixel row in the narrow
			// column: index 9, for '0', gives v from 0.59375 to 0.625.
			mNumInfo.InitLabelTexture(SMALL_DIGIT_LEFT, SMALL_DIGIT_RIGHT, M_DIGIT_HEIGHT
					/ BMP_HEIGHT + bmp, DIGIT_HEIGHT / BMP_HEIGHT + bmp);

			if (isBottom)
				mNumInfo.Draw(gl, 0, 1, 1, 1, textures[0]);
			else
				mNumInfo.Draw(gl, 1, 1, 1, 1, textures[0]);

			gl.glTranslatef(-mNumInfoWidth, 0, 0);

		}
		gl.glDisable(GL10.GL_TEXTURE_2D);

		gl.glPopMatrix();

	}

	/**
	 * While a bug is on, the top band shows its setting rounded by adding 0.5 and padded to the
	 * strip's digit count; otherwise it shows a fixed label chosen by the unit setting.
	 */
	private void DrawTopInfo(GL10 gl) {

		if (mType == ALTITUDE_STRIP) {
			if (NavigationEngine.IsShowingAltitudeBug()) {
				String mask;
				mask = "%0" + (int) (mBigDigitsNum + mSmallDigitsNum) + "d";
				String info = String.format(mask, (int) (NavigationEngine.GetAltitudeBug() + 0.5f));
				DrawStringInfo(gl, false, info);
			} else {
				gl.glEnable(GL10.GL_TEXTURE_2D);

				switch (NavigationEngine.getAltUnit()) {
				case 0:
					mTopInfo.InitLabelTexture(DOUBLE_DIGIT_LEFT, DOUBLE_DIGIT_RIGHT, 0.48125f, 0.5f);

					break;
				default:
					mTopInfo.InitLabelTexture(DOUBLE_DIGIT_LEFT, DOUBLE_DIGIT_RIGHT, 0.5125f, 0.53125f);
					break;
				}
				mTopInfo.Draw(gl, 1, 1, 1, 1, textures[0]);
				gl.glDisable(GL10.GL_TEXTURE_2D);
			}
		}

		if (mType == SPEED_STRIP) {

			if (NavigationEngine.IsShowingSpeedBug()) {

				String mask;
				mask = "%0" + (int) (mBigDigitsNum + mSmallDigitsNum) + "d";
				String info = String.format(mask, (int) (NavigationEngine.GetSpeedBug() + 0.5f));
				DrawStringInfo(gl, false, info);
			} else {
				gl.glEnable(GL10.GL_TEXTURE_2D);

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
					return;
				}
				mTopInfo.Draw(gl, 1, 1, 1, 1, textures[0]);
				gl.glDisable(GL10.GL_TEXTURE_2D);
			}
		}

	}

	/**
	 * Bottom band: the QNH string when barometric altitude is used, else a fixed label; the speed
	 * strip shows a label for the speed source, tinted cyan for IAS and TAS.
	 */
	private void DrawBottomInfo(GL10 gl) {
		gl.glEnable(GL10.GL_TEXTURE_2D);

		float text_y;
		if (mType == ALTITUDE_STRIP) {
			if (AltitudeEngine.IsBaroAvailableForAltitudeStrip())
				DrawStringInfo(gl, true, AltitudeEngine.GetQNHString(AltitudeEngine.mPressureUnit));
			else {
				mBottomInfo.InitLabelTexture(DOUBLE_DIGIT_LEFT, DOUBLE_DIGIT_RIGHT, 0.325f, 0.34375f);
				mBottomInfo.Draw(gl, 1, 1, 1, 1, textures[0]);
			}
		} else {
			switch (AltitudeEngine.getSpeedStripSpeed()) {

			case 1: // IAS
				text_y = 0.54375f;
				mBottomInfo.InitLabelTexture(DOUBLE_DIGIT_LEFT, DOUBLE_DIGIT_RIGHT, text_y, 0.5625f);
				mBottomInfo.Draw(gl, 0, 1, 1, 1, textures[0]);
				break;

			case 2: // TAS
				text_y = 0.575f;
				mBottomInfo.InitLabelTexture(DOUBLE_DIGIT_LEFT, DOUBLE_DIGIT_RIGHT, text_y, 0.59375f);
				mBottomInfo.Draw(gl, 0, 1, 1, 1, textures[0]);
				break;

			default:
				text_y = 0.35625f;
				mBottomInfo.InitLabelTexture(DOUBLE_DIGIT_LEFT, DOUBLE_DIGIT_RIGHT, text_y, 0.375f);
				mBottomInfo.Draw(gl, 1, 1, 1, 1, textures[0]);
				break;
			}

		}
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	/**
	 * Maps a character to its row in the narrow label column; rows run in reverse, '9' at 0 up to
	 * '0' at 9, then '-' at 10, ',' and '.' at 11, and any other character at 12.
	 */
	private int GetNumberShift(char aDigit) {
		int index;

		switch (aDigit) {
		case '0':
			index = 9;
			break;
		case '1':
			index = 8;
			break;
		case '2':
			index = 7;
			break;
		case '3':
			index = 6;
			break;
		case '4':
			index = 5;
			break;
		case '5':
			index = 4;
			break;
		case '6':
			index = 3;
			break;
		case '7':
			index = 2;
			break;
		case '8':
			index = 1;
			break;
		case '9':
			index = 0;
			break;
		case '-':
			index = 10;
			break;
		case ',':
			index = 11;
			break;
		case '.':
			index = 11;
			break;
		default:
			index = 12;
		}
		return index;
	}

	/**
	 * Draws one tick label at the current translation; negative values are drawn by magnitude in a
	 * dimmer 0.8 grey instead of with a sign.
	 */
	private void DrawScaleValue(GL10 gl, float aValue) {

		// With unit 1 on the altitude strip, values above 9999 keep only their last four digits,
		// fitting the 2 + 2 digit layout.
		aValue = CorrectMetricAltitude(aValue);
		boolean minusedValue = false;
		if (aValue < 0) {
			minusedValue = true;
			aValue = -aValue;
		}

		// Zero-pads to the total digit count, e.g. 800 with 3 + 2 digits gives "00800"; the first
		// mBigDigitsNum characters use the wider quad.
		String mask = "%0" + (int) (mBigDigitsNum + mSmallDigitsNum) + "d";
		String digits = String.format(mask, (int) aValue);

		gl.glPushMatrix();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		for (int i = 0; i < mBigDigitsNum + mSmallDigitsNum; i++) {
			int index;
			index = GetNumberShift(digits.charAt(i));

			float top = index * DIGIT_HEIGHT / BMP_HEIGHT;

			if (i < mBigDigitsNum) {
				mStripValuesBig.InitLabelTexture(SMALL_DIGIT_LEFT, SMALL_DIGIT_RIGHT, M_DIGIT_HEIGHT
						/ BMP_HEIGHT + top, DIGIT_HEIGHT / BMP_HEIGHT + top);

				if (minusedValue)
					mStripValuesBig.Draw(gl, 0.8f, 0.8f, 0.8f, 1, textures[0]);
				else
					mStripValuesBig.Draw(gl, 1, 1, 1, 1, textures[0]);

				gl.glTranslatef(mOneScaleDigitWidthBig, 0, 0);
			} else {

				mStripValuesSmall.InitLabelTexture(SMALL_DIGIT_LEFT, SMALL_DIGIT_RIGHT, M_DIGIT_HEIGHT
						/ BMP_HEIGHT + top, DIGIT_HEIGHT / BMP_HEIGHT + top);

				if (minusedValue)
					mStripValuesSmall.Draw(gl, 0.8f, 0.8f, 0.8f, 1, textures[0]);
				else
					mStripValuesSmall.Draw(gl, 1, 1, 1, 1, textures[0]);

				gl.glTranslatef(mOneScaleDigitWidthSmall, 0, 0);
			}

		}
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glPopMatrix();
	}

	/**
	 * Draws the scrolling scale: the tick for the truncated value is shifted off the centre line
	 * by diff, then ticks are drawn upward from it and downward below it until they leave the
	 * scale area; the altitude strip also gets the AGL bar.
	 */
	public void DrawScale(GL10 gl, float aValue) {

		GLColor color = FIFRenderer.GetFrameColor();
		boolean noScale = false;

		// Without a value the ticks are still drawn around 0, but labels and the AGL bar are
		// skipped.
		if (aValue == -1E06f) {
			aValue = 0;
			noScale = true;
		}

		float truncedValue = GetTruncValue(aValue);

		// dy is the screen distance between ticks; diff places the truncated tick relative to the
		// current value. Value 1234, step 200: diff = (1200 - 1234) / 200 * dy = -0.17 dy, so the
		// 1200 tick sits just below centre.
		float dy = (mSTop - mSBottom) / 2 / mScaleLinesNum;
		float diff = (truncedValue - aValue) / mScaleStep * dy;

		// Counts of ticks that still fit above and below the shifted start; a third of a label
		// height is added so a label partly inside the area is still drawn, and mInfoFill later
		// covers what spills over.
		int up = (int) ((mSTop - mLineWidth - mCentreY - diff + mOneScaleDigitHeightBig / 3) / dy);
		int down = (int) ((mCentreY + diff - mSBottom + mLineWidth + mOneScaleDigitHeightBig / 3) / dy);

		gl.glPushMatrix();
		gl.glTranslatef(0, diff, 0);

		gl.glPushMatrix();

		// Draws ticks upward, i = 0 being the truncated value itself; the inner push and pop
		// return to it before drawing downward.
		for (int i = 0; i <= up; i++) {
			mScaleBarBig.DrawLines(gl, 2, mLineWidth, color.r, color.g, color.b, color.a, false);
			if (!noScale)
				DrawScaleValue(gl, truncedValue + i * mScaleStep);
			gl.glTranslatef(0, dy, 0);

		}
		gl.glPopMatrix();

		// Downward ticks translate first so the truncated tick is not drawn twice; each is
		// labelled truncedValue - (i + 1) * step.
		for (int i = 0; i < down; i++) {
			gl.glTranslatef(0, -dy, 0);

			mScaleBarBig.DrawLines(gl, 2, mLineWidth, color.r, color.g, color.b, color.a, false);
			if (!noScale)
				DrawScaleValue(gl, truncedValue - ((float) 1 + i) * mScaleStep);
		}

		gl.glPopMatrix();

		// AGL is scaled to the half-range, clamped at -1, and drawn only below 1: step 200 and 1.7
		// lines make AGL 170 give 0.5, putting the bar's top halfway from the centre to mSBottom,
		// while -1 puts it at mSTop.
		if (mType == ALTITUDE_STRIP) {
			float maxPeak = 1;
			if (!noScale) {
				float AGL;
				if (AltitudeEngine.IsBaroAvailableForAltitudeStrip()) {

					AGL = AltitudeEngine
							.GetBaroAGL(NavigationEngine.getAltUnit());
				} else
					AGL = AltitudeEngine
							.GetGPSAGL(NavigationEngine.getAltUnit());

				if (AGL != -1E06f) {
					AGL = AGL / (mScaleStep * mScaleLinesNum);
					if (AGL < 0 - maxPeak)
						AGL = -maxPeak;
					if (AGL < maxPeak)
						DrawAGLStrip(gl, mCentreY - AGL * (mSTop - mCentreY));

				}

			}

		}

	}

	/**
	 * Builds a new shape on each call: a bar mAGLStripWidth wide along the left edge from mBottom
	 * up to top, drawn magenta (1, 0, 1).
	 */
	private void DrawAGLStrip(GL10 gl, float top) {

		float[] vertices = new float[18];
		int[] filledVertices = { 0 };

		GLShape aglStrip = new GLShape();

		GLShape.AddRectangle(vertices, filledVertices, mLeft + mLineWidth / 2, mLeft + mLineWidth
				/ 2 + mAGLStripWidth, mBottom, top);

		aglStrip.MakeFloatBufferFromTriangle(vertices, filledVertices[0]);
		aglStrip.DrawFan(gl, 1, 0, 1, 1);

	}

	/**
	 * Draws the bug shape offset from centre by how far the bug setting is from the current value,
	 * as a fraction of the half-range; nothing is drawn for the sentinel, a hidden bug or a bug
	 * outside the visible range.
	 */
	private void DrawBug(GL10 gl, float aValue) {

		float dy;

		if (aValue == -1E06f)
			return;

		if (mType == ALTITUDE_STRIP) {
			if (NavigationEngine.IsShowingAltitudeBug()) {
				dy = (aValue - NavigationEngine.GetAltitudeBug()) / (mScaleStep * mScaleLinesNum);
				if (dy <= -1 || dy >= 1)
					return;
			} else
				return;
		} else {
			if (mType == SPEED_STRIP) {

				if (NavigationEngine.IsShowingSpeedBug()) {
					dy = (aValue - NavigationEngine.GetSpeedBug()) / (mScaleStep * mScaleLinesNum);
					if (dy <= -1 || dy >= 1)
						return;
				} else
					return;
			} else
				return;
		}

		gl.glPushMatrix();
		// Positive dy (value above the bug) moves it down: altitude 1000 with bug 1170, step 200
		// and 1.7 lines gives dy = -170 / 340 = -0.5, so the bug is drawn half the half-height
		// above centre, where 1170 sits on the tape.
		gl.glTranslatef(0, dy * (mCentreY - mSTop), 0);

		mBug.Draw(gl, 0, 1, 1, 1);

		gl.glPopMatrix();

	}

	/**
	 * Keeps the last four digits of altitudes above 9999 for unit 1 on the altitude strip, e.g.
	 * 12345 becomes 2345; other values, the sentinel included, pass through.
	 */
	private float CorrectMetricAltitude(float aValue) {
		if (NavigationEngine.getAltUnit() == 1
				&& aValue > 9999)
			if (mType == ALTITUDE_STRIP)
				if (aValue > 9999)
					aValue = (int) (aValue % 10000);
		return aValue;
	}

	/**
	 * Sets the GL current color right before the parameterless Draw calls in Draw: 0, 0, 0.4 when
	 * barometric altitude, IAS or TAS is shown, 0.2 grey otherwise.
	 */
	public void setBackgroundColor(GL10 gl) {
		if (mType == ALTITUDE_STRIP) {
			if (AltitudeEngine.IsBaroAvailableForAltitudeStrip())
				gl.glColor4f(0, 0, 0.4f, 1);
			else
				gl.glColor4f(0.2f, 0.2f, 0.2f, 1);
		} else {
			switch (AltitudeEngine.getSpeedStripSpeed()) {
			case 1:
				gl.glColor4f(0, 0, 0.4f, 1);
				break;
			case 2:
				gl.glColor4f(0, 0, 0.4f, 1);
				break;
			default:
				gl.glColor4f(0.2f, 0.2f, 0.2f, 1);
			}
		}
	}

	/**
	 * Per-frame entry point whose order matters: background, ticks, black digit backing, outline
	 * and bug, then the info-band fill over spilled ticks, then the blended textured text, and the
	 * frame last so it stays on top. The scale scrolls with the raw value while the digits use the
	 * corrected one.
	 */
	public void Draw(GL10 gl) {

		if (!mEnableDraw)
			return;

		GLColor frameColor = FIFRenderer.GetFrameColor();

		float value = GetValueToDisplay();
		float correctValue = CorrectMetricAltitude(value);

		gl.glPushMatrix();
		// While this strip's touch area is the tapped one, the background uses a fixed highlight
		// color instead of the unit-based one.
		if (mEventID == TouchEventEngine.getTappedID()) {
			mBackground.Draw(gl, 0.96484375f, 0.78125f, 0.11328125f, 1);
		} else {
			
			// mBackgroundLevel is only compared with 0: any nonzero value enables both background
			// fills.
			if (mBackgroundLevel != 0) {
				
				setBackgroundColor(gl);
				
				mBackground.Draw(gl);
			}

		}
		DrawScale(gl, value);
		// black background for digits
		mBigDigitBackground.Draw(gl, 0, 0, 0, 1);

		// draw outlines of digits
		mBigDigitOutline.DrawLinesPixelSize(gl, 3, 1, 1, 1, 1, 1, false);
		// draw "bug"

		DrawBug(gl, value);
		
		if (mBackgroundLevel != 0) {
			
			setBackgroundColor(gl);
			
			// fill of the top and bottom info areas
			mInfoFill.Draw(gl);
			
		}
		
		// GL_ONE with GL_ONE_MINUS_SRC_ALPHA blends the atlas glyphs as premultiplied-alpha color;
		// blending is on only while the textured text is drawn.
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		DrawDigits(gl, correctValue);
		DrawBottomInfo(gl);
		DrawTopInfo(gl);

		
		gl.glDisable(GL10.GL_BLEND);

		mFrameContour.DrawLines(gl, 2, mLineWidth, frameColor.r, frameColor.g,
				frameColor.b, frameColor.a, false);
		

		gl.glPopMatrix();
	}

	/**
	 * Loads the atlas into the shared textures array through FIFRenderer; needed before any digit
	 * or label shows, and after the constructors that reset textures[0].
	 */
	public static void LoadGLTexture(GL10 gl, Context context) {
		FIFRenderer.LoadGLTexture(gl, context, R.drawable.analog1, textures);
	}
}
