/*
 * Imports a tile map folder on a background thread and hands the outcome to the UI thread. After a
 * successful scan, the progress dialog closes and the zoom checks refresh while the activity stays
 * open. If the scan fails or the path is not a directory, the dialog closes and the activity
 * finishes.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

import java.io.File;

// -------------------------------------------------------------------------------------------------
public final class TileMapImportThread extends Thread
	{
	final TileMapImportActivity activity;
	final String path;
	final ProgressDlg progressDlg;

	// ---------------------------------------------------------------------------------------------
	public TileMapImportThread(TileMapImportActivity activity, String path, ProgressDlg progressDlg)
		{
		this.activity = activity;
		this.path = path;
		this.progressDlg = progressDlg;
		}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final void run()
		{
		// check if map exists
		if (new File (path).isDirectory())
			{
			// The scan runs on this worker thread; only the follow-up steps are passed to
			// runOnUiThread.
			boolean imported = TileMapImportActivity.scanSourceFolder (activity, path);
			// dismiss progress dialog
			if (imported)
				activity.runOnUiThread (new ImportDoneRunnable (this));
			else
				activity.runOnUiThread (new ImportFinishRunnable (activity, progressDlg));
			}
		else
			{
			// map folder does not exist
			activity.runOnUiThread (new ImportFinishRunnable (activity, progressDlg));
			return;
			}
		}
	}
