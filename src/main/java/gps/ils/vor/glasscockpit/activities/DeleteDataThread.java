/*
 * Deletes app data in the background as chosen in ExportOptions: either the whole data root, or
 * the nav database, logbook, elevation data, maps and both document directories as selected. It
 * blocks new locations, waits a second, deletes, posts a result message and then hands off to
 * DeleteCompleteRunnable on the UI thread.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.ExportOptions;

import java.io.File;

public final class DeleteDataThread extends Thread {
  final FIFActivity activity;
  final ProgressDlg progressDlg;
  final ExportOptions whatToDelete;

  public DeleteDataThread(FIFActivity fifActivity, ExportOptions exportOptions,
			ProgressDlg progressDlg) {
		activity = fifActivity;
		whatToDelete = exportOptions;
		this.progressDlg = progressDlg;
	}

	@Override
	public void run() {
  		// This flag is set before any file is removed and is not cleared anywhere in this class.
  		FIFActivity.getNavEngine(activity).newLocationDisabled = true;

  		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
  			e.printStackTrace(); 
		}
  		
		// Delete data structures one by one
  		boolean result = true;
		// When all is set, the single recursive delete of the data root covers everything, and the
		// per-part flags are ignored.
		if (whatToDelete.all)
		{
			result = AppUtils.deleteRecursive(new File(DataFolders.getDataRoot()));
		}
		else
		{
			// navBase assigns result rather than only clearing it. That is sound because it is the
			// first check and result starts as true, and every later failure still forces false.
			if (whatToDelete.navBase)
				result = AppUtils.deleteRecursive(new File(DataFolders.getFifDatabasePath()));
			if (whatToDelete.logbook && !AppUtils.deleteRecursive(new File(DataFolders.getLogbookDbPath())))
				result = false;
			if (whatToDelete.elev && !AppUtils.deleteRecursive(new File(DataFolders.getElevationDataDir())))
				result = false;
			if (whatToDelete.topo && !AppUtils.deleteRecursive(new File(DataFolders.getMapsDir())))
				result = false;
			if (whatToDelete.pdf)
			{
				if (!AppUtils.deleteRecursive(new File(DataFolders.getDocDir(1))))
					result = false;
				if (!AppUtils.deleteRecursive(new File(DataFolders.getDocDir(2))))
					result = false;
			}
		}

  		// The result string ID travels as the second argument of progress message 47.
  		final int resultID;
  		if (result)
  			resultID = R.string.DeleteDataDlg_DeleteOK;
  		else
  			resultID = R.string.DeleteDataDlg_DeleteError;

  		AppUtils.sendProgressMessage(47, resultID, FIFActivity.getHandlerProgress(activity), "");

  		activity.runOnUiThread(new DeleteCompleteRunnable(this));

	}
}
