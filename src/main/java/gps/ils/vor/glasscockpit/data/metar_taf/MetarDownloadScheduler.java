package gps.ils.vor.glasscockpit.data.metar_taf;

import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.BoundingBox;
import gps.ils.vor.glasscockpit.tools.NavigationState;

/**
 * Keeps track of the last METAR download and determines whether a new download is necessary for a given range and position.
 */
public class MetarDownloadScheduler
{
    /**
     * Requested areas never shrink below 500 km, so short ranges still fetch a useful area.
     */
    private static final float MIN_RANGE_M = 500000;
    /**
     * Ranges are widened by 10% so small moves do not trigger a new download right away.
     */
    private static final float RANGE_CONST = 1.1f;

    /**
     * Static and mutable: changing these intervals affects every scheduler instance.
     */
    public static long downloadingInterval = 10 * 60 * 1000;  // ms
    public static long errorInterval = 1 * 60 * 1000;  // ms if download failed


    private float lastMetarDownloadLatitude = -1E06F;
    private float lastMetarDownloadLongitude = -1E06F;
    private float lastMetarDownloadRange = -1E06F;
    private long nextUpdate = 0;


    /**
     * Determines if a new download is needed and returns the query bounds.
     */
    public final BoundingBox getDownloadRequest(float lat, float lon, float range)
    {
        // -1E06 means nothing was recorded yet, so a download is always requested.
        if (lastMetarDownloadLatitude == -1E06F)
        {
            // first download
            range = (int) (range * MetarDownloadScheduler.RANGE_CONST);
            if (range <= MetarDownloadScheduler.MIN_RANGE_M)
                range = MetarDownloadScheduler.MIN_RANGE_M;

            BoundingBox box = BoundingBox.fromCenter(lat, lon, range);

            return box;
        }

        if (lastMetarDownloadLongitude == -1E06F)
        {
            range = (int) (range * MetarDownloadScheduler.RANGE_CONST);
            if (range <= MetarDownloadScheduler.MIN_RANGE_M)
                range = MetarDownloadScheduler.MIN_RANGE_M;

            BoundingBox box = BoundingBox.fromCenter(lat, lon, range);
            return box;
        }

        // A failed download sets a 1 minute interval, so retries come sooner than the 10 minute
        // refresh.
        if (AppUtils.getUtcNowMillis() > nextUpdate)
        {
            // the download interval is over
            range = (int) (range * MetarDownloadScheduler.RANGE_CONST);
            if (range <= MetarDownloadScheduler.MIN_RANGE_M)
                range = MetarDownloadScheduler.MIN_RANGE_M;

            BoundingBox box = BoundingBox.fromCenter(lat, lon, range);
            return box;
        }

        // The saved range is already widened and clamped, so a request fits when the distance plus
        // the new range stays inside it.
        float dist = (float) NavigationState.calculateDistance(lat, lon, lastMetarDownloadLatitude, lastMetarDownloadLongitude);
        // Example: saved 550000, moved 60000, range 500000 gives 560000, so a new download is
        // needed.
        if (dist + range > lastMetarDownloadRange)
        {
            // the range loading area is exceeded
            range = (int) (range * MetarDownloadScheduler.RANGE_CONST);
            if (range <= MetarDownloadScheduler.MIN_RANGE_M)
                range = MetarDownloadScheduler.MIN_RANGE_M;

            BoundingBox box = BoundingBox.fromCenter(lat, lon, range);

            return box;
        }

        return null;
    }

    /**
     * Registers a failed metar download that needs to be repeated after a shorter interval.
     */
    public final void recordFailedDownload(float lat, float lon, float range)
    {
        long interval = MetarDownloadScheduler.errorInterval;

        lastMetarDownloadLatitude = lat;
        lastMetarDownloadLongitude = lon;

        range = (int) (range * RANGE_CONST);
        // Stores the same widened and clamped value that the box of the request used.
        lastMetarDownloadRange = range <= MIN_RANGE_M ? MIN_RANGE_M : range;

        nextUpdate = AppUtils.getUtcNowMillis() + interval;
    }

    /**
     * Records the last successful metar download.
     */
    public final void recordSuccessfulDownload(float lat, float lon, float range)
    {
        long interval = MetarDownloadScheduler.downloadingInterval;

        lastMetarDownloadLatitude = lat;
        lastMetarDownloadLongitude = lon;

        range = (int) (range * RANGE_CONST);
        lastMetarDownloadRange = range <= MIN_RANGE_M ? MIN_RANGE_M : range;

        nextUpdate = AppUtils.getUtcNowMillis() + interval;
    }
}
