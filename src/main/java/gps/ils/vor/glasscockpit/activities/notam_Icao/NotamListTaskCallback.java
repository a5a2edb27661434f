/*
 * Receives the outcome of a NOTAM fetch started from the list screen. Both paths first reapply the
 * screen's desired orientation. A plain result only shows its message as a long toast, while
 * fetched NOTAMs trigger a reload of the list from the database.
 */
package gps.ils.vor.glasscockpit.activities.notam_Icao;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.data.notam.icao.NotamFilter;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.OperationResult;
import gps.ils.vor.glasscockpit.tools.ResultListener;

public final class NotamListTaskCallback implements ResultListener
{
	final NotamList owner;

	public NotamListTaskCallback(final NotamList owner) {
		this.owner=owner;
	}

	@Override
	public void onResult(final OperationResult result) {
		ActivityHelper.applyDesiredOrientation(owner);
		// A null result ends the callback silently after the orientation is restored.
		if (result!=null)
			InfoDialogManager.showToast(Toast.LENGTH_LONG,owner,result.getMessage());
	}

	@Override
	public void onNotamFetched(final NotamFilter query) {
		ActivityHelper.applyDesiredOrientation(owner);
		// The reported query is not passed on; the load task reads the list's own query instead.
		NotamListLoadTask task = new NotamListLoadTask(owner);
		task.execute();
	}
}
