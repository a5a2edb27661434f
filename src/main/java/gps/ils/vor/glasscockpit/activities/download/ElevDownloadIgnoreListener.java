/*
 * ResultCallback that keeps the linked ElevDownload activity and does nothing when onResult is
 * called.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

public final class ElevDownloadIgnoreListener implements ResultCallback
{
	final ElevDownload activity;

	public ElevDownloadIgnoreListener(final ElevDownload linkedActivity)
	{
		activity = linkedActivity;
	}

	@Override
	public final void onResult(final String result)
	{

	}
}
