/*
 * Runs an airspace export on a worker thread. It names the file from the localized airspaces
 * label, the current UTC time and the suffix for the format, opens the file in the temp folder and
 * the navigation database, and has the list write the chosen airspaces. Each outcome, success or
 * error, becomes an OperationResult that is posted to the list's UI thread through
 * ExportResultRunnable, which also dismisses the progress dialog kept here.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FileOpenActivity;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the airspace export to a temporary file off the UI thread.
 */
public final class AirspaceExportThread extends Thread
{
	final AirspaceList list;
	final int itemToSend;
	final int format;
	final ProgressDlg progressDlg;

	public AirspaceExportThread(AirspaceList list, int itemToSend, int format, ProgressDlg progressDlg)
	{
		super();
		this.list = list;
		this.itemToSend = itemToSend;
		this.format = format;
		this.progressDlg = progressDlg;
		
	}

	@Override
	public void run()
	{
		OperationResult res;

		// Spaces in the localized label and in the formatted UTC time become underscores so the
		// file name holds no spaces.
		String dbName = list.getString(R.string.databaseImport_Airspaces).replaceAll(" ", "_");
		String timeStr = AppUtils.formatUtcDateTime(AppUtils.getUtcNowMillis()).replaceAll(" ", "_");

		String fileName = dbName + "_" + timeStr + "." + FileOpenActivity.SUFFIXES[format];
		String outDir = DataFolders.getTempDir();

		File file = new File(outDir + "/" + fileName);
		FileOutputStream output;
		// The second argument false truncates any existing file of that name instead of appending
		// to it.
		try { output = new FileOutputStream(file, false); }
		catch (FileNotFoundException ex)
		{
			ex.printStackTrace();
			res = new OperationResult(list.getString(R.string.dialogs_FileOpenError), 2);

			list.runOnUiThread(new ExportResultRunnable(this, res));
			return;
		}

		try
		{
			NavDatabase db = new NavDatabase();
			if (db.open(null, true))
			{
				res = list.exportSelectedToKml(db, format, output, itemToSend);
				output.close();
				db.close();
				// Only a successful export result is replaced, by one whose data is the full file
				// path that ExportResultRunnable shares; a failed result is passed on as returned.
				if (res.isSuccess())
					res = new OperationResult(0, "", outDir + "/" + fileName);
			}
			else
			{
				output.close();
				res = new OperationResult(list.getString(R.string.dialogs_DatabaseOpeningError), 2);
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			res = new OperationResult(list.getString(R.string.dialogs_FileWriteError), 2);
		}

		list.runOnUiThread(new ExportResultRunnable(this, res));
	}
}
