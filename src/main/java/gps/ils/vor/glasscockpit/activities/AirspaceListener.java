/*
 * Reacts to airspace crossings being added to or removed from a route's airspace list by telling
 * the activity to zoom to, or just show, that airspace. The routeEditDistances flag is fixed at
 * construction. It decides whether the crossing's entry and exit distances along the route are
 * passed on, or whether -1e6f is sent in both distance slots instead.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.data.RouteAirspaceScanner;

// -------------------------------------------------------------------------------------------------
public final class AirspaceListener implements gps.ils.vor.glasscockpit.adapters.ActionHost
	{
	final FIFActivity activity;
	/**
	 * When false, both distance arguments become -1e6f instead of the crossing's own values.
	 */
	final boolean routeEditDistances;

	// ---------------------------------------------------------------------------------------------
	public AirspaceListener (FIFActivity activity, boolean routeEditDistances)
		{
		this.activity = activity;
		this.routeEditDistances = routeEditDistances;
		}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final void onAirspaceAdded (RouteAirspaceScanner.AirspaceCrossing crossing)
		{
		// Example: with the flag set and a crossing that enters at 12000 m and leaves at 18500 m,
		// those two numbers are forwarded; with the flag clear, -1e6f is sent twice.
		if (routeEditDistances)
			activity.zoomToAirspace (crossing.airspace, crossing.entryDist_m, crossing.exitDist_m);
		else
			activity.zoomToAirspace (crossing.airspace, -1e6f, -1e6f);
		}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final void onAirspaceRemoved (RouteAirspaceScanner.AirspaceCrossing crossing)
		{
		// Removal calls showAirspace rather than zoomToAirspace, using the same distance rule as
		// onAirspaceAdded.
		if (routeEditDistances)
			activity.showAirspace (crossing.airspace, crossing.entryDist_m, crossing.exitDist_m);
		else
			activity.showAirspace (crossing.airspace, -1e6f, -1e6f);
		}
	}
