/*
 * Keeps the linked ElevDownload activity as an ElevListActionListener and declares no methods of
 * its own.
 */
package gps.ils.vor.glasscockpit.activities.download;

public final class ElevDownloadEmptyListener implements ElevListActionListener
{

	final ElevDownload activity;

	public ElevDownloadEmptyListener(final ElevDownload linkedActivity)
	{
		activity = linkedActivity;

	}
}
