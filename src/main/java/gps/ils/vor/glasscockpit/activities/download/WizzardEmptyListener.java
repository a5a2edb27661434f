/*
 * ActionListener2 whose onAction does nothing; it only keeps the linked DownloadWizzard activity.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

public final class WizzardEmptyListener implements ActionListener2
{
	final DownloadWizzard activity;

	public WizzardEmptyListener(final DownloadWizzard linkedActivity)
	{
		activity = linkedActivity;
	}

	@Override
	public final void onAction()
	{

	}
}
