/*
 * Builds and draws a course line through the NAV1 localizer position. The line runs 600 km each
 * way along the selected course, is projected into GL units relative to a given location, and is
 * drawn as outlined quads with direction arrows and an optional airplane symbol at the localizer.
 * Geometry is built on a background thread into one of two buffer sets while Draw renders the
 * other, and mInUse is switched only after a successful build. Fill and outline colors are static,
 * so they are shared by all instances and are loaded from and saved to the default shared
 * preferences.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLCourse
{
	// parameters of COURSE
	// Outline Color
	public static final float OUTLINE_R = 0.0f;
	public static final float OUTLINE_G  = 0.1f;
	public static final float OUTLINE_B = 0.0f;
	public static final float OUTLINE_A = 1.0f;

	// Fill color
	public static final float FILL_R = 0.0f;
	public static final float FILL_G  = 1.0f;
	public static final float FILL_B = 0.0f;
	public static final float FILL_A = 1.0f;

	// Arrows inbound Color
	public static final float ARROWS_INBOUND_R = 1.0f;
	public static final float ARROWS_INBOUND_G  = 1.0f;
    public static final float ARROWS_INBOUND_B = 0.5f;
	public static final float ARROWS_INBOUND_A = 1.0f;

	// Arrows outbound Color
	public static final float ARROWS_OUTBOUND_R = 1.0f;
	public static final float ARROWS_OUTBOUND_G  = 0.74f;
	public static final float ARROWS_OUTBOUND_B = 0.56f;
	public static final float ARROWS_OUTBOUND_A = 1.0f;

	// actual values of COURSE colors
	private static float mOutlineR = OUTLINE_R;
	private static float mOutlineG  = OUTLINE_G;
	private static float mOutlineB = OUTLINE_B;
	private static float mOutlineA = OUTLINE_A;

	private static float mFillR = FILL_R;
	private static float mFillG  = FILL_G;
	private static float mFillB = FILL_B;
	private static float mFillA = FILL_A;

	/**
	 * Arrow colors are fixed and not stored in preferences; the arrow outline uses the default
	 * OUTLINE constants, so SetOutlineColor does not change it.
	 */
	private static GLColor mArrowInboundColor = new GLColor(ARROWS_INBOUND_R, ARROWS_INBOUND_G, ARROWS_INBOUND_B, ARROWS_INBOUND_A);
	private static GLColor mArrowOutboundColor = new GLColor(ARROWS_OUTBOUND_R, ARROWS_OUTBOUND_G, ARROWS_OUTBOUND_B, ARROWS_OUTBOUND_A);
	private static GLColor mArrowOutlineColor = new GLColor(OUTLINE_R, OUTLINE_G, OUTLINE_B, OUTLINE_A);


	/**
	 * Static, so loadPreferences on any instance changes arrow display for every instance, both in
	 * Draw and in the next build.
	 */
	private static boolean showArrows = true;

	// two buffers: one is shown while the other is calculated
	private volatile int mInUse = -1; // zero - the first course is shown, 1 - the second.
	private GLShape[] mFill = new GLShape[2];
	private GLShape[] mOutline = new GLShape[2];
	private GLShape[] mArrowsFillInbound = new GLShape[2];
	private GLShape[] mArrowsFillOutbound = new GLShape[2];
	private GLShape[] mArrowsOutline = new GLShape[2];

	/**
	 * Cached between builds and recreated only when the course or the localizer position changes.
	 */
	private Orthodrome mOrtho = new Orthodrome();

	/**
	 * These sizing values are set by onSurfaceChanged before it starts a build, and InitTriangles
	 * divides by mScaleDiameterMetre.
	 */
	private float mCourseWidth;
	private float mScaleDiameterGL;
	private float mScaleDiameterMetre;
	private float mLocPointSize;

	/**
	 * The sentinel -1000000 can never equal a real course or coordinate, so the first build always
	 * recomputes the orthodrome.
	 */
	private double mLastCourse = -1000000;
	private double mLastLocLat = -1000000;
	private double mLastLocLon = -1000000;

	private volatile boolean mIsInThread = false;

	private NavigationEngine mNavEngine;
	private final static double COURSE_LENGTH = 600000.0; // The course line lenght in metres


	/**
	 * Reading the colors here overwrites the shared static colors with the stored ones, and both
	 * buffer sets are allocated so either index is drawable.
	 */
	public OpenGLCourse(NavigationEngine navEngine, Context context)
	{
		mNavEngine = navEngine;
		ReadColorsFromPreferences(context);

		mFill[0] = new GLShape();
		mFill[1] = new GLShape();
		mOutline[0] = new GLShape();
		mOutline[1] = new GLShape();
		mArrowsFillInbound[0] = new GLShape();
		mArrowsFillInbound[1] = new GLShape();
		mArrowsFillOutbound[0] = new GLShape();
		mArrowsFillOutbound[1] = new GLShape();
		mArrowsOutline[0] = new GLShape();
		mArrowsOutline[1] = new GLShape();
	}

	public static float GetFillA() { return mFillA; }
	public static float GetFillB() { return mFillB; }
	public static float GetFillG() { return mFillG; }
	public static float GetFillR() { return mFillR; }
	public static float GetOutlineA() { return mOutlineA; }
	public static float GetOutlineB() { return mOutlineB; }
	public static float GetOutlineG() { return mOutlineG; }
	public static float GetOutlineR() { return mOutlineR; }

	/**
	 * Generate triangles of the Course
	 */
	private boolean InitTriangles(float locLat, float locLon, int id)
	{
		// Any input still at the sentinel, or NAV1 inactive, returns false before buffer id is
		// touched, so the caller keeps showing the other buffer.
		if(locLat == -1000000f)
			return false;

		if(mNavEngine.llzDme_km == -1000000f)
			return false;

		if(NavigationEngine.brg1_true == -1000000f)
			return false;

		if(NavigationEngine.getCrs() == -1000000.0)
			return false;

		if(!NavigationEngine.isNav1Active())
			return false;

		double course = NavigationEngine.getCrs();

		// A magnetic course is turned into a true one by adding the variation, e.g. course 90 with
		// magVar 3 gives 93.
		if(NavigationEngine.isDirMagnetic && (NavigationEngine.nav1.magVar != -1000000f))
			course += NavigationEngine.nav1.magVar;

		// Only the localizer and course decide the line's shape; the aircraft location affects
		// only the projection below, so a location change alone reuses mOrtho.
		if((mLastCourse != course) || (mLastLocLat != NavigationEngine.nav1.locLatitude) || (mLastLocLon != NavigationEngine.nav1.locLongitude))
		{
			double[] end1 = new double[2], end2 = new double[2];

			// end1 lies 600 km along the course and end2 600 km along its reciprocal (93 and -87
			// in the example above), so the line is centred on the localizer.
			NavigationEngine.getCoord2FromCoord1AndBearing(NavigationEngine.nav1.locLatitude, NavigationEngine.nav1.locLongitude, course, COURSE_LENGTH, end1);
			NavigationEngine.getCoord2FromCoord1AndBearing(NavigationEngine.nav1.locLatitude, NavigationEngine.nav1.locLongitude, course - 180, COURSE_LENGTH, end2);

			mOrtho = new Orthodrome();
			mOrtho.addToList(end1[0], end1[1], end2[0], end2[1], true, true);

			mLastCourse = course;
			mLastLocLat = NavigationEngine.nav1.locLatitude;
			mLastLocLon = NavigationEngine.nav1.locLongitude;
		}

		ArrayList<Point> list = mOrtho.getList();

		// A single point gives no segment, so the cache is reset and the next build recomputes the
		// line.
		if(list.size() < 2)
		{
			mLastCourse = -1000000;
			mLastLocLat = -1000000;
			mLastLocLon = -1000000;
			return false;
		}

		// The array is fixed-size at 18 floats per point plus 36 spare, and the segment quads and
		// airplane triangles added below must fit inside it.
		float[] trisFill = new float[list.size() * 18 + 36];
		// The count is passed as a one-element array so the static GLShape helpers can advance it.
		int trisFillCount[] = new int[1];
		trisFillCount[0]= 0;

		float[] trisOutline = new float[list.size() * 18 + 36];
		int trisOutlineCount[] = new int[1];
		trisOutlineCount[0]= 0;

		float mLineWidth = mCourseWidth;
		// Gives GL units per metre, e.g. 2 GL units over 20000 m gives 0.0001.
		double scale = mScaleDiameterGL / mScaleDiameterMetre;

		// Arrow spacing in points, derived from the scale
		int step = (int) (mScaleDiameterMetre / 10000.0 / 2.0);
		// Step is the scale diameter divided by 20000 m, truncated: 50000 m gives 2, so every
		// second segment gets an arrow. Anything under 20000 m gives 0, which is raised to 1 to
		// avoid a modulo by zero.
		if(step==0) step = 1;

		int halfs = list.size();
		mArrowsFillInbound[id].clear();
		float[] arrowsInbound = new float[(halfs + 2) * 9];
		int arrowsInboundCount[] = new int[1];
		arrowsInboundCount[0]= 0;

		float[] arrowsOutbound = new float[(halfs + 2) * 9];
		int arrowsOutboundCount[] = new int[1];
		arrowsOutboundCount[0]= 0;

		float[] arrowsOutline = new float[(halfs + 2) * 9];
		int arrowsOutlineCount[] = new int[1];
		arrowsOutlineCount[0]= 0;

		double[] coord_prev = new double[2];
		double[] coord_curr = new double[2];

		// Go along the Course point by point and draw it with triangles

		if(halfs < 1)
			return false;

		Point pt = list.get(0);
		// Points are placed relative to (locLat, locLon) in metres and then scaled into GL units.
		NavItem.calculateCoordinates_dXdY(locLat, locLon, pt.Lat, pt.Lon, coord_prev);
		coord_prev[0] *= scale;
		coord_prev[1] *= scale;

		// Find the middle of the orthodrome; arrows are spaced from there
		int arrows_begin = (halfs % 2 == 0) ? (halfs / 2) - 1 : halfs / 2;

		mArrowsOutline[id].clear();

		// Iterate through the list and draw segments of course line
		for(int i = 1; i < halfs; i++)
		{
			pt = list.get(i);
			NavItem.calculateCoordinates_dXdY(locLat, locLon, pt.Lat, pt.Lon, coord_curr);
			coord_curr[0] *= scale;
			coord_curr[1] *= scale;

			// Draw a nice quad of the course segment
			GLShape.addLineTriangles(trisFill, trisFillCount, (float)coord_prev[0], (float)coord_prev[1], (float)coord_curr[0], (float)coord_curr[1], mLineWidth * 0.5f);
			GLShape.addLineTriangles(trisOutline, trisOutlineCount, (float)coord_prev[0], (float)coord_prev[1], (float)coord_curr[0], (float)coord_curr[1], mLineWidth);

			// The middle segment never gets an arrow. Segments past the middle go to the inbound
			// set and the others to the outbound set, and both share one outline array. For
			// example, with 10 points, middle 4 and step 2, arrows sit at i=2 (outbound) and at
			// i=6 and 8 (inbound).
			if (showArrows) {
				if (i != arrows_begin) {
					int arrowi = arrows_begin - i;
					if (arrowi < 0)
						arrowi = -arrowi;
					if (arrowi % step == 0) {
						if (i > arrows_begin) {
							GLShape.addTriangleArrow(arrowsInbound, arrowsInboundCount,
									arrowsOutline, arrowsOutlineCount,
									(float) coord_curr[0], (float) coord_curr[1],
									(float) coord_prev[0], (float) coord_prev[1],
									mLineWidth * 1.5f, mLineWidth * 2.3f, mLineWidth * 0.4f);
						} else {

							GLShape.addTriangleArrow(arrowsOutbound, arrowsOutboundCount,
									arrowsOutline, arrowsOutlineCount,
									(float) coord_curr[0], (float) coord_curr[1],
									(float) coord_prev[0], (float) coord_prev[1],
									mLineWidth * 1.5f, mLineWidth * 2.3f, mLineWidth * 0.4f);
						}
					}
				}
			}
			// The current point becomes the start of the next segment.
			coord_prev[0] = coord_curr[0];
			coord_prev[1] = coord_curr[1];
		}

		// The localizer is projected into the same GL frame as the line, so the airplane sits on
		// it.
		NavItem.calculateCoordinates_dXdY(locLat, locLon, NavigationEngine.nav1.locLatitude, NavigationEngine.nav1.locLongitude, coord_curr);
		coord_curr[0] *= scale;
		coord_curr[1] *= scale;

		// Each airplane layer is two mirrored triangles, one with +halfW and one with -halfW. The
		// larger pair goes into the outline array and a smaller, offset pair into the fill array.
		// For example, size 2 and width 3 give W=6, halfW=3.9, nose=-6.9 and tail=-4.5.
		if(mLocPointSize > 0)
		{
			// Place airplane symbol at the localizer position
			float mPlaneW = mLocPointSize * mCourseWidth;
			float mPlaneHalfW = mPlaneW * 0.65f;
			float mPlaneNose = -mPlaneW * 1.15f;
			float mPlaneTail = -mPlaneW * 0.75f;
			double rotAngle = -course;

			GLShape.addTriangleWithTurn(trisOutline, trisOutlineCount, rotAngle, 0,
										mPlaneTail, mPlaneHalfW, mPlaneNose, 0, 0, (float)coord_curr[0], (float)coord_curr[1]);

			GLShape.addTriangleWithTurn(trisOutline, trisOutlineCount, rotAngle, 0,
										mPlaneTail, -mPlaneHalfW, mPlaneNose, 0, 0, (float)coord_curr[0], (float)coord_curr[1]);

			// Plane interior
			float mPlaneHalfW2 = mPlaneHalfW * 0.62f;
			float mPlaneNose2 = mPlaneNose * 0.78f;
			float mPlaneTail2 = mPlaneTail * 0.82f;
			float mPlaneOffset2 = -mPlaneW * 0.2f;
			GLShape.addTriangleWithTurn(trisFill, trisFillCount, rotAngle, 0,
										mPlaneTail2, mPlaneHalfW2, mPlaneNose2, 0, mPlaneOffset2, (float)coord_curr[0], (float)coord_curr[1]);
			GLShape.addTriangleWithTurn(trisFill, trisFillCount, rotAngle, 0,
									    mPlaneTail2, -mPlaneHalfW2, mPlaneNose2, 0, mPlaneOffset2, (float)coord_curr[0], (float)coord_curr[1]);
		}

		// Save found triangles in FloatBuffers
		mOutline[id].makeFloatBufferFromTriangle(trisOutline, trisOutlineCount[0]);
		mFill[id].makeFloatBufferFromTriangle(trisFill, trisFillCount[0]);
		if (showArrows) {
			mArrowsFillInbound[id].makeFloatBufferFromTriangle(arrowsInbound, arrowsInboundCount[0]);
			mArrowsFillOutbound[id].makeFloatBufferFromTriangle(arrowsOutbound, arrowsOutboundCount[0]);
			mArrowsOutline[id].makeFloatBufferFromTriangle(arrowsOutline, arrowsOutlineCount[0]);
		}

		return true;
	}

	private void ReadColorsFromPreferences(Context ctx)
	{
		// Missing keys fall back to the default constants.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		mFillR = pref.getFloat("OpenGLCourseFillR", FILL_R);
		mFillG = pref.getFloat("OpenGLCourseFillG", FILL_G);
		mFillB = pref.getFloat("OpenGLCourseFillB", FILL_B);
		mFillA = pref.getFloat("OpenGLCourseFillA", FILL_A);
		mOutlineR = pref.getFloat("OpenGLCourseOutlineR", OUTLINE_R);
		mOutlineG = pref.getFloat("OpenGLCourseOutlineG", OUTLINE_G);
		mOutlineB = pref.getFloat("OpenGLCourseOutlineB", OUTLINE_B);
		mOutlineA = pref.getFloat("OpenGLCourseOutlineA", OUTLINE_A);
	}

	private static void SaveColorsToPreferences(Context ctx)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor e = pref.edit();

		e.putFloat("OpenGLCourseFillR", mFillR);
		e.putFloat("OpenGLCourseFillG", mFillG);
		e.putFloat("OpenGLCourseFillB", mFillB);
		e.putFloat("OpenGLCourseFillA", mFillA);
		e.putFloat("OpenGLCourseOutlineR", mOutlineR);
		e.putFloat("OpenGLCourseOutlineG", mOutlineG);
		e.putFloat("OpenGLCourseOutlineB", mOutlineB);
		e.putFloat("OpenGLCourseOutlineA", mOutlineA);
		// commit writes synchronously and blocks the calling thread until the values are stored.
		e.commit();
	}

	/**
	 * The new colors apply to every instance at its next Draw and are persisted at once.
	 */
	public static void SetFillColor(float Red, float Green, float Blue, float Alpha, Context ctx)
	{
		mFillR =  Red;
		mFillG = Green;
		mFillB = Blue;
		mFillA = Alpha;
		SaveColorsToPreferences(ctx);
	}
	public static void SetOutlineColor(float Red, float Green, float Blue, float Alpha, Context ctx)
	{
		mOutlineR =  Red;
		mOutlineG = Green;
		mOutlineB = Blue;
		mOutlineA = Alpha;
		SaveColorsToPreferences(ctx);
	}

	public void loadPreferences(SharedPreferences prefs, int id) {
		showArrows = FIFRenderer.getCrsArrowDisplaying(prefs, id);
	}
	/**
	 * Draw the OpenGL.
	 */
	public void Draw(GL10 gl, float x, float y, float h)
	{
		// mInUse is read once so every shape in this frame comes from the same buffer even if the
		// builder thread switches mid-frame.
		int inUse = mInUse;

		if(inUse == -1)
			return;

		// Built geometry is kept but is not drawn while NAV1 is inactive.
		if(!NavigationEngine.isNav1Active())
			return;

		// The push and pop around the z-axis rotation by h keep it from leaking into later
		// drawing.
		gl.glPushMatrix();

		// Turn up direction
		gl.glRotatef(h, 0, 0, 1);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// The outline is built at full width and the fill at half width, so drawing the outline
		// first leaves a border around the fill.
		mOutline[inUse].draw(gl, mOutlineR, mOutlineG, mOutlineB, mOutlineA);
		mFill[inUse].draw(gl, mFillR, mFillG, mFillB, mFillA);

		if (showArrows) {
			mArrowsOutline[inUse].draw(gl, mArrowOutlineColor);
			mArrowsFillInbound[inUse].draw(gl, mArrowInboundColor);
			mArrowsFillOutbound[inUse].draw(gl, mArrowOutboundColor);
		}

		gl.glDisable(GL10.GL_BLEND);
		gl.glPopMatrix();
	}

	/**
	 * Check whether the value in argument is near zero (within +/-0.4)
	 */
	public boolean isNear(double val)
	{
		// Both bounds are exclusive, so 0.4 and -0.4 return false.
		if((val > -0.4) && (val < 0.4))
			return true;
		return false;
	}

	/**
	 * Called when the surface is created.
	 */
	public void onSurfaceCreated(GL10 gl)
	{
	}

	/**
	 * Called when the surface is changed.
	 */
	public void onSurfaceChanged(float courseWidth,
						float scaleDiameterGL,
						float scaleDiameterMetre,
						float locPointSize,
						float locLatitude, float locLongitude)
	{
		mCourseWidth = courseWidth;
		mScaleDiameterGL = scaleDiameterGL;
		mScaleDiameterMetre = scaleDiameterMetre;
		mLocPointSize = locPointSize;

		// The sizes are stored first because the build started here reads them.
		newLocation(locLatitude, locLongitude);
	}

	public void newLocation(final float locLat, final float locLon)
	{
		// Start individual thread for calculating elements to draw
		synchronized(this)
		{
			// This check-and-set is atomic under the lock, so only one build thread runs per
			// instance. A request made while a build is running is dropped, not queued, and waits
			// for the next call.
			if(mIsInThread)
				return;
			mIsInThread = true;
		}

		Thread thread = new Thread()
		{
			public void run()
			{
				try
				{
					// The build always targets the buffer not being shown: 0 when nothing is shown
					// yet or buffer 1 is shown, 1 when buffer 0 is shown. A failed build leaves
					// the shown buffer unchanged.
					if(mInUse == 0)
					{
						if(InitTriangles(locLat, locLon, 1))
							mInUse = 1;
					}
					else
					{
						if(InitTriangles(locLat, locLon, 0))
							mInUse = 0;
					}
				}finally
				{
					// Clearing the flag in finally means an exception in InitTriangles does not
					// block all later builds.
					mIsInThread = false;
				}
			}
		};
		thread.start();
	}
}
