/*
 * Finds which FIR and FIS airspaces contain a given position. It asks the nav database for FIR/FIS
 * airspaces near the point, tests each one for containment and keeps the last match of each class.
 * A FIS match also gets its VHF station, and the first station's frequency is copied onto the
 * airspace. checkAllAsync runs this search on a background thread, and the getters return whatever
 * the most recent run stored. isLastCheckTimeOk says whether that stored result is still fresh.
 */
package gps.ils.vor.glasscockpit.data.airspace;

import android.database.Cursor;
import android.os.SystemClock;

import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.VhfStation;

public class FirFisChecker
{
    /**
     * Minimum gap in milliseconds, on the elapsedRealtime clock, between the last successful check
     * and the start of a new async one.
     */
    private static final long CHECK_INTERVAL = 3000;
    /**
     * Age limit in milliseconds after which the last successful check counts as stale.
     */
    private static final long MAX_AGE        = 10000;

    private long lastCheckTime = 0;
    /**
     * Volatile because the worker thread writes it and callers of checkAllAsync read it on another
     * thread.
     */
    private volatile boolean isInThread = false;

    private AirspaceItem firAirspace = new AirspaceItem();
    private AirspaceItem fisAirspace = new AirspaceItem();
    private VhfStation   fisVhf      = new VhfStation();

    public boolean checkAll(float latitude, float longitude)
    {
        NavDatabase fifDatabase = new NavDatabase();
        boolean ret = false;
        if (!fifDatabase.openReadOnly())
            return false;

        try
        {
            AirspaceFilter airspaceFilter = new AirspaceFilter();
            airspaceFilter.setFirFisOnly();
            Cursor cursor = fifDatabase.queryAirspaces(100.0f, latitude, longitude, null, airspaceFilter);

            // Both results are reset before scanning, so an airspace the position has left does
            // not linger and a run with no match leaves empty items.
            fisAirspace = new AirspaceItem();
            firAirspace = new AirspaceItem();

            if (cursor != null)
            {
                try
                {
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
                    {
                        AirspaceItem airspaceItem = new AirspaceItem();

                        fifDatabase.readAirspace(airspaceItem, cursor, true, -1);
                        if (airspaceItem.isPointInside(latitude, longitude))
                        {
                            // 1401 = FIS class
                            if (airspaceItem.airspaceClass == 1401)
                            {
                                VhfStation vhf[] = fifDatabase.getVhfStations(airspaceItem.name,
                                                                        airspaceItem.countryCode,
                                                                        airspaceItem.code,
                                                                        airspaceItem.vhfCode,
                                                                        airspaceItem.airspaceClass,
                                                                        airspaceItem.type);

                                if (vhf != null)
                                {
                                    // Only the first returned station is kept, and its frequency
                                    // becomes the FIS airspace's vhf value.
                                    fisVhf = vhf[0];
                                    airspaceItem.vhf = fisVhf.frequency;
                                    fisAirspace = airspaceItem;
                                }
                            }
                            else
                            {
                                // 1400 = FIR class
                                if (airspaceItem.airspaceClass == 1400)
                                    firAirspace = airspaceItem;
                            }
                        }
                    }

                    // True only when the query gave a cursor and the scan finished, even if
                    // nothing matched.
                    ret = true;
                }
                finally
                {
                    cursor.close();
                }
            }
        }
        finally
        {
            fifDatabase.close();
        }

        return ret;
    }


    // Return false if a check is already running, or if the check was made too recently (see interval checking)
    public boolean checkAllAsync(final float latitude, final float longitude)
    {
        if (isInThread)
            return false;

        if (SystemClock.elapsedRealtime() - lastCheckTime < CHECK_INTERVAL)
            return false;

        new Thread()
        {
            @Override
            public void run()
            {
                isInThread = true;
                // The time is stamped only on success, so a failed check can be retried on the
                // very next call.
                if (checkAll(latitude, longitude))
                    lastCheckTime = SystemClock.elapsedRealtime();
                isInThread =  false;
            }
        }.start();

        // True means a thread was started, not that the check succeeded.
        return true;
    }


    public AirspaceItem getFir()
    {
        return firAirspace;
    }


    public AirspaceItem getFis()
    {
        return fisAirspace;
    }


    public String getFisFrequency()
    {
        return fisAirspace.vhf;
    }


    public VhfStation getFisVhf()
    {
        return fisVhf;
    }


    public boolean isLastCheckTimeOk()
    {
        // Example: a last success at 20000 ms, checked at 28000 ms, gives 8000 < 10000 (fresh);
        // checked at 31000 ms, it gives 11000 (stale).
        return SystemClock.elapsedRealtime() - lastCheckTime < MAX_AGE;
    }
}
