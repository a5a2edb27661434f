package gps.ils.vor.glasscockpit;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

/**
 * North indicator: a triangle arrow with an "N", rotated by display orientation and registered as
 * a tappable region.
 */
public class OpenGLNorth
{	private GLShape  mNorthFill = new GLShape();      // filled north indicator
    private GLShape  mNorthFrame = new GLShape();     // frame of north indicator
    private GLShape  mNorthN = new GLShape();         // "N" letter in north indicator
    private GLShape  mNorthOutline = new GLShape();   // outline of north indicator
    private float    mNorthShiftX;             // North indicator X center on screen
    private float    mNorthShiftY;             // North indicator Y center on screen
    private int      mEventID = -1;            // touch event ID
    private TouchEventEngine mTouchEngine;
    //--------------------------------------------------------------------
    public OpenGLNorth(NavigationEngine ne, Context context, TouchEventEngine tie)
    {  mTouchEngine = tie;
    }
    // GL surface created
    public void onSurfaceCreated(GL10 gl)
    {	
    }

    // GL surface changed size
    public void onSurfaceChanged(GL10 gl, float sirkaCary, float radius, float shiftX, float shiftY)
    {  
    	// Arrow length is 30% of the radius; e.g. radius 100 gives 30.
    	float strelka = radius*0.3f; 
    	mNorthShiftX = shiftX;
    	mNorthShiftY = shiftY;
    	// calculate initial north triangles
    	InitNordTriangles(radius,strelka,sirkaCary);
    	// add touch event region (event type 13)
    	mEventID = mTouchEngine.AddEvent(mNorthShiftX-radius, mNorthShiftX+radius, mNorthShiftY-radius, mNorthShiftY+radius, 13);
    }

    // Draw OpenGL view, track in degrees, last good track, manual flag and north orientation
    public void Draw(GL10 gl, float trk, float lastGoodTrk, boolean manual, int orientation)
    {// -1E06 marks an unavailable track
    	boolean red;
    	// Red is decided before orientation 1 replaces trk, so the fill still shows an unavailable
    	// track.
    	if (trk == -1E06f) red = true;
    	else red = false;
    	// move to correct position of north instrument and rotate according to orientation
    	gl.glPushMatrix();
		gl.glTranslatef(mNorthShiftX,mNorthShiftY, 0);
		// Orientation 0 draws unrotated, 1 rotates by track, and 2 by
		// NavigationEngine.getTrueCourse().
		switch (orientation)
		{case 1:
			 if (trk == -1E06f)
			 {	// track unavailable, rotate by last good track instead
				 // With no good track ever seen, fall back to 0 degrees.
				 if (lastGoodTrk == -1E06f) trk = 0f;
				 else                       trk = lastGoodTrk;
			 }	 
			 gl.glRotatef(trk, 0, 0, 1);
			 break;
		 case 2:
			 gl.glRotatef((float) NavigationEngine.getTrueCourse(), 0, 0, 1);
			 break;
		}
		// draw north arrow outline
		gl.glEnable(GL10.GL_BLEND); 
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// 30% white halo behind the arrow; needs blending for alpha to take effect.
		mNorthOutline.DrawMode(gl, 1.0f,1.0f,1.0f, 0.3f);
		gl.glDisable(GL10.GL_BLEND);
		// select fill color: tapped, manual, unreliable or normal
        if (mEventID == TouchEventEngine.getTappedID())
        {   mNorthFill.DrawMode(gl, 0.96484375f,0.78125f,0.11328125f,1f);
        }
        else if (manual)
        {   mNorthFill.DrawMode(gl, 0.52f,0.8f,0.9f,1f);
        }
        else if (red)
        {// red color when unreliable
            mNorthFill.DrawMode(gl, 1f,0f,0f,1f);
        }
        else
        {   mNorthFill.DrawMode(gl, 1f,1f,1f,1f);
        }
    	// draw N frame with color depending on orientation
    	switch (orientation)
		{case 0:
    		 mNorthFrame.DrawMode(gl, 0f,0f,0.8f,0f);
    		 break;
         case 1:
               mNorthFrame.DrawMode(gl, 0f,0f,0f,0f);
	           break;
         case 2:
               mNorthFrame.DrawMode(gl, 0f,0.5f,0f,0f);
	           break;
		}
    	// draw N letter
    	gl.glLineWidth(3.0f);
    	mNorthN.DrawMode(gl,0f,0f,0f,0f);
        // return matrix
        gl.glPopMatrix();
    }
//--------------------------------------------------------------------
	// calculate triangles for North indicator
	private void InitNordTriangles(float r, float strelkaY, float sirkaCary)
	{	//---------- frame
	    float x;
	    float y;
	    float b;      // half width of N
	    float h;      // half height of N
	    float sh;     // vertical shift between N top and N center

		x = r*0.7f;       // half width of triangle 
	    y = -r;           // top of triangle
	    // shape with unchanging outline
	    ArrayXY oa = new ArrayXY(4);
	    // create outline triangle
	    oa.x[0] = 0;
	    // Tip sits one third of r in from -r, giving the arrow its notched base between the two -r
	    // corners.
	    oa.y[0] = -r+r/3;      // top of triangle
	    oa.x[1] = x;
	    oa.y[1] = -r;          // bottom left of triangle
	    oa.x[2] = 0;
	    oa.y[2] = r;           // bottom of triangle
	    oa.x[3] = -x;
	    oa.y[3] = -r;          // bottom right of triangle
	    // compute inner and outer outline points
	    oa.IsLeftInside();
	    // Opposite signs give an inner loop for the frame and an outer loop for the outline.
	    oa.CountInsidePoints(sirkaCary, -1*sirkaCary);
	    mNorthFrame.MakeLineLoopStrip(oa.x, oa.y, oa.x1, oa.y1);
	    mNorthOutline.MakeLineLoopStrip(oa.x, oa.y, oa.xS, oa.yS);
	    // create fill triangles
	    float[] floats1 = new float[]{-x,-r, 0f,
	    		 0,y+r/3,0f,
	    		 0,r, 0f,
	    		 x,-r, 0f};   
	    mNorthFill.MakeFloatBuffer(floats1,5,4);
		//---------- N
	    sh = 0.2f*r;      // vertical shift between N top and N center
	    b = 0.18f*r;      // half width of N
	    h = 0.26f*r;      // half height of N
	    // Four points left-bottom, left-top, right-bottom, right-top form the zigzag of the letter
	    // N, centered sh below the origin.
	    float[] floats2 = new float[]{-b,-h-sh, 0f,
	    	 -b, h-sh, 0f,
	    	 b, -h-sh, 0f,
	    	 b,  h-sh, 0f};   
	    mNorthN.MakeFloatBuffer(floats2,3,4);
	}
}
