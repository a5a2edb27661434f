package gps.ils.vor.glasscockpit;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws OpenGL orthodrome
 */
public class OpenGLOrthodrome
{	// constant values

	/**
	 * Legs longer than this get intermediate points so the curved great circle is followed; e.g.
	 * 25 km yields two added points.
	 */
	static private final double MAX_TWO_POINT_DIST_METRE = 10000;     // max line (orthodrome segment) length in metres
	/**
	 * Vertices are relative to mInitLat/mInitLon; rebuild once the position drifts 0.1 degree in
	 * either axis.
	 */
	static private final double MIN_DIST_TO_RELOAD_DEG = 0.1f;        // minimal distance to reload orthodrome line
	private float mScaleDiameterGL;        // map scale diameter in OpenGL screen
	private float mScaleDiameterMetre;     // map scale diameter in metres
	private float mOutlineWidth;           // outline stripe width (filled from outside outside)
	private float mCoreWidth;              // core stripe width (filled inside)
	private float MAX_CORE_WIDTH = 0.8f;   // ratio for core width, if core width is two times larger than outline width
	private float MIN_CORE_WIDTH = 0.5f;   // ratio for core width, if outline width is much larger than screen diagonal

	// dynamic data
	private double mInitLat = 0; // latitude used for orthodrome drawing
	private double mInitLon = 0; // longitude used for orthodrome drawing
	private GLColor mFillColor = null; // orthodrome fill color
	private GLColor mOutlineColor = null; // orthodrome outline color

	// shapes
	private GLShape mOutline = new GLShape(); // orthodrome outline loop
	private GLShape mFill = new GLShape(); // orthodrome fill loop

	public OpenGLOrthodrome(GLColor fillColor, GLColor outlineColor)
	{
		mFillColor = fillColor;
		mOutlineColor = outlineColor;
	}

	// GL surface created
	public void onSurfaceCreated(GL10 gl)
	{
	}

	// GL surface changed size
	public void onSurfaceChanged(float lineWidth, float mapDiagonal, float diameterGL, float diameterGLMetre, float lat, float lon)
	{
		mScaleDiameterGL = diameterGL;
		mScaleDiameterMetre = diameterGLMetre;
		mOutlineWidth = lineWidth;
		mCoreWidth = getCoreWidth(lineWidth, mapDiagonal);
		onNewLocation(lat, lon, true);
	}

	// Get core width in OpenGL screen for route line drawing
	private float getCoreWidth(float lineWidth, float mapZoom)
	{
		float ret = 0;
		// Zero width or zero diagonal gives a core width of 0.
		if (lineWidth != 0 && mapZoom != 0)
		{// Use core width = MIN_CORE_WIDTH..MAX_CORE_WIDTH of the total line width
			// Maps lineWidth/mapZoom from 0.01 to 0.035 onto ratio MIN..MAX; e.g. ratio 0.01 gives
			// 0.5, 0.035 gives 0.8, then clamped.
			float x = (lineWidth / mapZoom - 0.01f) / 0.025f;
			x = 1 - x;
			// make linear curve
			float ratio = MAX_CORE_WIDTH - (MAX_CORE_WIDTH - MIN_CORE_WIDTH) * x;
			// clamp the ratio to MIN_CORE_WIDTH..MAX_CORE_WIDTH
			if (ratio < MIN_CORE_WIDTH) ratio = MIN_CORE_WIDTH;
			if (ratio > MAX_CORE_WIDTH) ratio = MAX_CORE_WIDTH;
			ret = ratio * lineWidth;
		}
		return ret;
	}

	public void clearPointList()
	{
		mPointList.clear();
	}

	public void clearShapes()
	{
		synchronized (mFill)
		{
			mFill.Clear();
		}
		synchronized (mOutline)
		{
			mOutline.Clear();
		}
	}

	// Update waypoints of a single leg
	public boolean onUpdateWPTs(double lat1, double lon1, double lat2, double lon2)
	{
		OrthoPoint[] wptArray = new OrthoPoint[2];
		wptArray[0] = new OrthoPoint(lat1, lon1, true);
		wptArray[1] = new OrthoPoint(lat2, lon2, true);
		return onUpdateWPTs(wptArray);
	}

	// List of orthodrome points
	private ArrayList<OrthoPoint> mPointList = new ArrayList<OrthoPoint>();

