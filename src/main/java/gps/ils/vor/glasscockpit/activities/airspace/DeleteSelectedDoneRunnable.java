/*
 * Final UI-thread step of the delete-selected flow: DeleteSelectedThread computes an
 * OperationResult in the background, then posts this object with itself and that result. Nothing
 * is computed again here. Run only reads the thread's list and progressDlg fields, which the
 * thread's constructor sets before the thread can start. The adapter and selection layout are
 * refreshed on every path, so the screen and selection count never lag behind, whatever the
 * result. Because run touches views and dialogs, it must only run on the UI thread, which the
 * thread ensures by posting it through runOnUiThread.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * A {@link Runnable} posted to the UI thread by {@link DeleteSelectedThread}
 * once its background task has finished.
 *
 * <h3>Execution steps</h3>
 * <ol>
 *   <li>Dismiss the {@link gps.ils.vor.glasscockpit.dialogs.ProgressDlg}.</li>
 *   <li>If the operation returned {@link OperationResult#isSuccess()}
 *       {@code == false}, show a toast with the error message
 *       from {@link OperationResult#getMessage()}.</li>
 *   <li>Call {@link AirspaceAdapter#notifyDataSetChanged()} to
 *       redraw the list.</li>
 *   <li>Update the selection layout by calling
 *       {@link AirspaceList#updateSelectionLayout(AirspaceList, int)}
 *       with the current selected count.</li>
 * </ol>
 *
 * If the operation failed the error toast is shown <em>and</em> the list
 * is still refreshed.
 */
public final class DeleteSelectedDoneRunnable implements Runnable
{
    /** Reference to the {@link DeleteSelectedThread} for accessing activity and dialog. */
    final DeleteSelectedThread loadThread;

    /** The {@link OperationResult} indicating success or failure. */
    final OperationResult result;

    /**
     * Creates the runnable.
     *
     * @param loadThread The thread that finished the operation.
     * @param result     Result of the operation.  If
     *                   {@link OperationResult#isSuccess()} returns
     *                   {@code false}, an error toast is shown.
     */
    public DeleteSelectedDoneRunnable(DeleteSelectedThread loadThread, OperationResult result) {
        // Both values are kept as given. The thread passes its own reference, so run can still
        // read the list and progress dialog fields after the background work has ended.
        this.loadThread = loadThread;
        this.result = result;
    }

    /**
     * Dismisses the progress dialog, shows an error toast if the
     * operation failed, refreshes the adapter, and updates
     * the selection layout.
     */
    @Override
    public void run() {
        // Unblock the user
        ProgressDlg.dismissSafely(loadThread.progressDlg,
                loadThread.list);
        // Only failures produce a toast; success is silent.
        if (!result.isSuccess())
            InfoDialogManager.showToast(Toast.LENGTH_LONG, loadThread.list,
                    result.getMessage());

        // The list is redrawn and the selection layout updated even after a failure, so the screen
        // reflects whatever was loaded.
        AirspaceList.getAdapter(loadThread.list).notifyDataSetChanged();
        // The selected count is recounted from the adapter, so it includes any changes made by the
        // load.
        AirspaceList.updateSelectionLayout(loadThread.list,
                AirspaceList.getAdapter(loadThread.list).countSelected());
    }
}
