package gps.ils.vor.glasscockpit.data.metar_taf;

import gps.ils.vor.glasscockpit.data.NavDatabase;

/**
 * Gateway for METAR and TAF database access.
 */
public class MetarTafGateway
{
    /**
     * Each gateway creates its own database object; no instance is shared between gateways.
     */
    private NavDatabase db = new NavDatabase();

    public final void refresh()
    {
        db.refreshMetarTaf();
    }

    /**
     * Retrieves wind data for an airport.
     *
     * @param icao airport code
     * @return wind data array
     */
    public final float[] getWindData(String icao)
    {
        // The layout of the returned array is fixed by the database call, not by this gateway.
        return db.getMetarTafWindData(icao);
    }

    public final void reset()
    {
        db.resetMetarTaf();
    }
}
