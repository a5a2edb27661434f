package gps.ils.vor.glasscockpit.data.notam.faa;

/**
 * Class holding grid square latitude and longitude and its download state
 */

public final class GridSquare
{
    float latitude;
    float longitude;
    /**
     * Starts as not downloaded; squareId is left at 0 until assigned.
     */
    boolean isDownloadOk = false;
    int squareId;

    /**
     * Only position is set here; the download state and id are managed by code in the same
     * package.
     */
    public GridSquare(float latitude, float longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
