/*
 * UI-thread completion of a RouteListCopyThread that first dismisses the thread's progress dialog.
 * A non-OK result only shows its message. An OK result clears the stored copy name, path and cut
 * flag, shows a completion toast and refreshes the list and bottom layouts.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class RouteListResultRunnable implements Runnable
{
	final RouteListCopyThread copyThread;
	final OperationResult result;

	public RouteListResultRunnable(RouteListCopyThread thread, OperationResult result)
	{
		this.copyThread = thread;
		this.result = result;
	}

	@Override
	public final void run()
	{
		ProgressDlg.dismissSafely(copyThread.progressDlg, copyThread.routeList);
		// On failure the stored copy state is left untouched.
		if(result.getCode() != OperationResult.OK)
		{
			InfoDialogManager.showToast(Toast.LENGTH_LONG, copyThread.routeList, result.getMessage());
			return;
		}
		RouteList.clearCopyRouteName(copyThread.routeList);
		RouteList.clearCopyRoutePath(copyThread.routeList);
		RouteList.clearCopyRouteCut(copyThread.routeList);
		InfoDialogManager.showToastResource(copyThread.routeList, R.string.dialogs_ActionCompleted, Toast.LENGTH_LONG);
		// An OK result carries the inserted position as an Integer; a negative value skips the
		// insert notification and scrolling but still refreshes copy state and bottom layouts.
		int position = (Integer)result.getData();
		if(position >= 0)
		{
			RouteList.getAdapter(copyThread.routeList).notifyItemInserted(position);
			RouteList.getAdapter(copyThread.routeList).ensureVisible(RouteList.getRecyclerView(copyThread.routeList), position);
		}
		copyThread.routeList.updateAdapterCopyState();
		copyThread.routeList.updateBottomLayouts(RouteList.getAdapter(copyThread.routeList).countSelected());
	}
}
