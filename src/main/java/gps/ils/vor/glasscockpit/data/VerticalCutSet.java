package gps.ils.vor.glasscockpit.data;

/**
 * Holds a terrain elevation profile along a track, a latitude or a longitude. The value -1000000
 * marks a field as unset.
 */
public class VerticalCutSet
{
    public short[] data = null;       // Elevations in given points in [m]
    public float trk = -1000000;      // Track [deg] or -1000000, if profile is latitude or longitude
    public float lat = -1000000;      // Defined for latitude profile, otherwise -1000000
    public float lon = -1000000;      // Defined for longitude profile, otherwise -1000000
    /**
     * These defaults look inverted, max 1000000 and min -100000, so they are meaningful only once
     * data is filled.
     */
    public float maxElev = (float)1000000;      // Defined if data != null
    public float minElev = (float)-100000;      // Defined if data != null
    public float latFrom = -1000000;  // Defined if data != null
    public float lonFrom = -1000000;  // Defined if data != null
    public float latTo = -1000000;    // Defined if data != null
    public float lonTo = -1000000;    // Defined if data != null


    public VerticalCutSet()
    {
    }
}
