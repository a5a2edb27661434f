package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import geo.NavItem;
import gps.ils.vor.glasscockpit.tools.NavigationState;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the selected NAV1 course through the localizer as a great-circle line with inbound and
 * outbound arrows and a small aircraft symbol at the localizer (the older copy is OpenGLCourse).
 * Two buffers: one is shown while the other is built on a worker thread.
 */
public final class CourseRenderer
{
	// Outline colour
	public static final float OUTLINE_R = 0.0f;
	public static final float OUTLINE_G = 0.1f;
	public static final float OUTLINE_B = 0.0f;
	public static final float OUTLINE_A = 1.0f;

	// Fill colour
	public static final float FILL_R = 0.0f;
	public static final float FILL_G = 1.0f;
	public static final float FILL_B = 0.0f;
	public static final float FILL_A = 1.0f;

	private static final String PREF_ARROWS = "AllMapsCRSArrowDisplaying";
	private static final double COURSE_LENGTH = 600000.0;	// Course line length each side of the localizer in metres
	private static final double POINT_STEP = 10000.0;		// Distance of the great-circle points in metres

	private static float mOutlineR = OUTLINE_R;
	private static float mOutlineG = OUTLINE_G;
	private static float mOutlineB = OUTLINE_B;
	private static float mOutlineA = OUTLINE_A;
	private static float mFillR = FILL_R;
	private static float mFillG = FILL_G;
	private static float mFillB = FILL_B;
	private static float mFillA = FILL_A;

	private static final ColorRgba mArrowInboundColor = new ColorRgba(1.0f, 1.0f, 0.5f, 1.0f);
	private static final ColorRgba mArrowOutboundColor = new ColorRgba(1.0f, 0.74f, 0.56f, 1.0f);
	private static final ColorRgba mArrowOutlineColor = new ColorRgba(OUTLINE_R, OUTLINE_G, OUTLINE_B, OUTLINE_A);

	// Static, so the setting applies to every course instance.
	private static boolean showArrows = true;
	/**
	 * Static: reloadSettings uses the context of the most recently constructed instance.
	 */
	private static Context appContext = null;

	/**
	 * volatile because the worker thread writes it and the GL thread reads it.
	 */
	private volatile int mInUse = -1;	// -1: nothing built yet, otherwise the buffer shown
	private final GLShape[] mFill = {new GLShape(), new GLShape()};
	private final GLShape[] mOutline = {new GLShape(), new GLShape()};
	private final GLShape[] mArrowsFillInbound = {new GLShape(), new GLShape()};
	private final GLShape[] mArrowsFillOutbound = {new GLShape(), new GLShape()};
	private final GLShape[] mArrowsOutline = {new GLShape(), new GLShape()};

	private float mCourseWidth;
	private float mScaleDiameterGL;
	private float mScaleDiameterMetre;
	private float mLocPointSize;
	private volatile boolean mIsInThread = false;
	private final NavigationState mNavEngine;

	public CourseRenderer(NavigationState navEngine, Context context)
	{
		mNavEngine = navEngine;
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		mFillR = pref.getFloat("OpenGLCourseFillR", FILL_R);
		mFillG = pref.getFloat("OpenGLCourseFillG", FILL_G);
		mFillB = pref.getFloat("OpenGLCourseFillB", FILL_B);
		mFillA = pref.getFloat("OpenGLCourseFillA", FILL_A);
		mOutlineR = pref.getFloat("OpenGLCourseOutlineR", OUTLINE_R);
		mOutlineG = pref.getFloat("OpenGLCourseOutlineG", OUTLINE_G);
		mOutlineB = pref.getFloat("OpenGLCourseOutlineB", OUTLINE_B);
		mOutlineA = pref.getFloat("OpenGLCourseOutlineA", OUTLINE_A);
		// The arrow setting is static, so each new instance sets it for all instances.
		showArrows = pref.getBoolean(PREF_ARROWS, true);
	}

