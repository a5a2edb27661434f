/*
 * Background worker that loads a navigation item as a route waypoint. When the previous point's
 * coordinates are given, it also computes an automatic altitude for the leg between the two
 * points. That computation uses the terrain strip width, strip overlap, leg height and rounding
 * preferences. The load result, with or without the altitude, is posted to the UI thread in a
 * RouteFoundRunnable built with this thread.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.content.SharedPreferences;

import geo.NavItem;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;
import gps.ils.vor.glasscockpit.tools.RouteManager;
import gps.ils.vor.glasscockpit.tools.StripClearanceChecker;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

public final class RouteAltitudeThread extends Thread
{
	final RouteEdit routeEdit;
	final int itemId;
	/**
	 * Previous point as latitude, longitude and elevation, in that order; null skips the altitude
	 * step so only the waypoint is loaded.
	 */
	final double[] prevCoords;
	final SharedPreferences autoAltPrefs;
	final ProgressDlg progressDlg;

	public RouteAltitudeThread(RouteEdit routeEdit, int itemId, double[] prevCoords, SharedPreferences autoAltPrefs,
		ProgressDlg progressDlg)
	{
		this.routeEdit = routeEdit;
		this.itemId = itemId;
		this.prevCoords = prevCoords;
		this.autoAltPrefs = autoAltPrefs;
		this.progressDlg = progressDlg;
	}

	@Override
	public final void run()
	{
		OperationResult result = RouteEdit.loadNavItemAsWaypoint(routeEdit, itemId);
		if(result.isSuccess() && prevCoords != null)
		{
			Waypoint waypoint = (Waypoint)result.getData();
			if(waypoint != null)
			{
				try
				{
					NavItem navItem = waypoint.navItem;
					if(navItem != null)
					{
						double prevLatitude = prevCoords[0];
						double prevLongitude = prevCoords[1];
						float prevElev = (float)prevCoords[2];
						// Strip width and overlap default to 2000 m and 1000 m when the
						// preferences are unset.
						float stripWidth = autoAltPrefs.getFloat("MaxTerrainStripWidthMetre", 2000.0f);
						float stripOverlap = autoAltPrefs.getFloat("MaxTerrainStripOverlapMetre", 1000.0f);
						// The leg height preference is clamped to 0 through the maximum leg height
						// before use.
						float legHeight = UnitConverter.convertAltitude(RouteManager.getDefaultLegHeight(autoAltPrefs), 0,
							UnitConverter.getAltitudeUnit());
						float rounding = RouteManager.getAutoAltRound(autoAltPrefs);
						int altUnit = UnitConverter.getAltitudeUnit();
						// The leg array is a leading 0, then previous latitude and longitude, this
						// item's latitude and longitude, and finally the previous and item
						// elevations.
						float altitude = RouteManager.computeLegAutoAltitude(new StripClearanceChecker(),
							new double[]{0.0, prevLatitude, prevLongitude, navItem.latitude, navItem.longitude, prevElev,
								navItem.elev}, stripWidth, stripOverlap, legHeight, rounding, altUnit);
						// -1E6 marks that no altitude could be determined
						if(altitude != -1E06f)
						{
							waypoint.altitude = altitude;
							// Altitude type 1 is set only together with a computed altitude;
							// otherwise the waypoint keeps the altitude it was loaded with.
							waypoint.altitudeType = 1;
						}
					}
				}
				catch(Exception e)
				{
				}
			}
		}
		// Any exception in the altitude step is swallowed, so this post still happens and the
		// waypoint arrives without an automatic altitude.
		routeEdit.runOnUiThread(new RouteFoundRunnable(this, result));
	}
}
