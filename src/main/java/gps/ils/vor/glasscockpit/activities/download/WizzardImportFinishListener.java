/*
 * On any result it sets the wizard's first cancel flag and the static import-finish flag, then
 * finishes with RESULT_OK.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.app.Activity;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

/** Cancels the import and finishes the wizard */
public final class WizzardImportFinishListener implements ResultCallback
{
	final DownloadWizzard activity;

	public WizzardImportFinishListener(final DownloadWizzard activityToLink)
	{
		activity = activityToLink;
	}

	@Override
	public final void onResult(final String result)
	{
		DownloadWizzard.getCancelFlags(activity)[0] = true;
		// finishImportThread is static, so setting it reaches every DownloadNavDatabase import,
		// not just this wizard's.
		DownloadNavDatabase.finishImportThread = true;
		activity.finishWithResult(Activity.RESULT_OK);
	}
}