	public static float getFillA() { return mFillA; }
	public static float getFillB() { return mFillB; }
	public static float getFillG() { return mFillG; }
	public static float getFillR() { return mFillR; }
	public static float getOutlineA() { return mOutlineA; }
	public static float getOutlineB() { return mOutlineB; }
	public static float getOutlineG() { return mOutlineG; }
	public static float getOutlineR() { return mOutlineR; }

	private static void saveColors(Context ctx)
	{
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
		e.putFloat("OpenGLCourseFillR", mFillR);
		e.putFloat("OpenGLCourseFillG", mFillG);
		e.putFloat("OpenGLCourseFillB", mFillB);
		e.putFloat("OpenGLCourseFillA", mFillA);
		e.putFloat("OpenGLCourseOutlineR", mOutlineR);
		e.putFloat("OpenGLCourseOutlineG", mOutlineG);
		e.putFloat("OpenGLCourseOutlineB", mOutlineB);
		e.putFloat("OpenGLCourseOutlineA", mOutlineA);
		// commit writes to storage before returning, on the calling thread.
		e.commit();
	}

	public static void setFillColor(float r, float g, float b, float a, Context ctx)
	{
		mFillR = r;
		mFillG = g;
		mFillB = b;
		mFillA = a;
		saveColors(ctx);
	}

	public static void setOutlineColor(float r, float g, float b, float a, Context ctx)
	{
		mOutlineR = r;
		mOutlineG = g;
		mOutlineB = b;
		mOutlineA = a;
		saveColors(ctx);
	}

	/**
	 * Read the course arrow setting again
	 */
	public static void reloadSettings()
	{
		// Has no effect until a CourseRenderer has been constructed.
		if (appContext != null)
			showArrows = PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean(PREF_ARROWS, true);
	}

