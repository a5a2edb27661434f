package gps.ils.vor.glasscockpit.activities.airspace;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import java.util.ArrayList;

/**
 * A {@link Runnable} that is posted to the UI thread by {@link ImportThread}
 * once the airspace import has finished — either successfully or with an
 * error.
 *
 * <p>When it executes it:
 * <ol>
 *   <li>Dismisses the {@link gps.ils.vor.glasscockpit.dialogs.ProgressDlg}.</li>
 *   <li>If the reload succeeded, passes the loaded items to the adapter via
 *       {@link AirspaceAdapter#setItems} to update the displayed list.</li>
 *   <li>Shows a toast with the status message.</li>
 * </ol>
 */
public final class FillFinishedRunnable implements Runnable {

    /** Reference to the {@link ImportThread} for accessing activity and dialog. */
    final ImportThread importThread;

    /**
     * The {@link OperationResult} containing the loaded airspace list, or
     * {@code null} if the list was not reloaded.
     */
    final OperationResult fillResult;

    /** Human-readable status message for the toast. */
    final String message;

    /**
     * Creates a finish notification runnable.
     *
     * @param thread     The import thread that completed.
     * @param fillResult Result of reloading airspace items from the database,
     *                   or {@code null} if they were not reloaded.
     * @param message    Status or error message to show in the toast.
     */
    public FillFinishedRunnable(ImportThread thread, OperationResult fillResult, String message) {
        importThread = thread;
        this.fillResult = fillResult;
        this.message = message;
    }

    /**
     * Dismisses the progress dialog, updates the airspace list if a new
     * list was loaded, and shows a result toast.
     */
    @Override
    public void run() {
        // Unblock the user
        ProgressDlg.dismissSafely(importThread.progressDlg,
                importThread.airspaceList);
        // A null result means the list was not reloaded, for example after a failed database open
        // or a read error; the adapter then keeps its old items.
        if ((fillResult != null) && (fillResult.isSuccess()))
            AirspaceList.getAdapter(importThread.airspaceList).setItems(
                    (ArrayList<ListItem>)fillResult.getData(), null);
        // The toast is shown in every case, carrying either the import count or the error text
        // chosen by the import thread.
        InfoDialogManager.showToast(Toast.LENGTH_LONG, importThread.airspaceList,
                message);
    }
}
