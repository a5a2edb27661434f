/*
 * Background import of routes from a file into the navigation database. A case-insensitive .gpx
 * ending selects the GPX reader, and any other name goes to the KML reader. After a successful
 * import the route list items are reloaded. That result, or an import or database-opening error,
 * goes to ImportDoneRunnable on the UI thread.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class RouteFileImportThread extends Thread
{
	final RouteList routeList;
	final String fileName;
	final String directory;
	final boolean overwrite;
	final ProgressDlg progressDlg;

	public RouteFileImportThread(RouteList routeList, String fileName, String directory, boolean overwrite, ProgressDlg progressDlg)
	{
		this.routeList = routeList;
		this.fileName = fileName;
		this.directory = directory;
		this.overwrite = overwrite;
		this.progressDlg = progressDlg;
	}

	@Override
	public final void run()
	{
		OperationResult finalResult;
		NavDatabase navDatabase = new NavDatabase();
		if(navDatabase.openForWriting(null, true))
		{
			try
			{
				// Names with no extension or any other extension go to the KML importer, the only
				// one given the progress dialog.
				if(fileName.toUpperCase().endsWith(".GPX"))
					RouteList.importGpxRoutes(routeList, navDatabase, directory, fileName, overwrite);
				else
					RouteList.importKmlRoutes(routeList, progressDlg, navDatabase, directory, fileName, overwrite);
				// The database is closed before the list reload here and in the catch path on
				// failure.
				navDatabase.close();
				finalResult = RouteList.loadRouteItems(routeList);
			}
			catch(Exception e)
			{
				// Any import exception becomes the generic import error, and the list is not
				// reloaded.
				e.printStackTrace();
				finalResult = new OperationResult(routeList.getString(R.string.dialogs_ImportError), OperationResult.ERROR);
				navDatabase.close();
			}
		}
		else finalResult = new OperationResult(routeList.getString(R.string.dialogs_DatabaseOpeningError), OperationResult.ERROR);
		routeList.runOnUiThread(new ImportDoneRunnable(this, finalResult));
	}
}
