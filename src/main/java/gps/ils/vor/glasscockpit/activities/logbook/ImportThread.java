/*
 * Imports a chosen file into the logbook on a background thread. It opens the database and runs
 * LogbookList.importFile with the progress dialog and the overwrite flag. After a successful
 * import it fills in missing engine types, then closes the database. If all went well it reloads
 * every entry, then hands the final result and the imported count to ImportResultRunnable on the
 * UI thread.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import aircraft.LogbookDatabase;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

// This runnable thread does the logbook import from a selected file.
// After that, it reloads the entire database.
public final class ImportThread extends Thread
{
	// Source objects
	final LogbookList logbookList;
	final ProgressDlg progressDlg;

	final String directory;
	final String fileName;
	final boolean overWrite;

	public ImportThread(LogbookList list, ProgressDlg dlg, String dir, String file, boolean overwrite)
	{
		logbookList = list;
		progressDlg = dlg;
		directory = dir;
		fileName = file;
		overWrite = overwrite;
	}

	@Override
    public final void run()
	{
		OperationResult result;
		// Stays 0 unless the import succeeded.
		int importedEntries = 0;
	    LogbookDatabase db = new LogbookDatabase();
	    if (db.openAndUpgrade(false))
	    {
			try
			{
				result = LogbookList.importFile(logbookList, progressDlg, db, directory, fileName, overWrite);
				if (result.isSuccess())
				{	// Sync the aircraft types after a successful import
					db.fillMissingEngineTypes(logbookList);
				}
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
				result = new OperationResult(logbookList.getString(R.string.dialogs_ImportError),
											 2);
			}
			// Reached after both a normal import and a caught exception, so a failed import still
			// closes the database.
			db.closeDatabase();
		}
	    else
		{
			result = new OperationResult(logbookList.getString(R.string.dialogs_DatabaseOpeningError),
										 2);
		}

	    if (result.isSuccess())
	    {
			// The import's data holds the entry count as an Integer. It is read before result is
			// replaced by the reload result, which is what the UI then gets.
			importedEntries = (Integer)result.getData();
			result = LogbookList.loadEntries(logbookList);
	    }
		logbookList.runOnUiThread(new ImportResultRunnable(this, result, importedEntries));
    }

}
