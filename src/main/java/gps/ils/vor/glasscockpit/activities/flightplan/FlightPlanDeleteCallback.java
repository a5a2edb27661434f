package gps.ils.vor.glasscockpit.activities.flightplan;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import java.util.ArrayList;

/**
 After thread deleting flight plans in DB is finished, meant to be
 run on UI thread. Created by FlightPlanDeleteSelectedThread.run().
 Updates the adapter and the selection bar, or shows the error
 and reloads the list.
 */
public final class FlightPlanDeleteCallback implements Runnable
{
	final FlightPlanDeleteSelectedThread thread;
	final OperationResult result;


	/**
	 Constructor, called from FlightPlanDeleteSelectedThread.run(), stores
	 passed values to member variables.
	 @param thread the thread deleting the plans
	 @param result the result of deletion
	 */
	public
	FlightPlanDeleteCallback
	(
			FlightPlanDeleteSelectedThread thread,
			OperationResult result
	)
	{
		this.thread = thread;
		this.result = result;
	}


	/**
	 Dismisses the progress dialog and updates the adapter.
	 */
	@Override
	public final void
	run()
	{
		{
			// Progress dialog
			ProgressDlg.dismissSafely(
				this.thread.progressDlg, this.thread.listActivity);

			// Message
			if (this.result.isSuccess())
			{
				// Update list
				FlightPlanListActivity.getAdapter(this.thread.listActivity).updateItems(
					(ArrayList) this.result.getData(), null);
				// The selection bar count is read after updateItems, so it reflects the snapshot
				// with deleted items removed.
				thread.listActivity.updateSelectionBar(
					FlightPlanListActivity.getAdapter(thread.listActivity).getSelectedCount());
			}
			else
			{
				// On failure the adapter is left untouched and the list is reloaded from the
				// database, since some plans may already be deleted.
				InfoDialogManager.showToast(
					Toast.LENGTH_LONG, this.thread.listActivity,
					this.result.getMessage());
				// reload list
				this.thread.listActivity.fillFplList();
			}
		}
	}
}
