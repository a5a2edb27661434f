package gps.ils.vor.glasscockpit.tools;

public abstract class GeoConstants
{
    /**
     * This is the WGS84 equatorial radius in metres.
     */
    public static final double EARTH_RADIUS_M = 6378137.0;
    public static final int NO_DATA_HEIGHT = 65535;
    /**
     * Height samples per side of one terrain block.
     */
    public static final int BLOCK_SAMPLES = 256;
    // Heading can't be derived below this speed
    private static final double MIN_TAS_FOR_HEADING_MPS = 0.1;
    private static final int REFINE_WINDOW_BACK = 20;

    private static final double SIM_TIME_CAP_S          = 3600.0; // Hard stop: one hour of sim time
    private static final double SIM_ALTITUDE_FLOOR_M   = 0.0;
    private static final double REAR_OVERTURN_DEG = 80.0;
    private static final double GRAVITY = 9.80665;
    public static final double MERCATOR_PER_ARC_SEC = 30.92757;
    /**
     * 40 km/h divided by 3.6 gives 11.111 m/s.
     */
    private static final double DECISION_FADE_MPS = 11.11111111111111;   // 40 km/h, in m/s
    /**
     * Ordered from coarsest to finest.
     */
    private static final int[] ARC_SEC_LEVELS = { 60, 30, 9, 3 };           // Terrain levels in arc seconds
}
