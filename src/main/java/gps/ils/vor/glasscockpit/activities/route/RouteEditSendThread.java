/*
 * Exports a route file off the UI thread, using the values captured at construction. It then posts
 * a RouteEditSendFinished carrying the export result back to the activity's UI thread.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.FlightLogTemplate;
import gps.ils.vor.glasscockpit.tools.OperationResult;
import aircraft.Aircraft;

/**
* Sending route thread
*/
public final class RouteEditSendThread extends Thread
  {
  final RouteEdit routeEdit;
  final ProgressDlg progressDlg;
  final String filePath;
  final String fileName;
  final String routePath;
  final String routeName;
  final Aircraft aircraft;
  final FlightLogTemplate template;
  final boolean sendFile;

  /** Creator */
  public RouteEditSendThread(RouteEdit routeEdit, ProgressDlg progressDlg, String filePath, String fileName, String routePath, String routeName, Aircraft aircraft, FlightLogTemplate template, boolean sendFile)
    {
    super();
    this.routeEdit = routeEdit;
    this.progressDlg = progressDlg;
    this.filePath = filePath;
    this.fileName = fileName;
    this.routePath = routePath;
    this.routeName = routeName;
    this.aircraft = aircraft;
    this.template = template;
    this.sendFile = sendFile;
    }

  /** Called from start() of the thread */
  @Override
  public final void run()
    {
    // The progress dialog is passed into the export. sendFile is read only later, by
    // RouteEditSendFinished, to decide whether to share the written file.
    OperationResult result = RouteEdit.exportRouteFile(routeEdit, progressDlg, filePath, fileName, routePath, routeName, aircraft, template);
    // Posted for every result the export returns, failed or not, so the progress dialog gets
    // dismissed.
    routeEdit.runOnUiThread(new RouteEditSendFinished(this, result));
    }
  }
