/*
 * Merges traffic targets from an internal radar source and an external data engine into one
 * RadarObject list, rebuilt only when needed. getRadarObjects compares each source's receive
 * counter with the value stored at the last rebuild. If either differs, refresh builds a new list
 * from the enabled sources. clear resets both stored counters to -1 and empties the list.
 */
package gps.ils.vor.glasscockpit.data.radar;

import android.util.Log;

import gps.ils.vor.glasscockpit.externaldata.ExternalDataEngine;
import gps.ils.vor.glasscockpit.externaldata.Gdl90Traffic;

import java.util.ArrayList;

public class Radar
{
// Variables

    private int internalRadarReceivedNum = -1;
    private int exDataReceivedNum = -1;

    private ArrayList<RadarObject> radarObjects = new ArrayList<>(20);
    private InternalRadar internalRadar;
    private ExternalDataEngine exDataEngine;

// Constructor

    public Radar(InternalRadar rdr, ExternalDataEngine exData)
    {
        internalRadar = rdr;
        exDataEngine = exData;
    }

// Private methods

    private void checkInternalRadar(ArrayList<RadarObject> newList)
    {
        ArrayList<RadarObject> list = internalRadar.getArrayInUse();
        for (int i = 0; i < list.size(); i++)
        {
            // Each internal entry goes through RadarObject.clone before it joins the new list.
            RadarObject obj = RadarObject.clone(list.get(i));
            newList.add(obj);
        }
    }

    private void checkExternalDataTraffic(ArrayList<RadarObject> newList)
    {
        ArrayList<Gdl90Traffic> array = exDataEngine.getTraffic();
        if (array == null)
            return;
        // Locks the engine's traffic list while iterating, so code that synchronizes on the same
        // list cannot change it mid-loop.
        synchronized (array)
        {
            for (Gdl90Traffic ex : array)
            {
                RadarObject ro = new RadarObject (ex);
                newList.add (ro);
            }
        }
    }

    private boolean isRefreshNecessary()
    {
        boolean refreshNeeded = (internalRadar.getReceiveNum() != internalRadarReceivedNum);
        refreshNeeded = refreshNeeded || (exDataEngine.getTrafficReceivedNum() != exDataReceivedNum);
        return refreshNeeded;
    }

    private void refresh()
    {
        ArrayList<RadarObject> newList = new ArrayList<>(20);

        if (InternalRadar.isRadarEnabled())
        {
            checkInternalRadar (newList);
            internalRadarReceivedNum = internalRadar.getReceiveNum();
        }

        // 200 = traffic data
        if (exDataEngine.has (200))
        {
            checkExternalDataTraffic (newList);
            exDataReceivedNum = exDataEngine.getTrafficReceivedNum();
        }

        // The reference is swapped, not cleared, so a list returned by an earlier call keeps its
        // contents.
        radarObjects = newList;
        Log.d ("AAA", "RDR Refreshed num, fif = " + internalRadarReceivedNum + ", ex = " + exDataReceivedNum);
    }

// Clear
    public void clear()
    {
        internalRadarReceivedNum = -1;
        exDataReceivedNum = -1;
        // Empties in place, so a list already returned by getRadarObjects is emptied too.
        radarObjects.clear();
    }

// Get objects

    public ArrayList<RadarObject> getRadarObjects()
    {
        // If the internal counter now reads 5 but 4 was stored, a rebuild runs.
        if (isRefreshNecessary())
            refresh();

        return radarObjects;
    }

}
