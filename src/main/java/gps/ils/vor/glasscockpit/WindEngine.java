package gps.ils.vor.glasscockpit;

/**
 *  Functions here are to get/set wind conditions or attributes
 */

public class WindEngine
{
    public final static int USER = 0;
    public final static int METAR = 1;
    public final static int CALCULATED = 2;
    
    /**
     * -1000000 marks the wind as not yet set.
     */
    private static float mDirection_true    = -1000000.0f;      //  Wind direction
    private static float mSpeed_ms          = -1000000.0f;      //  Wind speed
    private static int mSource              = USER;             //  Frrom where we get the wind info

    /**
     * This is not complete yet, just the first stub to at least setup the wind thingie
     * 
     * @param dir   - direction FROM where the wind comes
     * @param speed - speed of wind in units specified
     * @param unit  - km/h / knots ...
     */
    		
    public static void setWind( float dir, float speed, int unit, int source )
    {
        // Only the direction and source are stored. The speed and unit arguments are ignored, so
        // mSpeed_ms keeps its initial value.
        mDirection_true = dir;
        mSource         = source;
    }
}
