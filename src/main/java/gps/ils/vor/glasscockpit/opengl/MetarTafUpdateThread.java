/*
 * Background thread that refreshes METAR and TAF data around a position and range, then asks its
 * NearbyObjects owner to reload its last request if either download reported new data. While the
 * downloads run, the owner's label data carries an updating flag.
 */
package gps.ils.vor.glasscockpit.opengl;

public final class MetarTafUpdateThread extends Thread
{
    final NearbyObjects owner;
    final float latitude;
    final float longitude;
    final float rangeM;

    public MetarTafUpdateThread(NearbyObjects owner, float latitude, float longitude, float rangeM)
    {
        this.owner = owner;
        this.latitude = latitude;
        this.longitude = longitude;
        this.rangeM = rangeM;
    }

    @Override
    public final void run()
    {
        // Using |= means both download calls run every time; neither is skipped once the first one
        // returns true.
        boolean reload = false;
        MapSettings labelData = NearbyObjects.getLabelData(owner);
        labelData.isMetarTafUpdating = true;
        // In METAR state METARs are fetched first, otherwise TAFs first; both kinds are fetched in
        // either branch.
        if (NearbyObjects.getMetarTaf(owner).isMetarState())
        {
            reload |= NearbyObjects.downloadMetarsIfNeeded(owner, latitude, longitude, rangeM);
            reload |= NearbyObjects.downloadTafsIfNeeded(owner, latitude, longitude, rangeM);
        } else
        {
            reload |= NearbyObjects.downloadTafsIfNeeded(owner, latitude, longitude, rangeM);
            reload |= NearbyObjects.downloadMetarsIfNeeded(owner, latitude, longitude, rangeM);
        }
        labelData = NearbyObjects.getLabelData(owner);
        labelData.isMetarTafUpdating = false;
        if (reload)
            NearbyObjects.reloadLastRequest(owner);
    }
}
