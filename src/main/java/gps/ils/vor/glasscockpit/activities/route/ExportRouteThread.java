package gps.ils.vor.glasscockpit.activities.route;

import aircraft.Aircraft;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.FlightLogTemplate;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Export routes in background thread.
 * After finished closes progress dialog and reports the result.
 */
public final class ExportRouteThread extends Thread
{
    /**
     * Background thread for route export. The aircraft is the one chosen for a flight log, else null.
     */
    final RouteList routeList;
    final ProgressDlg progressDlg;
    final String directory;
    final String fileName;
    final int format;
    final Aircraft aircraft;
    final FlightLogTemplate template;
    public ExportRouteThread(RouteList routeList, ProgressDlg progressDlg, String directory, String fileName, int format, FlightLogTemplate template, Aircraft aircraft)
    {
        this.routeList = routeList;
        this.progressDlg = progressDlg;
        this.directory = directory;
        this.fileName = fileName;
        this.format = format;
        this.aircraft = aircraft;
        this.template = template;
    }

    @Override
    public void run()
    {
        // The file is written on this thread. The result, success or failure, is always posted to
        // the UI thread.
        OperationResult result = RouteList.writeExportFile(routeList, progressDlg, directory, fileName, format, template, aircraft);
        // Closes progress dialog and reports the result in UI thread
        routeList.runOnUiThread(new ExportDoneRunnable(this, result));
    }
}