	/**
	 * Build the triangles of buffer id relative to the position locLat, locLon
	 */
	private boolean buildTriangles(float locLat, float locLon, int id)
	{
		// -1e6 marks an unknown value
		if (locLat == -1e6f)
			return false;
		if (mNavEngine.llzDme_km == -1e6f)
			return false;
		if (NavigationState.brg1_true == -1e6f)
			return false;
		if (NavigationState.getCourse() == -1e6)
			return false;
		if (!NavigationState.isNav1Active())
			return false;

		double course = NavigationState.getCourse();
		// The geometry works in true bearings, so a magnetic course gets the variation added.
		if (NavigationState.isDirMagnetic && (NavigationState.nav1.magVar != -1e6f))
			course += NavigationState.nav1.magVar;
		double locLatitude = NavigationState.nav1.locLatitude;
		double locLongitude = NavigationState.nav1.locLongitude;

		// Points of the great circle through the localizer, from COURSE_LENGTH ahead on the course
		// to COURSE_LENGTH behind it.
		int halfs = (int) (2 * COURSE_LENGTH / POINT_STEP) + 1;
		// halfs = 2 × 600000 / 10000 + 1 = 121 points, 10 km apart, giving 120 segments from 600
		// km ahead to 600 km behind.
		double scale = mScaleDiameterGL / mScaleDiameterMetre;
		float lineWidth = mCourseWidth;

		// 18 floats per segment, with 36 spare floats for the aircraft symbol's triangles.
		float[] trisFill = new float[halfs * 18 + 36];
		int[] trisFillCount = {0};
		float[] trisOutline = new float[halfs * 18 + 36];
		int[] trisOutlineCount = {0};
		float[] arrowsInbound = new float[(halfs + 2) * 9];
		int[] arrowsInboundCount = {0};
		float[] arrowsOutbound = new float[(halfs + 2) * 9];
		int[] arrowsOutboundCount = {0};
		float[] arrowsOutline = new float[(halfs + 2) * 9];
		int[] arrowsOutlineCount = {0};

		// Arrow spacing in points, derived from the scale
		int step = (int) (mScaleDiameterMetre / 10000.0 / 2.0);
		// step is the scale diameter in metres / 20000. For example, 200 km gives an arrow every
		// 10 points (100 km). Scales under 20 km give 0, which becomes 1.
		if (step == 0)
			step = 1;
		// With 121 points this is 60, the point at distance 0, the localizer; no arrow is drawn
		// there.
		int arrowsBegin = (halfs % 2 == 0) ? (halfs / 2) - 1 : halfs / 2;

		double[] pt = new double[2];
		double[] coordPrev = new double[2];
		double[] coordCurr = new double[2];
		coursePoint(locLatitude, locLongitude, course, COURSE_LENGTH, pt);
		// Points are taken in metres relative to locLat/locLon, then scaled to GL units by
		// mScaleDiameterGL / mScaleDiameterMetre.
		NavItem.computeXYMeters(locLat, locLon, pt[0], pt[1], coordPrev);
		coordPrev[0] *= scale;
		coordPrev[1] *= scale;
		for (int i = 1; i < halfs; i++)
		{
			coursePoint(locLatitude, locLongitude, course, COURSE_LENGTH - i * POINT_STEP, pt);
			NavItem.computeXYMeters(locLat, locLon, pt[0], pt[1], coordCurr);
			coordCurr[0] *= scale;
			coordCurr[1] *= scale;

			GLShape.addLineTriangles(trisFill, trisFillCount, (float) coordPrev[0], (float) coordPrev[1], (float) coordCurr[0], (float) coordCurr[1], lineWidth * 0.5f);
			GLShape.addLineTriangles(trisOutline, trisOutlineCount, (float) coordPrev[0], (float) coordPrev[1], (float) coordCurr[0], (float) coordCurr[1], lineWidth);

			// Arrows sit every step points counted outward from the localizer in both directions.
			if (showArrows && i != arrowsBegin && Math.abs(arrowsBegin - i) % step == 0)
			{
				// Points behind the localizer get the inbound colour, points ahead the outbound one.
				if (i > arrowsBegin)
					GLShape.addTriangleArrow(arrowsInbound, arrowsInboundCount, arrowsOutline, arrowsOutlineCount,
							(float) coordCurr[0], (float) coordCurr[1], (float) coordPrev[0], (float) coordPrev[1],
							lineWidth * 1.5f, lineWidth * 2.3f, lineWidth * 0.4f);
				else
					GLShape.addTriangleArrow(arrowsOutbound, arrowsOutboundCount, arrowsOutline, arrowsOutlineCount,
							(float) coordCurr[0], (float) coordCurr[1], (float) coordPrev[0], (float) coordPrev[1],
							lineWidth * 1.5f, lineWidth * 2.3f, lineWidth * 0.4f);
			}
			coordPrev[0] = coordCurr[0];
			coordPrev[1] = coordCurr[1];
		}

		// Aircraft symbol at the localizer, turned to the course; a size of zero or less hides it.
		NavItem.computeXYMeters(locLat, locLon, locLatitude, locLongitude, coordCurr);
		coordCurr[0] *= scale;
		coordCurr[1] *= scale;
		if (mLocPointSize > 0)
		{
			float planeW = mLocPointSize * mCourseWidth;
			float planeHalfW = planeW * 0.65f;
			float planeNose = -planeW * 1.15f;
			float planeTail = -planeW * 0.75f;
			// The symbol is turned by the true course, including the variation added above.
			double rotAngle = -course;
			GLShape.addTriangleWithTurn(trisOutline, trisOutlineCount, rotAngle, 0, planeTail, planeHalfW, planeNose, 0, 0, (float) coordCurr[0], (float) coordCurr[1]);
			GLShape.addTriangleWithTurn(trisOutline, trisOutlineCount, rotAngle, 0, planeTail, -planeHalfW, planeNose, 0, 0, (float) coordCurr[0], (float) coordCurr[1]);
			float planeHalfW2 = planeHalfW * 0.62f;
			float planeNose2 = planeNose * 0.78f;
			float planeTail2 = planeTail * 0.82f;
			float planeOffset2 = -planeW * 0.2f;
			GLShape.addTriangleWithTurn(trisFill, trisFillCount, rotAngle, 0, planeTail2, planeHalfW2, planeNose2, 0, planeOffset2, (float) coordCurr[0], (float) coordCurr[1]);
			GLShape.addTriangleWithTurn(trisFill, trisFillCount, rotAngle, 0, planeTail2, -planeHalfW2, planeNose2, 0, planeOffset2, (float) coordCurr[0], (float) coordCurr[1]);
		}

		// Only buffer id is written here. draw does not read it until mInUse switches to id.
		mOutline[id].makeFloatBufferFromTriangle(trisOutline, trisOutlineCount[0]);
		mFill[id].makeFloatBufferFromTriangle(trisFill, trisFillCount[0]);
		mArrowsFillInbound[id].makeFloatBufferFromTriangle(arrowsInbound, arrowsInboundCount[0]);
		mArrowsFillOutbound[id].makeFloatBufferFromTriangle(arrowsOutbound, arrowsOutboundCount[0]);
		mArrowsOutline[id].makeFloatBufferFromTriangle(arrowsOutline, arrowsOutlineCount[0]);
		return true;
	}

