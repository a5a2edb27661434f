/*
 * Runnable that makes DownloadDocs clear the linked activity's file info each time it runs.
 */
package gps.ils.vor.glasscockpit.activities.download;

public final class DocsUpdateRunnable implements Runnable
{
	final DownloadDocs activity;

	public DocsUpdateRunnable(final DownloadDocs linkedActivity)
	{
		activity = linkedActivity;
	}

	@Override
	public final void run()
	{
		DownloadDocs.clearFileInfo(activity);
	}
}
