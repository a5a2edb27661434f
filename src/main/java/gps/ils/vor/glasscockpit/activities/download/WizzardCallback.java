/*
 * Title bar actions for DownloadWizzard: the right button does nothing, and back runs
 * handleMenuAction, as WizzardBackCallback does for the system back press.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class WizzardCallback implements TitleBarActions
{
	final DownloadWizzard activity;

	public WizzardCallback(final DownloadWizzard linkedActivity)
	{
		activity = linkedActivity;
	}

	@Override
	public final void onRightClick()
	{

	}

	@Override
	public final void onBackClick()
	{
		DownloadWizzard.handleMenuAction(activity);
	}
}
