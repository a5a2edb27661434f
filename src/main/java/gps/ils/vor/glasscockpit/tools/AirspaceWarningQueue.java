/*
 * Keeps a short list of airspace warnings keyed by airspace id, so repeated reports of the same
 * airspace do not alert again within minTimeForAlertAgain. add() wraps an AirspaceItem and either
 * appends it with VHF text from the database or refreshes the matching entry, and each add drops
 * stale entries. alert() passes armed entries to the map and clears their flags, all under the
 * list lock.
 */
package gps.ils.vor.glasscockpit.tools;

import android.os.SystemClock;

import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import java.util.ArrayList;

public class AirspaceWarningQueue
{
    /**
     * This value is in milliseconds. It is both the re-alert interval and the age after which an
     * entry is removed. Because it is static, every queue shares it.
     */
    public static long minTimeForAlertAgain = 60000; // 1 min
	
	private ArrayList<AirspaceWarningItem> list = new ArrayList<AirspaceWarningItem>(5);
	private boolean isFirstAlert = true;

	private void addToQueue(NavDatabase db, AirspaceWarningItem airspace)
	{
		synchronized (list)
		{
		    // Lookup and insertion happen under the list lock; alert() reads the list under it too.
		    AirspaceWarningItem found = findInQueue(airspace.id);
            if (found == null)
            {
                if (db != null)
                {
                    boolean showIfFilter = true;
                    boolean visibleCenterOnly = true;
                    String vhfString = db.getVhfInfoString(airspace.name, airspace.countryCode, airspace.code, airspace.vhfCode, airspace.airspaceClass, airspace.type, showIfFilter);
                    airspace.vhfString = vhfString.replaceAll("   ", "\n");
                }
                else
                    airspace.vhfString ="";
                list.add(airspace);
            }
            else
            {
                // The age is taken before the stamp is overwritten. Example: an airspace reported
                // at t=0 and again at t=70000 ms gives 70000 > 60000, so the alert is re-armed. A
                // repeat at t=30000 only refreshes the stamp and result.
                long duration = SystemClock.elapsedRealtime() - found.timeStamp;
                found.timeStamp = airspace.timeStamp; 
                found.result = airspace.result; 
                if (duration > minTimeForAlertAgain)
                	found.alert = true;
            }
  	    	
  	    	cleanOldEntries();
		}
	}

	private void cleanOldEntries()
	{
		long now = SystemClock.elapsedRealtime();
		// Walks backwards so that removing index i does not shift entries not yet visited.
		for (int i = list.size() - 1; i >= 0; i--)
		{
			AirspaceWarningItem airspace = list.get(i);
			long duration = now - airspace.timeStamp;
			if (duration > minTimeForAlertAgain)
				list.remove(i);
		}
	}
	
	private AirspaceWarningItem findInQueue(long airspaceId)
	{		
		for (AirspaceWarningItem location: list)
			if (location.id == airspaceId)
				return location; // return this existing location
		
		return null;
	}
	
	// airspace != null
	public void add(NavDatabase db, AirspaceItem airspace, int reason)
	{
		// NOT_USED reports are ignored and leave any queued entry untouched.
		if (reason == AirspaceWarningEngine.NOT_USED)
			return;

    	AirspaceWarningItem airspaceWarningItem = new AirspaceWarningItem(airspace, reason); 
		// check the queue and add airspace
		addToQueue(db, airspaceWarningItem);
	}
	
	public void alert(FIFRenderer map)
	{
		synchronized (list)
		{
	        int cnt = list.size();
	        for (int i = 0; i < cnt; i++)
	        {
	            AirspaceWarningItem airspace = list.get(i);
	            
	            if (airspace.alert)
	            {
	                switch (airspace.result)
	                {
	                case AirspaceWarningEngine.INSIDE:
	                    if (!isFirstAlert)  // do not insert airspace for the first time (e.g. when more then one airspace, that is currently active, is loaded)
	                    {
	                        long duration = MsgHeader.airspaceDuration;
	                        map.highlightAirspace(airspace, InfoEngine.addAirspace(airspace, duration, 7, 2, true));
	                    }                                   
	                    break;

	                case AirspaceWarningEngine.NEAR:
	                case AirspaceWarningEngine.NEAR_AIRSPACE_BELOW:
	                case AirspaceWarningEngine.NEAR_AIRSPACE_ABOVE:
	                    map.highlightAirspace(airspace, InfoEngine.addAirspace(airspace, MsgHeader.airspaceDuration, 7, 2, true));
	                    break;
	                }
	                airspace.alert = false;
	            }
	        }
	        // This is cleared after the first pass whether or not anything was shown, so INSIDE
	        // entries are highlighted only from the second call on.
	        isFirstAlert = false;
		}
	}
}
