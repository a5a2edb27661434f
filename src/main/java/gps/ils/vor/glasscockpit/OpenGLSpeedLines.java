/*
 * Draws marks along the +y axis of the current GL matrix, spaced by the distance covered in one
 * minute at the given speed, with every fifth mark drawn in the five-minute shape.
 * onSurfaceChanged must run before Draw: it stores the map scale and builds both shapes from the
 * map diagonal. The static helpers convert speed into GL distance and decide which kinds of mark
 * are shown.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLSpeedLines {

	private GLShape mMin1Line = new GLShape();
	private GLShape mMin5Line = new GLShape();

	float mScaleDiameterGL, mScaleDiameterMetre;
	
	public OpenGLSpeedLines (NavigationEngine navengine, Context context) {
	}
	
	public void onSurfaceCreated (GL10 gl) {
	}
	
/////////////////////////////////////////////////////////////////////////////////////////////
//The surface Change Method
/////////////////////////////////////////////////////////////////////////////////////////////
	public void onSurfaceChanged (float scaleDiameterGL, float scaleDiameterMetre, float mapDiagonal) {
		mScaleDiameterGL = scaleDiameterGL;
		mScaleDiameterMetre = scaleDiameterMetre;
		InitTriangles (mapDiagonal);
	}		

//////////////////////////////////////////////////////////////////////////////////////
//Initialize the triangles making up the 1 and 5 minute marks
///////////////////////////////////////////////////////////////////////////////////////	
	private void InitTriangles (float mapDiagonal) {
		// Shape sizes scale with the map diagonal. n is an output counter of floats written and is
		// reset to 0 before each shape.
		float[]	MVertices = new float[18];
		int	n[] = new int[1]; 

		n[0] = 0;
    	float min1lineWidth = mapDiagonal / 200f;
    	float min1lineHeight = mapDiagonal / 500f;
    	GLShape.AddRectangle (MVertices, n, -min1lineWidth, min1lineWidth, -min1lineHeight, min1lineHeight);
		mMin1Line.MakeFloatBufferFromTriangle (MVertices, n[0]);

		n[0] = 0;
		min1lineWidth = mapDiagonal / 70f;
    	min1lineHeight = mapDiagonal / 300f;
    	GLShape.AddTriangle (MVertices, n, 1.0f, 0, -min1lineHeight, 0, min1lineHeight, -min1lineWidth, 0);
    	GLShape.AddTriangle (MVertices, n, 1.0f, 0, -min1lineHeight, 0, min1lineHeight, min1lineWidth, 0);
		mMin5Line.MakeFloatBufferFromTriangle (MVertices, n[0]);
	}
	
	/**
	 * Converts km/h to metres per minute (×60/3.6), then to GL units using the scale ratio. For
	 * example, 360 km/h gives 6000 m, and with 2 GL units per 20000 m that is 0.6. Speeds outside
	 * 10–1500 return -1E06, which Draw treats as nothing to draw.
	 */
	public static float GetMin1GLDist (float someSpeed, float scaleDiameterGL, float scaleDiameterMetre) {
		float minuteDist = -1E06f;
		if (!(someSpeed < 10.0f) && !(someSpeed > 1500.0f))	{
			minuteDist = 60.0f / 3.6f * someSpeed;		// 1 minute distance in meters
			minuteDist = minuteDist * scaleDiameterGL / scaleDiameterMetre;
		}
		return minuteDist;
	}

	/**
	 * One-minute marks are shown only while their spacing exceeds a tenth of the scale diameter.
	 */
	public static boolean GetM1Enable (float min1Dist, float scaleDiameterGL) {
		return min1Dist * 10.0f > scaleDiameterGL;
	}
	
	/**
	 * Five-minute marks stay down to a spacing of 1/25 of the diameter, so between the two limits
	 * only every fifth mark is drawn.
	 */
	public static boolean GetM5Enable (float min1Dist, float scaleDiameterGL) {
		return min1Dist * 25.0f > scaleDiameterGL;
	}
		
/////////////////////////////////////////////////////////////////////////////////////////////
//The draw Frame Method
// speed is airspeed in km/h
/////////////////////////////////////////////////////////////////////////////////////////////
	public void Draw (GL10 gl, float speed) {
		// distance in gl of 1 minute interval, relatively to the diameter of the map
		float min1Dist = GetMin1GLDist (speed, mScaleDiameterGL, mScaleDiameterMetre);
		if (min1Dist == -1E06f) {
			return;
		}
		
		// Enough marks to cover twice the scale diameter, rounded. For example, 2*2/0.6+0.5
		// truncates to 7, and the loop then draws up to 8 marks.
		int numLines = (int) (2.0f * mScaleDiameterGL / min1Dist + 0.5f);
		float translation = 0;
		int cycle = 0;
		
		boolean m1Enable = GetM1Enable (min1Dist, mScaleDiameterGL);
		boolean m5Enable = GetM5Enable (min1Dist, mScaleDiameterGL);
		
		if (m1Enable || m5Enable) {
			
			gl.glPushMatrix();
			for (int i = 0; i <= numLines; i++) {
				cycle++;
				// The translation accumulates across skipped marks, so each drawn mark lands at
				// its true multiple of min1Dist. The relative translations are undone by
				// glPopMatrix.
				translation += min1Dist;
				if (cycle % 5 == 0) {
					if (m5Enable) {
						gl.glTranslatef (0, translation, 0);
						translation = 0;
						mMin5Line.Draw (gl);
					}
				} else {
					if (m1Enable) {
						gl.glTranslatef (0, translation, 0);
						translation = 0;
						mMin1Line.Draw (gl);
					}
				}
			}
			gl.glPopMatrix();
		}

	}

	
}
