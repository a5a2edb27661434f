/*
 * Handles a tap in a waypoint bubble. It closes the bubble, then opens the leg altitude and wind
 * dialog for the route waypoint at the stored order. Edits made in that dialog come back through a
 * WptEditCallback that carries the same order, so they are applied to the same waypoint.
 */
package gps.ils.vor.glasscockpit.activities;

import android.app.Dialog;
import android.view.View;

import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.dialogs.RouteLegAltitudeDialog;
import gps.ils.vor.glasscockpit.tools.RouteManager;

// -------------------------------------------------------------------------------------------------
public final class ArrivalWptClickListener implements View.OnClickListener
	{
	final FIFActivity activity;
	final Dialog bubble;
	/**
	 * Position of the waypoint within the route; it is used both to look the waypoint up and to
	 * write the edit back.
	 */
	final int arrivalWptOrder;

	// ---------------------------------------------------------------------------------------------
	public ArrivalWptClickListener(FIFActivity activity, Dialog bubble, int arrivalWptOrder)
		{
		this.activity = activity;
		this.bubble = bubble;
		this.arrivalWptOrder = arrivalWptOrder;
		}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final void onClick (View view)
		{
		// Any exception from dismissing is swallowed, so the edit dialog still opens even if the
		// bubble is already gone.
		try
			{
			bubble.dismiss();
			}
		catch (Exception ignored){}
		// When no waypoint exists at that order, the result is null and nothing opens.
		Waypoint waypoint = RouteManager.getWaypointOrNull (arrivalWptOrder);
		if (waypoint != null)
			{
			RouteLegAltitudeDialog dialog = new RouteLegAltitudeDialog (activity, waypoint, arrivalWptOrder,
					new WptEditCallback (activity, arrivalWptOrder), FIFActivity.hideUi);
			// The dialog is not shown while the activity is finishing.
			if (!activity.isFinishing())
				dialog.show();
			}
		}
	}
