/*
 * Draws a vertical speed instrument with OpenGL ES 1.x. layout builds every shape once from the
 * given rectangle and the current vertical speed unit. draw then paints the background, outline,
 * scale marks, a needle and an RRD marker. The needle and the RRD bar are built at mCenterY and
 * moved up or down with glTranslatef by a fraction of the upper half-height. layout must run
 * before draw, because draw does nothing until mEnableDraw is set.
 */
package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import javax.microedition.khronos.opengles.GL10;

/*
* Vertical speed indicator with a needle and an RRD marker.
*/
public final class VerticalSpeedIndicator {
	private GLShape mBackground; // Background of VS indicator
	private GLShape mArrowOutline; // Arrow-shaped frame of needle
	private GLShape mArrowFill; // Fill of needle
	private GLShape mScaleBars; // Scale marks
	private GLShape mRRD;
	private GLShape mOutline; // Instrument outline
	private float mLineWidth = 0f;
	private float mLeft, mRight, mTop, mBottom;
	private float mCenterY, mWidth;
	/**
	 * Scale end in the current unit, so values from -mMaxValue to +mMaxValue use the full height.
	 */
	private float mMaxValue = 0f;
	private int mBigStepIndex = 0; // Every n-th scale mark is a long one
	private float mSmallStep = 0f; // Value between two scale marks
	// Background fill level - when mBackgroundLevel != 0 the background is filled with black at this alpha.
	public float mBackgroundLevel = 0.3f;
	public boolean mEnableDraw = false;
	private NavigationState navEngine;

	public VerticalSpeedIndicator(NavigationState eng) {
		mOutline = new GLShape();
		mBackground = new GLShape();
		mArrowFill = new GLShape();
		mArrowOutline = new GLShape();
		mScaleBars = new GLShape();
		mRRD = new GLShape();
		navEngine = eng;
	}

