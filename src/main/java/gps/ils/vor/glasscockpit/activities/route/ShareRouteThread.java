/*
 * Runs the route export on a background thread. The constructor stores everything the writer
 * needs, and run() writes the file into the temp directory through RouteList.writeExportFile. It
 * then posts a RouteListExportTask carrying the result back to the activity's UI thread. All
 * fields are final and set once, so the thread only reads them.
 */
package gps.ils.vor.glasscockpit.activities.route;

import aircraft.Aircraft;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.FlightLogTemplate;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Writes the export file into the temp directory off the UI thread, then hands the result to the
 * UI. The email subject is stored but not passed to the writer.
 */
public final class ShareRouteThread extends Thread
{
    final RouteList routeList;
    final ProgressDlg progressDlg;
    final String fileName;
    final int format;
    final Aircraft aircraft;
    final FlightLogTemplate template;
    final String emailSubject;

    public ShareRouteThread(RouteList rList, ProgressDlg dlg, String fileName, int fileFormat,
                              Aircraft ac, FlightLogTemplate template, String emailSubj)
    {
        routeList = rList;
        progressDlg = dlg;

        this.fileName = fileName;
        format = fileFormat;
        aircraft = ac;
        this.template = template;
        this.emailSubject = emailSubj;
    }

    public void run()
    {
        OperationResult res;

        // The writer runs here, off the UI thread, and blocks this thread until it returns; its
        // OperationResult is the only thing passed on.
        res = RouteList.writeExportFile(routeList, progressDlg, DataFolders.getTempDir(), fileName, format, template, aircraft);
        // Views may only be touched on the UI thread, so the result handling is posted there
        // instead of running here.
        routeList.runOnUiThread(new RouteListExportTask(this, res));
    }
}
