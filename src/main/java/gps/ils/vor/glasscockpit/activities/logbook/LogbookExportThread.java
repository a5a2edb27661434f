/*
 * Writes the list rows chosen by LogbookList.exportSelected, with their tracks, to a file in the
 * internal logbook format, off the UI thread. It opens its own LogbookDatabase, hands it to
 * writeLogbookExport for the track reads, closes it, and posts the OperationResult to
 * OperationResultRunnable.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import aircraft.LogbookDatabase;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

// This runnable thread does the logbook export into a selected file
public final class LogbookExportThread extends Thread
{
	// Source objects
	final LogbookList logbookList;
	final ProgressDlg progressDlg;

	final String directory;
	final String fileName;
	final int format;

	/**
	 * format is passed unchanged to writeLogbookExport.
	 */
	public LogbookExportThread(int format, LogbookList list, ProgressDlg dlg, String directory, String fileName)
	{
		logbookList = list;
		progressDlg = dlg;
		this.directory = directory;
		this.fileName = fileName;
		this.format = format;
	}

	@Override
	public final void run()
	{
		OperationResult result;
	    LogbookDatabase db = new LogbookDatabase();
	    // The database is closed only when it opened; a failed open becomes an error result.
	    if (db.openAndUpgrade(false))
		{
			// writeLogbookExport reads each row's track points through db while it writes, so the
			// database can only be closed after it returns.
			result = LogbookList.writeLogbookExport(logbookList, progressDlg, db, directory, fileName, format);
			db.closeDatabase();
		}
	    else
		{
			// Nothing was opened on this path, so there is nothing to close before the result is
			// posted.
			result = new OperationResult(logbookList.getString(R.string.dialogs_DatabaseOpeningError),
										 2);
		}
		// The result is always reported on the UI thread, which also dismisses the progress
		// dialog.
		logbookList.runOnUiThread(new OperationResultRunnable(this, result));
	}

}
