/*
 * Draws speed markers along the track. For a true airspeed, the distance flown in one minute is
 * converted to GL units, and markers are placed along the y axis: a small rectangle at each minute
 * and a pair of triangles at each fifth minute. onSurfaceChanged must run before Draw, because it
 * stores the map scale and builds both shapes.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;

import gps.ils.vor.glasscockpit.tools.NavigationEngine;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLSpeedLines
// Draws the speedline in opengl renderer
{
    private GLShape mMin1Line;
    private GLShape mMin5Line;

    float mScaleDiameterGL;

    float mScaleDiameterMetre;

    /**
     * Speeds outside 10..1500 return the sentinel -1000000, which Draw compares exactly. Example:
     * TAS 600 gives 600*1000/60 = 10000 per minute, then scaled by
     * mScaleDiameterGL/mScaleDiameterMetre.
     */
    static public float GetMin1GLDist(float TAS, float mScaleDiameterGL, float mScaleDiameterMetre)
    {
        if ( TAS < 10 || TAS > 1500 )
            return -1000000;

        final float TAS_multipler = 1f/60f * 1000f; // Distance flown in one minute

        float TAS2 = TAS_multipler * TAS;
        float dist = TAS2 * mScaleDiameterGL / mScaleDiameterMetre;
        return dist;
    }


    /**
     * Marks are shown only if ten minute-steps span more than the given radius. Example: spacing
     * 0.05 with radius 1 gives 10*0.05 = 0.5, so this returns false.
     */
    static public boolean GetM1Enable(float min1glDist, float GLRadCyl)
    {
        if ( 10 * min1glDist > GLRadCyl)
            return true;
        return false;
    }
    /**
     * Same test with 25 steps. With spacing 0.05 and radius 1, 25*0.05 = 1.25 passes, so only the
     * five-minute triangles appear.
     */
    static public boolean GetM5Enable(float min1glDist, float GLRadCyl)
    {
        if ( 25 * min1glDist > GLRadCyl)
            return true;
        return false;
    }

    public OpenGLSpeedLines(final NavigationEngine nav, final Context context)
    {
        mMin1Line = new GLShape();
        mMin5Line = new GLShape();
    }

    private void InitTriangles(float GLRadCyl)
    {
        // The 18-float array is reused for both shapes, and nrVertices is reset to 0 before each,
        // so each buffer gets only its own vertex count.
        float a[] = new float[12 * 3 / 2];
        int[] nrVertices = new int[1];

        // A rectangle for 1 min
        final float aspectRatio = 2.5f; // Length to width ratio of the line
        final float linePlacement = 200f; // How close is the line to the curve
        nrVertices[0] = 0;
        GLShape.addRectangle(a, nrVertices, -GLRadCyl/linePlacement, GLRadCyl/linePlacement, -GLRadCyl/(linePlacement * aspectRatio), GLRadCyl/(linePlacement * aspectRatio) );
        mMin1Line.makeFloatBufferFromTriangle(a, nrVertices[0]);

        // A triangle for 5 min
        nrVertices[0] = 0;
        final float offset = 70f;
        final float triangleWidth = 300f;
        // The two calls differ only in the sign of the GLRadCyl/offset term, giving two mirrored
        // triangles.
        GLShape.AddTriangle(a, nrVertices, 1, 0, -GLRadCyl / triangleWidth, 0, GLRadCyl / triangleWidth, -GLRadCyl / offset, 0);
        GLShape.AddTriangle(a, nrVertices, 1, 0, -GLRadCyl / triangleWidth, 0, GLRadCyl / triangleWidth, GLRadCyl / offset, 0);
        mMin5Line.makeFloatBufferFromTriangle(a, nrVertices[0]);
    }// InitTriangles()

    public void onSurfaceCreated(GL10 gl)
    {

    }// onSurfaceCreated(GL10 gl)

    public void onSurfaceChanged(float scaleDiameterGL, float scaleDiameterMetre, float GLRadCyl)
    {
        mScaleDiameterGL = scaleDiameterGL;
        mScaleDiameterMetre = scaleDiameterMetre;
        InitTriangles(GLRadCyl);
    }// onSurfaceChanged()

    public void Draw(GL10 gl, float TAS)
    {
        float min1dist = GetMin1GLDist(TAS, mScaleDiameterGL, mScaleDiameterMetre);

        if ( min1dist == -1000000 )
            return; // Value too high or low to display

        // Covers twice the scale diameter, rounded. Example: diameter 1 and step 0.1 give 20, so
        // the loop runs i = 0..20.
        int maxDraw = (int) (2 * mScaleDiameterGL / min1dist + 0.5f);

        boolean isM1Enable = GetM1Enable(min1dist, mScaleDiameterGL);
        boolean isM5Enable = GetM5Enable(min1dist, mScaleDiameterGL);
        if ( !isM1Enable && !isM5Enable )
            return;

        gl.glPushMatrix();
        float offset = 0;
        for ( int i = 0; i <= maxDraw; i++ )
        {
            // The offset accumulates across disabled marks so that the next drawn shape still
            // lands at the right distance. It is reset after each translate because translations
            // compound inside the pushed matrix.
            offset += min1dist;

            // i+1 is the minute number, so i = 4 is minute 5.
            if ( (i + 1) % 5 == 0) // Every fifth minute
            {
                if (isM5Enable)
                {
                    gl.glTranslatef(0, offset, 0);
                    mMin5Line.draw(gl);
                    offset = 0;
                }
            }
	        else
            {
                if ( isM1Enable )
                {
                    gl.glTranslatef(0, offset, 0);
                    mMin1Line.draw(gl);
                    offset = 0;
                }
            }
        } // for ( int i = 0; i <= maxDraw; i++ )
        gl.glPopMatrix();
    } // OpenGLSpeedLines::Draw(GL10 gl, float TAS)
} // OpenGLSpeedLines
