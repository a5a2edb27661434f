/*
 * ActionCallback2 whose onAction does nothing; it only keeps the linked DownloadNavDatabase
 * activity.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class NavDatabaseEmptyListener implements ActionCallback2
{
	final DownloadNavDatabase activity;

	public NavDatabaseEmptyListener(final DownloadNavDatabase linkedActivity)
	{
		activity = linkedActivity;
	}

	@Override
	public final void onAction()
	{

	}
}
