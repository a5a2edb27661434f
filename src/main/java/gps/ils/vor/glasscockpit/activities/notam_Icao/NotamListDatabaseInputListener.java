/*
 * Runs when the confirmation dialog reports a result. It empties the NOTAM database and then
 * reloads the list from it. If the database cannot be opened, it shows a long toast and changes
 * nothing.
 */
package gps.ils.vor.glasscockpit.activities.notam_Icao;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.notam.icao.NotamDatabase;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

public final class NotamListDatabaseInputListener implements ResultCallback
{
	final NotamList owner;

	public NotamListDatabaseInputListener(final NotamList owner) {
		this.owner=owner;
	}

	@Override
	public void onResult(String text)
	{
		// The entered text is not examined, so any result leads to clearing.
		NotamDatabase notams = new NotamDatabase();
		if (!notams.open()) {
			InfoDialogManager.showToastResource(owner, R.string.dialogs_DatabaseOpeningError, Toast.LENGTH_LONG);
			return;
		}
		notams.clear();
		// The handle is closed before the load task starts, so the task does not share this open
		// database.
		notams.close();
		NotamListLoadTask task = new NotamListLoadTask(owner);
		task.execute();
	}
}
