/*
 * Forwards a list dialog's range callback to DownloadNavDatabase.handleMenuAction for the activity
 * it was built with, so a picked dialog entry runs as a menu action.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class NavDatabaseMenuListener implements RangeListener
{
	final DownloadNavDatabase activity;

	public NavDatabaseMenuListener(final DownloadNavDatabase linkedActivity)
	{
		activity = linkedActivity;
	}

	@Override
	public final void onRangeChanged(final int min, final int max)
	{
		// Only min is used as the menu action; max is ignored.
		DownloadNavDatabase.handleMenuAction(activity, min);
	}
}