	public final void layout(float left, float right, float top, float bottom, float lineWidth) {
		mLeft = left;
		mRight = right;
		mTop = top;
		mBottom = bottom;
		mLineWidth = lineWidth;
		// Half of the height, despite the name.
		float halfWidth = (mTop-mBottom)/2;
		// Compute scaled width
		float scaledWidth = (mTop-mBottom) / 6.2f;
		if (mRight - mLeft > scaledWidth)
			mRight = mLeft + scaledWidth;
		mCenterY = mTop - halfWidth;
		mWidth = mRight - mLeft;
		float[] points = new float[28*2];
		// Draw 2D outline
		mOutline.clear();
		// Vertices come in pairs because drawLines uses GL_LINES. The middle pairs cut a notch
		// with its point at mLeft, mCenterY, reaching ±mWidth at mRight.
		mOutline.addVertex(points, mLeft, mBottom);
		mOutline.addVertex(points, mRight, mBottom);
		mOutline.addVertex(points, mRight, mBottom);
		mOutline.addVertex(points, mRight, mCenterY-mWidth);
		mOutline.addVertex(points, mRight, mCenterY-mWidth);
		mOutline.addVertex(points, mLeft, mCenterY);
		mOutline.addVertex(points, mLeft, mCenterY);
		mOutline.addVertex(points, mRight, mCenterY+mWidth);
		mOutline.addVertex(points, mRight, mCenterY+mWidth);
		mOutline.addVertex(points, mRight, mTop);
		mOutline.addVertex(points, mRight, mTop); // Duplicate
		mOutline.addVertex(points, mLeft, mTop);
		mOutline.addVertex(points, mLeft, mTop);
		mOutline.addVertex(points, mLeft, mBottom);
		mOutline.makeFloatBuffer(points);
		// Background
		float[] tria = new float[18*3];
		// An array so the static helpers can advance one shared write index.
		int[] i = {0}; // Write index into the vertex array
		// Two rectangles above and below the notch plus two triangles left of it fill the
		// interior, leaving the wedge between the notch lines and mRight unfilled.
		GLShape.addRectangle(tria, i, mLeft, mRight, mBottom, mCenterY-mWidth);
		GLShape.addRectangle(tria, i, mLeft, mRight, mTop, mCenterY+mWidth);
		GLShape.AddTriangle(tria, i, 1.0f, mLeft, mCenterY, mLeft, mCenterY+mWidth, mRight, mCenterY+mWidth);
		GLShape.AddTriangle(tria, i, 1.0f, mLeft, mCenterY, mLeft, mCenterY-mWidth, mRight, mCenterY-mWidth);
		mBackground.makeFloatBuffer(tria, 4, i[0]*3);
		// RRD
		float[] rects = new float[6*3];
		i[0]=0;
		// Full-width bar 2*mLineWidth tall at the centre, shifted later by drawRrdNeedle.
		GLShape.addRectangle(rects, i, mLeft, mRight, mCenterY-mLineWidth, mCenterY+mLineWidth);
		mRRD.makeFloatBuffer(rects, 4, i[0]*3);
		// The arrow outline
		points = new float[10*4];
		mArrowOutline.clear();
		// Arrow tip at mLeft, with a body from mid-width to mRight that is 2*mWidth/3 tall.
		mArrowOutline.addVertex(points, mLeft, mCenterY);
		mArrowOutline.addVertex(points, mLeft+mWidth/2, mCenterY+mWidth/3);
		mArrowOutline.addVertex(points, mLeft+mWidth/2, mCenterY+mWidth/3); // Duplicate
		mArrowOutline.addVertex(points, mRight, mCenterY+mWidth/3);
		mArrowOutline.addVertex(points, mRight, mCenterY+mWidth/3); // Duplicate
		mArrowOutline.addVertex(points, mRight, mCenterY-mWidth/3);
		mArrowOutline.addVertex(points, mRight, mCenterY-mWidth/3); // Duplicate
		mArrowOutline.addVertex(points, mLeft+mWidth/2, mCenterY-mWidth/3);
		mArrowOutline.addVertex(points, mLeft+mWidth/2, mCenterY-mWidth/3); // Duplicate
		mArrowOutline.addVertex(points, mLeft, mCenterY);
		mArrowOutline.makeFloatBuffer(points);
		// The arrow fill
		float[] fill = new float[27];
		i[0]=0;
		GLShape.addRectangle(fill, i, mLeft+mWidth/2, mRight, mCenterY-mWidth/3, mCenterY+mWidth/3);
		// The fill tip starts mLineWidth right of the outline tip.
		GLShape.AddTriangle(fill, i, 1.0f, mLeft+mLineWidth, mCenterY, mLeft+mWidth/2, mCenterY+mWidth/3, mLeft+mWidth/2, mCenterY-mWidth/3);
		mArrowFill.makeFloatBuffer(fill, 4, i[0]*3);
		// Any unit other than feet per minute uses the m/s scale.
		if (NavigationState.getVsUnit() != NavigationState.VS_FEETMIN) {
			mMaxValue = 10.5f; // m/s
			mBigStepIndex = 5;
			mSmallStep = 1.0f; // m/s
		}
		else {
			mMaxValue = 2100f; // fpm
			mBigStepIndex = 5;
			mSmallStep = 200f; // fpm
		}
		// The scale bars
		mScaleBars.clear();
		float h = (mTop-mCenterY);
		// Worked example in fpm with h=310: step=310*200/2100≈29.5 and nSteps=10, giving marks at
		// ±200 to ±2000 with long ones at 1000 and 2000.
		float step = (h*mSmallStep)/mMaxValue;
		int nSteps = (int)(h/step);
		float[] lines = new float[nSteps*2*2*4];
		for (int j=1; j<=nSteps; j++) {
			// Each mBigStepIndex-th mark is long.
			float w = (j % mBigStepIndex == 0) ? (mWidth/1.3f) : (mWidth/3);
			mScaleBars.addVertex(lines, mLeft, mCenterY+(float)j*step);
			mScaleBars.addVertex(lines, mLeft+w, mCenterY+(float)j*step);
			mScaleBars.addVertex(lines, mLeft, mCenterY-(float)j*step);
			mScaleBars.addVertex(lines, mLeft+w, mCenterY-(float)j*step);
		}
		mScaleBars.makeFloatBuffer(lines);
		// Set only after every buffer is built.
		mEnableDraw = true;
	}

