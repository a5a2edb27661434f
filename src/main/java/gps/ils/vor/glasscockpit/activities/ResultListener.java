/*
 * Receives the backup job chosen in a dialog and starts connecting to Google Drive for that job
 * through the activity.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.tools.BackupJob;

// -------------------------------------------------------------------------------------------------
public final class ResultListener implements gps.ils.vor.glasscockpit.dialogs.Flag
	{
	final FIFActivity activity;

	// ---------------------------------------------------------------------------------------------
	public ResultListener(FIFActivity activity)
		{
		this.activity = activity;
		}

	// ---------------------------------------------------------------------------------------------
	@Override
	public final void onResultSelected (BackupJob result)
		{
		// The chosen job is passed on as received, together with the owning activity.
		FIFActivity.connectGoogleDrive (activity, result);
		}
	}
