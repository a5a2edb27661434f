/*
 * UI-thread completion step of RouteEditSendThread. It dismisses the progress dialog. On success
 * it shares the exported file as text if sending was requested; on failure it shows the result
 * message as a long toast.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
* Send thread finished callback
*/
public final class RouteEditSendFinished implements Runnable
  {
  final RouteEditSendThread sendThread;
  final OperationResult result;

  public RouteEditSendFinished(RouteEditSendThread sendThread, OperationResult result)
    {
    this.sendThread = sendThread;
    this.result = result;
    }

  /** Called after the export is finished */
  @Override
  public final void run()
    {
    // Hide progress
    ProgressDlg.dismissSafely(sendThread.progressDlg, sendThread.routeEdit);

    // Send the exported file if requested
    if (result.isSuccess())
      {
      // The shared path is filePath, a slash and fileName, sent with the route name or its
      // default.
      if (sendThread.sendFile)
        AppUtils.sendFileAsText(sendThread.routeEdit, sendThread.filePath + "/" + sendThread.fileName, sendThread.routeEdit.getRouteNameOrDefault());
      }
    else
      InfoDialogManager.showToast(Toast.LENGTH_LONG, sendThread.routeEdit, result.getMessage());
    }
  }
