/*
 * A UI-thread step for import paths that end without a successful scan. It dismisses the progress
 * dialog and closes the import activity.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

// -------------------------------------------------------------------------------------------------
public final class ImportFinishRunnable implements Runnable
	{
	final TileMapImportActivity activity;
	final ProgressDlg progressDlg;

	// ---------------------------------------------------------------------------------------------
	public ImportFinishRunnable (TileMapImportActivity activity, ProgressDlg progressDlg)
		{
		this.activity = activity;
		this.progressDlg = progressDlg;
		}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final void run()
		{
		ProgressDlg.dismissSafely (progressDlg, activity);
		// The activity is finished after the dialog is dismissed, so the dialog is not left
		// attached to a closing activity.
		activity.finish();
		}
	}
