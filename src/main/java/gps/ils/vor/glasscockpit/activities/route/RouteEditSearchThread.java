/*
 * Background search of the navigation database for text typed in the route editor, filtered by the
 * current VFR and IFR display settings. The hit count picks the outcome. No hits gives a not-found
 * error, and one hit is loaded as a waypoint and tagged ITEM_INSERTED. Two to 1000 hits ask the UI
 * to open the full list, and more gives a too-many error. The result goes to
 * RouteEditSearchResultRunnable on the UI thread.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.database.Cursor;

import geo.CountryRecord;
import geo.NavItemFilter;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.navitem.NavSettings;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class RouteEditSearchThread extends Thread
{
	final RouteEdit routeEdit;
	final String textToFindConsolidated;
	final ProgressDlg progressDlg;
	final String textToFind;

	public RouteEditSearchThread(RouteEdit routeEdit, String textToFindConsolidated, ProgressDlg progressDlg,
		String textToFind)
	{
		this.routeEdit = routeEdit;
		this.textToFindConsolidated = textToFindConsolidated;
		this.progressDlg = progressDlg;
		this.textToFind = textToFind;
	}

	@Override
	public final void run()
	{
		// Stays as the internal error if findNavItems returns no cursor.
		OperationResult finalResult = new OperationResult(routeEdit.getString(R.string.error_Internal), OperationResult.ERROR);
		NavDatabase navDatabase = new NavDatabase();
		if(navDatabase.openForReading())
		{
			// the instance itself is not used, only the static VFR/IFR settings are read below
			new NavSettings(routeEdit);
			boolean showVFR = NavSettings.showVFR;
			boolean showIFR = NavSettings.showIFR;
			NavItemFilter filter = new NavItemFilter();
			filter.reset();
			filter.path = "";
			filter.findString = textToFindConsolidated;
			filter.vfr = showVFR;
			filter.ifr = showIFR;
			// no minimum runway length
			filter.minRwyLength_ft = -1E06f;
			Cursor cursor = navDatabase.findNavItems(filter);
			if(cursor != null)
			{
				int itemCount = cursor.getCount();
				if(itemCount == 0)
					finalResult = new OperationResult(routeEdit.getString(R.string.routeEdit_WPTNotFound), OperationResult.ERROR);
				else
				{
					if(itemCount == 1)
					{
						cursor.moveToFirst();
						CountryRecord navRecord = new CountryRecord();
						navDatabase.readNavItem(navRecord, cursor);
						// If the load fails, its error result is passed on unchanged.
						finalResult = RouteEdit.loadNavItemAsWaypoint(routeEdit, navRecord.itemId);
						if(finalResult.isSuccess())
						{
							// Only the loaded waypoint is kept; the code changes so the UI appends
							// it instead of treating it as a plain success.
							finalResult = new OperationResult(OperationResult.ITEM_INSERTED, "", finalResult.getData());
						}
					}
					else
					{
						// For example, 1000 hits still open the list, while 1001 give the too-many
						// error.
						if(itemCount > 1000)
							finalResult = new OperationResult(routeEdit.getString(R.string.routeEdit_TooManyWPTs), OperationResult.ERROR);
						else finalResult = new OperationResult("", OperationResult.OPEN_NAV_DATABASE_TEXT_FIND);
					}
				}
				// The cursor is closed before the database that produced it.
				cursor.close();
			}
			navDatabase.close();
		}
		else finalResult = new OperationResult(routeEdit.getString(R.string.dialogs_DatabaseOpeningError), OperationResult.ERROR);
		routeEdit.runOnUiThread(new RouteEditSearchResultRunnable(this, finalResult));
	}
}
