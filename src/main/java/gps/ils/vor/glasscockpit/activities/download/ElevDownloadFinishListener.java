/*
 * Result callback that ignores the result string and closes the ElevDownload screen with RESULT_OK
 * and an empty intent.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.app.Activity;
import android.content.Intent;

import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

public final class ElevDownloadFinishListener implements ResultCallback
{
	final ElevDownload activity;

	public ElevDownloadFinishListener(final ElevDownload linkedActivity)
	{
		activity = linkedActivity;
	}

	@Override
	public final void onResult(final String result)
	{
		// Clears the static FIFActivity.enableWriteFinishTime flag before the activity finishes.
		FIFActivity.enableWriteFinishTime = false;
		final Intent returnIntent = new Intent();
		activity.setResult(Activity.RESULT_OK, returnIntent);
		activity.finish();
	}
}
