package gps.ils.vor.glasscockpit.data.metar_taf;

import gps.ils.vor.glasscockpit.tools.CoordArea;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
 * Class performing METAR/TAF download trigering and management.
 * <p>Method getCoordAreaForDownload() determines whether weather
 * information around given position shall be downloaded now.
 * After a successful METAR download, method setNewDataOk() should be
 * called to determine the next download period and receiving range.
 * Each time METAR download results in an error, method setNewDataError()
 * should be called to determine retry download period.
 * <p>Whether download should be triggered depends on elapsed time
 * since last download and whether the requested range still lies
 * within the range at which METAR information was last requested.
 */
public class DownloadHelper {

    /**
     * Ten minutes between downloads after success.
     */
    public static long downloadingInterval = 1000L * 10L * 60L;
    /**
     * One minute before a retry after an error.
     */
    public static long errorInterval = 1000L * 60L;

    /**
     * The requested range is enlarged by 10%, so small moves do not immediately force a new
     * download.
     */
    private static final float RANGE_CONST = 1.1f;
    /**
     * Downloads always cover at least 500 km.
     */
    private static final float MIN_RANGE_M = 500000;

    private float lastMetarDownloadLatitude = -1000000;
    private float lastMetarDownloadLongitude = -1000000;
    private float lastMetarDownloadRange = -1000000;
    private long nextUpdate = 0L;

    private CoordArea getCoordArea(float centerLatitude, float centerLongitude, float rangeM) {
        return CoordArea.createCoordArea(centerLatitude, centerLongitude, getRangeForDownloading(rangeM));
    }

    private float getRangeForDownloading(float rangeM) {
        // Truncated to whole meters before comparing; e.g. 600000 m becomes 660000 m, while 300000
        // m becomes 330000 m and is then raised to 500000 m.
        float range = (int) (rangeM * RANGE_CONST);

        return range > MIN_RANGE_M ? range : MIN_RANGE_M;
    }

    /**
     * Stores the enlarged range, not the requested one, so later checks compare against the area
     * actually downloaded.
     */
    private void setNewData(float centerLatitude, float centerLongitude, float rangeM, long delayMillis) {
        lastMetarDownloadLatitude = centerLatitude;
        lastMetarDownloadLongitude = centerLongitude;
        lastMetarDownloadRange = getRangeForDownloading(rangeM);
        nextUpdate = AppUtils.getUtcNowMillis() + delayMillis;
    }

    /**
     * Returns coordinate area in which weather information shall be downloaded
     * now, for given position, or null if no download is needed now.
     * @param   centerLatitude      Latitude of airport
     * @param   centerLongitude     Longitude of airport
     * @param   rangeM in meters    Range from airport in which other airports
     *                              informations shall be downloaded together with
     *                              weather information.
     * @return coordinate area in which weather information shall be downloaded.
     */
    public CoordArea getCoordAreaForDownload(
            float centerLatitude, float centerLongitude, float rangeM) {

        // No earlier download recorded, so a download is always needed.
        if (lastMetarDownloadLatitude == -1000000)
            return getCoordArea(centerLatitude, centerLongitude, rangeM);
        if (lastMetarDownloadLongitude == -1000000)
            return getCoordArea(centerLatitude, centerLongitude, rangeM);
        // Once the interval has passed, a download is requested regardless of position.
        if (AppUtils.getUtcNowMillis() > nextUpdate)
            return getCoordArea(centerLatitude, centerLongitude, rangeM);

        // The new area fits in the old one when the distance between centers plus the new range
        // does not exceed the old range.
        float distance = (float) NavigationEngine.getDistanceBetween(
                centerLatitude, centerLongitude, lastMetarDownloadLatitude, lastMetarDownloadLongitude);
        // e.g. old range 500000 m, centers 100000 m apart, new range 300000 m gives 400000 m, so
        // no download is needed.
        distance += rangeM;

        if (distance > lastMetarDownloadRange)
            return getCoordArea(centerLatitude, centerLongitude, rangeM);
        else
            return null;
    }

    /**
     * Called each time when METAR information receiving fails.
     * @param   centerLatitude      Latitude of requesting airport
     * @param   centerLongitude     Longitude of requesting airport
     * @param   rangeM              Range from requesting airport
     */
    public void setNewDataError(
            float centerLatitude, float centerLongitude, float rangeM) {

        // A failure is recorded like a success, but only with the short retry delay, so repeated
        // errors retry at most once a minute.
        setNewData(centerLatitude, centerLongitude, rangeM, errorInterval);
    }

    /**
     * Called each time when new METAR information is successfully received.
     * @param   centerLatitude      Latitude of requesting airport
     * @param   centerLongitude     Longitude of requesting airport
     * @param   rangeM              Range from requesting airport
     */
    public void setNewDataOk(
            float centerLatitude, float centerLongitude, float rangeM) {

        setNewData(centerLatitude, centerLongitude, rangeM, downloadingInterval);
    }
}
