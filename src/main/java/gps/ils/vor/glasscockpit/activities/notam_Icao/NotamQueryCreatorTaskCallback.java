/*
 * Completion callback for the import started from the query screen. Both outcomes reapply the
 * desired orientation, undoing the lock set before the import. A plain result shows its message as
 * a long toast and leaves the screen open. Fetched NOTAMs hand the reported query back to the
 * caller and close the screen.
 */
package gps.ils.vor.glasscockpit.activities.notam_Icao;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.data.notam.icao.NotamFilter;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.OperationResult;
import gps.ils.vor.glasscockpit.tools.ResultListener;

public final class NotamQueryCreatorTaskCallback implements ResultListener
{
	final NotamQueryCreator owner;

	public NotamQueryCreatorTaskCallback(final NotamQueryCreator owner) {
		this.owner=owner;
	}

	@Override
	public void onResult(final OperationResult result)
	{
		ActivityHelper.applyDesiredOrientation(owner);
		// A null result only restores the orientation; the screen stays open for another try.
		if (result != null)
			InfoDialogManager.showToast(Toast.LENGTH_LONG, owner, result.getMessage());
	}

	@Override
	public void onNotamFetched(final NotamFilter query)
	{
		ActivityHelper.applyDesiredOrientation(owner);
		owner.returnQueryResult(query);
	}
}