	/* Draw the vertical speed indicator. */
	public final void draw(GL10 gl) {
		if (!mEnableDraw)
			return;
		ColorRgba col = GlScreenRenderer.getFrameColorDay();

		// Draw background
		if (mBackgroundLevel != 0f) {
			gl.glColor4f(0f, 0f, 0f, mBackgroundLevel);
			mBackground.draw(gl);
		}
		// Second pass is blue with baro altitude and grey with alpha 0 without it.
		if (AirDataHelper.isUsingBaroAltitude()) {
			gl.glColor4f(0f, 0f, 0.4f, 1f);
			mBackground.draw(gl);
		}
		else {
			gl.glColor4f(0.2f, 0.2f, 0.2f, 0f);
			mBackground.draw(gl);
		}
		// Draw outline
		gl.glEnable(GL10.GL_BLEND);
		// GL_ONE source factor treats colours as premultiplied by alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		mOutline.drawLines(gl, GL10.GL_LINES, mLineWidth, col.r, col.g, col.b, col.a, false);
		mScaleBars.drawLines(gl, GL10.GL_LINES, mLineWidth/1.5f, col.r, col.g, col.b, col.a, false);
		// The RRD bar is drawn under the needle at full alpha and over it at 0.5. drawRrdNeedle
		// disables blending on return, so the needle here is drawn without blending.
		drawRrdNeedle(gl, 1.f);
		// Get vertical speed value
		float vsval = AirDataHelper.getVerticalSpeedInUnit(1);
		// -1E06 marks a missing value, and no needle is drawn then.
		if (vsval != -1E06f) {
			float vs = vsval;
			if (NavigationState.getVsUnit() == NavigationState.VS_FEETMIN)
				vs = 196.85039f * vsval; // m/s to fpm
			// Clamp to the scale range
			boolean overflow = false;
			// Out-of-range values pin the needle at the scale end and turn it orange.
			if (vs > mMaxValue) {
				vs = mMaxValue;
				overflow = true;
			}
			else if (vs < -mMaxValue) {
				vs = -mMaxValue;
				overflow = true;
			}
			// Draw arrow
			float dy = (mTop-mCenterY)*(vs/mMaxValue);
			gl.glPushMatrix();
			gl.glTranslatef(0f, dy, 0);
			if (overflow) {
				// Orange
				gl.glColor4f(1f, 0.5f, 0f, 1f);
				mArrowFill.draw(gl);} else {
				// The threshold is compared with the unconverted vsval, not the converted vs.
				if (vsval >= CockpitDisplayRenderer.getVsColorThreshold()) {
					gl.glColor4f(0f, 0.6f, 0f, 1f);
					mArrowFill.draw(gl);
				}
				else if (vsval <= -CockpitDisplayRenderer.getVsColorThreshold()) {
					gl.glColor4f(0.7f, 0f, 0f, 1f);
					mArrowFill.draw(gl);
				}
				else {
					gl.glColor4f(0f, 0f, 0f, 1f);
					mArrowFill.draw(gl);
				}
			}
			mArrowOutline.drawLines(gl, GL10.GL_LINES, mLineWidth, col.r, col.g, col.b, col.a, false);
			gl.glPopMatrix();
		}
		drawRrdNeedle(gl, 0.5f);
		gl.glDisable(GL10.GL_BLEND);
	}

	/* Draw RRD needle. */
	public final void drawRrdNeedle(GL10 gl, float alpha) {
		float vs;
		if (NavigationState.getVsUnit() != NavigationState.VS_FEETMIN)
			vs = navEngine.rrd_ms;
		else
			vs = navEngine.rrd_ftmin;
		// Unlike the needle, an out-of-range RRD is skipped rather than clamped.
		if (vs > mMaxValue || vs < -mMaxValue)
			return;
		float dy = (mTop-mCenterY)*(vs/mMaxValue);
		gl.glPushMatrix();
		gl.glTranslatef(0f, dy, 0f);
		gl.glEnable(GL10.GL_BLEND);
		// Source-alpha blending lets the alpha argument set the bar's transparency.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(0f, 1f, 0f, alpha);
		mRRD.draw(gl);
		gl.glDisable(GL10.GL_BLEND);
		gl.glPopMatrix();
	}
}