	/**
	 * Point of the great circle through the localizer at distance (negative: behind) along the course
	 */
	private static void coursePoint(double lat, double lon, double course, double distance, double[] result)
	{
		// Negative distances are taken along the reciprocal course.
		if (distance >= 0)
			NavigationState.computeDestination(lat, lon, course, distance, result);
		else
			NavigationState.computeDestination(lat, lon, course - 180, -distance, result);
	}

	/**
	 * Draw the course, rotated by the map heading h
	 */
	public final void draw(GL10 gl, float h)
	{
		// Read once so all shapes come from the same buffer even if the builder switches it.
		int inUse = mInUse;
		if (inUse == -1)
			return;
		if (!NavigationState.isNav1Active())
			return;

		gl.glPushMatrix();
		// Turned by the map heading so the course lines up with the rotated map.
		gl.glRotatef(h, 0, 0, 1);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Outline first so the narrower fill is painted over it.
		mOutline[inUse].draw(gl, mOutlineR, mOutlineG, mOutlineB, mOutlineA);
		mFill[inUse].draw(gl, mFillR, mFillG, mFillB, mFillA);
		if (showArrows)
		{
			mArrowsOutline[inUse].draw(gl, mArrowOutlineColor);
			mArrowsFillInbound[inUse].draw(gl, mArrowInboundColor);
			mArrowsFillOutbound[inUse].draw(gl, mArrowOutboundColor);
		}
		gl.glDisable(GL10.GL_BLEND);
		gl.glPopMatrix();
	}

	/**
	 * New line width and map scale; the course is built again for the given position
	 */
	public final void setSizes(float courseWidth, float scaleDiameterGL, float scaleDiameterMetre, float locPointSize, float lat, float lon)
	{
		mCourseWidth = courseWidth;
		mScaleDiameterGL = scaleDiameterGL;
		mScaleDiameterMetre = scaleDiameterMetre;
		mLocPointSize = locPointSize;
		update(lat, lon);
	}

	/**
	 * Build the course for a new position on a worker thread; a call while one runs is dropped
	 */
	public final void update(final float lat, final float lon)
	{
		synchronized (this)
		{
			// The test and the set share one lock, so only one build thread runs. A position
			// passed while it runs is lost until the next call.
			if (mIsInThread)
				return;
			mIsInThread = true;
		}
		// The buffer not shown is built, and mInUse is switched only after a successful build.
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// When nothing is built yet (-1), buffer 0 is filled first.
					if (mInUse == 0)
					{
						if (buildTriangles(lat, lon, 1))
							mInUse = 1;
					}
					else if (buildTriangles(lat, lon, 0))
						mInUse = 0;
				}
				finally
				{
					// Cleared in finally so a failed build does not block later updates.
					mIsInThread = false;
				}
			}
		}.start();
	}
}
