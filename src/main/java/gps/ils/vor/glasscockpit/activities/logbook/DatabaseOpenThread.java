/*
 * Runs on a background thread: opens and upgrades the logbook database, fills in missing engine
 * types and closes it, then loads the entries and hands the result to LoadResultRunnable on the UI
 * thread. The thread passes itself along, so that runnable can read the progress dialog, scroll
 * state and scroll flag kept in its fields.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.content.Context;

import androidx.preference.PreferenceManager;

import aircraft.LogbookDatabase;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.adapters.ScrollState;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

// Opens the logbook database, syncs the aircraft types
// and then loads the entries.
public final class DatabaseOpenThread extends Thread
{
	// Source objects
	final LogbookList logbookList;
	final ProgressDlg progressDlg;
	final boolean scrollToDisplayedTrack;
	final ScrollState recyclerViewState;

	public DatabaseOpenThread(LogbookList list, ProgressDlg dlg, ScrollState state, boolean scroll)
	{
		logbookList = list;
		progressDlg = dlg;
		recyclerViewState = state;
		scrollToDisplayedTrack = scroll;
	}

	@Override public final void run()
	{
		Context activity = logbookList;
		PreferenceManager.getDefaultSharedPreferences(activity);

		// DB initialize
		String errData = null;
		LogbookDatabase db = new LogbookDatabase();

		if (db.openAndUpgrade(false))
		{
			db.fillMissingEngineTypes(activity);
			db.closeDatabase();
		}
		else
		{
			errData = activity.getString(R.string.dialogs_DatabaseOpeningError);
		}

		// Load data
		OperationResult result = LogbookList.loadEntries(logbookList);
		// The load result goes back through the UI thread, because the work so far ran off it.
		logbookList.runOnUiThread(new LoadResultRunnable(this, result));
	}

}
