/*
 * Stores a closed polygon as parallel x/y arrays and derives per-vertex geometry from it.
 * calculateDirection() fills segment headings in v and sets the winding. calculateInsidePoints()
 * then uses v and turnToLeft to offset each vertex into x1/y1 and xS/yS. precomputeSegments()
 * fills per-segment unit directions, perpendiculars and lengths, and next()/prev() wrap so the
 * last point joins the first.
 */
package gps.ils.vor.glasscockpit.tools;

public class ArrayXY {
	public double[] x, y;		// point coordinates
	
	public boolean turnToLeft = false;
	public double []x1, y1;	// shifted points coordinates
	
	public double[] v;		// segment directions - [degree]
	public int position = 0;
	
	public double []sDx,sDy; // unit segment vector [dx, dy]
	public double []sPx, sPy;
	public double []segLen;
	public double []xS, yS;
    
	/**
	 * Copies the first bias points of src. The segment arrays are allocated only by
	 * precomputeSegments.
	 */
	public ArrayXY(ArrayXY src, int bias)
	{
		x = new double[bias];
		y = new double[bias];
		v = new double[bias];
		x1 = new double[bias];
		y1 = new double[bias];
        xS = new double[bias];
        yS = new double[bias];
		
		for (int i = 0; i < bias; i++)
			set(src.x[i], src.y[i]);
	}

	public ArrayXY(int bias) {
		allocateArrays(bias);
	}

	public void allocateArrays(int bias) {
		x = new double[bias];
		y = new double[bias];
		v = new double[bias];
		x1 = new double[bias];
		y1 = new double[bias];
        xS = new double[bias];
        yS = new double[bias];
		position = 0;
	}

	public void set(double lambda, double phi) {
		x[position] = lambda;
		y[position] = phi;
		position++;
	}

	public void set(int i, double scale, double lambda, double phi) {
		x[i] = scale * lambda;
		y[i] = scale * phi;
	}

	// calculate vectors/versors and find out turn direction
	// return true if the turn direction was detected
	public boolean calculateDirection() {
		double sumLeft = 0, sumRight = 0, rem = 0;

		calculateVectors();

		for (int j = 0; j < size(); j++) {
			// This is the corner angle between the reversed incoming segment and the outgoing one,
			// in [0, 360]. Example: the square (0,0),(0,1),(1,1),(1,0) has headings 0, 90, 180 and
			// 270, and every corner gives 270. So sumLeft 1080 exceeds sumRight 360 and turnToLeft
			// becomes false.
			rem = 180 - v[prev(j)] + v[j];
			if (rem < 0)
				rem += 360;
			if (rem > 360)
				rem -= 360;

			sumLeft += rem;
			sumRight += 360 - rem;
		}

		// check if turn direction was detected
		rem = sumLeft - sumRight;
		if ((rem < -0.000001) || (rem > 0.000001)) {
			// turn direction was detected
			if (sumLeft < sumRight)
				turnToLeft = true;
			else
				turnToLeft = false;
			return true;
		} else
			return false;
	}

	public void calculateVectors() {
		// direction of each segment
		for (int i = 0; i < x.length; i++) {
			v[i] = getAngle(i);
		}
	}

	public int next(int n) {
		if (n < x.length - 1)
			return (n + 1);
		else
			return 0;
	}

	public int prev(int n) {
		if (n > 0)
			return (n - 1);
		else
			return (size() - 1);
	}

	public int size() {
		return x.length;
	}

	private double getAngle(int n) {
		// direction from point n to the next point
		// result in degrees [0, 360)
		double sigma = Math.atan2(x[next(n)] - x[n], y[next(n)] - y[n]);
		sigma = Math.toDegrees(sigma);
		if (sigma < 0)
			sigma = 360 + sigma;
		return sigma;
	}

	// turnToLeft = true => inside points on left side of polygon
	public boolean calculateInsidePoints(double dist, double distS) {
		// dist - shift distance
		double delta, gamma;
		double deltaR, gammaR;
		double k;

		for (int i = 0; i < size(); i++) {
			double betaV = 180 - v[prev(i)];
			double alphaV = v[i];
			double b = betaV + alphaV;
			if (b < 0)
				b += 360;
			if (b > 360)
				b -= 360;
			// b is half the corner angle, and dividing dist by sin(b) places the point about dist
			// from both edges. In the square example b = 135, giving an offset of 1.414 dist.
			// delta becomes 45 after the flip, so vertex (0,0) moves to (dist, dist).
			b /= 2;

			delta = alphaV - b;
			if (delta < 0)
				delta += 360;

			// correct delta for inside points on left side
			if (!turnToLeft) {
				delta -= 180;
				if (delta < 0)
					delta += 360;
			}

			gamma = b;

			deltaR = Math.toRadians(delta);
			gammaR = Math.toRadians(gamma);
			k = Math.sin(gammaR);
			if (k < 0)
				k = -k;
			// Caps the offset at ten times dist for very sharp corners.
			if (k < 0.1)
				k = 0.1;

			double vX1 = Math.sin(deltaR);
			double vY1 = Math.cos(deltaR);

			x1[i] = x[i] + (dist / k) * vX1;
			y1[i] = y[i] + (dist / k) * vY1;

            xS[i] = x[i] + (distS / k) * vX1;
            yS[i] = y[i] + (distS / k) * vY1;
		}
		return true;
	}

    public void precomputeSegments(boolean isClockwise) 
    {
        int n = x.length;
        sDx = new double[n];
        sDy = new double[n];
        sPx = new double[n];
        sPy = new double[n];
        segLen = new double[n];

        for (int i = 0; i < n; i++)
        {
            int j = next(i);
            double dx = x[j] - x[i];
            double dy = y[j] - y[i];

            double len = Math.sqrt(dx*dx + dy*dy);
            segLen[i] = len;

            // Zero-length segments keep direction and perpendicular at 0.
            if (len < 1e-10)
                continue; // zero length segment

            sDx[i] = dx / len;
            sDy[i] = dy / len;

            // For the clockwise square, direction (0,1) gets perpendicular (-1,0), pointing away
            // from it.
            sPx[i] = isClockwise ? -sDy[i] : sDy[i];
            sPy[i] = isClockwise ? sDx[i] : -sDx[i];
        }
    }
}
