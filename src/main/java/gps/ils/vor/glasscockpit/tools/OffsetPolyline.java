/*
 * Holds a closed polygon in parallel coordinate arrays, each sized once by the constructor. Points
 * are filled with addPoint or setScaledPoint. Then computeHeadings, directly or through
 * determineTurnDirection, fills headings, and computeOffsetPoints uses headings and turnToLeft to
 * fill x1/y1 and xS/yS. computeSegments does not use headings and allocates its own arrays on
 * every call. Every loop runs over the full array length and wraps around with nextIndex and
 * previousIndex, so every slot must hold a real corner before any computation.
 */
package gps.ils.vor.glasscockpit.tools;

/**
 * Closed polygon helper: computes the segment headings, the turn direction of the polygon and
 * points offset from each corner along its bisector (used to expand or shrink an outline).
 */
public final class OffsetPolyline
{
    public int position = 0;									// next index in x/y arrays
    public boolean turnToLeft;                                  // polygon turns to the left

    // Source polygon coordinates
    public double[] x, y;								// [n] polygon corners
    public double[] headings;							// [n] heading of the segment from corner i to the next one, degrees
    public double[] x1, y1;								// [n] corners offset by the first step of computeOffsetPoints

    public double[] xS, yS;								// [n] corners offset by the second step of computeOffsetPoints

    // Segment helpers (computeSegments):
    public double[] sDx, sDy;		                    // [n] normalized segment directions (unit vectors)
    public double[] sPx, sPy;	                        // [n] segment normals (unit vectors), side chosen in computeSegments
    public double[] segLen;							    // [n] segment lengths
    /**
     * All per-corner arrays are allocated here except the segment arrays, which only
     * computeSegments creates.
     */
    public OffsetPolyline(int points)
    {
        turnToLeft = false;
        position = 0;
        x = new double[points];
        y = new double[points];
        headings = new double[points];
        x1 = new double[points];
        y1 = new double[points];
        xS = new double[points];
        yS = new double[points];
        position = 0;
    }

    /**
     * With this form every array stays null, so the other methods throw until arrays are assigned.
     */
    public OffsetPolyline() {}

    public void addPoint(double xC, double yC)
    {
        // There is no bounds check. Calling this more times than the size given to the constructor
        // throws.
        x[position] = xC;
        y[position] = yC;
        position++;
    }

    /**
     * The point is written at an explicit index, and position is not advanced, so mixing this with
     * addPoint can overwrite corners. For example, factor 2 with (3,4) stores (6,8).
     */
    public void setScaledPoint(double factor, int position, double xC, double yC)
    {
        x[position] = factor*xC;
        y[position] = factor*yC;
    }


    /**
     * Determine the turn direction of the polygon: the corner angles are summed once as inner and
     * once as outer angles; the smaller sum tells the side.
     *
     * @return true if the direction could be determined (the sums differ)
     */
    public boolean determineTurnDirection()
    {
        computeHeadings();

        // a + b always equals 360 times the corner count, so the test below compares a with half
        // of that total.
        double a = 0;
        double b = 0.;
        for(int i = 0; i < x.length; i++)
        {
            // This is the corner angle from the incoming and outgoing headings, wrapped into
            // 0..360.
            double degree = 180 - headings[previousIndex(i)] + headings[i];
            if (degree < 0)
                degree += 360;
            if (degree > 360)
                degree -= 360;
            a += degree;

            // Sum of the outer opposite
            b += (360 - degree);
        }


        // Allow for rounding errors
        double delta = (a - b);
        // If the sums are equal within 1E-6, the direction is undecided. turnToLeft then keeps its
        // earlier value and false is returned.
        if ((delta < -1E-6) || (delta > +1E-6))
        {
            // Example: the square (0,0),(0,1),(1,1),(1,0) has headings 0, 90, 180 and 270, every
            // corner gives 270, so a is 1080 and b is 360. Because a > b, turnToLeft becomes
            // false.
            if (a < b)
                turnToLeft = true;
            else
                turnToLeft = false;
            return true;
        }
        return false;
    }