	// Update waypoints, long legs are split into segments of MAX_TWO_POINT_DIST_METRE
	public boolean onUpdateWPTs(OrthoPoint wptArray[])
	{
		boolean ret = false;
		// Zeroing the origin makes the next onNewLocation rebuild, since the drift to 0,0 is
		// almost always over the threshold.
		mInitLat = 0;
		mInitLon = 0;
		if (wptArray == null)
		{
			clearShapes();
		}
		else
		{
			synchronized (mPointList)
			{
				mPointList.clear();
				// A single point is no line; shapes are cleared and false returned.
				if (wptArray.length >= 2)
				{
					OrthoPoint opPrev = wptArray[0];
					OrthoPoint op;
					mPointList.add(opPrev);
					for (int i = 1; i < wptArray.length; i++)
					{
						op = wptArray[i];
						OrthoPoint.GetTrueDirAndDistanceToWP(opPrev, op);
						if (op.mDistance > MAX_TWO_POINT_DIST_METRE)
						{
							// Each added point is placed MAX_TWO_POINT_DIST_METRE along the
							// current course, then course and distance to op are recomputed from
							// the new point.
							int addPointNum = (int) (op.mDistance / MAX_TWO_POINT_DIST_METRE);
							for (int j = 0; j < addPointNum; j++)
							{
								double[] lonLat = new double[2];
								NavItem.CountNewCoordinatesM(opPrev.mLat, opPrev.mLon, (float) op.mCourse, (float) MAX_TWO_POINT_DIST_METRE, lonLat);
								OrthoPoint rpAdd = new OrthoPoint();
								rpAdd.mIsWPT = false;
								rpAdd.mLat = lonLat[1];
								rpAdd.mLon = lonLat[0];
								OrthoPoint.GetTrueDirAndDistanceToWP(opPrev, rpAdd);
								opPrev = rpAdd;
								mPointList.add(opPrev);
								// Updates op's course so the next step follows the great circle
								// toward op.
								OrthoPoint.GetTrueDirAndDistanceToWP(opPrev, op);
							}
						}
						opPrev = op;
						mPointList.add(opPrev);
					}
					ret = true;
				}
				else
				{
					clearShapes();
				}
			}
		}
		return ret;
	}

	// Get WPT number from the point list
	private int getWPNum()
	{
		int ret = 0;
		for (OrthoPoint rp : mPointList)
		{
			if (rp.mIsWPT)
			{
				ret++;
			}
		}
		return ret;
	}

