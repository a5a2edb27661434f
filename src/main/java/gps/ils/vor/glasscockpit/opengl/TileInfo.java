package gps.ils.vor.glasscockpit.opengl;

/**
 * Tile information: map pack name, resolution, version and coverage.
 */
public class TileInfo
{
    String              baseName = "";
    boolean             muted = false;
    int                 resolution = -1;
    int                 version = 0;
    /**
     * Higher values mean a better match with the current data.
     */
    int                 matchLength = 0;                  // Quality of the match with current data
    boolean             home = false;
    int                 minCoverage = 0;                  // Minimum level of coverage
    int                 coverage = -1;                    // Actual current level of coverage
    MapSource           source;                               // Maps source containing the tile

    private TileInfo()
    {
    }

    /**
     * The argument is unused; every field keeps its initializer.
     */
    public TileInfo(int ignored)
    {
        this();
    }
}
