/*
 * Writes the altitude and wind entered in the leg altitude dialog back to the route waypoint at
 * the order given at construction. Progress is reported through the activity's handler.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.tools.RouteManager;

// -------------------------------------------------------------------------------------------------
public final class WptEditCallback implements gps.ils.vor.glasscockpit.dialogs.WaypointEditCallback
	{
	final FIFActivity activity;
	final int arrivalWptOrder;

	// ---------------------------------------------------------------------------------------------
	public WptEditCallback (FIFActivity activity, int arrivalWptOrder)
		{
		this.activity = activity;
		this.arrivalWptOrder = arrivalWptOrder;
		}

	/**
	 * The unit arguments arrive as int codes and are passed on unchanged together with their
	 * values.
	 */
	@Override
	public final void onWaypointEdited (
			float altitude,
			int altitudeUnit,
			float windFrom,
			float windSpeed,
			int windSpeedUnit)
		{
		// The order fixed at construction selects the waypoint, so the write goes to whichever
		// waypoint sits at that position when the edit arrives.
		RouteManager.setWaypointAltitudeAndWind (
				arrivalWptOrder,
				altitude,
				altitudeUnit,
				windFrom,
				windSpeed, windSpeedUnit,
				FIFActivity.getHandlerProgress(activity));
		}
	}
