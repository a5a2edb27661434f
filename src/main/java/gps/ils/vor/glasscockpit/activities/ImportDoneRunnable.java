/*
 * A UI-thread step that runs after a successful tile map import. It closes the import thread's
 * progress dialog and refreshes the zoom level checks in the import activity, which stays open.
 * Both the dialog and the activity are read from the thread's fields.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

// -------------------------------------------------------------------------------------------------
public final class ImportDoneRunnable implements Runnable
	{
	final TileMapImportThread importThread;

	// ---------------------------------------------------------------------------------------------
	public ImportDoneRunnable(TileMapImportThread importThread)
		{
		this.importThread = importThread;
		}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final void run()
		{
		ProgressDlg.dismissSafely (importThread.progressDlg, importThread.activity);
		// The zoom checks are refreshed after the dialog is dismissed, so they reflect the
		// finished scan.
		TileMapImportActivity.updateZoomChecks (importThread.activity);
		}
	}
