package gps.ils.vor.glasscockpit.dialogs;

import aircraft.Aircraft;
import gps.ils.vor.glasscockpit.tools.FlightLogTemplate;

/**
 * Interface for passing aircraft and/or flight log template selected in the menu.
 *
 */

public interface AircraftSelectionCallback
{
	/** Set aircraft and/or flight log template */
	void onAircraftSelected(Aircraft aircraft, FlightLogTemplate template);


}
