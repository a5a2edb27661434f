package gps.ils.vor.glasscockpit;

/**
 * Closed polygon of points; Prev and Next wrap around, so the last point joins the first. All
 * seven arrays share the length given to the constructor.
 */
public class ArrayXY {
    boolean TurnToLeft = false;
    int position = 0;
    double[] x; // Pozice X
    double[] y; // Pozice Y
    double[] v; // Vektory
    double[] x1; // Pozice X pro se
    double[] y1; // Pozice Y
    double[] xS; // Pozice X pro stín
    double[] yS; // Pozice Y

    public ArrayXY(int count) {
        x = new double[count];
        y = new double[count];
        v = new double[count];
        x1 = new double[count];
        y1 = new double[count];
        xS = new double[count];
        yS = new double[count];
        position = 0;
    }

    // Vloží hodnoty do X,Y
    public void Set(int index, double k, double _x, double _y) {
        x[index] = k * _x;
        y[index] = k * _y;
    }

    /**
     * Appends at the running position with no bounds check; calling it more than count times
     * throws ArrayIndexOutOfBoundsException.
     */
    public void Set(double _x, double _y) {
        x[position] = _x;
        y[position] = _y;
        position++;
    }

    // Vrací počet prvků
    public int Size() {
        return x.length;
    }

    // Vrací z indexu předcházející index
    public int Prev(int index) {
        return index > 0 ? (index - 1) : Size() - 1;
    }

    // Vrací z indexu následující index
    public int Next(int index) {
        return index < x.length - 1 ? index + 1 : 0;
    }

    // Vrací úhel spojnice X Y se sousedním bodem
    private double GetAngle(int i) {
        // atan2 takes (dx, dy), so 0 degrees points along +y and angles grow toward +x, like a
        // compass bearing. Example: a step of (1, 0) gives 90.
        double angle = Math.toDegrees(Math.atan2(x[Next(i)] - x[i], y[Next(i)] - y[i]));
        // Written as a negated comparison so that NaN also gets 360 added; it maps -90 to 270.
        if (!(angle >= 0)) angle += 360;
        return angle;
    }

    // Počítá vektory do pole v
    public void CountVectors() {
        for (int i = 0; i < x.length; i++) {
            v[i] = GetAngle(i);
        }
    }

    // Zda jsou body pro se uvnitř objektu
    public boolean IsLeftInside() {
        // Headings are recomputed here, so CountInsidePoints must run after this call to see the
        // current v and TurnToLeft.
        CountVectors();
        double angleLeft = 0;
        double angleRight = 0;
        for (int i = 0; i < Size(); i++) {
            // Turn angle at point i. For a straight segment the two headings are equal, so the
            // angle is 180, and left and right add up equally.
            double angle = 180 - v[Prev(i)] + v[i];
            if (angle < 0) angle += 360;
            if (angle > 360) angle -= 360;
            angleLeft += angle;
            angleRight += 360 - angle;
        }
        double diff = angleLeft - angleRight;
        // When the sums differ by more than the tolerance, the point order has a winding
        // direction; equal sums mean no clear direction, so false is returned.
        if (diff < -0.000001 || diff > 0.000001) {
            if (angleLeft < angleRight) TurnToLeft = true; else TurnToLeft = false;
            return true;
        }
        return false;
    }

    // Spočítá souřadnice bodů na x1,y1 pro se a na xS,yS pro stín
    public boolean CountInsidePoints(double lineWidth, double shadowWidth) {
        for (int i = 0; i < Size(); i++) {
            double angle = 180 - v[Prev(i)] + v[i];
            if (angle < 0) angle += 360;
            if (angle > 360) angle -= 360;
            // Bisector of the corner, rotated by 180 degrees when the points do not turn left, so
            // the offset always points to the same side.
            double vector = v[i] - (angle / 2);
            if (vector < 0) vector += 360;
            if (!TurnToLeft) {
                vector -= 180;
                if (vector < 0) vector += 360;
            }
            // Offset along the bisector is width / sin(angle/2), which keeps the edge distance
            // constant. Example: a 90 degree corner with width 10 gives 10 / 0.707, about 14.1.
            double multiple = Math.sin(Math.toRadians(angle / 2));
            if (multiple < 0) multiple = -multiple;
            // The floor of 0.1 limits the offset to ten times the width at very sharp corners,
            // where sin approaches 0.
            if (multiple < 0.1) multiple = 0.1;
            double sin = Math.sin(Math.toRadians(vector));
            double cos = Math.cos(Math.toRadians(vector));
            x1[i] = x[i] + (lineWidth / multiple * sin);
            y1[i] = y[i] + (lineWidth / multiple * cos);
            xS[i] = x[i] + (shadowWidth / multiple * sin);
            yS[i] = y[i] + (shadowWidth / multiple * cos);
        }
        return true;
    }
}
