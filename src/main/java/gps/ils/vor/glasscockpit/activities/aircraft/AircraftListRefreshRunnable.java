/*
 * Runs on the UI thread once AircraftListRefreshThread has finished loading. It always dismisses
 * the progress dialog first. It then either shows the result message as a long toast or gives the
 * result data to the list adapter through setItems.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.widget.Toast;
import java.util.ArrayList;

import gps.ils.vor.glasscockpit.tools.OperationResult;

@SuppressWarnings("all")
public final class AircraftListRefreshRunnable
    implements Runnable
{

    @Override
    public final void run()
    {
        gps.ils.vor.glasscockpit.dialogs.ProgressDlg.dismissSafely(thread.progressDlg, thread.aircraftList);
        // Zero is the only success code. Any other code shows the message and leaves the adapter's
        // current items untouched.
        if(result.getCode().intValue() != 0)
        {
            gps.ils.vor.glasscockpit.dialogs.InfoDialogManager.showToast(Toast.LENGTH_LONG, thread.aircraftList, result.getMessage());
            return;
        } else
        {
            // On success the data is expected to be an ArrayList; any other type would throw here.
            ArrayList arraylist = (ArrayList)result.getData();
            AircraftList.getAdapter(thread.aircraftList).setItems(arraylist, null);
            return;
        }
    }

    final AircraftListRefreshThread thread;
    final OperationResult result;

    public AircraftListRefreshRunnable(AircraftListRefreshThread aircraftlistrefreshthread, OperationResult operationresult)
    {
        super();
        thread = aircraftlistrefreshthread;
        result = operationresult;
    }
}
