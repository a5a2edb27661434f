/*
 * Draws a holding pattern as a two-colour racetrack on the OpenGL ES map, but only while the
 * active NAV1 item is the holding type. OnSurfaceChanged or ReloadAll stores the line width and
 * the GL-per-metre scale and raises mReload. The next Draw then rebuilds the geometry through
 * Reload before placing it at the holding fix. Fill and outline colours are static, so all
 * instances share them. The constructor loads them from the default shared preferences, and each
 * Set method writes all eight back.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLHoldingPattern
{
	// Fill color
	public final static float FILL_R		=0.9f;
	public final static float FILL_G		=0.9f;
	public final static float FILL_B		=0.9f;
	public final static float FILL_A		=1.0f;
	
	// Outline color
	public final static float OUTLINE_R		=0.25f;
	public final static float OUTLINE_G		=0.25f;
	public final static float OUTLINE_B		=0.25f;
	public final static float OUTLINE_A		=1.0f;
	
	/**
	 * The live colours start at the constants and are replaced by the constructor's preference
	 * read; a change through SetFillColor or SetOutlineColor shows in every instance at its next
	 * Draw.
	 */
	private static float mFillR=FILL_R;
	private static float mFillG=FILL_G;
	private static float mFillB=FILL_B;
	private static float mFillA=FILL_A;

	private static float mOutlineR=OUTLINE_R;
	private static float mOutlineG=OUTLINE_G;
	private static float mOutlineB=OUTLINE_B;
	private static float mOutlineA=OUTLINE_A;
	
	private GLShape mHPFill = new GLShape();
	private GLShape mHPOutline = new GLShape();
	
	/**
	 * Set by NextWPTChanged and cleared by Reload, so the geometry is rebuilt inside the next Draw
	 * call rather than when the waypoint changes.
	 */
	private boolean mReload = false;				// must reload

	private float mLineWidth;
	/**
	 * Together with mScaleDiameterMetre this gives GL units per metre; both stay 0 until ReloadAll
	 * runs with a holding item active, and Reload and Draw divide by mScaleDiameterMetre, so that
	 * call must come first.
	 */
	private float mScaleDiameterGL;
	private float mScaleDiameterMetre;

	public OpenGLHoldingPattern(NavigationEngine navengine, Context context) 
	{
		ReadColorsFromPreferences(context);
	}

	public void onSurfaceCreated(GL10 gl) 
	{
	}

	public void OnSurfaceChanged(GL10 gl, float dtkWidth, float diameterGL, float diameterGLMetre)
	{
		ReloadAll(dtkWidth, diameterGL, diameterGLMetre);
	}
	
	public void ReloadAll(float dtkWidth, float diameterGL, float diameterGLMetre)
	{
		if(NavigationEngine.mNAV1.ItemType==50)		// holding pattern item
		{
			mLineWidth = dtkWidth;
			mScaleDiameterGL = diameterGL;
			mScaleDiameterMetre = diameterGLMetre;
			NextWPTChanged();
		}

		return;
	}

	public void NextWPTChanged()
	{
		mReload = true;
	}

	private void Reload(float Latitude, float Longitude)
	{
		mReload = false;			// Clear reload flag
		if(NavigationEngine.mNAV1.ItemType==50)
		{
			// Leg length and turn diameter from NAV1 at the current ground speed are both
			// converted to GL units with this factor.
			float scale = mScaleDiameterGL / mScaleDiameterMetre;
			float hpstraitlength = NavigationEngine.mNAV1.GetHPLengthMetre(NavigationEngine.mGS_kmh) * scale;
			float hpdiameter = NavigationEngine.mNAV1.GetHPDiameterMetre(NavigationEngine.mGS_kmh, 1.0f) * scale;
			float signDirection= 1f;
	    	// Below 1.5 the diameter is negated, which mirrors the racetrack across the y axis;
	    	// otherwise signDirection is -1, which flips both arcs in y instead.
	    	if(NavigationEngine.mNAV1.DescentAngle<1.5f)
	    	{
				hpdiameter = -hpdiameter;
	    	}
	    	else
			{
				signDirection=-1.0f;
			}
			// Two arcs of 13 points each (0 to 180 in 15-degree steps) give 26 points, plus one
			// closing point, hence 27.
			ArrayXY HP = new ArrayXY(27);
			float rad = hpdiameter/2;
			int j=0;
			// The first arc runs from (hpdiameter, 0) at 0 degrees to (0, 0) at 180 degrees,
			// reaching y = -rad*signDirection at 90.
			for(int i=0; i<=180; i+=15)
			{
				HP.x[j]=rad + rad * Math.cos(Math.toRadians(i));
				HP.y[j]=-rad * signDirection * Math.sin(Math.toRadians(i));
				j++;
			}
			// The second arc runs from (0, -hpstraitlength) to (hpdiameter, -hpstraitlength); the
			// jumps between the arc ends form the two straight legs.
			for(int i=0; i<=180; i+=15)
			{
				HP.x[j]=rad - rad * Math.cos(Math.toRadians(i));
				HP.y[j]=-hpstraitlength + signDirection * rad * Math.sin(Math.toRadians(i));
				j++;
			}
			// Repeating the first point closes the loop along the second straight leg.
			HP.x[j]=hpdiameter;
			HP.y[j]=0;

			HP.CountVectors();
			HP.CountInsidePoints(mLineWidth/4, -mLineWidth/4);
			mHPFill=new GLShape();
			mHPFill.MakeLineStrip(HP.x1, HP.y1, HP.xS, HP.yS);
			
			// The outline strip is built with offsets twice those of the fill strip.
			HP.CountInsidePoints(mLineWidth/2, -mLineWidth/2);
			mHPOutline=new GLShape();
			mHPOutline.MakeLineStrip(HP.x1, HP.y1, HP.xS, HP.yS);
	    }
		return;
    }

	public void Draw(GL10 gl, float currLat, float currLon, float currTrk)
	{
		if(NavigationEngine.mNAV1.ItemType==50)
		{
			if(mReload)
			{
				Reload(currLat, currLon);
			}
			double[] dXdY = new double[2];
			// Offset from the current position to the holding fix, scaled by the same factor as
			// the geometry.
			NavItem.CountCoordinatesdXdY(currLat, currLon, NavigationEngine.mNAV1.Latitude, NavigationEngine.mNAV1.Longitude, dXdY);
			float dX = (float)dXdY[0] * mScaleDiameterGL / mScaleDiameterMetre;
			float dY = (float)dXdY[1] * mScaleDiameterGL / mScaleDiameterMetre;

			// The transforms apply to vertices in reverse order: the pattern is first turned to
			// the holding's true direction, then moved to the fix offset, then rotated by currTrk
			// with the rest of the map; push and pop leave the caller's matrix unchanged.
			gl.glPushMatrix();		// save current position
			gl.glRotatef(currTrk, 0.0f, 0.0f, 1.0f);
			gl.glTranslatef(dX, dY, 0.0f);
			// Rotate by the holding true direction
			gl.glRotatef(-NavigationEngine.mNAV1.TrueDirection, 0.0f, 0.0f, 1.0f);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

			// Outline first, so the fill lands on top where the strips overlap; blending uses the
			// alpha of both colours.
			mHPOutline.DrawStrip(gl, mOutlineR, mOutlineG, mOutlineB, mOutlineA);
			mHPFill.DrawStrip(gl, mFillR, mFillG, mFillB, mFillA);

			gl.glDisable(GL10.GL_BLEND);
			gl.glPopMatrix();		// restore current position
		}

        return;
    } 
    
    public static void SetFillColor(float r, float g, float b, float a, Context context)
	{
    	mFillR=r;
    	mFillG=g;
    	mFillB=b;
    	mFillA=a;
    	SaveColorsToPreferences(context);
	}
    
    public static void SetOutlineColor(float r, float g, float b, float a, Context context)
	{
    	mOutlineR=r;
    	mOutlineG=g;
    	mOutlineB=b;
    	mOutlineA=a;
    	SaveColorsToPreferences(context);
	}
    
    public static float GetFillR()
    {
    	return mFillR;
    }
    
    public static float GetFillG()
    {
    	return mFillG;
    }
    
    public static float GetFillB()
    {
    	return mFillB;
    }
    
    public static float GetFillA()
    {
    	return mFillA;
    }
    
    public static float GetOutlineR()
    {
    	return mOutlineR;
    }
    
    public static float GetOutlineG()
    {
    	return mOutlineG;
    }
    
    public static float GetOutlineB()
    {
    	return mOutlineB;
    }
    
    public static float GetOutlineA()
    {
    	return mOutlineA;
    }
    
	/**
	 * Keys missing from preferences fall back to the FILL_ and OUTLINE_ constants.
	 */
	private void ReadColorsFromPreferences(Context context)
	{
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
		mFillR=prefs.getFloat("OpenGLHPFillR", FILL_R);
		mFillG=prefs.getFloat("OpenGLHPFillG", FILL_G);
		mFillB=prefs.getFloat("OpenGLHPFillB", FILL_B);
		mFillA=prefs.getFloat("OpenGLHPFillA", FILL_A);

		mOutlineR=prefs.getFloat("OpenGLHPOutlineR", OUTLINE_R);
		mOutlineG=prefs.getFloat("OpenGLHPOutlineG", OUTLINE_G);
		mOutlineB=prefs.getFloat("OpenGLHPOutlineB", OUTLINE_B);
		mOutlineA=prefs.getFloat("OpenGLHPOutlineA", OUTLINE_A);
	}
	
	private static void SaveColorsToPreferences(Context context)
	{
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat("OpenGLHPFillR", mFillR);
		editor.putFloat("OpenGLHPFillG", mFillG);
		editor.putFloat("OpenGLHPFillB", mFillB);
		editor.putFloat("OpenGLHPFillA", mFillA);

		editor.putFloat("OpenGLHPOutlineR", mOutlineR);
		editor.putFloat("OpenGLHPOutlineG", mOutlineG);
		editor.putFloat("OpenGLHPOutlineB", mOutlineB);
		editor.putFloat("OpenGLHPOutlineA", mOutlineA);
		editor.commit();
	}
}
