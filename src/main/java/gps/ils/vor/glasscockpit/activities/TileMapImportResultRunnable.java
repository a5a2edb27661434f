/*
 * A UI-thread step that reports the outcome of a tile map database import. It dismisses the import
 * thread's progress dialog, then shows a success or failure dialog with a localized title and
 * text. Both the dialog and the owner activity are read from the thread's fields.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

// -------------------------------------------------------------------------------------------------
public final class TileMapImportResultRunnable implements Runnable
	{
	final TileMapDatabaseThread importThread;
	/**
	 * true selects the import-OK strings; false selects the error strings.
	 */
	final boolean result;

	// ---------------------------------------------------------------------------------------------
	public TileMapImportResultRunnable(TileMapDatabaseThread importThread, boolean result)
		{
		this.importThread = importThread;
		this.result = result;
		}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final void run()
		{
		// dismiss progress dialog
		ProgressDlg.dismissSafely (importThread.progressDlg, importThread.owner);

		// show result
		if (result)
			TileMapImportActivity.showImportInfo(importThread.owner,
					importThread.owner.getString(R.string.FIFActivity_ImportOK),
					importThread.owner.getString(R.string.TileMapImportActivity_MapImported));
		else
			TileMapImportActivity.showImportInfo(importThread.owner,
					importThread.owner.getString(R.string.FIFActivity_ImportWDError),
					importThread.owner.getString(R.string.TileMapImportActivity_MapImportFailed));
		}
	}
