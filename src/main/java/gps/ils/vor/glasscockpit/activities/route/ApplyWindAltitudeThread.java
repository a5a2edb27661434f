/*
 * Runs off the UI thread to copy the wind and the altitude of one edited waypoint onto other
 * waypoints of the route being edited. The waypoint arrives as JSON in the result Intent. It is
 * parsed first and gets nav notes from the NavDatabase when that opens. The ApplyWind and ApplyAlt
 * extras then each choose their own row range. Finally a RouteEditHighlightTask carrying the new
 * row item is posted to the UI thread.
 */
package gps.ils.vor.glasscockpit.activities.route;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import android.content.Intent;

import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

import java.util.ArrayList;

public final class ApplyWindAltitudeThread extends Thread
{
	final ProgressDlg progressDlg;
	final Intent data;
	final RouteEdit routeEdit;

	public ApplyWindAltitudeThread(RouteEdit rEdit, Intent d, ProgressDlg dlg)
	{
		routeEdit = rEdit;
		data = d;
		progressDlg = dlg;
	}

	public void run()
	{
		ArrayList itemList = RouteEdit.getAdapter(routeEdit).getItemList();

		RouteEditItem item;
		Waypoint wpt;

		try
		{
			Gson gson = new Gson();
			// A null parse result or malformed JSON ends the thread here, before any row changes
			// and without posting the UI task.
			wpt = (Waypoint) gson.fromJson(data.getExtras().getString("RouteEdit.WPT"), Waypoint.class);
			if (wpt == null)
				return;

			item = new RouteEditItem(wpt);
			NavDatabase db = new NavDatabase();
			if (db.open())
			{
				routeEdit.computeNavNotes(db, wpt);
				db.close();
			}
		}
		catch (JsonSyntaxException e)
		{
			e.printStackTrace();
			return;
		}

		int applyWind = 0;
		if (data.hasExtra("ApplyWind"))
			applyWind = data.getExtras().getInt("ApplyWind", 0);

		int applyAlt = 0;
		if (data.hasExtra("ApplyAlt"))
			applyAlt = data.getExtras().getInt("ApplyAlt", 0);

		if (applyWind != 0)
		{
			int count = itemList.size();
			int startIndex = 0;
			// Mode 1 covers every row from 0. Mode 2 starts just after the edited row. Any other
			// non-zero value sets startIndex to count, so the loop never runs. E.g. with 5 rows,
			// edited row 1 and mode 2, rows 2 to 4 change.
			switch (applyWind)
			{
				case 1:
					break;

				case 2:
					startIndex = RouteEdit.getEditedPos(routeEdit) + 1;
					break;

				default:
					startIndex = count;
			}

			for (int i=startIndex; i<count; i++)
				if (i != RouteEdit.getEditedPos(routeEdit))
				{
					Waypoint w = RouteEdit.getAdapter(routeEdit).getRouteWpt(i);
					w.windDir_true = wpt.windDir_true;
					w.windSpeed_kmh = wpt.windSpeed_kmh;
				}
		}

		if (applyAlt != 0)
		{
			int count = itemList.size();
			int startIndex = 0;
			switch (applyAlt)
			{
				case 1:
					break;

				case 2:
					startIndex = RouteEdit.getEditedPos(routeEdit) + 1;
					break;

				default:
					startIndex = count;
			}

			// Same range rule as the wind block but chosen separately, so wind and altitude can
			// reach different rows.
			for (int i=startIndex; i<count; i++)
				if (i != RouteEdit.getEditedPos(routeEdit))
				{
					Waypoint w = RouteEdit.getAdapter(routeEdit).getRouteWpt(i);
					w.altitude = wpt.altitude;
					w.altitudeType = wpt.altitudeType;
				}
		}

		routeEdit.runOnUiThread(new RouteEditHighlightTask(this, item));
	}
}
