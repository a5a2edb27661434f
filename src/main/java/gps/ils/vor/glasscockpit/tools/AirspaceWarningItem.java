/*
 * Holds a copy of one airspace's identity, class and vertical limits, plus the warning state the
 * queue tracks for it: the reason code in result, when it was last reported and whether an alert
 * is still pending.
 */
package gps.ils.vor.glasscockpit.tools;

import android.os.SystemClock;

import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;

public class AirspaceWarningItem
{
    public long id;
    public String name;
    public String countryCode;
    public String code;
    public String vhfCode;
    public String squawk;
    public int airspaceClass;
    public int type;
    public float bottom;
    public int bottomType;
    public float top;
    public int topType;
    public long timeStamp;
    public int result;
    public String notamId = ""; // not empty for NOTAMs
    public String vhfString = "";
    public boolean alert;
    public int tag = 0;
	
	public AirspaceWarningItem(AirspaceItem airspace, int reason)
	{
	    copyFromAirspaceItem(airspace);
		result = reason;
		// elapsedRealtime is monotonic since boot, so age checks against this stamp are not
		// affected by wall-clock changes.
		timeStamp = SystemClock.elapsedRealtime();
		alert = true;
	}

	public void copyFromAirspaceItem(AirspaceItem airspace)
	{
        id = airspace.id;
        notamId = airspace.notamId;
        name = airspace.name;
        countryCode = airspace.countryCode;
        code = airspace.code;
        vhfCode = airspace.vhfCode;
        squawk = airspace.squawk;
        airspaceClass = airspace.airspaceClass;
        type = airspace.type;
        bottom = airspace.bottom;
        bottomType = airspace.bottomType;
        top = airspace.top;
        topType = airspace.topType;
        // airspace.vhf must be non-null here; each run of three spaces becomes a line break.
        vhfString = airspace.vhf.replaceAll("   ", "\n");
        tag = airspace.tag;
    }
}