    /**
     * Calculate the points offset from each corner along its bisector:
     * x1/y1 by {@code step}, xS/yS by {@code step2}, the side following {@code turnToLeft}.
     */
    public void computeOffsetPoints(double step, double step2)
    {
        // This needs computeHeadings, for example through determineTurnDirection, and turnToLeft
        // to be set first.
        for(int i = 0; i < x.length; i++)
        {
            // Corner angle between the previous and the next segment
            double a = 180 - headings[previousIndex(i)] + headings[i];
            if (a < 0)
                a += 360;
            if (a > 360)
                a -= 360;
            // The value is in degrees.
            double halfAngle = a/2;		// half of the corner angle

            // Bisector direction
            double a2 = headings[i] - halfAngle;
            if (a2 < 0)
                a2 += 360;

            // Turning right: use the opposite direction
            if (turnToLeft == false)
            {
                a2 -= 180;
                if (a2 < 0)
                    a2 += 360;
            }

            // Protection against too sharp corners
            double p = Math.sin(Math.toRadians(halfAngle));
            if (p < 0)
                p = -p;
            // The floor of 0.1 limits the move to 10 times step, so a corner angle near 0 or 360
            // cannot push the point arbitrarily far.
            if (p < 0.1)
                p = 0.1;

            // Distance along the bisector grows with 1/sin of the half angle
            double sa = Math.sin(Math.toRadians(a2));
            double ca = Math.cos(Math.toRadians(a2));
            // Headings are measured from the +y axis, so sin gives the x part and cos gives the y
            // part.
            x1[i] = x[i] + (step/p)*sa;
            // Continuing the example with step 1: p = sin 135° ≈ 0.707, so the distance is ≈
            // 1.414, and the point lands at (1,0), which is 1 away from both edges that meet at
            // the corner.
            y1[i] = y[i] + (step/p)*ca;

            xS[i] = x[i] + (step2/p)*sa;
            yS[i] = y[i] + (step2/p)*ca;
        }
    }


    /** Calculate the heading of each segment towards the next corner */
    public void computeHeadings()
    {
        for(int i = 0; i < x.length; i++)
        {
            // atan2(dx, dy) gives the heading clockwise from +y, and it is moved into 0..360.
            headings[i] = Math.toDegrees(Math.atan2(x[nextIndex(i)] - x[i], y[nextIndex(i)] - y[i]));
            // A repeated point gives atan2(0,0) = 0, so a zero-length segment gets heading 0.
            if (headings[i] >= 0)
                continue;
            headings[i] += 360;
        }
    }

    /** Index of the next corner */
    public int nextIndex(int i)
    {
        if (i < (x.length - 1))
            return i + 1;
        return 0;		// At end goes to start
    }

    /** Index of the previous corner */
    public int previousIndex(int i)
    {
        if (i > 0)
            return i - 1;
        return x.length - 1;			// At start is at end
    }


    /** Precompute segment lengths and unit vectors (along and normal). */
    public void computeSegments(boolean shrinkingArea)
    {
        // This uses nextIndex, so the last segment closes back to corner 0.
        int m = x.length;
        sDx = new double[m];
        sDy = new double[m];
        sPx = new double[m];
        sPy = new double[m];
        segLen = new double[m];

        for(int i = 0; i < m; i++)
        {
            int j = nextIndex(i);
            double Ux = x[j] - x[i];
            double Vy = y[j] - y[i];
            // Example: from (0,0) to (3,4), L is 5 and the direction is (0.6,0.8). The normal is
            // (-0.8,0.6) when shrinking and (0.8,-0.6) otherwise.
            double L = Math.sqrt(Ux*Ux + Vy*Vy);
            segLen[i] = L;
            // A segment of near-zero length keeps zero direction and normal vectors, which avoids
            // dividing by zero.
            if (L < 1e-10)
                continue;
            sDx[i] = Ux/L;
            sDy[i] = Vy/L;
            if (shrinkingArea)
            {
                sPx[i] = -Vy/L;		// Left normal of the segment
                sPy[i] = Ux/L;
            }
            else
            {
                sPx[i] = Vy/L;			// Right normal of the segment
                sPy[i] = -Ux/L;
            }
        }
    }
}
