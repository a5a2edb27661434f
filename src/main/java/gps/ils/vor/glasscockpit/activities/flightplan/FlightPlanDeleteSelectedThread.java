/*
 * Deletes the selected flight plans in a worker thread. It opens the flight plan database once and
 * walks the list snapshot from its end, deleting each selected plan by its id and removing it from
 * the snapshot. At the end it posts one FlightPlanDeleteCallback with the outcome to the list
 * activity's UI thread.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;
import app.flightplan.FlightPlanDb;

import java.util.ArrayList;

/**
 Flight plans deleting thread.
 Deletes the selected flight plans from the database
 and passes the result to FlightPlanDeleteCallback on the UI thread.
 */
public final class FlightPlanDeleteSelectedThread extends Thread
{
	// the flight plan list activity
	final FlightPlanListActivity listActivity;
	// flight plan items to delete the selected ones from
	final ArrayList snapshot;
	// progress dialog to dismiss
	final ProgressDlg progressDlg;


	/**
	 Constructor, gets passed parameters to deal with.
	 @param activity flight plan list activity
	 @param snapshot snapshot of items to delete from
	 @param progressDlg progress dialog to dismiss
	 */
	public
	FlightPlanDeleteSelectedThread
	(
		FlightPlanListActivity activity,
		ArrayList snapshot,
		ProgressDlg progressDlg
	)
	{
		this.listActivity = activity;
		// Changed in place by this thread and, on success, handed on in the result as the
		// remaining items.
		this.snapshot = snapshot;
		this.progressDlg = progressDlg;
	}


	/**
	 Deletes the flight plans from database, 
	 removes them from the snapshot.
	 */
	@Override
	public final void
	run()
	{
		// Every path sets result and posts exactly one callback; the failed-delete path posts its
		// own and returns.
		OperationResult result;
		FlightPlanDb flightPlanDb;
		
		// Open DB
		flightPlanDb = new FlightPlanDb(); 
		// A non-zero return means the database could not be opened; nothing is deleted and the
		// error result goes to the UI.
		if (flightPlanDb.openOrCreate() != 0)
		{
			result = 
				new OperationResult(listActivity.getString(R.string.dialogs_DatabaseOpeningError), OperationResult.ERROR);
		}
		else
		{
			// delete from the end
			for (int i = this.snapshot.size() - 1; i >= 0 ; i--)
			{
				// Iterating from the end keeps lower indices valid while remove(i) shifts later
				// elements left.
				FlightPlanItem item = 
					(FlightPlanItem) this.snapshot.get(i);
				// Unselected items never reach the database. For example, with items 0 and 2 of
				// three selected, i runs 2, 1, 0, deleting 2 and 0 and leaving the old item 1 as
				// the only entry.
				if (item.isSelected)
				{
					// Get plan ID
					long flightPlanId = item.fpl.id;

					// Delete from DB
					if (flightPlanDb.delete(
						flightPlanId) > 0)
						// remove from snapshot
						this.snapshot.remove(i);
					else
					{
						// close DB
                        flightPlanDb.close();
						// Stops at the first failed delete; plans deleted before it stay deleted,
						// so the callback reloads the list instead of using the snapshot.
						result = new OperationResult(
							this.listActivity.getString(R.string.dialogs_DeletingError), OperationResult.ERROR);
						// run on UI thread
						this.listActivity.runOnUiThread(
							new FlightPlanDeleteCallback(this, result));
						// done
						return;
					}
				}
			}

			// close DB
			flightPlanDb.close();
			// Success carries the snapshot, now without the deleted items, as the new adapter
			// list.
			result = 
				new OperationResult(OperationResult.OK, "", this.snapshot);
		}
		
		// run on UI thread
		this.listActivity.runOnUiThread(
			new FlightPlanDeleteCallback(this, result));
	}
}
