package gps.ils.vor.glasscockpit.tools;

/** Linear interpolation. */
public final class MathUtil {

    private MathUtil() {
    }

    /** (a - b) * t + c: from b towards a by t, shifted to c. */
    public static float interpolate(float a, float b, float t, float c) {
        // For example, a=10, b=4, t=0.5 and c=1 give (10-4)*0.5+1 = 4.
        return (a - b) * t + c;
    }
}
