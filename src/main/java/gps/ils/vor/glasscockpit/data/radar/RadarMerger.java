/*
 * Merges virtual radar traffic from InternalRadar with traffic from the external data engine into
 * a single list of RadarObject. It rebuilds the list only when either source's receive counter
 * differs from the one seen at the last rebuild; otherwise it returns the cached list. Each
 * rebuild creates a new list and replaces the reference, so a list returned earlier is never
 * changed.
 */
package gps.ils.vor.glasscockpit.data.radar;

import android.util.Log;

import gps.ils.vor.glasscockpit.externaldata.ExternalData;
import gps.ils.vor.glasscockpit.externaldata.TrafficTarget;

import java.util.ArrayList;

public final class RadarMerger {
    private ExternalData exDataEngine;
    private InternalRadar internalRadar;
    private ArrayList<RadarObject> radarObjects = new ArrayList<>(20);
    /**
     * Starting at -1 differs from InternalRadar's counter, which starts at 0, so the first call
     * for the internal source always rebuilds.
     */
    private int internalRadarReceivedNum = -1;
    private int exDataReceivedNum = -1;

    public RadarMerger(InternalRadar internalRadar, ExternalData exDataEngine) {
        this.internalRadar = internalRadar;
        this.exDataEngine = exDataEngine;
    }

    public final ArrayList getMergedObjects() {
        if (internalRadar.getReceiveCounter() != internalRadarReceivedNum ||
                exDataEngine.getReceiveCounter() != exDataReceivedNum) {

            // Copies the objects so that later changes of the sources don't affect the returned list
            ArrayList<RadarObject> newObjects = new ArrayList<>(20);
            // When the radar is disabled, its objects are left out and the stored counter isn't
            // updated.
            if (InternalRadar.isRadarEnabled()) {
                ArrayList<RadarObject> fifObjects = internalRadar.getObjects();
                for (int i=0; i < fifObjects.size(); i++) newObjects.add(RadarObject.copy(fifObjects.get(i)));
                internalRadarReceivedNum = internalRadar.getReceiveCounter();
            }

            if (exDataEngine.hasTrafficData(200)) {
                ArrayList<TrafficTarget> exObjects = exDataEngine.getTrafficTargets();
                if (exObjects != null) {
                    // The copy holds the list's monitor, so code that changes the list while
                    // synchronized on it can't do so during the loop.
                    synchronized (exObjects) {
                        int n = exObjects.size();
                        for (int i = 0; i < n; i++) {
                            TrafficTarget target = exObjects.get(i);
                            newObjects.add(new RadarObject(target));
                        }
                    }
                }
                exDataReceivedNum = exDataEngine.getReceiveCounter();
            }
            radarObjects = newObjects;

            Log.d("AAA", "RDR Refreshed num, fif = " + internalRadarReceivedNum + ", ex = " + exDataReceivedNum);
        }

        return radarObjects;
    }
}