	// New location detected
	public void onNewLocation(float latitude, float longitude, boolean forceReload)
	{
		// Nothing is built until there are points and a nonzero scale; this also avoids dividing
		// by zero below.
		if (mPointList.size() != 0 && mScaleDiameterGL != 0 && mScaleDiameterMetre != 0)
		{// There is orthodrome to draw
			float dLat = (float) Math.abs(latitude - mInitLat);
			float dLon = (float) Math.abs(longitude - mInitLon);
			if (forceReload || dLat >= MIN_DIST_TO_RELOAD_DEG || dLon >= MIN_DIST_TO_RELOAD_DEG)
			{// Need to calculate orthodrome again
				synchronized (mPointList)
				{
					mInitLat = latitude;
					mInitLon = longitude;
					int wpNum = getWPNum();
					// Create array for outline triangles vertexes
					float[] CFloats0 = new float[18 * (mPointList.size() - 1) + 3 * 24 * wpNum];
					int trianglesNum0[] = new int[1];
					trianglesNum0[0] = 0;
					// Create array for fill triangles vertexes
					float[] CFloats1 = new float[18 * (mPointList.size() - 1) + 3 * 24 * wpNum];
					int trianglesNum1[] = new int[1];
					trianglesNum0[0] = 0;
					// Calculate orthodrome vertices
					double meterToOpenGL = mScaleDiameterGL / mScaleDiameterMetre;
					double[] resultsPrev = new double[2];
					double[] results = new double[2];
					if (mPointList.size() != 0)
					{ // There is at least one WPT in the ArrayList
						OrthoPoint rp = mPointList.get(0);
						NavItem.CountCoordinatesdXdY(mInitLat, mInitLon, rp.mLat, rp.mLon, resultsPrev);
						resultsPrev[0] *= meterToOpenGL;
						resultsPrev[1] *= meterToOpenGL;
						GLShape.addOctanTriangles(CFloats0, trianglesNum0, (float) resultsPrev[0], (float) resultsPrev[1], mOutlineWidth / 2);
						GLShape.addOctanTriangles(CFloats1, trianglesNum1, (float) resultsPrev[0], (float) resultsPrev[1], mCoreWidth / 2);
						for (int i = 1; i < mPointList.size(); i++)
						{
							OrthoPoint rp1 = mPointList.get(i);
							NavItem.CountCoordinatesdXdY(mInitLat, mInitLon, rp1.mLat, rp1.mLon, results);
							results[0] *= meterToOpenGL;
							results[1] *= meterToOpenGL;
							// A failed add clears both shapes so a partial route is never drawn.
							if (!GLShape.AddLineTriangles(CFloats0, trianglesNum0, (float) resultsPrev[0], (float) resultsPrev[1], (float) results[0], (float) results[1], mOutlineWidth))
							{
								clearShapes();
								return;
							}
							if (!GLShape.AddLineTriangles(CFloats1, trianglesNum1, (float) resultsPrev[0], (float) resultsPrev[1], (float) results[0], (float) results[1], mCoreWidth))
							{
								clearShapes();
								return;
							}
							if (rp1.mIsWPT)
							{
								GLShape.addOctanTriangles(CFloats0, trianglesNum0, (float) results[0], (float) results[1], mOutlineWidth / 2);
							}
							if (rp1.mIsWPT)
							{
								GLShape.addOctanTriangles(CFloats1, trianglesNum1, (float) results[0], (float) results[1], mCoreWidth / 2);
							}
							resultsPrev[0] = results[0];
							resultsPrev[1] = results[1];
						}
						mOutline.Clear();
						mOutline.MakeFloatBufferFromTriangle(CFloats0, trianglesNum0[0]);
						mFill.Clear();
						mFill.MakeFloatBufferFromTriangle(CFloats1, trianglesNum1[0]);
					}
					else
					{
						mOutline.Clear();
						mFill.Clear();
					}
				}
			}
		}
	}

	// Draw OpenGL view; -1E06 latitude means no position
	public void Draw(GL10 gl, float lat, float lon, float track, boolean grayed)
	{
		// Translation is the offset from the current position to the build origin, so the shapes
		// need no rebuild for small moves.
		if (lat != -1E06f)
		{ // Switch to the current position
			onNewLocation(lat, lon, false);
			double[] results = new double[2];
			NavItem.CountCoordinatesdXdY(lat, lon, mInitLat, mInitLon, results);
			results[0] *= mScaleDiameterGL / mScaleDiameterMetre;
			results[1] *= mScaleDiameterGL / mScaleDiameterMetre;
			gl.glPushMatrix();
			// Rotate before translate so the map turns around the current position for track-up
			// display.
			gl.glRotatef(track, 0, 0, 1);
			gl.glTranslatef((float) results[0], (float) results[1], 0);
			// Draw orthodrome shapes
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			// Color-select orthodrome line
			if (grayed)
			{ // outline in outline color
				synchronized (mOutline)
				{
					mOutline.Draw(gl, mOutlineColor);
				}
				// gray fill
				synchronized (mFill)
				{
					// Grayed keeps the fill's alpha but replaces its color with mid gray.
					mFill.Draw(gl, 0.5f, 0.5f, 0.5f, mFillColor.a);
				}
			}
			else
			{ // outline in outline color
				synchronized (mOutline)
				{
					mOutline.Draw(gl, mOutlineColor);
				}
				// fill in fill color
				synchronized (mFill)
				{
					mFill.Draw(gl, mFillColor);
				}
			}
			gl.glDisable(GL10.GL_BLEND);
			gl.glPopMatrix();
		}
	}

	// Convert orthodrome WPT array to string
	public static String wptArrayToString(OrthoPoint[] wptArray)
	{
		String ret = "";
		for (int i = 0; i < wptArray.length; i++)
		{
			ret += wptArray[i].mLat + ", " + wptArray[i].mLon + "\r\n";
		}
		return ret;
	}

	// Convert point array list to string
	public static String pointListToString(ArrayList<OrthoPoint> list)
	{
		String ret = "";
		OrthoPoint op;
		int size = list.size();
		for (int i = 0; i < size; i++)
		{
			op = list.get(i);
			ret += op.mIsWPT + ", " + op.mLat + ", " + op.mLon + "\r\n";
		}
		return ret;
	}
}
