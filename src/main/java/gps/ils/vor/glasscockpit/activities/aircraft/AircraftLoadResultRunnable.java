/*
 * Runs on the UI thread after AircraftLoadThread finishes. It dismisses the progress dialog, then
 * either shows the failure message as a long toast or casts the data to Aircraft and passes it to
 * insertIntoList along with the thread's isEdit flag.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.widget.Toast;
import aircraft.Aircraft;
import gps.ils.vor.glasscockpit.tools.OperationResult;

@SuppressWarnings("all")
public final class AircraftLoadResultRunnable
    implements Runnable
{

    @Override
    public final void run()
    {
        gps.ils.vor.glasscockpit.dialogs.ProgressDlg.dismissSafely(thread.progressDlg, thread.aircraftList);
        if(!result.isSuccess())
        {
            gps.ils.vor.glasscockpit.dialogs.InfoDialogManager.showToast(Toast.LENGTH_LONG, thread.aircraftList, result.getMessage());
            return;
        } else
        {
            thread.aircraftList.insertIntoList((Aircraft)result.getData(), thread.isEdit);
            return;
        }
    }

    final AircraftLoadThread thread;
    final OperationResult result;

    public AircraftLoadResultRunnable(AircraftLoadThread aircraftloadthread, OperationResult operationresult)
    {
        super();
        thread = aircraftloadthread;
        result = operationresult;
    }
}
