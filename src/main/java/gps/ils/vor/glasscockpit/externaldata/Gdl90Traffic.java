package gps.ils.vor.glasscockpit.externaldata;

import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;

/**
 * Traffic item received over GDL90
 */
public class Gdl90Traffic
{
	public int source = 0;
	public boolean airborne = false;
	/**
	 * -1E06 marks unknown. Readers compare against it exactly, so any unknown value must be
	 * assigned exactly -1E06.
	 */
	public double trackTrue = -1E06;
	public double headingTrue = -1E06;
	public double headingMag = -1E06;
	public double altitudeFeet = -1E06;
	public String callSign = "";
	public double latitude = -1E06;
	public double longitude = -1E06;
	public int trafficAlert = NO_ALERT;
	public double speedKt = -1E06;
	public int addressType = 0;
	public int address = 0;
	public int emitter = 0;
	public long timeStampMilis = 0; // For removing old messages

	public static final int NO_ALERT = 0;
	public static final int TRAFFIC_ALERT = 1;

	// Always get true track, means, prefer True track over True heading over Magnetic heading
	public double getTrk_true()
	{
		// Preference order: true track, then true heading, then magnetic heading.
		if (trackTrue != -1E06)
		{
			// Prefer true track
			return trackTrue;
		}
		if (headingTrue != -1E06)
		{
			// Now prefer True heading
			return headingTrue;
		}
		else if (headingMag != -1E06)
		{
			// Get magnetic variation and get True course from Magnetic course
			if ((latitude != -1E06) && (longitude != -1E06))
			{
				// A magnetic heading is converted only when both coordinates are known. Otherwise
				// the result is unknown (-1E06).
				double magVar = NavItem.calculateMagVar(latitude, longitude);
				return NavigationEngine.repairCourse(headingMag + magVar);
			}
			else
			{
				// Cannot calculate, not valid GPS coordinates
				return -1E06;
			}
		}
		
		// All values are unknown
		return -1E06;
	}
}
