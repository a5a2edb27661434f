/*
 * Result callback that ignores the result string and closes the DownloadDocs screen with
 * RESULT_OK, sending back the activity's map-changed state under the extra "mapChanged".
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.app.Activity;
import android.content.Intent;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

public final class DocsFinishListener implements ResultCallback
{
	final DownloadDocs activity;

	public DocsFinishListener(final DownloadDocs linkActivity)
	{
		activity = linkActivity;
	}

	@Override
	public final void onResult(final String result)
	{
		final Intent returnIntent = new Intent();
		// The flag is read when the callback fires, so it includes every change made up to that
		// moment.
		returnIntent.putExtra("mapChanged", DownloadDocs.isMapChanged(activity));
		activity.setResult(Activity.RESULT_OK, returnIntent);
		activity.finish();
	}
}
