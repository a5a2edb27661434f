/*
 * Routes the DownloadNavDatabase title bar buttons: the right button opens the import menu with
 * false, and back goes through the activity's cancel handler with a null view.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

/** Title bar actions of the navigation database download screen*/
public final class NavDatabaseDialogListener implements TitleBarActions
{
	final DownloadNavDatabase activity;

	public NavDatabaseDialogListener(final DownloadNavDatabase linkedActivity)
	{
		activity = linkedActivity;
	}

	@Override
	public final void onRightClick()
	{
		activity.showImportMenu(false);
	}

	@Override
	public final void onBackClick()
	{
		activity.onCancelPressed(null);
	}
}
